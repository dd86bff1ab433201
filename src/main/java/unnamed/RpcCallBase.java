package unnamed;

import java.lang.reflect.Method;

/**
 * One RPC call: the method called, its id, operation type and request body.
 */
public abstract class RpcCallBase {
    protected Method method;
    protected int id;
    protected String operationType;
    protected byte[] body;
    protected String contentType;
    protected boolean gzip;

    public RpcCallBase(Method method, int id, String operationType, byte[] body, String contentType, boolean gzip) {
        this.method = method;
        this.id = id;
        this.operationType = operationType;
        this.body = body;
        this.contentType = contentType;
        this.gzip = gzip;
    }

    public abstract Object execute();
}
