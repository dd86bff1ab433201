/*
 * Binds a received share-link chat message to the views that createCurrentView inflates, so
 * createCurrentView must run before init. init fills in the sender's avatar, the thumbnail, the
 * title and the description, then wires up the tap, long-press and forward-selection handlers. The
 * holder is reused across messages, so every visible state is set again on each init. The pending
 * Glide thumbnail load is kept in a field so that it can be cancelled on the next bind.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.ShareLink;
import com.welbefen.kit.internal.Constant;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.cache.MXPersonCacheHolder;
import com.welbefen.kit.internal.common.view.SpannableTextView;
import com.welbefen.kit.ui.chat.internal.ChatController;
import com.welbefen.kit.ui.chat.vh.receive.ReceiveShareLinkViewHolder;
import com.welbefen.kit.ui.widget.MXAvatarOrnamentImageView;
import com.welbefen.kit.ui.widget.MXVariableTextView;

import java.util.List;

public final class ReceiveAppMsgViewHolder extends ReceiveShareLinkViewHolder {

    private View contentView = null;
    private LinearLayout descriptHeader = null;
    private MXAvatarOrnamentImageView avatarView = null;
    private TextView senderName = null;
    private LinearLayout clickArea = null;
    private TextView titleView = null;
    private ImageView thumbView = null;
    private MXVariableTextView readMarker ;
    private SpannableTextView descView = null;
    private ImageButton forwardButton = null;
    /**
     * Forward-selection state for the bound message. init reloads it from the message, and the
     * forward tap area flips it.
     */
    private Boolean selected = false;
    private View forwardClickView = null;
    private View rootBg;
    private TextView replyCount ;
    /**
     * The in-flight thumbnail request. It is cleared before a new load so that a late result for
     * an earlier message cannot overwrite the thumbnail of the current one.
     */
    private SimpleTarget<Drawable> thumbTarget = null;


    @Override
    public void setImgbtnView(Boolean btnVisiable, Boolean isSelected) {
        // When the button is hidden, its selected state is left as it was.
        if (btnVisiable){
            forwardButton.setSelected(isSelected);
        }
    }

    @Override
    public void init(final Context context, final int position, List<ConversationMessage> messageList, Boolean btnVisibility) {

        final ConversationMessage message = messageList.get(position);
        // 显示位置标签
        displayLocationView(rootBg, message);
        CachePerson person = MXPersonCacheHolder.getInstance().getCachePersonByID(context,
				message.getSender_id());
        checkNullSender(context,person,message.getSender_id(),message.getConversation_id());
        if(person != null) {

            displayUserAvatar(avatarView,person.getAvatar_url(),person.getOrnament_url(),position);

            longClickSenderUserName(context,avatarView,person,!message.isSecretChat(),senderName);
        }

        // 显示图文消息特定的标签
        final ShareLink sl = message.getShareLink();

        // 显示thumbnail
        String thumbnailUrl = sl.getThumbnail();
        // Cancels the previous message's load before this holder starts a new one or hides the
        // thumbnail.
        if (thumbTarget != null) {
            Glide.with(context).clear(thumbTarget);
            thumbTarget = null;
        }
        // A null or empty thumbnail URL hides the image view, and no load starts.
        if (thumbnailUrl != null && !"".equals(thumbnailUrl)) {
            thumbnailUrl = MXUrlUtils.resolveUrl(thumbnailUrl);
            // The view's layout-param width and height are passed to override, so Glide sizes the
            // image to the thumbnail view.
            ViewGroup.LayoutParams params = thumbView.getLayoutParams();
            thumbView.setVisibility(View.VISIBLE);
            // The default thumbnail shows while the load is pending, since the reused view may
            // still hold the previous message's image.
            thumbView.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_graph_thumb_default));
            thumbTarget = Glide
                    .with(context)
                    .asDrawable()
                    .load(thumbnailUrl)
                    .apply(Constant.IMAGE_OPTIONS_MEMORY_CACHE_SKIP_2.override(params.width, params.height))
                    .into(new SimpleTarget<Drawable>() {
                        @Override
                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                            thumbView.setImageDrawable(resource);

                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            super.onLoadFailed(errorDrawable);
                            // A failed load falls back to the same default image as the
                            // placeholder.
                            thumbView.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_graph_thumb_default));
                        }
                    });

        } else {
            thumbView.setVisibility(View.GONE);
        }


        // 显示title
        if (TextUtils.isEmpty(sl.getTitle())) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(sl.getTitle());
            titleView.setVisibility(View.VISIBLE);
        }
        // Description text is chosen in this order: desc, then blank if an app URL exists, then
        // the link URL. For example, with desc null, appUrl "a" and url "u", the text is blank;
        // with appUrl also empty, it is "u".
        String originUrl = sl.getUrl();
        String appUrl = sl.getAppUrl();
        // 显示desc
        if (sl.getDesc() != null && !"".equals(sl.getDesc())) {
            descView.setText(sl.getDesc());
        } else if (appUrl != null && !"".equals(appUrl)) {
            descView.setText("");
        } else {
            descView.setText(originUrl);
        }
        // Any movement method left on the reused text view is cleared.
        descView.setMovementMethod(null);
        handleEndEllipsize(descView);

        this.clickArea.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                // Multi-user conversations mark the message through their own read path. Then the
                // share-link action for this position runs.
                if (isMutiUser()) {
                    markMultiConversationMessage(context,message);
                } else {
                    markReadMessage(v.getContext(), message);
                }

                handleShareLinkEvent(position);
            }
        });
        this.clickArea.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // The return value from handleLongClickEvent decides whether the long press is
                // consumed.
                return handleLongClickEvent(v, position, message);
            }
        });
        displayReplyToCount(replyCount,position,message);
        displayMessageDescriptHeader(descriptHeader,position,messageList);

        setSelectedView(forwardButton,forwardClickView,btnVisibility);
        // Re-read on every bind, so a toggle made for another message does not carry over to this
        // one.
        selected = messageList.get(position).isForward();
        forwardClickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the local flag changes here; the new state is reported to
                // mOnselectedListener, and the message's forward flag is not written.
                selected = !selected;
                mOnselectedListener.onSelected(selected);
            }
        });
        // Hidden by default. The group receipt marker shows only in multi-user chats where this
        // user created the group and owner receipts are enabled.
        readMarker.setVisibility(View.GONE);
        if (isMutiUser()){
            if (isGroupCreator() && ChatController.getInstance().ConversationOwnerReceiptEnable()) {
                displayGroupReceiptView(context,readMarker,message);
            }
        }
    }

    @Override
    public View createCurrentView(Context context) {
        contentView = LayoutInflater.from(context)
                .inflate(R.layout.mx_conversation_message_appmsg_from, null);

        this.rootBg = contentView.findViewById(R.id.mx_message_root_bg);
        this.descriptHeader = (LinearLayout) contentView.findViewById(R.id.mx_message_descript_header);
        this.avatarView = (MXAvatarOrnamentImageView) contentView.findViewById(R.id.iv_avatarOrnament);
        this.senderName = (TextView) contentView.findViewById(R.id.sender_name);
        this.clickArea = (LinearLayout) contentView.findViewById(R.id.graph_click_area);
        this.titleView = (TextView) contentView.findViewById(R.id.graph_top_title);
        this.thumbView = (ImageView) contentView.findViewById(R.id.graph_thumb);
        this.descView = (SpannableTextView) contentView.findViewById(R.id.graph_desc);
        // Link spans take the description's normal text color, so links are not set apart by
        // color.
        this.descView.setLinkColor(this.descView.getCurrentTextColor());
        this.readMarker = (MXVariableTextView) contentView.findViewById(R.id.mx_message_read_marker);
        this.forwardButton = (ImageButton) contentView.findViewById(R.id.message_forward_selected);
        onImageButtonCreated(this.forwardButton);
        this.forwardClickView = contentView.findViewById(R.id.forward_click_view);
        this.replyCount = (TextView) contentView.findViewById(R.id.mx_message_reply_count);
        return contentView;
    }
}
