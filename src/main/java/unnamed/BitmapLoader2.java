/*
 * Holds a mutable Uri for subclasses, which implement decodeBitmap; loadBitmap just calls
 * decodeBitmap with null options.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

public abstract class BitmapLoader2 {

	private Uri uri;

	public BitmapLoader2(Uri uri) {
		this.uri = uri;
	}

	public Bitmap loadBitmap() {
		return decodeBitmap(null);
	}

	public abstract Bitmap decodeBitmap(BitmapFactory.Options options);

	public void setUri(Uri uri) {
		this.uri = uri;
	}

	public Uri getUri() {
		return uri;
	}
}
