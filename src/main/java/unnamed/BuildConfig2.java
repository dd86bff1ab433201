package unnamed;

public final class BuildConfig2 {
    /** Whether the build type is debug or not */
    public static final boolean DEBUG = false;
    /** Application ID */
    public static final String APPLICATION_ID = "com.reactnativecommunity.asyncstorage";
    /** The application's build type */
    public static final String BUILD_TYPE = "release";
    /**
     * All three flags are compile-time false, so code guarded by them never runs in this build.
     */
    public static final boolean LOG_ENABLED = false;
    public static final boolean TRACE_ENABLED = false;
    public static final boolean CRASH_REPORTING = false;
    public static final Long VERSION_CODE = 6L;

}
