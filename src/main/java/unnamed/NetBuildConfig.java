/*
 * Compile-time constants for a release build of the networking library, with debugging off, plus
 * its application id and version code and name.
 */
package unnamed;

public final class NetBuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.pelveren.android.base.net";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 9;
  public static final String VERSION_NAME = "0.1.9";
}
