/*
 * Central singleton through which the host app drives the kit. `init` stores the configuration and
 * context and loads native libraries. `prepareResource` opens the ciphered stores and reapplies
 * saved server settings. The login methods authenticate, first starting the proxy tunnel through
 * reflective `MXVPNKit` calls when `WBSysUtils.checkVPNExit` reports a tunnel. `initComplete` then
 * aligns the home network and `preload` queues background sync jobs. A foreground detector
 * listener reacts to foreground and background transitions, and per-account header parameters
 * cached in `MXCacheManager` feed request headers and the proxy. `logout` and `clear` tear the
 * session down, while listener setters let the host plug UI and event callbacks into the kit.
 */
package com.welbefen.kit;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.heytap.msp.push.HeytapPushManager;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.MXMDMAPI;
import com.welbefen.kit.api.MXOperationManagerFactory;
import com.welbefen.kit.api.bean.ChatMessage;
import com.welbefen.kit.api.bean.MXCurrentUser;
import com.welbefen.kit.api.bean.MXDomain;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.bean.MXHardCodePipeEvent;
import com.welbefen.kit.api.bean.MXLaunchTask;
import com.welbefen.kit.api.bean.MXLoginRelatedInfo;
import com.welbefen.kit.api.bean.MailMessage;
import com.welbefen.kit.api.callback.MXEventExecuteListener;
import com.welbefen.kit.api.callback.MXLocationProvider;
import com.welbefen.kit.api.callback.MXPipeEventCallBack;
import com.welbefen.kit.api.internal.NativeOperation;
import com.welbefen.kit.core.concurrent.ThreadPoolManager;
import com.welbefen.kit.emoji.EmojiLoader;
import com.welbefen.kit.health.service.SensorService;
import com.welbefen.kit.helper.ThreadHelper;
import com.welbefen.kit.internal.common.assist.ThemeSkinHelper;
import com.welbefen.kit.internal.common.bean.ExtHeaderBean;
import com.welbefen.kit.internal.common.search.core.CommonSearchEngine;
import com.welbefen.kit.internal.common.bean.ExtParam;
import com.welbefen.kit.internal.common.bean.NetworkHeader;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.UserIdentity;
import com.welbefen.kit.internal.common.bean.UserToken;
import com.welbefen.kit.internal.common.bean.WBNetWorkPreferences;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.internal.common.bean.appstore.AppPluginConfig;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.manager.ActivityManager;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.preference.cipher.MXSharePreferenceEngine;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.MXInterface;
import com.welbefen.kit.internal.core.MXNetPipeWork;
import com.welbefen.kit.internal.core.NetRequestExecutor;
import com.welbefen.kit.internal.core.proxy.ISocksSocket;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.internal.core.worker.PushConnectWorker;
import com.welbefen.kit.internal.core.worker.PushDataHandleWorker;
import com.welbefen.kit.internal.eventbus.MXEvent;
import com.welbefen.kit.internal.schedule.service.ScheduleUploadService;
import com.welbefen.kit.internal.screenlock.BackgroundDetector;
import com.welbefen.kit.internal.screenlock.PasswordEntryHelper;
import com.welbefen.kit.internal.startup.MXAppLauncher;
import com.welbefen.kit.internal.web.MiniProgramsBallHelper;
import com.welbefen.kit.mail.MXMail;
import com.welbefen.kit.mail.MailService;
import com.welbefen.kit.plugin.PluginUpgrader;
import com.welbefen.kit.plugin.android.dev.debug.wifi.websocket.WebSocketService;
import com.welbefen.kit.plugin.android.meeting.MXMeetingCacheUtils;
import com.welbefen.kit.plugin.web.MXWebActivity;
import com.welbefen.kit.ui.appcenter.WorkbenchController;
import com.welbefen.kit.ui.appcenter.internal.AppCenterController;
import com.welbefen.kit.ui.appcenter.internal.AppcenterUtils;
import com.welbefen.kit.ui.appcenter.internal.UrlAppLaunchHelper;
import com.welbefen.kit.ui.chat.PushNotificationClickListener;
import com.welbefen.kit.ui.chat.internal.ChatController;
import com.welbefen.kit.ui.chat.internal.ChatTplConfigHelper;
import com.welbefen.kit.ui.chat.internal.MessageReadMarker;
import com.welbefen.kit.ui.contacts.ContactsController;
import com.welbefen.kit.ui.widget.CustomNoticWindow;
import com.welbefen.kit.utils.logutils.LogConfigurator;
import com.welbefen.kit.utils.logutils.MXLog;
import com.welbefen.mxsocks.manager.MXVPNKit;
import com.special.AndroidSmartUpdates.helper.PatchHelper;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArraySet;

import javax.net.ssl.HttpsURLConnection;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import net.sqlcipher.database.SQLiteDatabase;

import unnamed.AppRefreshHelper;
import unnamed.CacheEngine;
import unnamed.ChatDatabase;
import unnamed.ChatRefreshHelper;
import unnamed.ChatSettings;
import unnamed.ConversationApi;
import unnamed.ConversationMessageSender;
import unnamed.ConversationService;
import unnamed.ConversationSynchronizer;
import unnamed.CryptoUtil;
import unnamed.DeletedUserHandler;
import unnamed.ForegroundDetector;
import unnamed.HashUtil;
import unnamed.LoginSyncHelper;
import unnamed.LogoutListener;
import unnamed.MXUrlUtils;
import unnamed.MessageCache;
import unnamed.MqttPushClient;
import unnamed.MqttStartHelper;
import unnamed.NetworkTypeHelper;
import unnamed.PluginInitializer;
import unnamed.PreferenceHelper;
import unnamed.PushUtil;
import unnamed.RevokeSyncHelper;
import unnamed.SecurityChecker;
import unnamed.SortIdGenerator;
import unnamed.TextViewUtils;
import unnamed.UserService;
import unnamed.DownloadProxy;
import org.greenrobot.eventbus.EventBus;

public class MXKit {

    /**
     * Volatile, so the double-checked locking in `getInstance` hands other threads a fully
     * constructed instance rather than a half-published reference.
     */
    private static volatile MXKit mInstance = null;
    /**
     * Public and static, set through `setAppContext`; it is independent of `applicationContext`,
     * which `init` fills from the context it is given.
     */
    public static Context sAppContext;
    private static Application sApp;
    private MXBetaAppCheckListener betaAppCheckListener;
    private MXMainPageStatusListener mxMainPageStatusListener;
    private LoginMethodDisabledAckListener loginMethodDisabledAckListener;
    private MXTabUIListener tabUIListener;
    private MXUIListener mxUIListener;
    private MXCustomPushNotificationClickListener customPushNotificationClickListener;
    private OnVerifyClickListener onVerifyClickListener;
    private OnVerifyCompleteListener onVerifyCompleteListener;
    private MXLocationProvider locationProvider;
    private MXScreenLockStatusChangeListener screenLockSrarusChagneListener;
    private AppDataDelayInitListener appDataDelayInitListener;
    private MXVPNListener whiteListListener;
    private MXKitLifecycleCallbacks lifecycleCallbacks;
    private GestureInterceptListener gestureInterceptListener;
    /**
     * Static even though it is read and written through instance methods, so every caller shares
     * one socket reference.
     */
    private static ISocksSocket socksSocket;
    private MXRegisterThirdPushListener registerThirdPushListener;
    /**
     * Lazily built Glide options. The round-pixel setters reset the matching field to null so the
     * next getter call rebuilds it with the new radius.
     */
    private RequestOptions avatarDisplayImageOptions;
    private RequestOptions avatarSmallDisplayImageOptions;
    private RequestOptions AppIconDisplayImageOptions;
    private RequestOptions newsDisplayImageOptions;
    private RequestOptions ornamentDisplayImageOptions;
    /**
     * A radius of 0 gives square avatar corners until `setAvatarRoundPixels` changes it.
     */
    private int avatarRoundPixels = 0;
    private int appIconRoundPixels = 18;

    private int newsImageRoundPixels = 5;

    public CheckUsedThemesListener checkUsedThemesListener;
    private boolean clientTabIsExist = false;
    private Activity tabActivityInstance;
    private MXTabActivityStatusListener tabActivityStatusListener;

    /**
     * Placeholder permission name; `init` replaces it with the real package name plus
     * ".permission.SIGNIGNATURE". Broadcasts sent with it reach only receivers that hold that
     * permission.
     */
    private String appSignaturePermission = "com.welbefen.client.permission.SIGNIGNATURE";
    /**
     * Cached tunnel home page. `getHomeUrl` loads it from preferences when empty and trims it down
     * to scheme and host.
     */
    private String homeUrl;
    private int startPushRetryTimes = 0;

    private long timeStart = 0;
    /**
     * Filled by `init` from PackageManager. It stays null if `init` has not run or the lookup
     * failed, and `getUseragent` then substitutes "1.0.0".
     */
    private static String APP_VERSION_NAME;

    private Context applicationContext;
    private MXKitConfiguration kitConfig;
    MXOperationManagerFactory operationManagerFactory;
    private MXMDMAPI mXMDMAPI;

    public static final long PASSWORD_CHANGE_DEDUP_WINDOW_MS = 5000L; // 5 seconds window for passwords changed callbacks
    private long lastPasswordChangeTime = 0;  // Track when user last changed password
    private long lastPasswordChangeCallbackTime = 0;  // Track when callbackUserChangePsd was last called
    private boolean isReactWindowShow = false;

    private Map<String, String> verifyMaps = new HashMap<>();

    private ChangeLoginPassWordlistener changeLoginPassWordlistener;

    private MXChatNotificationListener notifyListener;

    private MXMailNotificationListener mailNotifyListener;

    private MXKitCountEventsListener countEventsListener;

    /**
     * Plain ArrayList iterated by `saveCurrentDomainId`. Adding or removing a listener from inside
     * a `switchDomain` callback would make that loop throw ConcurrentModificationException.
     */
    private List<DomainSwitchListener> domainSwitchListenerList = new ArrayList<>();

    /**
     * Copy-on-write set, so `logout` can iterate while listeners add or remove themselves.
     * Registering the same listener twice keeps one entry.
     */
    private Set<LogoutListener> mListeners = new CopyOnWriteArraySet<>();

    private ForegroundDetector foreBackgroundDetector;

    private String httpProxyToken;

    private boolean officeLibraryExits;

    private MXKitChatFlipperOnClickListener chatFlipperOnClickListener;

    private MXKitMasterClearListener masterClearListener;

    private MXKitForceExitListener forceExitListener;

    private MXKitUserConflictListener conflictListener;

    private MXKitLoginListener loginListener;

    /**
     * Per-app launcher parameter cache keyed by app id. It is filled by
     * `setNativePluginAppLauncherParams` and consulted first by
     * `getNativePluginAppLauncherParams`.
     */
    public HashMap<String, String> preInstallNativeAppLauncherParams = new HashMap<String, String>();

    private String socks5UserName;

    private String socks5Password;

    private boolean isStartGesturePsd;

    private boolean isStartFingerPsd;
    /**
     * Volatile flag read without the lock in `isIsVPNInitLoading`. Writes go through the
     * synchronized `setIsVPNInitLoading`, which also maintains the start time below.
     */
    public volatile boolean isVPNInitLoading = false;
    /**
     * `SystemClock.elapsedRealtime` value taken when loading first turned on, or 0 when idle.
     * Elapsed time is used so wall-clock changes cannot shorten or stretch the timeout.
     */
    private volatile long vpnInitLoadingStartTime = 0L;
    private static final long VPN_INIT_LOADING_TIMEOUT_MS = 30000L;

    private LoginPageListener loginPageListener;
    private UnregisterActivityLifecycleCallbacks unregisterActivityLifecycleCallbacks;
    /**
     * Callbacks collected for the host to register. `getCustomActivityLifecycleCallbacks` returns
     * this same list, not a copy.
     */
    private ArrayList<Application.ActivityLifecycleCallbacks> customActivityLifecycleCallbacks = new ArrayList();
    private int tunnelPort;
    /**
     * 0 means the local proxy has not reported its port yet. With a tunnel enabled,
     * `connectStateNormal` then answers CONNECTING.
     */
    private int proxyPort;
    private DownloadProxy proxy;
    /**
     * Set only by `refreshInitTimestamp`. `onBecameForeground` compares it with the current time
     * to tell a fresh start (under 60 s) from a later resume.
     */
    long initTimestamp = 0;

    /**
     * Wall-clock time of the most recent foreground transition, updated on each
     * `onBecameForeground`.
     */
    private long becomeForegroundTimeStmap = 0;
    private MXLaunchTask vpnInitTask;

    public boolean isReactWindowShow() {
        return isReactWindowShow;
    }

    public void setReactWindowShow(boolean reactWindowShow) {
        isReactWindowShow = reactWindowShow;
    }

    public static Application getApp() {
        return sApp;
    }

    public static void setApp(Application mApp) {
        sApp = mApp;
    }

    public static Context getAppContext() {
        return sAppContext;
    }

    public static void setAppContext(Context sAppContext) {
        MXKit.sAppContext = sAppContext;
    }

    /**
     * Maintained by the listener installed in `addKitMXForegroundListener`. It stays false until
     * the first foreground event arrives.
     */
    public boolean isForeground() {
        return this.isForeground;
    }

    private boolean isForeground;

    /**
     * Private, so the only instance is the one `getInstance` creates.
     */
    private MXKit() {
    }

    /**
     * Double-checked locking. The unsynchronized first check keeps the common path lock-free, and
     * the second check inside the lock stops two racing threads from each creating an instance.
     */
    public static MXKit getInstance() {
        if (mInstance == null) {
            synchronized (MXKit.class) {
                if (mInstance == null) {
                    MXLog.log("apptunnel", "mInstance == null");
                    mInstance = new MXKit();
                }
            }
        }
        return mInstance;
    }

    /**
     * Called by `prepareResource` before `initDBData`, so the preference, cache and chat stores
     * are marked initialised before any data is read from them.
     */
    private void InitializeSQLCipher(Context context) {
        Log.e("MXKit", "InitializeSQLCipher");
        MXPreferenceEngine.getInstance(context).writeSQLToOpenDB();
        CacheEngine.getInstance(context).markInitFlag();
        ChatDatabase.getInstance(context).writeInitFlag();
    }

    public static String getNetStateType(Context context) {
        return NetworkTypeHelper.getNetStateType(context);
    }

    /**
     * This identifier is reused as the device id in `registerDevice`, as the login identifier, and
     * as the seed of `getOrCreateFileRequestHash`.
     */
    public static String getUniqueIdentifier(Context context) {
        return WBSysUtils.getUniqueIdentifierByPre(context);
    }

    /**
     * Tasks are handed to the `MXAppLauncher` singleton, which decides when they run.
     */
    public void addLaunchTask(MXLaunchTask task) {
        MXAppLauncher.getInstance().addTask(task);
    }

    /**
     * WebView has to be created on the main thread, hence the post to the context's main looper.
     * The client loads the SSO login URL with the bearer and NETWORK-ID headers once the WebView is
     * made, and again whenever a navigation is intercepted, returning true, so the intercepted URL
     * itself is not loaded by this WebView.
     */
    private void preload(Context context) {
        // prepare webview cookie via SSO login
        new Handler(context.getMainLooper()).post(() -> {
            // Local to this posted block; it exists only to receive the SSO cookies into the
            // shared CookieManager and is not shown on screen.
            WebView cookieWebView = new WebView(context);
            WebViewClient ssoClient = new WebViewClient() {
                @Override public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();
                    UserToken userToken = MXPreferenceEngine.getInstance(context).getUserToken();
                    // Without a cached user, token and current identity nothing is loaded, and the
                    // method still returns true so the WebView itself follows no URL.
                    if (currentUser != null && userToken != null
                            && currentUser.getCurrentIdentity() != null) {
                        Map<String, String> headers = new HashMap<String, String>();
                        // The Bearer header is added only when the access token is non-null and
                        // non-empty. NETWORK-ID is still sent when it is left out.
                        if (!(userToken.getAccess_token() == null || "".equals(userToken.getAccess_token()))) {
                            headers.put("AUTHORIZATION",
                                    "Bearer " + userToken.getAccess_token());
                        }

                        String networkId = String.valueOf(currentUser.getCurrentIdentity().getNetwork_id());
                        headers.put("NETWORK-ID", networkId);
                        cookieWebView.loadUrl(MXKit.getInstance().getKitConfiguration().getServerHost() + MXInterface.SSO_LOGIN.getFormatFace(), headers);
                    }
                    return true;
                }
            };
            cookieWebView.setWebViewClient(ssoClient);
            // The first SSO login goes through the client too, so it carries the same headers.
            ssoClient.shouldOverrideUrlLoading(cookieWebView, (WebResourceRequest) null);
        });

