/*
 * Robolectric tests for the Extra_Modifications screen. Each test starts from a 300x240 two-colour
 * photo placed in the static Effect_Overlay.editedBitmap before the activity is built. Helpers
 * turn each user step into a view call followed by StartApp.settle(0), hand a finished activity's
 * result back by hand with answer, and feed touch sequences through the activity window with drag.
 * Results are read by drawing views into bitmaps and comparing pixels with near, which lets each
 * RGB channel differ by at most 3. The tests cover the editor round trip, sticker tabs, text
 * stickers, per-sticker opacity and saving through to SaveActivity.
 */
package com.braralia.photoeditor.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.braralia.photoeditor.application.host.StartApp;
import com.braralia.photoeditor.application.msl.demo.view.TabLayoutView;
import com.braralia.photoeditor.application.msl.textmodule.TextSticker;
import com.braralia.photoeditor.application.sticker.StickerView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ExtraModificationsTest {
    /**
     * Reference colours for the photo's two halves; pixel checks here and in the save test compare
     * against them.
     */
    static final int LEFT = Color.rgb(200, 120, 60), RIGHT = Color.rgb(40, 90, 160);

    /** A 300x240 photo: orange left half, blue right half. */
    static Bitmap photo() {
        Bitmap bitmap = Bitmap.createBitmap(300, 240, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(RIGHT);
        // The first fill paints the whole bitmap RIGHT; the clip then limits the second fill to
        // columns 0–149, so only the left half turns LEFT.
        canvas.clipRect(0, 0, 150, 240);
        canvas.drawColor(LEFT);
        return bitmap;
    }

    static Extra_Modifications open() throws Exception {
        // The static field is set before buildActivity, so the screen is created with this photo
        // already in place.
        Effect_Overlay.editedBitmap = photo();
        Extra_Modifications extra = Robolectric.buildActivity(Extra_Modifications.class).setup().get();
        StartApp.settle(0);
        return extra;
    }

    /**
     * The generic return lets callers assign the result to any View subtype without a cast; a
     * wrong type fails with ClassCastException at the assignment.
     */
    static <T extends View> T view(Activity activity, int id) {
        return activity.findViewById(id);
    }

    /**
     * Returning the activity lets a click chain onto StartApp.startNext, so a button on the next
     * screen can be pressed in one expression.
     */
    static Activity click(Activity activity, int id) throws Exception {
        view(activity, id).performClick();
        StartApp.settle(0);
        return activity;
    }

    /** Hands the finished callee's result back to the caller, as the system does. */
    static void answer(Activity caller, Activity callee) throws Exception {
        // The callee's own starting intent serves as the request, together with the result code
        // and data the callee set before finishing.
        shadowOf(caller).receiveResult(callee.getIntent(), shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
        StartApp.settle(0);
    }

    /** Presses at (x, y) in the view, moves by dx and lifts, at time t. */
    static void drag(Activity activity, View view, float x, float y, float dx, long t) {
        // Events go to the activity, which routes them by window position, so the view's offset in
        // the window is added to the local x and y.
        int[] at = new int[2];
        view.getLocationInWindow(at);
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 3; i++) {
            // All three events share down time t and are stamped t, t+10 and t+20; down lands at
            // x, move and up at x+dx, and y never changes. With dx 0 this is a tap, so two calls
            // 100 ms apart make a double tap; for x 70 and dx 90 the finger ends 160 px right of
            // the view's left edge.
            MotionEvent event = MotionEvent.obtain(t, t + 10 * i, actions[i], at[0] + x + (i > 0 ? dx : 0), at[1] + y, 0);
            activity.dispatchTouchEvent(event);
            // Each obtained event is recycled after dispatch, returning it to the shared pool.
            event.recycle();
        }
    }

    static Bitmap capture(View view) {
        // The view must already be laid out: a zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    static int centre(int drawable) {
        // Samples the middle pixel of a drawable, used as the expected colour where a sticker's
        // middle covers the checked point.
        Bitmap art = BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), drawable);
        return art.getPixel(art.getWidth() / 2, art.getHeight() / 2);
    }

    static void near(int expected, int actual) {
        // Alpha is not compared; the hex message shows both colours when the check fails.
        assertTrue(Integer.toHexString(expected) + " vs " + Integer.toHexString(actual),
                Math.abs(Color.red(expected) - Color.red(actual)) < 4 && Math.abs(Color.green(expected) - Color.green(actual)) < 4
                        && Math.abs(Color.blue(expected) - Color.blue(actual)) < 4);
    }

    @Test
    public void editorRoundTripReplacesTheImage() throws Exception {
        Extra_Modifications extra = open();
        Bitmap first = Effect_Overlay.editedBitmap;
        // Leaving the editor by its back button must return the very same bitmap object, not a
        // copy.
        click(extra, R.id.extra_modification_editor);
        Activity editor = click(StartApp.startNext(extra), R.id.editor_back);
        answer(extra, editor);
        assertSame(first, Effect_Overlay.editedBitmap);

        click(extra, R.id.extra_modification_editor);
        // The second visit changes brightness and saturation and confirms with done, which must
        // replace the image on screen.
        editor = StartApp.startNext(extra);
        ((SeekBar) view(editor, R.id.editor_brightness)).setProgress(150);
        ((SeekBar) view(editor, R.id.editor_saturation)).setProgress(0);
        click(editor, R.id.editor_done);
        answer(extra, editor);
        Bitmap shown = ((BitmapDrawable) ((ImageView) view(extra, R.id.extra_modification_image)).getDrawable()).getBitmap();
        // After the edit, the ImageView and the static field must hold the same object.
        assertSame(Effect_Overlay.editedBitmap, shown);
        // grey of the orange (luminance 133) raised by 64
        near(Color.rgb(197, 197, 197), shown.getPixel(10, 10));
    }

    @Test
    public void eachStickerTabFillsTheStripAndATapAddsACentredSticker() throws Exception {
        Extra_Modifications extra = open();
        click(extra, R.id.extra_modification_sticker);
        TabLayoutView tabs = (TabLayoutView) ((ViewGroup) view(extra, R.id.extra_modification_tab_layout)).getChildAt(0);
        ViewGroup strip = view(extra, R.id.extra_modification_hori_linear);
        ViewGroup overlays = view(extra, R.id.extra_modifications_sticker_container);
        // Expected thumbnail counts for the six tabs, in tab order.
        int[] counts = {17, 18, 22, 39, 29, 13};
        for (int tab = 0; tab < 6; tab++) {
            tabs.getChildAt(tab).performClick();
            assertTrue(tabs.getChildAt(tab).isSelected());
            assertEquals(counts[tab], strip.getChildCount());
            for (int i = 0; i < strip.getChildCount(); i++) {
                assertNotNull(((ImageView) strip.getChildAt(i)).getDrawable());
            }
            // Tapping the last thumbnail adds one sticker per tab, so after tab n the new sticker
            // is child n of the overlay container.
            strip.getChildAt(counts[tab] - 1).performClick();
            StartApp.settle(0);
            View sticker = overlays.getChildAt(tab);
            // The centre x must be 150 ±1, the middle of the 300 px wide photo; likewise y 120 is
            // the middle of its 240 px height.
            assertEquals(150, sticker.getX() + sticker.getWidth() / 2, 1);
            assertEquals(120, sticker.getY() + sticker.getHeight() / 2, 1);
        }
        // The last sticker added lies on top of the others at the centre, so the drawn layout's
        // centre must match the middle of R.drawable.invit13, which the test expects as the art of
        // the last tab's last thumbnail.
        near(centre(R.drawable.invit13), capture(view(extra, R.id.extra_modification_image_layout)).getPixel(150, 120));
    }

    @Test
    public void textIsAddedEditedByDoubleTapAndCancelKeepsTheRest() throws Exception {
        Extra_Modifications extra = open();
        ViewGroup overlays = view(extra, R.id.extra_modifications_sticker_container);
        click(extra, R.id.extra_modification_text);
        // Done with an empty field must show the empty-text toast and leave the text screen open.
        Activity text = click(StartApp.startNext(extra), R.id.text_done);
        assertEquals(extra.getString(R.string.extra_text_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(text.isFinishing());
        ((EditText) view(text, R.id.text_input)).setText("Hi");
        answer(extra, click(text, R.id.text_done));
        TextSticker sticker = (TextSticker) overlays.getChildAt(0);
        assertEquals("Hi", sticker.getTextInfo().getText());
        Bitmap shot = capture(view(extra, R.id.extra_modification_image_layout));
        // Counts pure white pixels across x 100–199 on the photo's middle row; more than five
        // means the white text was drawn over the centre.
        int white = 0;
        for (int x = 100; x < 200; x++) {
            white += shot.getPixel(x, 120) == Color.WHITE ? 1 : 0;
        }
        assertTrue(white > 5);

        // Two taps 100 ms apart on the sticker form a double tap, which must open the text screen
        // filled with the sticker's current text.
        long t = SystemClock.uptimeMillis();
        drag(extra, sticker, 100, 100, 0, t);
        drag(extra, sticker, 100, 100, 0, t + 100);
        text = StartApp.startNext(extra);
        assertEquals("Hi", ((EditText) view(text, R.id.text_input)).getText().toString());
        ((EditText) view(text, R.id.text_input)).setText("Yo");
        answer(extra, click(text, R.id.text_done));
        // Editing changes the existing sticker in place: there is still one overlay, and the same
        // object now reads "Yo".
        assertEquals(1, overlays.getChildCount());
        assertEquals("Yo", sticker.getTextInfo().getText());

        // This pair starts 1000 ms after the first, well apart from the earlier taps; the text
        // screen it opens is left with back, which cancels.
        drag(extra, sticker, 100, 100, 0, t + 1000);
        drag(extra, sticker, 100, 100, 0, t + 1100);
        text = StartApp.startNext(extra);
        text.onBackPressed();
        answer(extra, text);
        // A new text after the cancel adds a second sticker while the first keeps "Yo", so the
        // cancelled edit changed nothing.
        click(extra, R.id.extra_modification_text);
        text = StartApp.startNext(extra);
        ((EditText) view(text, R.id.text_input)).setText("Z");
        answer(extra, click(text, R.id.text_done));
        assertEquals(2, overlays.getChildCount());
        assertEquals("Yo", sticker.getTextInfo().getText());
    }

    @Test
    public void verticalBarChangesOnlyTheSelectedSticker() throws Exception {
        Extra_Modifications extra = open();
        click(extra, R.id.extra_modification_sticker);
        ViewGroup strip = view(extra, R.id.extra_modification_hori_linear);
        strip.getChildAt(0).performClick();
        strip.getChildAt(1).performClick();
        StartApp.settle(0);
        ViewGroup overlays = view(extra, R.id.extra_modifications_sticker_container);
        // Both stickers come from the first tab's first two thumbnails and are children 0 and 1 in
        // the order they were added.
        StickerView first = (StickerView) overlays.getChildAt(0), second = (StickerView) overlays.getChildAt(1);
        // Grabbing the second sticker 70 px into it and moving 90 px shifts its left edge from 80
        // to 170.
        drag(extra, second, 70, 70, 90, SystemClock.uptimeMillis());
        StartApp.settle(0);
        assertEquals(80 + 90, second.getX(), 1);
        // The first sticker is touched 30 px into it, at 110, left of where the moved second one
        // now begins, so only the first is hit; it becomes selected and the vertical bar appears.
        drag(extra, first, 30, 70, 0, SystemClock.uptimeMillis());
        assertTrue(first.getBorderVisibility());
        assertFalse(second.getBorderVisibility());
        assertEquals(View.VISIBLE, view(extra, R.id.layout_seekbar).getVisibility());

        ((SeekBar) view(extra, R.id.seekBar2)).setProgress(30);
        Bitmap shot = capture(view(extra, R.id.extra_modification_image_layout));
        // Progress 30 of 100 gives alpha 30*255/100 = 76 in integer arithmetic; the expected pixel
        // blends the art's colour at 76/255 over the orange left half at 179/255, channel by
        // channel.
        int art = centre(R.drawable.monster_1), alpha = 30 * 255 / 100;
        near(Color.rgb((Color.red(art) * alpha + Color.red(LEFT) * (255 - alpha)) / 255,
                (Color.green(art) * alpha + Color.green(LEFT) * (255 - alpha)) / 255,
                (Color.blue(art) * alpha + Color.blue(LEFT) * (255 - alpha)) / 255), shot.getPixel(110, 120));
        // The second sticker, not selected, stays fully opaque at x 260.
        near(centre(R.drawable.monster_2), shot.getPixel(260, 120));
    }

    @Test
    public void doneSavesAJpegAndOpensSaveActivity() throws Exception {
        File photo = File.createTempFile("photo", ".png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            photo().compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // This run goes through the launcher: the PNG is picked for the "3D Effect" entry, and the
        // overlay screen's done button leads to Extra_Modifications.
        Activity overlay = click(StartApp.pick(StartApp.launch(), "3D Effect", photo), R.id.effect_overlay_done);
        Extra_Modifications extra = (Extra_Modifications) StartApp.startNext(overlay);
        click(extra, R.id.extra_modification_sticker);
        ((ViewGroup) view(extra, R.id.extra_modification_hori_linear)).getChildAt(0).performClick();
        StartApp.settle(0);
        click(extra, R.id.extra_modification_done);
        Activity save = StartApp.startNext(extra);
        // SaveActivity receives the written file's location as the "path" extra.
        File file = new File(save.getIntent().getStringExtra("path"));
        // The file must sit in a folder named after the app, directly under external storage.
        assertEquals(new File(Environment.getExternalStorageDirectory(), extra.getString(R.string.app_name)), file.getParentFile());
        // Options is passed to decodeFile so that outMimeType reports the file's actual encoding.
        BitmapFactory.Options options = new BitmapFactory.Options();
        Bitmap saved = BitmapFactory.decodeFile(file.getPath(), options);
        assertEquals("image/jpeg", options.outMimeType);
        // The image is saved at the photo's 300x240 size; the corners keep the background colours
        // and the centre shows the added sticker.
        assertEquals(300, saved.getWidth());
        assertEquals(240, saved.getHeight());
        near(LEFT, saved.getPixel(5, 5));
        near(RIGHT, saved.getPixel(295, 235));
        near(centre(R.drawable.monster_1), saved.getPixel(150, 120));
        // SaveActivity shows the saved image at its full 300 px width.
        assertEquals(300, ((BitmapDrawable) ((ImageView) view(save, R.id.saved_image)).getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void saveActivityToastsWhenThePathCannotBeRead() throws Exception {
        // A path that names no file must give the saving error toast and leave the image view
        // empty.
        Activity save = Robolectric.buildActivity(SaveActivity.class,
                new android.content.Intent().putExtra("path", "/no/such/file.jpg")).setup().get();
        assertEquals(save.getString(R.string.error_while_saving), ShadowToast.getTextOfLatestToast());
        assertEquals(null, ((ImageView) view(save, R.id.saved_image)).getDrawable());
    }
}
