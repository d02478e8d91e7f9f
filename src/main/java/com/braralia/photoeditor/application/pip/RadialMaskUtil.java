package com.braralia.photoeditor.application.pip;

import android.graphics.Bitmap;

/**
 * The "line" effect: a radial (zoom) blur whose streaks run out from a centre point.
 */
public class RadialMaskUtil {
    private static final int SAMPLES = 10;

    /**
     * Averages each pixel with SAMPLES points on the line towards (cx, cy), each a further
     * strength of the distance nearer; the centre stays sharp and the streaks grow outwards.
     * Returns a new bitmap of the same size.
     */
    public static Bitmap applyMask(Bitmap source, float cx, float cy, float strength) {
        int w = source.getWidth(), h = source.getHeight();
        int[] in = new int[w * h];
        int[] out = new int[w * h];
        source.getPixels(in, 0, w, 0, 0, w, h);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int a = 0, r = 0, g = 0, b = 0;
                for (int i = 0; i < SAMPLES; i++) {
                    float f = strength * i;
                    int sx = Math.round(x + (cx - x) * f), sy = Math.round(y + (cy - y) * f);
                    int c = in[Math.min(h - 1, Math.max(0, sy)) * w + Math.min(w - 1, Math.max(0, sx))];
                    a += c >>> 24;
                    r += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                }
                out[y * w + x] = (a / SAMPLES) << 24 | (r / SAMPLES) << 16 | (g / SAMPLES) << 8 | b / SAMPLES;
            }
        }
        return Bitmap.createBitmap(out, w, h, Bitmap.Config.ARGB_8888);
    }
}
