package unnamed;

import com.welbefen.kit.internal.common.bean.UploadFile;
import com.welbefen.kit.internal.core.MXInterface;
import com.welbefen.kit.internal.core.MXMethod;

import java.util.List;
import java.util.TreeMap;

import org.apache.http.NameValuePair;

/**
 * Describes one call that MXHttpClient makes: method, interface path or full URL, headers,
 * parameters, files and body, and the flags that change how the call is sent.
 */
public class RequestBuilder2 {

    private MXMethod method;
    private String interfaceUrl;
    private Class<?> resultClass;
    private String customUrl;
    private TreeMap<String, String> headers;
    private List<NameValuePair> params;
    private List<UploadFile> uploadFiles;
    private String contentType;
    private String rawBody;
    private String jsonBody;
    private String boundary;
    private String traceExtra;
    /**
     * Holds -999 until one of setNetworkId, setFilterId or setLimit writes it.
     */
    private int networkId = -999;
    private int appId;
    private int conversationId;
    private int timeout;
    private boolean ajax;
    private boolean rawMode;
    private boolean cookieDisabled;
    private boolean compressed;
    private boolean silent;
    private boolean verifySign;
    private boolean skipNetworkCheck;
    private boolean authRequired;
    private boolean noAuth;
    private boolean cacheEnabled;
    private boolean javaService;
    private boolean mailRequest;
    private boolean jsonRequest;
    private boolean async;
    /**
     * Returned by C; it stays null unless setScheduler was called.
     */
    private io.reactivex.Scheduler scheduler;
    private boolean showLoading;
    private String progressTitle;
    private String progressMessage;

    public MXMethod getMethod() {
        return method;
    }

    public void setMethod(MXMethod method) {
        this.method = method;
    }

    /**
     * Takes the path the interface holds now (after any insertParam) and its result class.
     */
    public void setInterface(MXInterface mxInterface) {
        // The path is read once here, so later changes made to the interface are not seen. A null
        // interface clears both the path and the result class.
        this.interfaceUrl = mxInterface == null ? null : mxInterface.getFormatFace();
        this.resultClass = mxInterface == null ? null : mxInterface.getClazz();
    }

    /**
     * The MXInterface overloads of setInterfaceUrl, setUrl and setPath all delegate to
     * setInterface. The String overloads of setUrl and setPath write customUrl instead, so the
     * argument's type decides which field changes.
     */
    public void setInterfaceUrl(MXInterface mxInterface) {
        setInterface(mxInterface);
    }

    public void setUrl(MXInterface mxInterface) {
        setInterface(mxInterface);
    }

    public void setPath(MXInterface mxInterface) {
        setInterface(mxInterface);
    }

    public String getInterfaceUrl() {
        return interfaceUrl;
    }

    public Class<?> getResultClass() {
        return resultClass;
    }

    /**
     * A full address; when set, it is used in place of the interface path.
     */
    public void setUrl(String url) {
        // Passing null here makes getUrl fall back to the interface path.
        this.customUrl = url;
    }

    /**
     * setRemoteUrl, setLocalFileUrl, setPath(String), setPathSuffix and resetUrl each replace
     * customUrl whole.
     */
    public void setRemoteUrl(String url) {
        this.customUrl = url;
    }

    public void setLocalFileUrl(String url) {
        this.customUrl = url;
    }

    public void setPath(String url) {
        this.customUrl = url;
    }

    public void setPathSuffix(String url) {
        this.customUrl = url;
    }

    public void resetUrl(String url) {
        this.customUrl = url;
    }

    public String getCustomUrl() {
        return customUrl;
    }

    /**
     * The address the call goes to: the full address when one is set, else the interface path.
     */
    public String getUrl() {
        // Example: customUrl "/a" with interfaceUrl "/b" gives "/a". customUrl null gives "/b",
        // and both null gives null.
        return customUrl == null ? interfaceUrl : customUrl;
    }

    /** The full address (http or https) set in place of the interface path, or null: a path alone is resolved against the server host by the caller. */
    public String getFullUrl() {
        // Only the prefix is tested. A value starting with http is returned as is, while "/api/x"
        // gives null.
        return customUrl != null && customUrl.startsWith("http") ? customUrl : null;
    }

    public String getRealUrl() {
        return getFullUrl();
    }

    /**
     * getBaseUrl and getPath both return the same value as getUrl.
     */
    public String getBaseUrl() {
        return getUrl();
    }

    public String getPath() {
        return getUrl();
    }

    public TreeMap<String, String> getHeaders() {
        // Returns the stored map itself, so changes made through it alter this request.
        return headers;
    }

    public void setHeaders(TreeMap<String, String> headers) {
        this.headers = headers;
    }

    public List<NameValuePair> getParams() {
        return params;
    }

    @SuppressWarnings("unchecked")
    public void setParams(List params) {
        this.params = params;
    }

    @SuppressWarnings("unchecked")
    public void setFormParams(List<? extends NameValuePair> params) {
        // The cast lets getParams return the caller's list without copying it.
        this.params = (List<NameValuePair>) params;
    }

    public List<UploadFile> getUploadFiles() {
        return uploadFiles;
    }

    public void setUploadFiles(List<UploadFile> uploadFiles) {
        this.uploadFiles = uploadFiles;
    }

    /**
     * setFiles, setFileCallBack, setQueryParams, setPathParams, setUrlParams and setCookies all
     * replace uploadFiles, like setUploadFiles.
     */
    public void setFiles(List<UploadFile> uploadFiles) {
        this.uploadFiles = uploadFiles;
    }

