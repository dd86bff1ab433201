/*
 * A grid adapter for a conversation's members. Each ContactPeople entry is drawn as a member tile,
 * an add button or a remove button, depending on its person id. Taps are not handled here: they
 * become Handler messages whose what code tells the owning screen which action to take, and each
 * carries the tapped person id as a String where one applies. Before rows are bound, the owner
 * must call setHandler and setConversation, and it should call setAdmin and setSelectMode.
 * editMode is local state that only the remove button toggles, and sendRefreshMessage resets it.
 */
package unnamed;

import android.app.Activity;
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
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.internal.im.ConversationSettingActivity;
import com.welbefen.kit.runtimepermission.PermissionListener;
import com.welbefen.kit.runtimepermission.PermissionRequest;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.LinkedList;
import java.util.List;

/**
 * The shared holder field is reassigned on every getView call, so it is only valid while one row
 * is being bound.
 */
public class ConversationMemberAdapter extends BaseAdapter {
    /**
     * When true, member tiles show a delete control. In select mode the remove button toggles it,
     * and sendRefreshMessage clears it.
     */
    private boolean editMode = false;
    private boolean selectMode = false;
    private Context context;
    private List<ContactPeople> people;
    private ViewHolder holder;
    private Handler handler;
    private Conversation conversation;
    /**
     * Chooses between the admin and non-admin layout for every view type. It takes effect only for
     * views inflated after it is set, because recycled views keep their layout.
     */
    private boolean admin;
    private PermissionRequest permissionRequest;

    /**
     * The context must be an Activity, because PermissionRequest is built from it by a cast. Any
     * other Context throws ClassCastException here.
     */
    public ConversationMemberAdapter(Context context, List<ContactPeople> people) {
        this.context = context;
        this.people = people;
        this.permissionRequest = new PermissionRequest((Activity) context);
    }

    /**
     * Leaves edit mode and asks the owner to refresh: message 3 in select mode, message 0
     * otherwise. It is called from the add button once the storage permission is granted or none
     * is needed, and the handler must already be set.
     */
    private void sendRefreshMessage() {
        if (editMode) {
            editMode = false;
        }
        if(selectMode){
            handler.sendEmptyMessage(3);
        }else{
            handler.sendEmptyMessage(0);
        }
    }

