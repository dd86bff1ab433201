/*
 * Sets up login from scanned QR text and from server configuration. It picks the login screen,
 * turns a scanned URL into HTTP and push server addresses, or fetches an encrypted config and
 * applies the servers, VPN host and tunnel key it contains. handleLoginUri is the entry point for
 * scanned text: without t=1 in the query it switches servers directly through parseSslUrl and
 * switchServerAndLogin. With t=1 it calls fetchServerConfig, whose success callback either applies
 * the config at once or, when the VPN host changes, shows a restart dialog that applies it with
 * shouldQuitToRestart set. The singleton's only state is the finished flag, which markFinished
 * sets and isFinished reads.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.client.AppApplication;
import com.welbefen.client.ClientTabActivity;
import com.welbefen.client.LoginActivity;
import com.welbefen.client.R;
import com.welbefen.client.login.EmployeeNumberActivity;
import com.welbefen.client.login.LoginYDAccountActivity;
import com.welbefen.client.login.LoginYDActivity;
import com.welbefen.client.login.PasswordAuthActivity;
import com.welbefen.client.login.PrivacyPolicyActivity;
import com.welbefen.kit.MXConfigHelper;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.util.Sm4Util;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.utils.logutils.MXLog;

import java.net.MalformedURLException;
import java.net.URL;

public class LoginHelper2 {

    /**
     * Key and IV that fetchServerConfig passes to decryptString to decrypt the downloaded
     * configuration.
     */
    public static final String DECRYPT_KEY = "<DECRYPT_KEY>";
    public static final String CIPHER_IV = "1234567890abcdef";
    private static final String CONFIG_PATH_SUFFIX = "/config";
    /**
     * volatile so that the double-checked locking in getInstance never hands another thread a
     * reference to a partly built instance.
     */
    private static volatile LoginHelper2 instance;
    //短信验证码登录
    public static final String LOGIN_TYPE_SMS = "sms";
    //员工号登录
    public static final String LOGIN_TYPE_ACCOUNT = "account";
    private static final String SSL_PREFIX = "ssl://";
    private static final String DEFAULT_PORT = "1883";
    /**
     * Set only by markFinished, which applyConfig calls when the app must restart. Nothing in this
     * class clears it.
     */
    private boolean finished = false;


    private LoginHelper2() {
    }

    public static String toConfigUrl(String configBaseUrl) {
        return configBaseUrl + CONFIG_PATH_SUFFIX;
    }

    public static LoginHelper2 getInstance() {
        // The second null check inside the lock stops two threads that both saw null from each
        // creating an instance.
        if (instance == null) {
            synchronized (LoginHelper2.class) {
                if (instance == null)
                    instance = new LoginHelper2();
                return instance;
            }
        }
        return instance;
    }

    /*
     * 拼接 ssl 协议地址
     */
    private String buildSslUrl(String host, String port) {
        return SSL_PREFIX + host + ":" + port;
    }

    private String parseSslUrl(String scanContent) {
        String[] contents = scanContent.split("\\?");
        String url = contents[0];
        if (contents.length == 1) {
            try {
                return buildSslUrl(new URL(url).getHost(), DEFAULT_PORT);
            } catch (MalformedURLException e) {
                throw new RuntimeException(e);
            }
        } else {
            //形如 http://host.example/path?m=push.example:8883
            String[] cs = contents[1].split("&");
            for (String xxx : cs) {
                String[] subCs = xxx.split("=");
                String k = subCs[0];
                String v = subCs.length > 1 ? subCs[1] : DEFAULT_PORT;
                switch (k) {
                    case "m":
                        if (v.contains(":")) {
                            return SSL_PREFIX + v;
                        } else {
                            try {
                                return buildSslUrl(new URL(url).getHost(), v);
                            } catch (MalformedURLException e) {
                                throw new RuntimeException(e);
                            }
                        }
                }
            }
        }
        return null;
    }

    /**
     * When the preference flag is on, the account-enabled preference chooses between the two
     * alternate login activities. Otherwise the standard LoginActivity is used.
     */
    private Intent chooseLoginIntent(Activity activity) {
        if (PreferenceUtils.getBoolean(activity, "client_yodao_login_enable")) {
            LoginPrefs.isYodaoAccountEnabled(activity);
            if (LoginPrefs.isYodaoAccountEnabled(activity)) {
                return new Intent(activity, LoginYDAccountActivity.class);
            } else {
                return new Intent(activity, LoginYDActivity.class);
            }
        } else {
            return new Intent(activity, LoginActivity.class);
        }
    }

    /**
     * The HTTP and push configs are switched and the VPN host is reset before the login state is
     * set and the broadcast is sent. This ensures the login page that opens, and any page that
     * receives the broadcast, sees the new servers. The broadcast reaches only receivers that hold
     * the app's signature permission.
     */
    private void switchServerAndLogin(Activity activity, String httpServerUrl, String pushServerUrl) {
        // 先更换成接下来需要的服务器配置
        MXKit.getInstance().getKitConfiguration().switchHttpServerConfig(MXKit.getApp(), httpServerUrl);
        MXKit.getInstance().getKitConfiguration().switchPushServerConfig(MXKit.getApp(), pushServerUrl);
        MXKit.getInstance().getKitConfiguration().switchVpnServerHost(MXKit.getApp(), "");
        LoginPrefs.setLoggedIn(MXKit.getApp(), true);
        //发送结束登录页的广播，用于切换服务器后关闭仍停留的登录页面
        Intent intent = new Intent();
        intent.setAction("com.welbefen.client.login.finish");
        activity.sendBroadcast(intent, MXKit.getInstance().getAppSignaturePermission());
        activity
                .startActivity(new Intent(MXKit.getApp(), LoginYDAccountActivity.class));
    }

    /**
     * Returns true only when some query parameter "t" has exactly the value "1". For example,
     * "?a=2&t=1" gives true, while "?t=10" or a bare "?t" (value "") gives false. A non-matching
     * "t" only breaks out of the switch, so a later t=1 still counts.
     */
    private boolean hasTrueTFlag(String content) {
        String[] contents = content.split("\\?");
        if (contents.length == 1) {
            return false;
        }
        String[] cs = contents[1].split("&");
        for (String xxx : cs) {
            String[] subCs = xxx.split("=");
            String k = subCs[0];
            String v = subCs.length > 1 ? subCs[1] : "";
            switch (k) {
                case "t":
                    if (TextUtils.equals(v, "1")) {
                        return true;
                    }
                    break;
            }
        }
        return false;
    }

    /**
     * Clears the kit components, then starts the tab activity with action "finish" and
     * FLAG_ACTIVITY_CLEAR_TOP. If that activity is already in the task, everything above it is
     * closed.
     */
    private static void restartToMain(Context context) {
        AppApplication.clearMXComponents(context);
        Intent intent = new Intent(context, ClientTabActivity.class);
        intent.setAction("finish");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * Same as restartToMain, but also passes the error's message as the "error_message" extra, so
     * error must not be null.
     */
    private static void restartToMainWithError(Context context, MXError error) {
        AppApplication.clearMXComponents(context);
        Intent intent = new Intent(context, ClientTabActivity.class);
        intent.setAction("finish");
        intent.putExtra("error_message", error.getMessage());
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * The restart is not run here. It is handed to MXKit's logout as its callback.
     */
    public static void logout(Context context) {
        MXKit.getInstance().logout(context, () -> restartToMain(context));
    }

    public static void logoutWithError(Context context, MXError error) {
        MXKit.getInstance().logout(context, () -> restartToMainWithError(context, error));
    }

    /**
     * Confirming the dialog applies the config with shouldQuitToRestart true, which only marks the
     * helper finished instead of opening a login page, and then closes the calling activity.
     */
    private void showRestartDialog(final Activity context, final JSONObject param) {
        WBSysUtils.showSystemOnlyOkDialog(context,
                context.getString(R.string.alert),
                context.getString(R.string.client_invitation_code_restart_message), (dialog, which) -> {
                    getInstance().applyConfig(context, param, true);
                    context.finish();
                }, false);

    }

    /**
     * Does nothing when no user agreement URL is stored in preferences.
     */
    public void showUserAgreement(Activity context) {
        String userAgreementUrl = PreferenceUtils.getString(context, "client_user_agreement_url");
        if (!TextUtils.isEmpty(userAgreementUrl)) {
            PrivacyPolicyActivity.launch(context, context.getString(R.string.client_user_agreement), userAgreementUrl);
        }
    }

    /**
     * Puts the secret into the metaData bundle returned by the package manager and reads it back
     * to log the result. A non-empty value is logged masked as "***".
     */
    public void updateMetaClientSecret(Context context, String clientSecret) {
        try {
            MXLog.log("error", "[LoginHelper] [updateMetaDalleTiaClientSecret] value:{}", "***");
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            appInfo.metaData.putString("DalleTia_Client_Secret", clientSecret);
            String metaDataString = appInfo.metaData.getString("DalleTia_Client_Secret");
            MXLog.log("error", "[LoginHelper] [updateMetaDalleTiaClientSecret] metaDataString:{}",
                    TextUtils.isEmpty(metaDataString) ? metaDataString : "***");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            MXLog.log("error", "[LoginHelper] [updateMetaDalleTiaClientSecret] e:{}", e);
        }
    }

    /**
     * With no stored login name the employee number page is used, and otherwise the password page.
     * When the deprecated login page is configured, chooseLoginIntent decides instead in both
     * cases.
     */
    public Intent getLoginIntent(Activity activity) {

        if (TextUtils.isEmpty(LoginPrefs.getLoginName(activity))) {
            return MXConfigHelper.useDeprecatedLoginPage() ? getInstance().chooseLoginIntent(activity) : new Intent(activity, EmployeeNumberActivity.class);
        } else {
            return MXConfigHelper.useDeprecatedLoginPage() ? getInstance().chooseLoginIntent(activity) : new Intent(activity, PasswordAuthActivity.class);
        }
    }

    /**
     * On failure the error message is shown as a toast. On success, a null result or a decrypted
     * string that is empty is ignored without any message.
     */
    public void fetchServerConfig(Activity activity, String url) {
        MXAPI.getInstance(activity).getConfig(url,
                new WBViewCallBack(activity) {
                    @Override
                    public void failure(MXError error) {
                        WBSysUtils.shortToast(activity, error.getMessage());
                    }

                    @Override
                    public void success(Object result) {
                        if (result != null) {
                            // 用本地密钥解密配置数据
                            String decryptData = MXAPI
                                    .getInstance(activity)
                                    .decryptString(CIPHER_IV, DECRYPT_KEY, (String) result);
                            if (!TextUtils.isEmpty(decryptData)) {
                                JSONObject jsonObject = JSON.parseObject(decryptData);
                                String vpnServer = jsonObject.getString("vpnserver");
                                String oldVpnServer = MXKit.getInstance()
                                        .getKitConfiguration().getVpnServerHost(activity);
                                // 如果vpn地址不为空，且切换到了新的vpn地址，则需要退出后才能生效。
                                if (!TextUtils.isEmpty(vpnServer) && !TextUtils.equals(oldVpnServer, vpnServer)) {
                                    showRestartDialog(activity, jsonObject);
                                } else {
                                    getInstance().applyConfig(activity, jsonObject, false);
                                    activity.finish();
                                }
                            }
                        }
                    }
                });
    }

    /**
     * The part before the first '?' is the HTTP server URL. With t=1 the config is fetched from
     * that URL plus "/config". Otherwise the push address is parsed, and on failure the error is
     * logged and shown as a toast before returning. A null push address, from a query without "m",
     * is passed on as it is.
     */
    public void handleLoginUri(Activity activity, String scanContent) {
        String[] contents = scanContent.split("\\?");
        String url = contents[0];
        if (!hasTrueTFlag(scanContent)) {
            String pushServerUrl;
            try {
                pushServerUrl = parseSslUrl(scanContent);
            } catch (RuntimeException e) {
                MXLog.log("error", "[LoginHelper] [handleLoginUri] e:{}", e);
                WBSysUtils.shortToast(activity, e.getMessage());
                return;
            }
            switchServerAndLogin(activity, url, pushServerUrl);
        } else {
            fetchServerConfig(activity, toConfigUrl(url));
        }
    }

    public boolean isFinished() {
        return finished;
    }

    /**
     * Only text starting with "http", which includes "https", counts as valid. An empty or null
     * result, or any other text, returns false.
     */
    public boolean isQrValid(String decodeResults) {
        if (TextUtils.isEmpty(decodeResults)) return false;
        if (decodeResults.startsWith("http")) {
            return true;
        } else {
            MXLog.log("error", "[LoginHelper] [isQrEffective] result:{}", decodeResults);
            return false;
        }
    }

    public void markFinished() {
        finished = true;
    }

    /**
     * The dialog is shown before its texts are set. hideSecondButton is passed to hideNoButton,
     * and the listener set with setNoButton only dismisses the dialog.
     */
    public void showConfirmDialog(Context context, String title, String content,
                                  boolean hideSecondButton) {
        CommonDialog commonDialog = new CommonDialog(context);
        commonDialog.show();
        commonDialog.setTexts(title, "", "", content);
        commonDialog.hideNoButton(hideSecondButton);
        commonDialog.setNoButton("", new CommonDialog.OnYesClickListener() {
            @Override
            public void onYesClick() {
                commonDialog.dismiss();
            }
        });
    }

    /**
     * Each server key is applied only when its value is non-empty, so missing keys keep the
     * current setting. Because the whole body is inside one try, an exception partway through
     * leaves earlier switches in place and skips setting the login state.
     */
    public void applyConfig(Activity activity, JSONObject param, boolean shouldQuitToRestart) {
        if (param == null) {
            return;
        }
        try {
            String newHttpServer = param.getString("httpserver");
            if (!TextUtils.isEmpty(newHttpServer)) {
                MXKit.getInstance().getKitConfiguration().switchHttpServerConfig(activity, newHttpServer);
            }
            String newPushServer = param.getString("pushserever");
            if (!TextUtils.isEmpty(newPushServer)) {
                MXKit.getInstance().getKitConfiguration().switchPushServerConfig(activity, newPushServer);
            }
            String newVpnServer = param.getString("vpnserver");
            if (!TextUtils.isEmpty(newVpnServer)) {
                MXKit.getInstance().getKitConfiguration().switchVpnServerHost(activity, newVpnServer);
            }
            //处理sdp的相关地址
            String clientSecret = param.getString("SafeClient_Android");
            String pemBase64 = param.getString("public_pem");
            if (!TextUtils.isEmpty(clientSecret) && !TextUtils.isEmpty(pemBase64)) {
                //保存 clientSecret
                MXPreferenceEngine.getInstance(activity).saveSdpDalleTiaClientSecret(clientSecret);
                //处理 pem 公钥：用 clientSecret 的前16位转成 hex 作为密钥，SM4 加密
                String encryptKey = Sm4Util.convertToHex(clientSecret.substring(0, 16));
                String encryptIv = "1234567890abcdef";
                String pemBase64Encrypt = Sm4Util.encryptCfb(encryptKey, pemBase64, encryptIv);
                MXLog.log("error", "[LoginHelper] [startAccountLogin] pemBase64:{}", pemBase64Encrypt);
                // If encryption returns an empty result, the stored public key is left unchanged,
                // although the new secret was already saved above.
                if (!TextUtils.isEmpty(pemBase64Encrypt)) {
                    MXKit.getInstance().getKitConfiguration().switchSdpTunnelPublicPemBase64(activity, pemBase64Encrypt);
                }
            }
            // 设置成已登录
            LoginPrefs.setLoggedIn(activity, true);
            // When true, the helper is only marked finished, and the dialog handler closes the
            // activity. Otherwise the login-finish broadcast and the account login page follow, as
            // in switchServerAndLogin.
            if (shouldQuitToRestart) {
                markFinished();
            } else {
                Intent intent = new Intent();
                intent.setAction("com.welbefen.client.login.finish");
                activity.sendBroadcast(intent, MXKit.getInstance().getAppSignaturePermission());
                activity.startActivity(new Intent(activity, LoginYDAccountActivity.class));
            }

        } catch (Exception e) {
            e.printStackTrace();
            MXLog.log("error", "[LoginHepler] [decryptQrResult] Exception:{}", e);
        }
    }

    /**
     * Does nothing when no privacy policy URL is stored in preferences.
     */
    public void showPrivacyPolicy(Activity context) {
        String privacyPolicyUrl = PreferenceUtils.getString(context, "client_privacy_policy_url");
        if (!TextUtils.isEmpty(privacyPolicyUrl)) {
            PrivacyPolicyActivity.launch(context, context.getString(R.string.client_privacy_policy), privacyPolicyUrl);
        }
    }
}
