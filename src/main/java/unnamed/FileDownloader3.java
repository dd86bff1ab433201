package unnamed;

import android.content.Context;

import com.welbefen.kit.internal.core.MXMethod;

import java.util.Map;

/**
 * Downloads a URL into the download root, with a notification, unless a stored record of the same
 * URL still has its file (then onDuplicate). It is NotifyingFileDownloader under the name its
 * callers use; a request builder lends its method and headers to the connection.
 */
public class FileDownloader3 extends NotifyingFileDownloader {

    /** Hears progress (bytes or percent, total -1 when unknown), the file, a duplicate or an error. */
    public interface DownloadListener extends NotifyingFileDownloader.DownloadListener {
    }

    public FileDownloader3(Context context, String url, String cookie) {
        super(context, url, cookie);
    }

    public FileDownloader3(Context context, String url, String cookie, final RequestBuilder2 requestBuilder) {
        super(context, url, cookie, requestBuilder == null ? null : new DownloadRequestParams() {
            @Override
            public MXMethod getMethod() {
                return requestBuilder.getMethod();
            }

            @Override
            public Map<String, String> getHeaders() {
                return requestBuilder.getHeaders();
            }
        });
    }

    public void startDownload() {
        startDownloading();
    }
}
