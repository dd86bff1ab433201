package unnamed;

import com.welbefen.kit.mail.k9.Account;
import com.welbefen.kit.mail.k9.mail.AuthType;
import com.welbefen.kit.mail.k9.mail.AuthenticationFailedException;
import com.welbefen.kit.mail.k9.mail.CertificateValidationException;
import com.welbefen.kit.mail.k9.mail.ConnectionSecurity;
import com.welbefen.kit.mail.k9.mail.MessagingException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import android.util.Base64;

/**
 * The outgoing (SMTP) server of a mail account: its transport URI, in the same form as the store
 * URI ("smtp+ssl://user:password@host:port"), and the SMTP session used to check the settings.
 * A send with no message is the settings probe: connect, EHLO, sign in, QUIT.
 */
public class TransportUriCodec {
    private static final int TIMEOUT_MS = 30000;

    private final ServerSettings settings;
    private Socket socket;
    private BufferedReader in;
    private OutputStream out;

    TransportUriCodec(ServerSettings settings) {
        this.settings = settings;
    }

    public static TransportUriCodec getInstance(Account account) {
        return new TransportUriCodec(parseTransportUri(account.getTransportUri()));
    }

    public static String createTransportUri(ServerSettings server) {
        return StoreUriCodec.createStoreUri(server);
    }

    public static ServerSettings parseTransportUri(String transportUri) {
        return StoreUriCodec.decodeStoreUri(transportUri);
    }

    ServerSettings getSettings() {
        return settings;
    }

    /** Closes the connection, if any. */
    public void reset() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
        socket = null;
        in = null;
        out = null;
    }

    /**
     * With a null message this checks the settings only: it opens the session, signs in and says
     * QUIT.
     */
    public void send(com.welbefen.kit.mail.k9.mail.Message message, String from, String[] to, long size) throws MessagingException {
        try {
            open();
            String ehlo = command("EHLO localhost");
            if (settings.connectionSecurity == ConnectionSecurity.STARTTLS_REQUIRED) {
                expect(command("STARTTLS"), "220");
                socket = ((SSLSocketFactory) SSLSocketFactory.getDefault()).createSocket(socket, settings.host, socket.getPort(), true);
                ((SSLSocket) socket).startHandshake();
                bindStreams();
                ehlo = command("EHLO localhost");
            }
            expect(ehlo, "250");
            if (settings.username != null && settings.authenticationType != AuthType.EXTERNAL) {
                authenticate();
            }
            command("QUIT");
        } catch (SSLException e) {
            throw new CertificateValidationException(e.getMessage(), e);
        } catch (IOException e) {
            throw new MessagingException("Unable to reach the SMTP server " + settings.host, e);
        } finally {
            reset();
        }
    }

    private void authenticate() throws IOException, MessagingException {
        String user = settings.username;
        String password = settings.password == null ? "" : settings.password;
        String reply;
        if (settings.authenticationType == AuthType.CRAM_MD5) {
            String challenge = command("AUTH CRAM-MD5");
            expect(challenge, "334");
            byte[] nonce = Base64.decode(challenge.substring(4).trim(), Base64.NO_WRAP);
            reply = command(Base64.encodeToString((user + " " + hmacMd5Hex(password, nonce)).getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
        } else {
            byte[] plain = ("\0" + user + "\0" + password).getBytes(StandardCharsets.UTF_8);
            reply = command("AUTH PLAIN " + Base64.encodeToString(plain, Base64.NO_WRAP));
        }
        if (reply.startsWith("535") || reply.startsWith("534")) {
            throw new AuthenticationFailedException(reply);
        }
        expect(reply, "235");
    }

    private static String hmacMd5Hex(String key, byte[] data) throws MessagingException {
        try {
            javax.crypto.Mac mac = javax.crypto.Mac.getInstance("HmacMD5");
            mac.init(new javax.crypto.spec.SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacMD5"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(data)) {
                hex.append(String.format(Locale.ROOT, "%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new MessagingException("CRAM-MD5 unavailable", e);
        }
    }

    /** Connects and returns the server's greeting. */
    String open() throws IOException, MessagingException {
        socket = openSocket(settings);
        bindStreams();
        String greeting = readReply();
        expect(greeting, "220");
        return greeting;
    }

    static Socket openSocket(ServerSettings settings) throws IOException {
        int port = settings.port;
        if (port <= 0) {
            port = settings.connectionSecurity == ConnectionSecurity.SSL_TLS_REQUIRED ? 465
                    : settings.connectionSecurity == ConnectionSecurity.STARTTLS_REQUIRED ? 587 : 25;
        }
        Socket s = settings.connectionSecurity == ConnectionSecurity.SSL_TLS_REQUIRED
                ? SSLSocketFactory.getDefault().createSocket() : new Socket();
        s.connect(new InetSocketAddress(settings.host, port), TIMEOUT_MS);
        s.setSoTimeout(TIMEOUT_MS);
        return s;
    }

    private void bindStreams() throws IOException {
        in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.US_ASCII));
        out = socket.getOutputStream();
    }

    /** Sends one line and returns the whole reply (the last line of a multi-line reply). */
    String command(String line) throws IOException {
        out.write((line + "\r\n").getBytes(StandardCharsets.US_ASCII));
        out.flush();
        return readReply();
    }

    private String readReply() throws IOException {
        String line = in.readLine();
        while (line != null && line.length() > 3 && line.charAt(3) == '-') {
            line = in.readLine();
        }
        if (line == null) {
            throw new IOException("Connection closed by the server");
        }
        return line;
    }

    private static void expect(String reply, String code) throws MessagingException {
        if (!reply.startsWith(code)) {
            throw new MessagingException(reply);
        }
    }
}
