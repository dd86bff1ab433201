package unnamed;

import com.welbefen.kit.internal.core.socket.sockslib.common.NotImplementException;
import com.welbefen.kit.internal.core.socket.sockslib.common.SocksException;

/**
 * This is an implementation of GSS API Authentication Method.It is not implemented.So this method will always throws NotImplementException
 *
 */
public class GssAuthenticationMethod extends AuthenticationMethod {
    /**
     * Method authenticate not implemented so this method will always throw NotImplementException
     *
     * @param session session
     * @throws SocksException SocksException
     */
    @Override
    public void authenticate(SocksSession session) throws SocksException {
        // Always throws, so a session that negotiates this method can never finish authenticating.
        throw new NotImplementException();
    }

    @Override
    public final int getMethodId() {
        // Final, so every subclass reports the same method id.
        return 1;
    }

    @Override
    public String getName() {
        return "GSS API";
    }
}
