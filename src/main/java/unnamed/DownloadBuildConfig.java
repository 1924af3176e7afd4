/*
 * Compile-time build constants for a library module: release build type, debugging turned off.
 */
package unnamed;

public final class DownloadBuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE = "com.pelveren.android.corebase.download";
  public static final String BUILD_TYPE = "release";
}
