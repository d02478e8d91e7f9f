/*
 * Robolectric tests of Effect_Overlay, which stacks the cropped photo and an effect image in two
 * image views. The helpers fill the static fields After_Crop.croppedBitmap and
 * After_Crop.maskBitmap before building the activity, then call StartApp.settle so queued work can
 * run. Pixel checks use near, which allows a difference of 3 per channel, and blend, which
 * recomputes an expected alpha mix. The tests cover the launch path, missing input, thumbnails,
 * both overlay types, the panel menu, opacity, blend labels, saving and the two static image
 * helpers.
 */
package com.braralia.photoeditor.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.SeekBar;

import com.braralia.photoeditor.application.host.StartApp;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Effect_OverlayTest {
    /**
     * The two colours are far apart, so a check can tell which half of the photo, or the effect,
     * is showing.
     */
    static final int LEFT = Color.rgb(250, 250, 250), RIGHT = Color.rgb(20, 20, 160);

    /** A 320x240 photo, light on the left half and dark blue on the right. */
    static Bitmap photo() {
        Bitmap photo = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(photo);
        canvas.drawColor(LEFT);
        // After the clip only x 160 to 319 is painted again, so the halves meet exactly at x =
        // 160.
        canvas.clipRect(160, 0, 320, 240);
        canvas.drawColor(RIGHT);
        return photo;
    }

    /** Opens the screen as the launcher does for "3D Effect": the photo and a mask cutting nothing. */
    static Effect_Overlay open() throws Exception {
        // A new bitmap is transparent everywhere, so this mask cuts nothing from the photo.
        return open(Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
    }

    static Effect_Overlay open(Bitmap mask) throws Exception {
        // The screen reads its input from these static fields, so they must be set before the
        // activity is built.
        After_Crop.croppedBitmap = photo();
        After_Crop.maskBitmap = mask;
        Effect_Overlay screen = Robolectric.buildActivity(Effect_Overlay.class).setup().get();
        StartApp.settle(0);
        return screen;
    }

    static int effectColour(String name) {
        // The activity is only built, not created, just to reach resources. The centre pixel of
        // the decoded drawable stands for the effect's colour.
        Effect_Overlay any = Robolectric.buildActivity(Effect_Overlay.class).get();
        int id = any.getResources().getIdentifier(name, "drawable", "com.braralia.photoeditor.application");
        Bitmap art = BitmapFactory.decodeResource(any.getResources(), id);
        return art.getPixel(art.getWidth() / 2, art.getHeight() / 2);
    }

    static Bitmap shown(ImageView view) {
        // This throws if the view shows nothing or shows a drawable other than a BitmapDrawable.
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    /** What the two stacked image views show together. */
    static Bitmap frame(Effect_Overlay screen) {
        View frame = screen.findViewById(R.id.effect_overlay_image_layout);
        // Drawing the whole layout with its children gives what the user sees of both layers.
        Bitmap bitmap = Bitmap.createBitmap(frame.getWidth(), frame.getHeight(), Bitmap.Config.ARGB_8888);
        frame.draw(new Canvas(bitmap));
        return bitmap;
    }

    static void near(int expected, int actual) {
        // Shifts 0, 8, 16 and 24 check blue, green, red and alpha. Each may differ by at most 3 to
        // absorb rounding and filtering.
        for (int shift = 0; shift <= 24; shift += 8) {
            int e = (expected >> shift) & 255, a = (actual >> shift) & 255;
            assertTrue(Integer.toHexString(expected) + " vs " + Integer.toHexString(actual), Math.abs(e - a) <= 3);
        }
    }

    static int blend(int top, int base, int alpha) {
        int out = 0xFF000000;
        // Alpha is forced to 255 and only the colour channels are mixed. blend(LEFT, black, 127)
        // gives 250 * 127 / 255 = 124 per channel.
        for (int shift = 0; shift <= 16; shift += 8) {
            int t = (top >> shift) & 255, b = (base >> shift) & 255;
            out |= ((t * alpha + b * (255 - alpha)) / 255) << shift;
        }
        return out;
    }

    /** Taps tile INDEX of row 1: even tiles are type 1, odd ones type 2 (effect_3_1 at 4 and 5). */
    static void tap(Effect_Overlay screen, int index) {
        // Each tile is a group whose first child takes the click.
        ViewGroup row = screen.findViewById(R.id.effect_overlay_hori_linear1);
        ((ViewGroup) row.getChildAt(index)).getChildAt(0).performClick();
    }

    @Test
    public void opensWithDefaultOverlay() throws Exception {
        // a cut-out: an opaque subject in the middle, transparent around it
        Bitmap cutout = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        Paint subject = new Paint();
        subject.setColor(RIGHT);
        // The subject covers x 120..199 and y 60..179, so (160, 120) is on it and (80, 120) is in
        // the clear area around it.
        new Canvas(cutout).drawRect(120, 60, 200, 180, subject);
        // StartApp.pick is handed a file, so the cut-out is first saved as a lossless PNG.
        File file = File.createTempFile("cutout", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            cutout.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Effect_Overlay screen = (Effect_Overlay) StartApp.pick(StartApp.launch(), "3D Effect", file);
        // the default effect_1_1 shows where the photo is transparent, the subject stays on top
        Bitmap frame = frame(screen);
        near(effectColour("effect_1_1"), frame.getPixel(80, 120));
        near(RIGHT, frame.getPixel(160, 120));
    }

    @Test
    public void withoutPhotoToastsAndFinishes() throws Exception {
        // With no cropped photo, the screen is expected to show the saving error and finish.
        After_Crop.croppedBitmap = null;
        Effect_Overlay screen = Robolectric.buildActivity(Effect_Overlay.class).setup().get();
        assertEquals(screen.getString(R.string.error_while_saving), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void thumbnailsRenderFlatOverlayOrShadowBuildUp() throws Exception {
        Effect_Overlay screen = open();
        int[] rows = {R.id.effect_overlay_hori_linear1, R.id.effect_overlay_hori_linear2, R.id.effect_overlay_hori_linear3,
                R.id.effect_overlay_hori_linear4, R.id.effect_overlay_hori_linear5};
        for (int row : rows) {
            // Each of the five rows holds 30 tiles.
            assertEquals(30, ((ViewGroup) screen.findViewById(row)).getChildCount());
        }
        ImageView tile = (ImageView) ((ViewGroup) ((ViewGroup) screen.findViewById(rows[4])).getChildAt(29)).getChildAt(0);
        // The last tile of the last row is polled with up to 100 settles until its thumbnail
        // arrives.
        for (int i = 0; i < 100 && tile.getDrawable() == null; i++) {
            StartApp.settle(0);
        }
        assertNotNull("Glide thumbnail", tile.getDrawable());
        // Tiles 4 and 5 of row 1 both use effect_3_1, so its centre colour is the expected effect
        // pixel.
        int effect = effectColour("effect_3_1");

        // type 2: the effect with its half-transparent shadow rings below, the photo on top
        tap(screen, 5);
        Bitmap base = shown(screen.originalImage);
        near(effect, base.getPixel(100, 120));
        // Alpha strictly between 100 and 255 at x = 270 means a partly transparent ring, neither
        // empty nor solid.
        int ring = Color.alpha(base.getPixel(270, 120));
        assertTrue("shadow ring past the disc: " + ring, ring > 100 && ring < 255);
        near(LEFT, shown(screen.overlayImage).getPixel(100, 120));
        // The frame is the photo drawn at alpha 127 over the effect, which is 250 mixed about half
        // and half with each effect channel.
        near(blend(LEFT, effect, 127), frame(screen).getPixel(100, 120));

        // type 1: the photo below, on top the effect where the photo is cut away (nowhere here)
        tap(screen, 4);
        near(LEFT, shown(screen.originalImage).getPixel(100, 120));
        // 0 is a fully transparent pixel. The empty mask cuts nothing, so the top layer carries no
        // effect here.
        assertEquals(0, shown(screen.overlayImage).getPixel(100, 120));
        near(LEFT, frame(screen).getPixel(100, 120));
    }

    @Test
    public void typeOnePutsEffectOnTopInTheCutTypeTwoUnderThePhoto() throws Exception {
        Bitmap mask = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        Canvas cut = new Canvas(mask);
        // The mask is opaque black inside x 60..259 and y 60..179 and transparent outside; the
        // opaque area is the cut.
        cut.clipRect(60, 60, 260, 180);
        cut.drawColor(Color.BLACK);
        Effect_Overlay screen = open(mask);
        int effect = effectColour("effect_1_1");
        // type 1 on open (effect_1_1): photo below, the effect in the cut on top
        near(LEFT, shown(screen.originalImage).getPixel(100, 120));
        near(effect, shown(screen.overlayImage).getPixel(100, 120));
        // (30, 120) lies outside the cut, so the top layer is clear there.
        assertEquals(0, shown(screen.overlayImage).getPixel(30, 120));
        // type 2 of the same effect: the effect below, on top the photo with the cut as a hole
        tap(screen, 1);
        near(effect, shown(screen.originalImage).getPixel(100, 120));
        assertEquals(0, shown(screen.overlayImage).getPixel(100, 120));
        // Outside the cut, the top layer keeps the light half of the photo.
        near(LEFT, shown(screen.overlayImage).getPixel(30, 120));
    }

    @Test
    public void popupMenuSwitchesPanels() throws Exception {
        Effect_Overlay screen = open();
        // The blend_type button opens the menu whose items pick which of the five panels shows.
        screen.findViewById(R.id.blend_type).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        String[] titles = {"3D", "Blend", "Nature", "Galaxy", "Texure"};
        int[] panels = {R.id.blend_RR1, R.id.blend_RR2, R.id.blend_RR3, R.id.blend_RR4, R.id.blend_RR5};
        // The mixed order makes each switch hide whichever panel was shown before.
        for (int chosen : new int[]{3, 1, 4, 2, 0}) {
            assertEquals(titles[chosen], popup.getMenu().getItem(chosen).getTitle());
            // Calling the shadow's listener directly acts as a tap on the item would.
            shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(chosen));
            for (int p = 0; p < 5; p++) {
                // Exactly one panel is VISIBLE. The rest are GONE, so they take no space.
                assertEquals(p == chosen ? View.VISIBLE : View.GONE, screen.findViewById(panels[p]).getVisibility());
            }
        }
    }

    @Test
    public void opacityBarFadesTopLayer() throws Exception {
        Effect_Overlay screen = open();
        tap(screen, 5);
        SeekBar opacity = screen.findViewById(R.id.effect_overlay_seek);
        // A 0..255 range lets the progress be used directly as an alpha value.
        assertEquals(255, opacity.getMax());
        int effect = effectColour("effect_3_1");
        opacity.setProgress(0);
        // At progress 0 the top photo is fully transparent, so only the effect shows.
        near(effect, frame(screen).getPixel(100, 120));
        opacity.setProgress(200);
        // At progress 200 each channel is 250 * 200 / 255 plus the effect channel times 55 / 255.
        near(blend(LEFT, effect, 200), frame(screen).getPixel(100, 120));
        // Only the top layer fades; the bottom layer still holds the effect unchanged.
        near(effect, shown(screen.originalImage).getPixel(100, 120));
    }

    @Test
    public void everyBlendLabelBlendsThroughGpuImage() throws Exception {
        Effect_Overlay screen = open();
        tap(screen, 5);
        int effect = effectColour("effect_3_1");
        int[] labels = {R.id.effect_overlay_blend_diff, R.id.effect_overlay_blend_src, R.id.effect_overlay_blend_color_burn,
                R.id.effect_overlay_blend_color_dodge, R.id.effect_overlay_blend_darken, R.id.effect_overlay_blend_dissolve,
                R.id.effect_overlay_blend_exclusion, R.id.effect_overlay_blend_hard_light, R.id.effect_overlay_blend_Lighten,
                R.id.effect_overlay_blend_Add, R.id.effect_overlay_blend_divide, R.id.effect_overlay_blend_multiply,
                R.id.effect_overlay_blend_overlay, R.id.effect_overlay_blend_screen, R.id.effect_overlay_blend_alpha,
                R.id.effect_overlay_blend_color, R.id.effect_overlay_blend_hue, R.id.effect_overlay_blend_saturation,
                R.id.effect_overlay_blend_luminosity, R.id.effect_overlay_blend_linear_burn,
                R.id.effect_overlay_blend_soft_light, R.id.effect_overlay_blend_subtract, R.id.effect_overlay_blend_normal};
        for (int label : labels) {
            // Clearing the top view first shows that each click sets a fresh bitmap there.
            screen.overlayImage.setImageBitmap(null);
            screen.findViewById(label).performClick();
            // the GPU stand-in hands back the base image unfiltered: the top layer now shows it
            Bitmap blended = shown(screen.overlayImage);
            // The result must be a bitmap other than overlayResult, and at (220, 120) it must
            // carry the effect colour.
            assertNotEquals(Effect_Overlay.overlayResult, blended);
            near(effect, blended.getPixel(220, 120));
        }
        // After every label, the multiply filter holds the screen's currentBitmap.
        assertEquals(Effect_Overlay.currentBitmap, screen.multiplyFilter.getBitmap());
    }

    @Test
    public void doneTrimsCaptureAndOpensExtraModifications() throws Exception {
        Effect_Overlay screen = open();
        tap(screen, 5);
        ((SeekBar) screen.findViewById(R.id.effect_overlay_seek)).setProgress(0);
        // only the effect disc and its rings show: clear columns at both sides get trimmed
        Bitmap shownFrame = frame(screen);
        // Scanning right along row 120 and down column 160 finds the first visible pixel. These
        // offsets are where the trimmed capture should start.
        int left = 0, top = 0;
        while (Color.alpha(shownFrame.getPixel(left, 120)) == 0) {
            left++;
        }
        while (Color.alpha(shownFrame.getPixel(160, top)) == 0) {
            top++;
        }
        // More than 20 clear columns make sure there is something to trim.
        assertTrue(left > 20);
        screen.findViewById(R.id.effect_overlay_done).performClick();
        Intent next = null;
        // The next started activity is polled, with a settle before each try, up to 200 times.
        for (int i = 0; i < 200 && next == null; i++) {
            StartApp.settle(0);
            next = shadowOf(screen).getNextStartedActivity();
        }
        assertEquals(Extra_Modifications.class.getName(), next.getComponent().getClassName());
        Bitmap edited = Effect_Overlay.editedBitmap;
        // Being narrower than 320 - left shows that columns were trimmed on the right too.
        assertTrue(edited.getWidth() < 320 - left);
        // Exact comparisons shifted by (left, top) show that the crop copies the frame's pixels
        // without scaling.
        assertEquals(shownFrame.getPixel(left, 120), edited.getPixel(0, 120 - top));
        assertEquals(shownFrame.getPixel(160, top), edited.getPixel(160 - left, 0));
        assertEquals(shownFrame.getPixel(100, 100), edited.getPixel(100 - left, 100 - top));
    }

    @Test
    public void bannerFailsAndItsContainerHides() throws Exception {
        Effect_Overlay screen = open();
        ViewGroup banner = screen.findViewById(R.id.adView2);
        // The container keeps its one child but is GONE itself.
        assertEquals(1, banner.getChildCount());
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void cropToOpaqueKeepsVisibleBoundsOrGivesNull() {
        Bitmap bitmap = Bitmap.createBitmap(10, 8, Bitmap.Config.ARGB_8888);
        // A fully transparent bitmap has nothing to keep, so the result is null.
        assertNull(Effect_Overlay.cropToOpaque(bitmap));
        // A half-transparent 0x80 alpha still counts as visible; only alpha 0 is trimmed.
        bitmap.setPixel(3, 2, 0x80FF0000);
        bitmap.setPixel(7, 5, Color.BLUE);
        Bitmap cropped = Effect_Overlay.cropToOpaque(bitmap);
        // Visible pixels span x 3..7 and y 2..5, giving 5 by 4. (3, 2) moves to (0, 0) and (7, 5)
        // to (4, 3).
        assertEquals(5, cropped.getWidth());
        assertEquals(4, cropped.getHeight());
        assertEquals(0x80FF0000, cropped.getPixel(0, 0));
        assertEquals(Color.BLUE, cropped.getPixel(4, 3));
    }

    @Test
    public void fitBitmapCoversAndCentres() throws Exception {
        Bitmap source = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(source);
        canvas.drawColor(Color.RED);
        canvas.clipRect(100, 0, 200, 100);
        canvas.drawColor(Color.BLUE);
        // scale 3 -> 600x300 from x = -150: 150 px cut off each side, the halves meet in the middle
        Bitmap fitted = open().fitBitmap(source, 300, 300);
        // The result has exactly the target size, although the scaled image is larger.
        assertEquals(300, fitted.getWidth());
        assertEquals(300, fitted.getHeight());
        assertEquals(Color.RED, fitted.getPixel(0, 299));
        // x 148 and 151 sit just either side of the seam at 150, leaving a pixel or two for
        // smoothing from the scaling.
        assertEquals(Color.RED, fitted.getPixel(148, 0));
        assertEquals(Color.BLUE, fitted.getPixel(151, 150));
        assertEquals(Color.BLUE, fitted.getPixel(299, 0));
    }
}
