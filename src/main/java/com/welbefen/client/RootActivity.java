/*
 * Base activity for the client's screens: at creation it applies orientation, saturation, status
 * bar and navigation bar styling, and while resumed it watches rotation and controls screenshot
 * blocking and detection. Screens whose simple class name is in MXConstants.tabMenuActivity get
 * screenshot detection between onResume and onPause, and a capture is uploaded only while a user
 * is signed in. startActivity and startActivityForResult drop a repeat launch of the same
 * component within one second and play a slide transition for each launch they let through.
 * handleApp2AppIntent routes share and SSO requests from another app, reading the payload from the
 * ObjectHolder singleton.
 */
package com.welbefen.client;

import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import cn.seldato.skin.manager.base.BaseFragmentActivity;

import com.welbefen.kit.MXConstants;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.callback.MXApiCallback;
import com.welbefen.kit.helper.MXScreenShotHelper;
import com.welbefen.kit.internal.common.contentObserver.RotationObserver;
import com.welbefen.kit.internal.common.util.SaturationUtils;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.internal.im.util.ScreenshotDetectionDelegate;
import com.welbefen.kit.ui.MXStatusBarUtils;
import com.welbefen.kit.utils.logutils.MXLog;
import com.umeng.analytics.MobclickAgent;

import java.util.Arrays;
import java.util.List;

import unnamed.AppUtils;
import unnamed.ObjectHolder;

public class RootActivity extends BaseFragmentActivity implements ScreenshotDetectionDelegate.ScreenshotDetectionListener {
    private RotationObserver rotationObserver;
    /**
     * Set from getComponentName() during construction; while it is null, every launch passes the
     * debounce check.
     */
    private ComponentName lastComponent = getComponentName();
    private long lastStartTime = 0;
    /**
     * Milliseconds, compared against differences of SystemClock.uptimeMillis.
     */
    private final long launchDebounceMillis = 1000;
    /**
     * Read only in onCreate, so a subclass must call setImmersionStatusBar before super.onCreate
     * for it to take effect.
     */
    private boolean immersionStatusBar = true;
    /**
     * Uses this activity as both context and listener; detection is started only for tab menu
     * screens.
     */
    private ScreenshotDetectionDelegate screenshotDetector = new ScreenshotDetectionDelegate(this,this);

    /**
     * Finishes with the reverse of the slide used when launching.
     */
    protected void finishWithTransition() {
        super.finish();
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
    }

