package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * A list adapter that also supplies header views: how many there are, their views and their view
 * types.
 */
public interface HeaderAdapter extends ListAdapter {

    int getHeaderCount();

    View getHeaderView(int position, View convertView, ViewGroup parent);

    int getHeaderItemViewType(int groupPosition);
}
