/*
 * Serializable error value carrying an int code, a message, a string status code and two display
 * flags, one for showing in a dialog and one for staying silent. The int constants give the fixed
 * codes: two positive ones, and negative ones from -1000 to -1022, mostly named after network
 * exception kinds, with gaps in the numbering. The string constants are values that statusCode may
 * hold. getMessage never yields null, while toString reads the raw field.
 */
package com.welbefen.kit.api.bean;

import android.text.TextUtils;

import java.io.Serializable;

public class MXError implements Serializable {

    private static final long serialVersionUID = -4709234314340568565L;

    /**
     * getErrorCode returns a bare int, so every constant here must stay distinct to be told apart.
     */
    public static final int MX_ERROR_NOAUTH_MANDATORY_APP_UPGRADE_FAIL = 1001;
    public static final int MX_ERROR_CODE_TUS_NOT_SUPPORT = 1004;
    public static final int MX_ERROR_CODE_UNKNOWN_EXCEPTION = -1000;
    public static final int MX_ERROR_CODE_NETWORK_CONNECT_TIMEOUT_EXCEPTION = -1001;
    public static final int MX_ERROR_CODE_NETWORK_SOCKET_TIMEOUT_EXCEPTION = -1002;
    public static final int MX_ERROR_CODE_NETWORK_HTTP_HOST_CONNECT_EXCEPTION = -1004;
    public static final int MX_ERROR_CODE_NETWORK_NO_ROUTE_TO_HOST_EXCEPTION = -1005;
    public static final int MX_ERROR_CODE_NETWORK_UNKNOWN_HOST_EXCEPTION = -1006;
    public static final int MX_ERROR_CODE_NETWORK_NO_HTTP_RESPONSE_EXCEPTION = -1011;
    public static final int MX_ERROR_CODE_NETWORK_INTERRUPTED_IO_EXCEPTION = -1012;
    public static final int MX_ERROR_CODE_NETWORK_IO_EXCEPTION = -1013;
    public static final int MX_ERROR_CODE_NETWORK_SOCKET_EXCEPTION = -1014;
    public static final int MX_ERROR_CODE_NETWORK_CONNECT_EXCEPTION = -1015;
    public static final int MX_ERROR_CODE_NETWORK_CLIENTPROTOCOL_EXCEPTION = -1016;
    public static final int MX_ERROR_CODE_NETWORK_SSL_PROTOCOL_EXCEPTION = -1018;
    public static final int MX_ERROR_CODE_NETWORK_SSL_EXCEPTION = -1020;
    public static final int MX_ERROR_CODE_NETWORK_SSL_HANDSHAKE_EXCEPTION = -1021;
    public static final int MX_ERROR_CODE_FILE_DOWNLOAD_EXCEPTION = -1022;
    public static final String STATUS_CODE_NO_LOGIN = "no_login";
    public static final String STATUS_CODE_LOGIN_INVALID_REQUEST = "invalid_request";
    public static final String STATUS_CODE_LOGIN_METHOD_DISABLED = "login_method_disabled";
    /**
     * Stays 0 when never set, a value none of the constants above uses.
     */
    private int errorCode;
    private String message;
    private boolean show_in_dialog;//客户端根据这个字段选择错误消息的展现方式。
    private boolean silent;//是否静默
    private String statusCode;//错误码

    /**
     * Leaves code 0, message null and both flags false; getMessage still returns "" for such an
     * instance.
     */
    public MXError() {

    }

    /**
     * Sets only the message; errorCode stays 0 and statusCode stays null.
     */
    public MXError(String message) {
        this.message = message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        // Never returns null. A null or empty message comes back as "".
        return TextUtils.isEmpty(message)?"":message;
    }

    public String getStatusCode() {
        return statusCode;
    }

    public boolean isShow_in_dialog() {
        return show_in_dialog;
    }

    public boolean isSilent() {
        return silent;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setShow_in_dialog(boolean show_in_dialog) {
        this.show_in_dialog = show_in_dialog;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    public void setStatusCode(String statusCode) {
        this.statusCode = statusCode;
    }

    @Override
    public String toString() {
        // Reads the field directly rather than getMessage, so a null message prints as {code=0,
        // message='null'}; status code and flags are left out.
        return "{" + "code=" + errorCode + ", message='" + message + '\'' + '}';
    }
}
