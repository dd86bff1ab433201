/*
 * Renders one system-message row of a conversation list. createCurrentView inflates the layout and
 * caches the header, text and secret-banner views, and init must come after it to fill them for
 * one list position. init shows a fixed banner for the secret-chat tip, or parses the body as JSON
 * and builds an HTML string of interaction links plus an optional history-share or agency-notice
 * link, or falls back to the raw body text. buildInteractionLink turns each interaction object
 * into an anchor or an escaped label. Every normal path through init ends by refreshing the
 * description header.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.view.SpannableTextView;
import com.welbefen.kit.ui.chat.vh.SystemMessageViewHolder;
import com.welbefen.kit.ui.widget.skin.MXThemeSkinPreferenceUtil;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.apache.commons.text.StringEscapeUtils;

public final class ConversationSystemMessageHolder extends SystemMessageViewHolder {
    /**
     * These view references are set by createCurrentView and stay null until it has run.
     */
    private LinearLayout descriptHeader = null;
    private SpannableTextView messageText = null;
    private View rootView;
    private View secretLayout;

    /**
     * Returns an anchor when the interaction has an app_url key, with both the URL and the label
     * escaped as HTML 3 entities. Without that key it returns only the escaped label, treating a
     * missing label as empty.
     */
    private String buildInteractionLink(Context context, JSONObject message, JSONObject interaction) {
        interaction.getString("type");
        if (interaction.containsKey("app_url")) {
            String label = interaction.getString("label");
            String appUrl = interaction.getString("app_url");
            // card_type from the message's data object is appended only when the URL does not
            // already contain card_type. For example, app_url "x?id=1" with data.card_type "2"
            // becomes "x?id=1&card_type=2".
            if (!TextUtils.isEmpty(appUrl) && !appUrl.contains("card_type")) {
                JSONObject data = message.getJSONObject("data");
                if (data != null && !TextUtils.isEmpty(data.getString("card_type"))) {
                    appUrl = appUrl + "&card_type=" + data.getString("card_type");
                }
            }
            return "<a href=\"" + StringEscapeUtils.escapeHtml3(appUrl) + "\">" + StringEscapeUtils.escapeHtml3(label) + "</a>";
        }
        String label = interaction.getString("label");
        if (label == null) {
            label = "";
        }
        return StringEscapeUtils.escapeHtml3(label);
    }

    @Override // com.welbefen.kit.ui.chat.vh.SystemMessageViewHolder
    public View createCurrentView(Context context) {
        // Inflating with a null parent gives a view without parent layout params; the child views
        // are looked up once here and reused by every init call.
        View view = LayoutInflater.from(context).inflate(R.layout.mx_conversation_message_item_system, null);
        this.rootView = view;
        this.descriptHeader = (LinearLayout) view.findViewById(R.id.mx_message_descript_header);
        this.messageText = (SpannableTextView) this.rootView.findViewById(R.id.message_text);
        this.secretLayout = this.rootView.findViewById(R.id.message_secret_layout);
        return this.rootView;
    }

    @Override // com.welbefen.kit.ui.chat.vh.SystemMessageViewHolder
    public void init(Context context, int position, List<ConversationMessage> list) {
        ConversationMessage conversationMessage = list.get(position);
        int message_id = conversationMessage.getMessage_id();
        int conversation_id = conversationMessage.getConversation_id();
        String body_text = conversationMessage.getBody_text();
        // The link colour follows the current theme and is set before any text is assigned.
        this.messageText.setLinkColor(MXThemeSkinPreferenceUtil.getThemeColor(context));
        // The secret banner replaces the text only when the chat is secret and the body equals the
        // localized top-tip string exactly.
        if (conversationMessage.isSecretChat() && context.getString(R.string.mx_secret_converastion_top_tip).equals(body_text)) {
            this.secretLayout.setVisibility(View.VISIBLE);
            this.messageText.setVisibility(View.GONE);
        } else if (!TextUtils.isEmpty(body_text)) {
            this.secretLayout.setVisibility(View.GONE);
            this.messageText.setVisibility(View.VISIBLE);
            String encodedContent = "";
            JSONObject body = null;
            // A body that is not a JSON object leaves body null and takes the plain-text branch;
            // parse failures are not reported.
            try {
                body = JSON.parseObject(body_text);
            } catch (Exception unused) {
            }
            if (body != null) {
                String source = body.getString("source");
                JSONArray interactions = body.getJSONArray("interactions");
                JSONObject data = body.getJSONObject("data");
                // A non-empty interactions array takes precedence over alterText, and this branch
                // returns after setting the rich text and header.
                if (interactions != null && !interactions.isEmpty()) {
                    String richText = "";
                    // Interaction links are joined in array order with no separator between them,
                    // and null entries are skipped.
                    for (int index = 0; index < interactions.size(); index++) {
                        JSONObject interaction = interactions.getJSONObject(index);
                        if (interaction != null) {
                            String link = buildInteractionLink(context, body, interaction);
                            if (link != null) {
                                richText = richText.concat(link);
                            }
                        }
                    }
                    if (TextUtils.equals(source, "history_message")) {
                        String historyIds = body.getString("history_message_ids");
                        if (!TextUtils.isEmpty(historyIds)) {
                            Object[] formatArgs = new Object[1];
                            formatArgs[0] = Integer.valueOf(historyIds.split(",").length);
                            richText = richText.concat(new StringBuilder(context.getString(R.string.mx_sys_message_history_share_text)).append("<a href=\"#history_message://").append(conversation_id).append("&").append(StringEscapeUtils.escapeHtml3(historyIds)).append("\">").append(context.getString(R.string.mx_sys_message_history_num_text, formatArgs)).append("</a>").toString());
                        }
                    } else if (TextUtils.equals(source, "agency") && data != null && TextUtils.equals("agency_notice", data.getString("msgType"))) {
                        String content = data.getString("content");
                        // The suffix starts with a literal underscore. Its single-quoted href
                        // packs six comma-separated fields: conversation id, encoded content,
                        // createTime, data id, message id and userId.
                        StringBuilder builder = new StringBuilder("_");
                        builder.append("<a href='#agency_notice://");
                        builder.append(conversation_id);
                        builder.append(",");
                        if (content != null) {
                            // Content is encoded as UTF-8, then as URL-safe Base64 without line
                            // breaks, and prefixed with B64, so it contains no commas or quotes.
                            // Null content leaves that field empty.
                            encodedContent = "B64" + Base64.encodeToString(content.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP);
                        }
                        builder.append(encodedContent);
                        builder.append(",");
                        // createTime must be present, because getLong returns a boxed value and
                        // unboxing a missing one throws. A missing id or userId becomes 0 through
                        // getLongValue and getIntValue.
                        builder.append(data.getLong("createTime").longValue());
                        builder.append(",");
                        builder.append(data.getLongValue("id"));
                        builder.append(",");
                        builder.append(message_id);
                        builder.append(",");
                        builder.append(data.getIntValue("userId"));
                        builder.append("'>");
                        builder.append(context.getString(R.string.mx_chat_up_coming_announce_sys_text));
                        builder.append("</a>");
                        richText = richText.concat(builder.toString());
                    }
                    this.messageText.setRichText(richText);
                    displayMessageDescriptHeader(this.descriptHeader, position, list);
                    return;
                }
                // Without interactions, alterText becomes the displayed markup. When it is empty
                // nothing is set, and the text view keeps whatever it showed before.
                String alterText = body.getString("alterText");
                if (!TextUtils.isEmpty(alterText)) {
                    // Appends the same agency-notice and history-share suffixes as the interaction
                    // branch, but to alterText, which itself is passed through unescaped.
                    if (TextUtils.equals(source, "agency")) {
                        if (data != null && TextUtils.equals("agency_notice", data.getString("msgType"))) {
                            String content = data.getString("content");
                            StringBuilder builder = new StringBuilder("_");
                            builder.append("<a href='#agency_notice://");
                            builder.append(conversation_id);
                            builder.append(",");
                            if (content != null) {
                                encodedContent = "B64" + Base64.encodeToString(content.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP);
                            }
                            builder.append(encodedContent);
                            builder.append(",");
                            builder.append(data.getLong("createTime").longValue());
                            builder.append(",");
                            builder.append(data.getLongValue("id"));
                            builder.append(",");
                            builder.append(message_id);
                            builder.append(",");
                            builder.append(data.getIntValue("userId"));
                            builder.append("'>");
                            builder.append(context.getString(R.string.mx_chat_up_coming_announce_sys_text));
                            builder.append("</a>");
                            alterText = alterText.concat(builder.toString());
                        }
                    } else if (TextUtils.equals(source, "history_message")) {
                        String historyIds = body.getString("history_message_ids");
                        if (!TextUtils.isEmpty(historyIds)) {
                            Object[] formatArgs = new Object[1];
                            formatArgs[0] = Integer.valueOf(historyIds.split(",").length);
                            alterText = alterText.concat(new StringBuilder(context.getString(R.string.mx_sys_message_history_share_text)).append("<a href=\"#history_message://").append(conversation_id).append("&").append(StringEscapeUtils.escapeHtml3(historyIds)).append("\">").append(context.getString(R.string.mx_sys_message_history_num_text, formatArgs)).append("</a>").toString());
                        }
                    }
                    this.messageText.setRichText(alterText);
                }
            } else {
                // For non-JSON bodies, text containing "重新编辑" is rendered as rich text without
                // escaping. Any other text is HTML-escaped and set as plain text.
                this.secretLayout.setVisibility(View.GONE);
                this.messageText.setVisibility(View.VISIBLE);
                if (!body_text.contains("重新编辑")) {
                    this.messageText.setText(MessageTextUtils.escapeHtml(body_text));
                } else if (body_text.contains("重新编辑")) {
                    this.messageText.setRichText(body_text);
                }
            }
        }
        // Reached by the secret-banner, alterText, plain-text and empty-body cases; the
        // interaction branch calls this itself before returning.
        displayMessageDescriptHeader(this.descriptHeader, position, list);
    }
}
