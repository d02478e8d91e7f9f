/*
 * Lets the user pick one of five blur-style effects for a cropped photo and shows it as an overlay
 * with a soft circular window through which the unfiltered photo stays visible. onCreate fits the
 * cropped image to the screen and sizes the capture layout to match. It then restores the last
 * chosen effect from shared preferences and starts ProcessImageTask. That task renders the chosen
 * effect in the background and, on its first run, the other four as well for the thumbnail row.
 * Touches move the window, the radius seek bar resizes it and the effect buttons swap in a cached
 * effect, and these redraw it through applyCircleMask; under the line effect a touch re-runs the
 * task instead, since that effect is rendered around the touched point. The done button captures
 * the layout as a bitmap, writes it as a JPEG and opens SaveActivity with the file path.
 */
package com.braralia.photoeditor.application.pip;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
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

import com.braralia.photoeditor.application.R;
import com.braralia.photoeditor.application.SaveActivity;
import com.braralia.photoeditor.application.pip.util.FilterFactory;
import com.braralia.photoeditor.application.pip.utils.ImageBlurUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBoxBlurFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGlassSphereFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImagePixelationFilter;

/**
 * Handles its own clicks, touches on the overlay and both seek bars, so onClick and
 * onProgressChanged dispatch on the view id.
 */
