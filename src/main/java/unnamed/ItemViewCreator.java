package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Implementations give a layout id and build one view for each data item of type T.
 */
public interface ItemViewCreator<T> {

    /**
     * Define the id layout.
     */
    int getLayoutId();

    /**
     * Convert T to view
     *
     * @param inflater The layout inflater.
     * @param viewRoot The root view.
     * @param t        The data.
     */
    View createView(LayoutInflater inflater, ViewGroup viewRoot, T t);
}
