/*
 * Build constants for a release build: the package name, repeated under a deprecated alias, debug
 * off, an empty flavor and the version code and name.
 */
package unnamed;

public final class SslConfig {
   public static final String packageName = "com.huawei.secure.android.common.ssl";
   @Deprecated
   public static final String deprecatedPackageName = "com.huawei.secure.android.common.ssl";
   public static final boolean isDebug = false;
   public static final String buildType = "release";
   public static final String flavor = "";
   public static final int versionCode = 10105310;
   public static final String versionName = "1.1.5.310";
}
