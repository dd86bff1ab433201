/*
 * getPlaceholder returns an empty string whatever context is passed.
 */
package unnamed;

import android.content.Context;

public class PlaceholderProvider {

    public static String getPlaceholder(Context context) {
        return ("");
    }

}
