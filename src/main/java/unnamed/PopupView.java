/*
 * Contract for a popup that shows, dismisses and animates its content view.
 */
package unnamed;

import android.view.View;

public interface PopupView {
    void dismiss();

    int getAnimationDuration();

    View getPopupContentView();

    void show();

    void animate(Runnable startAction, Runnable endAction);
}
