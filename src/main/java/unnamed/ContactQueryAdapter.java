/*
 * Shows query results in the shared person-row layout and reuses rows through a ViewHolder. The
 * action and selection views of that layout are hidden once, when a row is first inflated, so
 * recycled rows keep them hidden. Only ContactPeople items are bound, and any other IContact item
 * leaves the row's views as they were. setData replaces the list without notifying the view.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.common.bean.contact.IContact;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;

import java.util.List;

/**
 * Rows of the contact query results: each person's avatar, name and department.
 */
public class ContactQueryAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Replaced by setData; null reads as empty in getCount.
     */
    private List<IContact> contacts;

    public ContactQueryAdapter(Context context, List<IContact> contacts) {
        this.context = context;
        this.contacts = contacts;
    }

    public void setData(List<IContact> contacts) {
        this.contacts = contacts;
    }

    @Override
    public int getCount() {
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // On a row's first use, find the three bound views, hide the six views this screen doesn't
        // use, and store the holder in the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.mx_cmcontact_person_item, parent, false);
            holder = new ViewHolder();
            holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.department = (TextView) convertView.findViewById(R.id.department);
            convertView.findViewById(R.id.selectIcon).setVisibility(View.GONE);
            convertView.findViewById(R.id.call_icon).setVisibility(View.GONE);
            convertView.findViewById(R.id.chat_icon).setVisibility(View.GONE);
            convertView.findViewById(R.id.cell_num).setVisibility(View.GONE);
            convertView.findViewById(R.id.index_label).setVisibility(View.GONE);
            convertView.findViewById(R.id.mail_address).setVisibility(View.GONE);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        IContact contact = contacts.get(position);
        // Only people are bound; for another item type the row keeps the text and image it last
        // held.
        if (contact instanceof ContactPeople) {
            ContactPeople people = (ContactPeople) contact;
            holder.name.setText(people.getPerson_name());
            // The department line is made visible on every person row; a null dept name shows as
            // empty text.
            holder.department.setVisibility(View.VISIBLE);
            holder.department.setText(people.getDept_name());
            // A null URL clears any Glide request on the recycled avatar and shows the default
            // icon.
            if (people.getAvatar_url() != null) {
                ImageLoader.getInstance().displayImage(people.getAvatar_url(), holder.avatar,
                        MXKit.getInstance().getAvatarDisplayImageOptions());
            } else {
                Glide.with(context).clear(holder.avatar);
                holder.avatar.setImageResource(R.drawable.mx_default_icon_avatar);
            }
        }
        return convertView;
    }

    private static class ViewHolder {
        ImageView avatar;
        TextView name;
        TextView department;
    }
}
