/*
 * Pairs a request URL, kept in the inherited url field, with its parameter map.
 */
package unnamed;

import java.util.Map;

public class HttpRequestParams extends RequestParams {
    public Map<String, Object> params;

    public HttpRequestParams(String url, Map<String, Object> params) {
        this.url = url;
        this.params = params;
    }
}
