/*
 * Compile-time build constants for a library module: release build, debugging off, empty flavor,
 * version 0.1.3 with code 4.
 */
package unnamed;

public final class CommonBuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE = "com.pelveren.android.common.mvp";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 4;
  public static final String VERSION_NAME = "0.1.3";
}
