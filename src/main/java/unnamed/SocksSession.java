package unnamed;

/**
 * A client session with a SOCKS server.
 */
public interface SocksSession {
}
