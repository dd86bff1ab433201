package unnamed;

import com.welbefen.kit.internal.core.MXInterface;

/**
 * A request to one of the server's interfaces: a RequestBuilder2 under the name its callers use.
 */
public class MXRequest extends RequestBuilder2 {

    public void setApiInterface(MXInterface mxInterface) {
        setInterface(mxInterface);
    }
}
