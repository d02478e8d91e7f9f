/*
 * Starts the app's three editing flows from a single photo pick. A tap on any of the three buttons
 * opens the system picker for any image type, tagged with that button's request code, and
 * onActivityResult routes the result. The PIP flow gets only the picked URI in its intent. The
 * other two decode the photo here and hand it on through a static field (After_Crop or
 * CropActivity1), which must be set before the next screen starts.
 */
package com.braralia.photoeditor.application;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Toast;

import com.braralia.photoeditor.application.pip.AdjustEffectsActivityCenter;
import com.braralia.photoeditor.application.pip.CropActivity1;
import com.braralia.photoeditor.application.pip.ppe.PipActivity;
import com.braralia.photoeditor.application.pip.util.ImageUtils;

import java.io.IOException;

/**
 * Launcher. Each entry opens the system image picker; the request code tells onActivityResult
 * which screen the chosen photo goes to.
 */
public class MainActivity extends Activity implements View.OnClickListener {
    /**
     * Request codes for startActivityForResult; they come back in onActivityResult and choose the
     * target screen.
     */
    static final int PICK_3D = 1;
    static final int PICK_FOCUS = 2;
    static final int PICK_PIP = 3;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_main);
        findViewById(R.id.btn_3d).setOnClickListener(this);
        findViewById(R.id.btn_center_focus).setOnClickListener(this);
        findViewById(R.id.btn_pip_entry).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Any id other than btn_3d and btn_center_focus maps to PICK_PIP.
        int requestCode = view.getId() == R.id.btn_3d ? PICK_3D
                : view.getId() == R.id.btn_center_focus ? PICK_FOCUS : PICK_PIP;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or one that returns no URI, opens nothing.
        if (resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        // PIP decodes on its own screen, so only the URI travels with the intent.
        if (requestCode == PICK_PIP) {
            Intent intent = new Intent(this, PipActivity.class);
            intent.setData(data.getData());
            startActivity(intent);
            return;
        }
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        Bitmap photo;
        try {
            // Decoding is given the screen width in pixels. If it fails, an error toast is shown
            // and no screen opens.
            photo = ImageUtils.decodeUri(data.getData(), this, displayMetrics.widthPixels);
        } catch (IOException e) {
            Toast.makeText(this, getResources().getString(R.string.error_on_open), Toast.LENGTH_LONG).show();
            return;
        }
        // The 3D screen reads both the photo and a mask, so both static fields are filled before
        // it starts.
        if (requestCode == PICK_3D) {
            After_Crop.croppedBitmap = photo;
            // Nothing is cut away: a fully transparent mask of the same size.
            After_Crop.maskBitmap = Bitmap.createBitmap(photo.getWidth(), photo.getHeight(), Bitmap.Config.ARGB_8888);
            startActivity(new Intent(this, Effect_Overlay.class));
        } else {
            // Any code other than PICK_3D that reaches here is the focus flow.
            CropActivity1.croppedBitmap = photo;
            startActivity(new Intent(this, AdjustEffectsActivityCenter.class));
        }
    }
}
