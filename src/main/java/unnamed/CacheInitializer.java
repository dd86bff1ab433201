/*
 * Starts the PushStatsManager singleton for the given context and does nothing else.
 */
package unnamed;

import android.content.Context;

public class CacheInitializer {
    public static void initialize(Context context) {
        PushStatsManager.getInstance(context).start();
    }

}
