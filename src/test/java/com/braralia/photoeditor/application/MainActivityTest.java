/*
 * One Robolectric test checks that the launcher opens no editor when the photo picker is cancelled
 * or returns a file that is not an image. Picker intents are taken from Robolectric's
 * started-activity queue and answered with receiveResult, so each button's result reaches the
 * launcher without a real picker.
 */
package com.braralia.photoeditor.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.braralia.photoeditor.application.host.StartApp;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** A cancelled picker opens nothing; a file that is no image gives a toast and opens nothing. */
    @Test
    public void noPhotoOpensNoScreen() throws Exception {
        Activity launcher = StartApp.launch();
        launcher.findViewById(R.id.btn_3d).performClick();
        // getNextStartedActivity removes the picker intent from the queue, so the null checks that
        // follow see only activities started in response to the result.
        Intent picker = shadowOf(launcher).getNextStartedActivity();
        shadowOf(launcher).receiveResult(picker, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(launcher).getNextStartedActivity());

        File text = File.createTempFile("notes", ".txt");
        try (FileWriter writer = new FileWriter(text)) {
            writer.write("not a photo");
        }
        launcher.findViewById(R.id.btn_center_focus).performClick();
        picker = shadowOf(launcher).getNextStartedActivity();
        // A successful pick that points at a file holding only text must produce the open-error
        // toast instead of a new screen.
        shadowOf(launcher).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(text)));
        assertNull(shadowOf(launcher).getNextStartedActivity());
        assertEquals(launcher.getString(R.string.error_on_open), ShadowToast.getTextOfLatestToast());
    }
}
