/*
 * Backs the member grid of a conversation settings screen, turning each ContactPeople into one
 * cell. Two sentinel person ids, ADD_MEMBER_ID and ADD_OWNER_ID, render as add and remove buttons
 * instead of members. Clicks are not handled here but posted to the Handler given to setHandler:
 * code 0 for the add cell, code 1 for a member avatar and code 2 for a member's delete badge, with
 * the person id as a String in obj. The remove cell toggles editMode and redraws; while editMode
 * is on, every member except the current identity shows a delete badge. setHandler must be called
 * before any cell is clicked.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.internal.im.ConversationSettingActivity;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.List;

public class ContactGridAdapter extends BaseAdapter {

    private Context context;
    private List<ContactPeople> contacts;
    /**
     * Holds only the most recently bound holder; each cell's own holder lives in its view tag.
     */
    private ViewHolder holder;
    /**
     * When true, member cells show a delete badge. The remove cell toggles it and the add cell
     * clears it.
     */
    private boolean editMode = false;
    private Handler handler;

    public ContactGridAdapter(Context context, List<ContactPeople> contacts) {
        this.context = context;
        this.contacts = contacts;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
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
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Three cell types, matching getItemViewType: 0 member, 1 add, 2 remove. A recycled view
        // is therefore only reused for the same kind of cell.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        ContactPeople contact = contacts.get(position);
        if (contact.getPerson_id() == ConversationSettingActivity.ADD_MEMBER_ID) {
            return 1;
        } else if (contact.getPerson_id() == ConversationSettingActivity.ADD_OWNER_ID) {
            return 2;
        } else {
            return 0;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            final ContactPeople contact = contacts.get(position);
            // A new cell is inflated and its child views cached in the tag; a recycled cell reuses
            // the cached holder.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context)
                        .inflate(R.layout.mx_conversation_message_setting_people_grid_item, null);

                holder.avatar = (ImageView) convertView.findViewById(R.id.person_avatar);
                holder.delete = (TextView) convertView.findViewById(R.id.person_del);
                holder.name = (TextView) convertView.findViewById(R.id.person_name);
                holder.identity = (LinearLayout) convertView.findViewById(R.id.settings_member_identity);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final int person_id = contact.getPerson_id();
            // The current user's identity id is compared with person_id below so that the user
            // never gets a delete badge on themselves.
            int currentIdentityId = MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId();

            // Hidden first because a recycled member cell may still show an admin badge from a
            // previous contact.
            holder.identity.setVisibility(View.GONE);
            if (person_id == ConversationSettingActivity.ADD_MEMBER_ID) {
                holder.avatar.setImageResource(R.drawable.mx_btn_chat_setting_add);
                holder.name.setVisibility(View.GONE);
                holder.delete.setVisibility(View.GONE);

                holder.avatar.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        // Leaving edit mode here does not call notifyDataSetChanged, so visible
                        // delete badges stay until the next redraw.
                        if (editMode) {
                            editMode = false;
                        }
                        handler.sendEmptyMessage(0);
                    }
                });
            } else if (person_id == ConversationSettingActivity.ADD_OWNER_ID) {
                holder.avatar.setImageResource(R.drawable.mx_btn_chat_setting_remove);
                holder.delete.setVisibility(View.GONE);
                holder.name.setVisibility(View.GONE);

                holder.avatar.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        // Flipping the mode and redrawing every cell makes delete badges appear or
                        // disappear at once.
                        editMode = !editMode;
                        notifyDataSetChanged();
                    }
                });
            } else {
                ImageLoader imageload = ImageLoader.getInstance();
                if (contact.getAvatar_url() != null) {
                    imageload.displayImage(contact.getAvatar_url(), holder.avatar,
                            MXKit.getInstance().getAvatarDisplayImageOptions());
                } else {
                    holder.avatar.setImageResource(R.drawable.mx_brand_default_head);
                }

                holder.avatar.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {

                        Message message = handler.obtainMessage(1);
                        message.obj = String.valueOf(contact.getPerson_id());
                        handler.sendMessage(message);
                    }
                });

                holder.name.setVisibility(View.VISIBLE);
                holder.name.setText(contact.getPerson_name());
                if (contact.isAdmin()) {
                    holder.identity.setVisibility(View.VISIBLE);
                    // Admin badge background: the radii array holds four x/y pairs for top-left,
                    // top-right, bottom-right and bottom-left, so only the bottom two corners are
                    // rounded to the avatar radius.
                    GradientDrawable draw = new GradientDrawable();// 创建drawable
                    draw.setColor(context.getResources().getColor(R.color.top_bar_bg));
                    draw.mutate();
                    draw.setCornerRadii(new float[]{0, 0, 0, 0, MXKit.getInstance().getAvatarRoundPixels(),
                            MXKit.getInstance().getAvatarRoundPixels(), MXKit.getInstance().getAvatarRoundPixels(),
                            MXKit.getInstance().getAvatarRoundPixels()});
                    holder.identity.setBackground(draw);
                }

                // The delete badge shows only in edit mode and never for the current identity.
                if (editMode && person_id != currentIdentityId) {
                    holder.delete.setVisibility(View.VISIBLE);
                    holder.delete.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            Message message = handler.obtainMessage(2);
                            message.obj = String.valueOf(contact.getPerson_id());
                            handler.sendMessage(message);
                        }
                    });
                } else {
                    holder.delete.setVisibility(View.GONE);
                }
            }
        } catch (OutOfMemoryError e) {
            Runtime.getRuntime()
                    .gc();
        } catch (Exception e) {
            MXLog.e("mx_app_warning", e);
        }
        return convertView;
    }

    /**
     * Cached child views of one cell, stored in that cell's tag.
     */
    private class ViewHolder {
        TextView name;
        ImageView avatar;
        TextView delete;
        LinearLayout identity;
    }
}
