package unnamed;

/**
 * These constants are inlined into callers at compile time, so changing them requires recompiling
 * every user.
 */
public final class SignConfig {
    /**
     * debug build
     */
    public static final boolean DEBUG   = false;
    /**
     * build type
     */
    public static final String  BUILD_TYPE    = "release";
    /**
     * package name
     */
    public static final String  PACKAGE_NAME = "com.ads.util.sign";
}
