package unnamed;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import okhttp3.Response;

/**
 * Callbacks of a server-sent-events stream (CardSseManager overrides those it needs; the others
 * do nothing).
 */
public abstract class EventSourceListener {

    public void onOpen(@NonNull EventSource eventSource) {
    }

    public void onEvent(@NonNull EventSource eventSource, @Nullable String id, @Nullable String type, @NonNull String data) {
    }

    public void onClosed(@NonNull EventSource eventSource, @NonNull Response response) {
    }

    public void onFailure(@NonNull EventSource eventSource, @Nullable Throwable t, @Nullable Response response) {
    }
}
