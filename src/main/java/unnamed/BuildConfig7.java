/*
 * Fixed release build flags: debug off, with the library package and version names as constants.
 */
package unnamed;

public final class BuildConfig7 {
    public static final boolean DEBUG = false;
    public static final String LIBRARY_PACKAGE_NAME = "com.twilio.audioswitch";
    public static final String BUILD_TYPE = "release";
    public static final String VERSION_NAME = "1.2.0";
}
