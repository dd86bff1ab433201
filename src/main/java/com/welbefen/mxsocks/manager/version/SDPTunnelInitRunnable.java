/*
 * Resolves login credentials from the signed-in user, the launcher and the stored token, starts
 * DalleTia with them, and copies the tunnel's local HTTP and SOCKS5 ports and credentials into
 * MXKit, preferences and broadcasts. Both run() and checkProxyServer reach executeInitTunnel,
 * which picks one credential source and calls the ten-argument initProxy; that method builds the
 * init parameters and registers an anonymous event handler. The handler writes two static volatile
 * codes, for init and login, which checkProxyServer, isLoginSuccess and logout read, so every
 * instance in the process shares them. checkProxyServer must run off the main thread and in the
 * main process. Once both codes show success, it compares DalleTia's HTTP port with the JVM proxy
 * property and re-applies the settings when they differ.
 */
package com.welbefen.mxsocks.manager.version;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dalletia.IDalleTiaEventHandler;
import com.dalletia.DalleTia;
import com.dalletia.DalleTiaInitParams;
import com.dalletia.ThreadHelper;
import com.dalletia.bean.LoginType;
import com.dalletia.bean.TunnelResult;
import com.dalletia.bean.TunnelResultConfig;
import com.dalletia.bean.TunnelResultError;
import com.dalletia.proxy.JVMProxy;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXCurrentUser;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.callback.MXPipeEventCallBack;
import com.welbefen.kit.core.concurrent.ThreadPoolManager;
import com.welbefen.kit.internal.common.bean.UserToken;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.proxy.ISocksSocket;
import com.welbefen.kit.internal.startup.MXAppLauncher;
import com.welbefen.kit.plugin.android.dev.debug.wifi.websocket.WebSocketService;
import com.welbefen.kit.utils.logutils.MXLog;
import com.welbefen.mxsocks.manager.MXVPNKit;

import java.net.Socket;
import java.util.Arrays;

import unnamed.ConfigResourceUtil;
import unnamed.CryptoUtil;

/**
 * This drives DalleTia init and login, and keeps the process HTTP proxy and kit settings in step
 * with the tunnel's local ports and credentials.
 */
public class SDPTunnelInitRunnable extends TunnelRunnable {

    private static final String ACTION_TYPE_INIT = "init";
    /**
     * Sent to DalleTia through setAction by each credential branch; the branch with no credentials
     * passes the launcher's own action instead.
     */
    private static final String ACTION_TYPE_LOGIN = "login";
    //日志加密使用的密钥
    private static final String LOG_ENCRYPT_KEY = "YOUR_LOG_ENCRYPT_KEY";
    private Context context;
    /**
     * May be null; every call on it in this class is guarded.
     */
    private MXPipeEventCallBack mxTaskExecuteListener;
    private MXVPNKit vpnKit;
    /**
     * Handed unchanged to DalleTia as its log path when the init parameters are built.
     */
    private String logPath;
    /**
     * Reported through onFail when a stored credential cannot be decrypted, or when no complete
     * credential set exists.
     */
    public static final int ERROR_CODE_FOR_AUTH_ERROR = 10002;

    /**
     * Code from the error block of DalleTia's init result; "0" means init succeeded. It is static,
     * so a new runnable sees the last value written by any instance, and it stays null until the
     * first init result arrives.
     */
    private static volatile String initTunnelCode;
    /**
     * Status of the last DalleTia login, where 200 means logged in. It starts at 0, so a fresh
     * process counts as not logged in for checkProxyServer, isLoginSuccess and logout.
     */
    private static volatile long loginTunnelCode;

    /**
     * Only stores its arguments; nothing contacts DalleTia until run or checkProxyServer is
     * called.
     */
    public SDPTunnelInitRunnable(Context context, MXVPNKit vpnKit, String logPath, MXPipeEventCallBack mxTaskExecuteListener) {
        this.context = context;
        this.mxTaskExecuteListener = mxTaskExecuteListener;
        this.vpnKit = vpnKit;
        this.logPath = logPath;
    }

