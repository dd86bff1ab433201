/*
 * Runs the app's start-up work in stages that the application class calls as static methods:
 * notification channels first, then the kit's configuration read from stored preferences, then
 * broadcast receivers and the kit's background detector, and last a background thread. That thread
 * builds an instance holding the application context and runs initAll, which applies the
 * reflection tweak, installs every MXKit listener and asks the kit to re-initialise. The listeners
 * send conflict, force-exit, master-clear and screen-lock-reset events back to ClientTabActivity
 * through intents with set actions and extras. App-to-app sharing reads its payload from the
 * shared ObjectHolder value, typed by the launching intent's "app2app_data_type" extra.
 */
package com.welbefen.client;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.media.AudioAttributes;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.welbefen.client.location.callBack.ClientLocationProvider;
import com.welbefen.client.receiver.MXKitPushReceiver;
import com.welbefen.client.regist.receiver.NetStateBroadcastReceiver;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXKitConfiguration;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.ChatMessage;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.callback.MXApiCallback;
import com.welbefen.kit.health.receiver.SensorReceiver;
import com.welbefen.kit.internal.common.util.ProcessUtils;
import com.welbefen.kit.internal.core.AppConnectStateCompleteReceiver;
import com.welbefen.kit.internal.core.NetWorkStateMonitorReceiver;
import com.welbefen.kit.internal.push.PushReceiver;
import com.welbefen.kit.internal.receiver.PhoneStatReceiver;
import com.welbefen.kit.internal.screenlock.PasswordEntryHelper;
import com.welbefen.kit.mail.k9.service.CoreReceiver;
import com.welbefen.kit.mail.k9.service.StorageReceiver;
import com.welbefen.kit.plugin.android.mail.MailPushReceiver;
import com.welbefen.kit.ui.chat.PushNotificationClickListener;
import com.welbefen.kit.utils.logutils.MXLog;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.LoginHelper2;
import unnamed.LoginPrefs;
import unnamed.NotificationFilter;
import unnamed.NotificationHelper;
import unnamed.ObjectHolder;
import unnamed.AppUtils;
import unnamed.PreferenceUtils;
import unnamed.SessionState;

/**
 * Holds one piece of state, the application context, which the listeners installed by
 * setupListeners capture and use to start activities after the screen that raised an event is
 * gone.
 */
public class AppInitializer {
    /**
     * Log tag used by registerNotificationChannels; the other methods log through MXLog with their
     * own tags.
     */
    private static final String TAG = "com.welbefen.client.a";

    /**
     * Stays null when the no-argument constructor is used; getAppContext then returns null too,
     * and only the master-clear listener checks for that before using it.
     */
    private Context appContext;

    public AppInitializer() {
    }

    /**
     * Keeps the application context rather than the one passed in, so the listeners hold no
     * activity or service that might be destroyed later.
     */
    public AppInitializer(Context context) {
        this.appContext = context.getApplicationContext();
    }

    /**
     * Closes the kit's app password screen; called only from the user-conflict listener, before
     * the user is sent back to the tab activity.
     */
    private void finishAuthActivity() {
        PasswordEntryHelper.getInstance().finishAppAuthActivity(appContext);
    }

