package unnamed;

import com.welbefen.kit.mail.k9.Account;
import com.welbefen.kit.mail.k9.mail.ConnectionSecurity;
import com.welbefen.kit.mail.k9.mail.MessagingException;
import com.welbefen.kit.mail.k9.mail.Store;
import com.welbefen.kit.mail.k9.mail.internet.MimeUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.SSLSocketFactory;

/**
 * The outgoing (SMTP) server of a mail account: its transport URI, in the same form as the store
 * URI ("smtp+ssl://user:password@host:port"), sending through it, and the plain SMTP session the
 * diagnostic screen steps through. A send with no message is the settings probe.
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
     * Sends the message to the recipients through the account's SMTP server (Jakarta Mail), with
     * the given sender as the envelope's. With a null message this checks the settings only: it
     * connects, signs in and says QUIT.
     */
    public void send(com.welbefen.kit.mail.k9.mail.Message message, String from, String[] to, long size) throws MessagingException {
        jakarta.mail.Transport transport = (jakarta.mail.Transport) Store.connect(settings);
        try {
            if (message != null) {
                jakarta.mail.internet.MimeMessage mime = MimeUtils.toMimeMessage(Store.session(settings), message);
                if (from != null) {
                    mime.setFrom(new jakarta.mail.internet.InternetAddress(from));
                }
                jakarta.mail.Address[] recipients = to == null ? mime.getAllRecipients()
                        : jakarta.mail.internet.InternetAddress.parse(String.join(",", to));
                transport.sendMessage(mime, recipients);
            }
        } catch (jakarta.mail.MessagingException | java.io.IOException e) {
            throw Store.wrap(e);
        } finally {
            try {
                transport.close();
            } catch (jakarta.mail.MessagingException ignored) {
                // sent already; a failed QUIT changes nothing
            }
        }
    }

    /** Connects and returns the server's greeting. */
    String open() throws IOException, MessagingException {
        socket = openSocket(settings);
        bindStreams();
        String greeting = readReply();
        if (!greeting.startsWith("220")) {
            throw new MessagingException(greeting);
        }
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

}
