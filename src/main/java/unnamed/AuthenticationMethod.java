package unnamed;

import com.welbefen.kit.internal.core.socket.sockslib.common.SocksException;

/**
 * A SOCKS5 authentication method: the id it is negotiated by, its name, and how it authenticates
 * a session.
 */
public abstract class AuthenticationMethod {

    public abstract void authenticate(SocksSession session) throws SocksException;

    public abstract int getMethodId();

    public abstract String getName();
}
