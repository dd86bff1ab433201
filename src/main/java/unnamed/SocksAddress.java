package unnamed;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;

/**
 * The address and port a SOCKS server reports in its reply.
 */
public class SocksAddress {
    private final InetAddress address;
    private final int port;

    public SocksAddress(InetAddress address, int port) {
        this.address = address;
        this.port = port;
    }

    public InetAddress getAddress() {
        return address;
    }

    public int getPort() {
        return port;
    }

    public SocketAddress getSocketAddress() {
        return new InetSocketAddress(address, port);
    }
}
