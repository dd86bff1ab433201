/*
 * Backs a list of department contacts and highlights the one whose department code matches the
 * selected contact. Every item and the selected contact are cast to DepartmentContact, so getView
 * needs both to be of that type and needs selected to be set. Rows reuse recycled views through a
 * ViewHolder kept in the view's tag.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welbefen.client.R;
import com.welbefen.client.contact.bean.DepartmentContact;
import com.welbefen.client.contact.bean.ICustomContact;

import java.util.List;

public class DeptListAdapter extends BaseAdapter {
    /**
     * Null until setContacts is called; getCount reports 0 in that case.
     */
    private List<ICustomContact> contacts;
    private Context context;

    public ICustomContact getSelected() {
        return selected;
    }

    private ICustomContact selected;

    public DeptListAdapter(Context context) {
        this.context = context;
    }

    public void setContacts(List<ICustomContact> deptContacts) {
        contacts = deptContacts;
        // Tells the list to redraw with the new data.
        notifyDataSetChanged();
    }

    public void setSelected(ICustomContact contact) {
        // Does not trigger a redraw; the highlight changes only when rows are next bound, for
        // example after setContacts.
        selected = contact;
    }

    @Override
    public int getCount() {
        return contacts == null ? 0 : contacts.size();
    }

    @Override
    public Object getItem(int position) {
        // No null check, because the list only asks for positions below getCount.
        return contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        DepartmentContact contact = (DepartmentContact) contacts.get(position);
        // A new row is inflated only when there is no recycled view; its child views are looked up
        // once and cached in the tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(context, R.layout.custom_contact_dept_item_layout, null);
            viewHolder.deptName = (TextView) convertView.findViewById(R.id.dept_name);
            viewHolder.bottomLine = convertView.findViewById(R.id.dept_bottom_line);
            viewHolder.rightLine = convertView.findViewById(R.id.dept_right_line);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Matching is by department code, not by object identity; TextUtils.equals also treats two
        // null codes as equal.
        if (TextUtils.equals(((DepartmentContact) selected).getDeptCode(), contact.getDeptCode())) {
            // The selected row gets a white background and no right divider; every other row gets
            // a grey background with the divider shown.
            convertView.setBackgroundColor(Color.parseColor("#ffffff"));
            viewHolder.rightLine.setVisibility(View.GONE);
        } else {
            convertView.setBackgroundColor(Color.parseColor("#f9f9f9"));
            viewHolder.rightLine.setVisibility(View.VISIBLE);
        }

        viewHolder.deptName.setText(contact.getShortName());
        return convertView;
    }

    class ViewHolder {
        TextView deptName;
        View bottomLine;
        View rightLine;
    }
}
