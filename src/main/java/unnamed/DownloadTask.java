/*
 * Downloads one file over HTTP on a background thread into a temporary file beside its target,
 * then renames it into place and reports progress and outcome to an optional listener. The
 * constructor resolves both paths inside the given directory. onPreExecute records the start time,
 * and doInBackground calls download, which sends an authenticated GET, turns some status codes
 * into errors, checks free space and may repeat the request with a Range header to append to a
 * partial file. copyStream writes through ProgressFile, whose counts reach onProgressUpdate on the
 * UI thread to update size, percent, speed and a timeout cancel. onPostExecute checks the file
 * length and calls either finishDownload or errorDownload.
 */
package unnamed;

import android.accounts.NetworkErrorException;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.api.ErrorHandler;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.FilePO;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.UserToken;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.internal.core.downloader.DownloadException;
import com.welbefen.kit.utils.logutils.HttpLog;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.util.EntityUtils;

/**
 * 下载任务
 */
public class DownloadTask extends AsyncTask<Void, Integer, Long> {

    /**
     * 下载的参数*
     */
    private Context context;

    /**
     * Supplies the file name used to build both paths and the URL that is fetched; on success
     * onPostExecute stores the final file's canonical path back into it.
     */
    private FilePO file; // 待下载的文件的信息

    /**
     * Optional receiver of lifecycle callbacks; every call site checks it for null, and its
     * timeout() value is what onProgressUpdate compares elapsed time against before cancelling the
     * task.
     */
    private DownloadListener listener;

    /**
     * Set only by doInBackground when download throws; onPostExecute treats any non-null value as
     * failure and passes it to errorDownload, where it can also be null if the failure came from
     * the length check.
     */
    private MXError error = null;

    /**
     * Only stored and returned by the accessors; download decides whether to append from whether
     * the temporary file exists.
     */
    private boolean resumable = true;

    /**
     * True when the target file was already on disk at construction; doInBackground then returns
     * its length without any request, and onPostExecute reports it as finished.
     */
    private boolean localFileExists = false;

    private File localFile;

    /**
     * Holds the partial download, named as the file name plus TEMP_SUFFIX in the same directory;
     * it becomes localFile only by renaming once its length matches the expected total.
     */
    private File tempFile;

    /**
     * Whole percent from 0 to 100 computed in onProgressUpdate; stays 0 while the total size is
     * unknown or zero.
     */
    public long getProgressPercent() {
        return progressPercent;
    }

    public void setResumable(boolean resumable) {
        this.resumable = resumable;
    }

    /**
     * Total bytes of the file on disk so far: bytes present before a ranged request plus bytes
     * written this session, e.g. 4096 + 8192 = 12288.
     */
    public long getDownloadedBytes() {
        return sessionBytes + resumeOffset;
    }

    public FilePO getFile() {
        return file;
    }

    public long getSpeed() {
        return speed;
    }

    /**
     * Runs on the worker thread and returns the existing local file's length, the byte count from
     * download, or -1 after any exception, in which case error carries the reason for
     * onPostExecute.
     */
    @Override
    protected Long doInBackground(Void... params) {
        long result = -1;

        if (localFileExists && localFile != null) {
            MXLog.log("error", "[DownloadTask][doInBackground] local file exist and return! {} ", localFile.length());
            return localFile.length();
        }
        String server_url = file.getDownload_url();
        // URLs not starting with "http", which also covers "https", are taken as server-relative,
        // e.g. "/files/7" becomes the configured host followed by "/files/7".
        if (!server_url.startsWith("http")) {
            server_url = MXKit.getInstance().getKitConfiguration()
                    .getServerHost() + server_url;
        }
        try {
            result = download(server_url);
        } catch (Exception e) {
            MXLog.log("error", "[DownloadTask][doInBackground] error {} ", e);
            // For names longer than 100 characters the exception is replaced by a fixed localized
            // not-supported message instead of being mapped by ErrorHandler.
            if (file != null
                    && !TextUtils.isEmpty(file.getName())
                    && file.getName().length() > 100) {
                MXError mxError = new MXError();
                mxError.setMessage(context
                        .getString(R.string.mx_toast_file_not_support_download));
                error = mxError;
            } else {
                error = ErrorHandler.handleException(context, null, e);
                MXLog.e("mx_app_warning", e);
            }
        } finally {
            // Runs on success and failure alike; copyStream closes httpClient and sets it to null
            // itself, so this close only applies when download stopped before copying.
            if (httpClient != null) {
                httpClient.close();
            }
            if (outputFile != null) {
                try {
                    outputFile.close();
                } catch (IOException e) {
                    MXLog.log("error", "[DownloadTask][doInBackground] close error {} ", e);
                }
            }

            // After cancellation AsyncTask calls onCancelled instead of onPostExecute, so this is
            // where the listener hears of a cancel during the background work.
            if (isCancelled()) {
                MXLog.log("error", "[DownloadTask][doInBackground] cancel");
                MXLog.v(TAG, "Download cancel " + (error != null ? error.getMessage() : null));
                if (listener != null) {
                    listener.cancelDownload(this);
                }
            }
        }
        return result;
    }

