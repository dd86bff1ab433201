/*
 * Sends one chunk of a file upload as a raw HTTP POST and reports the outcome to an upload
 * listener. upload stores the chunk task and the listener in fields. It then runs openConnection,
 * which picks the URL and builds the connection, through the kit's proxy when VPN is enabled and
 * with a TLS context from a loaded key store for https. doPost then adds range, session, auth and
 * custom headers and writes the chunk bytes, and handleResponse reads the status. A 201 advances
 * progress or asks for a reupload on the last chunk, and a 200 completes with the body. Other
 * codes go to handleHttpError, where a 401 starts a token refresh or a user-conflict reset. The
 * connection, task and listener fields carry state between these calls, so they must run in that
 * order.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.RefuseLoginHandler;
import com.welbefen.kit.api.ErrorHandler;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.UserToken;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.MXInterface;
import com.welbefen.kit.internal.core.MXMethod;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.internal.web.MiniProgramsBallHelper;
import com.welbefen.kit.plugin.android.meeting.MXMeetingCacheUtils;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;

import org.apache.http.message.BasicNameValuePair;

public class HttpUploadConnection {
	private static String TAG = "HttpUploadConnection";

	public static final String POST_METHOD = "POST";

	// Accepts every host name on HTTPS connections
	static final HostnameVerifier ALLOW_ALL_HOSTNAMES = new HostnameVerifier() {
		@Override
		public boolean verify(String hostname, SSLSession session) {
			return true;
		}
	};

	private Context context;

	private HttpURLConnection connection;
	/**
	 * Chunk being sent; set by upload and read by doPost, handleResponse and handleHttpError.
	 */
	private UploadChunker task;
	/**
	 * Listener set by upload; it receives onProgress, onSingleComplete, onReupload or onFail for
	 * the chunk.
	 */
	private FileUploader2.UploadListener callback;
	private DataOutputStream output;

	/**
	 * Wall-clock milliseconds recorded by openConnection just before the connection is opened.
	 */
	private long startTime;

	public static final String CRLF = "\r\n";

	public HttpUploadConnection(Context context) {
		this.context = context;
	}

	/**
	 * Needs the connection created by openConnection. The body is the chunk's bytes alone, with no
	 * multipart wrapping, and the file name travels in the Content-Disposition header.
	 */
	private void doPost() throws IOException {
		MXLog.e(TAG, "[doPost]");
		connection.setDoOutput(true);
		connection.setDoInput(true);
		connection.setRequestMethod(POST_METHOD);
		connection.setUseCaches(false);
		connection.setInstanceFollowRedirects(true);

		// The task's own file name is preferred, and the underlying file's name is the fallback.
		// It is URL-encoded as UTF-8 so non-ASCII names fit in a header.
		String fileName = task.getUploadFile().getFileName();
		if (fileName == null) {
			fileName = task.getUploadFile().getFile().getName();
		}
		if (fileName != null) {
			fileName = URLEncoder.encode(fileName, "UTF-8");
		}
		connection.setRequestProperty("Content-Disposition", "attachment; filename=\"" + fileName + "\"");
		connection.setRequestProperty("Connection", "close");
		// Content-Length is the size of this chunk only, not of the whole file.
		connection.setRequestProperty("Content-Length", task.getChunkData().length + "");
		connection.setRequestProperty("Content-Type", task.getMimeType());
		// Places the chunk within the file; for example, offset 0, end offset 1023 and total 5000
		// give "bytes 0-1023/5000".
		connection.setRequestProperty("Content-Range",
				"bytes " + task.getOffset() + "-" + task.getEndOffset() + "/" + task.getTotalSize());
		connection.setRequestProperty("Session-ID", task.getUploadId() + "");
		MXLog.e(TAG, "[doPost]Session-ID:" + task.getUploadId() + "");

		MXLog.e(TAG, "[doPost]Content-Range" +
				"bytes " + task.getOffset() + "-" + task.getEndOffset() + "/" + task.getTotalSize());

		UserAccount account = MXCacheManager.getInstance().getCurrentUser();
		// networkId stays 0 when there is no current user or identity, and that 0 is still passed
		// to the third-network header lookup below.
		int networkId = 0;
		if (account != null && account.getCurrentIdentity() != null) {
			networkId = account.getCurrentIdentity().getNetwork_id();
			connection.setRequestProperty("NETWORK-ID", String.valueOf(networkId));
			int domainId = MXKit.getInstance().getCurrentDomainId(context);
			if (domainId > 0) {
				connection.setRequestProperty("DOMAIN-ID", String.valueOf(domainId));
			}
		}
		UserToken token = MXPreferenceEngine.getInstance(context).getUserToken();
		// The Bearer header is added only when a stored, non-empty access token exists.
		if (null != token && null != token.getAccess_token() && !"".equals(token.getAccess_token())) {
			MXLog.e(TAG, "add header key AUTHORIZATION");
			connection.setRequestProperty("AUTHORIZATION", "Bearer " + token.getAccess_token());
		}

		// Custom and third-network headers are merged into one map, with third-network entries
		// replacing custom ones of the same name. They are applied after the built-in headers, so
		// they can override them.
		Map<String, String> customHeader = new HashMap<>();
		customHeader.putAll(MXKit.getInstance().getCustomHeaders(connection.getURL().toString()));
		customHeader.putAll(MXKit.getInstance().getThirdNetworkHeaders(networkId, connection.getURL().toString()));

		if (customHeader.size() > 0) {
			for (Map.Entry<String, String> entry : customHeader.entrySet()) {
				String key = entry.getKey();
				String value = entry.getValue();
				connection.setRequestProperty(key, value);
			}
		}

		if (MXKit.getInstance().getKitConfiguration().isVpnEnable(context)) {
			HashMap<String, String> vpnHeaders = MXKit.getInstance().getThirdHeaders(networkId, connection.getURL().toString());
			// With VPN on, a non-https URL or an empty or null header map sends the headers to
			// setProxyHeaders. Only an https URL with a non-empty map gets them set directly on
			// this connection.
			if (!connection.getURL().toString().startsWith("https") || ((null == vpnHeaders) || vpnHeaders.size() <= 0)) {
				MXKit.getInstance().setProxyHeaders(vpnHeaders);
			} else {
				for (Map.Entry<String, String> entry : vpnHeaders.entrySet()) {
					String key = entry.getKey();
					String value = entry.getValue();
					connection.setRequestProperty(key, value);
				}
			}
		}
		connection.connect();
		output = new DataOutputStream(connection.getOutputStream());
		// A paused task keeps its paused state; any other task moves to READY once the output
		// stream is open and before the bytes are written.
		if (task.getState() != UploadChunker.STATE_PAUSED)
			task.setState(UploadChunker.STATE_READY);

		// The whole chunk is written in one call and the stream is closed; handleResponse then
		// reads the reply.
		output.write(task.getChunkData());

		output.flush();
		output.close();

	}

	private void handleHttpError(Context context, int code, String result) {
		UserToken oauth = MXPreferenceEngine.getInstance(context).getUserToken();
		// A 401 is handled through a token refresh or the user-conflict reset instead of the
		// listener's onFail.
		if (code == 401) {

			// Without a stored token there is nothing to refresh, so local user state is cleared
			// and the conflict is reported.
			if (oauth == null) {
				handleUserConflict(ErrorHandler.handleException(context, code));
			} else if (oauth != null) {

				// Refresh request with the OAuth2 refresh_token grant, client id and current
				// account id. It runs through RequestExecutor, so its result arrives later in the
				// callback, not before this method returns.
				List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

				params.add(new BasicNameValuePair("grant_type", "refresh_token"));
				params.add(new BasicNameValuePair("refresh_token", oauth.getRefresh_token()));
				params.add(new BasicNameValuePair("client_id", MXKit.getInstance().getKitConfiguration().getAppClientId()));
				params.add(new BasicNameValuePair("account_id",
						"" + MXCacheManager.getInstance().getCurrentUser().getAccount_id()));

				RequestBuilder2 requestBuilder = new RequestBuilder2();
				requestBuilder.setMethod(MXMethod.POST);
				requestBuilder.setInterface(MXInterface.OAUTH2);
				requestBuilder.setUrlParams(null);
				requestBuilder.setHeaders(null);
				requestBuilder.setParams(params);
				// On failure the refuse-login handler runs and then the user-conflict reset. On
				// success the new token fields are stored, and a returned mqtt_url first switches
				// the push server.
				ApiCallback callback = new ApiCallback() {
					@Override
					public void failure(MXError error) {
						RefuseLoginHandler.handleRefuseLogin(getContext(), error);
						handleUserConflict(error);
					}

					@Override
					public void success(Object result) {
						JSONObject jsonObject = (JSONObject) result;
						UserToken oauth = new UserToken();
						if (jsonObject != null && jsonObject.containsKey("mqtt_url")) {
							String cluster_address = jsonObject.getString("mqtt_url");
							MXLog.log("mxpush", "[HttpUploadConnection][handleException] cluster push server address is {}", cluster_address);
							MXKit.getInstance().getKitConfiguration().switchPushServerConfig(context, cluster_address);
						}
						oauth.setAccess_token(jsonObject.getString("access_token"));
						oauth.setToken_type(jsonObject.getString("token_type"));
						oauth.setExpires_in(jsonObject.getLongValue("expires_in"));
						oauth.setRefresh_token(jsonObject.getString("refresh_token"));
						oauth.setMqtt_password(jsonObject.getString("mqtt_password"));

						if (jsonObject.containsKey("mqtt_client_broadcast")) {
							oauth.setMqtt_client_broadcast(jsonObject.getString("mqtt_client_broadcast"));
						}

						MXLog.log("mxpush", "[HttpUploadConnection]401 refresh MQTT PWD");

						MXPreferenceEngine.getInstance(mContext).saveUserToken(oauth);
						WBSysUtils.setHeader2ImageLoader(HttpUploadConnection.this.context);

					}
				};
				callback.setViewCallBack(new WBViewCallBack(this.context));

				RequestExecutor executor = new RequestExecutor(callback);
				executor.execute(requestBuilder);

			}
		} else {
			// The default error comes from the status code. A message at errors.message in a JSON
			// body replaces it. A body without an errors object throws inside the try, which keeps
			// the default.
			MXError error = ErrorHandler.handleException(context, code);
			if (result != null && result.trim().length() != 0) {
				try {
					org.json.JSONObject obj = new org.json.JSONObject(result);
					String errorMsg = obj.optJSONObject("errors").optString("message");
					if (!TextUtils.isEmpty(errorMsg)) {
						error.setMessage(errorMsg);
					}
				} catch (Exception e) {
					MXLog.log("error", "[HttpUploadConnection] [handleException]result is{}", result);
					MXLog.e("mx_app_warning", e);
				}

			} else {
				MXLog.log("error", "[HttpUploadConnection] [handleException]result is null");
			}

			// The offset is reset to 0 before the listener hears of the failure.
			task.setOffset(0);
			callback.onFail(task, error);
		}
		return;
	}

	private void handleResponse(Context context, UploadChunker task) throws IOException {
		int length = connection.getContentLength();
		int code = connection.getResponseCode();

		InputStream input;
		// A response content type overwrites the task's MIME type, which doPost sends as
		// Content-Type.
		String mimeType = connection.getContentType();

		if (mimeType != null) {
			task.setMimeType(mimeType);
		}
		dumpHeaders(connection);
		if (code != 201) {
			String result;

			// getInputStream throws for error statuses, so the error stream is used instead. If
			// both are null, the loop below reads nothing and the result is an empty string.
			try {
				MXLog.e(TAG, "[handlestRequest]getInputStream!");
				input = connection.getInputStream();
			} catch (Exception e) {
				MXLog.e(TAG, "[handlestRequest]getErrorStream!");
				MXLog.e("mx_app_warning", e);
				input = connection.getErrorStream();
			}

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int read = -1;
			while (input != null && (read = input.read(buffer)) != -1) {
				baos.write(buffer, 0, read);
			}

			// Decoded with the platform default charset and trimmed before use.
			result = new String(baos.toByteArray());

			if (input != null) {
				input.close();
			}
			baos.close();
			result = result.trim();
			connection.disconnect();

			// A 200 counts as progress and completion with the body text; any other non-201 status
			// goes to handleHttpError.
			if (code == 200) {
				callback.onProgress(task);
				callback.onSingleComplete(task, result);
			} else {
				handleHttpError(context, code, result);
			}
		} else {
			connection.disconnect();
			// For a 201 the body is not read. The last chunk triggers onReupload, and earlier
			// chunks report progress.
			if (task.isLastChunk()) {
				callback.onReupload(task);
			} else {
				callback.onProgress(task);
			}
		}
	}

	/**
	 * Clears the cache, chat settings, meeting cache and mini-program state before the kit's
	 * user-conflict callback receives the error.
	 */
	private void handleUserConflict(MXError error) {
		MXCacheManager.getInstance().clearCache(context);
		ChatSettings.getInstance().reset();
		MXMeetingCacheUtils.getInstance().destroy();
		MiniProgramsBallHelper.getInstance().releaseAll();
		MXKit.getInstance().callbackUserConflict(error);
	}

	private void setUserAgent(HttpURLConnection conn) {
		conn.setRequestProperty("User-Agent", MXKit.getInstance().getUseragent());
	}

	/**
	 * A non-empty full URL takes precedence. Otherwise a path not starting with "http" is prefixed
	 * with the configured server host, so "/upload" becomes host + "/upload".
	 */
	private void openConnection(RequestBuilder2 requestBuilder) {
		String uriStr = requestBuilder.getUrl();
		String uri = null;
		if (!TextUtils.isEmpty(requestBuilder.getFullUrl())) {
			uri = requestBuilder.getFullUrl();
		}
		if (uri == null && uriStr != null) {

			String host = MXKit.getInstance().getKitConfiguration().getServerHost();

			// Relative paths are resolved against the configured server host
			if (!TextUtils.isEmpty(uriStr) && !uriStr.startsWith("http")) {
				uri = host + uriStr;
			} else {
				uri = uriStr;
			}
		}

		URL url;
		int port;
		try {

			url = new URL(uri);
			Uri parsedUri = Uri.parse(uri);
			String host = parsedUri.getHost();
			// Uri reports -1 when no port is given, and then only https URIs get 443.
			port = parsedUri.getPort();
			if (port == -1) {
				if (uri.startsWith("https")) {
					port = 443;
				}
			}

			startTime = System.currentTimeMillis();

			boolean isVpnEnable = MXKit.getInstance().getKitConfiguration().isVpnEnable(context);

			if (isVpnEnable) {
				connection = MXKit.getInstance().setHttpURLConnectionProxy(url);
			}else{
				connection = (HttpURLConnection) url.openConnection();
			}

			// For https, a TLS context is built from the loaded key store and
			// CertificateTrustManager. Its wrapped socket factory becomes the process-wide default
			// for HttpsURLConnection, and a new connection replaces the one opened above. If any
			// step throws, it is logged and the earlier connection is kept.
			if (uri.startsWith("https")) {
				try {
					KeyStore keyStore = CertificateLoader.loadKeyStore(context);
					TrustManager[] tm = { new CertificateTrustManager(keyStore) };
					SSLContext sslContext = SSLContext.getInstance("TLS");
					sslContext.init(null, tm, null);

					SslSocketFactoryWrapper wrapper = new SslSocketFactoryWrapper(sslContext.getSocketFactory());
					HttpsURLConnection.setDefaultSSLSocketFactory(wrapper);
					HttpsURLConnection httpsConnection;
					if (MXKit.getInstance().getKitConfiguration().isVpnEnable(context)) {
						httpsConnection = MXKit.getInstance().setHttpsURLConnectionProxy(url);
					}else{
						httpsConnection = (HttpsURLConnection)url.openConnection();
					}
					// Host names are checked by the platform's default verifier.
					httpsConnection.setHostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());
					connection = httpsConnection;

				} catch (Exception e) {
					MXLog.e("mx_app_warning", e);
				}
			}

			setUserAgent(connection);

		} catch (MalformedURLException e) {

			MXLog.e("mx_app_warning", e);

		} catch (IOException e) {

			MXLog.e("mx_app_warning", e);
		}
	}

	/**
	 * Builds one "name: value" line per response header and skips the null key that
	 * HttpURLConnection uses for the status line.
	 */
	private String dumpHeaders(HttpURLConnection connection) {
		StringBuffer buffer = new StringBuffer();
		Set<String> keys = this.connection.getHeaderFields().keySet();
		for (String key : keys) {
			if (key == null) {
				continue;
			}
			buffer.append(key + ": " + this.connection.getHeaderField(key) + CRLF);
		}
		return buffer.toString();
	}

	/**
	 * Stores the task and listener first because the following methods read them from fields.
	 * Opening, posting and reading the response run synchronously on the calling thread. Any
	 * exception disconnects and, when a listener is set, reports error code -1 with the generic
	 * connection-failure message.
	 */
	public void upload(Context context, UploadChunker task, RequestBuilder2 requestBuilder, FileUploader2.UploadListener callback) {
		try {
			this.task = task;
			this.callback = callback;
			openConnection(requestBuilder);

			doPost();

			handleResponse(context, task);

		} catch (Exception e) {

			if (connection != null) {
				connection.disconnect();
			}
			if (callback != null) {
				MXLog.e("mx_app_warning", e);
				MXError error = ErrorHandler.handleException(context, requestBuilder, e);
				error.setErrorCode(-1);
				error.setMessage(context.getString(R.string.mx_error_connect_fail_pls_try_later));
				callback.onFail(task, error);

			}
		}
	}
}
