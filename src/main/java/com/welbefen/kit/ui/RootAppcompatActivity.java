/*
 * Base activity that passes each lifecycle step to the kit's optional lifecycle callbacks,
 * switches screenshot detection on and off, keeps screen orientation in sync through a rotation
 * observer, and throttles repeated launches. Both launch overrides share startActivityTime and
 * componentName. A launch to the same component within DELAYTIME of the last recorded one is
 * dropped, and only launches without a special transition extra update that record. Screenshot
 * detection runs between onResume and onPause for classes listed in MXConstants.tabMenuActivity,
 * and between onStart and onStop for all others. onCreate must run before onResume and onDestroy,
 * because it creates the rotation observer they use.
 */
package com.welbefen.kit.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.welbefen.kit.MXConstants;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.helper.MXScreenShotHelper;
import com.welbefen.kit.internal.common.contentObserver.RotationObserver;
import com.welbefen.kit.internal.common.util.SaturationUtils;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.internal.im.util.ScreenshotDetectionDelegate;
import com.welbefen.kit.internal.screenlock.BackgroundDetector;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.Arrays;

import unnamed.DownloadManager;

public class RootAppcompatActivity extends AppCompatActivity implements ScreenshotDetectionDelegate.ScreenshotDetectionListener {

	protected static Boolean isSensor;

	private RotationObserver rotationObserver;

	/**
	 * Component of the last recorded launch, read during construction. The throttle check in both
	 * launch methods applies only while it is non-null. When the plain branch records an implicit
	 * intent, this is set back to null, so the next launch is not throttled.
	 */
	private ComponentName componentName = getComponentName();

	/**
	 * Uptime in milliseconds of the last recorded launch. Because it starts at 0, the first launch
	 * passes the throttle whenever device uptime exceeds DELAYTIME.
	 */
	private long startActivityTime = 0;

	/**
	 * Minimum gap in milliseconds between two launches of the same component. It is compared
	 * against SystemClock.uptimeMillis, which does not jump when the wall clock is changed.
	 */
	private final long DELAYTIME = 1000;
	private ScreenshotDetectionDelegate screenshotDetectionDelegate;

	/**
	 * The delegate is built at construction with this activity as both context and listener, so
	 * onScreenCaptured receives its results.
	 */
	public RootAppcompatActivity(){
		screenshotDetectionDelegate = new ScreenshotDetectionDelegate(this,this);
	}
	
