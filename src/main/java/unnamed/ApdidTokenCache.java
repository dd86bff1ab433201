/*
 * Holds one process-wide set of five device identity strings plus a keyed string cache; every
 * member is static and most methods are synchronized on the class. Tokens enter one field at a
 * time, or in bulk from a TokenConfig or TokenInfo, and leave through the getters or as a new
 * TokenInfo. clearCache empties the map and resets all five strings to "". isTokenFresh stands
 * apart: it compares a stored timestamp for a token type against a maximum age.
 */
package unnamed;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public final class ApdidTokenCache {

    private static String apdid = "";
    private static String apdidToken = "";
    private static String deviceToken = "";
    private static String sessionId = "";
    private static String clientId = "";

    /**
     * Keys are always the caller's key with "apdidTokenCache" in front, so entries can only be
     * found through getCachedToken and putCachedToken.
     */
    private static Map<String, String> tokenCache;

    static {
        tokenCache = new HashMap<String, String>();
    }

    /**
     * Returns "" both when the key is absent and when the stored value fails
     * ReportUtils.isValidToken, so a caller cannot tell a missing entry from a rejected one.
     */
    public static synchronized String getCachedToken(String cacheKey) {
        String cacheId = "apdidTokenCache" + cacheKey;
        if(tokenCache.containsKey(cacheId)) {
            String tokenValue = tokenCache.get(cacheId);
            if(ReportUtils.isValidToken(tokenValue)) {
                return tokenValue;
            }
        }
        return "";
    }

    public static synchronized void iterateCache() {
        for(String key : tokenCache.keySet()){
            String value = tokenCache.get(key);
        }
    }
    
    /**
     * Only three of the five fields are copied; deviceToken and sessionId keep their earlier
     * values. A null config changes nothing.
     */
    public static synchronized void setTokensFromConfig(TokenConfig tokenConfig) {
        if(tokenConfig != null) {
            apdid = tokenConfig.getApdid();
            apdidToken = tokenConfig.getApdidToken();
            clientId = tokenConfig.getClientId();
        }
    }

    public static synchronized void setTokensFromInfo(TokenInfo tokenInfo) {
        if(tokenInfo != null) {
            apdid = tokenInfo.getApdid();
            apdidToken = tokenInfo.getApdidToken();
            deviceToken = tokenInfo.getDeviceToken();
            sessionId = tokenInfo.getSessionId();
            clientId = tokenInfo.getClientId();
        }
    }

    public static synchronized void putCachedToken(String cacheKey, String cacheValue) {
        String cacheId = "apdidTokenCache" + cacheKey;
        if(tokenCache.containsKey(cacheId)) {
            tokenCache.remove(cacheId);
        }
        tokenCache.put(cacheId, cacheValue);
    }

    public static synchronized boolean isTokenFresh(Context context, String tokenType) {
        // Defaults to one day in milliseconds
        long maxTokenAge;
        try {
            maxTokenAge = com.alipay.apmobilesecuritysdk.e.h.a(context);
            // A negative value from h.a falls back to the one-day limit of 86400000 ms, and so
            // does any throw.
            maxTokenAge = maxTokenAge >= 0L? maxTokenAge: 86400000L;
        } catch(Throwable ignored) {
            maxTokenAge = 86400000L;
        }

        boolean tokenValid = false;
        try {
            long tokenTimestamp = com.alipay.apmobilesecuritysdk.e.h.h(context, tokenType);
            long currentTime = System.currentTimeMillis();
            // The absolute difference counts a timestamp in the future by its distance too: a
            // stamp 5000 ms ahead gives an age of 5000 and is fresh under the one-day limit. If
            // reading the timestamp throws, the error is reported and the result stays false.
            long tokenAge = Math.abs(currentTime - tokenTimestamp);
            tokenValid = tokenAge < maxTokenAge;
        } catch(Throwable e) {
            com.alipay.apmobilesecuritysdk.c.a.a(e);
        }
        return tokenValid;
    }

    public static synchronized String getApdid() {
        return apdid;
    }

    public static void setApdid(String val) {
        apdid = val;
    }

    public static synchronized String getApdidToken() {
        return apdidToken;
    }

    public static void setApdidToken(String val) {
        apdidToken = val;
    }

    public static synchronized String getDeviceToken() {
        return deviceToken;
    }

    public static void setClientId(String val) {
        clientId = val;
    }

    public static synchronized String getSessionId() {
        return sessionId;
    }

    public static void setDeviceToken(String val) {
        deviceToken = val;
    }

    public static synchronized String getClientId() {
        return clientId;
    }

    public static void setSessionId(String val) {
        sessionId = val;
    }

    public static synchronized TokenInfo toTokenInfo() {
        // clientId is passed third, ahead of deviceToken and sessionId.
        return new TokenInfo(apdid, apdidToken, clientId,deviceToken, sessionId);
    }

    public static synchronized void clearCache() {
        tokenCache.clear();
        apdid = "";
        apdidToken = "";
        deviceToken = "";
        sessionId = "";
        clientId = "";
    }
}
