/*
 * Single-method callback that displays a non-null object in an ImageView, given an int scanRatio.
 */
package unnamed;

import android.widget.ImageView;

import androidx.annotation.NonNull;

public interface ImageLoadCallback {
  void display(int scanRatio, @NonNull Object obj, @NonNull ImageView imageView);
}
