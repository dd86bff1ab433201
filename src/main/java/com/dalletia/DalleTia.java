package com.dalletia;

import android.Manifest;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSON;
import com.dalletia.bean.LoginType;
import com.dalletia.bean.TunnelResult;
import com.dalletia.bean.TunnelResultConfig;
import com.dalletia.bean.TunnelResultError;
import com.dalletia.devices.DeviceUUIdUtils;
import com.dalletia.devices.DeviceUtils;
import com.dalletia.exception.LogDirMkException;
import com.dalletia.log.DalleTiaLog;
import com.dalletia.permission.RequestPermissionActivity;
import com.dalletia.proxy.JVMProxy;
import com.dalletia.proxy.sockslib.client.Socks5;
import com.dalletia.proxy.sockslib.client.SocksSocket;
import com.dalletia.proxy.sockslib.common.AnonymousCredentials;
import com.welbefen.kit.ContextProvider;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;

import selneLio.EventHandler;
import selneLio.HostInformation;
import selneLio.DalletiaConfig;
import selneLio.SelneLio;
import selneLio.RequestHandler;

public class DalleTia {

    /**
     * Action value under which an empty login name or password is a fatal init error (62001,
     * 62002).
     */
    private static final String ACTION_TYPE_LOGIN = "login";
    /**
     * Action value that ends InitRunnable right after the proxy is installed, with no login call.
     */
    private static final String ACTION_TYPE_INIT = "init";

    /**
     * One full pass of validation, tunnel init and login. The latch it owns is released either on
     * the "init" path or by the first login callback, so a synchronous init blocks until a login
     * response of any status arrives.
     */
    static class InitRunnable implements Runnable{
        Context context;
        CountDownLatch countDownLatch;

        public InitRunnable(Context context) {
            this.context = context;
            // A new latch of count 1 for every runnable, so one countDown releases the await at
            // the end of run.
            this.countDownLatch = new CountDownLatch(1);
        }

