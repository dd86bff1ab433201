package unnamed;

/**
 * Base of a module whose methods a Weex page calls. The module works on the page's instance.
 */
public abstract class WeexModule {

    /** The instance of the page that uses this module. */
    protected WeexInstance mWXSDKInstance;
}
