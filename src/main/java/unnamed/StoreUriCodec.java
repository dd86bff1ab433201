package unnamed;

import com.welbefen.kit.mail.k9.mail.AuthType;
import com.welbefen.kit.mail.k9.mail.ConnectionSecurity;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * Turns the incoming-server settings of a mail account into its store URI and back. The URI is
 * "type[+ssl|+tls]://[authType:]user:password@host:port", with the user and password
 * URL-encoded, e.g. "imap+ssl://me%40x.com:secret@mail.x.com:993".
 */
public class StoreUriCodec {

    public static String createStoreUri(ServerSettings server) {
        String scheme = server.type.toLowerCase();
        if (server.connectionSecurity == ConnectionSecurity.SSL_TLS_REQUIRED) {
            scheme += "+ssl";
        } else if (server.connectionSecurity == ConnectionSecurity.STARTTLS_REQUIRED) {
            scheme += "+tls";
        }
        String userInfo = null;
        if (server.username != null) {
            userInfo = encode(server.username) + ":" + encode(server.password == null ? "" : server.password);
            if (server.authenticationType != null) {
                userInfo = server.authenticationType.name() + ":" + userInfo;
            }
        }
        try {
            return new URI(scheme, userInfo, server.host, server.port, null, null, null).toString();
        } catch (URISyntaxException e) {
            throw new IllegalArgumentException("Can't create store URI", e);
        }
    }

    public static ServerSettings decodeStoreUri(String storeUri) {
        URI uri;
        try {
            uri = new URI(storeUri);
        } catch (URISyntaxException e) {
            throw new IllegalArgumentException("Invalid store URI", e);
        }
        String scheme = uri.getScheme();
        String type = scheme;
        ConnectionSecurity security = ConnectionSecurity.NONE;
        int plus = scheme.indexOf('+');
        if (plus >= 0) {
            type = scheme.substring(0, plus);
            if (scheme.startsWith("+ssl", plus)) {
                security = ConnectionSecurity.SSL_TLS_REQUIRED;
            } else if (scheme.startsWith("+tls", plus)) {
                security = ConnectionSecurity.STARTTLS_REQUIRED;
            }
        }
        AuthType authType = AuthType.PLAIN;
        String username = null;
        String password = null;
        String userInfo = uri.getUserInfo();
        if (userInfo != null) {
            String[] parts = userInfo.split(":", -1);
            int i = 0;
            if (parts.length == 3) {
                authType = AuthType.valueOf(parts[0]);
                i = 1;
            }
            username = decode(parts[i]);
            if (parts.length > i + 1) {
                password = decode(parts[i + 1]);
            }
        }
        return new ServerSettings(type.toUpperCase(), uri.getHost(), uri.getPort(), security, authType, username, password, null);
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
