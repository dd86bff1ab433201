package unnamed;

/**
 * The request callback MessageCollectionApi hands to MXAPIManager: an ApiCallback under the name
 * its callers use.
 */
public abstract class MXRequestCallBack extends ApiCallback {
}
