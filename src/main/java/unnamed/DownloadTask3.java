/*
 * Plain mutable holder for one download's settings, file location, cache key and progress state;
 * status and count start at zero.
 */
package unnamed;

public final class DownloadTask3 {
    public Cipher2 config;
    public CipherChain responseHandler;
    public String path;
    public String name;
    public int status = 0;
    public int count = 0;
    public long lastModified;
    public String cacheKey;
    public ProgressListener progressListener;
}