    @Override
    public int getCount() {
        return people != null ? people.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return people.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * A null list or null entry counts as a member tile (0). Add-member and add-VIP ids map to the
     * add button (1), add-owner and remove-VIP ids map to the remove button (2), and any other id
     * is a member.
     */
    @Override
    public int getItemViewType(int position) {
        if (people == null) {
            return 0;
        }
        ContactPeople people = this.people.get(position);
        if (people == null) {
            return 0;
        }
        if (people.getPerson_id() == ConversationSettingActivity.ADD_MEMBER_ID || people.getPerson_id() == ConversationSettingActivity.ADD_VIP_ID) {
            return 1;
        } else if (people.getPerson_id() == ConversationSettingActivity.ADD_OWNER_ID || people.getPerson_id() == ConversationSettingActivity.REMOVE_VIP_ID) {
            return 2;
        }
        return 0;
    }

    /**
     * Three view types: member, add button and remove button.
     */
    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        try {
            // The entry is read before the type switch, so an out-of-range position throws here
            // and is caught and logged below.
            final ContactPeople people = this.people.get(position);
            // A recycled view already carries a holder of the right shape, because the adapter
            // reports the row's type and the list only passes back views of that type.
            if (convertView != null) {
                holder = (ViewHolder) convertView.getTag();
            }else{
                holder = new ViewHolder();
                switch (getItemViewType(position)) {
                    case 0:
                        if (admin) {
                            // Inflating with a null parent means the grid supplies default layout
                            // params instead of the root's own.
                            convertView = LayoutInflater.from(context).inflate(R.layout.mx_conversation_setting_people_admin, null);
                        }else{
                            convertView = LayoutInflater.from(context).inflate(R.layout.mx_conversation_message_setting_people_grid_item, null);
                        }
                        // Only the holder fields for this view type are filled, and the others
                        // stay null.
                        holder.avatar = (ImageView) convertView.findViewById(R.id.person_avatar);
                        holder.deleteView = (TextView) convertView.findViewById(R.id.person_del);
                        holder.nameView = (TextView) convertView.findViewById(R.id.person_name);
                        holder.identityLayout = (LinearLayout) convertView.findViewById(R.id.settings_member_identity);
                        holder.identityText = (TextView) convertView.findViewById(R.id.tv_settings_member_identity);
                        break;
                    case 1:
                        if (admin) {
                            convertView = LayoutInflater.from(context).inflate(R.layout.mx_conversation_setting_admin_add, null);
                        }else{
                            convertView = LayoutInflater.from(context).inflate(R.layout.mx_conversation_message_setting_add_grid_item, null);
                        }
                        holder.addButton = (ImageView) convertView.findViewById(R.id.person_add_btn);
                        break;
                    case 2:
                        if (admin) {
                            convertView = LayoutInflater.from(context).inflate(R.layout.mx_conversation_setting_admin_delete, null);
                        }else{
                            convertView = LayoutInflater.from(context).inflate(R.layout.mx_conversation_message_setting_delete_grid_item, null);
                        }
                        holder.deleteButton = (ImageView) convertView.findViewById(R.id.person_delete_btn);
                        break;
                }
                convertView.setTag(holder);
            }
            int personId = people.getPerson_id();
            // Both ids are computed for every view type, but only member tiles use them, to hide
            // the delete control on the current user's own tile.
            int currentUserId = MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId();
            switch (getItemViewType(position)) {
                case 0:
                    if (people.getAvatar_url() != null && !"".equals(people.getAvatar_url())) {
                        ImageLoader.getInstance().displayImage(people.getAvatar_url(), holder.avatar, MXKit.getInstance().getAvatarDisplayImageOptions());
                    } else {
                        ImageLoader.getInstance().displayImage(R.drawable.mx_default_icon_avatar, holder.avatar, MXKit.getInstance().getAvatarDisplayImageOptions());
                    }
                    // Tapping an avatar sends message 1 with the person id.
                    holder.avatar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            Message message = handler.obtainMessage(1, String.valueOf(people.getPerson_id()));
                            handler.sendMessage(message);
                        }
                    });
                    holder.nameView.setVisibility(View.VISIBLE);
                    holder.nameView.setText(people.getPerson_name());
                    // The delete control is shown only in edit mode, and never for the current
                    // user. It is set to GONE in each other case, so a recycled view doesn't keep
                    // an earlier row's control.
                    if (editMode) {
                        //filter me
                        if (personId != currentUserId) {
                            holder.deleteView.setVisibility(View.VISIBLE);
                            holder.deleteView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // selectMode is read when the tap happens, not when the row
                                    // was bound. A tap sends message 4 in select mode and message
                                    // 2 otherwise.
                                    if(selectMode) {
                                        Message message = handler.obtainMessage(4, String.valueOf(people.getPerson_id()));
                                        handler.sendMessage(message);
                                    }else{
                                        Message message = handler.obtainMessage(2, String.valueOf(people.getPerson_id()));
                                        handler.sendMessage(message);
                                    }
                                }
                            });
                        } else {
                            holder.deleteView.setVisibility(View.GONE);
                        }
                    } else {
                        holder.deleteView.setVisibility(View.GONE);
                    }

                    // The creator check comes first, so a person who is both creator and admin
                    // gets only the creator badge. Badges appear only in multi-user conversations.
                    if (conversation.isMultiUser() && ConversationMessageHelper.getInstance().isCreator(conversation, personId)) {
                        holder.identityLayout.setVisibility(View.VISIBLE);
                        GradientDrawable myGrad = new GradientDrawable();
                        myGrad.setColor(context.getResources().getColor(R.color.mx_conversation_owner_color));
                        myGrad.mutate();
                        // The eight radii are x/y pairs for the top-left, top-right, bottom-right
                        // and bottom-left corners. The top corners stay square and the bottom ones
                        // use the avatar rounding, so the badge fits under a rounded avatar.
                        myGrad.setCornerRadii(new float[]{0, 0, 0, 0,
                                MXKit.getInstance().getAvatarRoundPixels(), MXKit.getInstance().getAvatarRoundPixels(),
                                MXKit.getInstance().getAvatarRoundPixels(), MXKit.getInstance().getAvatarRoundPixels()});
                        holder.identityLayout.setBackground(myGrad);
                        holder.identityText.setText(R.string.mx_conversation_identity_creator);
                    } else if (conversation.isMultiUser() && ConversationMessageHelper.getInstance().isAdmin(conversation, personId)) {
                        holder.identityLayout.setVisibility(View.VISIBLE);
                        GradientDrawable myGrad = new GradientDrawable();
                        myGrad.setColor(context.getResources().getColor(R.color.mx_conversation_admin_color));
                        myGrad.mutate();
                        myGrad.setCornerRadii(new float[]{0, 0, 0, 0,
                                MXKit.getInstance().getAvatarRoundPixels(), MXKit.getInstance().getAvatarRoundPixels(),
                                MXKit.getInstance().getAvatarRoundPixels(), MXKit.getInstance().getAvatarRoundPixels()});
                        holder.identityLayout.setBackground(myGrad);
                        holder.identityText.setText(R.string.mx_conversation_identity_admin);
                    } else {
                        holder.identityLayout.setVisibility(View.GONE);
                    }
                    break;
                case 1:
                    holder.addButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // A null permission name means no runtime request is needed, so the
                            // refresh happens at once. Otherwise the refresh waits for onGranted,
                            // and a denial changes nothing.
                            String permission = PermissionRequest.getWriteExternalStoragePermission();
                            if (permission == null) {
                                sendRefreshMessage();
                                return;
                            }
                            permissionRequest.requestPermissions(new String[]{permission}, new PermissionListener() {
                                @Override
                                public void onGranted() {
                                    sendRefreshMessage();
                                }

                                @Override
                                public void onDenied(List<String> deniedPermissions) {
                                }

                                @Override
                                public void onShouldShowRationale(List<String> deniedPermissions) {
                                    String message = PermissionRequest.deniedPermissionToMsg(deniedPermissions);
                                    PermissionRequest.showDialog(context, message);
                                }
                            });
                        }
                    });
                    break;

                case 2:
                    holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                        	// In select mode the remove button only toggles edit mode and redraws
                        	// locally. Outside it, message 5 is sent with this entry's person id.
                        	if(selectMode) {
                        		editMode = !editMode;
                        		notifyDataSetChanged();
                        	} else{
                        		Message message = handler.obtainMessage(5, String.valueOf(people.getPerson_id()));
                                handler.sendMessage(message);
                        	}
                        }
                    });
                    break;
            }
        } catch (OutOfMemoryError e) {
            Runtime.getRuntime().gc();
        } catch (Exception e) {
            MXLog.e("mx_app_warning", e);
        }
        return convertView;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }


    public void setConversation(Conversation conversation) {
        this.conversation = conversation;
    }

    public void setPeople(List<ContactPeople> people) {
        this.people = people;
    }

    public void setAdmin(boolean admin) {
        this.admin = admin;
    }

    /**
     * Moves the first entry with the given id to the head of the list, and does nothing if no
     * entry matches. The list must be a LinkedList or the cast throws. No redraw is triggered, so
     * the caller must call notifyDataSetChanged.
     */
    public void moveToFront(int selectedUserId) {
        ContactPeople people = null;
        for(ContactPeople peo : this.people){
            if(peo.getPerson_id() == selectedUserId){
                people = peo;
                break;
            }
        }
        if(people != null){
            this.people.remove(people);
            ((LinkedList) this.people).addFirst(people);
        }
    }

    public void setSelectMode(boolean selectMode){
    	this.selectMode = selectMode;
    }
    
    public List<ContactPeople> getPeople() {
        return people;
    }

    /**
     * Caches the child views of one row so rebinding avoids repeated findViewById calls. Each
     * instance only fills the fields for its own view type.
     */
    private class ViewHolder {
        ImageView avatar;
        TextView deleteView;
        TextView nameView;

        ImageView addButton;
        ImageView deleteButton;

        LinearLayout identityLayout;
        TextView identityText;
    }
}
