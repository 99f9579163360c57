/*
 * Draws a magnifier bubble for one face feature above an anchor point: a zoomed crop of a source
 * bitmap, clipped to a circle for the eyes or a rounded box for the mouth, under a frame bitmap, a
 * feature icon and a small text label. setPreviewFeature picks the feature's images and label,
 * then works out the crop in source pixels and the on-screen rectangles and calls invalidate.
 * onDraw builds the clip and the label from the same fields and paints in layers. The feature box
 * is centered on anchorX with its bottom offsetY above anchorY, and the label sits right on top of
 * it.
 */
package cn.j.guang.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import cn.j.guang.R;
import cn.j.guang.library.util.DensityUtils;

public class PreviewViewRound2 extends View {
    /**
     * Point the bubble hangs above, in this view's coordinates.
     */
    private float anchorX;
    private float anchorY;

    private Bitmap sourceBitmap;
    private int featureWidth = 0;
    private int featureHeight = 0;
    private int featureType;
    private Bitmap featureIcon;
    private Bitmap featureBubble;
    /**
     * Inset of the frame bitmap's inner window, 4dp; the feature box is the frame size minus this
     * on each side.
     */
    private int padding;
    private int bubbleWidth = 50;
    private int bubbleHeight = 24;
    private int bubbleRadius;
    private String label = "";
    /**
     * Gap between the anchor and the bottom of the feature box, 30dp.
     */
    private int offsetY;
    private Rect cropRect;
    private Bitmap defaultBitmap;
    private Rect featureSrcRect;
    private Rect sourceDestRect;
    private Rect defaultSrcRect;
    private Rect defaultDestRect;

