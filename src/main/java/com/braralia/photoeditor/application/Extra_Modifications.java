/*
 * Runs the last editing screen for the image in Effect_Overlay.editedBitmap, a static bitmap
 * shared with the screens that open and follow it. The user can send the image to PhotoEditor and
 * back, place drawable stickers and TextActivity-made text stickers over it, and save the result.
 * The PhotoEditor round trip passes bitmaps through static fields and uses request code
 * editorRequestCode. Text goes to and from TextActivity as Bundle extras under request code 2. An
 * overlay counts as selected while its border is visible, which clearBorders and the seek bar
 * listener rely on. Saving captures imageLayout, passes it through Effect_Overlay.cropToOpaque on
 * a worker thread, writes a JPEG and opens SaveActivity with its path.
 */
package com.braralia.photoeditor.application;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.braralia.photoeditor.application.sticker.StickerInfo;
import com.braralia.photoeditor.application.sticker.StickerView;
import com.braralia.photoeditor.application.util.DisplayUtils;
import com.braralia.photoeditor.application.msl.demo.view.TabLayoutView;
import com.braralia.photoeditor.application.msl.editormodule.PhotoEditor;
import com.braralia.photoeditor.application.msl.textmodule.TextActivity;
import com.braralia.photoeditor.application.msl.textmodule.TextInfo;
import com.braralia.photoeditor.application.msl.textmodule.TextSticker;
import com.h6ah4i.android.widget.verticalseekbar.VerticalSeekBar;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Implementing both listener interfaces lets each StickerView and TextSticker report touches and
 * edit requests back to this activity, which it registers on them when they are added.
 */
public class Extra_Modifications extends Activity implements StickerView.StickerListener, TextSticker.TextListener {
    /**
     * Request code for the PhotoEditor round trip; onActivityResult compares against it, while the
     * text editor uses the literal 2.
     */
    public static int editorRequestCode = 1;
    /**
     * Holds the bitmap from the most recent successful capture, set just before it is written to
     * disk.
     */
    public static Bitmap savedBitmap;
    /**
     * True between editSelectedText opening TextActivity and its result arriving, so the result
     * replaces an existing text sticker rather than adding one.
     */
    private boolean isEditingText = false;
    RelativeLayout imageMainLayout;
    RelativeLayout imageLayout;
    RelativeLayout overlayContainer;
    LinearLayout logoLayout;
    RelativeLayout stickerContainer;
    RelativeLayout tabLayout;
    LinearLayout editorButton;
    LinearLayout stickerButton;
    ImageView resultImageView;
    /**
     * Written on the UI thread by the capture and then reassigned on the worker thread, before the
     * dismiss listener reads it.
     */
    Bitmap processedBitmap;
    ImageView backButton;
    TextView titleText;
    LinearLayout seekBarLayout;
    ImageView doneButton;
    VerticalSeekBar seekBar;
    LinearLayout horizontalLayout;
    LinearLayout textButton;
    /**
     * Last overlay reported through onTouchDown, used to tell a touch on a new overlay from a
     * repeat touch.
     */
    View touchedView;
    /**
     * Last seek bar value, reapplied to the bar when a different overlay is touched.
     */
    int progress;
    SharedPreferences preferences;

    /**
     * Copies the view's drawing cache into a new Bitmap before disabling the cache, because
     * disabling the cache destroys it and the returned bitmap must outlive it. The copy has the
     * view's current pixel size.
     */
    private Bitmap captureLayout(RelativeLayout relativeLayout) {
        relativeLayout.setDrawingCacheEnabled(true);
        Bitmap bitmapDrawingCache = Bitmap.createBitmap(relativeLayout.getDrawingCache());
        relativeLayout.setDrawingCacheEnabled(false);
        return bitmapDrawingCache;
    }

    /**
     * Writes the bitmap as a JPEG at quality 100 under <external storage>/<app
     * name>/Image-yyyyMMddHHmmss.jpg, then asks the media scanner to index the file. Two saves
     * within the same second map to the same name, so the older file is deleted first. A failed
     * write returns null.
     */
    private String saveImage(Bitmap bitmap) {
        File dir = new File(Environment.getExternalStorageDirectory().toString(), "/" + getResources().getString(R.string.app_name));
        Log.e("myDir", "2131689510");
        // The result of mkdirs is ignored. If the folder cannot be made, the FileOutputStream
        // below throws, and the catch path shows the error toast and returns null.
        dir.mkdirs();
        String fileName = "Image-" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".jpg";
        File file = new File(dir, fileName);
        if (file.exists()) {
            file.delete();
        }
        try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
            Toast.makeText(this, getResources().getString(R.string.image_saved_to) + " " + file.getAbsolutePath(), Toast.LENGTH_LONG).show();
            // Asking the media scanner to index the file lets gallery apps find the new image
            // without a rescan.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("MAINACTIVITY", "Exception" + e.getMessage());
            Toast.makeText(this, getResources().getString(R.string.error_on_save), Toast.LENGTH_LONG).show();
            return null;
        }

