/*
 * Base activity for the kit's screens, hooking each lifecycle step to do three things: publish a
 * step code on lifecycle$, forward the event to MXKit's lifecycle callbacks when they are
 * registered, and start or stop screenshot detection. Window protection is layered: onCreate and
 * onResume can add FLAG_SECURE, and onWindowFocusChanged adds or clears it per screen and focus.
 * Every setContentView overload first styles the status bar from the immersion flags.
 * startActivity and startActivityForResult drop a repeat launch of the same target within one
 * second, then pick a transition from an intent extra. Many choices branch on instanceof checks
 * against concrete subclasses, so behaviour depends on which screen runs.
 */
package com.welbefen.kit.ui;

import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.RequiresApi;

import com.welbefen.kit.MXConstants;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.helper.MXScreenShotHelper;
import com.welbefen.kit.internal.common.ImageDetailsActivity;
import com.welbefen.kit.internal.common.MXAppLoadingActivity;
import com.welbefen.kit.internal.common.StreamingMediaActivity;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.contentObserver.RotationObserver;
import com.welbefen.kit.internal.common.util.SaturationUtils;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.internal.im.ConversationActivity;
import com.welbefen.kit.internal.im.ConversationAtPersonActivity;
import com.welbefen.kit.internal.im.ConversationMessageCameraActivity;
import com.welbefen.kit.internal.im.ConversationReplyToActivity;
import com.welbefen.kit.internal.im.ConversationSecretActivity;
import com.welbefen.kit.internal.im.ConversationSettingActivity;
import com.welbefen.kit.internal.im.IMFullEditActivity;
import com.welbefen.kit.internal.im.util.ScreenshotDetectionDelegate;
import com.welbefen.kit.internal.screenlock.BackgroundDetector;
import com.welbefen.kit.ui.appcenter.MXNewAppCenterActivity;
import com.welbefen.kit.ui.chat.MXChatActivity;
import com.welbefen.kit.ui.chat.MXChatAtActivity;
import com.welbefen.kit.ui.chat.MXChatDelayActivity;
import com.welbefen.kit.ui.chat.MXChatQuickPluginActivity;
import com.welbefen.kit.ui.chat.MXChatVIPActivity;
import com.welbefen.kit.ui.circle.MXCircleActivity;
import com.welbefen.kit.ui.widget.skin.MXThemeSkinPreferenceUtil;
import com.welbefen.kit.utils.logutils.MXLog;

import io.reactivex.subjects.PublishSubject;

import java.util.Arrays;

import unnamed.AuthUpdater;
import unnamed.ChatMessageUtils;
import io.reactivex.subjects.BehaviorSubject;

/**
 * Also acts as the screenshot listener for its own ScreenshotDetectionDelegate, so captures seen
 * while detection runs land in onScreenCaptured.
 */
public class RootActivity extends PlaceholderActivity implements ScreenshotDetectionDelegate.ScreenshotDetectionListener {
    /**
     * Created in onCreate and started in each onResume, but stopped only in onDestroy.
     */
    private RotationObserver rotationObserver;

    /**
     * Sent with every screenshot record; stays null unless a subclass assigns it.
     */
    protected String appName;
    /**
     * Last start-animation code read by startActivity; written only there.
     */
    private int startFlag;
    protected static Boolean isSensor;
    /**
     * Emits 1 once in onDestroy and then completes, so subscribers can end work tied to this
     * screen.
     */
    protected final PublishSubject<Integer> destroy$ = PublishSubject.create();
    /**
     * Carries the current lifecycle step: 0 create, 1 start, 2 resume, 3 pause, 4 stop, 5 destroy.
     * As a BehaviorSubject it replays the latest step to a new subscriber, starting from 0.
     */
    protected final BehaviorSubject<Integer> lifecycle$ = BehaviorSubject
            .createDefault(0);
    /**
     * Target of the last launch that passed the throttle in startActivity or
     * startActivityForResult; compared against the next intent's component.
     */
    private ComponentName componentName = getComponentName();
    /**
     * Uptime in milliseconds of the last throttled launch; 0 until the first one.
     */
    private long startActivityTime = 0;
    /**
     * Throttle window in milliseconds, measured with SystemClock.uptimeMillis.
     */
    private final long DELAYTIME = 1000;
    protected boolean isPreviewFile;

