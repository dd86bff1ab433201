package unnamed;

/**
 * The apdid, its token and the client id read from stored configuration.
 */
public class TokenConfig {
    private final String apdid;
    private final String apdidToken;
    private final String clientId;

    public TokenConfig(String apdid, String apdidToken, String clientId) {
        this.apdid = apdid;
        this.apdidToken = apdidToken;
        this.clientId = clientId;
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
}