    /**
     * Each early exit reports to the listener once: onComplete when the VPN is disabled, and
     * onFail with code -1 when offline. Otherwise it picks the first complete credential set and
     * starts DalleTia, and later results arrive through the handler built in initProxy.
     */
    private void executeInitTunnel() {
        MXLog.log("apptunnel", "InitRunnable start run ");
        vpnKit.printDiagnosisInfo("InitRunnable start run ");

        // A disabled VPN counts as success, so the listener gets onComplete rather than onFail and
        // the caller goes on without a tunnel.
        if (!MXKit.getInstance().getKitConfiguration().isVpnEnable(context)) {
            MXLog.log("apptunnel", "MXVPN Disable, Return");
            vpnKit.printDiagnosisInfo("MXVPN Disable, Return");
            if (mxTaskExecuteListener != null) {
                mxTaskExecuteListener.onComplete();
            }
            return;
        }

        String loginName = null;
        String psd = null;
        String preInitNonce = null;
        String phone = null;
        String code = null;
        String grantType = null;

        //判断网络连接
        if (!WBSysUtils.isNetworkConnected(context)) {
            MXLog.log("apptunnel", "MXVPN NetWork Is Not Connected");
            vpnKit.printDiagnosisInfo("MXVPN NetWork Is Not Connected");
            if (mxTaskExecuteListener != null) {
                MXError error = new MXError();
                // The code -1 keeps the offline case apart from the auth error 10002 used further
                // down.
                error.setErrorCode(-1);
                error.setMessage(WBSysUtils.getNetWorkErrorMessage(context));
                mxTaskExecuteListener.onFail(error);
            }
            return;
        }

        MXCurrentUser user = MXAPI.getInstance(context).currentUser();
        String loginNameValue = MXAppLauncher.getInstance().getLoginName();
        // A signed-in user's login name wins; the launcher's login name is used only when no
        // current user exists.
        if (user == null) {
            MXLog.log("apptunnel", "InitRunnable MXAppLauncher, encrypt loginName is " + MXAPI.getInstance(context).encryptString(LOG_ENCRYPT_KEY, context.getPackageName(), loginNameValue));
            loginName = MXAppLauncher.getInstance().getLoginName();
        } else {
            loginName = user.getLoginName();
            MXLog.log("apptunnel", "InitRunnable account, encrypt loginName is " + MXAPI.getInstance(context).encryptString(LOG_ENCRYPT_KEY, context.getPackageName(), loginName));
        }
        // The password always comes from the launcher, still in its staged encrypted form; only
        // the password branch decrypts it.
        String pwdValue = MXAppLauncher.getInstance().getPassword();
        MXLog.log("apptunnel", "InitRunnable MXAppLauncher, encrypt psd is " + MXAPI.getInstance(context).encryptString(LOG_ENCRYPT_KEY, context.getPackageName(), pwdValue));
        psd = pwdValue;

        // This nonce is the key that CryptoUtil.decrypt uses for phone, code and password below.
        preInitNonce = MXAppLauncher.getInstance().getNonce();
        String encryptNonce = MXAPI.getInstance(context).encryptString(LOG_ENCRYPT_KEY, context.getPackageName(), preInitNonce);
        MXLog.log("apptunnel", "InitRunnable MXAppLauncher, encrypt nonce is " + encryptNonce);

        phone = MXAppLauncher.getInstance().getPhone();
        String encryptPhone = MXAPI.getInstance(context).encryptString(LOG_ENCRYPT_KEY, context.getPackageName(), phone);
        MXLog.log("apptunnel", "InitRunnable MXAppLauncher, encrypt phone is " + encryptPhone);
        code = MXAppLauncher.getInstance().getCode();
        String encryptCode = MXAPI.getInstance(context).encryptString(LOG_ENCRYPT_KEY, context.getPackageName(), code);
        MXLog.log("apptunnel", "InitRunnable MXAppLauncher, encrypt code is " + encryptCode);
        grantType = MXAppLauncher.getInstance().getGrantType();
        String encryptGrantType = MXAPI.getInstance(context).encryptString(LOG_ENCRYPT_KEY, context.getPackageName(), grantType);
        MXLog.log("apptunnel", "InitRunnable MXAppLauncher, encrypt grantType is " + encryptGrantType);

        String refreshToken = null;
        UserToken userToken = null;
        try {
            userToken = MXPreferenceEngine.getInstance(context).getUserToken();
        } catch (Exception e) {
            //读取失败时按无令牌处理
        }
        if (userToken != null) {
            // A token object can still carry an empty refresh token, and the token branch checks
            // for that with isEmpty.
            refreshToken = userToken.getRefresh_token();
            String encryptToken = MXAPI.getInstance(context).encryptString(LOG_ENCRYPT_KEY, context.getPackageName(), refreshToken);
            MXLog.log("apptunnel", "InitRunnable token refresh, encrypt token is " + encryptToken);
        } else {
            MXLog.log("apptunnel", "InitRunnable token refresh token is null");
        }

        // Credential sources are tried in a fixed order: phone and code first, then refresh token,
        // then login name and password. Only the first complete set is used. Phone, code and
        // password arrive encrypted as MXKit's login staged them (CryptoUtil.encryptPassword) and
        // are decrypted with the stored nonce, which is why the nonce is required in both the
        // phone and the password branches.
        if (!TextUtils.isEmpty(preInitNonce) && !TextUtils.isEmpty(phone) && !TextUtils.isEmpty(code)
                && !TextUtils.isEmpty(grantType)) {//使用手机号登录
            MXLog.log("apptunnel", "InitRunnable use Phone And Code Init");
            vpnKit.printDiagnosisInfo("InitRunnable use Phone And Code Init");
            try {

                // Both decryptions must succeed before DalleTia is started. An exception from
                // them, or from initProxy itself, is caught below and reported as 10002.
                String cloudPreInitNonce = preInitNonce;
                String cloudPhone = CryptoUtil.decrypt(cloudPreInitNonce, phone);
                String cloudCode = CryptoUtil.decrypt(cloudPreInitNonce, code);

                // The login name and the still-encrypted psd are passed along unchanged. The
                // reserved argument is an empty string, and LoginType.PHONE_CODE together with
                // grantType marks this as a phone login.
                initProxy(context, loginName, psd, cloudPhone, cloudCode, "", grantType, ACTION_TYPE_LOGIN, LoginType.PHONE_CODE, mxTaskExecuteListener);

            } catch (Exception e) {
                MXLog.log("apptunnel", "InitRunnable use Phone And Code Init, Error, {}", e);
                vpnKit.printDiagnosisInfo("InitRunnable use Phone And Code Init, Error");
                MXError error = new MXError();
                error.setErrorCode(ERROR_CODE_FOR_AUTH_ERROR);
                if (mxTaskExecuteListener != null) {
                    mxTaskExecuteListener.onFail(error);
                }
            }
        } else if (!TextUtils.isEmpty(refreshToken) && !TextUtils.isEmpty(loginName)) {
            MXLog.log("apptunnel", "InitRunnable use Token Init");
            vpnKit.printDiagnosisInfo("InitRunnable use Token Init");
            // Token login uses the fixed login name MXRefreshToken and a password of login name,
            // "_$_" and refresh token joined, so user1 and r1 give user1_$_r1. initProxy
            // recognises that fixed name and switches DalleTia to async init.
            initProxy(context, "MXRefreshToken", loginName + "_$_" + refreshToken, mxTaskExecuteListener, ACTION_TYPE_LOGIN);
            // The same joined value is also written, encrypted, to the Android log under its own
            // tag, after init has already been started.
            Log.e("DalleTiaAndroid", "password is " + MXAPI.getInstance(context).encryptString(LOG_ENCRYPT_KEY, context.getPackageName(), loginName + "_$_" + refreshToken));
        } else if (!TextUtils.isEmpty(loginName) && !TextUtils.isEmpty(psd) && !TextUtils.isEmpty(preInitNonce)) {
            MXLog.log("apptunnel", "InitRunnable use LoginName And Password Init");
            vpnKit.printDiagnosisInfo("InitRunnable use LoginName And Password Init");
            try {
                String cloudPreInitNonce = preInitNonce;
                // Only the password is decrypted in this branch; the login name is used as read.
                String cloudPassword = CryptoUtil.decrypt(cloudPreInitNonce, psd);
                initProxy(context, loginName, cloudPassword, mxTaskExecuteListener, ACTION_TYPE_LOGIN);
            } catch (Exception e) {
                MXLog.log("apptunnel", "InitRunnable use LoginName And Password Init, Error, {}", e);
                vpnKit.printDiagnosisInfo("InitRunnable use LoginName And Password Init, Error");
                MXError error = new MXError();
                error.setErrorCode(ERROR_CODE_FOR_AUTH_ERROR);
                if (mxTaskExecuteListener != null) {
                    mxTaskExecuteListener.onFail(error);
                }
            }
        } else {
            // No complete credential set was found. A non-empty launcher action still starts
            // DalleTia with empty credentials, but the listener receives the 10002 failure in both
            // cases.
            MXLog.log("apptunnel", "InitRunnable Init Error, No Token， No LoginName and Password");

            String action = MXAppLauncher.getInstance().getAction();

            //action 不为空时，初始化
            if (!TextUtils.isEmpty(action)) {
                initProxy(context, "", "", mxTaskExecuteListener, action);
            }

            vpnKit.printDiagnosisInfo("InitRunnable Init Error, No Token， No LoginName and Password");
            MXError error = new MXError();
            error.setErrorCode(ERROR_CODE_FOR_AUTH_ERROR);
            if (mxTaskExecuteListener != null) {
                mxTaskExecuteListener.onFail(error);
            }
        }
    }

