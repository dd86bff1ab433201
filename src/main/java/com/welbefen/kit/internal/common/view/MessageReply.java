/*
 * Renders the reply list under a circle message as a vertical stack of inflated reply rows.
 * bindReplies builds an HTML header for each reply, naming the sender and, when present, the
 * replied-to person or check item. It sets that header with the rich body on two text views, a
 * full one and a short one, and adds an expand toggle when the plain body is long. Tapping a row's
 * text opens the reply screen or the current user's profile through ReplyClickListener.
 * Long-pressing builds a copy/delete menu and registers a delete callback with the circle manager,
 * and attachments go to a grid whose list padAttachments fills to whole rows of three.
 */
package com.welbefen.kit.internal.common.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.circle.MessageReplyActivity;
import com.welbefen.kit.internal.common.bean.GroupPO;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.circle.MessagePO;
import com.welbefen.kit.internal.common.bean.circle.WBNormalMessageAttachmentPO;
import com.welbefen.kit.internal.common.bean.circle.WBTaskItemPO;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.cache.MXPersonCacheHolder;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.ui.circle.CircleManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.text.StringEscapeUtils;

import unnamed.MessageActionListener;
import unnamed.CircleAttachmentAdapter;

public class MessageReply extends LinearLayout {
    /**
     * Holds the list passed to the last non-empty bindReplies call; a null or empty call leaves it
     * and the existing rows untouched.
     */
    private List<MessagePO> messages;
    private CircleAttachmentAdapter attachmentAdapter = null;

    /**
     * Identity id of the logged-in user, compared with sender ids to decide whether a tap opens
     * the profile and whether the delete item is offered.
     */
    private int currentUserId;
    private Context context;
    /**
     * Bound to the main looper, so the posted visibility changes for the expand toggle run on the
     * UI thread after the current bind pass.
     */
    private Handler handler;
    /**
     * Copied in bindReplies and forwarded as the isConversationTopic extra by every
     * ReplyClickListener that fires afterwards.
     */
    private boolean conversationTopic;

    public MessageReply(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.setOrientation(VERTICAL);
        this.setClickable(false);
        this.setLongClickable(false);
        this.setFocusable(false);
        this.setFocusableInTouchMode(false);
        // Read once here; the field is never refreshed, so rows bound later by this instance still
        // compare against this id.
        currentUserId = MXCacheManager.getInstance().getCurrentUser()
                .getCurrentIdentity().getId();
        handler = new Handler(this.context.getMainLooper());
    }

    /**
     * Click handler for one reply row that captures the reply's own id, its sender, the sender's
     * display name and the parent message's group, so the reply screen can target that reply.
     */
    class ReplyClickListener implements OnClickListener {
        private int repliedToId;
        private int senderId;
        private GroupPO sendGroup;
        private String replyToName;

        public ReplyClickListener(int repliedToId, int senderId,
                                  String replyToName, GroupPO sendGroup) {
            this.repliedToId = repliedToId;
            this.senderId = senderId;
            this.replyToName = replyToName;
            this.sendGroup = sendGroup;
        }

        @Override
        public void onClick(View v) {
            // Tapping one's own reply shows the current user's profile rather than opening the
            // reply screen.
            if (senderId == currentUserId) {
                WBSysUtils.viewPersonInfo(context, currentUserId);
            } else {
                // Ids are passed as strings; the result comes back to the starting activity's
                // onActivityResult with request code 2.
                Intent intent = new Intent(context,
                        MessageReplyActivity.class);
                intent.putExtra("replied_to_id", String.valueOf(repliedToId));
                intent.putExtra("send_group_key", sendGroup);
                intent.putExtra("reply_to_name", replyToName);
                intent.putExtra("reply_to_user", String.valueOf(senderId));
                intent.putExtra("isConversationTopic", conversationTopic);
                // A custom activity configured on the circle manager takes precedence; otherwise
                // the view's context must be an Activity or the cast throws.
                Activity activity = MXUIEngine.getInstance()
                        .getCircleManager().getCustomActivity();
                if (activity != null) {
                    activity.startActivityForResult(intent, 2);
                } else {
                    ((Activity) context).startActivityForResult(intent, 2);
                }
            }
        }

    }

