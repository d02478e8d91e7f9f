/*
 * Lets the user place a decorative effect image over a photo cut-out taken from
 * After_Crop.croppedBitmap and After_Crop.maskBitmap. The effect is applied in one of two ways: a
 * flat masked composite (applyOverlayEffect) or a layered shadow build-up (applyShadowEffect).
 * Opacity and GPU blend filters are then adjusted, and the composed layout is captured and handed
 * on to Extra_Modifications. All intermediate images live in static Bitmap fields that the helper
 * methods read and write in a fixed order. Because of this, the apply methods must run before any
 * blend filter, which reads currentBitmap and overlayResult. onCreate builds the UI, wires every
 * listener and renders a default overlay on first run.
 */
package com.braralia.photoeditor.application;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import com.braralia.photoeditor.application.util.DisplayUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageAddBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageAlphaBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageChromaKeyBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorBurnBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorDodgeBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageDarkenBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageDifferenceBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageDissolveBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageDivideBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageExclusionBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHardLightBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHueBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLightenBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLinearBurnBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLuminosityBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageMultiplyBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageNormalBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageOverlayBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageScreenBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSoftLightBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSourceOverBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSubtractBlendFilter;

public class Effect_Overlay extends Activity {
    /**
     * Blend-mode labels; each one gets a click listener in onCreate that calls applyBlendMode with
     * its own mode, while effectLabel only receives a custom typeface.
     */
    TextView effectLabel, differenceLabel, srcOverLabel, colorBurnLabel, colorDodgeLabel, darkenLabel, dissolveLabel, exclusionLabel, hardLightLabel, lightenLabel, addLabel, divideLabel,
            multiplyLabel, overlayLabel, screenLabel, alphaLabel, colorLabel, hueLabel, saturationLabel, luminosityLabel, linearBurnLabel, softLightLabel, subtractLabel, normalLabel;
    /**
     * Horizontal rows that onCreate fills with 30 generated thumbnails each, one row per
     * effectNamesN array.
     */
    LinearLayout effectRow1, effectRow2, effectRow3, effectRow4, effectRow5;
    /**
     * originalImage shows the base composite (overlayResult) and overlayImage shows currentBitmap
     * on top of it, so the seek bar fades only the top layer.
     */
    ImageView backButton, doneButton, originalImage;
    /**
     * Resized to the cropped bitmap's width and height by every render path, and captured as the
     * export image when Done is pressed.
     */
    RelativeLayout overlayImageLayout;
    ImageView overlayImage;
    SeekBar opacitySeekBar;
    /**
     * Drawable id of the last tapped thumbnail; it is resolved from effectNamesN on each click and
     * decoded by applyOverlayEffect or applyShadowEffect.
     */
    int selectedEffectResId;
    Button blendTypeButton;
    /**
     * Only one of these five panels is visible at a time; the popup menu on blendTypeButton
     * switches between them by menu item title.
     */
    RelativeLayout blendPanel1, blendPanel2, blendPanel3, blendPanel4, blendPanel5;
    /**
     * Static, so these bitmaps belong to the class rather than to one activity instance and keep
     * their last values between launches. Each render path overwrites the subset it uses, and
     * helper methods read them directly instead of taking parameters.
     */
    static Bitmap overlayResult, maskedBitmap, fittedBitmap, currentBitmap, shadowLayer, softShadowLayer, editedBitmap, cutoutBitmap, mergedBitmap, compositeBitmap, maskInverse, decodedBitmap;
    /**
     * Height divided by width of the fitted effect, used to grow shadow and mask layers by the
     * same proportion vertically as horizontally.
     */
    float aspectRatio;
    /**
     * Initialised true and read once at the end of onCreate to decide whether the default overlay
     * is rendered.
     */
    boolean firstRun = true;

    // Blend filters, one per blend mode
    GPUImageExclusionBlendFilter exclusionFilter;
    GPUImageHueBlendFilter hueFilter;
    GPUImageChromaKeyBlendFilter chromaKeyFilter;
    GPUImageHardLightBlendFilter hardLightFilter;
    GPUImageLightenBlendFilter lightenFilter;
    GPUImageLinearBurnBlendFilter linearBurnFilter;
    GPUImageAddBlendFilter addFilter;
    GPUImageLuminosityBlendFilter luminosityFilter;
    GPUImageAlphaBlendFilter alphaFilter;
    GPUImageMultiplyBlendFilter multiplyFilter;
    GPUImageColorBlendFilter colorFilter;
    GPUImageNormalBlendFilter normalFilter;
    GPUImageColorBurnBlendFilter colorBurnFilter;
    GPUImageSourceOverBlendFilter sourceOverFilter;
    GPUImageDarkenBlendFilter darkenFilter;
    GPUImageOverlayBlendFilter overlayFilter;
    GPUImageDifferenceBlendFilter differenceFilter;
    GPUImageDissolveBlendFilter dissolveFilter;
    GPUImageDivideBlendFilter divideFilter;
    GPUImageColorDodgeBlendFilter colorDodgeFilter;
    GPUImageSaturationBlendFilter saturationFilter;
    GPUImageScreenBlendFilter screenFilter;
    GPUImageSoftLightBlendFilter softLightFilter;
    GPUImageSubtractBlendFilter subtractFilter;

