package unnamed;

/**
 * A response the RPC transport gives back: the body's bytes (resData).
 */
public class HttpResponseBase {
    protected byte[] resData;

    public byte[] getResponseData() {
        return resData;
    }
}
