package unnamed;

/**
 * Holds the key the server issued for the current session.
 */
public interface Session {
    String getServerKey();
}
