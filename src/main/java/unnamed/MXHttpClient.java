/*
 * Sends the kit's HTTP requests through Apache HttpClient and turns each response into a parsed
 * object or an MXError. request2 checks connectivity, calls doRequest, then branches on
 * statusCode: a 401 leads to a ping and possibly a refresh-token exchange or a forced logout,
 * other codes of 400 and above become MXError values, and lower codes are parsed with fastjson.
 * doRequest builds the method-specific request and body, adds routing, auth, trace, language,
 * custom and cookie headers, and executes on a client from createClient. It can verify a response
 * signature, copies cookies into the WebView CookieManager, and returns the body, wrapped in
 * status/data/headers JSON for ajax requests. The fields context, statusCode, startTime and
 * elapsedTime carry state between these calls, so request2 must set context before doRequest runs
 * and must read statusCode right after each doRequest.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.alibaba.fastjson.JSON;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.RefuseLoginHandler;
import com.welbefen.kit.api.ErrorHandler;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.UploadFile;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.UserToken;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.preference.cipher.MXSharePreferenceEngine;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.internal.core.MXInterface;
import com.welbefen.kit.internal.core.MXMethod;
import com.welbefen.kit.internal.core.http.ResponseIntegrityVerificationException;
import com.welbefen.kit.internal.core.worker.PushConnectWorker;
import com.welbefen.kit.internal.core.worker.PushDataHandleWorker;
import com.welbefen.kit.plugin.web.common.MXCommon;
import com.welbefen.kit.plugin.android.dev.debug.wifi.websocket.WebSocketService;
import com.welbefen.kit.ui.widget.MXDialog;
import com.welbefen.kit.utils.logutils.HttpLog;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONObject;

public class MXHttpClient {

    /**
     * Class-wide lock that makes every instance handle a 401 one thread at a time, so the ping,
     * token refresh and kick-out of concurrent failures do not interleave.
     */
    private static final Object SYNC_LOCK = new Object();
    protected static final String LOOPBACK_HOST = "127.0.0.1";

    private final Object instanceLock = new Object();
    /**
     * Assigned by request2 on every call and read by doRequest and the helpers for strings,
     * preferences and dialogs, so an instance always works with the context of its latest request2
     * call.
     */
    protected Context context;
    /**
     * Status of the most recent doRequest. The internal ping and refresh calls in request2
     * overwrite it too, which is why request2 re-reads it right after each of those calls.
     */
    protected int statusCode = 0;
    /**
     * Milliseconds since startTime, computed after execute and again after signature verification,
     * so its final value includes verification time.
     */
    volatile double elapsedTime;
    /**
     * Nanosecond timestamp taken once per request2 call, so the ping and refresh requests are also
     * timed from the original request's start.
     */
    volatile long startTime;
    /**
     * Holds the entity-carrying request built only for ajax DELETE calls with a JSON content type.
     * It is replaced on every such call and sent instead of the plain HttpDelete.
     */
    private JsonEntityRequest entityRequest;

    /**
     * Static bridge that lets the dialog Runnable reach the instance's resolveContext.
     */
    static Context getContext(MXHttpClient httpClient){
        return httpClient.resolveContext();
    }

    // 解析当前 HTTP API 请求可用的 Activity 上下文，供对话框、提示等 UI 操作统一复用。
    private Context resolveContext() {
        // Checked in order: the live tab activity from MXKit, then this.context if it is a live
        // Activity, then the application context. A dialog therefore prefers an on-screen activity
        // over the context that made the request.
        Activity currentActivity = MXKit.getInstance().getTabActivityInstance();
        if (isActivityAlive(currentActivity)) {
            return currentActivity;
        }

        if (this.context instanceof Activity) {
            Activity activity = (Activity) this.context;
            if (isActivityAlive(activity)) {
                return activity;
            }
        }

        // Precondition: this.context is non-null here; showIntegrityFailedDialog checks it before
        // calling in.
        return this.context.getApplicationContext();
    }

    // 按请求参数名升序标准化 query，保证签名计算输入稳定。
    private String normalizeQuery(String url) {
        // Empty URLs, URLs without a query and queries without names all yield "". Otherwise keys
        // are sorted and only the first value of each name is kept. Example: "p?b=2&a=1&a=3" gives
        // "a=1&b=2".
        if (TextUtils.isEmpty(url)) return "";
        Uri uri = Uri.parse(url);
        String q = uri.getEncodedQuery();
        if (TextUtils.isEmpty(q)) return "";
        // 重新构造参数列表并按 key 升序排序，拼成 a=1&b=2 的形式
        Set<String> names = uri.getQueryParameterNames();
        if (names == null || names.isEmpty()) return "";
        // TreeMap orders keys by String.compareTo, so uppercase names sort before lowercase ones
        // and the result does not depend on the order of parameters in the URL.
        TreeMap<String, String> sorted = new TreeMap<>();
        for (String k : names) {
            List<String> vals = uri.getQueryParameters(k);
            // getQueryParameters returns decoded values, and they are appended without
            // re-encoding, unlike buildFormBody. For example, "q=a%20b" contributes "q=a b".
            String v = (vals == null || vals.isEmpty()) ? "" : vals.get(0);
            sorted.put(k, v);
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : sorted.entrySet()) {
            if (sb.length() > 0) sb.append("&");
            sb.append(e.getKey()).append("=").append(e.getValue() == null ? "" : e.getValue());
        }
        return sb.toString();
    }

    // 按请求参数名升序构建表单请求体，保证签名输入稳定。
    private String buildFormBody(List<NameValuePair> params) throws IOException {
        // A repeated name keeps its last value because put overwrites, and a null value becomes
        // "". This is a canonical string for signing, not the bytes doRequest sends:
        // UrlEncodedFormEntity keeps the list order.
        TreeMap<String, String> sorted = new TreeMap<>();
        for (NameValuePair nvp : params) {
            sorted.put(nvp.getName(), nvp.getValue() == null ? "" : nvp.getValue());
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : sorted.entrySet()) {
            if (sb.length() > 0) sb.append("&");
            // URLEncoder turns a space into '+'. For example, params [(b," x"), (a,"1")] give
            // "a=1&b=+x".
            sb.append(URLEncoder.encode(e.getKey(), "UTF-8"))
              .append("=")
              .append(URLEncoder.encode(e.getValue(), "UTF-8"));
        }
        return sb.toString();
    }

    // 根据请求类型提取参与签名的 body：GET 无 body，DELETE 仅 json body 参与，其他按既有规则返回。
    private String getRequestBody(RequestBuilder2 requestBuilder2, MXMethod method) throws Exception {
        // GET carries no body, so the signature covers only the method, query, nonce and
        // timestamp.
        if (method == MXMethod.GET) {
            return "";
        }
        // DELETE contributes a body only in the ajax JSON case, which is the only case where
        // doRequest sends a DELETE entity through JsonEntityRequest.
        if (method == MXMethod.DELETE) {
            if (hasJsonDeleteBody(method, requestBuilder2)) {
                String deleteBody = requestBuilder2.getRawBody();
                return TextUtils.isEmpty(deleteBody) ? "" : deleteBody;
            }
            return "";
        }
        // Other methods never get an entity in doRequest, so their signed body is empty.
        if (method != MXMethod.POST && method != MXMethod.PUT) {
            return "";
        }
        // The branches below mirror the entity choice in doRequest's non-multipart path, in the
        // same order: ajax JSON raw body, JSON body or params as JSON, ajax text raw body, ajax
        // raw body with no content type, then form params. If the two orders diverge, signatures
        // stop matching.
        List<NameValuePair> params = requestBuilder2.getParams();
        String contentType = requestBuilder2.getContentType() == null ? "" : requestBuilder2.getContentType();
        if (requestBuilder2.isAjax() && contentType.contains("application/json")) {
            String raw = requestBuilder2.getRawBody();
            return TextUtils.isEmpty(raw) ? "" : raw;
        }
        if (contentType.contains("application/json")) {
            String bodyStr = requestBuilder2.getJsonBody();
            if (!TextUtils.isEmpty(bodyStr)) {
                return bodyStr;
            }
            // params 转 JSONObject 后作为签名 body，和 doRequest 中表单转 JSON 一致
            if (params != null) {
                // Built the same way as in doRequest. In org.json, put with a null value removes
                // the key, so null parameters drop out of both bodies alike.
                JSONObject json = new JSONObject();
                for (NameValuePair nvp : params) {
                    json.put(nvp.getName(), nvp.getValue());
                }
                return json.toString();
            }
            return "";
        }
        if (requestBuilder2.isAjax() && !TextUtils.isEmpty(requestBuilder2.getContentType()) && requestBuilder2.getContentType().contains("text")) {
            String raw = requestBuilder2.getRawBody();
            return TextUtils.isEmpty(raw) ? "" : raw;
        }
        if (requestBuilder2.isAjax() && !TextUtils.isEmpty(requestBuilder2.getRawBody()) && TextUtils.isEmpty(contentType)) {
            String raw = requestBuilder2.getRawBody();
            return TextUtils.isEmpty(raw) ? "" : raw;
        }
        // 默认 form-urlencoded，按 key 升序排列
        return params != null ? buildFormBody(params) : "";
    }

    // 直接从 HttpEntity 中读取响应正文。
    private String readEntity(HttpEntity httpEntity) throws IOException {
        // Used only for compressed responses. The stream is read line by line with the platform
        // default charset.
        InputStream inputStream = HttpClientHelper.getDecodedContent(httpEntity);
        String result = "";
        InputStreamReader reader = new InputStreamReader(inputStream);

        BufferedReader bufferedReader = new BufferedReader(reader);

        String strRead = bufferedReader.readLine();

        while (strRead != null) {
            // readLine strips line terminators, so a multi-line body comes back joined into one
            // line. For example, "a\nb" is returned as "ab".
            result += strRead;
            strRead = bufferedReader.readLine();
        }
        bufferedReader.close();
        return result;
    }

    // 从响应头里提取指定字段的首个值，供签名校验使用。
    private String getHeaderValue(HttpResponse response, String headerName) {
        // Header names match case-insensitively and the first match wins. Returns null when there
        // is no response, no name or no matching header.
        if (response == null || TextUtils.isEmpty(headerName)) {
            return null;
        }
        for (Header header : response.getAllHeaders()) {
            if (header != null && headerName.equalsIgnoreCase(header.getName())) {
                return header.getValue();
            }
        }
        return null;
    }


    /**
     * Tears down the session in a fixed order: logout listeners first, then queued cache clearing,
     * MXKit state clearing, stopping MQTT push, reporting the conflict with the given error, and
     * stopping the WebSocket debug service. request2 calls it while holding SYNC_LOCK.
     */
    public static void kickOutUser(Context context, MXError error) {
        // 清除用户信息
        for (LogoutListener l : MXKit.getInstance().getListeners()) {
            l.onLogout();
        }
        MXLog.log("mxpush","[MXHttpClient] [kickOutUser]");

        //1.清理缓存
        PushDataHandleWorker.enqueueClearCache(context);

        MXKit.getInstance().clear(context);
        //2.关闭MQTT推送
        PushConnectWorker.enqueueStopMqtt();
        //3.退出登录
        MXKit.getInstance().callbackUserConflict(error);
        //4.停止联调服务
        WebSocketService.stopWebSocketService(context);

    }

    // 把响应中的 Set-Cookie 同步到 WebView 的 CookieManager。
    private void syncSetCookie(CookieManager cookieManager, String url, String setCookieHeader) {
        // A missing manager or an empty header is ignored. Only the name, value, Path and Domain
        // reach the WebView; attributes such as Expires, Secure or HttpOnly are dropped.
        if (cookieManager == null || TextUtils.isEmpty(setCookieHeader)) {
            return;
        }
        String[] parts = setCookieHeader.split(";");
        if (parts.length == 0) {
            return;
        }
        String nameValuePart = parts[0].trim();
        int equalsIndex = nameValuePart.indexOf('=');
        // An index of -1 means there is no '=', and 0 means the name is empty; both cases skip the
        // cookie.
        if (equalsIndex <= 0) {
            return;
        }
        String name = nameValuePart.substring(0, equalsIndex).trim();
        String value = nameValuePart.substring(equalsIndex + 1).trim();
        if (TextUtils.isEmpty(name)) {
            return;
        }

        String path = null;
        String domain = null;
        for (int i = 1; i < parts.length; i++) {
            String attr = parts[i].trim();
            if (attr.isEmpty()) {
                continue;
            }
            // Attribute names match case-insensitively through Locale.ROOT lowercasing, so the
            // result does not depend on the device locale, while values keep their original case.
            String lower = attr.toLowerCase(Locale.ROOT);
            if (lower.startsWith("path=")) {
                path = attr.substring("path=".length()).trim();
            } else if (lower.startsWith("domain=")) {
                domain = attr.substring("domain=".length()).trim();
            }
        }

        // A missing path becomes "/" and a relative one gets a leading slash. For example,
        // "Path=app" becomes "/app".
        if (path == null || path.isEmpty()) {
            path = "/";
        }
        if (!path.startsWith("/")) {
            path = "/" + path;
        }

        Uri parsedUrl = Uri.parse(url);
        String scheme = parsedUrl.getScheme();
        if (TextUtils.isEmpty(scheme)) {
            scheme = "http";
        }
        String host = parsedUrl.getHost();
        if (TextUtils.isEmpty(host)) {
            // Without a host there is no URL to attach the cookie to, so the cookie is dropped.
            return;
        }
        int port = parsedUrl.getPort();
        StringBuilder cookieUrlBuilder = new StringBuilder();
        cookieUrlBuilder.append(scheme).append("://").append(host);
        // getPort returns -1 when the URL has none, and default ports 80 and 443 are omitted,
        // matching getBaseUrl.
        if (port != -1 && !(scheme.equalsIgnoreCase("http") && port == 80)
                && !(scheme.equalsIgnoreCase("https") && port == 443)) {
            cookieUrlBuilder.append(":").append(port);
        }
        String cookieUrl = cookieUrlBuilder.toString() + path;

        String finalDomain = TextUtils.isEmpty(domain) ? host : domain;
        // 未指定 domain 时使用请求 host，并去掉开头的点
        StringBuilder cookieLine = new StringBuilder();
        cookieLine.append(name).append("=").append(value)
                .append("; Domain=").append(finalDomain.startsWith(".") ? finalDomain.substring(1) : finalDomain)
                .append("; Path=").append(path);
        cookieManager.setCookie(cookieUrl, cookieLine.toString());
    }

    // 校验响应签名头；签名缺失或不匹配时弹出提示并抛出异常，阻断后续 JSON 解析流程。
    private void verifyResponseSignature(RequestBuilder2 requestBuilder2, MXMethod method, String url, String nonce, String timestamp, HttpResponse response) throws IOException {
        // Runs only for status 200 before the body is read, so a failure here stops doRequest
        // before any response content is parsed or returned.
        try {
            String serverSign = getHeaderValue(response, "X-Response-Sign");
            MXLog.log("mxhttp", "[MXHttpClient] verifyResponseSignature serverSign {} ", serverSign);
            // A missing header counts as a failure, so a server without signing cannot pass once
            // verification is enabled.
            if (TextUtils.isEmpty(serverSign)) {
                throw new ResponseIntegrityVerificationException(
                        context.getString(R.string.mx_http_verify_sign_missing_header));
            }
            //标准化 query 字符串
            String normalized = normalizeQuery(url);
            // The body is rebuilt from the request builder rather than from the sent entity, and
            // it is signed together with the same nonce and timestamp that doRequest sent as
            // X-Nonce and X-Timestamp.
            String body = getRequestBody(requestBuilder2, method);
            //计算当前响应签名
            String localHex = SignUtils.sign(
                    method == null ? "GET" : method.getMethod(),
                    normalized,
                    nonce,
                    timestamp,
                    body
            );
            MXLog.log("mxhttp", "[MXHttpClient] verifyResponseSignature localHex {} ", localHex);
            // 本地值与服务端提供的签名值不一致
            if (!localHex.equalsIgnoreCase(serverSign.trim())) {
                MXLog.log("error",
                        "[MXHttpClient] response sign mismatch local={} server={}", localHex, serverSign);
                // 必须整体验证不通过,直接拒绝响应内容的解析
                throw new ResponseIntegrityVerificationException(
                        context.getString(R.string.mx_http_verify_sign_mismatch));
            }
        } catch (ResponseIntegrityVerificationException e) {
            showIntegrityFailedDialog();
            throw e;
        } catch (Exception e) {
            // Any other error, for example from building the signed body, is also treated as a
            // verification failure and wrapped with its message.
            showIntegrityFailedDialog();
            String message = TextUtils.isEmpty(e.getMessage()) ? "" : e.getMessage();
            throw new ResponseIntegrityVerificationException(
                    context.getString(R.string.mx_http_verify_sign_failed, message), e);
        }
    }

    // 判断 Activity 当前是否仍可安全承载 UI 操作。
    private static boolean isActivityAlive(Activity activity) {
        // isFinishing and isDestroyed rule out activities that can no longer host a dialog.
        // isDestroyed requires API level 17.
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    // 判断当前 DELETE 请求是否需要携带 JSON body。
    private boolean hasJsonDeleteBody(MXMethod method, RequestBuilder2 requestBuilder2) {
        // The content type is matched as a substring, so "application/json; charset=utf-8" also
        // counts.
        return requestBuilder2.isAjax()
                && method == MXMethod.DELETE
                && requestBuilder2.getContentType() != null
                && requestBuilder2.getContentType().contains("application/json");
    }

    // 根据业务 URL 提取 scheme://domain[:port]/ 形式的基础域名，供同步 Cookie 到 WebView 使用。
    private String getBaseUrl(String url) {
        Uri parsedUrl = Uri.parse(url);
        String scheme = parsedUrl.getScheme();
        if (TextUtils.isEmpty(scheme)) {
            scheme = "http";
        }
        String host = parsedUrl.getHost();
        if (TextUtils.isEmpty(host)) {
            return url;
        }
        int port = parsedUrl.getPort();
        StringBuilder baseUrl = new StringBuilder();
        baseUrl.append(scheme).append("://").append(host);
        if (port != -1 && !(scheme.equalsIgnoreCase("http") && port == 80)
                && !(scheme.equalsIgnoreCase("https") && port == 443)) {
            baseUrl.append(":").append(port);
        }
        baseUrl.append("/");
        return baseUrl.toString();
    }

    // 响应验签失败时，在主线程弹出完整性校验失败的提示对话框。
    private void showIntegrityFailedDialog() {
        // The dialog is informational only. It does not block, and the caller's exception is
        // thrown whether or not the dialog appears.
        Runnable showRunnable = new Runnable() {
            @Override
            public void run() {
                // context is re-checked when the Runnable runs, because a posted Runnable executes
                // later.
                if (MXHttpClient.this.context == null) {
                    return;
                }
                final Context currentContext = getContext(MXHttpClient.this);
                // Errors while building or showing the dialog are logged and swallowed, so they
                // never replace the verification exception.
                try {
                    MXDialog.Builder builder = new MXDialog.Builder(currentContext);
                    builder.setTitle(R.string.mx_http_integrity_verify_failed_title)
                            .setMessage(R.string.mx_http_integrity_verify_failed_message)
                            .setCancelable(false)
                            .setPositiveButton(R.string.mx_dialog_got_it, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    android.app.AlertDialog mxDialog = builder.create();
                    mxDialog.show();
                } catch (Exception e) {
                    MXLog.log("error", "[MXHttpClient] showResponseIntegrityVerificationFailedDialog failed {} ",
                            e.getMessage());
                }
            }
        };

        // Runs inline on the main thread and otherwise posts to it, since dialogs must be created
        // on the UI thread. When posted, the caller's exception is usually thrown before the
        // dialog shows.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showRunnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(showRunnable);
        }
    }

    // 统一判断当前请求是否启用响应签名校验。
    private boolean isSignVerifyEnabled(RequestBuilder2 requestBuilder2) {
        // All four conditions must hold. The stored preference defaults to false, so verification
        // is off unless both the per-request flag and that preference are set. A null context also
        // turns it off.
        return context != null
                && requestBuilder2 != null
                && requestBuilder2.isVerifySign()
                && PreferenceUtils.getBoolean(context, "mx_http_response_verify_sign_enable", false);
    }

    // 从 URL 中提取域名
    private String extractHost(String baseUrl) {
        //移除协议
        String host = baseUrl.replace("http://", "").replace("https://", "");
        //移除路径
        if (host.contains("/")) {
            host = host.substring(0, host.indexOf('/'));
        }
        //移除端口
        if (host.contains(":")) {
            host = host.split(":")[0];
        }
        return host;
    }

    /**
     * 请求服务端
     */
    public Object request2(Context context, RequestBuilder2 requestBuilder2) throws Exception {
        // Must be set before doRequest, which reads this.context for preferences, strings, cookies
        // and signing.
        this.context = context;
        String httpResult = null;
        startTime = HttpLogger.elapsedNanos();
        // Only checked when a context exists. Offline, nothing is sent and an MXError with code -1
        // carries the network message and the request's silent flag.
        if(context != null && !WBSysUtils.isNetworkConnected(context.getApplicationContext())){
            MXError error = new MXError();
            error.setErrorCode(-1);
            error.setMessage(WBSysUtils.getNetWorkErrorMessage(context));
            error.setSilent(requestBuilder2.isSilent());
            return error;
        }
        httpResult = this.doRequest(requestBuilder2);
        Class<?> resultClass = requestBuilder2.getResultClass() != null ? requestBuilder2.getResultClass() : null;
        String api = requestBuilder2.getCustomUrl() == null ? requestBuilder2.getInterfaceUrl() : requestBuilder2.getCustomUrl();
        // 处理错误
        MXError errorMsg = new MXError();
        MXLog.log("mxhttp", "[request] url: {}, resultCode: {}", api, statusCode);
        // For ajax, doRequest has already wrapped the body as status/data/headers JSON, so the
        // message here is that wrapper. Ajax calls skip all 401 handling.
        if (requestBuilder2.isAjax() && statusCode >= 400) {
            errorMsg.setErrorCode(statusCode);
            errorMsg.setMessage(httpResult);
            return errorMsg;
        }
        if (statusCode >= 400) {
            MXLog.log("mxpush", "[MXHttpClient] errorCode:"+statusCode);
            String apiUri = requestBuilder2.getCustomUrl() == null ? requestBuilder2.getInterfaceUrl() : requestBuilder2.getCustomUrl();
            UserToken userToken = MXPreferenceEngine.getInstance(this.context).getUserToken();
            // The store's ready flag gates the 401 branches. When it is false, a 401 falls through
            // to the generic error parsing below.
            boolean isDBReday = MXPreferenceEngine.getInstance(this.context).isReday();
            MXLog.log("mxpush", "[MXHttpClient] isDBReday {}, apiUri {}", isDBReday, apiUri);
            // Case: a 401 with no stored token. Without a current user or identity, the user is
            // kicked out only if the client page exists, and a silent error is returned.
            if (statusCode == 401 && userToken == null && isDBReday) {
                synchronized (SYNC_LOCK) {
                    MXLog.log("mxpush", "[WBUserService] [401][token is null!!!]");
                    MXLog.log("error", "[WBUserService] [401][token is null!!!]");
                    UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();
                    if (currentUser == null || currentUser.getCurrentIdentity() == null) {
                        MXLog.log("error", "[WBUserService] [401][token is null!!!] and user is null");
                        if (MXKit.getInstance().isClientIsExist()) {
                            MXLog.log("error", "[WBUserService] [401][token is null!!!] and user is null and client page is exist");
                            kickOutUser(this.context,errorMsg);
                        }
                        errorMsg.setErrorCode(statusCode);
                        errorMsg.setSilent(true);
                        errorMsg.setMessage("token is null, account is null, we're going to refresh it.");
                        return errorMsg;
                    }

                    // A user exists but no token does, so the session cannot be refreshed and the
                    // user is always kicked out. The error then returns through the shared return
                    // below.
                    errorMsg.setErrorCode(statusCode);
                    kickOutUser(this.context, errorMsg);
                }
            } else if (statusCode == 401 && userToken != null && isDBReday) {
                synchronized (SYNC_LOCK) {
                    MXLog.log("error", "request() -> token is timeout, we're going to refresh it. {}", api);
                    UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();
                    if (currentUser == null || currentUser.getCurrentIdentity() == null) {
                        MXLog.log("error", "[WBUserService] [401][token is not null!!!] and user is null");
                        if (MXKit.getInstance().isClientIsExist()) {
                            MXLog.log("error", "[WBUserService] [401][token is not null!!!] and user is null and client page is exist");
                            kickOutUser(this.context,errorMsg);
                        }
                        errorMsg.setErrorCode(statusCode);
                        errorMsg.setSilent(true);
                        errorMsg.setMessage("token is not null, account is null, we're going to refresh it.");
                        return errorMsg;
                    }
                    int accountId = 0;
                    try {
                        api = requestBuilder2.getCustomUrl() == null ? requestBuilder2.getInterfaceUrl() : requestBuilder2.getCustomUrl();
                        accountId = currentUser.getAccount_id();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The ping is a bare GET on the PING interface. doRequest attaches the stored
                    // bearer token, so the ping's statusCode shows whether that token still works.
                    RequestBuilder2 tempRequestBuilder = new RequestBuilder2();
                    tempRequestBuilder.setMethod(MXMethod.GET);
                    tempRequestBuilder.setInterface(MXInterface.PING);
                    tempRequestBuilder.setHeaders(null);
                    tempRequestBuilder.setUploadFiles(null);
                    tempRequestBuilder.setParams(null);
                    String pingResult = doRequest(tempRequestBuilder);
                    MXLog.log("error", "[MXHttpClient] [Exception] check 401 accountID is {} and  check result is {}", accountId, pingResult);
                    // A refresh happens only if the ping also returns 401. In either case the
                    // original request is not retried, and errorMsg is returned to the caller.
                    if (statusCode == 401) {
                        MXLog.log("error", "[MXHttpClient] [Exception]401 accountID is {} and  url is {}", accountId,api);
                        // Refresh-token grant form: grant type, stored refresh token, app client
                        // id, account id and device UUID.
                        List<NameValuePair> params = new ArrayList<NameValuePair>();
                        params.add(new BasicNameValuePair("grant_type", "refresh_token"));
                        params.add(new BasicNameValuePair("refresh_token", userToken.getRefresh_token()));
                        params.add(new BasicNameValuePair("client_id", MXKit.getInstance().getKitConfiguration().getAppClientId()));
                        params.add(new BasicNameValuePair("account_id", "" + MXCacheManager.getInstance().getCurrentUser().getAccount_id()));
                        params.add(new BasicNameValuePair("device_uuid", WBSysUtils.getUniqueIdentifierByPre(context)));
                        tempRequestBuilder = new RequestBuilder2();
                        tempRequestBuilder.setMethod(MXMethod.POST);
                        tempRequestBuilder.setInterface(MXInterface.OAUTH2);
                        tempRequestBuilder.setHeaders(null);
                        tempRequestBuilder.setUploadFiles(null);
                        tempRequestBuilder.setParams(params);

                        MXLog.log("mxpush", "[MXHttpClient] [401][refresh token!]");
                        // doRequest leaves out the AUTHORIZATION header for URLs ending in the
                        // OAuth2 interface, so the expired token is not sent with the refresh.
                        String result = doRequest(tempRequestBuilder);
                        // A refresh status of 400 or above means the refresh token was refused:
                        // the refusal handler runs, then the user is kicked out.
                        if (statusCode >= 400) {
                            RefuseLoginHandler.handleRefuseLogin(context,errorMsg);
                            MXLog.log("error", "request() -> refresh token failed, kick out user. {}", errorMsg);
                            kickOutUser(this.context,errorMsg);
                        } else {
                            com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(result);
                            // An optional mqtt_url in the response switches the push server before
                            // the new token is saved.
                            if (jsonObject != null && jsonObject.containsKey("mqtt_url")) {
                                String mqttUrl = jsonObject.getString("mqtt_url");
                                MXLog.log("mxpush", "[MXHttpClient][request] cluster push server address is {}",mqttUrl);
                                MXKit.getInstance().getKitConfiguration().switchPushServerConfig(context,mqttUrl);
                            }
                            // The MQTT password is carried over from the stored token; this code
                            // does not read one from the refresh response. mqtt_client_broadcast
                            // is copied only when present.
                            UserToken olduserToken = MXPreferenceEngine.getInstance(this.context).getUserToken();
                            UserToken newuserToken = new UserToken();
                            newuserToken.setAccess_token(jsonObject.getString("access_token"));
                            newuserToken.setToken_type(jsonObject.getString("token_type"));
                            newuserToken.setExpires_in(jsonObject.getLongValue("expires_in"));
                            newuserToken.setRefresh_token(jsonObject.getString("refresh_token"));
                            if (olduserToken != null){
                                newuserToken.setMqtt_password(olduserToken.getMqtt_password());
                            }

                            if(jsonObject.containsKey("mqtt_client_broadcast")){
                               newuserToken.setMqtt_client_broadcast(jsonObject.getString("mqtt_client_broadcast"));
                            }
                            MXLog.log("mxpush", "[MXHttpClient]401 refresh MQTT PWD:{}",
                                    TextUtils.isEmpty(newuserToken.getMqtt_password()) ? "" : "******");

                            // Saving the new token makes the next doRequest send it as the bearer
                            // token.
                            MXPreferenceEngine.getInstance(this.context).saveUserToken(newuserToken);//保存token
                            MXLog.log("error", "request() -> refresh token done, enjoy it.");
                            WBSysUtils.setHeader2ImageLoader(this.context);
                        }
                    }

                }
            } else {
                // Every other error status, and a 401 while the store is not ready, is described
                // from the response body.
                errorMsg.setErrorCode(statusCode);
                errorMsg.setSilent(requestBuilder2.isSilent());
                // An empty body gives ErrorHandler's default error for the status code.
                if(httpResult == null || httpResult.trim().length() == 0){
                    errorMsg = ErrorHandler.handleException(this.context, statusCode);
                    errorMsg.setSilent(requestBuilder2.isSilent());
                    MXLog.log("error", "[MXHttpClient] [request]errorCode is{} and json is null",statusCode);
                } else {

                    try {
                        // Two body shapes are read. The first is
                        // {"errors":{"message","status_code","show_in_dialog"}}. The second is
                        // flat {"code","msg"}, where a missing code becomes 0 and a missing msg
                        // becomes "".
                        JSONObject json = new JSONObject(httpResult);
                        JSONObject errors = json.optJSONObject("errors");
                        if (errors != null) {
                            String message = errors.optString("message");
                            String code = errors.optString("status_code");
                            boolean showInDialog = false;
                            try {
                                // getBoolean throws when the key is missing or not boolean, which
                                // leaves showInDialog false.
                                showInDialog = errors.getBoolean("show_in_dialog");
                            } catch (Exception e) {
                                MXLog.log("mxpush", "[MXHttpClient] error json get show_in_dialog {} ", e);
                            }
                            // With no message, errorMsg is replaced by ErrorHandler's default.
                            // status_code and show_in_dialog are then set on the replacement, so
                            // they are kept.
                            if (TextUtils.isEmpty(message)) {
                                errorMsg = ErrorHandler.handleException(this.context, statusCode);
                                errorMsg.setSilent(requestBuilder2.isSilent());
                            }
                            errorMsg.setStatusCode(code);
                            if (!TextUtils.isEmpty(message)) {
                                errorMsg.setMessage(message);
                            }
                            errorMsg.setShow_in_dialog(showInDialog);
                        } else {
                            int code = json.optInt("code");
                            String msg = json.optString("msg");
                            errorMsg.setStatusCode(String.valueOf(code));
                            errorMsg.setMessage(msg);
                        }
                    } catch (Exception ex) {
                        // A body that is not JSON also falls back to ErrorHandler's default for
                        // the status.
                        errorMsg = ErrorHandler.handleException(this.context, statusCode);
                        errorMsg.setSilent(requestBuilder2.isSilent());
                        MXLog.log("error", "[MXHttpClient] [request]errorCode is{} and json is {}",statusCode,httpResult);
                    }
                }
            }
            return errorMsg;
        }
        try {
            // Any status below 400 reaches here. Raw mode returns whatever JSON value fastjson
            // produces; otherwise the body is mapped onto resultClass.
            return requestBuilder2.isRawMode() ? JSON.parse(httpResult) : JSON.parseObject(httpResult, resultClass);
        } catch (Exception e) {
            // A bare "200" body that cannot be mapped is returned as the string. Any other parse
            // failure is rethrown, and requestSafely turns it into an MXError.
            if ("200".equals(httpResult)) {
                return httpResult;
            } else {
                MXLog.log("error", "[MXHttpClient] [request]parseObject error message is{} and json is {}",e.getMessage(),httpResult);
                throw e;
            }
        }
    }

    /**
     * Sends one request and returns its body as a string, leaving the status in statusCode.
     * Network errors and signature failures propagate as exceptions.
     */
    protected String doRequest(RequestBuilder2 requestBuilder2) throws Exception {
        MXMethod requestType = requestBuilder2.getMethod();
        TreeMap<String, String> headerParams = requestBuilder2.getHeaders();
        List<NameValuePair> params = requestBuilder2.getParams();
        List<UploadFile> uploadFiles = requestBuilder2.getUploadFiles();
        // A URL that starts with neither "http" nor the configured server host gets the host
        // prepended. For example, "/api/x" becomes host + "/api/x".
        String url = requestBuilder2.getCustomUrl() == null ? requestBuilder2.getInterfaceUrl() : requestBuilder2.getCustomUrl();
        if (!url.startsWith("http") && !url.startsWith(MXKit.getInstance().getKitConfiguration().getServerHost())) {
            url = MXKit.getInstance().getKitConfiguration().getServerHost() + url;
        }
        // A new client and connection manager are created per call, and the manager is shut down
        // before returning.
        HttpClient httpclient = createClient(url);
        // 未指定请求方式时默认使用 GET
        if (requestType == null) {
            requestType = MXMethod.GET;
        }
        HttpPost httpPost = null;
        HttpGet httpGet = null;
        HttpDelete httpDelete = null;
        HttpPut httpPut = null;
        HttpUriRequest httpRequest = null;
        boolean hasDeleteJsonEntity = false;
        // For GET and DELETE, parameters are appended to the query, null values are skipped and
        // keys are not encoded. Example: "u?x=1" with [(a,"b c"), (d,null)] becomes "u?x=1&a=b+c"
        // after the trailing '&' is removed.
        if (requestType == MXMethod.GET || requestType == MXMethod.DELETE) {
            if (params != null && !params.isEmpty()) {
                StringBuilder urlBuilder;
                if (url.indexOf("?") != -1) {
                    urlBuilder = new StringBuilder(url + "&");
                } else {
                    urlBuilder = new StringBuilder(url + "?");
                }
                for (NameValuePair nameValuePair : params) {
                    String key = nameValuePair.getName();   // 参数名
                    String value = nameValuePair.getValue(); // 参数值
                    if (value != null) {
                        urlBuilder.append(key + "=" + URLEncoder.encode(value, "UTF-8") + "&");
                    }
                }
                // This always removes the last appended character: the trailing '&', or the '?' or
                // '&' added before any parameter if every value was null. For example, "u" with
                // [(d,null)] stays "u".
                url = urlBuilder.deleteCharAt(urlBuilder.length() - 1).toString();
            }
            // DELETE also gets an HttpGet here, and the DELETE branch below replaces httpRequest
            // with an HttpDelete for the same URL. That branch must stay after this one.
            httpGet = new HttpGet(url);
            httpRequest = httpGet;
        }
        if (requestType == MXMethod.POST) {
            httpPost = new HttpPost(url);
            httpRequest = httpPost;
        }
        if (requestType == MXMethod.DELETE) {
            httpDelete = new HttpDelete(url);
            httpRequest = httpDelete;
        }
        if (requestType == MXMethod.PUT) {
            httpPut = new HttpPut(url);
            httpRequest = httpPut;
        }
        // Caller headers go on first. Later addHeader calls append rather than replace them, and
        // the AUTHORIZATION check below respects a caller-supplied value.
        if (headerParams != null && headerParams.size() > 0) {
            for (Map.Entry<String, String> m : headerParams.entrySet()) {
                httpRequest.addHeader(m.getKey(), m.getValue());
            }
        }
        if (requestType == MXMethod.POST || requestType == MXMethod.PUT) {
            // getRequestBody has no multipart form, so a signed body could not match what is sent;
            // signing and file uploads are refused together.
            if (isSignVerifyEnabled(requestBuilder2) && uploadFiles != null && !uploadFiles.isEmpty()) {
                throw new IOException(context.getString(R.string.mx_http_verify_sign_multipart_not_supported));
            }
            HttpEntity reqEntity = null;
            // With an explicit boundary, BROWSER_COMPATIBLE mode is used without the separate
            // file-name part. File parts go under their formId, or under a shared default field
            // name.
            if (uploadFiles != null && uploadFiles.size() > 0) {
                String boundary = requestBuilder2.getBoundary();
                if (!TextUtils.isEmpty(boundary)) {
                    MultipartEntity multipartEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, boundary, null);
                    reqEntity = multipartEntity;
                    for (int i = 0; i < uploadFiles.size(); i++) {
                        UploadFile uploadFile = uploadFiles.get(i);
                        FileBody fileBodyZip = new FileBody(uploadFile.getFile());
                        if(!TextUtils.isEmpty(uploadFile.getFormId())) {
                            multipartEntity.addPart(uploadFile.getFormId(), fileBodyZip);
                        } else {
                            multipartEntity.addPart("[uploading][]data", fileBodyZip);
                        }
                    }
                } else {
                    // Without a boundary, a default multipart entity is used, and each file with a
                    // non-empty name also gets a UTF-8 text part carrying that name.
                    MultipartEntity multipartEntity = new MultipartEntity();
                    reqEntity = multipartEntity;
                    for (int i = 0; i < uploadFiles.size(); i++) {
                        UploadFile uploadFile = uploadFiles.get(i);
                        FileBody fileBodyZip = new FileBody(uploadFile.getFile());
                        if(!TextUtils.isEmpty(uploadFile.getFormId())) {
                            multipartEntity.addPart(uploadFile.getFormId(), fileBodyZip);
                        } else {
                            multipartEntity.addPart("[uploading][]data", fileBodyZip);
                        }
                        if(TextUtils.isEmpty(boundary) && uploadFile.getFileName() != null && !"".equals(uploadFile.getFileName())) {
                            multipartEntity.addPart("[uploading][]data_file_name", new StringBody(uploadFile.getFileName(), Charset.forName("UTF-8")));
                        }
                    }
                }
                // Plain parameters become UTF-8 text parts of the same multipart entity, added
                // after the files.
                if (params != null) {
                    for (NameValuePair nameValuePair : params) {
                        String key = nameValuePair.getName();   // 参数名
                        String value = nameValuePair.getValue(); // 参数值
                        Log.e(key, value);
                        ((MultipartEntity)reqEntity).addPart(key, new StringBody(value, Charset.forName("UTF-8")));
                    }
                }
                if(!TextUtils.isEmpty(requestBuilder2.getContentType())) {
                    httpRequest.setHeader("Content-Type", requestBuilder2.getContentType());
                    httpRequest.setHeader("Accept", "*/*");
                }
            } else {
                // The explicit content type and Accept are set before the body branches, which
                // read the same content type to choose the body.
                if(!TextUtils.isEmpty(requestBuilder2.getContentType())) {
                    httpRequest.setHeader("Content-Type", requestBuilder2.getContentType());
                    httpRequest.setHeader("Accept", "*/*");
                }
                // The branch order must match getRequestBody so that signed and sent bodies agree.
                String contentType = requestBuilder2.getContentType() == null ? "" : requestBuilder2.getContentType();
                // An ajax JSON request with an empty raw body sends no entity.
                if (requestBuilder2.isAjax() && contentType.contains("application/json")) {
                    String raw = requestBuilder2.getRawBody();
                    if (!TextUtils.isEmpty(raw)) {
                        reqEntity = new StringEntity(raw, "UTF-8");
                    }
                } else if(contentType.contains("application/json")) {
                    if (!TextUtils.isEmpty(requestBuilder2.getJsonBody())) {
                        reqEntity = new StringEntity(requestBuilder2.getJsonBody(), "UTF-8");
                    } else if (params != null) {
                        JSONObject json = new JSONObject();
                        for (NameValuePair nameValuePair : params) {
                            json.put(nameValuePair.getName(), nameValuePair.getValue());
                        }
                        reqEntity = new StringEntity(json.toString(), "UTF-8");
                    }
                } else if(requestBuilder2.isAjax() && !TextUtils.isEmpty(requestBuilder2.getContentType()) && requestBuilder2.getContentType().contains("text")){
                    reqEntity = new StringEntity(requestBuilder2.getRawBody(), "UTF-8");
                } else if(requestBuilder2.isAjax() && !TextUtils.isEmpty(requestBuilder2.getRawBody()) && TextUtils.isEmpty(contentType)){
                    reqEntity = new StringEntity(requestBuilder2.getRawBody(), "UTF-8");
                } else if(params != null) {
                    reqEntity = new UrlEncodedFormEntity(params, "UTF-8");
                }
            }
            // DELETE bodies are not set here; they go through JsonEntityRequest further down.
            if (requestType == MXMethod.POST) {
                httpPost.setEntity(reqEntity);
            }
            if (requestType == MXMethod.PUT) {
                httpPut.setEntity(reqEntity);
            }
        }
        // These stay null unless signing is enabled. They are used again for verification after
        // execute, and a null value skips that check.
        String clientNonce = null;
        String clientTimestamp = null;
        if (isSignVerifyEnabled(requestBuilder2)) {
            // 启用签名校验时，为每次请求补充一次性随机串与时间戳，供服务端按同一规则校验响应完整性。
            clientNonce = SignUtils.randomNonce(16);
            clientTimestamp = String.valueOf(System.currentTimeMillis());
            httpRequest.addHeader("X-Nonce", clientNonce);
            httpRequest.addHeader("X-Timestamp", clientTimestamp);
        }
        // -999 means no value was chosen. A request without its own network id uses the current
        // identity's network, and the header is only added when the id is positive.
        int defaultNetWorkId = -999;
        UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
        if (userAccount != null && userAccount.getCurrentIdentity() != null) {
            defaultNetWorkId = userAccount.getCurrentIdentity().getNetwork_id();
        }
        int network_id = requestBuilder2.getNetworkId() == -999 ? defaultNetWorkId : requestBuilder2.getNetworkId();
        // The user-identify endpoint and conversation message sync URLs never carry NETWORK-ID or
        // DOMAIN-ID.
        if (!url.endsWith(MXInterface.USER_IDENTIFY.getFormatFace()) && url.indexOf(MXInterface.CONVERSATION_MESSAGE_SYNC.getFormatFace()) == -1) {
            if(network_id > 0) {
                httpRequest.addHeader("NETWORK-ID", String.valueOf(network_id));
            }
            //需要域值,如果存在的话
            int currentDomainId = MXKit.getInstance().getCurrentDomainId(this.context);
            if (currentDomainId > 0) {
                httpRequest.addHeader("DOMAIN-ID", String.valueOf(currentDomainId));
            }
        }
        boolean isDebug = MXSharePreferenceEngine.isDebugEnable(this.context);
        UserToken userToken = null;
        // Failing to read the token is logged and the request goes out without a bearer token.
        try {
            userToken = MXPreferenceEngine.getInstance(context).getUserToken();
        } catch (Exception e) {
            MXLog.log("mxdebug", "[MXHttpClient][requestServer] get user token error {} ", e);
        }
        String hostPrefix = MXKit.getInstance().getKitConfiguration().getServerHost();
        try{
            URI hostUri = URI.create(hostPrefix);
            if (!url.startsWith(hostUri.getScheme())){
                hostPrefix = URI.create(url).getScheme() + ":" + hostUri.getSchemeSpecificPart();
            }
        } catch (Exception e) {
            MXLog.log("mxdebug", "[MXHttpClient][requestServer] get hostPrefix error {} ", e);
        }
        // The bearer token is sent only to URLs under the server host, never to the OAuth2
        // endpoint, and only when an access token exists.
        if (MXCommon.isUnderServerHost(url, hostPrefix) && !url.endsWith(MXInterface.OAUTH2.getFormatFace())
                && userToken != null && !TextUtils.isEmpty(userToken.getAccess_token())) {
            if(isDebug) {
                Log.e("MXHttpClient", "add header key AUTHORIZATION");
            }
            // A caller-supplied AUTHORIZATION header is kept and not duplicated.
            if(httpRequest.getHeaders("AUTHORIZATION") == null || httpRequest.getHeaders("AUTHORIZATION").length == 0) {
                httpRequest.addHeader("AUTHORIZATION", "Bearer " + userToken.getAccess_token());
            }
        }
       // 在请求头中添加日志ID
        String traceId = MXKit.getInstance().getTraceId();
        // extra appears only in the log line; it is not sent as a header.
        String extra = "";
        if(!TextUtils.isEmpty(requestBuilder2.getTraceExtra())) {
            extra = requestBuilder2.getTraceExtra();
        }
       httpRequest.addHeader("MX-TRACE-ID", traceId);
       MXLog.log("mxhttp", "[request] url: {} trace_id: {} extra: {}", url, traceId, extra);

        try {
            // If the caller has not set MX-REAL-IP, the cached address or else the parsed current
            // domain is encrypted with a fresh nonce. The ciphertext and nonce are sent as a pair.
            if (httpRequest.getHeaders("MX-REAL-IP") == null || httpRequest.getHeaders("MX-REAL-IP").length == 0) {
                String realIpAddress = MXCacheManager.getInstance().getCachedRealIpAddress();
                if (TextUtils.isEmpty(realIpAddress)){
                    realIpAddress = MXKit.getInstance().parseCurrentDomain();
                }
                if (!TextUtils.isEmpty(realIpAddress)) {
                    String nonce = CryptoUtil.generateNonce();
                    String encryptedIp = CryptoUtil.encrypt(nonce, realIpAddress);
                    httpRequest.addHeader("MX-REAL-IP", encryptedIp);
                    httpRequest.addHeader("MX-ENCRYPTED-NONCE", nonce);
                }
            }
        } catch (Throwable e){

        }

        String lang = WindowUtils.getLanguage(this.context);
        if(!TextUtils.isEmpty(lang)) {
            httpRequest.addHeader("Accept-Language", lang);
        }
        // Custom and network-specific headers are appended, so a name already present can appear
        // twice.
        Map<String, String> customHeaders = MXKit.getInstance().getCustomHeaders(url);
        if(customHeaders != null && customHeaders.size() > 0) {
            for(Map.Entry<String, String> mapEntry:customHeaders.entrySet()){
                httpRequest.addHeader(mapEntry.getKey(), mapEntry.getValue());
            }
        }
        Map<String, String> networkHeaders = MXKit.getInstance().getThirdNetworkHeaders(network_id, url);
        if (networkHeaders != null && networkHeaders.size() > 0) {
            for(Map.Entry<String, String> mapEntry : networkHeaders.entrySet()){
                String key = mapEntry.getKey();
                String value = mapEntry.getValue();
                MXLog.log("error","[HTTPCLIENT]network header key: {} value： {}", key, value);
                httpRequest.addHeader(key, value);
            }
        }
        // Under VPN, an https URL with third-party headers gets them on the request. Otherwise
        // MXKit receives the map, possibly null or empty, through setProxyHeaders.
        if (MXKit.getInstance().getKitConfiguration().isVpnEnable(this.context)) {
            HashMap<String, String> thirdHeaders = MXKit.getInstance().getThirdHeaders(network_id, url);
            if(url.startsWith("https") && thirdHeaders != null && thirdHeaders.size() > 0) {
                for(Map.Entry<String, String> mapEntry:thirdHeaders.entrySet()){
                    httpRequest.addHeader(mapEntry.getKey(), mapEntry.getValue());
                }
            } else {
                MXKit.getInstance().setProxyHeaders(thirdHeaders);
            }
        }
        // 携带 WebView 中保存的 cookie
        if(!requestBuilder2.isCookieDisabled() && requestBuilder2.isAjax()) {
            String cookie = CookieManager.getInstance().getCookie(url);
            MXLog.log("error","HTTPCLIENT customHeaders detail  webview cookie:{} and url: {}",
                    TextUtils.isEmpty(cookie) ? "" : "******", url);
            if (!TextUtils.isEmpty(cookie)) {
                httpRequest.addHeader(new BasicHeader("Cookie", cookie));
            }
        }

        // A compressed request reads its response through readEntity, which decodes the content.
        if(requestBuilder2.isCompressed()){
            HttpClientHelper.addCompressionHeaders(httpRequest);
        }
        if(isDebug){
            Log.e("MXHttpClient", "url=" + url);
        }
        if (url.contains("/api/v1/conversations")){
            MXLog.log("mxdebug","[mesage_send]sent to server:"+url);
        }
        // HttpDelete cannot carry an entity, so ajax JSON DELETE is sent as a JsonEntityRequest
        // with a copy of the current headers. Every header must be added before this block, or it
        // will be missing from the DELETE.
        try {
            if (hasJsonDeleteBody(requestType, requestBuilder2)) {
                hasDeleteJsonEntity = true;
                Header[] headers = httpRequest.getAllHeaders();
                entityRequest = new JsonEntityRequest(url);
                entityRequest.setHeaders(headers);
                if(!TextUtils.isEmpty( requestBuilder2.getRawBody())) {
                    StringEntity stringEntity = new StringEntity(requestBuilder2.getRawBody(), "UTF-8");
                    entityRequest.setEntity(stringEntity);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpLog.logHttpCRequest("HttpClient", httpRequest, httpclient.getParams());
        // Sends the JsonEntityRequest for DELETE bodies and the built request otherwise. Network
        // failures throw from here.
        HttpResponse httpResponse = httpclient.execute(hasDeleteJsonEntity ? entityRequest : httpRequest);
        elapsedTime = HttpLogger.elapsedMillis(startTime);
        // Written before verification and parsing so that request2, and the 401 logic after the
        // ping and refresh calls, can read it.
        statusCode = httpResponse.getStatusLine().getStatusCode();
        // Verification runs only for 200 responses when nonce headers were sent. A failure throws
        // before the body is read.
        if (statusCode == 200 && isSignVerifyEnabled(requestBuilder2) && clientNonce != null && clientTimestamp != null) {
            verifyResponseSignature(requestBuilder2, requestType, url, clientNonce, clientTimestamp, httpResponse);
        }

        elapsedTime = HttpLogger.elapsedMillis(startTime);

        StringBuilder cookieString = new StringBuilder();
        // Cookies from this client's cookie store, and any Set-Cookie headers in the response, are
        // copied to the WebView unless the request disables cookies.
        if (!requestBuilder2.isCookieDisabled()) {
            CookieSyncManager.createInstance(context);
            Map<String, String> cookieMap = new HashMap<String, String>();
            //获取所有的cookie
            if (httpclient instanceof AbstractHttpClient) {
                // The map keeps one value per cookie name, with later cookies overwriting earlier
                // ones. cookieString is only used to test whether any cookie exists.
                List<Cookie> cookies = ((AbstractHttpClient) httpclient).getCookieStore().getCookies();
                if (!cookies.isEmpty()) {
                    for (Cookie cookie : cookies) {
                        cookieMap.put(cookie.getName(), cookie.getValue());
                    }
                    //组装cookie
                    for (Map.Entry<String, String> entry : cookieMap.entrySet()) {
                        String cookieStr = entry.getKey() + "=" + entry.getValue();
                        //组装，用;号分开
                        if (!TextUtils.isEmpty(cookieString.toString())) {
                            cookieString.append(";");
                            cookieString.append(cookieStr);
                        } else {
                            cookieString.append(cookieStr);
                        }
                    }
                }
            }
            //检查响应包里面是否带有 Set-Cookie
            Header[] responseHeaders = httpResponse.getAllHeaders();
            boolean hasResponseSetCookie = false;
            if (responseHeaders != null) {
                for (Header header : responseHeaders) {
                    if (header != null && "Set-Cookie".equalsIgnoreCase(header.getName())) {
                        hasResponseSetCookie = true;
                        break;
                    }
                }
            }
            if (!TextUtils.isEmpty(cookieString.toString()) || hasResponseSetCookie) {
                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.setAcceptCookie(true);
                // Set-Cookie headers take precedence and keep their Path and Domain. The store's
                // cookies are written only when the response has no Set-Cookie.
                if (hasResponseSetCookie && responseHeaders != null) {
                    for (Header header : responseHeaders) {
                        if (header != null && "Set-Cookie".equalsIgnoreCase(header.getName())) {
                            try {
                                syncSetCookie(cookieManager, url, header.getValue());
                            } catch (Exception e) {
                                MXLog.log("mxdebug", "[MXHttpClient] sync Set-Cookie to WebView failed {} ", e);
                            }
                        }
                    }
                } else if (!cookieMap.isEmpty()) {
                    String baseUrl = getBaseUrl(url);
                    String domain = extractHost(url);
                    for (Map.Entry<String, String> entry : cookieMap.entrySet()) {
                        String cookieSingleStr = entry.getKey() + "=" + entry.getValue();
                        // 第一个参数形如 scheme://host[:port]/，domain 只能是 host，不能带协议
                        try {
                            cookieManager.setCookie(baseUrl, cookieSingleStr + "; domain=" + domain);
                        } catch (Exception e) {
                            MXLog.log("mxdebug", "[MXHttpClient] sync cookie store to WebView failed {} ", e);
                        }
                    }
                }
                // flush persists the CookieManager's cookies.
                cookieManager.flush();
                cookieManager.getCookie(url);
            }
        }
        HttpEntity entity = httpResponse.getEntity();
        String returnString;
        // A response without an entity yields an empty string, which request2 treats as an empty
        // error body for error codes.
        if (entity == null) {
            returnString = "";
        } else if (!requestBuilder2.isCompressed()) {
            // The uncompressed body is read fully and decoded with the platform default charset,
            // keeping its line breaks, unlike readEntity.
            InputStream entityContent = entity.getContent();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int len = 0;
            while ((len = entityContent.read(buf)) != -1) {
                bos.write(buf, 0, len);
            }
            returnString = new String(bos.toByteArray());
            try {
                entityContent.close();
                bos.close();
            }catch(Exception ex){
                MXLog.log("mxdebug", "[MXHttpClient][requestServer] get outputStream error {} ", ex);
            }

        } else {
            returnString = readEntity(entity);
            try{
                HttpLogger.logHttpExchange("MXHttpClient", httpRequest, httpclient.getParams(), httpResponse, returnString, elapsedTime);
            }catch(Exception ex){

            }

            if (isDebug) {
                MXLog.v("[MXHttpClient]", "response json=\n" + returnString);
            }
            entity.consumeContent();
        }
        if (isDebug) {
            MXLog.v("[MXHttpClient]", "response json=\n" + returnString);
        }
        // For ajax, the body is wrapped as {"status","data","headers"}. The headers object keeps
        // one value per name, so with two Set-Cookie headers only the last survives.
        if (requestBuilder2.isAjax()) {
            com.alibaba.fastjson.JSONObject result = new com.alibaba.fastjson.JSONObject();
            result.put("status", statusCode);
            result.put("data", returnString);
            Header[] headers = httpResponse.getAllHeaders();
            com.alibaba.fastjson.JSONObject headerJson = new com.alibaba.fastjson.JSONObject();
            for(Header header : headers) {
                headerJson.put(header.getName(), header.getValue());
            }
            result.put("headers", headerJson);
            returnString = result.toJSONString();
            MXLog.log("error","[httpRequestParams.isAjax]JSON:{}", returnString);
        }
        HttpLogger.logHttpExchange("HttpClient", httpRequest, httpclient.getParams(), httpResponse, returnString, elapsedTime);
        // Shutting down the per-request manager releases its connections and ends this client.
        httpclient.getConnectionManager().shutdown();
        return returnString;

    }

    protected void setUserAgent( HttpParams params ){
        // Set user agent
        String useragent = MXKit.getInstance().getUseragent();
        // Set as the client's "http.useragent" parameter, so every request from this client
        // carries MXKit's agent string.
        params.setParameter("http.useragent", useragent);
    }

    /**
     * 请求，异常时转换为 MXError 返回
     */
    public Object requestSafely(Context context, RequestBuilder2 requestHttp) {
        // Never throws for request failures. An exception becomes an MXError from ErrorHandler,
        // marked silent when the request or the error is silent.
        Object result = null;
        try {

            result = request2(context, requestHttp);

        } catch (Exception ex) {
            MXError error = ErrorHandler.handleException(context, requestHttp, ex);
            if (!requestHttp.isSilent() && !error.isSilent()) {
                result = error;
            } else {
                //不需要我们显示错误提示
                error.setSilent(true);
                result = error;
            }
        }
        // A null from request2, such as a body that parses to nothing, becomes error -1000 with
        // the server-error message.
        if (result == null) {
            MXError error = new MXError();
            error. setErrorCode(-1000);
            error.setMessage(context.getString(R.string.mx_error_server, "" + error.getErrorCode()));
            result = error;
        }
        return result;
    }

    protected void setTunnelUse( HttpParams params ){
        // Puts the login name into the client's "Tunnel-Use" parameter, not into a header, and
        // only when a current user is cached.
        UserAccount account = MXCacheManager.getInstance().getCurrentUser();
        if(account != null ) {
            params.setParameter("Tunnel-Use",account.getLogin_name());
        }
    }

    protected HttpClient createClient(String url) {
        MXKit.getInstance().getKitConfiguration().isVpnEnable(this.context);
        try {
            // The HTTPS socket factory uses the key store from CertificateLoader and strict
            // hostname verification. If either step throws, the catch below builds a plain default
            // client.
            TlsSocketFactory sf = new TlsSocketFactory(CertificateLoader.loadKeyStore(context));
            sf.setHostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);

            HttpParams params = new BasicHttpParams();
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, "UTF-8");

            // The timeouts, buffer size and redirect policy come from the kit configuration; the
            // connection timeout is also set under its raw parameter name.
            HttpConnectionParams.setConnectionTimeout(params, MXKit.getInstance().getKitConfiguration().getConntimeout());
            HttpConnectionParams.setSoTimeout(params, MXKit.getInstance().getKitConfiguration().getSotimeout());
            HttpConnectionParams.setSocketBufferSize(params, MXKit.getInstance().getKitConfiguration().getBuffsize());
            HttpClientParams.setRedirecting(params, MXKit.getInstance().getKitConfiguration().isSupportredirect());
            try {
                params.setParameter(
                        "http.connection.timeout", MXKit.getInstance().getKitConfiguration().getConntimeout()); // 设置连接超时

            } catch (Exception ex) {
                MXLog.log("mxdebug", "[MXHttpClient] [getNewHttpClient] timeout erro {} ", ex);
            }

            Uri urlUri = Uri.parse(url);
            urlUri.getHost();
            int port = urlUri.getPort();

            // With no explicit port, 443 is used for https URLs and 80 for everything else.
            if (port == -1) {
                if (url.startsWith("https")) {
                    port = 443;
                } else {
                    port = 80;
                }
            }

            // Set user agent
            setUserAgent( params );

            SchemeRegistry registry = new SchemeRegistry();
            // Both schemes are registered with the port computed above, so that port becomes each
            // scheme's default for this client.
            registry.register(new Scheme("http", PlainSocketFactory
                    .getSocketFactory(), port));

            registry.register(new Scheme("https", sf, port));

            // The thread-safe manager is owned by this client alone; doRequest shuts it down after
            // each request.
            ThreadSafeClientConnManager manager = new ThreadSafeClientConnManager(
                    params, registry);
            DefaultHttpClient defaultHttpClient = new DefaultHttpClient(manager,
                    params);
            // Under VPN, the login name is added as a tunnel parameter to the shared params.
            if ( MXKit.getInstance().getKitConfiguration().isVpnEnable(this.context)) {
                setTunnelUse(params);
            } else {
                if ( MXKit.getInstance().getKitConfiguration().isVpnEnable(this.context)) {
                    MXKit.getInstance().getVpnInitTask();
                }
            }
            return defaultHttpClient;

        } catch (Exception e) {
            // Fallback when the TLS setup fails: the same protocol, timeout, redirect and
            // user-agent settings, with DefaultHttpClient's own scheme registry.
            HttpParams params =  new BasicHttpParams();
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, "UTF-8");

            HttpConnectionParams.setConnectionTimeout(params, MXKit.getInstance().getKitConfiguration().getConntimeout());
            HttpConnectionParams.setSoTimeout(params, MXKit.getInstance().getKitConfiguration().getSotimeout());
            HttpConnectionParams.setSocketBufferSize(params, MXKit.getInstance().getKitConfiguration().getBuffsize());
            HttpClientParams.setRedirecting(params, MXKit.getInstance().getKitConfiguration().isSupportredirect());
            try {
                params.setParameter("http.connection.timeout", MXKit.getInstance().getKitConfiguration().getConntimeout());

            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // Set user agent
            setUserAgent( params );
            DefaultHttpClient httpClient = new DefaultHttpClient(params);
            // The tunnel parameter is applied here too, so VPN routing does not depend on the TLS
            // setup succeeding.
            if (MXKit.getInstance().getKitConfiguration().isVpnEnable(this.context)) {
                setTunnelUse(params);
            }
            return httpClient;
        }

    }


}
