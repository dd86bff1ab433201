package unnamed;

import com.chad.library.adapter.base.listener.OnItemChildLongClickListener;

/**
 * Hears long presses on the child views of a list row (the adapter library's
 * OnItemChildLongClickListener).
 */
public interface ItemChildLongClickListener extends OnItemChildLongClickListener {
}
