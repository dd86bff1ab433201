package unnamed;

/**
 * The answer to one network request of the navigation core: the request's callback id and the
 * response body, null when the request failed.
 */
final class CallbackMessage {
    final int callbackId;
    final byte[] body;

    CallbackMessage(int callbackId, byte[] body) {
        this.callbackId = callbackId;
        this.body = body;
    }
}
