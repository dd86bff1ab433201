package unnamed;

/**
 * The device tokens handed out by the security service.
 */
public class TokenInfo {
    private final String apdid;
    private final String apdidToken;
    private final String clientId;
    private final String deviceToken;
    private final String sessionId;

    public TokenInfo(String apdid, String apdidToken, String clientId, String deviceToken, String sessionId) {
        this.apdid = apdid;
        this.apdidToken = apdidToken;
        this.clientId = clientId;
        this.deviceToken = deviceToken;
        this.sessionId = sessionId;
    }

    public String getApdid() {
        return apdid;
    }

    public String getApdidToken() {
        return apdidToken;
    }

    public String getClientId() {
        return clientId;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public String getSessionId() {
        return sessionId;
    }
}
