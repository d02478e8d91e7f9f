/*
 * The start runner, the host's part: Robolectric is the device here. It starts the activity that
 * the manifest names as launcher, and with -Dphoto=FILE -Dentry=LABEL taps that launcher entry,
 * answers the system image picker with FILE as the picker would and opens the screen that follows.
 * Each screen is saved as a PNG under target/screens/. Tests start the app through the same
 * methods.
 */
package com.braralia.photoeditor.application.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Activity launcher = launch();
        System.out.println("launcher: " + screenshot(launcher, "launcher"));
        String photo = System.getProperty("photo");
        if (photo != null) {
            Activity screen = pick(launcher, System.getProperty("entry"), new File(photo));
            settle(3000);
            System.out.println(System.getProperty("entry") + ": " + screenshot(screen, "entry"));
        }
    }

    /** Starts the activity that the manifest's launcher intent names. */
    public static Activity launch() throws Exception {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return start(intent);
    }

    /**
     * Taps the launcher entry with this label, answers the image picker it opens with the photo's
     * Uri and starts the screen that the launcher then asks for.
     */
    public static Activity pick(Activity launcher, String label, File photo) throws Exception {
        View entry = findText(launcher.getWindow().getDecorView(), label);
        if (entry == null) {
            throw new AssertionError("no entry labelled " + label);
        }
        entry.performClick();
        settle(0);
        Intent picker = shadowOf(launcher).getNextStartedActivity();
        if (!Intent.ACTION_GET_CONTENT.equals(picker.getAction()) || !"image/*".equals(picker.getType())) {
            throw new AssertionError("no image picker opened: " + picker);
        }
        shadowOf(launcher).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        settle(0);
        return startNext(launcher);
    }

    /** Starts the activity that this one asks for next, as the system would; waits up to 5 s. */
    public static Activity startNext(Activity from) throws Exception {
        for (int i = 0; i < 250 && shadowOf(from).peekNextStartedActivity() == null; i++) {
            settle(20);
        }
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            throw new AssertionError(from.getClass().getSimpleName() + " started nothing");
        }
        return start(next);
    }

    static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        settle(0);
        return controller.get();
    }

    /** Runs the main looper, for at least this long, so that work posted from other threads lands. */
    public static void settle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        } while (System.currentTimeMillis() < end);
    }

    static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Draws the activity's window into target/screens/NAME.png and returns the file. */
    public static File screenshot(Activity activity, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/screens", name + ".png").getAbsoluteFile();
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return png;
    }
}
