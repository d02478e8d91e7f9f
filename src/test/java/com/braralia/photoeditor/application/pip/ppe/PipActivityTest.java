/*
 * Robolectric tests for PipActivity, opened through the launcher before each test with a 320x320
 * photo of 16 px red and blue columns written to a temporary PNG. Each check renders the main
 * frame into a bitmap with px and classifies a pixel with sharp, which is true only for nearly
 * pure red or blue. A point inside the mask therefore reads sharp, and a point over the blurred
 * background does not. Touches are built as multi-pointer events in view coordinates and sent
 * straight to a view, and list entries are chosen by clicking children of res_vault.
 */
package com.braralia.photoeditor.application.pip.ppe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.braralia.photoeditor.application.R;
import com.braralia.photoeditor.application.SaveActivity;
import com.braralia.photoeditor.application.host.StartApp;
import com.braralia.photoeditor.application.msl.textmodule.TextSticker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;

/**
 * The PIP screen, opened from the launcher's "PIP" entry with a 320 px photo of 16 px red and blue
 * stripes: sharp, a point shows pure red or blue; blurred, the stripes mix. The 320 px square main
 * frame shows the photo 1:1.
 */
@RunWith(RobolectricTestRunner.class)
public class PipActivityTest {
    /**
     * The PIP activity opened before every test; each test works on it through the helpers.
     */
    private Activity pip;

    @Before
    public void open() throws Exception {
        Bitmap photo = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 320; x++)
            for (int y = 0; y < 320; y++)
                photo.setPixel(x, y, x / 16 % 2 == 0 ? Color.RED : Color.BLUE);
        File file = File.createTempFile("photo", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        pip = StartApp.pick(StartApp.launch(), "PIP", file);
    }

    private View view(int id) {
        return pip.findViewById(id);
    }

    /**
     * Draws the whole main frame as displayed, including masks, rings, the blurred background and
     * stickers, then reads one pixel.
     */
    private int px(int x, int y) {
        View frame = view(R.id.main_frame);
        Bitmap bitmap = Bitmap.createBitmap(frame.getWidth(), frame.getHeight(), Bitmap.Config.ARGB_8888);
        frame.draw(new Canvas(bitmap));
        return bitmap.getPixel(x, y);
    }

    private static boolean sharp(int c) {
        // Pure red or blue gives a red–blue gap of 255 with no green; a red–blue mix, the white
        // ring or the amber ring fails.
        return Math.abs(Color.red(c) - Color.blue(c)) > 200 && Color.green(c) < 40;
    }

    private void pick(int index) throws Exception {
        // Index 0 is the first entry of whatever list res_vault currently holds; the effect test
        // uses it to restore the photo.
        StartApp.settle(0);
        ((ViewGroup) view(R.id.res_vault)).getChildAt(index).performClick();
    }

