/*
 * Adjusts the brightness, contrast and saturation of the shared inputBitmap. Each bar change
 * rebuilds the full colour matrix from all three bars and applies it to the ImageView as a preview
 * only, leaving the source untouched. Done renders inputBitmap through the same matrix into a new
 * outputBitmap. inputBitmap must therefore be set before this screen starts, and the caller reads
 * outputBitmap after RESULT_OK.
 */
package com.braralia.photoeditor.application.msl.editormodule;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.braralia.photoeditor.application.R;

/**
 * Brightness, contrast and saturation of inputBitmap, joined in one ColorMatrix. The bars run 0-200
 * with 100 leaving the image unchanged. Done puts the adjusted image in outputBitmap with
 * RESULT_OK; back cancels.
 */
public class PhotoEditor extends Activity implements SeekBar.OnSeekBarChangeListener {
    public static Bitmap inputBitmap;
    public static Bitmap outputBitmap;
    private ImageView imageView;
    private SeekBar brightnessBar, contrastBar, saturationBar;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_photo_editor);
        imageView = findViewById(R.id.editor_image);
        imageView.setImageBitmap(inputBitmap);
        brightnessBar = findViewById(R.id.editor_brightness);
        contrastBar = findViewById(R.id.editor_contrast);
        saturationBar = findViewById(R.id.editor_saturation);
        brightnessBar.setOnSeekBarChangeListener(this);
        contrastBar.setOnSeekBarChangeListener(this);
        saturationBar.setOnSeekBarChangeListener(this);
        findViewById(R.id.editor_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        findViewById(R.id.editor_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The filtered drawing goes into a fresh bitmap of the source size, so inputBitmap
                // itself is left as it was.
                outputBitmap = Bitmap.createBitmap(inputBitmap.getWidth(), inputBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                Paint paint = new Paint();
                paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix()));
                new Canvas(outputBitmap).drawBitmap(inputBitmap, 0, 0, paint);
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    private ColorMatrix colorMatrix() {
        // Maps bar values 0-200 to an offset of -128 to +128 on each channel; for example,
        // progress 150 gives (150 - 100) * 1.28 = 64.
        float brightness = (brightnessBar.getProgress() - 100) * 1.28f;
        float contrast = contrastBar.getProgress() / 100f;
        // Contrast scales each channel around 128: v becomes contrast * v + 128 * (1 - contrast) +
        // brightness. With contrast 0.5 and no brightness change, 128 stays 128 and 0 becomes 64.
        float offset = 128 * (1 - contrast) + brightness;
        ColorMatrix matrix = new ColorMatrix();
        // Progress 0 gives grey, 100 leaves colour as it is, and 200 doubles saturation.
        matrix.setSaturation(saturationBar.getProgress() / 100f);
        // postConcat puts this contrast and brightness step after the saturation step.
        matrix.postConcat(new ColorMatrix(new float[]{
                contrast, 0, 0, 0, offset,
                0, contrast, 0, 0, offset,
                0, 0, contrast, 0, offset,
                0, 0, 0, 1, 0}));
        return matrix;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // All three bars share this listener, so any change recomputes the matrix from every bar.
        imageView.setColorFilter(new ColorMatrixColorFilter(colorMatrix()));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
