/*
 * Backs a list of people in the given order and reuses row views through a ViewHolder kept in each
 * row's tag. getView binds the name and avatar. It then compares the first-letter index of this
 * person's short pinyin with the previous person's, so a letter label appears only where the
 * letter changes. The list must already be sorted by that pinyin for the labels to group
 * correctly.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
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
import com.welbefen.kit.internal.core.imageloader.ImageLoader;

import java.util.List;

/**
 * Rows of a pinyin-sorted contact list (the VIP contacts): avatar and name, with the first-letter
 * label shown on the first person of each letter.
 */
public class ContactPeopleAdapter extends BaseAdapter {
    private final Context context;
    private final List<ContactPeople> contacts;

    public ContactPeopleAdapter(Context context, List<ContactPeople> contacts) {
        this.context = context;
        this.contacts = contacts;
    }

    @Override
    public int getCount() {
        // A null list reads as empty; getItem and getView assume positions inside the list.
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
        // Inflates the row and finds its views once; a recycled row returns the holder stored in
        // its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.mx_cmcontact_vip_item, parent, false);
            holder = new ViewHolder();
            holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.indexLabel = (TextView) convertView.findViewById(R.id.index_label);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ContactPeople contact = contacts.get(position);
        holder.name.setText(contact.getPerson_name());
        // An avatar URL loads through the shared image loader. Without one, any Glide request on
        // the recycled view is cleared before the default avatar is set.
        if (contact.getAvatar_url() != null) {
            ImageLoader.getInstance().displayImage(contact.getAvatar_url(), holder.avatar,
                    MXKit.getInstance().getAvatarDisplayImageOptions());
        } else {
            Glide.with(context).clear(holder.avatar);
            holder.avatar.setImageResource(R.drawable.mx_default_icon_avatar);
        }
        String letter = StringUtils2.getFirstLetterIndex(contact.getShort_pinyin());
        // Position 0 has no previous person, so its label shows unless its own letter is also
        // null; letters A, A, B show labels on rows 0 and 2.
        String previous = position == 0 ? null
                : StringUtils2.getFirstLetterIndex(contacts.get(position - 1).getShort_pinyin());
        if (TextUtils.equals(letter, previous)) {
            holder.indexLabel.setVisibility(View.GONE);
        } else {
            holder.indexLabel.setVisibility(View.VISIBLE);
            holder.indexLabel.setText(letter);
        }
        return convertView;
    }

    private static class ViewHolder {
        ImageView avatar;
        TextView name;
        TextView indexLabel;
    }
}
