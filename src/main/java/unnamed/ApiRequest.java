/*
 * Sends one HTTP call for a typed parameter and turns the UTF-8 reply into a typed result.
 * execute() proceeds only when param is set. Each attempt in executeWithRetry() sets a proxy and
 * sends this object through HttpRequester. parseResponse() then checks the JSON array for error
 * codes before the subclass's parseResult() builds the value.
 */
package unnamed;

import android.content.Context;

import com.amap.api.col.n3.c1;
import com.amap.api.col.n3.e2;
import com.amap.api.col.n3.jz;
import com.amap.api.col.n3.mf;

import java.net.URLDecoder;
import java.util.Arrays;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ApiRequest<T, V> extends e2 {

    protected String baseUrl = "";
    protected Context context;
    protected T param;
    /**
     * Counts total attempts, not extra ones: with the default 1, the first failure is thrown.
     */
    protected int maxRetries;

    public ApiRequest(Context context, T param) {
        this.context = context;
        this.param = param;
        this.maxRetries = 1;
        // 设置超时
        setSoTimeout(20000);
        setConnectionTimeout(20000);
    }

    /**
     * A null body makes the String constructor throw, which is caught, so null is returned just as
     * for an empty body and the error check is skipped. Otherwise checkResponseError() may throw
     * before parseResult() runs.
     */
    private V parseResponse(byte[] data) throws jz {
        String result = null;
        try {
            result = new String(data, "utf-8");
        } catch (Exception e) {
            //必不可能
        }
        if (result == null || "".equals(result)) {
            return null;
        }
        checkResponseError(result);
        return parseResult(result);
    }

    protected abstract V parseResult(String result) throws jz;

    /**
     * Splits on '&', sorts the raw pairs, URL-decodes each and rejoins them, so 'b=2&a=%201'
     * becomes 'a= 1&b=2'. Sorting happens before decoding, so the order follows the encoded text.
     * For an empty query the joined text is just '&', so the query itself is returned.
     */
    public static String normalizeParams(String query) {
        String[] params = query.split("&");
        Arrays.sort(params);
        StringBuffer sbf = new StringBuffer();
        for (String param : params) {
            sbf.append(urlDecode(param)).append("&");
        }
        String joined = sbf.toString();
        if (joined.length() > 1) {
            return (String) joined.subSequence(0, joined.length() - 1);
        }
        return query;
    }

    /**
     * A malformed escape makes URLDecoder throw; the empty string returned instead leaves just '&'
     * for that pair.
     */
    private static String urlDecode(String s) {
        if (s == null) {
            return null;
        }
        try {
            return URLDecoder.decode(s, "utf-8");
        } catch (Throwable t) {
            return "";
        }
    }

    @Override
    public Map<String, String> getParams() {
        return null;
    }

    @Override
    public Map<String, String> getRequestHead() {
        return null;
    }

    /**
     * 检验错误码
     */
    private static void checkResponseError(String json) throws jz {
        // The reply must be a non-empty JSON array. Elements without 'body' are skipped, and for
        // the rest any infocode other than 10000 goes to InfoCodeChecker.check(). Text that is not
        // an array, or a body without an int infocode, raises JSONException, which is rethrown as
        // a protocol error.
        try {
            JSONArray errorArray = new JSONArray(json);
            if (errorArray.length() == 0) {
                throw new jz("引擎返回数据异常");
            } else {
                for (int i = 0; i < errorArray.length(); ++i) {
                    JSONObject error = errorArray.getJSONObject(i);
                    if (error.has("body")) {
                        int errorCode = error.getJSONObject("body").getInt("infocode");
                        if (errorCode != 10000) {
                            InfoCodeChecker.check(errorCode);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            throw new jz("协议解析错误 - ProtocolException");
        }
    }

    /**
     * A successful parse ends the loop by setting retry to maxRetries. A jz thrown inside the mf
     * handler leaves the method at once, because a sibling catch clause does not catch it. On the
     * last attempt, or if the one-second sleep is interrupted, the mf becomes a jz: the listed
     * connection messages become one connection message, and otherwise a() supplies the text. A jz
     * from parsing is retried and is rethrown unchanged on the last attempt.
     */
    private V executeWithRetry() throws jz {
        V result = null;
        mf exception;
        int retry = 0;
        while (retry < maxRetries) {
            try {
                setProxy(c1.b(this.context));
                HttpResponse httpResponse = HttpRequester.request(true, this);
                result = parseResponse(httpResponse != null ? httpResponse.body : null);
                retry = maxRetries;
            } catch (mf e) {
                exception = e;
                retry++;
                if (retry < maxRetries) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException interrupted) {
                        if ("http连接失败 - ConnectionException".equals(exception.getMessage())
                                || "socket 连接异常 - SocketException".equals(exception.getMessage())
                                || "服务器连接失败 - UnknownServiceException".equals(exception.getMessage())) {
                            throw new jz("http或socket连接失败 - ConnectionException");
                        }
                        throw new jz(exception.a());
                    }
                } else {
                    if ("http连接失败 - ConnectionException".equals(exception.getMessage())
                            || "socket 连接异常 - SocketException".equals(exception.getMessage())
                            || "未知的错误".equals(exception.a())
                            || "服务器连接失败 - UnknownServiceException".equals(exception.getMessage())) {
                        throw new jz("http或socket连接失败 - ConnectionException");
                    }
                    throw new jz(exception.a());
                }
            } catch (jz e) {
                retry++;
                if (retry >= maxRetries) {
                    throw e;
                }
            }
        }
        return result;
    }

    public final V execute() throws jz {
        if (this.param != null) {
            return executeWithRetry();
        }
        return null;
    }
}
