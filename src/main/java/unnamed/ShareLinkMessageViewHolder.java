/*
 * Binds one conversation message carrying a share link into an inflated layout with title,
 * thumbnail, description, send state, reply count, read marker and forward-selection controls.
 * createCurrentView must run first, since it inflates the layout and caches every child view that
 * init later fills. Each init call resets state left by an earlier binding: it cancels the pending
 * thumbnail load, restores the default image, rewires click listeners for the new position and
 * reloads the forward flag from the message. Forward selection is toggled locally in
 * forwardSelected and reported through the inherited listener.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.welbefen.kit.api.bean.ShareLink;
import com.welbefen.kit.internal.Constant;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.view.SpannableTextView;
import com.welbefen.kit.ui.chat.vh.send.SendShareLinkViewHolder;
import com.welbefen.kit.ui.widget.MXAvatarOrnamentImageView;
import com.welbefen.kit.ui.widget.MXVariableTextView;
import com.welbefen.kit.ui.widget.skin.MXThemeSkinPreferenceUtil;

import java.util.List;

public final class ShareLinkMessageViewHolder extends SendShareLinkViewHolder {
   private View messageView = null;
   private LinearLayout descriptHeader = null;
   private MXAvatarOrnamentImageView avatarOrnamentView = null;
   private LinearLayout clickArea = null;
   private TextView titleView = null;
   private ImageView thumbView = null;
   private SpannableTextView descView = null;
   private ProgressBar uploadProgress = null;
   private ImageView stateView = null;
   private ImageButton forwardSelectButton = null;
   /**
    * Local forward-selection state; reloaded from the message on each init and flipped by taps on
    * forwardClickView.
    */
   private Boolean forwardSelected = false;
   private View forwardClickView = null;
   private MXVariableTextView readMarkerView;
   private TextView replyCountView;
   private View rootView;
   /**
    * Glide target of the thumbnail load in flight, kept so the next init can cancel it; null when
    * no load was started.
    */
   private SimpleTarget<Drawable> thumbTarget = null;

   /**
    * These static accessors give the anonymous listeners and the Glide target below access to the
    * holder's fields.
    */
   static ImageView getThumbView(ShareLinkMessageViewHolder holder) {
      return holder.thumbView;
   }

   static Boolean isForwardSelected(ShareLinkMessageViewHolder holder) {
      return holder.forwardSelected;
   }

   static void setForwardSelected(ShareLinkMessageViewHolder holder, Boolean selected) {
      holder.forwardSelected = selected;
   }

   @Override
   public View createCurrentView(Context context) {
      // Inflated without a parent, so the root's layout attributes are not applied here.
      this.messageView = LayoutInflater.from(context).inflate(com.welbefen.kit.R.layout.mx_conversation_message_appmsg_to, null);
      this.rootView = this.messageView.findViewById(com.welbefen.kit.R.id.mx_message_root_bg);
      this.descriptHeader = this.messageView.findViewById(com.welbefen.kit.R.id.mx_message_descript_header);
      this.avatarOrnamentView = this.messageView.findViewById(com.welbefen.kit.R.id.iv_avatarOrnament);
      this.clickArea = this.messageView.findViewById(com.welbefen.kit.R.id.graph_click_area);
      this.titleView = this.messageView.findViewById(com.welbefen.kit.R.id.graph_top_title);
      this.thumbView = this.messageView.findViewById(com.welbefen.kit.R.id.graph_thumb);
      this.descView = this.messageView.findViewById(com.welbefen.kit.R.id.graph_desc);
      // Links in the description take the plain text color, so they do not stand out from the
      // surrounding text.
      this.descView.setLinkColor(this.descView.getCurrentTextColor());
      this.uploadProgress = this.messageView.findViewById(com.welbefen.kit.R.id.uploading_pb);
      this.stateView = this.messageView.findViewById(com.welbefen.kit.R.id.message_state);
      this.forwardSelectButton = this.messageView.findViewById(com.welbefen.kit.R.id.message_forward_selected);
      // The forward-select button is passed to the inherited onImageButtonCreated as soon as it is
      // found.
      this.onImageButtonCreated(this.forwardSelectButton);
      this.forwardClickView = this.messageView.findViewById(com.welbefen.kit.R.id.forward_click_view);
      this.readMarkerView = this.messageView.findViewById(com.welbefen.kit.R.id.mx_message_read_marker);
      this.replyCountView = this.messageView.findViewById(com.welbefen.kit.R.id.mx_message_reply_count);
      return this.messageView;
   }

   @Override
   public void init(final Context context, final int position, List<ConversationMessage> messages, Boolean selectMode) {
      final ConversationMessage message = messages.get(position);
      this.displayUserAvatar(this.avatarOrnamentView, this.mAvatarUrl, this.mAvatarOrnamentUrl, position);
      this.displayLocationView(this.rootView, message);
      ShareLink shareLink = message.getShareLink();
      String thumbnail = shareLink.getThumbnail();
      // A load starts only for a non-empty thumbnail. Otherwise the default thumbnail is shown.
      if(this.thumbTarget != null) {
         // Cancels the previous binding's load; without this, a slow load started for an earlier
         // message could finish later and put the wrong thumbnail into this recycled view.
         Glide.with(context).clear(this.thumbTarget);
         this.thumbTarget = null;
      }
      // The default image goes in before any new load, so the old thumbnail never shows while the
      // new one is loading.
      this.thumbView.setImageDrawable(context.getResources().getDrawable(com.welbefen.kit.R.drawable.icon_graph_thumb_default));
      if(thumbnail != null && !"".equals(thumbnail)) {
         String thumbnailUrl = MXUrlUtils.resolveUrl(thumbnail);
         ViewGroup.LayoutParams layoutParams = this.thumbView.getLayoutParams();
         // The image is requested at the thumb view's layout-param width and height and delivered
         // into a fresh target that is kept for cancelling.
         this.thumbTarget = Glide.with(context).asDrawable().load(thumbnailUrl).apply(Constant.IMAGE_OPTIONS_MEMORY_CACHE_SKIP_2.override(layoutParams.width, layoutParams.height)).into(new SimpleTarget<Drawable>() {
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
               super.onLoadFailed(errorDrawable);
               // A failed load puts the default thumbnail back.
               ShareLinkMessageViewHolder.getThumbView(ShareLinkMessageViewHolder.this).setImageDrawable(context.getResources().getDrawable(com.welbefen.kit.R.drawable.icon_graph_thumb_default));
            }

            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
               ShareLinkMessageViewHolder.getThumbView(ShareLinkMessageViewHolder.this).setImageDrawable(resource);
            }
         });
      }

      if(TextUtils.isEmpty(shareLink.getTitle())) {
         this.titleView.setVisibility(View.GONE);
      } else {
         this.titleView.setText(shareLink.getTitle());
         this.titleView.setVisibility(View.VISIBLE);
      }

      String url = shareLink.getUrl();
      String appUrl = shareLink.getAppUrl();
      // Description fallback: the link's desc when non-empty; otherwise blank when an app URL
      // exists; otherwise the plain URL. For example, with desc empty, appUrl empty and url set,
      // the url is shown.
      if(shareLink.getDesc() != null && !"".equals(shareLink.getDesc())) {
         this.descView.setText(shareLink.getDesc());
      } else if(appUrl != null && !"".equals(appUrl)) {
         this.descView.setText("");
      } else {
         this.descView.setText(url);
      }

      // Removes any movement method from the description before end ellipsizing is applied.
      this.descView.setMovementMethod(null);
      this.handleEndEllipsize(this.descView);
      // Listeners capture the position and message of this binding; each init replaces the
      // previous ones.
      this.clickArea.setOnClickListener(new android.view.View.OnClickListener() {
         public void onClick(View view) {
            ShareLinkMessageViewHolder.this.handleShareLinkEvent(position);
         }
      });
      this.clickArea.setOnLongClickListener(new android.view.View.OnLongClickListener() {
         public boolean onLongClick(View view) {
            return ShareLinkMessageViewHolder.this.handleLongClickEvent(view, position, message);
         }
      });
      // Send state 0 hides both progress and state icon, 1 shows only progress, 2 shows only the
      // state icon, which resends on tap. Any other value leaves both views as the previous
      // binding left them.
      switch(message.getMessageSendState()) {
      case 0:
         this.uploadProgress.setVisibility(View.GONE);
         this.stateView.setVisibility(View.GONE);
         break;
      case 1:
         this.uploadProgress.setVisibility(View.VISIBLE);
         this.stateView.setVisibility(View.GONE);
         break;
      case 2:
         this.uploadProgress.setVisibility(View.GONE);
         this.stateView.setVisibility(View.VISIBLE);
         this.stateView.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View view) {
               ShareLinkMessageViewHolder.this.handleResendEvent(position);
            }
         });
         break;
      default:
         break;
      }

      this.displayReplyToCount(this.replyCountView, position, message);
      this.displayMessageDescriptHeader(this.descriptHeader, position, messages);
      this.setSelectedView(this.forwardSelectButton, this.forwardClickView, selectMode);
      // Taken from the message after setSelectedView, so a recycled holder starts from this
      // message's forward flag rather than the last one's.
      this.forwardSelected = messages.get(position).isForward();
      this.forwardClickView.setOnClickListener(new android.view.View.OnClickListener() {
         public void onClick(View view) {
            ShareLinkMessageViewHolder holder = ShareLinkMessageViewHolder.this;
            boolean selected;
            // Each tap flips the flag, for example false becomes true, and the listener then
            // receives the new value.
            if(!ShareLinkMessageViewHolder.isForwardSelected(holder).booleanValue()) {
               selected = true;
            } else {
               selected = false;
            }

            ShareLinkMessageViewHolder.setForwardSelected(holder, Boolean.valueOf(selected));
            ShareLinkMessageViewHolder.this.mOnselectedListener.onSelected(ShareLinkMessageViewHolder.isForwardSelected(ShareLinkMessageViewHolder.this));
         }
      });
      // Hidden first, so it stays hidden when a single-user message needs no marker.
      this.readMarkerView.setVisibility(View.GONE);
      // Single-user chats show a read or unread label; multi-user chats hand the marker to
      // displayGroupReceiptView.
      if(!this.isMutiUser()) {
         if(this.needShowUnreadMarker(message)) {
            if(message.isUnread()) {
               MXCacheManager.getInstance().getCurrentUser();
               String themeColor = MXThemeSkinPreferenceUtil.getCurrentThemeColor(context);
               this.readMarkerView.setText(com.welbefen.kit.R.string.mx_message_unread);
               // Color.parseColor throws IllegalArgumentException if the theme color string cannot
               // be parsed.
               this.readMarkerView.setTextColor(Color.parseColor(themeColor));
               this.readMarkerView.setVisibility(View.VISIBLE);
            } else {
               this.readMarkerView.setText(com.welbefen.kit.R.string.mx_message_read);
               this.readMarkerView.setTextColor(context.getResources().getColor(com.welbefen.kit.R.color.mx_message_marker_read_text_color));
               this.readMarkerView.setVisibility(View.VISIBLE);
            }
         }
      } else {
         this.displayGroupReceiptView(context, this.readMarkerView, message);
      }
   }

   @Override
   public void setImgbtnView(Boolean enabled, Boolean selected) {
      // The button's selection changes only when enabled is true; otherwise it keeps its current
      // state.
      if(enabled.booleanValue()) {
         this.forwardSelectButton.setSelected(selected.booleanValue());
      }

   }
}
