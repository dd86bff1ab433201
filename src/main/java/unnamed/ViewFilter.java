package unnamed;

import android.view.View;

/**
 * Decides, for the nested scroll layout, whether a view can still scroll its content down
 * (acceptsTouch) or up (acceptsFocus).
 */
public interface ViewFilter {

    boolean acceptsTouch(View view);

    boolean acceptsFocus(View view);
}
