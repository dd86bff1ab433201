/*
 * Looks up a drawable resource by id and throws IllegalArgumentException when the lookup yields
 * null instead of returning it.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;

public final class DrawableUtils2 {

    private DrawableUtils2() {
    }

    public static Drawable getDrawableOrThrow(Context context, int maskId) {
        Drawable drawable = context.getDrawable(maskId);
        if (drawable == null) {
            throw new IllegalArgumentException("maskId is invalid");
        }
        return drawable;
    }

}
