/*
 * Decodes the file named by the "path" extra and shows it; if no bitmap results, an error toast
 * appears and the image view stays empty.
 */
package com.braralia.photoeditor.application;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.Toast;

/**
 * Shows the image saved by an editing screen, named by the "path" extra.
 */
public class SaveActivity extends Activity {

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_save);
        // decodeFile returns null when the file cannot be read or decoded, which the check below
        // catches.
        Bitmap saved = BitmapFactory.decodeFile(getIntent().getStringExtra("path"));
        if (saved == null) {
            Toast.makeText(this, getResources().getString(R.string.error_while_saving), Toast.LENGTH_LONG).show();
            return;
        }
        ((ImageView) findViewById(R.id.saved_image)).setImageBitmap(saved);
    }
}
