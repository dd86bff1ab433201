package unnamed;

/**
 * The request callback the API services hand to RequestExecutor: the holder of the view callback
 * (ViewCallbackHolder) under the name its callers use.
 */
public abstract class ApiCallback extends ViewCallbackHolder {
}
