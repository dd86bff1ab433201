package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.xiaomi.push.gm;

/**
 * Process-wide holder of the push client's stored config versions, kept in the "mipush_extra"
 * shared preferences under the name of each config kind. A kind never stored reads as 0.
 */
public class PushSettings {
    private static volatile PushSettings instance;
    private final SharedPreferences preferences;

    private PushSettings(Context context) {
        this.preferences = context.getSharedPreferences("mipush_extra", Context.MODE_PRIVATE);
    }

    /**
     * Only the first caller's context is used.
     */
    public static PushSettings getInstance(Context context) {
        if (instance == null) {
            synchronized (PushSettings.class) {
                if (instance == null) {
                    instance = new PushSettings(context);
                }
            }
        }
        return instance;
    }

    public int getVersion(gm kind) {
        return preferences.getInt(kind.name(), 0);
    }
}