        // Initialised synchronously before the network jobs are queued, so those jobs can use the
        // message cache as soon as they start.
        MessageCache.getInstance().init();
        // Each startup job is queued as its own task, so every one is queued whether or not an
        // earlier one later fails. The device is registered with an empty registration id.
        NetRequestExecutor executor = NetRequestExecutor.getInstance();
        executor.addTask(() -> {
            registerDevice("", context);
        });
        executor.addTask(() -> {
            ChatTplConfigHelper.getInstance().subscribeAllNetWorkDefaultChatTplConfig(context);
        });
        executor.addTask(() -> {
            ChatController.getInstance().syncUserNecessaryData(context);
        });
        executor.addTask(() -> {
            ContactsController.getInstance().checkContactUpdate(context);
        });
        executor.addTask(() -> {
            EmojiLoader.init(getApplicationContext());
        });
        executor.addTask(() -> {
            MXLog.log("mxdebug", "[MXKit][getClientSendRules] entry");
            getClientSendRules(context);
        });
        executor.addTask(() -> {
            CommonSearchEngine.getInstance().initCommonSearchType();
        });

        // The cached workbench is read straight on the thread pool instead of through the
        // executor, so cached apps can show without waiting for the network jobs. It is skipped
        // when no identity is flagged as home, which `getHomeNetworkId` reports as -1.
        ThreadPoolManager.getGlobalFixThreadPool().execute(() -> {
            int homeNetworkId = getHomeNetworkId();
            if (homeNetworkId == -1) {
                return;
            }
            WorkbenchController.getInstance().readLocalCacheWorkbench(context, homeNetworkId);
        });

