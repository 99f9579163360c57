package cn.image.guang.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.LruCache;

import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableStaticBitmap;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.BasePostprocessor;

/**
 * Shows images from URLs and local URIs in drawee views, and keeps small bitmaps by key.
 */
public class ImageLoader {

	/** Told on the main thread with the shown bitmap, or why it could not be loaded. */
	public interface OnLoadListener {
		void onSuccess(Bitmap bitmap);

		void onFail(Throwable t);
	}

	private static LruCache<String, Bitmap> bitmapCache;

	/** Makes the keyed bitmap cache (an eighth of the heap) if it is not there yet. */
	public static synchronized void init() {
		if (bitmapCache == null) {
			bitmapCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
				@Override
				protected int sizeOf(String key, Bitmap value) {
					return value.getByteCount();
				}
			};
		}
	}

	public static Bitmap getBitmap(String key) {
		init();
		return bitmapCache.get(key);
	}

	public static void saveBitmap(Bitmap bitmap, String key) {
		init();
		bitmapCache.put(key, bitmap);
	}

	/** Shows url (http(s)://, file://, content:// or res://) in view; an empty url shows the placeholder. */
	public static void load(SimpleDraweeView view, String url) {
		view.setImageURI(TextUtils.isEmpty(url) ? null : Uri.parse(url));
	}

	public static void load(String url, SimpleDraweeView view, ControllerListener<? super ImageInfo> listener) {
		PipelineDraweeController controller = new PipelineDraweeController(TextUtils.isEmpty(url) ? null : Uri.parse(url), null);
		controller.addControllerListener(listener);
		view.setController(controller);
	}

	public static void load(String url, SimpleDraweeView view, OnLoadListener listener) {
		load(url, view, null, listener);
	}

	/** Shows url in view after postprocessor has changed the decoded bitmap. */
	public static void load(String url, SimpleDraweeView view, BasePostprocessor postprocessor, final OnLoadListener listener) {
		PipelineDraweeController controller = new PipelineDraweeController(TextUtils.isEmpty(url) ? null : Uri.parse(url), postprocessor);
		controller.addControllerListener(new ControllerListener<ImageInfo>() {
			@Override
			public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
				listener.onSuccess(((CloseableStaticBitmap) imageInfo).getUnderlyingBitmap());
			}

			@Override
			public void onFailure(String id, Throwable throwable) {
				listener.onFail(throwable);
			}
		});
		view.setController(controller);
	}

	public static void load(String url, SimpleDraweeView view, final BaseBitmapDataSubscriber subscriber) {
		load(url, view, null, new OnLoadListener() {
			@Override
			public void onSuccess(Bitmap bitmap) {
				subscriber.onNewResult(new Result(bitmap, null));
			}

			@Override
			public void onFail(Throwable t) {
				subscriber.onFailure(new Result(null, t));
			}
		});
	}

	private static class Result implements DataSource<Bitmap> {
		private final Bitmap bitmap;
		private final Throwable failure;

		Result(Bitmap bitmap, Throwable failure) {
			this.bitmap = bitmap;
			this.failure = failure;
		}

		@Override
		public Bitmap getResult() {
			return bitmap;
		}

		@Override
		public Throwable getFailureCause() {
			return failure;
		}
	}
}
