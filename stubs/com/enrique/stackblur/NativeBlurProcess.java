// Stand-in for android-stackblur's NativeBlurProcess (com.enrique.stackblur, not served by any
// registry), whose native code is not here: the same stack blur, written in Java. A mutable bitmap
// is blurred in place (as a post-processor that ignores the answer needs); any other is copied first.
package com.enrique.stackblur;

import android.graphics.Bitmap;

public class NativeBlurProcess {

    /** Blurs with a stack (triangle) kernel of the given radius in pixels; answers the blurred bitmap. */
    public Bitmap blur(Bitmap original, float radius) {
        Bitmap bitmap = original.isMutable() ? original : original.copy(Bitmap.Config.ARGB_8888, true);
        int r = Math.max(1, Math.round(radius));
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        int[] rows = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int y = 0; y < height; y++) {
            blurLine(pixels, rows, y * width, 1, width, r);
        }
        for (int x = 0; x < width; x++) {
            blurLine(rows, pixels, x, width, height, r);
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * Blurs the n pixels src[offset + i * stride] into dst at the same places. Each result is the
     * sum of its 2r + 1 neighbours weighted r + 1 - distance, divided by (r + 1)^2; pixels past
     * the ends repeat the end pixel.
     */
    private static void blurLine(int[] src, int[] dst, int offset, int stride, int n, int r) {
        int size = 2 * r + 1;
        int divisor = (r + 1) * (r + 1);
        int[] stack = new int[size];
        int sumA = 0, sumR = 0, sumG = 0, sumB = 0;
        int inA = 0, inR = 0, inG = 0, inB = 0;
        int outA = 0, outR = 0, outG = 0, outB = 0;
        for (int i = -r; i <= r; i++) {
            int p = src[offset + Math.min(n - 1, Math.max(0, i)) * stride];
            stack[i + r] = p;
            int weight = r + 1 - Math.abs(i);
            sumA += (p >>> 24) * weight;
            sumR += ((p >> 16) & 0xff) * weight;
            sumG += ((p >> 8) & 0xff) * weight;
            sumB += (p & 0xff) * weight;
            if (i <= 0) {
                outA += p >>> 24;
                outR += (p >> 16) & 0xff;
                outG += (p >> 8) & 0xff;
                outB += p & 0xff;
            } else {
                inA += p >>> 24;
                inR += (p >> 16) & 0xff;
                inG += (p >> 8) & 0xff;
                inB += p & 0xff;
            }
        }
        int center = r;
        for (int x = 0; x < n; x++) {
            dst[offset + x * stride] = ((sumA / divisor) << 24) | ((sumR / divisor) << 16) | ((sumG / divisor) << 8)
                    | (sumB / divisor);
            sumA -= outA;
            sumR -= outR;
            sumG -= outG;
            sumB -= outB;
            // The oldest pixel (x - r) leaves; pixel x + r + 1 takes its place.
            int oldest = (center + r + 1) % size;
            int p = stack[oldest];
            outA -= p >>> 24;
            outR -= (p >> 16) & 0xff;
            outG -= (p >> 8) & 0xff;
            outB -= p & 0xff;
            p = src[offset + Math.min(n - 1, x + r + 1) * stride];
            stack[oldest] = p;
            inA += p >>> 24;
            inR += (p >> 16) & 0xff;
            inG += (p >> 8) & 0xff;
            inB += p & 0xff;
            sumA += inA;
            sumR += inR;
            sumG += inG;
            sumB += inB;
            // Pixel x + 1 moves from the incoming half to the outgoing half.
            center = (center + 1) % size;
            p = stack[center];
            outA += p >>> 24;
            outR += (p >> 16) & 0xff;
            outG += (p >> 8) & 0xff;
            outB += p & 0xff;
            inA -= p >>> 24;
            inR -= (p >> 16) & 0xff;
            inG -= (p >> 8) & 0xff;
            inB -= p & 0xff;
        }
    }
}
