/*
 * Shows pinned cards in a RecyclerView. onBindViewHolder fills a trimmed summary, the publisher's
 * avatar and name from the person cache, and a label and icon. It wires the row click to
 * onCardClick and the close area to showTopMenu. For top messages, the menu's choice reaches
 * dispatchCardAction, which posts to the Handler given through setHandler, so the handler must be
 * set before a user picks an option. setCards only swaps the list reference, so callers must
 * notify the adapter themselves.
 */
package com.welbefen.kit.internal.im.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Layout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.ceiling.TopMessageManager;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.cache.MXPersonCacheHolder;
import com.welbefen.kit.internal.common.view.SpannableTextView;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.internal.im.ConversationAnnounceActivity;
import com.welbefen.kit.internal.im.ConversationReplyToActivity;
import com.welbefen.kit.ui.widget.skin.MXThemeSpannableTextView;

import java.util.ArrayList;
import java.util.List;

import unnamed.ChatDatabase;
import unnamed.EmojiUtils;
import unnamed.MessageContentFactory;
import unnamed.TopMessageCard;
import unnamed.TopChooseOptionDialog;

/**
 * Each TopMessageCard is either an announcement or a top message, per isAnnounce. That flag decides the
 * label, the icon, and what both click targets do.
 */
public class IMTopCardAdapter extends RecyclerView.Adapter<IMTopCardAdapter.IMTopBaseViewHolder> {
    private Context context;
    /**
     * The empty initial list is replaced by the constructor argument. A null list is tolerated by
     * getItemCount, which then reports 0.
     */
    private List<TopMessageCard> cards = new ArrayList<>();

    /**
     * Receives card actions from the close menu. dispatchCardAction calls it directly, so it must
     * be set before any menu choice.
     */
    private Handler handler;

    public IMTopCardAdapter(Context context, List<TopMessageCard> cards) {
        super();
        this.context = context;
        this.cards = cards;
    }

