/*
 * Holds the connection and sign-in details for one mail server in public final fields, so an
 * instance never changes after construction. Changing credentials therefore means building a new
 * instance through withCredentials.
 */
package unnamed;

import com.welbefen.kit.mail.k9.mail.AuthType;
import com.welbefen.kit.mail.k9.mail.ConnectionSecurity;

/**
 * How to reach one mail server (incoming store or outgoing transport) and sign in to it.
 */
public class ServerSettings {

    public final String type;
    public final String host;
    public final int port;
    public final ConnectionSecurity connectionSecurity;
    public final AuthType authenticationType;
    public final String username;
    public final String password;
    public final String clientCertificateAlias;

    public ServerSettings(String type, String host, int port, ConnectionSecurity connectionSecurity,
                          AuthType authenticationType, String username, String password, String clientCertificateAlias) {
        this.type = type;
        this.host = host;
        this.port = port;
        this.connectionSecurity = connectionSecurity;
        this.authenticationType = authenticationType;
        this.username = username;
        this.password = password;
        this.clientCertificateAlias = clientCertificateAlias;
    }

    /**
     * The same server with another user name and password.
     */
    public ServerSettings withCredentials(String username, String password) {
        // Every other field, including the client certificate alias, is carried over unchanged;
        // the original instance is left as it was.
        return new ServerSettings(type, host, port, connectionSecurity, authenticationType, username, password, clientCertificateAlias);
    }
}