    /**
     * Builds one of three channels, chosen by comparing channelName with two localised string
     * resources; any name that matches neither gets the low-importance "other" channel.
     * registerNotificationChannels calls this with exactly those three resource names.
     */
    public static void createChannel(AppApplication application, NotificationManager notificationManager, String channelName) {
        Uri soundUri = Uri.parse("android.resource://" + application.getPackageName() + "/raw/notification_sound");
        new StringBuilder().append("[AppApplication][registNotificationChannels](notify) set notification sound ")
            .append(soundUri.toString());
        NotificationChannel channel = null;
        // Message channel: high importance with green lights, but sound and vibration are both
        // switched off, so message alerts come from the notification itself and not from the
        // channel.
        if (channelName.equals(application.getString(R.string.notification_message_push_channel_name))) {
            channel = new NotificationChannel("mx_own_notification_channel_id_message", channelName,
                NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription(application.getString(R.string.notification_message_push_channel_name_des));
            channel.enableLights(true);
            channel.setLightColor(0xFF00FF00);
            final AudioAttributes aa = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build();
            // Passing null for both the sound URI and attributes makes the channel silent.
            channel.setSound(null, null);
            channel.enableVibration(false);
        } else if (channelName.equals(application.getString(R.string.notification_message_channel_meeting_name))) {
            channel = new NotificationChannel("mx_own_notification_channel_id_meeting_invite", channelName,
                NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription(application.getString(R.string.notification_message_push_channel_name_des));
            channel.enableLights(true);
            channel.setLightColor(0xFF00FF00);
            final AudioAttributes ringingAttributes = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build();
            // Builds an android.resource URI from the package name, so the sound points at the
            // app's own raw folder whatever the package is.
            Uri ringingSoundUri = Uri.parse("android.resource://" + application.getPackageName() + "/raw/ringing");
            new StringBuilder()
                .append("[AppApplication][registNotificationChannels](notify) set meeting notification sound ")
                .append(ringingSoundUri.toString());
            channel.setSound(ringingSoundUri, ringingAttributes);
            channel.enableVibration(true);
            // Android reads this pattern as wait 300 ms, vibrate 300 ms, pause 300 ms, vibrate 300
            // ms, giving two short buzzes after a short delay.
            long[] pattern = {300, 300, 300, 300};
            channel.setVibrationPattern(pattern);
        } else {
            // Fallback channel for everything else: low importance, silent and still, and the only
            // one that uses the "other" description string.
            channel = new NotificationChannel("mx_own_notification_channel_id_other", channelName, NotificationManager.IMPORTANCE_LOW);
            channel.setDescription(application.getString(R.string.notification_channel_other_name_des));
            channel.setSound(null, null);
            channel.enableVibration(false);
        }
        // When the channel ID already exists, Android keeps the user's settings and updates only
        // fields such as name and description, so this call is also how a renamed channel gets its
        // new name.
        notificationManager.createNotificationChannel(channel);
    }

    /**
     * Returns the field as it stands, so after the no-argument constructor it gives null.
     */
    private Context getAppContext() {
        return this.appContext;
    }

    /**
     * Two independent reflection steps, each in its own try block, so a failure in the first, for
     * example a missing class on a newer platform, still lets the second run; exceptions are only
     * printed.
     */
    private void bypassHiddenApiChecks() {
        try {
            // Looks up the hidden PackageParser$Package class and its one-String constructor and
            // makes it accessible; nothing is built from it here.
            Class clazz = Class.forName("android.content.pm.PackageParser$Package");
            Constructor constructor = clazz.getDeclaredConstructor(new Class[]{String.class});
            constructor.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Gets the process's current ActivityThread through its static currentActivityThread
            // method, then sets its mHiddenApiWarningShown field to true so the platform treats
            // its hidden-API warning as already shown.
            Class clazz = Class.forName("android.app.ActivityThread");
            Method currentActivityThread = clazz.getDeclaredMethod("currentActivityThread");
            currentActivityThread.setAccessible(true);
            Object activityThread = currentActivityThread.invoke(null);
            Field mHiddenApiWarningShown = clazz.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            mHiddenApiWarningShown.setBoolean(activityThread, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the kit's configuration entirely from preference keys under the application context:
     * the HTTP and push hosts, SD-card root, contact and UI switches, the VPN host and size and
     * compress limits, plus the download folder from AppUtils. The gallery compress value is the
     * only lookup with an explicit default, 0. Missing keys take whatever PreferenceUtils returns
     * for them.
     */
    public static void initMXKit(AppApplication application) {
        // 初始化相关设置
        MXKitConfiguration.Builder builder =
            new MXKitConfiguration.Builder(application.getApplicationContext())
                .hostOptions(
                    PreferenceUtils
                        .getString(application.getApplicationContext(), "client_conf_http_host"),
                    PreferenceUtils
                        .getString(application.getApplicationContext(), "client_conf_push_host"))
                .sdCardCacheFolder(
                    PreferenceUtils.getString(application.getApplicationContext(),
                        "client_conf_sdcard_root"))
                .contactOcu(PreferenceUtils.getBoolean(application.getApplicationContext(),
                    "client_show_contact_ocu"))
                .contactCompany(PreferenceUtils.getBoolean(application.getApplicationContext(),
                    "client_show_contact_company"))
                .contactMultiChat(PreferenceUtils.getBoolean(application.getApplicationContext(),
                    "client_show_multi_chat"))
                .contactVip(PreferenceUtils.getBoolean(application.getApplicationContext(),
                    "client_show_contact_vip"))
                .encryptCellphone(PreferenceUtils.getString(application.getApplicationContext(),
                    "client_encrypt_cellphone"))
                .appForceRefresh(PreferenceUtils.getBoolean(application.getApplicationContext(),
                    "client_app_center_force_refresh"))
                .appClientId(PreferenceUtils.getString(application.getApplicationContext(),
                    "client_app_client_id"))
                .waterMarkEnable(PreferenceUtils.getBoolean(application.getApplicationContext(),
                    "client_water_mark_enable"))
                .fileDownloadForbidden(PreferenceUtils.getBoolean(application.getApplicationContext(),
                    "file_download_forbidden"))
                .callShowDefalut(PreferenceUtils.getBoolean(application.getApplicationContext(),
                    "client_call_show_on"))
                .appCenterAddButton(PreferenceUtils.getBoolean(application.getApplicationContext(),
                    "app_center_add_button"))
                .syncPersonalContactAll(PreferenceUtils.getBoolean(application.getApplicationContext(),
                    "sync_personal_contact_all_from_server"))
                .hiddenPhoneNumber(PreferenceUtils.getBoolean(application.getApplicationContext(),
                    "cient_phone_hidden"))
                .circleShowAllLikePerson(PreferenceUtils.getBoolean(application.getApplicationContext(),
                    "client_show_circle_like_by_someone"))
                .setBannerShow(PreferenceUtils.getBoolean(application.getApplicationContext(),
                    "client_app_center_banner_show"))
                .setAppCenterAutoDownMaxSize(PreferenceUtils.getLong(application.getApplicationContext(),
                    "client_app_center_auto_down_max_size"))
                .setGalleryImageCompress(PreferenceUtils.getInt(application.getApplicationContext(),
                    "client_gallery_img_compress", 0))
                .saveCameraPictureEnable(PreferenceUtils.getBoolean(application.getApplicationContext(),
                    "mx_save_image_fromcamera"))
                .setVpnServerHost(PreferenceUtils.getString(application.getApplicationContext(),
                    "client_vpn_server_host"))
                .videoWidgetIconDisplay(PreferenceUtils.getBoolean(application.getApplicationContext(),
                    "client_conf_video_widget_icon_display_enabled"))
                .setDownloadFileRoot(AppUtils.getDownloadDir(application));
        // Hands the built configuration to the MXKit singleton; every listener that setupListeners
        // installs later is set on this same instance.
        MXKit.getInstance().init(application.getApplicationContext(), builder.build());
    }

    /**
     * Installs the screen-lock listener with two callbacks: onReset logs the user out and returns
     * to the tab activity, and onStartMainView chooses where to go once the lock screen has been
     * passed.
     */
    private void registerScreenLockListener() {
        // 设置锁屏重置的 listener, 设置以后, 当用户锁屏关闭再次打开的时候, 会收到用户重置的 listener
        // 需要处理的操作在 listener 中实现.
        MXKit.getInstance()
            .setScreenLockSrarusChagneListener(new MXKit.MXScreenLockStatusChangeListener() {
                @Override
                public void onReset(final Activity coreActivity, boolean isLoggout) {
                    // Login preferences are cleared only when the reset is a real logout;
                    // otherwise the kit logout below still runs but saved login data stays.
                    if (isLoggout) {
                        LoginPrefs.clearLoginPrefs(coreActivity);
                    }
                    // The navigation waits for the kit's logout callback, so the tab activity is
                    // never started while the kit still holds the old session.
                    MXKit.getInstance().logout(coreActivity, new MXKit.MXKitLogoutListener() {
                        @Override
                        public void onLogout() {
                            // Clears the kit components, then opens the tab activity with action
                            // "finish" and CLEAR_TOP, passing on the app-to-app flag and type from
                            // the lock activity's own intent so an interrupted share can be
                            // resumed.
                            AppApplication.clearMXComponents(coreActivity);
                            Intent intent = new Intent(coreActivity, ClientTabActivity.class);
                            intent.setAction("finish");
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("start_type_app2app",
                                coreActivity.getIntent().getBooleanExtra("start_type_app2app", false));
                            intent.putExtra("app2app_data_type",
                                coreActivity.getIntent().getIntExtra("app2app_data_type", -1));
                            // Started from the application context, which is why NEW_TASK is added
                            // above; the lock activity is finished right after.
                            appContext.startActivity(intent);
                            coreActivity.finish();
                        }
                    });
                }

                @Override
                public boolean onStartMainView(final Activity coreActivity, boolean isFromNotification,
                    boolean showChatList, int chatId, String appToken) {
                    // The app-to-app flag and type come from the lock activity's intent; a missing
                    // type reads as -1, which is treated as not app-to-app.
                    boolean isApp2App = coreActivity.getIntent().getBooleanExtra("start_type_app2app", false);
                    int app2appType = coreActivity.getIntent().getIntExtra("app2app_data_type", -1);

                    MXLog.log("mxdebug", "[AppInitService][initScreenLockStatusChangeListener][onStartMainView] isApp2App:{}, app2appType: {}",
                        isApp2App, app2appType);

                    // Each case casts the shared ObjectHolder value to the type that case expects,
                    // for example a String for text shares and a List of Uri for multi-image
                    // shares, so the caller must store the matching object before starting this
                    // flow.
                    if (isApp2App && app2appType != -1) {
                        // An unmatched type does nothing here but still finishes the activity
                        // below.
                        switch (app2appType) {
                            case 0:
                                MXAPI.getInstance(coreActivity)
                                    .shareTextToChat(coreActivity, (String) ObjectHolder.getInstance().getValue());
                                break;
                            case 1:
                                MXAPI.getInstance(coreActivity)
                                    .shareImageToChat(coreActivity, (Uri) ObjectHolder.getInstance().getValue());
                                break;
                            case 2:
                                MXAPI.getInstance(coreActivity)
                                    .shareImagesToChat(coreActivity, (List<Uri>) ObjectHolder.getInstance().getValue());
                                break;
                            case 3:
                                MXAPI.getInstance(coreActivity)
                                    .shareToMail(coreActivity, (Uri) ObjectHolder.getInstance().getValue());
                                break;
                            case 4:
                                MXAPI.getInstance(coreActivity)
                                    .shareTextToCircle(coreActivity, (String) ObjectHolder.getInstance().getValue());
                                break;
                            case 5:
                                MXAPI.getInstance(coreActivity)
                                    .shareImageToCircle(coreActivity, (Uri) ObjectHolder.getInstance().getValue());
                                break;
                            case 6:
                                MXAPI.getInstance(coreActivity).shareImagesToCircle(coreActivity,
                                    (List<Uri>) ObjectHolder.getInstance().getValue());
                                break;
                            case 7:
                                // Type 7 opens a chat with the given user IDs; it is the only case
                                // whose activity is finished in the API callback, on success or on
                                // failure after a toast of the error message, and not right after
                                // the switch.
                                final String[] userIds = (String[]) ObjectHolder.getInstance().getValue();
                                MXAPI.getInstance(coreActivity).chat(userIds, new MXApiCallback() {
                                    @Override
                                    public void onFail(MXError error) {
                                        AppUtils.showToastMessage(getAppContext(), error.getMessage(), Toast.LENGTH_SHORT);
                                        coreActivity.finish();
                                    }

                                    @Override
                                    public void onSuccess() {
                                        coreActivity.finish();
                                    }

                                    @Override
                                    public void onLoading() {

                                    }
                                });
                                break;
                            case 8:
                                // Type 8 reads a tab or category name from the holder and opens
                                // the tab activity with it under "app2app_tab_sheet", with
                                // CLEAR_TOP and NEW_TASK.
                                String category_name = (String) ObjectHolder.getInstance().getValue();
                                Intent intent = new Intent(coreActivity, ClientTabActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.putExtra("app2app_tab_sheet", category_name);
                                appContext.startActivity(intent);
                                break;
                            case 9:
                                MXAPI.getInstance(coreActivity)
                                    .shareFileToChat(coreActivity, (String) ObjectHolder.getInstance().getValue());
                                break;
                            case 10:
                                MXAPI.getInstance(coreActivity)
                                    .shareFileToCircle(coreActivity, (String) ObjectHolder.getInstance().getValue());
                                break;
                            case 11:
                                // Type 11 takes its arguments from intent extras "appId" and
                                // "package_name" instead of the ObjectHolder.
                                MXAPI.getInstance(coreActivity).startSSOLogin(coreActivity,
                                    coreActivity.getIntent().getStringExtra("appId"),
                                    coreActivity.getIntent().getStringExtra("package_name"));
                                break;
                            case 12:
                                MXAPI.getInstance(coreActivity).shareFilesToChat(coreActivity,
                                    (List) ObjectHolder.getInstance().getValue());
                                break;
                            case 13:
                                MXAPI.getInstance(coreActivity).shareFilesToCircle(coreActivity,
                                    (List) ObjectHolder.getInstance().getValue());
                                break;
                        }

                        // 发起聊天时由回调结束页面
                        if (app2appType != 7) {
                            coreActivity.finish();
                        }
                    } else {
                        // Normal path, also reached by an app-to-app start whose type is -1: opens
                        // the tab activity with the notification, chat-list, chat-ID and app-token
                        // details the kit supplied, then finishes the lock activity.
                        Intent intent = new Intent(coreActivity, ClientTabActivity.class);
                        intent.putExtra("com.welbefen.client.unread.info", isFromNotification);
                        intent.putExtra("show_chat_list", showChatList);
                        intent.putExtra("auto_chat_id", chatId);
                        intent.putExtra("auto_open_app", appToken);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        appContext.startActivity(intent);
                        coreActivity.finish();
                    }

                    // Returns false on every path; the navigation is done here and the value goes
                    // back to the kit.
                    return false;
                }
            });
    }

    /**
     * SDK 延迟初始化数据时调用
     */
    private static void initServicesOnDataDelay() {
        // Run by the kit when its data is initialised late; starts the application's services
        // through the AppApplication singleton.
        AppApplication.getInstance().initAppServices();
    }

    /**
     * Opens the login screen built by LoginHelper2 with "start_type_app2app" set to true, so the
     * login flow knows it came from another app; the kit's login-page listener calls this.
     */
    private static void startLoginForApp2App(Activity coreActivity) {
        Intent intent = LoginHelper2.getInstance().getLoginIntent(coreActivity);
        intent.putExtra("start_type_app2app", true);
        coreActivity.startActivity(intent);
    }

    /**
     * 做所有需要在初始化中做的操作，
     */
    private void initAll() {
        // Order within the background thread: the reflection tweak, then all listeners, then the
        // kit's re-init, so the listeners are in place before appReInit can raise events.
        disableHiddenApiChecks();
        setupListeners();
        appReInitIfNeeded();
    }

    private void appReInitIfNeeded() {
        // Re-init runs only in the main process and only when the privacy check allows it; in any
        // other case the kit is left as initMXKit set it.
        if (!ProcessUtils.isMainProcess(getAppContext())) {
            return;
        }
        if (MXKit.isPrivacyNotAllowed(getAppContext())) {
            return;
        }

        MXKit.getInstance().appReInit();
    }

    private void disableHiddenApiChecks() {
        // Only delegates to bypassHiddenApiChecks; initAll calls this name.
        bypassHiddenApiChecks();
    }

    /**
     * Registers every dynamic receiver of the kit, push, mail and system events; in any process
     * other than the main one it returns at once, so secondary processes get none of them.
     */
    public static void registerReceivers(AppApplication application) {
        if (!ProcessUtils.isMainProcess(application.getApplicationContext())) {
            return;
        }

        // The kit's signature permission is passed as the broadcast permission, so only senders
        // holding it can reach this receiver even though it is exported.
        MXKitPushReceiver pushReceiver = new MXKitPushReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.welbefen.kit.outside.push.message");
        application.registerReceiver(pushReceiver, filter,
            MXKit.getInstance().getAppSignaturePermission(),
            null,
            Context.RECEIVER_EXPORTED);

        MailPushReceiver mailPushReceiver = new MailPushReceiver();
        IntentFilter mailPushFilter = new IntentFilter();
        mailPushFilter.addAction("com.welbefen.client.push.mail");
        application.registerReceiver(mailPushReceiver, mailPushFilter,
            MXKit.getInstance().getAppSignaturePermission(),
            null,
            Context.RECEIVER_EXPORTED);

        // 网络变化状态监听器
        NetWorkStateMonitorReceiver netWorkStateMonitorReceiver = new NetWorkStateMonitorReceiver();
        IntentFilter netWorkStateMonitorFilter = new IntentFilter();
        netWorkStateMonitorFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // No permission here: the connectivity change comes from the system, and this receiver and
        // the one in registerNetStateReceiver both hear it.
        application.registerReceiver(netWorkStateMonitorReceiver, netWorkStateMonitorFilter, Context.RECEIVER_EXPORTED);

        // 电话监听广播
        PhoneStatReceiver phoneStatReceiver = new PhoneStatReceiver();
        IntentFilter phoneStatusFilter = new IntentFilter();
        phoneStatusFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        // One receiver handles both phone-state changes and new outgoing calls.
        phoneStatusFilter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
        application.registerReceiver(phoneStatReceiver, phoneStatusFilter,
            Context.RECEIVER_EXPORTED);

        CoreReceiver coreReceiver = new CoreReceiver();
        IntentFilter coreReceiverFilter = new IntentFilter();
        // The mail service's wake-lock-release broadcast, also limited to senders with the kit's
        // signature permission.
        coreReceiverFilter.addAction("com.fsck.k9.service.CoreReceiver.wakeLockRelease");
        application.registerReceiver(coreReceiver, coreReceiverFilter,
            MXKit.getInstance().getAppSignaturePermission(),
            null,
            Context.RECEIVER_EXPORTED);

        StorageReceiver storageReceiver = new StorageReceiver();
        IntentFilter storageReceiverFilter = new IntentFilter();
        storageReceiverFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        // Media-mount intents carry a file URI, and a filter without a data scheme would not match
        // an intent that has data, so without this scheme the receiver would never fire.
        storageReceiverFilter.addDataScheme("file");
        application.registerReceiver(storageReceiver, storageReceiverFilter, Context.RECEIVER_EXPORTED);

        SensorReceiver sensorReceiver = new SensorReceiver();
        IntentFilter sensorReceiverFilter = new IntentFilter();
        // "com.welbefen.kit.weakup.alarm" and "com.welbefen.kit.push.service.launch.alarm" are also
        // in the PushReceiver filter below, so both receivers get each of those broadcasts.
        sensorReceiverFilter.addAction("com.welbefen.kit.weakup.alarm");
        // This receiver also gets the push-service launch and push wake-up actions, which
        // PushReceiver does not listen for.
        sensorReceiverFilter.addAction("com.welbefen.kit.push.service.launch");
        sensorReceiverFilter.addAction("com.welbefen.kit.push.service.launch.alarm");
        sensorReceiverFilter.addAction("com.welbefen.kit.push.service.weakup.alarm");
        application.registerReceiver(sensorReceiver, sensorReceiverFilter,
            MXKit.getInstance().getAppSignaturePermission(),
            null,
            Context.RECEIVER_EXPORTED);

        PushReceiver alarmPushReceiver = new PushReceiver();
        IntentFilter alarmPushFilter = new IntentFilter();
        alarmPushFilter.addAction("com.welbefen.kit.weakup.alarm");
        alarmPushFilter.addAction("com.welbefen.kit.push.service.launch.alarm");
        // Listens for the wake-up and push-launch alarms shared with SensorReceiver, plus one
        // launch action only it handles.
        alarmPushFilter.addAction("com.welbefen.kit.push.bj.c.service.launch");
        application.registerReceiver(alarmPushReceiver, alarmPushFilter,
            MXKit.getInstance().getAppSignaturePermission(),
            null,
            Context.RECEIVER_EXPORTED);

        AppConnectStateCompleteReceiver appConnectStateCompleteReceiver = new AppConnectStateCompleteReceiver();
        IntentFilter appConnectStateCompleteFilter = new IntentFilter();
        // One receiver gets both the completed and the failed connect-state broadcasts and tells
        // them apart by action.
        appConnectStateCompleteFilter.addAction("com.welbefen.kit.app.connect.state.complete");
        appConnectStateCompleteFilter.addAction("com.welbefen.kit.app.connect.state.failed");
        application.registerReceiver(appConnectStateCompleteReceiver, appConnectStateCompleteFilter,
            MXKit.getInstance().getAppSignaturePermission(),
            null,
            Context.RECEIVER_EXPORTED);

    }

    /**
     * For each of the three own channel IDs, creates the channel when it is missing, or calls
     * createChannel again when its stored name differs from the current string, for example after
     * the device language changes. It then deletes four legacy channel IDs. Any exception is
     * logged, and the rest of the pass is skipped.
     */
    public static void registerNotificationChannels(AppApplication application) {
        try {
            Log.e(TAG, "[AppApplication][registNotificationChannels](notify) BUILD VERSION " + Build.VERSION.SDK_INT);
            Log.e(TAG, "[AppApplication][registNotificationChannels](notify) BUILD VERSION more than 26");
            NotificationManager mManager = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
            // Without a notification service nothing is created or deleted, and nothing is logged
            // either.
            if (mManager != null) {
                NotificationChannel messageChannel = mManager.getNotificationChannel("mx_own_notification_channel_id_message");
                NotificationChannel otherChannel = mManager.getNotificationChannel("mx_own_notification_channel_id_other");
                NotificationChannel meetingChannel = mManager.getNotificationChannel("mx_own_notification_channel_id_meeting_invite");

                if (messageChannel == null) {
                    Log.e(TAG, "[AppApplication][registNotificationChannels] messageChannel不存在，开始新建");
                    createChannel(application, mManager, application.getString(R.string.notification_message_push_channel_name));
                } else {
                    // A name mismatch re-creates the channel under the same ID, which renames it;
                    // when the names match nothing changes and only the log line runs.
                    if (!messageChannel.getName().equals(application.getString(R.string.notification_message_push_channel_name))) {
                        Log.e(TAG, "[AppApplication][registNotificationChannels] messageChannel已存在，但名称错误，重新创建修改");
                        createChannel(application, mManager, application.getString(R.string.notification_message_push_channel_name));
                    }
                    Log.e(TAG, "[AppApplication][registNotificationChannels] messageChannel已存在");
                }

                if (otherChannel == null) {
                    Log.e(TAG, "[AppApplication][registNotificationChannels] otherChannel不存在，开始新建");
                    createChannel(application, mManager, application.getString(R.string.notification_channel_other_name));
                } else {
                    if (!otherChannel.getName().equals(application.getString(R.string.notification_channel_other_name))) {
                        Log.e(TAG, "[AppApplication][registNotificationChannels] otherChannel已存在，但名称错误，重新创建修改");
                        createChannel(application, mManager, application.getString(R.string.notification_channel_other_name));
                    }
                    Log.e(TAG, "[AppApplication][registNotificationChannels] otherChannel已存在");
                }

                if (meetingChannel == null) {
                    Log.e(TAG, "[AppApplication][registNotificationChannels] meetingChannel，开始新建");
                    createChannel(application, mManager, application.getString(R.string.notification_message_channel_meeting_name));
                } else {
                    if (!meetingChannel.getName().equals(application.getString(R.string.notification_message_channel_meeting_name))) {
                        Log.e(TAG, "[AppApplication][registNotificationChannels] meetingChannel，但名称错误，重新创建修改");
                        createChannel(application, mManager, application.getString(R.string.notification_message_channel_meeting_name));
                    }
                    Log.e(TAG, "[AppApplication][registNotificationChannels] meetingChannel");
                }

                // The list is read after the three own channels have been ensured, so it shows
                // them together with any leftovers.
                List<NotificationChannel> channels = mManager.getNotificationChannels();
                Log.e(TAG, "Exist Channels size : " + channels.size());
                for (int i = 0; i < channels.size(); i++) {
                    Log.e(TAG, "[AppApplication][registNotificationChannels] Exist Channels Num：" + i
                        + " ——>  ChannelID = " + channels.get(i).getId() + ", ChannelName = " + channels
                        .get(i).getName());
                    // 删除旧版本遗留的通知渠道
                    if (channels.get(i).getId().equals("yrrcb_notification_channel_id_message")
                        || channels.get(i).getId().equals("channelId")
                        || channels.get(i).getId().equals("notification_channel_id_message")
                        || channels.get(i).getId().equals("notification_channel_id_other")) {
                        // Only these four fixed IDs are removed; the three own channels and any
                        // other channel stay.
                        mManager.deleteNotificationChannel(channels.get(i).getId());
                        Log.e(TAG, "[AppApplication][registNotificationChannels] delete：" + i
                            + " ——>  ChannelID = " + channels.get(i).getId() + ", ChannelName = "
                            + channels.get(i).getName());
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "[AppApplication][registNotificationChannels](notify) error " + e);
        }
    }

    /**
     * Registers a second connectivity receiver, but only in the main process and only when
     * AppUtils.isSupported allows it.
     */
    public static void registerNetStateReceiver(AppApplication application) {
        if (!ProcessUtils.isMainProcess(application.getApplicationContext())) {
            return;
        }
        if (!AppUtils.isSupported()) {
            return;
        }
        NetStateBroadcastReceiver receiver = new NetStateBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        application.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
    }

    /**
     * 注册各种监听器
     */
    private void setupListeners() {
        MXLog.log("mxdebug", "[AppInitService][setAction]");

        // Delayed data init is routed to the application's services through
        // initServicesOnDataDelay.
        MXKit.getInstance().setAppDataDelayInitListener(() -> initServicesOnDataDelay());

        // 设置用户冲突 listener
        MXKit.getInstance().setConflictListener(new MXKit.MXKitUserConflictListener() {
            @Override
            public void onUserChangePassword(MXError error) {
                AppApplication.clearMXComponents(getAppContext());
                Intent intent = new Intent(getAppContext(), ClientTabActivity.class);
                intent.putExtra("error_message", error.getMessage());
                intent.setAction("finish");
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                getAppContext().startActivity(intent);
            }

            @Override
            public void onUserConflict(MXError error) {
                AppApplication.clearMXComponents(getAppContext());
                // A user conflict also stores the message in SessionState and closes the password
                // screen; a password change does neither.
                SessionState.getInstance().setText(error.getMessage());
                finishAuthActivity();
                Intent intent = new Intent(getAppContext(), ClientTabActivity.class);
                intent.putExtra("error_message", error.getMessage());
                intent.setAction("finish");
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                getAppContext().startActivity(intent);
            }
        });

        // 强制退出 listener
        MXKit.getInstance().setForceExitListener(new MXKit.MXKitForceExitListener() {
            @Override
            public void onForceExit() {
                AppApplication.clearMXComponents(getAppContext());
                Intent intent = new Intent(getAppContext(), ClientTabActivity.class);
                intent.putExtra("force_quit_app", true);
                intent.setAction("finish");
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                appContext.startActivity(intent);
            }
        });

        // 客户端被清理 listener
        MXKit.getInstance().setMasterClearListener(new MXKit.MXKitMasterClearListener() {
            @Override
            public void onKitMasterClear() {
                // The toast is posted through a Handler on the main looper, so it shows on the
                // main thread whatever thread the kit calls this listener from.
                if (appContext != null) {
                    Handler handler = new Handler(appContext.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            AppUtils.showToastResource(getAppContext(), R.string.master_clear_alert,
                                Toast.LENGTH_SHORT);
                        }
                    });
                }
                // A master clear removes all login preferences, more than the screen-lock logout
                // clears, and uses its own "master_clear" action.
                LoginPrefs.clearAllLoginPrefs(getAppContext());
                AppApplication.clearMXComponents(getAppContext());
                Intent intent = new Intent(getAppContext(), ClientTabActivity.class);
                intent.setAction("master_clear");
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                getAppContext().startActivity(intent);
            }
        });

        // Chat notifications go to NotificationHelper; onChatNotify passes false for the revoke
        // flag and onMessageRevoked passes true for both flags.
        MXKit.getInstance().setupNotification(new MXKit.MXChatNotificationListener() {

            @Override
            public void onChatNotify(Context context, ChatMessage message, boolean doNotDisturb) {
                NotificationHelper.handleMessageNotification(context, message, false, doNotDisturb);
            }

            @Override
            public void dismissNotification(Context context, int chatId) {
                // Dismissing one chat clears all notifications, but only when NotificationFilter
                // marks that chat ID; otherwise nothing happens.
                if (NotificationFilter.getInstance().isFiltered(chatId)) {
                    NotificationHelper.clearNotifications(context);
                }
            }

            @Override
            public void dismissAllNotification(Context context) {
                NotificationHelper.clearNotifications(context);
            }

            @Override
            public void onMessageRevoked(Context context, ChatMessage message) {
                if (NotificationFilter.getInstance().isFiltered(message.getChatID())) {
                    NotificationHelper.handleMessageNotification(context, message, true, true);
                }
            }
        });

        MXKit.getInstance().setMXUIListener(new MXKit.MXUIListener() {

            @Override
            public void switchToMainScreen(Context context) {
                // Brings the tab activity to the front of its stack with CLEAR_TOP only, without a
                // new task.
                Intent restart = new Intent(context, ClientTabActivity.class);
                restart.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(restart);
            }

            @Override
            public void reLaunchApp(Context context) {
                Intent restart = new Intent(context, ClientTabActivity.class);
                // CLEAR_TASK with NEW_TASK wipes the whole task and starts the tab activity as its
                // only activity.
                restart.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(restart);
            }

        });

        MXKit.getInstance().setViewSwitchListener(new MXUIEngine.ViewSwitchListener() {
            @Override
            public void switchToCircle(Context context, int theme) {
                // While the kit's React window is showing, the switch to circle is dropped.
                if (MXKit.getInstance().isReactWindowShow()) {
                    return;
                }
                Intent intent = new Intent(context, ClientTabActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The theme value is sent to the tab activity as "group_id".
                intent.putExtra("group_id", theme);
                context.startActivity(intent);
            }
        });

        MXKit.getInstance().setLifecycleCallbacks(new MXKit.MXKitLifecycleCallbacks() {
            @Override
            public void onActivityCreate(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityPause(Activity activity) {
                // Pause and resume are reported to the Umeng analytics agent for each kit
                // activity.
                MobclickAgent.onPause(activity);
            }

            @Override
            public void onActivityResume(Activity activity) {
                MobclickAgent.onResume(activity);
                // A new count-events listener is installed on every resume and replaces the one
                // before; each forwards kit events to Umeng.
                MXKit.getInstance().setCountEventsListener(new MXKit.MXKitCountEventsListener() {
                    @Override
                    public void getClickNumber(Context context, String type, HashMap map) {
                        // A null or empty map is sent as a plain named event instead of an event
                        // with attributes.
                        if (map != null && map.size() > 0) {
                            MobclickAgent.onEvent(context, type, map);
                        } else {
                            MobclickAgent.onEvent(context, type);
                        }
                    }

                    @Override
                    public void getSendDuration(Context context, String type, Map<String, String> map, int i) {
                        // Reports the event with its attributes and the integer value the kit
                        // passes, a send duration by its method name.
                        MobclickAgent.onEventValue(context, type, map, i);
                    }
                });
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

            }

            @Override
            public void onActivityDestroy(Activity activity) {

            }

            @Override
            public void onActivityConfigurationChanged(Configuration configuration) {
                // Marks the app-center manager as needing to react to the new configuration.
                MXUIEngine.getInstance().getAppCenterManager().setNeedConfigurationChanged(true);
            }

            @Override
            public void onActivityStart(Activity activity) {

            }

            @Override
            public void onActivityStop(Activity activity) {

            }

            @Override
            public void onStartActivity(Activity activity) {
                if (activity != null) {
                    // When the activity sits inside a parent activity, the transition is set on
                    // the parent, since the parent's window is the one that animates.
                    if (activity.getParent() != null) {
                        activity.getParent().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                    } else {
                        activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                    }
                }
            }

            @Override
            public void onStartActivityForResult(Activity activity) {
                if (activity != null) {
                    if (activity.getParent() != null) {
                        activity.getParent().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                    } else {
                        activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                    }
                }
            }

            @Override
            public void onActivityFinish(Activity activity) {
                if (activity != null) {
                    // Finishing uses the mirror pair of animations, sliding in from the left and
                    // out to the right.
                    activity.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
                }
            }
        });

        MXKit.getInstance().setLoginPageListener(coreActivity -> {
            startLoginForApp2App(coreActivity);
        });

        // When the kit acknowledges that a login method is disabled, the login config is fetched
        // again through LoginActivity.
        MXKit.getInstance().setLoginMethodDisabledAckListener(LoginActivity::prefetchLoginConfig);

        MXKit.getInstance().setCustomPushNotificationClickListener(new PushNotificationClickListener());

        // The location provider gets the application context held by this instance.
        MXKit.getInstance().setLocationProvider(new ClientLocationProvider(appContext));

        // Installed last, after the other listeners.
        registerScreenLockListener();
    }

    /**
     * Starts a new thread on each call, so listener setup and the kit's re-init run off the
     * caller's thread and may finish after the caller returns.
     */
    public static void initInBackground(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                new AppInitializer(context).initAll();
            }
        }).start();
    }

    /**
     * Runs before the privacy check: the notification channels, which need no consent.
     */
    public static void preInit(AppApplication application) {
        // Needs only the notification service, not the kit.
        registerNotificationChannels(application);
    }

    /**
     * Points the kit at the configured server: hosts, folders and switches from the config keys.
     */
    public static void initServer(AppApplication application) {
        // Must run before anything that uses the kit, since this is where MXKit.init receives its
        // configuration.
        initMXKit(application);
    }

    /**
     * Registers the receivers the app's data arrives through, and the screen-lock detector.
     */
    public static void initAppData(AppApplication application) {
        // Both receiver methods return early outside the main process; the kit's background
        // detector is set up in every process.
        registerReceivers(application);
        registerNetStateReceiver(application);
        MXKit.getInstance().initBackgroundDetector(application);
    }

    /**
     * Nothing that a former run left behind needs clearing at start in this build.
     */
    public static void clearData(AppApplication application) {
    }

    /**
     * Runs after the services: listeners and the kit's re-init, off the main thread.
     */
    public static void postInit(AppApplication application) {
        // Passes the application as the context; the constructor keeps its application context.
        initInBackground(application);
    }

}