    /**
     * Payload types by dataType: String for 0, 4, 8, 9 and 10; Uri for 1, 3 and 5; List for 2, 6,
     * 12 and 13; String[] for 7; 11 takes appId and package_name from the intent instead. A
     * payload of the wrong type throws ClassCastException at the cast.
     */
    protected void handleApp2AppIntent() {
        boolean isApp2App = getIntent().getBooleanExtra("start_type_app2app", false);
        int dataType = getIntent().getIntExtra("app2app_data_type", -1);
        if (isApp2App && dataType != -1) {
            switch (dataType) {
                case 0:
                    MXAPI.getInstance(this).shareTextToChat(this, (String) ObjectHolder.getInstance().getValue());
                    break;
                case 1:
                    MXAPI.getInstance(this).shareImageToChat(this, (Uri) ObjectHolder.getInstance().getValue());
                    break;
                case 2:
                    MXAPI.getInstance(this).shareImagesToChat(this, (List) ObjectHolder.getInstance().getValue());
                    break;
                case 3:
                    MXAPI.getInstance(this).shareToMail(this, (Uri) ObjectHolder.getInstance().getValue());
                    break;
                case 4:
                    MXAPI.getInstance(this).shareTextToCircle(this, (String) ObjectHolder.getInstance().getValue());
                    break;
                case 5:
                    MXAPI.getInstance(this).shareImageToCircle(this,
                            (Uri) ObjectHolder.getInstance().getValue());
                    break;
                case 6:
                    MXAPI.getInstance(this).shareImagesToCircle(this, (List) ObjectHolder.getInstance().getValue());
                    break;
                case 7:
                    String[] chatIdentifiers = (String[]) ObjectHolder.getInstance().getValue();
                    MXAPI.getInstance(this).chat(chatIdentifiers, new MXApiCallback() {
                        @Override
                        public void onSuccess() {
                            finish();
                        }

                        @Override
                        public void onLoading() {

                        }

                        @Override
                        public void onFail(MXError error) {
                            AppUtils.showToastMessage(getApplicationContext(),
                                    error.getMessage(), 0);
                            finish();
                        }
                    });
                    break;
                case 8:
                    String tabSheet = (String) ObjectHolder.getInstance().getValue();
                    Intent intent = new Intent(this, ClientTabActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("app2app_tab_sheet", tabSheet);
                    startActivity(intent);
                    break;
                case 9:
                    String fileToChat = (String) ObjectHolder.getInstance().getValue();
                    MXAPI.getInstance(this).shareFileToChat(this, fileToChat);
                    break;
                case 10:
                    String fileCircle = (String) ObjectHolder.getInstance().getValue();
                    MXAPI.getInstance(this).shareFileToCircle(this, fileCircle);
                    break;
                case 11:
                    String appId = getIntent().getStringExtra("appId");
                    String packageName = getIntent().getStringExtra("package_name");
                    MXAPI.getInstance(this).startSSOLogin(this, appId, packageName);
                    break;
                case 12:
                    MXAPI.getInstance(this).shareFilesToChat(this, (List) ObjectHolder.getInstance().getValue());
                    break;
                case 13:
                    MXAPI.getInstance(this).shareFilesToCircle(this, (List) ObjectHolder.getInstance().getValue());
                    break;
            }
            // The chat callback finishes the activity itself.
            if (dataType != 7) {
                // An unlisted dataType, such as 14, also reaches here with no action taken.
                finish();
            }
        } else {
            // Without the app-to-app flag, or with dataType -1, the main tab screen opens and this
            // one finishes.
            startActivity(new Intent(this, ClientTabActivity.class));
            finish();
        }
    }

    protected void setImmersionStatusBar(boolean enabled) {
        immersionStatusBar = enabled;
    }

    /**
     * Lets content draw under the status bar: the translucent flag is cleared so the
     * system-bar-background flag and a status bar color of 0, which is fully transparent, take
     * effect, and LAYOUT_STABLE keeps the insets fixed as system bars show or hide.
     */
    protected void applyFullscreenFlags() {
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        int visibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        window.getDecorView().setSystemUiVisibility(visibility);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(0);
    }

    /**
     * Lets a subclass stop detection outside the onPause path.
     */
    protected void disableScreenshotDetection() {
        screenshotDetector.stopScreenshotDetection();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only sets a flag on the app center manager; no layout work happens here.
        MXUIEngine.getInstance().getAppCenterManager().setNeedConfigurationChanged(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The observer is created here, started in onResume and stopped in onDestroy.
        rotationObserver = new RotationObserver(this, new Handler());
        WindowUtils.setScreenOrientation(this);
        View rootView = getWindow().getDecorView();
        // Saturation is applied to the decor view, the root of the whole window.
        SaturationUtils.getInstance().saturationView(rootView);
        if (immersionStatusBar) {
            MXStatusBarUtils.setupImmersionStatusBar(this, true);
        }
        WindowUtils.setNavigationBarColor(this, R.color.bg_grey_light);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        rotationObserver.stopObserver();
        MXAPI.getInstance(getApplicationContext());
    }

    @Override
    protected void onPause() {
        super.onPause();
        String className = getClass().getSimpleName();
        // Detection is stopped only for the screens that started it in onResume.
        if (Arrays.asList(MXConstants.tabMenuActivity).contains(className)) {
            screenshotDetector.stopScreenshotDetection();
        }
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        String className = getClass().getSimpleName();
        if (Arrays.asList(MXConstants.tabMenuActivity).contains(className)) {
            screenshotDetector.startScreenshotDetection();
        }
        // Orientation is applied again on every resume, not only in onCreate.
        rotationObserver.startObserver();
        WindowUtils.setScreenOrientation(this);
        // FLAG_SECURE is added when the API disallows screenshots and is not cleared here; it
        // stays until onWindowFocusChanged clears it.
        if (!MXAPI
                .getInstance(this).isAllowedSceenshot()) {
            getWindow()
                    .addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
        MobclickAgent.onResume(this);
        // Pairs with startActivityForResult, which sets the detector to true before launching;
        // returning here resets it.
        MXKit.getInstance() .setBackgroundDetector(false);
    }

    @Override
    public void onScreenCaptured(String filePath) {
        MXLog.log("mxdebug", "===onScreenCaptured=client==");
        // With no signed-in user, the capture is ignored.
        if (MXAPI.getInstance(this).currentUser() == null) {
            return;
        }
        MXScreenShotHelper.getInstance().uploadScreenshotRecord(this,filePath,null);
    }

    @Override
    public void onScreenCapturedWithDeniedPermission() {

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Applies only when screenshots are allowed: on API 31 (Android 12) and later the window
        // is secured while it lacks focus and unsecured when focus returns.
        if (!WBSysUtils.isAllowedSceenshot()) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if(!hasFocus){
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
            }else{
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
            }
        }
    }

    // Ignores a repeated launch of the same component within the debounce interval.
    @Override
    public void startActivity(Intent intent) {
        // A launch passes when no last component is known, the intent has no explicit component,
        // more than 1000 ms have passed, or the component differs. Example: ClientTabActivity
        // started at 5000 ms and again at 5800 ms gives 800, not over 1000, so the second launch
        // is silently dropped; at 6100 ms (1100) it goes through.
        if (lastComponent == null || intent.getComponent() == null
                || (SystemClock.uptimeMillis() - lastStartTime > launchDebounceMillis
                || !intent.getComponent().equals(lastComponent))) {
            super.startActivity(intent);
            // When the activity is hosted in a parent, the slide is set through the parent.
            if (getParent() != null) {
                getParent().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
            } else {
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
            }
            // Time and component are recorded only for launches that go through, so a dropped
            // launch does not extend the window.
            lastStartTime = SystemClock.uptimeMillis();
            lastComponent = intent.getComponent();
        }
    }
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // Same debounce as startActivity; a dropped launch returns no result for requestCode.
        if (lastComponent == null || intent.getComponent() == null
                || (SystemClock.uptimeMillis() - lastStartTime > launchDebounceMillis
                || !intent.getComponent().equals(lastComponent))) {
            // Marks the background detector before launching; onResume sets it back to false when
            // this screen returns.
            MXKit.getInstance().setBackgroundDetector(true);
            super.startActivityForResult(intent, requestCode);
            if (getParent() != null) {
                getParent().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
            } else {
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
            }
            lastStartTime = SystemClock.uptimeMillis();
            lastComponent = intent.getComponent();
        }
    }
}
