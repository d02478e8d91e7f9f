package com.braralia.photoeditor.application.util;

import android.content.Context;

public class DisplayUtils {

    /** Converts dp to whole pixels at the screen's density. */
    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
