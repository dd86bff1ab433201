/*
 * Callback that shows something in the given image view.
 */
package unnamed;

import android.widget.ImageView;

public interface ImageDisplayer {
    void display(ImageView imageView);
}
