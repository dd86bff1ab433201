package unnamed;

import android.view.View;

/**
 * The view of one composite message, as MessageContentFactory creates it.
 */
public interface MessageView {
    View getView();
}
