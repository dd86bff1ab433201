package unnamed;

import okhttp3.Request;

/**
 * One open server-sent-events stream (SseClient), as its listener sees it.
 */
public interface EventSource {

    Request request();

    void cancel();
}
