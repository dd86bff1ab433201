package unnamed;

import android.content.Context;

/**
 * The app's stored settings as the tunnel reads them; the same store as PreferenceHelper.
 */
public class ConfigPreferences {

    public static int getInt(Context context, String key, int defaultValue) {
        return PreferenceHelper.getInt(context, key, defaultValue);
    }
}
