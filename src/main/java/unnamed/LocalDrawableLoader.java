/*
 * Turns a URI whose path is one segment naming a drawable resource in the app's own package into
 * that Drawable, returning null otherwise.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.core.content.res.ResourcesCompat;

import java.util.List;

public class LocalDrawableLoader {
    public static Drawable loadDrawable(Context ctx, Uri uri) {
        Resources resources = ctx.getResources();
        List<String> segments = uri.getPathSegments();
        // For example, the path "/icon" looks up the drawable "icon". Zero or several segments log
        // an error and return null, while an unknown name gives id 0 and returns null without
        // logging.
        if (segments.size() == 1) {
            int drawableResId = resources.getIdentifier(segments.get(0), "drawable", ctx.getPackageName());
            if (drawableResId != 0) {
                return ResourcesCompat.getDrawable(resources, drawableResId, null);
            }
        } else {
            LogUtils.e("Local src format is invalid.");
        }
        return null;
    }
}
