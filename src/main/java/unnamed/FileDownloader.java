/*
 * Downloads one URL into a file in a given directory, reports file details, progress and
 * completion to a DownloadListener, and signals failure by throwing DownloadException. download
 * first checks external storage. prepareFile then opens a connection and, when the status is not
 * 200, retries through HttpClient with account headers; it also resolves the file name, creates
 * the target file and opens both streams. transferData copies the bytes, and closeStreams runs
 * after either step. Streams, byte counters, the resolved name and the downloadable flag are
 * instance fields shared by these steps, so calls on one instance must not overlap. setContext,
 * and setRequestParams if needed, must be called before download, because connection setup and
 * error messages read them.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.FilePO;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.UserToken;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.internal.core.MXMethod;
import com.welbefen.kit.internal.core.downloader.DownloadException;
import com.welbefen.kit.plugin.web.common.MXCommon;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.eclipse.paho.client.mqttv3.util.Strings;

/**
 * 文件下载器
 * 调用download方法开始下载文件
 * 在下载过程中会收到进度回调
 * 1.下载存在成功和失败
 * 1.1成功会收到onDownloadComplete回调
 * 1.2若是失败会以异常模式抛出
 */

public class FileDownloader {


    /**
     * The constructor does not set it, so it stays null until setContext is called.
     */
    private Context context;

    /**
     * Receives file info, progress and completion; only notifyProgress checks it for null, while
     * prepareFile and transferData call it directly.
     */
    private DownloadListener listener;
    //设置文件保存目录和文件名
    private File saveDirectory;
    /**
     * Holds the requested name. prepareFile replaces it when it is empty or has no '.', and
     * afterwards it holds the final saved name, which a later download on the same instance starts
     * from.
     */
    private String fileName;

    /**
     * Opened by prepareFile and closed by closeStreams after every attempt; neither field is
     * cleared after closing.
     */
    private InputStream inputStream;
    private FileOutputStream outputStream;

    //总文件大小
    private long totalBytes;
    //当前已下载大小
    private long bytesRead;
    //最后通知大小
    private long lastNotifiedBytes;
    //文件是否有大小
    private boolean hasTotalLength = true;

    /**
     * Built in prepareFile from saveDirectory and the final name, then passed to
     * onDownloadComplete.
     */
    private File targetFile;

    /**
     * Cleared when the fallback request gets 400, 401, 403 or 404, and set again when the first
     * connection returns 200.
     */
    private boolean downloadable = true;

    /**
     * Optional; when present, openConnection applies its method and extra headers.
     */
    private DownloadRequestParams requestParams;

    /**
     * Takes no Context, so setContext must still be called before download.
     */
    public FileDownloader(File saveDirectory, String fileName, DownloadListener listener) {
        this.saveDirectory = saveDirectory;
        this.fileName = fileName;
        this.listener = listener;
    }

