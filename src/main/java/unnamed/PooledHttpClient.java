/*
 * Holds one lazily built Apache HttpClient shared across the process, backed when possible by a
 * thread-safe connection pool. getInstance sets HTTP/1.1, timeouts, pool limits, redirects and a
 * fixed user agent. It registers http on port 80 and https on port 443 with strict hostname
 * checks, and if that setup throws it falls back to a client built from the parameters alone. The
 * public executeUriRequest passes exceptions through unwrapped, while the private execute variants
 * wrap them. Shutting down clears the shared instance, so the next getInstance builds a new
 * client.
 */
package unnamed;

import java.util.concurrent.TimeUnit;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HttpContext;

public final class PooledHttpClient {
	/**
	 * Marked volatile, so the unsynchronized reads in currentInstance see the latest client
	 * published by the synchronized getInstance.
	 */
	static volatile PooledHttpClient instance;

	public static final String USER_AGENT = "msp";

	final DefaultHttpClient client;

	private PooledHttpClient(ClientConnectionManager ccm, HttpParams params) {
		this.client = new DefaultHttpClient(ccm, params);
	}

	private PooledHttpClient(HttpParams params) {
		this.client = new DefaultHttpClient(params);
	}

	public static synchronized PooledHttpClient getInstance() {

		if (instance == null) {

			HttpParams params = new BasicHttpParams();

			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);

			HttpConnectionParams.setStaleCheckingEnabled(params, true);
			// This and setUseExpectContinue below both turn off Expect: 100-continue, so request
			// bodies are sent without waiting for an interim response.
			params.setBooleanParameter("http.protocol.expect-continue", false);

			// 允许最大同时连接数
			ConnManagerParams.setMaxTotalConnections(params, 50);
			// 允许一个路由最大连接数
			ConnManagerParams.setMaxConnectionsPerRoute(params, new ConnPerRouteBean(
					30));
			// 从连接池中取连接的超时时间
			ConnManagerParams.setTimeout(params, 1000);

			// Both values are in milliseconds: 20 s to connect and 30 s of socket inactivity while
			// reading.
			HttpConnectionParams.setConnectionTimeout(params, 20000);
			HttpConnectionParams.setSoTimeout(params, 30000);
			// A socket buffer of 16384 bytes.
			HttpConnectionParams.setSocketBufferSize(params, 8192 * 2);

			HttpProtocolParams.setUseExpectContinue(params, false);

			HttpClientParams.setRedirecting(params, true);

			// Automatic authentication is off, so 401 challenges come back to the caller instead
			// of being answered by the client.
			HttpClientParams.setAuthenticating(params, false);

			// 设置 user agent
			HttpProtocolParams.setUserAgent(params, USER_AGENT);

			// If building the SSL factory or the pooled manager throws, the client falls back to
			// the default connection handling that DefaultHttpClient sets up from the parameters.
			try {
				SSLSocketFactory sslFactory = SSLSocketFactory.getSocketFactory();

				sslFactory.setHostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);
				Scheme sch = new Scheme("https", sslFactory, 443);
				Scheme senf = new Scheme("http", PlainSocketFactory.getSocketFactory(), 80);

				SchemeRegistry registry = new SchemeRegistry();

				registry.register(sch);
				registry.register(senf);
				ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);

				instance = new PooledHttpClient(ccm, params);
			} catch (Exception e) {
				instance = new PooledHttpClient(params);
			}

		}

		return instance;
	}

	private <T> T executeWithHandler(HttpHost target, HttpRequest request,
			ResponseHandler<? extends T> responseHandler) throws Exception {

		try {
			return client.execute(target, request, responseHandler);
		} catch (Exception e) {
			// The original exception becomes the cause, so callers must call getCause to see the
			// underlying I/O or protocol error.
			throw new Exception(e);
		}

	}

	private <T> T executeWithHandlerAndContext(HttpHost target, HttpRequest request,
			ResponseHandler<? extends T> responseHandler, HttpContext context) throws Exception {

		try {
			return client.execute(target, request, responseHandler, context);
		} catch (Exception e) {
			throw new Exception(e);
		}

	}

	private <T> T executeUriWithHandler(HttpUriRequest request,
			ResponseHandler<? extends T> responseHandler) throws Exception {

		try {
			return client.execute(request, responseHandler);
		} catch (Exception e) {
			throw new Exception(e);
		}

	}

	private <T> T executeUriWithHandlerAndContext(HttpUriRequest request,
			ResponseHandler<? extends T> responseHandler, HttpContext context) throws Exception {

		try {
			return client.execute(request, responseHandler, context);
		} catch (Exception e) {
			throw new Exception(e);
		}

	}

	private HttpResponse executeRequest(HttpHost target, HttpRequest request) throws Exception {

		try {
			return client.execute(target, request);
		} catch (Exception e) {
			throw new Exception(e);
		}
	}

	private HttpResponse executeRequestWithContext(HttpHost target, HttpRequest request,
			HttpContext context) throws Exception {

		try {
			return client.execute(target, request, context);
		} catch (Exception e) {
			throw new Exception(e);
		}

	}

	private HttpResponse executeUriRequestWithContext(HttpUriRequest request, HttpContext context)
			throws Exception {

		try {

			return client.execute(request, context);
		} catch (Exception e) {
			throw new Exception(e);
		}
	}

	private static PooledHttpClient currentInstance() {

		return instance;
	}

	/**
	 * Drops the reference without shutting down the connection manager, so the old pool stays
	 * open.
	 */
	private static void reset() {
		instance = null;
	}

	/**
	 * Closes expired connections first, then any connection that has been idle for more than 30
	 * minutes.
	 */
	private void closeIdleConnections() {

		ClientConnectionManager ccm = client.getConnectionManager();
		if (ccm != null) {
			ccm.closeExpiredConnections();
			ccm.closeIdleConnections(30, TimeUnit.MINUTES);
		}

	}

	/**
	 * The shared instance is cleared only when a connection manager exists. This client must not
	 * be used after shutdown.
	 */
	private void shutdown() {

		ClientConnectionManager ccm = client.getConnectionManager();
		if (ccm != null) {
			ccm.shutdown();
			// 回收自己
			instance = null;
		}

	}

	private HttpParams getParams() {

		return client.getParams();
	}

	private ClientConnectionManager getConnectionManager() {

		return client.getConnectionManager();
	}

	/**
	 * Unlike the private execute variants, this method lets the client's exceptions reach the
	 * caller unwrapped.
	 */
	public final HttpResponse executeUriRequest(HttpUriRequest req) throws Exception {
		return client.execute(req);
	}

}
