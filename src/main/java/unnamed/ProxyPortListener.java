package unnamed;

/**
 * Told the ports and token of the local tunnel proxy once it is listening.
 */
public interface ProxyPortListener {
    void sendProxyPort(int httpPort, int socksPort, String token);
}
