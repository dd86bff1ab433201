/*
 * Fixed build constants: a release build with debug and logging both off, plus the library package
 * name.
 */
package unnamed;

public final class BuildConfig6 {
	public static final boolean DEBUG = false;
	public static final String LIBRARY_PACKAGE_NAME = "com.th3rdwave.safeareacontext";
	public static final String BUILD_TYPE = "release";
	public static final boolean LOGGING_ENABLED = false;
}
