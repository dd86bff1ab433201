package unnamed;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Single method that opens a URL. Failures surface as IOException.
 */
public interface UrlOpener {

    /** Opens a connection to the given URL. */
    HttpURLConnection open(URL url) throws IOException;
}
