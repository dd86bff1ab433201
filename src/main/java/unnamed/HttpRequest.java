package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

/**
 * One RPC request for the transport (SyncRpcCall builds it): the URL, the body with its content
 * type, whether to gzip it, the headers, and tags the transport reads (id, operationType, gzip).
 */
public class HttpRequest {
    protected final String url;
    protected byte[] body;
    protected String contentType;
    protected boolean gzip;
    protected final List<Header> headers = new ArrayList<>();
    protected final Map<String, String> tags = new HashMap<>();

    public HttpRequest(String url) {
        this.url = url;
    }

    public void setBody(byte[] body) {
        this.body = body;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void setGzip(boolean gzip) {
        this.gzip = gzip;
    }

    public void addHeader(Header header) {
        headers.add(header);
    }

    public void addTag(String key, String value) {
        tags.put(key, value);
    }

    @Override
    public String toString() {
        return "HttpRequest{url=" + url + ", tags=" + tags + "}";
    }
}
