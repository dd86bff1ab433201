/*
 * Fills a grid with one cell per department, inflating mx_dept_grid_item and writing the
 * department's full name into its dept_name text; a null list shows as an empty grid.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.contact.ContactDepartment;

import java.util.List;

/**
 * The departments of a group, one cell each with the department's name.
 */
public class DeptGridAdapter extends BaseAdapter {

    private final Context context;
    private final List<ContactDepartment> depts;

    public DeptGridAdapter(Context context, List<ContactDepartment> depts) {
        this.context = context;
        this.depts = depts;
    }

    @Override
    public int getCount() {
        // A null list counts as zero cells, so the grid never asks getItem or getView for a
        // position in it.
        return depts == null ? 0 : depts.size();
    }

    @Override
    public Object getItem(int position) {
        return depts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids follow the list order and not the departments themselves.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell is reused as is; only its text is rewritten below.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.mx_dept_grid_item, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.dept_name)).setText(depts.get(position).getFull_name());
        return convertView;
    }
}
