/*
 * A chat plugin tile labelled as cloud documents that, when tapped, opens the document app's
 * classify page for the current conversation. initView inflates the same icon-and-label layout as
 * the group-space tile, and the click handler resolves a display name, puts the conversation id
 * and name into a NativeOperation and launches the URL through UrlAppLaunchHelper.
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
import com.welbefen.kit.ui.appcenter.internal.UrlAppLaunchHelper;

import unnamed.CloudDocHelper;

public class MXChatGroupCloudDocView extends FrameLayout {

    private Conversation conversation;

    public MXChatGroupCloudDocView(@NonNull Context context, Conversation conversation) {
        super(context);
        this.conversation = conversation;
        initView();
    }

    private void initView() {
        View view = View.inflate(getContext(), R.layout.mx_chat_group_plugin_item_layout, null);
        ImageView imageView = view.findViewById(R.id.mx_chat_plugin_icon);
        TextView textView = view.findViewById(R.id.mx_chat_plugin_name);

        imageView.setImageResource(R.drawable.icon_im_quick_cloud_doc);
        textView.setText(R.string.mx_cloud_doc);

        addView(view);
        view.setOnClickListener(this::onCloudDocClick);
    }

    /**
     * The URL and parameters here do not depend on mdocs mode or on department chats. The name
     * falls back from the conversation name to the interlocutor's user name, then to that name
     * after convertInterlocutor_user_name fills it.
     */
    private void onCloudDocClick(View view) {
        String conversationName = conversation.getConversation_name();
        if (TextUtils.isEmpty(conversationName)) {
            conversationName = conversation.getInterlocutor_user_name();
        }
        if (TextUtils.isEmpty(conversationName)) {
            conversation.convertInterlocutor_user_name(getContext());
            conversationName = conversation.getInterlocutor_user_name();
        }
        String cloudDocAppId = CloudDocHelper.getInstance().getDocAppId();
        String url = "launchApp://" + cloudDocAppId + "/#/main/classify";
        NativeOperation nativeOperation = new NativeOperation();
        nativeOperation.getExtParamMap().put("conversation_id", String.valueOf(conversation.getConversation_id()));
        nativeOperation.getExtParamMap().put("conversation_name", conversationName);
        nativeOperation.construct(url);
        // Multi-user conversations launch with scenario 1002, all others with 1001.
        nativeOperation.setScenarioId(conversation != null && conversation.isMultiUser() ? 1002 : 1001);

        UrlAppLaunchHelper.getInstance().launchAnyUrl(getContext(), nativeOperation, url, null, false);
    }
}
