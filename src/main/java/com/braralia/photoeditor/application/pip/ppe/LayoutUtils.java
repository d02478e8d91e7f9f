/*
 * Fits bitmaps to the screen and converts dp to pixels. scaleBitmap reads the current display
 * metrics on each call, and dpToPx passes its work to DisplayUtils.
 */
package com.braralia.photoeditor.application.pip.ppe;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;

import com.braralia.photoeditor.application.util.DisplayUtils;

public class LayoutUtils {

    /** Scales the bitmap, keeping its aspect ratio, to the largest size that fits the screen. */
    public static Bitmap scaleBitmap(Context context, Bitmap bitmap) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The smaller ratio wins, so neither side overflows. A 4000x3000 photo on a 1080x1920
        // screen gives min(0.27, 0.64) = 0.27, which is 1080x810. Smaller bitmaps get a ratio
        // above 1 and are enlarged.
        float scale = Math.min((float) metrics.widthPixels / bitmap.getWidth(),
                (float) metrics.heightPixels / bitmap.getHeight());
        // Math.max keeps a tiny scaled side from rounding to 0, which createScaledBitmap rejects.
        int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    public static int dpToPx(Context context, int dp) {
        return DisplayUtils.dpToPx(context, dp);
    }
}
