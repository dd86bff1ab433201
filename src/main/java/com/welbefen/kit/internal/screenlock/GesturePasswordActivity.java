/*
 * Shows a nine-point gesture screen that either checks the stored gesture of the user from
 * MXAPI.currentUser() or takes a new gesture twice and saves it. The static start methods first
 * decide whether the screen is needed at all: an installed GestureInterceptListener can take over,
 * and without a forced verification or a positive needVerifyAuth the caller goes straight on.
 * Inside the activity, currentType is the one state the flow runs on: onGestureInput moves it
 * according to each drawn gesture, and refreshView redraws the tip and the left and right controls
 * and closes the screen in the end states. Wrong attempts and the start time of the counting
 * window are stored per login name through MXSharePreferenceEngine, so they carry across
 * instances. A passed check returns RESULT_OK, calls an app auth listener, or hands off to the
 * screen-lock listener's onStartMainView.
 */
package com.welbefen.kit.internal.screenlock;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.kit.MXConstants;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXCurrentUser;
import com.welbefen.kit.internal.Constant;
import com.welbefen.kit.internal.common.preference.cipher.MXSharePreferenceEngine;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.internal.common.view.RoundImageView;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.ui.MXStatusBarUtils;
import com.welbefen.kit.ui.RootActivity;
import com.welbefen.kit.ui.appcenter.AppCenterManager;
import com.welbefen.kit.ui.widget.GesturePasswordResetPopMenu;
import com.welbefen.kit.ui.widget.MXDialog;
import com.welbefen.kit.ui.widget.NinePointLineView;

import unnamed.PreferenceHelper;

public class GesturePasswordActivity extends RootActivity {

    private static String                    TAG                      = GesturePasswordActivity.class.getSimpleName();

    /**
     * Intent extra keys read in onCreate: the first carries the app parameter, the second decides
     * whether the title bar with its back button is shown.
     */
    public static String                     app_parameter_key        = "INTENT_APP_PARAMETER_KEY";
    public static String                     show_title_bar_key       = "INTENT_SHOW_TITLE_BAR_KEY";

    private NinePointLineView                ninePointLineView;
    private LinearLayout                     ninePointContainer;

    private TextView                         tipText;
 
    private FrameLayout                      leftControl;
    private FrameLayout                      rightControl;
    private TextView                         leftText;
    private TextView                         rightText;

    private LinearLayout                     userInfoLayout;
    private RoundImageView                           avatarView;

    private String                           appParameter;
    private AppCenterManager.AppAuthRequestListener         authRequestListener;

    /**
     * Starts at CHECK_PWD, but initView sets it again before the first refreshView.
     */
    private GesturePwd_Type                  currentType              = GesturePwd_Type.CHECK_PWD;

    /**
     * Read from PWD_SCREEN_MODE_KEY with PWD_SCREEN_MODE_FREE as default; FORCE, BACKGROUND and
     * CANCEL_ONLY block the back key, and CANCEL_ONLY turns the left control into a plain cancel.
     */
    private int                              screenMode               = 0;

    /**
     * Mirrors the stored wrong-attempt count; the lockout checks in onGestureInput read the stored
     * value, not this field.
     */
    private int                              wrongInputCount          = 0;

    /**
     * CHECK_PWD verifies; SET_FIRST and SET_SECOND take the first and the confirming draw;
     * SET_SECOND_ERROR follows a mismatched confirmation; the two END states are final and are
     * acted on in refreshView.
     */
    public static enum GesturePwd_Type {
        CHECK_PWD, SET_FIRST, SET_SECOND, SET_SECOND_ERROR, CHECK_PWD_END, SET_PWD_END;
    }

    /**
     * Passes a null app parameter, so no per-app forced verification and no app auth listener take
     * part.
     */
    public static void start(Context context, int screenMode, int app2appDataType, boolean openChatListFlag, int openChatId, String openAppUrl) {
        startWithAppParameter(context, screenMode, app2appDataType, null, openChatListFlag, openChatId, openAppUrl);
    }

