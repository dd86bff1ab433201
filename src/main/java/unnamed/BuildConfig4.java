/*
 * Compile-time build constants: a release build with debugging turned off and a fixed package name
 * string.
 */
package unnamed;

public final class BuildConfig4 {
    public static final boolean DEBUG = false;
    public static final String NETINFO_PACKAGE_NAME = "com.reactnativecommunity.netinfo";
    public static final String BUILD_TYPE = "release";
}
