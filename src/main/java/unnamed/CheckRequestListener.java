package unnamed;

/**
 * Told when the tunnel receives a check request.
 */
public interface CheckRequestListener {

    void receiveCheckRequest();
}
