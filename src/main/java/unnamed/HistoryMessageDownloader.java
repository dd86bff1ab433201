package unnamed;

import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableEmitter;
import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.api.ErrorHandler;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.UserToken;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.core.MXInterface;
import com.welbefen.kit.internal.core.MXMethod;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;

/**
 * Downloads a user's message history as a zip archive and passes the unpacked files to
 * MessageHistoryImporter, reporting through an RxJava emitter. subscribe first checks the range or
 * date parameter and the current identity, then requestToken posts a recover request and stores
 * the returned token. It then clears the cache folder and polls the download-URL endpoint with
 * that token, sleeping the interval the server gives and taking a new token each round, until a
 * download_url appears. The archive is streamed to a zip file, unzipped into a messages subfolder
 * and imported.
 */
public class HistoryMessageDownloader implements ObservableOnSubscribe<JSONObject> {
    /**
     * Size of both the read buffer and the BufferedInputStream buffer used while streaming the
     * archive.
     */
    private static final int BUFFER_SIZE = 8192;
    private Context context;
    /**
     * Set at the start of subscribe so requestToken can report through it; null before then.
     */
    private ObservableEmitter observer;
    /**
     * Set by requestToken, then replaced by each polling reply that has no download URL yet.
     */
    private String token;
    private static String historyDir;
    /**
     * A value of 0 or more selects the last_range query; a negative value switches to beginDate.
     */
    private int lastRange;
    private String beginDate;

    public HistoryMessageDownloader(Context context, int lastRange, String beginDate) {
        this.context = context;
        this.lastRange = lastRange;
        this.beginDate = beginDate;
        // Resolves to <cacheDir>/history_message, which holds both the zip and the messages
        // folder.
        this.historyDir = context.getCacheDir().getAbsolutePath() + File.separator + "history_message";
    }

