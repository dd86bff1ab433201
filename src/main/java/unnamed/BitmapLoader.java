package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.annotation.NonNull;

/**
 * Loads a Bitmap for a given uri.
 */
public interface BitmapLoader {

    /**
     * Loads the bitmap for the given uri.
     * @param context              The current context
     * @param uri  The uri of the bitmap to be loaded.
     */
    @NonNull
    Bitmap loadBitmap(Context context,@NonNull Uri uri) throws Exception;
}
