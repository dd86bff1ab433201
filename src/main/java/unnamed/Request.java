package unnamed;

/**
 * A request whose source text is checked against the server's key.
 */
public interface Request {
    String getSource();
}
