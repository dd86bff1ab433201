/*
 * ListAdapter that also gives each row a header id and builds or rebinds a header view for that
 * row from an optional convertView.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

public interface StickyHeaderAdapter extends ListAdapter {
    public long getHeaderId (int position);
    public View getHeaderView (int position, View convertView, ViewGroup parent);
}
