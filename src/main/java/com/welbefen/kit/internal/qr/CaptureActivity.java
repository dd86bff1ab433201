/*
 * Runs a camera scanning screen that reads QR codes and bar codes, plus a gallery path that
 * decodes a picked image. onCreate wires the views and the tab, tip, gallery and retry listeners.
 * onResume opens the camera at once when a surface already exists, or waits for surfaceCreated.
 * initCamera then builds the CaptureActivityHandler, and onPause tears it down again. A decoded
 * Result enters through handleDecode: it is recorded, beeped and marked on the bitmap, then handed
 * to an external scan listener or to doQRResult. doQRResult either shows the text in a sliding
 * panel (bar-code mode) or opens a URL, native link or web page. isBarScan, lastResult, handler
 * and mControlsOverlayVisible are shared by these paths.
 */
package com.welbefen.kit.internal.qr;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.Browser;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.ResultPoint;
import com.welbefen.kit.MXDataPlugin;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.internal.MXInternalService;
import com.welbefen.kit.api.internal.NativeOperation;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.GalleryActivity;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.plugin.web.MXWebActivity;
import com.welbefen.kit.runtimepermission.PermissionListener;
import com.welbefen.kit.runtimepermission.PermissionRequest;
import com.welbefen.kit.ui.MXStatusBarUtils;
import com.welbefen.kit.ui.appcenter.internal.UrlAppLaunchHelper;
import com.welbefen.kit.utils.ThemeUtils;
import com.welbefen.kit.utils.ZXUtil;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import unnamed.CameraManager;
import unnamed.FileUtils2;
import unnamed.HistoryManager;
import unnamed.PreferenceHelper;
import unnamed.TextViewUtils;

/**
 * 此乃二维码/条形码扫描界面
 */
