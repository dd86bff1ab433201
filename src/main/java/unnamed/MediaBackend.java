package unnamed;

import android.content.Context;

/**
 * Abstract tracking backend. All static accessors delegate to factory, and the named variants are
 * private.
 */
@Deprecated
public abstract class MediaBackend {

    /**
     * Retrieve the default backend
     *
     * @return the default instance
     */
    public static MediaBackend getDefault() {
        return factory.getDefault();
    }

    /**
     * Retrieve the backend instance identified by a name
     *
     * @param name the name to be used to identify the backend instance
     * @return the identified instance
     */
    private static MediaBackend newInstance(final String name) {
        return factory.newInstance(name);
    }

    /**
     * Retrieve an instance for the given context
     *
     * @param context the context
     * @return the instance for the context
     */
    public static MediaBackend getInstance(Context context) {
        return factory.getInstance(context);
    }

    /**
     * Retrieve an instance for the given context along with a name to identify the instance
     *
     * @param name the name to be used to identify the backend instance
     * @return the identified instance for the context
     */
    private static MediaBackend getInstance(Context context, String name) {
        return factory.getInstance(context, name);
    }

    /**
     * Setters and track calls are left entirely to subclasses; nothing here validates arguments.
     */
    public abstract void setAppName(String appName);

    public abstract void setAppVersion(String appVersion);

    public abstract void setUserId(String userId);

    public abstract void setUserProperty(UserProperty property);

    public abstract void setDeviceId(String deviceId);

    public abstract void trackScreen(String screenName);

    public abstract void trackEvent(String event);

    public abstract void trackTransaction(TransactionData transaction);

    public abstract void setCustomDimension(String indexId, String value);
}
