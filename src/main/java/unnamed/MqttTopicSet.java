package unnamed;

/**
 * The topics and client id of the push connection the worker made.
 */
public class MqttTopicSet {
    private String[] topics;
    private String clientId;

    public String[] getTopics() {
        return topics;
    }

    public void setTopics(String[] topics) {
        this.topics = topics;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    /** Whether the lost connection had subscriptions, i.e. pushes stop arriving until it is back. */
    public boolean handleConnectLost(android.content.Context context) {
        return topics != null && topics.length > 0;
    }
}
