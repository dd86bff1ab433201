package unnamed;

import java.nio.ByteBuffer;

/**
 * Hears a speech server connection: opened, a text message, binary audio, a failure reported by
 * the server, an error or exception of the connection, and its close. Each callback does nothing
 * unless a listener overrides it.
 */
public interface SocketListener {

    default void onOpen() {
    }

    default void onMessage(String message) {
    }

    default void onBinaryData(ByteBuffer data) {
    }

    default void onBinaryMessage(ByteBuffer data) {
    }

    default void onFail(int code, String reason) {
    }

    default void onError(Exception exception) {
    }

    default void onException(Exception exception) {
    }

    default void onClose(int code, String reason) {
    }
}
