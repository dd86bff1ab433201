package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The avatar colour of each mail sender's display name: a name keeps the colour it was first
 * given, and new names take the palette's colours in turn.
 */
public class AvatarColorStore {

    private static final String PREFERENCES = "mail_avatar_colors";
    private static final String[] PALETTE = {
            "#1E88E5", "#43A047", "#FB8C00", "#8E24AA", "#E53935", "#00897B", "#6D4C41", "#3949AB"
    };
    private static final AvatarColorStore INSTANCE = new AvatarColorStore();

    private int next;

    public static AvatarColorStore getInstance() {
        return INSTANCE;
    }

    /** The colour stored for the name, or null when it has none yet. */
    public String getColor(Context context, String name) {
        return preferences(context).getString(name, null);
    }

    public synchronized String nextColor() {
        String color = PALETTE[next];
        next = (next + 1) % PALETTE.length;
        return color;
    }

    public void saveColor(Context context, String name, String color) {
        preferences(context).edit().putString(name, color).apply();
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
