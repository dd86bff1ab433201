/*
 * Renders a forwarded card message inside a combined-forward list and sets up what a tap on it
 * does. bindView reads the card type, name, mobile, person ID and avatar from the message's JSON
 * body. An empty card type gives a telephone card, whose tap goes to DialContactClickListener. Any
 * other type gives a person card, whose tap marks the message read and opens that person's
 * profile. The telephone path goes through ContactActionDialogListener, back into
 * openContactDialog, and on to SaveContactClickListener, so the context must be an Activity for
 * the cast in showContactDialog to hold.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.runtimepermission.PermissionRequest;
import com.welbefen.kit.ui.chat.internal.MessageReadMarker;
import com.welbefen.kit.ui.widget.MXDialog;

public class BusinessCardHolder extends BaseCardItem {
    @Override
    public int getLayoutId() {
        // bindView looks up tv_title, tv_sub_title, iv_plugin_thumb and
        // rl_plugin_content_container in this layout, so it must contain all four IDs.
        return R.layout.include_combine_forward_list_item_sub_type_common;
    }

    @Override
    public void bindView(View convertView, final ItemData2 itemData2) {
        final Context context = convertView.getContext();
        final ForwardItem item = itemData2.getForwardItem();
        final ConversationMessage message = item.getMessage();

        TextView tv_title = (TextView) convertView.findViewById(R.id.tv_title);
        TextView tv_sub_title = (TextView) convertView.findViewById(R.id.tv_sub_title);
        ImageView iv_plugin_thumb = (ImageView) convertView.findViewById(R.id.iv_plugin_thumb);
        View ll_plugin_content = convertView.findViewById(R.id.rl_plugin_content_container);

        JSONObject bodyJson = item.getBodyJson();
        final int messageId = message.getMessage_id();
        String businessCardType = bodyJson.getString("businessCardType");
        String name = bodyJson.getString("name");
        String mobile = bodyJson.getString("mobile");
        String personId = bodyJson.getString("personID");

        tv_title.setText(name);
        //电话卡片
        if (TextUtils.isEmpty(businessCardType)) {
            tv_sub_title.setText(context.getString(R.string.mx_chat_card_telephone));
            iv_plugin_thumb.setImageResource(R.drawable.mx_default_icon_card_telephone);
            ll_plugin_content.setOnClickListener(new DialContactClickListener(this, context, name, mobile));
        } else {
            tv_sub_title.setText(context.getString(R.string.mx_chat_card_business));
            String avatar = bodyJson.getString("avatar");
            // The avatar value is converted with ImageUtil.toAbsoluteUrl before it reaches the
            // image loader.
            ImageLoader.getInstance().displayImage(ImageUtil.toAbsoluteUrl(avatar), iv_plugin_thumb);
            ll_plugin_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a person ID the tap does nothing. The read mark is sent before the
                    // ID is parsed, so a non-numeric ID such as "abc" still marks the message
                    // read. The NumberFormatException is then caught, and no profile opens.
                    if (!TextUtils.isEmpty(personId)) {
                        try {
                            markMessageRead(context, messageId);
                            int id = Integer.parseInt(personId);
                            WBSysUtils.viewPersonInfo(context, id);

                        } catch (Exception e) {
                        }
                    }
                }
            });
        }


    }

    /**
     * Looks up the stored message and its conversation for the current identity, then sends a read
     * mark only for messages sent by someone else. It returns without doing anything if no user or
     * identity is cached, or if either lookup returns null.
     */
    protected void markMessageRead(Context context, int message_id) {
        UserAccount account = MXCacheManager.getInstance().getCurrentUser();
        if (account == null || account.getCurrentIdentity() == null) {
            return;
        }
        ConversationMessage message = ChatDatabase.getInstance(context).getLatestMessage(String.valueOf(message_id), account.getCurrentIdentity().getId());
        if (message == null) {
            return;
        }
        Conversation conversation = ChatDatabase.getInstance(context).getConversation(message.getConversation_id(), account.getCurrentIdentity().getId());
        if (conversation == null) {
            return;
        }
        // The conversation's multi-user and secret-chat flags are passed along, plus whether its
        // ocu_id is positive.
        if (message.getSender_id() != account.getCurrentIdentity().getId()) {
            //标记为已读
            MessageReadMarker.getInstance().markRead(context, message_id, conversation.isMultiUser(), conversation.isSecretChat(), (conversation.getOcu_id() > 0));
        }
    }

    /**
     * Static entry point that lets ContactActionDialogListener reach the private showContactDialog
     * on a given holder.
     */
    static void openContactDialog(final BusinessCardHolder businessCardHolder, final Context context, final String name, final String mobile) {
        businessCardHolder.showContactDialog(context, name, mobile);
    }

    private void showContactDialog(final Context context, String name, String mobile) {
        // The cast needs context to be an Activity. The request built here is used only once the
        // user picks an item.
        PermissionRequest permissionRequest = new PermissionRequest((Activity) context);
        MXDialog.Builder builder = new MXDialog.Builder(context);
        // The item order fixes the which values that ContactPermissionListener sees. Index 0
        // checks for a duplicate and then adds a contact; index 1 saves to an existing contact.
        String[] items = new String[]{context.getString(R.string.mx_dialog_operation_item_save_contacts), context.getString(R.string.mx_dialog_operation_item_add_new_contacts)};
        builder.setItems(items, new SaveContactClickListener(this, permissionRequest, context, name, mobile));
        builder.show();
    }

}
