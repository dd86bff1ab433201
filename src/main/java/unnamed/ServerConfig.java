package unnamed;

import com.welbefen.kit.mail.k9.mail.AuthType;
import com.welbefen.kit.mail.k9.mail.ConnectionSecurity;

/**
 * Settings for one mail server account: only username, password and client-certificate alias have
 * setters; type, host, port, security and auth type are read-only.
 */
public interface ServerConfig {
    /**
     * The type of this server.
     */
    String getType();

    /**
     * Returns the host for this server.
     */
    String getHost();

    /**
     * Returns the port for this server.
     */
    int getPort();

    /**
     * Returns the ConnectionSecurity for this server.
     */
    ConnectionSecurity getConnectionSecurity();

    /**
     * Returns the AuthType for this account.
     */
    AuthType getAuthType();

    /**
     * Returns the username for this account.
     */
    String getUsername();

    void setUsername(String username);

    /**
     * Returns the password for this account.
     */
    String getPassword();

    void setPassword(String password);

    /**
     * Returns the alias used to retrieve a client certificate.
     */
    String getClientCertificateAlias();
    void setClientCertificateAlias(String alias);

    boolean supportsCapability(int capability);

    String getDisplayName();

    String getPathPrefix();
}
