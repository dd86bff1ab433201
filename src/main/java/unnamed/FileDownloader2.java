/*
 * Downloads a URL into directory/fileName and reports whole-number percentage progress to a
 * listener. start checks that external storage is mounted, then calls download. prepareDownload
 * opens the connection, requires HTTP 200, recreates the target file and records the content
 * length. copyStream then copies the body in 1 KB reads, and closeStreams runs afterwards in a
 * finally block. Streams, counters and the size flag live in fields, so each call to start
 * overwrites the previous call's state. Every IOException is logged and rethrown as
 * DownloadException.
 */
package unnamed;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.welbefen.client.R;
import com.welbefen.client.upgrade.AppUpgradeInfo;
import com.welbefen.client.upgrade.DownloadException;
import com.welbefen.kit.ContextProvider;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

public class FileDownloader2 {
    /**
     * Set by prepareDownload and read by computePercent to choose how the percentage is derived.
     */
    private boolean sizeKnown = true;
    private AppUpgradeInfo upgradeInfo;
    private long totalBytes;
    private long bytesRead;
    private long lastProgress;
    private FileOutputStream outputStream;
    private InputStream inputStream;
    private File directory;
    private String fileName;
    private File targetFile;
    private FileDownloader2.DownloadListener listener;
    private Context context;

    public FileDownloader2(Context context, AppUpgradeInfo upgradeInfo, File directory, String fileName, FileDownloader2.DownloadListener listener) {
        this.upgradeInfo = upgradeInfo;
        this.directory = directory;
        this.fileName = fileName;
        this.listener = listener;
        this.context = context;
    }

    private void setUserAgent(HttpURLConnection connection) {
        connection.setRequestProperty("User-Agent", MXKit.getInstance().getUseragent());
    }

    private HttpURLConnection openConnection(String url, String cookie) throws IOException {
        // A relative URL gets the kit's server host prepended, so "/a.apk" becomes host +
        // "/a.apk". An empty URL passes through unchanged and fails in new URL.
        if (!TextUtils.isEmpty(url) && !url.startsWith("http")) {
            url = MXKit.getInstance().getKitConfiguration().getServerHost() + url;
        }

        URL requestUrl = new URL(url);
        HttpURLConnection connection;
        if (MXKit.getInstance().getKitConfiguration().isVpnEnable(ContextProvider.getContext())) {
            connection = MXKit.getInstance().setHttpURLConnectionProxy(requestUrl);
        } else {
            connection = (HttpURLConnection) requestUrl.openConnection();
        }

        if (cookie != null && !"".equals(cookie)) {
            connection.setRequestProperty("Cookie", cookie);
        }

        // Sets only a 30-second connect timeout; reads have no timeout set here.
        connection.setConnectTimeout(30000);
        // Installs the socket factory on this HTTPS connection. A failure is
        // only logged and the request goes ahead.
        if (url.startsWith("https")) {
            try {
                TrustManager trustManager = MXAPI.getInstance(ContextProvider.getContext()).getTrustManager(ContextProvider.getContext());
                TrustManager[] trustManagers = new TrustManager[]{trustManager};
                SSLContext sslContext = SSLContext.getInstance("TLS");
                sslContext.init(null, trustManagers, null);
                if (connection instanceof HttpsURLConnection) {
                    ((HttpsURLConnection) connection).setSSLSocketFactory(new SslSocketFactoryWrapper(sslContext.getSocketFactory()));
                }
            } catch (Exception e) {
                MXLog.e("mx_app_warning", e);
            }
        }

        this.setUserAgent(connection);
        return connection;
    }

    /**
     * With a known size, 512 bytes of 2048 gives 25. With an unknown size, the upgrade info's size
     * is used if positive, so 300 of 1200 gives 25. Otherwise totalBytes is 0, so the raw byte
     * count is returned.
     */
    private long computePercent(long bytes) {
        if (!this.sizeKnown) {
            return this.upgradeInfo != null && this.upgradeInfo.getSize() > 0L ? (long) ((double) bytes * 100.0D / (double) this.upgradeInfo.getSize()) : bytes + this.totalBytes;
        } else {
            return (long) ((double) bytes * 100.0D / (double) this.totalBytes);
        }
    }

