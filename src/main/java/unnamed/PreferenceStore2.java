/*
 * Reads and writes string and boolean values in the private SharedPreferences file named by
 * HealthPrefsKeys.SP_NAME, which the constructor opens for each instance.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The health (pedometer) preferences, in the file HealthPrefsKeys.SP_NAME.
 */
public class PreferenceStore2 {

    private final SharedPreferences prefs;

    public PreferenceStore2(Context context) {
        prefs = context.getSharedPreferences(HealthPrefsKeys.SP_NAME, Context.MODE_PRIVATE);
    }

    public String getString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    public void putString(String key, String value) {
        // apply() writes to disk in the background, so getString sees the new value at once even
        // before it is saved; putBoolean writes the same way.
        prefs.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }
}
