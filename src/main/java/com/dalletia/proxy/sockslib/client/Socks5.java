/*
 * requestConnect runs the client side of a SOCKS5 session on a socket already connected to the
 * proxy. It offers methods through GenericSocksMethodRequester, and sends the user name and
 * password when that method is chosen. It then asks for a CONNECT to a domain name and reads the
 * reply up to the end of the bound address. A refusal, failed login or short read ends in an
 * IOException and leaves the socket open.
 */
package com.dalletia.proxy.sockslib.client;

import com.dalletia.proxy.sockslib.common.Credentials;
import com.dalletia.proxy.sockslib.common.SocksException;
import com.dalletia.proxy.sockslib.common.methods.SocksMethod;
import com.dalletia.proxy.sockslib.common.methods.SocksMethodRegistry;
import com.dalletia.proxy.sockslib.utils.StreamUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * A SOCKS5 proxy: its address and the user name and password to log in with (none when the user
 * name is null). It runs the handshake (RFC 1928, RFC 1929) on a socket already connected to it.
 */
public class Socks5 {
    public static final int SOCKS_VERSION = 0x05;

    private final InetSocketAddress address;
    private final String username;
    private final String password;
    private final SocksMethodRequester methodRequester = new GenericSocksMethodRequester();

    public Socks5(InetSocketAddress address, String username, String password) {
        this.address = address;
        this.username = username;
        this.password = password;
    }

    public Socks5(String host, int port, Credentials credentials) {
        this(new InetSocketAddress(host, port), credentials.getUsername(), credentials.getPassword());
    }

    public InetSocketAddress getAddress() {
        return address;
    }

    /** Asks the proxy, over socket, to connect to host:port. */
    void requestConnect(Socket socket, String host, int port) throws IOException {
        List<SocksMethod> methods = new ArrayList<>();
        // No authentication is always offered; user name and password is offered only when a user
        // name is set.
        methods.add(SocksMethodRegistry.NO_AUTHENTICATION_REQUIRED);
        if (username != null) {
            methods.add(SocksMethodRegistry.USERNAME_PASSWORD);
        }
        SocksMethod method = methodRequester.doRequest(methods, socket, SOCKS_VERSION);
        // A null result or a method that was not offered ends the session.
        if (method == null || !methods.contains(method)) {
            throw new SocksException("No acceptable authentication method");
        }
        InputStream in = socket.getInputStream();
        OutputStream out = socket.getOutputStream();
        if (method == SocksMethodRegistry.USERNAME_PASSWORD) {
            byte[] user = username.getBytes(StandardCharsets.UTF_8);
            byte[] pwd = (password == null ? "" : password).getBytes(StandardCharsets.UTF_8);
            // Sub-negotiation message: version 1, user length, user, password length, password;
            // e.g. user "ab" and password "c" give 01 02 'a' 'b' 01 'c', six bytes.
            byte[] auth = new byte[3 + user.length + pwd.length];
            auth[0] = 0x01;
            auth[1] = (byte) user.length;
            System.arraycopy(user, 0, auth, 2, user.length);
            auth[2 + user.length] = (byte) pwd.length;
            System.arraycopy(pwd, 0, auth, 3 + user.length, pwd.length);
            out.write(auth);
            out.flush();
            // The reply is a version byte then a status byte, and any status but 0 means the login
            // was refused.
            byte[] status = StreamUtil.read(in, 2);
            if (status[1] != 0x00) {
                throw new SocksException("Authentication failed");
            }
        }
        // | VER | CMD=CONNECT | RSV | ATYP=DOMAINNAME | LEN | HOST | PORT |
        byte[] hostBytes = host.getBytes(StandardCharsets.UTF_8);
        // Five header bytes, plus the host bytes, plus two port bytes; e.g. "a.io" (4 bytes) gives
        // 11.
        byte[] request = new byte[7 + hostBytes.length];
        request[0] = SOCKS_VERSION;
        request[1] = 0x01;
        // Index 2, the reserved byte, stays 0 from array creation.
        request[3] = 0x03;
        request[4] = (byte) hostBytes.length;
        System.arraycopy(hostBytes, 0, request, 5, hostBytes.length);
        // The port goes in network byte order; e.g. 1080 gives 0x04 then 0x38.
        request[5 + hostBytes.length] = (byte) (port >> 8);
        request[6 + hostBytes.length] = (byte) port;
        out.write(request);
        out.flush();
        // Fixed part of the reply: version, status, reserved byte and address type.
        byte[] reply = StreamUtil.read(in, 4);
        if (reply[1] != 0x00) {
            throw new SocksException("SOCKS5 connect failed, reply " + reply[1]);
        }
        // Skips the bound address and port.
        int addressLength;
        if (reply[3] == 0x01) {
            addressLength = 4;
        } else if (reply[3] == 0x04) {
            addressLength = 16;
        } else {
            // For a domain name, a length byte comes before the address.
            addressLength = StreamUtil.read(in, 1)[0] & 0xFF;
        }
        // The address and its two port bytes are read and dropped, so the stream then carries only
        // tunnel data.
        StreamUtil.read(in, addressLength + 2);
    }
}
