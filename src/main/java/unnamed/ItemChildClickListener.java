package unnamed;

import com.chad.library.adapter.base.listener.OnItemChildClickListener;

/**
 * Hears clicks on the child views of a list row (the adapter library's OnItemChildClickListener).
 */
public interface ItemChildClickListener extends OnItemChildClickListener {
}
