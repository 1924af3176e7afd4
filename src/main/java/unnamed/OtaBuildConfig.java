/*
 * Compile-time constants for a release build of the OTA library, with debugging off.
 */
package unnamed;

public final class OtaBuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.pelveren.cloud.ota";
  public static final String BUILD_TYPE = "release";
}
