/*
 * Maps a host name to a URL through put, get and remove.
 */
package unnamed;

import java.net.URL;

public interface UrlStore {
    void put(String host, URL url);
    URL get(String host);
    void remove(String host);
}
