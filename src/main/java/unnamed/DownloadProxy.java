/*
 * Maps media URLs to cache files named by the hex MD5 of the URL and fills that cache on
 * background threads. register adds a listener and starts at most one download per URL at a time,
 * tracked in the caching set. cache writes to a ".download" file and renames it to the final name
 * only after the whole body is read, so a file under the final name is complete. Listeners are
 * shared by all URLs, and each hears every URL that finishes.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps streamed media in a cache folder, one file per URL named by the URL's MD5. A URL that is
 * fully cached is answered with its "file://" address, any other with the URL itself, so the
 * player streams it. Registering for a URL caches it in the background and tells the listener
 * when the file is complete.
 */
public class DownloadProxy {

    /**
     * The partial file has a different name, so getCachedPath never sees a download in progress.
     */
    private static final String TEMP_SUFFIX = ".download";

    private final File cacheDirectory;
    /**
     * Copy-on-write lets download threads walk the list while callers register and unregister.
     */
    private final List<CacheAvailableListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * URLs being downloaded now; every access synchronizes on the set itself.
     */
    private final Set<String> caching = new HashSet<>();

    private DownloadProxy(File cacheDirectory) {
        this.cacheDirectory = cacheDirectory;
    }

    public static class Builder {
        private final Context context;
        private File cacheDirectory;

        public Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        public Builder cacheDirectory(File cacheDirectory) {
            this.cacheDirectory = cacheDirectory;
            return this;
        }

        public DownloadProxy build() {
            // Without an explicit directory, files go to "videoCache" under the app's cache
            // directory.
            File dir = cacheDirectory != null ? cacheDirectory : new File(context.getCacheDir(), "videoCache");
            return new DownloadProxy(dir);
        }
    }

    private File cacheFile(String url) {
        String name;
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
            // %032x pads the unsigned digest to 32 hex digits, so leading zero bytes keep the name
            // at full length.
            name = String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            // If MD5 or UTF-8 is unavailable, the URL's hashCode names the file instead.
            name = String.valueOf(url.hashCode());
        }
        return new File(cacheDirectory, name);
    }

    /** The path of the fully cached file of the URL, or null. */
    public String getCachedPath(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        File file = cacheFile(url);
        // Only the final name counts, so a URL whose download is still running is not cached yet.
        return file.exists() ? file.getAbsolutePath() : null;
    }

    /** "file://" and the cached file when the URL is fully cached, else the URL. */
    public String getProxyUrl(String url) {
        String path = getCachedPath(url);
        return path != null ? "file://" + path : url;
    }

    public String getLocalUrl(String url) {
        return getProxyUrl(url);
    }

    public void register(CacheAvailableListener listener, String url) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
        // Empty, local and already cached URLs start no download, but the listener has still been
        // added above.
        if (TextUtils.isEmpty(url) || url.startsWith("file://") || getCachedPath(url) != null) {
            return;
        }
        synchronized (caching) {
            // add returns false when the URL is already downloading, so a second register starts
            // no second thread.
            if (!caching.add(url)) {
                return;
            }
        }
        new Thread(() -> cache(url), "media-cache").start();
    }

    public void unregister(CacheAvailableListener listener) {
        listeners.remove(listener);
    }

    private void cache(String url) {
        File target = cacheFile(url);
        File temp = new File(cacheDirectory, target.getName() + TEMP_SUFFIX);
        HttpURLConnection connection = null;
        try {
            if (!cacheDirectory.exists()) {
                cacheDirectory.mkdirs();
            }
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Any status other than 200 caches nothing.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return;
            }
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(temp)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
            // Listeners hear of the file only when the rename onto the final name succeeds.
            if (temp.renameTo(target)) {
                for (CacheAvailableListener listener : listeners) {
                    // Progress is always 100 because listeners are only told of complete files.
                    listener.onCacheAvailable(target, url, 100);
                }
            }
        } catch (Exception e) {
            MXLog.e("mx_app_warning", e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            // Deleting the temp file removes partial data after an error; after a successful
            // rename it no longer exists.
            temp.delete();
            synchronized (caching) {
                // Freeing the URL lets a later register try again, for example after a failed
                // download.
                caching.remove(url);
            }
        }
    }
}
