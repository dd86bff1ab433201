/*
 * Receives a download's start, its finished file, or the error that ended it.
 */
package unnamed;

import java.io.File;

public interface DownloadCallback {
    void onError(Throwable throwable);

    void onStart();

    void onSuccess(File file);
}
