/*
 * Supplies TLS sockets to Apache HttpClient. New and layered sockets come from a JSSE context
 * whose only trust manager is the one SslTrustManagers returns for the given host and port.
 * Connecting and the isSecure check are delegated to Apache's default SSL factory, which the
 * constructor sets to the strict hostname verifier.
 */
package unnamed;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.params.HttpParams;

public class SslLayeredSocketFactory implements LayeredSocketFactory
{
	private SSLSocketFactory sslSocketFactory;

	private org.apache.http.conn.ssl.SSLSocketFactory apacheSslSocketFactory;

	public SslLayeredSocketFactory(final String host, final int port) throws NoSuchAlgorithmException,
			KeyManagementException
	{
		SSLContext sslContext = SSLContext.getInstance("TLS");

		TrustManager trustManager = SslTrustManagers.getTrustManager(host, port);

		// Null key managers mean no client certificate is offered; the single trust manager alone
		// decides which server chains are accepted.
		sslContext.init(null, new TrustManager[] { trustManager }, new SecureRandom());

		sslSocketFactory = sslContext.getSocketFactory();

		apacheSslSocketFactory = org.apache.http.conn.ssl.SSLSocketFactory.getSocketFactory();
		apacheSslSocketFactory.setHostnameVerifier(org.apache.http.conn.ssl.SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);
	}

	@Override
	public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException,
			UnknownHostException
	{
		// Layers TLS over an already connected socket; with autoClose true, closing the TLS socket
		// also closes the underlying one.
		return (SSLSocket) sslSocketFactory.createSocket(socket, host, port, autoClose);
	}

	@Override
	public Socket createSocket() throws IOException
	{
		// Returns an unconnected SSL socket from the custom context rather than from Apache's
		// factory.
		return sslSocketFactory.createSocket();
	}

	@Override
	public boolean isSecure(Socket sock) throws IllegalArgumentException
	{
		return apacheSslSocketFactory.isSecure(sock);
	}

	@Override
	public Socket connectSocket(Socket sock, String host, int port, InetAddress localAddress, int localPort, HttpParams httpParams)
			throws IOException, UnknownHostException, ConnectTimeoutException
	{
		return apacheSslSocketFactory.connectSocket(sock, host, port, localAddress,
				localPort, httpParams);
	}
}