    /**
     * Username and password form of initProxy: phone, code, reserved and grant type are null, and
     * the login type is USERNAME_PASSWORD. The token, password and action-only paths all use it.
     */
    private void initProxy(Context context,
                           String loginName, String password,
                           MXPipeEventCallBack mxTaskExecuteListener, String action) {
        initProxy(context, loginName, password, null, null, null, null, action, LoginType.USERNAME_PASSWORD, mxTaskExecuteListener);
    }

    /**
     * Returns null on every path, so callers get no result from the return value. If the init code
     * is not "0" or the login code is not 200, it runs executeInitTunnel on the calling thread,
     * unless MXKit reports that an init is already loading. Otherwise it re-reads the tunnel
     * config and re-applies the proxy settings when the port has changed.
     */
    @Override
    public Boolean checkProxyServer(Context context, Long proxy) {

        if (Looper.getMainLooper().getThread().getId() == Thread.currentThread().getId()) {
            MXLog.log("apptunnel", "MXVPNKit checkProxyServer can't Run Main Thread");
            if (vpnKit != null) {
                vpnKit.printDiagnosisInfo("MXVPNKit checkProxyServer can't Run Main Thread");
            }
            return null;
        }

        if (vpnKit != null && !vpnKit.isMainProcess(context)) {
            MXLog.log("apptunnel", "MXVPNKit checkProxyServer, Not MainProcess");
            if (vpnKit != null) {
                vpnKit.printDiagnosisInfo("MXVPNKit checkProxyServer, Not MainProcess");
            }
            return null;
        }

        MXLog.log("apptunnel", "MXVPNKit checkProxyServer Init Code is {}, Login Code is {}", initTunnelCode, loginTunnelCode);
        if (vpnKit != null) {
            vpnKit.printDiagnosisInfo("MXVPNKit checkProxyServer Init Code is " + initTunnelCode + ", Login Code is " + loginTunnelCode);
        }

        //尚未初始化成功 或者 尚未登陆成功
        if (!TextUtils.equals(initTunnelCode, "0") || loginTunnelCode != 200) {
            MXLog.log("apptunnel", "MXVPNKit checkProxyServer No Init or No Login");
            if (vpnKit != null) {
                vpnKit.printDiagnosisInfo("MXVPNKit checkProxyServer No Init or No Login");
            }
            // In this class the loading flag is only cleared, by the handler's init complete, init
            // error and logout callbacks. While it is set, a second init is not started.
            if (MXKit.getInstance().isIsVPNInitLoading()) {
                MXLog.log("apptunnel", "[MXKit][proxyDetect](~proxy) In progress, ignoring current");
                return null;
            }
            // DalleTia reports through the handler, so the codes may still be unset when this call
            // returns; the next check tests them again.
            executeInitTunnel();
            MXLog.log("apptunnel", "MXVPNKit checkProxyServer Init and Login Complete");
            if (vpnKit != null) {
                vpnKit.printDiagnosisInfo("MXVPNKit checkProxyServer Init and Login Complete");
            }
            return null;
        }

        MXLog.log("apptunnel", "MXVPNKit checkProxyServer start");
        if (vpnKit != null) {
            vpnKit.printDiagnosisInfo("MXVPNKit checkProxyServer start");
        }
        // The returned JSON text is parsed into a TunnelResult below, and its error code and
        // config decide what happens next.
        String proxyConfigResult = DalleTia.confirmDalletiaStart();
        String encryptConfigResult = MXAPI.getInstance(context).encryptString(
                LOG_ENCRYPT_KEY, context.getPackageName(), proxyConfigResult);
        MXLog.log("apptunnel", "MXVPNKit checkProxyServer, DalleTia configResult is " + encryptConfigResult);
        if (vpnKit != null) {
            vpnKit.printDiagnosisInfo("MXVPNKit checkProxyServer, DalleTia configResult is " + encryptConfigResult);
        }
        // A null TunnelResult falls through to the last else branch, which only logs.
        TunnelResult tunnelResult = JSON.parseObject(proxyConfigResult, TunnelResult.class);
        if (tunnelResult != null) {
            TunnelResultError error = tunnelResult.getError_message();
            TunnelResultConfig config = tunnelResult.getConfig();
            // A missing error block or a non-"0" code restarts the tunnel. The config is then
            // re-read from DalleTia; the restart itself is not checked.
            if (error == null || !TextUtils.equals(error.getCode(), "0")) {
                MXLog.log("apptunnel", "MXVPNKit checkProxyServer, DalleTia Result is Error, result is Null or ErrorCode != 0, execute dalleTiaRestart()");
                if (vpnKit != null) {
                    vpnKit.printDiagnosisInfo("MXVPNKit checkProxyServer, DalleTia Result is Error, result is Null or ErrorCode != 0, execute dalleTiaRestart()");
                }
                DalleTia.dalleTiaRestart();
                MXLog.log("apptunnel", "MXVPNKit checkProxyServer, DalleTia Restart Complete");
                if (vpnKit != null) {
                    vpnKit.printDiagnosisInfo("MXVPNKit checkProxyServer, DalleTia Restart Complete");
                }
                config = DalleTia.getTunnelConfig();
            }
            // The config can still be null after a restart; in that case it is only logged and
            // nothing is applied.
            if (config != null) {
                String httpProxyPort = config.getHttpproxy_port();
                String socks5Port = config.getSock5_port();
                String socks5UserName = config.getSocks5_uname();
                String socks5Token = config.getSocks5_pwd();
                String proxyToken = config.getHttp_proxy_pwd();

                // These are JVM-wide system properties, read here as the proxy ports currently in
                // force for the process.
                String systemProxyHttpPort = System.getProperty("http.proxyPort");
                String systemProxyHttpsPort = System.getProperty("https.proxyPort");
                String encryptServerPort = MXAPI.getInstance(context).encryptString(LOG_ENCRYPT_KEY, context.getPackageName(), httpProxyPort);
                String encryptLocalPort = MXAPI.getInstance(context).encryptString(LOG_ENCRYPT_KEY, context.getPackageName(), systemProxyHttpPort);
                String encryptHttpsPort = MXAPI.getInstance(context).encryptString(LOG_ENCRYPT_KEY, context.getPackageName(), systemProxyHttpsPort);
                MXLog.log("apptunnel", "Check Local Proxy, server http port is {}, local http port is {}， https port is {}",
                        encryptServerPort, encryptLocalPort, encryptHttpsPort);
                if (vpnKit != null) {
                    vpnKit.printDiagnosisInfo("Check Local Proxy, server http port is " + encryptServerPort + ", local http port is " + encryptLocalPort + "， https port is " + encryptHttpsPort);
                }

                // TextUtils.equals compares strings and treats null as unequal to any value, so a
                // process with no proxy property set always updates. For example, a tunnel on
                // "8081" with a property of "8080" also updates.
                if (!TextUtils.equals(httpProxyPort, systemProxyHttpPort)) {
                    //代理端口变化时，重新设置代理
                    int port = Integer.parseInt(httpProxyPort);
                    int tunnelPort = Integer.parseInt(socks5Port);
                    // MXKit's in-memory values are set first and the same five values are then
                    // saved to preferences, so both hold the same ports and credentials.
                    MXKit.getInstance().setProxyPort(port);
                    MXKit.getInstance().setTunnelPort(tunnelPort);
                    MXKit.getInstance().setHttpProxyToken(proxyToken);
                    MXKit.getInstance().setSocks5UserName(socks5UserName);
                    MXKit.getInstance().setSocks5Password(socks5Token);
                    //保存当前端口号
                    MXPreferenceEngine.getInstance(context).saveTunnelHttpPort(port);
                    MXPreferenceEngine.getInstance(context).saveTunnelPort(tunnelPort);
                    MXPreferenceEngine.getInstance(context).saveTunnelHttpPassword(proxyToken);
                    MXPreferenceEngine.getInstance(context).saveTunnelSocks5UserName(socks5UserName);
                    MXPreferenceEngine.getInstance(context).saveTunnelToken(socks5Token);

                    // The supplier asks DalleTia for a socket on every call instead of keeping
                    // one.
                    MXKit.getInstance().setSocksSocket(new ISocksSocket() {
                        @Override
                        public Socket getSocksSocket() {
                            return DalleTia.getTunnelSocket();
                        }
                    });
                    if (vpnKit != null) {
                        // Listeners receive the SOCKS5 port and credentials first, then the
                        // connect-complete state.
                        vpnKit.sendBroadcast(tunnelPort, socks5UserName, socks5Token);
                        vpnKit.sendTunnelConnectBroadcast("com.welbefen.kit.app.connect.state.complete");
                    }

                    // Only the HTTP port is applied as the JVM proxy on loopback; the SOCKS5 port
                    // reaches other code through MXKit and the broadcast.
                    JVMProxy.setProxy(context, "127.0.0.1", String.valueOf(httpProxyPort));

                    // Pauses for 200 ms before the completion log; any exception from the sleep is
                    // ignored.
                    try {
                        Thread.sleep(200);
                    } catch (Exception e) {

                    }
                    MXLog.log("apptunnel", "Check Local Proxy, server http port != local http port，update port complete");
                    if (vpnKit != null) {
                        vpnKit.printDiagnosisInfo("Check Local Proxy, server http port != local http port，update port complete");
                    }
                } else {
                    MXLog.log("apptunnel", "Check Local Proxy, server http port == local http port ");
                    if (vpnKit != null) {
                        vpnKit.printDiagnosisInfo("Check Local Proxy, server http port == local http port ");
                    }
                }
            } else {
                MXLog.log("apptunnel", "Check Proxy Server, Tunnel Result is NULL");
                if (vpnKit != null) {
                    vpnKit.printDiagnosisInfo("Check Proxy Server, Tunnel Result is NULL");
                }
            }
        } else {
            MXLog.log("apptunnel", "Check Proxy Server, confirmDalletiaStart Result is NULL");
            if (vpnKit != null) {
                vpnKit.printDiagnosisInfo("Check Proxy Server, confirmDalletiaStart Result is NULL");
            }
        }

        return null;
    }

