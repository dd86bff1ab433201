/*
 * Binds a RecyclerView of circle notification messages, each row built from the first article of a
 * ConversationMessage and that article's NotifyInfo, and reports taps to the host through an
 * Android Handler rather than callbacks. bindNotification fills a row in order: avatar, click and
 * long-click listeners and the delete mark first, then title, group and message text, then
 * bindMainMessage's preview, which the branch on the notify type then adjusts. Clicks, long
 * presses and taps on the delete mark become Handler messages whose what is MSG_ITEM_CLICK,
 * MSG_LONG_PRESS or MSG_DELETE; with no handler set they are dropped. selectedMessageId, set from
 * outside, decides which row shows the delete mark.
 */
package com.welbefen.kit.internal.circle.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.bean.im.ConversationMessageArticle;
import com.welbefen.kit.internal.common.bean.im.NotifyInfo;
import com.welbefen.kit.internal.common.view.SpannableTextView;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.text.StringEscapeUtils;
import org.joda.time.DateTime;

import unnamed.MXUrlUtils;
import unnamed.PreferenceHelper;

public class PersonalMessageAdapter extends RecyclerView.Adapter<PersonalMessageAdapter.PersonalMessageViewHolder> {

    /**
     * Values used as Message.what; the obj is the clicked article for MSG_ITEM_CLICK and
     * MSG_DELETE and the whole ConversationMessage for MSG_LONG_PRESS.
     */
    public static final int MSG_LONG_PRESS = 2;
    public static final int MSG_ITEM_CLICK = 3;
    public static final int MSG_DELETE = 4;

    private final Context context;
    private final List<ConversationMessage> messages;
    /**
     * Corner radius read once from MXKit at construction and used only for rounded image
     * thumbnails.
     */
    private final int avatarRoundPixels;

    /**
     * Message id whose row shows the delete mark, compared with == against each message id; -1 is
     * also the value it is reset to after a delete.
     */
    private int selectedMessageId = -1;
    /**
     * Null until setHandler is called; each send method checks it and does nothing without it.
     */
    private Handler handler;

    public PersonalMessageAdapter(Context context, List<ConversationMessage> list) {
        this.context = context;
        // A null list becomes an empty ArrayList so getItemCount and clearMessages work; a
        // non-null list is kept by reference, not copied.
        this.messages = list != null ? list : new ArrayList<>();
        this.avatarRoundPixels = MXKit.getInstance().getAvatarRoundPixels();
    }

