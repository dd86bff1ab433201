/*
 * Shared string keys for environment entries such as OS, app and system versions, device id, cache
 * directory, user agent, log level and scale.
 */
package unnamed;

public interface ViewKeys {
    String OS = "os";
    String OS_NAME = "osName";
    String APP_VERSION = "appVersion";
    String CACHE_DIR = "cacheDir";
    String DEV_ID = "devId";
    String SYS_VERSION = "sysVersion";
    String SYS_MODEL = "sysModel";
    String WEEX_VERSION = "weexVersion";
    String APP_NAME = "appName";
    String APP_GROUP = "appGroup";
    String EXTERNAL_USER_AGENT = "externalUserAgent";
    String LOG_LEVEL = "logLevel";
    String SCALE = "scale";
}
