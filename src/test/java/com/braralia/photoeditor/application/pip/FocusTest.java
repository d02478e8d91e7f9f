package com.braralia.photoeditor.application.pip;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;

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

/** The center focus screen, opened with a 480x320 photo: stripes on top, blue below, green disc in the middle. */
@RunWith(RobolectricTestRunner.class)
public class FocusTest {

    static Bitmap stripes(int w, int h) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.drawColor(Color.BLUE);
        Paint p = new Paint();
        for (int x = 0; x < w; x += 10) {
            p.setColor(x % 20 == 0 ? Color.YELLOW : Color.RED);
            c.drawRect(x, 0, x + 5, h / 2, p);
        }
        p.setColor(Color.GREEN);
        c.drawCircle(w / 2, h / 2, h / 8, p);
        return b;
    }

    static AdjustEffectsActivityCenter open() throws Exception {
        File photo = File.createTempFile("photo", ".png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            stripes(480, 320).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        CropActivity1.croppedBitmap = BitmapFactory.decodeFile(photo.getPath());
        AdjustEffectsActivityCenter a = Robolectric.buildActivity(AdjustEffectsActivityCenter.class).setup().get();
        return idle(a);
    }

    /** Idles until the effect task has shown its result. */
    static AdjustEffectsActivityCenter idle(AdjustEffectsActivityCenter a) throws Exception {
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
        return Bitmap.createScaledBitmap(effect, size.getWidth(), size.getHeight(), false).getPixel(x, y);
    }

    @Test
    public void opensWithLineEffectAndSoftHoleAtCentre() throws Exception {
        AdjustEffectsActivityCenter a = open();
        assertEquals("yes", a.prefs.getString("line", null));
        Bitmap shown = overlay(a);
        int w = shown.getWidth(), h = shown.getHeight();
        assertTrue(Color.alpha(shown.getPixel(w / 2, h / 2)) < 5);
        assertEquals(255, Color.alpha(shown.getPixel(4, 4)));
        Bitmap line = RadialMaskUtil.applyMask(a.sourceBitmap, 240, 160, 0.02f);
        assertEquals(scaledPixel(line, shown, 4, 4), shown.getPixel(4, 4));
        assertNotEquals(AdjustEffectsActivityCenter.scaledBitmap.getPixel(4, 4), shown.getPixel(4, 4));
        for (int id : new int[] {R.id.img1, R.id.img2, R.id.img3, R.id.img4, R.id.img5}) {
            assertNotNull(((android.widget.ImageView) a.findViewById(id)).getDrawable());
        }
        StartApp.screenshot(a, "focus");
    }

    @Test
    public void effectButtonSwitchesOverlayAndIsKeptForNextLaunch() throws Exception {
        AdjustEffectsActivityCenter a = open();
        a.findViewById(R.id.imag_blur_simple).performClick();
        Bitmap shown = overlay(a);
        assertEquals(scaledPixel(a.simpleBitmap, shown, 4, 4), shown.getPixel(4, 4));
        assertEquals("yes", a.prefs.getString("simple", null));
        assertEquals("no", a.prefs.getString("line", null));

        AdjustEffectsActivityCenter next = open();
        Bitmap blurred = ImageBlurUtil.blur(next.sourceBitmap, 1, 60);
        assertEquals(scaledPixel(blurred, overlay(next), 4, 4), overlay(next).getPixel(4, 4));
    }

    @Test
    public void touchMovesHoleAndRecomputesLineThere() throws Exception {
        AdjustEffectsActivityCenter a = open();
        Bitmap before = overlay(a);
        int w = before.getWidth(), h = before.getHeight();
        a.overlayImage.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, w / 5, h / 4, 0));
        idle(a);
        Bitmap shown = overlay(a);
        assertTrue(Color.alpha(shown.getPixel(w / 5, h / 4)) < 5);
        assertEquals(255, Color.alpha(shown.getPixel(w * 3 / 4, h / 2)));
        Bitmap line = RadialMaskUtil.applyMask(a.sourceBitmap, w / 5 * 480f / w, h / 4 * 320f / h, 0.02f);
        assertTrue(line.sameAs(a.lineBitmap));
    }
}
