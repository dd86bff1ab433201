package com.welbefen.kit.mail.k9.mail;

import com.welbefen.kit.mail.k9.Account;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.TrustManager;

import unnamed.ServerSettings;
import unnamed.SslTrustManagers;
import unnamed.StoreUriDecoder;

/**
 * The incoming server of an account, reached over a plain or TLS socket.
 */
public class Store {
    private static final int TIMEOUT_MS = 30000;
    private final ServerSettings settings;

    private Store(ServerSettings settings) {
        this.settings = settings;
    }

    public static Store getRemoteInstance(Account account) throws MessagingException {
        if (account.getStoreUri() == null) {
            throw new MessagingException("No store URI");
        }
        return new Store(StoreUriDecoder.decodeStoreUri(account.getStoreUri()));
    }

    /**
     * The outgoing server of the account.
     */
    public static Store getTransportInstance(Account account) throws MessagingException {
        if (account.getTransportUri() == null) {
            throw new MessagingException("No transport URI");
        }
        return new Store(StoreUriDecoder.decodeStoreUri(account.getTransportUri()));
    }

    /**
     * Connects, reads the greeting and, for IMAP, logs in and out again. A server of another kind
     * (Exchange over HTTP) sends no greeting: reaching it, with its TLS handshake, is the check.
     */
    public void checkSettings() throws MessagingException {
        String type = settings.type == null ? "" : settings.type.toLowerCase(java.util.Locale.US);
        boolean greets = type.startsWith("imap") || type.startsWith("pop3") || type.startsWith("smtp");
        try (Socket socket = open()) {
            if (!greets) {
                if (socket instanceof javax.net.ssl.SSLSocket) {
                    ((javax.net.ssl.SSLSocket) socket).startHandshake();
                }
                return;
            }
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            OutputStream out = socket.getOutputStream();
            String greeting = in.readLine();
            if (greeting == null || !(greeting.startsWith("* OK") || greeting.startsWith("+OK") || greeting.startsWith("220") || greeting.startsWith("* PREAUTH"))) {
                throw new MessagingException("Unexpected greeting: " + greeting);
            }
            if (type.startsWith("imap") && !greeting.startsWith("* PREAUTH")) {
                out.write(("a1 LOGIN " + quote(settings.username) + " " + quote(settings.password) + "\r\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
                String line;
                while ((line = in.readLine()) != null && !line.startsWith("a1 ")) {
                    // untagged lines before the answer
                }
                if (line == null || !line.startsWith("a1 OK")) {
                    throw new AuthenticationFailedException(line);
                }
                out.write("a2 LOGOUT\r\n".getBytes(StandardCharsets.UTF_8));
                out.flush();
            }
        } catch (SSLHandshakeException e) {
            for (Throwable t = e.getCause(); t != null; t = t.getCause()) {
                if (t instanceof CertificateChainException) {
                    throw new CertificateValidationException(e.getMessage(), e);
                }
            }
            throw new MessagingException("Unable to connect", e);
        } catch (IOException e) {
            throw new MessagingException("Unable to connect", e);
        }
    }

    private Socket open() throws IOException {
        Socket socket;
        if (settings.connectionSecurity == ConnectionSecurity.SSL_TLS_REQUIRED) {
            try {
                SSLContext context = SSLContext.getInstance("TLS");
                context.init(null, new TrustManager[]{SslTrustManagers.getTrustManager(settings.host, settings.port)}, null);
                socket = context.getSocketFactory().createSocket();
            } catch (java.security.GeneralSecurityException e) {
                throw new IOException(e);
            }
        } else {
            socket = new Socket();
        }
        socket.connect(new InetSocketAddress(settings.host, settings.port), TIMEOUT_MS);
        socket.setSoTimeout(TIMEOUT_MS);
        return socket;
    }

    private static String quote(String s) {
        return "\"" + (s == null ? "" : s.replace("\\", "\\\\").replace("\"", "\\\"")) + "\"";
    }
}
