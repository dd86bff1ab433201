/*
 * Fetches the login methods allowed for a client and reports them through a two-method callback.
 * fetchLoginMethods checks its input and waits for tunnel initialisation. requestLoginMethods then
 * sends a GET, and parseLoginMethods decrypts the nonce and encrypted_body pair. From the
 * decrypted list it derives the primary method, QR code support and support for other methods. An
 * empty client id, a tunnel or request error, or any parse step returning null ends in onFailure.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.callback.MXRequestCallBack;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 登录方法表 API，拉取当前租户可用的认证方式，
 * 并经 {@link MXAPI#decrypt(String, String)} 解密后解析出优先展示的登录入口。
 */
public class LoginMethodsApi {

    private static final String TAG = "LoginMethodsApi";
    private static final String LOGIN_METHODS_PATH = "/api/v1/login_methods";

    /**
     * onSuccess2 gets the primary method exactly as LoginMethodUtils returns it, plus two flags;
     * onFailure carries no details.
     */
    public interface LoginMethodsCallback {
        void onSuccess2(Integer primaryLoginMethod, boolean currentEnterpriseSupportQrcode,
                       boolean currentEnterpriseSupportOtherLoginMethod);
        void onFailure();
    }

    /**
     * 拉取当前租户可用的登录方式，无缓存，每次均向服务器请求。
     * 接口返回为 nonce + encrypted_body，内部自动解密。
     * 在 initTunnelOnly 初始化成功后才发起 HTTP 请求。
     */
    public void fetchLoginMethods(Context context, String clientId, LoginMethodsCallback callback) {
        // Without a callback there is nobody to notify, so nothing is requested.
        if (callback == null) return;
        if (TextUtils.isEmpty(clientId)) {
            MXLog.log("mxdebug", "LoginMethodsApi, clientId empty");
            callback.onFailure();
            return;
        }
        // The HTTP request starts only after tunnel initialisation succeeds. If initialisation
        // fails, the callback receives onFailure.
        MXKit.getInstance().initTunnelOnly(context, new WBViewCallBack(context) {
            @Override
            public void success(Object obj) {
                requestLoginMethods(context, clientId, callback);
            }

            @Override
            public void failure(MXError error) {
                callback.onFailure();
            }
        });
    }

    /**
     * 向服务器请求登录方式，带 nonce 的响应解密后返回解析结果。
     */
    private void requestLoginMethods(Context context, String clientId, LoginMethodsCallback callback) {
        List<NameValuePair> paras = new ArrayList<>();
        // Tablets send the fixed client_identifier androidPad and leave out the client id; other
        // devices send client_id.
        if (WindowUtils.isPad(context)) {
            paras.add(new BasicNameValuePair("client_identifier", "androidPad"));
        } else {
            paras.add(new BasicNameValuePair("client_id", clientId));
        }
        String requestUrl = MXKit.getInstance().getHomeUrl(context) + LOGIN_METHODS_PATH;
        MXAPI.getInstance(context).invokeRequest("GET", requestUrl, paras, null, null,
                new MXRequestCallBack(context) {
            @Override
            public void onSuccess(String resultString) {
                LoginMethodsResult result = parseLoginMethods(context, resultString);
                if (result != null) {
                    callback.onSuccess2(result.primaryMethod, result.hasQrCode, result.hasOtherMethod);
                } else {
                    // parseLoginMethods logs only thrown exceptions, and its other null returns
                    // are silent, so this line records them.
                    MXLog.log("mxdebug", "LoginMethodsApi, parse failed");
                    callback.onFailure();
                }
            }

            @Override
            public void onFailure(MXError error) {
                // A null error still logs, with an empty message.
                MXLog.log("error", TAG + ", request failed: "
                        + (error != null ? error.getMessage() : ""));
                callback.onFailure();
            }
        });
    }

    /**
     * Immutable carrier for the three values passed to onSuccess2.
     */
    private static final class LoginMethodsResult {
        final Integer primaryMethod;
        final boolean hasQrCode;
        final boolean hasOtherMethod;

        LoginMethodsResult(Integer primaryMethod, boolean hasQrCode, boolean hasOtherMethod) {
            this.primaryMethod = primaryMethod;
            this.hasQrCode = hasQrCode;
            this.hasOtherMethod = hasOtherMethod;
        }
    }

    /**
     * 解析登录方法表 API 响应：关键字段为 body（由 nonce + encrypted_body 经 {@link MXAPI#decrypt} 解密得到）。
     */
    private static LoginMethodsResult parseLoginMethods(Context context, String resultString) {
        if (TextUtils.isEmpty(resultString)) {
            return null;
        }
        try {
            JSONObject root = JSON.parseObject(resultString);
            if (root == null) {
                return null;
            }
            String nonce = root.getString("nonce");
            String encryptedBody = root.getString("encrypted_body");
            // Both nonce and encrypted_body are required, so a plain unencrypted response yields
            // null here.
            if (TextUtils.isEmpty(nonce) || TextUtils.isEmpty(encryptedBody)) {
                return null;
            }
            MXAPI api = MXAPI.getInstance(context);
            // Decryption goes through the shared MXAPI instance, and an empty result stops
            // parsing.
            String decrypted = api.decrypt(nonce, encryptedBody);
            if (TextUtils.isEmpty(decrypted)) {
                return null;
            }
            JSONObject body = JSON.parseObject(decrypted);
            if (body == null) {
                return null;
            }
            JSONArray loginMethodsArray = body.getJSONArray("login_methods");
            // A missing or empty login_methods array counts as a failure rather than as a tenant
            // with no methods.
            if (loginMethodsArray == null || loginMethodsArray.isEmpty()) {
                return null;
            }
            List<String> loginMethods = new ArrayList<>(loginMethodsArray.size());
            for (int i = 0; i < loginMethodsArray.size(); i++) {
                // Entries are read as strings, so a non-string entry becomes its text form and a
                // JSON null stays null.
                loginMethods.add(loginMethodsArray.getString(i));
            }
            Integer primaryMethod = LoginMethodUtils.getPrimaryLoginMethod(loginMethods);
            boolean hasQrCode = containsQrCode(loginMethods);
            boolean hasOtherMethod = LoginMethodUtils.supportsOtherLoginMethod(loginMethods);
            return new LoginMethodsResult(primaryMethod, hasQrCode, hasOtherMethod);
        } catch (Exception e) {
            MXLog.log("error", TAG + ", parseResolved exception: " + e.getMessage());
            return null;
        }
    }

    private static boolean containsQrCode(List<String> loginMethods) {
        if (loginMethods == null || loginMethods.isEmpty()) {
            return false;
        }
        for (String method : loginMethods) {
            // Matching trims whitespace and ignores case, so " QRCode " counts; null entries are
            // skipped.
            if (method != null && "qrcode".equalsIgnoreCase(method.trim())) {
                return true;
            }
        }
        return false;
    }
}