    private static void touch(View v, int action, float... xy) {
        // Coordinates come in x, y pairs, one pair per pointer, and pointer ids follow array
        // order.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now; the trailing arguments give metaState 0,
        // buttonState 0, precision 1, and no device, edge flags, source or flags. The event goes
        // to the view itself, so coordinates are relative to it.
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    private static void drag(View v, float dx, float dy) {
        // Each drag presses at (100, 100) and moves and lifts at the given offset from there.
        touch(v, MotionEvent.ACTION_DOWN, 100, 100);
        touch(v, MotionEvent.ACTION_MOVE, 100 + dx, 100 + dy);
        touch(v, MotionEvent.ACTION_UP, 100 + dx, 100 + dy);
    }

    private static Bitmap shown(View image) {
        return ((BitmapDrawable) ((ImageView) image).getDrawable()).getBitmap();
    }

    @Test
    public void photoSharpInMaskedFrameOverBlurAndFrameListChangesFrameAndMask() throws Exception {
        // Frame 1: circle mask of radius 113 px around the centre, white ring at its edge.
        assertEquals(Color.RED, px(160, 160));
        // (240, 160) is 80 px from the centre, inside the 113 px circle; (20, 20) and (60, 60),
        // about 141 px away, lie over the blurred background.
        assertTrue(sharp(px(240, 160)));
        assertFalse(sharp(px(20, 20)));
        assertFalse(sharp(px(60, 60)));
        // The second thumbnail is frame 2 (entries 3, 4, 5): a square mask from 40 to 280 px, amber ring.
        pick(1);
        // (60, 60) lies within the 40–280 square, so it turns sharp, while (20, 20) stays outside.
        assertTrue(sharp(px(60, 60)));
        assertFalse(sharp(px(20, 20)));
        // Just inside the square's left edge lies the amber ring: high red and green, low blue.
        int ring = px(41, 160);
        assertTrue(Color.red(ring) > 200 && Color.green(ring) > 140 && Color.blue(ring) < 60);
    }

    @Test
    public void frameModeAndImageModeMoveAndScaleFrameOrPhoto() {
        View frame = view(R.id.pip_frame_layout);
        // Frame mode is on from the start: the circle moves 100 px right, (60, 160) falls outside.
        assertTrue(sharp(px(60, 160)));
        // Moving the circle's centre from 160 to 260 puts (60, 160) 200 px away.
        drag(frame, 100, 0);
        assertFalse(sharp(px(60, 160)));
        // Two fingers spread to twice their distance double the circle's radius.
        touch(frame, MotionEvent.ACTION_DOWN, 100, 100);
        // ACTION_POINTER_DOWN with index 1 shifted into the action adds a second finger at 140, 40
        // px from the first.
        touch(frame, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 100, 100, 140, 100);
        // The fingers move to 80 px apart, so the radius grows from 113 to about 226, which
        // reaches (60, 160) again.
        touch(frame, MotionEvent.ACTION_MOVE, 80, 100, 160, 100);
        assertTrue(sharp(px(60, 160)));
        touch(frame, MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 80, 100, 160, 100);
        touch(frame, MotionEvent.ACTION_UP, 80, 100);
        // Image mode switches frame mode off: the frame stays, the photo moves inside it
        // (8 px under the doubled frame is one 16 px stripe).
        view(R.id.radio_image).performClick();
        // Choosing image mode tags the frame radio "unchecked".
        assertEquals("unchecked", view(R.id.radio_frame).getTag());
        int before = px(270, 160);
        drag(view(R.id.img_main), 8, 0);
        int after = px(270, 160);
        assertTrue(sharp(before) && sharp(after) && before != after);
    }

    @Test
    public void effectGoesToForegroundBackgroundOrBothAndIndexZeroRestores() throws Exception {
        View main = view(R.id.img_main), bg = view(R.id.img_bg);
        // The shown bitmaps are compared by identity to tell which layer an effect replaced.
        Bitmap photo = shown(main), blurred = shown(bg);
        view(R.id.btn_effect).performClick();
        // Effects target the foreground by default: the main image gets a new bitmap, and the
        // background keeps its object.
        pick(1);
        Bitmap filtered = shown(main);
        assertNotSame(photo, filtered);
        assertSame(blurred, shown(bg));

        view(R.id.radio_background).performClick();
        assertEquals("unchecked", view(R.id.radio_foreground).getTag());
        // With background chosen, the main image keeps the filtered bitmap and only the background
        // is replaced.
        pick(2);
        assertSame(filtered, shown(main));
        assertNotSame(blurred, shown(bg));
        blurred = shown(bg);

        view(R.id.radio_both).performClick();
        assertEquals("unchecked", view(R.id.radio_background).getTag());
        // Index 0 with both chosen puts the original photo object back in the main image and
        // rebuilds the background, and the centre is pure red again.
        pick(0);
        assertSame(photo, shown(main));
        assertNotSame(blurred, shown(bg));
        assertEquals(Color.RED, px(160, 160));
    }

    @Test
    public void backgroundBarReblursOnRelease() throws Exception {
        view(R.id.btn_bg).performClick();
        StartApp.settle(0);
        View bar = view(R.id.seekbar);
        // The bar is pressed and moved at its left end, and while the finger is down the
        // background stays blurred.
        touch(bar, MotionEvent.ACTION_DOWN, 0, 10);
        touch(bar, MotionEvent.ACTION_MOVE, 0, 10);
        assertFalse(sharp(px(20, 20)));
        touch(bar, MotionEvent.ACTION_UP, 0, 10);
        // The background is redone only on release, and it is sharp at this end of the bar.
        assertTrue(sharp(px(20, 20)));
    }

    @Test
    public void noEffectAfterABackgroundEffectStaysOffWhenTheBlurIsReleased() throws Exception {
        view(R.id.radio_background).performClick();
        view(R.id.btn_effect).performClick();
        pick(1);
        // The GPU stand-in hands back an unfiltered copy; painting it stands for the effect.
        ((Bitmap) ReflectionHelpers.getField(pip, "filteredBitmap")).eraseColor(Color.GREEN);
        pick(0);
        view(R.id.btn_bg).performClick();
        StartApp.settle(0);
        touch(view(R.id.seekbar), MotionEvent.ACTION_DOWN, 0, 10);
        touch(view(R.id.seekbar), MotionEvent.ACTION_UP, 0, 10);
        // After no effect is chosen, releasing the blur bar must rebuild the background from the
        // photo, so (20, 20) shows a pure stripe colour again.
        assertTrue(sharp(px(20, 20)));
    }

    @Test
    public void smileyAddsStickerAndVerticalBarSetsSelectedOpacity() throws Exception {
        view(R.id.btn_smiley).performClick();
        // Two picks of the first smiley add two stickers over the frame's centre, which then reads
        // bright green.
        pick(0);
        pick(0);
        ViewGroup stickers = (ViewGroup) view(R.id.sticker_container);
        assertEquals(2, stickers.getChildCount());
        StartApp.settle(0);
        int green = px(160, 160);
        assertTrue(Color.green(green) > 200 && Color.red(green) < 60);
        // Both lie centred on one another; a touch selects the top one and shows the bar.
        View top = stickers.getChildAt(1);
        // Touching the top sticker, child 1, selects it and shows the opacity bar.
        touch(top, MotionEvent.ACTION_DOWN, 70, 70);
        touch(top, MotionEvent.ACTION_UP, 70, 70);
        assertEquals(View.VISIBLE, view(R.id.layout_seekbar).getVisibility());
        // The top sticker moves 100 px right; the one below still covers the centre, and the moved
        // one covers x 260.
        drag(top, 100, 0);
        assertEquals(green, px(160, 160));
        assertEquals(green, px(260, 160));
        ((PipActivity) pip).verticalSeekBar.setProgress(0);
        // With opacity 0 the selected sticker vanishes at x 260, showing the red photo column
        // there (column 16), while the other sticker keeps the centre green.
        assertEquals(green, px(160, 160));
        assertEquals(Color.RED, px(260, 160));
    }

    private Activity answerText(String text) throws Exception {
        // Peeking leaves the request queued for startNext and keeps it to pass as the request when
        // the result is delivered.
        Intent request = shadowOf(pip).peekNextStartedActivity();
        Activity editor = StartApp.startNext(pip);
        ((EditText) editor.findViewById(R.id.text_input)).setText(text);
        editor.findViewById(R.id.text_done).performClick();
        shadowOf(pip).receiveResult(request, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        StartApp.settle(0);
        return editor;
    }

    private int whiteInRow(int y) {
        // Counts exactly white pixels across x 110–209 of the rendered row.
        int count = 0;
        for (int x = 110; x < 210; x++)
            if (px(x, y) == Color.WHITE)
                count++;
        return count;
    }

    @Test
    public void textAddsTextStickerAndDoubleTapEditsIt() throws Exception {
        view(R.id.btn_text).performClick();
        answerText("HH");
        ViewGroup stickers = (ViewGroup) view(R.id.sticker_container);
        TextSticker sticker = (TextSticker) stickers.getChildAt(0);
        assertEquals("HH", sticker.getTextInfo().getText());
        // Row 150 crosses the white "HH" text.
        assertTrue(whiteInRow(150) > 0);

        touch(sticker, MotionEvent.ACTION_DOWN, 50, 50);
        touch(sticker, MotionEvent.ACTION_UP, 50, 50);
        // The 100 ms pause between the two taps makes them a double tap, which opens the text
        // screen with the sticker's text in the "text" extra.
        SystemClock.sleep(100);
        touch(sticker, MotionEvent.ACTION_DOWN, 50, 50);
        touch(sticker, MotionEvent.ACTION_UP, 50, 50);
        assertEquals("HH", shadowOf(pip).peekNextStartedActivity().getStringExtra("text"));
        answerText("--");
        // The edit keeps a single sticker, the same object, now reading "--", and row 150 no
        // longer has white.
        assertEquals(1, stickers.getChildCount());
        assertEquals("--", sticker.getTextInfo().getText());
        assertEquals(0, whiteInRow(150));
    }

    @Test
    public void photoThatCannotBeReadClosesWithMessage() throws Exception {
        // A file named .png that holds only text cannot be decoded as an image.
        File text = File.createTempFile("notes", ".png");
        try (FileWriter writer = new FileWriter(text)) {
            writer.write("not a photo");
        }
        Activity failed = StartApp.pick(StartApp.launch(), "PIP", text);
        // The PIP screen finishes at once and shows the open-error toast.
        assertTrue(failed.isFinishing());
        assertEquals(failed.getString(R.string.error_on_open), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void saveWritesJpegOfMainFrameAndOpensSaveActivity() throws Exception {
        view(R.id.btn_save).performClick();
        Activity shown = StartApp.startNext(pip);
        assertTrue(shown instanceof SaveActivity);
        String path = shown.getIntent().getStringExtra("path");
        // The frame is saved as a .jpg file and decodes as JPEG at the main frame's 320x320 size.
        assertTrue(path.endsWith(".jpg"));
        BitmapFactory.Options options = new BitmapFactory.Options();
        Bitmap saved = BitmapFactory.decodeFile(path, options);
        assertEquals("image/jpeg", options.outMimeType);
        assertEquals(320, saved.getWidth());
        assertEquals(320, saved.getHeight());
        // (168, 160) is inside the mask and red, while (20, 20) lies over the blurred background.
        assertTrue(sharp(saved.getPixel(168, 160)) && !sharp(saved.getPixel(20, 20)));
        assertEquals(320, shown(shown.findViewById(R.id.saved_image)).getWidth());
    }
}