    @Override
    public Socket getSocksSocket() {
        return DalleTia.getTunnelSocket();
    }

    @Override
    public Boolean isLoginSuccess() {
        return loginTunnelCode == 200;
    }


    @Override
    public void logout() {
        if (loginTunnelCode != 200) {
            MXLog.log("apptunnel", "MXVPNKit Logout, loginTunnelCode != 200, Return");
            return;
        }
        ThreadPoolManager.getGlobalThreadPool().execute(() -> {
            MXLog.log("apptunnel", "MXVPNKit Logout");
            DalleTia.logout((statusCode, response) -> {
                if (response != null) {
                    String result = new String(response);
                    MXLog.log("apptunnel", "MXVPNKit Logout, status is {}, result is {}", statusCode, result);
                } else {
                    MXLog.log("apptunnel", "MXVPNKit Logout, status is {}, result is NULL", statusCode);
                }
            });
        });
    }

    @Override
    public void run() {
        executeInitTunnel();
    }

    @Override
    public void setProxyHeaders(String headers) {
        // The headers are logged, encrypted, before the empty check, so empty or null input is
        // logged as well.
        MXLog.log("apptunnel", "[SDPTunnelInitRunnable] use sdk to set proxyHeaders {} ", MXAPI.getInstance(context).encryptString(LOG_ENCRYPT_KEY, context.getPackageName(),
                headers));
        // Empty headers are logged but not forwarded to DalleTia.
        if (TextUtils.isEmpty(headers)) {
            return;
        }
        DalleTia.minSetHttpHeader(headers);
    }
    @Override
    public void setUAWhiteList() {
        String[] list = ConfigResourceUtil.getStringArray(context, "mx_tunnel_url_ua_white_list");
        if (list == null || list.length == 0) {
            return;
        }
        JSONObject object = new JSONObject();

        JSONArray jsonArray = new JSONArray();
        jsonArray.addAll(Arrays.asList(list));

        object.put("ua_white_list",jsonArray);

        DalleTia.minSetUaWhiteList(object.toString());
    }

