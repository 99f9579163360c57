// Stand-in for zcw's ToggleButton (com.zcw.togglebutton, not served by any registry): an on/off
// switch drawn as a rounded track with a round knob. A tap toggles it (unless the screen sets its
// own click listener); toggleOn/toggleOff slide the knob, setToggleOn/setToggleOff set it at once.
package com.zcw.togglebutton;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class ToggleButton extends View {

    private static final int ON_COLOR = 0xff4ebb7f;
    private static final int OFF_COLOR = 0xffdadbda;
    private static final int KNOB_COLOR = 0xffffffff;

    private boolean toggleOn;
    /** Knob position: 0 off, 1 on. */
    private float position;
    private ValueAnimator animator;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public ToggleButton(Context context) {
        this(context, null);
    }

    public ToggleButton(Context context, AttributeSet attrs) {
        // The custom attributes in attrs are never read, so the colours, knob look and animation
        // stay fixed. zcw's ToggleButton reads its own attributes from layouts, such as its on
        // colour, off colour and whether toggling animates.
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (toggleOn) {
                    toggleOff();
                } else {
                    toggleOn();
                }
            }
        });
    }

    public boolean isToggleOn() {
        return toggleOn;
    }

    public void toggleOn() {
        toggleOn = true;
        slideTo(1f);
    }

    public void toggleOff() {
        toggleOn = false;
        slideTo(0f);
    }

    public void setToggleOn() {
        toggleOn = true;
        jumpTo(1f);
    }

    public void setToggleOff() {
        toggleOn = false;
        jumpTo(0f);
    }

    private void jumpTo(float target) {
        if (animator != null) {
            animator.cancel();
        }
        position = target;
        invalidate();
    }

    private void slideTo(float target) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(position, target);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                position = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec),
                resolveSize((int) (30 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth();
        float height = getHeight();
        float radius = height / 2;
        rect.set(0, 0, width, height);
        paint.setColor(blend(OFF_COLOR, ON_COLOR, position));
        canvas.drawRoundRect(rect, radius, radius, paint);
        float knobRadius = radius * 0.85f;
        float knobX = radius + (width - 2 * radius) * position;
        paint.setColor(KNOB_COLOR);
        canvas.drawCircle(knobX, radius, knobRadius, paint);
    }

    private static int blend(int from, int to, float ratio) {
        int r = (int) (((from >> 16) & 0xff) + ((((to >> 16) & 0xff) - ((from >> 16) & 0xff)) * ratio));
        int g = (int) (((from >> 8) & 0xff) + ((((to >> 8) & 0xff) - ((from >> 8) & 0xff)) * ratio));
        int b = (int) ((from & 0xff) + (((to & 0xff) - (from & 0xff)) * ratio));
        return 0xff000000 | (r << 16) | (g << 8) | b;
    }
}