    /**
     * The output stream is flushed and closed first. The finally block still closes the input
     * stream if that throws.
     */
    private void closeStreams() throws IOException {
        try {
            this.outputStream.flush();
            this.outputStream.close();
        } finally {
            this.inputStream.close();
        }
    }

    private void prepareDownload(String url, String cookie) throws IOException, DownloadException {
        HttpURLConnection connection = this.openConnection(url, cookie);
        // A non-200 response throws an IOException with no message, so start raises a
        // DownloadException with a null message.
        if (!this.isResponseOk(connection)) {
            connection.disconnect();
            throw new IOException();
        } else {
            this.targetFile = new File(this.directory, this.fileName);
            // An existing file is deleted rather than created. FileOutputStream then creates the
            // file anew in either case.
            if (this.targetFile.exists()) {
                this.targetFile.delete();
            } else {
                this.targetFile.createNewFile();
            }

            // getContentLength returns -1 when the length is absent or too large for an int. Any
            // value of 0 or below marks the size as unknown.
            this.totalBytes = (long) connection.getContentLength();
            if (this.totalBytes > 0L) {
                this.sizeKnown = true;
            } else {
                this.totalBytes = 0L;
                this.sizeKnown = false;
            }

            this.inputStream = connection.getInputStream();
            this.outputStream = new FileOutputStream(this.targetFile);
        }
    }

    private void download(String url, String cookie) throws IOException, DownloadException {
        // prepareDownload runs outside the try, so closeStreams is reached only once both streams
        // exist.
        this.prepareDownload(url, cookie);
        try {
            this.copyStream();
        } finally {
            this.closeStreams();
        }
    }

    private boolean isResponseOk(HttpURLConnection connection) throws IOException {
        return connection.getResponseCode() == 200;
    }

    private boolean isSdCardMounted() {
        return Environment.getExternalStorageState().equals("mounted");
    }

    /**
     * Suppresses repeat calls for the same percentage, so each distinct value is reported at most
     * once in a row.
     */
    private boolean shouldReport(long progress) {
        if (this.lastProgress != progress) {
            this.lastProgress = progress;
            return true;
        } else {
            return false;
        }
    }

    private void reportProgress(long progress) {
        if (this.listener != null) {
            if (this.shouldReport(progress)) {
                // The size text is bytesRead/totalBytes, formatted by FileUtils4; with an unknown
                // size the total is 0.
                this.listener.onProgress(progress, FileUtils4.formatSize(this.bytesRead) + "/" + FileUtils4.formatSize(this.totalBytes));
            }
        }
    }

    private void copyStream() throws IOException {
        byte[] buffer = new byte[1024];
        // Resetting to -1 ensures the first computed percentage, even 0, is reported.
        this.lastProgress = -1L;
        this.bytesRead = 0L;

        int count;
        while ((count = this.inputStream.read(buffer)) != -1) {
            this.outputStream.write(buffer, 0, count);
            this.bytesRead += (long) count;
            long percent = this.computePercent(this.bytesRead);
            this.reportProgress(percent);
        }

        // After the loop count is always -1. Completion is therefore reported whenever the read
        // loop ends normally, but not when a read or write throws.
        if (count == -1 && this.listener != null) {
            this.listener.onDownloadComplete(this.targetFile.getPath());
        }

    }

    public void setListener(FileDownloader2.DownloadListener listener) {
        this.listener = listener;
    }

    /**
     * The context argument is used only for the no-storage error message, not the context stored
     * in the constructor.
     */
    public void start(Context context, String url, String cookie) throws DownloadException {
        if (!this.isSdCardMounted()) {
            throw new DownloadException(context.getString(R.string.download_error_no_sdcard));
        } else {
            try {
                this.download(url, cookie);
            } catch (MalformedURLException e) {
                MXLog.e("mx_app_warning", e);
                throw new DownloadException(e.getMessage());
            } catch (IOException e) {
                MXLog.e("mx_app_warning", e);
                throw new DownloadException(e.getMessage());
            }
        }
    }

    public interface DownloadListener {
        void onProgress(long progress, String sizeText);

        void onDownloadComplete(String path);
    }
}
