package com.braralia.photoeditor.application;

import android.graphics.Bitmap;

/**
 * Holds the photo handed to Effect_Overlay and its mask: pixels the mask covers are cut away from
 * the photo.
 */
public class After_Crop {
    public static Bitmap croppedBitmap;
    public static Bitmap maskBitmap;
}
