/*
 * Sends one HTTP request described by a RequestBuilder2 and returns the response body as a string.
 * The URL is the configured server host plus the builder path. Only GET is handled, so any other
 * method sends nothing and returns null. For GET the parameters go into the query string, and
 * headers are added in a fixed order: builder headers, network and domain ids, bearer token,
 * encrypted real IP, custom and third-party network headers, VPN headers. The request then runs
 * with a fresh cookie context. The status code and elapsed time are written to inherited fields,
 * and the client from HttpClientHelper.create is released in a finally block even when the request
 * throws.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.UserToken;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.preference.cipher.MXSharePreferenceEngine;
import com.welbefen.kit.internal.core.MXInterface;
import com.welbefen.kit.internal.core.MXMethod;
import com.welbefen.kit.utils.logutils.HttpLog;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TreeMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class GzipHttpClient extends MXHttpClient {

    /**
     * Reads the stream line by line and joins the lines with no separator, so line breaks in the
     * body are dropped; no charset is given, so the platform default decodes the bytes. The reader
     * is closed in finally even when a read fails.
     */
    private String readEntity(HttpEntity entity)
            throws IOException {
        InputStream inputStream = HttpClientHelper.getEntityStream(entity);
        String content = "";
        InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
        BufferedReader reader = new BufferedReader(inputStreamReader);
        try {
            String line = reader.readLine();
            while (line != null) {
                content += line;
                line = reader.readLine();
            }
        } finally {
            reader.close();
        }
        return content;
    }

    @SuppressWarnings("deprecation")
    protected String sendRequest(Context pContext, RequestBuilder2 builder) throws Exception {
        String requestString = null;
        MXMethod method = builder.getMethod();
        TreeMap<String, String> headerMap = builder.getHeaders();
        List<NameValuePair> parameterList = builder.getParams();

        String path = builder.getPath();

        String baseUrl = MXKit.getInstance().getKitConfiguration().getServerHost();

        String url = baseUrl + path;

        HttpResponse httpResponse = null;

        HttpEntity entity = null;

        HttpClientHelper httpClient = HttpClientHelper.create(MXKit.getInstance().getUseragent(), pContext);
        // A builder without a method is treated as GET.
        if (null == method) {
            method = MXMethod.GET;
        }
        try {
            if (method == MXMethod.GET) {
                if (parameterList != null) {
                    // Each pair is URL-encoded and followed by "&", then the last character is
                    // removed: a=1 and b="x y" give "…path?a=1&b=x+y". An empty list removes the
                    // "?", leaving the URL unchanged.
                    StringBuilder b = new StringBuilder(url + "?");
                    for (NameValuePair x : parameterList) {
                        b.append(URLEncoder.encode(x.getName(), "UTF-8") + "=" + URLEncoder.encode(String.valueOf(x.getValue()), "UTF-8") + "&");
                    }
                    url = b.deleteCharAt(b.length() - 1).toString();
                }
                HttpUriRequest httpGet = new HttpGet(url);
                if (null != headerMap && headerMap.size() > 0) {
                    for (Entry<String, String> pairs : headerMap.entrySet()) {
                        httpGet.addHeader(pairs.getKey(), pairs.getValue());
                    }
                }
                UserAccount user = MXCacheManager.getInstance().getCurrentUser();

                // -999 marks "no network". The builder's network id overrides the user's unless it
                // is also -999, and the header is sent only for ids above zero.
                int networkId = -999;
                if (null != user && null != user.getCurrentIdentity()) {
                    networkId = user.getCurrentIdentity().getNetwork_id();
                }
                if (builder.getNetworkId() != -999) {
                    networkId = builder.getNetworkId();
                }
                // Neither the network nor the domain header is sent when the URL ends with the
                // user-identify path or contains the message-sync path.
                if (!url.endsWith(MXInterface.USER_IDENTIFY.getFormatFace()) && url.indexOf(MXInterface.CONVERSATION_MESSAGE_SYNC.getFormatFace()) == -1) {
                    if (networkId > 0) {
                        httpGet.addHeader("NETWORK-ID", String.valueOf(networkId));
                    }

                    int domainId = MXKit.getInstance().getCurrentDomainId(pContext);
                    if (domainId > 0) {
                        httpGet.addHeader("DOMAIN-ID", String.valueOf(domainId));
                    }
                }

                MXPreferenceEngine engine = MXPreferenceEngine.getInstance(pContext);
                UserToken token = engine.getUserToken();
                // The token is skipped for the OAUTH2 endpoint and when it is missing or empty.
                if (!url.endsWith(MXInterface.OAUTH2.getFormatFace()) && null != token && null != token.getAccess_token() && !"".equals(token.getAccess_token())) {
                    MXLog.e("MXGzipHttpClient", "add header key AUTHORIZATION");
                    httpGet.addHeader("AUTHORIZATION", "Bearer " + token.getAccess_token());
                }
                try {
                    // The cached address is added only when the builder did not set MX-REAL-IP. A
                    // new nonce is made for each request and sent with the encrypted value. Any
                    // Throwable here is dropped so the request still goes out.
                    if (null == httpGet.getHeaders("MX-REAL-IP") || httpGet.getHeaders("MX-REAL-IP").length == 0) {
                        String networRealAddress = MXCacheManager.getInstance().getCachedRealIpAddress();
                        if (!TextUtils.isEmpty(networRealAddress)) {
                            String nonce = CryptoUtil.generateNonce();
                            //添加加密的实际值
                            httpGet.addHeader("MX-REAL-IP", CryptoUtil.encrypt(nonce, networRealAddress));
                            //添加加密随机数
                            httpGet.addHeader("MX-ENCRYPTED-NONCE", nonce);
                        }
                    }
                } catch (Throwable e) {
                }

                //合并公共自定义 header 与网络相关的第三方 header
                Map<String, String> localCustomHeadersMap = new HashMap<>();

                Map<String, String> commonCustomHeadersMap = MXKit.getInstance().getCustomHeaders(url);
                localCustomHeadersMap.putAll(commonCustomHeadersMap);
                // The third-party network headers are added after the common ones, so on a shared
                // key their value wins in this map.
                localCustomHeadersMap.putAll(MXKit.getInstance().getThirdNetworkHeaders(networkId, url));
                if (localCustomHeadersMap.size() > 0) {
                    for (Entry<String, String> pairs : localCustomHeadersMap.entrySet()) {
                        // addHeader appends and does not replace, so a key already set by the
                        // builder is sent twice.
                        httpGet.addHeader(pairs.getKey(), pairs.getValue());
                    }
                }

                if (MXKit.getInstance().getKitConfiguration().isVpnEnable(this.context)) {
                    HashMap<String, String> tH = MXKit.getInstance().getThirdHeaders(networkId, url);
                    // The third-party headers go on the request only for https URLs. For any other
                    // URL, or when the map is null or empty, they are passed to setProxyHeaders
                    // instead.
                    if (url.startsWith("https") && tH != null && tH.size() > 0) {
                        for (Entry<String, String> pairs : tH.entrySet()) {
                            httpGet.addHeader(pairs.getKey(), pairs.getValue());
                        }
                    } else {
                        MXKit.getInstance().setProxyHeaders(tH);
                    }
                }


                if (MXKit.getInstance().getKitConfiguration().isVpnEnable(pContext) && null != user) {
                    httpGet.addHeader("Tunnel-Use", user.getLogin_name());
                }

                boolean isDebug = MXSharePreferenceEngine.isDebugEnable(pContext);
                if (isDebug) {
                    MXLog.e("MXGzipHttpClient", "url=" + url);
                }
                // Each call gets a new cookie store, so cookies from one response are not sent
                // with the next request.
                HttpContext httpContext = new BasicHttpContext();
                CookieStore cookieStore = new BasicCookieStore();
                httpContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);

                HttpClientHelper.prepareRequest(httpGet);
                HttpLog.logHttpCRequest("GzipClient", httpGet, httpClient.getParams());
                httpResponse = httpClient.execute(httpGet, httpContext);
                // statusCode and elapsedTime are inherited fields that this call overwrites.
                statusCode = httpResponse.getStatusLine().getStatusCode();
                elapsedTime = HttpLogger.elapsedMillis(startTime);

                if (isDebug) {
                    MXLog.v("MXGzipHttpClient", "code=" + statusCode);
                }

                entity = httpResponse.getEntity();
                // The body is read before consumeContent, which finishes the entity; a failure
                // while logging the exchange does not affect the returned body.
                requestString = readEntity(entity);
                try {
                    HttpLogger.logHttpExchange("GzipClient", httpGet, httpClient.getParams(), httpResponse, requestString, elapsedTime);
                } catch (Exception e) {

                }


                if (isDebug) {
                    MXLog.v("[MXGzipHttpClient]", "response json=\n" + requestString);
                }
                entity.consumeContent();
            }
        } finally {
            // Runs after success and after any exception, so the client is always released.
            httpClient.release();
        }
        return requestString;
    }
}
