/*
 * A socket whose connect goes to the proxy address first and then asks the proxy, through Socks5,
 * for the real target. Once connect returns, the streams carry target traffic.
 */
package com.dalletia.proxy.sockslib.client;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

/**
 * A socket that reaches its endpoint through a SOCKS5 proxy.
 */
public class SocksSocket extends Socket {
    private final Socks5 proxy;

    public SocksSocket(Socks5 proxy) throws IOException {
        this.proxy = proxy;
    }

    public void connect(String host, int port) throws IOException {
        // createUnresolved keeps the host name unresolved, so the proxy resolves it from the
        // domain name it is sent.
        connect(InetSocketAddress.createUnresolved(host, port), 0);
    }

    @Override
    public void connect(SocketAddress endpoint, int timeout) throws IOException {
        // The cast requires endpoints to be InetSocketAddress instances.
        InetSocketAddress target = (InetSocketAddress) endpoint;
        super.connect(proxy.getAddress(), timeout);
        proxy.requestConnect(this, target.getHostString(), target.getPort());
    }
}
