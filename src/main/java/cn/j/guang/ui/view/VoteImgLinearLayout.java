/*
 * Shows up to eight numbered vote images from one inflated layout. Each image view and its number
 * label are paired in a holder, stored under keys 1 to 8 in insertion order. setVoteImgProperties
 * walks the holders in that order, binding the n-th URL to the n-th holder with the number n + 1
 * and hiding every holder beyond the list's end. getMarginWidthPixels reports the horizontal
 * margins taken up by the inflated container's direct children.
 */
package cn.j.guang.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.j.guang.R;
import cn.image.guang.utils.ImageLoader;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class VoteImgLinearLayout extends LinearLayout {

    private LinearLayout container;
    /**
     * A LinkedHashMap iterates in insertion order, which setVoteImgProperties depends on to match
     * each URL index to slot 1 through 8 in turn.
     */
    private LinkedHashMap<Integer, VoteImageHolder> holders = new LinkedHashMap<Integer, VoteImageHolder>();

    public VoteImgLinearLayout(Context context) {
        this(context, null);
    }

    public VoteImgLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public VoteImgLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    /**
     * Pairs one image with its number label so both are always shown or hidden together.
     */
    private class VoteImageHolder {

        TextView text;
        SimpleDraweeView image;

        public VoteImageHolder(TextView mTextView, SimpleDraweeView mImageView) {
            this.text = mTextView;
            this.image = mImageView;
        }

        private void show() {
            image.setVisibility(VISIBLE);
            text.setVisibility(VISIBLE);
        }

        public void hide() {
            image.setVisibility(GONE);
            text.setVisibility(GONE);
        }

        public void bind(String imgUrl, int position) {
            show();
            ImageLoader.load(image, imgUrl);
            // Evaluated left to right, so position 0 becomes the int 1 and then the string "1":
            // labels are 1-based.
            text.setText(position + 1 + "");
        }
    }

    private LinkedHashMap<Integer, VoteImageHolder> createHolders(LinearLayout cont) {

        LinkedHashMap<Integer, VoteImageHolder> linkedHashMap = new LinkedHashMap<Integer, VoteImageHolder>();
        SimpleDraweeView mImageView = (SimpleDraweeView) cont.findViewById(R.id.imageView);
        TextView mTextView = (TextView) cont.findViewById(R.id.textview);
        // Each key is the slot's 1-based number; the views are looked up inside the inflated
        // container, not this layout.
        linkedHashMap.put(1, new VoteImageHolder(mTextView, mImageView));

        SimpleDraweeView mImageView2 = (SimpleDraweeView) cont.findViewById(R.id.imageView2);
        TextView mTextView2 = (TextView) cont.findViewById(R.id.textview2);
        linkedHashMap.put(2, new VoteImageHolder(mTextView2, mImageView2));

        SimpleDraweeView mImageView3 = (SimpleDraweeView) cont.findViewById(R.id.imageView3);
        TextView mTextView3 = (TextView) cont.findViewById(R.id.textview3);
        linkedHashMap.put(3, new VoteImageHolder(mTextView3, mImageView3));

        SimpleDraweeView mImageView4 = (SimpleDraweeView) cont.findViewById(R.id.imageView4);
        TextView mTextView4 = (TextView) cont.findViewById(R.id.textview4);
        linkedHashMap.put(4, new VoteImageHolder(mTextView4, mImageView4));

        SimpleDraweeView mImageView5 = (SimpleDraweeView) cont.findViewById(R.id.imageView5);
        TextView mTextView5 = (TextView) cont.findViewById(R.id.textview5);
        linkedHashMap.put(5, new VoteImageHolder(mTextView5, mImageView5));

        SimpleDraweeView mImageView6 = (SimpleDraweeView) cont.findViewById(R.id.imageView6);
        TextView mTextView6 = (TextView) cont.findViewById(R.id.textview6);
        linkedHashMap.put(6, new VoteImageHolder(mTextView6, mImageView6));

        SimpleDraweeView mImageView7 = (SimpleDraweeView) cont.findViewById(R.id.imageView7);
        TextView mTextView7 = (TextView) cont.findViewById(R.id.textview7);
        linkedHashMap.put(7, new VoteImageHolder(mTextView7, mImageView7));

        SimpleDraweeView mImageView8 = (SimpleDraweeView) cont.findViewById(R.id.imageView8);
        TextView mTextView8 = (TextView) cont.findViewById(R.id.textview8);
        linkedHashMap.put(8, new VoteImageHolder(mTextView8, mImageView8));

        return linkedHashMap;
    }

    private void initView() {
        container = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.groups_voteimg_list_layout, null);
        addView(container);
        // Holders must be built from the same container that was just added, since
        // setVoteImgProperties acts on them.
        holders = createHolders(container);
    }

    public int getMarginWidthPixels() {
        if (container == null) {
            return 0;
        }
        int marginPx = 0;
        int headImageCount = container.getChildCount();
        for (int i = 0; i < headImageCount; i++) {
            View child = container.getChildAt(i);
            // The cast requires every direct child of the container to carry LinearLayout params.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) child.getLayoutParams();
            // Sums both horizontal margins of each child: eight children with 4px on each side
            // give 64.
            marginPx = marginPx + params.leftMargin + params.rightMargin;
        }
        return marginPx;
    }

    public void setVoteImgProperties(List<String> list) {
        // A null list leaves every holder as it was, while an empty list hides all eight.
        if (list != null) {
            int urlsCount = list.size();
            int urlIndex = 0;
            for (Map.Entry<Integer, VoteImgLinearLayout.VoteImageHolder> entry : holders.entrySet()) {
                VoteImgLinearLayout.VoteImageHolder holder = entry.getValue();
                // With three URLs, slots 1 to 3 show numbers 1 to 3 and slots 4 to 8 are hidden;
                // URLs beyond the eighth are ignored.
                if (urlIndex >= urlsCount) {
                    holder.hide();
                } else {
                    String url = list.get(urlIndex);
                    holder.bind(url, urlIndex);
                    urlIndex++;
                }
            }
        }
    }
}
