/*
 * Wraps one private SharedPreferences file behind a lazily created, process-wide singleton.
 * Callers must call init with a Context before any get or put, because prefs stays null until then
 * and every method dereferences it. Every put, remove and clear commits synchronously, so a write
 * is on disk when the call returns. The one-argument getters fall back to zero, false or an empty
 * string.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class OtaPreferences {
    private SharedPreferences prefs;
    private static OtaPreferences instance;
    private static final String PREFS_NAME = "LercenkerUserPreference_otg";

    private OtaPreferences() {
    }

    public static OtaPreferences getInstance() {
        if (instance == null) {
            synchronized (OtaPreferences.class) {
                if (instance == null) {
                    instance = new OtaPreferences();
                }
            }
        }
        return instance;
    }

    public void init(Context context) {
        // Calling init again replaces prefs with the file opened through the new Context; the file
        // name is always PREFS_NAME.
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public void putString(String key, String value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        // commit blocks until the write finishes; its boolean result is discarded here, unlike in
        // remove and clearAll.
        editor.commit();
    }

    public int getInt(String key) {
        return getInt(key, 0);
    }

    public long getLong(String key) {
        return getLong(key, 0l);
    }

    public String getString(String key) {
        return getString(key, "");
    }

    public boolean remove(String key) {
        return prefs.edit().remove(key).commit();
    }

    public void putLong(String key, long value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    public void putInt(String key, int value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public void putFloat(String key, float value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putFloat(key, value);
        editor.commit();
    }

    public void putBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public String getString(String key, String value) {
        return prefs.getString(key, value);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public float getFloat(String key) {
        return getFloat(key, 0f);
    }

    public int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    /**
     * The boxed Long default is unboxed at the call, so a null default throws
     * NullPointerException; getFloat behaves the same way.
     */
    public long getLong(String key, Long value) {
        return prefs.getLong(key, value);
    }

    public Map<String, ?> getAll() {
        return prefs.getAll();
    }

    public float getFloat(String key, Float value) {
        return prefs.getFloat(key, value);
    }

    public boolean hasKey(String key) {
        return prefs.contains(key);
    }

    public boolean clearAll() {
        // Removes every key in the file, including all firmware data written by OtaFirmware.
        SharedPreferences.Editor editor = prefs.edit();
        editor.clear();
        return editor.commit();
    }
}
