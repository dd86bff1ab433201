/*
 * Lazily created singleton that turns conversation messages into card views and into short text
 * summaries. Each task is a lookup by message type in its own synchronized map. Both maps are
 * filled once in the private constructor, each entry keyed by the type its object reports.
 * createView falls back to a not-supported view, and getTextParts falls back to a bracketed
 * not-supported tip. File-like types are folded into one key before the text lookup only.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.im.CompositeMessageConfig;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.internal.common.view.SpannableTextView;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 消息卡片工厂
 */
public class MessageContentFactory {

    /**
     * Keyed by the raw message type. Only the default factory is put here, so createView builds a
     * real card only for messages of that factory's type.
     */
    private final Map<String, CompositeMessageFactory> viewFactories;
    /**
     * Keyed by normalized type. Since put replaces, a provider registered later wins if two report
     * the same type.
     */
    private final Map<String, MessageSummaryProvider> textRenderers;

    /**
     * Private so getInstance is the only way in. Both maps are fully populated before the
     * constructor returns and the instance is published.
     */
    private MessageContentFactory() {
        this.viewFactories = Collections.synchronizedMap(new HashMap<String, CompositeMessageFactory>());
        this.textRenderers = Collections.synchronizedMap(new HashMap<String, MessageSummaryProvider>());
        registerViewFactories();
        registerTextRenderers();
    }

    /**
     * volatile is needed by the double-checked locking below, so no thread can see a reference to
     * a factory whose maps are not yet filled.
     */
    private static volatile MessageContentFactory instance;

    public static MessageContentFactory getInstance() {
        // The outer check avoids locking once the instance exists. The inner check, under the
        // class lock, stops two threads that both saw null from building two factories.
        if (instance == null) {
            synchronized (MessageContentFactory.class) {
                if (instance == null) {
                    instance = new MessageContentFactory();
                }
            }
        }
        return instance;
    }

    /**
     * Order matters only when providers share a type key. Whichever provider reports "file" also
     * serves unknown, txt, doc, xls and ppt messages after normalizeType.
     */
    private void registerTextRenderers() {
        ObjectTextProvider object_text_provider = new ObjectTextProvider();
        this.textRenderers.put(object_text_provider.getType(), object_text_provider);

        TxtTextProvider txt_text_provider = new TxtTextProvider();
        this.textRenderers.put(txt_text_provider.getType(), txt_text_provider);

        TextTextProvider text_text_provider = new TextTextProvider();
        this.textRenderers.put(text_text_provider.getType(), text_text_provider);

        SelfObjectTextProvider self_object_text_provider = new SelfObjectTextProvider();
        this.textRenderers.put(self_object_text_provider.getType(), self_object_text_provider);

        FormTextProvider form_text_provider = new FormTextProvider();
        this.textRenderers.put(form_text_provider.getType(), form_text_provider);

        MeetingTextProvider meeting_text_provider = new MeetingTextProvider();
        this.textRenderers.put(meeting_text_provider.getType(), meeting_text_provider);

        ArrandepartTextProvider arrandepart_text_provider = new ArrandepartTextProvider();
        this.textRenderers.put(arrandepart_text_provider.getType(), arrandepart_text_provider);

        FeedbackTextProvider feedback_text_provider = new FeedbackTextProvider();
        this.textRenderers.put(feedback_text_provider.getType(), feedback_text_provider);

        ChatTextProvider chat_text_provider = new ChatTextProvider();
        this.textRenderers.put(chat_text_provider.getType(), chat_text_provider);

        AttendanceTextProvider attendance_text_provider = new AttendanceTextProvider();
        this.textRenderers.put(attendance_text_provider.getType(), attendance_text_provider);

        ChatForwardTextProvider chat_forward_text_provider = new ChatForwardTextProvider();
        this.textRenderers.put(chat_forward_text_provider.getType(), chat_forward_text_provider);

        PollTextProvider poll_text_provider = new PollTextProvider();
        this.textRenderers.put(poll_text_provider.getType(), poll_text_provider);

        QuitMeetingTextProvider quitmeeting_text_provider = new QuitMeetingTextProvider();
        this.textRenderers.put(quitmeeting_text_provider.getType(), quitmeeting_text_provider);

        ShareTextProvider share_text_provider = new ShareTextProvider();
        this.textRenderers.put(share_text_provider.getType(), share_text_provider);

        DurationTextProvider duration_text_provider = new DurationTextProvider();
        this.textRenderers.put(duration_text_provider.getType(), duration_text_provider);

        AnswerTextProvider answer_text_provider = new AnswerTextProvider();
        this.textRenderers.put(answer_text_provider.getType(), answer_text_provider);

        TimerTextProvider timer_text_provider = new TimerTextProvider();
        this.textRenderers.put(timer_text_provider.getType(), timer_text_provider);

        UpgradeTextProvider upgrade_text_provider = new UpgradeTextProvider();
        this.textRenderers.put(upgrade_text_provider.getType(), upgrade_text_provider);

        ApprovalTextProvider approval_text_provider = new ApprovalTextProvider();
        this.textRenderers.put(approval_text_provider.getType(), approval_text_provider);

        RobotGroupTextProvider robotgroup_text_provider = new RobotGroupTextProvider();
        this.textRenderers.put(robotgroup_text_provider.getType(), robotgroup_text_provider);

        TemplateTextProvider template_text_provider = new TemplateTextProvider();
        this.textRenderers.put(template_text_provider.getType(), template_text_provider);

        MiniAppTextProvider miniapp_text_provider = new MiniAppTextProvider();
        this.textRenderers.put(miniapp_text_provider.getType(), miniapp_text_provider);

        FriendRequestTextProvider friend_request_text_provider = new FriendRequestTextProvider();
        this.textRenderers.put(friend_request_text_provider.getType(), friend_request_text_provider);

        AppMessageParser app_message_provider = new AppMessageParser();
        this.textRenderers.put(app_message_provider.getType(), app_message_provider);

        PluginMessageSummary plugin_message_provider = new PluginMessageSummary();
        this.textRenderers.put(plugin_message_provider.getType(), plugin_message_provider);

        VideoMessageFormatter video_provider = new VideoMessageFormatter();
        this.textRenderers.put(video_provider.getType(), video_provider);

        ImageTextProvider image_text_provider = new ImageTextProvider();
        this.textRenderers.put(image_text_provider.getType(), image_text_provider);

        VoiceTextProvider voice_text_provider = new VoiceTextProvider();
        this.textRenderers.put(voice_text_provider.getType(), voice_text_provider);

        FileTextProvider file_text_provider = new FileTextProvider();
        this.textRenderers.put(file_text_provider.getType(), file_text_provider);

        NoticeTextProvider notice_text_provider = new NoticeTextProvider();
        this.textRenderers.put(notice_text_provider.getType(), notice_text_provider);

        EmojiTextProvider emoji_text_provider = new EmojiTextProvider();
        this.textRenderers.put(emoji_text_provider.getType(), emoji_text_provider);

        GraphTextProvider graph_text_provider = new GraphTextProvider();
        this.textRenderers.put(graph_text_provider.getType(), graph_text_provider);

        CardTextProvider card_text_provider = new CardTextProvider();
        this.textRenderers.put(card_text_provider.getType(), card_text_provider);

        CompositeTextProvider composite_text_provider = new CompositeTextProvider();
        this.textRenderers.put(composite_text_provider.getType(), composite_text_provider);

    }

