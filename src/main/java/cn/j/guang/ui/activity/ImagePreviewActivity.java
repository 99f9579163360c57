/*
 * Shows a swipeable pager of local pictures whose paths arrive in the "photoPath" extra, starting
 * at "curPos". One LargeDraweeView is made per path up front, and the adapter adds and removes
 * those same views. Pictures load lazily: the start page in onCreate, the others when
 * PreviewPageListener sees them selected. photoPaths and previewViews are index-aligned.
 */
package cn.j.guang.ui.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import cn.j.guang.R;
import cn.j.guang.ui.view.LargeDraweeView;

import java.util.ArrayList;
import java.util.List;

/**
 * 预览图片列表，可以滑动
 * 
 */

public class ImagePreviewActivity extends BaseFooterActivity {

    @Override
    protected void initLayoutFlags() {

    }

    /**
     * Index i here and in previewViews refers to the same picture.
     */
    List<String> photoPaths = new ArrayList<String>();
    List<LargeDraweeView> previewViews = new ArrayList<LargeDraweeView>();

    @Override
    protected void initBeforeView() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_gallery);
        List<String> pathlist = getIntent().getStringArrayListExtra("photoPath");
        int curPos = getIntent().getIntExtra("curPos", 0);

        // A null or empty extra leaves photoPaths empty, so the pager has zero pages.
        if (pathlist != null && pathlist.size() != 0) {
            this.photoPaths.addAll(pathlist);
        }

        for (int i = 0; i < photoPaths.size(); i++) {
            final LargeDraweeView previewView = new LargeDraweeView(this);
            previewView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            previewViews.add(previewView);
        }
        ViewPager photoPager = (ViewPager) findViewById(R.id.photoviewpager);
        PreviewPagerAdapter adapter = new PreviewPagerAdapter();
        photoPager.setAdapter(adapter);

        // The page is chosen before the listener is attached, so the start page is loaded
        // explicitly below.
        photoPager.setCurrentItem(curPos);

        // Guards a start index beyond the list: with 3 paths and curPos 5, nothing loads.
        if (previewViews.size() > curPos) {
            String imagePath = "file://" + photoPaths.get(curPos);
            previewViews.get(curPos).loadImage(imagePath);
        }

        photoPager.setOnPageChangeListener(new PreviewPageListener(this));

    }

    class PreviewPagerAdapter extends PagerAdapter {
        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // The views themselves serve as the page keys, so identity comparison is enough.
            if (arg0 == arg1) {
                return true;
            }
            return false;
        }

        @Override
        public int getCount() {
            return previewViews.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The view leaves the container but stays in previewViews, so swiping back re-adds the
            // same already-loaded view.
            container.removeView(previewViews.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = previewViews.get(position);
            container.addView(view);
            return view;
        }
    }

    /** Loads each page's picture when it is selected. */
    static class PreviewPageListener implements ViewPager.OnPageChangeListener {
        private final ImagePreviewActivity activity;

        PreviewPageListener(ImagePreviewActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onPageSelected(int position) {
            // Loads every time a page is selected, including pages loaded before.
            activity.previewViews.get(position).loadImage("file://" + activity.photoPaths.get(position));
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

}
