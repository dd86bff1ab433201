package unnamed;

import android.content.Context;

/**
 * AGC instance, used to get the AGC services and to obtain information from AGC.
 */

public abstract class AGConnectInstance {

    /**
     * get the default AGC instance
     *
     * @return default AGC instance
     */
    public static AGConnectInstance getDefaultInstance() {
        // Takes no lock, so it does not wait for an initialization running on another thread.
        return com.huawei.agconnect.core.a.a.j();
    }

    /**
     * get the AGC instance by the name
     *
     * @param appId the instance name
     * @return AGC instance
     */
    public static AGConnectInstance getInstanceByName(String appId) {
        return com.huawei.agconnect.core.a.a.m(appId);
    }

    /**
     * create a new AGC instance by options
     *
     * @param options the AGC options
     * @return new AGC instance
     */
    public static AGConnectInstance create(AGConnectOptions options) {
        return com.huawei.agconnect.core.a.a.k(options);
    }

    /**
     * Initialize the AGC instance
     *
     * @param context context
     */
    public static synchronized void initialize(Context context) {
        // Synchronized on the AGConnectInstance class, so concurrent initialize and
        // initWithListener calls run one at a time. The static lookups take no lock.
        com.huawei.agconnect.core.a.a.p(context);
    }

    /**
     * Initialize the AGC instance with initListener
     *
     * @param context      context
     * @param initListener AGC instance initialization listener
     */
    public static synchronized void initWithListener(Context context,
                                                     AGConnectInitListener initListener) {
        // Shares the class lock with initialize, so the two initialization paths never run at the
        // same time.
        com.huawei.agconnect.core.a.a.r(context, initListener);
    }

    /**
     * get the AGC instance name
     *
     * @return AGC instance name
     */
    public abstract String getName();

    /**
     * get the context for application environment
     *
     * @return the context
     */
    public abstract Context getContext();

    /**
     * get the concrete implementation class of Service by the interface Class
     *
     * @param service the interface Class of the Service
     * @param <T>     the type
     * @return Service
     */
    public abstract <T> T getService(Class<? super T> service);

    /**
     * get the AGC options
     *
     * @return AGC options
     */
    public abstract AGConnectOptions getOptions();

}