        return file.getAbsolutePath();
    }

    /**
     * Adds a 140dp square sticker for drawable id resId. Both coordinates are offset by half that size
     * (70dp) so the sticker starts centred in imageLayout. For example, on a 1080-wide layout with
     * 70dp = 210px, x = 540 - 210 = 330. The layout must already be measured, or the sticker
     * starts at a negative position.
     */
    private void addSticker(int resId) {
        // Existing overlays are deselected before the new one is added.
        clearBorders();
        StickerInfo stickerInfo = new StickerInfo();
        // Centre the new sticker in the image area
        stickerInfo.setX(imageLayout.getWidth() / 2 - DisplayUtils.dpToPx(this, 70));
        stickerInfo.setY(imageLayout.getHeight() / 2 - DisplayUtils.dpToPx(this, 70));
        stickerInfo.setWidth(DisplayUtils.dpToPx(this, 140));
        stickerInfo.setHeight(DisplayUtils.dpToPx(this, 140));
        stickerInfo.setRotation(0.0f);
        stickerInfo.setResourceId(resId);
        stickerInfo.setType("STICKER");
        StickerView stickerView = new StickerView(this);
        stickerView.setComponentInfo(stickerInfo);
        overlayContainer.addView(stickerView);
        stickerView.setStickerListener(this);
        // Clearing again after the add also reaches the new sticker, because clearBorders walks
        // every child including the last one, so no overlay is left selected.
        clearBorders();
    }


    /**
     * Opens TextActivity for a new 200dp text box centred in imageLayout, offset by 100dp on each
     * axis. For example, with 100dp equal to 300px and a 1080-wide layout, X = 540 - 300 = 240.
     * The request code 2 result is handled in onActivityResult, where isEditingText is false, so a
     * new TextSticker is added.
     */
    private void openTextEditor() {
        Intent intent = new Intent(this, TextActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("X", (imageLayout.getWidth() / 2) - DisplayUtils.dpToPx(this, 100));
        bundle.putInt("Y", (imageLayout.getHeight() / 2) - DisplayUtils.dpToPx(this, 100));
        bundle.putInt("wi", DisplayUtils.dpToPx(this, 200));
        bundle.putInt("he", DisplayUtils.dpToPx(this, 200));
        // New text starts empty with white text, a black shadow and no background drawable.
        // TextActivity receives these keys and returns them under the same names.
        bundle.putString("text", "");
        bundle.putString("fontName", "");
        bundle.putInt("tColor", Color.WHITE);
        bundle.putInt("tAlpha", 100);
        bundle.putInt("shadowColor", Color.BLACK);
        bundle.putInt("shadowProg", 5);
        bundle.putInt("bgDrawable", 0);
        bundle.putInt("bgColor", 0);
        bundle.putInt("bgAlpha", 125);
        bundle.putFloat("rotation", 0.0f);
        intent.putExtras(bundle);
        startActivityForResult(intent, 2);
    }

    @Override
    public void editSelectedText() {
        isEditingText = true;
        // The sticker being edited is taken as the last child of overlayContainer, so that child
        // must be a TextSticker when this callback fires. The same child is later replaced in
        // onActivityResult.
        TextInfo textInfo = ((TextSticker) overlayContainer.getChildAt(overlayContainer.getChildCount() - 1)).getTextInfo();
        Intent intent = new Intent(this, TextActivity.class);
        Bundle bundle = new Bundle();
        // Position is truncated from float to int for the bundle. The result handler reads it back
        // as an int, so any fractional part is lost over an edit.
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
        startActivityForResult(intent, 2);
    }

    /**
     * Listener callbacks that need no action on this screen.
     */
    @Override
    public void onMediaPicked(View view, Uri uri) {
    }

    @Override
    public void onDismissed() {
    }

    /**
     * Fills the sticker strip with drawables b1 through b39; the loop runs while i < 40. Each is
     * shown at 70x70 raw pixels, not dp, and tapping one adds it as a 140dp sticker through
     * addSticker.
     */
    public void loadBackgroundStickers() {
        int i = 1;
        while (i < 40) {
            // A final copy of the loop counter is needed for the click listener to capture. The
            // listener resolves the same drawable name again, so it gets the same identifier as
            // the thumbnail.
            final int index = i;
            final int identifier = getResources().getIdentifier("b" + i, "drawable", getPackageName());
            ImageView imageView = new ImageView(this);
            LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(70, 70);
            linearLayoutParams.setMargins(10, 5, 5, 5);
            imageView.setLayoutParams(linearLayoutParams);
            imageView.setImageResource(identifier);
            horizontalLayout.addView(imageView);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    addSticker(getResources().getIdentifier("b" + index, "drawable", getPackageName()));
                }
            });
            i++;
        }
    }

    /**
     * Same strip building as loadBackgroundStickers, for drawables fun1 through fun18.
     */
    public void loadFunStickers() {
        int i = 1;
        while (i < 19) {
            final int index = i;
            final int identifier = getResources().getIdentifier("fun" + i, "drawable", getPackageName());
            ImageView imageView = new ImageView(this);
            LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(70, 70);
            linearLayoutParams.setMargins(10, 5, 5, 5);
            imageView.setLayoutParams(linearLayoutParams);
            imageView.setImageResource(identifier);
            horizontalLayout.addView(imageView);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    addSticker(getResources().getIdentifier("fun" + index, "drawable", getPackageName()));
                }
            });
            i++;
        }
    }

    /**
     * Same strip building for drawables invit1 through invit13.
     */
    public void loadInviteStickers() {
        int i = 1;
        while (i < 14) {
            final int index = i;
            final int identifier = getResources().getIdentifier("invit" + i, "drawable", getPackageName());
            ImageView imageView = new ImageView(this);
            LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(70, 70);
            linearLayoutParams.setMargins(10, 5, 5, 5);
            imageView.setLayoutParams(linearLayoutParams);
            imageView.setImageResource(identifier);
            horizontalLayout.addView(imageView);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    addSticker(getResources().getIdentifier("invit" + index, "drawable", getPackageName()));
                }
            });
            i++;
        }
    }

    /**
     * Same strip building for drawables love1 through love29.
     */
    public void loadLoveStickers() {
        int i = 1;
        while (i < 30) {
            final int index = i;
            final int identifier = getResources().getIdentifier("love" + i, "drawable", getPackageName());
            ImageView imageView = new ImageView(this);
            LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(70, 70);
            linearLayoutParams.setMargins(10, 5, 5, 5);
            imageView.setLayoutParams(linearLayoutParams);
            imageView.setImageResource(identifier);
            horizontalLayout.addView(imageView);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    addSticker(getResources().getIdentifier("love" + index, "drawable", getPackageName()));
                }
            });
            i++;
        }
    }

    /**
     * Same strip building for drawables monster_1 through monster_17. This set is shown first when
     * the tabs open.
     */
    public void loadMonsterStickers() {
        int i = 1;
        while (i < 18) {
            final int index = i;
            final int identifier = getResources().getIdentifier("monster_" + i, "drawable", getPackageName());
            ImageView imageView = new ImageView(this);
            LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(70, 70);
            linearLayoutParams.setMargins(10, 5, 5, 5);
            imageView.setLayoutParams(linearLayoutParams);
            imageView.setImageResource(identifier);
            horizontalLayout.addView(imageView);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    addSticker(getResources().getIdentifier("monster_" + index, "drawable", getPackageName()));
                }
            });
            i++;
        }
    }

    /**
     * Shows the sticker panel and builds a fresh six-tab bar in tabLayout, with tab 0 selected and
     * its monster set loaded. Callers clear tabLayout and horizontalLayout first, as stickerButton
     * does, or tabs and thumbnails from an earlier call would stay alongside the new ones.
     */
    public void showStickerTabs() {
        stickerContainer.setVisibility(View.VISIBLE);
        DisplayUtils.dpToPx(getApplicationContext(), 50);
        TabLayoutView tabLayoutView = new TabLayoutView(this);
        tabLayoutView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        tabLayoutView.addTab(getResources().getString(R.string.mons));
        tabLayoutView.addTab(getResources().getString(R.string.fun));
        tabLayoutView.addTab(getResources().getString(R.string.smiley));
        tabLayoutView.addTab(getResources().getString(R.string.bday));
        tabLayoutView.addTab(getResources().getString(R.string.love));
        tabLayoutView.addTab(getResources().getString(R.string.invite));
        loadMonsterStickers();
        tabLayoutView.setTabSelected(0);
        tabLayout.addView(tabLayoutView);
        tabLayoutView.setOnTabClickListener(new TabLayoutView.OnTabClickListener() {
            @Override
            public void onTabClick(int index, String title) {
                // Tab index maps to a set: 0 monster, 1 fun, 2 smiley (s), 3 the b series, 4 love,
                // 5 invit. Each branch empties the strip before loading, so only one set is shown,
                // and any other index leaves the strip unchanged.
                if (index != 0) {
                    if (index != 1) {
                        if (index != 2) {
                            if (index != 3) {
                                if (index != 4) {
                                    if (index == 5) {
                                        horizontalLayout.removeAllViews();
                                        loadInviteStickers();
                                        return;
                                    }
                                    return;
                                }
                                horizontalLayout.removeAllViews();
                                loadLoveStickers();
                                return;
                            }
                            horizontalLayout.removeAllViews();
                            loadBackgroundStickers();
                            return;
                        }
                        horizontalLayout.removeAllViews();
                        loadSmileyStickers();
                        return;
                    }
                    horizontalLayout.removeAllViews();
                    loadFunStickers();
                    return;
                }
                horizontalLayout.removeAllViews();
                loadMonsterStickers();
            }
        });
    }

    /**
     * Deselects every overlay by hiding its border. Other views in the container are ignored, and
     * with no children it does nothing.
     */
    public void clearBorders() {
        int childCount = overlayContainer.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childAt = overlayContainer.getChildAt(i);
            if (childAt instanceof TextSticker) {
                ((TextSticker) childAt).setBorderVisibility(false);
            }
            if (childAt instanceof StickerView) {
                ((StickerView) childAt).setBorderVisibility(false);
            }
        }
    }

    /**
     * Same strip building for drawables s1 through s22, loaded by tab 2.
     */
    public void loadSmileyStickers() {
        int i = 1;
        while (i < 23) {
            final int index = i;
            final int identifier = getResources().getIdentifier("s" + i, "drawable", getPackageName());
            ImageView imageView = new ImageView(this);
            LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(70, 70);
            linearLayoutParams.setMargins(10, 5, 5, 5);
            imageView.setLayoutParams(linearLayoutParams);
            imageView.setImageResource(identifier);
            horizontalLayout.addView(imageView);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    addSticker(getResources().getIdentifier("s" + index, "drawable", getPackageName()));
                }
            });
            i++;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The editor writes its result to PhotoEditor.outputBitmap. A mutable copy is taken before
        // recycle frees the original, so the order matters: recycling first would leave nothing to
        // copy. A cancelled editor result falls through and changes nothing.
        if (requestCode == editorRequestCode && resultCode == RESULT_OK) {
            Effect_Overlay.editedBitmap = PhotoEditor.outputBitmap.copy(PhotoEditor.outputBitmap.getConfig(), true);
            PhotoEditor.outputBitmap.recycle();
            resultImageView.setImageBitmap(Effect_Overlay.editedBitmap);
            return;
        }
        // The keys read here mirror those written by openTextEditor and editSelectedText. The
        // fallback values only apply when TextActivity omits a key.
        if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                Bundle extras = data.getExtras();
                TextInfo textInfo = new TextInfo();
                textInfo.setX(extras.getInt("X", 0));
                textInfo.setY(extras.getInt("Y", 0));
                textInfo.setWidth(extras.getInt("wi", DisplayUtils.dpToPx(this, 200)));
                textInfo.setHeight(extras.getInt("he", DisplayUtils.dpToPx(this, 200)));
                textInfo.setText(extras.getString("text", ""));
                textInfo.setFontName(extras.getString("fontName", ""));
                textInfo.setTextColor(extras.getInt("tColor", Color.parseColor("#4149b6")));
                textInfo.setTextAlpha(extras.getInt("tAlpha", 100));
                textInfo.setShadowColor(extras.getInt("shadowColor", Color.parseColor("#7641b6")));
                textInfo.setShadowProgress(extras.getInt("shadowProg", 5));
                textInfo.setBgColor(extras.getInt("bgColor", 0));
                textInfo.setBgDrawable(extras.getString("bgDrawable", "0"));
                textInfo.setBgAlpha(extras.getInt("bgAlpha", 255));
                textInfo.setRotation(extras.getFloat("rotation", 0.0f));
                // Editing replaces the text of the topmost sticker instead of adding a new one
                if (isEditingText) {
                    ((TextSticker) overlayContainer.getChildAt(overlayContainer.getChildCount() - 1)).setTextInfo(textInfo);
                    // The flag is reset so the next text result adds a new sticker rather than
                    // overwriting this one.
                    isEditingText = false;
                    return;
                }
                // A new text sticker goes on top as the last child. That is the position
                // editSelectedText and the edit branch above read from.
                clearBorders();
                TextSticker textSticker = new TextSticker(this);
                overlayContainer.addView(textSticker);
                textSticker.setTextInfo(textInfo);
                textSticker.setTextListener(this);
                return;
            }
            // Any non-OK result from the text editor ends a pending edit, so a later result is not
            // taken as a replacement.
            if (requestCode == 2) {
                isEditingText = false;
            }
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // FEATURE_NO_TITLE must be requested before setContentView.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // FLAG_FULLSCREEN is set both before and after the title request, and all of this is done
        // before setContentView inflates the layout.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.extra_modificaton);
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        backButton = (ImageView) findViewById(R.id.extra_modification_back);
        doneButton = (ImageView) findViewById(R.id.extra_modification_done);
        resultImageView = (ImageView) findViewById(R.id.extra_modification_image);
        titleText = (TextView) findViewById(R.id.extra_modifications_text);
        imageMainLayout = (RelativeLayout) findViewById(R.id.extra_modification_image_main_layout);
        imageLayout = (RelativeLayout) findViewById(R.id.extra_modification_image_layout);
        stickerContainer = (RelativeLayout) findViewById(R.id.extra_modification_sticker_container);
        tabLayout = (RelativeLayout) findViewById(R.id.extra_modification_tab_layout);
        overlayContainer = (RelativeLayout) findViewById(R.id.extra_modifications_sticker_container);
        seekBar = (VerticalSeekBar) findViewById(R.id.seekBar2);
        editorButton = (LinearLayout) findViewById(R.id.extra_modification_editor);
        stickerButton = (LinearLayout) findViewById(R.id.extra_modification_sticker);
        textButton = (LinearLayout) findViewById(R.id.extra_modification_text);
        horizontalLayout = (LinearLayout) findViewById(R.id.extra_modification_hori_linear);
        logoLayout = (LinearLayout) findViewById(R.id.logo_ll);
        seekBarLayout = (LinearLayout) findViewById(R.id.layout_seekbar);
        titleText.setTypeface(Typeface.createFromAsset(getAssets(), "arial-rounded-mt-bold-591be48a75654.ttf"));

        // imageLayout is sized to the bitmap's pixel width and height, so the later capture of
        // imageLayout has the image's own dimensions.
        if (Effect_Overlay.editedBitmap != null) {
            imageLayout.getLayoutParams().width = Effect_Overlay.editedBitmap.getWidth();
            imageLayout.getLayoutParams().height = Effect_Overlay.editedBitmap.getHeight();
            resultImageView.setImageBitmap(Effect_Overlay.editedBitmap);
        } else {
            Toast.makeText(this, getResources().getString(R.string.error_while_saving), Toast.LENGTH_LONG).show();
            // finish() only schedules the close, so the listeners below are still installed for
            // this instance.
            finish();
        }
        preferences.getBoolean("isAdsDisabled", false);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // Touching the image area deselects all overlays and hides the seek bar. Returning false
        // leaves the event unconsumed for other handlers.
        imageMainLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                clearBorders();
                seekBarLayout.setVisibility(View.GONE);
                return false;
            }
        });
        editorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearBorders();
                seekBarLayout.setVisibility(View.GONE);
                stickerContainer.setVisibility(View.GONE);
                // PhotoEditor receives a mutable copy, so editedBitmap stays unchanged until an OK
                // result replaces it in onActivityResult.
                PhotoEditor.inputBitmap = Effect_Overlay.editedBitmap.copy(Effect_Overlay.editedBitmap.getConfig(), true);
                Intent intent = new Intent(Extra_Modifications.this, PhotoEditor.class);
                intent.setAction(Intent.ACTION_MAIN);
                intent.putExtra("id", "1");
                startActivityForResult(intent, editorRequestCode);
            }
        });
        stickerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearBorders();
                seekBarLayout.setVisibility(View.GONE);
                // Both the tab bar and the thumbnail strip are cleared so showStickerTabs starts
                // from empty containers.
                tabLayout.removeAllViews();
                horizontalLayout.removeAllViews();
                showStickerTabs();
            }
        });
        textButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearBorders();
                seekBarLayout.setVisibility(View.GONE);
                stickerContainer.setVisibility(View.GONE);
                openTextEditor();
            }
        });
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The sticker panel is hidden and every overlay deselected before the capture, so
                // the captured layout holds only the image and its overlays.
                tabLayout.removeAllViews();
                horizontalLayout.removeAllViews();
                clearBorders();
                seekBarLayout.setVisibility(View.GONE);
                stickerContainer.setVisibility(View.GONE);
                final ProgressDialog progressDialogShow = ProgressDialog.show(Extra_Modifications.this, "", getResources().getString(R.string.save_image_), true);
                // The dialog cannot be cancelled, so it stays until the worker thread dismisses
                // it, which is what fires the save below.
                progressDialogShow.setCancelable(false);
                // The layout is captured here, on the UI thread that draws it; the trimming runs
                // off the UI thread. The dialog is dismissed from that thread, and the dismiss
                // listener then does the saving. If the capture fails or shows nothing,
                // processedBitmap is null, and nothing is saved.
                processedBitmap = null;
                try {
                    processedBitmap = captureLayout(imageLayout);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            processedBitmap = Effect_Overlay.cropToOpaque(processedBitmap);
                            // The half-second pause keeps the progress dialog on screen even when
                            // trimming finishes at once. An exception from cropToOpaque leaves
                            // processedBitmap as the untrimmed capture.
                            Thread.sleep(500);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        progressDialogShow.dismiss();
                    }
                }).start();
                progressDialogShow.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        if (processedBitmap != null) {
                            // logoLayout is made visible only for its own drawing-cache capture,
                            // then set back to INVISIBLE.
                            logoLayout.setVisibility(View.VISIBLE);
                            logoLayout.setDrawingCacheEnabled(true);
                            Bitmap bitmapDrawingCache = Bitmap.createBitmap(logoLayout.getDrawingCache());
                            logoLayout.setDrawingCacheEnabled(false);
                            logoLayout.setVisibility(View.INVISIBLE);

                            savedBitmap = processedBitmap;

                            String path = saveImage(savedBitmap);
                            // saveImage has already shown its error toast when it returns null, so
                            // SaveActivity is not opened.
                            if (path == null) {
                                return;
                            }
                            // SaveActivity gets the absolute file path under the "path" extra.
                            Intent intent = new Intent(Extra_Modifications.this, SaveActivity.class);

                            Log.e("path1", path + "");
                            intent.putExtra("path", path);
                            startActivity(intent);
                        } else {
                            Toast.makeText(Extra_Modifications.this, getResources().getString(R.string.error_on_save), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
                // The value is kept in progress so onTouchDown can put the bar back at it when
                // another overlay is touched.
                progress = value;
                // Only the selected (bordered) overlays follow the seek bar
                int childCount = overlayContainer.getChildCount();
                for (int i2 = 0; i2 < childCount; i2++) {
                    View childAt = overlayContainer.getChildAt(i2);
                    if (childAt instanceof TextSticker) {
                        TextSticker textSticker = (TextSticker) childAt;
                        if (textSticker.getBorderVisibility()) {
                            textSticker.applySeekProgress(value);

                        }
                    }
                    if (childAt instanceof StickerView) {
                        StickerView stickerView = (StickerView) childAt;
                        if (stickerView.getBorderVisibility()) {
                            stickerView.applySeekProgress(value);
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
        });
    }

    /**
     * Called by a sticker or text sticker when it is touched. The seek bar is shown every time.
     * Only a change of overlay clears all borders and records the new view. A stored progress of 0
     * is not reapplied, so the bar keeps its current position in that case.
     */
    @Override
    public void onTouchDown(View view) {
        seekBarLayout.setVisibility(View.VISIBLE);
        if (view != this.touchedView) {
            clearBorders();
            this.touchedView = view;
            seekBarLayout.setVisibility(View.VISIBLE);
            if (this.progress != 0) {
                seekBar.setProgress(this.progress);
            }
        }
    }

    /**
     * No action is needed when an overlay is released.
     */
    @Override
    public void onTouchUp(View view) {
    }
}