        @Override
        public void run() {
            // Compares thread ids to refuse running on the main thread, reporting 60002. Because a
            // synchronous init calls run() directly on the caller's thread, a synchronous init
            // started from the main thread always stops here.
            long mainId = Looper.getMainLooper().getThread().getId();
            long currentThreadId = Thread.currentThread().getId();
            if (mainId == currentThreadId) {
                DalleTiaLog.i("[InitRunnable] run Main");
                if(dalleTiaEventHandler != null) {
                    dalleTiaEventHandler.onDalleTiaInitError(60002, "InitRunnable RUN MAIN Thread");
                }
                return;
            }
            try {
                // The volatile logInit flag limits DalleTiaLog.init to the first pass. It is set
                // even when LogDirMkException was reported as 60001, so later passes do not try
                // the directory again.
                if(!logInit) {
                    try {
                        DalleTiaLog.init(dalletiaInitParams.getLogPath());
                    } catch (LogDirMkException e) {
                        if(dalleTiaEventHandler != null) {
                            dalleTiaEventHandler.onDalleTiaInitError(60001, "");
                        }
                    }
                    logInit = true;
                    DalleTiaLog.i("log init success");
                } else{
                    DalleTiaLog.i("log init had success");
                }
                // The action is read before validation because the login name and password checks
                // below depend on it.
                action = dalletiaInitParams.getAction();
                uuid = DeviceUUIdUtils.getUUid(context);
                DalleTiaLog.i("get uuid success");

                // An explicit client id in the params wins; otherwise it comes from the app's
                // manifest meta-data.
                if (!TextUtils.isEmpty(dalletiaInitParams.getClientId())) {
                    clientId = dalletiaInitParams.getClientId();
                } else {
                    try {
                        // Looks up this app's own package. On NameNotFoundException the trace is
                        // printed and clientId keeps whatever an earlier pass left in the static
                        // field, which the empty check below then judges.
                        ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                        Bundle bundle = applicationInfo.metaData;
                        // no meta-data in the manifest leaves the id empty, reported below
                        clientId = bundle != null ? bundle.getString("DalleTia_Client_ID") : null;
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                // Same precedence as the client id: explicit param first, manifest meta-data
                // second, with the same handling of a missing package or bundle.
                if (!TextUtils.isEmpty(dalletiaInitParams.getClientSecret())) {
                    clientSecret = dalletiaInitParams.getClientSecret();
                } else {
                    try {
                        ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                        Bundle bundle = applicationInfo.metaData;
                        clientSecret = bundle != null ? bundle.getString("DalleTia_Client_Secret") : null;
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                // Fatal checks run in a fixed order: client id 61001, client secret 61002, server
                // address 61004, login name 62001, password 62002, public PEM 61003. The first
                // failure reports its code and returns from run.
                if (TextUtils.isEmpty(clientId)) {
                    if(dalleTiaEventHandler != null) {
                        dalleTiaEventHandler.onDalleTiaInitError(61001, "Client ID Is Empty");
                    }
                    DalleTiaLog.e("Client ID Is Empty");
                    return;
                }
                DalleTiaLog.i("Client ID Is Not Empty");
                if (TextUtils.isEmpty(clientSecret)) {
                    if(dalleTiaEventHandler != null) {
                        dalleTiaEventHandler.onDalleTiaInitError(61002, "Client Secret Is Empty");
                    }
                    DalleTiaLog.e("Client Secret Is Empty");
                    return;
                }
                DalleTiaLog.i("Client Secret Is Not Empty");

                if (TextUtils.isEmpty(dalletiaInitParams.getServerAddress())) {
                    if(dalleTiaEventHandler != null) {
                        dalleTiaEventHandler.onDalleTiaInitError(61004, "Server Address Is Empty");
                    }
                    DalleTiaLog.e("Server Address Is Empty");
                    return;
                }
                serverAddress = dalletiaInitParams.getServerAddress();
                DalleTiaLog.i("Server Address Is Not Empty");

                // Login name is only required when the action is "login"; for other actions an
                // empty value is still copied into the static field below.
                if (ACTION_TYPE_LOGIN.equals(action) && TextUtils.isEmpty(dalletiaInitParams.getLoginName())) {
                    if(dalleTiaEventHandler != null) {
                        dalleTiaEventHandler.onDalleTiaInitError(62001, "LoginName Is Empty");
                    }
                    DalleTiaLog.e("LoginName Is Empty or chain is true");
                    return;
                }
                loginName = dalletiaInitParams.getLoginName();
                DalleTiaLog.i("LoginName Is Not Empty");

                // Same rule as the login name: only the "login" action requires a password.
                if (ACTION_TYPE_LOGIN.equals(action) && TextUtils.isEmpty(dalletiaInitParams.getPassword())) {
                    if(dalleTiaEventHandler != null) {
                        dalleTiaEventHandler.onDalleTiaInitError(62002, "Password Is Not Empty");
                    }
                    DalleTiaLog.e("Password Is Empty or chain is true");
                    return;
                }
                password = dalletiaInitParams.getPassword();
                DalleTiaLog.i("Password Is Not Empty");

                if (TextUtils.isEmpty(dalletiaInitParams.getPublicPemBase64())) {
                    if(dalleTiaEventHandler != null) {
                        dalleTiaEventHandler.onDalleTiaInitError(61003, "PublicPemBase64 Is Empty");
                    }
                    DalleTiaLog.e("PublicPemBase64 Is Empty");
                    return;
                }
                publicPemBase64 = dalletiaInitParams.getPublicPemBase64();
                DalleTiaLog.i("PublicPemBase64 Is Not Empty");

                // An empty log path in the params falls back to DalleTiaLog's default directory,
                // which is what getLogDir hands to SelneLio.
                if (!TextUtils.isEmpty(dalletiaInitParams.getLogPath())) {
                    logPath = dalletiaInitParams.getLogPath();
                } else {
                    logPath = DalleTiaLog.getDefaultLogPath();
                }

                // The remaining params are copied without checks. These static fields are what the
                // config and host objects below and the login helpers read later.
                appClientId = dalletiaInitParams.getAppClientId();
                phone = dalletiaInitParams.getPhone();
                code = dalletiaInitParams.getCode();
                grantType = dalletiaInitParams.getGrantType();
                extra = dalletiaInitParams.getExtra();
                tunnelOption = dalletiaInitParams.getTunnelOption();
                CA = dalletiaInitParams.getCA();
                singleShakeTimeOut = dalletiaInitParams.getSingleShakeTimeOut();
                tunnelInitTimeOut = dalletiaInitParams.getTunnelInitTimeOut();
                httpProxyPwdSupport = dalletiaInitParams.isHttpProxyPwdSupport();
                loginType = dalletiaInitParams.getLoginType();
                alternativeServerAddr1 = dalletiaInitParams.getAlternativeServerAddr1();
                alternativeServerAddr2 = dalletiaInitParams.getAlternativeServerAddr2();
                portKnock = dalletiaInitParams.isPortKnock();
                forbiddenPrivateEncryption = dalletiaInitParams.isForbiddenPrivateEncryption();
                logEncryptEnable = dalletiaInitParams.logEncryptEnable();
                requestPermissionSelf = dalletiaInitParams.requestPermissionSelf();
                // Each getter reads its static field at the moment SelneLio calls it, so a later
                // init pass changes what this object returns. getHttpProxyIsOpen is fixed to true,
                // the version getters ask DeviceUtils on every call, and getSocks5Auth reads the
                // current params object rather than a copied field.
                DalletiaConfig dalletiaConfig = new DalletiaConfig() {
                    @Override
                    public String getServerAddr() {
                        return serverAddress;
                    }

                    @Override
                    public String getClientID() {
                        return clientId;
                    }

                    @Override
                    public String getClientSecret() {
                        return clientSecret;
                    }

                    @Override
                    public String getPublicPemBase64() {
                        return publicPemBase64;
                    }

                    @Override
                    public String getLogDir() {
                        return logPath;
                    }

                    @Override
                    public boolean getLogEncryptEnable() {
                        return logEncryptEnable;
                    }

                    @Override
                    public String getVersionName() {
                        return DeviceUtils.getVersionName(context);
                    }

                    @Override
                    public long getVersionCode() {
                        return DeviceUtils.getVersionCode(context);
                    }

                    @Override
                    public boolean getHttpProxyIsOpen() {
                        return true;
                    }

                    @Override
                    public long getSingleShakeTimeOut() {
                        return singleShakeTimeOut;
                    }

                    @Override
                    public long getTunnelInitTimeOut() {
                        return tunnelInitTimeOut;
                    }

                    @Override
                    public boolean getHttpProxyPwdSupport() {
                        return httpProxyPwdSupport;
                    }

                    @Override
                    public boolean getSocks5Auth() {
                        return dalletiaInitParams.isSocks5Auth();
                    }

                    @Override
                    public String getAlternativeServerAddr1() {
                        return alternativeServerAddr1;
                    }

                    @Override
                    public String getAlternativeServerAddr2() {
                        return alternativeServerAddr2;
                    }

                    @Override
                    public boolean getPortKnock() {
                        return portKnock;
                    }

                    @Override
                    public boolean getForbiddenPrivateEncryption() {
                        return forbiddenPrivateEncryption;
                    }

                    @Override
                    public long getTunnelOption() {
                        return tunnelOption;
                    }

                    @Override
                    public String getCA() {
                        return CA;
                    }
                };
                // Platform, kernel version and kernel architecture are constant strings; the UUID
                // comes from the earlier DeviceUUIdUtils call, and host name, model and Android
                // version come from DeviceUtils on each call.
                HostInformation hostInformation = new HostInformation() {
                    @Override
                    public String getUUID() {
                        return uuid;
                    }

                    @Override
                    public String getHostName() {
                        return DeviceUtils.getDeviceHost();
                    }

                    @Override
                    public String getPlatform() {
                        return "ANDROID";
                    }

                    @Override
                    public String getKernelVersion() {
                        return "32";
                    }

                    @Override
                    public String getKernelArch() {
                        return "armeabi";
                    }

                    @Override
                    public String getOS() {
                        return DeviceUtils.getDeviceModel();
                    }

                    @Override
                    public String getOSVersion() {
                        return DeviceUtils.getDeviceAndroidVersion();
                    }
                };
                // Forwards each event to the app's handler before logging it, so the handler sees
                // the raw bytes even when logging fails. The bytes are decoded with the platform
                // default charset, and a null content is logged as NULL.
                EventHandler eventHandler = (eventType, content) -> {
                    if(dalleTiaEventHandler != null) {
                        dalleTiaEventHandler.onDalleTiaEventHandle(eventType, content);
                    }
                    if (content == null) {
                        DalleTiaLog.i("EventHandler handleEvent eventType is {}, content is NULL", eventType);
                    } else {
                        String contentStr = new String(content);
                        DalleTiaLog.i("EventHandler handleEvent eventType is {}, content is {}", eventType, DalleTiaLog.logNew(contentStr));
                    }
                };
                DalleTiaLog.i("SelneLio Init start ...");
                // The raw JSON reply reaches the app through onDalleTiaInitResult before it is
                // parsed here.
                String initResult = SelneLio.dalletiaInit(eventHandler, dalletiaConfig, hostInformation);
                DalleTiaLog.i("SelneLio Init end ... result is {}", DalleTiaLog.logNew(initResult));
                if(dalleTiaEventHandler != null) {
                    dalleTiaEventHandler.onDalleTiaInitResult(initResult);
                }

                // A null parse result is reported as 72001 and stops the pass.
                TunnelResult tunnelResult = JSON.parseObject(initResult, TunnelResult.class);
                if (tunnelResult == null) {
                    if(dalleTiaEventHandler != null) {
                        dalleTiaEventHandler.onDalleTiaInitError(72001, "Tunnel Result Is Empty");
                    }
                    DalleTiaLog.e("Tunnel Result Empty");
                    return;
                }
                DalleTiaLog.i("Tunnel Result Is Not Empty");

                // The reply must carry an error_message object even on success; a missing one is
                // 72003.
                TunnelResultError errorMessage = tunnelResult.getError_message();
                if(errorMessage == null) {
                    if(dalleTiaEventHandler != null) {
                        dalleTiaEventHandler.onDalleTiaInitError(72003, "Tunnel Init Error Result Is Empty");
                    }
                    DalleTiaLog.e("Tunnel Init Error Result Is Empty");
                    return;
                }
                String errorCode = errorMessage.getCode();
                String errorMsg = errorMessage.getMessage();
                // Only the code string "0" counts as success. Any other code is parsed to an int
                // and passed on as the error code, so "401" with message "denied" reaches
                // onDalleTiaInitError(401, "denied").
                if (!TextUtils.equals(errorCode,"0")) {
                    if(dalleTiaEventHandler != null) {
                        dalleTiaEventHandler.onDalleTiaInitError(Integer.parseInt(errorCode), errorMsg);
                    }
                    DalleTiaLog.e("Tunnel Init Result Error Code is {}", errorCode);
                    return;
                }

                TunnelResultConfig tunnelResultConfig = tunnelResult.getConfig();
                // The nftt flag limits WebView setup to the first successful init. It runs before
                // the config null check, so it happens even when that check then fails.
                if(!nftt) {
                    DalleTiaLog.i("WebView Init Load");
                    setupWebview(context);
                    nftt = true;
                }
                if (tunnelResultConfig == null) {
                    if(dalleTiaEventHandler != null) {
                        dalleTiaEventHandler.onDalleTiaInitError(72002, "Tunnel Result Config Is Empty");
                    }
                    DalleTiaLog.e("Tunnel Result Config Is Empty");
                    return;
                }
                DalleTiaLog.i("Tunnel Result Config Is Not Empty");

                // Kept in a static field because the login callbacks, which run later, install the
                // proxy on this port.
                httpProxyPort = tunnelResultConfig.getHttpproxy_port();
                DalleTiaLog.i("Tunnel Http Proxy Port is {}", DalleTiaLog.logNew(httpProxyPort));
                // For the "init" action the proxy is installed on this thread, including the 500
                // ms sleep in setProxy, and the latch is released so nothing waits on it.
                if (!TextUtils.isEmpty(action) && ACTION_TYPE_INIT.equals(action)) {
                    DalleTia.setProxy(context, httpProxyPort);
                    countDownLatch.countDown();
                    DalleTiaLog.i("SelneLio chain config is false and return!");
                    return;
                }
                DalleTiaLog.i("SelneLio Login start ...");
                // Uses == on the enum, so a null loginType, like any type other than these two,
                // goes to loginWithExtra.
                if (loginType == LoginType.USERNAME_PASSWORD) {
                    DalleTia.loginWithUserNamePassword(context, countDownLatch);
                } else if (loginType == LoginType.PHONE_CODE) {
                    DalleTia.loginWithPhone(context, countDownLatch);
                } else {
                    DalleTia.loginWithExtra(context, countDownLatch);
                }
                // Only a synchronous init waits here; each login helper counts the latch down as
                // soon as its callback runs. An async init lets the worker thread end, and the
                // result arrives only through the event handler.
                if (!dalletiaInitParams.isAsyncInit()) {
                    countDownLatch.await();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                DalleTiaLog.i("SelneLio Login Thread Wait InterruptedException is {}", e);
            }
        }
    }

    /**
     * Volatile because an async init reads and sets it from a worker thread.
     */
    private volatile static boolean logInit = false;

    /**
     * Survives across init calls; init replaces it only when given a non-null handler.
     */
    private static IDalleTiaEventHandler dalleTiaEventHandler;

    /**
     * Set by setDalletiaInitParams and read live by init, InitRunnable, getSocks5Auth,
     * getTunnelSocket and the detection scheduling.
     */
    private static DalleTiaInitParams dalletiaInitParams;
    /**
     * Becomes true once setupWebview has been posted, so later passes skip it.
     */
    private volatile static boolean nftt = false;

    private static String serverAddress;
    private static String clientId;
    private static String clientSecret;
    private static String publicPemBase64;
    private static String uuid;
    private static int appClientId;
    private static String loginName;
    private static String password;
    private static String phone;
    private static String code;
    private static String grantType;
    /**
     * Starts as an empty string but every init pass overwrites it with the params' value.
     */
    private static String extra = "";
    private static String action;
    private static String logPath;
    /**
     * Written by InitRunnable from the init reply and read by the login callbacks and
     * login(Context, ...). The periodic check uses its own freshly read port instead of this
     * field.
     */
    private static String httpProxyPort;
    private static int tunnelOption;
    private static String CA;
    private static long singleShakeTimeOut;
    private static long tunnelInitTimeOut;
    private static boolean httpProxyPwdSupport;
    private static String alternativeServerAddr1;
    private static String alternativeServerAddr2;
    private static boolean portKnock;
    private static LoginType loginType;
    private static boolean forbiddenPrivateEncryption;
    private static boolean logEncryptEnable;
    private static boolean requestPermissionSelf;


    /**
     * 确认通道开通完成
     *
     * @return 返回信息
     */
    public static String confirmDalletiaStart() {
        DalleTiaLog.i("execute confirmDalletiaStart");
        return SelneLio.confirmDalletiaStart();
    }

    /**
     * 获取mintunnel通道socket
     *
     * @return socket
     */
    public static SocksSocket getTunnelSocket() {
        // Reads the tunnel's current config JSON. Returns null when the config is empty, when it
        // has no SOCKS5 port, or when building the socket throws IOException.
        String dalletiaConfig = SelneLio.getDalletiaConfigStr();
        DalleTiaLog.i("get Tunnel Socket, Config is {}", DalleTiaLog.logNew(dalletiaConfig));
        if (TextUtils.isEmpty(dalletiaConfig)) {
            return null;
        }
        TunnelResultConfig tunnelResultConfig = JSON.parseObject(dalletiaConfig, TunnelResultConfig.class);
        String socks5Port = tunnelResultConfig.getSock5_port();
        if (TextUtils.isEmpty(socks5Port)) {
            return null;
        }
        Log.e("DalleTiaAndroid", "get Tunnel Socket, socks5Port is " + socks5Port);
        try {
            // With SOCKS5 auth on, the username and password come from the tunnel config itself;
            // otherwise anonymous credentials are used. Both connect to the SOCKS5 port on
            // 127.0.0.1.
            if (DalleTia.dalletiaInitParams != null && DalleTia.dalletiaInitParams.isSocks5Auth()) {
                InetSocketAddress socksProxyAddress = new InetSocketAddress("127.0.0.1", Integer.parseInt(socks5Port));
                Socks5 proxy = new Socks5(socksProxyAddress, tunnelResultConfig.getSocks5_uname(), tunnelResultConfig.getSocks5_pwd());
                return new SocksSocket(proxy);
            } else {
                Socks5 proxy = new Socks5("127.0.0.1", Integer.parseInt(socks5Port), new AnonymousCredentials());
                return new SocksSocket(proxy);
            }

        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static DalleTiaInitParams getDalletiaInitParams() {
        // Returns the stored params object itself, or null before setDalletiaInitParams is called.
        return DalleTia.dalletiaInitParams;
    }

    /**
     * 获取通道连通状态
     *
     * @return 状态
     */
    public static boolean getStatus() {
        DalleTiaLog.i("execute getStatus");
        return SelneLio.getStatus();
    }

    /**
     * 获取Tunnel Config
     *
     * @return 结果
     */
    public static TunnelResultConfig getTunnelConfig() {
        // An empty config string gives null; otherwise the result is whatever fastjson parses from
        // it.
        String config = SelneLio.getDalletiaConfigStr();
        if (TextUtils.isEmpty(config)) {
            return null;
        }
        TunnelResultConfig tunnelResultConfig = JSON.parseObject(config, TunnelResultConfig.class);
        return tunnelResultConfig;
    }

    /**
     * sdp通道开通后进行连通性测试
     *
     * @return 测试结果
     */
    public static String sdpPing() {
        return SelneLio.sdpPing();
    }

    /**
     * 重启mintunnel服务
     */
    public static void dalleTiaRestart() {
        DalleTiaLog.i("execute dalleTiaRestart");
        SelneLio.dalleTiaRestart();
    }

    /**
     * 设置http请求中所有用户的自定义header字段
     */
    public static void minSetHttpHeader(String header) {
        SelneLio.minSetHttpHeader(header);
    }

    /**
     * 设置http请求中UA白名单
     */
    public static void minSetUaWhiteList(String list) {
        SelneLio.dalletiaSetUaWhiteList(list);
    }

    /**
     * 设置是否需要HTTP请求中URL的审计权限
     */
    public static void minSetUrlCheck(boolean result) {
        SelneLio.dalletiaSetUrlCheck(result);
    }

    /**
     * 设置http请求中URL白名单
     */
    public static void minSetUrlWhiteList(String list) {
        SelneLio.dalletiaSetUrlWhiteList(list);
    }

    /**
     * 退出登录
     */
    public static void logout() {
        DalleTiaLog.i("SelneLio Logout ");
        // Default logout callback: the app's handler gets the raw status and bytes first, then the
        // body is logged, or NULL when there is none.
        SelneLio.dalletiaLogout((status, requestResult) -> {
            if (dalleTiaEventHandler != null) {
                dalleTiaEventHandler.onDalleTiaLogoutResult(status, requestResult);
            }
            String response = "NULL";
            if (requestResult != null) {
                response = new String(requestResult);
            }
            DalleTiaLog.i("SelneLio Logout status is {}, result is {}", status, response);
        });
    }

    /**
     * 退出登录
     */
    public static void logout(RequestHandler requestHandler) {
        DalleTiaLog.i("SelneLio Logout ");
        // The caller's handler replaces the default one, so onDalleTiaLogoutResult is not called
        // on this path.
        SelneLio.dalletiaLogout(requestHandler);
    }

    /**
     * 登录
     */
    public static void login(String name, String password, RequestHandler requestHandler) {
        // Passes the result straight to the caller's handler; no proxy is installed on this path.
        SelneLio.dalletiaLogin(name, password, requestHandler);
    }

    /**
     * 登录
     */
    public static void login(Context context, String name, String password) {
        // Same result handling as the login helpers used by InitRunnable, but with no latch, since
        // nothing waits on this call.
        SelneLio.dalletiaLogin(name, password, (status, requestResult) -> {
            DalleTiaLog.i("SelneLio Login status " + status);
            if (requestResult == null) {
                DalleTiaLog.i("SelneLio Login result is Empty ");
                if(dalleTiaEventHandler != null) {
                    dalleTiaEventHandler.onDalleTiaInitError((int) status, "Tunnel Login Result is Empty");
                }
                return;
            }
            String response = new String(requestResult);
            DalleTiaLog.i("SelneLio Login end ... ");
            DalleTiaLog.i("SelneLio Login status is {}, result is {}", status, DalleTiaLog.logNew(response));
            if(dalleTiaEventHandler != null) {
                dalleTiaEventHandler.onDalleTiaLoginResult(status, requestResult);
            }
            // Only a 2xx status installs the proxy. Any other status goes to onDalleTiaInitError
            // with the status as the code and the response body as the message.
            if (status >= 200 && status < 300) {
                DalleTia.setProxy(context, httpProxyPort);
            } else {
                if(dalleTiaEventHandler != null) {
                    dalleTiaEventHandler.onDalleTiaInitError((int) status, response);
                }
            }
        });
    }

    /**
     * 初始化Init接口参数设置
     */
    public static void setDalletiaInitParams(DalleTiaInitParams dalletiaInitParams) {
        // Later init calls read this object, and so does the getSocks5Auth getter of a config
        // built by an earlier pass.
        DalleTia.dalletiaInitParams = dalletiaInitParams;
    }

    public static void init(Context context) {
        // Passing null keeps any handler registered by an earlier init.
        init(context, null);
    }

    public static void init(Context context, IDalleTiaEventHandler dalleTiaEventHandler) {
        if(dalleTiaEventHandler != null) {
            DalleTia.dalleTiaEventHandler = dalleTiaEventHandler;
        }
        // setDalletiaInitParams must be called first; otherwise init reports 61000 and stops.
        if (dalletiaInitParams == null) {
            if(DalleTia.dalleTiaEventHandler != null) {
                DalleTia.dalleTiaEventHandler.onDalleTiaInitError(61000, "Init Param Is Empty");
            }
            return;
        }
        // Skipped when the params disable the storage permission or say the app requests
        // permissions itself. If read or write storage is denied, RequestPermissionActivity is
        // started and this call returns without starting the tunnel.
        if (!dalletiaInitParams.isDisableStoragePermission() && !dalletiaInitParams.requestPermissionSelf()) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED ||
                    ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
                RequestPermissionActivity.start(context);
                return;
            } else {
                DalleTiaLog.i("check self permission success");
            }
        }
        DalleTiaLog.i("Init Param Is Not Empty");

        boolean asyncInit = dalletiaInitParams.isAsyncInit();
        DalleTiaLog.i("Init Tunnel is Async " + asyncInit);
        // Async init runs the pass on a new thread. Sync init runs it on the caller's thread,
        // which must not be the main thread because of the check in run.
        Runnable runnable = new InitRunnable(context);
        if (asyncInit) {
            Thread thread = new Thread(runnable);
            thread.start();
        } else {
            runnable.run();
        }
    }

    private static void setProxy(Context context, String httpProxyPort) {
        DalleTiaLog.i("setProxy start ... ");
        JVMProxy.setProxy(context, "127.0.0.1", httpProxyPort);
        try {
            Thread.sleep(500);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        DalleTiaLog.i("setProxy end ... ");

        ThreadHelper.runOnMain(() -> {
            if(dalleTiaEventHandler != null) {
                dalleTiaEventHandler.onDalleTiaInitComplete();
            }
            DalleTiaLog.i("DalleTia Init onDalleTiaInitComplete");
        });
        // A non-zero detection duration starts the periodic check by passing that duration to
        // ThreadHelper.runOnMain; zero means no check is scheduled.
        if(dalletiaInitParams != null && dalletiaInitParams.getTimingDetectionDuration() != 0L) {
            ThreadHelper.runOnMain(() -> timingDetectionProxyPort(),dalletiaInitParams.getTimingDetectionDuration());
        }
    }

    private static void setupWebview(Context context) {
        // The WebView is created and loaded on the main thread, as Android requires for WebView.
        // Any exception is only logged, and init goes on.
        ThreadHelper.runOnMain(() -> {
            try {
                WebView webView = new WebView(context);
                webView.loadUrl("http://0.0.0.0");
            } catch (Exception e) {
                e.printStackTrace();
                DalleTiaLog.i("WebView Init Load Error");
            }
        });
    }

    /**
     * Phone-code login sends loginName, password, phone, code, grantType, extra and appClientId
     * together.
     */
    private static void loginWithPhone(Context context, CountDownLatch countDownLatch) {
        SelneLio.dalletiaLoginByCode(loginName, password, phone, code, grantType, extra, appClientId, (status, requestResult) -> {
            DalleTiaLog.i("SelneLio Login status " + status);
            // The latch is released before the result is checked, so a waiting synchronous init
            // returns on any response, failed or not.
            countDownLatch.countDown();
            // A null body reports the status as the init error code and skips
            // onDalleTiaLoginResult.
            if (requestResult == null) {
                DalleTiaLog.i("SelneLio Login result is Empty ");
                if(dalleTiaEventHandler != null) {
                    dalleTiaEventHandler.onDalleTiaInitError((int) status, "Tunnel Login Result is Empty");
                }
                return;
            }
            String response = new String(requestResult);
            DalleTiaLog.i("SelneLio Login end ... ");
            DalleTiaLog.i("SelneLio Login status is {}, result is {}", status, DalleTiaLog.logNew(response));
            if(dalleTiaEventHandler != null) {
                dalleTiaEventHandler.onDalleTiaLoginResult(status, requestResult);
            }
            // Any 2xx status installs the proxy on the port saved by InitRunnable; any other
            // status is sent to onDalleTiaInitError with the response body as the message.
            if (status >= 200 && status < 300) {
                DalleTia.setProxy(context, httpProxyPort);
            } else {
                if(dalleTiaEventHandler != null) {
                    dalleTiaEventHandler.onDalleTiaInitError((int) status, response);
                }
            }
        });
    }

    /**
     * Same callback flow as loginWithPhone, with only the name and password sent.
     */
    private static void loginWithUserNamePassword(Context context, CountDownLatch countDownLatch) {
        SelneLio.dalletiaLogin(loginName, password, (status, requestResult) -> {
            DalleTiaLog.i("SelneLio Login status " + status);
            // Released before the result checks, as in loginWithPhone.
            countDownLatch.countDown();
            if (requestResult == null) {
                DalleTiaLog.i("SelneLio Login result is Empty ");
                if(dalleTiaEventHandler != null) {
                    dalleTiaEventHandler.onDalleTiaInitError((int) status, "Tunnel Login Result is Empty");
                }
                return;
            }
            String response = new String(requestResult);
            DalleTiaLog.i("SelneLio Login end ... ");
            DalleTiaLog.i("SelneLio Login status is {}, result is {}", status, DalleTiaLog.logNew(response));
            if(dalleTiaEventHandler != null) {
                dalleTiaEventHandler.onDalleTiaLoginResult(status, requestResult);
            }
            // Same 2xx rule as the other login paths.
            if (status >= 200 && status < 300) {
                DalleTia.setProxy(context, httpProxyPort);
            } else {
                if(dalleTiaEventHandler != null) {
                    dalleTiaEventHandler.onDalleTiaInitError((int) status, response);
                }
            }
        });
    }

    /**
     * Same callback flow as loginWithPhone, sending the name, password and extra string.
     */
    private static void loginWithExtra(Context context, CountDownLatch countDownLatch) {
        SelneLio.dalletiaLoginExtra(loginName, password, extra, (status, requestResult) -> {
            DalleTiaLog.i("SelneLio Login status " + status);
            // Released before the result checks, as in the other helpers.
            countDownLatch.countDown();
            if (requestResult == null) {
                DalleTiaLog.i("SelneLio Login result is Empty ");
                if(dalleTiaEventHandler != null) {
                    dalleTiaEventHandler.onDalleTiaInitError((int) status, "Tunnel Login Result is Empty");
                }
                return;
            }
            String response = new String(requestResult);
            DalleTiaLog.i("SelneLio Login end ... ");
            DalleTiaLog.i("SelneLio Login status is {}, result is {}", status, DalleTiaLog.logNew(response));
            if(dalleTiaEventHandler != null) {
                dalleTiaEventHandler.onDalleTiaLoginResult(status, requestResult);
            }
            // Same 2xx rule as the other login paths.
            if (status >= 200 && status < 300) {
                DalleTia.setProxy(context, httpProxyPort);
            } else {
                if(dalleTiaEventHandler != null) {
                    dalleTiaEventHandler.onDalleTiaInitError((int) status, response);
                }
            }
        });
    }

    /**
     * Runs on the main thread as a self-rescheduling check. A missing config (8001) or an empty
     * HTTP port (8002) is reported and ends the cycle, because neither path schedules another run.
     */
    private static void timingDetectionProxyPort() {
        TunnelResultConfig tunnelResultConfig = JSON.parseObject(SelneLio.getDalletiaConfigStr(), TunnelResultConfig.class);
        if (tunnelResultConfig == null) {
            if(dalleTiaEventHandler != null) {
                dalleTiaEventHandler.onDalleTiaInitError(8001, "Detection Tunnel Config Is Empty");
            }
            DalleTiaLog.e("Detection Tunnel Result Config Is Empty");
            return;
        }
        DalleTiaLog.i("Detection Tunnel Result Config Is Not Empty");
        // Reads the port again from the live config rather than using the static field, so a port
        // changed by a tunnel restart is picked up.
        String httpProxyPort = tunnelResultConfig.getHttpproxy_port();
        DalleTiaLog.i("Detection Tunnel Http Proxy Port is {}", DalleTiaLog.logNew(httpProxyPort));
        DalleTiaLog.i("Detection Tunnel Socks Proxy Port is {}", DalleTiaLog.logNew(tunnelResultConfig.getSock5_port()));
        if (TextUtils.isEmpty(httpProxyPort)) {
            if(dalleTiaEventHandler != null) {
                dalleTiaEventHandler.onDalleTiaInitError(8002, "Detection Tunnel Config, Http Port Is Empty");
            }
            return;
        } else {
            // While JVMProxy.checkProxy reports true, the check reschedules itself after the same
            // duration, as long as the params still set a non-zero one.
            if (JVMProxy.checkProxy("127.0.0.1", httpProxyPort)) {
                DalleTiaLog.i("Detection Tunnel Proxy Is Enable");
                if(dalletiaInitParams != null && dalletiaInitParams.getTimingDetectionDuration() != 0L) {
                    ThreadHelper.runOnMain(() -> timingDetectionProxyPort(),dalletiaInitParams.getTimingDetectionDuration());
                }
            } else {
                DalleTiaLog.i("Detection Tunnel Proxy Is Disable");
                // When the check fails, the proxy is reinstalled on a new thread so the 500 ms
                // sleep in setProxy does not block the main thread. setProxy then fires
                // onDalleTiaInitComplete again and restarts this check itself.
                new Thread(() -> setProxy(ContextProvider.getContext(), httpProxyPort)).start();
            }
        }
    }
}
