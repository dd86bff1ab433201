/*
 * Presents a ListAdapter as a HeaderAdapter with no headers: header count, header view and header
 * view type are fixed at 0 or null. When an adapter is wrapped, each list call is forwarded to it.
 * The observer registered in the constructor passes the wrapped adapter's change and invalidation
 * events on to this adapter's own observers.
 */
package unnamed;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

public class WrappedListAdapter extends BaseAdapter implements HeaderAdapter {

    private ListAdapter listAdapter;


    /**
     * dataSetObserver is already set here, even though it is declared later, because field
     * initializers run before the constructor body.
     */
    public WrappedListAdapter(ListAdapter listAdapter) {
        this.listAdapter = listAdapter;
        if (listAdapter != null) {
            listAdapter.registerDataSetObserver(dataSetObserver);
        }
    }

    @Override
    public int getHeaderCount() {
        return 0;
    }

    @Override
    public int getCount() {
        if (this.listAdapter == null) {
            return 0;
        }
        return this.listAdapter.getCount();
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        return null;
    }

    @Override
    public Object getItem(int position) {
        if (this.listAdapter == null) {
            return null;
        }
        return this.listAdapter.getItem(position);
    }

    /**
     * Unlike getCount and getItem, this method and the two below have no null check and need a
     * non-null wrapped adapter.
     */
    @Override
    public long getItemId(int position) {
        return this.listAdapter.getItemId(position);
    }

    @Override
    public int getItemViewType(int position) {
        return this.listAdapter.getItemViewType(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return this.listAdapter.getView(position, convertView, parent);
    }

    @Override
    public int getViewTypeCount() {
        // Returns 1 when nothing is wrapped, since ListView requires at least one view type.
        if (this.listAdapter == null) {
            return 1;
        }
        return this.listAdapter.getViewTypeCount();
    }

    @Override
    public boolean hasStableIds() {
        if (this.listAdapter == null) {
            return false;
        }
        return this.listAdapter.hasStableIds();
    }


    @Override
    public int getHeaderItemViewType(int groupPosition) {
        return 0;
    }

    private DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            WrappedListAdapter.this.notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            WrappedListAdapter.this.notifyDataSetInvalidated();
        }
    };

}