    public void setFileCallBack(List<UploadFile> uploadFiles) {
        this.uploadFiles = uploadFiles;
    }

    public void setQueryParams(List<UploadFile> uploadFiles) {
        this.uploadFiles = uploadFiles;
    }

    public void setPathParams(List<UploadFile> uploadFiles) {
        this.uploadFiles = uploadFiles;
    }

    public void setUrlParams(List<UploadFile> uploadFiles) {
        this.uploadFiles = uploadFiles;
    }

    public void setCookies(List<UploadFile> uploadFiles) {
        this.uploadFiles = uploadFiles;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getRawBody() {
        return rawBody;
    }

    public void setRawBody(String rawBody) {
        this.rawBody = rawBody;
    }

    public String getJsonBody() {
        return jsonBody;
    }

    /**
     * setBody, setBodyText, setBodyData and setEntity all write jsonBody, which is kept apart from
     * rawBody.
     */
    public void setBody(String body) {
        this.jsonBody = body;
    }

    public void setBodyText(String body) {
        this.jsonBody = body;
    }

    public void setBodyData(String body) {
        this.jsonBody = body;
    }

    public void setEntity(String body) {
        this.jsonBody = body;
    }

    public String getBoundary() {
        return boundary;
    }

    public String getTraceExtra() {
        return traceExtra;
    }

    /**
     * setExtraJson and setExtension both write traceExtra.
     */
    public void setExtraJson(String extra) {
        this.traceExtra = extra;
    }

    public void setExtension(String extra) {
        this.traceExtra = extra;
    }

    public int getNetworkId() {
        return networkId;
    }

    public void setNetworkId(int networkId) {
        this.networkId = networkId;
    }

    public void setFilterId(int networkId) {
        this.networkId = networkId;
    }

    public void setLimit(int networkId) {
        this.networkId = networkId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public void setConversationId(int conversationId) {
        this.conversationId = conversationId;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public boolean isAjax() {
        return ajax;
    }

    /**
     * A page's ajax call: its body goes as given, and the answer comes back wrapped in a JSON
     * envelope with its status and headers.
     */
    public void setAjax(boolean ajax) {
        this.ajax = ajax;
    }

    /**
     * Raw mode: the answer comes back as the JSON the server sent, whatever the interface's
     * result class.
     */
    public void setRawMode(boolean rawMode) {
        this.rawMode = rawMode;
    }

    public boolean isRawMode() {
        return rawMode;
    }

    public boolean isCookieDisabled() {
        return cookieDisabled;
    }

    public boolean isCompressed() {
        return compressed;
    }

    public boolean isSilent() {
        return silent;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    public boolean isVerifySign() {
        return verifySign;
    }

    public boolean shouldSkipNetworkCheck() {
        return skipNetworkCheck;
    }

    /**
     * The seven setters from setAuthRequired to setLoginRequest all write authRequired. noAuth is
     * a separate field, so both flags can be true at once.
     */
    public void setAuthRequired(boolean authRequired) {
        this.authRequired = authRequired;
    }

    public void setNeedAuth(boolean authRequired) {
        this.authRequired = authRequired;
    }

    public void setRequireLogin(boolean authRequired) {
        this.authRequired = authRequired;
    }

    public void setNeedLogin(boolean authRequired) {
        this.authRequired = authRequired;
    }

    public void setRequireSession(boolean authRequired) {
        this.authRequired = authRequired;
    }

    public void setAuthenticated(boolean authRequired) {
        this.authRequired = authRequired;
    }

    public void setLoginRequest(boolean authRequired) {
        this.authRequired = authRequired;
    }

    public void setNoAuth(boolean noAuth) {
        this.noAuth = noAuth;
    }

    public void setSkipAuth(boolean noAuth) {
        this.noAuth = noAuth;
    }

    /**
     * setCacheEnabled, setCacheable and setCached share one field.
     */
    public void setCacheEnabled(boolean cacheEnabled) {
        this.cacheEnabled = cacheEnabled;
    }

    public void setCacheable(boolean cacheEnabled) {
        this.cacheEnabled = cacheEnabled;
    }

    public void setCached(boolean cacheEnabled) {
        this.cacheEnabled = cacheEnabled;
    }

    public void setJavaService(boolean javaService) {
        this.javaService = javaService;
    }

    public void setMailRequest(boolean mailRequest) {
        this.mailRequest = mailRequest;
    }

    public void setJsonRequest(boolean jsonRequest) {
        this.jsonRequest = jsonRequest;
    }

    public void setAsync(boolean async) {
        this.async = async;
    }

    /**
     * Stores the inverse: setSync(true) leaves async false, the same state as setAsync(false).
     */
    public void setSync(boolean sync) {
        this.async = !sync;
    }

    public void setShowLoading(boolean showLoading) {
        this.showLoading = showLoading;
    }

    public void setProgressTitle(String title) {
        this.progressTitle = title;
    }

    public void setProgressMessage(String message) {
        this.progressMessage = message;
    }

    public void setScheduler(io.reactivex.Scheduler scheduler) {
        this.scheduler = scheduler;
    }

    /**
     * The scheduler the call is to run on.
     */
    public io.reactivex.Scheduler C() {
        return scheduler;
    }

    /**
     * The key of a queued call: its address.
     */
    public String I() {
        // Two builders that resolve to the same address get the same key, whatever their method,
        // parameters or body.
        return getUrl();
    }

    @Override
    public String toString() {
        // Shows only the method and the resolved address; headers, parameters and bodies are left
        // out.
        return "RequestBuilder2{method=" + method + ", url=" + getUrl() + "}";
    }
}
