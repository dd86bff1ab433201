package unnamed;

import com.welbefen.client.http.HttpMethod;
import com.welbefen.client.http.Interface;

import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

/**
 * One request of the client to its server: the method, the server path (Interface), and the
 * optional query parameters and headers. ServiceRequestExecutor sends it.
 */
public class ServiceRequestBuilder {
    private List<NameValuePair> params;
    private Map<String, String> headers;
    private HttpMethod method = HttpMethod.GET;
    private Interface anInterface;

    public List<NameValuePair> getParams() {
        return params;
    }

    public void setParams(List<NameValuePair> params) {
        this.params = params;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public HttpMethod getMethod() {
        return method;
    }

    public void setMethod(HttpMethod method) {
        this.method = method;
    }

    public Interface getInterface() {
        return anInterface;
    }

    public void setInterface(Interface anInterface) {
        this.anInterface = anInterface;
    }
}