        // Queued on the executor but immediately handed on to the fixed pool, so the executor slot
        // is released at once while the workbench request runs elsewhere.
        executor.addTask(() -> {
            ThreadPoolManager.getGlobalFixThreadPool().execute(() -> {
                int homeNetworkId = getHomeNetworkId();
                if (homeNetworkId == -1) {
                    return;
                }
                WorkbenchController.getInstance().requestWorkbenchAppList(context, homeNetworkId);
            });
        });
    }

    /**
     * Must run before most other members, because they read `kitConfig` and `applicationContext`,
     * which are set here. The context given is stored as is; nothing here converts it to the
     * application context.
     */
    public void init(Context context, MXKitConfiguration config) {
        kitConfig = config;
        // Logging is configured first so every later step can log.
        configLog(context);
        Log.e("mxpush", "MXKit [init]");
        PluginInitializer.getInstance().init(context);

        applicationContext = context;
        // When this stored flag is true, `checkAppSecurity` runs and may end the process before
        // the app directories are created.
        boolean disableScanDeviceApp = PreferenceHelper.getBoolean(applicationContext, "mx_security_check_package", false);
        // 处理是否打开安全策略
        if (disableScanDeviceApp) {
            checkAppSecurity(context);
        }
        // 初始化APP目录
        config.initAPPDataDir(context);
        // For a package "com.example.app" this becomes "com.example.app.permission.SIGNIGNATURE",
        // the permission later passed to broadcasts.
        appSignaturePermission = context.getPackageName() + ".permission.SIGNIGNATURE";
        // Loads the SQLCipher native libraries before `prepareResource` opens any ciphered
        // database; opening one first would fail.
        SQLiteDatabase.loadLibs(context);

        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo packageInfo = manager.getPackageInfo(context.getPackageName(), 0);
            // On NameNotFoundException the version stays null, and `getUseragent` falls back to
            // "1.0.0".
            APP_VERSION_NAME = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.getStackTrace();
        }
        // Resets chat selection state and drops the cached "apps" object, so the app list is
        // loaded fresh after startup.
        ChatSettings.getInstance().show();
        ChatSettings.getInstance().resetSelectedIndex();
        ChatSettings.getInstance().clearPageId();
        WBSysUtils.deleteObj("apps");
    }

    /**
     * Must be called before `addKitMXForegroundListener`, which adds its listener to the detector
     * created here.
     */
    public void initForeBackgroundDetector(Application application) {
        foreBackgroundDetector = ForegroundDetector.create(application);

    }

    private void initLogConfig(Context context) {
        MXSharePreferenceEngine.isDebugEnable(context);
    }

    /**
     * Detects the optional office library by loading one of its classes. Any exception, usually
     * ClassNotFoundException, records the library as absent. The result is persisted through
     * WBSysUtils and also kept for `isOfficeLibraryExits`.
     */
    private void initOfficeKit(Context context) {
        try {
            Class.forName("com.olivephone.office.demo.R");
            officeLibraryExits = true;
        } catch (Exception e) {
            officeLibraryExits = false;
        }
        WBSysUtils.setOfficeEnabled(context, officeLibraryExits);
    }

    /**
     * Secondary processes declared with a ":" suffix carry that colon in their name. For example
     * "com.example.app" gives true and "com.example.app:push" gives false. An unknown or empty
     * name gives false.
     */
    public static boolean isMasterProcess(Context context) {
        String processName = PushUtil.getProcessNameByPid(context, android.os.Process.myPid());
        Log.e("mxpush", "1PushUtil[isPushProcess]processName:" + processName);
        if (!TextUtils.isEmpty(processName)) {
            // 主进程的进程名不包含 ":"
            return !processName.contains(":");
        }
        return false;
    }

    /**
     * Runs inside `prepareResource`'s try block. Any exception here, such as `Integer.parseInt`
     * rejecting a non-numeric stored VPN algorithm, reaches that catch and is reported through
     * `listener.onFail`.
     */
    private void initDBData(Context context) {
        MXLog.log("mxdebug", "MXKit [initDBData]initAllCachePerson");
        CacheEngine.getInstance(context).loadAllPersons();
        MXLog.log("mxdebug", "MXKit [initDBData]initAllCachePerson end");

        String httpServerConfig = MXPreferenceEngine.getInstance(context).getHttpServerConfig();
        MXLog.log("mxdebug", "MXKit [initDBData]switched HttpServer Config");
        // A saved server config replaces the configured default only when it is non-empty.
        // Otherwise the values from `MXKitConfiguration` stay in force.
        if (httpServerConfig != null && !"".equals(httpServerConfig)) {
            kitConfig.switchHttpServerConfig(context, httpServerConfig);
        }

        String pushServerConfig = null;
        MXLog.log("mxdebug", "MXKit [initDBData]switched PushServer Config");
        pushServerConfig = MXPreferenceEngine.getInstance(context).getPushServerConfig();
        MXLog.log("mxpush", "[MXKit][initDBData] get cluster push server address is {}", pushServerConfig);

        if (pushServerConfig != null && !"".equals(pushServerConfig)) {
            kitConfig.switchPushServerConfig(context, pushServerConfig);
        }

        String vpnAlgorithm = MXPreferenceEngine.getInstance(context).getVpnAlgorithm();
        if (vpnAlgorithm != null && !"".equals(vpnAlgorithm)) {
            kitConfig.switchVpnAlgorithm(context, Integer.parseInt(vpnAlgorithm));
        }
        //发送通知:MDM已经启动完成。
        Intent intent = new Intent();
        // Announced only after the saved HTTP, push and VPN settings have been applied. It is sent
        // without the signature permission that other broadcasts here use.
        intent.setAction(context.getPackageName() + ".MDM_SERVICE_FINISH");
        context.sendBroadcast(intent);

        // 初始化之前尝试加密邮箱数据库
        MXLog.log("mxmail", "[MXKit][initDBData] start encrypt mail db");
        MXMail.getInstance().encryptMailDB(context);
    }

    /**
     * Each check, in order debugger, emulator, then tampering, ends the process with exit status 1
     * as soon as one matches. The returns after `System.exit` are reached only if exit itself
     * returns.
     */
    private void checkAppSecurity(Context context) {
        if (SecurityChecker.isDebugging()) {
            System.exit(1);
            return;
        }
        if (SecurityChecker.isEmulator()) {
            System.exit(1);
            return;
        }
        if (SecurityChecker.isTampered(context)) {
            System.exit(1);
            return;
        }
    }

    /**
     * Requires `initForeBackgroundDetector` to have run first. The listener keeps `isForeground`
     * current and starts or stops session work on each transition.
     */
    public void addKitMXForegroundListener(Application application) {
        foreBackgroundDetector.addListener(new MXForegroundListener() {
            @Override
            public void onBecameForeground(Context context) {
                MXLog.log("mxalive", "[MXKit]onBecameForeground");
                isForeground = true;
                MXAPI.getInstance(context).clearAppNotification(context);

                // With a signed-in user and VPN enabled, this queues a blocking proxy readiness
                // check through `MXNetPipeWork`.
                proxyDetect(context);

                becomeForegroundTimeStmap = System.currentTimeMillis();

                Intent intent = new Intent();
                intent.setAction("com.welbefen.kit.push.service.launch.alarm");
                // Sent without a receiver permission, so any receiver registered for this action
                // gets it.
                application.sendBroadcast(intent);

                // More than 60 s after `refreshInitTimestamp` counts as a resume. For example, a
                // foreground event 90 s after that refresh takes this branch, while one at 30 s
                // handles a pending push click instead.
                if (System.currentTimeMillis() - initTimestamp > 60 * 1000) {
                    MXLog.log("mxalive", "[MXKit]onBecameForeground, executeAppBringToFront");
                    if (isPrivacyNotAllowed(context)) {
                        // Returning here also skips `initAttend`, the revoke sync, the app refresh
                        // and the upgrade check below, so none of them run until privacy is
                        // accepted.
                        return;
                    }
                    // Queued on the executor because `executeAppBringToFront` checks connection
                    // state before broadcasting.
                    NetRequestExecutor.getInstance().addTask(() -> {
                        executeAppBringToFront(context);
                    });
                } else {
                    // When the foreground context is com.welbefen.client.LoadingActivity, no click
                    // handling or later step of this callback runs for this event.
                    if (TextUtils.equals(context.getClass().getName(), "com.welbefen.client.LoadingActivity")) {
                        return;
                    }
                    //handle push event if package msg arrived when app is not in foreground
                    MXCustomPushNotificationClickListener CustomPushNotificationClickListener = MXKit.getInstance().getCustomPushNotificationClickListener();
                    // A default `PushNotificationClickListener` is installed the first time and
                    // kept, so later foreground events reuse it. Both branches then let the
                    // listener handle the pending click.
                    if (CustomPushNotificationClickListener == null) {
                        CustomPushNotificationClickListener = new PushNotificationClickListener();
                        MXKit.getInstance().setCustomPushNotificationClickListener(CustomPushNotificationClickListener);
                        CustomPushNotificationClickListener.handleNotificationClick(context);
                    } else {
                        CustomPushNotificationClickListener.handleNotificationClick(context);
                    }
                    MXLog.e("MXTabActivity", "[MXKit] onBecameForeground handle third push msg < 60s");
                }
                // These steps run on both branches, unless an earlier return above was taken.
                initAttend(context);
                RevokeSyncHelper.getInstance().syncRevokedMessages(context);

                AppRefreshHelper.getInstance().handle(context);

                detectUpgrdePushMsg(context);
            }

            @Override
            public void onBecameBackground(Context context) {
                MXLog.log("mxdebug", "[onBecameBackground](sync read) no necesscery need sync");

                ChatSettings.getInstance().setHidden(true);
                // An empty value for this string resource suppresses the background toast.
                if (!TextUtils.isEmpty(application.getResources().getString(R.string.mx_toast_app_is_not_in_foreground))) {
                    WBSysUtils
                            .toast(application, R.string.mx_toast_app_is_not_in_foreground, Toast.LENGTH_SHORT);
                }
                isForeground = false;
                // 退后台时，清除所有界面缓存
                ActivityManager.getActivityManager().popAllActivityFromDefaultStack();
                CustomNoticWindow.getInstance().hideNoticWindow();
                // Deletes decrypted JS files on the global pool, so the background callback does
                // not wait on file I/O.
                release(context);

            }

        });
    }

    /**
     * 检查是否有客户端版本需要升级推送消息。
     *
     * @param context 环境上下文
     */
    private void detectUpgrdePushMsg(Context context) {
        UserAccount current_user = MXCacheManager.getInstance().getCurrentUser();
        if (current_user == null) {
            return;
        }

        if (current_user.getCurrentIdentity() == null) {
            return;
        }

        String upgrade_reminder = MXAPI.getInstance(context).getValue(context, "mx_upgrade_reminder");

        if (TextUtils.isEmpty(upgrade_reminder)) {
            return;
        }

        if (TextUtils.equals(upgrade_reminder, "true")) {

            MXLog.log("mxmessage", "[MXKit] detectUpgrdePushMsg  became foreground ..");

            Intent push_init_broadcast = new Intent();

            push_init_broadcast.setAction("com.welbefen.client.refrsh.new.version");
            push_init_broadcast.putExtra("com.welbefen.client.refrsh.new.version.runtime", true);

            // Limited to receivers holding the app's signature permission, so only components of
            // this signing set see the new-version refresh.
            context.sendBroadcast(push_init_broadcast, getInstance().getAppSignaturePermission());

            clearUpgrdePushMsg(context);
        }
    }

    public void clearUpgrdePushMsg(Context context) {
        ThreadHelper.runOnWorker(() -> {
        });
    }

    /**
     * Broadcasts connection completion only for a signed-in user with an identity and only when
     * `connectStateNormal` answers AVAILABLE. CONNECTING and UNAVAILABLE return quietly.
     */
    private void executeAppBringToFront(Context context) {
        UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
        if (userAccount == null) {
            return;
        }

        if (null == userAccount.getCurrentIdentity()) {
            return;
        }

        MXConstants.MXConnectState connectState = connectStateNormal(context);
        if (connectState != MXConstants.MXConnectState.AVAILABLE) {
            MXLog.log("mxalive", "[MXKit]executeAppBringToFront, connect state abnormal");
            return;
        }

        MXLog.log("mxalive", "[MXKit]executeAppBringToFront, connect state normal, send connect complete broadcast");

        Intent app_start_complete_broadcast = new Intent();
        app_start_complete_broadcast.setAction("com.welbefen.kit.app.connect.state.complete");
        app_start_complete_broadcast.putExtra("app_start_worker_event_request_background_to_foreground", true);

        ContextProvider.getContext().sendBroadcast(app_start_complete_broadcast, getInstance().getAppSignaturePermission());
    }

    /**
     * Network connectivity is read from ContextProvider's context; the argument is used only for
     * the tunnel-version preference, which defaults to 4. No network gives UNAVAILABLE. A tunnel
     * with VPN enabled and version 4 gives CONNECTING while `proxyPort` is 0. Every other case
     * gives AVAILABLE.
     */
    public MXConstants.MXConnectState connectStateNormal(Context context) {
        boolean networkConnected = WBSysUtils.isNetworkConnected(ContextProvider.getContext());
        MXLog.log("mxalive", "[MXKit][NO Tunnel]network state {} ", networkConnected);
        if (networkConnected == false) {
            return MXConstants.MXConnectState.UNAVAILABLE;
        }
        int tunnelVersion = PreferenceHelper.getInt(context, "mx_tunnel_version", 4);
        if (WBSysUtils.checkVPNExit() && MXKit.getInstance().getKitConfiguration().isVpnEnable(context) && tunnelVersion == 4) {
            if (MXKit.getInstance().getProxyPort() == 0) {
                return MXConstants.MXConnectState.CONNECTING;
            }
            return MXConstants.MXConnectState.AVAILABLE;
        }
        return MXConstants.MXConnectState.AVAILABLE;
    }

    /**
     * Builds "clientId_accountId_uuid". For example, client id "acme" and account 42 give
     * "acme_42_" followed by a random UUID. With no signed-in user the account part is 0.
     * `getAppClientId` must not be null, because `StringBuilder(String)` rejects null.
     */
    public String getTraceId() {
        // 商家号_用户_UUID
        String businessId = MXKit.getInstance().getKitConfiguration().getAppClientId();
        UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
        int accountId = 0;
        if (userAccount != null) {
            accountId = userAccount.getAccount_id();
        }
        String uuid = UUID.randomUUID().toString();
        StringBuilder stringBuilder = new StringBuilder(businessId).append("_")
                .append(String.valueOf(accountId)).append("_").append(uuid);
        return stringBuilder.toString();
    }

    /**
     * No signed-in user gives false. A missing ExtParam is replaced by a fresh one, so the fuzzy
     * match then runs against its default white list.
     */
    public boolean matchExtParamsWhiteList(String url) {
        MXLog.log("mxmessage", "[HrAuth][matchExtParamsWhiteList]");
        UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
        if (userAccount == null) {
            return false;
        }
        int accountId = userAccount.getAccount_id();
        ExtParam extParam = MXCacheManager.getInstance().getExtParams(accountId);
        if (extParam == null) {
            extParam = new ExtParam();
        }
        return extParam.isUrlInWhiteListFuzzy(url);
    }

    /**
     * Appends the host to the list obtained from `getWhiteList` and then saves the whole ExtParam
     * for the account. Duplicate hosts are not checked here.
     */
    public void addExtParamsWhiteList(String host) {
        MXLog.log("mxmessage", "[HrAuth][addExtParamsWhiteList]host:{}", host);
        UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
        if (userAccount == null) {
            return;
        }
        int accountId = userAccount.getAccount_id();
        ExtParam extParam = MXCacheManager.getInstance().getExtParams(accountId);
        if (extParam == null) {
            extParam = new ExtParam();
        }
        List<String> whiteList = extParam.getWhiteList();
        MXLog.log("mxmessage", "[HrAuth][addExtParamsWhiteList]add host:{} finish", host);
        whiteList.add(host);
        MXCacheManager.getInstance().saveExtParams(extParam, accountId);
    }

    /**
     * A key already present is overwritten. After saving, the full header map, not just this
     * entry, is pushed to the proxy through `setProxyHeaders`.
     */
    public void addHeaderExtParams(String key, String value) {
        MXLog.log("mxmessage", "[HrAuth][addHeaderExtParams]key:{} value:{} ", key, value);
        UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
        if (userAccount == null) {
            return;
        }
        int accountId = userAccount.getAccount_id();
        ExtParam extParam = MXCacheManager.getInstance().getExtParams(accountId);
        if (extParam == null) {
            extParam = new ExtParam();
        }
        HashMap<String, String> headers = extParam.getHeaders();
        headers.put(key, value);
        MXCacheManager.getInstance().saveExtParams(extParam, accountId);
        setProxyHeaders(headers);
    }

    /**
     * Returns an empty map when a tunnel exists, with no user or identity, or with no stored
     * ExtParam. An empty white list applies the static headers to every URL without NETWORK-ID.
     */
    public HashMap<String, String> getCustomHeaders(String requestUrl) {
        HashMap<String, String> result = new HashMap<>();
        if (WBSysUtils.checkVPNExit()) {
            return result;
        }
        UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
        if (userAccount == null || userAccount.getCurrentIdentity() == null) {
            return result;
        }
        int netWordId = userAccount.getCurrentIdentity().getNetwork_id();
        int accountId = userAccount.getAccount_id();
        ExtParam extParam = MXCacheManager.getInstance().getExtParams(accountId);
        if (extParam == null) {
            return result;
        }

        if (extParam.getWhiteList() == null || extParam.getWhiteList().isEmpty()) {
            if (extParam.getHeaders() != null) {
                result.putAll(extParam.getHeaders());
            }
        } else {
            // With a white list, an exact match adds the static headers and a fuzzy match adds the
            // third-party headers. Because those are added second, a third-party header wins on a
            // key clash. NETWORK-ID is added only for a positive network id, for example "7" for
            // network 7.
            if (extParam.isUrlInWhiteList(requestUrl)) {
                MXLog.log("mxdebug", "[MXKit][getCustomHeaders] in white list, url {} and extParam.getHeaders(): {}", requestUrl, extParam.getHeaders());
                if (extParam.getHeaders() != null) {
                    result.putAll(extParam.getHeaders());
                }
                if (netWordId > 0) {
                    result.put("NETWORK-ID", String.valueOf(netWordId));
                }
            }

            if (extParam.isUrlInWhiteListFuzzy(requestUrl)) {
                MXLog.log("mxdebug", "[MXKit][getCustomHeaders] in white list, url {} and extParam.getThirdHeadersMap(): {}", requestUrl, extParam.getThirdHeadersMap());

                if (extParam.getThirdHeadersMap() != null) {
                    result.putAll(extParam.getThirdHeadersMap());
                }
                if (netWordId > 0) {
                    result.put("NETWORK-ID", String.valueOf(netWordId));
                }
            }
        }
        return result;
    }

    /**
     * Every miss returns a new empty map: no user or identity, no ExtParam, an empty white list,
     * or a URL outside the fuzzy white list. NETWORK-ID comes from the current identity's network,
     * not from the `networkId` argument.
     */
    public HashMap<String, String> getThirdHeaders(int networkId, String url) {
        UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
        if (userAccount == null || userAccount.getCurrentIdentity() == null) {
            MXLog.log("mxdebug", "[MXKit][getThirdHeaders] user is empty and return!");
            return new HashMap<>();
        }
        int accountId = userAccount.getAccount_id();
        int currentNetworkId = userAccount.getCurrentIdentity().getNetwork_id();
        ExtParam extParam = MXCacheManager.getInstance().getExtParams(accountId);
        if (extParam == null) {
            MXLog.log("mxdebug", "[MXKit][getThirdHeaders] extParam is empty");
            return new HashMap<>();
        }
        if (extParam.getWhiteList() == null || extParam.getWhiteList().isEmpty()) {
            MXLog.log("mxdebug", "[MXKit][getThirdHeaders] extParam white list is empty and return!");
            return new HashMap<>();
        }
        if (!extParam.isUrlInWhiteListFuzzy(url)) {
            return new HashMap<>();
        }
        MXLog.log("mxdebug", "[MXKit][getThirdHeaders] url {} and extParam.getThirdHeadersMap() {}", url, extParam.getThirdHeadersMap());
        HashMap<String, String> thirdHeadersMap = extParam.getThirdHeadersMap();
        HashMap<String, String> result = new HashMap<>();
        if (thirdHeadersMap != null) {
            result.putAll(thirdHeadersMap);
        }
        if (currentNetworkId > 0) {
            result.put("NETWORK-ID", String.valueOf(currentNetworkId));
        }
        return result;
    }

    /**
     * Picks the first NetworkHeader whose network id equals the argument and yields at most its
     * single key/value pair, and only when the URL fuzzily matches that header's own white list.
     */
    public HashMap<String, String> getThirdNetworkHeaders(int networkId, String url) {
        HashMap<String, String> result = new HashMap<>();
        UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
        if (userAccount == null) {
            MXLog.log("mxdebug", "[MXKit][getThirdNetworkHeaders] user is empty and return!");
            return result;
        }
        int accountId = userAccount.getAccount_id();
        ArrayList<NetworkHeader> networkHeaderList = MXCacheManager.getInstance().getNetworkHeaderParams(accountId);
        if (networkHeaderList == null) {
            MXLog.log("mxdebug", "[MXKit][getThirdNetworkHeaders] networkHeaderArrayList is empty and return!");
            return result;
        }
        NetworkHeader networkHeader = null;
        for (NetworkHeader header : networkHeaderList) {
            if (networkId == header.getNetwork_id()) {
                networkHeader = header;
                break;
            }
        }
        if (networkHeader == null) {
            MXLog.log("mxdebug", "[MXKit][getThirdNetworkHeaders] networkHeader is empty and return!");
            return result;
        }
        if (networkHeader.getWhite_lists() == null || networkHeader.getWhite_lists().isEmpty()) {
            MXLog.log("mxdebug", "[MXKit][getThirdNetworkHeaders] networkHeader white list is empty and return!");
            return result;
        }
        if (networkHeader.isUrlInWhiteListFuzzy(url)) {
            String key = networkHeader.getKey();
            String value = networkHeader.getValue();
            MXLog.log("mxdebug",
                    "[MXKit][getThirdNetworkHeaders] url {} and networkHeader.getKey() {} and networkHeader.getValue() {}",
                    new Object[]{url, key, value});
            result.put(key, value);
        }
        return result;
    }

    /**
     * Empties the white list and saves. Because `getCustomHeaders` then sees an empty list, the
     * static headers apply to every URL again.
     */
    public void clearExtParamsWhiteList() {
        MXLog.log("mxmessage", "[HrAuth][clearExtParamsWhiteList]");
        UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
        if (userAccount == null) {
            return;
        }
        int accountId = userAccount.getAccount_id();
        ExtParam extParam = MXCacheManager.getInstance().getExtParams(accountId);
        if (extParam == null) {
            extParam = new ExtParam();
        }
        List<String> whiteList = extParam.getWhiteList();
        whiteList.clear();
        MXCacheManager.getInstance().saveExtParams(extParam, accountId);
    }

    /**
     * Stores null for the account, so readers such as `getCustomHeaders` take their "no ExtParam"
     * path afterwards.
     */
    public void clearExtParams() {
        MXLog.log("mxmessage", "[HrAuth][clearExtParamsWhiteList]");
        UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
        if (userAccount == null) {
            return;
        }
        int accountId = userAccount.getAccount_id();
        MXCacheManager.getInstance().saveExtParams(null, accountId);

    }

    /**
     * Third-party header beans are keyed by `getKey`, so a bean with the same key replaces the
     * earlier one. A null bean, an empty key or no signed-in user leaves storage unchanged.
     */
    public void updateThirdToken(ExtHeaderBean extHeaderBean) {
        if (extHeaderBean == null) {
            return;
        }
        if (TextUtils.isEmpty(extHeaderBean.getKey())) {
            return;
        }
        UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
        if (userAccount == null) {
            return;
        }
        String key = extHeaderBean.getKey();

        int accountId = userAccount.getAccount_id();

        ExtParam extParam = MXCacheManager.getInstance().getExtParams(accountId);
        if (extParam == null) {
            extParam = new ExtParam();
        }
        HashMap<String, ExtHeaderBean> thirdHeaders = extParam.getThirdHeaders();

        if (thirdHeaders == null) {
            thirdHeaders = new HashMap<String, ExtHeaderBean>();
        }
        thirdHeaders.put(key, extHeaderBean);
        extParam.setThirdHeaders(thirdHeaders);
        MXCacheManager.getInstance().saveExtParams(extParam, accountId);
    }

    /**
     * Examines only the first non-null bean of type "accessToken" and returns after it; all times
     * are in seconds. An expired refresh token logs out with no listener. Otherwise a refresh
     * starts when the remaining life is below min(duration/2, 86400). For example, duration 7200
     * gives a 3600 threshold, so 3000 s left triggers a refresh and 4000 s does not.
     */
    public void checkThirdTokenValid() {
        UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
        if (userAccount == null) {
            MXLog.log("error", "[checkThirdTokenValid] userAccount is null!");
            return;
        }

        int accountId = userAccount.getAccount_id();

        ExtParam extParam = MXCacheManager.getInstance().getExtParams(accountId);
        if (extParam == null) {
            MXLog.log("error", "[checkThirdTokenValid] extParam is null!");
            return;
        }

        HashMap<String, ExtHeaderBean> thirdHeaders = extParam.getThirdHeaders();

        if (thirdHeaders == null || thirdHeaders.isEmpty()) {
            MXLog.log("error", "[checkThirdTokenValid] thirdHeaders is null!");
            return;
        }

        Collection<ExtHeaderBean> collection = thirdHeaders.values();
        Iterator<ExtHeaderBean> iterator = collection.iterator();
        ExtHeaderBean extHeaderBean = null;
        while (iterator.hasNext()) {
            extHeaderBean = iterator.next();
            if (extHeaderBean == null) {
                continue;
            }

            if (TextUtils.equals("accessToken",
                    extHeaderBean.getType())) {
                long refreshTokenExpireAt = extHeaderBean.getRefreshTokenExpireAt();
                long now = System.currentTimeMillis() / 1000;
                if (refreshTokenExpireAt < now) { //refreshToken过期返回登录页
                    MXLog.log("error", "[checkThirdTokenValid] refreshTokenExpireAt is overdue!");
                    MXKit.getInstance().logout(MXKit.getApp(), null);
                    return;
                }
                long expireAt = extHeaderBean.getExpireAt();
                long duration = extHeaderBean.getDuration();

                long expireDuration = expireAt - now;//token过期时间
                long expireDurationAvailable = Math.min(duration / 2, 24 * 60 * 60);//token过期时间可用值
                //accessToken离过期还剩accessTokenDuration/2时间，就需要refresh
                if (expireDuration < expireDurationAvailable) {
                    String key = extHeaderBean.getRefreshKey();
                    String refreshToken = extHeaderBean.getRefreshToken();
                    if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(refreshToken)) {
                        // A refresh is requested only when both the refresh key and token are
                        // present; either way the method returns here.
                        new UserService().refreshThirdToken(key, refreshToken);
                    }
                    return;
                } else {
                    MXLog.log("error", "[checkThirdTokenValid] pass!");
                    return;
                }
            }
        }
    }

    /**
     * Serialises the map to one JSON object and hands it to the proxy by reflection on a fresh
     * `MXVPNKit` instance. A null or empty map is ignored. Any reflection failure, such as a
     * missing method or no public no-argument constructor, is logged and swallowed.
     */
    public synchronized void setProxyHeaders(HashMap<String, String> headerMap) {
        if (headerMap == null || headerMap.size() == 0) {
            MXLog.log("mxdebug", "[MXKit][setProxyHeaders] headers is empty and return!");
            return;
        }

        JSONObject json = new JSONObject();
        for (Map.Entry<String, String> entry : headerMap.entrySet()) {
            json.put(entry.getKey(), entry.getValue());
        }
        String headerJsonString = json.toJSONString();

        MXLog.log("mxdebug", "[MXKit][setProxyHeaders] header json result {} ", headerJsonString);

        MXLog.log("apptunnel", "[setProxyHeaders]{}", headerJsonString);
        try {
            Method method = MXVPNKit.class.getMethod("setProxyHeaders", new Class[]{String.class});
            MXVPNKit vpnKit = MXVPNKit.class.newInstance();
            if (method != null) {
                method.invoke(vpnKit, headerJsonString);
            }
        } catch (Exception e) {
            MXLog.log("apptunnel", "[setProxyHeaders]check proxy server error");
            Log.e(this.getClass().getName(), "check proxy server error", e);
        }
    }

    /**
     * Passes a null grant type, unlike `loginMXKit`, which passes "password".
     */
    public void login(Context context, String username, String password, MXKitLoginListener loginListener, MXKitLoginParamsCallback callback) {
        login(context, username, password, null, null, null, loginListener, callback);
    }

    /**
     * 用户名登录
     *
     * @param context
     * @param userName      登录用户名
     * @param password      登录密码
     * @param phone         手机号
     * @param code          验证码
     * @param grantType     密码模式："password",短信验证码模式:"sms"
     * @param loginListener 登录回调
     * @param callback      登录参数回调
     */
    private void login(Context context, String userName, String password, String phone, String code, String grantType, MXKitLoginListener loginListener, MXKitLoginParamsCallback callback) {
        MXLog.log("mxpush", "[MXKit] [loginMXKit]");
        if (null != loginListener) {
            this.loginListener = loginListener;
        }
        MXAppLauncher.getInstance().setLoginName(userName);
        //加密
        String nonce = CryptoUtil.newNonce();
        WBViewCallBack wbViewCallBack = new WBViewCallBack(context) {
            @Override
            public void failure(MXError mxError) {
                if (MXKit.getInstance().getLoginListener() != null) {
                    MXKit.getInstance().getLoginListener().onFail(mxError);
                }
            }

            @Override
            public void success(Object obj) {
                if (obj == null) {
                    if (MXKit.getInstance().getLoginListener() != null) {
                        MXKit.getInstance().getLoginListener().onFail(null);
                    }
                    return;
                }
                // Marks the tunnel URL check with 0 on any non-null login result, before the
                // result type is examined.
                setTunnelUrlCheck(0);
                if (obj instanceof String) {
                    String activation_code_url = (String) obj;
                    // `FORCE_UPDATE_PASSWORD` is reported only when a params callback was
                    // supplied. A URL starting with the server host opens a toolbar-less web page
                    // and reports `onSMSVerify`. Any other string result is ignored.
                    if (LoginParams.FORCE_UPDATE_PASSWORD.equals(activation_code_url) && callback != null) {
                        LoginParams loginAction = new LoginParams();
                        loginAction.action = activation_code_url;
                        callback.onLoginParamsCallback(loginAction);
                    } else if (!"".equals(activation_code_url) && activation_code_url.startsWith(MXKit.getInstance().getKitConfiguration().getServerHost())) {
                        WBSysUtils.setWebViewEnabled(context, true);
                        Intent intent = new Intent(context, MXWebActivity.class);
                        intent.putExtra("MXKIT_WEB_LAUNCH_URL", activation_code_url);
                        AppPluginConfig item = new AppPluginConfig();
                        item.setHideOptionMenu(true);
                        item.setHideToolbar(true);
                        item.setHideWebViewTitle(false);
                        item.setLaunchUrl(activation_code_url);
                        intent.putExtra("MXKIT_WEB_LAUNCH_PLUGIN_CONFIG", item);
                        if (MXKit.getInstance().getLoginListener() != null) {
                            MXKit.getInstance().getLoginListener().onSMSVerify();
                        }
                        context.startActivity(intent);
                    }
                } else {
                    // A non-string result means the login completed, so the session setup and the
                    // login data sync start.
                    MXKit.getInstance().initComplete(context, true);
                    new LoginSyncHelper().sync(context);
                }
            }
        };
        // With a tunnel, the credentials are staged in `MXAppLauncher` for the tunnel to use, and
        // the OAuth login runs only after the tunnel reports completion. Without one, the login
        // runs at once.
        if (WBSysUtils.checkVPNExit()) {
            MXAppLauncher.getInstance().setNonce(nonce);
            if (!(TextUtils.isEmpty(userName) || TextUtils.isEmpty(password))) {
                MXAppLauncher.getInstance().setLoginName(userName);
                // For user "alice" and password "pw", the staged name is "alice", the password is
                // encrypted with this call's nonce, and phone, code and grant type are cleared.
                MXAppLauncher.getInstance().setPassword(CryptoUtil.encryptPassword(nonce, password));
                MXAppLauncher.getInstance().setPhone("");
                MXAppLauncher.getInstance().setCode("");
                MXAppLauncher.getInstance().setGrantType("");
            } else {
                //手机号登陆添加虚拟的用户名密码
                MXAppLauncher.getInstance().setLoginName("111");
                MXAppLauncher.getInstance().setPassword(CryptoUtil.encryptPassword(nonce, "111111"));
                MXAppLauncher.getInstance().setPhone(CryptoUtil.encryptPassword(nonce, phone));
                MXAppLauncher.getInstance().setCode(CryptoUtil.encryptPassword(nonce, code));
                MXAppLauncher.getInstance().setGrantType(grantType);
            }
            MXHardCodePipeEvent initTunnelEvent = new MXHardCodePipeEvent();
            initTunnelEvent.setEventKey("[MXKit][login]newHardCodeEvent,Need CallBack");
            initTunnelEvent.setEventCallBack(new MXPipeEventCallBack() {
                @Override
                public void onFail(MXError mxError) {
                    if (wbViewCallBack != null) {
                        wbViewCallBack.failure(mxError);
                    }
                }

                @Override
                public void onComplete() {
                    MXLog.e("zxh3", "=login=start=");
                    String uniqueIdentifier = getUniqueIdentifier(context);
                    initPlugin();
                    // The raw password is passed to the OAuth login; only the copy staged for the
                    // tunnel is encrypted.
                    new UserService().loginWithOauth2(context, userName, password, phone, code, grantType, uniqueIdentifier, wbViewCallBack);
                }
            });
            initTunnel(context, initTunnelEvent);
        } else {
            String uniqueIdentifier = getUniqueIdentifier(context);
            initPlugin();
            new UserService().loginWithOauth2(context, userName, password, phone, code, grantType, uniqueIdentifier, wbViewCallBack);
        }
    }

    /**
     * 验证码登录
     *
     * @param context
     * @param phone         手机号
     * @param code          验证码
     * @param loginListener 登录回调
     */
    public void loginMXKitWithPhone(Context context, String phone, String code, MXKitLoginListener loginListener) {
        // Grant type "sms" with no params callback, so a forced password update is not reported on
        // this path.
        login(context, null, null, phone, code, "sms", loginListener, null);
    }

    /**
     * Skips any tunnel setup. Any non-null result completes login through `initComplete`, while a
     * null result reports `onFail(null)`.
     */
    public void loginMXKitWithSMSCode(Context context, String phone, String verifyCode, MXKitLoginListener loginListener) {
        MXLog.log("mxpush", "[MXKit] [loginMXKitWithSMSCode]");
        if (null != loginListener) {
            this.loginListener = loginListener;
        }
        WBViewCallBack wbViewCallBack = new WBViewCallBack(context) {
            @Override
            public void failure(MXError mxError) {
                if (MXKit.getInstance().getLoginListener() != null) {
                    MXKit.getInstance().getLoginListener().onFail(mxError);
                }
            }

            @Override
            public void success(Object obj) {
                if (obj == null) {
                    if (MXKit.getInstance().getLoginListener() != null) {
                        MXKit.getInstance().getLoginListener().onFail(null);
                    }
                    return;
                }
                MXKit.getInstance().initComplete(context, true);
            }
        };
        new UserService().loginByAuthCode(context, phone, verifyCode, wbViewCallBack);
    }


    /**
     * Works offline: it succeeds whenever a stored token and a cached current user both exist,
     * without checking the token with the server.
     */
    public void loginMXKitWithToken(Context context, MXKitLoginListener loginListener) {
        MXLog.log("mxpush", "[MXKit] [loginMXKitWithToken]");
        if (null != loginListener) {
            this.loginListener = loginListener;
        }
        /**
         * 判断本地是否存在token
         */
        UserToken userToken = MXPreferenceEngine.getInstance(context).getUserToken();
        if (userToken == null) {
            /**
             * token不存在，返回认证失败
             */
            if (this.loginListener != null) {
                this.loginListener.onFail(null);
            }
            return;
        }

        UserAccount userAccount;
        try {
            userAccount = MXCacheManager.getInstance().getCurrentUser();
        } catch (ClassCastException classCastException) {
            // A cached value of the wrong type is treated like a missing user, so the login fails
            // instead of throwing.
            userAccount = null;
            MXLog.log("mxpush", "[MXKit] [loginMXKitWithToken] getCurrentUser error {} ", classCastException);
        }

        if (userAccount == null) {
            if (this.loginListener != null) {
                this.loginListener.onFail(null);
            }
            return;
        } else {
            /**
             *返回认证成功
             */
            if (this.loginListener != null) {
                this.loginListener.onSuccess();
            }
            return;
        }
    }

    public void setUnregisterActivityLifecycleCallbacks(UnregisterActivityLifecycleCallbacks unregisterActivityLifecycleCallbacks) {
        this.unregisterActivityLifecycleCallbacks = unregisterActivityLifecycleCallbacks;
    }

    public void removeActivityLifecycleCallbacks(Application.ActivityLifecycleCallbacks callback) {
        if (unregisterActivityLifecycleCallbacks != null) {
            unregisterActivityLifecycleCallbacks.unregisterActivityLifecycleCallbacks(callback);
        }
    }

    /**
     * `Long.parseLong` throws on a null or non-numeric `expires_in` before anything is saved. The
     * token is saved before the network check, so it stays stored even when this login then fails.
     */
    public void loginMXKitWithVerificationCode(Context context, MXLoginRelatedInfo loginRelatedInfo, MXKitLoginListener loginListener) {
        if (null != loginListener) {
            this.loginListener = loginListener;
        }

        UserToken userToken = new UserToken();
        userToken.setAccess_token(loginRelatedInfo.getAccess_token());
        userToken.setToken_type(loginRelatedInfo.getToken_type());
        userToken.setExpires_in(Long.parseLong(loginRelatedInfo.getExpires_in()));
        userToken.setRefresh_token(loginRelatedInfo.getRefresh_token());
        userToken.setMqtt_password(loginRelatedInfo.getMqtt_password());
        MXLog.log("mxdebug", "[MXKit]loginMXKitWithVerificationCode MQTT PWD:{}", "******");
        MXPreferenceEngine.getInstance(context).saveUserToken(userToken);

        UserService userService = new UserService();
        ChatSettings.getInstance().resetSelectedIndex();
        ChatSettings.getInstance().clearPageId();
        if (WBSysUtils.isNetworkConnected(context)) {
            userService.loadCurrentUser(new WBViewCallBack(context) {
                @Override
                public void failure(MXError mxError) {
                    // Only the base callback's failure handling runs; the login listener is
                    // notified only for a null result or no network.
                    super.failure(mxError);
                }

                @Override
                public void success(Object obj) {
                    if (obj == null) {
                        loginFail();
                    } else {
                        WBSysUtils.setHeader2ImageLoader(context);
                        MXKit.getInstance().initComplete(context, true);
                    }
                }
            });
        } else {
            loginFail();
        }
    }


    /**
     * JS调用的登录，VPN存在时先初始化隧道。
     */
    public void loginWithTokenForJs(Context context, String action, WBViewCallBack wbCallBack) {
        // The JS action string is staged as the login name, with an empty password and action
        // "login", before the tunnel starts. If the tunnel fails, wbCallBack.failure is called.
        MXAppLauncher.getInstance().setLoginName(action);
        MXAppLauncher.getInstance().setPassword("");
        MXAppLauncher.getInstance().setAction("login");
        if (WBSysUtils.checkVPNExit()) {
            MXHardCodePipeEvent initTunnelEvent = new MXHardCodePipeEvent();
            initTunnelEvent.setEventKey("[MXKit] [loginWithTokenForJs] newHardCodeEvent,Need CallBack");
            initTunnelEvent.setEventCallBack(new MXPipeEventCallBack() {
                @Override
                public void onFail(MXError mxError) {
                    if (wbCallBack != null) {
                        wbCallBack.failure(mxError);
                    }
                }

                @Override
                public void onComplete() {
                    wbCallBack.success(null);
                }
            });
            initTunnel(context, initTunnelEvent);
        } else {
            wbCallBack.success(null);
        }
    }

    /**
     * Reports failure with no error object to the stored login listener, if there is one.
     */
    public void loginFail() {
        if (loginListener != null) {
            loginListener.onFail(null);
        }
    }

    /**
     * WebView is enabled even when the method then returns early for a missing user or identity.
     * Everything after that needs a current identity.
     */
    public void initComplete(Context context, boolean isLogin) {
        // 设置Webview是否允许使用
        WBSysUtils.setWebViewEnabled(context, true);

        UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();
        if (currentUser == null || currentUser.getCurrentIdentity() == null) {
            return;
        }

        int currentDomainIdInMqtt = currentUser.getCurrentIdentity().getNetwork_id();
        ChatController.getInstance().fixCustomConversationUserId(context);

        MobclickAgent.onProfileSignIn(String.valueOf(currentUser.getCurrentIdentity().getId()));

        int currentDomainIdInSetting = getHomeNetworkId();

        // -1 means no identity is flagged as home. For example, home network 7 while the identity
        // is on network 3 switches the session to 7.
        if (currentDomainIdInSetting != -1 && currentDomainIdInSetting != currentDomainIdInMqtt) {
            MXAPI.getInstance(context).switchNetwork(context, currentDomainIdInSetting);
        }
        // Only login paths pass true. `appReInit` passes false, so re-initialisation does not fire
        // `onSuccess` again.
        if (isLogin && loginListener != null) {
            loginListener.onSuccess();
        }

        // 拉用户的热度数据
        if(MXAPI.getInstance(context).isFeatureEnable(context, "QUOTATION")) {
            new UserService().queryAnalyticsData(new WBViewCallBack(context));
        }

        // 更新微应用
        Thread appThread = new Thread(() -> {
            try {
                List<AppInfo> appList = AppCenterController.getInstance().loadAppList(context, currentUser.getCurrentIdentity().getId());
                AppCenterController.getInstance().updateAppconfigByApps(context, appList);
            } catch (Exception e) {
                MXLog.log("apps", "[MXKit][initComplete] update appList failed {} ", e);
            }
        });
        appThread.start();

        // 修复邮箱数据升级
        MXMail.getInstance().fixAccountStoredKeyByUpgrade(context);
        upgradeLocalContatsDB(currentUser);
        ChatSettings.getInstance().markReady();
        initScheduleUpload(context);
        MXLog.log("mxmessage", "[MXKit][android.os.Debug.startMethodTracing");
        timeStart = System.currentTimeMillis();
        // `preload` runs last, after the home network, mail keys and contacts database have been
        // aligned.
        preload(context);
    }

    /**
     * Renames the local contacts database from the account-id name to the identity-id name. For
     * example, account 12 and identity 345 move LOCALCONTACT_12.db to LOCALCONTACT_345.db. Nothing
     * happens if the new file already exists or the old one is absent.
     */
    private void upgradeLocalContatsDB(UserAccount currentUser) {
        try {
            String dbName = "LOCALCONTACT_" + currentUser.getAccount_id() + ".db";
            String newDbName = "LOCALCONTACT_" + currentUser.getCurrentIdentity().getId() + ".db";
            File newFile = new File(MXKit.getInstance().getKitConfiguration().getAppRomCache() + "/databases/", newDbName);
            if (newFile.exists()) {
                return;
            }

            File oldDBFile = new File(MXKit.getInstance().getKitConfiguration().getAppRomCache() + "/databases/", dbName);
            if (!oldDBFile.exists()) {
                return;
            }
            oldDBFile.renameTo(newFile);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The service is started only when scheduled upload is enabled and not already running, so
     * repeated calls do not start it twice.
     */
    public void initScheduleUpload(Context context) {
        if (WBSysUtils.isScheduleUpload(context)) {
            if (!PushUtil.isServiceRunning(context, ScheduleUploadService.class)) {
                ScheduleUploadService.startUploadService(context.getApplicationContext());
            }
        }
    }

    public void initAttend(Context context) {
    }

    public void destroyAttend(Context context) {
    }

    /**
     * True while the host has registered a tab activity through `setTabActivityInstance`.
     */
    public boolean isClientIsExist() {
        return tabActivityInstance != null;
    }

    public void startScan(Activity activity) {
        NativeOperation nativeOperation = new NativeOperation();
        nativeOperation.setScenarioId(1201);
        UrlAppLaunchHelper.getInstance().launchAnyUrl(activity, nativeOperation, "native://showScan", null, false);
    }

    public void addActivityLifecycleCallbacks(Application.ActivityLifecycleCallbacks callback) {
        customActivityLifecycleCallbacks.add(callback);
    }

    public ArrayList<Application.ActivityLifecycleCallbacks> getCustomActivityLifecycleCallbacks() {
        return customActivityLifecycleCallbacks;
    }

    public interface UnregisterActivityLifecycleCallbacks {
        void unregisterActivityLifecycleCallbacks(Application.ActivityLifecycleCallbacks callback);
    }

    public int getProxyPort() {
        return proxyPort;
    }

    public void setProxyPort(int port) {
        this.proxyPort = port;
    }

    /**
     * Created on first use with the application context and then reused. The cache lives under the
     * configured cache root in "videoCache".
     */
    public DownloadProxy getProxy(Context context) {
        DownloadProxy videoProxy = this.proxy;
        if (videoProxy == null) {
            videoProxy = newProxy(context.getApplicationContext());
            this.proxy = videoProxy;
        }
        return videoProxy;
    }

    private DownloadProxy newProxy(Context context) {
        File cacheDir = new File(getInstance().getKitConfiguration().getCacheRoot() + File.separator + "videoCache");
        return new DownloadProxy.Builder(context).cacheDirectory(cacheDir).build();
    }

    /**
     * Starts the push task only when `connectStateNormal` answers AVAILABLE. While the proxy port
     * is still 0 under a tunnel nothing starts, and a caller must retry later.
     */
    public void startPushTask(Context context) {
        MXConstants.MXConnectState connectState = connectStateNormal(context);
        if (connectState != MXConstants.MXConnectState.AVAILABLE) {
            return;
        }
        MqttStartHelper.getInstance().launchPushTask("active_launch_task", true);
    }

    public MXChatNotificationListener getChatNotifyListener() {
        return notifyListener;
    }

    public MXMailNotificationListener getMailNotifyListener() {
        return mailNotifyListener;
    }

    /**
     * Returns null without a current user or when no domain has the id. For example, id 5 returns
     * the name of the first domain whose id is 5.
     */
    public String getCurrentDomainNameById(Context context, int id) {
        MXCurrentUser currentUser = MXAPI.getInstance(context).currentUser();
        if (currentUser == null) {
            return null;
        }
        List<MXDomain> domains = currentUser.getDomains();
        String name = null;
        for (MXDomain domain : domains) {
            if (domain.getId() == id) {
                name = domain.getName();
                break;
            }
        }
        return name;
    }

    /**
     * A negative stored domain falls back to the identity's default domain. No user or identity
     * gives -1.
     */
    public int getCurrentDomainId(Context context) {
        UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();
        if (currentUser == null || currentUser.getCurrentIdentity() == null) {
            return -1;
        }
        int currentDomainId = MXPreferenceEngine.getInstance(context).getCurrentDomain(currentUser.getAccount_id());
        if (currentDomainId < 0) {
            currentDomainId = currentUser.getCurrentIdentity().getDefault_domain_id();
        }
        return currentDomainId;
    }

    /**
     * Returns the network id of the first identity flagged as home, in the map's iteration order,
     * or -1 when none is flagged.
     */
    private int getHomeNetworkId() {
        int homeNetworkId = -1;
        UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();
        if (currentUser == null || currentUser.getCurrentIdentity() == null) {
            return homeNetworkId;
        }
        Map<String, UserIdentity> identityMap = currentUser.getIdentityMap();
        if (identityMap == null || identityMap.isEmpty()) {
            return homeNetworkId;
        }
        Set<Map.Entry<String, UserIdentity>> entries = identityMap.entrySet();
        Iterator<Map.Entry<String, UserIdentity>> iterator = entries.iterator();
        UserIdentity userIdentity = null;
        while (iterator.hasNext()) {
            Map.Entry<String, UserIdentity> entry = iterator.next();
            userIdentity = entry.getValue();
            if (userIdentity.isHome_user()) {
                homeNetworkId = userIdentity.getNetwork_id();
                break;
            }
        }
        return homeNetworkId;
    }

    /**
     * Saves per account and then notifies the switch listeners synchronously, in registration
     * order, on the caller's thread.
     */
    public void saveCurrentDomainId(Context context, int domainId) {
        UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();
        if (currentUser == null) {
            return;
        }
        MXPreferenceEngine.getInstance(context).saveCurrentDomain(domainId, currentUser.getAccount_id());

        for (DomainSwitchListener switchListener : domainSwitchListenerList) {
            switchListener.switchDomain(domainId);
        }
    }

    public void disconnectIfNecessary() {
        MqttStartHelper.getInstance().interruptWrongMqttConnAsync();
    }

    public void stopPushConnection(Context context) {
        PushConnectWorker.enqueueStopMqtt();
    }

    public void clearPushDataCache(Context context) {
        PushDataHandleWorker.enqueueClearCache(context);
    }

    /**
     * Without a stored token this is false at once; otherwise the answer comes from the MQTT
     * client's readiness.
     */
    public boolean isFromLastSeenFinished(Context context) {
        UserToken userToken = MXPreferenceEngine.getInstance(context).getUserToken();
        if (userToken == null) {
            return false;
        }
        return MqttPushClient.isReadyToConnect(context);
    }

    public GestureInterceptListener getGestureInterceptListener() {
        return this.gestureInterceptListener;
    }

    public void setGestureInterceptListener(GestureInterceptListener gestureInterceptListener) {
        this.gestureInterceptListener = gestureInterceptListener;
    }

    public void addDomainSwitchListener(DomainSwitchListener switchListener) {
        if (domainSwitchListenerList != null) {
            domainSwitchListenerList.add(switchListener);
        }
    }

    public void removeDomainSwitchListener(DomainSwitchListener switchListener) {
        if (domainSwitchListenerList != null) {
            domainSwitchListenerList.remove(switchListener);
        }
    }

    /**
     * Marks the time so `callbackUserChangePsd` can tell that a password change was already
     * recorded.
     */
    public void markPasswordChangedNow() {
        lastPasswordChangeTime = System.currentTimeMillis();
        MXLog.log("mxdebug", "[MXKit] [markPasswordChangedNow] Password change event marked at timestamp: {}", lastPasswordChangeTime);
    }

    public long getLastPasswordChangeTime() {
        return lastPasswordChangeTime;
    }

    /**
     * Calls are ignored within 5000 ms of the last one that ran. For example, runs at 1000 and
     * 7000 pass while a call at 4000 is dropped. Dropped calls do not move the window. The change
     * time is filled in only when nothing marked it earlier.
     */
    public void callbackUserChangePsd(MXError mxError) {
        // 防重策略：只在首次调用或距离上次调用超过 5 秒时才执行
        long currentTime = System.currentTimeMillis();

        if (lastPasswordChangeCallbackTime > 0 && (currentTime - lastPasswordChangeCallbackTime) < PASSWORD_CHANGE_DEDUP_WINDOW_MS) {
            // 在去重时间窗内，忽略重复的回调
            MXLog.log("mxdebug", "[MXKit] [callbackUserChangePsd] Ignore duplicated password change callback within {} ms (time since last callback: {} ms)",
                    PASSWORD_CHANGE_DEDUP_WINDOW_MS, currentTime - lastPasswordChangeCallbackTime);
            return;
        }

        // 更新最后一次回调时间
        lastPasswordChangeCallbackTime = currentTime;

        // 记录改密码事件时间戳（如果还未标记，使用当前时间）
        if (lastPasswordChangeTime <= 0) {
            lastPasswordChangeTime = currentTime;
        }
        MXLog.log("mxdebug", "[MXKit] [callbackUserChangePsd] Password changed callback at timestamp: {}, lastPasswordChangeTime: {}",
                currentTime, lastPasswordChangeTime);

        if (conflictListener != null) {
            conflictListener.onUserChangePassword(mxError);
        }
    }

    public void callbackUserConflict(MXError mxError) {
        if (conflictListener != null) {
            MXLog.log("error", "----> onUserConflict");
            conflictListener.onUserConflict(mxError);
        }
    }

    public void callbackForceExit() {
        if (forceExitListener != null) {
            forceExitListener.onForceExit();
        }
    }

    public void callbackKitMasterClear() {
        if (masterClearListener != null) {
            masterClearListener.onKitMasterClear();
        }
    }

    /**
     * Registers with the shared `ForegroundDetector` singleton rather than with the detector field
     * that `initForeBackgroundDetector` sets.
     */
    public void addBackgroundListener(MXForegroundListener foregroundListener) {
        ForegroundDetector.getInstance().addListener(foregroundListener);
    }

    public void addListener(LogoutListener l) {
        mListeners.add(l);
    }

    public void removeListener(LogoutListener l) {
        mListeners.remove(l);
    }

    /**
     * A null argument returns the live registered set. Otherwise a copy with the extra listener is
     * returned and the registered set stays unchanged.
     */
    public Set<LogoutListener> getListeners(LogoutListener l) {
        if (l == null) {
            return mListeners;
        }
        Set<LogoutListener> listeners = new HashSet<>(mListeners);
        listeners.add(l);
        return listeners;
    }

    public Set<LogoutListener> getListeners() {
        return mListeners;
    }

    public ForegroundDetector getForeBackgroundDetector() {
        return foreBackgroundDetector;
    }

    private void release(final Context context) {
        // 删除已被使用的js解密文件
        ThreadPoolManager.getGlobalThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                MXAPI.getInstance(context).deleteJsDecryptFiles();
            }
        });

    }

    public long getInitTimestamp() {
        return initTimestamp;
    }

    /**
     * Stores and returns the current time, restarting the 60 s fresh-start window checked in
     * `onBecameForeground`.
     */
    public long refreshInitTimestamp() {
        return initTimestamp = System.currentTimeMillis();
    }

    public void prepareNoauthApps(Context context, MXKitPluginUpgradeListener listener) {
        PluginUpgrader.getInstance().upgradeNoauthApps(context, listener);
    }

    /**
     * Each step runs in order on the caller's thread. A failure in the ciphered-store setup
     * reports `onFail` and stops. `onComplete` is reported right after the sort-id generator is
     * started, without waiting for it, and the plugin upgrade then continues on the global pool.
     */
    public void prepareResource(final Context context, boolean isAPPFTT, MXKitPrepareResourceListener listener) {
        MXLog.log("mxdebug", "MXKit [prepareResource]isAPPFTT:" + isAPPFTT);
        try {
            listener.onStart();
            boolean isPreferenceCipherDBExist = WBSysUtils.checkDBExists("PREFERENCE_CIPHERED.db");
            if (!isPreferenceCipherDBExist) {
                // A missing ciphered preference database means a migration is about to run, so a
                // non-cancellable progress message is shown first.
                listener.onProgress(context.getString(R.string.mx_migrate_db_alert_content), false);
            }
            MXLog.log("mxdebug", "MXKit [prepareResource]isPreferenceCipherDBExist:" + isPreferenceCipherDBExist);
            InitializeSQLCipher(context);
            MXLog.log("mxdebug", "MXKit [prepareResource]start initDB");
            initDBData(context);
            MXPreferenceEngine.getInstance(context).setFromlastseenStartTime(System.currentTimeMillis());
            MXLog.log("mxdebug", "MXKit [prepareResource]start onComplete");
        } catch (Exception e) {
            MXLog.log("mxdebug", "MXKit [prepareResource]Exception:" + e.getMessage());
            e.printStackTrace();
            listener.onFail(new MXError());
            return;
        }
        SortIdGenerator.getInstance().start(context, new MXEventExecuteListener() {
            @Override
            public void onProgress(int cur, int total) {
                // Progress is capped at the total before scaling. For example, cur 30 of 120 shows
                // "25%", and cur 130 of 120 shows "100%". A total of 0 would divide by zero in
                // floating point and cast to an int extreme.
                int curProgress = cur > total ? total : cur;
                int progress = (int) (curProgress * 100.0 / total);
                if (listener != null) {
                    listener.onProgress(context.getString(R.string.mx_migrations_db_tip, String.valueOf(progress).concat("%")), true);
                }
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onFailure() {

            }
        });

        listener.onComplete();

        MXLog.log("mxdebug", "MXKit [prepareResource]PluginUpgrader upgrade start..");
        ThreadPoolManager.getGlobalThreadPool().execute(() -> {
            PluginUpgrader.getInstance().upgrade(isAPPFTT, context, new MXKitPluginUpgradeListener() {

                @Override
                public void onProcessing(String message) {
                }

                @Override
                public void onFail(MXError error) {
                    MXLog.log("mxdebug", "MXKit [prepareResource] upgrade onFail");
                }

                @Override
                public void onComplete() {
                    MXLog.log("mxdebug", "MXKit [prepareResource] upgrade onComplete");
                }
            });
        });

    }

    public MXKitConfiguration getKitConfiguration() {
        return kitConfig;
    }

    public Context getApplicationContext() {
        return this.applicationContext;
    }

    private void initPlugin() {
    }

    public String getAppVersionName() {
        return APP_VERSION_NAME;
    }

    /**
     * Logout listeners hear first. The stack trace logged through `new Exception()` records which
     * caller requested the logout.
     */
    public void logout(Context context, MXKitLogoutListener listener) {
        MXLog.log("mxpush", "[MXKit]logout");
        for (LogoutListener mListener : mListeners) {
            mListener.onLogout();
        }
        MXLog.log("mxpush", "[MXKit]logout e:", new Exception());

        ChatSettings.getInstance().show();
        MessageReadMarker.getInstance().clearMessageReadReceipt();
        ConversationMessageSender.getInstance().getPendingUploads().clear();

        MXLog.log("mxpush", "[MXKit][logout] from last seen is not finished");

        PushConnectWorker.enqueueStopMqtt();
        SensorService.logStopSelf(context);
        MobclickAgent.onProfileSignOff();

        // Offline, cleanup is done locally and the stored user token is deleted. This branch does
        // not call `clear`, so the tunnel logout and cache wipe done there are not run here.
        if (!WBSysUtils.isNetworkConnected(context)) {
            CookieSyncManager.createInstance(context);
            CookieManager.getInstance().removeAllCookies(new ValueCallback<Boolean>() {
                @Override
                public void onReceiveValue(Boolean value) {

                }
            });
            ChatSettings.getInstance().reset();
            MXMeetingCacheUtils.getInstance().destroy();
            MiniProgramsBallHelper.getInstance().releaseAll();
            UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();
            MXPreferenceEngine.getInstance(context).clearCircleDrafts(currentUser);
            ConversationSynchronizer.getInstance().reset();
            if (null != listener) {
                listener.onLogout();
            }
            WBSysUtils.setWebViewEnabled(context, false);
            MXLog.log("mxmail", "[MXMail][setServicesEnabled](Mail-available) disable service");
            MXMail.setMailServices(context, false);
            MXPreferenceEngine.getInstance(context).deleteUserToken();
        } else {
            // Online, the server logout decides the rest. `clear` and the listener run on both
            // failure and success, and success also resets the tunnel URL check to 1.
            WebSocketService.stopWebSocketService(context);
            new UserService().logout(context, new WBViewCallBack(context) {
                @Override
                public void failure(MXError mxError) {
                    clear(context);
                    if (listener != null) {
                        listener.onLogout();
                    }
                }

                @Override
                public void success(Object obj) {
                    setTunnelUrlCheck(1);
                    // The Exchange mail sign-off is only started, not waited for. `clear` and
                    // `onLogout` run right after it is issued.
                    if (MXMail.getInstance().shouldLogOffExchange(context)) {
                        MXCurrentUser mxCurrentUser = MXAPI.getInstance(context).currentUser();
                        if (mxCurrentUser == null) {
                            clear(context);
                            if (null != listener) {
                                listener.onLogout();
                            }
                            return;
                        }
                        MailService.getInstance().exchangeLogout(mxCurrentUser.getEmail(), new WBViewCallBack(context) {
                            @Override
                            public void failure(MXError mxError) {
                                super.failure(mxError);
                            }

                            @Override
                            public void success(Object obj) {
                                super.success(obj);
                                MXLog.log("mxmail", "[MXKit] clear notify new mail");
                                MXMail.getInstance().updateRegistStatus(context);
                            }
                        });
                    }
                    clear(context);
                    if (null != listener) {
                        listener.onLogout();
                    }

                }

            });
        }

    }

    /**
     * Cookie removal is posted to the main looper because CookieManager expects that thread. The
     * remaining steps run on the caller's thread immediately, without waiting for the cookies.
     */
    public void clear(Context context) {
        CookieSyncManager.createInstance(context);
        if (context.getMainLooper() != null) {
            new Handler(context.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    removeWebViewAllCookies(context);
                }
            });
        } else {
            // `Looper.loop` keeps running the calling thread's message loop, so the steps below
            // wait until that loop quits.
            Looper.prepare();
            removeWebViewAllCookies(context);
            Looper.loop();
        }
        WorkbenchController.getInstance().clear();
        tunnelLogout();
        MXCacheManager.getInstance().clearCache(context);
        DeletedUserHandler.getInstance().cancel();
        ChatSettings.getInstance().reset();
        MXMeetingCacheUtils.getInstance().destroy();
        MiniProgramsBallHelper.getInstance().releaseAll();
        MXPreferenceEngine.getInstance(context).clearCircleDrafts(MXCacheManager.getInstance().getCurrentUser());
        WBSysUtils.setWebViewEnabled(context, false);
        MXMail.setMailServices(context, false);
        // 清除通知
        MXMail.cancelMailNotify(context);
        MXPreferenceEngine.getInstance(context).clearPersonalCid();
    }


    private void removeWebViewAllCookies(Context context) {
        CookieManager.getInstance().removeAllCookies(new ValueCallback<Boolean>() {
            @Override
            public void onReceiveValue(Boolean value) {
            }
        });
    }

    /**
     * 保存用户已同意隐私协议的状态。
     *
     * @param context context
     */
    public static void savePrivacyState(Context context) {
        MXSharePreferenceEngine.setPrivacyAccept(context, true);
    }

    /**
     * 是否开启了隐私弹窗且用户尚未同意隐私协议。
     *
     * @param context context
     * @return
     */
    public static boolean isPrivacyNotAllowed(Context context) {
        return PreferenceHelper.getBoolean(context, "client_privacy_dialog_show")
                && !MXSharePreferenceEngine.isPrivacyAccepted(context);
    }

    public void setLoginMethodDisabledAckListener(LoginMethodDisabledAckListener listener) {
        this.loginMethodDisabledAckListener = listener;
    }

    public void setLoginPageListener(LoginPageListener listener) {
        this.loginPageListener = listener;
    }

    public void setCustomPushNotificationClickListener(MXCustomPushNotificationClickListener customPushNotificationClickListener) {
        this.customPushNotificationClickListener = customPushNotificationClickListener;
    }

    public LoginMethodDisabledAckListener getLoginMethodDisabledAckListener() {
        return loginMethodDisabledAckListener;
    }

    public void openLoginPage(Activity activity) {
        if (loginPageListener != null) {
            loginPageListener.onLoginPage(activity);
        }
    }

    public interface LoginMethodDisabledAckListener {
        void onAcknowledged(Context context);
    }

    public interface LoginPageListener {
        void onLoginPage(Activity activity);
    }

    public MXCustomPushNotificationClickListener getCustomPushNotificationClickListener() {
        return this.customPushNotificationClickListener;
    }

    public interface MXCustomPushNotificationClickListener {
        void handleNotificationClick(Context context);
    }

    /**
     * Only opens the connection; no proxy is applied here. The cast throws ClassCastException for
     * URLs whose connection is not HTTP.
     */
    public HttpURLConnection setHttpURLConnectionProxy(URL url) throws IOException {
        HttpURLConnection conn;
        conn = (HttpURLConnection) url.openConnection();
        return conn;
    }

    public HttpsURLConnection setHttpsURLConnectionProxy(URL url) throws IOException {
        HttpsURLConnection conn;
        conn = (HttpsURLConnection) url.openConnection();
        return conn;
    }

    /**
     * Configures logging, then records the process name. A failure while reading the name is
     * logged at debug level and does not stop `init`.
     */
    private void configLog(Context context) {
        LogConfigurator.confifure(context);

        try {
            String prcessName = PushUtil.getProcessNameByPid(context, android.os.Process.myPid());
            MXLog.log("mxdebug", "Appstart and configLog finish processName is {}", prcessName);
        } catch (Exception e) {
            MXLog.d("mxdebug", e.toString());
        }
    }

    /**
     * 向服务器注册当前设备的推送信息
     *
     * @param registrationId 推送注册ID
     * @param context
     */
    public void registerDevice(String registrationId, final Context context) {
        String android_id = "";
        try {
            android_id = Build.SERIAL;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        String deviceId = getUniqueIdentifier(context);
        String version = "";
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            // If the package lookup fails the version stays "" instead of null.
            version = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.getStackTrace();
        }
        String networkType = NetworkTypeHelper.getNetworkType(context);
        String reg_id = registrationId;
        String platform = android.os.Build.VERSION.RELEASE;
        String fingerprint = Build.FINGERPRINT;
        // Model is sent as manufacturer and model joined by "-", for example "MAKER-MODEL".
        String model = Build.MANUFACTURER + "-" + Build.MODEL;
        new ConversationApi().registerNotification(reg_id, networkType, deviceId, "",
                android_id, platform, fingerprint, model, version,
                new WBViewCallBack(context) {
                    @Override
                    public void failure(MXError error) {
                        MXLog.log(
                                "mxpush_assist",
                                "[MXKit][registerCurrentDevice] failed cause {} ",
                                error.getMessage());
                        if (getRegisterThirdPushListener() != null) {
                            getRegisterThirdPushListener().registerCurrentDevice(context);
                        }
                    }

                    @Override
                    public void success(Object obj) {
                        MXLog.log("mxpush_assist",
                                "[MXKit][registerCurrentDevice] succeed!");
                        if (getRegisterThirdPushListener() != null) {
                            getRegisterThirdPushListener().registerCurrentDevice(context);
                        }
                    }
                });
    }

    public MXRegisterThirdPushListener getRegisterThirdPushListener() {
        return registerThirdPushListener;
    }

    public void setRegisterThirdPushListener(
            MXRegisterThirdPushListener registerThirdPushListener) {
        this.registerThirdPushListener = registerThirdPushListener;
    }

    public interface MXRegisterThirdPushListener {
        void registerCurrentDevice(Context context);
    }


    public void setupMailNotification(MXMailNotificationListener mailNotifyListener) {
        this.mailNotifyListener = mailNotifyListener;
    }


    public void setupNotification(MXChatNotificationListener notifyListener) {
        this.notifyListener = notifyListener;
    }

    public void setOnVerifyClickListener(OnVerifyClickListener listener) {
        this.onVerifyClickListener = listener;
    }

    public OnVerifyClickListener getOnVerifyClickListener() {
        return this.onVerifyClickListener;
    }

    public void setOnVerifyCompleteListener(OnVerifyCompleteListener listener) {
        this.onVerifyCompleteListener = listener;
    }

    public OnVerifyCompleteListener getOnVerifyCompleteListener() {
        return this.onVerifyCompleteListener;
    }

    public void setChatFlipperOnClickListener(MXKitChatFlipperOnClickListener chatFlipperOnClickListener) {
        this.chatFlipperOnClickListener = chatFlipperOnClickListener;
    }

    public MXKitChatFlipperOnClickListener getChatFlipperOnClickListener() {
        return this.chatFlipperOnClickListener;
    }

    public int getAvatarRoundPixels() {
        return avatarRoundPixels;
    }

    public int getAppIconRoundPixels() {
        return appIconRoundPixels;
    }

    /**
     * 设置头像缩略图边角圆弧度
     *
     * @param roundPixels 头像圆角的大小，数值越大圆弧半径越大，0 是直角
     */
    public void setAvatarRoundPixels(int roundPixels) {
        avatarRoundPixels = roundPixels;
        avatarDisplayImageOptions = null;
    }

    public void setAppIconRoundPixels(int roundPixels) {
        appIconRoundPixels = roundPixels;
        AppIconDisplayImageOptions = null;
    }

    public void setNewsRoundPixels(int roundPixels) {
        newsImageRoundPixels = roundPixels;
        newsDisplayImageOptions = null;
    }

    public RequestOptions getAvatarDisplayImageOptions() {
        if (avatarDisplayImageOptions == null) {
            avatarDisplayImageOptions = new RequestOptions()
                    .skipMemoryCache(false)
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .error(R.drawable.mx_default_icon_avatar)
                    .placeholder(R.drawable.mx_default_icon_avatar)
                    .transform(new RoundedCornersTransformation(avatarRoundPixels, 0));
        }
        return avatarDisplayImageOptions;
    }

    /**
     * Uses a fixed radius of 8, so `setAvatarRoundPixels` does not affect small avatars.
     */
    public RequestOptions getAvatarSmallDisplayImageOptions() {
        if (avatarSmallDisplayImageOptions == null) {
            avatarSmallDisplayImageOptions = new RequestOptions()
                    .skipMemoryCache(false)
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .error(R.drawable.mx_default_icon_avatar)
                    .placeholder(R.drawable.mx_default_icon_avatar)
                    .transform(new RoundedCornersTransformation(8, 0));
        }
        return avatarSmallDisplayImageOptions;
    }

    /**
     * Has an error image but no placeholder, unlike the avatar and news options.
     */
    public RequestOptions getAppIconImageOptions() {
        if (AppIconDisplayImageOptions == null) {
            AppIconDisplayImageOptions = new RequestOptions()
                    .skipMemoryCache(false)
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .error(R.drawable.mx_default_icon_avatar)
                    .transform(new RoundedCornersTransformation(appIconRoundPixels, 0));
        }
        return AppIconDisplayImageOptions;
    }

    public RequestOptions getNewsImageOptions() {
        if (newsDisplayImageOptions == null) {
            newsDisplayImageOptions = new RequestOptions()
                    .skipMemoryCache(false)
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .error(R.drawable.mx_default_icon_avatar)
                    .placeholder(R.drawable.mx_default_icon_avatar)
                    .transform(new RoundedCornersTransformation(newsImageRoundPixels, 0));
        }
        return newsDisplayImageOptions;
    }

    /**
     * Radius 0 with no placeholder or error image, so ornaments draw square and show nothing while
     * loading or on failure.
     */
    public RequestOptions getOrnamentDisplayImageOptions() {
        if (ornamentDisplayImageOptions == null) {
            ornamentDisplayImageOptions = new RequestOptions()
                    .skipMemoryCache(false)
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .transform(new RoundedCornersTransformation(0, 0));
        }
        return ornamentDisplayImageOptions;
    }

    public MXLocationProvider getLocationProvider() {
        return this.locationProvider;
    }

    public void setLocationProvider(MXLocationProvider locationProvider) {
        this.locationProvider = locationProvider;
    }

    public void setMXUIListener(MXUIListener mxUIListener) {
        this.mxUIListener = mxUIListener;
    }

    public void reLaunchApp(Context context) {
        if (mxUIListener != null) {
            mxUIListener.reLaunchApp(context);
        }
    }

    /**
     * Chat selection is reset only when a UI listener is present to perform the switch.
     */
    public void switchToMainScreen(Context context) {
        if (mxUIListener != null) {
            mxUIListener.switchToMainScreen(context);
            ChatSettings.getInstance().resetSelectedIndex();
        }
    }

    public MXScreenLockStatusChangeListener getScreenLockSrarusChagneListener() {
        return screenLockSrarusChagneListener;
    }

    public void setScreenLockSrarusChagneListener(MXScreenLockStatusChangeListener screenLockSrarusChagneListener) {
        this.screenLockSrarusChagneListener = screenLockSrarusChagneListener;
    }

    public void setViewSwitchListener(MXUIEngine.ViewSwitchListener listener) {
        MXUIEngine.getInstance().setViewSwitchListener(listener);
    }

    public MXKitLoginListener getLoginListener() {
        return loginListener;
    }

    public void setLoginListener(MXKitLoginListener loginListener) {
        this.loginListener = loginListener;
    }

    public void loginMXKit(Context context, String username, String password, MXKitLoginListener l) {
        login(context, username, password, null, null, "password", l, null);
    }

    public void setTabUIListener(MXTabUIListener tabUIListener) {
        this.tabUIListener = tabUIListener;
    }

    public MXTabUIListener getTabUIListener() {
        return this.tabUIListener;
    }

    public Activity getTabActivityInstance() {
        return tabActivityInstance;
    }

    public void setTabActivityInstance(Activity tabActivityInstance) {
        this.tabActivityInstance = tabActivityInstance;
    }

    public MXTabActivityStatusListener getTabActivityStatusListener() {
        return tabActivityStatusListener;
    }

    public void setTabActivityStatusListener(MXTabActivityStatusListener tabActivityStatusListener) {
        this.tabActivityStatusListener = tabActivityStatusListener;
    }

    public void setMxMainPageStatusListener(MXMainPageStatusListener mainPageStatusListener) {
        this.mxMainPageStatusListener = mainPageStatusListener;
    }

    public MXMainPageStatusListener getMxMainPageStatusListener() {
        return this.mxMainPageStatusListener;
    }

    public void setBetaAppCheckListener(MXBetaAppCheckListener betaAppCheckListener) {
        this.betaAppCheckListener = betaAppCheckListener;
    }

    public MXBetaAppCheckListener getBetaAppCheckListener() {
        return this.betaAppCheckListener;
    }

    public void initBackgroundDetector(Context context) {
        BackgroundDetector.getInstance().init(context);
    }

    public void setBackgroundDetector(boolean stop) {
        BackgroundDetector.getInstance().setDetectorStop(stop);
    }

    public boolean isPasswordCheckActive() {
        return BackgroundDetector.getInstance().isPasswordCheckActive();
    }

    public boolean isGesturePwdViewEnabled(Context context) {
        return BackgroundDetector.getInstance().isGesturePwdViewEnabled(context);
    }

    public int getTunnelPort() {
        return tunnelPort;
    }

    public void setTunnelPort(int port) {
        this.tunnelPort = port;
    }

    public String getHomeUrl(Context context) {
        String domain;

        if (!WBSysUtils.checkVPNExit()) {
            domain = MXKit.getInstance().getKitConfiguration().getServerHost();
        } else {
            if (TextUtils.isEmpty(homeUrl)) {
                homeUrl = MXPreferenceEngine.getInstance(context).getTunnelHomePage();
            }
            if (!TextUtils.isEmpty(homeUrl)) {
                Uri domainUri = Uri.parse(homeUrl);
                homeUrl = domainUri.getScheme() + "://" + domainUri.getHost();
            }
            domain = homeUrl;
        }
        return domain;
    }

    public void setHomeUrl(String homeUrl) {
        this.homeUrl = homeUrl;
    }

    public void setAppDataDelayInitListener(AppDataDelayInitListener appDataDelayInitListener) {
        this.appDataDelayInitListener = appDataDelayInitListener;
    }

    public AppDataDelayInitListener getAppDataDelayInitListener() {
        return this.appDataDelayInitListener;
    }

    public void setMDMOperationManagerFactory(MXOperationManagerFactory operationManagerFactory) {
        this.operationManagerFactory = operationManagerFactory;
    }

    public interface AppDataDelayInitListener {
        void onDelayInit();
    }

    public void setChangeLoginPassWordlistener(ChangeLoginPassWordlistener changeLoginPassWordlistener) {
        this.changeLoginPassWordlistener = changeLoginPassWordlistener;
    }

    public ChangeLoginPassWordlistener getChangeLoginPassWordlistener() {
        return changeLoginPassWordlistener;
    }

    public void setCheckUsedThemesListener(CheckUsedThemesListener checkUsedThemesListener) {
        this.checkUsedThemesListener = checkUsedThemesListener;
    }

    public CheckUsedThemesListener getCheckUsedThemesListener() {
        return checkUsedThemesListener;
    }

    public void checkUseTheme(Context context) {
        MXLog.log("mxtheme", "[MXKit]checkUseTheme");
        ThemeSkinHelper.getInstance().initCheckStartAnimation(context);
        if (getInstance().getCheckUsedThemesListener() != null) {
            getInstance().getCheckUsedThemesListener().checkUsedThemes();
        }
    }

    public interface CheckUsedThemesListener {
        void checkUsedThemes();
    }

    public long getBecomeForegroundTimeStmap() {
        return this.becomeForegroundTimeStmap;
    }

    public MXKitCountEventsListener getCountEventsListener() {
        return countEventsListener;
    }

    public void setCountEventsListener(MXKitCountEventsListener countEventsListener) {
        this.countEventsListener = countEventsListener;
    }

    public void callBackClickNumberEvent(Context context, String eventId, HashMap map) {
        if (countEventsListener != null) {
            countEventsListener.getClickNumber(context, eventId, map);
        }
    }

    public void callBackCountDurationEvent(final Context context, final String eventId, Map<String, String> map, int duration) {
        if (countEventsListener != null) {
            countEventsListener.getSendDuration(context, eventId, map, duration);
        }
    }

    /**
     * Re-initialises an existing session without a new login. The user reload is queued only when
     * a current user exists, DNS is resolved in the background with any Throwable swallowed, and
     * `initComplete` runs immediately with `isLogin` false.
     */
    public void appReInit() {

        ChatSettings.getInstance().resetSelectedIndex();
        ChatSettings.getInstance().clearPageId();
        setTunnelUrlCheck(0);
        WBSysUtils.setHeader2ImageLoader(ContextProvider.getContext());
        NetRequestExecutor.getInstance().addTask(() -> {
            MXCurrentUser currentUser = MXAPI.getInstance(ContextProvider.getContext()).currentUser();
            if (currentUser == null) {
                return;
            }
            new UserService().loadCurrentUser(new WBViewCallBack(getApplicationContext()));
        });
        NetRequestExecutor.getInstance().addTask(() -> {
            String domain = parseCurrentDomain();
            MXLog.log("mxdebug", "[WBUserService][parseCurrentDomain] resolved ipAddress=" + domain);
            try {
                MXCacheManager.getInstance().cacheRealIpAddress(domain);
            } catch (Throwable e) {
            }
        });
        getInstance().initComplete(getApplicationContext(), false);
    }

    /**
     * Resolves the server host name to an address through `MXUrlUtils`; `appReInit` caches the
     * result.
     */
    public String parseCurrentDomain() {
        String domain = MXUrlUtils.getServerHost3(getApplicationContext());
        MXLog.log("mxdebug", "[WBUserService][parseCurrentDomain] start, dnsHost=" + domain);
        domain = MXUrlUtils.resolveHostAddress(domain);
        return domain;
    }

    /**
     * The sync runs as an `MXNetPipeWork` event, so it waits its turn in that pipeline. It needs a
     * current identity and falls back to a plain callback when none is given.
     */
    public void refreshConversations(Context context, WBViewCallBack callBack, boolean forceRefresh) {
        MXLog.log("mxpush", "[MXKit][refreshConversations]");
        Runnable syncTask = new Runnable() {
            @Override
            public void run() {
                UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();
                if (currentUser == null || currentUser.getCurrentIdentity() == null) {
                    return;
                }
                WBViewCallBack syncCallBack = callBack != null ? callBack : new WBViewCallBack(context) {
                    @Override
                    public void failure(MXError mxError) {
                        super.failure(mxError);
                    }

                    @Override
                    public void success(Object obj) {
                        super.success(obj);
                    }
                };
                MXLog.log("mxdebug",
                        "MXKit [getDatabase]getLastMessageID.getAccount_id():" + currentUser.getAccount_id());
                int[] lastMessageInfo = MXPreferenceEngine.getInstance(context)
                        .getConversationLastMessageInfo(currentUser);
                // Element 0 of the stored pair is the last message id and element 1 the last
                // sequence number; both go to the history sync.
                int lastMessageId = lastMessageInfo[0];
                int lastSeq = lastMessageInfo[1];
                MXLog.log("mxdebug", "MXKit [getDatabase]lastMessageID:" + lastMessageId + ", lastSeq:" + lastSeq);
                MXLog.log("mxpush", "[MXKit][refreshConversations] from last seen is not finished");
                MXPreferenceEngine.getInstance(context).setFromlastseenTimestamp(System.currentTimeMillis());
                ChatController.getInstance().syncHistoryMessage(lastSeq, lastMessageId, context, syncCallBack, true, forceRefresh);
                ChatController.getInstance().syncHistoryCardMessage(context, null, true);
                new ConversationService().syncBaseSettings(context);
                ChatRefreshHelper.getInstance().refresh(context);
                // Unread counts are pulled only once per session, while `ChatSettings` has not
                // marked them synced.
                if (!ChatSettings.getInstance().isUnreadSynced()) {
                    MXLog.log("mxdebug", "[MXKit][refreshConversations](Slow) pullUnread start");
                    MessageReadMarker.getInstance().pullUnread(ContextProvider.getContext());
                }
            }
        };
        MXHardCodePipeEvent syncEvent = new MXHardCodePipeEvent(syncTask);
        syncEvent.setEventKey("[MXKit][refreshConversations]syncHistory");
        MXNetPipeWork.getInstance().addEvent(syncEvent);
    }

    public void getClientSendRules(Context context) {
        new UserService().getClientSendRules(context, new WBViewCallBack(context));
    }

    public interface MXKitCountEventsListener {
        void getClickNumber(final Context context, String eventId, HashMap map);

        void getSendDuration(final Context context, final String eventId, Map<String, String> map, int duration);
    }

    public interface MXChatNotificationListener {
        void onChatNotify(Context context, ChatMessage message, boolean currPage);

        void dismissAllNotification(Context context);

        void dismissNotification(Context context, int id);

        void onMessageRevoked(Context context, ChatMessage message);
    }

    public interface MXMailNotificationListener {
        void onMailNotify(Context context, MailMessage message);
    }

    public String getAppSignaturePermission() {
        return appSignaturePermission;
    }

    public interface MXForegroundListener {
        void onBecameForeground(Context context);

        void onBecameBackground(Context context);
    }

    public interface MXTabActivityStatusListener {
        void onCreate(Activity context);

        void onDestroy(Activity context);

        void onActivityResult(int requestCode, int resultCode, Intent data);

        void onLogout(Context context);
    }

    public interface MXMainPageStatusListener {
        void onDisplayed(Context context);
    }

    public interface MXBetaAppCheckListener {
        void checkAppUpgrade(Context context);
    }

    public interface MXTabUIListener {
        void hideTabWidget();

        void showTabWidget();

        void reInit();
    }

    public interface MXUIListener {
        void switchToMainScreen(Context context);

        void reLaunchApp(Context context);
    }

    public interface OnVerifyClickListener {
        void onClick(String phone, String pin);
    }

    public interface OnVerifyCompleteListener {
        void onComplete();
    }

    public void setLifecycleCallbacks(MXKitLifecycleCallbacks callbacks) {
        this.lifecycleCallbacks = callbacks;
    }

    public MXKitLifecycleCallbacks getLifecycleCallbacks() {
        return lifecycleCallbacks;
    }

    public interface MXKitLifecycleCallbacks {
        void onActivityCreate(Activity activity, Bundle savedInstanceState);

        void onActivityDestroy(Activity activity);

        void onActivityResume(Activity activity);

        void onActivityPause(Activity activity);

        void onActivityFinish(Activity activity);

        void onActivityConfigurationChanged(Configuration newConfig);

        void onActivitySaveInstanceState(Activity activity, Bundle outState);

        void onStartActivity(Activity activity);

        void onStartActivityForResult(Activity activity);

        void onActivityStart(Activity activity);

        void onActivityStop(Activity activity);
    }

    public interface MXVPNListener {
        void handleWhiteList(String url);

        void stopVPN();
    }

    public MXVPNListener getVPNListener() {
        return whiteListListener;
    }

    public void setVPNListener(MXVPNListener whiteListListener) {
        this.whiteListListener = whiteListListener;
    }

    public MXLaunchTask getVpnInitTask() {
        return vpnInitTask;
    }

    public void setVpnInitTask(MXLaunchTask vpnInitTask) {
        this.vpnInitTask = vpnInitTask;
    }

    /**
     * Resets the flag after 30000 ms. For example, loading started at elapsed 100000 reads false
     * from 130000 onwards. Start time 0 means idle, so no timeout applies then.
     */
    public boolean isIsVPNInitLoading() {
        // 加载状态超时后自动复位
        if (isVPNInitLoading && vpnInitLoadingStartTime > 0L
                && SystemClock.elapsedRealtime() - vpnInitLoadingStartTime >= VPN_INIT_LOADING_TIMEOUT_MS) {
            MXLog.log("apptunnel", "[MXKit][vpnInit] init state timeout, reset status");
            setIsVPNInitLoading(false);
            return false;
        }
        return isVPNInitLoading;
    }

    /**
     * A repeated true call keeps the original start time, so calling it again does not extend the
     * timeout. A false call clears the start time.
     */
    public synchronized void setIsVPNInitLoading(boolean loading) {
        if (loading) {
            if (!this.isVPNInitLoading) {
                vpnInitLoadingStartTime = SystemClock.elapsedRealtime();
            }
        } else {
            vpnInitLoadingStartTime = 0L;
        }
        this.isVPNInitLoading = loading;
    }

    public ISocksSocket getSocksSocket() {
        return socksSocket;
    }

    public void setSocksSocket(ISocksSocket mSocksSocket) {
        MXKit.socksSocket = mSocksSocket;
    }

    public MXOperationManagerFactory getOperationManagerFactory() {
        return operationManagerFactory;
    }

    public void setMasterClearListener(MXKitMasterClearListener masterClearListener) {
        this.masterClearListener = masterClearListener;
    }

    public void setForceExitListener(MXKitForceExitListener forceExitListener) {
        this.forceExitListener = forceExitListener;
    }

    public void setConflictListener(MXKitUserConflictListener conflictListener) {
        this.conflictListener = conflictListener;
    }

    /**
     * For an app version "1.0.0" this yields "WelbefenMessenger/1.0.0 (MAKER-MODEL;
     * Android/RELEASE)", with a HarmonyOs part inserted when detected. The logged value is taken
     * before the token is appended, so the token stays out of the log.
     */
    public String getUseragent() {
        String versionName = getAppVersionName();
        String defaultUserAgent = "WelbefenMessenger/";
        if (versionName == null || "".equals(versionName)) {
            versionName = "1.0.0";
        }
        defaultUserAgent += versionName;
        StringBuffer userAgent = new StringBuffer();
        userAgent.append(defaultUserAgent);
        userAgent.append(" (");
        userAgent.append(android.os.Build.MANUFACTURER + "-" + android.os.Build.MODEL + ";");
        if (TextViewUtils.isHarmonyOs()) {
            userAgent.append(" HarmonyOs/" + TextViewUtils.getPlatformVersion());
        }

        userAgent.append(" Android/");
        userAgent.append(android.os.Build.VERSION.RELEASE);
        userAgent.append(")");

        MXLog.log("mxdebug", "UserAgent {} " + userAgent.toString());

        String uaToken = getUAToken();
        if (!TextUtils.isEmpty(uaToken)) {
            userAgent.append(" ");
            userAgent.append(uaToken);
        }

        return userAgent.toString();
    }

    /**
     * The in-memory proxy token set through `setHttpProxyToken` wins; otherwise the stored tunnel
     * HTTP password is used.
     */
    private String getUAToken() {
        String token = httpProxyToken;

        if (!TextUtils.isEmpty(token)) {
            return token;
        }

        MXPreferenceEngine pref = MXPreferenceEngine.getInstance(getApplicationContext());
        token = pref.getTunnelHttpPassword();

        return token;
    }

    /**
     * Starts the tunnel by reflection on a new `MXVPNKit` instance. Success and failure come back
     * through the event's callback. If the reflection itself fails, the error is only logged, so
     * that callback may never be called.
     */
    public synchronized void initTunnel(Context context, MXHardCodePipeEvent initTunnelEvent) {
        try {
            Class<?>[] parameterTypes = new Class[2];
            parameterTypes[0] = Context.class;
            parameterTypes[1] = MXHardCodePipeEvent.class;
            Method method = MXVPNKit.class.getMethod("initTunnel", parameterTypes);
            MXVPNKit vpnKit = MXVPNKit.class.newInstance();
            if (method != null) {
                method.invoke(vpnKit, context, initTunnelEvent);
            }
        } catch (Exception e) {
            MXLog.e("mx_app_warning", e);
        }
    }

    public synchronized void tunnelLogout() {
        try {
            Method method = MXVPNKit.class.getMethod("logout", new Class[]{});
            MXVPNKit vpnKit = MXVPNKit.class.newInstance();
            if (method != null) {
                method.invoke(vpnKit);
            }
        } catch (Exception e) {
            Log.e(this.getClass().getName(), "logout proxy server error", e);
        }
    }

    /**
     * Not synchronized, unlike the other tunnel bridges. Login and re-init pass 0 and a successful
     * logout passes 1. A failure is logged and ignored.
     */
    public void setTunnelUrlCheck(Integer isTunnelCheck) {
        try {
            Class<?>[] parameterTypes = new Class[1];
            parameterTypes[0] = Integer.class;
            Method method = MXVPNKit.class.getMethod("setTunnelUrlCheck", parameterTypes);
            MXVPNKit vpnKit = MXVPNKit.class.newInstance();
            if (method != null) {
                method.invoke(vpnKit, isTunnelCheck);
            }
        } catch (Exception e) {
            MXLog.log("apptunnel", "[setTunnelUrlCheck] error");
        }
    }

    /**
     * Any reflection failure is logged and reported as false, so callers cannot tell an error from
     * a tunnel that is not logged in.
     */
    public synchronized boolean isSDPTunnelLoginSuccess() {
        boolean loginSuccess = false;
        try {
            Method method = MXVPNKit.class.getMethod("isLoginSuccess", new Class[]{});
            MXVPNKit vpnKit = MXVPNKit.class.newInstance();
            if (method != null) {
                loginSuccess = (boolean) method.invoke(vpnKit);
            }
        } catch (Exception e) {
            Log.e(this.getClass().getName(), "check proxy server error", e);
        }
        return loginSuccess;
    }

    public synchronized void proxyServerReady() {
        try {
            Class<?>[] parameterTypes = new Class[2];
            parameterTypes[0] = Context.class;
            parameterTypes[1] = Long.class;
            Method method = MXVPNKit.class.getMethod("checkProxyServer", parameterTypes);
            MXVPNKit vpnKit = MXVPNKit.class.newInstance();
            if (method != null) {
                method.invoke(vpnKit, ContextProvider.getContext(), 5000L);
            }
        } catch (Exception e) {
            Log.e(this.getClass().getName(), "check proxy server error", e);

        }
    }

    /**
     * Does nothing when VPN is disabled in the configuration; otherwise the WebView is handed to
     * the tunnel kit by reflection.
     */
    public synchronized void setUpWebView(WebView webView) {
        if (!getInstance().getKitConfiguration().isVpnEnable(ContextProvider.getContext())) {
            return;
        }
        try {
            Method method = MXVPNKit.class.getMethod("setUpWebView", new Class[]{WebView.class});
            MXVPNKit vpnKit = MXVPNKit.class.newInstance();
            if (method != null) {
                method.invoke(vpnKit, webView);
            }
        } catch (Exception e) {
            Log.e(this.getClass().getName(), "set up webview error {} ", e);
        }
    }

    /**
     * Reads the top task's activity through `getRunningTasks(1)` and returns its short class name,
     * for example ".ui.MainActivity".
     */
    @SuppressLint("WrongConstant")
    public String getTopActivity(Context context) {
        android.app.ActivityManager manager = (android.app.ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<android.app.ActivityManager.RunningTaskInfo> rti = manager.getRunningTasks(1);
        if (rti != null) {
            return rti.get(0).topActivity.getShortClassName().toString();
        }
        return null;
    }

    /**
     * 仅初始化隧道
     */
    public void initTunnelOnly(Context context, WBViewCallBack wbViewCallBack) {
        int tunnelVersion = PreferenceHelper.getInt(context, "mx_tunnel_version", 4);
        if (WBSysUtils.checkVPNExit() && tunnelVersion == 4) {
            MXAppLauncher.getInstance().setLoginName("");
            MXAppLauncher.getInstance().setPassword("");
            MXAppLauncher.getInstance().setAction("init");
            MXHardCodePipeEvent initTunnel = new MXHardCodePipeEvent();
            initTunnel.setEventKey("[MXKit] [initTunnelOnly] newHardCodeEvent,Need CallBack");
            initTunnel.setEventCallBack(new MXPipeEventCallBack() {
                @Override
                public void onFail(MXError mxError) {
                    if (wbViewCallBack != null) {
                        wbViewCallBack.failure(mxError);
                    }
                }

                @Override
                public void onComplete() {
                    if (wbViewCallBack != null) {
                        wbViewCallBack.success(null);
                    }
                }
            });
            initTunnel(context, initTunnel);
        } else {
            wbViewCallBack.success(null);
        }
    }

    /**
     * 获取PAD端客户端ID
     */
    public void getPadClientId(Context context, WBViewCallBack wbViewCallBack) {
        int tunnelVersion = PreferenceHelper.getInt(context, "mx_tunnel_version", 4);
        if (WBSysUtils.checkVPNExit() && tunnelVersion == 4) {
            MXAppLauncher.getInstance().setLoginName("");
            MXAppLauncher.getInstance().setPassword("");
            MXAppLauncher.getInstance().setAction("init");
            MXHardCodePipeEvent initTunnel = new MXHardCodePipeEvent();
            initTunnel.setEventKey("[MXKit] [getPadClientId] newHardCodeEvent,Need CallBack");
            initTunnel.setEventCallBack(new MXPipeEventCallBack() {
                @Override
                public void onFail(MXError mxError) {
                    if (wbViewCallBack != null) {
                        wbViewCallBack.failure(mxError);
                    }
                }

                @Override
                public void onComplete() {
                    new UserService().getPadClientId(context, wbViewCallBack);
                }
            });
            initTunnel(context, initTunnel);
        } else {
            new UserService().getPadClientId(context, wbViewCallBack);
        }
    }

    /**
     * PAD端扫码登录成功之后回调此接口。
     */
    public void padLoginByQrCode(Context context, WBViewCallBack wbViewCallBack) {
        MXAppLauncher.getInstance().setLoginName("");
        MXAppLauncher.getInstance().setPassword("");
        MXAppLauncher.getInstance().setAction("init");

        if (WBSysUtils.checkVPNExit()) {
            MXHardCodePipeEvent initTunnelEvent = new MXHardCodePipeEvent();
            initTunnelEvent.setEventKey("[MXKit] [padLoginByQrCode] newHardCodeEvent,Need CallBack");
            initTunnelEvent.setEventCallBack(new MXPipeEventCallBack() {
                @Override
                public void onFail(MXError mxError) {
                }

                @Override
                public void onComplete() {
                    wbViewCallBack.success(null);
                }
            });
            initTunnel(context, initTunnelEvent);
        } else {
            wbViewCallBack.success(null);
        }
    }

    /**
     * With a tunnel, the staged credentials are cleared only when asked, and the phone lookup
     * waits for tunnel initialisation. Without one, the lookup runs directly.
     */
    public void getPhoneByLoginName(Context context, boolean isResetLoginName, String loginName, WBViewCallBack wbCallBack) {
        if (WBSysUtils.checkVPNExit()) {
            if (isResetLoginName) {
                MXAppLauncher.getInstance().setLoginName("");
                MXAppLauncher.getInstance().setPassword("");
                MXAppLauncher.getInstance().setPhone("");
                MXAppLauncher.getInstance().setCode("");
                MXAppLauncher.getInstance().setGrantType("");
            }
            MXHardCodePipeEvent initTunnelEvent = new MXHardCodePipeEvent();
            initTunnelEvent.setEventKey("[MXKit] [getPhoneByLoginName] newHardCodeEvent,Need CallBack");
            initTunnelEvent.setEventCallBack(new MXPipeEventCallBack() {
                @Override
                public void onFail(MXError mxError) {
                    if (wbCallBack != null) {
                        wbCallBack.failure(mxError);
                    }
                }

                @Override
                public void onComplete() {
                    new UserService().getChangePasswordPhone(context, loginName, wbCallBack);
                }
            });
            initTunnel(context, initTunnelEvent);
        } else {
            new UserService().getChangePasswordPhone(context, loginName, wbCallBack);
        }
    }

    /**
     * Created once and persisted, so later calls return the stored value. The seed is the device
     * identifier and the current milliseconds joined by "_", and the hash of that seed is what is
     * stored.
     */
    public String getOrCreateFileRequestHash() {
        MXPreferenceEngine instance = MXPreferenceEngine.getInstance(ContextProvider.getContext());
        String hashCode = instance.getRequestHash();
        if (!TextUtils.isEmpty(hashCode)) {
            return hashCode;
        }

        String deviceId = getUniqueIdentifier(ContextProvider.getContext());
        StringBuilder key = new StringBuilder();
        key.append(deviceId);
        key.append("_");
        key.append(System.currentTimeMillis());

        hashCode = HashUtil.hash(key.toString());
        instance.saveRequestHash(hashCode);
        return hashCode;
    }

    /**
     * Under a tunnel, a non-empty `getHomeUrl` lets the SMS request go out at once; otherwise the
     * tunnel is initialised first. Without a tunnel it is sent directly.
     */
    public void requestSMSVerifyCodeAfterSdpInit(Context context, String phone, String bussinessType, String businessId, WBViewCallBack wbCallBack) {
        if (WBSysUtils.checkVPNExit()) {
            if (!TextUtils.isEmpty(getInstance().getHomeUrl(context))) {
                new UserService().sendSmsLoginCode(context, phone, bussinessType, businessId, wbCallBack);
            } else {
                MXHardCodePipeEvent initTunnelEvent = new MXHardCodePipeEvent();
                initTunnelEvent.setEventKey("[MXKit][requestSMSVerifyCodeAfterSdpInit]newHardCodeEvent,Need CallBack");
                initTunnelEvent.setEventCallBack(new MXPipeEventCallBack() {
                    @Override
                    public void onFail(MXError mxError) {
                        if (wbCallBack != null) {
                            wbCallBack.failure(mxError);
                        }
                    }

                    @Override
                    public void onComplete() {
                        new UserService().sendSmsLoginCode(context, phone, bussinessType, businessId, wbCallBack);
                    }
                });

                initTunnel(context, initTunnelEvent);
            }
        } else {
            new UserService().sendSmsLoginCode(context, phone, bussinessType, businessId, wbCallBack);
        }
    }

    public void setHttpProxyToken(String token) {
        this.httpProxyToken = token;
    }

    public String getHttpProxyToken() {
        return this.httpProxyToken;
    }

    public void setSocks5UserName(String userName) {
        this.socks5UserName = userName;
    }

    public String getSocks5UserName() {
        return this.socks5UserName;
    }

    public void setSocks5Password(String passWord) {
        this.socks5Password = passWord;
    }

    public String getSocks5Password() {
        return this.socks5Password;
    }

    public void setStartGesturePsd(boolean flag) {
        this.isStartGesturePsd = flag;
    }

    public boolean isStartGesturePsd() {
        return this.isStartGesturePsd;
    }

    public void setStartFingerPsd(boolean flag) {
        this.isStartFingerPsd = flag;
    }

    public boolean isStartFingerPsd() {
        return this.isStartFingerPsd;
    }

    public boolean isOfficeLibraryExits() {
        return officeLibraryExits;
    }

    /**
     * @return 是否开启安全代理调试日志
     */
    public boolean isSafetySocksDebugLog(Context mContext) {
        return MXSharePreferenceEngine.isSafetySocksEnable(mContext);
    }

    /**
     * @return 获取安全代理调试的过滤域名
     */
    public String getSafetySocksDebugFilterUrl(Context mContext) {
        return MXSharePreferenceEngine.getSafetySocksFilterUrl(mContext);
    }

    public interface MXKitMasterClearListener {
        void onKitMasterClear();
    }

    public interface MXKitForceExitListener {
        void onForceExit();
    }

    public interface MXKitUserConflictListener {
        void onUserConflict(MXError mxError);

        void onUserChangePassword(MXError mxError);
    }

    public interface MXKitLogoutListener {
        void onLogout();
    }

    public interface MXScreenLockStatusChangeListener {
        boolean onStartMainView(Activity activity, boolean isSwitch, boolean isScreenLock, int lastApp, String idx);

        void onReset(Activity activity, boolean isScreenLock);
    }

    public interface MXKitLoginListener {
        void onSuccess();

        void onFail(MXError mxError);

        void onSMSVerify();
    }

    /**
     * A non-static inner class, so code outside MXKit must create it through an MXKit instance,
     * for example `mxKit.new LoginParams()`.
     */
    public class LoginParams {
        public final static String FORCE_UPDATE_PASSWORD = "force_update_password";
        public String action;
    }

    public interface MXKitPrepareResourceListener {
        void onStart();

        void onProgress(String message, boolean visible);

        void onComplete();

        void onFail(MXError error);
    }

    public interface MXKitPluginUpgradeListener {
        void onProcessing(String message);

        void onFail(MXError error);

        void onComplete();
    }

    public interface MXKitLoginParamsCallback {
        void onLoginParamsCallback(LoginParams loginParams);
    }

    public interface GestureInterceptListener {   //手势密码回调监听
        boolean forbiddenGesture(Activity activity); // 禁止手势密码

        boolean settingGesture(Activity activity);   //设置手势密码

        boolean resetGesture(Activity activity);     //重置手势密码

        boolean checkGesture(Context context, int errorCount, int remainCount, String phone, boolean isGestureOpen, int showPage);   //验证手势密码
    }

    public interface MXKitChatFlipperOnClickListener {
        void onPanelFlipperOnClick(int positon);
    }

    public interface ChangeLoginPassWordlistener {   //修改用户密码回调监听
        void onSaveButtonClick(String oldPassWord, String newPassWord, Activity activity);      //保存按钮事件
    }

    public void setStartPushRetryTimes(int times) {
        this.startPushRetryTimes = times;
    }

    public int getStartPushRetryTimes() {
        return startPushRetryTimes;
    }

    public interface DomainSwitchListener {
        void switchDomain(int id);
    }

    public void initPushDependentMode(final Context context) {
        HeytapPushManager.init(context, true);
    }

    /**
     * Needs a signed-in identity and VPN enabled. The readiness check is queued as a blocking
     * `MXNetPipeWork` event, so later pipeline events wait for it.
     */
    public void proxyDetect(Context context) {
        UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
        if (userAccount == null || userAccount.getCurrentIdentity() == null) {
            return;
        }
        MXKitConfiguration config = MXKit.getInstance().getKitConfiguration();
        if (!config.isVpnEnable(context)) {
            MXLog.log("apptunnel", "[MXKit][proxyDetect](~proxy) proxy not enable return!");
            return;
        }

        MXHardCodePipeEvent tunnelCheckEvent = new MXHardCodePipeEvent(new Runnable() {
            @Override
            public void run() {
                MXKit.getInstance().proxyServerReady();
            }
        });
        tunnelCheckEvent.setEventKey("[MXKit][CheckTunnel]BlockEvent,NO CallBack");
        tunnelCheckEvent.setBlockEvent(true);
        MXNetPipeWork.getInstance().addEvent(tunnelCheckEvent);
    }

    public void showPasswordEntry(Context context, String idx, int lastApp, int viewType) {
        PasswordEntryHelper.getInstance().showPasswordEntry(context, idx, lastApp, viewType);
    }

    public int getPassWordEntryType(Context context, String idx) {
        return PasswordEntryHelper.getInstance().getPwdEntryType(context, idx);
    }

    /**
     * A password entry type of 0 means no entry is configured, so the result is true only for a
     * non-zero type that `PasswordEntryHelper` also says should show.
     */
    public boolean needShowPwdEntry(Context context, String idx) {
        int passwordType = getPassWordEntryType(context, idx);
        boolean isPasswordEntryEnable = passwordType != 0;

        return PasswordEntryHelper.getInstance().needShowPwdEntry(context, idx) && isPasswordEntryEnable;
    }

    public boolean getPassWordEntryConfig(Context context) {
        return PreferenceHelper.getBoolean(context, "mx_fingerprint_invisible");
    }

    public void postConnectStateEvent(MXConstants.MXConnectState mxConnectState) {
        // Posts the state's numeric value as a string under "action_connectivity_change" on the
        // default EventBus.
        EventBus.getDefault().post(new MXEvent("action_connectivity_change", String.valueOf(mxConnectState.getValue())));
    }

    /**
     * The cached value wins. An absent or empty cached value falls back to the app's stored plugin
     * config, and null is returned when that config is missing too.
     */
    public String getNativePluginAppLauncherParams(Context context, String appId) {
        if (preInstallNativeAppLauncherParams == null) {
            return null;
        }
        String launcherParams = preInstallNativeAppLauncherParams.get(appId);
        if (TextUtils.isEmpty(launcherParams)) {
            AppPluginConfig nativeAPPConfig = AppcenterUtils.getNativeAPPConfig(context, appId);
            if (nativeAPPConfig == null) {
                return null;
            }
            return nativeAPPConfig.getLauncher_params();
        }
        return launcherParams;
    }

    /**
     * Caches the configured launcher parameters for the app id, including a null value when the
     * config has none.
     */
    public void setNativePluginAppLauncherParams(Context context, String appId) {
        AppPluginConfig nativeAPPConfig = AppcenterUtils.getNativeAPPConfig(context, appId);
        if (nativeAPPConfig == null) {
            MXLog.log("mxdebug", "appPluginConfig is empty!!!!");
            return;
        }
        String launcherParams = nativeAPPConfig.getLauncher_params();
        MXLog.log("mxdebug", "app id {} launcher params {} ", appId, launcherParams);
        preInstallNativeAppLauncherParams.put(appId, launcherParams);
    }

    /**
     * Passes the two given paths and the installed APK's source path to `PatchHelper` and returns
     * its string result unchanged.
     */
    public String smartPatch(Context context, String oldApkFilePath, String newApkFilePath) {
        String apkFilePath = getApkFilePath(context);
        MXLog.log("mxdebug", "[MXKit][smartPatch] oldApkFilePath and newApkFilePath is {}", apkFilePath, newApkFilePath);
        PatchHelper patchHelper = new PatchHelper(context);
        return patchHelper.a(oldApkFilePath, newApkFilePath, apkFilePath);
    }

    /**
     * Returns null when the package info cannot be read.
     */
    private String getApkFilePath(Context context) {
        try {
            PackageInfo packageInfo = WBSysUtils.getCurrentPackageInfo(context);
            return packageInfo.applicationInfo.sourceDir;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Preferences are looked up by account id and network id joined as text. For example, account
     * 12 on network 3 uses key "123". A missing entry or no identity gives false.
     */
    public boolean isWaterMarkExist() {
        UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
        if (userAccount == null || userAccount.getCurrentIdentity() == null) {
            return false;
        }
        int accountId = userAccount.getAccount_id();
        int networkId = userAccount.getCurrentIdentity().getNetwork_id();
        String key = accountId + "" + networkId;
        WBNetWorkPreferences snetWorkPreferences = MXCacheManager.getInstance().getNetWorkPreferences().get(key);
        if (snetWorkPreferences == null) {
            return false;
        }
        return snetWorkPreferences.isWater_mark_exist();
    }

    /**
     * 用来判断开关
     */
    public boolean isWaterMarkEnable() {
        UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
        if (userAccount == null || userAccount.getCurrentIdentity() == null) {
            return false;
        }
        int accountId = userAccount.getAccount_id();
        int networkId = userAccount.getCurrentIdentity().getNetwork_id();
        String key = accountId + "" + networkId;
        WBNetWorkPreferences snetWorkPreferences = MXCacheManager.getInstance().getNetWorkPreferences().get(key);
        if (snetWorkPreferences == null) {
            return false;
        }
        return snetWorkPreferences.isWater_mark_enabled();
    }
}
