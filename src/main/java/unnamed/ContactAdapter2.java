/*
 * Adapts a list of ContactPeople into list rows, each showing the person's name and an avatar,
 * with the index label always hidden. getView inflates the row layout only when no recycled view
 * is offered. It caches the avatar, name and label views in a ViewHolder stored as the view's tag,
 * so recycled rows skip the lookups. Every row uses one view type, and item IDs are just
 * positions.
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
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.List;

public class ContactAdapter2 extends BaseAdapter {
    private Context context;
    /**
     * Kept as passed in; getCount, getItem and getView read it directly on every call.
     */
    private List<ContactPeople> contacts;
    private ViewHolder holder;

    public ContactAdapter2(Context context, List<ContactPeople> contacts) {
        this.context = context;
        this.contacts = contacts;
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
        // Positions serve as IDs, so an ID stays with a position rather than a contact if the list
        // is reordered.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            ContactPeople contact = contacts.get(position);
            if (convertView == null) {
                holder = new ViewHolder();
                // Inflating with a null parent means the layout root's layout parameters are not
                // resolved against the list.
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.mx_cmcontact_vip_item, null);
                holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.indexLabel = (TextView) convertView.findViewById(R.id.index_label);
                convertView.setTag(holder);
            } else
                holder = (ViewHolder) convertView.getTag();

            ImageLoader imageLoader = ImageLoader.getInstance();
            holder.name.setText(contact.getPerson_name());
            // Rows without an avatar URL skip the image load and show the default avatar.
            if (contact.getAvatar_url() != null) {
                imageLoader.displayImage(contact.getAvatar_url(), holder.avatar,
                            MXKit.getInstance().getAvatarDisplayImageOptions());
            } else {
                // Any Glide request still tied to this recycled ImageView is cleared first, so it
                // cannot replace the default avatar later.
                Glide.with(context).clear(holder.avatar);
                holder.avatar.setImageResource(R.drawable.mx_default_icon_avatar);
            }
            holder.indexLabel.setVisibility(View.GONE);
        } catch (OutOfMemoryError e) {
            // Errors in either branch are absorbed here so a bad row does not throw out of
            // getView; the view is returned in whatever state it reached.
            Runtime.getRuntime().gc();
        } catch (Exception e) {
            MXLog.e("mx_app_warning", e);
        }
        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        // Must agree with getItemViewType, which returns 0 for every position.
        return 1;
    }

    private class ViewHolder {

        ImageView avatar;

        TextView name;

        TextView indexLabel;
    }
}