public class AdjustEffectsActivityCenter extends Activity implements View.OnClickListener,
		View.OnTouchListener, SeekBar.OnSeekBarChangeListener {

	/**
	 * Centre of the circular window in overlay pixels, which match scaledBitmap's size; both stay
	 * 0 until the first task result centres them.
	 */
	float finalX = 0, finalY = 0;
	/**
	 * Cached results of the five effects at sourceBitmap's full size; they stay null until the
	 * first ProcessImageTask finishes, and the effect buttons reuse them.
	 */
	Bitmap	simpleBitmap, lineBitmap, glassBitmap, boxBitmap,pixelBitmap;

	/**
	 * Set until the first task result arrives, which sets up the radius bar, the centre and the
	 * thumbnails once.
	 */
	boolean firstLoad=true;
	/**
	 * True until one background run has rendered all five effects; later runs rebuild only the
	 * selected one.
	 */
	boolean needsRender=true;
	/**
	 * Both hold the layout captured by the done button; this croppedBitmap is separate from
	 * CropActivity1.croppedBitmap, which is the input.
	 */
	public static Bitmap savedBitmap,croppedBitmap;

	/**
	 * Effect buttons and their labels are paired by index, so highlightFilterButton restyles a
	 * label together with its button.
	 */
	private View[] filterButtons = new View[5];
	private TextView[] filterLabels = new TextView[5];

	/**
	 * Full-size cropped image that every effect is rendered from.
	 */
	Bitmap sourceBitmap;
	static Bitmap lastBitmap;
	/**
	 * Cropped image fitted to the screen by scaleToScreen; every displayed overlay is scaled to
	 * its size.
	 */
	static Bitmap scaledBitmap;
	ImageView overlayImage,previewSimple, previewLine, previewGlass, previewBox,previewPixel;
	SeekBar radiusSeekBar, transparencySeekBar;
	TextView tapToTouchText;
	ImageView backButton, doneButton;
	RelativeLayout footer;
	LinearLayout logoLayout;
	DrawerCircleView drawView;
	ImageView originalView;
	/**
	 * Circle radius in overlay pixels; the start value is replaced by half the radius bar maximum
	 * on the first result.
	 */
	int radius = 250;
	Boolean touched = false,finishOnResume = false;

	Bitmap overlayBitmap;
	float scale = 60;
	static float screenWidth, screenHeight;
	public static Bitmap outputBitmap;
	Bitmap processedBitmap;
	int imageWidth = 0, bitmapHeight = 0;
	/**
	 * Divisor used by computeScale; onCreate replaces it with transparencyBase + 1, which is 2,
	 * before the first call.
	 */
	int sampleRate = 1 + 3;
	/**
	 * overlayAlpha is transparencyBase plus the transparency bar's progress, so the alpha never
	 * falls below 1.
	 */
	int transparencyBase = 1, overlayAlpha = 0;
	SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;
	RelativeLayout captureLayout;
	String mode;
	/**
	 * Cleared while a ProcessImageTask runs and set again at the end of onPostExecute; both places
	 * that start the task check it.
	 */
	boolean taskIdle = true;

	/**
	 * Returns the shorter side of scaledBitmap divided by sampleRate with integer division; with
	 * sampleRate 2 a 1080x720 image gives 360, and a square one uses its width. Without a bitmap
	 * it falls back to bitmapHeight, which is 0 until a bitmap has been measured. applyCircleMask
	 * overwrites scale with its own value on every call.
	 */
	@SuppressLint("LongLogTag")
	private float computeScale() {
		if (scaledBitmap != null) {
			imageWidth = scaledBitmap.getWidth();
			bitmapHeight = scaledBitmap.getHeight();
			if (imageWidth > bitmapHeight) {
				scale = bitmapHeight / sampleRate;
			} else if (bitmapHeight > imageWidth) {
				scale = imageWidth / sampleRate;
			} else if (bitmapHeight == imageWidth) {
				scale = imageWidth / sampleRate;
			}
		} else {
			scale = bitmapHeight / sampleRate;
			Log.e("complete else  <200 , w=" + imageWidth, "h="+bitmapHeight );
		}
		return scale;
	}

	/**
	 * Back closes the screen without saving anything.
	 */
	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK && requestCode == 977) {
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_add_overlays);
		Log.e("adssa","sfdfdf");
		PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		tapToTouchText = (TextView) findViewById(R.id.tap_to_touch);
		// TYPEFACE

		tapToTouchText.setTypeface(ImageBlurUtil.loadTypeface(this, "arial-rounded-mt-bold-591be48a75654.ttf"), Typeface.BOLD);

		backButton = (ImageView) findViewById(R.id.back);
		backButton.setOnClickListener(this);
		drawView = (DrawerCircleView) findViewById(R.id.drawView);
		drawView.setVisibility(View.GONE);
		originalView = (ImageView) findViewById(R.id.imageView);

		captureLayout = (RelativeLayout) findViewById(R.id.complete_image);
		overlayImage = (ImageView) findViewById(R.id.overlay_image);
		radiusSeekBar = (SeekBar) findViewById(R.id.seekbar);
		
		logoLayout = (LinearLayout) findViewById(R.id.logo_ll);
		
		
		footer = (RelativeLayout) findViewById(R.id.footer);
		previewSimple = (ImageView) findViewById(R.id.img1);
		previewLine = (ImageView) findViewById(R.id.img2);
		previewGlass = (ImageView) findViewById(R.id.img3);
		previewBox = (ImageView) findViewById(R.id.img4);
		previewPixel = (ImageView) findViewById(R.id.img5);

		// FILTER BUTTONS
		filterButtons[0] = findViewById(R.id.imag_blur_line);
		filterButtons[1] = findViewById(R.id.imag_blur_simple);
		filterButtons[2] = findViewById(R.id.imag_blur_glassrine);
		filterButtons[3] = findViewById(R.id.imag_blur_box);
		filterButtons[4] = findViewById(R.id.imag_blur_pixl);

		filterLabels[0] = (TextView) findViewById(R.id.txtx2);
		filterLabels[1] = (TextView) findViewById(R.id.txtx1);
		filterLabels[2] = (TextView) findViewById(R.id.txtx3);
		filterLabels[3] = (TextView) findViewById(R.id.txtx4);
		filterLabels[4] = (TextView) findViewById(R.id.txtx5);

		filterButtons[0].setOnClickListener(this);
		filterButtons[1].setOnClickListener(this);
		filterButtons[2].setOnClickListener(this);
		filterButtons[3].setOnClickListener(this);
		filterButtons[4].setOnClickListener(this);
		// Screen size must be known before scaleToScreen and applyCircleMask, which both use it.
		readScreenSize();
		transparencySeekBar = (SeekBar) findViewById(R.id.overlay_transparency);
		// With the maximum at 254, the alpha 1 + progress runs from 1 to 255; progress 170 gives
		// 171, the alpha set on the overlay below.
		transparencySeekBar.setMax(254);
		transparencySeekBar.setProgress(170);

		// scaledBitmap briefly holds the unscaled crop so computeScale can measure it;
		// scaleToScreen then replaces it with the fitted copy.
		Bitmap btmp = CropActivity1.croppedBitmap;
		scaledBitmap=btmp;
		Log.e("bitmap",""+btmp);
		sampleRate = transparencyBase + 1;
		scale = computeScale();
		// The listener is attached after setProgress, so the initial value never reaches
		// onProgressChanged and the starting alpha is set explicitly instead.
		transparencySeekBar.setOnSeekBarChangeListener(this);
		doneButton = (ImageView) findViewById(R.id.done);
		doneButton.setOnClickListener(this);

		
		overlayImage.setAlpha(171);
	// Fits the crop to the screen and, as a side effect, stores the result in scaledBitmap.
	Bitmap fittedBitmap =	scaleToScreen(btmp);
	RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) captureLayout.getLayoutParams();
	Log.e("getWidth","="+fittedBitmap.getWidth());
	Log.e("getHeight","="+fittedBitmap.getHeight());
	
	 // Sizing the capture layout to the fitted image, centred in its parent, makes the later
	 // drawing-cache capture the size of that image.
	 params.width = fittedBitmap.getWidth();
	 params.height = fittedBitmap.getHeight();
	 params.addRule(RelativeLayout.CENTER_IN_PARENT);

	captureLayout.setLayoutParams(params);

	 sourceBitmap =  CropActivity1.croppedBitmap;
	 
		// SHARED PREFERENCES
		prefsEditor = getSharedPreferences("MY_PREFS_NAME", MODE_PRIVATE).edit();
		prefs = getSharedPreferences("MY_PREFS_NAME", MODE_PRIVATE);
		
		String  restoredLine = prefs.getString("line", null);
		String restoredSimple = prefs.getString("simple", null);
		String restoredGlass = prefs.getString("glass", null);
		String restoredBox = prefs.getString("box", null);
		
		// A missing line key means no choice was ever stored, so the line effect is selected and
		// saved. Otherwise the first key holding "yes" wins, and the pixel effect is used when
		// line, simple, glass and box all hold something else.
		if( restoredLine== null) {
			highlightFilterButton(R.id.imag_blur_line);
			prefsEditor.putString("line", "yes");
			prefsEditor.commit();
		}else if(restoredLine.equals("yes")){
			highlightFilterButton(R.id.imag_blur_line);
		}else if(restoredSimple.equals("yes")){
			highlightFilterButton(R.id.imag_blur_simple);
		}else if(restoredGlass.equals("yes")){
			highlightFilterButton(R.id.imag_blur_glassrine);
		}else if(restoredBox.equals("yes")){
			highlightFilterButton(R.id.imag_blur_box);
		}else{
			highlightFilterButton(R.id.imag_blur_pixl);
		}
		
		
	
		// Mode "1" marks the run started here; onPostExecute draws the circle outline only for
		// that mode.
		if(taskIdle){
			new ProcessImageTask().execute("1");
			Log.e("overlay_image", "overlay_image");
			taskIdle=false;
		}
		overlayImage.setOnTouchListener(this);
	}

	/**
	 * Renders the selected effect off the UI thread behind a non-cancelable progress dialog, then,
	 * on the UI thread, scales the result to the on-screen size and masks it. The string argument
	 * is kept in mode.
	 */
	private class ProcessImageTask extends AsyncTask<String, Void, Bitmap> {

		ProgressDialog progressDialog;
		Bitmap result;
		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(AdjustEffectsActivityCenter.this);
			progressDialog.setMessage(getResources().getString(R.string.plzwait ));
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			mode = params[0];
			String restoredSimple = prefs.getString("simple",
					"No name defined");
			String restoredLine = prefs.getString("line",
					"No name defined");
			String restoredGlass = prefs.getString("glass",
					"No name defined");
			String restoredBox = prefs.getString("box",
					"No name defined");
			Log.e("simple",""+restoredSimple);
			Log.e("line",""+restoredLine);
			
			Log.e("glass",""+restoredGlass);
			Log.e("box",""+restoredBox);
			// The default never equals "yes", so a missing key falls through to the next check;
			// when none of the four says "yes", the pixel effect is rendered.
			if (restoredSimple.equals("yes")) {

				simpleBitmap = ImageBlurUtil.blur(
						sourceBitmap, 1, 60);
				 result = simpleBitmap ;
				// The first run also builds every other effect for the preview thumbnails, the line
				// effect at the centre as before any touch. Later runs recompute only the selected
				// effect and leave the cached bitmaps for the others.
				if(needsRender){
				lineBitmap = RadialMaskUtil.applyMask(sourceBitmap,
						sourceBitmap.getWidth() / 2, sourceBitmap.getHeight() / 2, 0.02F);
				glassBitmap = createGlassBitmap();
				boxBitmap = createBoxBitmap();
				pixelBitmap = createPixelBitmap();

				needsRender = false;
				}
			

			} else if (restoredLine
					.equals("yes")) {
				
				Log.e("line",""+sourceBitmap);
				Log.e("finalX",""+finalX);
				Log.e("finalX",""+finalY);
				// A zero in either coordinate, as before the first result, renders the line effect
				// around the image centre. For example, a touch at x 300 on a 720-wide fitted
				// image over a 1440-wide source lands at 600.
				if (finalX != 0 && finalY != 0) {
					// The touch is in the on-screen image's coordinates; sourceBitmap has its own size.
					lineBitmap = RadialMaskUtil.applyMask(sourceBitmap,
							finalX * sourceBitmap.getWidth() / scaledBitmap.getWidth(),
							finalY * sourceBitmap.getHeight() / scaledBitmap.getHeight(), 0.02F);

				} else {
					
					lineBitmap =  RadialMaskUtil.applyMask(
							sourceBitmap, sourceBitmap.getWidth() / 2, sourceBitmap.getHeight() / 2, 0.02F);

				}
				
				// Only this branch depends on the touch point, which is why onTouch re-runs the
				// task for the line effect while the other effects just move the mask.
				result = lineBitmap;
				if(needsRender){
				simpleBitmap = ImageBlurUtil.blur(sourceBitmap, 1, 60);

				Log.e("btmp1",""+result);
				glassBitmap = createGlassBitmap();

				Log.e("btmp2",""+result);

				boxBitmap = createBoxBitmap();

				Log.e("btmp3",""+result);

				pixelBitmap = createPixelBitmap();
				
				Log.e("btmp4",""+result);

				needsRender=false;
				}
			

			} else if (restoredGlass
					.equals("yes")) {

				glassBitmap = createGlassBitmap();
				   result = glassBitmap;
					if(needsRender){
					simpleBitmap = ImageBlurUtil.blur(
							sourceBitmap, 1, 60);
					lineBitmap = RadialMaskUtil.applyMask(sourceBitmap,
							sourceBitmap.getWidth() / 2, sourceBitmap.getHeight() / 2, 0.02F);
					boxBitmap = createBoxBitmap();
					pixelBitmap = createPixelBitmap();
				
					needsRender=false;
					}
				

			} else if (restoredBox
					.equals("yes")) {

				boxBitmap = createBoxBitmap();
				result = boxBitmap;
				if(needsRender){
				simpleBitmap = ImageBlurUtil.blur(sourceBitmap, 1, 60);

				lineBitmap = RadialMaskUtil.applyMask(sourceBitmap,
						sourceBitmap.getWidth() / 2, sourceBitmap.getHeight() / 2, 0.02F);
				glassBitmap = createGlassBitmap();
				pixelBitmap = createPixelBitmap();

				needsRender=false;
				}
			

			}else{
				pixelBitmap=createPixelBitmap();
				result = pixelBitmap;
				if(needsRender){
				simpleBitmap = ImageBlurUtil.blur(sourceBitmap, 1, 60);
				
				lineBitmap = RadialMaskUtil.applyMask(sourceBitmap,
						sourceBitmap.getWidth() / 2, sourceBitmap.getHeight() / 2, 0.02F);
				glassBitmap = createGlassBitmap();
				boxBitmap = createBoxBitmap();
				needsRender=false;
				}

			}
			return result;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			progressDialog.dismiss();
			// processedBitmap and lastBitmap keep the result at sourceBitmap size; only the
			// displayed copy is scaled to scaledBitmap's size, without filtering, so it lines up
			// with the photo shown under it.
			overlayBitmap = result;
			processedBitmap = result;
			lastBitmap = result;
			Log.e("btmpjjjjj",""+scaledBitmap.getWidth());
			Log.e("btmpjjjjj",""+scaledBitmap.getHeight());
			overlayBitmap= Bitmap.createScaledBitmap(result,scaledBitmap.getWidth(),scaledBitmap.getHeight(), false);
			overlayImage.setImageBitmap(overlayBitmap);
			 if (firstLoad) {
				originalView.setImageBitmap(scaledBitmap);
				
	
				// Both branches give half the overlay height, so the radius bar ends at half the
				// height and starts at a quarter: a 960-pixel-high overlay gives a maximum of 480
				// and a radius of 240.
				int maxRadius = 0;
				if( overlayBitmap.getHeight()/2 > overlayBitmap.getHeight()/2)
					maxRadius=overlayBitmap.getHeight()/2;
				else
				maxRadius= overlayBitmap.getHeight()/2;

				radiusSeekBar.setMax(maxRadius );
				radius = maxRadius /2;
				radiusSeekBar.setProgress(radius);
				// The radius listener is attached only now, once overlayBitmap exists, because its
				// handler masks that bitmap.
				radiusSeekBar.setOnSeekBarChangeListener(AdjustEffectsActivityCenter.this);
				
				// The first window is centred, with integer division first: a 721-pixel-wide
				// overlay gives 360.
				finalX=overlayBitmap.getWidth()/2;
				finalY=overlayBitmap.getHeight()/2;
				applyCircleMask(radius, finalX, finalY);

				previewSimple.setImageBitmap(simpleBitmap);
				previewLine.setImageBitmap(lineBitmap);
				previewGlass.setImageBitmap(glassBitmap);
				previewBox.setImageBitmap(boxBitmap);
				previewPixel.setImageBitmap(pixelBitmap);
				footer.setVisibility(View.VISIBLE);
				firstLoad = false;
			} else {
				// Later runs come from touches under the line effect, so the new render is masked
				// at the touched point with the current radius.
				applyCircleMask(radius, finalX, finalY);
			}
			if (mode.equals("1")) {
				drawView.setVisibility(View.VISIBLE);
				drawView.drawCircle(radius, finalX, finalY, true);
				Log.e("btmpjjjjj1111",""+overlayBitmap.getHeight());
				Log.e("btmpjjjjj11111",""+overlayBitmap.getHeight());
			}
			// Set last, so a touch during the run starts no second task.
			taskIdle=true;

		}
	}

	/**
	 * Runs GPUImage's pixelation filter over sourceBitmap and returns the filtered bitmap. The
	 * value given to FilterFactory.FilterRunner.adjust is applied to the filter before rendering.
	 * Called only from doInBackground, so this work happens off the UI thread.
	 */
	private Bitmap createPixelBitmap() {
		GPUImage gpuImage = new GPUImage(this);
		GPUImagePixelationFilter pixelationFilter = new GPUImagePixelationFilter();
		gpuImage.setFilter(pixelationFilter);
		new FilterFactory.FilterRunner(pixelationFilter).adjust(10);
		gpuImage.requestRender();

		return gpuImage.getBitmapWithFilterApplied(sourceBitmap);
	}
	/**
	 * Same steps as createPixelBitmap, with a box blur filter and an adjust value of 200.
	 */
	private Bitmap createBoxBitmap() {
		GPUImage gpuImage = new GPUImage(this);
		GPUImageBoxBlurFilter boxBlurFilter = new GPUImageBoxBlurFilter();
		gpuImage.setFilter(boxBlurFilter);

		new FilterFactory.FilterRunner(boxBlurFilter).adjust(200);
		gpuImage.requestRender();
		return gpuImage.getBitmapWithFilterApplied(sourceBitmap);
	}

	/**
	 * Same steps as createPixelBitmap, with a glass sphere filter and an adjust value of 100.
	 */
	private Bitmap createGlassBitmap() {
		GPUImage gpuImage = new GPUImage(this);
		GPUImageGlassSphereFilter glassSphereFilter = new GPUImageGlassSphereFilter();

		gpuImage.setFilter(glassSphereFilter);

		new FilterFactory.FilterRunner(glassSphereFilter).adjust(100);
		gpuImage.requestRender();
		return gpuImage.getBitmapWithFilterApplied(sourceBitmap);

	}
	/**
	 * Matches buttons by view id, so an id outside the five leaves every button in the unselected
	 * style; labels are set white either way.
	 */
	public void highlightFilterButton(int id) {
		for (int i = 0; i < filterButtons.length; i++) {
			if (filterButtons[i].getId() == id) {
				filterButtons[i].setBackgroundResource(R.drawable.crop_buttons);
				filterLabels[i].setTextColor(getResources().getColor(R.color.white));
			} else {
				filterButtons[i].setBackgroundResource(R.drawable.new_crop_btn);
				filterLabels[i].setTextColor(getResources().getColor(R.color.white));
			}
		}
	}

	/**
	 * Stores the display size in pixels in the static fields; onCreate calls it before
	 * scaleToScreen, which fits the image to these values.
	 */
	public void readScreenSize() {

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
	}

	/**
	 * Writes the bitmap as a full-quality JPEG into a folder named after the app under external
	 * storage and returns its absolute path, or null on any exception, which a null bitmap also
	 * causes. The name carries the time to the second, so a second save within the same second
	 * replaces the first file. The media scanner broadcast lets gallery apps list the new file.
	 */
	private String saveBitmapToFile(Bitmap bitmap) {
		File dir = new File(Environment.getExternalStorageDirectory().toString(),"/"+getResources().getString(R.string.app_name));
		dir.mkdirs();
		File f = new File(dir,
				"Image-" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".jpg");
		if (f.exists()) {
			f.delete();
		}
		try (FileOutputStream out = new FileOutputStream(f)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
			out.close();
			Toast.makeText(this, getResources().getString(R.string.image_saved_to)+ " " + f.getAbsolutePath(),Toast.LENGTH_LONG).show();
			sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(f)));
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.i("MAINACTIVITY", "Exception" + ex.getMessage());
			Toast.makeText(this, getResources().getString(R.string.error_on_save), Toast.LENGTH_SHORT).show();
			// No path for a file that was not written, so no save screen opens.
			return null;
		}
		return f.getAbsolutePath();
	}

	@Override
	public void onClick(View view) {
		int viewId = view.getId();
		switch (viewId) {
		case R.id.done:
        
			// Dismissing this dialog is what triggers the save and the move to SaveActivity.
			final ProgressDialog pd = ProgressDialog.show(AdjustEffectsActivityCenter.this, "",
					getResources().getString(R.string.save_image_), true);
			pd.setCancelable(false);
			// The layout is captured here, on the UI thread that draws it. A failed capture leaves
			// no bitmap, so no earlier one is saved in its place.
			croppedBitmap = null;
			try {
				captureLayout.setDrawingCacheEnabled(true);
				croppedBitmap = Bitmap.createBitmap(captureLayout.getDrawingCache());
				captureLayout.setDrawingCacheEnabled(false);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The worker waits half a second before dismissing, so the dialog stays up at least
			// that long before the save runs.
			Thread updateUIThread = new Thread(new Runnable(){
				
				public void run() {
					try {
						Thread.sleep(500);
							
					} catch (Exception e) {
						e.printStackTrace();
					}
				
					pd.dismiss();
				}
			});
			
			
			updateUIThread.start();
			// Once the capture is done, save it and open the save screen
			pd.setOnDismissListener(new DialogInterface.OnDismissListener() {
							
				public void onDismiss(DialogInterface dialog) {
						logoLayout.setDrawingCacheEnabled(true);
						Bitmap.createBitmap(logoLayout.getDrawingCache());
						logoLayout.setDrawingCacheEnabled(false);
					
					
					// Both static fields point at the capture, which is null if the capture above
					// failed; saveBitmapToFile then returns null.
					outputBitmap = croppedBitmap;
					savedBitmap = outputBitmap;
					// A failed write gives no path and leaves this screen open.
					String path = saveBitmapToFile(savedBitmap);
					if (path == null) {
						return;
					}
					// SaveActivity gets the file under the extra "path"; this screen is not
					// finished and stays below it.
					Intent nextScreen = new Intent(AdjustEffectsActivityCenter.this, SaveActivity.class);
					Log.e("path2",""+path);
					nextScreen.putExtra("path", path);
					startActivity(nextScreen);
				}
			});
				
			break;
		case R.id.back:
			finish();
			break;
		
		// Each effect button stores "yes" for one of the five keys and "no" for the rest, then
		// commits synchronously so a later task reads the choice. After that it shows the cached
		// bitmap for that effect. The pixel choice is recognised elsewhere by the other four keys
		// not holding "yes".
		case R.id.imag_blur_simple:
			highlightFilterButton(R.id.imag_blur_simple);
			prefsEditor.putString("simple", "yes");
			prefsEditor.putString("line", "no");
			prefsEditor.putString("glass", "no");
			prefsEditor.putString("box", "no");
			prefsEditor.putString("pixl", "no");
			prefsEditor.commit();
			setOverlayBitmap(simpleBitmap);
			break;
		case R.id.imag_blur_line:
			highlightFilterButton(R.id.imag_blur_line);
			
			
			prefsEditor.putString("simple", "no");
			prefsEditor.putString("line", "yes");
			prefsEditor.putString("glass", "no");
			prefsEditor.putString("box", "no");
			prefsEditor.putString("pixl", "no");
			prefsEditor.commit();
			setOverlayBitmap(lineBitmap);
			break;
		case R.id.imag_blur_glassrine:
			highlightFilterButton(R.id.imag_blur_glassrine);
			
			prefsEditor.putString("simple", "no");
			prefsEditor.putString("line", "no");
			prefsEditor.putString("glass", "yes");
			prefsEditor.putString("box", "no");
			prefsEditor.putString("pixl", "no");
			prefsEditor.commit();
			setOverlayBitmap(glassBitmap);
			break;
		case R.id.imag_blur_box:
			highlightFilterButton(R.id.imag_blur_box);
			
			prefsEditor.putString("simple", "no");
			prefsEditor.putString("line", "no");
			prefsEditor.putString("glass", "no");
			prefsEditor.putString("box", "yes");
			prefsEditor.putString("pixl", "no");
			prefsEditor.commit();
			setOverlayBitmap(boxBitmap);
			break;
		case R.id.imag_blur_pixl:
			highlightFilterButton(R.id.imag_blur_pixl);
			
			prefsEditor.putString("simple", "no");
			prefsEditor.putString("line", "no");
			prefsEditor.putString("glass", "no");
			prefsEditor.putString("box", "no");
			prefsEditor.putString("pixl", "yes");
			prefsEditor.commit();
			setOverlayBitmap(pixelBitmap);
			break;
		
		default:
			break;
		}
	}

	/**
	 * Shows a cached effect, scaled to scaledBitmap's size, under the current circle and draws the
	 * outline. A null bitmap, as when a button is tapped before the first task has filled the
	 * cache, shows an error toast and closes the screen.
	 */
	private void setOverlayBitmap(Bitmap chosenBitmap) {
		if (chosenBitmap != null) {
			overlayBitmap = chosenBitmap;
			overlayBitmap = Bitmap.createScaledBitmap(chosenBitmap,scaledBitmap.getWidth(),scaledBitmap.getHeight(), false);
			overlayImage.setImageBitmap(overlayBitmap);
			applyCircleMask(radius, finalX, finalY);
			drawView.setVisibility(View.VISIBLE);
			Log.e("myDrawView", "this.finalX=" + finalX);
			Log.e("myDrawView", "this.finalY=" + finalY);
			drawView.drawCircle(radius, finalX, finalY, true);
		} else {
			Toast.makeText(this, getResources().getString(R.string.error_while_saving), Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	// Cuts a soft-edged circle out of the overlay so the original image shows through it
	private Bitmap applyCircleMask(int radius, float centerX, float centerY) {

		this.radius = radius;
		// The feather width depends only on the screen width: on a 1080-pixel-wide screen the blur
		// radius is 108, whatever the circle radius.
		scale = screenWidth / 10;
		Paint maskedPaint = new Paint();
		maskedPaint.setStyle(Paint.Style.FILL);
		maskedPaint.setMaskFilter(new BlurMaskFilter(scale, BlurMaskFilter.Blur.NORMAL));
		maskedPaint.setAntiAlias(true);
		// A blank canvas of the overlay's size receives the blurred filled circle, opaque inside
		// and fading out across its edge.
		Bitmap circle = Bitmap.createBitmap(overlayBitmap.getWidth(), overlayBitmap.getHeight(), Bitmap.Config.ARGB_8888);

		Canvas maskedCanvas = new Canvas(circle);
		Path circlePath = new Path();
		circlePath.addCircle(centerX, centerY, this.radius, Path.Direction.CW);
		maskedCanvas.drawPath(circlePath, maskedPaint);
		// SRC_OUT keeps the overlay only where the circle is transparent, scaled by one minus the
		// circle's alpha, so the overlay disappears inside the circle and fades back in across the
		// blurred edge. The mask filter is removed so the overlay itself stays sharp.
		maskedPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
		maskedPaint.setMaskFilter(null);
		maskedCanvas.drawBitmap(overlayBitmap, 0, 0, maskedPaint);

		overlayImage.setImageBitmap(circle);
		// The unmasked overlay is returned and kept, so each call cuts the full effect again
		// rather than an already cut copy; callers ignore the return value.
		return overlayBitmap;
	}
	
	/**
	 * Returns a copy fitted to the screen: wide and square images take the screen width, and tall
	 * ones take the screen height unless that makes them wider than the screen, in which case the
	 * width is capped. On a 1080x1920 screen, 2000x1000 gives 1080x540 and 1000x3000 gives
	 * 640x1920. 1000x1200 first comes out 1600 wide, so it is capped to 1080x1296. Sizes are
	 * truncated to whole pixels, and the result also becomes scaledBitmap.
	 */
	private Bitmap scaleToScreen(Bitmap originalBitmap) {

		
		Log.e("Bitmap", "w="+originalBitmap.getWidth());
		Log.e("Bitmap", "h="+originalBitmap.getHeight());
		float originalWidth = originalBitmap.getWidth();
		float originalHeight = originalBitmap.getHeight();
		
		float editedWidth = 0;
		float editedHeight = 0;
		
		float ratio1 = originalWidth / originalHeight;
		float ratio2 = originalHeight / originalWidth;
	
		Log.e("Original Width  " + originalWidth, "Original Height " + originalHeight);
		Log.e("Original Screen Width  " + screenWidth, "Original Screen Height " + screenHeight);
		Log.e(" Original ratio1  " + ratio1, " Originalratio2" + ratio2);
		if (originalWidth > originalHeight) {

			editedWidth = screenWidth;
			editedHeight = editedWidth * ratio2;
			Log.e("ratio1  " + ratio1, "ratio2 " + ratio2);
	
			} else if (originalHeight > originalWidth) {

			editedHeight = screenHeight;
			editedWidth = editedHeight * ratio1;
			if (editedWidth > screenWidth) {
				editedWidth = screenWidth;
				editedHeight = editedWidth * ratio2;
			}
		
			Log.e("ratio1  " + ratio1, "ratio2 " + ratio2);
		} else {
			editedWidth = screenWidth;
			editedHeight = editedWidth * ratio2;
			
		
			Log.e("ratio1  " + ratio1, "ratio2 " + ratio2);
			
		
			
		}
		Bitmap transparentBitmap = Bitmap.createBitmap((int) editedWidth, (int) editedHeight,Bitmap.Config.ARGB_8888);
		
		float scaleX = editedWidth / originalBitmap.getWidth();
		
		float scaleY = editedHeight / originalBitmap.getHeight();
		
		Matrix matrix = new Matrix();
		
		// Scaling the canvas and drawing at 0,0 with bitmap filtering gives a smoothed resize,
		// unlike the unfiltered createScaledBitmap used for the overlays.
		matrix.setScale(scaleX, scaleY, 0f, 0f);
		
		Canvas transparentCanvas = new Canvas(transparentBitmap);
	
		transparentCanvas.setMatrix(matrix);
		
		Paint p = new Paint(Paint.FILTER_BITMAP_FLAG);
		
		transparentCanvas.drawBitmap(originalBitmap,0,0,p);
		
		scaledBitmap = transparentBitmap;
	
		return scaledBitmap;
	
		}
	/**
	 * Every event, moves included, replaces the circle centre with the touch position in the
	 * overlay view.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {

		finalX = event.getX();
		finalY = event.getY();
		String restoredSimple = prefs.getString("simple",
				"No name defined");
		String restoredLine = prefs.getString("line",
				"No name defined");
		String restoredGlass = prefs.getString("glass",
				"No name defined");
		String restoredBox = prefs.getString("box",
				"No name defined");
		if (!restoredSimple.equals("yes")) {

			// Under the line effect the render depends on the point, so the task re-runs and masks
			// in onPostExecute. A touch arriving while a run is busy starts no task, but its point
			// still replaces the centre.
			if (restoredLine.equals("yes")) {
				if(taskIdle){
					new ProcessImageTask().execute("");
					taskIdle=false;
				}				

			} else if (restoredGlass.equals("yes")) {
				// The other effects do not depend on the point, so only the mask moves.
				applyCircleMask(radius, finalX, finalY);

			} else if (restoredBox.equals("yes")) {
				applyCircleMask(radius, finalX, finalY);
				

			}else {
				applyCircleMask(radius, finalX, finalY);

			}

		} else {
			applyCircleMask(radius, finalX, finalY);

		}
		touched = true;
		if (touched) {
		}

		// The outline is drawn only when the finger lifts; returning true keeps the move and up
		// events coming to this listener.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			drawView.setVisibility(View.VISIBLE);
			Log.e("myDrawView2dddd", "this.finalX=" + finalX);
			Log.e("myDrawView2ddd", "this.finalY=" + finalY);
			drawView.drawCircle(radius, finalX, finalY, true);
		}

		return true;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

		switch (seekBar.getId()) {

		case R.id.overlay_transparency:
			// Progress 0 to 254 maps to alpha 1 to 255.
			overlayAlpha = transparencyBase + progress;
			overlayImage.setAlpha(overlayAlpha);
			break;
		case R.id.seekbar:
			// Dragging the radius bar redraws the outline and the mask on every change.
			radius = progress;
			drawView.setVisibility(View.VISIBLE);
			Log.e("myDrawView1", "this.finalX=" + finalX);
			Log.e("myDrawView1", "this.finalY=" + finalY);
			drawView.drawCircle(radius, finalX, finalY, false);
			applyCircleMask(radius, finalX, finalY);

			break;
		}
	
	}


	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	
	}

	/**
	 * Releasing either seek bar hides the outline.
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		drawView.setVisibility(View.GONE);
	}
	/**
	 * When finishOnResume is set, the screen closes as it returns to the front and the flag is
	 * cleared.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (finishOnResume) {
			finish();
			finishOnResume = false;
		}
	}

}
