/*
 * Fixed build settings: release build type, debug off, and a video package name.
 */
package unnamed;

public final class BuildConstants {

    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String VIDEO_PACKAGE = "com.welbefen.kit.video";
}
