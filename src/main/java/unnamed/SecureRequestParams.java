/*
 * Holds the fields of a request: session token, payload, device id, user name, channel code,
 * platform, nonce, signature, request time and a map of extra parameters. All are public and
 * mutable.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

public final class SecureRequestParams {

    public String sessionToken;


    private String getPayload(){
        return sessionToken;
    }

    private void setPayload(String payload){
        this.sessionToken = payload;
    }

    private void setExtraParams(Map<String, String> extraParams) {
        this.extraParams = extraParams;
    }

    public Map<String, String> extraParams;

    private String getSessionToken() {
        return ReportUtils.safeString(payload);
    }

    private void setSessionToken(String sessionToken) {
        this.payload = sessionToken;
    }

    /**
     * 设备id
     */
    private String getDeviceId() {
        // Passes the raw field through ReportUtils.safeString, as the user-name and channel-code
        // getters also do. The request-time, signature, nonce and platform getters return their
        // field unchanged.
        return ReportUtils.safeString(deviceId);
    }

    private void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    private String getUserName() {
        return ReportUtils.safeString(userName);
    }

    private void setUserName(String userName) {
        this.userName = userName;
    }

    private String getChannelCode() {
        return ReportUtils.safeString(channelCode);
    }

    private void setChannelCode(String channelCode) {
        this.channelCode = channelCode;
    }

    /**
     * 其余参数
     */
    private Map<String, String> getExtraParams() {
        // When no map is set, this returns a new empty HashMap without storing it, so entries
        // added to that result are not kept.
        return extraParams == null ? new HashMap<String, String>() : extraParams;
    }

    private void setRequestTime(String requestTime) {
        this.requestTime = requestTime;
    }

    private String getRequestTime() {
        return requestTime;
    }

    private void setSignature(String signature) {
        this.signature = signature;
    }

    private String getSignature() {
        return signature;
    }

    private void setNonce(String nonce) {
        this.nonce = nonce;
    }

    private String getNonce() {
        return nonce;
    }

    private void setPlatform(String platform) {
        this.platform = platform;
    }

    private String getPlatform() {
        return platform;
    }

    /**
     * Public and not initialised, so each field is null until assigned.
     */
    public String payload;
    public String deviceId;
    public String userName;
    public String channelCode;
    public String platform;
    public String nonce;
    public String signature;
    public String requestTime;
}