    /**
     * True only for MEDIA_MOUNTED, so read-only or removed storage both count as unavailable.
     */
    private boolean isSdCardMounted() {
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    /**
     * 开始下载文件
     */
    public void download(String url, String cookie) throws DownloadException {
        // Without mounted storage no connection is opened and the call fails at once.
        if (isSdCardMounted()) {

            // MalformedURLException is caught before its parent IOException, and both become a
            // DownloadException that carries only the message; a DownloadException from
            // prepareFile passes through unchanged.
            try {
                //使用URL获取连接
                doDownload(url, cookie);
            } catch (MalformedURLException e) {
                e.printStackTrace();
                throw new DownloadException(e.getMessage());
            } catch (IOException e) {
                e.printStackTrace();
                throw new DownloadException(e.getMessage());
            }

        } else {
            throw new DownloadException("未插入SD卡，无法下载文件");
        }

    }

    /**
     * closeStreams runs in finally, so streams opened by prepareFile are closed even when naming,
     * file creation or copying throws; an IOException from closing replaces any exception already
     * in flight.
     */
    private void doDownload(String url, String cookie) throws IOException, DownloadException {
        try {
            //获取文件信息创建输出流
            prepareFile(url, cookie);
            //传输数据
            transferData();
        } finally {
            //关闭流
            closeStreams();
        }
    }

    /**
     * With a known length the result is a whole percentage, e.g. 512 of 2048 bytes gives 25;
     * otherwise totalBytes is 0, so the sum is just the bytes read.
     */
    private long calculateProgress(long readedSize) {
        if (hasTotalLength) {
            return (long) (readedSize * 100.0 / totalBytes);
        }
        return totalBytes + readedSize;
    }

    /**
     * create the file need to be save ,need prepare empty file first
     *
     * @throws IOException if reading the response or creating the file fails
     */
    private void prepareFile(String url, String cookie) throws IOException, DownloadException {

        // Used to decode the file name unless the Content-Type names another charset.
        String charset = "UTF-8";
        // openConnection sets every request property; isResponseOk then sends the request, so no
        // property can be added to conn after this point.
        HttpURLConnection conn = openConnection(url, cookie);
        // Any status other than exactly 200 starts a second request through HttpClientHelper, and
        // that request's status decides which error is reported.
        if (!isResponseOk(conn)) {
            //然后使用代理默认http
            String versionName = MXKit.getInstance().getAppVersionName();
            // Default identification string for HttpClientHelper; the app version replaces 1.0.0
            // when it is known.
            String httpVersionName = "WelbefenMessenger/1.0.0";
            if (versionName != null && !"".equals(versionName)) {
                httpVersionName = "WelbefenMessenger/" + versionName;
            }
            HttpClientHelper httpClientHelper = HttpClientHelper.getInstance(httpVersionName, context);
            UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
            UserToken userToken = MXPreferenceEngine.getInstance(context).getUserToken();
            try {
                HttpGet httpGet = new HttpGet(url);
                // Account headers are added only when both a current user and a stored token
                // exist; otherwise the request is sent without them.
                if (userAccount != null && userToken != null) {
                    if (userToken.getAccess_token() != null && !"".equals(userToken.getAccess_token())) {
                        httpGet.addHeader("AUTHORIZATION", "Bearer " + userToken.getAccess_token());
                    }
                    int networkId = userAccount.getCurrentIdentity().getNetwork_id();
                    httpGet.addHeader("NETWORK-ID", String.valueOf(networkId));
                    int domianId = MXKit.getInstance().getCurrentDomainId(context);
                    if (domianId > 0) {
                        httpGet.addHeader("DOMAIN-ID", String.valueOf(domianId));
                    }
                    httpGet.addHeader("Content-Type", "application/x-www-form-urlencoded");
                    String language = WindowUtils.getLanguage(context);
                    if (!TextUtils.isEmpty(language)) {
                        httpGet.addHeader("Accept-Language", language);// android 使用英文默认简体中文 get 请求
                    }
                    // Custom headers are merged first and third-network headers second, so for a
                    // shared key the third-network value wins before all of them are added.
                    Map<String, String> headers = new HashMap<String, String>();
                    //附加第三方url请求头
                    Map<String, String> customHeaders = MXKit.getInstance().getCustomHeaders(url);
                    headers.putAll(customHeaders);
                    Map<String, String> thirdNetworkHeaders = MXKit.getInstance().getThirdNetworkHeaders(networkId, url);
                    headers.putAll(thirdNetworkHeaders);
                    if (headers.size() > 0) {
                        Iterator<Map.Entry<String, String>> iterator = headers.entrySet().iterator();
                        while (iterator.hasNext()) {
                            Map.Entry<String, String> entry = iterator.next();
                            String key = entry.getKey();
                            String value = entry.getValue();
                            httpGet.addHeader(key, value);
                        }
                    }

                    // With VPN enabled, third headers go on the request only for https URLs with a
                    // non-empty map; in every other case the map, even if null or empty, is passed
                    // to setProxyHeaders instead.
                    if (MXKit.getInstance().getKitConfiguration().isVpnEnable(context)) {
                        HashMap<String, String> herderMap = MXKit.getInstance().getThirdHeaders(networkId, url);
                        if (url.startsWith("https") && herderMap != null && herderMap.size() > 0) {
                            Iterator<Map.Entry<String, String>> iterator = herderMap
                                    .entrySet().iterator();
                            while (iterator.hasNext()) {
                                Map.Entry<String, String> entry = iterator.next();
                                String key = entry.getKey();
                                String value = entry.getValue();
                                httpGet.addHeader(key, value);
                            }
                        } else {
                            MXKit.getInstance().setProxyHeaders(herderMap);
                        }
                    }

                }

                HttpResponse httpResponse = null;
                httpResponse = httpClientHelper.execute(httpGet);
                // Only 404, 400, 401 and 403 produce a DownloadException. Each one clears
                // downloadable and uses the response body as the message, or a localized string
                // when the body is empty.
                final int responseCode = httpResponse.getStatusLine().getStatusCode();
                if (responseCode == 404) {
                    downloadable = false;
                    String result = EntityUtils.toString(httpResponse.getEntity());
                    // Turns the body's characters back into ISO-8859-1 bytes and decodes them as
                    // UTF-8, which reverses a Latin-1 decoding of UTF-8 bytes.
                    result = new String(result.getBytes("ISO-8859-1"), "UTF-8");
                    if (!TextUtils.isEmpty(result)) {
                        throw new DownloadException(result);
                    } else {
                        throw new DownloadException(context.getString(R.string.mx_file_download_error_404));
                    }

                } else if (responseCode == 400) {
                    downloadable = false;
                    String result = EntityUtils.toString(httpResponse.getEntity());
                    result = new String(result.getBytes("ISO-8859-1"), "UTF-8");
                    if (!TextUtils.isEmpty(result)) {
                        throw new DownloadException(result);
                    } else {
                        throw new DownloadException(context.getString(R.string.mx_file_download_error_400));
                    }

                } else if (responseCode == 401) {
                    downloadable = false;
                    String result = EntityUtils.toString(httpResponse.getEntity());
                    result = new String(result.getBytes("ISO-8859-1"), "UTF-8");
                    if (!TextUtils.isEmpty(result)) {
                        throw new DownloadException(result);
                    } else {
                        throw new DownloadException(context.getString(R.string.mx_file_download_error_401));
                    }

                } else if (responseCode == 403) {
                    downloadable = false;
                    String result = EntityUtils.toString(httpResponse.getEntity());
                    result = new String(result.getBytes("ISO-8859-1"), "UTF-8");
                    if (!TextUtils.isEmpty(result)) {
                        throw new DownloadException(result);
                    } else {
                        throw new DownloadException(context.getString(R.string.mx_file_download_error_403));
                    }

                } else {
                    // Any other status throws an IOException that the generic catch below only
                    // prints, so the method goes on to read from the first connection.
                    throw new IOException();
                }

            } catch (DownloadException e) {
                // Rethrown so it reaches the caller of download unchanged instead of being caught
                // by the generic handler.
                throw e;
            } catch (Exception e) {
                // Failures of the fallback request itself, such as network errors, are printed and
                // then ignored.
                e.printStackTrace();
            }

        } else {
            // A 200 on the first connection marks the file downloadable again and resets any
            // earlier false.
            downloadable = true;
        }
        String contentType = conn.getContentType();
        if (contentType != null && !"".equals(contentType)) {
            // Matches only ';charset=' with no space, e.g. 'text/plain;charset=GBK' gives GBK,
            // while 'text/plain; charset=GBK' keeps UTF-8.
            if (contentType.indexOf(";charset=") != -1) {
                charset = contentType.substring(contentType.indexOf(";charset=") + 9);
            }
        }

        // For a status of 400 or above HttpURLConnection throws here, and download turns that into
        // a DownloadException.
        inputStream = conn.getInputStream();
        //文件名检查
        boolean hasExtensionSpec = !TextUtils.isEmpty(fileName)
                && !fileName.contains(".");
        // A name is derived when none is given or the given one has no '.', e.g. 'report' is
        // replaced entirely while 'report.pdf' is kept.
        if (TextUtils.isEmpty(fileName) || hasExtensionSpec) {
            String contentDis = conn.getHeaderField("Content-disposition");
            if (!Strings.isEmpty(contentDis)) {
                try {
                    //删除空格和双引号
                    contentDis = contentDis.replaceAll("\"", "").replaceAll(" ", "").trim();
                    MXLog.log("mxdebug", "[DefaultDownloader][createDownloadRelative] contentDis {} ", contentDis);
                    // The parser returns null when no filename marker is present; the canEncode
                    // calls below then throw, the catch logs it, and fileName keeps its earlier
                    // value for the fallbacks.
                    String parsedName = parseFileNameFromDisposition(contentDis);
                    CharsetEncoder iso88591Encoder = Charset.forName("ISO-8859-1").newEncoder();
                    CharsetEncoder utf8Encoder = Charset.forName(charset).newEncoder();
                    boolean canISO88591Encode = iso88591Encoder.canEncode(parsedName);
                    boolean canUTF8Encode = utf8Encoder.canEncode(parsedName);
                    // A name with characters outside ISO-8859-1 is already decoded text and only
                    // needs URL-decoding; otherwise each character is taken as one byte, and the
                    // bytes are decoded again with the response charset before URL-decoding.
                    if (!canISO88591Encode && canUTF8Encode) {
                        fileName = sanitizeFileName(URLDecoder.decode(parsedName, charset));
                    } else {
                        byte[] bb = parsedName.getBytes("ISO-8859-1");
                        String value = new String(bb, charset);
                        fileName = sanitizeFileName(URLDecoder.decode(value, charset));
                    }
                } catch (Exception e) {
                    MXLog.log("mxdebug", "[DefaultDownloader][createDownloadRelative] e {} ", e);
                }

            } else {
                // Without a Content-disposition header, the name comes from the URL's last segment
                // or from its 'name' query parameter.
                fileName = fileNameFromUrl(url);
            }
            // Fallbacks run only while the name is still empty, in this order: a MIME type sniffed
            // from the stream with '/' turned into '_' (guessContentTypeFromStream returns null
            // unless the stream supports mark), FileUtils2's URL name, then the current time in
            // milliseconds.
            if (TextUtils.isEmpty(fileName)) {
                fileName = sanitizeFileName(URLConnection.guessContentTypeFromStream(inputStream));
            }
            if (TextUtils.isEmpty(fileName)) {
                fileName = FileUtils2.getFileNameFromUrl(url);
            }

            if (TextUtils.isEmpty(fileName)) {
                fileName = System.currentTimeMillis() + "";
            }
        }
        //获取ContentType,匹配后缀
        String ctype = FileUtils2.getContentType(fileName);
        String category = FileUtils2.getCatalog(ctype);
        String thumbnailUrl = FileUtils2.getThumbnailUrl(ctype);
        // The FilePO and the target file both use the name returned by WBSysUtils.getSaveFileName
        // for this directory.
        fileName = WBSysUtils.getSaveFileName(saveDirectory.getAbsolutePath(), fileName);

        targetFile = new File(saveDirectory, fileName);
        // An existing file is deleted and a missing one is created; in both cases the
        // FileOutputStream opened at the end creates or truncates it, so the copy starts from an
        // empty file.
        if (targetFile.exists()) {
            targetFile.delete();
        } else {
            targetFile.createNewFile();
        }

        // getContentLength returns -1 when the length is unknown, and any value of 0 or below
        // switches progress to raw byte counts.
        totalBytes = conn.getContentLength();
        if (totalBytes > 0) {
            hasTotalLength = true;
        } else {
            totalBytes = 0;
            hasTotalLength = false;
        }

        // File details are reported before any byte is written, with the download time taken at
        // this moment.
        FilePO filePO = new FilePO();
        filePO.setCatalog(category);
        filePO.setDownload_url(url);
        filePO.setName(fileName);
        filePO.setContent_type(ctype);
        filePO.setDownload_at(System.currentTimeMillis());
        filePO.setThumbnail_url(thumbnailUrl);
        //文件信息变化时，刷新
        listener.onFileInfo(filePO);

        // Opened last, so if this method fails earlier, outputStream is still null and
        // closeStreams skips it.
        outputStream = new FileOutputStream(targetFile);
    }

    /**
     * Takes the text after the last '/', including any query string, re-decodes it from ISO-8859-1
     * bytes as UTF-8 and URL-decodes it, e.g. '.../f/a%20b.pdf' gives 'a b.pdf'; a non-empty
     * 'name' query parameter is used instead.
     */
    private String fileNameFromUrl(String url) {
        String fileName = null;
        try {
            String name = url.substring(url.lastIndexOf("/")
                    + 1, url.length());
            // 把URL编码的文件名解码成原始的名字
            fileName = new String(name.getBytes("ISO-8859-1"), "UTF-8");
            fileName = URLDecoder.decode(fileName, "UTF-8");
            Uri uri = Uri.parse(url);
            String namePo = uri.getQueryParameter("name");
            if (TextUtils.isEmpty(namePo)) {
                return sanitizeFileName(fileName);
            } else {
                namePo = URLDecoder.decode(uri.getQueryParameter("name"), "UTF-8");
                return sanitizeFileName(namePo);
            }

        } catch (UnsupportedEncodingException e) {
            // Only encoding errors are caught; if the raw segment was already read by then, it is
            // still returned, sanitized.
            if (fileName != null) {
                return sanitizeFileName(fileName);
            }
            return null;
        }
    }

    /**
     * Replaces each character that Windows forbids in file names with '_', e.g. 'a/b:c?.txt'
     * becomes 'a_b_c_.txt'; null and empty input are returned as they are.
     */
    private String sanitizeFileName(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return fileName;
        }
        return fileName.replace("/", "_")
                .replace("\\", "_")
                .replace(":", "_")
                .replace("*", "_")
                .replace("?", "_")
                .replace("\"", "_")
                .replace("<", "_")
                .replace(">", "_")
                .replace("|", "_");
    }

