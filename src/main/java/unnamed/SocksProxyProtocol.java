/*
 * Declares the client side of a SOCKS proxy handshake: constants for the no-authentication method,
 * the address type bytes and the numbered reply codes, plus operations that read a reply from a
 * stream and connect a socket through the proxy. Each connect form returns a SocksAddress.
 */
package unnamed;

import com.welbefen.kit.internal.core.socket.sockslib.common.SocksCommand;
import com.welbefen.kit.internal.core.socket.sockslib.common.SocksException;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketAddress;

public interface SocksProxyProtocol {
    int NO_AUTH = 0;
    /**
     * Address type bytes that say whether a following address is IPv4, a domain name or IPv6.
     */
    byte ADDRESS_IPV4 = 1;
    byte ADDRESS_DOMAIN = 3;
    byte ADDRESS_IPV6 = 4;
    /**
     * Reply codes run from 0 for success through 8; any value other than REPLY_SUCCEEDED reports a
     * failure.
     */
    int REPLY_SUCCEEDED = 0;
    int REPLY_GENERAL_FAILURE = 1;
    int REPLY_NOT_ALLOWED = 2;
    int REPLY_NETWORK_UNREACHABLE = 3;
    int REPLY_HOST_UNREACHABLE = 4;
    int REPLY_CONNECTION_REFUSED = 5;
    int REPLY_TTL_EXPIRED = 6;
    int REPLY_COMMAND_NOT_SUPPORTED = 7;
    int REPLY_ADDRESS_NOT_SUPPORTED = 8;

    SocksAddress readReply(InputStream in) throws SocksException, IOException;

    /**
     * The three connect forms differ only in how the destination is given: a SocketAddress, a host
     * name with port, or an InetAddress with port.
     */
    SocksAddress connect(Socket s, SocksCommand socksCommand, SocketAddress socketAddress, int timeOut)
            throws SocksException, IOException;

    SocksAddress connectByHost(Socket s, SocksCommand socksCommand, String host, int port, int timeOut)
            throws SocksException, IOException;

    SocksAddress connectByAddress(Socket s, SocksCommand socksCommand, InetAddress address, int port, int timeOut)
            throws SocksException, IOException;

}
