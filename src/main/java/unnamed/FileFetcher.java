package unnamed;

import android.content.Context;

/**
 * Fetches a file by a request (RequestTask2 sends it) and tells a FetchCallback where the file
 * landed.
 */
public class FileFetcher {

    final Context context;

    public FileFetcher(Context context) {
        this.context = context;
    }

    /** Told the fetched file's path and the result code (0: done; otherwise the path is empty). */
    public interface FetchCallback {
        void onResult(String path, int code);
    }
}
