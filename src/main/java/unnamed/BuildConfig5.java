/*
 * Fixed constants for a release build: debug and logging off, version code 74.
 */
package unnamed;

public final class BuildConfig5 {
  public static final boolean DEBUG = false;
  public static final String PACKAGE_NAME = "com.swmansion.gesturehandler";
  public static final String BUILD_TYPE = "release";
  public static final boolean ENABLE_LOGS = false;
  public static final int VERSION_CODE = 74;
}
