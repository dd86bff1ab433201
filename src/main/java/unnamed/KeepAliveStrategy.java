package unnamed;

import org.apache.http.HttpResponse;
import org.apache.http.conn.ConnectionKeepAliveStrategy;
import org.apache.http.protocol.HttpContext;

/**
 * Keep-alive strategy for HTTP connections: connections are kept alive
 * for a fixed three minutes.
 */
final class KeepAliveStrategy implements ConnectionKeepAliveStrategy {
    final com.alipay.android.phone.mrpc.core.d client;

    /**
     * Creates a strategy instance.
     *
     * @param client The client this strategy belongs to.
     */
    KeepAliveStrategy(final com.alipay.android.phone.mrpc.core.d client) {
        this.client = client;
    }

    @Override
    public final long getKeepAliveDuration(final HttpResponse response, final HttpContext context) {
        // 180 * 1000L = 180000 ms. The response and context are ignored, so every connection gets
        // the same duration.
        return 180 * 1000L;
    }
}
