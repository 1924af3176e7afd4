/*
 * Holds only the shared log tag string for this code.
 */
package unnamed;

public class OtaLog {
    public static final String TAG = "OTAManager";
}