    /**
     * 从Content-disposition中解析文件名
     */
    private String parseFileNameFromDisposition(String contentDis) {
        // The caller strips all spaces first, so the spaced marker cannot match and 'filename=' is
        // used, unless a 'filename*=utf-8' form is present, which takes precedence.
        String markerString = "filename = ";
        if (!contentDis.contains(markerString)) {
            markerString = "filename=";
        }

        if (contentDis.toLowerCase()
                .contains("filename*=utf-8''")) {
            markerString = "filename*=utf-8''";
            if (contentDis.toLowerCase()
                    .contains("filename*=utf-8''")) {
                markerString = "filename*=utf-8''";
            }
        } else if (contentDis.toLowerCase()
                .contains("filename*=utf-8'zh_cn'")) {
            markerString = "filename*=utf-8'zh_cn'";
            if (contentDis.toLowerCase()
                    .contains("filename*=utf-8'zh_cn'")) {
                markerString = "filename*=utf-8'zh_cn'";
            }
        }
        MXLog.log("mxdebug", "[DefaultDownloader][createDownloadRelative] contentDis marchString result: {} ", markerString);
        contentDis = contentDis.replaceAll("\"", "");
        MXLog.log("mxdebug", "[DefaultDownloader][createDownloadRelative] contentDis result: {} ", contentDis);
        // Matching ignores case, and everything after the marker is returned, including any later
        // parameters, e.g. "attachment;filename*=UTF-8''a%20b.pdf" yields 'a%20b.pdf', which the
        // caller then URL-decodes.
        int index = contentDis.toLowerCase().indexOf(markerString.toLowerCase());
        // Returns null when the header has no marker, e.g. a header of just 'inline'.
        if (index < 0) {
            return null;
        }
        return contentDis.substring(index + markerString.length());
    }