    /**
     * Rebuilds all rows from messages in list order. parent supplies the check items for
     * check_item replies, the group for the reply screen and the target of scroll and delete
     * callbacks; listener receives scroll, delete and attachment events.
     */
    public void bindReplies(final MessagePO parent, boolean conversationTopic, List<MessagePO> messages,
                            final MessageActionListener listener) {
        // Null or empty input only hides the view; old rows, the messages field and
        // conversationTopic keep their previous values.
        if (messages == null || messages.size() == 0) {
            this.setVisibility(View.GONE);
            return;
        }

        this.conversationTopic = conversationTopic;
        this.setVisibility(View.VISIBLE);
        // Clearing first keeps each child index equal to the list index passed to addView at the
        // end of the loop.
        this.removeAllViews();
        this.messages = messages;

        for (int i = 0; i < this.messages.size(); i++) {
            final MessagePO message = this.messages.get(i);
            // The sender name comes from the person cache; if the person is not cached the name
            // stays empty and the header link carries no text.
            CachePerson cachedSender = MXPersonCacheHolder.getInstance()
                    .getCachePersonByID(context,
                            message.getMessageItemPO().getSender_id());
            String senderName = "";
            if (cachedSender != null) {
                // Escaped because the name is placed inside HTML anchors; for example A&B becomes
                // A&amp;B.
                senderName = StringEscapeUtils.escapeHtml3(cachedSender
                        .getName());
            }

            View replyView = LayoutInflater.from(context).inflate(
                    R.layout.mx_message_reply_item, null);
            SpannableTextView name = (SpannableTextView) replyView
                    .findViewById(R.id.name);

            SpannableTextView shortName = (SpannableTextView) replyView
                    .findViewById(R.id.short_name);

            // 对消息加入长按操作菜单
            name.setOnCreateContextMenuListener(new OnCreateContextMenuListener() {

                @Override
                public void onCreateContextMenu(ContextMenu menu, View v,
                                                ContextMenu.ContextMenuInfo menuInfo) {
                    // Copy gets item id 0 and order 0; delete, added below only for the sender,
                    // gets id 1 and order 1.
                    menu.add(0, 0, 0,
                            context.getResources().getString(
                                    R.string.mx_menu_copy));
                    // 只有发送人才能删除自己的回复
                    if (message.getMessageItemPO().getSender_id() == currentUserId) {
                        menu.add(
                                0,
                                1,
                                1,
                                context.getResources().getString(
                                        R.string.mx_menu_delete));
                    }
                    // 注册listener
                    setReplyDeleteListener(parent, message, listener);
                }
            });
            // 对消息加入长按操作菜单
            shortName
                    .setOnCreateContextMenuListener(new OnCreateContextMenuListener() {

                        @Override
                        public void onCreateContextMenu(ContextMenu menu,
                                                        View v, ContextMenu.ContextMenuInfo menuInfo) {
                            // Same menu as on the full view, so the collapsed view offers
                            // identical items and registers the same delete callback.
                            menu.add(0, 0, 0,
                                    context.getResources().getString(
                                            R.string.mx_menu_copy));
                            // 只有发送人才能删除自己的回复
                            if (message.getMessageItemPO().getSender_id() == currentUserId) {
                                menu.add(
                                        0,
                                        1,
                                        1,
                                        context.getResources().getString(
                                                R.string.mx_menu_delete));
                            }
                            // 注册listener
                            setReplyDeleteListener(parent, message, listener);
                        }
                    });
            // Expand/collapse toggle, hidden until the length check below decides; its tag tracks
            // state, with 1 meaning expanded.
            final TextView fulltextReplyView = (TextView) replyView
                    .findViewById(R.id.fulltext_reply);
            fulltextReplyView.setText(context.getResources().getString(
                    R.string.mx_text_content_expanding));
            fulltextReplyView.setVisibility(View.GONE);

            // Accumulates the HTML header that precedes the body: sender link, optional reply
            // target and separator.
            final StringBuilder builder = new StringBuilder();
            // A reply with no replied-to objects gets just the linked sender name followed by a
            // full-width colon.
            if (message.getMessageItemPO().getReplied_to_objects() == null
                    || message.getMessageItemPO().getReplied_to_objects()
                    .isEmpty()) {
                builder.append("<a href=\"#users/"
                        + message.getMessageItemPO().getSender_id() + "\">");
                builder.append(senderName).append("：").append("</a>");
            } else {
                // Only the check_item and user types add a header; any other type, including null,
                // with replied-to objects leaves the header empty and the body shows alone.
                String repliedTo = message.getMessageItemPO().getRepliedToType();
                if (repliedTo != null && repliedTo.equals("check_item")) {
                    // 如果是回复检查项的内容，直接用用户名+检查项
                    builder.append("<a href=\"#users/"
                            + message.getMessageItemPO().getSender_id() + "\">");
                    builder.append(senderName).append("：").append("</a>");
                    // Finds the replied check item in the parent's task by id and appends the
                    // task-reply label with its number; the first match wins, and with no match
                    // only the sender link is shown.
                    int checkItemId = message.getMessageItemPO().getRepliedToId();
                    List<WBTaskItemPO> checkItems = parent.getMessageItemPO().getTaskVO().getCheck_items();
                    for (WBTaskItemPO checkItemPO : checkItems) {
                        if (checkItemPO.getId() == checkItemId) {
                            builder.append(context.getString(R.string.mx_lable_circle_task_reply)).append(checkItemPO.getNumber());
                            break;
                        }
                    }

                } else if (repliedTo != null && repliedTo.equals("user")) {
                    // For user replies the colon moves after the replied-to name, giving sender,
                    // reply label, target, colon.
                    builder.append("<a href=\"#users/"
                            + message.getMessageItemPO().getSender_id() + "\">");
                    builder.append(senderName).append("</a>");
                    int repliedToId = message.getMessageItemPO()
                            .getRepliedToId();
                    CachePerson replied = MXPersonCacheHolder.getInstance()
                            .getCachePersonByID(context, repliedToId);
                    // If the replied-to person is not cached, the header keeps only the sender
                    // link and has no colon.
                    if (replied != null) {

                        builder.append(context.getString(R.string.mx_circle_reply));
                        builder.append("<a href=\"#users/" + repliedToId
                                + "\">");
                        builder.append(
                                StringEscapeUtils
                                        .escapeHtml3(replied.getName())).append(
                                "：");
                        builder.append("</a>");
                    }
                }
            }
            String repliedInfo = builder.toString();
            // Eight trailing spaces are appended to the rich body before it is joined to the
            // header.
            String body = message.getMessageItemPO().getBody().getRich()
                    + "        ";

            // Both views get the same rich and plain text; only visibility decides which one is
            // seen.
            name.setRichText(repliedInfo + body);
            name.setPlainText(message.getMessageItemPO().getBody().getPlain());

            shortName.setRichText(repliedInfo + body);
            shortName.setPlainText(message.getMessageItemPO().getBody()
                    .getPlain());

            // The check uses the trimmed plain body: 151 characters shows the collapsed view with
            // a toggle, while 150 shows the full view with no toggle.
            if (message.getMessageItemPO().getBody().getPlain().trim()
                    .length() > 150) {

                name.setVisibility(View.GONE);
                shortName.setVisibility(View.VISIBLE);
                // Posted to the main looper, so the toggle appears after this bind pass completes.
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        fulltextReplyView
                                .setText(context
                                        .getResources()
                                        .getString(
                                                R.string.mx_text_content_expanding));
                        fulltextReplyView.setVisibility(View.VISIBLE);

                    }
                });