@Deprecated
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback {

	private static final String TAG = CaptureActivity.class.getSimpleName();
	/**
	 * Passed to MediaPlayer.setVolume for both channels in initBeepSound, on the player's 0.0 to
	 * 1.0 scale.
	 */
	private static final float BEEP_VOLUME = 0.10f;
	/**
	 * Milliseconds handed to Vibrator.vibrate by playBeepSoundAndVibrate when vibrate is true.
	 */
	private static final long VIBRATE_DURATION = 200L;
	private ImageButton leftbutton = null;
	protected TextView system_titleName = null;
	protected TextView scanBarCode;
	protected TextView scanQrCode;
	protected TextView scanGallery;
	protected TextView imageView;
	/**
	 * These static accessors read and write private fields through an explicit activity reference.
	 * The anonymous listeners in onCreate and initAnimations use them.
	 */
	static CaptureActivityHandler getCaptureHandler(CaptureActivity captureActivity) {
		return captureActivity.handler;
	}
	
	static View getNoColorView(CaptureActivity captureActivity) {
		return captureActivity.noColorView;
	}
	
	static View getResultView(CaptureActivity captureActivity) {
		return captureActivity.resultView;
	}
	
	static TextView getScanBarTips(CaptureActivity captureActivity) {
		return captureActivity.scanBarTips;
	}
	
	static String getScanBarTipsUrl(CaptureActivity captureActivity) {
		return captureActivity.scanBarTipsUrl;
	}
	
	/**
	 * The tip click handler calls this to overwrite the stored tip URL with its absolute form.
	 */
	static void setScanBarTipsUrl(CaptureActivity captureActivity, String url) {
		captureActivity.scanBarTipsUrl = url;
	}
	
	static void setLastResult(CaptureActivity captureActivity, Result lastResult){
		captureActivity.lastResult = lastResult;
	}
	
	static void setBarScan(CaptureActivity captureActivity, boolean isBarScan) {
		captureActivity.isBarScan = isBarScan;
	}
    /**
     * True while bar-code mode is selected. doQRResult checks it first and then only shows the
     * text in the result panel, opening nothing.
     */
    private boolean isBarScan = false;
	/**
	 * onResume picks the value from the launch intent's action, and onKeyDown uses it to decide
	 * what Back does.
	 */
	private enum Source {
		NATIVE_APP_INTENT, PRODUCT_SEARCH_LINK, ZXING_LINK, NONE
	}

	private static final Set<ResultMetadataType> DISPLAYABLE_METADATA_TYPES;
	static {
		DISPLAYABLE_METADATA_TYPES = new HashSet<ResultMetadataType>(5);
		DISPLAYABLE_METADATA_TYPES.add(ResultMetadataType.ISSUE_NUMBER);
		DISPLAYABLE_METADATA_TYPES.add(ResultMetadataType.SUGGESTED_PRICE);
		DISPLAYABLE_METADATA_TYPES.add(ResultMetadataType.ERROR_CORRECTION_LEVEL);
		DISPLAYABLE_METADATA_TYPES.add(ResultMetadataType.POSSIBLE_COUNTRY);
	}

	/**
	 * Exists only between a successful initCamera and the next onPause, so every message sender
	 * checks it for null first.
	 */
	private CaptureActivityHandler handler;
	protected ViewfinderView viewfinderView;
	/**
	 * Kept by surfaceCreated and surfaceDestroyed. onResume uses it to choose between opening the
	 * camera now and registering for the surface callback.
	 */
	private boolean hasSurface;
	/**
	 * decodeFormats and characterSet are passed to the CaptureActivityHandler constructor when
	 * initCamera creates it.
	 */
	private Vector<BarcodeFormat> decodeFormats;
	private String characterSet;
	private HistoryManager historyManager;
	private InactivityTimer inactivityTimer;
	private MediaPlayer mediaPlayer;
	private boolean playBeep;
	private boolean vibrate;
	/**
	 * Set by handleDecode and cleared on reset. While it is non-null, Back resets the screen
	 * instead of leaving it.
	 */
	private Result lastResult;
	private View resultView;
	private View noColorView;
	private TextView contentsTextView;
	private Button retryButton;
	private Source source;
	private PermissionRequest permissionRequest;
	private TextView scanBarTips;
	private String scanBarTipsUrl;
	/**
	 * Comes from the INTENT_LAUNTCH_TYPE extra and defaults to 101 (normal). The value 100 makes
	 * handleDecodeInternally send the text to the web scan listener.
	 */
	private int starttype;
	/**
	 * Comes from the "type" extra, default -1. In onResume, 1 selects bar-code mode and 0 selects
	 * QR mode, and the field is then set back to -1 so the choice applies only on the first
	 * resume.
	 */
	private int type;
	private static final int INTENT_LAUNTCH_TYPE_JS = 100;
	private static final int INTENT_LAUNTCH_TYPE_NORMAL = 101;
	private static final String INTENT_LAUNTCH_TYPE = "INTENT_LAUNTCH_TYPE";
	private String sourceUrl;
	/**
	 * True between showControlOverlays and hideControlOverlays. resetStatusView uses it to choose
	 * an animated or an immediate reset.
	 */
	private boolean mControlsOverlayVisible;
	private Animation mSlideBottomDownAnimation;
	private Animation mSlideBottomUpAnimation;

	/**
	 * The extra value 100 equals INTENT_LAUNTCH_TYPE_JS, so onCreate sets starttype to JS mode.
	 * The type argument picks the initial scan mode in onResume.
	 */
	public static void startJSScan(Context context, int type) {
		Intent intent = new Intent(context, CaptureActivity.class);
		intent.putExtra(INTENT_LAUNTCH_TYPE, 100);
		intent.putExtra("type", type);
		context.startActivity(intent);
	}

	ViewfinderView getViewfinderView() {
		return viewfinderView;
	}

	public void drawViewfinder() {
		viewfinderView.drawViewfinder();
	}

	/**
	 * Every close that goes through this override reports onScanCancel to the web scan listener. A
	 * successful JS scan calls super.finish directly so no cancel follows its result.
	 */
	@Override
	public void finish() {
		super.finish();

		if (MXUIEngine.getInstance().getWebManager().getScanListener() != null)
			MXUIEngine.getInstance().getWebManager().getScanListener().onScanCancel();
	}

	public Handler getHandler() {
		return handler;
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// The window feature must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window window = getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setIsAddStatusBarPlaceHolderView(false);
		setContentView(R.layout.mx_qrcode_capture);
		try {
			Intent intent = getIntent();
			// A launch without the extra falls back to normal mode (101).
			starttype = intent.getIntExtra(INTENT_LAUNTCH_TYPE, INTENT_LAUNTCH_TYPE_NORMAL);
		} catch (Exception e) {
			MXLog.e("mx_app_warning", e);
		}

		type = getIntent().getIntExtra("type", -1);
		// Initialises the camera singleton, which the tab listeners, onResume and initCamera later
		// reach through getInstance.
		CameraManager.init(getApplication());
		viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
		resultView = findViewById(R.id.result_layout);
		noColorView = findViewById(R.id.no_color_view);
		contentsTextView = (TextView) findViewById(R.id.contents_text_view);

		system_titleName = (TextView) findViewById(R.id.title_name);
		system_titleName.setText(R.string.scan_qr_code);

		// Push the header below the status bar
		int statusBarHeight = MXStatusBarUtils.getStatusBarHeight(CaptureActivity.this);
		// With the status bar placeholder turned off, the header gets a top margin equal to the
		// status bar height so it is not drawn under the bar.
		RelativeLayout headView = (RelativeLayout)findViewById(R.id.system_head_view);
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) headView.getLayoutParams();
		params.setMargins(0, statusBarHeight, 0, 0);
		headView.setLayoutParams(params);

		//scan tips
		scanBarTips = (TextView) findViewById(R.id.scan_bar_tips);
		leftbutton = (ImageButton) findViewById(R.id.title_left_button);
		leftbutton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		permissionRequest = new PermissionRequest(this);
		imageView = (TextView) findViewById(R.id.qrcode_icon);
		imageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MXInternalService.getInstance(CaptureActivity.this).viewCurrentUserQRCode();
			}
		});
		// An empty or missing stored URL keeps the tip banner hidden in both QR-mode paths below.
		scanBarTipsUrl = PreferenceHelper.getString(this, "mx_scan_tips_url");

		scanQrCode = (TextView) findViewById(R.id.scan_qrcode);
		scanQrCode.setTextColor(ThemeUtils.currentColor(this));
		Drawable mDrawable = getResources().getDrawable(R.drawable.scan_qrcode_icon_selected);
		// SRC_IN tints every opaque pixel of the selected icon with the theme color.
		mDrawable.setColorFilter(ThemeUtils.currentColor(this), PorterDuff.Mode.SRC_IN);
		scanQrCode.setCompoundDrawablesWithIntrinsicBounds(null, mDrawable, null, null);

		if (!TextUtils.isEmpty(scanBarTipsUrl)) {
			SpannableString sstr = new SpannableString(this.getString(R.string.scan_qr_tips));
			// The background span covers the whole tip text, from 0 to its length.
			sstr.setSpan(new BackgroundColorSpan(getResources().getColor(R.color.mx_scan_qr_tips_bg)), 0, sstr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			scanBarTips.setText(sstr);
			scanBarTips.setVisibility(View.VISIBLE);
		} else {
			scanBarTips.setVisibility(View.GONE);
		}

		// The QR tab restores the tip banner rule, resets both tabs' colors and icons, switches
		// the camera and viewfinder out of bar-code mode, and sends message 10007 if a handler
		// exists. It then clears isBarScan.
		scanQrCode.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				if (!TextUtils.isEmpty(scanBarTipsUrl)) {
					scanBarTips.setVisibility(View.VISIBLE);
				} else {
					scanBarTips.setVisibility(View.GONE);
				}

				viewfinderView.setBarCode(false);
				system_titleName.setText(R.string.scan_qr_code);
				scanQrCode.setTextColor(ThemeUtils.currentColor(CaptureActivity.this));
				Drawable mDrawable = getResources().getDrawable(R.drawable.scan_qrcode_icon_selected);
				mDrawable.setColorFilter(ThemeUtils.currentColor(CaptureActivity.this), PorterDuff.Mode.SRC_IN);
				scanQrCode.setCompoundDrawablesWithIntrinsicBounds(null, mDrawable, null, null);

				scanBarCode.setTextColor(getResources().getColor(R.color.mx_white));
				scanBarCode.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.scan_barcode_icon), null, null);

				CameraManager.getInstance().setScanMode(false);

				CaptureActivityHandler handler = getCaptureHandler(CaptureActivity.this);
				if (handler != null) {
					handler.sendEmptyMessage(10007);
				}
				isBarScan = false;
			}
		});
		scanBarCode = (TextView) findViewById(R.id.scan_barcode);

		// The bar-code tab mirrors the QR tab: it always hides the tip, marks the bar-code tab
		// selected, switches the camera to bar-code mode and sets isBarScan.
		scanBarCode.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				scanBarTips.setVisibility(View.GONE);

				viewfinderView.setBarCode(true);
				system_titleName.setText(R.string.scan_bar_code);
				scanBarCode.setTextColor(ThemeUtils.currentColor(CaptureActivity.this));
				Drawable mDrawable = getResources().getDrawable(R.drawable.scan_barcode_icon_selected);
				mDrawable.setColorFilter(ThemeUtils.currentColor(CaptureActivity.this), PorterDuff.Mode.SRC_IN);
				scanBarCode.setCompoundDrawablesWithIntrinsicBounds(null, mDrawable, null, null);

				scanQrCode.setTextColor(getResources().getColor(R.color.mx_white));
				scanQrCode.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.scan_qrcode_icon), null, null);

				CameraManager.getInstance().setScanMode(true);
				CaptureActivityHandler handler = getCaptureHandler(CaptureActivity.this);
				if (handler != null) {
					handler.sendEmptyMessage(10007);
				}

				isBarScan = true;
			}
		});
		//点击打开扫描提示页面
		scanBarTips.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A relative tip URL gets the server host and a slash in front, for example
				// "help/scan.html" becomes host + "/help/scan.html". Because the field is
				// overwritten, later clicks see the "http" prefix and skip this step.
				if(!getScanBarTipsUrl(CaptureActivity.this).substring(0, 4).equals("http")) {
					String serverhostanme = MXKit.getInstance().getKitConfiguration().getServerHost();
					setScanBarTipsUrl(CaptureActivity.this, serverhostanme + "/" + getScanBarTipsUrl(CaptureActivity.this));
				}
				MXWebActivity.loadUrl(CaptureActivity.this, getScanBarTipsUrl(CaptureActivity.this));
			}
		});

		scanGallery = (TextView) findViewById(R.id.scan_gallery);
		scanGallery.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The gallery opens only when the image permission check passes. Request code 21
				// is the one onActivityResult matches.
				if (FileUtils2.checkPermission(CaptureActivity.this, Manifest.permission.READ_MEDIA_IMAGES)) {
					Intent intent = new Intent(CaptureActivity.this, GalleryActivity.class);
					intent.putExtra("is_multi_select", false);
					intent.putExtra("MX_NO_IMAGEEDIT", true);
					startActivityForResult(intent, 21);
				}
			}
		});

		retryButton = (Button) findViewById(R.id.title_right_retry_button);
		retryButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				resetStatusView();
			}
		});
		// Scanning starts with no handler, no result and no surface. The camera is opened later,
		// from onResume or surfaceCreated.
		handler = null;
		lastResult = null;
		hasSurface = false;
		historyManager = new HistoryManager(this);
		historyManager.load();
		// Shut down in onDestroy.
		inactivityTimer = new InactivityTimer(this);
		initAnimations();
	}

	@Override
	protected void onDestroy() {
		inactivityTimer.shutdown();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back from an external SCAN intent returns RESULT_CANCELED. Back while a result is
		// displayed only resets the screen. Any other Back falls through to the default behaviour.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (source == Source.NATIVE_APP_INTENT) {
				setResult(RESULT_CANCELED);
				finish();
				return true;
			} else if ((source == Source.NONE || source == Source.ZXING_LINK) && lastResult != null) {
				resetStatusView();
				return true;
			}
		} else if (keyCode == KeyEvent.KEYCODE_FOCUS || keyCode == KeyEvent.KEYCODE_CAMERA) {

			// Focus and camera keys are consumed so the system does not act on them during
			// scanning.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The order matters: the result is stored and logged to history, the beep plays, the points
	 * are drawn into the bitmap, and only then is the text routed on, since routing may finish the
	 * activity.
	 */
	public void handleDecode(Result rawResult, Bitmap barcode) {
		inactivityTimer.onActivity();
		lastResult = rawResult;
		historyManager.addHistoryItem(rawResult);
		playBeepSoundAndVibrate();
		drawResultPoints(barcode, rawResult);
		handleDecodeInternally(rawResult, barcode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// Any non-OK result returns here, so the intent is only read after a confirmed pick.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}

		if (requestCode == 21) {
			String imagePath = intent.getStringExtra("single_path");
			if (imagePath != null && !"".equals(imagePath)) {
				Bitmap mBitmap = WBSysUtils.createBitmap(imagePath);
				// The picked image's decoded text goes straight to doQRResult, with no history
				// entry, beep or listener step.
				String str = ZXUtil.identifyQRCodeImage(mBitmap);
				doQRResult(str);
			}
		}
	}

	/**
	 * Draws into the given bitmap, which therefore must be mutable for Canvas. The border is inset
	 * 2 px, so a 640x480 bitmap gets the rect (2,2,638,478).
	 */
	private void drawResultPoints(Bitmap barcode, Result rawResult) {
		ResultPoint[] points = rawResult.getResultPoints();
		if (points != null && points.length > 0) {
			Canvas canvas = new Canvas(barcode);
			Paint paint = new Paint();
			paint.setColor(getResources().getColor(R.color.mx_result_image_border));
			paint.setStrokeWidth(3.0f);
			paint.setStyle(Paint.Style.STROKE);
			Rect border = new Rect(2, 2, barcode.getWidth() - 2, barcode.getHeight() - 2);
			canvas.drawRect(border, paint);

			paint.setColor(getResources().getColor(R.color.mx_result_points));
			// Two points are joined by a 4 px line. The UPC_A/EAN_13 branch draws the pairs 0-1
			// and 2-3. Otherwise each point is drawn as a 10 px dot.
			if (points.length == 2) {
				paint.setStrokeWidth(4.0f);
				drawLine(canvas, paint, points[0], points[1]);
			} else if (points.length == 4 && rawResult.getBarcodeFormat().equals(BarcodeFormat.UPC_A) || rawResult.getBarcodeFormat().equals(BarcodeFormat.EAN_13)) {
				drawLine(canvas, paint, points[0], points[1]);
				drawLine(canvas, paint, points[2], points[3]);
			} else {
				paint.setStrokeWidth(10.0f);
				for (ResultPoint point : points) {
					canvas.drawPoint(point.getX(), point.getY(), paint);
				}
			}
		}
	}

	private static void drawLine(Canvas canvas, Paint paint, ResultPoint a, ResultPoint b) {
		canvas.drawLine(a.getX(), a.getY(), b.getX(), b.getY(), paint);
	}

	// Hand the decoded text to a scan listener, or handle it here.
	private void handleDecodeInternally(Result rawResult, Bitmap barcode) {

		// In JS launch mode with a registered web listener, the text goes only to that listener.
		// The plugin listener is tried otherwise: returning true means it consumed the text, while
		// false or no listener sends the text to doQRResult.
		if (starttype == INTENT_LAUNTCH_TYPE_JS && MXUIEngine.getInstance().getWebManager().getScanListener() != null) {
			MXUIEngine.getInstance().getWebManager().getScanListener().onScanResult(rawResult.getText());
			super.finish();
		} else {
			MXDataPlugin.MXScanListener mxScanListener = MXDataPlugin.getInstance().getMXScanListener();
			boolean handleResut = false;
			if (mxScanListener != null) {
				handleResut = mxScanListener.onScanSuccessed(this, rawResult.getText());
			}
			if (!handleResut)
				doQRResult(rawResult.getText());
		}
	}

	/**
	 * 处理二维码中的数据
	 */
	private void doQRResult(String resulttext) {

		// In bar-code mode the text is only displayed. The panel slides up and tapping the dimmed
		// area resets the scan.
		if (isBarScan) {
			contentsTextView.setText(resulttext);
			showControlOverlays();
			noColorView.setVisibility(View.VISIBLE);
			noColorView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					resetStatusView();
				}
			});
			// Consume clicks on the result panel
			resultView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
				}
			});
		} else if (resulttext != null && !"".equals(resulttext)) {
			if (isCustomHandleResult()) {
				handlerResult(resulttext);
			} else if (URLUtil.isValidUrl(resulttext) && resulttext.startsWith(MXKit.getInstance().getKitConfiguration().getServerHost())) {
				// URLs on the configured server host go to ACTION_VIEW with this package as the
				// application id, and the scanner then closes.
				Uri twitter = Uri.parse(resulttext);
				Intent intentUse = new Intent(Intent.ACTION_VIEW, twitter);
				intentUse.putExtra(Browser.EXTRA_APPLICATION_ID, getPackageName());
				startActivity(intentUse);
				finish();
			} else if (resulttext.startsWith("native://")) {
				NativeOperation nativeOperation = new NativeOperation();
				nativeOperation.construct(resulttext);
				nativeOperation.setScenarioId(1201);
				// Scenario 1201 is set before launching. The scanner closes only when launchAnyUrl
				// returns false.
				boolean nativeCall = UrlAppLaunchHelper.getInstance().launchAnyUrl(CaptureActivity.this, nativeOperation, resulttext, null, false);
				if (!nativeCall) {
					finish();
				}
			} else if (resulttext.startsWith("launchApp://")) {
				NativeOperation nativeOperation = new NativeOperation();
				nativeOperation.construct(resulttext);
				// Here the scanner closes only when launch returns true.
				boolean nativeCall = UrlAppLaunchHelper.getInstance().launch(CaptureActivity.this, nativeOperation, null);
				if (nativeCall) {
					finish();
				}
			} else {
				// The viewfinder is hidden before validation, including for text that ends in the
				// toast below.
				viewfinderView.setVisibility(View.GONE);
				boolean isvalidurl = URLUtil.isValidUrl(resulttext);
				if (!isvalidurl) {
					// A non-URL starting with the path separator is appended to the server host
					// and validated again, for example "/apps/list" becomes host + "/apps/list".
					// Any other non-URL text is shown as a long toast and handling stops.
					if (resulttext.startsWith(File.separator)) {

						String serverhostanme = MXKit.getInstance().getKitConfiguration().getServerHost();
						serverhostanme = serverhostanme + resulttext;
						isvalidurl = URLUtil.isValidUrl(serverhostanme);
						resulttext = serverhostanme;

					} else {
						WBSysUtils.toast(CaptureActivity.this, resulttext, Toast.LENGTH_LONG);
						return;
					}
				}
				if (isvalidurl) {
					// For any valid URL, each inner branch falls through to the web activity
					// launch at the end. None of them returns unless the login check fails.
					if (TextViewUtils.isWeixinLink(resulttext)) {
						TextViewUtils.openWeixin(this);
					} else if (resulttext.contains("native_redirect=auto")) {

						try {
							URL url = new URL(resulttext);
							// getFile keeps the path and query, so a URL with
							// "/a/b?native_redirect=auto" on any host becomes the server host +
							// "/a/b?native_redirect=auto".
							resulttext = MXKit.getInstance().getKitConfiguration().getServerHost() + url.getFile();
						} catch (MalformedURLException e) {
							e.printStackTrace();
						}

					} else if (resulttext.contains("scanQRLoginServerUrl=")) {
						String scanQRLoginServerUrl = "scanQRLoginServerUrl=";
						String[] result = resulttext.split(scanQRLoginServerUrl);
						if (result != null && result.length >= 2) {
							String loginServerUrl = result[1];
							try {
				                String decodedLoginServerUrl = URLDecoder.decode(loginServerUrl, "UTF-8");
				                String kitServerUrl = MXKit.getInstance().getKitConfiguration().getServerHost();
				                String vpnServerUrl = MXKit.getInstance().getKitConfiguration().getVpnServerHost(this);
								boolean replicateLoginServerUrl = decodedLoginServerUrl.startsWith(kitServerUrl);
								boolean replicateLoginVpnServerUrl = vpnServerUrl != null && !vpnServerUrl.isEmpty() && decodedLoginServerUrl.startsWith(vpnServerUrl);
								if (!replicateLoginServerUrl && !replicateLoginVpnServerUrl) {
									WBSysUtils.shortToast(this, getString(R.string.scan_login_server_url_check_error));
									return;
								}
                            } catch (Exception e) {
								MXLog.e(TAG,e);
								WBSysUtils.shortToast(this, getString(R.string.scan_login_server_url_check_error));
								return;
                            }

						}
					}

					// Every valid URL that passes the checks above is loaded in the web activity,
					// and the scanner closes.
					Intent loadurl = new Intent(this, MXWebActivity.class);
					loadurl.putExtra("MXKIT_WEB_LAUNCH_URL", resulttext);
					startActivity(loadurl);
					finish();
				}
			}
		}
	}

	private void showControlOverlays() {
		// showAnimationListener makes the panel visible as the slide-up starts.
		resultView.startAnimation(mSlideBottomUpAnimation);
		mControlsOverlayVisible = true;
	}

	private void hideControlOverlays() {
		// hideAnimationListener resets the screen only when the slide-down ends.
		resultView.startAnimation(mSlideBottomDownAnimation);
		mControlsOverlayVisible = false;
	}

	/**
	 * setStatusBarColor exists from API 21, hence the target annotation.
	 */
	@TargetApi(21)
	private void handleStatusBarColor() {
		Window window = getWindow();

		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.addFlags(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

		window.setStatusBarColor(Color.TRANSPARENT);
	}

	public boolean isYoDaoScan() {
		return false;
	}

	/**
	 * 是否需要用户自定义处理层
	 *
	 * @return boolean
	 */
	@Deprecated
	public boolean isCustomHandleResult() {
		// A subclass returning true sends every non-empty QR-mode text to handlerResult, ahead of
		// all built-in routing.
		return false;
	}

	/**
	 * 用户自定义处理层
	 */
	@Deprecated
	public void handlerResult(String result) {

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Both the camera preview orientation and the viewfinder overlay are refreshed after
		// rotation, when they exist.
		if (CameraManager.getInstance() != null) {
			CameraManager.getInstance().updatePreviewOrientation();
		}
		if (viewfinderView != null) {
			viewfinderView.invalidate();
		}
	}

	private void playBeepSoundAndVibrate() {
		// The beep plays only when the ringer mode allowed it in onResume and initBeepSound
		// produced a prepared player.
		if (playBeep && mediaPlayer != null) {
			mediaPlayer.start();
		}
		if (vibrate) {
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			vibrator.vibrate(VIBRATE_DURATION);
		}
	}

	/**
	 * When the beep has finished playing, rewind to queue up another one.
	 */
	private final OnCompletionListener beepListener = new OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mediaPlayer) {
			mediaPlayer.seekTo(0);
		}
	};

	@Override
	protected void onPause() {
		super.onPause();

		// Quitting and nulling the handler lets initCamera build a fresh one on the next resume.
		// The camera and the beep player are released so they can be reacquired then.
		if (handler != null) {
			handler.quit();
			handler = null;
		}

		CameraManager.getInstance().closeDriver();

		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// A visible result panel, such as a displayed bar-code result, survives pause and resume
		// without being reset.
		if (resultView.getVisibility() != View.VISIBLE) {
			resetStatusView();
		}
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		// If the surface survived the pause, the camera reopens now. Otherwise surfaceCreated
		// opens it once the surface exists.
		if (hasSurface) {
			initCamera(surfaceHolder);
		} else {
			surfaceHolder.addCallback(this);
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}

		Intent intent = getIntent();
		int type = this.type;
		// The launch-requested mode is applied once, with the same effect as tapping the matching
		// tab.
		if (type == 1) {
			scanBarTips.setVisibility(View.GONE);

			system_titleName.setText(R.string.scan_bar_code);
			scanBarCode.setTextColor(getResources().getColor(R.color.mx_qr_text_selected_color));
			scanBarCode.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.scan_barcode_icon_selected), null, null);

			scanQrCode.setTextColor(getResources().getColor(R.color.mx_white));
			scanQrCode.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.scan_qrcode_icon), null, null);

			viewfinderView.setBarCode(true);
			CameraManager.getInstance().setScanMode(true);
			CaptureActivityHandler handler = getCaptureHandler(CaptureActivity.this);
			if (handler != null) {
				handler.sendEmptyMessage(10007);
			}

			isBarScan = true;
			this.type = -1;
		} else if (type == 0) {

			if (!TextUtils.isEmpty(scanBarTipsUrl)) {
				scanBarTips.setVisibility(View.VISIBLE);
			} else {
				scanBarTips.setVisibility(View.GONE);
			}

			system_titleName.setText(R.string.scan_qr_code);
			scanQrCode.setTextColor(getResources().getColor(R.color.mx_qr_text_selected_color));
			scanQrCode.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.scan_qrcode_icon_selected), null, null);
			CameraManager.getInstance().setScanMode(false);
			viewfinderView.setBarCode(false);
			CaptureActivityHandler handler = getCaptureHandler(CaptureActivity.this);
			if (handler != null) {
				handler.sendEmptyMessage(10007);
			}

			isBarScan = false;
			this.type = -1;
		}
		String action = intent == null ? null : intent.getAction();
		String dataString = intent == null ? null : intent.getDataString();
		if (intent != null && action != null) {
			// Only the ZXing SCAN action marks the launch as an external request and parses its
			// requested formats. Any other launch scans with no format restriction.
			if (action.equals("com.google.zxing.client.android.SCAN")) {
				source = Source.NATIVE_APP_INTENT;
				decodeFormats = DecodeFormatParser.parse(intent);
			} else {
				source = Source.NONE;
				decodeFormats = null;
			}
			characterSet = intent.getStringExtra("CHARACTER_SET");
		} else {
			source = Source.NONE;
			decodeFormats = null;
			characterSet = null;
		}

		playBeep = true;
		AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
		// The beep is allowed only in normal ringer mode. Silent and vibrate modes mute it.
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			playBeep = false;
		}

		vibrate = false;
		initBeepSound();
	}

	private void initAnimations() {
		// At the end of the slide-down, the panel and dimmed view are hidden, the viewfinder is
		// restored, the result is cleared, and message 10007 is sent if a handler exists.
		Animation.AnimationListener hideAnimationListener = new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				getResultView(CaptureActivity.this).setVisibility(View.GONE);
				getNoColorView(CaptureActivity.this).setVisibility(View.GONE);
				viewfinderView.setVisibility(View.VISIBLE);
				setLastResult(CaptureActivity.this, null);
				CaptureActivityHandler handler = getCaptureHandler(CaptureActivity.this);
				if (handler != null) {
					handler.sendEmptyMessage(10007);
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		};
		Animation.AnimationListener showAnimationListener = new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				getResultView(CaptureActivity.this).setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		};
		mSlideBottomDownAnimation = AnimationUtils.loadAnimation(this, R.anim.mx_slide_bottom_down);
		mSlideBottomDownAnimation.setAnimationListener(hideAnimationListener);

		mSlideBottomUpAnimation = AnimationUtils.loadAnimation(this, R.anim.mx_slide_bottom_up);
		mSlideBottomUpAnimation.setAnimationListener(showAnimationListener);
	}

	public void resetStatusView() {
		// Both paths reach the same end state. The animated path finishes inside
		// hideAnimationListener's onAnimationEnd.
		if (mControlsOverlayVisible) {
			hideControlOverlays();
		} else {
			resultView.setVisibility(View.GONE);
			noColorView.setVisibility(View.GONE);
			viewfinderView.setVisibility(View.VISIBLE);
			lastResult = null;
			if (handler != null) {
				handler.sendEmptyMessage(10007);
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Camera permission is requested on every start. Denial or a rationale shows a dialog,
		// while a grant needs no action because the surface callbacks open the camera.
		String[] permissions = {
				Manifest.permission.CAMERA

		};
		permissionRequest.requestPermissions(permissions, new PermissionListener() {
			@Override
			public void onGranted() {

			}

			@Override
			public void onDenied(List<String> deniedPermissions) {
				PermissionRequest.showDialog(CaptureActivity.this, PermissionRequest.deniedPermissionToMsg(deniedPermissions));
			}

			@Override
			public void onShouldShowRationale(List<String> deniedPermissions) {
				PermissionRequest.showDialog(CaptureActivity.this, PermissionRequest.deniedPermissionToMsg(deniedPermissions));
			}
		});

	}

	private void initCamera(SurfaceHolder surfaceHolder) {
		// If opening fails, the error is logged and no handler is created, so no decoding runs
		// until a later resume succeeds.
		try {
			CameraManager.getInstance().openDriver(surfaceHolder);
		} catch (IOException ioe) {
			MXLog.e(TAG,ioe);
			return;
		} catch (RuntimeException e) {

			MXLog.w(TAG, "Unexpected error initializating camera", e);
			return;
		}
		// A handler that already exists is reused rather than replaced.
		if (handler == null) {
			handler = new CaptureActivityHandler(this, decodeFormats, characterSet);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Guards against opening the camera twice if the callback repeats while the surface is
		// marked present.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Forces the next onResume to wait for a new surface before opening the camera.
		hasSurface = false;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

	}

	private void initBeepSound() {
		// A player is built only when the beep is allowed and none exists. onPause releases it, so
		// each resume rebuilds it.
		if (playBeep && mediaPlayer == null) {
			// Play the beep on the music stream.
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnCompletionListener(beepListener);

			AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.qrcode_completed);
			try {
				mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
				file.close();
				mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
				mediaPlayer.prepare();
			} catch (IOException e) {
				// On a load failure the player is released and nulled, so playBeepSoundAndVibrate
				// skips the sound.
				mediaPlayer.release();
				mediaPlayer = null;
			}
		}
	}

}
