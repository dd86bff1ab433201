/*
 * Binds a list of LocalContact rows for a picker. getView fills a recycled row through its
 * ViewHolder with the name, the phone number and a checked or unchecked icon, looked up by contact
 * id in the caller's selected map, which is only read here. The index letter comes from the pinyin
 * of the name. A header shows only where that letter differs from the previous row's, so the list
 * is expected sorted by it. The search flag is read in getView, so it turns headers off for rows
 * bound after it changes.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.LocalContact;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.List;
import java.util.Map;

/**
 * Phone-book contacts to pick from: name, number and a check icon that shows whether the contact's
 * id is in the selected map. Outside search mode the first row of each index letter shows that
 * letter.
 */
public class LocalContactAdapter extends BaseAdapter {

    private Context context;
    private List<LocalContact> contacts;
    private Map<String, LocalContact> selectedContacts;
    private boolean searchMode = false;

    public LocalContactAdapter(Context context, List<LocalContact> contacts, Map<String, LocalContact> selectedContacts) {
        this.context = context;
        this.contacts = contacts;
        this.selectedContacts = selectedContacts;
    }

    public void setSearchMode(boolean searchMode) {
        this.searchMode = searchMode;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view shows no rows.
        return contacts == null ? 0 : contacts.size();
    }

    @Override
    public Object getItem(int position) {
        return contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private String letterOf(LocalContact contact) {
        return StringUtils2.getFirstLetterIndex(NameUtils.getPinyin(contact.getName()));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                // Inflated with no parent, so the root's layout attributes from the row layout are
                // not applied against the list.
                convertView = LayoutInflater.from(context).inflate(R.layout.mx_cmcontact_person_item, null);
                holder.indexLabelParent = convertView.findViewById(R.id.mx_index_label_parent);
                holder.indexLabel = (TextView) convertView.findViewById(R.id.index_label);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.phone = (TextView) convertView.findViewById(R.id.cell_num);
                holder.selectIcon = (ImageView) convertView.findViewById(R.id.selectIcon);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            LocalContact contact = contacts.get(position);
            holder.name.setText(contact.getName());
            holder.phone.setText(contact.getPhone());
            // Every state is set on each bind, because a recycled row still carries the previous
            // contact's icon and header.
            holder.selectIcon.setVisibility(View.VISIBLE);
            holder.selectIcon.setImageResource(selectedContacts != null && selectedContacts.containsKey(contact.getId())
                    ? R.drawable.mx_icon_checkbox_selected : R.drawable.mx_icon_checkbox_normal);

            String letter = letterOf(contact);
            // For example, names An, Bo and Bi give letters A, B, B, so rows 0 and 1 show A and B
            // and row 2 hides its header.
            if (!searchMode && (position == 0 || !letter.equals(letterOf(contacts.get(position - 1))))) {
                holder.indexLabelParent.setVisibility(View.VISIBLE);
                holder.indexLabel.setVisibility(View.VISIBLE);
                holder.indexLabel.setText(letter);
            } else {
                // Only the parent is hidden; the label inside is made visible again whenever a
                // header is shown.
                holder.indexLabelParent.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            // Any failure while binding is logged and the row is still returned, possibly only
            // partly filled.
            MXLog.e("mx_app_warning", e);
        }
        return convertView;
    }

    private class ViewHolder {
        View indexLabelParent;
        TextView indexLabel;
        TextView name;
        TextView phone;
        ImageView selectIcon;
    }
}
