/*
 * Builds the view for a card chat message whose plugin content is either a linked file or a cloud
 * document. createView inflates the layout, parses the message into a card body, stores the config
 * and origin message, then bindPluginContent reads the JSON "key" to pick a card view and a click
 * handler. Clicking a linked file opens the attachment and marks the message read only after
 * opening succeeds, while clicking a cloud document launches its preview URL and marks it read at
 * once. Read marking is skipped for the current user's own messages and takes the
 * multi-conversation or single-conversation path according to the card config.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.R;
import com.welbefen.kit.api.internal.NativeOperation;
import com.welbefen.kit.internal.card.plugin.MXCloudDocPlugin;
import com.welbefen.kit.internal.common.bean.im.CardMessageBody;
import com.welbefen.kit.internal.common.bean.im.CardMessageConfig;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.ui.appcenter.internal.UrlAppLaunchHelper;
import com.welbefen.kit.ui.chat.internal.ChatController;
import com.welbefen.kit.ui.chat.internal.MessageReadMarker;
import com.welbefen.kit.ui.widget.MXChatCloudDocCardView;
import com.welbefen.kit.ui.widget.MXChatLinkFileCardView;

public class CardPluginView implements CardPlugin {

	/**
	 * Message the card data came from: the config's origin message when one is set, otherwise the
	 * displayed message; the cloud document card takes its conversation and sender ids from here.
	 */
	private ConversationMessage originMessage;

	/**
	 * Config from the most recent successful createView; its isMulti flag selects the read-marking
	 * path in both click handlers.
	 */
	private CardMessageConfig cardConfig;

	/**
	 * Frame inside the inflated layout that holds the single card view and also receives the click
	 * listener.
	 */
	private FrameLayout container;

	/**
	 * Callback for openFileAttachment: nothing happens unless opening succeeded and the sender
	 * differs from the current user.
	 */
	private void markMessageRead(int senderId, ConversationMessage conversationMessage, Context context, int conversation_id, boolean isSuccess, String fileInfo) {
		if (isSuccess && senderId != conversationMessage.getCurrent_user_id()) {
			// Multi chats pass a large-conversation flag read from the database; a conversation
			// that is not found counts as not large.
			if (cardConfig.isMulti()) {
				Conversation conversation = ChatDatabase.getInstance(context).getConversation(conversation_id, conversationMessage.getCurrent_user_id());
				boolean isLargeConv = conversation != null && conversation.isLarge_conv();
				ChatController.getInstance().markReadMultiConversationMessage(context, conversationMessage, isLargeConv, null);
			} else {
				// Single chats pass the OCU flag instead, again false when the conversation is not
				// found.
				Conversation conversation = ChatDatabase.getInstance(context).getConversation(conversation_id, conversationMessage.getCurrent_user_id());
				boolean isOCUConversation = conversation != null && conversation.isOCUConversation();
				MessageReadMarker.getInstance().markRead(context, conversationMessage, false, conversationMessage.isSecretChat(), isOCUConversation);
			}
		}

	}

	private void bindPluginContent(Context context, CardMessageBody cardMessageBody, ConversationMessage conversationMessage) {
		// Clearing first keeps a second bind on the same container from stacking two card views.
		container.removeAllViews();
		int conversation_id = conversationMessage.getConversation_id();
		int userId = conversationMessage.getSender_id();
		// A null parse result or a key other than "link_file" or "cloud_doc" leaves the container
		// empty with no click listener.
		JSONObject contentJsonObject = JSON.parseObject(cardMessageBody.getPluginContent().getPluginContent());
		if (contentJsonObject != null) {
			String contentKey = contentJsonObject.getString("key");
			if (TextUtils.equals("link_file", contentKey)) {
				JSONObject linkFileContent = contentJsonObject.getJSONObject("contents");
				if (linkFileContent != null) {
					String previewUrl = linkFileContent.getString("preview_url");
					String downloadUrl = linkFileContent.getString("download_url");
					// The "type" field is what gets passed to the attachment opener as the title.
					String title = linkFileContent.getString("type");
					// getBooleanValue yields false when "deleted" is absent, so such files open
					// normally.
					boolean deleted = linkFileContent.getBooleanValue("deleted");
					MXChatLinkFileCardView view = new MXChatLinkFileCardView(context);
					// Unlike the cloud document branch, this view uses the displayed message's
					// conversation and sender ids rather than originMessage.
					view.initLinkFile(cardMessageBody.getId(), linkFileContent, conversationMessage, conversation_id, userId, cardConfig.isMulti());
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					container.addView(view, layoutParams);
					// The listener sits on the container, not the card view, and captures the URLs
					// and deleted flag as they were at bind time.
					container.setOnClickListener((newView) -> openLinkFile(deleted, context, previewUrl, cardMessageBody, downloadUrl, title, userId, conversationMessage, conversation_id, newView));
				}
			} else if (TextUtils.equals("cloud_doc", contentKey)) {
				JSONObject cloudDocContent = contentJsonObject.getJSONObject("contents");
				if (cloudDocContent != null) {
					MXChatCloudDocCardView view = new MXChatCloudDocCardView(context);
					// Contents are round-tripped through a JSON string to map them onto
					// MXCloudDocPlugin; the last argument is true only when the origin message
					// type is "forward_message".
					view.initCloudDoc(cardMessageBody, JSON.parseObject(cloudDocContent.toJSONString(), MXCloudDocPlugin.class),
							String.valueOf(cardMessageBody.getId()), originMessage.getConversation_id(), originMessage.getSender_id(), cardConfig.isMulti(),
							cardConfig.getParameterPassing(), TextUtils.equals(originMessage.getMessage_type(), "forward_message"));
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					container.addView(view, layoutParams);
					container.setOnClickListener((newView) -> openCloudDoc(cloudDocContent, context, userId, conversationMessage, conversation_id, newView));
				}
			}
		}
	}

	/**
	 * A missing or empty preview_url shows the download-forbidden toast and marks nothing read.
	 */
	private void openCloudDoc(JSONObject cloudDocContent, Context context, int senderId, ConversationMessage conversationMessage, int conversation_id, View view) {
		String mobileUrl = cloudDocContent.getString("preview_url");
		if (!TextUtils.isEmpty(mobileUrl)) {
			NativeOperation nativeOperation = new NativeOperation();
			nativeOperation.construct(mobileUrl);
			UrlAppLaunchHelper.getInstance().launchAnyUrl(context, nativeOperation, null, mobileUrl, false);
			// Read marking here runs right after launching, without waiting for any result, and
			// mirrors the two branches of markMessageRead.
			if (senderId != conversationMessage.getCurrent_user_id()) {
				if (cardConfig.isMulti()) {
					Conversation conversation = ChatDatabase.getInstance(context).getConversation(conversation_id, conversationMessage.getCurrent_user_id());
					boolean isLargeConv = conversation != null && conversation.isLarge_conv();
					ChatController.getInstance().markReadMultiConversationMessage(context, conversationMessage, isLargeConv, null);
				} else {
					Conversation conversation = ChatDatabase.getInstance(context).getConversation(conversation_id, conversationMessage.getCurrent_user_id());
					boolean isOCUConversation = conversation != null && conversation.isOCUConversation();
					MessageReadMarker.getInstance().markRead(context, conversationMessage, false, conversationMessage.isSecretChat(), isOCUConversation);
				}
			}
		} else {
			WBSysUtils.toast(context, R.string.mx_error_file_download_forbidden, Toast.LENGTH_SHORT);
		}
	}

	/**
	 * A deleted file only shows a toast; otherwise ChatMessageUtils opens it and reports back
	 * through markMessageRead.
	 */
	private void openLinkFile(boolean deleted, Context context, String previewUrl, CardMessageBody cardMessageBody, String downloadUrl, String title, int senderId, ConversationMessage conversationMessage, int conversation_id, View view) {
		if (deleted) {
			WBSysUtils.toast(context, context.getResources().getString(R.string.mx_chat_card_file_auth_des_deleted), Toast.LENGTH_SHORT);
		} else {
			ChatMessageUtils.openFileAttachment(context, previewUrl, String.valueOf(cardMessageBody.getId()), downloadUrl, title, (isSuccess, fileInfo) -> markMessageRead(senderId, conversationMessage, context, conversation_id, isSuccess, fileInfo));
		}
	}

	@Override
	public View createView(Context context, CardMessageConfig cardMessageConfig, ConversationMessage conversationMessage) {
		View rootView = View.inflate(context, R.layout.mx_card_plugin_view_layout, null);
		container = rootView.findViewById(R.id.mx_card_message_plugin_layout);

		CardMessageParser cardMessageParser = CardMessageParser.getInstance();

		CardMessageBody cardMessageBody = cardMessageParser.parse(context, conversationMessage);
		if (cardMessageBody == null) {
			return rootView;
		}
		cardConfig = cardMessageConfig;
		originMessage = cardMessageConfig.getOriginMessage() == null ? conversationMessage : cardMessageConfig.getOriginMessage();

		bindPluginContent(context, cardMessageBody, conversationMessage);

		return rootView;
	}
}
