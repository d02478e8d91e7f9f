/*
 * Robolectric tests for the center focus screen AdjustEffectsActivityCenter, reached through the
 * launcher with a generated striped photo. open writes the photo to a temporary PNG, picks it for
 * "Center Focus", then waits in idle until the activity's effect task reports idle and its footer
 * is visible. Checks read the overlay bitmap, the drawn capture layout, and the activity's fields
 * and preferences directly. Overlay pixels are compared with outputs of RadialMaskUtil and
 * ImageBlurUtil after scaling those to the overlay's size. One test calls private sizing methods
 * through reflection on an activity that was never set up.
 */
package com.braralia.photoeditor.application.pip;

import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.braralia.photoeditor.application.R;
import com.braralia.photoeditor.application.SaveActivity;
import com.braralia.photoeditor.application.host.StartApp;
import com.braralia.photoeditor.application.pip.utils.ImageBlurUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The center focus screen, opened from the launcher with a 480x320 photo: stripes on top, blue below, green disc in the middle. */
@RunWith(RobolectricTestRunner.class)
public class FocusTest {

    static Bitmap stripes(int w, int h) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.drawColor(Color.BLUE);
        Paint p = new Paint();
        for (int x = 0; x < w; x += 20) {
            // Top-half columns are 20 px wide; x%40 == 0 makes the columns starting at 0, 40, 80
            // yellow and those at 20, 60, 100 red, so a 480 px photo gets 24 alternating stripes.
            p.setColor(x % 40 == 0 ? Color.YELLOW : Color.RED);
            c.drawRect(x, 0, x + 20, h / 2, p);
        }
        p.setColor(Color.GREEN);
        // The disc's radius is h/8, which is 40 px on a 320 px high photo, centred at (240, 160).
        c.drawCircle(w / 2, h / 2, h / 8, p);
        return b;
    }

    static AdjustEffectsActivityCenter open() throws Exception {
        File photo = File.createTempFile("photo", ".png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            stripes(480, 320).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return idle((AdjustEffectsActivityCenter) StartApp.pick(StartApp.launch(), "Center Focus", photo));
    }

    /** Idles until the effect task has shown its result. */
    static AdjustEffectsActivityCenter idle(AdjustEffectsActivityCenter a) throws Exception {
        // Runs up to 500 settle rounds, stopping once the task is idle and the footer is shown;
        // the assertion below fails a run that never became idle.
        for (int i = 0; i < 500 && (!a.taskIdle || a.footer.getVisibility() != View.VISIBLE); i++) {
            StartApp.settle(20);
        }
        assertTrue(a.taskIdle);
        return a;
    }

    static Bitmap overlay(AdjustEffectsActivityCenter a) {
        return ((BitmapDrawable) a.overlayImage.getDrawable()).getBitmap();
    }

    static int scaledPixel(Bitmap effect, Bitmap size, int x, int y) {
        // With filtering off the scaling is nearest-neighbour, so an effect computed on the
        // full-size source can be compared pixel for pixel with the overlay as displayed.
        return Bitmap.createScaledBitmap(effect, size.getWidth(), size.getHeight(), false).getPixel(x, y);
    }

    @Test
    public void opensWithLineEffectAndSoftHoleAtCentre() throws Exception {
        AdjustEffectsActivityCenter a = open();
        // The line effect is the default at first launch and is stored as "yes" in the
        // preferences.
        assertEquals("yes", a.prefs.getString("line", null));
        Bitmap shown = overlay(a);
        int w = shown.getWidth(), h = shown.getHeight();
        // A near-transparent centre is the focus hole; the opaque corner shows the effect.
        assertTrue(Color.alpha(shown.getPixel(w / 2, h / 2)) < 5);
        assertEquals(255, Color.alpha(shown.getPixel(4, 4)));
        // (240, 160) is the centre of the 480x320 source, so this call recreates the default mask.
        Bitmap line = RadialMaskUtil.applyMask(a.sourceBitmap, 240, 160, 0.02f);
        assertEquals(scaledPixel(line, shown, 4, 4), shown.getPixel(4, 4));
        // The corner differs from the plain scaled photo, so an effect is painted there.
        assertNotEquals(AdjustEffectsActivityCenter.scaledBitmap.getPixel(4, 4), shown.getPixel(4, 4));
        for (int id : new int[] {R.id.img1, R.id.img2, R.id.img3, R.id.img4, R.id.img5}) {
            assertNotNull(((ImageView) a.findViewById(id)).getDrawable());
        }
        StartApp.screenshot(a, "focus");
    }

    @Test
    public void effectButtonSwitchesOverlayAndIsKeptForNextLaunch() throws Exception {
        AdjustEffectsActivityCenter a = open();
        // The simple-blur button replaces the overlay and flips the stored flags, setting simple
        // to "yes" and line to "no".
        a.findViewById(R.id.imag_blur_simple).performClick();
        Bitmap shown = overlay(a);
        assertEquals(scaledPixel(a.simpleBitmap, shown, 4, 4), shown.getPixel(4, 4));
        assertEquals("yes", a.prefs.getString("simple", null));
        assertEquals("no", a.prefs.getString("line", null));

        // A second open reads those flags and starts with the simple blur instead of the line
        // effect.
        AdjustEffectsActivityCenter next = open();
        Bitmap blurred = ImageBlurUtil.blur(next.sourceBitmap, 1, 60);
        assertEquals(scaledPixel(blurred, overlay(next), 4, 4), overlay(next).getPixel(4, 4));
    }

    @Test
    public void touchMovesHoleAndRecomputesLineThere() throws Exception {
        AdjustEffectsActivityCenter a = open();
        Bitmap before = overlay(a);
        int w = before.getWidth(), h = before.getHeight();
        // The touch is given in overlay coordinates, and an ACTION_UP alone is enough to move the
        // hole.
        a.overlayImage.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, w / 5, h / 4, 0));
        idle(a);
        Bitmap shown = overlay(a);
        assertTrue(Color.alpha(shown.getPixel(w / 5, h / 4)) < 5);
        assertEquals(255, Color.alpha(shown.getPixel(w * 3 / 4, h / 2)));
        // The touch point is mapped back to source pixels: for an overlay 720 px wide, x = 720/5 =
        // 144 becomes 144*480/720 = 96, and the recomputed line bitmap must match exactly.
        Bitmap line = RadialMaskUtil.applyMask(a.sourceBitmap, w / 5 * 480f / w, h / 4 * 320f / h, 0.02f);
        assertTrue(line.sameAs(a.lineBitmap));
    }

    @Test
    public void radiusBarResizesHole() throws Exception {
        AdjustEffectsActivityCenter a = open();
        // A point 40 px right of the centre lies inside the hole at the largest radius and outside
        // it at progress 10.
        int x = overlay(a).getWidth() / 2 + 40, y = overlay(a).getHeight() / 2;
        a.radiusSeekBar.setProgress(a.radiusSeekBar.getMax());
        assertTrue(Color.alpha(overlay(a).getPixel(x, y)) < 5);
        a.radiusSeekBar.setProgress(10);
        assertTrue(Color.alpha(overlay(a).getPixel(x, y)) > 200);
    }

    static Bitmap drawn(AdjustEffectsActivityCenter a) {
        // Drawing captureLayout gives the composed picture that the save test compares with the
        // saved file.
        View v = a.captureLayout;
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }

    /**
     * The tolerance is inclusive and applies to each RGB channel; alpha is ignored.
     */
    static boolean near(int c, int d, int tolerance) {
        return Math.abs(Color.red(c) - Color.red(d)) <= tolerance && Math.abs(Color.green(c) - Color.green(d)) <= tolerance
                && Math.abs(Color.blue(c) - Color.blue(d)) <= tolerance;
    }

    @Test
    public void transparencyBarSetsOverlayAlpha() throws Exception {
        AdjustEffectsActivityCenter a = open();
        // At transparency 0 the overlay vanishes and the corner shows the plain scaled photo
        // within 1; at 254 the corner matches the overlay pixel exactly.
        a.transparencySeekBar.setProgress(0);
        assertTrue(near(AdjustEffectsActivityCenter.scaledBitmap.getPixel(4, 4), drawn(a).getPixel(4, 4), 1));
        a.transparencySeekBar.setProgress(254);
        assertEquals(overlay(a).getPixel(4, 4), drawn(a).getPixel(4, 4));
    }

    @Test
    public void doneSavesCapturedImageAndOpensSaveScreen() throws Exception {
        AdjustEffectsActivityCenter a = open();
        Bitmap drawn = drawn(a);
        a.doneButton.performClick();
        Activity save = StartApp.startNext(a);
        assertTrue(save instanceof SaveActivity);
        Bitmap saved = BitmapFactory.decodeFile(save.getIntent().getStringExtra("path"));
        int w = drawn.getWidth(), h = drawn.getHeight();
        // The saved file has the capture layout's size, and its pixels may differ from the drawn
        // ones by up to 12 per channel.
        assertEquals(w, saved.getWidth());
        assertEquals(h, saved.getHeight());
        assertTrue(near(drawn.getPixel(w / 2, h / 2), saved.getPixel(w / 2, h / 2), 12));
        assertTrue(near(drawn.getPixel(4, 4), saved.getPixel(4, 4), 12));
        assertNotNull(((ImageView) save.findViewById(R.id.saved_image)).getDrawable());
    }

    @Test
    public void backCloses() throws Exception {
        AdjustEffectsActivityCenter a = open();
        a.backButton.performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void fitsPhotoToScreenAndScalesToHalfTheShorterSide() throws Exception {
        // The activity is built without setup, so onCreate does not run; readScreenSize alone
        // fills the static screen size.
        AdjustEffectsActivityCenter a = Robolectric.buildActivity(AdjustEffectsActivityCenter.class).get();
        a.readScreenSize();
        float sw = AdjustEffectsActivityCenter.screenWidth, sh = AdjustEffectsActivityCenter.screenHeight;
        Method fit = AdjustEffectsActivityCenter.class.getDeclaredMethod("scaleToScreen", Bitmap.class);
        Method scale = AdjustEffectsActivityCenter.class.getDeclaredMethod("computeScale");
        fit.setAccessible(true);
        scale.setAccessible(true);
        // A 480x320 photo fills the screen width, with height sw*320/480.
        Bitmap wide = (Bitmap) fit.invoke(a, Bitmap.createBitmap(480, 320, Bitmap.Config.ARGB_8888));
        assertEquals((int) sw, wide.getWidth());
        assertEquals((int) (sw * 320 / 480), wide.getHeight());
        // A 100x1000 photo fills the screen height instead, with width sh*0.1.
        Bitmap narrow = (Bitmap) fit.invoke(a, Bitmap.createBitmap(100, 1000, Bitmap.Config.ARGB_8888));
        assertEquals((int) (sh * 0.1f), narrow.getWidth());
        assertEquals((int) sh, narrow.getHeight());
        // A 400x500 photo, though taller than wide, still fits by width, with height sw*1.25.
        Bitmap tall = (Bitmap) fit.invoke(a, Bitmap.createBitmap(400, 500, Bitmap.Config.ARGB_8888));
        assertEquals((int) sw, tall.getWidth());
        assertEquals((int) (sw * 1.25f), tall.getHeight());
        // With sampleRate 2, computeScale must return the integer screen width halved.
        a.sampleRate = 2;
        assertEquals((int) sw / 2, (float) scale.invoke(a), 0);
    }

    @Test
    public void radialMaskKeepsSizeAndCentrePixel() {
        Bitmap source = stripes(60, 40);
        // A mask centred at (17, 10) with factor 0.1 on a 60x40 bitmap keeps the size, leaves the
        // centre pixel untouched and changes the far pixel at (56, 5).
        Bitmap line = RadialMaskUtil.applyMask(source, 17, 10, 0.1f);
        assertEquals(60, line.getWidth());
        assertEquals(40, line.getHeight());
        assertEquals(source.getPixel(17, 10), line.getPixel(17, 10));
        assertNotEquals(source.getPixel(56, 5), line.getPixel(56, 5));
    }
}
