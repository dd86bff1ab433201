/*
 * Supplies list rows for contacts of two kinds. Person rows show an avatar, name, department and a
 * checkbox, and option rows show an icon and a name. Each new row view stores a ViewHolder as its
 * tag, and a recycled view gets its holder back from that tag and is filled again from the item at
 * that position. getItemViewType keeps the two layouts apart, so a recycled view always matches
 * its row's kind. Avatars load through ImageLoader using one shared set of request options. Any
 * error thrown while building a row is caught, and the view is returned as it stands.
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
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.contact.ContactOption;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.common.bean.contact.IContact;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.List;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class ContactAdapter extends BaseAdapter {

    private Context context;
    private final RequestOptions imageOptions;
    /**
     * The list is stored as passed in, not copied, and the count and items are read from it on
     * every call.
     */
    private List<IContact> contacts;

    public ContactAdapter(Context context, List<IContact> contacts) {
        super();
        this.context = context;
        this.contacts = contacts;
        // The placeholder and the error image are both the default avatar. DATA keeps the
        // downloaded source in the disk cache. The corner radius is read once, here, so later
        // changes to the radius do not reach this adapter.
        imageOptions = new RequestOptions()
                .skipMemoryCache(false)
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .error(R.drawable.mx_default_icon_avatar)
                .placeholder(R.drawable.mx_default_icon_avatar)
                .transform(new RoundedCornersTransformation(MXKit.getInstance().getAvatarRoundPixels(), 0));
    }

    @Override
    public int getCount() {
        return contacts.size();
    }

    @Override
    public Object getItem(int position) {
        return contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it does not stay with a contact if the list is
        // reordered.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Option entries are type 1 and every other contact type is type 0, which matches the
        // count of 2 above.
        IContact contact = contacts.get(position);
        switch (contact.getContactType()) {
            case OPTION_AT:
                return 1;
            default:
                return 0;
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        try {
            final IContact contact = contacts.get(position);
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                switch (contact.getContactType()) {
                    case PEOPLE:
                        convertView = LayoutInflater.from(context).inflate(R.layout.mx_cmcontact_person_item, null);
                        holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
                        holder.selectIcon = (ImageView) convertView.findViewById(R.id.selectIcon);
                        holder.selectIcon.setVisibility(View.VISIBLE);
                        holder.name = (TextView) convertView.findViewById(R.id.name);
                        holder.department = (TextView) convertView.findViewById(R.id.department);
                        holder.department.setVisibility(View.VISIBLE);
                        // The person layout is shared with other screens, so the parts this list
                        // does not use are hidden once, when the view is first inflated.
                        convertView.findViewById(R.id.call_icon).setVisibility(View.GONE);
                        convertView.findViewById(R.id.chat_icon).setVisibility(View.GONE);
                        convertView.findViewById(R.id.cell_num).setVisibility(View.GONE);
                        convertView.findViewById(R.id.index_label).setVisibility(View.GONE);
                        convertView.findViewById(R.id.mail_address).setVisibility(View.GONE);
                        convertView.setTag(holder);
                        break;
                    case OPTION_AT:
                        convertView = LayoutInflater.from(context).inflate(R.layout.mx_cmcontact_option_item, null);
                        holder.name = convertView.findViewById(R.id.option_name);
                        holder.avatar = convertView.findViewById(R.id.option_icon);
                        convertView.setTag(holder);
                        break;
                }
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            ImageLoader imageLoader = ImageLoader.getInstance();
            switch (contact.getContactType()) {
                case PEOPLE:
                    ContactPeople people = (ContactPeople) contact;

                    holder.name.setText(people.getPerson_name());
                    // When there is no URL, any Glide load still bound to this recycled view is
                    // cleared first, so a finished load from an earlier row cannot replace the
                    // default avatar.
                    if (people.getAvatar_url() != null) {
                        imageLoader.displayImage(people.getAvatar_url(), holder.avatar, imageOptions);
                    } else {
                        Glide.with(context).clear(holder.avatar);
                        holder.avatar.setImageResource(R.drawable.mx_default_icon_avatar);
                    }
                    holder.department.setText(people.getDept_name());
                    // The checkbox icon is set on every bind, because a recycled view still shows
                    // the previous row's checked state.
                    if (people.isChecked()) {
                        holder.selectIcon.setImageResource(R.drawable.mx_icon_checkbox_selected);
                    } else {
                        holder.selectIcon.setImageResource(R.drawable.mx_icon_checkbox_normal);
                    }
                    break;
                case OPTION_AT:
                    ContactOption option = (ContactOption) contact;
                    holder.name.setText(option.getName());
                    // With no icon URL, the option's icon view is left unchanged.
                    if (option.getAvatarUrl() != null) {
                        imageLoader.displayImage(option.getAvatarUrl(), holder.avatar, imageOptions);
                    }
                    break;
            }
        } catch (OutOfMemoryError e) {
            // Asks the runtime to collect garbage, then returns the view, which may be only partly
            // filled.
            Runtime.getRuntime().gc();
        } catch (Exception e) {
            MXLog.e("mx_app_warning", e);
        }
        return convertView;
    }

    private class ViewHolder {
        ImageView avatar;
        ImageView selectIcon;
        TextView name;
        TextView department;
    }

}