    public Handler getHandler() {
        return handler;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setCards(List<TopMessageCard> cards) {
        this.cards = cards;
    }

    @Override
    public int getItemCount() {
        return cards == null ? 0 : cards.size();
    }

    /**
     * The Message carries what = card id, arg1 = adapter position and obj = boxed isChecked. For
     * example, card 42 at position 1, checked, gives what 42, arg1 1, obj TRUE.
     */
    private void dispatchCardAction(TopMessageCard card, int position, boolean isChecked) {
        int checkId = card.getId();
        Message msg = new Message();
        msg.obj = isChecked;
        msg.what = checkId;
        msg.arg1 = position;
        handler.sendMessage(msg);
    }

    /**
     * For an announcement, the stored conversation is looked up and its announcement screen is
     * opened with its id and creator id; nothing happens if no row is stored. For a top message,
     * the reply screen opens at that message.
     */
    private void onCardClick(boolean isAnnounce, ConversationMessage message, View view) {
        if (isAnnounce) {
            int conversationId = message.getConversation_id();
            ChatDatabase db = ChatDatabase.getInstance(view.getContext());
            Conversation conversation = db.getConversation(conversationId, message.getCurrent_user_id());
            if (conversation != null) {
                ConversationAnnounceActivity.launch(context, conversation.getConversation_id(), conversation.getCreator_id());
            }
        } else {
            ConversationReplyToActivity.startReply(context, message.getConversation_id(),
                    message, message.getMessage_id(), true);
        }
    }

    /**
     * Closing an announcement sends a refresh broadcast for its message and conversation without
     * any menu. Closing a top message opens the option dialog.
     */
    private void showTopMenu(boolean isAnnounce, ConversationMessage message, UserAccount currentUser, TopMessageCard card, int position, View view) {
        if (isAnnounce) {
            TopMessageManager.getInstance().sendRefreshBroadcast(context, message.getMessage_id(),
                    message.getConversation_id());
        } else {
            int conversationId = message.getConversation_id();
            ChatDatabase db = ChatDatabase.getInstance(view.getContext());
            Conversation conversation = db.getConversation(conversationId, message.getCurrent_user_id());
            TopMessageManager manager = TopMessageManager.getInstance();
            // findUserIdOfTop gives the id of whoever pinned the message. Comparing it with the
            // current user id tells canSetTopWithFlags whether the user pinned it themselves.
            int userId = manager.findUserIdOfTop(currentUser.getAccount_id(),
                    message.getConversation_id(), message.getMessage_id());
            // Without the stored conversation only closing for oneself is offered.
            boolean canCloseAll = conversation != null && manager.canSetTopWithFlags(
                    conversation.hasAdminAuthority(),
                    conversation.isOnly_admin_top_message(),
                    userId == message.getCurrent_user_id());

            TopChooseOptionDialog menu = new TopChooseOptionDialog(context);
            menu.setCloseAllEnabled(canCloseAll);
            // The lambda captures the card and the position from bind time, and forwards the
            // user's choice unchanged.
            menu.setListener((isChecked) -> dispatchCardAction(card, position, isChecked));
            menu.show();
        }
    }

    @NonNull
    @Override
    public IMTopBaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        return new IMTopBaseViewHolder(inflater.inflate(R.layout.mx_item_message_top_detail, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull IMTopBaseViewHolder holder, int position) {
        UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();
        // Returns before anything is bound, including the click listeners.
        if (null == currentUser || null == currentUser.getCurrentIdentity()) {
            return;
        }

        TopMessageCard card = cards.get(position);
        ConversationMessage message = card.getMessage();
        boolean isAnnounce = card.isAnnounce();
        // The lambda captures this card's isAnnounce and message, so each row acts on its own
        // card.
        holder.itemLayout.setOnClickListener((view) -> onCardClick(isAnnounce, message, view));

        // Display the last message, plain text.
        String text = MessageContentFactory.getInstance().getPlainText(context, message);
        holder.summaryView.setText(EmojiUtils.parseEmojiSpanned(context, Html.fromHtml(text), holder.summaryView.getTextSize(), false));

        // A null movement method turns off link clicking and scrolling inside the summary.
        holder.summaryView.setMovementMethod(null);

        // Runs after layout, when the line count is known. It removes itself after the first run,
        // so the setText and append inside do not trigger another trim.
        holder.summaryView.setOnLayoutListener(new SpannableTextView.OnLayoutListener() {
            @Override
            public void onViewLaidOut(TextView view) {
                final int MAX_LINE = view.getMaxLines();

                // Cut the text at the end of the last allowed line and append an ellipsis
                if (view.getLineCount() > MAX_LINE) {
                    Layout layout = view.getLayout();
                    // Example: maxLines 2, 4 laid-out lines, and getLineEnd(1) = 40.
                    // subSequence(0, 39) then keeps the first 39 characters, and "..." is
                    // appended.
                    int start = layout.getLineEnd(MAX_LINE - 1);
                    CharSequence ellipseString = "...";
                    CharSequence str = view.getText().subSequence(0, start - 1);
                    view.setText(str);
                    view.append(ellipseString);
                }

                holder.summaryView.removeOnLayoutListener(this);
            }
        });

        CachePerson person = MXPersonCacheHolder.getInstance().getCachePersonByID(
                context, message.getSender_id());

        if (null != person) {
            // A null or empty avatar URL shows the default icon; otherwise the small-avatar
            // display options are used.
            if (person.getAvatar_url() == null || "".equals(person.getAvatar_url())) {
                holder.avatarView.setImageResource(R.drawable.mx_default_icon_avatar);
            } else {
                ImageLoader loader = ImageLoader.getInstance();
                loader.displayImage(person.getAvatar_url(), holder.avatarView,
                        MXKit.getInstance().getAvatarSmallDisplayImageOptions());
            }

            holder.publisherView.setText(person.getName());
        } else {
            holder.avatarView.setImageResource(R.drawable.mx_default_icon_avatar);
            // For an uncached publisher, a default avatar and a fixed placeholder label are shown,
            // and no lookup is started.
            holder.publisherView.setText("未知");
        }

        holder.closeLayout.setOnClickListener((view) -> showTopMenu(isAnnounce, message, currentUser, card, position, view));

        // isAnnounce alone picks the label text and the icon.
        if (isAnnounce) {
            holder.announceView.setText("群公告");
            holder.iconView.setImageResource(R.drawable.mx_conversation_top_announce_icon);
        } else {
            holder.announceView.setText("置顶消息");
            holder.iconView.setImageResource(R.drawable.icon_message_top);
        }
    }

    /**
     * Caches the row's views once per holder. summaryView's type provides the on-layout listener
     * hook used for trimming.
     */
    public static class IMTopBaseViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout itemLayout;
        MXThemeSpannableTextView summaryView;
        LinearLayout closeLayout;
        ImageView avatarView;
        TextView publisherView;
        ImageView iconView;
        TextView announceView;

        public IMTopBaseViewHolder(View itemView) {
            super(itemView);

            itemLayout = itemView.findViewById(R.id.ll_item_message_top);
            summaryView = itemView.findViewById(R.id.mx_tv_top_summary);
            closeLayout = itemView.findViewById(R.id.ll_mx_close_top);
            avatarView = itemView.findViewById(R.id.iv_avatar);
            publisherView = itemView.findViewById(R.id.mx_tv_top_publisher);
            iconView = itemView.findViewById(R.id.iv_icon);
            announceView = itemView.findViewById(R.id.tv_announce);
        }
    }

}
