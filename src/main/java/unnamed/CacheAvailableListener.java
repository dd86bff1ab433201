package unnamed;

import java.io.File;

/**
 * Told how much of a streamed file the local cache already holds.
 */
public interface CacheAvailableListener {

    void onCacheAvailable(File cacheFile, String url, int percentsAvailable);
}
