/*
 * Callback-based channel contract for named requests, listeners, topic subscribe, publish and
 * unsubscribe, and closing; results reach a Callback2 as a map from names to values.
 */
package unnamed;

import java.util.Map;

public interface MessageChannel {
    void sendRequest(String name, String data, Callback2 callback);

    void addListener(Callback2 callback);

    void removeListener(Callback2 callback);

    void close();

    void subscribe(String topic, Callback2 callback);

    void publish(String topic, String message, Callback2 callback);

    void unsubscribe(String topic, Callback2 callback);

    public interface Callback2 {
        void onResult(Map<String, Object> result);
    }
}
