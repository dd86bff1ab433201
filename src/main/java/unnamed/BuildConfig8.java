/*
 * Compile-time constants for a release library build: debugging off, no flavor, plus its numeric
 * version code and version name.
 */
package unnamed;

public final class BuildConfig8 {
    public static final boolean DEBUG = false;
    public static final String LIBRARY_PACKAGE_NAME = "jp.wasabeef.glide.transformations";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 201;
    public static final String VERSION_NAME = "3.3.0";
}
