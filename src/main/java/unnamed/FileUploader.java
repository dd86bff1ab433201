/*
 * Uploads a list of UploadChunker tasks one at a time over the tus resumable protocol and reports
 * progress, per-task completion and failure to a listener. start4 stores the inputs and calls
 * processQueue, which picks the first task that is not completed, paused or failed and runs upload
 * for it through an AsyncTask. upload checks the network, gives subclasses two hooks, and in the
 * default path starts a thread that runs uploadFile. uploadFile builds a TusClient with auth and
 * custom headers, sends the file chunk by chunk, and then calls a callback that marks the task
 * completed and calls processQueue again. The volatile cancelled flag is shared by the AsyncTask,
 * the worker threads and the callbacks, and each of them checks it before doing more work.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.FilePO;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.UserToken;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.utils.logutils.MXLog;

import io.tus.java.client.ProtocolException;
import io.tus.java.client.TusClient;
import io.tus.java.client.TusURLStore;
import io.tus.java.client.TusUpload;
import io.tus.java.client.TusUploader;

import java.net.HttpURLConnection;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FileUploader {
    protected Context context;
    protected String tag = "TusFileUploader";
    protected volatile boolean cancelled = false;
    protected UploadTask uploadTask;
    protected FileUploader2.UploadListener listener;
    protected RequestBuilder2 uploadConfig;
    protected List<UploadChunker> tasks;

    public FileUploader() {

    }

    public void start4(Context context, List<UploadChunker> tasks, RequestBuilder2 uploadConfig, FileUploader2.UploadListener listener) {
        this.context = context;
        cancelled = false;
        this.listener = listener;
        this.uploadConfig = uploadConfig;
        this.tasks = tasks;
        this.processQueue();
    }

    public void upload(UploadChunker task) {

        // The network check runs only when a context is set; when there is no connection the task
        // fails with code -1 and its state is left unchanged.
        if (context != null && (!WBSysUtils.isNetworkConnected(context))) {
            MXError error = new MXError();
            error.setErrorCode(-1);
            error.setMessage(WBSysUtils.getNetWorkErrorMessage(context));
            listener.onFail(task, error);
            return;
        }

        // Handed to onBeforeUpload so that a subclass returning true can finish the task later
        // with the same completion steps the default path runs inline.
        final WBViewCallBack successCallback = new WBViewCallBack(context) {
            @Override
            public void failure(MXError error) {
                super.failure(error);
                notifyFailure(FileUploader.this, task, error);
            }

            @Override
            public void success(Object data) {
                super.success(data);
                task.setState(UploadChunker.STATE_COMPLETED);
                listener.onSingleComplete(task, null);
                if (isAllComplete()) {
                    listener.onComplete(task);
                } else {
                    processQueue();
                }
            }
        };

        // uploadFile calls this when the transfer ends; failures reach failTask through
        // notifyFailure.
        final WBViewCallBack callback = new WBViewCallBack(context) {
            @Override
            public void failure(MXError error) {
                notifyFailure(FileUploader.this, task, error);
            }

            @Override
            public void success(Object result) {

                boolean onBeforeUpload = onBeforeUpload(task, successCallback);

                // With the default hook returning false, the task completes at once and either the
                // listener's onComplete fires or the next queued task starts.
                if (!onBeforeUpload) {
                    task.setState(UploadChunker.STATE_COMPLETED);
                    listener.onSingleComplete(task, null);
                    if (isAllComplete()) {
                        listener.onComplete(task);
                    } else {
                        processQueue();
                    }
                }
            }
        };

        // Passed only to onPrepareUpload; with the default hook it is never invoked.
        final UploadCallback uploadCallback = new UploadCallback(this, context, task, callback);

        boolean onPrepareUpload = onPrepareUpload(task, uploadConfig, uploadCallback);

        if (!onPrepareUpload) {
            // Gives uploadFile an empty FilePO to store the server fingerprint in after the
            // upload.
            FilePO filePO = new FilePO();
            task.setFilePo(filePO);
            Thread uploadThread = new Thread() {
                @Override
                public void run() {
                    // A cancel between scheduling and thread start skips the upload without any
                    // callback.
                    if (cancelled) {
                        return;
                    }
                    runUpload(FileUploader.this, task, callback);
                }
            };
            uploadThread.start();
        }
    }

    // Entry point for callbacks and threads outside this class
    static void runUpload(FileUploader uploader, final UploadChunker task, final WBViewCallBack callback) {
        uploader.uploadFile(task, callback);
    }

    /**
     * Returning true means the subclass takes over the completion of the uploaded task and must
     * report through callback itself.
     */
    protected boolean onBeforeUpload(UploadChunker task, final WBViewCallBack callback) {
        return false;
    }

    /**
     * Returning true means the subclass prepares the task and reports through callback, an
     * UploadCallback, which starts the tus upload itself on success.
     */
    protected boolean onPrepareUpload(UploadChunker task, RequestBuilder2 config, ResultCallback callback) {
        return false;
    }

    // Entry point for callbacks outside this class
    static void notifyFailure(FileUploader uploader, UploadChunker task, MXError error) {
        uploader.failTask(task, error);
    }

    /**
     * The listener is told before the state becomes FAILED; failTask does not advance the queue,
     * and processQueue skips FAILED tasks on later calls.
     */
    private void failTask(UploadChunker task, MXError error) {
        listener.onFail(task, error);
        task.setState(UploadChunker.STATE_FAILED);
    }

    private void uploadFile(final UploadChunker task, final WBViewCallBack callback) {
        UserToken userToken = null;
        try {
            // If the token cannot be read, the upload goes ahead without the auth and custom
            // headers built below.
            userToken = MXPreferenceEngine.getInstance(context).getUserToken();
        } catch (Exception e) {
            MXLog.e("mx_app_warning", e);
        }

        try {
            KeyStore keyStore = null;
            try {
                // If the keystore fails to load, trustStore stays null and HTTPS connections keep
                // their default socket factory.
                keyStore = CertificateLoader.loadKeyStore(context);
            } catch (Exception e) {
                MXLog.e("mx_app_warning", e);
            }
            final KeyStore trustStore = keyStore;
            // HTTPS connections trust the keystore from CertificateLoader, as HttpUploadConnection does.
            TusClient client = new TusClient() {
                @Override
                public void prepareConnection(HttpURLConnection connection) {
                    super.prepareConnection(connection);
                    // A failure to build the TLS context is only logged, and the connection
                    // proceeds with its default factory.
                    if (trustStore != null && connection instanceof HttpsURLConnection) {
                        try {
                            SSLContext sslContext = SSLContext.getInstance("TLS");
                            sslContext.init(null, new TrustManager[]{new CertificateTrustManager(trustStore)}, null);
                            ((HttpsURLConnection) connection).setSSLSocketFactory(sslContext.getSocketFactory());
                        } catch (Exception e) {
                            MXLog.e("mx_app_warning", e);
                        }
                    }
                }
            };
            // getServerUrl is rebuilt on each call here and may return null when the configured
            // URL is malformed or missing.
            client.setUploadCreationURL(getServerUrl());
            // The "tus" preferences map each fingerprint to its upload URL, so a later run for the
            // same file resumes instead of creating a new upload.
            SharedPreferences pref = context.getSharedPreferences("tus", Context.MODE_PRIVATE);
            final SharedPrefsUrlStore store = new SharedPrefsUrlStore(pref);
            client.enableResuming(new TusURLStore() {
                @Override
                public void set(String fingerprint, URL url) {
                    store.put(fingerprint, url);
                }

                @Override
                public URL get(String fingerprint) {
                    return store.get(fingerprint);
                }

                @Override
                public void remove(String fingerprint) {
                    store.remove(fingerprint);
                }
            });

            Map<String, String> headers = new HashMap<String, String>();

            // Custom headers are put after AUTHORIZATION and MX-FILE-HASH, so a custom entry with
            // the same key replaces them; third-network headers are added after the plain custom
            // ones and win on clashes.
            if (userToken != null) {
                headers.put("AUTHORIZATION", "Bearer " + userToken.getAccess_token());
                headers.put("MX-FILE-HASH", MXKit.getInstance().getOrCreateFileRequestHash());
                if (getServerUrl() != null) {
                    // -999 is sent as the network id when there is no current user or identity.
                    int network_id = -999;
                    UserAccount user = MXCacheManager.getInstance().getCurrentUser();

                    if (user != null && user.getCurrentIdentity() != null) {
                        network_id = user.getCurrentIdentity().getNetwork_id();
                    }
                    Map<String, String> customHeaders = new HashMap<>();
                    customHeaders.putAll(MXKit.getInstance().getCustomHeaders(getServerUrl().toString()));
                    customHeaders.putAll(MXKit.getInstance().getThirdNetworkHeaders(network_id, getServerUrl().toString()));
                    if (customHeaders != null && customHeaders.size() > 0) {

                        for (Map.Entry<String, String> entry : customHeaders.entrySet()) {
                            headers.put(entry.getKey(), entry.getValue());
                        }
                    }
                    if(MXKit.getInstance().getKitConfiguration().isVpnEnable(context)) {
                        HashMap<String, String> vpnHeader = MXKit.getInstance().getThirdHeaders(network_id,getServerUrl().toString());
                        // VPN headers go on the request only for https URLs with a non-empty map;
                        // in every other case the map, possibly null, is handed to
                        // setProxyHeaders.
                        if (getServerUrl().toString().startsWith("https") && vpnHeader != null && vpnHeader.size() > 0) {
                            for (Map.Entry<String, String> entry : vpnHeader.entrySet()) {
                                headers.put(entry.getKey(), entry.getValue());
                            }
                        } else {
                            MXKit.getInstance().setProxyHeaders(vpnHeader);
                        }
                    }
                }
                client.setHeaders(headers);
            }
            // Test mode replaces the bearer token with a fixed value and applies the headers even
            // when no user token was found.
            if (testMode) {
                headers.put("AUTHORIZATION", "Bearer 1111111111111111");
                client.setHeaders(null);
                client.setHeaders(headers);
            }

            // Create a new upload from a file.
            FileUploadPayload fileUploadPayload = new FileUploadSource(task.getUploadFile().getFile(), context);
            try {

                TusUpload tusUpload = new TusUpload();
                tusUpload.setSize(fileUploadPayload.getContentLength());
                tusUpload.setInputStream(fileUploadPayload.getInputStream());
                // The payload key is the fingerprint looked up in the URL store, so it decides
                // whether an earlier upload is resumed.
                tusUpload.setFingerprint(fileUploadPayload.getKey());
                tusUpload.setMetadata(fileUploadPayload.getParams());
                // The tus client looks up the fingerprint in the store and resumes at the server's
                // offset if an entry is found, otherwise it creates a new upload at the creation
                // URL.
                final TusUploader upload = client.resumeOrCreateUpload(tusUpload);
                long length = fileUploadPayload.getContentLength();
                int chunkSize = MXKit.getInstance().getKitConfiguration().getUploadChunkSize(context);
                // Each HTTP request carries at most 20480 bytes, while chunkSize sets how much one
                // uploadChunk call reads.
                upload.setRequestPayloadSize(20480);
                upload.setChunkSize(chunkSize);

                long totalUploaded = 0;
                try {
                    // Upload the file in chunks in a blocking loop.
                    while (!cancelled && upload.uploadChunk() > 0) {
                        totalUploaded = upload.getOffset();
                        task.setState(UploadChunker.STATE_READY);
                        // Progress uses long arithmetic with multiplication first: an offset of
                        // 512000 in a 2048000-byte file gives 51200000 / 2048000 = 25.
                        task.setProgress((int) (totalUploaded * 100 / length));
                        task.setEndOffset(totalUploaded);
                        listener.onProgress(task);
                    }
                } catch (Exception e) {
                    finishQuietly(upload);
                    throw e;
                }
                // A cancelled upload closes its connection and stream but does not call the
                // callback.
                if (cancelled) {
                    finishQuietly(upload);
                    return;
                }
                URL url = upload.getUploadURL();

                // The last path segment becomes the fingerprint: "/files/abc123" splits into "",
                // "files", "abc123", giving "abc123"; a path of just "/" splits to an empty array
                // and is skipped.
                String pid = url.getPath();
                if (!TextUtils.isEmpty(pid) && pid.split("/").length > 0) {
                    String[] pa = pid.split("/");
                    task.getFilePo().setFingerprint(pa[pa.length - 1]);
                }
                upload.finish();
                // finish has already closed the connection and stream when the success callback
                // runs.
                callback.success(task);
            } catch (ProtocolException e) {
                MXError error = new MXError();
                error.setMessage(e.getMessage());
                error.setErrorCode(1004);
                listener.onFail(task, error);
                MXLog.log("tus", "UNSUPPORT TUS ERROR {}", e);
            }
        } catch (final Exception e) {
            MXLog.log("tus", "tus upload error is {}", e);
            uploadTask.cancel(true);
            MXError mxError = new MXError();
            mxError.setMessage(e.toString());
            callback.failure(mxError);
        }
    }

    /**
     * Errors from finish are logged and dropped so the rethrow or the cancel return still happens.
     */
    private void finishQuietly(TusUploader upload) {
        try {
            upload.finish();
        } catch (Exception e) {
            MXLog.e("mx_app_warning", e);
        }
    }

    private URL getServerUrl() {
        RequestBuilder2 builder = uploadConfig;
        String url = builder.getUrl();
        String realUrl = TextUtils.isEmpty(builder.getRealUrl()) ? null : builder.getRealUrl();
        if (realUrl == null && url != null) {
            String server = MXKit.getInstance().getKitConfiguration().getServerHost();
            if (!TextUtils.isEmpty(url)) {
                if (!url.startsWith("http")) {
                    url = server + url;
                }
            }
        } else {
            url = realUrl;
        }
        URL serverUrl = null;
        try {
            serverUrl = new URL(url);
        } catch (Exception e) {
            MXLog.e("mx_app_warning", e);
        }
        return serverUrl;
    }

    /**
     * Only sets the flag; the queue, the worker threads and the chunk loop stop at their next
     * check.
     */
    public void cancel() {
        cancelled = true;
    }

    /**
     * The list order is the priority, and each call starts at most one upload.
     */
    protected void processQueue() {
        if (cancelled) {
            return;
        }
        // When every task is completed or paused, onComplete receives the first paused task, or
        // null if none is paused.
        if (isAllComplete()) {
            UploadChunker activeTask = findActiveTask();
            listener.onComplete(activeTask);
            return;
        }
        for (UploadChunker task : tasks) {
            if (task.getState() == UploadChunker.STATE_COMPLETED) {
                continue;
            }
            // loadNextChunk runs on each task reached that is not completed, and may itself mark
            // the task complete.
            task.loadNextChunk();
            if (task.isComplete() || task.getState() == UploadChunker.STATE_COMPLETED) {
                task.setState(UploadChunker.STATE_COMPLETED);
                // onComplete can fire here and again on a later call, since a task completed
                // inside this loop does not stop the scan.
                if (isAllComplete()) {
                    listener.onComplete(task);
                }
                continue;
            }
            if (task.getState() == UploadChunker.STATE_PAUSED || task.getState() == UploadChunker.STATE_FAILED) {
                continue;
            }
            startAsyncUpload(task);
            break;
        }

    }


    /**
     * Returns the first PAUSED task in list order, or null.
     */
    protected UploadChunker findActiveTask() {
        for (UploadChunker task : tasks) {
            if (task.getState() == UploadChunker.STATE_PAUSED) {
                return task;
            }
        }
        return null;
    }

    /**
     * Sums end offsets over sums of sizes: 500 uploaded of two 1000-byte tasks gives 50000 / 2000
     * = 25.
     */
    public int getProgress() {
        long uploaded = 0;
        long totalSize = 0;
        for (UploadChunker chunk : tasks) {
            uploaded += chunk.getEndOffset();
            totalSize += chunk.getTotalSize();
        }
        // The early return also covers an empty list, where both sums are zero.
        if (uploaded == 0) {
            return 0;
        }
        return (int) (uploaded * 100 / totalSize);
    }

    /**
     * Counts tasks that are completed by state or by isComplete, e.g. 2 of 5 gives "2/5".
     */
    public String getProgressText() {
        int finished = 0;
        String progressText = "";
        for (UploadChunker task : tasks) {
            if (task.getState() == UploadChunker.STATE_COMPLETED || task.isComplete()) {
                finished++;
            }
        }
        if (finished < tasks.size()) {
            progressText = finished + "/" + tasks.size();
        } else {
            progressText = tasks.size() + "/" + tasks.size();
        }
        return progressText;
    }

    /**
     * Any earlier AsyncTask is cancelled so that the field holds only the newest one, which
     * uploadFile cancels on error.
     */
    protected void startAsyncUpload(UploadChunker task) {
        if (cancelled) {
            return;
        }
        if (uploadTask != null) {
            uploadTask.cancel(true);
            uploadTask = null;
        }
        listener.onProgress(task);
        uploadTask = new UploadTask();
        uploadTask.execute(task);
    }

    /**
     * PAUSED counts as done here, so a list of only paused or completed tasks is treated as
     * finished; an empty list is also finished.
     */
    protected boolean isAllComplete() {
        for (UploadChunker task : tasks) {
            if (task.getState() != UploadChunker.STATE_COMPLETED && task.getState() != UploadChunker.STATE_PAUSED) {
                return false;
            }
        }
        return true;
    }

    /**
     * In the default path, doInBackground returns soon, because upload starts its own thread for
     * the transfer; results arrive through the callbacks, not onPostExecute.
     */
    private class UploadTask extends AsyncTask<UploadChunker, Void, UploadChunker> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected UploadChunker doInBackground(UploadChunker... params) {
            UploadChunker task = params[0];
            upload(task);
            return null;
        }

        @Override
        protected void onPostExecute(UploadChunker task) {

        }
    }

    /**
     * Read in uploadFile when the request headers are built.
     */
    private boolean testMode = false;

    public void setTestMode(boolean testMode) {
        this.testMode = testMode;
    }


}