	/**
	 * The soft keyboard is hidden through the focused view's window token before finishing; with
	 * no focused view nothing is hidden. Callbacks are told only after super.finish has run.
	 */
	@Override
	public void finish() {
		// 关闭页面前，关闭键盘
		if (getCurrentFocus() != null) {
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}
		super.finish();
		if (MXKit.getInstance().getLifecycleCallbacks() != null) {
			MXKit.getInstance().getLifecycleCallbacks().onActivityFinish(RootAppcompatActivity.this);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (MXKit.getInstance().getLifecycleCallbacks() != null) {
			MXKit.getInstance().getLifecycleCallbacks().onActivityConfigurationChanged(newConfig);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// new Handler() binds to the calling thread's looper, here the main thread, so the
		// observer's notifications arrive on it.
		rotationObserver = new RotationObserver(this,new Handler());
		WindowUtils.setScreenOrientation(this);
		// The window's android.R.id.content container is looked up here, right after
		// super.onCreate, and handed to SaturationUtils rather than any view a subclass inflates
		// later.
		ViewGroup current_content = (ViewGroup) findViewById(android.R.id.content);
		SaturationUtils.getInstance().saturationView(current_content);
		if (MXKit.getInstance().getLifecycleCallbacks() != null) {
			MXKit.getInstance().getLifecycleCallbacks().onActivityCreate(RootAppcompatActivity.this, savedInstanceState);
		}
		MXStatusBarUtils.setupImmersionStatusBar(this, true);
	}

	@Override
	protected void onDestroy() {
		// Callbacks are told before super.onDestroy; the rotation observer from onCreate is
		// stopped after it.
		if (MXKit.getInstance().getLifecycleCallbacks() != null) {
			MXKit.getInstance().getLifecycleCallbacks().onActivityDestroy(RootAppcompatActivity.this);
		}
		super.onDestroy();
		rotationObserver.stopObserver();
		DownloadManager.getInstance(getApplicationContext());
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The check uses the runtime simple class name, so a subclass is matched by its own name,
		// not by this base class.
		String className = getClass().getSimpleName();
		if (Arrays.asList(MXConstants.tabMenuActivity).contains(className)){
			screenshotDetectionDelegate.stopScreenshotDetection();
		}
		if (MXKit.getInstance().getLifecycleCallbacks() != null) {
			MXKit.getInstance().getLifecycleCallbacks().onActivityPause(RootAppcompatActivity.this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		String className = getClass().getSimpleName();
		if (Arrays.asList(MXConstants.tabMenuActivity).contains(className)){
			screenshotDetectionDelegate.startScreenshotDetection();
		}
		// The observer is started on every resume and stopped only in onDestroy. Orientation is
		// applied again here as well as in onCreate.
		rotationObserver.startObserver();
		WindowUtils.setScreenOrientation(this);
		// Cleared on each resume; startActivityForResult sets the same flag to true before it
		// launches.
		BackgroundDetector.getInstance().setDetectorStop(false);// 控制应用在前端

		if (MXKit.getInstance().getLifecycleCallbacks() != null) {
			MXKit.getInstance().getLifecycleCallbacks().onActivityResume(RootAppcompatActivity.this);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The callbacks get outState before super writes the framework's own state into it.
		if (MXKit.getInstance().getLifecycleCallbacks() != null) {
			MXKit.getInstance().getLifecycleCallbacks().onActivitySaveInstanceState(RootAppcompatActivity.this, outState);
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onScreenCaptured(String path) {
		// Each detected screenshot path is passed to the helper for upload, with null as the third
		// argument.
		MXScreenShotHelper.getInstance().uploadScreenshotRecord(this,path,null);
	}

	@Override
	public void onScreenCapturedWithDeniedPermission() {

	}

	@Override
	protected void onStart() {
		String className = getClass().getSimpleName();
		// This is the inverse of the onResume/onPause check, so each class uses exactly one
		// start/stop pair for detection.
		if (!Arrays.asList(MXConstants.tabMenuActivity).contains(className)){
			screenshotDetectionDelegate.startScreenshotDetection();
		}
		if (MXKit.getInstance().getLifecycleCallbacks() != null) {
			MXKit.getInstance().getLifecycleCallbacks().onActivityStart(RootAppcompatActivity.this);
		}
		super.onStart();
	}

	@Override
	protected void onStop() {
		String className = getClass().getSimpleName();
		if (!Arrays.asList(MXConstants.tabMenuActivity).contains(className)){
			screenshotDetectionDelegate.stopScreenshotDetection();
		}
		if (MXKit.getInstance().getLifecycleCallbacks() != null) {
			MXKit.getInstance().getLifecycleCallbacks().onActivityStop(RootAppcompatActivity.this);
		}
		super.onStop();
	}

	/**
	 * A launch proceeds when both components are known and either more than DELAYTIME has passed
	 * since the recorded launch or the target differs. Example: a launch of A is recorded at
	 * uptime 5000. Calling again for A at 5600 gives a gap of 600, not more than 1000, with the
	 * same component, so the call is dropped with no callback. At 6100 the gap is 1100 and it
	 * proceeds. Intents with the intent_key_to_image_details or mxkit_pc_login_status extra get a
	 * custom transition, applied to the parent activity when there is one, and leave the recorded
	 * time and component unchanged.
	 */
	@Override
	public void startActivity(Intent intent) {
		if (componentName != null && intent.getComponent() != null) {
			if (SystemClock.uptimeMillis() - startActivityTime > DELAYTIME || !intent.getComponent().equals(componentName)) {
				super.startActivity(intent);
				if (intent != null && intent.getBooleanExtra("intent_key_to_image_details", false)) {
					if (getParent() != null) {
						getParent().overridePendingTransition(R.anim.slider_in_for_image, R.anim.slide_out_for_image);
					} else {
						overridePendingTransition(R.anim.slider_in_for_image, R.anim.slide_out_for_image);
					}
				} else if (intent != null && intent.getBooleanExtra("mxkit_pc_login_status", false)) {
					// 扫码登录页面添加跳转动画
					if (getParent() != null) {
						getParent().overridePendingTransition(R.anim.slide_in_from_bottom, com.welbefen.kit.R.anim.mx_slide_no_anim);
					} else {
						overridePendingTransition(R.anim.slide_in_from_bottom, com.welbefen.kit.R.anim.mx_slide_no_anim);
					}
				} else {
					if (MXKit.getInstance().getLifecycleCallbacks() != null) {
						MXKit.getInstance().getLifecycleCallbacks().onStartActivity(RootAppcompatActivity.this);
					}
					startActivityTime = SystemClock.uptimeMillis();
					componentName = intent.getComponent();
				}
			}
		} else {
			// With either component null there is no throttling; the same transition and recording
			// rules follow. Storing a null intent component keeps the next call in this branch
			// too.
			super.startActivity(intent);
			if (intent != null && intent.getBooleanExtra("intent_key_to_image_details", false)) {
				if (getParent() != null) {
					getParent().overridePendingTransition(R.anim.slider_in_for_image, R.anim.slide_out_for_image);
				} else {
					overridePendingTransition(R.anim.slider_in_for_image, R.anim.slide_out_for_image);
				}
			} else if (intent != null && intent.getBooleanExtra("mxkit_pc_login_status", false)) {
				if (getParent() != null) {
					getParent().overridePendingTransition(R.anim.slide_in_from_bottom, com.welbefen.kit.R.anim.mx_slide_no_anim);
				} else {
					overridePendingTransition(R.anim.slide_in_from_bottom, com.welbefen.kit.R.anim.mx_slide_no_anim);
				}
			} else {
				if (MXKit.getInstance().getLifecycleCallbacks() != null) {
					MXKit.getInstance().getLifecycleCallbacks().onStartActivity(RootAppcompatActivity.this);
				}
				startActivityTime = SystemClock.uptimeMillis();
				componentName = intent.getComponent();
			}
		}
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		// 控制应用在后台
		BackgroundDetector.getInstance().setDetectorStop(true);
		// Any exception from the launch, such as no activity matching the intent, is caught,
		// logged twice and shown as a short toast. On this path only the image-detail extra gets a
		// custom transition; mxkit_pc_login_status is treated like a plain launch.
		try {

			if (componentName != null && intent.getComponent() != null) {
				if (SystemClock.uptimeMillis() - startActivityTime > DELAYTIME || !intent.getComponent().equals(componentName)) {
					super.startActivityForResult(intent, requestCode);
					if (intent != null && intent.getBooleanExtra("intent_key_to_image_details", false)) {
						if (getParent() != null) {
							getParent().overridePendingTransition(R.anim.slider_in_for_image, R.anim.slide_out_for_image);
						} else {
							overridePendingTransition(R.anim.slider_in_for_image, R.anim.slide_out_for_image);
						}
					} else {
						if (MXKit.getInstance().getLifecycleCallbacks() != null) {
							MXKit.getInstance().getLifecycleCallbacks().onStartActivityForResult(RootAppcompatActivity.this);
						}
						startActivityTime = SystemClock.uptimeMillis();
						componentName = intent.getComponent();
					}
				}
			} else {
				super.startActivityForResult(intent, requestCode);
				if (intent != null && intent.getBooleanExtra("intent_key_to_image_details", false)) {
					if (getParent() != null) {
						getParent().overridePendingTransition(R.anim.slider_in_for_image, R.anim.slide_out_for_image);
					} else {
						overridePendingTransition(R.anim.slider_in_for_image, R.anim.slide_out_for_image);
					}
				} else {
					if (MXKit.getInstance().getLifecycleCallbacks() != null) {
						MXKit.getInstance().getLifecycleCallbacks().onStartActivityForResult(RootAppcompatActivity.this);
					}
					startActivityTime = SystemClock.uptimeMillis();
					componentName = intent.getComponent();
				}
			}
		} catch (Exception e) {
			MXLog.e("mx_app_warning", e);
			MXLog.e("TAG", "" + e);
			// ActivityNotFoundException
			if (!TextUtils.isEmpty(intent.getAction()) && "android.intent.action.VIEW".equals(intent.getAction())) {

				// 没有打开文件类型的APP
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// VIEW intents that fail get the resource message about the file not being
						// openable; any other failure gets a fixed English text. Both toasts are
						// posted through runOnUiThread.
						WBSysUtils.toast(RootAppcompatActivity.this, RootAppcompatActivity.this.getString(R.string.mx_toast_can_not_open_this_file), Toast.LENGTH_SHORT);
					}
				});
			} else {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						WBSysUtils.toast(RootAppcompatActivity.this, "Fail To start Activity!", Toast.LENGTH_SHORT);
					}
				});
			}
		}
	}

}
