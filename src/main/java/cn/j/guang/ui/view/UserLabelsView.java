/*
 * Lays out user labels in a horizontal, vertically centred row, each label adding an optional
 * picture and an optional text title as child views. setLabels rebuilds the children only when the
 * given URL differs from the one stored as the view's tag, and hides the whole row when the label
 * list is empty. Each picture view starts at a fixed 14dp height with wrap-content width; once its
 * bitmap arrives, the width is recomputed from the bitmap's aspect ratio so the picture keeps its
 * proportions at that height.
 */
package cn.j.guang.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.j.guang.entity.sns.group.ItemGroupDetailEntity;
import cn.j.guang.library.util.DensityUtils;
import cn.image.guang.utils.CollectionUtils;
import cn.image.guang.utils.ImageLoader;

import com.facebook.datasource.DataSource;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;

import java.util.ArrayList;

public class UserLabelsView extends LinearLayout {

    /**
     * Pixel height shared by every picture view; initView sets it to 14dp before any view is
     * created.
     */
    private int labelHeight = 0;

    public UserLabelsView(Context context) {
        super(context);
        initView();
    }

    public UserLabelsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public void loadPicture(final SimpleDraweeView simpleDraweeView, String picUrl) {
        ImageLoader.load(picUrl, simpleDraweeView, new BaseBitmapDataSubscriber() {
            @Override
            protected void onNewResultImpl(Bitmap bitmap) {
                if (bitmap == null || bitmap.isRecycled()) return;
                // Keeps the bitmap's aspect ratio at the fixed height: with labelHeight 42px and a
                // 60x30 bitmap, width = 42 * 60 / 30 = 84px.
                int imgWidth = (int) ((float) labelHeight * (float) bitmap.getWidth() / (float) bitmap.getHeight());
                int imgHeight = labelHeight;
                LayoutParams lp = new LayoutParams(imgWidth, imgHeight);
                int rightMargin = DensityUtils.dpToPx(6);
                // New params replace the initial ones, so the 6dp right margin set in
                // createPicView must be set again here.
                lp.setMargins(0, 0, rightMargin, 0);
                simpleDraweeView.setLayoutParams(lp);
            }

            @Override
            protected void onFailureImpl(DataSource dataSource) {

            }
        });

    }

    private void initView() {
        labelHeight = DensityUtils.dpToPx(14);
        this.setOrientation(HORIZONTAL);
        this.setGravity(Gravity.CENTER_VERTICAL);
    }

    private TextView createTitleView(String title) {
        LayoutParams mTitleViewLP = new LayoutParams(LayoutParams.WRAP_CONTENT, DensityUtils.dpToPx(20));
        TextView titleView = new TextView(getContext());
        // Bottom gravity inside a 20dp-tall view puts the 12sp text on the row's lower edge rather
        // than centring it.
        titleView.setGravity(Gravity.BOTTOM);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        titleView.setLayoutParams(mTitleViewLP);
        // One space on each side of the title separates it from neighbouring pictures.
        titleView.setText(" " + title + " ");
        return titleView;
    }

    private SimpleDraweeView createPicView(String imgUrl) {
        SimpleDraweeView labelSimpleDraweeView = new SimpleDraweeView(getContext());
        GenericDraweeHierarchyBuilder genericDraweeHierarchyBuilder = new GenericDraweeHierarchyBuilder(getContext().getResources());
        // A 100ms fade is used when the loaded image appears.
        GenericDraweeHierarchy genericDraweeHierarchy = genericDraweeHierarchyBuilder.setFadeDuration(100).build();
        labelSimpleDraweeView.setHierarchy(genericDraweeHierarchy);
        int rightMargin = DensityUtils.dpToPx(6);
        LayoutParams labelSimpleDraweeViewLP = new LayoutParams(LayoutParams.WRAP_CONTENT, labelHeight);
        labelSimpleDraweeViewLP.setMargins(0, 0, rightMargin, 0);
        labelSimpleDraweeView.setLayoutParams(labelSimpleDraweeViewLP);
        // Loading starts as the view is created; the final width is applied later by the callback
        // in loadPicture.
        loadPicture(labelSimpleDraweeView, imgUrl);
        return labelSimpleDraweeView;
    }

    public void setLabels(ArrayList<ItemGroupDetailEntity.UserLabels> labelsList, String url) {
        // The URL acts as the identity of the current content: calling again with the same URL
        // leaves the children untouched even if labelsList differs. url must not be null.
        if(!url.equals(getTag())){
            // The tag is stored before the empty check, so an empty list is also remembered and
            // not reprocessed for the same URL.
            setTag(url);
            removeAllViews();
            if (CollectionUtils.isEmpty(labelsList)) {
                setVisibility(GONE);
                return;
            }
            setVisibility(VISIBLE);
            for (int i = 0; i < labelsList.size(); i++) {
                String imgUrl = labelsList.get(i).picUrl;
                // For each label the picture comes before its title; a label with neither adds no
                // views.
                if (!TextUtils.isEmpty(imgUrl)) {
                    addView(createPicView(imgUrl));
                }
                String labelTitle = labelsList.get(i).title;
                if (!TextUtils.isEmpty(labelTitle)) {
                    addView(createTitleView(labelTitle));
                }

            }
        }
    }
}