    /**
     * Builds the request without sending it: it picks a direct or VPN proxy connection, then sets
     * the cookie, network, authorization, language, caller-supplied and user-agent headers in that
     * order.
     */
    private HttpURLConnection openConnection(String urlString, String cookie) throws IOException {
        URL url = new URL(urlString);
        HttpURLConnection urlConn = null;
        // For https, a TLS context that trusts the key store from CertificateLoader is built, and
        // setDefaultSSLSocketFactory installs its wrapped factory for every HttpsURLConnection
        // created later in the process, not only this one.
        if (urlString.startsWith("https")) {

            try {
                // 创建SSLContext对象，并使用我们指定的信任管理器初始化
                final KeyStore keyStore = CertificateLoader.loadKeyStore(context);
                TrustManager[] tm = {new CertificateTrustManager(keyStore)};
                SSLContext sslContext = SSLContext.getInstance("TLS");
                sslContext.init(null, tm, null);
                // 获取SSLSocketFactory对象
                HttpsURLConnection.setDefaultSSLSocketFactory(new SslSocketFactoryWrapper(sslContext.getSocketFactory()));
                HttpsURLConnection httpsConn;
                if (MXKit.getInstance().getKitConfiguration().isVpnEnable(context)) {
                    // With VPN the URL is percent-encoded first, leaving the listed characters as
                    // they are, and the proxied connection is obtained from MXKit.
                    String encodedUrl = Uri.encode(urlString, "@#&=*+-_.,:!?()/~'%");
                    URL new_url = new URL(encodedUrl);
                    httpsConn = MXKit.getInstance().setHttpsURLConnectionProxy(new_url);
                } else {
                    httpsConn = (HttpsURLConnection) url.openConnection();
                }
                urlConn = httpsConn;

                // Uses the process-wide default verifier, so hostname checks match those of other
                // HttpsURLConnection users.
                httpsConn.setHostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());
            } catch (Exception e) {
                e.printStackTrace();
                // If any setup step throws, the connection is opened straight from the URL,
                // without VPN routing or the hostname verifier call.
                urlConn = (HttpsURLConnection) url.openConnection();
            }
        } else {
            if (MXKit.getInstance().getKitConfiguration().isVpnEnable(context)) {
                String encodedUrl = Uri.encode(urlString, "@#&=*+-_.,:!?()/~'%");
                URL new_url = new URL(encodedUrl);
                urlConn = MXKit.getInstance().setHttpURLConnectionProxy(new_url);
            } else {
                urlConn = (HttpURLConnection) url.openConnection();
            }


        }
        if (cookie != null && !"".equals(cookie)) {
            urlConn.setRequestProperty("Cookie", cookie);
        }
        UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
        if (userAccount != null) {
            if (userAccount.getCurrentIdentity() != null) {
                // Sent as NETWORK_ID here, while the HttpClient fallback in prepareFile uses
                // NETWORK-ID.
                urlConn.setRequestProperty("NETWORK_ID", String.valueOf(userAccount.getCurrentIdentity().getNetwork_id()));
            }
        }
        String serverHost = MXKit.getInstance().getKitConfiguration().getServerHost();
        // The bearer token is attached only for URLs under the configured server host, so it is
        // not sent to other hosts.
        if (MXCommon.isUnderServerHost(urlString, serverHost)) {
            UserToken userToken = MXPreferenceEngine.getInstance(context).getUserToken();
            if (userToken != null) {
                String token = userToken.getAccess_token();
                if (token != null) {
                    urlConn.setRequestProperty("AUTHORIZATION", "Bearer " + userToken.getAccess_token());
                }
            }
        }

