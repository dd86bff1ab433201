/*
 * A chat plugin tile that opens the conversation's shared cloud-document space. The constructor
 * stores the conversation and inflates an icon-and-label layout; the label text and, on click, the
 * launch URL and parameters depend on whether CloudDocHelper reports mdocs mode and whether the
 * conversation is a department chat. The click handler fills a NativeOperation and passes it with
 * the URL to UrlAppLaunchHelper.
 */
package com.welbefen.kit.internal.im.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.welbefen.kit.R;
import com.welbefen.kit.api.internal.NativeOperation;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.im.bean.DeptGroupChat;
import com.welbefen.kit.ui.appcenter.internal.UrlAppLaunchHelper;

import unnamed.CloudDocHelper;

public class MXChatCloudGroupSpaceView extends FrameLayout {

    private Conversation conversation;

    /**
     * The conversation must be non-null, since both the label and the click handler read it.
     */
    public MXChatCloudGroupSpaceView(@NonNull Context context, Conversation conversation) {
        super(context);
        this.conversation = conversation;
        initView();
    }

    private void initView() {
        View view = View.inflate(getContext(), R.layout.mx_chat_group_plugin_item_layout, null);
        ImageView imageView = view.findViewById(R.id.mx_chat_plugin_icon);
        TextView textView = view.findViewById(R.id.mx_chat_plugin_name);

        imageView.setImageResource(R.drawable.icon_im_quick_cloud_doc);

        // In mdocs mode a department conversation gets the department-space label; every other
        // case uses the plain group-space label.
        if (CloudDocHelper.getInstance().isMdocsMode()) {
            textView.setText(conversation.isIs_dept_conv() ? R.string.mx_cloud_group_dept_space : R.string.mx_cloud_group_space);
        } else {
            textView.setText(R.string.mx_cloud_group_space);
        }

        addView(view);
        view.setOnClickListener(this::onSpaceClick);
    }

    /**
     * The display name falls back from the conversation name to the interlocutor's user name and,
     * if that is still empty, has the conversation fill in that user name from the context and
     * reads it again.
     */
    private void onSpaceClick(View view) {
        String conversationName = conversation.getConversation_name();
        if (TextUtils.isEmpty(conversationName)) {
            conversationName = conversation.getInterlocutor_user_name();
        }
        if (TextUtils.isEmpty(conversationName)) {
            conversation.convertInterlocutor_user_name(getContext());
            conversationName = conversation.getInterlocutor_user_name();
        }
        String cloudDocAppId = CloudDocHelper.getInstance().getDocAppId();

        String url;
        NativeOperation nativeOperation = new NativeOperation();
        // mdocs mode uses one URL for both kinds of chat and tells them apart with
        // conversationType, "2" for a department chat and "3" otherwise, together with the
        // conversation id and out set to "1".
        if (CloudDocHelper.getInstance().isMdocsMode()) {
            if (conversation.isIs_dept_conv()) {
                url = "launchApp://" + cloudDocAppId + "/#/shellDeptMobile";
                nativeOperation.getExtParamMap().put("conversationType", "2");
                // Populates the department before it is read; if none results, deptId is left out
                // of the parameters.
                conversation.convertDeptGroupChat();
                DeptGroupChat conv_department = conversation.getConv_department();
                if (conv_department != null) {
                    nativeOperation.getExtParamMap().put("deptId", String.valueOf(conv_department.getId()));
                }
            } else {
                url = "launchApp://" + cloudDocAppId + "/#/shellDeptMobile";
                nativeOperation.getExtParamMap().put("conversationType", "3");
            }
            nativeOperation.getExtParamMap().put("conversationId", String.valueOf(conversation.getConversation_id()));
            nativeOperation.getExtParamMap().put("out", "1");
        } else {
            // Outside mdocs mode the conversation id goes into the URL path and into the
            // parameters, alongside the display name found above, which only this branch sends.
            url = "launchApp://" + cloudDocAppId + "/#/mobile/yx/file-list/" + conversation.getConversation_id();
            nativeOperation.getExtParamMap().put("conversation_id", String.valueOf(conversation.getConversation_id()));
            nativeOperation.getExtParamMap().put("conversation_name", conversationName);
            nativeOperation.getExtParamMap().put("mxLayout", "0");
            nativeOperation.getExtParamMap().put("OpenMode", "page");
        }
        // construct is called with the URL only after every extra parameter is in the map.
        nativeOperation.construct(url);
        // Multi-user conversations launch with scenario 1002, all others with 1001.
        nativeOperation.setScenarioId(conversation != null && conversation.isMultiUser() ? 1002 : 1001);

        UrlAppLaunchHelper.getInstance().launchAnyUrl(getContext(), nativeOperation, url, null, false);
    }
}
