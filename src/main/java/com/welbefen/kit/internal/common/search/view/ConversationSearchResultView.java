/*
 * Builds one tappable row for each conversation search hit and opens the matching conversation
 * when a row is tapped. addItemView inflates a row and fills in the avatar, title, member count,
 * structure line, mute icon and failure icon, then appends the row to the inherited
 * containerLayout. For group titles, splitCountSuffix separates a trailing "(n)" so the count can
 * sit in its own view. Taps on the title and on the whole row both go to openConversation, which
 * routes custom conversations to a mail loader or a registered listener and opens every other
 * conversation in ConversationActivity.
 */
package com.welbefen.kit.internal.common.search.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.view.SpannableTextView;
import com.welbefen.kit.internal.im.ConversationActivity;
import com.welbefen.kit.mail.AppLoadingActivity;
import com.welbefen.kit.ui.chat.ChatManager;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.ChatMessageUtils;
import unnamed.ConversationItem;
import unnamed.ImageUtil;
import unnamed.StringUtils2;
import unnamed.DateUtils2;
import unnamed.EmojiUtils;
import unnamed.CardInfo;

public class ConversationSearchResultView extends SearchResultView {

    /**
     * Matches a run of digits in parentheses at the very end of the text and captures the digits,
     * so "Team (12)" yields group 1 = "12".
     */
    private static final Pattern countPattern = Pattern.compile("\\((\\d+)\\)$");

    /**
     * Result holder where title is the HTML title with any suffix cut off, and countSuffix is the
     * "(n)" text, or null when nothing was split.
     */
    private static class TitleParts {
        String title;
        String countSuffix;
    }

    /**
     * The match is made on the rendered plain text, so tags after the count do not hide it, but
     * the cut is made in the raw HTML. For example, "<b>Dev</b> (5)" renders to "Dev (5)", which
     * gives count "5". The last "(5)" in the HTML is then found and the title becomes "<b>Dev</b>
     * ".
     */
    private static TitleParts splitCountSuffix(String htmlTitle) {
        TitleParts parts = new TitleParts();
        parts.title = htmlTitle;
        String plain = android.text.Html.fromHtml(htmlTitle).toString();
        if (TextUtils.isEmpty(plain))
            return parts;
        Matcher m = countPattern.matcher(plain);
        if (m.find()) {
            String count = m.group(1);
            if (!TextUtils.isEmpty(count)) {
                String suffixText = "(" + count + ")";
                int pos = htmlTitle.lastIndexOf(suffixText);
                // Requiring pos > 0 means a title that is only the suffix, such as "(3)", stays
                // whole with no countSuffix, so the name view is never left empty. If the HTML
                // spells the suffix differently, lastIndexOf returns -1 and the title is also kept
                // unchanged.
                if (pos > 0) {
                    parts.title = htmlTitle.substring(0, pos);
                    parts.countSuffix = suffixText;
                }
            }
        }
        return parts;
    }

    public ConversationSearchResultView(Context context) {
        super(context);
    }