    /**
     * A value of -1 for screenMode or app2appDataType means that extra is left off the intent.
     */
    public static void startWithAppParameter(Context context, int screenMode, int app2appDataType, String appParameter, boolean openChatListFlag, int openChatId, String openAppUrl) {

        MXKit.GestureInterceptListener listener = MXKit.getInstance().getGestureInterceptListener();
        if (listener != null) {
            // A listener that returns true has handled the check itself, and nothing more happens
            // here.
            if (listener.checkGesture(context, screenMode, app2appDataType, appParameter, openChatListFlag, openChatId)) return;
        }

        boolean forceVerify = PasswordEntryHelper.getInstance().isForceVerify(appParameter);
        // The screen is skipped only when no verification is due and the caller is an Activity,
        // because onStartMainView needs one.
        if ( !forceVerify && //
                !PasswordEntryHelper.getInstance().needVerifyAuth(context) && //
                context instanceof Activity) {
            BackgroundDetector.getInstance().setPasswordCheckActive(false);
            MXKit.getInstance().setStartGesturePsd(false);
            
            // With an app parameter the waiting app listener gets success; otherwise the main view
            // opens with hasUnread false.
            if (!TextUtils.isEmpty(appParameter)) {
                AppCenterManager.AppAuthRequestListener listener1 = PasswordEntryHelper.getInstance().getAppAuthRequestListener(appParameter);
                if(listener1 != null) listener1.onSuccess();
            } else { 
                MXKit.MXScreenLockStatusChangeListener lockListener = MXKit.getInstance().getScreenLockSrarusChagneListener();
                if(lockListener != null) lockListener.onStartMainView((Activity) context, false, openChatListFlag, openChatId, openAppUrl);
            }
            return;
        }

        // Verification not due but the context is not an Activity: nothing is started or notified.
        if ( !forceVerify && //
             !PasswordEntryHelper.getInstance().needVerifyAuth(context)) {
            return;
        }

        Intent intent = new Intent(context, GesturePasswordActivity.class);

        if (screenMode != -1) {
            intent.putExtra(MXConstants.MXScreenlock.PWD_SCREEN_MODE_KEY, screenMode);
        }
        if (app2appDataType != -1) {
            // The request's own extras (an SSO request's appId and package_name) go on to onStartMainView.
            if (context instanceof Activity) {
                // Copies every extra of the calling activity's intent first, so the fixed extras
                // put below win on a clash.
                intent.putExtras(((Activity) context).getIntent());
            }
            intent.putExtra("start_type_app2app", true);
            intent.putExtra("app2app_data_type", app2appDataType);

        }
        if (!TextUtils.isEmpty(appParameter)) {
            intent.putExtra(app_parameter_key, appParameter);
        }
        // SINGLE_TOP lets an instance already on top take onNewIntent instead of a new one;
        // NEW_TASK lets a non-Activity context start it.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(MXConstants.MXScreenlock.SHOW_CHAT_LIST_FLAG, openChatListFlag);
        intent.putExtra(MXConstants.MXScreenlock.AUTO_ENTER_CHAT_ID, openChatId);
        intent.putExtra(MXConstants.MXScreenlock.AUTO_OPEN_APP_URL, openAppUrl);
        // Marks the screen as started; onVerifyPassed, the confirmed forget dialog and the skip
        // path above set it back to false.
        MXKit.getInstance().setStartGesturePsd(true);
        context.startActivity(intent);

    }

    /**
     * Side of the square grid, three quarters of the shorter screen side; for 1080 by 1920 pixels
     * that is 1080 * 3 / 4 = 810, multiplied before dividing so integer division drops less.
     */
    private int getNineContainerWH() {
        return Math.min(WindowUtils.getScreenWidth(this), WindowUtils.getScreenHeight(this)) * 3 / 4;
    }

    /**
     * Length of the wrong-attempt window in seconds; replaced in onCreate from PreferenceHelper
     * with the same default, and multiplied by 1000 for the millisecond checks.
     */
    private int                            disableLoginTimeLimit    = 180;

    /**
     * Stored wrong attempts that block further checks; replaced in onCreate with the same default
     * of 5.
     */
    private int                            maxWrongTimes            = 5;

    /**
     * First gesture drawn during setup, compared against the confirming draw; cleared when setup
     * restarts.
     */
    private String                         gesturePassword          = "";

    private GesturePasswordResetPopMenu resetPopMenu             = null;

    private MXCurrentUser                  currentUser              = null;

