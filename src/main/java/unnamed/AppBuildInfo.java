/*
 * Compile-time constants that describe a release build with debugging turned off.
 */
package unnamed;

public final class AppBuildInfo {
    public static final boolean DEBUG_ENABLED = false;
    public static final String PACKAGE_NAME = "com.reactnativepagerview";
    public static final String BUILD_TYPE = "release";
}
