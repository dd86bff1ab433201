package unnamed;

/**
 * Where the push client connects: the broker address (e.g. tcp://host:1883) and the client id.
 */
public class MqttConnectOptions2 {

    private String serverHost;
    private String clientId;

    public void setServerHost(String serverHost) {
        this.serverHost = serverHost;
    }

    /** The broker address as Paho takes it. */
    public String getServerUri() {
        return serverHost;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getClientId() {
        return clientId;
    }
}
