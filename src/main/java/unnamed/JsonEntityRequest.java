package unnamed;

import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;

import java.net.URI;

/**
 * A DELETE request that carries a body, which HttpDelete cannot.
 */
public class JsonEntityRequest extends HttpEntityEnclosingRequestBase {

    public JsonEntityRequest(String url) {
        setURI(URI.create(url));
    }

    @Override
    public String getMethod() {
        return "DELETE";
    }
}