    /**
     * From the is_reset_password extra: a correct check then leads into setting a new gesture
     * instead of passing.
     */
    private boolean                        isResetPassword          = false;
    /**
     * From the is_cancel_password extra: a correct check ends the screen with RESULT_OK and the
     * change-user control stays hidden.
     */
    private boolean isCancelPassword = false;

    /**
     * Set once an unread broadcast arrives and passed on to onStartMainView.
     */
    private boolean                        hasUnread                = false;

    /**
     * The unread action only sets hasUnread; the finish action closes the screen unless it is
     * already finishing.
     */
    private final android.content.BroadcastReceiver actionReceiver           = new android.content.BroadcastReceiver() {

                                                                                 @Override
                                                                                 public void onReceive(Context context,
                                                                                                       Intent intent) {

                                                                                     String action = intent.getAction();

                                                                                     if (action != null) {

                                                                                         if (action.equals("com.welbefen.kit.dispatch.unread")) {
                                                                                             hasUnread = true;
                                                                                         }

                                                                                         if ("com.welbefen.action.FINISH_AUTH_ACTIVITY".equals(action)) {
                                                                                             if (!isFinishing()) {
                                                                                                 finish();
                                                                                             }
                                                                                         }
                                                                                     }

                                                                                 }
                                                                             };

    private void registerBoradcastReceiver() {
        // 注册一个消息到达的广播接收器，这样当收到新的消息提醒的时候就会收到通知
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.welbefen.kit.dispatch.unread");
        intentFilter.addAction("com.welbefen.action.FINISH_AUTH_ACTIVITY");
        // Senders need the app signature permission returned by MXKit; the receiver is registered
        // as exported and is unregistered in onDestroy.
        registerReceiver(actionReceiver, intentFilter, MXKit.getInstance().getAppSignaturePermission(), null, Context.RECEIVER_EXPORTED);
        
    }

    /**
     * 获取当前用户信息
     */
    private void initView() {
        currentUser = MXAPI.getInstance(this).currentUser();
        // onCreate still goes on to register the receiver after this finish, so onDestroy's
        // unregister has a match.
        if (currentUser == null) {
            this.finish();
            return;
        }
        // 判断初始化是否设置过密码
        if (MXSharePreferenceEngine.isInitGesturePwd(this, currentUser.getLoginName())) {
            currentType = GesturePwd_Type.CHECK_PWD;
        } else {// 第一次设置手势密码
            currentType = GesturePwd_Type.SET_FIRST;
        }
        refreshView();
    }

