package com.braralia.photoeditor.application.pip.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;

public class ImageBlurUtil {

    /**
     * Blurs a copy of the bitmap, first shrunk by scale (1 keeps its size), with a box blur of
     * this radius run three times across and down, which comes close to a Gaussian blur.
     */
    public static Bitmap blur(Bitmap source, int scale, int radius) {
        int w = Math.max(1, source.getWidth() / scale), h = Math.max(1, source.getHeight() / scale);
        Bitmap small = Bitmap.createScaledBitmap(source, w, h, true);
        int[] pixels = new int[w * h];
        int[] temp = new int[w * h];
        small.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pixels, temp, w, h, radius);
            boxBlur(temp, pixels, h, w, radius);
        }
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
    }

    /** Blurs each row of in (w x h) and writes it transposed into out (h x w). */
    private static void boxBlur(int[] in, int[] out, int w, int h, int radius) {
        int size = radius * 2 + 1;
        for (int y = 0; y < h; y++) {
            int row = y * w;
            int a = 0, r = 0, g = 0, b = 0;
            for (int i = -radius; i <= radius; i++) {
                int c = in[row + Math.min(w - 1, Math.max(0, i))];
                a += c >>> 24;
                r += (c >> 16) & 0xff;
                g += (c >> 8) & 0xff;
                b += c & 0xff;
            }
            for (int x = 0; x < w; x++) {
                out[x * h + y] = (a / size) << 24 | (r / size) << 16 | (g / size) << 8 | b / size;
                int add = in[row + Math.min(w - 1, x + radius + 1)];
                int remove = in[row + Math.max(0, x - radius)];
                a += (add >>> 24) - (remove >>> 24);
                r += ((add >> 16) & 0xff) - ((remove >> 16) & 0xff);
                g += ((add >> 8) & 0xff) - ((remove >> 8) & 0xff);
                b += (add & 0xff) - (remove & 0xff);
            }
        }
    }

    public static Typeface loadTypeface(Context context, String assetName) {
        return Typeface.createFromAsset(context.getAssets(), assetName);
    }
}
