package selneLio;

/**
 * Callback that receives a finished request's status value and its result as raw bytes.
 */
public abstract interface RequestHandler {
    public abstract void handlerRequestResult(long status, byte[] requestResult);
}