    //是否加状态栏占位布局的状态
    protected boolean mIsAddStatusBarPlaceHolderView = true;

    //是否沉浸式的状态
    protected boolean mIsImmersion = true;

    /**
     * Created in the constructor so it exists before any lifecycle call uses it.
     */
    private ScreenshotDetectionDelegate screenshotDetectionDelegate;

    public RootActivity() {
        super();
        screenshotDetectionDelegate = new ScreenshotDetectionDelegate(this, this);
    }

    /**
     * Colors the status bar from the theme's "group-3" color when immersion is off.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void notImmersionStatusBar() {
        int color = Color.WHITE;
        String colorHex = MXThemeSkinPreferenceUtil.getThemeGroupColor(this, "group-3");
        // Only a 6- or 8-digit hex string is parsed, as RRGGBB or AARRGGBB; any other length keeps
        // white.
        int colorLen = colorHex.length();
        if (colorLen == 6 || colorLen == 8) {
            color = Color.parseColor("#" + colorHex);
        }
        getWindow().setStatusBarColor(color);

        //处理状态栏图标
        if (TextUtils.equals("#ffffffff", String.format("#%08X", (0xFFFFFFFF & color)).toLowerCase())) {
            MXStatusBarUtils.setStatusBarMode(this, true);
        } else {
            MXStatusBarUtils.setStatusBarMode(this, false);
        }
    }

    /**
     * 判断当前页面是否需要设置Secure
     */
    private boolean shouldKeepWindowSecure() {
        //判断是否是秘聊会话窗口
        if (this instanceof ConversationSecretActivity) {
            return true;
        }
        //判断是不是聊天界面和聊天设置界面
        if (!(this instanceof ConversationActivity) && !(this instanceof ConversationSettingActivity)) {
            return false;
        }
        // Reaching here means the screen is a ConversationActivity or ConversationSettingActivity.
        // It stays secure if the open conversation is a secret chat or a secrecy scene, and a null
        // conversation gives false.
        Conversation mConversation = MXUIEngine.getInstance().getChatManager().getCurrentOpenConversation();
        if (mConversation != null && (mConversation.isSecretChat() || ChatMessageUtils.isSecrecyScene(mConversation))) {
            return true;
        }
        return false;
    }

    /**
     * Decides whether onCreate applies the saturation filter to the decor view; the camera and
     * streaming-media screens keep full color.
     */
    private boolean supportMourningMode() {
        if (this instanceof ConversationMessageCameraActivity) {
            return false;
        }

        //不允许视频流播放页面支持灰色模式
        if (this instanceof StreamingMediaActivity) {
            return false;
        }
        return true;
    }

