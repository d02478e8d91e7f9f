/*
 * Builds a picture-in-picture edit of the photo whose URI arrives in the launching intent. A
 * blurred, optionally filtered copy fills the background, the sharp photo sits in a masked frame
 * that can be dragged and scaled, and stickers and text are laid on top. onCreate wires the views,
 * and initEditor decodes the photo and builds three picker adapters that showTab swaps into one
 * RecyclerView. Text goes to TextActivity with request code 9082, and onActivityResult turns the
 * returned bundle into a new or updated TextSticker. Saving draws mainFrame into capturedBitmap on
 * the UI thread, waits behind a progress dialog, then writes a JPEG and opens SaveActivity with
 * its path.
 */
package com.braralia.photoeditor.application.pip.ppe;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.braralia.photoeditor.application.R;
import com.braralia.photoeditor.application.SaveActivity;
import com.braralia.photoeditor.application.msl.textmodule.TextActivity;
import com.braralia.photoeditor.application.msl.textmodule.TextInfo;
import com.braralia.photoeditor.application.msl.textmodule.TextSticker;
import com.braralia.photoeditor.application.pip.DragTouchListener;
import com.braralia.photoeditor.application.sticker.StickerInfo;
import com.braralia.photoeditor.application.sticker.StickerView;
import com.braralia.photoeditor.application.pip.adapter.EffectAdapter;
import com.braralia.photoeditor.application.pip.adapter.FrameAdapter;
import com.braralia.photoeditor.application.pip.adapter.PickerConstants;
import com.braralia.photoeditor.application.pip.adapter.SmileyAdapter;
import com.braralia.photoeditor.application.pip.touch.OnPanelChangeListener;
import com.braralia.photoeditor.application.pip.touch.TouchGestureListener;
import com.braralia.photoeditor.application.pip.tutorial.TutorialFragment;
import com.braralia.photoeditor.application.pip.util.FilterFactory;
import com.braralia.photoeditor.application.pip.util.ImageUtils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.h6ah4i.android.widget.verticalseekbar.VerticalSeekBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import jp.co.cyberagent.android.gpuimage.GPUImage;

public class PipActivity extends Activity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, DragTouchListener.TouchCallback, OnPanelChangeListener {

    /**
     * One flag per tab position 0 to 3, matching showTab's argument; showTab reads it to decide
     * whether reopening the panel should replay the slide-up animation.
     */
    private boolean[] tabChecked = new boolean[]{false, false, false, false};
    /**
     * These TextViews act as toggles: their state lives in the view tag as "checked" or
     * "unchecked", written by setRadioChecked and read by isRadioChecked.
     */
    private TextView radioFrame, radioImage, radioForeground, radioBackground, radioBoth;
    private LinearLayout tabPip, tabEffect, tabBg, tabSmiley;
    private RecyclerView resourceList;
    private RelativeLayout resourceLayout;
    private ImageView mainImage, bgImage, frameImage, hintImage;
    private MaskableFrameLayout pipFrame;
    private FrameLayout mainFrame, pipFrameLayout;
    /**
     * sourceBitmap is the decoded photo and is never filtered in place. filteredBitmap is what
     * every background blur starts from, so an effect stored there survives later blur slider
     * moves.
     */
    private Bitmap sourceBitmap, filteredBitmap;
    private FrameAdapter frameAdapter;
    public LinearLayout seekbarLayout;
    /**
     * True from a double-tap that opens TextActivity until its result or cancel, telling
     * onActivityResult to update the top text sticker instead of adding one.
     */
    boolean editingText = false;
    /**
     * Filled only once mainFrame has been laid out, in the Runnable posted from initViews; it
     * stays 0 before then.
     */
    int mainFrameWidth;
    private EffectAdapter effectAdapter;
    private SmileyAdapter smileyAdapter;
    private SeekBar seekBar;
    private RelativeLayout stickerContainer;
    public VerticalSeekBar verticalSeekBar;
    /**
     * Last value of the vertical seek bar, put back on the bar when a sticker is touched in
     * onTouchCallback.
     */
    private int verticalProgress;
    /**
     * The sticker that last took focus; touching a different one first clears every border so only
     * one sticker reacts to the vertical slider.
     */
    private View lastTouchedView;
    GestureDetector gestureDetector = null;
    private Animation slideUpAnimation;
    private Animation rightInAnimation;

    private TutorialFragment tutorialFragment;
    private boolean needTutorial = true;

    /**
     * Hint drawable shown in image mode; it starts at fs1 and is replaced by the third entry of
     * each frame picked.
     */
    private int frameDrawableRes = R.drawable.fs1;

    /**
     * Indexed like showTab's positions, and highlightTab walks all four, so they must be assigned
     * before the first showTab call.
     */
    private View[] tabViews = new View[4];
    int mainHeight;

    /**
     * Static, so they belong to the class rather than to one activity instance; saveImage fills
     * capturedBitmap and copies it into savedBitmap before writing the file.
     */
    public static Bitmap capturedBitmap;
    public static Bitmap savedBitmap;
    int imageWidth;

    /**
     * Size of the edit canvas from initEditor; new stickers and new text boxes are centred on it.
     */
    int canvasWidth;
    int canvasHeight;