    @Override
    public void setUpWebView(WebView webView) {
        //do nothing
    }

    @Override
    public void setUrlCheck(int code) {
        //do nothing
    }

    /**
     * The mode is ignored; for this tunnel, proxy settings are applied in checkProxyServer and in
     * the init complete callback.
     */
    @Override
    public void setupProxy(Context context, int mode) {
        //do nothing
    }

    /**
     * This builds the DalleTia parameters from configuration and the given credentials, then
     * starts init. Results arrive through the handler, which updates the shared init and login
     * codes.
     */
    private void initProxy(Context context,
                           String loginName, String password,
                           String phone, String code, String reserved, String grantType, String action,
                           LoginType loginType, MXPipeEventCallBack mxTaskExecuteListener) {

        String encryptedLoginName = MXAPI.getInstance(context).encryptString(LOG_ENCRYPT_KEY, context.getPackageName(), loginName);
        String encryptedPassword = MXAPI.getInstance(context).encryptString(LOG_ENCRYPT_KEY, context.getPackageName(), password);
        MXLog.log("apptunnel", "[MXVPNKit]initProxy, login name is {}, password is {}", encryptedLoginName, encryptedPassword);
        // The two locals are reused so that the phone and code are logged encrypted too; grantType
        // is logged as it is.
        encryptedLoginName = MXAPI.getInstance(context).encryptString(LOG_ENCRYPT_KEY, context.getPackageName(), phone);
        encryptedPassword = MXAPI.getInstance(context).encryptString(LOG_ENCRYPT_KEY, context.getPackageName(), code);
        MXLog.log("apptunnel", "[MXVPNKit]initProxy, phone is {}, code is {}, grantType is {}", encryptedLoginName, encryptedPassword, grantType);

        // The handler captures context, vpnKit and the listener. The fields it writes are the
        // static codes, so the most recent init from any instance decides what checkProxyServer
        // sees.
        IDalleTiaEventHandler dalleTiaEventHandler = new IDalleTiaEventHandler() {

            @Override
            public void onDalleTiaEventHandle(String status, byte[] message) {
                String result = "NULL";
                if (message != null) {
                    result = new String(message);
                }
                MXLog.log("apptunnel", "dalletia event status is " + status + ", result is " + result);
                if (vpnKit != null) {
                    vpnKit.printDiagnosisInfo("dalletia event status is " + status + ", result is " + result);
                }
            }

            @Override
            public void onDalleTiaInitComplete() {

                MXKit.getInstance().setIsVPNInitLoading(false);
                MXLog.log("apptunnel", "MXVPNKit DalleTia Init Complete");
                if (vpnKit != null) {
                    vpnKit.printDiagnosisInfo("MXVPNKit DalleTia Init Complete");
                }
                MXKit.getInstance().setSocksSocket(new ISocksSocket() {
                    @Override
                    public Socket getSocksSocket() {
                        return DalleTia.getTunnelSocket();
                    }
                });

                // The init code is not set here; it comes only from onDalleTiaInitResult.
                TunnelResultConfig config = DalleTia.getTunnelConfig();
                if (config != null) {
                    // If either port is null or non-numeric, parseInt throws, and the whitelist
                    // and onComplete below are then not reached.
                    int port = Integer.parseInt(config.getHttpproxy_port());
                    int tunnelPort = Integer.parseInt(config.getSock5_port());
                    String socks5UserName = config.getSocks5_uname();
                    String socks5Token = config.getSocks5_pwd();
                    String proxyToken = config.getHttp_proxy_pwd();
                    String homePage = config.getHome_page();

                    MXKit.getInstance().setProxyPort(port);
                    MXKit.getInstance().setTunnelPort(tunnelPort);

                    MXKit.getInstance().setHttpProxyToken(proxyToken);
                    MXKit.getInstance().setSocks5UserName(socks5UserName);
                    MXKit.getInstance().setSocks5Password(socks5Token);
                    // The home page is set and saved only on this path; checkProxyServer does not
                    // update it.
                    MXKit.getInstance().setHomeUrl(homePage);

                    //保存当前端口号
                    MXPreferenceEngine.getInstance(context).saveTunnelHttpPort(port);
                    MXPreferenceEngine.getInstance(context).saveTunnelPort(tunnelPort);
                    MXPreferenceEngine.getInstance(context).saveTunnelHttpPassword(proxyToken);
                    MXPreferenceEngine.getInstance(context).saveTunnelSocks5UserName(socks5UserName);
                    MXPreferenceEngine.getInstance(context).saveTunnelToken(socks5Token);
                    MXPreferenceEngine.getInstance(context).saveTunnelHomePage(homePage);
                    if (vpnKit != null) {
                        MXLog.log("mxmessage", "[ConversationSynchronize][startSync] tunnel complete send broadcast");
                        vpnKit.sendBroadcast(tunnelPort, socks5UserName, socks5Token);
                        vpnKit.sendTunnelConnectBroadcast("com.welbefen.kit.app.connect.state.complete");
                    }

                }
                // The UA whitelist is pushed after each successful init, before the listener is
                // told that init is complete.
                setUAWhiteList();
                if (mxTaskExecuteListener != null) {
                    mxTaskExecuteListener.onComplete();
                }
            }

            @Override
            public void onDalleTiaInitError(int errorCode, String error) {
                MXKit.getInstance().setIsVPNInitLoading(false);
                MXLog.log("apptunnel",
                        "MXVPNKit DalleTia Init Error, error code is " + errorCode + ", message is " + error);
                if (vpnKit != null) {
                    vpnKit.printDiagnosisInfo("MXVPNKit DalleTia Init Error, error code is " + errorCode + ", message is " + error);
                }
                ThreadHelper.runOnMain(() -> {
                    MXCurrentUser currentUser = MXAPI.getInstance(context).currentUser();
                    //已登录用户认证失败时，需要退出登录
                    if (errorCode == 401 && currentUser != null) {

                        // The default message is the vpn_login_psd_error resource. If the error
                        // text parses to an object, its "error" field replaces that default, even
                        // when the field is absent, which leaves msg null.
                        MXError kitError = new MXError();
                        kitError.setErrorCode(errorCode);
                        String msg = ConfigResourceUtil.getString(context,
                                "vpn_login_psd_error");
                        if (!TextUtils.isEmpty(error)) {
                            JSONObject jObj = com.alibaba.fastjson.JSON.parseObject(error);
                            if (jObj != null) {
                                msg = jObj.getString("error");
                            }
                        }
                        kitError.setMessage(msg);

                        //清除数据
                        MXKit.getInstance().clearPushDataCache(context);
                        MXKit.getInstance().clear(context);
                        MXKit.getInstance().stopPushConnection(context);

                        //回调给开发者
                        MXKit.getInstance().callbackUserConflict(kitError);
                        //关闭Push
                        context.stopService(new Intent(context, WebSocketService.class));
                    } else {
                        String msg = "";
                        MXError kitError = new MXError();
                        kitError.setErrorCode(errorCode);
                        // Codes fall into groups. Init codes such as 42 give the vpn_init_error
                        // text. Login codes such as 404 give the vpn_login_error text. A 401 uses
                        // the server's message. Any other code also gives the vpn_login_error
                        // text.
                        if (errorCode == 1 || errorCode == 2 || errorCode == 40 || errorCode == 42
                                || errorCode == 43 || errorCode == 44 || errorCode == 45 || errorCode == 48 || errorCode == 50) {
                            msg = ConfigResourceUtil.getString(context, "vpn_init_error");
                        } else if (errorCode == 443 || errorCode == 444 || errorCode == 445
                                || errorCode == 446 || errorCode == 447 || errorCode == 400 || errorCode == 403 || errorCode == 404 || errorCode == 500) {
                            msg = ConfigResourceUtil.getString(context, "vpn_login_error");
                        } else if (errorCode == 401) {
                            msg = ConfigResourceUtil.getString(context, "vpn_login_psd_error");
                            if (!TextUtils.isEmpty(error)) {
                                JSONObject jObj = com.alibaba.fastjson.JSON.parseObject(error);
                                if (jObj != null) {
                                    try {
                                        // A nested detail.message wins, and otherwise the
                                        // top-level error field is used. For example,
                                        // {"detail":{"message":"m"}} gives m and {"error":"e"}
                                        // gives e.
                                        JSONObject detailObj = jObj.getJSONObject("detail");
                                        if (detailObj != null && detailObj.containsKey("message")) {
                                            msg = detailObj.getString("message");
                                        } else {
                                            msg = jObj.getString("error");
                                        }
                                    } catch (Exception e) {
                                        //detail 不是对象时，直接取其文本
                                        msg = jObj.getString("detail");
                                        if (TextUtils.isEmpty(msg)) {
                                            msg = jObj.getString("error");
                                        }
                                    }

                                }
                            }
                        } else {
                            msg = ConfigResourceUtil.getString(context, "vpn_login_error");
                        }
                        // Without this guard, a null message would be joined as the text "null"
                        // followed by the code.
                        if (msg == null) {
                            msg = "";
                        }

                        // The code is appended directly with no separator, so a message of "init
                        // failed" with code 42 becomes "init failed42"; a 401 message is left as
                        // it is.
                        if (errorCode != 401) {
                            msg = msg + String.valueOf(errorCode);
                        }
                        kitError.setMessage(msg);

                        if (mxTaskExecuteListener != null) {
                            mxTaskExecuteListener.onFail(kitError);
                        }


                        // With a vpnKit the failure goes out as a failed-state broadcast; only
                        // when there is none is the message shown as a toast.
                        if (vpnKit != null) {
                            vpnKit.sendTunnelConnectBroadcast("com.welbefen.kit.app.connect.state.failed");
                        } else {
                            String finalMsg = msg;
                            ThreadHelper.runOnMain(() -> {
                                WBSysUtils.shortToast(context, finalMsg);
                            });
                        }
                    }
                });
            }

            @Override
            public void onDalleTiaInitResult(String result) {
                TunnelResult tunnelResult = com.alibaba.fastjson.JSON.parseObject(result, TunnelResult.class);
                if (tunnelResult != null) {
                    TunnelResultError error = tunnelResult.getError_message();
                    if (error != null) {
                        initTunnelCode = error.getCode();
                    }
                }
                if (vpnKit != null) {
                    vpnKit.printDiagnosisInfo("MXVPNKit DalleTia Init Result is " + result);
                }
            }

            @Override
            public void onDalleTiaLoginResult(long statusCode, byte[] response) {
                loginTunnelCode = statusCode;
                if (response != null) {
                    String result = new String(response);
                    MXLog.log("apptunnel", "MXVPNKit DalleTia Login Result is " + result + ", Login Code is " + statusCode);
                    if (vpnKit != null) {
                        vpnKit.printDiagnosisInfo("MXVPNKit DalleTia Login Result is " + result + ", Login Code is " + statusCode);
                    }
                } else {
                    MXLog.log("apptunnel", "MXVPNKit DalleTia Login Result is NULL, Login Code is " + statusCode);
                    if (vpnKit != null) {
                        vpnKit.printDiagnosisInfo("MXVPNKit DalleTia Login Result is NULL, Login Code is " + statusCode);
                    }
                }
            }

            @Override
            public void onDalleTiaLogoutResult(long statusCode, byte[] response) {
                MXKit.getInstance().setIsVPNInitLoading(false);
                String result = "NULL";
                if (response != null) {
                    result = new String(response);
                }
                MXLog.log("apptunnel", "MXVPNKit DalleTia Logout Result, status code is " + statusCode + ", message is " + result);
                if (vpnKit != null) {
                    vpnKit.printDiagnosisInfo("MXVPNKit DalleTia Logout Result, status code is " + statusCode + ", message is " + result);
                }
            }
        };

        String serverAddress = MXKit.getInstance().getKitConfiguration().getVpnServerHost(context);
        String publicPemBase64 = MXKit.getInstance().getKitConfiguration().getSdpTunnelPublicPemBase64(context);
        String caFileInfo = MXKit.getInstance().getKitConfiguration().getCaFileInfo(context);
        String alterNativeServerAddress1 = ConfigResourceUtil.getString(context, "min_tunnel_alter_native_server_address1");
        String alterNativeServerAddress2 = ConfigResourceUtil.getString(context, "min_tunnel_alter_native_server_address2");
        // Missing resources fall back to a tunnel option of 1, timeouts of 1000 and 10000, and
        // false for each of the three flags.
        int tunnelOption = ConfigResourceUtil.getInt(context, "min_tunnel_option", 1);
        boolean forbiddenPrivateEncryption = ConfigResourceUtil.getBoolean(context, "min_tunnel_forbidden_private_encryption", false);
        boolean portKnock = ConfigResourceUtil.getBoolean(context, "min_tunnel_port_knock", false);
        boolean logEncryptEnable = ConfigResourceUtil.getBoolean(context, "min_tunnel_log_encrypt_enable", false);
        String appClientId = MXKit.getInstance().getKitConfiguration().getAppClientId();
        long singleShakeTimeout = ConfigResourceUtil.getLong(context, "min_tunnel_single_shake_timeout", 1000);
        long tunnelInitTimeout = ConfigResourceUtil.getLong(context, "min_tunnel_init_timeout", 10000);
        String clientExamineLoginName = ConfigResourceUtil.getString(context, "client_app_market_examine_login_name");

        // The client id defaults to 2. For example, "7" gives 7, while empty text or "abc" gives
        // 2.
        int clientId = 2;
        if (!TextUtils.isEmpty(appClientId)) {
            try {
                clientId = Integer.valueOf(appClientId);
            } catch (Exception e) {
                clientId = 2;
            }
        }
        // Null phone, code and grant type from the username form are passed to the builder
        // unchanged. Requesting permissions itself is always enabled.
        DalleTiaInitParams.Builder builder = new DalleTiaInitParams.Builder()
                .setAppClientId(clientId)
                .setServerAddress(serverAddress)
                .setLoginName(loginName)
                .setPassword(password)
                .setPhone(phone)
                .setCode(code)
                .setLoginType(loginType)
                .setGrantType(grantType)
                .setPublicPemBase64(publicPemBase64)
                .setLogPath(logPath)
                .setAlternativeServerAddr1(alterNativeServerAddress1)
                .setAlternativeServerAddr2(alterNativeServerAddress2)
                .setPortKnock(portKnock)
                .setTunnelOption(tunnelOption)
                .setCA(caFileInfo)
                .setForbiddenPrivateEncryption(forbiddenPrivateEncryption)
                .setSingleShakeTimeOut(singleShakeTimeout)
                .setTunnelInitTimeOut(tunnelInitTimeout)
                .setLogEncryptEnable(logEncryptEnable)
                .setRequestPermissionSelf(true)
                .setAction(action);

        //永久令牌用 异步登录
        builder.setAsyncInit("MXRefreshToken".equals(loginName));
        // Storage permission is disabled only when the login name equals the configured examine
        // login name; a missing resource yields false.
        builder.setDisableStoragePermission(clientExamineLoginName != null && clientExamineLoginName.equals(loginName));

        // The client secret is set only when it is non-empty; otherwise the builder keeps its own
        // default.
        String clientSecret = MXKit.getInstance().getKitConfiguration().getSdpDalleTiaClientSecret(context);
        if (!TextUtils.isEmpty(clientSecret)) {
            builder.setClientSecret(clientSecret);
        }
        DalleTiaInitParams init = builder.build();

        // The parameters have to be stored first, because init receives only the context and the
        // handler.
        DalleTia.setDalletiaInitParams(init);
        DalleTia.init(context, dalleTiaEventHandler);

    }
}
