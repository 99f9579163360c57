/*
 * Switches a button between two states: loading, with a spinning view and dots cycling after the
 * text, and success, with a tick that grows in from the left. onFinishInflate looks the children
 * up by id and builds every animation. The button must therefore be inflated from XML with those
 * children before showLoading, showSuccess, startRotate or stopRotate is called.
 */
package cn.j.guang.ui.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.j.guang.R;

public class LoadingButton extends RelativeLayout {

    private OkView successView; // 打勾
    private View rotateView;
    private ObjectAnimator scaleAnimator; // 放大一点
    TextView textView;
    private RotateAnimation rotateAnimation;
    private ValueAnimator loopAnimator; // 循环动画

    public LoadingButton(Context context) {
        super(context);

    }

    public LoadingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoadingButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 显示loading状态，显示文字
     */
    public void showLoading() {
        rotateAnimation.start();
        loopAnimator.start();

        textView.setVisibility(View.VISIBLE);
        successView.setVisibility(View.GONE);
    }

    /**
     * 显示成功状态，打勾
     */
    public void showSuccess() {
        rotateAnimation.cancel();
        // Both loops are cancelled, so the dots stop changing and the spinner stops before the
        // tick shows.
        loopAnimator.cancel();

        textView.setVisibility(View.GONE);
        successView.setVisibility(View.VISIBLE);
        scaleAnimator.start();
    }

    /**
     * 外面显示loading的时候开始旋转
     */
    public void startRotate() {
        rotateAnimation.start();
    }

    /**
     * 外面隐藏loading的时候停止旋转
     */
    public void stopRotate() {
        rotateAnimation.cancel();
    }

    /**
     * 初始化需要显示和操作的子view
     */
    protected void onFinishInflate() {
        super.onFinishInflate();
        textView = (TextView) findViewById(R.id.layer_text);
        successView = (OkView) findViewById(R.id.layer_success);
        rotateView = findViewById(R.id.layer_rotate);

        successView.setBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ltj_bs_duihao));

        // One turn every 2000 ms at constant speed, repeated without end; setAnimation only
        // attaches it, and start() begins it later.
        rotateAnimation = new RotateAnimation(0, 359, RotateAnimation.RELATIVE_TO_PARENT, 0.5f, RotateAnimation.RELATIVE_TO_PARENT, 0.5f);
        rotateAnimation.setDuration(2000);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setRepeatMode(Animation.RESTART);
        rotateView.setAnimation(rotateAnimation);

        // The pivot is at the left edge, so the scaleX animation below widens the tick from left
        // to right.
        successView.setPivotX(0);
        successView.setPivotY(0);
        scaleAnimator = ObjectAnimator.ofFloat(successView, "scaleX", 0, 1);
        scaleAnimator.setDuration(1000);
        // One repeat in RESTART mode plays the 1000 ms grow twice.
        scaleAnimator.setRepeatCount(1);
        scaleAnimator.setRepeatMode(ValueAnimator.RESTART);

        // Counts from 0 to 3 each second without end; each frame's value is the number of dots
        // RotateUpdateListener writes.
        loopAnimator = ValueAnimator.ofInt(new int[] { 0, 3 });
        loopAnimator.setDuration(1000);
        loopAnimator.setRepeatCount(Animation.INFINITE);
        loopAnimator.setRepeatMode(Animation.RESTART);
        loopAnimator.addUpdateListener(new RotateUpdateListener(LoadingButton.this));
    }

    /**
     * The tick shown on success: draws its bitmap centred.
     */
    public static class OkView extends View {
        private android.graphics.Bitmap bitmap;
        /**
         * FILTER_BITMAP_FLAG smooths the bitmap while it is drawn scaled.
         */
        private final android.graphics.Paint paint = new android.graphics.Paint(android.graphics.Paint.FILTER_BITMAP_FLAG);

        public OkView(Context context) {
            super(context);
        }

        public OkView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public void setBitmap(android.graphics.Bitmap bitmap) {
            this.bitmap = bitmap;
            invalidate();
        }

        @Override
        protected void onDraw(android.graphics.Canvas canvas) {
            if (bitmap != null)
                canvas.drawBitmap(bitmap, (getWidth() - bitmap.getWidth()) / 2f, (getHeight() - bitmap.getHeight()) / 2f, paint);
        }
    }

    /**
     * Each step of the loop writes 0 to 3 dots after the loading text.
     */
    private static class RotateUpdateListener implements ValueAnimator.AnimatorUpdateListener {
        private final LoadingButton button;

        RotateUpdateListener(LoadingButton button) {
            this.button = button;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            int dots = (Integer) animation.getAnimatedValue();
            String text = button.textView.getText().toString();
            int end = text.length();
            // Strips every trailing dot before adding the new count; for example, "abc.." with
            // value 1 becomes "abc.".
            while (end > 0 && text.charAt(end - 1) == '.')
                end--;
            StringBuilder sb = new StringBuilder(text.substring(0, end));
            for (int i = 0; i < dots; i++)
                sb.append('.');
            // setText is skipped when nothing changed, so frames with the same count leave the
            // text as it is.
            if (!sb.toString().equals(text))
                button.textView.setText(sb);
        }
    }

}
