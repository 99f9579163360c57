/*
 * Stands in for Fresco's com.facebook.drawee.backends.pipeline.PipelineDraweeController and the
 * image pipeline behind it. Real Fresco was tried under Robolectric: its pipeline loads Android
 * native libraries (libimagepipeline.so) through SoLoader, and without them it decodes only in
 * Robolectric's native graphics mode, which has no Linux Arm runtime. This loads the image of one
 * URI on a background thread, decodes it with BitmapFactory, applies the postprocessor, keeps
 * results in a memory cache, shows it in its SimpleDraweeView as the hierarchy says (placeholder,
 * fade, rounded corners, failure image) and tells its listeners on the main thread.
 */
package com.facebook.drawee.backends.pipeline;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.util.LruCache;

import com.facebook.cache.common.CacheKey;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.CloseableStaticBitmap;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.BasePostprocessor;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class PipelineDraweeController {

	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);
	private static final Handler MAIN = new Handler(Looper.getMainLooper());
	private static final AtomicInteger IDS = new AtomicInteger();
	/** Decoded (and postprocessed) images by URI and postprocessor key, sized in bytes. */
	private static final LruCache<String, Bitmap> CACHE =
			new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
				@Override
				protected int sizeOf(String key, Bitmap value) {
					return value.getByteCount();
				}
			};

	private final String id = "controller_" + IDS.incrementAndGet();
	private final Uri uri;
	private final BasePostprocessor postprocessor;
	private final List<ControllerListener<? super ImageInfo>> listeners =
			new CopyOnWriteArrayList<ControllerListener<? super ImageInfo>>();

	public PipelineDraweeController(Uri uri, BasePostprocessor postprocessor) {
		this.uri = uri;
		this.postprocessor = postprocessor;
	}

	public void addControllerListener(ControllerListener<? super ImageInfo> listener) {
		listeners.add(listener);
	}

	public void removeControllerListener(ControllerListener<? super ImageInfo> listener) {
		listeners.remove(listener);
	}

	/** Shows the placeholder in view, then loads; called by SimpleDraweeView.setController. */
	public void onAttach(final SimpleDraweeView view) {
		view.setImageDrawable(view.getHierarchy().getPlaceholderImage());
		if (uri == null || uri.toString().length() == 0) {
			return;
		}
		final String cacheKey = cacheKey();
		Bitmap cached = cacheKey == null ? null : CACHE.get(cacheKey);
		if (cached != null) {
			show(view, cached, false);
			return;
		}
		final Context context = view.getContext().getApplicationContext();
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				Throwable failure = null;
				try {
					bitmap = decode(context);
					if (bitmap != null && postprocessor != null) {
						Bitmap copy = bitmap.copy(Bitmap.Config.ARGB_8888, true);
						postprocessor.process(copy);
						bitmap = copy;
					}
					if (bitmap != null && cacheKey != null) {
						// Loaded images are kept only in this in-memory cache, so a new process
						// loads them again. Fresco also keeps encoded images in a disk cache.
						CACHE.put(cacheKey, bitmap);
					}
				} catch (Exception | OutOfMemoryError e) {
					failure = e;
				}
				final Bitmap result = bitmap;
				final Throwable cause = result == null && failure == null
						? new IOException("cannot decode " + uri) : failure;
				MAIN.post(new Runnable() {
					@Override
					public void run() {
						if (result != null) {
							show(view, result, true);
						} else {
							fail(view, cause);
						}
					}
				});
			}
		});
	}

	/** Without a postprocessor key, a postprocessed image is not cached. */
	private String cacheKey() {
		if (postprocessor == null) {
			return uri.toString();
		}
		CacheKey key = postprocessor.getPostprocessorCacheKey();
		return key == null ? null : uri + "#" + key.getUriString();
	}

	private Bitmap decode(Context context) throws IOException {
		String scheme = uri.getScheme();
		if ("file".equals(scheme)) {
			return BitmapFactory.decodeFile(uri.getPath());
		}
		if ("res".equals(scheme)) {
			// res:///<id> or res://<package>/<id>
			int resId = Integer.parseInt(uri.getLastPathSegment());
			Drawable drawable = context.getResources().getDrawable(resId, null);
			if (drawable instanceof BitmapDrawable) {
				return ((BitmapDrawable) drawable).getBitmap();
			}
			int w = Math.max(1, drawable.getIntrinsicWidth());
			int h = Math.max(1, drawable.getIntrinsicHeight());
			Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			drawable.setBounds(0, 0, w, h);
			drawable.draw(new Canvas(bitmap));
			return bitmap;
		}
		InputStream in;
		HttpURLConnection connection = null;
		if ("http".equals(scheme) || "https".equals(scheme)) {
			connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			// Any status other than 200 fails here. That includes a redirect that
			// HttpURLConnection does not follow on its own, such as one between http and https,
			// whereas Fresco's network fetcher follows such redirects.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + connection.getResponseCode() + " for " + uri);
			}
			in = connection.getInputStream();
		} else if ("content".equals(scheme)) {
			in = context.getContentResolver().openInputStream(uri);
		} else {
			throw new FileNotFoundException("unsupported uri " + uri);
		}
		try {
			return BitmapFactory.decodeStream(in);
		} finally {
			in.close();
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	private void show(SimpleDraweeView view, Bitmap bitmap, boolean fade) {
		if (view.getController() != this) {
			return; // the view has moved on to another image
		}
		GenericDraweeHierarchy hierarchy = view.getHierarchy();
		Drawable image;
		if (hierarchy.getRoundingParams() != null) {
			RoundedBitmapDrawable rounded = RoundedBitmapDrawableFactory.create(view.getResources(), bitmap);
			rounded.setCornerRadius(hierarchy.getRoundingParams().getCornersRadius());
			image = rounded;
		} else {
			image = new BitmapDrawable(view.getResources(), bitmap);
		}
		if (fade && hierarchy.getFadeDuration() > 0) {
			Drawable from = hierarchy.getPlaceholderImage() != null
					? hierarchy.getPlaceholderImage() : new ColorDrawable(Color.TRANSPARENT);
			TransitionDrawable transition = new TransitionDrawable(new Drawable[] {from, image});
			transition.setCrossFadeEnabled(true);
			view.setImageDrawable(transition);
			transition.startTransition(hierarchy.getFadeDuration());
		} else {
			view.setImageDrawable(image);
		}
		CloseableStaticBitmap info = new CloseableStaticBitmap(bitmap);
		for (ControllerListener<? super ImageInfo> listener : listeners) {
			listener.onFinalImageSet(id, info, null);
		}
	}

	private void fail(SimpleDraweeView view, Throwable cause) {
		if (view.getController() != this) {
			return;
		}
		if (view.getHierarchy().getFailureImage() != null) {
			view.setImageDrawable(view.getHierarchy().getFailureImage());
		}
		for (ControllerListener<? super ImageInfo> listener : listeners) {
			listener.onFailure(id, cause);
		}
	}
}
