/*
 * Builds and fills the chat row for a received composite message. createCurrentView inflates the
 * layout and caches its child views, and init, which needs those cached views, fills them from the
 * message at the given position on each bind. init looks up the sender in the person cache,
 * converts the message to JSON, parses it into a composite body and asks the message view factory
 * for a content view that replaces whatever the composite area held before. It also wires the
 * long-click and forward-selection handlers, and it shows the read marker only for a group creator
 * when owner receipts are enabled.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.im.CompositeMessageBody;
import com.welbefen.kit.internal.common.bean.im.CompositeMessageConfig;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.cache.MXPersonCacheHolder;
import com.welbefen.kit.ui.chat.internal.ChatController;
import com.welbefen.kit.ui.chat.vh.receive.ReceiveCompositeViewHolder;
import com.welbefen.kit.ui.widget.MXAvatarOrnamentImageView;
import com.welbefen.kit.ui.widget.MXVariableTextView;

import java.util.List;

public class CompositeMessageViewHolder extends ReceiveCompositeViewHolder {
	private View messageRoot;
	private MXAvatarOrnamentImageView avatarOrnament = null;
	private TextView senderName = null;

	private ImageButton forwardButton = null;
	private View forwardClickView = null;
	private LinearLayout descriptHeader = null;
	private MXVariableTextView readMarker;
	/**
	 * Boxed toggle state for the forward checkbox. init reloads it from the message on every bind,
	 * and the click handler flips it.
	 */
	private Boolean forwardSelected = Boolean.FALSE;

	private FrameLayout compositeArea;
	private View itemView = null;
	private TextView replyCount;

	/**
	 * Bound as the composite area's long-click listener, so the base class decides whether the
	 * press is consumed.
	 */
	private boolean onItemLongClick(int position, ConversationMessage conversationMessage, View view) {
		return handleLongClickEvent(view, position, conversationMessage);
	}

	@Override
	public View createCurrentView(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		this.itemView = inflater.inflate(R.layout.mx_conversation_message_item_multi_part_from, null);
		this.messageRoot = this.itemView.findViewById(R.id.mx_message_root_bg);
		this.avatarOrnament = (MXAvatarOrnamentImageView) this.itemView.findViewById(R.id.iv_avatarOrnament);
		this.senderName = (TextView) this.itemView.findViewById(R.id.sender_name);
		this.forwardButton = (ImageButton) this.itemView.findViewById(R.id.message_forward_selected);
		// Lets the base class set up the forward button right after it is found, before the other
		// views are looked up.
		onImageButtonCreated(this.forwardButton);
		this.forwardClickView = this.itemView.findViewById(R.id.forward_click_view);
		this.descriptHeader = (LinearLayout) this.itemView.findViewById(R.id.mx_message_descript_header);
		this.readMarker = (MXVariableTextView) this.itemView.findViewById(R.id.mx_message_read_marker);
		this.compositeArea = (FrameLayout) this.itemView.findViewById(R.id.composite_layout_area);
		this.replyCount = (TextView) this.itemView.findViewById(R.id.mx_message_reply_count);
		return this.itemView;
	}


	@Override
	public void init(Context context, int position, List<ConversationMessage> conversationMessages, Boolean isUserTop) {

		ConversationMessage message = conversationMessages.get(position);
		boolean isLatestMessage = ChatMessageUtils.isLatestMessage(conversationMessages, message);
		displayLocationView(this.messageRoot, message);
		// The cache may return null, and the avatar and name block below is skipped in that case.
		CachePerson sender = MXPersonCacheHolder.getInstance().getCachePersonByID(context, message.getSender_id());

		// Runs before the null check, so it is called whether or not the cache held the sender.
		checkNullSender(context, sender, message.getSender_id(), message.getConversation_id());

		if(sender != null) {
			this.avatarOrnament.setVisibility(View.VISIBLE);
			displayUserAvatar(this.avatarOrnament, sender.getAvatar_url(), sender.getOrnament_url(), position);
			String senderNameStr = sender.getName();
			if (senderNameStr != null && !senderNameStr.isEmpty()) {
				// The long-click handler is attached whenever the name is non-empty. In a secret
				// chat it receives false and the name is not displayed.
				longClickSenderUserName(context, avatarOrnament, sender, !message.isSecretChat(), senderName);
				if (!message.isSecretChat()) {
					displayUserName(senderName, senderNameStr);
				}
			}
		}


		// widths[0] sets the composite area's width, and widths[1] goes into the message config.
		int[] widths = ChatMessageUtils.getAvatarWidths(context);

		ViewGroup.LayoutParams param = this.compositeArea.getLayoutParams();
		param.width = widths[0];
		this.compositeArea.setLayoutParams(param);

		// Stays null when conversion throws, and that null is passed to trans as it stands.
		JSONObject jsonObject = null;
		try {
			jsonObject = MessageJsonConverter.getInstance().convertMessage(message);
		} catch (Exception ignore) {}

		CompositeMessageBody compositeMessageBody = CompositeMessageBody.trans(jsonObject);
		boolean isAIConversationLastMessage = ChatMessageUtils.hasSameCardInComposite(context, conversationMessages, message.getMessage_id(), message.getSender_id(), compositeMessageBody);
		CompositeMessageConfig config = new CompositeMessageConfig(isMutiUser(), widths[1], isLatestMessage);
		config.setOriginMessage(message);
		config.setAIConversationLastMessage(isAIConversationLastMessage);
		// A body with no message list reports a composite size of 0.
		config.setCompositeSize(compositeMessageBody.getMessageList() != null ? compositeMessageBody.getMessageList().size() : 0);
		View contentView = MessageViewFactory.getInstance().createView(context, position, config, compositeMessageBody);

		// The holder is rebound for different messages. Without clearing, each bind would stack
		// another content view in the area.
		this.compositeArea.removeAllViews();
		this.compositeArea.addView(contentView);
		// The lambda captures this bind's position and message, so every rebind replaces the
		// listener with current values.
		this.compositeArea.setOnLongClickListener(v -> CompositeMessageViewHolder.this.onItemLongClick(position, message, v));

		displayReplyToCount(this.replyCount, position, message);

		displayMessageDescriptHeader(this.descriptHeader, position, conversationMessages);

		setSelectedView(this.forwardButton, this.forwardClickView, isUserTop);
		// Reloaded per bind so a recycled holder does not keep the previous row's toggle. For
		// example, isForward() true makes the first click set it false.
		this.forwardSelected = conversationMessages.get(position).isForward();
		this.forwardClickView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CompositeMessageViewHolder.this.forwardSelected = !CompositeMessageViewHolder.this.forwardSelected;
				CompositeMessageViewHolder.this.forwardButton.setSelected(CompositeMessageViewHolder.this.forwardSelected);
				// The listener receives the state after the flip, matching what the button now
				// shows.
				CompositeMessageViewHolder.this.mOnselectedListener.onSelected(CompositeMessageViewHolder.this.forwardSelected);
			}

		});

		// Hidden by default on every bind and shown again only when all three conditions below
		// hold.
		this.readMarker.setVisibility(View.GONE);
		if (isMutiUser() && isGroupCreator() && ChatController.getInstance().ConversationOwnerReceiptEnable()) {
			displayGroupReceiptView(context, this.readMarker, message);
		}
	}

	@Override
	public void setImgbtnView(Boolean imgbtnVisibility, Boolean isUserSelected) {
		// The selection is applied only when the button is reported visible; otherwise this call
		// changes nothing.
		if (imgbtnVisibility) {
			this.forwardButton.setSelected(isUserSelected);
		}
	}
}
