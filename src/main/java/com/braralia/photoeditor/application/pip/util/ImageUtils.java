package com.braralia.photoeditor.application.pip.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.braralia.photoeditor.application.pip.utils.ImageBlurUtil;

import java.io.IOException;
import java.io.InputStream;

public class ImageUtils {

    /**
     * Decodes the image behind uri, sampled down by powers of two while it stays at least
     * requiredWidth wide, so a large photo does not fill the memory.
     */
    public static Bitmap decodeUri(Uri uri, Context context, int requiredWidth) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream input = context.getContentResolver().openInputStream(uri);
        BitmapFactory.decodeStream(input, null, options);
        input.close();
        int sampleSize = 1;
        while (options.outWidth / (sampleSize * 2) >= requiredWidth) {
            sampleSize *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        input = context.getContentResolver().openInputStream(uri);
        Bitmap bitmap = BitmapFactory.decodeStream(input, null, options);
        input.close();
        if (bitmap == null) {
            throw new IOException("Not an image: " + uri);
        }
        return bitmap;
    }

    /** A blurred copy of the bitmap; radius 0 leaves it sharp. */
    public static Bitmap blur(Context context, Bitmap bitmap, int radius) {
        return ImageBlurUtil.blur(bitmap, 1, radius);
    }
}