    LinearLayout logoLayout;
    private InterstitialAd interstitialAd;
    /**
     * Preferences file where the tutorial's onFinish stores the "needForTut" flag.
     */
    SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which is why this runs ahead of
        // inflating the layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);


        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_pip);
        // Create the interstitial.
        interstitialAd = new InterstitialAd(this);
        // The ad is requested now so it may be loaded by the time Save is pressed; onClick shows
        // it only if isLoaded reports true.
        interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

        interstitialAd.loadAd(new AdRequest.Builder().build());


        prefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // With this false, onClick handles every tap, and the Runnable posted in initViews does
        // not open the tutorial.
        needTutorial = false;

        // Assigned before initViews because initViews clicks radio views, and those clicks reach
        // clearBorders, which hides this layout.
        seekbarLayout = findViewById(R.id.layout_seekbar);

        // Order matters: initViews creates seekBar, the image views and pipFrame, which initEditor
        // then fills and configures.
        initViews();
        initEditor();
        verticalSeekBar = findViewById(R.id.seekBar2);
        // Filled before showTab(0) below, because highlightTab iterates all four entries.
        tabViews[0] = findViewById(R.id.lay_pip);
        tabViews[1] = findViewById(R.id.lay_effect);
        tabViews[2] = findViewById(R.id.lay_bg);
        tabViews[3] = findViewById(R.id.lay_smiley);
        logoLayout = findViewById(R.id.logo_ll);

        // Loaded before showTab(0), which starts slideUpAnimation when the resource panel is not
        // yet visible.
        slideUpAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up);
        rightInAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.right_in);

        // Opens with the frame picker in the strip and the frame tab highlighted.
        showTab(0);

        Typeface tf = Typeface.createFromAsset(getAssets(),
                "arial-rounded-mt-bold-591be48a75654.ttf");
        TextView text = findViewById(R.id.txt_toolbar);
        text.setTypeface(tf);

        radioFrame.setTypeface(tf);
        radioImage.setTypeface(tf);
        radioForeground.setTypeface(tf);
        radioBackground.setTypeface(tf);
        radioBoth.setTypeface(tf);

        TextView bgText = findViewById(R.id.rad_bg);
        bgText.setTypeface(tf);

        TextView stkrText = findViewById(R.id.rad_stck);
        stkrText.setTypeface(tf);

        initGestureDetector();

        // onProgressChanged calls equals on the tag, so this tag is what routes the vertical bar
        // there; the blur seekBar has its own listener from initSeekBar.
        verticalSeekBar.setOnSeekBarChangeListener(this);
        verticalSeekBar.setTag("seekV");
    }


    private void initViews() {
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_save).setOnClickListener(this);

        initSeekBar();
        bgImage = findViewById(R.id.img_bg);
        mainImage = findViewById(R.id.img_main);

        frameImage = findViewById(R.id.frame_image);
        hintImage = findViewById(R.id.img_hint);

        mainFrame = findViewById(R.id.main_frame);

        pipFrameLayout = findViewById(R.id.pip_frame_layout);
        stickerContainer = findViewById(R.id.sticker_container);

        pipFrame = findViewById(R.id.pip_frame);

        // Tapping the blurred background turns off frame and image modes, removes the hint and
        // both drag listeners, and hides the sticker slider and borders. It returns false, so the
        // event is not consumed.
        bgImage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (!needTutorial) {
                    setRadioChecked(radioFrame, false);
                    setRadioChecked(radioImage, false);
                    hintImage.setBackgroundResource(0);

                    pipFrameLayout.setOnTouchListener(null);
                    mainImage.setOnTouchListener(null);
                    seekbarLayout.setVisibility(View.GONE);
                    clearBorders();
                }


                return false;
            }

        });

        // Posted so it runs after layout, when getWidth is real; height is set equal to width to
        // make the edit area square, e.g. a 1080 px wide frame becomes 1080 px tall.
        mainFrame.post(new Runnable() {
            @Override
            public void run() {
                mainFrameWidth = mainFrame.getWidth();
                mainHeight = mainFrameWidth;
                ViewGroup.LayoutParams params = mainFrame.getLayoutParams();
                params.height = mainHeight;

                mainFrame.setLayoutParams(params);
                if (needTutorial)
                    showTutorial();
            }
        });

        resourceLayout = findViewById(R.id.res_layout);
        resourceList = findViewById(R.id.res_vault);
        resourceList.setHasFixedSize(true);

        // A horizontal strip shared by the frame, effect and sticker pickers; showTab swaps its
        // adapter.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        resourceList.setLayoutManager(layoutManager);

        radioFrame = findViewById(R.id.radio_frame);
        radioImage = findViewById(R.id.radio_image);
        radioForeground = findViewById(R.id.radio_foreground);
        radioBackground = findViewById(R.id.radio_background);
        radioBoth = findViewById(R.id.radio_both);

        radioFrame.setOnClickListener(this);
        radioImage.setOnClickListener(this);
        radioForeground.setOnClickListener(this);
        radioBackground.setOnClickListener(this);
        radioBoth.setOnClickListener(this);

        tabPip = findViewById(R.id.radio1);
        tabEffect = findViewById(R.id.radio2);
        tabBg = findViewById(R.id.radio3);
        tabSmiley = findViewById(R.id.radio4);

        // Makes foreground the effect target and unchecks background and both.
        radioForeground.performClick();

        // Turns frame mode on at start, so the frame layout is draggable right away.
        if (!needTutorial)
            radioFrame.performClick();
    }


    private void initEditor() {
        // Screen width sets both the decode width and the minimum canvas width below.
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int height = displaymetrics.heightPixels;
        int width = displaymetrics.widthPixels;

        try {
            // The copy below is immutable; the blur of 50 matches the seekBar progress set at the
            // end of this method, so slider and picture agree.
            sourceBitmap = ImageUtils.decodeUri(getIntent().getData(), this, width);
            filteredBitmap = sourceBitmap.copy(sourceBitmap.getConfig(), false);
            bgImage.setImageBitmap(ImageUtils.blur(this, filteredBitmap, 50));
            mainImage.setImageBitmap(sourceBitmap);
        } catch (IOException e) {
            // Returning here skips every adapter set-up, which relies on sourceBitmap being
            // present.
            e.printStackTrace();
            // Without a photo there is nothing to edit: the screen closes with a message.
            Toast.makeText(this, getResources().getString(R.string.error_on_open), Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        Bitmap tempBitmap = LayoutUtils.scaleBitmap(this, sourceBitmap);

        int w = tempBitmap.getWidth();
        int h = tempBitmap.getHeight();

        // When the scaled image is narrower than the screen, the width becomes the screen width
        // and the height grows by the same pixel amount, not in proportion: 900×1200 on a 1080 px
        // screen gives 1080×1380.
        if (w < width) {
            imageWidth = width;
            h += (width - w);
        } else
            imageWidth = w;

        canvasWidth = imageWidth;
        canvasHeight = h;

        // Default mask and frame art, shown until a frame is picked.
        pipFrame.setMask(R.drawable.ff1);
        frameImage.setBackgroundResource(R.drawable.f1);

        frameAdapter = new FrameAdapter(this, PickerConstants.FRAME_THUMBS, PickerConstants.FRAME_RESOURCES);
        frameAdapter.setOnFrameSelectedListener(new FrameAdapter.OnFrameSelectedListener() {
            @Override
            public void onFrameSelected(int position, int thumbRes) {
                // Positions start at 1: position 2 reads entries 3, 4 and 5.
                if (!needTutorial) {
                    // Each frame takes three entries: frame image, mask and hint
                    frameImage.setBackgroundResource(PickerConstants.FRAME_RESOURCES[(position - 1) * 3]);
                    pipFrame.setMask(PickerConstants.FRAME_RESOURCES[(position - 1) * 3 + 1]);
                    frameDrawableRes = PickerConstants.FRAME_RESOURCES[(position - 1) * 3 + 2];

                    // Only in image mode does the hint show the frame's drawable, so it is
                    // refreshed here to match the new frame.
                    if (isRadioChecked(radioImage))
                        hintImage.setBackgroundResource(frameDrawableRes);

                    // Resets any drag, scale or rotation, so the new frame starts at its layout
                    // position and size.
                    pipFrameLayout.setScaleX(1f);
                    pipFrameLayout.setScaleY(1f);
                    pipFrameLayout.setRotation(0);
                    pipFrameLayout.setX(0);
                    pipFrameLayout.setY(0);

                }
            }
        });

        effectAdapter = new EffectAdapter(this, PickerConstants.EFFECT_THUMBS, PickerConstants.EFFECT_LABELS, sourceBitmap);
        effectAdapter.setOnEffectSelectedListener(new EffectAdapter.OnEffectSelectedListener() {
            @Override
            public void onEffectSelected(int position, int effectIndex) {
                // effectIndex 0 restores the unfiltered photo on whichever target the foreground,
                // background or both toggles choose.
                if (effectIndex == 0) {
                    // No effect
                    if (isRadioChecked(radioBackground) || isRadioChecked(radioBoth)) {
                        // The blur slider re-blurs filteredBitmap, so it drops the effect too.
                        filteredBitmap = sourceBitmap;
                        bgImage.setImageBitmap(ImageUtils.blur(PipActivity.this, filteredBitmap, seekBar.getProgress()));
                    }

                    if (isRadioChecked(radioForeground) || isRadioChecked(radioBoth)) {
                        mainImage.setImageBitmap(sourceBitmap);
                    }
                } else {
                    // Each target filters sourceBitmap afresh, so effects replace each other
                    // instead of stacking. The background result is kept in filteredBitmap and
                    // blurred at the slider's current value.
                    if (isRadioChecked(radioBackground) || isRadioChecked(radioBoth)) {
                        GPUImage gpuImage = new GPUImage(PipActivity.this);
                        gpuImage.setFilter(FilterFactory.createFilter(PipActivity.this, effectIndex));
                        gpuImage.requestRender();
                        filteredBitmap = gpuImage.getBitmapWithFilterApplied(sourceBitmap);
                        bgImage.setImageBitmap(ImageUtils.blur(PipActivity.this, filteredBitmap, seekBar.getProgress()));
                    }

                    // The filtered foreground is only displayed, not stored, so the next effect
                    // again starts from sourceBitmap.
                    if (isRadioChecked(radioForeground) || isRadioChecked(radioBoth)) {
                        GPUImage gpuImage = new GPUImage(PipActivity.this);
                        gpuImage.setFilter(FilterFactory.createFilter(PipActivity.this, effectIndex));
                        gpuImage.requestRender();
                        mainImage.setImageBitmap(gpuImage.getBitmapWithFilterApplied(sourceBitmap));
                    }
                }
            }
        });

        // The same array serves as thumbnails and resources, so the picked resource id is drawn as
        // the sticker itself.
        smileyAdapter = new SmileyAdapter(this, PickerConstants.STICKERS, PickerConstants.STICKERS);
        smileyAdapter.setOnSmileySelectedListener(new SmileyAdapter.OnSmileySelectedListener() {
            @Override
            public void onSmileySelected(int position, int resId) {
                clearBorders();
                addStickerView(resId);

            }
        });

        // Progress 50 matches the blur radius used for the first background in the try block
        // above.
        seekBar.setProgress(50);
    }

    private void addStickerView(int resId) {
        StickerInfo viewData = new StickerInfo();
        // Centres a 140 dp box by subtracting half its size, 70 dp: at 3 px per dp on a 1080×1380
        // canvas that is x 330, y 480.
        viewData.setX((canvasWidth / 2) - LayoutUtils.dpToPx(this, 70));
        viewData.setY((canvasHeight / 2) - LayoutUtils.dpToPx(this, 70));

        viewData.setWidth(LayoutUtils.dpToPx(this, 140));
        viewData.setHeight(LayoutUtils.dpToPx(this, 140));
        viewData.setRotation(0f);


        viewData.setResourceId(resId);

        viewData.setType("STICKER");


        StickerView stickerView = new StickerView(this);
        stickerView.setComponentInfo(viewData);
        // Added last, so it is drawn on top; the drag listener reports touches to onTouchCallback,
        // which shows the vertical slider.
        stickerContainer.addView(stickerView);

        DragTouchListener touchListener = new DragTouchListener();
        touchListener.setEditable(true);
        touchListener.setTouchCallback(this);
        stickerView.setOnTouchListener(touchListener);
        // A visible border marks the sticker as selected, and onProgressChanged applies the
        // vertical slider only to selected stickers.
        stickerView.setBorderVisibility(true);

    }

    private void openTextEditor() {
        // New text gets a 200 dp box centred by a 100 dp offset, white with a black shadow, and an
        // empty string.
        Intent intent = new Intent(PipActivity.this, TextActivity.class);

        Bundle bundle = new Bundle();
        bundle.putInt("X", (canvasWidth / 2) - LayoutUtils.dpToPx(this, 100));
        bundle.putInt("Y", (canvasHeight / 2) - LayoutUtils.dpToPx(this, 100));
        bundle.putInt("wi", LayoutUtils.dpToPx(this, 200));
        bundle.putInt("he", LayoutUtils.dpToPx(this, 200));
        bundle.putString("text", "");
        bundle.putString("fontName", "");
        bundle.putInt("tColor", Color.WHITE);
        bundle.putInt("tAlpha", 100);
        bundle.putInt("shadowColor", Color.BLACK);
        bundle.putInt("shadowProg", 5);
        bundle.putInt("bgDrawable", 0);
        bundle.putInt("bgColor", Color.TRANSPARENT);
        bundle.putInt("bgAlpha", 255);
        bundle.putFloat("rotation", 0f);

        intent.putExtras(bundle);

        // Request code 9082 is matched in onActivityResult; editingText is not set here, so the
        // result adds a new sticker.
        startActivityForResult(intent, 9082);
    }

    @Override
    public void onClick(View v) {
        // While the tutorial runs every click is ignored; its steps drive the tabs instead.
        if (needTutorial)
            return;

        int id = v.getId();
        if (id == R.id.btn_back) {
            finish();
        } else if (id == R.id.btn_save) {

            // The save goes ahead whether or not the ad is ready.
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();

            } else {
                Log.d("TAG", "The interstitial wasn't loaded yet.");
            }

            clearBorders();
            saveImage();

        } else if (id == R.id.btn_pip) {
            // Each tab button loads the picker with showTab, shows only its own option row and
            // slides that row in.
            clearBorders();
            showTab(0);
            tabPip.setVisibility(View.VISIBLE);
            tabEffect.setVisibility(View.GONE);
            tabBg.setVisibility(View.GONE);
            tabSmiley.setVisibility(View.GONE);
            tabPip.startAnimation(rightInAnimation);
        } else if (id == R.id.btn_effect) {
            clearBorders();
            showTab(1);
            tabPip.setVisibility(View.GONE);
            tabEffect.setVisibility(View.VISIBLE);
            tabBg.setVisibility(View.GONE);
            tabSmiley.setVisibility(View.GONE);
            tabEffect.startAnimation(rightInAnimation);
        } else if (id == R.id.btn_bg) {
            clearBorders();
            showTab(2);
            tabPip.setVisibility(View.GONE);
            tabEffect.setVisibility(View.GONE);
            tabBg.setVisibility(View.VISIBLE);
            tabSmiley.setVisibility(View.GONE);
            tabBg.startAnimation(rightInAnimation);
        } else if (id == R.id.btn_smiley) {
            clearBorders();
            showTab(3);
            tabPip.setVisibility(View.GONE);
            tabEffect.setVisibility(View.GONE);
            tabBg.setVisibility(View.GONE);
            tabSmiley.setVisibility(View.VISIBLE);
            tabSmiley.startAnimation(rightInAnimation);
        } else if (id == R.id.btn_text) {
            clearBorders();
            openTextEditor();
        } else if (id == R.id.radio_frame) {
            // Frame and image modes exclude each other; each toggle method switches the other off
            // when it turns on.
            clearBorders();
            toggleFrameMode();
        } else if (id == R.id.radio_image) {
            clearBorders();
            toggleImageMode();
        } else if (id == R.id.radio_foreground) {
            // Foreground, background and both act as one radio group: clicking the checked one
            // returns early, so exactly one stays checked.
            clearBorders();
            if (isRadioChecked(radioForeground))
                return;
            setRadioChecked(radioForeground, true);
            setRadioChecked(radioBackground, false);
            setRadioChecked(radioBoth, false);
        } else if (id == R.id.radio_background) {
            clearBorders();
            if (isRadioChecked(radioBackground))
                return;
            setRadioChecked(radioForeground, false);
            setRadioChecked(radioBackground, true);
            setRadioChecked(radioBoth, false);
        } else if (id == R.id.radio_both) {
            clearBorders();
            if (isRadioChecked(radioBoth))
                return;
            setRadioChecked(radioForeground, false);
            setRadioChecked(radioBackground, false);
            setRadioChecked(radioBoth, true);
        }

    }


    private void showTab(int position) {
        // The adapter is detached first, so the background tab, which sets none, leaves the strip
        // empty as well as hidden.
        resourceList.setAdapter(null);
        resourceList.setVisibility(View.VISIBLE);
        seekBar.setVisibility(View.GONE);

        // If the panel is hidden it is shown and animated, and this tab's flag is set without
        // clearing the others. If it is visible, the animation plays only when switching to an
        // unflagged tab, and the flags reset so only this one is set.
        if (resourceLayout.getVisibility() != View.VISIBLE) {
            tabChecked[position] = true;
            resourceLayout.setVisibility(View.VISIBLE);
            resourceLayout.startAnimation(slideUpAnimation);
        } else {
            if (!tabChecked[position]) {
                tabChecked = new boolean[]{false, false, false, false};
                tabChecked[position] = true;
                resourceLayout.startAnimation(slideUpAnimation);
            }
        }

        if (position == 0) {
            resourceList.setAdapter(frameAdapter);
            highlightTab(R.id.lay_pip);

        } else if (position == 1) {
            resourceList.setAdapter(effectAdapter);
            highlightTab(R.id.lay_effect);
        } else if (position == 2) {
            // The background tab shows the blur slider in place of the picker strip.
            resourceList.setVisibility(View.GONE);
            seekBar.setVisibility(View.VISIBLE);
            highlightTab(R.id.lay_bg);
        } else if (position == 3) {
            resourceList.setAdapter(smileyAdapter);
            highlightTab(R.id.lay_smiley);
        }
    }

    private int getColorCompat(int color) {
        // From API 23 getColor resolves through the activity's theme; earlier versions use the
        // Resources call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return getColor(color);
        } else {
            return getResources().getColor(color);
        }
    }


    private void setRadioChecked(TextView radioView, boolean state) {
        if (state) {
            radioView.setTag("checked");
            radioView.setTextColor(getColorCompat(R.color.enable));
        } else {
            radioView.setTag("unchecked");
            radioView.setTextColor(getColorCompat(R.color.disable));
        }
    }

    private boolean isRadioChecked(TextView radioView) {
        // State is read from the tag's text, so a radio view must carry a tag before this is
        // called.
        if ("checked".equals(radioView.getTag().toString()))
            return true;
        else
            return false;
    }


    private void saveImage() {
        // Slider, sticker borders, hint and mode toggles are cleared before capture so none of
        // them is drawn into the saved picture.
        seekbarLayout.setVisibility(View.GONE);
        clearBorders();
        hintImage.setBackgroundResource(0);
        setRadioChecked(radioFrame, false);
        setRadioChecked(radioImage, false);
        final ProgressDialog progressDialog = ProgressDialog.show(PipActivity.this, "",
                getResources().getString(R.string.save_image_), true);
        progressDialog.setCancelable(false);
        // The frame is drawn here, on the UI thread that draws it. A failed capture leaves no
        // bitmap, so no earlier one is saved in its place.
        capturedBitmap = null;
        // A zero-sized layout makes createBitmap throw; the exception is caught here and
        // capturedBitmap stays null.
        try {
            capturedBitmap = captureLayout(mainFrame);
        } catch (Exception e) {
            e.printStackTrace();
        }
        new Thread(

                new Runnable() {
                    @Override
                    public void run() {
                        // The sleep keeps the dialog on screen for about half a second before
                        // dismissal.
                        try {
                            // Dismissing the dialog triggers the listener below, which writes the
                            // file and opens SaveActivity.
                            Thread.sleep(500);
                        } catch (Exception e) {
                            e.printStackTrace();

                        }

                        // Dialog.dismiss called off the UI thread is posted back to the dialog's
                        // thread, so the listener below runs on the UI thread.
                        progressDialog.dismiss();
                    }
                }

        ).start();
        progressDialog.setOnDismissListener(

                new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(final DialogInterface dialog) {
                        // The logo layout is made visible just long enough to copy its drawing
                        // cache into b, then hidden again.
                        logoLayout.setVisibility(View.VISIBLE);
                        logoLayout.setDrawingCacheEnabled(true);
                        Bitmap b = Bitmap.createBitmap(logoLayout.getDrawingCache());
                        logoLayout.setDrawingCacheEnabled(false);
                        logoLayout.setVisibility(View.INVISIBLE);

                        // A null capture reaches compress inside saveBitmap's try block, where the
                        // exception is caught, an error toast shows and null comes back.
                        savedBitmap = capturedBitmap;
                        String result = saveBitmap(capturedBitmap);
                        // Null means nothing was written, so SaveActivity is not started.
                        if (result == null)
                            return;

                        Intent intent = new Intent(PipActivity.this, SaveActivity.class);
                        Log.e("path3", result + "");
                        intent.putExtra("path", result);
                        startActivity(intent);
                    }
                }

        );

    }

    private Bitmap captureLayout(FrameLayout layout) {
        Bitmap bitmap = null;

        try {
            // The bitmap has the layout's current size in ARGB_8888, and draw renders the whole
            // view tree, stickers included, into it.
            bitmap = Bitmap.createBitmap(layout.getWidth(), layout.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            layout.draw(canvas);
        } finally {
            layout.destroyDrawingCache();
        }

        return bitmap;
    }

    private String saveBitmap(Bitmap bitmap) {

        // The folder, named after the app's name string, sits at the root of external storage and
        // is created if absent.
        File file = new File(Environment.getExternalStorageDirectory().toString(), "/" + getResources().getString(R.string.app_name));
        file.mkdirs();


        // The name carries the time to the second, so two saves within one second get the same
        // name and the earlier file is deleted first.
        String mImageName = "Image-" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".jpg";
        File targetFile = new File(file, mImageName);


        if (targetFile.exists()) {
            targetFile.delete();
        }


        // Quality 100 is the highest JPEG setting; try-with-resources closes the stream if
        // compress or flush throws.
        try (FileOutputStream out = new FileOutputStream(targetFile)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();

        } catch (Exception e) {
            e.printStackTrace();
            Log.i("MAINACTIVITY", "Exception" + e.getMessage());

            Toast.makeText(PipActivity.this, getResources().getString(R.string.error_on_save), Toast.LENGTH_SHORT).show();
            // No path for a file that was not written, so no save screen opens.
            return null;
        }

        return targetFile.getAbsolutePath();
    }

    private void showTutorial() {
        // Setting the flag makes onClick ignore taps and lets the blur slider report to the
        // fragment.
        needTutorial = true;

        tutorialFragment = new TutorialFragment();
        tutorialFragment.setTutorialListener(new TutorialFragment.TutorialListener() {
            @Override
            public void onBackgroundStep() {
                // Each step callback opens one tab or mode; the matching tutorialFragment call
                // reports when the user has done the step.
                showTab(2);
                tabPip.setVisibility(View.GONE);
                tabEffect.setVisibility(View.GONE);
                tabBg.setVisibility(View.VISIBLE);
                tabSmiley.setVisibility(View.GONE);
                tabBg.startAnimation(rightInAnimation);
            }

            @Override
            public void onEffectStep() {
                showTab(1);
                tabPip.setVisibility(View.GONE);
                tabEffect.setVisibility(View.VISIBLE);
                tabBg.setVisibility(View.GONE);
                tabSmiley.setVisibility(View.GONE);
                tabEffect.startAnimation(rightInAnimation);
            }

            @Override
            public void onFinish() {

                // Removes the overlay, stores the cleared flag under "needForTut" and selects
                // foreground again as the effect target.
                getFragmentManager().beginTransaction().remove(tutorialFragment).commit();
                needTutorial = false;

                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("needForTut", needTutorial);
                editor.commit();

                radioForeground.performClick();
            }

            @Override
            public void onImageStep() {
                // If this turns image mode on, the default drag listener it set is replaced by one
                // that also tells the fragment when the finger lifts.
                toggleImageMode();
                if (isRadioChecked(radioImage)) {
                    TouchGestureListener listener = new TouchGestureListener(PipActivity.this);
                    listener.setTouchCallback(new TouchGestureListener.TouchActionCallback() {
                        @Override
                        public void onTouchCallback(View view) {
                            // Do nothing
                        }

                        @Override
                        public void onTouchUpCallback(View view) {
                            tutorialFragment.onImageMoved();
                        }
                    });
                    mainImage.setOnTouchListener(listener);
                }
            }

            @Override
            public void onFrameStep() {
                // Same as the image step, but for the frame layout, reporting onFrameMoved.
                toggleFrameMode();
                if (isRadioChecked(radioFrame)) {
                    TouchGestureListener listener = new TouchGestureListener(PipActivity.this);
                    listener.setTouchCallback(new TouchGestureListener.TouchActionCallback() {
                        @Override
                        public void onTouchCallback(View view) {
                            // Do nothing
                        }

                        @Override
                        public void onTouchUpCallback(View view) {
                            tutorialFragment.onFrameMoved();
                        }
                    });
                    pipFrameLayout.setOnTouchListener(listener);
                }
            }
        });

        Bundle data = new Bundle();
        // The fragment receives the edit area's width, measured after layout.
        data.putInt("width", mainFrameWidth);

        tutorialFragment.setArguments(data);

        getFragmentManager()
                .beginTransaction()
                .replace(R.id.tutorial_container, tutorialFragment)
                .commit();
    }

    @Override
    public void onPanelChanged(int state) {
        // For state 2 every sticker border and the vertical slider are hidden.
        if (state == 2) {
            clearBorders();
        }
    }

    public void highlightTab(int id) {

        // Black marks the active tab and every other tab is made transparent, so only one stays
        // highlighted.
        for (int i = 0; i < tabViews.length; i++) {
            if (tabViews[i].getId() == id) {
                tabViews[i].setBackgroundColor(Color.BLACK);
            } else {
                tabViews[i].setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }

    public void toggleFrameMode() {
        // Turning off removes the hint and the frame drag listener. Turning on shows the h1 hint
        // over the whole area, moves dragging from the photo to the frame and unchecks image mode.
        if (isRadioChecked(radioFrame)) {
            // Was ON, make it OFF
            setRadioChecked(radioFrame, false);
            hintImage.setBackgroundResource(0);
            hintImage.setTag("0");
            pipFrameLayout.setOnTouchListener(null);
        } else {
            // Was OFF, make it ON
            clearBorders();
            FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            imageParams.setMargins(0, 0, 0, 0);
            hintImage.setLayoutParams(imageParams);
            hintImage.setBackgroundResource(R.drawable.h1);
            hintImage.setTag("h1");
            pipFrameLayout.setOnTouchListener(null);
            mainImage.setOnTouchListener(null);
            pipFrameLayout.setOnTouchListener(new TouchGestureListener(this));
            setRadioChecked(radioFrame, true);
            setRadioChecked(radioImage, false);
        }
    }

    public void toggleImageMode() {
        // Turning on insets the hint 25 px on each side with the current frame's hint drawable,
        // moves dragging from the frame to the photo and unchecks frame mode.
        if (isRadioChecked(radioImage)) {
            // Was ON, make it OFF
            setRadioChecked(radioImage, false);
            hintImage.setBackgroundResource(0);
            hintImage.setTag("0");
            mainImage.setOnTouchListener(null);
        } else {
            // Was OFF, make it ON
            clearBorders();
            FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            imageParams.setMargins(25, 25, 25, 25);
            hintImage.setLayoutParams(imageParams);
            hintImage.setBackgroundResource(frameDrawableRes);
            hintImage.setTag("sb");
            pipFrameLayout.setOnTouchListener(null);
            mainImage.setOnTouchListener(null);
            mainImage.setOnTouchListener(new TouchGestureListener(this));
            setRadioChecked(radioImage, true);
            setRadioChecked(radioFrame, false);
        }
    }

    public void initSeekBar() {
        seekBar = findViewById(R.id.seekbar);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The blur is redone once, when the thumb is released, from filteredBitmap, so any
                // effect picked for the background is kept.
                bgImage.setImageBitmap(ImageUtils.blur(PipActivity.this, filteredBitmap, seekBar.getProgress()));

                if (needTutorial)
                    tutorialFragment.onBackgroundChanged();
            }
        });

    }

    public void clearBorders() {
        seekbarLayout.setVisibility(View.GONE);

        // Hides the border of each text and picture sticker; with no border, no sticker counts as
        // selected for the vertical slider.
        for (int i = 0; i < stickerContainer.getChildCount(); i++) {
            View view = stickerContainer.getChildAt(i);
            if (view instanceof TextSticker)
                ((TextSticker) view).setBorderVisibility(false);
            if (view instanceof StickerView)
                ((StickerView) view).setBorderVisibility(false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A 9082 result rebuilds a TextInfo from the returned extras, with the shown defaults for
        // any key that is absent.
        if (resultCode == RESULT_OK) {
            Log.e("gtext is", data + " ," + requestCode);
            if (requestCode == 9082) {
                Bundle bundle = data.getExtras();

                TextInfo textInfo = new TextInfo();
                textInfo.setX(bundle.getInt("X", 0));
                textInfo.setY(bundle.getInt("Y", 0));
                textInfo.setWidth(bundle.getInt("wi", LayoutUtils.dpToPx(this, 200)));
                textInfo.setHeight(bundle.getInt("he", LayoutUtils.dpToPx(this, 200)));
                textInfo.setText(bundle.getString("text", ""));
                textInfo.setFontName(bundle.getString("fontName", ""));
                textInfo.setTextColor(bundle.getInt("tColor", Color.parseColor("#4149b6")));
                textInfo.setTextAlpha(bundle.getInt("tAlpha", 100));
                textInfo.setShadowColor(bundle.getInt("shadowColor", Color.parseColor("#7641b6")));
                textInfo.setShadowProgress(bundle.getInt("shadowProg", 5));
                textInfo.setBgColor(bundle.getInt("bgColor", Color.TRANSPARENT));
                textInfo.setBgDrawable(bundle.getString("bgDrawable", "0"));
                textInfo.setBgAlpha(bundle.getInt("bgAlpha", 255));
                textInfo.setRotation(bundle.getFloat("rotation", 0f));
                // The edited sticker is the container's last child, the one the double-tap handler
                // read its values from.
                if (editingText) {
                    TextSticker textSticker = (TextSticker) stickerContainer.getChildAt(stickerContainer.getChildCount() - 1);
                    textSticker.setTextInfo(textInfo);
                    editingText = false;
                } else {

                    TextSticker textSticker = new TextSticker(this);
                    stickerContainer.addView(textSticker);
                    textSticker.setTextInfo(textInfo);

                    // New text stickers use the shared gesture detector rather than the touch
                    // callback, so their taps reach onDown and onDoubleTap.
                    DragTouchListener touchListener = new DragTouchListener();
                    touchListener.setEditable(true);
                    touchListener.setGestureDetector(gestureDetector);
                    textSticker.setOnTouchListener(touchListener);
                }
            } else if (requestCode == 977) {
                // A result for request 977 closes this screen as well.
                finish();
            }

        } else if (requestCode == 9082) {
            // Cancelling the text editor resets the flag, so the next result adds a sticker
            // instead of overwriting one.
            editingText = false;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only the vertical bar is handled; its value goes to each text or picture sticker whose
        // border is visible.
        if (seekBar.getTag().equals("seekV")) {
            verticalProgress = progress;
            for (int i = 0; i < stickerContainer.getChildCount(); i++) {
                View view = stickerContainer.getChildAt(i);
                if (view instanceof TextSticker) {

                    TextSticker textSticker = (TextSticker) view;

                    if (textSticker.getBorderVisibility()) {
                        textSticker.applySeekProgress(progress);
                    }
                }
                if (view instanceof StickerView) {
                    StickerView stickerView = (StickerView) view;

                    if (stickerView.getBorderVisibility()) {
                        stickerView.applySeekProgress(progress);
                    }
                }
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onTouchCallback(View view) {
        // Touching a new sticker clears every border first, so it alone becomes the slider's
        // target.
        if (view != lastTouchedView) {
            clearBorders();
            lastTouchedView = view;
        }

        seekbarLayout.setVisibility(View.VISIBLE);
        // A stored 0 leaves the bar as it is; otherwise setProgress restores the last value, and
        // if that changes the bar, onProgressChanged applies it to the selected sticker.
        if (verticalProgress == 0)
            return;
        verticalSeekBar.setProgress(verticalProgress);

    }

    @Override
    public void onTouchUpCallback(View view) {

    }

    private void initGestureDetector() {
        gestureDetector = new GestureDetector(PipActivity.this, new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Flagged before launch, so the returned values update this sticker instead of
                // creating a new one.
                editingText = true;
                // The double-tapped text is the last child: its press brought it to the front.
                TextSticker activeText = (TextSticker) stickerContainer.getChildAt(stickerContainer.getChildCount() - 1);
                TextInfo textInfo = activeText.getTextInfo();
                Intent intent = new Intent(PipActivity.this, TextActivity.class);

                Bundle bundle = new Bundle();
                // The sticker's current values are sent so TextActivity opens with them.
                bundle.putInt("X", (int) textInfo.getX());
                bundle.putInt("Y", (int) textInfo.getY());
                bundle.putInt("wi", textInfo.getWidth());
                bundle.putInt("he", textInfo.getHeight());
                bundle.putString("text", textInfo.getText());
                bundle.putString("fontName", textInfo.getFontName());
                bundle.putInt("tColor", textInfo.getTextColor());
                bundle.putInt("tAlpha", textInfo.getTextAlpha());
                bundle.putInt("shadowColor", textInfo.getShadowColor());
                bundle.putInt("shadowProg", textInfo.getShadowProgress());
                bundle.putString("bgDrawable", textInfo.getBgDrawable());
                bundle.putInt("bgColor", textInfo.getBgColor());
                bundle.putInt("bgAlpha", textInfo.getBgAlpha());
                bundle.putFloat("rotation", textInfo.getRotation());
                intent.putExtras(bundle);
                startActivityForResult(intent, 9082);
                return true;
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onDown(MotionEvent e) {
                // The top child is taken as the touched text: if it differs from the last one,
                // borders are cleared and it is remembered, then the vertical slider is shown.
                if (stickerContainer.getChildAt(stickerContainer.getChildCount() - 1) != lastTouchedView) {
                    clearBorders();
                    lastTouchedView = stickerContainer.getChildAt(stickerContainer.getChildCount() - 1);
                }
                seekbarLayout.setVisibility(View.VISIBLE);
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                super.onLongPress(e);

            }
        });
    }


}
