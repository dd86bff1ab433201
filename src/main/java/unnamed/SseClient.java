package unnamed;

import androidx.annotation.NonNull;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.BufferedSource;

/**
 * A server-sent-events stream over one OkHttp call: start opens it on the client's dispatcher,
 * and each event (the lines up to a blank line) reaches the listener as id, type and data.
 */
public class SseClient implements EventSource, Callback {

    private final Request request;
    private final EventSourceListener listener;
    private Call call;

    public SseClient(Request request, EventSourceListener listener) {
        this.request = request;
        this.listener = listener;
    }

    public void start(OkHttpClient client) {
        call = client.newCall(request.newBuilder().header("Accept", "text/event-stream").build());
        call.enqueue(this);
    }

    @Override
    public Request request() {
        return request;
    }

    @Override
    public void cancel() {
        if (call != null) {
            call.cancel();
        }
    }

    @Override
    public void onFailure(@NonNull Call call, @NonNull IOException e) {
        listener.onFailure(this, e, null);
    }

    @Override
    public void onResponse(@NonNull Call call, @NonNull Response response) {
        try (ResponseBody body = response.body()) {
            if (!response.isSuccessful() || body == null) {
                listener.onFailure(this, null, response);
                return;
            }
            listener.onOpen(this);
            BufferedSource source = body.source();
            String id = null;
            String type = null;
            StringBuilder data = null;
            String line;
            while ((line = source.readUtf8Line()) != null) {
                if (line.isEmpty()) {
                    if (data != null) {
                        listener.onEvent(this, id, type, data.toString());
                    }
                    type = null;
                    data = null;
                    continue;
                }
                if (line.startsWith(":")) {
                    continue;
                }
                int colon = line.indexOf(':');
                String field = colon < 0 ? line : line.substring(0, colon);
                String value = colon < 0 ? "" : line.substring(colon + 1);
                if (value.startsWith(" ")) {
                    value = value.substring(1);
                }
                if (field.equals("data")) {
                    data = data == null ? new StringBuilder(value) : data.append('\n').append(value);
                } else if (field.equals("event")) {
                    type = value;
                } else if (field.equals("id")) {
                    id = value;
                }
            }
            listener.onClosed(this, response);
        } catch (IOException e) {
            listener.onFailure(this, e, response);
        }
    }
}
