/*
 * Wraps each server call of the login steps in one method that picks the HTTP verb, the path and
 * the form fields. Every public method builds its key/value list with params, then request joins
 * the path to the home URL and passes everything to MXAPI.invokeRequest with the caller's
 * callback. The password calls encrypt on the device first: checkPassword with the time key alone,
 * submitPassword with the client key and the time key, and both also send the time key as its own
 * field. The helper holds no state, so the order of the login steps is left to the caller.
 */
package unnamed;

import android.content.Context;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.callback.MXRequestCallBack;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * The server calls of the step-by-step login (employee number, password, verification code).
 * Each goes to the home server and hands the raw response body to the callback. Passwords leave
 * the device encrypted with the time key the caller gives.
 */
public class LoginRequestHelper {

    /**
     * Relative paths; request prefixes each with the home URL current at call time, so a change of
     * home server applies to the next call.
     */
    private static final String CHECK_ACCOUNT = "/api/v1/login/check_account";
    private static final String CHECK_INTRANET_ACCOUNT = "/api/v1/login/check_intranet_account";
    private static final String CHECK_PASSWORD = "/api/v1/login/check_password";
    private static final String SUBMIT_PASSWORD = "/api/v1/login/password";
    private static final String SEND_LOGIN_CODE = "/api/v1/login/send_auth_code";
    private static final String VERIFY_LOGIN_CODE = "/api/v1/login/verify_auth_code";
    private static final String SEND_RESET_CODE = "/api/v1/forget_password/send_auth_code";
    private static final String VERIFY_RESET_CODE = "/api/v1/forget_password/validate_auth_code";

    /**
     * The single exit to the network for this class; it does not look at the response, which
     * reaches callBack unchanged.
     */
    private void request(Context context, String method, String path, List<NameValuePair> params,
            MXRequestCallBack callBack) {
        // The home URL is read on every call rather than cached, so it must already be set before
        // any login step runs.
        String url = MXKit.getInstance().getHomeUrl(context) + path;
        MXAPI.getInstance(context).invokeRequest(method, url, params, null, null, callBack);
    }

    /**
     * Pairs consecutive arguments as key then value: params("login_name", "a", "phone", "1") gives
     * two pairs. With an odd count the last key has no value and is dropped, since the loop needs
     * i + 1 to be in range.
     */
    private static List<NameValuePair> params(String... keyValues) {
        List<NameValuePair> params = new ArrayList<>();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            params.add(new BasicNameValuePair(keyValues[i], keyValues[i + 1]));
        }
        return params;
    }

    /** The body is an AuthCodeInfo (nonce, phone, first_login_in_sys). */
    public void checkAccount(Context context, String loginName, MXRequestCallBack callBack) {
        // A GET, so the login name travels as a query parameter and not in a body.
        request(context, "GET", CHECK_ACCOUNT, params("login_name", loginName), callBack);
    }

    /** The body is "true" when the account is opened on the intranet. */
    public void checkIntranetAccount(Context context, String loginName, MXRequestCallBack callBack) {
        request(context, "GET", CHECK_INTRANET_ACCOUNT, params("login_name", loginName), callBack);
    }

    /** The body is "true" when the password is right. */
    public void checkPassword(Context context, String password, String timeKey, String loginName,
            MXRequestCallBack callBack) {
        // Encrypted with the time key alone, unlike submitPassword, which also passes the client
        // key.
        String encrypted = MXAPI.getInstance(context).encryptString(timeKey, password);
        request(context, "POST", CHECK_PASSWORD,
                params("login_name", loginName, "password", encrypted, "time_key", timeKey), callBack);
    }

    /**
     * Sets or logs in with the password; authCode is the verification code of a reset, empty
     * otherwise. The body holds the login info.
     */
    public void submitPassword(Context context, String password, String authCode, String timeKey,
            String clientKey, String loginName, MXRequestCallBack callBack) {
        // Three-argument overload: the client key and the time key together protect the password;
        // the time_key field lets the server match the key used.
        String encrypted = MXAPI.getInstance(context).encryptString(clientKey, timeKey, password);
        request(context, "POST", SUBMIT_PASSWORD, params("login_name", loginName, "password", encrypted,
                "auth_code", authCode, "time_key", timeKey), callBack);
    }

    public void sendLoginCode(Context context, String loginName, String deviceId, MXRequestCallBack callBack) {
        // Same endpoint as sendFirstLoginCode; only the first_login flag, here "false", tells the
        // two cases apart.
        request(context, "POST", SEND_LOGIN_CODE,
                params("login_name", loginName, "device_uuid", deviceId, "first_login", "false"), callBack);
    }

    /**
     * For an account on its first login in the system, as checkAccount's first_login_in_sys
     * reports; first_login is "true".
     */
    public void sendFirstLoginCode(Context context, String loginName, String deviceId, MXRequestCallBack callBack) {
        request(context, "POST", SEND_LOGIN_CODE,
                params("login_name", loginName, "device_uuid", deviceId, "first_login", "true"), callBack);
    }

    public void verifyLoginCode(Context context, String loginName, String phone, String code,
            MXRequestCallBack callBack) {
        // The phone is the one checkAccount returned; the code is checked against it with
        // first_login "false".
        request(context, "POST", VERIFY_LOGIN_CODE, params("login_name", loginName, "phone", phone,
                "auth_code", code, "first_login", "false"), callBack);
    }

    public void verifyFirstLoginCode(Context context, String loginName, String phone, String code,
            MXRequestCallBack callBack) {
        // Twin of verifyLoginCode with first_login "true"; both must match the flag used when the
        // code was sent.
        request(context, "POST", VERIFY_LOGIN_CODE, params("login_name", loginName, "phone", phone,
                "auth_code", code, "first_login", "true"), callBack);
    }

    public void sendResetPasswordCode(Context context, String loginName, MXRequestCallBack callBack) {
        request(context, "POST", SEND_RESET_CODE, params("login_name", loginName), callBack);
    }

    public void verifyResetPasswordCode(Context context, String loginName, String phone, String code,
            MXRequestCallBack callBack) {
        // Identifies the user by phone number; the variant below posts to the same path with an id
        // card instead.
        request(context, "POST", VERIFY_RESET_CODE,
                params("login_name", loginName, "phone", phone, "auth_code", code), callBack);
    }

    public void verifyResetPasswordCodeWithIdCard(Context context, String idCard, String loginName,
            String code, MXRequestCallBack callBack) {
        // Sends id_card in place of phone, so the server checks the code against the identity
        // document and not the number.
        request(context, "POST", VERIFY_RESET_CODE,
                params("login_name", loginName, "id_card", idCard, "auth_code", code), callBack);
    }
}
