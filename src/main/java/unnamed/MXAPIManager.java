package unnamed;

/**
 * Sends an MXRequest and reports to its callback: a RequestExecutor under the name its callers use.
 */
public class MXAPIManager extends RequestExecutor {

    public MXAPIManager(MXRequestCallBack callBack) {
        super(callBack);
    }
}
