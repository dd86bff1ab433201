/*
 * Declares an item that can be shown, removed, dismissed and drawn, exposes its frame, and
 * notifies listeners when views that are also CompositeTrackable attach, are touched or detach.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.View;

public interface DismissibleItem {
    interface ItemListener {
        <V extends View & CompositeTrackable> void onAttached(V view);
        <V extends View & CompositeTrackable> boolean onTouched(V view);
        <V extends View & CompositeTrackable> void onDetached(V view);
    }

    boolean show();
    boolean isShowing();
    boolean remove();
    boolean dismiss();

    RectF getFrame();

    void draw(Canvas canvas);
    void addListener(ItemListener listener);
    void removeListener(ItemListener listener);
}
