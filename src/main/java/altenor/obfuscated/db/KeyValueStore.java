/*
 * The library's small settings: flags, counters and strings kept in one SharedPreferences file.
 * Each put commits at once and returns whether it was written. Missing values read as null, 0 or
 * false.
 */
package altenor.obfuscated.db;

import android.content.Context;
import android.content.SharedPreferences;

public class KeyValueStore {
    private final SharedPreferences preferences;

    public KeyValueStore(Context context) {
        preferences = context.getSharedPreferences("__dk_store", Context.MODE_PRIVATE);
    }

    public boolean putInt(String key, int value) {
        return preferences.edit().putInt(key, value).commit();
    }

    public boolean putString(String key, String value) {
        return preferences.edit().putString(key, value).commit();
    }

    public boolean putBoolean(String key, boolean value) {
        return preferences.edit().putBoolean(key, value).commit();
    }

    public void remove(String key) {
        preferences.edit().remove(key).commit();
    }

    public String getString(String key) {
        return preferences.getString(key, null);
    }

    public int getInt(String key) {
        return preferences.getInt(key, 0);
    }

    public boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    /**
     * Whether a value is stored under the key at all, whatever its type; "user_id", for example,
     * is a string.
     */
    public boolean contains(String key) {
        return preferences.contains(key);
    }
}
