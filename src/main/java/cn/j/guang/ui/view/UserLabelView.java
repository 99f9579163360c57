/*
 * Draws a horizontal row of label icons fetched from URLs, bottom-aligned and separated by a 3dp
 * gap, inside one custom View. A URL list is set; each URL gets a null slot at the same index in a
 * parallel bitmap list, and one background task per URL fetches the icon from a keyed cache or the
 * network. When a task finishes on the main thread it puts its bitmap into the slot matching its
 * URL and asks for a new layout and redraw. Measuring derives the view's size from the loaded
 * bitmaps and records the tallest height, which drawing then uses to line up the icons' bottom
 * edges.
 */
package cn.j.guang.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import cn.j.guang.entity.sns.group.ItemGroupDetailEntity;
import cn.j.guang.library.util.DensityUtils;
import cn.j.guang.library.util.KeyUtils;
import cn.image.guang.utils.ImageLoader;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * 温馨提醒：通过
 * {@linkplain UserLabelView#setLabelUrl(ArrayList)}
 * <br/>给予的图片链接要确保与加载完毕后的次序一致，否则得到的图片将牛头不对马嘴（无法确认次序的情况下，使用UserLabelsView）
 */
public class UserLabelView extends View {

    /**
     * Parallel to labelBitmaps: index i of each list belongs to the same label, so both must
     * always be rebuilt together.
     */
    private ArrayList<String> labelUrls = new ArrayList<String>();
    /**
     * Holds null for each icon not yet loaded; null entries are skipped when measuring and
     * drawing.
     */
    private ArrayList<Bitmap> labelBitmaps = new ArrayList<Bitmap>();
    private int spacing = DensityUtils.dpToPx(3);
    /**
     * Tallest loaded icon height, written during measuring and read by draw, so draw relies on a
     * measure pass having run first.
     */
    private int labelHeight = 0;

    public UserLabelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UserLabelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void loadIcon(String iconUrl) {
        new IconLoadTask().execute(iconUrl);
    }

    public void onIconLoaded(String url, View holderView, Bitmap icon) {
        // indexOf finds the first match, so if one URL is listed twice, every result for it fills
        // only the first slot. A URL that is no longer in the list is ignored.
        int index = labelUrls.indexOf(url);
        if (index > -1) {
            labelBitmaps.set(index, icon);
            // Posted to the main looper and preceded by requestLayout because the view's measured
            // size depends on which bitmaps have arrived; invalidate alone would redraw at the old
            // size.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    requestLayout();
                    invalidate();
                }
            });
        }
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        int size = labelBitmaps.size();
        int offsetX = 0;
        for (int i = 0; i < size; i++) {
            Bitmap item = labelBitmaps.get(i);
            if (item != null && !item.isRecycled()) {
                // The y value bottom-aligns icons: with labelHeight 40 and a 30px-tall icon, it is
                // drawn at y = 10.
                canvas.drawBitmap(item, offsetX, labelHeight - item.getHeight(), null);
                // The x offset advances only past icons that were drawn, so null or recycled slots
                // leave no gap.
                offsetX = offsetX + item.getWidth() + spacing;
            }
        }
    }

    @Override
    protected int getSuggestedMinimumHeight() {
        int height = 0;
        int size = labelBitmaps.size();
        for (int i = 0; i < size; i++) {
            Bitmap item = labelBitmaps.get(i);
            if (item != null) {
                int tempH = item.getHeight();
                if (tempH > height) {
                    height = tempH;
                }
            }
        }
        labelHeight = height;
        return height;
    }

    @Override
    protected int getSuggestedMinimumWidth() {
        int width = 0;
        int size = labelBitmaps.size();
        for (int i = 0; i < size; i++) {
            Bitmap item = labelBitmaps.get(i);
            if (item != null) {
                // A gap is added only between icons: widths 20 and 30 with a 6px spacing give 20 +
                // 6 + 30 = 56.
                if (width > 0) {
                    width = width + spacing;
                }
                width = width + item.getWidth();
            }
        }
        return width;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measure specs are not consulted, so the view always takes the size of its loaded icons,
        // and 0 by 0 when none have loaded.
        setMeasuredDimension(getSuggestedMinimumWidth(), getSuggestedMinimumHeight());
    }

    public void setLabelUrl(ArrayList<String> labels) {
        labelUrls.clear();
        labelBitmaps.clear();
        // New list objects replace the cleared ones; a task still running from an earlier call can
        // fill a slot only if its URL also appears in the new list.
        labelUrls = new ArrayList<String>();
        labelBitmaps = new ArrayList<Bitmap>();
        if (labels != null) {
            for (String url : labels) {
                labelUrls.add(url);
                labelBitmaps.add(null);
                // Each URL starts its own task; results may arrive in any order, since each is
                // matched back by URL.
                loadIcon(url);
            }
        }
    }

    public void setUserLabels(ArrayList<ItemGroupDetailEntity.UserLabels> userLabels) {
        labelUrls.clear();
        labelBitmaps.clear();
        labelUrls = new ArrayList<String>();
        labelBitmaps = new ArrayList<Bitmap>();
        if (userLabels != null) {
            for (int i = 0, size = userLabels.size(); i < size; i++) {
                // Same flow as setLabelUrl, taking each label's picUrl.
                String url = userLabels.get(i).picUrl;
                labelUrls.add(url);
                labelBitmaps.add(null);
                loadIcon(url);
            }
        }
    }

    private class IconLoadTask extends AsyncTask<String, Void, Bitmap> {
        /**
         * Set in doInBackground and read in onPostExecute, so it records which URL this task's
         * result belongs to.
         */
        public String currentUrl;
        /**
         * Appended to the URL's key so these icons get cache entries separate from other images
         * stored under the same URL key.
         */
        public String iconSuffix = "_DRAWABLE_ICON";

        public Bitmap getCachedBitmap(String url) {
            return ImageLoader.getBitmap(KeyUtils.toKey(url) + iconSuffix);
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            String url = params[0];
            currentUrl = url;

            Bitmap bitmap = getCachedBitmap(url);
            // A recycled cached bitmap counts as a miss and triggers a fresh download.
            if (bitmap == null || bitmap.isRecycled()) {
                bitmap = downloadBitmap(url);
                if (bitmap != null) {
                    cacheBitmap(url, bitmap);
                }
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap icon) {
            deliverBitmap(icon);
        }

        protected void deliverBitmap(Bitmap icon) {
            // The result may be null when the download or decoding fails, which resets that URL's
            // slot to null.
            onIconLoaded(currentUrl, null, icon);
        }

        public void cacheBitmap(String iconUrl, Bitmap iconBitmap) {
            // Saves only when no entry exists yet under this key.
            if (getCachedBitmap(iconUrl) == null) {
                ImageLoader.saveBitmap(iconBitmap, KeyUtils.toKey(iconUrl) + iconSuffix);
            }
        }

        private Bitmap downloadBitmap(String url) {
            HttpURLConnection urlConnection = null;
            Bitmap bitmap = null;
            try {
                URL uri = new URL(url);
                urlConnection = (HttpURLConnection) uri.openConnection();
                // Waits at most 5 seconds to connect and 10 seconds for data.
                urlConnection.setConnectTimeout(5000);
                urlConnection.setReadTimeout(10000);
                bitmap = BitmapFactory.decodeStream(urlConnection.getInputStream());
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs on success and failure alike, so the connection is always released.
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
            return bitmap;
        }
    }
}
