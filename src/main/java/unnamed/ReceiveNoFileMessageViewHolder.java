/*
 * View holder for a received file message whose file is gone. It shows a placeholder icon and a
 * "no file" text, and hides the file name and size. createCurrentView must run before init,
 * because init uses the views it looks up. init binds one message from the list: read marking,
 * location, sender avatar, reply count, header, selection, and, for group creators with owner
 * receipts enabled, a receipt marker. A click on the forward area flips the forwarded flag and
 * reports the new state to the inherited listener.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.cache.MXPersonCacheHolder;
import com.welbefen.kit.ui.chat.internal.ChatController;
import com.welbefen.kit.ui.chat.vh.receive.ReceiveNoFileViewHolder;
import com.welbefen.kit.ui.widget.MXAvatarOrnamentImageView;
import com.welbefen.kit.ui.widget.MXVariableTextView;

import java.util.List;

public final class ReceiveNoFileMessageViewHolder extends ReceiveNoFileViewHolder {

   private MXAvatarOrnamentImageView avatarView;
   private ImageButton forwardButton;
   /**
    * Selection state for forwarding. It is reset from the message on each bind and flipped by the
    * forward click area.
    */
   private Boolean forwarded;
   private View forwardClickView;
   private View contentView;
   private LinearLayout descriptHeader;
   private TextView fileNameView;
   private View fileClickArea;
   private TextView fileSizeView;
   private ImageView fileThumbView;
   private TextView noFileNameView;
   private MXVariableTextView readMarker;
   private TextView replyCountView;
   private TextView senderNameView;
   private View rootView;


   /**
    * Views stay null until createCurrentView runs, so calling init first throws
    * NullPointerException.
    */
   public ReceiveNoFileMessageViewHolder() {
       this.contentView = null;
       this.descriptHeader = null;
       this.avatarView = null;
       this.senderNameView = null;
       this.fileClickArea = null;
       this.fileNameView = null;
       this.fileThumbView = null;
       this.fileSizeView = null;
       this.forwardButton = null;
       this.forwarded = Boolean.FALSE;
       this.forwardClickView = null;
       this.noFileNameView = null;
   }

   /**
    * Static accessors used by the anonymous click listener to read and set the flag.
    */
   static Boolean isForwarded(ReceiveNoFileMessageViewHolder holder) {
      return holder.forwarded;
   }

   static void setForwarded(ReceiveNoFileMessageViewHolder holder, Boolean forwarded) {
      holder.forwarded = forwarded;
   }

   @Override
   public View createCurrentView(Context context) {
      // Inflated without a parent, so the caller attaches the returned view.
      contentView = LayoutInflater.from(context).inflate(R.layout.mx_conversation_message_file_from, null);
      rootView = contentView.findViewById(R.id.mx_message_root_bg);
      descriptHeader = (LinearLayout) contentView.findViewById(R.id.mx_message_descript_header);
      avatarView = (MXAvatarOrnamentImageView) contentView.findViewById(R.id.iv_avatarOrnament);
      senderNameView = (TextView) contentView.findViewById(R.id.sender_name);
      fileClickArea = contentView.findViewById(R.id.file_click_area);
      fileThumbView = (ImageView) contentView.findViewById(R.id.file_thumb);
      fileNameView = (TextView) contentView.findViewById(R.id.file_name);
      noFileNameView = (TextView) contentView.findViewById(R.id.no_file_name);
      fileSizeView = (TextView) contentView.findViewById(R.id.file_size);
      forwardButton = (ImageButton) contentView.findViewById(R.id.message_forward_selected);
      // Passes the forward button to the inherited hook right after lookup, before the other views
      // are found.
      this.onImageButtonCreated(forwardButton);
      forwardClickView = contentView.findViewById(R.id.forward_click_view);
      readMarker = (MXVariableTextView) contentView.findViewById(R.id.mx_message_read_marker);
      replyCountView = (TextView) contentView.findViewById(R.id.mx_message_reply_count);
      return contentView;
   }

   @Override
   public void init(final Context context, final int position, final List<ConversationMessage> messages, Boolean selected) {
      final ConversationMessage message = messages.get(position);
      // Group chats use the multi-conversation marking; one-to-one chats mark the message as read.
      if(this.isMutiUser()) {
         this.markMultiConversationMessage(context, message);
      } else {
         this.markReadMessage(context, message);
      }

      this.displayLocationView(this.rootView, message);
      CachePerson sender = MXPersonCacheHolder.getInstance().getCachePersonByID(context, message.getSender_id());
      // Runs even when the sender is missing from the cache, with the sender and conversation ids.
      this.checkNullSender(context, sender, message.getSender_id(), message.getConversation_id());
      // Without a cached sender, the avatar and the long click on the sender name are skipped, and
      // views recycled from an earlier bind keep their old content.
      if(sender != null) {
          this.displayUserAvatar(this.avatarView, sender.getAvatar_url(), sender.getOrnament_url(), position);
          // The negated secret-chat flag is passed, so secret chats get the opposite setting.
          this.longClickSenderUserName(context, this.avatarView, sender, !message.isSecretChat(), this.senderNameView);
      }

      // Every field is set on each bind, so a recycled view never shows a real file's name or
      // size.
      this.fileThumbView.setImageResource(R.drawable.mx_default_icon_no_file);
      this.noFileNameView.setVisibility(View.VISIBLE);
      this.noFileNameView.setText(context.getString(R.string.mx_conversation_no_file_delete));
      this.noFileNameView.setTextColor(context.getResources().getColor(R.color.mx_conversation_no_file_text_color));
      this.fileSizeView.setVisibility(View.GONE);
      this.fileNameView.setVisibility(View.GONE);
      // The listener is replaced on each bind and captures this bind's position and message.
      this.fileClickArea.setOnLongClickListener(new View.OnLongClickListener() {
         @Override
         public boolean onLongClick(View view) {
            return ReceiveNoFileMessageViewHolder.this.handleLongClickEvent(view, position, message);
         }
      });
      this.displayReplyToCount(this.replyCountView, position, message);
      this.displayMessageDescriptHeader(this.descriptHeader, position, messages);
      // setSelectedView gets the incoming selected value, and only after that is forwarded reset
      // from the message's isForward.
      this.setSelectedView(this.forwardButton, this.forwardClickView, selected);
      this.forwarded = messages.get(position).isForward();
      this.forwardClickView.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            ReceiveNoFileMessageViewHolder holder = ReceiveNoFileMessageViewHolder.this;
            // Example: forwarded false becomes true and onSelected(true) is reported. The listener
            // must already be set.
            setForwarded(holder, !isForwarded(holder));
            mOnselectedListener.onSelected(isForwarded(ReceiveNoFileMessageViewHolder.this));
         }
      });
      // Hidden by default, and shown only for a multi-user conversation when this user created the
      // group and owner receipts are enabled.
      this.readMarker.setVisibility(View.GONE);
      if(this.isMutiUser() && this.isGroupCreator() && ChatController.getInstance().ConversationOwnerReceiptEnable()) {
         this.displayGroupReceiptView(context, this.readMarker, message);
      }

   }

   @Override
   public void setImgbtnView(Boolean visible, Boolean checked) {
      // Both Boolean arguments are unboxed, so null throws NullPointerException. When not visible,
      // the button's selection is left as it is.
      if(visible) {
         this.forwardButton.setSelected(checked);
      }

   }
}
