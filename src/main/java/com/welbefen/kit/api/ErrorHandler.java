/*
 * Turns failures into MXError values that carry a numeric code and a user-facing message. The
 * request path picks a code from the exception's runtime type and formats a localized message. For
 * every case except integrity verification, it then runs a side check that logs the request URL,
 * may restart proxy setup on the global thread pool, and starts a network status check. A second
 * entry point shifts a server-reported code into its own range by adding 100000. Any exception
 * type that no branch matches gets -1000.
 */
package com.welbefen.kit.api;

import android.content.Context;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.core.concurrent.ThreadPoolManager;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.downloader.DownloadException;
import com.welbefen.kit.internal.core.http.ResponseIntegrityVerificationException;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLProtocolException;

import org.apache.http.NoHttpResponseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;

import unnamed.NetworkService;
import unnamed.PreferenceHelper;
import unnamed.RequestBuilder2;

public class ErrorHandler {

    private static ErrorHandler instance;
    private static Object lock = new Object();

    /**
     * Picks a URL for logging and for the status check: the request's own URL, else its base URL,
     * else null. A request that asks to skip the network check returns here before anything is
     * logged. A null request never skips.
     */
    private static void detectNetworkState(Context context, RequestBuilder2 request, MXError mxError) {
        String url = null;
        if (request != null) {
            if(request.getUrl() == null){
                if(request.getBaseUrl() != null){
                    url = request.getBaseUrl();
                }
            }else{
                url = request.getUrl();
            }
            if(request.shouldSkipNetworkCheck()){
                return;
            }
        }
        MXLog.log("exception", "[ErrorHandler][handleException] request url is {} and error Message {} ", url, mxError.getMessage());
        MXLog.log("apptunnel", "CHECK Tunnel State...");
        boolean hasVpn = WBSysUtils.checkVPNExit();
        int version = PreferenceHelper.getInt(context, "mx_tunnel_version", 4);
        MXLog.log("apptunnel", "Tunnel Version: {} ", version);
        UserAccount account = MXCacheManager.getInstance().getCurrentUser();
        // Proxy setup is re-run only when a VPN is detected, the stored "mx_tunnel_version" is 4
        // (also the default when unset), a cached user has a current identity, and
        // isSDPTunnelLoginSuccess reports false. The call goes to the global pool so the caller is
        // not held up by it.
        if (hasVpn && version == 4 && account != null && account.getCurrentIdentity() != null && !MXKit.getInstance().isSDPTunnelLoginSuccess()) {
            MXLog.log("apptunnel", "Tunnel login failed and then call proxyServerReady to re-init");
            ThreadPoolManager.getGlobalThreadPool().execute(() -> MXKit.getInstance().proxyServerReady());
        }

        // The check is started with the current time and the chosen URL. Both callbacks are empty,
        // so its outcome is not written back into mxError.
        NetworkService networkService = new NetworkService();
        networkService.checkNetworkStatus(System.currentTimeMillis(), url, new WBViewCallBack(context) {
            @Override
            public void success(Object result) {
            }

            @Override
            public void failure(MXError error) {
            }
        });
    }

    /**
     * Builds an MXError for an exception thrown while performing a request. The context supplies
     * the message strings and the network check, and the request may be null.
     */
    public static MXError handleException(Context context, RequestBuilder2 request, Exception exception) {
        MXError mxError = new MXError();

        // Integrity failures return at once as silent errors carrying the exception's own message,
        // and they skip the network check. A plain IOException below also gets -1013, so the code
        // alone does not tell the two cases apart.
        if (exception instanceof ResponseIntegrityVerificationException) {
            mxError.setErrorCode(-1013);
            mxError.setMessage(exception.getMessage());
            mxError.setSilent(true);
            return mxError;
        }

        // Order matters because later types are supertypes of earlier ones. For example,
        // SocketTimeoutException is also an InterruptedIOException and an IOException, yet it gets
        // -1002 because its test comes first. Likewise SSLHandshakeException and
        // SSLProtocolException extend SSLException, ConnectException extends SocketException, and
        // nearly all of these extend IOException. Moving a broader test up would capture the
        // narrower types.
        if (exception instanceof HttpHostConnectException)
            mxError.setErrorCode(-1004);
        else if (exception instanceof UnknownHostException)
            mxError.setErrorCode(-1006);
        else if (exception instanceof ConnectTimeoutException)
            mxError.setErrorCode(-1001);
        else if (exception instanceof SocketTimeoutException)
            mxError.setErrorCode(-1002);
        else if (exception instanceof NoRouteToHostException)
            mxError.setErrorCode(-1005);
        else if (exception instanceof SSLHandshakeException)
            mxError.setErrorCode(-1021);
        else if (exception instanceof SSLProtocolException)
            mxError.setErrorCode(-1018);
        else if (exception instanceof SSLException)
            mxError.setErrorCode(-1020);
        else if (exception instanceof NoHttpResponseException)
            mxError.setErrorCode(-1011);
        else if (exception instanceof InterruptedIOException)
            mxError.setErrorCode(-1012);
        else if (exception instanceof ConnectException)
            mxError.setErrorCode(-1015);
        else if (exception instanceof SocketException)
            mxError.setErrorCode(-1014);
        else if (exception instanceof ClientProtocolException)
            mxError.setErrorCode(-1016);
        else if (exception instanceof IOException)
            mxError.setErrorCode(-1013);
        else if (exception instanceof DownloadException) {
            mxError.setErrorCode(-1022);
        } else
            mxError.setErrorCode(-1000);

        // Download failures keep the exception's own message. Every other code is inserted into
        // the mx_error_network template; for example, an UnknownHostException inserts "-1006".
        if (mxError.getErrorCode() == -1022) {
            mxError.setMessage(exception.getMessage());
        } else {
            mxError.setMessage(String.format(context.getString(R.string.mx_error_network), String.valueOf(mxError.getErrorCode())));
        }
        // Runs before returning, so each non-integrity failure triggers the logging, the possible
        // proxy restart and a status check.
        detectNetworkState(context, request, mxError);
        return mxError;
    }

    /**
     * Adds 100000 to the server code so it cannot collide with the negative client codes above;
     * for example, 401 becomes 100401. That value is inserted into the mx_error_server template,
     * and no network check is made.
     */
    public static MXError handleException(Context context, int serverErrorCode) {

        MXError error = new MXError();
        error.setErrorCode(100000 + serverErrorCode);

        error.setMessage(String.format(context.getString(R.string.mx_error_server),
                String.valueOf(error.getErrorCode())));
        return error;
    }
}