    /**
     * Only the first article is used; with no articles or a null first article nothing on the row
     * is changed.
     */
    private void bindNotification(final PersonalMessageViewHolder holder, final ConversationMessage message) {
        if (message.getArticleList() == null || message.getArticleList().isEmpty()) {
            return;
        }

        final ConversationMessageArticle article = message.getArticleList().get(0);
        if (article == null) {
            return;
        }

        String pictureUrl = article.getPic_url();
        // An empty picture URL hides the avatar instead of loading anything.
        if (!TextUtils.isEmpty(pictureUrl)) {
            pictureUrl = MXUrlUtils.resolveUrl(pictureUrl);
            holder.avatarView.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(pictureUrl, holder.avatarView, MXKit.getInstance().getAvatarDisplayImageOptions());
        } else {
            holder.avatarView.setVisibility(View.GONE);
        }

        holder.itemView.setBackground(null);
        holder.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Articles whose action is approved or rejected send nothing on click. For others
                // the notification flag is appended to the app URL at most once and written back
                // into the article, so a second click finds "x?id=1&notification=true" already
                // flagged and leaves it as it is.
                if (!TextUtils.equals(article.getAction(), "approved") && !TextUtils.equals(article.getAction(), "rejected")) {
                    String appUrl = article.getApp_url();
                    if (appUrl != null && !appUrl.contains("&notification=true")) {
                        article.setApp_url(appUrl + "&notification=true");
                    }
                    sendArticleMessage(article);
                }
            }
        });
        // Returns false when no handler is set, so the long press is not consumed.
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return sendLongClickMessage(v, message);
            }
        });
        // Hidden first and shown only for the selected id, since a recycled holder may still show
        // the mark from an earlier row.
        holder.notificationMarkView.setVisibility(View.GONE);
        if (message.getMessage_id() == selectedMessageId) {
            holder.notificationMarkView.setVisibility(View.VISIBLE);
        }

        // Everything from here to the timestamp depends on NotifyInfo; without it the title,
        // group, texts, preview and time are not set for this row.
        NotifyInfo notifyInfo = article.getNotifyInfo();
        if (notifyInfo != null) {
            String type = notifyInfo.getType();
            holder.imageView.setVisibility(View.VISIBLE);
            holder.titleView.setText("<a href=\"#placeholder/\">" + notifyInfo.getActorName() + "</a>");
            StringBuilder groupText = new StringBuilder();
            // Department and group are joined with " | ", for example "Sales | Team A"; with no
            // department only the group name is shown.
            if (!TextUtils.isEmpty(notifyInfo.getActorDeptName())) {
                groupText.append(notifyInfo.getActorDeptName()).append(" | ");
            }
            groupText.append(notifyInfo.getGroupName());
            holder.groupView.setText(groupText);
            holder.groupView.setVisibility(View.VISIBLE);
            // The content is HTML-escaped, so "<b>" becomes "&lt;b&gt;". Reply labels below are
            // appended after the escaped text.
            holder.messageView.setText(StringEscapeUtils.escapeHtml3(notifyInfo.getMessageContent()));
            // The circle_display_flower_egg preference, false by default, picks the flowers icon
            // over the regular like icon.
            if (isFlowerEggEnabled()) {
                holder.likeView.setImageResource(R.drawable.send_flowers);
            } else {
                holder.likeView.setImageResource(R.drawable.mx_icon_like);
            }
            NotifyInfo.MainMessageInfo mainMessageInfo = notifyInfo.getMainMessageInfo();
            // bindMainMessage runs before the type branch below, so the branch's visibility and
            // image choices override its own; for example type "image" hides the main text that
            // bindMainMessage showed for a main message without a thumbnail.
            bindMainMessage(holder, mainMessageInfo);
            String replyType = notifyInfo.getReplyType();
            // An empty reply type leaves the like view as it was.
            if (!TextUtils.isEmpty(replyType)) {

                // Every non-empty reply type hides the like view at this point; only plain adds no
                // label, and any type other than plain, image or video gets the attachment label.
                if ("plain".equals(replyType)) {
                    holder.likeView.setVisibility(View.GONE);
                    holder.messageView.setVisibility(View.VISIBLE);
                } else if ("image".equals(replyType)) {
                    holder.messageView.append("[图片回复]");
                    holder.likeView.setVisibility(View.GONE);
                    holder.messageView.setVisibility(View.VISIBLE);
                } else if ("video".equals(replyType)) {
                    holder.messageView.append("[视频回复]");
                    holder.likeView.setVisibility(View.GONE);
                    holder.messageView.setVisibility(View.VISIBLE);
                } else {
                    holder.messageView.append("[附件回复]");
                    holder.likeView.setVisibility(View.GONE);
                    holder.messageView.setVisibility(View.VISIBLE);
                }

            }
            // 還原狀態
            holder.messageView.setVisibility(View.VISIBLE);
            // Mask and dislike views are reset before the type branch, which turns them back on
            // only for the types that use them.
            holder.imageMaskView.setVisibility(View.GONE);
            holder.dislikeView.setVisibility(View.GONE);
            // A null type shows the default image and no main text.
            if (type == null) {
                ImageLoader.getInstance().displayImage(R.drawable.mx_notification_default, holder.imageView);
                holder.mainTextView.setVisibility(View.GONE);
            } else if ("plain".equals(type)) {
                holder.mainTextView.setVisibility(View.VISIBLE);
                holder.mainTextView.setText(notifyInfo.getMainMessageContent());
                ImageLoader.getInstance().displayImage(R.drawable.mx_notification_default, holder.imageView);
            } else if ("image".equals(type)) {
                holder.mainTextView.setVisibility(View.GONE);
                String mainMessageThumbnailUrl = notifyInfo.getThumbnailUrl();
                if (!TextUtils.isEmpty(mainMessageThumbnailUrl)) {
                    mainMessageThumbnailUrl = MXUrlUtils.resolveUrl(mainMessageThumbnailUrl);
                    // Image thumbnails are the only previews here drawn with rounded corners,
                    // using avatarRoundPixels.
                    ImageLoader.getInstance().displayRoundedImage(mainMessageThumbnailUrl, holder.imageView, avatarRoundPixels);
                } else {
                    // 没有缩略图地址时走默认图片
                    ImageLoader.getInstance().displayImage(R.drawable.mx_notification_default, holder.imageView);
                }
            } else if ("video".equals(type)) {
                holder.mainTextView.setVisibility(View.GONE);
                holder.imageMaskView.setVisibility(View.VISIBLE);
                // The image view is not reloaded in this branch; the mask is shown over it and
                // holds notifyInfo as its tag.
                holder.imageMaskView.setTag(notifyInfo);
            } else if ("mminitask".equals(type)) {
                ImageLoader.getInstance().displayImage(R.drawable.mx_notification_default, holder.imageView);
                if (mainMessageInfo != null && !TextUtils.isEmpty(mainMessageInfo.getMainMessageContent())) {
                    holder.mainTextView.setText(mainMessageInfo.getMainMessageContent());
                    holder.mainTextView.setVisibility(View.VISIBLE);
                } else {
                    holder.mainTextView.setVisibility(View.GONE);
                }
            } else if ("mpoll".equals(type)) { // 投票
                ImageLoader.getInstance().displayImage(R.drawable.mx_notification_default, holder.imageView);
                if (mainMessageInfo != null && !TextUtils.isEmpty(mainMessageInfo.getMainMessageContent())) {
                    holder.mainTextView.setText(mainMessageInfo.getMainMessageContent());
                    holder.mainTextView.setVisibility(View.VISIBLE);
                } else {
                    holder.mainTextView.setVisibility(View.GONE);
                }
            } else if ("mevent".equals(type)) { // 活动
                ImageLoader.getInstance().displayImage(R.drawable.mx_notification_default, holder.imageView);
                if (mainMessageInfo != null && !TextUtils.isEmpty(mainMessageInfo.getMainMessageContent())) {
                    holder.mainTextView.setText(mainMessageInfo.getMainMessageContent());
                    holder.mainTextView.setVisibility(View.VISIBLE);
                } else {
                    holder.mainTextView.setVisibility(View.GONE);
                }
            } else if ("link".equals(type)) { // 链接分享
                if (mainMessageInfo != null && !TextUtils.isEmpty(mainMessageInfo.getMainMessageContent())) {
                    holder.mainTextView.setText(mainMessageInfo.getMainMessageContent());
                } else {
                    // Two four-per-em spaces (U+2005) fill the main text when the link has no
                    // content.
                    holder.mainTextView.setText("\u2005\u2005");
                }
                holder.mainTextView.setVisibility(View.VISIBLE);
                holder.imageMaskView.setVisibility(View.INVISIBLE);
                holder.messageView.setVisibility(View.VISIBLE);
                // 链接分享直接取默认图
                ImageLoader.getInstance().displayImage(R.drawable.mx_notification_default, holder.imageView);
            } else if ("mention-user".equals(type)) {
                // The default image is loaded only when there is no main-message thumbnail, so a
                // thumbnail loaded by bindMainMessage stays; the message text is then replaced by
                // a fixed label, dropping the escaped content and any reply label.
                if (mainMessageInfo == null || TextUtils.isEmpty(mainMessageInfo.getThumbnailUrl())) {
                    ImageLoader.getInstance().displayImage(R.drawable.mx_notification_default, holder.imageView);
                }
                holder.messageView.setText("[在消息中提到了您]");
                holder.likeView.setVisibility(View.GONE);
                holder.messageView.setVisibility(View.VISIBLE);
            } else if ("mention-group".equals(type)) {
                ImageLoader.getInstance().displayImage(R.drawable.mx_notification_default, holder.imageView);
                holder.messageView.setText("[在消息中通知了大家]");
                holder.likeView.setVisibility(View.GONE);
                holder.messageView.setVisibility(View.VISIBLE);
                if (mainMessageInfo != null && !TextUtils.isEmpty(mainMessageInfo.getMainMessageContent())) {
                    holder.mainTextView.setText(mainMessageInfo.getMainMessageContent());
                    holder.mainTextView.setVisibility(View.VISIBLE);
                } else {
                    holder.mainTextView.setVisibility(View.GONE);
                }
            } else if ("likes-message".equals(type) || "dislikes-message".equals(type)) {
                if ("likes-message".equals(type)) {
                    holder.likeView.setVisibility(View.VISIBLE);
                    holder.dislikeView.setVisibility(View.GONE);
                } else {
                    holder.likeView.setVisibility(View.GONE);
                    holder.dislikeView.setVisibility(View.VISIBLE);
                }
                holder.messageView.setVisibility(View.GONE);
                if (mainMessageInfo != null) {
                    if ("video".equals(mainMessageInfo.getType())) {
                        holder.imageMaskView.setVisibility(View.VISIBLE);
                    } else if ("link".equals(mainMessageInfo.getType())) {
                        if (!TextUtils.isEmpty(mainMessageInfo.getMainMessageContent())) {
                            holder.mainTextView.setText(mainMessageInfo.getMainMessageContent());
                        } else {
                            holder.mainTextView.setText("\u2005\u2005");
                        }
                        holder.mainTextView.setVisibility(View.VISIBLE);
                        holder.imageMaskView.setVisibility(View.INVISIBLE);
                        ImageLoader.getInstance().displayImage(R.drawable.mx_notification_default, holder.imageView);
                    }
                } else {
                    holder.mainTextView.setVisibility(View.VISIBLE);
                    holder.mainTextView.setText(notifyInfo.getMainMessageContent());
                    ImageLoader.getInstance().displayImage(R.drawable.mx_notification_default, holder.imageView);
                }
            } else {
                // Other types change the row only when there is no main message; otherwise
                // bindMainMessage's result is left as it is.
                if (mainMessageInfo == null) {
                    ImageLoader.getInstance().displayImage(R.drawable.mx_notification_default, holder.imageView);
                    holder.mainTextView.setVisibility(View.VISIBLE);
                    holder.mainTextView.setText(notifyInfo.getMainMessageContent());
                }
            }
            // created_at is parsed as epoch milliseconds for Joda DateTime; a null or non-numeric
            // value throws NumberFormatException out of the bind.
            long createdTime = Long.parseLong(message.getCreated_at());
            holder.timeView.setText(new DateTime(createdTime).toString(context.getString(R.string.mx_date_format_m_d_h_m)));
        }

        // Runs for every row that has an article, with or without NotifyInfo: movement methods are
        // cleared and the delete mark's listener is set.
        holder.messageView.setMovementMethod(null);
        holder.mainTextView.setMovementMethod(null);
        // Sends MSG_DELETE with the article, then clears the selection and hides the mark; the
        // adapter itself does not remove the item from messages.
        holder.notificationMarkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendDeleteMessage(article);
                selectedMessageId = -1;
                holder.notificationMarkView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Without a thumbnail the main text and default image are shown; with one the text is hidden
     * and the resolved thumbnail is loaded without rounding. A null main message changes nothing.
     */
    private void bindMainMessage(PersonalMessageViewHolder viewHolder, NotifyInfo.MainMessageInfo mainMessageInfo) {
        if (mainMessageInfo == null) {
            return;
        }
        String mainMessageThumbnailUrl = mainMessageInfo.getThumbnailUrl();
        if (TextUtils.isEmpty(mainMessageThumbnailUrl)) {
            viewHolder.mainTextView.setVisibility(View.VISIBLE);
            viewHolder.mainTextView.setText(mainMessageInfo.getMainMessageContent());
            ImageLoader.getInstance().displayImage(R.drawable.mx_notification_default, viewHolder.imageView);
        } else {
            viewHolder.mainTextView.setVisibility(View.GONE);
            mainMessageThumbnailUrl = MXUrlUtils.resolveUrl(mainMessageThumbnailUrl);
            ImageLoader.getInstance().displayImage(mainMessageThumbnailUrl, viewHolder.imageView);
        }
    }

    private void sendArticleMessage(ConversationMessageArticle messageArticle) {
        if (handler == null) {
            return;
        }
        // obtainMessage fills what and obj on a Message taken from the Handler, which sendMessage
        // then queues.
        Message msgObj = handler.obtainMessage(MSG_ITEM_CLICK, messageArticle);
        handler.sendMessage(msgObj);
    }

    private boolean sendLongClickMessage(View view, ConversationMessage message) {
        if (handler == null) {
            return false;
        }
        Message msgObj = handler.obtainMessage(MSG_LONG_PRESS, message);
        handler.sendMessage(msgObj);
        return true;
    }

    private void sendDeleteMessage(ConversationMessageArticle messageArticle) {
        if (handler == null) {
            return;
        }
        Message msgObj = handler.obtainMessage(MSG_DELETE, messageArticle);
        handler.sendMessage(msgObj);
    }

    /**
     * Read from preferences on each bind, so a changed setting shows once rows are bound again.
     */
    private boolean isFlowerEggEnabled() {
        return PreferenceHelper.getBoolean(context, "circle_display_flower_egg", false);
    }

    /**
     * Clears the list in place, which is the caller's own list if one was passed in, and redraws
     * all rows.
     */
    public void clearMessages() {
        messages.clear();
        notifyDataSetChanged();
    }

    // 保存选中的消息ID
    public void setSelectedMessageId(int messageId) {
        // Nothing is refreshed here; the mark moves only once rows are bound again, for example
        // after notifyDataSetChanged.
        selectedMessageId = messageId;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    @Override
    public void onBindViewHolder(@NonNull PersonalMessageViewHolder holder, int position) {
        // Null entries are skipped and bindNotification is not called for them.
        ConversationMessage message = messages.get(position);
        if (message != null) {
            bindNotification(holder, message);
        }
    }

    @NonNull
    @Override
    public PersonalMessageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PersonalMessageViewHolder(LayoutInflater.from(context).inflate(R.layout.mx_personal_dynamic_msg_item, parent, false));
    }

    static class PersonalMessageViewHolder extends RecyclerView.ViewHolder {

        /**
         * Field initializers run after super(itemView), so itemView is set when these lookups run.
         */
        final ImageView avatarView = itemView.findViewById(R.id.userAvatar);
        final LinearLayout notificationMarkView = itemView.findViewById(R.id.notification_news_mark);
        final SpannableTextView titleView = itemView.findViewById(R.id.dynamics_title);
        final TextView groupView = itemView.findViewById(R.id.dynamics_group);
        final SpannableTextView messageView = itemView.findViewById(R.id.dynamics_message);
        final ImageView likeView = itemView.findViewById(R.id.dynamics_like);
        final ImageView dislikeView = itemView.findViewById(R.id.dynamics_dislike);
        final LinearLayout contentLayout = itemView.findViewById(R.id.message_content);
        final TextView timeView = itemView.findViewById(R.id.dynamics_time);

        final ImageView imageView = itemView.findViewById(R.id.iv_image);
        final ImageView imageMaskView = itemView.findViewById(R.id.iv_image_mask);
        final SpannableTextView mainTextView = itemView.findViewById(R.id.tv_main);

        PersonalMessageViewHolder(View itemView) {
            super(itemView);
            // Link colour is set to the current text colour so link spans look like the
            // surrounding text.
            mainTextView.setLinkColor(mainTextView.getCurrentTextColor());
            messageView.setLinkColor(messageView.getCurrentTextColor());
        }
    }
}
