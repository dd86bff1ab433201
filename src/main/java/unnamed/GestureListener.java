/*
 * Single-method callback; the argument passed to onGesture may be null.
 */
package unnamed;

import androidx.annotation.Nullable;

public interface GestureListener {
    void onGesture(@Nullable com.taobao.weex.ui.view.gesture.a gesture);
}
