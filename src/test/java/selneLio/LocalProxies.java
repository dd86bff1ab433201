/*
 * Loopback proxies that pass traffic straight through to their targets. open creates one SOCKS5
 * port and one HTTP port, each on a free port with its own accept thread. Every accepted client
 * gets a thread that runs the protocol handshake and then relays bytes both ways until either side
 * closes. The socks5 handler checks the user and secret this instance holds, and close stops both
 * listeners.
 */
package selneLio;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * The local ports a tunnel engine stand-in opens on 127.0.0.1: a SOCKS5 proxy (CONNECT, without
 * authentication or with this user name and secret) and an HTTP proxy (CONNECT, or a request with
 * an absolute URL), both passing traffic straight on, as the tunnel's gateway would once through.
 */
public final class LocalProxies {
    /** Connections the SOCKS5 ports have passed on. */
    public static volatile int socksConnections;
    /**
     * ShadowSelneLio reads user and secret directly, together with the two server sockets, to
     * report the ports and credentials.
     */
    final String user;
    final String secret;
    final ServerSocket socks;
    final ServerSocket http;

    LocalProxies(String user, String secret) throws IOException {
        this.user = user;
        this.secret = secret;
        // socks5 is an instance method because it checks this instance's user and secret, while
        // httpProxy needs no state.
        socks = listen(this::socks5);
        http = listen(LocalProxies::httpProxy);
    }

    public static LocalProxies open(String user, String secret) throws IOException {
        return new LocalProxies(user, secret);
    }

    public int socksPort() {
        return socks.getLocalPort();
    }

    public int httpPort() {
        return http.getLocalPort();
    }

    public String secret() {
        return secret;
    }

    /**
     * Closing a listener makes its accept loop return, while connections already relaying go on
     * until a side closes.
     */
    public void close() {
        close(socks);
        close(http);
    }

    private interface Handler {
        void handle(Socket client) throws IOException;
    }

    private static ServerSocket listen(Handler handler) throws IOException {
        // Port 0 takes any free port, with a backlog of 50, bound to loopback only.
        ServerSocket server = new ServerSocket(0, 50, java.net.InetAddress.getLoopbackAddress());
        Thread accept = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket client = server.accept();
                    // One thread per client keeps a slow handshake from blocking further accepts.
                    new Thread(() -> {
                        try {
                            handler.handle(client);
                        } catch (IOException e) {
                            close(client);
                        }
                    }).start();
                } catch (IOException closed) {
                    return;
                }
            }
        });
        // The accept thread is a daemon, so it never keeps the JVM alive.
        accept.setDaemon(true);
        accept.start();
        return server;
    }

    /** RFC 1928 CONNECT, no authentication or RFC 1929 user name and password. */
    private void socks5(Socket client) throws IOException {
        InputStream in = client.getInputStream();
        OutputStream out = client.getOutputStream();
        // The greeting is a version byte, a method count, then that many method bytes, so for 05
        // 02 00 02 the methods are {0, 2}.
        byte[] methods = read(in, read(in, 2)[1]);
        // Method 0x02 is user name and password, so with it offered the login is required.
        boolean login = new String(methods, StandardCharsets.ISO_8859_1).indexOf(2) >= 0;
        out.write(new byte[] {5, (byte) (login ? 2 : 0)});
        if (login) {
            // This skips the subnegotiation version byte, then reads the name and password, each
            // prefixed by its length.
            in.read();
            String name = new String(read(in, in.read()), StandardCharsets.UTF_8);
            String pwd = new String(read(in, in.read()), StandardCharsets.UTF_8);
            boolean ok = name.equals(user) && pwd.equals(secret);
            // Status 0 accepts, and any other status is followed by closing the client.
            out.write(new byte[] {1, (byte) (ok ? 0 : 1)});
            if (!ok) {
                client.close();
                return;
            }
        }
        // The request's four bytes are version, command, reserved and address type, and the
        // command is not checked, so every request is treated as CONNECT.
        byte[] request = read(in, 4);
        String host;
        // Address type 3 is a domain name prefixed by its length, type 4 is 16 IPv6 bytes, and any
        // other type reads 4 IPv4 bytes.
        if (request[3] == 3) {
            host = new String(read(in, in.read()), StandardCharsets.UTF_8);
        } else {
            host = java.net.InetAddress.getByAddress(read(in, request[3] == 4 ? 16 : 4)).getHostAddress();
        }
        byte[] port = read(in, 2);
        // The port is big-endian, so bytes 0x20 0xFB give 8443.
        Socket target = new Socket(host, ((port[0] & 0xff) << 8) | (port[1] & 0xff));
        out.write(new byte[] {5, 0, 0, 1, 0, 0, 0, 0, 0, 0});
        // Counted only after the target socket has connected.
        socksConnections++;
        relay(client, target, new byte[0]);
    }

    /** An HTTP proxy: CONNECT tunnels, other requests go to the host their absolute URL names. */
    private static void httpProxy(Socket client) throws IOException {
        InputStream in = client.getInputStream();
        StringBuilder head = new StringBuilder();
        // The header is read one byte at a time up to the blank line, so no body bytes are
        // consumed.
        while (!head.toString().endsWith("\r\n\r\n")) {
            int b = in.read();
            if (b < 0) {
                client.close();
                return;
            }
            head.append((char) b);
        }
        // The request line splits into method, target and version.
        String[] line = head.substring(0, head.indexOf("\r\n")).split(" ");
        boolean connect = "CONNECT".equals(line[0]);
        java.net.URI uri = java.net.URI.create(connect ? "http://" + line[1] : line[1]);
        Socket target = new Socket(uri.getHost(), uri.getPort() < 0 ? 80 : uri.getPort());
        if (connect) {
            client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
        }
        // A plain request's header is sent on unchanged, absolute URL included, while CONNECT
        // sends nothing first.
        relay(client, target, connect ? new byte[0] : head.toString().getBytes(StandardCharsets.ISO_8859_1));
    }

    private static void relay(Socket client, Socket target, byte[] first) throws IOException {
        target.getOutputStream().write(first);
        // Target-to-client runs on a new thread and client-to-target on this one.
        Thread back = new Thread(() -> pipe(target, client));
        back.start();
        pipe(client, target);
    }

    private static void pipe(Socket from, Socket to) {
        try {
            from.getInputStream().transferTo(to.getOutputStream());
        } catch (IOException ignored) {
            // either side closed
        } finally {
            // When either direction ends, both sockets close, which also ends the other direction.
            close(from);
            close(to);
        }
    }

    private static byte[] read(InputStream in, int n) throws IOException {
        // readNBytes blocks until n bytes arrive or the stream ends, so a short result means the
        // peer closed.
        byte[] b = in.readNBytes(n);
        if (b.length < n) {
            throw new IOException("connection closed");
        }
        return b;
    }

    private static void close(java.io.Closeable c) {
        try {
            if (c != null) {
                c.close();
            }
        } catch (IOException ignored) {
            // already closed
        }
    }

}