    /**
     * Each drawable name appears twice in a row so that effectTypes can pair it once with type 1
     * and once with type 2. For example, index 4 and index 5 both load "effect_3_1": the first
     * runs applyOverlayEffect and the second runs applyShadowEffect.
     */
    String effectNames1[] = {"effect_1_1", "effect_1_1", "effect_2_1", "effect_2_1", "effect_3_1", "effect_3_1", "effect_4_1", "effect_4_1"
            , "effect_5_1", "effect_5_1", "effect_6_1", "effect_6_1", "effect_7_1", "effect_7_1", "effect_8_1", "effect_8_1", "effect_9_1", "effect_9_1"
            , "effect_10_1", "effect_10_1", "effect_11_1", "effect_11_1", "effect_12_1", "effect_12_1", "effect_13_1", "effect_13_1", "effect_14_1", "effect_14_1"
            , "effect_15_1", "effect_15_1"
    };
    /**
     * Render type per thumbnail index, shared by all five rows. Even indexes are 1
     * (applyOverlayEffect) and odd indexes are 2 (applyShadowEffect); the number is also printed
     * on the thumbnail. Its 30 entries must stay in step with the five name arrays and with the
     * loop bound of 30 in onCreate.
     */
    int effectTypes[] = {1, 2, 1, 2, 1, 2, 1, 2, 1, 2, 1, 2, 1, 2, 1, 2, 1, 2,
            1, 2, 1, 2, 1, 2, 1, 2, 1, 2, 1, 2};
    /**
     * Row 2 names, laid out the same way as effectNames1 with the "_2" suffix.
     */
    String effectNames2[] = {"effect_1_2", "effect_1_2", "effect_2_2", "effect_2_2", "effect_3_2", "effect_3_2", "effect_4_2", "effect_4_2"
            , "effect_5_2", "effect_5_2", "effect_6_2", "effect_6_2", "effect_7_2", "effect_7_2", "effect_8_2", "effect_8_2", "effect_9_2", "effect_9_2"
            , "effect_10_2", "effect_10_2", "effect_11_2", "effect_11_2", "effect_12_2", "effect_12_2", "effect_13_2", "effect_13_2", "effect_14_2", "effect_14_2"
            , "effect_15_2", "effect_15_2"
    };
    /**
     * Row 3 names, paired with effectTypes exactly as effectNames1 is.
     */
    String effectNames3[] = {"effect_1_3", "effect_1_3", "effect_2_3", "effect_2_3", "effect_3_3", "effect_3_3", "effect_4_3", "effect_4_3"
            , "effect_5_3", "effect_5_3", "effect_6_3", "effect_6_3", "effect_7_3", "effect_7_3", "effect_8_3", "effect_8_3", "effect_9_3", "effect_9_3"
            , "effect_10_3", "effect_10_3", "effect_11_3", "effect_11_3", "effect_12_3", "effect_12_3", "effect_13_3", "effect_13_3", "effect_14_3", "effect_14_3"
            , "effect_15_3", "effect_15_3"
    };
    /**
     * Row 4 names, paired with effectTypes exactly as effectNames1 is.
     */
    String effectNames4[] = {"effect_1_4", "effect_1_4", "effect_2_4", "effect_2_4", "effect_3_4", "effect_3_4", "effect_4_4", "effect_4_4"
            , "effect_5_4", "effect_5_4", "effect_6_4", "effect_6_4", "effect_7_4", "effect_7_4", "effect_8_4", "effect_8_4", "effect_9_4", "effect_9_4"
            , "effect_10_4", "effect_10_4", "effect_11_4", "effect_11_4", "effect_12_4", "effect_12_4", "effect_13_4", "effect_13_4", "effect_14_4", "effect_14_4"
            , "effect_15_4", "effect_15_4"
    };
    /**
     * Row 5 names, paired with effectTypes exactly as effectNames1 is.
     */
    String effectNames5[] = {"effect_1_5", "effect_1_5", "effect_2_5", "effect_2_5", "effect_3_5", "effect_3_5", "effect_4_5", "effect_4_5"
            , "effect_5_5", "effect_5_5", "effect_6_5", "effect_6_5", "effect_7_5", "effect_7_5", "effect_8_5", "effect_8_5", "effect_9_5", "effect_9_5"
            , "effect_10_5", "effect_10_5", "effect_11_5", "effect_11_5", "effect_12_5", "effect_12_5", "effect_13_5", "effect_13_5", "effect_14_5", "effect_14_5"
            , "effect_15_5", "effect_15_5"
    };

    // Crops the bitmap to the bounding box of its non-transparent pixels, or returns null if all are transparent
    public static Bitmap cropToOpaque(Bitmap bmp) {
        // Bounds start inverted (min at the size, max at -1), so they only become a valid box once
        // at least one pixel with non-zero alpha has been seen. Every pixel is read with getPixel,
        // so the cost grows with width times height.
        int minX = bmp.getWidth();
        int minY = bmp.getHeight();
        int maxX = -1;
        int maxY = -1;

        for (int y = 0; y < bmp.getHeight(); y++) {
            for (int x = 0; x < bmp.getWidth(); x++) {
                // The top byte of the ARGB int is the alpha; for example, a pixel of 0x80FF0000
                // gives 128 and counts as visible, while alpha 0 is skipped.
                int alpha = (bmp.getPixel(x, y) >> 24) & 255;
                if (alpha > 0) {
                    if (x < minX) minX = x;
                    if (x > maxX) maxX = x;
                    if (y < minY) minY = y;
                    if (y > maxY) maxY = y;
                }
            }
        }

        // Still inverted means no visible pixel was found, so callers receive null instead of a
        // bitmap.
        if ((maxX < minX) || (maxY < minY)) {
            return null;
        }

        // The max bounds are inclusive, hence the +1. If visible pixels span x = 3..7, the width
        // is 7 - 3 + 1 = 5.
        return Bitmap.createBitmap(bmp, minX, minY, (maxX - minX) + 1, (maxY - minY) + 1);
    }

    /**
     * Clips bmp to the alpha of mask. The output takes the mask's size, which in applyShadowEffect
     * is 100 px wider than bmp.
     */
    private Bitmap applyMask(Bitmap bmp, Bitmap mask) {
        Bitmap result = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas mCanvas = new Canvas(result);
        Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // DST_IN keeps what is already on the canvas (bmp) only where the mask drawn next is
        // opaque, scaled by the mask's alpha.
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        // bmp is drawn 50 px in from the top-left so it sits inside the larger mask.
        // overlayBitmaps later draws the result at -50,-50 to shift it back onto the original
        // origin.
        mCanvas.drawBitmap(bmp, 50, 50, null);
        mCanvas.drawBitmap(mask, 0, 0, mPaint);
        mPaint.setXfermode(null);
        return result;
    }

