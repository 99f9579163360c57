/*
 * Draws a scrolling waveform of recent power values as vertical bars centred on a horizontal line.
 * addPower appends to a window sized to the view's width, dropping the oldest value once bars
 * would fill it. onSizeChanged creates that list, so it must run before addPower or onDraw.
 */
package cn.j.guang.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import cn.j.guang.R;
import cn.j.guang.library.util.DensityUtils;
import cn.image.guang.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class VisualizerView extends View {

    private Paint wavePaint;

    private Paint centerPaint;

    private List<Float> powers;

    private int barWidth = 2;

    private int maxAmplitude = 35;

    private int width;
    private int height;

    public VisualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        wavePaint = new Paint();
        wavePaint.setColor(getResources().getColor(R.color.record_wave_line));
        barWidth = DensityUtils.dpToPx(1.5f);
        wavePaint.setStrokeWidth(barWidth);
        centerPaint = new Paint();
        centerPaint.setColor(getResources().getColor(R.color.record_line));
        centerPaint.setStrokeWidth(DensityUtils.dpToPx(2f));
        // Divisor for raw power values: where 76dp is 228px, it is 32768 / 228, truncated to 143.
        maxAmplitude = (int) ((float) 32768 / DensityUtils.dpToPx(76f));
    }

    public void addPower(float power) {
        powers.add(power);
        // Keeps at most width / barWidth - 1 values: width 300, barWidth 3 removes the oldest once
        // 100 are held, leaving 99.
        if (powers.size() * barWidth >= width) {
            powers.remove(0);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        int height2 = this.height / 2;
        canvas.drawLine(0, height2, width, height2, centerPaint);
        float x = 0;
        for (Float power : powers) {
            float value = power;
            // With maxAmplitude 143, a power of 14300 gives 200, drawn 100px above and below the
            // centre.
            float scaled = value * 2 / maxAmplitude;
            x += barWidth;
            LogUtils.debug("power ", x + "---" + value + "--" + scaled);
            // Zero values draw nothing but still advance x, leaving a gap.
            if (value != 0) {
                canvas.drawLine(x, height2 + scaled / 2, x, height2 - scaled / 2, wavePaint);
            }
        }

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        this.width = w;
        this.height = h;
        // A new list discards any earlier values whenever the size changes.
        powers = new ArrayList<Float>(this.width / barWidth);
    }
}
