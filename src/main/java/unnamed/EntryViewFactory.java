package unnamed;

import android.content.Context;
import android.view.View;

/**
 * Makes the view that shows one top-level markdown node; null when the node gets no view.
 */
public interface EntryViewFactory {

    View createView(Context context, Markwon markwon, Node2 node);
}
