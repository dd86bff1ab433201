/*
 * Provides the endpoint URL, the Transport that sends an HttpRequest and returns its Future, the
 * headers from Params, and the gzip flag.
 */
package unnamed;

import java.util.List;
import java.util.concurrent.Future;

import org.apache.http.Header;

/**
 * Where and how RPC calls are sent.
 */
public interface RpcConfig {
    String getUrl();

    Transport getTransport();

    Params getRpcParams();

    boolean isGzip();

    interface Transport {
        Future<?> execute(HttpRequest request);
    }

    interface Params {
        List<Header> getHeaders();
    }
}
