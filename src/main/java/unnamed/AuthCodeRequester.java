package unnamed;

import android.content.Context;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.api.MXAPI;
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
 * hands the raw response body to the callback. Registration's own calls (register, existence
 * checks, column lists, password check) sit beside the code paths under /api/v1/registers.
 */
public class AuthCodeRequester {

    private void request(Context context, String method, String path, List<NameValuePair> params,
            MXRequestCallBack callBack) {
        String url = MXKit.getInstance().getHomeUrl(context) + path;
        MXAPI.getInstance(context).invokeRequest(method, url, params, null, null, callBack);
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

    /** Creates the account: login name and phone are the registered phone (or e-mail), with the extra attribute columns. */
    public void register(Context context, String phone, String password, String confirmation,
            Map<String, String> columnValues, String authCode, MXRequestCallBack callBack) {
        List<NameValuePair> params = params("phone", phone, "password", password, "password_confirmation", confirmation,
                "auth_code", authCode);
        if (columnValues != null) {
            for (Map.Entry<String, String> column : columnValues.entrySet()) {
                params.add(new BasicNameValuePair(column.getKey(), column.getValue()));
            }
        }
        request(context, "POST", "/api/v1/registers", params, callBack);
    }

    /** The body's "exists" tells whether an account holds this e-mail address or phone. */
    public void checkPhoneExists(Context context, String phone, MXRequestCallBack callBack) {
        request(context, "GET", "/api/v1/registers/check_phone", params("phone", phone), callBack);
    }

    /** The body's "exists" tells whether an account has this phone or login name. */
    public void checkAccountExists(Context context, String phone, MXRequestCallBack callBack) {
        request(context, "GET", "/api/v1/registers/check_account", params("login_name", phone), callBack);
    }

    /** The body holds "exists", "phone_number_exists", "login_name_exists" and "suspended". */
    public void queryAccountState(Context context, String loginName, MXRequestCallBack callBack) {
        request(context, "GET", "/api/v1/registers/account_state", params("login_name", loginName), callBack);
    }

    /** The body's "columns" lists the extra attributes a new account fills in (column, name, display_order). */
    public void requestRegisterColumns(Context context, MXRequestCallBack callBack) {
        request(context, "GET", "/api/v1/registers/columns", params(), callBack);
    }

    /** The same attribute columns, for the unbinding screen. */
    public void requestAttrColumns(Context context, MXRequestCallBack callBack) {
        requestRegisterColumns(context, callBack);
    }

    /** Fails with the server's message when the password breaks its rule. */
    public void checkPassword(Context context, String password, MXRequestCallBack callBack) {
        request(context, "POST", "/api/v1/registers/check_password", params("password", password), callBack);
    }
}