    /**
     * Posts the recover request and stores the token it returns. A server or transport error is
     * sent as an onNext object with type 1 and the message, without ending the stream. A reply
     * without a token ends the stream with onError. Since nothing is returned, subscribe checks
     * the token field afterwards.
     */
    private void requestToken() {

        String param = "";
        // lastRange 7 sends last_range=7, while lastRange -1 sends begin_date=<beginDate>.
        if (lastRange >= 0) {
            param = "last_range=" + lastRange;
        } else {
            param = "begin_date=" + beginDate;
        }
        RequestBuilder2 builder = new RequestBuilder2();
        builder.setMethod(MXMethod.POST);
        ArrayList<NameValuePair> headParams = new ArrayList<NameValuePair>();
        builder.setHeaders(null);
        builder.setFiles(null);
        builder.setParams(headParams);
        builder.setAuthenticated(true);
        builder.setInterface(MXInterface.MESSAGE_RECOVER_POST.insertParam(param));
        Object result = null;
        try {
            MXHttpClient httpClient = new MXHttpClient();
            result = httpClient.request2(context, builder);
        } catch (Exception ex) {
            // The cast needs ErrorHandler to return an MXError here.
            result = ErrorHandler.handleException(context, builder, ex);
            ((MXError) result).setSilent(builder.isSilent());
        }
        // A null reply counts as a server error with code -1000, with its text built from the
        // mx_error_server string.
        if (result == null) {
            result = new MXError();
            ((MXError) result).setErrorCode(-1000);
            ((MXError) result).setMessage(context.getString(R.string.mx_error_server, String.valueOf(((MXError) result).getErrorCode())));
        }

        if (result instanceof MXError) {
            if (observer != null && !observer.isDisposed()) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("type", 1);
                jsonObject.put("message", ((MXError) result).getMessage());
                observer.onNext(jsonObject);
            }
        } else {
            JSONObject jsonObj = (JSONObject) result;
            String token = jsonObj.getString("token");
            if (TextUtils.isEmpty(token)) {
                if (observer != null && !observer.isDisposed()) {
                    observer.onError(new Throwable("token获取失败"));
                }
            } else {
                this.token = token;
            }

        }
    }

    /**
     * Runs the whole download on the subscribing thread, blocking during sleeps and transfers. It
     * never calls onComplete itself; after a successful download the emitter is passed to
     * importHistory.
     */
    @Override
    public void subscribe(ObservableEmitter<JSONObject> emitter) throws Exception {
        observer = emitter;
        // The call fails here only when there is neither a non-negative range nor a begin date,
        // such as lastRange -1 with an empty beginDate.
        if (lastRange < 0 && TextUtils.isEmpty(beginDate)) {
            if (emitter != null && !emitter.isDisposed()) {
                emitter.onError(new Throwable("参数错误"));
            }
            return;
        }
        UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
        // An account with a current identity is needed before any request; its network id is later
        // sent as the NETWORK-ID header.
        if (userAccount == null || userAccount.getCurrentIdentity() == null) {
            if (emitter != null && !emitter.isDisposed()) {
                emitter.onError(new Throwable("身份为空"));
            }
            return;
        }
        userAccount.getCurrentIdentity().getId();
        userAccount.getCurrentIdentity().getNetwork_id();


        requestToken();
        // requestToken has already reported any failure, so an empty token ends the call with no
        // further signal.
        if (TextUtils.isEmpty(token)) {
            return;
        }

        // Clears earlier archives and extracts. The folder is made again only after a 200
        // response.
        FileUtils2.deleteFile(new File(historyDir));
        String zipFile = historyDir + File.separator + System.currentTimeMillis() + ".zip";
        // Poll with the recover token until the server returns a download URL
        while (emitter == null || !emitter.isDisposed()) {
            RequestBuilder2 reqBuilder = new RequestBuilder2();
            Object resp = reqBuilder;
            reqBuilder.setMethod(MXMethod.GET);
            ArrayList<NameValuePair> headParams = new ArrayList<NameValuePair>();
            reqBuilder.setHeaders(null);
            reqBuilder.setFiles(null);
            reqBuilder.setParams(headParams);
            reqBuilder.setAuthenticated(true);
            // Each round sends the latest token, which the reply before may have replaced.
            reqBuilder.setInterface(MXInterface.GET_RECOVER_FILE_DOWN_URL.insertParam(token));
            try {
                MXHttpClient httpClient = new MXHttpClient();
                resp = httpClient.request2(context, reqBuilder);
            } catch (Exception ex) {
                resp = ErrorHandler.handleException(context, reqBuilder, ex);
                ((MXError) resp).setSilent(reqBuilder.isSilent());
            }
            if (resp == null) {
                resp = new MXError();
                ((MXError) resp).setErrorCode(-1000);
                ((MXError) resp).setMessage(context.getString(R.string.mx_error_server, String.valueOf(((MXError) resp).getErrorCode())));
            }

            if (resp instanceof MXError) {
                if (emitter != null && !emitter.isDisposed()) {
                    emitter.onError(new Throwable(((MXError) resp).getMessage()));
                }
                continue;
            }
            JSONObject jsonResp = (JSONObject) resp;
            if (jsonResp.containsKey("download_url")) {
                String url = jsonResp.getString("download_url");

                // A relative URL gets the configured server host in front, so /a.zip becomes
                // <serverHost>/a.zip. A URL that already starts with the host is kept as is.
                if (!url.startsWith(MXKit.getInstance().getKitConfiguration().getServerHost())) {
                    url = MXKit.getInstance().getKitConfiguration().getServerHost() + url;
                }

                HttpClientHelper httpClientHelper = HttpClientHelper.create(MXKit.getInstance().getUseragent(), context);

                HttpGet getRequest = new HttpGet(url);


                UserAccount user = MXCacheManager.getInstance().getCurrentUser();
                UserToken userToken = MXPreferenceEngine.getInstance(context).getUserToken();
                // The auth, network and domain headers are added only when both a current user and
                // a stored token exist; otherwise the GET is sent without them.
                if (user != null && userToken != null) {
                    if (userToken.getAccess_token() != null && !"".equals(userToken.getAccess_token())) {
                        getRequest.addHeader("AUTHORIZATION", "Bearer " + userToken.getAccess_token());
                    }

                    getRequest.addHeader("NETWORK-ID", String.valueOf(user.getCurrentIdentity().getNetwork_id()));
                    int domain_id = MXKit.getInstance().getCurrentDomainId(context);
                    // A domain id of 0 or less leaves out the DOMAIN-ID header.
                    if (domain_id > 0) {
                        getRequest.addHeader("DOMAIN-ID", String.valueOf(domain_id));
                    }
                    getRequest.addHeader("Content-Type", "application/x-www-form-urlencoded");
                }


                HttpResponse response;
                try {
                    response = httpClientHelper.execute(getRequest);
                } catch (Exception e) {
                    // The client is shut down before the exception leaves subscribe.
                    httpClientHelper.shutdown();
                    throw e;
                }
                // Only status 200 is written to disk. Any other status shuts the client down and
                // reports a failed download.
                if (response.getStatusLine().getStatusCode() == 200) {
                    new File(historyDir).mkdirs();
                    File file = new File(zipFile);

                    final RandomAccessFile raf = new RandomAccessFile(file, "rw");


                    InputStream input = response.getEntity().getContent();
                    final byte[] buffer = new byte[BUFFER_SIZE];
                    BufferedInputStream bin = new BufferedInputStream(input, BUFFER_SIZE);

                    try {

                        // Seeks to the end so the bytes are appended. The file is normally new,
                        // because the folder was deleted and the name is time-based.
                        raf.seek(raf.length());

                        int nRead = 0;
                        // Writes at most BUFFER_SIZE bytes at a time until read returns -1. If
                        // each read fills the buffer, a 20000-byte body is written as 8192, 8192
                        // and 3616 bytes.
                        while ((nRead = bin.read(buffer, 0, BUFFER_SIZE)) != -1) {
                            raf.write(buffer, 0, nRead);
                        }
                    } finally {
                        // Runs even when the copy throws: the client is shut down first, then the
                        // file and both streams are closed.
                        httpClientHelper.shutdown();
                        raf.close();
                        bin.close();
                        input.close();
                    }

                    String dirOfZip = historyDir + File.separator + "messages";
                    new File(dirOfZip).mkdirs();
                    // Extracts into <historyDir>/messages, apart from the zip itself.
                    FileUtils2.unzip(zipFile, dirOfZip);

                    // initExecutor is called before importHistory, which gets the emitter and the
                    // extracted folder.
                    MessageHistoryImporter.getInstance().initExecutor();
                    MessageHistoryImporter.getInstance().importHistory(emitter, dirOfZip);
                } else {
                    httpClientHelper.shutdown();
                    if (emitter != null && !emitter.isDisposed()) {
                        emitter.onError(new Throwable("下载失败"));
                    }
                    continue;
                }

                // After the archive is passed on, subscribe returns and the polling stops.
                return;

            } else {
                // No URL yet, so take the new token and wait req_interval seconds before the next
                // round: 3 becomes a 3000 ms sleep.
                token = jsonResp.getString("token");
                long interval = jsonResp.getIntValue("req_interval") * 1000;
                try {
                    // An interrupted sleep is ignored, and the next round starts at once.
                    Thread.sleep(interval);
                } catch (Exception ex) {
                }

            }


        }
    }
}