    /**
     * Produces croppedBitmap with every pixel covered by After_Crop.maskBitmap removed. It is
     * sized from cutoutBitmap, which fitBitmap made exactly as large as croppedBitmap, so the two
     * sizes agree.
     */
    private Bitmap buildMaskInverse() {
        Bitmap result = Bitmap.createBitmap(cutoutBitmap.getWidth(), cutoutBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas mCanvas = new Canvas(result);
        Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // DST_OUT erases the destination wherever the source is opaque, so the mask's opaque area
        // becomes a hole in the photo.
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        mCanvas.drawBitmap(After_Crop.croppedBitmap, 0, 0, null);
        mCanvas.drawBitmap(After_Crop.maskBitmap, 0, 0, mPaint);
        mPaint.setXfermode(null);

        return result;
    }

    /**
     * Same DST_OUT operation as buildMaskInverse, but sized from croppedBitmap, so it does not
     * depend on cutoutBitmap being built first. applyShadowEffect relies on this because it never
     * sets cutoutBitmap.
     */
    private Bitmap buildCompositeMask() {
        Bitmap result = Bitmap.createBitmap(After_Crop.croppedBitmap.getWidth(), After_Crop.croppedBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas mCanvas = new Canvas(result);
        Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        mCanvas.drawBitmap(After_Crop.croppedBitmap, 0, 0, null);
        mCanvas.drawBitmap(After_Crop.maskBitmap, 0, 0, mPaint);
        mPaint.setXfermode(null);

        return result;
    }

    /**
     * Keeps mergedBitmap only inside the visible area of croppedBitmap. applyOverlayEffect uses
     * the result as the fadable top layer. mergedBitmap must already be built.
     */
    private Bitmap buildSrcInMask() {
        Bitmap result = Bitmap.createBitmap(cutoutBitmap.getWidth(), cutoutBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas mCanvas = new Canvas(result);
        Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // SRC_IN draws the source (mergedBitmap) only where the destination (croppedBitmap) has
        // alpha, and discards the destination colour.
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        mCanvas.drawBitmap(After_Crop.croppedBitmap, 0, 0, null);
        mCanvas.drawBitmap(mergedBitmap, 0, 0, mPaint);
        mPaint.setXfermode(null);

        return result;
    }
    /**
     * Removes from the fitted effect every area where maskInverse is opaque. The effect therefore
     * survives only where the masked photo is transparent, which means inside the mask or outside
     * the subject. maskInverse must be built before this runs.
     */
    private Bitmap buildInverseMask() {
        Bitmap result = Bitmap.createBitmap(cutoutBitmap.getWidth(), cutoutBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas mCanvas = new Canvas(result);
        Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        mCanvas.drawBitmap(cutoutBitmap, 0, 0, null);
        mCanvas.drawBitmap(maskInverse, 0, 0, mPaint);
        mPaint.setXfermode(null);

        return result;
    }

    /**
     * Stacks croppedBitmap over mergedBitmap with the default source-over mode, so the effect
     * shows only through transparent parts of the photo. Both bitmaps are drawn at 0,0, so they
     * must share the same size.
     */
    public Bitmap mergeWithOriginal() {

        Bitmap result = Bitmap.createBitmap(mergedBitmap.getWidth(), mergedBitmap.getHeight(),Bitmap.Config.ARGB_8888);
        Canvas mCanvas = new Canvas(result);

        mCanvas.drawBitmap(mergedBitmap, 0, 0, null);
        mCanvas.drawBitmap(After_Crop.croppedBitmap, 0, 0, null);

        return result;
    }

    // Scales the bitmap to cover the target size, centred and cropped
    public Bitmap fitBitmap(Bitmap bitmap, int newWidth, int newHeight)
    {
        // Cover-scaling: the larger of the two scale factors is used, so the image fills both
        // target dimensions and the overflow is split evenly off both sides. For example, a
        // 200x100 image into 300x300 gives scaleX 1.5 and scaleY 3. Scale 3 yields a 600x300 rect
        // starting at x = -150, so 150 px is cut from each side.
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float scaleX = newWidth / (float) width;
        float scaleY = newHeight / (float) height;
        float endX, endY, startX, startY;
        float scale = Math.max(scaleX, scaleY);
        endX = (scale * width);
        endY = (scale * height);
        startX = (newWidth - endX) / 2;
        startY = (newHeight - endY) / 2;
        RectF targetRect = new RectF(startX, startY, startX + endX, startY + endY);
        // The destination copies the source's config and has exactly the requested size, so parts
        // of targetRect outside it are clipped.
        Bitmap dest = Bitmap.createBitmap(newWidth, newHeight, bitmap.getConfig());
        Canvas canvas = new Canvas(dest);
        canvas.drawBitmap(bitmap, null, targetRect, null);
        return dest;
    }

    /**
     * Draws bmp2 as the base and bmp1 shifted by -50,-50 on a canvas the size of fittedBitmap.
     * This undoes the 50 px inset applied in applyMask, so the masked effect lines up with the
     * base again and anything past the canvas edge is clipped.
     */
    public Bitmap overlayBitmaps(Bitmap bmp1, Bitmap bmp2) {
        Bitmap bitmapOverlay = Bitmap.createBitmap(fittedBitmap.getWidth(),fittedBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas comboImage = new Canvas(bitmapOverlay);
        Paint paint = new Paint();

        comboImage.drawBitmap(bmp2, 0f, 0f, null);
        comboImage.drawBitmap(bmp1, -50f, -50f, paint);

        return bitmapOverlay;
    }

    /**
     * The drawing cache must be enabled for getDrawingCache to return the layout's rendering, and
     * the bitmap is taken from it before the cache is turned off again.
     */
    public Bitmap captureLayout(RelativeLayout relativeLayout) {
        relativeLayout.setDrawingCacheEnabled(true);
        Bitmap bitmap = Bitmap.createBitmap(relativeLayout.getDrawingCache());
        relativeLayout.setDrawingCacheEnabled(false);
        return bitmap;
    }

    /**
     * Adds the banner to container right away. The listener attached after the load request then
     * controls whether container is visible, so the container's visibility reflects only the
     * outcome of the latest load.
     */
    public void loadBannerAd(final RelativeLayout container, Context context) {
        AdView mAdView = new AdView(context);
        mAdView.setAdSize(AdSize.BANNER);
        mAdView.setAdUnitId(getString(R.string.ads_bnr));
        mAdView.loadAd(new AdRequest.Builder().build());
        container.addView(mAdView);
        // Hide the banner container when the ad fails, show it once loaded
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                container.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded() {
                container.setVisibility(View.VISIBLE);
                super.onAdLoaded();
            }
        });
    }

    /**
     * A fresh gpuImage and filter are made on every call, so the blends never stack. Each mode is
     * applied to the unchanged overlayResult with currentBitmap handed to the filter, and choosing
     * Multiply then Screen shows only Screen. overlayResult and currentBitmap must already be
     * built by a render path or the filter has nothing valid to work on. Each case also stores its
     * filter in the matching field, which keeps only the latest instance.
     */
    public void applyBlendMode(BlendMode blendMode) {
        GPUImage gpuImage = new GPUImage(this);
        GPUImageFilter filter = null;
        switch (blendMode) {
            case BLEND_ALPHA:
                GPUImageAlphaBlendFilter alphaBlend = new GPUImageAlphaBlendFilter();
                filter = alphaBlend;
                alphaFilter = alphaBlend;
                alphaFilter.setBitmap(currentBitmap);
                break;
            case BLEND_COLOR:
                GPUImageColorBlendFilter colorBlend = new GPUImageColorBlendFilter();
                colorFilter = colorBlend;
                filter = colorBlend;
                colorFilter.setBitmap(currentBitmap);
                break;
            case BLEND_ADD:
                GPUImageAddBlendFilter addBlend = new GPUImageAddBlendFilter();
                filter = addBlend;
                addFilter = addBlend;
                addFilter.setBitmap(currentBitmap);
                break;
            case BLEND_LIGHTEN:
                GPUImageLightenBlendFilter lightenBlend = new GPUImageLightenBlendFilter();
                filter = lightenBlend;
                lightenFilter = lightenBlend;
                lightenFilter.setBitmap(currentBitmap);
                break;
            case BLEND_DARKEN:
                GPUImageDarkenBlendFilter darkenBlend = new GPUImageDarkenBlendFilter();
                filter = darkenBlend;
                darkenFilter = darkenBlend;
                darkenFilter.setBitmap(currentBitmap);
                break;
            case BLEND_DIFFERENCE:
                GPUImageDifferenceBlendFilter differenceBlend = new GPUImageDifferenceBlendFilter();
                filter = differenceBlend;
                differenceFilter = differenceBlend;
                differenceFilter.setBitmap(currentBitmap);
                break;
            case BLEND_HUE:
                GPUImageHueBlendFilter hueBlend = new GPUImageHueBlendFilter();
                filter = hueBlend;
                hueFilter = hueBlend;
                hueFilter.setBitmap(currentBitmap);
                break;
            case BLEND_SATURATION:
                GPUImageSaturationBlendFilter saturationBlend = new GPUImageSaturationBlendFilter();
                filter = saturationBlend;
                saturationFilter = saturationBlend;
                saturationFilter.setBitmap(currentBitmap);
                break;
            case BLEND_MULTIPLY:
                GPUImageMultiplyBlendFilter multiplyBlend = new GPUImageMultiplyBlendFilter();
                filter = multiplyBlend;
                multiplyFilter = multiplyBlend;
                multiplyFilter.setBitmap(currentBitmap);
                break;
            case BLEND_DISSOLVE:
                GPUImageDissolveBlendFilter dissolveBlend = new GPUImageDissolveBlendFilter();
                filter = dissolveBlend;
                dissolveFilter = dissolveBlend;
                dissolveFilter.setBitmap(currentBitmap);
                break;
            case BLEND_SCREEN:
                GPUImageScreenBlendFilter screenBlend = new GPUImageScreenBlendFilter();
                filter = screenBlend;
                screenFilter = screenBlend;
                screenFilter.setBitmap(currentBitmap);
                break;
            case BLEND_OVERLAY:
                GPUImageOverlayBlendFilter overlayBlend = new GPUImageOverlayBlendFilter();
                filter = overlayBlend;
                overlayFilter = overlayBlend;
                overlayFilter.setBitmap(currentBitmap);
                break;
            case BLEND_DIVIDE:
                GPUImageDivideBlendFilter divideBlend = new GPUImageDivideBlendFilter();
                filter = divideBlend;
                divideFilter = divideBlend;
                divideFilter.setBitmap(currentBitmap);
                break;
            case BLEND_EXCLUSION:
                GPUImageExclusionBlendFilter exclusionBlend = new GPUImageExclusionBlendFilter();
                filter = exclusionBlend;
                exclusionFilter = exclusionBlend;
                exclusionFilter.setBitmap(currentBitmap);
                break;
            case BLEND_SOURCE_OVER:
                GPUImageSourceOverBlendFilter sourceOverBlend = new GPUImageSourceOverBlendFilter();
                filter = sourceOverBlend;
                sourceOverFilter = sourceOverBlend;
                sourceOverFilter.setBitmap(currentBitmap);
                break;
            case BLEND_COLOR_BURN:
                GPUImageColorBurnBlendFilter colorBurnBlend = new GPUImageColorBurnBlendFilter();
                filter = colorBurnBlend;
                colorBurnFilter = colorBurnBlend;
                colorBurnFilter.setBitmap(currentBitmap);
                break;
            case BLEND_COLOR_DODGE:
                GPUImageColorDodgeBlendFilter colorDodgeBlend = new GPUImageColorDodgeBlendFilter();
                filter = colorDodgeBlend;
                colorDodgeFilter = colorDodgeBlend;
                colorDodgeFilter.setBitmap(currentBitmap);
                break;
            case BLEND_HARD_LIGHT:
                GPUImageHardLightBlendFilter hardLightBlend = new GPUImageHardLightBlendFilter();
                filter = hardLightBlend;
                hardLightFilter = hardLightBlend;
                hardLightFilter.setBitmap(currentBitmap);
                break;
            case BLEND_SOFT_LIGHT:
                GPUImageSoftLightBlendFilter softLightBlend = new GPUImageSoftLightBlendFilter();
                filter = softLightBlend;
                softLightFilter = softLightBlend;
                softLightFilter.setBitmap(currentBitmap);
                break;
            case BLEND_LINEAR_BURN:
                GPUImageLinearBurnBlendFilter linearBurnBlend = new GPUImageLinearBurnBlendFilter();
                filter = linearBurnBlend;
                linearBurnFilter = linearBurnBlend;
                linearBurnFilter.setBitmap(currentBitmap);
                break;
            case BLEND_SUBTRACT:
                GPUImageSubtractBlendFilter subtractBlend = new GPUImageSubtractBlendFilter();
                filter = subtractBlend;
                subtractFilter = subtractBlend;
                subtractFilter.setBitmap(currentBitmap);
                break;
            case BLEND_CHROMA_KEY:
                GPUImageChromaKeyBlendFilter chromaKeyBlend = new GPUImageChromaKeyBlendFilter();
                filter = chromaKeyBlend;
                chromaKeyFilter = chromaKeyBlend;
                chromaKeyFilter.setBitmap(currentBitmap);
                break;
            case BLEND_NORMAL:
                GPUImageNormalBlendFilter normalBlend = new GPUImageNormalBlendFilter();
                filter = normalBlend;
                normalFilter = normalBlend;
                normalFilter.setBitmap(currentBitmap);
                break;
            case BLEND_LUMINOSITY:
                GPUImageLuminosityBlendFilter luminosityBlend = new GPUImageLuminosityBlendFilter();
                filter = luminosityBlend;
                luminosityFilter = luminosityBlend;
                luminosityFilter.setBitmap(currentBitmap);
                break;
        }
        // The chosen filter goes to gpuImage and overlayResult is handed over as its image. The
        // bitmap from getBitmapWithFilterApplied() replaces only overlayImage's content. overlayResult
        // itself is never reassigned here, and overlayImage's alpha is left as the seek bar set
        // it.
        gpuImage.setFilter(filter);
        gpuImage.setImage(overlayResult);
        gpuImage.requestRender();
        overlayImage.setImageBitmap(gpuImage.getBitmapWithFilterApplied());
    }

    /**
     * Lays an enlarged copy of the effect (overlayResult, 30 px wider) at 75% alpha (191 of 255)
     * over fittedBitmap. It is offset by -15,-15 so the extra 30 px spill evenly past both edges
     * and get clipped. For example, a 400x300 fit gives a 430x322 copy drawn from -15,-15.
     */
    public Bitmap buildShadow() {
        Bitmap bmOutput = Bitmap.createBitmap(fittedBitmap.getWidth(), fittedBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmOutput);
        final Paint paint = new Paint();
        paint.setAlpha(191);
        canvas.drawBitmap(fittedBitmap, 0, 0, null);
        canvas.drawBitmap(overlayResult, -15, -15, paint);

        return bmOutput;
    }

    /**
     * Second shadow pass that draws the scaled shadowLayer (20 px wider) at half alpha (127) with
     * a -10,-10 offset, which centres the 20 px growth. Both shadowLayer and the scaled
     * softShadowLayer must be set before calling.
     */
    public Bitmap buildSoftShadow() {
        Bitmap bmOutput = Bitmap.createBitmap(fittedBitmap.getWidth(), fittedBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmOutput);
        final Paint paint = new Paint();
        paint.setAlpha(127);
        canvas.drawBitmap(shadowLayer, 0, 0, null);
        canvas.drawBitmap(softShadowLayer, -10, -10, paint);

        return bmOutput;
    }

    // Builds the layered 3D effect from the selected effect drawable
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void applyShadowEffect() {
        // The frame that is later captured on Done takes the cropped photo's pixel size, so the
        // exported image matches the photo's dimensions.
        overlayImageLayout.getLayoutParams().width = After_Crop.croppedBitmap.getWidth();
        overlayImageLayout.getLayoutParams().height = After_Crop.croppedBitmap.getHeight();
        decodedBitmap = BitmapFactory.decodeResource(getResources(), selectedEffectResId);
        // The effect is cover-fitted to the photo's size so that all later layers share one
        // coordinate space with croppedBitmap.
        fittedBitmap = fitBitmap(decodedBitmap, After_Crop.croppedBitmap.getWidth(), After_Crop.croppedBitmap.getHeight());
        // The composite is the photo with the mask area cut out. It is kept both as the mask for
        // the effect (maskedBitmap) and later as the top layer.
        compositeBitmap = buildCompositeMask();
        maskedBitmap = compositeBitmap;
        overlayResult = fittedBitmap;

        // Ratio used so that each later enlargement grows height in proportion to width. For a
        // 400x300 fit it is 0.75, so a 30 px width gain adds (int)22.5 = 22 px of height.
        aspectRatio = (float) overlayResult.getHeight() / overlayResult.getWidth();
        overlayResult = Bitmap.createScaledBitmap(overlayResult, (overlayResult.getWidth() + 30), (int) (overlayResult.getHeight() + (30 * aspectRatio)), false);
        shadowLayer = buildShadow();
        // This scaled copy must be assigned before the next line, because buildSoftShadow reads
        // softShadowLayer and draws this enlarged version over shadowLayer. The field is then
        // overwritten with the blended result.
        softShadowLayer = Bitmap.createScaledBitmap(shadowLayer, (fittedBitmap.getWidth() + 20), (int) (fittedBitmap.getHeight() + (20 * aspectRatio)), false);
        softShadowLayer = buildSoftShadow();

        Bitmap bmOutput = fittedBitmap;

        // The mask is stretched 100 px wider and 100*aspectRatio taller than the effect. For
        // 400x300 that is 500x375, with the effect drawn at an inset of 50 in applyMask;
        // horizontally this leaves 50 px on each side, and vertically 50 above and 25 below.
        Bitmap dest2 = Bitmap.createScaledBitmap(maskedBitmap, (bmOutput.getWidth() + 100), (int) (fittedBitmap.getHeight() + (100 * aspectRatio)), false);
        bmOutput = applyMask(bmOutput, dest2);

        // The shifted masked effect is stacked over the soft shadow on a canvas the size of
        // fittedBitmap, giving the base image.
        overlayResult = overlayBitmaps(bmOutput, softShadowLayer);
        originalImage.setImageBitmap(overlayResult);
        // The top layer is the photo-minus-mask composite, faded by the current seek bar value;
        // applyBlendMode later reads it as currentBitmap.
        currentBitmap = maskedBitmap;
        overlayImage.setImageBitmap(currentBitmap);
        overlayImage.setImageAlpha(opacitySeekBar.getProgress());
    }

    // Blends the selected effect drawable behind the cut-out subject
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void applyOverlayEffect() {
        // Flat overlay path. The order is fixed: cutoutBitmap must exist before buildMaskInverse
        // and buildInverseMask, maskInverse before mergedBitmap, and mergedBitmap before both
        // mergeWithOriginal and buildSrcInMask. Reordering these calls would make a helper read a
        // stale or null static bitmap.
        overlayImageLayout.getLayoutParams().width = After_Crop.croppedBitmap.getWidth();
        overlayImageLayout.getLayoutParams().height = After_Crop.croppedBitmap.getHeight();
        decodedBitmap = BitmapFactory.decodeResource(getResources(), selectedEffectResId);
        cutoutBitmap = fitBitmap(decodedBitmap, After_Crop.croppedBitmap.getWidth(), After_Crop.croppedBitmap.getHeight());
        maskInverse = buildMaskInverse();
        mergedBitmap = buildInverseMask();

        // The base image is the photo drawn over the effect, so the effect is visible only where
        // the photo is transparent.
        overlayResult = mergeWithOriginal();
        originalImage.setImageBitmap(overlayResult);
        // The top layer is the effect clipped to the photo's visible area. The seek bar fades it,
        // letting the effect be mixed onto the subject gradually.
        currentBitmap = buildSrcInMask();
        overlayImage.setImageBitmap(currentBitmap);
        overlayImage.setImageAlpha(opacitySeekBar.getProgress());
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The content view has to be set before any findViewById call below, otherwise every
        // lookup returns null.
        setContentView(R.layout.effect_overlay);
        loadBannerAd((RelativeLayout) findViewById(R.id.adView2), this);

        backButton = findViewById(R.id.effect_overlay_back);
        doneButton = findViewById(R.id.effect_overlay_done);
        originalImage = findViewById(R.id.effect_original_image);
        overlayImage = findViewById(R.id.effect_overlay_image);
        overlayImageLayout = findViewById(R.id.effect_overlay_image_layout);
        effectRow1 = findViewById(R.id.effect_overlay_hori_linear1);
        effectRow2 = findViewById(R.id.effect_overlay_hori_linear2);
        effectRow3 = findViewById(R.id.effect_overlay_hori_linear3);
        effectRow4 = findViewById(R.id.effect_overlay_hori_linear4);
        effectRow5 = findViewById(R.id.effect_overlay_hori_linear5);
        blendPanel1 = findViewById(R.id.blend_RR1);
        blendPanel2 = findViewById(R.id.blend_RR2);
        blendPanel3 = findViewById(R.id.blend_RR3);
        blendPanel4 = findViewById(R.id.blend_RR4);
        blendPanel5 = findViewById(R.id.blend_RR5);
        // Panel 1 is the default, shown until a different popup menu item is chosen.
        blendPanel1.setVisibility(View.VISIBLE);
        blendPanel2.setVisibility(View.GONE);
        blendPanel3.setVisibility(View.GONE);
        blendPanel4.setVisibility(View.GONE);
        blendPanel5.setVisibility(View.GONE);

        blendTypeButton = findViewById(R.id.blend_type);
        blendTypeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v1) {
                PopupMenu popup = new PopupMenu(Effect_Overlay.this, blendTypeButton);
                popup.getMenuInflater().inflate(R.menu.poupup_menu, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Panels are switched by exact comparison with the menu item titles, so
                        // these strings must match the titles in R.menu.poupup_menu character for
                        // character. An unmatched title changes nothing but still returns true,
                        // which consumes the click.
                        if (item.getTitle().equals("3D")) {
                            blendPanel1.setVisibility(View.VISIBLE);
                            blendPanel2.setVisibility(View.GONE);
                            blendPanel3.setVisibility(View.GONE);
                            blendPanel4.setVisibility(View.GONE);
                            blendPanel5.setVisibility(View.GONE);
                        }
                        else if (item.getTitle().equals("Blend"))
                        {
                            blendPanel1.setVisibility(View.GONE);
                            blendPanel2.setVisibility(View.VISIBLE);
                            blendPanel3.setVisibility(View.GONE);
                            blendPanel4.setVisibility(View.GONE);
                            blendPanel5.setVisibility(View.GONE);
                        }
                        if (item.getTitle().equals("Nature"))
                        {
                            blendPanel1.setVisibility(View.GONE);
                            blendPanel2.setVisibility(View.GONE);
                            blendPanel3.setVisibility(View.VISIBLE);
                            blendPanel4.setVisibility(View.GONE);
                            blendPanel5.setVisibility(View.GONE);
                        }
                        if (item.getTitle().equals("Galaxy"))
                        {
                            blendPanel1.setVisibility(View.GONE);
                            blendPanel2.setVisibility(View.GONE);
                            blendPanel3.setVisibility(View.GONE);
                            blendPanel4.setVisibility(View.VISIBLE);
                            blendPanel5.setVisibility(View.GONE);
                        }
                        if (item.getTitle().equals("Texure"))
                        {
                            blendPanel1.setVisibility(View.GONE);
                            blendPanel2.setVisibility(View.GONE);
                            blendPanel3.setVisibility(View.GONE);
                            blendPanel4.setVisibility(View.GONE);
                            blendPanel5.setVisibility(View.VISIBLE);
                        }

                        return true;
                    }
                });
                popup.show();
            }
        });
        // Must be looked up before the first-run block and before the thumbnail click handlers
        // run, since both read its progress.
        opacitySeekBar = findViewById(R.id.effect_overlay_seek);

        effectLabel = findViewById(R.id.effect_overlay_text);
        differenceLabel = findViewById(R.id.effect_overlay_blend_diff);
        srcOverLabel = findViewById(R.id.effect_overlay_blend_src);
        colorBurnLabel = findViewById(R.id.effect_overlay_blend_color_burn);
        colorDodgeLabel = findViewById(R.id.effect_overlay_blend_color_dodge);
        darkenLabel = findViewById(R.id.effect_overlay_blend_darken);
        dissolveLabel = findViewById(R.id.effect_overlay_blend_dissolve);
        exclusionLabel = findViewById(R.id.effect_overlay_blend_exclusion);
        hardLightLabel = findViewById(R.id.effect_overlay_blend_hard_light);
        lightenLabel = findViewById(R.id.effect_overlay_blend_Lighten);
        addLabel = findViewById(R.id.effect_overlay_blend_Add);
        divideLabel = findViewById(R.id.effect_overlay_blend_divide);
        multiplyLabel = findViewById(R.id.effect_overlay_blend_multiply);
        overlayLabel = findViewById(R.id.effect_overlay_blend_overlay);
        screenLabel = findViewById(R.id.effect_overlay_blend_screen);
        alphaLabel = findViewById(R.id.effect_overlay_blend_alpha);
        colorLabel = findViewById(R.id.effect_overlay_blend_color);
        hueLabel = findViewById(R.id.effect_overlay_blend_hue);
        saturationLabel = findViewById(R.id.effect_overlay_blend_saturation);
        luminosityLabel = findViewById(R.id.effect_overlay_blend_luminosity);
        linearBurnLabel = findViewById(R.id.effect_overlay_blend_linear_burn);
        softLightLabel = findViewById(R.id.effect_overlay_blend_soft_light);
        subtractLabel = findViewById(R.id.effect_overlay_blend_subtract);
        normalLabel = findViewById(R.id.effect_overlay_blend_normal);

        effectLabel.setTypeface(Typeface.createFromAsset(getAssets(), "arial-rounded-mt-bold-591be48a75654.ttf"));

        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                onBackPressed();
            }
        });

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The layout is captured here, on the UI thread that draws it, and the dialog
                // blocks input while a background thread trims it. Every path through the thread
                // ends in dismiss, even when the capture throws, so the dismiss listener always
                // opens Extra_Modifications, whether or not editedBitmap holds a usable image.
                final ProgressDialog dialog = ProgressDialog.show(Effect_Overlay.this, "", getResources().getString(R.string.plzwait), true);
                dialog.setCancelable(false);
                try {
                    editedBitmap = captureLayout(overlayImageLayout);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            // The captured layout is trimmed to its visible pixels. If nothing is
                            // visible, cropToOpaque returns null and editedBitmap becomes null.
                            editedBitmap = cropToOpaque(editedBitmap);
                            Thread.sleep(500);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        dialog.dismiss();
                    }
                }).start();
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        Intent i = new Intent(Effect_Overlay.this, Extra_Modifications.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivity(i);
                    }
                });
            }
        });

        // Builds the 30 row-1 thumbnails. index is copied to a final local so that each click
        // listener keeps its own position in effectNames1 and effectTypes.
        for (int i = 0; i < 30; i++) {
            final int index = i;

            // Resolves the drawable by name at runtime; if no drawable has that name,
            // getIdentifier returns 0.
            int thumbResId = getResources().getIdentifier(effectNames1[index], "drawable", getPackageName());

            RelativeLayout containerLayout = new RelativeLayout(Effect_Overlay.this);
            containerLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            ImageView selectedEffect = new ImageView(Effect_Overlay.this);
            // The thumbnail box is 50 dp converted to pixels by DisplayUtils, while the side
            // margins of 10 are raw pixels.
            int thumbSize = DisplayUtils.dpToPx(getApplicationContext(), 50);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(thumbSize, thumbSize);
            layoutParams.setMargins(10, 0, 10, 0);
            selectedEffect.setLayoutParams(layoutParams);

            // Builds a thumbnail load request from the resource id, configures it with the chained
            // calls and finally binds it to selectedEffect with into(selectedEffect).
            DrawableTypeRequest<Integer> thumbBuilder = Glide.with(getApplicationContext()).load(Integer.valueOf(thumbResId));
            thumbBuilder.thumbnail(0.6f);
            thumbBuilder.centerCrop();
            thumbBuilder.diskCacheStrategy(DiskCacheStrategy.ALL);
            thumbBuilder.skipMemoryCache(true);
            thumbBuilder.override(92, 92);
            thumbBuilder.crossFade();
            thumbBuilder.dontAnimate();
            thumbBuilder.into(selectedEffect);
            containerLayout.addView(selectedEffect);

            TextView effectTitle = new TextView(Effect_Overlay.this);
            RelativeLayout.LayoutParams effectTitleParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            effectTitleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            effectTitle.setLayoutParams(effectTitleParams);
            // The overlay number shows the render type (1 or 2), not the effect number, so each
            // drawable's two tiles differ only by this label.
            effectTitle.setText(String.valueOf(effectTypes[index]));
            effectTitle.setTextColor(Color.WHITE);
            effectTitle.setTextSize(15);
            effectTitle.setShadowLayer(3, 3, 3, Color.BLACK);

            containerLayout.addView(effectTitle);

            // Add To Overlay Effects Panel
            effectRow1.addView(containerLayout);
            selectedEffect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The id is looked up again at click time from the same name and stored in
                    // selectedEffectResId, because applyOverlayEffect and applyShadowEffect read
                    // that field rather than taking a parameter.
                    selectedEffectResId = getResources().getIdentifier(effectNames1[index], "drawable", getPackageName());
                    // Type 1 runs the flat masked overlay and type 2 runs the shadow build-up; any
                    // other value would do nothing.
                    if (effectTypes[index] == 1) {
                        applyOverlayEffect();
                    } else if (effectTypes[index] == 2) {
                        applyShadowEffect();
                    }
                }
            });
        }
        // Same construction as row 1, but using effectNames2 and effectRow2; the render type still
        // comes from the shared effectTypes array.
        for (int i = 0; i < 30; i++) {
            final int index = i;

            int thumbResId = getResources().getIdentifier(effectNames2[index], "drawable", getPackageName());

            RelativeLayout containerLayout = new RelativeLayout(Effect_Overlay.this);
            containerLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            ImageView selectedEffect = new ImageView(Effect_Overlay.this);
            int thumbSize = DisplayUtils.dpToPx(getApplicationContext(), 50);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(thumbSize, thumbSize);
            layoutParams.setMargins(10, 0, 10, 0);
            selectedEffect.setLayoutParams(layoutParams);

            DrawableTypeRequest<Integer> thumbBuilder = Glide.with(getApplicationContext()).load(Integer.valueOf(thumbResId));
            thumbBuilder.thumbnail(0.6f);
            thumbBuilder.centerCrop();
            thumbBuilder.diskCacheStrategy(DiskCacheStrategy.ALL);
            thumbBuilder.skipMemoryCache(true);
            thumbBuilder.override(92, 92);
            thumbBuilder.crossFade();
            thumbBuilder.dontAnimate();
            thumbBuilder.into(selectedEffect);
            containerLayout.addView(selectedEffect);

            TextView effectTitle = new TextView(Effect_Overlay.this);
            RelativeLayout.LayoutParams effectTitleParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            effectTitleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            effectTitle.setLayoutParams(effectTitleParams);
            effectTitle.setText(String.valueOf(effectTypes[index]));
            effectTitle.setTextColor(Color.WHITE);
            effectTitle.setTextSize(15);
            effectTitle.setShadowLayer(3, 3, 3, Color.BLACK);

            containerLayout.addView(effectTitle);

            // Add To Overlay Effects Panel
            effectRow2.addView(containerLayout);
            selectedEffect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedEffectResId = getResources().getIdentifier(effectNames2[index], "drawable", getPackageName());
                    if (effectTypes[index] == 1) {
                        applyOverlayEffect();
                    } else if (effectTypes[index] == 2) {
                        applyShadowEffect();
                    }
                }
            });

        }
        // Row 3: same as row 1 with effectNames3, added to effectRow3.
        for (int i = 0; i < 30; i++) {
            final int index = i;

            int thumbResId = getResources().getIdentifier(effectNames3[index], "drawable", getPackageName());

            RelativeLayout containerLayout = new RelativeLayout(Effect_Overlay.this);
            containerLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            ImageView selectedEffect = new ImageView(Effect_Overlay.this);
            int thumbSize = DisplayUtils.dpToPx(getApplicationContext(), 50);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(thumbSize, thumbSize);
            layoutParams.setMargins(10, 0, 10, 0);
            selectedEffect.setLayoutParams(layoutParams);

            DrawableTypeRequest<Integer> thumbBuilder = Glide.with(getApplicationContext()).load(Integer.valueOf(thumbResId));
            thumbBuilder.thumbnail(0.6f);
            thumbBuilder.centerCrop();
            thumbBuilder.diskCacheStrategy(DiskCacheStrategy.ALL);
            thumbBuilder.skipMemoryCache(true);
            thumbBuilder.override(92, 92);
            thumbBuilder.crossFade();
            thumbBuilder.dontAnimate();
            thumbBuilder.into(selectedEffect);
            containerLayout.addView(selectedEffect);

            TextView effectTitle = new TextView(Effect_Overlay.this);
            RelativeLayout.LayoutParams effectTitleParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            effectTitleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            effectTitle.setLayoutParams(effectTitleParams);
            effectTitle.setText(String.valueOf(effectTypes[index]));
            effectTitle.setTextColor(Color.WHITE);
            effectTitle.setTextSize(15);
            effectTitle.setShadowLayer(3, 3, 3, Color.BLACK);

            containerLayout.addView(effectTitle);

            // Add To Overlay Effects Panel
            effectRow3.addView(containerLayout);
            selectedEffect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedEffectResId = getResources().getIdentifier(effectNames3[index], "drawable", getPackageName());
                    if (effectTypes[index] == 1) {
                        applyOverlayEffect();
                    } else if (effectTypes[index] == 2) {
                        applyShadowEffect();
                    }
                }
            });
        }
        // Row 4: same as row 1 with effectNames4, added to effectRow4.
        for (int i = 0; i < 30; i++) {
            final int index = i;

            int thumbResId = getResources().getIdentifier(effectNames4[index], "drawable", getPackageName());

            RelativeLayout containerLayout = new RelativeLayout(Effect_Overlay.this);
            containerLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            ImageView selectedEffect = new ImageView(Effect_Overlay.this);
            int thumbSize = DisplayUtils.dpToPx(getApplicationContext(), 50);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(thumbSize, thumbSize);
            layoutParams.setMargins(10, 0, 10, 0);
            selectedEffect.setLayoutParams(layoutParams);

            DrawableTypeRequest<Integer> thumbBuilder = Glide.with(getApplicationContext()).load(Integer.valueOf(thumbResId));
            thumbBuilder.thumbnail(0.6f);
            thumbBuilder.centerCrop();
            thumbBuilder.diskCacheStrategy(DiskCacheStrategy.ALL);
            thumbBuilder.skipMemoryCache(true);
            thumbBuilder.override(92, 92);
            thumbBuilder.crossFade();
            thumbBuilder.dontAnimate();
            thumbBuilder.into(selectedEffect);
            containerLayout.addView(selectedEffect);

            TextView effectTitle = new TextView(Effect_Overlay.this);
            RelativeLayout.LayoutParams effectTitleParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            effectTitleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            effectTitle.setLayoutParams(effectTitleParams);
            effectTitle.setText(String.valueOf(effectTypes[index]));
            effectTitle.setTextColor(Color.WHITE);
            effectTitle.setTextSize(15);
            effectTitle.setShadowLayer(3, 3, 3, Color.BLACK);

            containerLayout.addView(effectTitle);

            // Add To Overlay Effects Panel
            effectRow4.addView(containerLayout);
            selectedEffect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedEffectResId = getResources().getIdentifier(effectNames4[index], "drawable", getPackageName());
                    if (effectTypes[index] == 1) {
                        applyOverlayEffect();
                    } else if (effectTypes[index] == 2) {
                        applyShadowEffect();
                    }
                }
            });
        }
        // Row 5: same as row 1 with effectNames5, added to effectRow5.
        for (int i = 0; i < 30; i++) {
            final int index = i;

            int thumbResId = getResources().getIdentifier(effectNames5[index], "drawable", getPackageName());

            RelativeLayout containerLayout = new RelativeLayout(Effect_Overlay.this);
            containerLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            ImageView selectedEffect = new ImageView(Effect_Overlay.this);
            int thumbSize = DisplayUtils.dpToPx(getApplicationContext(), 50);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(thumbSize, thumbSize);
            layoutParams.setMargins(10, 0, 10, 0);
            selectedEffect.setLayoutParams(layoutParams);

            DrawableTypeRequest<Integer> thumbBuilder = Glide.with(getApplicationContext()).load(Integer.valueOf(thumbResId));
            thumbBuilder.thumbnail(0.6f);
            thumbBuilder.centerCrop();
            thumbBuilder.diskCacheStrategy(DiskCacheStrategy.ALL);
            thumbBuilder.skipMemoryCache(true);
            thumbBuilder.override(92, 92);
            thumbBuilder.crossFade();
            thumbBuilder.dontAnimate();
            thumbBuilder.into(selectedEffect);
            containerLayout.addView(selectedEffect);

            TextView effectTitle = new TextView(Effect_Overlay.this);
            RelativeLayout.LayoutParams effectTitleParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            effectTitleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            effectTitle.setLayoutParams(effectTitleParams);
            effectTitle.setText(String.valueOf(effectTypes[index]));
            effectTitle.setTextColor(Color.WHITE);
            effectTitle.setTextSize(15);
            effectTitle.setShadowLayer(3, 3, 3, Color.BLACK);

            containerLayout.addView(effectTitle);

            // Add To Overlay Effects Panel
            effectRow5.addView(containerLayout);
            selectedEffect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedEffectResId = getResources().getIdentifier(effectNames5[index], "drawable", getPackageName());
                    if (effectTypes[index] == 1) {
                        applyOverlayEffect();
                    } else if (effectTypes[index] == 2) {
                        applyShadowEffect();
                    }
                }
            });
        }

        // Renders a default overlay from effect_1_1 using the same steps and order as
        // applyOverlayEffect, but with the resource id given directly instead of through
        // selectedEffectResId.
        if (firstRun) {
            // Every render step reads After_Crop.croppedBitmap, so without it nothing can be drawn
            // and the screen closes with an error message.
            if (After_Crop.croppedBitmap != null) {
                overlayImageLayout.getLayoutParams().width = After_Crop.croppedBitmap.getWidth();
                overlayImageLayout.getLayoutParams().height = After_Crop.croppedBitmap.getHeight();

                decodedBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.effect_1_1);
                cutoutBitmap = fitBitmap(decodedBitmap, After_Crop.croppedBitmap.getWidth(), After_Crop.croppedBitmap.getHeight());
                maskInverse = buildMaskInverse();
                mergedBitmap = buildInverseMask();

                overlayResult = mergeWithOriginal();
                originalImage.setImageBitmap(overlayResult);
                currentBitmap = buildSrcInMask();
                overlayImage.setImageBitmap(currentBitmap);
                overlayImage.setImageAlpha(opacitySeekBar.getProgress());
            } else {
                Toast.makeText(this, getResources().getString(R.string.error_while_saving), Toast.LENGTH_LONG).show();
                // finish() does not end onCreate; the seek bar and label listeners below are still
                // attached before the activity closes.
                finish();
            }
        }
        opacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // Progress is passed unchanged to setImageAlpha, which uses 0 for invisible and 255
            // for fully opaque. Only the top layer fades; originalImage stays as it is.
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                overlayImage.setImageAlpha(progress);
            }
        });

        // Each label maps to exactly one BlendMode. All of them re-blend from the current
        // overlayResult and currentBitmap, so tapping labels in sequence never compounds effects.
        differenceLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                applyBlendMode(BlendMode.BLEND_DIFFERENCE);
            }
        });

        srcOverLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                applyBlendMode(BlendMode.BLEND_SOURCE_OVER);
            }
        });

        colorBurnLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                applyBlendMode(BlendMode.BLEND_COLOR_BURN);
            }
        });

        colorDodgeLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                applyBlendMode(BlendMode.BLEND_COLOR_DODGE);
            }
        });

        darkenLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                applyBlendMode(BlendMode.BLEND_DARKEN);
            }
        });

        dissolveLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                applyBlendMode(BlendMode.BLEND_DISSOLVE);
            }
        });

        exclusionLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                applyBlendMode(BlendMode.BLEND_EXCLUSION);
            }
        });

        hardLightLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                applyBlendMode(BlendMode.BLEND_HARD_LIGHT);
            }
        });

        lightenLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                applyBlendMode(BlendMode.BLEND_LIGHTEN);
            }
        });

        addLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                applyBlendMode(BlendMode.BLEND_ADD);
            }
        });

        divideLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                applyBlendMode(BlendMode.BLEND_DIVIDE);
            }
        });

        multiplyLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                applyBlendMode(BlendMode.BLEND_MULTIPLY);
            }
        });

        overlayLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                applyBlendMode(BlendMode.BLEND_OVERLAY);
            }
        });

        screenLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                applyBlendMode(BlendMode.BLEND_SCREEN);
            }
        });

        alphaLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                applyBlendMode(BlendMode.BLEND_ALPHA);
            }
        });

        colorLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                applyBlendMode(BlendMode.BLEND_COLOR);
            }
        });

        hueLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                applyBlendMode(BlendMode.BLEND_HUE);
            }
        });

        saturationLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                applyBlendMode(BlendMode.BLEND_SATURATION);
            }
        });

        luminosityLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                applyBlendMode(BlendMode.BLEND_LUMINOSITY);
            }
        });


        // Linear burn, soft light, subtract and normal follow the same pattern as the labels
        // above.
        linearBurnLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                applyBlendMode(BlendMode.BLEND_LINEAR_BURN);
            }
        });

        softLightLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                applyBlendMode(BlendMode.BLEND_SOFT_LIGHT);
            }
        });

        subtractLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                applyBlendMode(BlendMode.BLEND_SUBTRACT);
            }
        });

        normalLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                applyBlendMode(BlendMode.BLEND_NORMAL);
            }
        });
    }

    /**
     * Modes understood by applyBlendMode's switch, which creates a new filter for each one. Cases
     * are chosen by constant, so their order here does not matter.
     */
    private enum BlendMode {
        BLEND_COLOR_BURN, BLEND_COLOR_DODGE, BLEND_DARKEN, BLEND_DIFFERENCE, BLEND_DISSOLVE, BLEND_EXCLUSION, BLEND_SOURCE_OVER, BLEND_HARD_LIGHT, BLEND_LIGHTEN, BLEND_ADD, BLEND_DIVIDE, BLEND_MULTIPLY, BLEND_OVERLAY, BLEND_SCREEN, BLEND_ALPHA, BLEND_COLOR, BLEND_HUE, BLEND_SATURATION, BLEND_LUMINOSITY, BLEND_LINEAR_BURN, BLEND_SOFT_LIGHT, BLEND_SUBTRACT, BLEND_CHROMA_KEY, BLEND_NORMAL
    }
}