    /**
     * To support another card layout, register its factory here under the message type it reports.
     */
    private void registerViewFactories() {
        DefaultCompositeMessageFactory default_factory = new DefaultCompositeMessageFactory();
        this.viewFactories.put(default_factory.getType(), default_factory);
    }

    /**
     * Never returns null. A null message, a type with no factory, or a factory that returns null
     * each yields a NonSupportedView.
     */
    public MessageView createView(Context context, CompositeMessageConfig config, ConversationMessage message) {

        if (message == null) {
            return new NonSupportedView(context);
        }
        // Unlike getTextParts, the raw type is used without normalizeType, so "doc" and "file"
        // need separate factories.
        final String type = message.getMessage_type();
        CompositeMessageFactory factory = this.viewFactories.get(type);
        if (factory == null) {
            return new NonSupportedView(context);
        }
        MessageView view = factory.createMessageView(context, config, message);
        if (view == null) {
            return new NonSupportedView(context);
        }
        return view;
    }

    /**
     * Joins the parts from getTextParts with no separator, skipping null or empty ones. For
     * example, parts {"a", "", "b"} give "ab".
     */
    public String getPlainText(Context context, ConversationMessage message) {
        String[] texts = getTextParts(context, message);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < texts.length; i++) {
            if (!TextUtils.isEmpty(texts[i])) {
                sb.append(texts[i]);
            }
        }
        return sb.toString();
    }

    /**
     * Folds file-like types into one key so a single provider serves them. For example, "doc"
     * becomes "file", while "image" stays unchanged. The caller must pass a non-null type, since
     * equals is called on it.
     */
    private String normalizeType(String type) {
        if (type.equals("unknown")
                || type.equals("txt")
                || type.equals("doc")
                || type.equals("xls")
                || type.equals("ppt")
                || type.equals("file")) {
            return "file";
        } else {
            return type;
        }
    }

    /**
     * Returns the provider's array for the message's normalized type. Every fallback is a
     * two-element array with the tip or empty text first and an empty second part.
     */
    public String[] getTextParts(Context context, ConversationMessage message) {
        // Built first so the null-message, empty-type and unknown-type fallbacks all share the
        // same localized, bracketed tip.
        String nonSupportedTips = "[" + context.getResources().getString(R.string.mx_message_not_support_viewing) + "]";
        if (message == null) {
            return new String[]{nonSupportedTips, ""};
        }
        // An id of -999 yields two empty parts, so getPlainText returns "" for such a message
        // instead of the tip.
        if (message.getMessage_id() == -999) {
            return new String[]{"", ""};
        }
        final String type = message.getMessage_type();
        // This check must precede normalizeType, which would throw on a null type.
        if (TextUtils.isEmpty(type)) {
            return new String[]{nonSupportedTips, ""};
        }
        final String normalizedType = normalizeType(type);
        MessageSummaryProvider renderer = this.textRenderers.get(normalizedType);
        if (renderer != null) {
            return renderer.getDisplayTexts(context, message);
        }
        return new String[]{nonSupportedTips, ""};
    }

    /**
     * Placeholder card for messages that cannot be rendered. It inflates the not-supported layout
     * and sets the same localized string getTextParts uses, here without brackets. The child is
     * added full width with equal 10 dp left, right and top margins.
     */
    static class NonSupportedView extends FrameLayout implements MessageView {
        public NonSupportedView(Context context) {
            super(context);
            View child = View.inflate(context, R.layout.mx_im_message_content_nonsupport_layout, null);
            SpannableTextView tv = (SpannableTextView) child.findViewById(R.id.message_text);
            tv.setText(context.getResources().getString(R.string.mx_message_not_support_viewing));
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            int margin = WindowUtils.dip2px(getContext(), 10);
            params.leftMargin = margin;
            params.rightMargin = margin;
            params.topMargin = margin;
            addView(child, params);
        }

        /**
         * Returns the layout itself, since it is both the MessageView and the Android view that
         * callers add to a parent.
         */
        @Override
        public View getView() {
            return this;
        }
    }

}