    @Override
    public void finish() {
        // The transition must be set after super.finish to apply to this exit.
        super.finish();
        if (this instanceof ImageDetailsActivity) {
            overridePendingTransition(R.anim.slider_in_for_image, R.anim.slide_out_for_image);
        } else if (this instanceof DeviceLoginStatusActivity) {
            overridePendingTransition(R.anim.mx_slide_no_anim, R.anim.mx_slide_no_anim);
        } else if (this instanceof MXAppLoadingActivity) {
            overridePendingTransition(R.anim.mx_slide_no_anim, R.anim.mx_slide_no_anim);
        } else if (this instanceof MXChatAtActivity) {
            overridePendingTransition(0, R.anim.mx_slide_bottom_down_long_time);
        } else if (this instanceof MXChatVIPActivity) {
            overridePendingTransition(0, R.anim.mx_slide_bottom_down_long_time);
        } else if (this instanceof MXChatDelayActivity) {
            overridePendingTransition(0, R.anim.mx_slide_bottom_down_long_time);
        } else if (this instanceof IMFullEditActivity) {
            overridePendingTransition(0, R.anim.mx_slide_bottom_down_long_time);
        } else if (this instanceof MXChatQuickPluginActivity) {
            overridePendingTransition(0, R.anim.mx_slide_bottom_down_long_time);
        } else if (this instanceof ConversationReplyToActivity) {
            overridePendingTransition(0, R.anim.mx_slide_bottom_down_long_time);
        } else if (this instanceof ConversationAtPersonActivity && getIntent().getBooleanExtra("is_at_select_person", false)) {
            overridePendingTransition(0, R.anim.mx_slide_bottom_down_long_time);
        } else if (MXKit.getInstance().getLifecycleCallbacks() != null) {
            MXKit.getInstance().getLifecycleCallbacks().onActivityFinish(this);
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
        // Replays 0 so subscribers see the create step even though the subject's default is
        // already 0.
        lifecycle$.onNext(0);
        rotationObserver = new RotationObserver(this, new Handler());
        // Orientation is set here and again on each resume, so a change in the system rotation
        // setting is picked up on return.
        setScreenOrientation();
        if (supportMourningMode()) {
            View view = getWindow().getDecorView();
            SaturationUtils.getInstance().saturationView(view);
        }
        if (MXKit.getInstance().getLifecycleCallbacks() != null) {
            MXKit.getInstance().getLifecycleCallbacks().onActivityCreate(this, savedInstanceState);
        }
        // Secures the window for a secrecy-scene conversation, whatever the subclass. Nothing here
        // clears this flag.
        if (ChatMessageUtils.isSecrecyScene(MXUIEngine.getInstance().getChatManager().getCurrentOpenConversation())) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
        WindowUtils.setNavigationBarColor(this, R.color.mx_common_bg);
    }

    @Override
    protected void onDestroy() {
        // Callbacks see the activity before super.onDestroy runs.
        if (MXKit.getInstance().getLifecycleCallbacks() != null) {
            MXKit.getInstance().getLifecycleCallbacks().onActivityDestroy(this);
        }
        super.onDestroy();
        rotationObserver.stopObserver();
        // Both subjects complete here, so any later emission on them is ignored.
        destroy$.onNext(1);
        destroy$.onComplete();
        lifecycle$.onNext(5);
        lifecycle$.onComplete();
        // Removes the AuthUpdater entry keyed by this instance's hash code as a string.
        AuthUpdater.getInstance().remove(String.valueOf(hashCode()));
    }

    @Override
    protected void onPause() {
        super.onPause();
        lifecycle$.onNext(3);
        String clsName=getClass().getSimpleName();
        // Screens listed in MXConstants.tabMenuActivity run screenshot detection only between
        // resume and pause; all others run it between start and stop.
        if (Arrays.asList(MXConstants.tabMenuActivity).contains(clsName)) {
            screenshotDetectionDelegate.stopScreenshotDetection();
        }
        if (MXKit.getInstance().getLifecycleCallbacks() != null) {
            MXKit.getInstance().getLifecycleCallbacks().onActivityPause(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        lifecycle$.onNext(2);
        String clsName = getClass().getSimpleName();
        if (Arrays.asList(MXConstants.tabMenuActivity).contains(clsName)) {
            screenshotDetectionDelegate.startScreenshotDetection();
        }
        // Started on every resume but stopped only in onDestroy.
        rotationObserver.startObserver();
        setScreenOrientation();
        // When screenshots are disallowed, the flag is added on each resume and never cleared in
        // this class.
        if (!WBSysUtils.isAllowedSceenshot()) {
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
        // Re-enables background detection, which startActivityForResult turns off before
        // launching.
        BackgroundDetector.getInstance().setDetectorStop(false);
        if (MXKit.getInstance().getLifecycleCallbacks() != null) {
            MXKit.getInstance().getLifecycleCallbacks().onActivityResume(this);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Callbacks can write to outState before the framework saves its own state.
        if (MXKit.getInstance().getLifecycleCallbacks() != null) {
            MXKit.getInstance().getLifecycleCallbacks().onActivitySaveInstanceState(this, outState);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onScreenCaptured(String path) {
        MXLog.log("mxdebug", "onScreenCaptured");
        // Reports the capture with this screen's appName, which may still be null.
        MXScreenShotHelper.getInstance().uploadScreenshotRecord(this, path, appName);
    }

    @Override
    public void onScreenCapturedWithDeniedPermission() {

    }

    @Override
    protected void onStart() {
        // Detection starts before super.onStart, only for screens not in the tab menu list; onStop
        // stops it for the same set.
        String clsName = getClass().getSimpleName();

        if (!Arrays.asList(MXConstants.tabMenuActivity).contains(clsName)) {
            screenshotDetectionDelegate.startScreenshotDetection();
        }
        if (MXKit.getInstance().getLifecycleCallbacks() != null) {
            MXKit.getInstance().getLifecycleCallbacks().onActivityStart(this);
        }
        super.onStart();
        lifecycle$.onNext(1);
    }

    @Override
    protected void onStop() {
        String clsName = getClass().getSimpleName();
        if (!Arrays.asList(MXConstants.tabMenuActivity).contains(clsName)) {
            screenshotDetectionDelegate.stopScreenshotDetection();
        }
        if (MXKit.getInstance().getLifecycleCallbacks() != null) {
            MXKit.getInstance().getLifecycleCallbacks().onActivityStop(this);
        }
        super.onStop();
        // Emits 4 after super.onStop, whereas detection stops and callbacks fire before it.
        lifecycle$.onNext(4);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        //是否允许截屏，添加防止录屏操作
        if (!WBSysUtils.isAllowedSceenshot()) {
            return;
        }
        // These three screens keep whatever flags other code set, regardless of focus.
        if ((this instanceof MXChatActivity) || (this instanceof MXNewAppCenterActivity) || (this instanceof MXCircleActivity)) {
            return;
        }
        if (shouldKeepWindowSecure()) {
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        } else {
            // On Android 12 (API 31) and above, non-secret screens hide their content while
            // unfocused and allow capture again once focused. Below that level the flag is left
            // unchanged.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (!hasFocus) {
                    this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
                } else {
                    this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
                }
            }
        }
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        // The status bar is styled before the content is set, so setIsImmersion and
        // setIsAddStatusBarPlaceHolderView only take effect if called before setContentView.
        if (mIsImmersion) {
            //设置沉浸式状态栏，添加沉浸式布局
            MXStatusBarUtils.setupImmersionStatusBar(this, mIsAddStatusBarPlaceHolderView);
        } else {
            notImmersionStatusBar();
        }
        super.setContentView(view, params);
    }

    /**
     * Read by each setContentView overload; defaults to true.
     */
    public void setIsAddStatusBarPlaceHolderView(boolean isAddStatusBarPlaceHolderView) {
        this.mIsAddStatusBarPlaceHolderView = isAddStatusBarPlaceHolderView;
    }

    /**
     * When false, setContentView uses the theme-colored status bar instead of the immersive
     * layout.
     */
    public void setIsImmersion(boolean isImmersion) {
        this.mIsImmersion = isImmersion;
    }

    public void setScreenOrientation() {
        WindowUtils.setScreenOrientation(this);
    }

    @Override
    public void startActivity(Intent intent) {

        // dialog 多次调用和频繁切换页面会打开多个页面
        if (componentName == null || intent.getComponent() == null || (SystemClock.uptimeMillis() - startActivityTime) > DELAYTIME || !intent.getComponent().equals(componentName)) {
            super.startActivity(intent);
            // Time and target are recorded only after super.startActivity returns normally.
            startActivityTime = SystemClock.uptimeMillis();
            componentName = intent.getComponent();
            if (null != intent) {
                // The extra picks the transition. Each of the three special codes returns early,
                // so only the default path or an unknown code reaches the onStartActivity
                // callback.
                startFlag = intent.getIntExtra("activity_start_anim", MXConstants.MXActivityStartAnim.ACTIVITY_START_DEFAULT);
                if (startFlag == MXConstants.MXActivityStartAnim.ACTIVITY_START_BOTTOM_TO_TOP) {
                    // When hosted inside a parent activity, the transition is applied through the
                    // parent.
                    if (getParent() != null) {
                        getParent().overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.mx_slide_no_anim);
                    } else {
                        overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.mx_slide_no_anim);
                    }
                    return;
                }
                if (startFlag == MXConstants.MXActivityStartAnim.ACTIVITY_START_ALPHA) {
                    if (getParent() != null) {
                        getParent().overridePendingTransition(R.anim.slider_in_for_image, R.anim.slide_out_for_image);
                    } else {
                        overridePendingTransition(R.anim.slider_in_for_image, R.anim.slide_out_for_image);
                    }
                    return;
                }
                if (startFlag == MXConstants.MXActivityStartAnim.ACTIVITY_START_NONE) {
                    if (getParent() != null) {
                        getParent().overridePendingTransition(R.anim.mx_slide_no_anim, R.anim.mx_slide_no_anim);
                    } else {
                        overridePendingTransition(R.anim.mx_slide_no_anim, R.anim.mx_slide_no_anim);
                    }
                    return;
                }
            }
            if (MXKit.getInstance().getLifecycleCallbacks() != null) {
                MXKit.getInstance().getLifecycleCallbacks().onStartActivity(this);
            }
        }
    }

    @Override
    public void startActivityForResult(final Intent intent, int requestCode) {
        // Turned off before the throttle check, so a dropped repeat launch still stops background
        // detection until the next onResume.
        BackgroundDetector.getInstance().setDetectorStop(true);
        try {
            // Uses the same one-second, same-target throttle as startActivity.
            if (componentName == null || intent.getComponent() == null || (SystemClock.uptimeMillis() - startActivityTime) > DELAYTIME || !intent.getComponent().equals(componentName)) {
                super.startActivityForResult(intent, requestCode);
                startActivityTime = SystemClock.uptimeMillis();
                componentName = intent.getComponent();
                if (null != intent) {
                    final int startAnim = intent.getIntExtra("activity_start_anim", MXConstants.MXActivityStartAnim.ACTIVITY_START_DEFAULT);
                    final boolean isSelectedPerson = intent.getBooleanExtra("is_at_select_person", false);
                    // Unlike startActivity, the bottom-slide animation needs the
                    // is_at_select_person extra too, and there is no no-animation branch, so that
                    // code falls through to the callback.
                    if (startAnim == MXConstants.MXActivityStartAnim.ACTIVITY_START_BOTTOM_TO_TOP && isSelectedPerson) {
                        if (getParent() != null) {
                            getParent().overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.mx_slide_no_anim);
                        } else {
                            overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.mx_slide_no_anim);
                        }
                        return;
                    }
                    if (startAnim == MXConstants.MXActivityStartAnim.ACTIVITY_START_ALPHA) {
                        if (getParent() != null) {
                            getParent().overridePendingTransition(R.anim.slider_in_for_image, R.anim.slide_out_for_image);
                        } else {
                            overridePendingTransition(R.anim.slider_in_for_image, R.anim.slide_out_for_image);
                        }
                        return;
                    }
                }
                if (MXKit.getInstance().getLifecycleCallbacks() != null) {
                    MXKit.getInstance().getLifecycleCallbacks().onStartActivityForResult(this);
                }
            }
        } catch (Exception e) {
            MXLog.e("mx_app_warning", e);
            MXLog.e("TAG", e + "");

            Runnable runnable;
            // A VIEW intent gets the file-cannot-open message; any other action, or none, gets a
            // generic message.
            if(!TextUtils.isEmpty(intent.getAction()) && "android.intent.action.VIEW".equals(intent.getAction())){
                runnable = new Runnable() {
                    @Override
                    public void run() {
                        WBSysUtils.toast(RootActivity.this, getString(R.string.mx_toast_can_not_open_this_file), Toast.LENGTH_SHORT);
                    }
                };
            }else{
                runnable = new Runnable() {
                    @Override
                    public void run() {
                        WBSysUtils.toast(RootActivity.this, "Fail To start Activity!", Toast.LENGTH_SHORT);
                    }
                };
            }

            // Posted to the UI thread so the toast shows even if this runs on another thread.
            runOnUiThread(runnable);
        }

    }

    @Override
    public void setContentView(int layoutResID) {
        // Same status bar handling as the other two overloads, for layouts set by resource id.
        if (mIsImmersion) {
            //设置沉浸式状态栏，添加沉浸式布局
            MXStatusBarUtils.setupImmersionStatusBar(this, mIsAddStatusBarPlaceHolderView);
        } else {
            notImmersionStatusBar();
        }
        super.setContentView(layoutResID);
    }

    @Override
    public void setContentView(View view) {
        // Same status bar handling, for a view added without explicit layout params.
        if (mIsImmersion) {
            //设置沉浸式状态栏，添加沉浸式布局
            MXStatusBarUtils.setupImmersionStatusBar(this, mIsAddStatusBarPlaceHolderView);
        } else {
            notImmersionStatusBar();
        }
        super.setContentView(view);
    }

}
