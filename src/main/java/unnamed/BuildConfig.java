package unnamed;

public final class BuildConfig {

  public static final boolean DEBUG = false;

  public static final String MODULE_NAME = "com.oney.WebRTCModule";

  public static final String BUILD_TYPE = "release";
}
