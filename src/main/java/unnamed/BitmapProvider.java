package unnamed;

import android.graphics.Bitmap;

public interface BitmapProvider {
    /**
     * Returns the bitmap to draw for the given attachment.
     *
     * @param attachment bitmap attachment
     * @return bitmap to draw
     */
    Bitmap getBitmap(ImageAttachment attachment);
}