    /**
     * RandomAccessFile that counts the bytes written through it and publishes the running count
     * after every write; onProgressUpdate reads that single value as sessionBytes.
     */
    private final class ProgressFile extends RandomAccessFile {
        private int writtenBytes = 0;

        public ProgressFile(File file, String mode)
                throws FileNotFoundException {
            super(file, mode);
        }

        @Override
        public void write(byte[] buffer, int offset, int length) throws IOException {
            super.write(buffer, offset, length);
            // Starts at 0 for each instance, so it excludes the resumeOffset bytes already in the
            // file; e.g. three 8192-byte writes publish 8192, 16384 and 24576.
            writtenBytes += length;
            publishProgress(writtenBytes);
        }
    }

    public long getResumeOffset() {
        return resumeOffset;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public long getElapsedTime() {
        return elapsedTime;
    }

    public String getDownloadUrl() {
        return file.getDownload_url();
    }

    public boolean isResumable() {
        return resumable;
    }

    /**
     * Runs on the UI thread before doInBackground; startTime is the base for elapsedTime, speed,
     * the listener timeout and the request duration logged in download.
     */
    @Override
    protected void onPreExecute() {
        startTime = System.currentTimeMillis();
        if (listener != null) {
            listener.preDownload(this);
        }
    }

    /**
     * Checks in order: a pre-existing file is reported finished; a -1 result or a stored error is
     * reported as failure; a temp file whose length differs from a known total is deleted and
     * reported as failure; otherwise the temp file is renamed and reported finished.
     */
    @Override
    protected void onPostExecute(Long result) {
        MXLog.i(TAG, "[onPostExecute]result:" + result);
        if (tempFile != null) {
            MXLog.i(TAG, "isLocalFileExist=" + localFileExists + "====file==" + localFile + "===tempFile length===" + tempFile.length() + "====");
        }
        if (localFileExists && localFile != null && listener != null) {
            try {
                // getCanonicalPath can throw IOException, which turns into an errorDownload call
                // instead of finishDownload.
                file.setLocal_file_path(localFile.getCanonicalPath());
                listener.finishDownload(this);
            } catch (Exception e) {
                MXLog.log("error", "[DownloadTask][onPostExecute] #1 e {} ", e);
                if (listener != null) {
                    listener.errorDownload(this, error);
                }
            }
            return;
        }
        if (result.longValue() == -1 || error != null) {
            if (error != null) MXLog.v(TAG, "Download failed " + error.getMessage());
            if (error != null) MXLog.log("error", "[DownloadTask][onPostExecute] #2 e {} ", error.getMessage());
            if (listener != null) {
                listener.errorDownload(this, error);
            }
            return;
        }
        // Skipped when totalSize is zero or negative; e.g. a total of 10000 with 9000 bytes on
        // disk deletes the temp file, so the next attempt starts from the beginning.
        if (totalSize > 0 && tempFile.length() != totalSize) {
            tempFile.delete();
            if (error != null) MXLog.log("error", "[DownloadTask][onPostExecute] #3 e {} ", error.getMessage());
            if (listener != null) {
                listener.errorDownload(this, error);
            }
            return;
        }
        // Moves the completed temporary file to the final name in the same directory.
        tempFile.renameTo(localFile);

        if (listener != null) {
            try {
                file.setLocal_file_path(localFile.getCanonicalPath());
                listener.finishDownload(this);
            } catch (Exception e) {
                if (error != null) MXLog.log("error", "[DownloadTask][onPostExecute] #4 e {} ", error.getMessage());
                if (listener != null) {
                    listener.errorDownload(this, error);
                }
            }
        }
    }

    /**
     * Two argument forms arrive here: two values (0, totalSize), posted once by download before
     * copying, and one value, the session byte count, posted by ProgressFile after each write.
     */
    @Override
    protected void onProgressUpdate(Integer... values) {
        if (isCancelled()) {
            MXLog.log("error", "[DownloadTask][onProgressUpdate] isCancelled");
            return;
        }

        if (values.length > 1) {
            // Initially fill in the total size for the file
            totalSize = values[1].intValue();
        } else {
            elapsedTime = System.currentTimeMillis() - startTime;
            sessionBytes = (long) values[0].intValue();
            if (totalSize <= 0) {
                progressPercent = 0;
            } else {
                // Includes bytes already on disk: resumeOffset 4000, sessionBytes 1000 and
                // totalSize 10000 give 100 * 5000 / 10000 = 50.
                progressPercent =
                        ((100 * (resumeOffset + sessionBytes)) / totalSize);
            }

            // Integer bytes per millisecond for this session only, e.g. 8192 bytes after 2000 ms
            // gives 4.
            speed = sessionBytes / elapsedTime;

            if (listener != null) {
                listener.updateProcess(this);
                // Once the time since onPreExecute passes the listener's timeout, the task cancels
                // itself; the copy loop in copyStream sees isCancelled and stops reading.
                if (elapsedTime > listener.timeout()
                        && getStatus() == Status.RUNNING) {
                    MXLog.log("error", "[DownloadTask][onProgressUpdate] cancel");
                    super.cancel(true);
                    listener.cancelDownload(this);

                }
            }
        }
    }

    /**
     * Wall-clock time from onPreExecute; the local variable of the same name in copyStream is a
     * separate stall timer.
     */
    private long startTime;

    private long elapsedTime;

    /**
     * 表征开始下载的位置, 例如已经下载的部分内容则offset应该=已经下载的内容的大小<br/>
     * / 服务端/本地文件必须和其对应才行*
     */
    private long resumeOffset = 0;

    /**
     * 此次下载的内容的大小*
     */
    private long sessionBytes = 0;

    /**
     * 文件的总大小, 在第一次传送头部时可以得知*
     */
    private long totalSize;

    /**
     * 进度的百分比*
     */
    private long progressPercent;

    /**
     * 文件的下载速度*
     */
    private long speed;

    /**
     * 文件的配置相关Start*
     */
    private static final int BUFFER_SIZE = 1024 * 8;
    private static final String TAG = "DownloadTask";
    private static final boolean LOG_ENABLED = true;

    /**
     * request, response and httpClient are shared between download, copyStream and the finally
     * block of doInBackground; copyStream sets httpClient to null after closing it.
     */
    private HttpGet request;

    private HttpResponse response;

    private HttpClientHelper httpClient;

    /**
     * Milliseconds that copyStream allows while speed and sessionBytes both stay 0, before failing
     * with ConnectTimeoutException.
     */
    public static final int TIMEOUT = 30 * 1000;// 30 seconds

    public static final String TEMP_SUFFIX = ".tmp";

    /**
     * Holds the ProgressFile created in download so that doInBackground can close it even when
     * copying throws.
     */
    private RandomAccessFile outputFile;

    /**
     * @param file    需要下载的文件
     */
    public DownloadTask(Context context, FilePO file, String localDir) {
        // Same as the four-argument constructor, with no listener.
        this(context, file, localDir, null);
    }

    /**
     * Builds both paths under localDir from the file name; if either resolves outside localDir,
     * e.g. for a name like "../x", both are set to null. A null file or name is caught as
     * NullPointerException and logged.
     */
    public DownloadTask(Context context, FilePO file, String localDir, DownloadListener listener) {
        this.file = file;
        this.context = context;
        this.listener = listener;
        try {
            String filename = file.getName();
            localFile = new File(localDir, filename);
            if (localFile.exists()) {
                localFileExists = true;
            }
            tempFile = new File(localDir, filename + TEMP_SUFFIX);
            if (!isInsideDir(localDir, localFile) || !isInsideDir(localDir, tempFile)) {
                MXLog.log("error", "[DownloadTask] file name outside download dir {} ", filename);
                localFile = null;
                tempFile = null;
                localFileExists = false;
            }
        } catch (NullPointerException e) {
            MXLog.e("error", "file name is null: " + e);
            MXLog.log("error", "[DownloadTask] error {} ", e);
            localFileExists = false;
        }

    }

    /**
     * Compares canonical paths, so ".." and symbolic links are resolved first; appending the
     * separator makes "/data/dl" reject "/data/dl2/x". Any IOException counts as outside.
     */
    private static boolean isInsideDir(String dir, File child) {
        try {
            String base = new File(dir, ".").getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base += File.separator;
            }
            return child.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Returns the bytes copied in this session, or totalSize when the target already has that
     * size; only status codes 400, 401, 403 and 404 become DownloadException here, using the
     * response body or a localized message when the body is empty.
     */
    private long download(final String server_url)
            throws NetworkErrorException, IOException,
            DownloadException  {
        if (!NetworkUtils.isNetworkConnected(context)) {
            MXLog.log("error", "[DownloadTask][download] Network blocked.");
            throw new NetworkErrorException("Network blocked.");
        }
        String userAgent = MXKit.getInstance().getUseragent();

        httpClient = HttpClientHelper.newInstance(
                userAgent, context);

        request = new HttpGet(server_url);
        UserAccount mxUser = MXCacheManager.getInstance()
                .getCurrentUser();
        UserToken userToken = MXPreferenceEngine.getInstance(context)
                .getUserToken();
        // Authorization, network, domain, language and extra headers are added only when both a
        // current user and a stored token exist.
        if (mxUser != null && userToken != null) {
            if (userToken.getAccess_token() != null
                    && !"".equals(userToken.getAccess_token())) {
                request.addHeader("AUTHORIZATION", "Bearer " + userToken.getAccess_token());
            }
            int network_id = mxUser.getCurrentIdentity().getNetwork_id();
            request.addHeader("NETWORK-ID", String.valueOf(network_id));
            int domain_id = MXKit.getInstance().getCurrentDomainId(context);
            if (domain_id > 0) {
                request.addHeader("DOMAIN-ID", String.valueOf(domain_id));
            }
            request.addHeader("Content-Type",
                    "application/x-www-form-urlencoded");
            String languageTag = WindowUtils.getLanguage(context);
            if (!TextUtils.isEmpty(languageTag)) {
                request.addHeader("Accept-Language", languageTag);
            }
            // add custom headers here
            Map<String, String> customHeaderMap = new HashMap<String, String>();
            // The third-network headers are put after the custom ones, so on a duplicate key the
            // third-network value wins.
            customHeaderMap.putAll(MXKit.getInstance().getCustomHeaders(server_url));
            customHeaderMap.putAll(MXKit.getInstance().getThirdNetworkHeaders(network_id, server_url));
            if (customHeaderMap.size() > 0) {
                Iterator<Map.Entry<String, String>> entries = customHeaderMap.entrySet().iterator();
                while (entries.hasNext()) {
                    Map.Entry<String, String> entry = entries.next();
                    String key = entry.getKey();
                    String value = entry.getValue();
                    request.addHeader(key, value);
                }
            }
            // add third headers here
            if (MXKit.getInstance().getKitConfiguration().isVpnEnable(context)) {
                HashMap<String, String> headers = MXKit.getInstance().getThirdHeaders(network_id, server_url);
                if (server_url.startsWith("https") && headers != null
                        && headers.size() > 0) {
                    Iterator<Map.Entry<String, String>> entries = headers
                            .entrySet().iterator();
                    while (entries.hasNext()) {
                        Map.Entry<String, String> entry = entries.next();
                        String key = entry.getKey();
                        String value = entry.getValue();
                        request.addHeader(key, value);
                    }
                } else {
                    MXKit.getInstance().setProxyHeaders(headers);
                }
            }
        }
        response = httpClient.execute(request);
        int statusCode = response.getStatusLine().getStatusCode();
        // Time elapsed since the task started
        double spentTime = System.currentTimeMillis() - startTime;
        // The logged duration is measured from onPreExecute, so it covers the whole task so far
        // and not this request alone.
        HttpLogger.logHttpExchange(TAG, request, httpClient.getParams(), response, null, spentTime);
        if (statusCode == 404) {
            String errorMsg = EntityUtils.toString(response
                    .getEntity());
            MXLog.log("error", "[DownloadTask][download] download 404 {} ", errorMsg);
            if (!TextUtils.isEmpty(errorMsg)) {
                throw new DownloadException(errorMsg);
            } else {
                throw new DownloadException(
                        context.getString(R.string.mx_file_download_error_404));
            }
        } else if (statusCode == 400) {
            String errorMsg = EntityUtils.toString(response
                    .getEntity());
            MXLog.log("error", "[DownloadTask][download] download 400 {} ", errorMsg);
            if (!TextUtils.isEmpty(errorMsg)) {
                throw new DownloadException(errorMsg);
            } else {
                throw new DownloadException(
                        context.getString(R.string.mx_file_download_error_400));
            }
        } else if (statusCode == 401) {
            String errorMsg = EntityUtils.toString(response
                    .getEntity());
            MXLog.log("error", "[DownloadTask][download] download 401 {} ", errorMsg);
            if (!TextUtils.isEmpty(errorMsg)) {
                throw new DownloadException(errorMsg);
            } else {
                throw new DownloadException(
                        context.getString(R.string.mx_file_download_error_401));
            }
        } else if (statusCode == 403) {
            String errorMsg = EntityUtils.toString(response
                    .getEntity());
            MXLog.log("error", "[DownloadTask][download] download 403 {} ", errorMsg);
            if (!TextUtils.isEmpty(errorMsg)) {
                throw new DownloadException(errorMsg);
            } else {
                throw new DownloadException(
                        context.getString(R.string.mx_file_download_error_403));
            }
        }
        // Content length of the first, unranged response, i.e. the full file size; Apache
        // HttpEntity reports a negative value when the length is unknown.
        totalSize = response.getEntity().getContentLength();
        MXLog.v(TAG, "totalSize: " + totalSize);

        // Skips copying when the target already has exactly the reported size.
        if (localFile.exists() && (totalSize == localFile.length())) {
            MXLog.v(TAG, "Output file already exists. Skipping download.");
            MXLog.log("error", "[DownloadTask][download] Output file already exists. Skipping download.");
            return totalSize;
        }

        // An existing temp file causes a second request with a Range header starting at its
        // length, e.g. 4096 bytes gives "bytes=4096-", and resumeOffset records those bytes; the
        // first client is closed and replaced before sending.
        if (tempFile.exists()) {
            request.addHeader("Range", "bytes=" + tempFile.length() + "-");
            resumeOffset = tempFile.length();

            // Rebuild the http client since we are starting a new http request
            httpClient.close();
            httpClient = HttpClientHelper.newInstance(
                    userAgent, context);

            HttpLog.logHttpCRequest(TAG, request, httpClient.getParams());
            response = httpClient.execute(request);
            HttpLogger.logHttpExchange(TAG, request, httpClient.getParams(), response, null, -1);
            MXLog.v(TAG, "File is not complete, download now.");
            MXLog.v(TAG, "File length:" + tempFile.length() + " totalSize:"
                    + totalSize);
            MXLog.log("error", "[DownloadTask][download] file length {} and total size {} ", tempFile.getPath(),
                    totalSize);
        }

        // Only the missing part must fit: a 10 MB total with 4 MB already in the temp file needs 6
        // MB of free storage.
        long storageSize = FileDeleter.getAvailableStorage();
        long diff = totalSize - tempFile.length();

        if (diff > storageSize) {
            // Insufficient space on external media
            MXLog.log("error", "[DownloadTask][download] SD card no memory.");
            throw new DownloadException(
                    "SD card no memory.");
        }

        // Create the output file (append)
        outputFile = new ProgressFile(tempFile, "rw");
        // Handle the response entity and incrementally write the content to
        // the output file
        publishProgress(0, (int) totalSize);

        // The temp file was opened in "rw" mode, which keeps existing content, and the (0,
        // totalSize) progress call lets onProgressUpdate set the size before copying starts.
        InputStream inputStream = response.getEntity().getContent();
        int read = copyStream(inputStream, outputFile);

        // Ensure the file is complete
        if (resumeOffset + read != totalSize && totalSize != -1 && isCancelled()) {
            MXLog.log("error", "[DownloadTask][download] Download incomplete: "
                    + read + " != " + totalSize);
            throw new IOException("Download incomplete: "
                    + read + " != " + totalSize);
        }
        // doInBackground treats any value except -1 as success; onPostExecute then decides by
        // comparing the temp file length with totalSize.
        return read;
    }

    /**
     * Copies in BUFFER_SIZE chunks, appending at the end of the file, until end of stream or
     * cancellation; returns -1 without copying if either argument is null, otherwise the bytes
     * copied in this call.
     */
    private int copyStream(InputStream inputStream, RandomAccessFile outputFile)
            throws IOException,
            NetworkErrorException {
        if (inputStream == null || outputFile == null) {
            MXLog.log("error", "[DownloadTask][copy] input or out is empty and return!");
            return -1;
        }
        byte[] buffer = new byte[BUFFER_SIZE];
        InputStream input = new BufferedInputStream(inputStream, BUFFER_SIZE);
        int read = 0;
        long startTime = -1;
        MXLog.v(TAG, "length" + outputFile.length());
        try {
            // Append after any previously downloaded data
            outputFile.seek(outputFile.length());
            int bufferSize = -1;
            while (!isCancelled()
                    && (bufferSize = input.read(buffer, 0, BUFFER_SIZE)) != -1) {
                MXLog.v(TAG, "write length " + bufferSize);
                outputFile.write(buffer, 0, bufferSize);
                read += bufferSize;

                // Connectivity is checked after every chunk, so losing the network aborts the copy
                // with NetworkErrorException.
                if (!NetworkUtils.isNetworkConnected(context)) {
                    MXLog.log("error", "[DownloadTask][copy] Network blocked.");
                    throw new NetworkErrorException("Network blocked.");
                }
                // speed and sessionBytes are updated on the UI thread from progress; if no bytes
                // are seen for longer than TIMEOUT, the copy fails as a timeout.
                if (speed == 0 && sessionBytes == 0) {
                    // A startTime of -1 means the stall timer is not running.
                    if (startTime < 0) {
                        startTime = System.currentTimeMillis();
                    } else {
                        if (System.currentTimeMillis() - startTime > TIMEOUT) {
                            MXLog.log("error", "[DownloadTask][copy] connection time out.");
                            throw new ConnectTimeoutException("connection time out.");
                        }
                    }

                } else {
                    // Data is flowing again, restart the stall timer
                    startTime = -1;
                }
            }
        } finally {
            // Closes client, file and both streams whatever happened in the loop; setting
            // httpClient to null keeps the finally block of doInBackground from closing it again.
            httpClient.close();
            httpClient = null;
            outputFile.close();
            input.close();
            inputStream.close();
        }
        return read;
    }
}
