/*
 * Lists up to five conversations from a search result under a labelled header, with a "more"
 * button that appears when there are more hits. setHeader must run first: it inflates the section
 * layout and fills in resultContainer, labelView and moreButton, which showConversations then
 * fills with rows. Each row shows an avatar, a name picked from several fallbacks, a time, the
 * last message, a mute icon and a send-failure icon. Tapping a row posts the conversation to the
 * Handler given by setHandler, with what 1 when the list was shown as a "more" list and 0
 * otherwise.
 */
package com.welbefen.kit.internal.common.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;

import java.util.List;

import unnamed.DateUtils2;
import unnamed.ChatDatabase;
import unnamed.EmojiUtils;

public class SearchResultConversation extends LinearLayout {
    private View rootView = null;
    private TextView labelView = null;
    private LinearLayout resultContainer = null;
    private LinearLayout moreButton = null;
    private Handler handler = null;
    /**
     * Overwritten for each row built, so after the loop it refers to the divider of the last row
     * added.
     */
    private ImageView itemDivider;
    private Context context;

    public SearchResultConversation(Context context) {
        this(context, null);
    }

    public SearchResultConversation(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setOrientation(LinearLayout.VERTICAL);
        setClickable(false);
        setLongClickable(false);
        setFocusable(false);
        setFocusableInTouchMode(false);
    }

    /**
     * Removing all views first means each call replaces the previous header and any rows under it.
     */
    public void setHeader(String label, View.OnClickListener moreOnClickListener) {
        this.removeAllViews();
        // Inflated with no parent; its layout params are supplied by addView below.
        rootView = LayoutInflater.from(context).inflate(R.layout.mx_conversation_search_result, null);
        labelView = (TextView) rootView.findViewById(R.id.search_result_label);
        resultContainer = (LinearLayout) rootView.findViewById(R.id.search_result_container);
        moreButton = (LinearLayout) rootView.findViewById(R.id.search_more_btn);
        labelView.setText(label);
        moreButton.setOnClickListener(moreOnClickListener);

        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(rootView, layoutParams);
    }

    /**
     * Rows are cleared on every call; a null or empty list hides this whole view and leaves the
     * header untouched.
     */
    public void showConversations(final List<Conversation> results, final boolean isMore) {
        if (resultContainer != null) {
            resultContainer.removeAllViews();
        }

        if (results == null || results.isEmpty()) {
            this.setVisibility(View.GONE);

            return;
        }

        for (int i = 0; i < results.size(); i++) {

            // At most five results are shown
            if (i > 4) {
                break;
            }

            // A null entry is skipped but still uses up one of the five slots, since i keeps
            // counting.
            final Conversation conversation = results.get(i);
            if (conversation == null) {
                continue;
            }
            View conversationResultItem = LayoutInflater.from(context).inflate(R.layout.mx_conversation_search_result_item, null);

            ImageView avatar = conversationResultItem.findViewById(R.id.avatar);
            TextView conversationName = conversationResultItem.findViewById(R.id.conversation_name);
            TextView searchResult = conversationResultItem.findViewById(R.id.search_result);
            TextView searchTime = conversationResultItem.findViewById(R.id.search_message_time);
            ImageView imageMute = conversationResultItem.findViewById(R.id.image_mute);
            ImageView sendFailImage = conversationResultItem.findViewById(R.id.mx_message_send_fail_img);
            itemDivider = conversationResultItem.findViewById(R.id.iv_mx_conversation_result_item_divider);
            // The avatar URL is relative and is prefixed with the configured server host; an empty
            // URL falls back to the default avatar.
            if (conversation.getAvatar_url() != null && !"".equals(conversation.getAvatar_url())) {
                ImageLoader.getInstance().displayImage(MXKit.getInstance().getKitConfiguration().getServerHost() + conversation.getAvatar_url(), avatar, MXKit.getInstance().getAvatarDisplayImageOptions());
            } else {
                avatar.setImageResource(R.drawable.mx_default_icon_avatar);
            }

            // Name priority is search hit name, then conversation name, then interlocutor name;
            // the first two are rendered as HTML, and an empty interlocutor name is derived first
            // and saved to ChatDatabase.
            if (conversation.getSearchHitName() != null && !"".equals(conversation.getSearchHitName())) {
                conversationName.setText(Html.fromHtml(conversation.getSearchHitName()));
            } else if (conversation.getConversation_name() != null && !"".equals(conversation.getConversation_name())) {
                conversationName.setText(Html.fromHtml(conversation.getConversation_name()));
            } else {
                if (conversation.getInterlocutor_user_name() == null
                        || "".equals(conversation.getInterlocutor_user_name())) {
                    conversation.convertInterlocutor_user_name(context);
                    ChatDatabase.getInstance(context)
                            .updateInterlocutorNames(conversation);
                }
                conversationName.setText(conversation.getInterlocutor_user_name());
            }

            // update_at must be a numeric string, because Long.parseLong throws on anything else.
            if (conversation.getUpdate_at() != null && !"".equals(conversation.getUpdate_at())) {
                searchTime.setText(DateUtils2.formateSmartDate(context, Long.parseLong(conversation.getUpdate_at())));
            } else {
                searchTime.setVisibility(GONE);
            }
            // INVISIBLE rather than GONE keeps the message line's space, so rows without a last
            // message keep the same height.
            if (conversation.getLast_msg_text() != null) {
                searchResult.setText(EmojiUtils.formatEmoji(context, Html.fromHtml(conversation.getLast_msg_text()), searchResult.getTextSize()));
                searchResult.setVisibility(View.VISIBLE);
            } else {
                searchResult.setVisibility(View.INVISIBLE);
            }
            // The mute icon appears only when notifications are off for the conversation.
            if (conversation.isNotify()) {
                imageMute.setVisibility(View.GONE);
            } else {
                imageMute.setVisibility(View.VISIBLE);
            }
            // State 2 marks a message that failed to send
            if (conversation.getLast_msg_state() == 2) {
                sendFailImage.setVisibility(View.VISIBLE);
            } else {
                sendFailImage.setVisibility(View.GONE);
            }

            // The handler field is read at click time, so a handler set after the rows are built
            // still gets the clicks; with none set, clicks are ignored.
            conversationResultItem.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (handler != null) {
                        if (isMore) {
                            Message message =
                                    handler.obtainMessage(1, conversation);
                            handler.sendMessage(message);
                        } else {
                            Message message =
                                    handler.obtainMessage(0, conversation);
                            handler.sendMessage(message);
                        }
                    }
                }
            });
            resultContainer.addView(conversationResultItem);
        }
        setVisibility(View.VISIBLE);
        // With five or fewer results the "more" button is hidden, e.g. 3 results leave the last
        // row's divider visible, and a single result makes it INVISIBLE; with 6 or more the button
        // shows.
        if (results.size() <= 5) {
            moreButton.setVisibility(View.GONE);
            if (results.size() == 1) {
                itemDivider.setVisibility(View.INVISIBLE);
            } else {
                itemDivider.setVisibility(View.VISIBLE);
            }
        } else {
            moreButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Can be called before or after showConversations, because existing rows read the field when
     * clicked.
     */
    public void setHandler(Handler handler) {
        this.handler = handler;
    }
}
