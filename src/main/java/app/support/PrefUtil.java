/*
 * Wraps one private SharedPreferences file named by NAME, looked up afresh through
 * MyApplication.getContext() on every call, so no method works before that context is set in
 * MyApplication.onCreate. Every writer commits with apply(), which updates the in-memory values at
 * once and writes to disk in the background. Readers return the given default when a key is
 * absent.
 */
package app.support;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenrania.tjapp.MyApplication;

/**
 * The app's stored values, in one preferences file of the application context.
 */
public class PrefUtil {

    /**
     * Changing this name points every read at a new, empty file, so all stored values such as
     * userId would read as their defaults.
     */
    private static final String NAME = "tjapp";

    private static SharedPreferences getPrefs() {
        return MyApplication.getContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static int getInt(String key, int defValue) {
        return getPrefs().getInt(key, defValue);
    }

    public static String getString(String key, String defValue) {
        return getPrefs().getString(key, defValue);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return getPrefs().getBoolean(key, defValue);
    }

    public static long getLong(String key, long defValue) {
        return getPrefs().getLong(key, defValue);
    }

    /**
     * Stores the value under the type it has (Boolean, Integer, Long or text).
     */
    public static void put(String key, Object value) {
        // Example: put("userId", 5) stores an int, while put("x", 5.0) stores the text "5.0"; a
        // value must be read with the getter of the type it was stored as, since another getter
        // throws ClassCastException.
        SharedPreferences.Editor editor = getPrefs().edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            editor.putString(key, value == null ? null : value.toString());
        }
        editor.apply();
    }

    /**
     * A null value removes the key, so a later read gets the default.
     */
    public static void putString(String key, String value) {
        getPrefs().edit().putString(key, value).apply();
    }

    public static void putInt(String key, int value) {
        getPrefs().edit().putInt(key, value).apply();
    }

    public static void putBoolean(String key, boolean value) {
        getPrefs().edit().putBoolean(key, value).apply();
    }

    public static void putLong(String key, long value) {
        getPrefs().edit().putLong(key, value).apply();
    }

    /**
     * Removes every key, including those seeded at application start.
     */
    public static void clear() {
        getPrefs().edit().clear().apply();
    }
}