    /**
     * 根据不同类型刷新视图
     */
    private void refreshView() {

        // Both controls are hidden first and each case shows only what it needs; click listeners
        // are set anew on every refresh.
        leftControl.setVisibility(View.GONE);
        rightControl.setVisibility(View.GONE);
        userInfoLayout.setVisibility(View.VISIBLE);

        if (currentUser != null) {
            ImageLoader.getInstance().displayImage(currentUser.getAvatarUrl(), avatarView, Constant.IMAGE_OPTIONS_DEFAULT_AVATAR);
        }

        switch (currentType) {
            case CHECK_PWD:
                // 显示右侧切换用户
                leftControl.setVisibility(View.VISIBLE);
                // In CANCEL_ONLY the left control only finishes; otherwise it is the forget
                // action, which asks for confirmation first.
                if(screenMode != MXConstants.MXScreenlock.PWD_SCREEN_MODE_CANCEL_ONLY) {
                    leftText.setText(R.string.mx_gesture_password_setting_forget);
                } else {
                    leftText.setText(R.string.mx_cancel);
                }

                tipText.setText(R.string.mx_gesture_password_check);

                leftControl.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // 重新登录
                        if (screenMode != MXConstants.MXScreenlock.PWD_SCREEN_MODE_CANCEL_ONLY) {
                            WBSysUtils.showSystemDialog(GesturePasswordActivity.this, GesturePasswordActivity.this.getString(R.string.mx_alert), GesturePasswordActivity.this.getString(R.string.gesture_password_setting_relogin_tip),
                                    GesturePasswordActivity.this.getString(R.string.mx_ok), GesturePasswordActivity.this.getString(R.string.mx_cancel),
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // After confirming, the wrong count and window time
                                            // are cleared, then resetPassword(false, true) wipes
                                            // the stored gesture settings and tells the listener
                                            // to reset without clearing all.
                                            MXKit.getInstance().setStartGesturePsd(false);
                                            MXSharePreferenceEngine.setGestureInputCount(GesturePasswordActivity.this, currentUser.getLoginName(), 0);
                                            MXSharePreferenceEngine.setGesturePasswordEndTime(GesturePasswordActivity.this, currentUser.getLoginName(), 0L);
                                            resetPassword(false , true);
                                        }
                                    }, new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }, false);
                        } else {
                            finish();
                        }
                    }

                });

                // A cancel request gets no change-user control.
                if (isCancelPassword) break;

                // Change-user is offered only in FORCE and BACKGROUND modes; resetPassword(true,
                // false) leaves stored settings as they are and only calls onReset with isClearAll
                // true.
                if (screenMode == MXConstants.MXScreenlock.PWD_SCREEN_MODE_FORCE || screenMode == MXConstants.MXScreenlock.PWD_SCREEN_MODE_BACKGROUND) {
                    rightControl.setVisibility(View.VISIBLE);
                    rightText.setText(R.string.gesture_password_setting_login_changeuser);
                    rightControl.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            resetPassword(true, false);
                        }

                    });
                    
                } else {
                    rightControl.setVisibility(View.GONE);
                }

                break;

            case SET_FIRST:
                tipText.setVisibility(View.VISIBLE);
                tipText.setText(R.string.gesture_password_setting_first);
                break;

            case SET_SECOND:
                tipText.setVisibility(View.VISIBLE);
                tipText.setText(R.string.gesture_password_setting_second);
                break;

            case SET_SECOND_ERROR:
                tipText.setVisibility(View.VISIBLE);
                tipText.setText(R.string.gesture_password_setting_secondwrong);

                leftControl.setVisibility(View.VISIBLE);
                leftText.setText(R.string.gesture_password_setting_reset);
                leftControl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Restarts setup: drops the first gesture, clears the drawing and goes
                        // back to SET_FIRST.
                        gesturePassword = "";
                        ninePointLineView.finishDraw();
                        currentType = GesturePwd_Type.SET_FIRST;
                        refreshView();
                    }
                });

                break;

            // Reached only from a correct check while isResetPassword is false.
            case CHECK_PWD_END:

                leftControl.setVisibility(View.VISIBLE);
                rightControl.setVisibility(TextUtils.isEmpty(rightText.getText()) ? View.GONE : View.VISIBLE);
                // For a cancel request the screen ends with RESULT_OK here and onVerifyPassed is
                // not called, so no pass time is recorded.
                if(isCancelPassword) {
                    if(getString(R.string.mx_gesture_password_setting_forget).equals(leftText.getText())) rightControl.setVisibility(View.GONE);
                    finishWithResult();
                    break;
                }

                userInfoLayout.setVisibility(View.VISIBLE);
                // 跳转

                if (screenMode == MXConstants.MXScreenlock.PWD_SCREEN_MODE_CANCEL_ONLY) {
                    rightControl.setVisibility(View.GONE);
                }
                // Ends the check: records the pass and hands off to the app listener or the main
                // view.
                onVerifyPassed();

                break;

            case SET_PWD_END:
                tipText.setVisibility(View.VISIBLE);
                tipText.setText(R.string.gesture_password_setting_success);
                // Saving succeeded in onGestureInput before this state is set; the screen returns
                // RESULT_OK.
                finishWithResult();
                WBSysUtils.toast(this, getString(R.string.gesture_password_setting_success), Toast.LENGTH_SHORT);

                break;

            default:
                break;
        }

    }

    /**
     * With forget true, all per-user gesture settings are reset, disabled or switched off before
     * the listener is told; currentUser is non-null here because the controls that call this are
     * set up only after initView found a user.
     */
    public void resetPassword(boolean isClearAll, boolean forget) {
        if (forget) {
            MXSharePreferenceEngine.resetGesturePwd(this, currentUser.getLoginName());

            MXSharePreferenceEngine.disableGesturePwd(this, currentUser.getLoginName());
            MXSharePreferenceEngine.setApkVerity(this, currentUser.getLoginName(), "false");
            MXSharePreferenceEngine.turnOnSecretPasswordProtection(this, currentUser.getLoginName(), false);
            MXSharePreferenceEngine.showGestureTrack(this, currentUser.getLoginName());
        }
        
        MXKit.MXScreenLockStatusChangeListener mxListener = MXKit.getInstance().getScreenLockSrarusChagneListener();
        if(mxListener != null) mxListener.onReset(this,isClearAll);
    }

    /**
     * Takes a drawn gesture as a string; every state rejects fewer than 3 characters with a toast
     * and leaves the state as it was, and every case clears the drawn lines.
     */
    public void onGestureInput(String pwd) {
        
        switch (currentType) {
            // 首次设置手势
            case SET_FIRST:
                if (pwd.length() < 3) {
                    WBSysUtils.toast(this, R.string.gesture_password_setting_error, Toast.LENGTH_SHORT);
                } else {
                    gesturePassword = pwd;
                    currentType = GesturePwd_Type.SET_SECOND;
                    refreshView();
                }
                ninePointLineView.finishDraw();
                break;
            // 再次设置手势
            case SET_SECOND:

                if (pwd.length() < 3) {
                    WBSysUtils.toast(this, R.string.gesture_password_setting_error, Toast.LENGTH_SHORT);
                } else {
                    // A match saves the first gesture and ends setup; a mismatch moves to
                    // SET_SECOND_ERROR but keeps the first gesture, so a later draw can still
                    // match it.
                    if (pwd.equals(gesturePassword)) {
                        // 再次设置密码输入成功保存密码
                        MXSharePreferenceEngine.saveGesturePwd(GesturePasswordActivity.this, currentUser.getLoginName(), gesturePassword);
                        currentType = GesturePwd_Type.SET_PWD_END;
                    } else {
                        currentType = GesturePwd_Type.SET_SECOND_ERROR;
                    }
                }
                ninePointLineView.finishDraw();
                refreshView();
                break;

            case SET_SECOND_ERROR:

                if (pwd.length() < 3) {
                    WBSysUtils.toast(this, R.string.gesture_password_setting_error, Toast.LENGTH_SHORT);
                } else {
                    // A further mismatch keeps SET_SECOND_ERROR; only the left reset control goes
                    // back to SET_FIRST.
                    if (pwd.equals(gesturePassword)) {
                        // 再次设置密码输入成功保存密码
                        MXSharePreferenceEngine.saveGesturePwd(GesturePasswordActivity.this, currentUser.getLoginName(), gesturePassword);
                        currentType = GesturePwd_Type.SET_PWD_END;
                    }
                }

                ninePointLineView.finishDraw();
                refreshView();
                break;

            // 校验手势
            case CHECK_PWD:
                if (pwd.length() < 3) {
                    WBSysUtils.toast(this, R.string.gesture_password_setting_error, Toast.LENGTH_SHORT);
                } else {
                    long now = System.currentTimeMillis();

                    long lastErrorTime = MXSharePreferenceEngine.getGesturePasswordEndTime(this, currentUser.getLoginName());
                    // Window check: if more than the limit has passed since the stored window
                    // start, the count is cleared and a new window starts now. With 180 s, a start
                    // 200000 ms ago gives 200000 > 180000, so the count resets; a stored 0 after a
                    // forget also resets.
                    if (now - lastErrorTime > disableLoginTimeLimit * 1000) {
                        wrongInputCount = 0;
                        MXSharePreferenceEngine.setGestureInputCount(this, currentUser.getLoginName(), 0);
                        MXSharePreferenceEngine.setGesturePasswordEndTime(this, currentUser.getLoginName(), now);
                    }

                    // Read again after the possible reset above.
                    int wrongTimes = MXSharePreferenceEngine.getGestureInputCount(this, currentUser.getLoginName());

                    if (wrongTimes > 0) {
                        if (lastErrorTime - now > disableLoginTimeLimit * 1000) {
                            wrongInputCount = 0;
                            MXSharePreferenceEngine.setGestureInputCount(this, currentUser.getLoginName(), 0);
                        } else {
                            // 手势密码错误次数达到上限时弹出提示
                            if (wrongTimes >= maxWrongTimes) {
                                String message;
                                if(!TextUtils.isEmpty(appParameter)) {
                                    // Format arguments are the attempt limit, the name of the
                                    // gesture method and the window in seconds; the in-app text is
                                    // used when an app parameter is present.
                                    message = getString(R.string.mx_pwd_alert_in_app_message, maxWrongTimes, getString(R.string.mx_pwd_gesture), disableLoginTimeLimit);
                                } else {
                                    message = getString(R.string.mx_pwd_alert_message, maxWrongTimes, getString(R.string.mx_pwd_gesture), disableLoginTimeLimit);
                                }
                                new MXDialog.Builder(this)//
                                        .setMessage(message)//
                                        .setCancelable(false)//
                                        .setPositiveButton(this.getResources().getString(R.string.mx_sure), new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        })//
                                        .create()//
                                        .show();
                                ninePointLineView.finishDraw();
                                refreshView();
                                return;
                            }
                        }
                    }

                    if (MXSharePreferenceEngine.checkGesturePwd(GesturePasswordActivity.this, currentUser.getLoginName(), pwd)) {
                        // 校验密码成功，计数清零
                        wrongInputCount = 0;
                        MXSharePreferenceEngine.setGestureInputCount(this, currentUser.getLoginName(), 0);
                        // In reset mode a correct old gesture opens setup with an empty first
                        // gesture instead of passing.
                        if (isResetPassword) {
                            currentType = GesturePwd_Type.SET_FIRST;
                            gesturePassword = "";
                        } else {
                            currentType = GesturePwd_Type.CHECK_PWD_END;
                        }
                    } else {
                        wrongInputCount = MXSharePreferenceEngine.getGestureInputCount(this, currentUser.getLoginName()) + 1;
                        // The counter is seeded from the stored count, so failures from earlier
                        // instances of this screen are kept.
                        MXSharePreferenceEngine.setGestureInputCount(this, currentUser.getLoginName(), wrongInputCount);

                        WBSysUtils.toast(this, R.string.gesture_password_check_error, Toast.LENGTH_SHORT);
                    }

                }

                // Every CHECK_PWD outcome ends here; refreshView then acts on CHECK_PWD_END or
                // SET_FIRST.
                ninePointLineView.finishDraw();
                refreshView();
                break;
            default:
                Log.e(TAG, "unknown currentType:" + currentType);
        }

    }

    @Override
    public void onBackPressed() {

        // Back is swallowed in these modes, so the screen is left only through its controls or a
        // passed check.
        if (screenMode == MXConstants.MXScreenlock.PWD_SCREEN_MODE_FORCE || screenMode == MXConstants.MXScreenlock.PWD_SCREEN_MODE_BACKGROUND || screenMode == MXConstants.MXScreenlock.PWD_SCREEN_MODE_CANCEL_ONLY) {
            // 不做处理
        } else {
            super.onBackPressed();
        }
    }
 
    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);

        // Recomputes the square grid size for the new screen width and height after rotation.
        int wh = getNineContainerWH();

        // 九个点组成的容器的宽高一样
        LinearLayout.LayoutParams ninePointLayoutParams = new LinearLayout.LayoutParams(wh, wh);
        ninePointLineView.setLayoutParams(ninePointLayoutParams);
        ninePointLineView.invalidate();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView; Android throws once content has been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.mx_system_gesture_pwd);
        screenMode = getIntent().getIntExtra(MXConstants.MXScreenlock.PWD_SCREEN_MODE_KEY, MXConstants.MXScreenlock.PWD_SCREEN_MODE_FREE);
        isResetPassword = getIntent().getBooleanExtra("is_reset_password", false);
        isCancelPassword = getIntent().getBooleanExtra("is_cancel_password", false);
        appParameter = getIntent().getStringExtra(app_parameter_key);
        if(!TextUtils.isEmpty(appParameter)) {
            // The app listener moves from PasswordEntryHelper to this instance, which calls it in
            // onVerifyPassed.
            authRequestListener = PasswordEntryHelper.getInstance().getAppAuthRequestListener(appParameter);
            PasswordEntryHelper.getInstance().removeAppAuthRequestListener(authRequestListener);
        }

        View titleView = findViewById(R.id.system_title);
        if (getIntent().getBooleanExtra(show_title_bar_key, false)) {
            titleView.setVisibility(View.VISIBLE);
            findViewById(R.id.mx_system_title_divide_view).setVisibility(View.GONE);

            TextView title = (TextView) findViewById(R.id.title_name);
            title.setText(R.string.mx_gesture_password);

            ImageButton backbtn = (ImageButton) findViewById(R.id.title_left_button);
            // This back button finishes the screen in every mode, even where the back key is
            // swallowed.
            backbtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    GesturePasswordActivity.this.finish();
                }
            });
        } else {
            titleView.setVisibility(View.GONE);

            int titleColor = getResources().getColor(R.color.mx_white);
            MXStatusBarUtils.setStatusBarViewColorInt(this, titleColor);
            MXStatusBarUtils.setStatusBarMode(this, true);
        }

        ninePointContainer = (LinearLayout) findViewById(R.id.nine_icon);

        // 九个点组成的容器的宽高一样
        ninePointLineView = new NinePointLineView(this);
        LinearLayout.LayoutParams ninePointLayoutParams = new LinearLayout.LayoutParams(getNineContainerWH(), getNineContainerWH());
        ninePointLayoutParams.gravity = Gravity.CENTER;
        ninePointContainer.addView(ninePointLineView, ninePointLayoutParams);

        tipText = (TextView) findViewById(R.id.textTip);

        leftControl = (FrameLayout) findViewById(R.id.left_control);
        rightControl = (FrameLayout) findViewById(R.id.right_control);

        leftText = (TextView) findViewById(R.id.left_text_value);
        rightText = (TextView) findViewById(R.id.right_text_value);

        userInfoLayout = (LinearLayout) findViewById(R.id.userinfo_layout);
        avatarView = (RoundImageView) findViewById(R.id.my_avatar);

        // Both limits are read before initView and before any gesture can be drawn, so the checks
        // always see the configured values.
        disableLoginTimeLimit = PreferenceHelper.getInt(getApplicationContext(), "mx_disable_login_account_time_limit", 180);
        maxWrongTimes = PreferenceHelper.getInt(getApplicationContext(), "mx_input_wrong_password_times", 5);

        // Runs after all views are found, because refreshView uses them.
        initView();

        registerBoradcastReceiver();

    }

    @Override
    protected void onDestroy() {
        this.unregisterReceiver(actionReceiver);

        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Later getIntent calls, such as the extras read in onVerifyPassed, see the newest
        // request; screenMode, appParameter and the flags read in onCreate keep their earlier
        // values.
        setIntent(intent);

        super.onNewIntent(intent);
    }

    @Override
    protected void onResume() {

        super.onResume();
        // Redraw the gesture view
        ninePointLineView.invalidate();
    }

    private void finishWithResult() {
        // RESULT_OK with an empty intent tells the caller that setup or a cancel check succeeded.
        setResult(Activity.RESULT_OK, new Intent());
        finish();
    }

    private void onVerifyPassed() {

        // Records the pass time and clears both screen flags before any listener runs, so a new
        // start sees the pass.
        PasswordEntryHelper.getInstance().setLastVerificationPassTime(System.currentTimeMillis());
        BackgroundDetector.getInstance().setPasswordCheckActive(false);
        MXKit.getInstance().setStartGesturePsd(false);
        if (!TextUtils.isEmpty(appParameter)) {
            PasswordEntryHelper.getInstance().removeForceVerify(appParameter);
        }
        
        // The app listener branch finishes this screen; the main-view branch hands over with the
        // original extras and defaults of false, -999 and null, and returns without action when no
        // listener is installed.
        if (authRequestListener != null) {
            authRequestListener.onSuccess();
            finish();
        } else {
            MXKit.MXScreenLockStatusChangeListener mxListener = MXKit.getInstance().getScreenLockSrarusChagneListener();
            if(mxListener == null) return;
            mxListener.onStartMainView(this, hasUnread, this.getIntent().getBooleanExtra(MXConstants.MXScreenlock.SHOW_CHAT_LIST_FLAG, false), this.getIntent().getIntExtra(MXConstants.MXScreenlock.AUTO_ENTER_CHAT_ID, -999),this.getIntent().getStringExtra(MXConstants.MXScreenlock.AUTO_OPEN_APP_URL));
            
        }
    }

}