                fulltextReplyView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Tag 1 means expanded: collapse, reset the tag to 0 and ask the listener
                        // to scroll to the parent. A null or 0 tag means collapsed: expand and set
                        // the tag to 1, so the first tap always expands.
                        if (fulltextReplyView.getTag() != null
                                && (Integer) fulltextReplyView.getTag() == 1) {
                            name.setVisibility(View.GONE);
                            shortName.setVisibility(View.VISIBLE);
                            fulltextReplyView.setTag(0);
                            fulltextReplyView.setText(context.getResources()
                                    .getString(R.string.mx_text_content_expanding));
                            listener.onScrollTo(parent);
                        } else {
                            name.setVisibility(View.VISIBLE);
                            shortName.setVisibility(View.GONE);
                            fulltextReplyView.setTag(1);
                            fulltextReplyView.setText(context.getResources()
                                    .getString(R.string.mx_text_content_collapsing));

                        }

                    }
                });
            } else {
                name.setVisibility(View.VISIBLE);
                shortName.setVisibility(View.GONE);
                // Posted like the long branch, so both paths change the toggle's visibility at the
                // same point after binding.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        fulltextReplyView.setVisibility(View.GONE);
                    }
                });

            }
            // Reverses the earlier escaping to recover the raw display name for the reply screen
            // and the attachment adapter.
            String replyToName = StringEscapeUtils.unescapeHtml3(senderName);

            // Both text views get their own listener with identical data, so tapping either the
            // full or the collapsed text behaves the same.
            name.setOnClickListener(new ReplyClickListener(message
                    .getMessageItemPO().getId(), message.getMessageItemPO()
                    .getSender_id(), replyToName, parent.getGroupPO()));

            shortName.setOnClickListener(new ReplyClickListener(message
                    .getMessageItemPO().getId(), message.getMessageItemPO()
                    .getSender_id(), replyToName, parent.getGroupPO()));

            GridView attachmentGrid = (GridView) replyView
                    .findViewById(R.id.attachement_file);

            List<WBNormalMessageAttachmentPO> attachments = message
                    .getMessageItemPO().getAttachments();

            if (attachments != null && !attachments.isEmpty()) {
                attachmentGrid.setVisibility(View.VISIBLE);
                // A new adapter is made for each reply row; the field ends up holding only the
                // adapter of the last reply with attachments.
                attachmentAdapter = new CircleAttachmentAdapter(context);
                attachmentAdapter.setListener(listener);
                attachmentAdapter.setParentMessage(parent);
                attachmentAdapter.setReplyMessage(message);
                attachmentAdapter.setReplyToName(replyToName);
                // The grid receives a padded copy; the reply's own attachment list is not
                // modified.
                List<WBNormalMessageAttachmentPO> attachmentsToShow = padAttachments(attachments);
                attachmentAdapter.setAttachments(attachmentsToShow);
                attachmentGrid.setAdapter(attachmentAdapter);
            } else {
                attachmentGrid.setVisibility(View.GONE);
            }

            this.addView(replyView, i);
        }

    }

    /**
     * Called each time a reply's context menu is built; it hands the circle manager a callback
     * that reports this reply and its parent to the listener when onDelete fires.
     */
    private void setReplyDeleteListener(final MessagePO parent,
                                        final MessagePO reply, final MessageActionListener listener) {
        MXUIEngine
                .getInstance()
                .getCircleManager()
                .setReplyMessageDeleteListener(
                        new CircleManager.ReplyMessageDeleteListener() {
                            @Override
                            public void onDelete() {
                                listener.messageReplyRemoved(parent, reply);
                            }
                        });

    }

    /**
     * Rounds the count up to a multiple of three with placeholders. For example, 4 items have
     * remainder 1 and get 2 placeholders, making 6; 5 items get 1, making 6; 0 or 3 items come
     * back as an unpadded copy.
     */
    private List<WBNormalMessageAttachmentPO> padAttachments(
            List<WBNormalMessageAttachmentPO> src) {
        int remandar = src.size() % 3;

        List<WBNormalMessageAttachmentPO> dest = new ArrayList<WBNormalMessageAttachmentPO>(
                src);
        if (remandar == 0) {
            return dest;
        }

        if (remandar == 1) {
            dest.add(createPlaceholderAttachment());
            dest.add(createPlaceholderAttachment());
        } else if (remandar == 2) {
            dest.add(createPlaceholderAttachment());
        }

        return dest;
    }

    /**
     * A blank attachment whose only set field is the catalog value placeholder, used to fill empty
     * grid cells.
     */
    private WBNormalMessageAttachmentPO createPlaceholderAttachment() {
        WBNormalMessageAttachmentPO placeholder = new WBNormalMessageAttachmentPO();
        placeholder.setCatalog("placeholder");

        return placeholder;

    }

}
