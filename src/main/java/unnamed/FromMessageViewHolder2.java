/*
 * Receive-side view holder that renders an incoming message of an unsupported type as a fixed
 * notice, with the sender's avatar, name, read marking and selection state around it.
 * createCurrentView inflates the layout and caches its child views in fields, and init relies on
 * those fields, so it must run after createCurrentView. Secret-chat messages swap the avatar
 * ornament for a secret container and drive a read countdown instead of showing a reply count.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.cache.MXPersonCacheHolder;
import com.welbefen.kit.internal.common.view.SpannableTextView;
import com.welbefen.kit.ui.chat.vh.receive.ReceiveUnknownViewHolder;
import com.welbefen.kit.ui.widget.MXAvatarOrnamentImageView;
import com.welbefen.kit.ui.widget.MXVariableTextView;

import java.util.List;

public final class FromMessageViewHolder2 extends ReceiveUnknownViewHolder {

	private View itemView = null;

	private ImageView avatarView;
	private SpannableTextView messageText = null;
	private MXAvatarOrnamentImageView avatarOrnamentView = null;
	private TextView senderNameView = null;
	private Boolean forwardFlag = false;
	private ImageButton forwardButton = null;
	private View forwardClickView = null;
	private LinearLayout descriptHeaderView = null;
	private LinearLayout textContainer;
	private long[] secretTimes = new long[3];
	private MXVariableTextView countdownView;
	private FrameLayout secretContainer;
	private View rootView;

	private MXVariableTextView readMarker;
	private TextView replyCountView;

	@Override
	public View createCurrentView(Context context) {
		// Inflated with no parent, so nothing is attached here and the root's layout parameters
		// are not generated from a parent.
		itemView = LayoutInflater.from(context).inflate(R.layout.mx_conversation_message_item_from, null);
		rootView=itemView.findViewById(R.id.mx_message_root_bg);
		messageText = (SpannableTextView) itemView.findViewById(R.id.message_text);
		avatarOrnamentView = (MXAvatarOrnamentImageView) itemView.findViewById(R.id.iv_avatarOrnament);
		senderNameView = (TextView) itemView.findViewById(R.id.sender_name);
		forwardButton = (ImageButton) itemView.findViewById(R.id.message_forward_selected);
		forwardClickView = itemView.findViewById(R.id.forward_click_view);
		descriptHeaderView = (LinearLayout) itemView.findViewById(R.id.mx_message_descript_header);
		textContainer=(LinearLayout)itemView.findViewById(R.id.message_text_container);
		readMarker = itemView.findViewById(R.id.mx_message_read_marker);
		countdownView = itemView.findViewById(R.id.mx_message_from_read_marker_count_down_time);
		secretContainer=itemView.findViewById(R.id.fl_conversation_secret);
		avatarView=itemView.findViewById(R.id.conversation_avatar_origin);

		replyCountView = (TextView) itemView.findViewById(R.id.mx_message_reply_count);

		return itemView;
	}

	@Override
	public void init(Context context, int position, List<ConversationMessage> sources, Boolean isSelected) {
		ConversationMessage target = sources.get(position);

		// isMutiUser selects which of the two read-marking calls runs for this message.
		if(isMutiUser()) {
			markMultiConversationMessage(context, target);
		}else{
			markReadMessage(context, target);
		}

		displayLocationView(rootView, target);

		CachePerson cachePerson = MXPersonCacheHolder.getInstance().getCachePersonByID(context, target.getSender_id());
		ViewUpdateManager viewUpdateManager = ViewUpdateManager.getInstance();
		// A countdown callback bound to countdownView is registered under the message id on every
		// bind, before the sender check.
		viewUpdateManager.register(target.getMessage_id(), new ReadCountDownCallback(false,countdownView));

		this.checkNullSender(context, cachePerson, target.getSender_id(), target.getConversation_id());

		// Without a cached sender, the avatar, secret container and name handling are left
		// untouched; only the text, header, selection and read marker below are updated.
		if (cachePerson != null) {

			if(target.isSecretChat()){
				avatarOrnamentView.setVisibility(View.GONE);
				secretContainer.setVisibility(View.VISIBLE);
				int baseColor = context.getResources().getColor(R.color.mx_white);
				avatarView.setBackgroundColor(baseColor);
				// The countdown starts only for a message that is already read and has a positive
				// mark-read time; unread messages and those without that time stop it.
				if (!target.isUnread()) {
					if(target.getMarkReadTime() > 0) {
						this.secretChatTimeStart(context, target, countdownView);
					}else{
						this.secretChatTimeStop(target,  countdownView);
					}
				}else{
					this.secretChatTimeStop(target, countdownView);
				}

			}else {

				displayReplyToCount(replyCountView, position, target);


				avatarOrnamentView.setVisibility(View.VISIBLE);
				secretContainer.setVisibility(View.GONE);
				displayUserAvatar(this.avatarOrnamentView, cachePerson.getAvatar_url(), cachePerson.getOrnament_url(), position);


			}
			// The boolean argument is true only outside secret chats.
			this.longClickSenderUserName(context, avatarOrnamentView, cachePerson,  !target.isSecretChat(),senderNameView);

		}
		// The body always shows the not-supported notice, whatever the message content.
		messageText.setText(context.getResources().getString(R.string.mx_message_not_support_viewing));

		// Returning false leaves the long press unconsumed, so the view's default long-press
		// handling can still run.
		messageText.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View view) {


				return false;
			}

		});

		displayMessageDescriptHeader(descriptHeaderView, position, sources);
		setSelectedView(forwardButton, forwardClickView, isSelected);
		forwardFlag = sources.get(position).isForward();
		forwardClickView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		// The read marker is always hidden for this message type.
		readMarker.setVisibility(View.GONE);

	}

}
