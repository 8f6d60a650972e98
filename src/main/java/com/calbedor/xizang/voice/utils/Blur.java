/*
 * Works on a mutable ARGB_8888 copy. The pixels are read into an int array, blurred row-wise into
 * tmp and column-wise back, three times over, then written back. Each box pass keeps running
 * channel sums over a window of 2r+1 pixels, so the cost per pixel does not grow with the radius.
 * The source bitmap is never written.
 */
package com.calbedor.xizang.voice.utils;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Blurs a bitmap on the CPU: three passes of a running-sum box blur in each direction, which comes
 * close to a Gaussian blur of the given radius.
 */
public class Blur {

    public static Bitmap fastblur(Context context, Bitmap source, int radius) {
        // The copy keeps the source untouched. A radius below 1 returns this copy unblurred.
        Bitmap bitmap = source.copy(Bitmap.Config.ARGB_8888, true);
        if (radius < 1) {
            return bitmap;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] tmp = new int[w * h];
        // Three boxes of width r stand in for the full radius: radius 9 gives r 3 and a window of
        // 7, and radius 1 or 2 gives r 1.
        int r = Math.max(1, radius / 3);
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pixels, tmp, w, h, r, true);
            // The column pass writes back into pixels, so after every round the result is in
            // pixels again.
            boxBlur(tmp, pixels, w, h, r, false);
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /** One pass along rows (horizontal) or columns, edges clamped. */
    private static void boxBlur(int[] in, int[] out, int w, int h, int r, boolean horizontal) {
        int lines = horizontal ? h : w;
        int length = horizontal ? w : h;
        int step = horizontal ? 1 : w;
        int window = 2 * r + 1;
        for (int line = 0; line < lines; line++) {
            int start = horizontal ? line * w : line;
            long a = 0, red = 0, green = 0, blue = 0;
            // Primes the sums with the window centred on pixel 0. Indices outside the line clamp
            // to the edge, so with r 2 the first sum is p0 three times plus p1 and p2.
            for (int i = -r; i <= r; i++) {
                int p = in[start + clamp(i, length) * step];
                // The unsigned shift keeps alpha positive even when its top bit is set.
                a += p >>> 24;
                red += (p >> 16) & 0xff;
                green += (p >> 8) & 0xff;
                blue += p & 0xff;
            }
            for (int i = 0; i < length; i++) {
                // Each average is at most 255, so it fits its byte. Integer division truncates.
                out[start + i * step] = (int) ((a / window) << 24 | (red / window) << 16
                        | (green / window) << 8 | (blue / window));
                // Slides the window: the pixel entering at i+r+1 is added and the one leaving at
                // i-r is dropped, so the sums are centred on i+1 for the next step.
                int add = in[start + clamp(i + r + 1, length) * step];
                int drop = in[start + clamp(i - r, length) * step];
                a += (add >>> 24) - (drop >>> 24);
                red += ((add >> 16) & 0xff) - ((drop >> 16) & 0xff);
                green += ((add >> 8) & 0xff) - ((drop >> 8) & 0xff);
                blue += (add & 0xff) - (drop & 0xff);
            }
        }
    }

    private static int clamp(int i, int length) {
        return i < 0 ? 0 : (i >= length ? length - 1 : i);
    }
}