    public ConversationSearchResultView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void addItemView(final CardInfo item) {
        if (item instanceof ConversationItem) {
            // With a null parent, the root layout_ attributes of the item layout are not applied.
            // The row gets default params when it is added to containerLayout.
            View view = LayoutInflater.from(context).inflate(R.layout.mx_conversation_common_search_result_item, null);
            ImageView avater = (ImageView) view.findViewById(R.id.avatar);
            SpannableTextView name = (SpannableTextView) view.findViewById(R.id.conversation_name);
            TextView memberCount = (TextView) view.findViewById(R.id.conversation_member_count);
            TextView result = (TextView) view.findViewById(R.id.search_result);// structure
            ImageView imageMute = (ImageView) view.findViewById(R.id.image_mute);
            ImageView mx_message_send_fail_img = (ImageView) view.findViewById(R.id.mx_message_send_fail_img);
            // dividerView is shared through the superclass and reassigned for each row, so it ends
            // up pointing at the divider of the most recently added row.
            dividerView = (ImageView) view.findViewById(R.id.iv_mx_conversation_result_item_divider);
            TextView conversation_subscribeTv = (TextView) view.findViewById(R.id.conversation_flag_text);
            TextView conversation_dept_flag_text = (TextView) view.findViewById(R.id.conversation_dept_flag_text);
            // A null or empty avatar URL falls back to the default avatar drawable.
            if (item.getAvatarUrl() != null && !"".equals(item.getAvatarUrl())) {
                ImageUtil.loadImage(avater, ImageUtil.toAbsoluteUrl(item.getAvatarUrl()));
            } else {
                avater.setImageResource(R.drawable.mx_default_icon_avatar);
            }
            if (!TextUtils.isEmpty(item.getTitle())) {
                // Links in the HTML title take the normal text color, so they do not stand out
                // from the rest of the name.
                name.setLinkColor(name.getCurrentTextColor());
                Conversation conversation = ((ConversationItem) item).getConversation();
                String title = item.getTitle();
                // Only multi-user conversations split off the count; in a single chat a trailing
                // "(n)" stays part of the name, and the count view is hidden.
                if (conversation != null && conversation.isMultiUser()) {
                    TitleParts parts = splitCountSuffix(title);
                    name.setText(Html.fromHtml(parts.title));
                    if (!TextUtils.isEmpty(parts.countSuffix)) {
                        memberCount.setText(parts.countSuffix);
                        memberCount.setVisibility(VISIBLE);
                    } else {
                        memberCount.setVisibility(GONE);
                    }
                } else {
                    memberCount.setVisibility(GONE);
                    name.setText(Html.fromHtml(title));
                }
                // Clearing the movement method stops taps on title links from being followed, so
                // the click listener set below handles them instead.
                name.setMovementMethod(null);
            }
            // Runs even when the title is empty, and passes the conversation as it is, which may
            // be null.
            ChatMessageUtils.bindConversationTags(context, ((ConversationItem) item).getConversation(), name,
                    conversation_subscribeTv, conversation_dept_flag_text, 165);
            if (!TextUtils.isEmpty(item.getStructureDesc())) {
                // The structure description is HTML; it is converted to text with link spans
                // tinted dark gray, then emoji codes are replaced with images sized to the result
                // text.
                SpannableStringBuilder structureDesc = StringUtils2.htmlToLinkColoredText(context, item.getStructureDesc(), R.color.mx_dark_gray);
                result.setText(EmojiUtils.parseEmoji(context, structureDesc, result.getTextSize()));
                result.setVisibility(View.VISIBLE);
            } else {
                result.setVisibility(View.GONE);
            }
            // The mute icon shows when the item is not visible, so the flag is the inverse of the
            // icon state.
            if (((ConversationItem) item).isVisible()) {
                imageMute.setVisibility(View.GONE);
            } else {
                imageMute.setVisibility(View.VISIBLE);
            }
            if (((ConversationItem) item).getType() == 2) {
                mx_message_send_fail_img.setVisibility(VISIBLE);
            } else {
                mx_message_send_fail_img.setVisibility(GONE);
            }
            // The title gets its own listener in addition to the row, so taps on the name also
            // open the conversation.
            name.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    openConversation((ConversationItem) item);
                }
            });
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    openConversation((ConversationItem) item);
                }
            });
            containerLayout.addView(view);
        }
    }

    /**
     * Does nothing when the item has no conversation, or when a custom conversation has a null or
     * empty key.
     */
    private void openConversation(ConversationItem conversationItem) {
        Conversation conversation = conversationItem.getConversation();
        if (conversation == null) {
            return;
        }
        if ("custom_conversation".equals(conversation.getType())) {
            String customKey = conversation.getCustom_key();
            if (customKey != null && !"".equals(customKey)) {
                if (customKey.startsWith("mxmail://")) {
                    AppLoadingActivity.startWithAccountId(context, null, Uri.parse(customKey).getAuthority());
                } else {
                    ChatManager.CustomConversationClickListener customConversationClickListener = MXUIEngine.getInstance().getChatManager()
                            .getCustomConversationClickListener();
                    // When no listener is registered with the chat manager, a tap on a custom
                    // conversation is ignored.
                    if (customConversationClickListener != null) {
                        customConversationClickListener.onClick(context, conversation.getCustom_key());
                    }
                }
            }
        } else {
            // This step only logs. Any update_at value other than null, "", "1" or "0" must parse
            // as a long, or parseLong throws before the activity is started.
            if (conversation.getUpdate_at() != null && !"".equals(conversation.getUpdate_at()) && !"1".equals(conversation.getUpdate_at())
                    && !"0".equals(conversation.getUpdate_at())) {
                MXLog.log("mxdebug", "[ConversationSearchResultView][skipConversationActivity](update_at) c time {} ",
                        DateUtils2.formateSmartDate(context, Long.parseLong(conversation.getUpdate_at())));
            }

            Intent intent = new Intent(context, ConversationActivity.class);

            // The unread-message handling receives the intent before the conversation extra is
            // added, so it can put its own extras on it.
            WBSysUtils.handleUnreadMessage(context, conversation, intent);

            // This uses the same "conversation_object" key that OcuSearchListResultView uses when
            // it opens ConversationActivity.
            intent.putExtra("conversation_object", conversation);
            context.startActivity(intent);
        }
    }

}
