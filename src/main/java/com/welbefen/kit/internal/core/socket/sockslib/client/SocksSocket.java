/*
 * connect runs the whole handshake in order: a TCP connect to the proxy address, method
 * negotiation, then the CONNECT request and the proxy's reply. Any failure is thrown out of
 * connect as an IOException or one of its subtypes. The proxy used is always the Socks5 given to
 * the constructor; the endpoint passed to connect is the final target.
 */
package com.welbefen.kit.internal.core.socket.sockslib.client;

import com.welbefen.kit.internal.core.socket.sockslib.common.AuthenticationException;
import com.welbefen.kit.internal.core.socket.sockslib.common.ProtocolErrorException;
import com.welbefen.kit.internal.core.socket.sockslib.common.SocksException;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * A socket whose connect goes through a SOCKS5 proxy (RFC 1928): it connects to the proxy,
 * authenticates with user name and password when the proxy asks (RFC 1929), and has the proxy
 * connect to the target. Afterwards the streams carry the target's data.
 */
public class SocksSocket extends Socket {

    /**
     * These are the RFC 1928 byte values: version 5, methods 0 (none), 2 (user/password) and 0xFF
     * (none acceptable), command 1 (CONNECT), and address types 1, 3 and 4.
     */
    private static final int VERSION = 5;
    private static final int METHOD_NONE = 0;
    private static final int METHOD_USER_PASSWORD = 2;
    private static final int METHOD_REFUSED = 0xFF;
    private static final int CMD_CONNECT = 1;
    private static final int ATYP_IPV4 = 1;
    private static final int ATYP_DOMAIN = 3;
    private static final int ATYP_IPV6 = 4;

    private final Socks5 proxy;

    public SocksSocket(Socks5 proxy) throws IOException {
        this.proxy = proxy;
    }

    @Override
    public void connect(SocketAddress endpoint) throws IOException {
        connect(endpoint, 0);
    }

    @Override
    public void connect(SocketAddress endpoint, int timeout) throws IOException {
        // An unresolved InetSocketAddress passes this check and is sent to the proxy as a host
        // name.
        if (!(endpoint instanceof InetSocketAddress)) {
            throw new IllegalArgumentException("Unsupported address type");
        }
        // The TCP connection goes to the proxy, not to the endpoint. The timeout covers only this
        // step, not the handshake reads that follow.
        super.connect(proxy.getAddress(), timeout);
        DataInputStream in = new DataInputStream(getInputStream());
        OutputStream out = getOutputStream();
        negotiate(in, out);
        requestConnect(in, out, (InetSocketAddress) endpoint);
    }

    private void negotiate(DataInputStream in, OutputStream out) throws IOException {
        // Greeting: version 5, a count of two methods, then no-auth and user/password. The proxy
        // answers with two bytes, its version and the method it chose.
        out.write(new byte[]{VERSION, 2, METHOD_NONE, METHOD_USER_PASSWORD});
        out.flush();
        int version = in.readUnsignedByte();
        int method = in.readUnsignedByte();
        if (version != VERSION) {
            throw new ProtocolErrorException();
        }
        if (method == METHOD_REFUSED) {
            throw new SocksException("No acceptable authentication method");
        }
        if (method == METHOD_USER_PASSWORD) {
            byte[] user = bytes(proxy.getUsername());
            byte[] pass = bytes(proxy.getPassword());
            ByteArrayOutputStream request = new ByteArrayOutputStream();
            // RFC 1929 request: version 1, then a length byte and the UTF-8 bytes for the user
            // name, then the same for the password. For user "ab" and password "xyz" this gives
            // 1,2,'a','b',3,'x','y','z'.
            request.write(1);
            request.write(user.length);
            request.write(user);
            request.write(pass.length);
            request.write(pass);
            out.write(request.toByteArray());
            out.flush();
            // The first reply byte is the sub-negotiation version and is read only to skip it. The
            // status byte that follows must be 0.
            in.readUnsignedByte();
            if (in.readUnsignedByte() != 0) {
                throw new AuthenticationException("SOCKS5 user name or password refused");
            }
        } else if (method != METHOD_NONE) {
            throw new ProtocolErrorException();
        }
    }

    private void requestConnect(DataInputStream in, OutputStream out, InetSocketAddress target) throws IOException {
        ByteArrayOutputStream request = new ByteArrayOutputStream();
        request.write(VERSION);
        request.write(CMD_CONNECT);
        request.write(0);
        InetAddress address = target.getAddress();
        // With no resolved address, the host name is sent as type 3, one length byte followed by
        // the name, and the proxy resolves it.
        if (address == null) {
            byte[] host = bytes(target.getHostString());
            request.write(ATYP_DOMAIN);
            request.write(host.length);
            request.write(host);
        } else {
            byte[] raw = address.getAddress();
            // A 4-byte address is sent as IPv4, and any other length as IPv6.
            request.write(raw.length == 4 ? ATYP_IPV4 : ATYP_IPV6);
            request.write(raw);
        }
        // The port is written as two bytes, high byte first: 8080 (0x1F90) becomes 0x1F, 0x90.
        request.write((target.getPort() >> 8) & 0xFF);
        request.write(target.getPort() & 0xFF);
        out.write(request.toByteArray());
        out.flush();

        if (in.readUnsignedByte() != VERSION) {
            throw new ProtocolErrorException();
        }
        // The reply code is kept and only checked after the whole reply has been read.
        int reply = in.readUnsignedByte();
        in.readUnsignedByte();
        int addressType = in.readUnsignedByte();
        int length;
        if (addressType == ATYP_IPV4) {
            length = 4;
        } else if (addressType == ATYP_IPV6) {
            length = 16;
        } else if (addressType == ATYP_DOMAIN) {
            length = in.readUnsignedByte();
        } else {
            throw new ProtocolErrorException();
        }
        // Skips the bound address and the 2-byte port, so the stream then starts at the target's
        // data. For IPv4 that is 4 + 2 = 6 bytes.
        in.readFully(new byte[length + 2]);
        if (reply != 0) {
            throw new SocksException("SOCKS5 connect refused, reply " + reply);
        }
    }

    /**
     * A null user name or password is sent with zero length.
     */
    private static byte[] bytes(String text) {
        return (text == null ? "" : text).getBytes(StandardCharsets.UTF_8);
    }
}
