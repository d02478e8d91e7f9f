package com.braralia.photoeditor.application.pip;

import android.graphics.Bitmap;

/**
 * Holds the photo handed to AdjustEffectsActivityCenter.
 */
public class CropActivity1 {
    public static Bitmap croppedBitmap;
}