    public PreviewViewRound2(Context context, AttributeSet attrs) {
        super(context, attrs);
        offsetY = DensityUtils.dpToPx(30);
        padding = DensityUtils.dpToPx(4);
        bubbleRadius = DensityUtils.dpToPx(74);
        defaultBitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.bg_takephotochangeface_default)).getBitmap();
    }

    public void setPreviewFeature(float anchorX, float anchorY, Bitmap sourceBitmap, int featureType,
            float scale, float centerX, float centerY) {
        try {
            this.anchorX = anchorX;
            this.anchorY = anchorY;
            this.sourceBitmap = sourceBitmap;
            this.featureType = featureType;
            // The fields above are already overwritten, so a null bitmap keeps the new anchor and
            // type while onDraw skips drawing.
            if (this.sourceBitmap == null) {
                return;
            }
            switch (featureType) {
                case 0:
                    featureIcon = ((BitmapDrawable) getResources()
                            .getDrawable(R.drawable.ic_xuanfu_lefteye)).getBitmap();
                    featureBubble = ((BitmapDrawable) getResources()
                            .getDrawable(R.drawable.ic_xuanfu_lefteye_xuanfu)).getBitmap();
                    // Eyes use a square box as wide as the frame bitmap's inner window.
                    featureWidth = featureBubble.getWidth() - padding * 2;
                    featureHeight = featureWidth;
                    label = "左眼";

                    featureSrcRect = new Rect(padding, padding, padding + featureWidth, padding
                            + featureHeight);
                    break;
                case 1:
                    featureIcon = ((BitmapDrawable) getResources()
                            .getDrawable(R.drawable.ic_xuanfu_righteye)).getBitmap();
                    featureBubble = ((BitmapDrawable) getResources()
                            .getDrawable(R.drawable.ic_xuanfu_lefteye_xuanfu)).getBitmap();
                    featureWidth = featureBubble.getWidth() - padding * 2;
                    featureHeight = featureWidth;
                    label = "右眼";

                    featureSrcRect = new Rect(padding, padding, padding + featureWidth, padding
                            + featureHeight);
                    break;
                case 2:
                    featureIcon = ((BitmapDrawable) getResources()
                            .getDrawable(R.drawable.ic_xuanfu_mouth)).getBitmap();
                    featureBubble = ((BitmapDrawable) getResources()
                            .getDrawable(R.drawable.ic_xuanfu_mouth_xuanfu)).getBitmap();
                    featureWidth = featureBubble.getWidth() - padding * 2;
                    // The mouth box takes both sides from the frame, each reduced by the inset.
                    featureHeight = featureBubble.getHeight() - padding * 2;

                    featureSrcRect = new Rect(padding, padding, padding + featureWidth, padding
                            + featureHeight);
                    label = "嘴";
                    break;
                // Other types keep the images, sizes and label from the previous call.
                default:
                    break;
            }
            double halfWidth = featureWidth / 2f;
            double halfHeight = featureHeight / 2f;

            // half size of the cropped area in source bitmap coordinates
            double localX = halfWidth / scale;
            // Dividing by scale shrinks the crop as scale grows; e.g. a 120px box at scale 2
            // samples 60 source pixels, a twofold zoom.
            double localY = halfHeight / scale;

            // Adding 0.5 before the int cast rounds non-negative values; with centerX 50 and
            // half-size 30 this gives left 20 and right 80.
            int left = (int) (centerX - localX + 0.5);
            int top = (int) (centerY - localY + 0.5);
            int right = (int) (centerX + localX + 0.5);
            int bottom = (int) (centerY + localY + 0.5);

            // Backdrop region of feature size, taken from a fixed position in the default bitmap.
            defaultSrcRect = new Rect(100, 100, 100 + featureWidth, 100 + featureHeight);
            // Feature box on screen, centered on anchorX with its bottom offsetY above anchorY.
            defaultDestRect = new Rect((int) (anchorX - halfWidth + 0.5), (int) (anchorY
                    - featureHeight - offsetY + 0.5), (int) (anchorX + halfWidth + 0.5),
                    (int) (anchorY - offsetY + 0.5));

            // Clamps the crop to the source bitmap; the part cut off is made up for by narrowing
            // the destination below.
            cropRect = new Rect(Math.max(left, 0), Math.max(top, 0),
                    Math.min(right, sourceBitmap.getWidth()), Math.min(bottom, sourceBitmap.getHeight()));
            float leftExtra = 0;
            float topExtra = 0;
            float rightExtra = 0;
            float bottomExtra = 0;
            // Each cut-off source pixel covers scale screen pixels. Example: centerX 10, half-size
            // 30, scale 2 give left = (int)(-19.5) = -19, since the cast truncates toward zero, so
            // leftExtra = 38 and the image starts 38px inside the box, keeping the 2x zoom.
            if (left < 0) {
                leftExtra = (0 - left) * scale;
            }
            if (top < 0) {
                topExtra = (0 - top) * scale;
            }
            // Right and bottom extras come out negative, pulling those destination edges inward.
            if (right > sourceBitmap.getWidth()) {
                rightExtra = (sourceBitmap.getWidth() - right) * scale;
            }
            if (bottom > sourceBitmap.getHeight()) {
                bottomExtra = (sourceBitmap.getHeight() - bottom) * scale;
            }

            sourceDestRect = new Rect((int) ((anchorX - halfWidth) + leftExtra + 0.5),
                    (int) ((anchorY - featureHeight - offsetY) + topExtra + 0.5),
                    (int) (anchorX + halfWidth + rightExtra + 0.5),
                    (int) ((anchorY - offsetY) + bottomExtra + 0.5));

            invalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Also covers a view never given a source, since setPreviewFeature builds the rectangles
        // only after its own null check passes.
        if (sourceBitmap == null) {
            return;
        }

        double halfWidth = featureWidth / 2f;
        double halfHeight = featureHeight / 2f;

        Paint paint = new Paint();
        canvas.save();
        Path path = new Path();

        // The mouth clips to the feature box with 74dp corners; other types clip to a circle of
        // radius halfWidth at the box center.
        if (featureType == 2) {
            path.addRoundRect(new RectF(new Rect((int) (anchorX - halfWidth + 0.5),
                    (int) (anchorY - featureHeight - offsetY + 0.5),
                    (int) (anchorX + halfWidth + 0.5), (int) (anchorY - offsetY + 0.5))),
                    bubbleRadius, bubbleRadius, Path.Direction.CW);
        } else {
            path.addCircle(anchorX, (float) (anchorY - offsetY - halfHeight),
                    (float) halfWidth, Path.Direction.CW);
        }

        // Converted to pixels on each draw; the raw 50 and 24 field values are never used.
        bubbleWidth = DensityUtils.dpToPx(50);
        bubbleHeight = DensityUtils.dpToPx(24);

        Paint bubblePaint = new Paint();
        // Label bubble, 50dp by 24dp, centered on anchorX with its bottom edge on the top of the
        // feature box.
        RectF bubbleRect = new RectF(new Rect((int) (anchorX - bubbleWidth / 2.0 + 0.5), (int) (anchorY
                - featureHeight - offsetY - bubbleHeight + 0.5), (int) (anchorX + bubbleWidth / 2.0 + 0.5),
                (int) (anchorY - offsetY - featureHeight + 0.5)));

        bubblePaint.setColor(getResources().getColor(R.color.black_darker));
        canvas.drawRoundRect(bubbleRect, 16, 16, bubblePaint);

        paint.setTextSize(getResources().getDimension(R.dimen.textsize_tiny));
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        float fontHeight = fontMetrics.bottom - fontMetrics.top;
        // Centers the text vertically in the label bubble: baseline = bubble middle + fontHeight /
        // 2 - bottom. With top -20 and bottom 5, fontHeight is 25 and the baseline lands 7.5 below
        // the middle, so the glyph box runs from 12.5 above the middle to 12.5 below it.
        float textBaseY = (float) (fontHeight / 2.0 - fontMetrics.bottom
                + ((anchorY - featureHeight - offsetY) - bubbleHeight / 2.0));
        canvas.drawText(label, anchorX, textBaseY, paint);

        // The clip becomes the feature shape together with the label rectangle, since both
        // contours wind clockwise.
        path.addRoundRect(bubbleRect, 16, 16, Path.Direction.CW);
        try {
            // A failed clip is printed and drawing goes on unclipped.
            canvas.clipPath(path);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The default backdrop goes first so any part of the box that the clamped crop leaves
        // empty still shows an image.
        canvas.drawBitmap(defaultBitmap, defaultSrcRect, defaultDestRect, null);
        // Zoomed source crop, drawn into the possibly narrowed sourceDestRect.
        canvas.drawBitmap(sourceBitmap, cropRect, sourceDestRect, null);

        // Centers the icon in the feature box; x works out to anchorX minus half the icon width.
        canvas.drawBitmap(featureIcon,
                (int) (halfWidth - featureIcon.getWidth() / 2.0 + (anchorX - halfWidth) + 0.5),
                (int) (halfHeight - featureIcon.getHeight() / 2.0 + (anchorY - featureHeight - offsetY) + 0.5),
                paint);
        // The frame's inner window, about the size of the feature box, is drawn over everything at
        // roughly 1:1.
        canvas.drawBitmap(featureBubble, featureSrcRect, defaultDestRect, null);
        // Restoring drops the clip so it does not carry past this draw.
        canvas.restore();
    }
}
