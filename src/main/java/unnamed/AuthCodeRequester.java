package unnamed;

import android.content.Context;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.callback.MXRequestCallBack;
import com.welbefen.kit.internal.core.MXInterface;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * The server calls of registration, password reset and device unbinding: verification codes
 * (the paths come from the screens), captcha, reset password. Each goes to the home server and
 * hands the raw response body to the callback. The calls whose path the app names nowhere
 * (register, existence checks, column lists, password check) report that to the callback.
 */
public class AuthCodeRequester {

    private void request(Context context, String method, String path, List<NameValuePair> params,
            MXRequestCallBack callBack) {
        String url = MXKit.getInstance().getHomeUrl(context) + path;
        MXAPI.getInstance(context).invokeRequest(method, url, params, null, null, callBack);
    }

    private void noPath(String call, MXRequestCallBack callBack) {
        callBack.failure(new MXError("no server path known for " + call));
    }

    private static List<NameValuePair> params(String... keyValues) {
        List<NameValuePair> params = new ArrayList<>();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            params.add(new BasicNameValuePair(keyValues[i], keyValues[i + 1]));
        }
        return params;
    }

    public void sendAuthCode(Context context, String phone, String path, MXRequestCallBack callBack) {
        request(context, "POST", path, params("phone", phone), callBack);
    }

    public void sendAuthCode(Context context, String phone, String captchaHash, String captchaCode, String path,
            boolean isRegister, MXRequestCallBack callBack) {
        request(context, "POST", path,
                params("phone", phone, "captcha_hash", captchaHash, "captcha_code", captchaCode), callBack);
    }

    public void requestAuthCode(Context context, String phone, String path, boolean isRegister,
            MXRequestCallBack callBack) {
        request(context, "POST", path, params("phone", phone), callBack);
    }

    public void validateAuthCode(Context context, String code, String phone, String path, MXRequestCallBack callBack) {
        request(context, "POST", path, params("phone", phone, "auth_code", code), callBack);
    }

    /**
     * The body holds the captcha's "hash" and "image_url".
     */
    public void createCaptcha(Context context, String path, MXRequestCallBack callBack) {
        request(context, "GET", path, params(), callBack);
    }

    public void resetPassword(Context context, String phone, String password, String confirmation,
            MXRequestCallBack callBack) {
        request(context, "POST", MXInterface.RESET_PASSWORD.getInsType(), params("phone", phone, "password", password,
                "password_confirmation", confirmation), callBack);
    }

    public void register(Context context, String phone, String password, String confirmation,
            Map<String, String> columnValues, String authCode, MXRequestCallBack callBack) {
        noPath("register", callBack);
    }

    public void checkPhoneExists(Context context, String phone, MXRequestCallBack callBack) {
        noPath("checkPhoneExists", callBack);
    }

    public void checkAccountExists(Context context, String phone, MXRequestCallBack callBack) {
        noPath("checkAccountExists", callBack);
    }

    public void queryAccountState(Context context, String loginName, MXRequestCallBack callBack) {
        noPath("queryAccountState", callBack);
    }

    public void requestRegisterColumns(Context context, MXRequestCallBack callBack) {
        noPath("requestRegisterColumns", callBack);
    }

    public void requestAttrColumns(Context context, MXRequestCallBack callBack) {
        noPath("requestAttrColumns", callBack);
    }

    public void checkPassword(Context context, String password, MXRequestCallBack callBack) {
        noPath("checkPassword", callBack);
    }
}