        String language = WindowUtils.getLanguage(context);
        if (!TextUtils.isEmpty(language)) {
            urlConn.setRequestProperty("Accept-Language", language);// android 使用英文默认简体中文 get 请求
        }

        // Caller parameters are applied after the built-in headers, so a key with the same name
        // replaces the earlier value.
        if (null != requestParams) {
            MXMethod method = requestParams.getMethod();

            if (null != method) {
                // The enum constant's name is used as the HTTP method, and setRequestMethod throws
                // ProtocolException for a name it does not accept.
                urlConn.setRequestMethod(method.name());
            }

            Map<String, String> headers = requestParams.getHeaders();

            if (null != headers && 0 != headers.size()) {
                Iterator<String> keys = headers.keySet().iterator();

                while (keys.hasNext()) {
                    String key = keys.next();
                    String value = headers.get(key);
                    urlConn.setRequestProperty(key, value);
                }
            }
        }


        // Set last, so it overrides any User-Agent from requestParams.
        setUserAgent(urlConn);

        return urlConn;
    }

    private boolean isResponseOk(HttpURLConnection conn) throws IOException {
        // Only exactly 200 counts, so 206 and other 2xx codes take the fallback path; this call
        // sends the request.
        return conn.getResponseCode() == HttpURLConnection.HTTP_OK;
    }

    private void transferData() throws IOException {
        // Copies the data in 1 KB chunks, adding each chunk to the running total and reporting
        // progress after every chunk.
        byte[] buffer = new byte[1024];

        int read = 0;
        // Progress is never -1, so the first chunk always notifies, and resetting here makes each
        // download report from the start.
        lastNotifiedBytes = -1;
        bytesRead = 0;
        while ((read = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, read);
            bytesRead += read;
            notifyProgress(calculateProgress(bytesRead));
        }

        // Completion is reported only after the stream signals its end; an exception from read or
        // write skips this call and propagates.
        if (read == -1) {
            //下载完成
            listener.onDownloadComplete(targetFile);
        }


    }

    /**
     * The finally block closes the input stream even when flushing or closing the output stream
     * throws.
     */
    private void closeStreams() throws IOException {
        try {
            if (outputStream != null) {
                outputStream.flush();
                outputStream.close();
            }
        } finally {
            if (inputStream != null) {
                inputStream.close();
            }
        }

    }

    /**
     * 计算下载进度，限制每个百分比更新一次
     * 如果文件有长度使用%更新进度，否则下载的字节
     */
    private void notifyProgress(long downloadProgress) {
        if (listener == null) {
            return;
        }
        // With a percentage this fires at most once per point, e.g. about 100 times for a large
        // file; with raw byte counts it fires after every chunk.
        if (isProgressChanged(downloadProgress)) {
            listener.onProgressChanged(downloadProgress, hasTotalLength);
        }
    }

    private boolean isProgressChanged(long progress) {
        if (lastNotifiedBytes != progress) {
            // Stores each accepted value, so repeated equal values are reported only once.
            lastNotifiedBytes = progress;
            return true;
        }
        return false;
    }

    private void setUserAgent(HttpURLConnection conn) {
        String useragent = MXKit.getInstance().getUseragent();
        conn.setRequestProperty("User-Agent", useragent);
    }

    /**
     * Must be set before download, because openConnection and the error messages read it.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * 您可以用来监听下载进度、文件信息和完成事件
     */
    public interface DownloadListener {
        /**
         * 下载完成回调
         *
         * @param saveFile 保存的文件
         */
        void onDownloadComplete(File saveFile);

        /**
         * 收到下载文件信息回调
         *
         * @param info 下载文件信息
         */
        void onFileInfo(FilePO info);

        /**
         * 下载状态更新回调
         *
         * @param currentProgress  文件有长度时为百分比，否则为已下载的字节数
         * @param progressFinalize 文件是否有长度
         */
        void onProgressChanged(long currentProgress, boolean progressFinalize);
    }

    /**
     * Takes effect in the next openConnection, that is, on the next download.
     */
    public void setRequestParams(DownloadRequestParams requestParams) {
        this.requestParams = requestParams;
    }

    /**
     * False only after the fallback request got 400, 401, 403 or 404, and true again after a later
     * 200.
     */
    public boolean isDownloadable() {
        return downloadable;
    }
}
