/*
 * Shows HTML text whose links become LinkSpan2 click targets, colored and optionally underlined,
 * with emoji formatted. Every setText(String, boolean) call installs a fresh
 * GestureMovementMethod, which routes taps. The listener given to setOnClickListener is kept in a
 * field, and GestureListener calls it for taps outside a link. A static stopClick flag, raised by
 * long presses on text with links and by context-menu creation, cancels the next single click in
 * any instance. LinkSpan2.onClick picks an action from the link's prefix.
 */
package com.welbefen.kit.internal.common.view;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.Browser;
import android.text.Html;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.MovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ScaleXSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.ContextMenu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.internal.NativeOperation;
import com.welbefen.kit.internal.circle.TopicsDetailActivity;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.contact.ContactVerificationActivity;
import com.welbefen.kit.internal.core.MXFeatureEngine;
import com.welbefen.kit.internal.im.ChatHistoryMessageActivity;
import com.welbefen.kit.internal.im.ConversationAnnounceActivity;
import com.welbefen.kit.mail.MXMail;
import com.welbefen.kit.mail.k9.activity.MessageCompose;
import com.welbefen.kit.ui.appcenter.internal.UrlAppLaunchHelper;
import com.welbefen.kit.ui.chat.internal.ChatController;
import com.welbefen.kit.ui.widget.MXVariableTextView;
import com.welbefen.kit.ui.widget.skin.MXThemeSpannableTextView;
import com.welbefen.kit.utils.logutils.MXLog;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import unnamed.ActivityUtils;
import unnamed.ChatCacheManager;
import unnamed.ChatDatabase;
import unnamed.DateUtils2;
import unnamed.EmojiUtils;
import unnamed.LinkUtils;
import unnamed.SpaceExtra;
import unnamed.StringUtils2;

public class SpannableTextView extends MXVariableTextView implements SpaceExtra {

    /**
     * Shared by every instance. It is set by the long-click and context-menu wrappers, and the
     * next click handler that sees it true clears it and skips its action.
     */
    private static boolean stopClick = false;
    private static final String TAG = "SpannableTextView";

    /**
     * Raw string from the last setText(String, boolean) or setSpacingText, kept even when null.
     * applySpacing and getLinkPlainText read it.
     */
    private String orignText;
    /**
     * Plain string of the parsed HTML, with all spans dropped.
     */
    private String fullText;
    private String plainText;
    private float spacing = 0;
    private View.OnClickListener clickListener = null;

    private static final int COLOR_LINK_TEXT = 0xff2F7DCD;
    /**
     * Used for new link color spans unless this view is a MXThemeSpannableTextView, which takes
     * its color from resources instead.
     */
    private int linkColor = COLOR_LINK_TEXT;
    private boolean isNeedUnderLine = false;
    private Context mContext;
    /**
     * URL spans present after LinkUtils.addLinks in the last setText. This is replaced only when
     * that pass finds at least one, so an earlier non-empty array survives text without such
     * links.
     */
    private URLSpan[] mUrls;
    /**
     * Copied into each LinkSpan2 while setText builds the spans, so it must be set before the text
     * to reach the links.
     */
    private int mScenarioId;
    private OnLayoutListener mOnLayoutListener;
    /**
     * Reused by calculateExtraSpace, so each call avoids a new allocation.
     */
    private Rect mRect;

    private static final String ITEM_BY_ITEM_PREVIEW = "ItemByItemPreviewUi";


    public interface OnLayoutListener {

        void onViewLaidOut(TextView view);
    }

    public SpannableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mRect = new Rect();
    }

    /**
     * Rebuilds orignText with a no-break space after every character except the last. Each of
     * those spaces is then scaled by a ScaleXSpan of (spacing + 1) / 10. For example, "abc" with
     * spacing 0 becomes a, space, b, space, c (length 5), with spans at indices 1 and 3 scaled to
     * 0.1. Spacing 9 gives scale 1.0, a full-width space. The result goes straight to the base
     * setText, so no link handling or movement method is applied.
     */
    private void applySpacing() {
        if (orignText == null)
            return;
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < orignText.length(); i++) {
            builder.append(orignText.charAt(i));
            if (i + 1 < orignText.length()) {
                builder.append("\u00A0");

            }
        }

        SpannableString finalText = new SpannableString(builder.toString());
        if (builder.toString().length() > 1) {
            for (int i = 1; i < builder.toString().length(); i += 2) {
                finalText.setSpan(new ScaleXSpan((spacing + 1) / 10), i, i + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        super.setText(finalText, BufferType.SPANNABLE);
    }

    public float getSpacing() {
        return spacing;
    }

    /**
     * Re-renders the stored orignText as spaced plain characters. That text may have come from an
     * HTML setText call, and its tags would then appear as written.
     */
    public void setSpacing(float spacing) {
        this.spacing = spacing;
        applySpacing();
    }

    public void setSpacingText(String text) {
        orignText = text;
        applySpacing();
    }

    /**
     * Multiplies the current scale by 1.5 on each call, so two calls give 2.25 times the starting
     * scale.
     */
    public void setEnlarge() {
        float scale = getScale();
        scale *= 1.5;
        setScale(scale);
    }

    /**
     * Removes newlines before HTML parsing, so the shown line breaks come only from the markup's
     * own tags.
     */
    public void setRichText(String text) {
        if (text != null) {
            text = text.replaceAll("\n", "");
            setText(text);
        }
    }

    /**
     * Trims trailing whitespace first, so no empty break is left at the end. Each remaining
     * newline becomes <br/> and survives HTML parsing as a line break.
     */
    public void setUnRichText(String text) {
        if (text != null) {
            text = StringUtils2.trimTrailingWhitespace(text);
            text = text.replace("\n", "<br/>");
            setText(text);
        }
    }

    /**
     * Click target that replaces each URLSpan. The URL prefix picks the action, and the text the
     * link covers is kept as topicName.
     */
    private static class LinkSpan2 extends ClickableSpan {

        private String url;
        private String topicName;
        private Context context;
        private int scenarioId;

        LinkSpan2(Context context, String u) {
            super();
            url = u;
            this.context = context;
        }

        public void setScenarioId2(int scenarioId) {
            this.scenarioId = scenarioId;
        }

        public void setTopicName(String topicName) {
            this.topicName = topicName;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            // Links take their color from a separate ForegroundColorSpan and lose the default
            // underline. UnderlineSpan is added separately when the view asks for one.
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(@NonNull View widget) {
            // Consumes a pending long-press flag, so the release that ends a long press does not
            // also follow the link.
            if (isStopClick()) {
                setStopClick(false);
                return;
            }
            // Links are inert in the item-by-item preview screen and while no user identity is
            // loaded.
            if (ITEM_BY_ITEM_PREVIEW.equals(ActivityUtils.getActivityName(widget))) {
                return;
            }
            if (MXCacheManager.getInstance().getCurrentUser() == null ||
                    MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity() == null) {
                return;
            }
            if (url.startsWith("#users")) {
                String[] strings = url.split("/");
                // Expects #users/<id>. For example, "#users/42" splits into "#users" and "42" and
                // opens person 42, and a non-numeric id makes parseInt throw.
                int personId = Integer.parseInt(strings[1]);
                WBSysUtils.viewPersonInfo(widget.getContext(), personId);
            } else if (url.startsWith("#topics")) {
                String replace = url.replaceFirst("#topics/", "");
                int topicId = Integer.valueOf(replace);
                Intent intent = new Intent(widget.getContext(), TopicsDetailActivity.class);
                intent.putExtra("topic_id", topicId);
                // "#topics/17" opens topic 17. The name drops the first and last character of the
                // link text, so "xabcx" becomes "abc". The link text therefore needs at least two
                // characters.
                intent.putExtra("topic_name", topicName.substring(1, topicName.length() - 1));
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                widget.getContext().startActivity(intent);
            } else if (url.startsWith("#groups")) {
                String[] strings = url.split("/");
                int groupId = Integer.parseInt(strings[1]);
                MXUIEngine.getInstance().switchToCircle(widget.getContext(), groupId);
            } else if (url.startsWith("#verification")) {
                if (MXCacheManager.getInstance().getCurrentUser() != null &&
                        MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity() != null) {
                    Intent intent = new Intent(widget.getContext(), ContactVerificationActivity.class);

                    // The person ids are in the third slash-separated part. One id is used as is,
                    // two ids pick the one that is not the current identity, and any other count
                    // does nothing. With current id 5, both "5,9" and "9,5" open person 9.
                    String[] strings = url.split("/");
                    String personIds = strings[2];
                    String[] split = personIds.split(",");
                    String personId = null;
                    if (split.length == 1) {
                        personId = split[0];
                    } else if (split.length == 2) {
                        int myId = MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId();
                        if (TextUtils.equals(split[0], String.valueOf(myId))) {
                            personId = split[1];
                        } else {
                            personId = split[0];
                        }
                    } else {
                        return;
                    }
                    intent.putExtra("personal_id", Integer.valueOf(personId));
                    widget.getContext().startActivity(intent);
                }
            } else if (url.startsWith("#revokeMsgEdit")) {
                // Drops the first 17 characters, which are the 14-character prefix plus three
                // more. The rest is the reply text, a ",MXRevokeTime=" separator, and optionally a
                // "replyMsgId=" field. For example, "hello,MXRevokeTime=1replyMsgId=88" yields
                // reply "hello" and id "88".
                String content = url.substring(17, url.length());

                String[] splits = content.split(",MXRevokeTime=");
                String replyContent = splits[0];
                if (replyContent.contains(context.getString(R.string.mx_conversation_revoke_n_replace))) {
                    replyContent = replyContent.replaceAll(context.getString(R.string.mx_conversation_revoke_n_replace), "\n");
                }
                String replyMsgId = "";
                if (content.contains("replyMsgId=")) {
                    replyMsgId = splits[1].split("replyMsgId=")[1];
                }
                ChatController.getInstance().addConversationEditContent(
                        widget.getContext(), replyContent, replyMsgId);
            } else if (url.startsWith("#event/")) {
                if (widget instanceof SpannableTextView) {
                    // "#event/nothing" does nothing. Any other #event/ link acts like a tap on the
                    // view and calls its stored click listener, if one is set.
                    if ("#event/nothing".equals(url))
                        return;
                    View.OnClickListener listener = ((SpannableTextView) widget).getClickListener();
                    if (listener != null)
                        listener.onClick(widget);
                }
            } else if (url.startsWith("#placeholder")) {
                //占位显示
            } else if (url.startsWith("#agency_notice")) {
                // 被代办的动态
                UserAccount user = MXCacheManager.getInstance().getCurrentUser();
                if (user == null || user.getCurrentIdentity() == null) {
                    return;
                }
                int identityId = user.getCurrentIdentity().getId();
                // After the prefix and three more characters, the link holds comma-separated
                // parts: conversation id, description, announce time, message id, confirm value
                // and an optional read-only value. Fewer than five parts throw an index exception.
                String messageId = url.substring(17);
                String[] strings = messageId.split(",");
                String conversationId = strings[0];
                String description = strings[1];
                if (description != null) {
                    // A description starting with B64 is decoded as URL-safe Base64 into UTF-8
                    // text. If decoding throws or yields no bytes, the original string, prefix
                    // included, is kept.
                    if (description.startsWith("B64")) {
                        try {
                            byte[] array = Base64.decode(description.substring(3),
                                    Base64.URL_SAFE);
                            if (array != null && array.length > 0) {
                                description = new String(array, StandardCharsets.UTF_8);
                            }
                        } catch (Exception e) {

                        }

                    }
                }
                String announceTime = strings[2];
                String id = strings[3];
                String confirm = strings[4];
                String readOnly = null;
                // The sixth part is optional, and without it -1 is passed as the read-only value.
                try {
                    readOnly = strings[5];
                } catch (Exception e) {
                }
                String updatedAt = null;
                ChatDatabase database = ChatDatabase.getInstance(context);

                Conversation conversation = database.getConversation(Integer.parseInt(conversationId), identityId);
                if (conversation == null) {
                    return;
                }
                updatedAt = conversation.getmStrConversationUpdatedAt();
                // The conversation's stored update time wins. Otherwise the announce time is
                // parsed as a long and formatted by DateUtils2.formatIso8601.
                if (TextUtils.isEmpty(updatedAt) && !TextUtils.isEmpty(announceTime)) {
                    updatedAt = DateUtils2.formatIso8601(Long.parseLong(announceTime));
                }
                int conversationIdInt = conversation.getConversation_id();
                int creatorId = conversation.getCreator_id();
                ConversationAnnounceActivity.launchWithAnnounce(context,
                        conversationIdInt, creatorId,
                        confirm == null ? -1 : Integer.parseInt(confirm),
                        updatedAt, description,
                        readOnly != null ? Integer.parseInt(readOnly) : -1);
                // Appends the message id to the per-identity list in preferences, with no
                // duplicate check, and saves it as a JSON array. It then notifies the chat cache
                // listener if one is set.
                List<String> messageIds = MXPreferenceEngine.getInstance(context).getChatUpComingReadIdList(identityId);
                if (messageIds == null) {
                    messageIds = new ArrayList<>();
                }
                messageIds.add(id);
                JSONArray jsonArray = new JSONArray();
                jsonArray.addAll(messageIds);
                MXPreferenceEngine.getInstance(context).saveChatUpComingReadIdList(identityId, jsonArray.toJSONString());

                ChatCacheManager.CacheListener listener = ChatCacheManager.getInstance().getListener();
                if (listener != null) {
                    listener.onChanged();
                }

            } else if (url.startsWith("#history_message")) {
                // After the prefix and three more characters come the conversation id and the
                // message ids, joined by &.
                String messageId = url.substring(19);
                String[] strings = messageId.split("&");
                String conversationId = strings[0];
                String messageIds = strings[1];
                ChatHistoryMessageActivity.launch(context, Integer.parseInt(conversationId), messageIds);
            } else if (url.startsWith("#group_note")) {
                String messageId = url.substring(14);
                String[] strings = messageId.split(",");
                String groupId = strings[0];
                String noteId = strings[1];

            } else if (url.startsWith("tel:")) {
                // "tel:123" splits on colons into "tel" and "123". Only that second part is passed
                // on, with a null name.
                String[] strings = url.split(":");
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("name", null);
                jsonObject.put("mobile", String.valueOf(strings[1]));
                WBSysUtils.addPhoneToContactOrDial(context, jsonObject);
            } else {

                Uri u = Uri.parse(url);
                // A toast is shown when no app can handle the SENDTO intent. Otherwise the in-app
                // composer is used if mail is enabled both as a feature and as an app.
                if (u != null && "mailto".equals(u.getScheme())) {
                    Context context = widget.getContext();
                    PackageManager pm = context.getPackageManager();
                    Intent mailIntent = new Intent(Intent.ACTION_SENDTO, u);
                    mailIntent.putExtra(Browser.EXTRA_APPLICATION_ID, context.getPackageName());
                    if (pm.resolveActivity(mailIntent, 0) == null) {
                        WBSysUtils.toast(context, context.getString(R.string.mx_toast_please_install_mail_app), Toast.LENGTH_SHORT);
                    } else {
                        if (MXFeatureEngine.getInstance(context).isMailEnable() && MXMail.isMailAppEnable(context)) {
                            mailIntent.setClass(context, MessageCompose.class);
                        }
                        context.startActivity(mailIntent);
                    }
                } else {

                    // Any other URL goes to the generic launcher. A scenario id above 1000 is
                    // pushed to the web manager first.
                    NativeOperation nativeOperation = new NativeOperation();
                    nativeOperation.construct(url);

                    if (scenarioId > 1000) {
                        MXUIEngine.getInstance().getWebManager().setScenarioId(scenarioId);
                    }
                    UrlAppLaunchHelper.getInstance().launchAnyUrl(context, nativeOperation, url, null, false);
                }
                return;
            }
        }
    }

    /**
     * Creates a new instance per call, so each setText gets its own gesture detector and tap
     * state.
     */
    private MovementMethod createMovementMethod(Context context) {
        return new GestureMovementMethod(this, context);
    }

    View.OnClickListener getClickListener() {
        return clickListener;
    }

    private static class ClickMovementMethod extends ScrollingMovementMethod {
        private static ClickMovementMethod instance;

        public static MovementMethod getInstance() {
            if (instance == null) {
                instance = new ClickMovementMethod();
            }
            return instance;
        }

        @Override
        public boolean onTouchEvent(TextView widget, Spannable spannable, MotionEvent event) {
            if (!widget.isClickable())
                return false;
            int action = event.getAction();
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
                int x = (int) event.getX();
                int y = (int) event.getY();
                x -= widget.getTotalPaddingLeft();
                y -= widget.getTotalPaddingTop();
                x += widget.getScrollX();
                y += widget.getScrollY();
                Layout layout = widget.getLayout();
                int line = layout.getLineForVertical(y);
                int off = layout.getOffsetForHorizontal(line, x);
                ClickableSpan[] spans = spannable.getSpans(off, off, ClickableSpan.class);
                if (spans.length != 0) {
                    if (action == MotionEvent.ACTION_UP) {
                        spans[0].onClick(widget);
                    }
                    return true;
                } else {
                    if (action == MotionEvent.ACTION_UP) {
                        if (((SpannableTextView) widget).getOnClickListener() != null) {
                            if (isStopClick()) {
                                setStopClick(false);
                            } else {
                                ((SpannableTextView) widget).getOnClickListener().onClick(widget);
                            }
                        }
                    }
                    Selection.removeSelection(spannable);
                }
            }
            if (widget.isClickable())
                return true;
            return true;
        }
    }

    URLSpan[] getUrlSpans() {
        return mUrls;
    }

    static void setStopClick(boolean stopClick) {
        SpannableTextView.stopClick = stopClick;
    }

    static boolean isStopClick() {
        return stopClick;
    }

    /**
     * Wraps every listener, null included. A long press on text with recorded URL spans raises
     * stopClick before delegating, and with no listener the wrapper returns false.
     */
    @Override
    public void setOnLongClickListener(final View.OnLongClickListener l) {
        super.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                URLSpan[] urls = getUrlSpans();
                if (urls != null && urls.length > 0) {
                    setStopClick(true);
                }
                if (l != null) {
                    return l.onLongClick(v);
                }
                return false;
            }
        });
    }

    @Override
    public void setOnCreateContextMenuListener(final View.OnCreateContextMenuListener l) {
        // Creating any context menu raises stopClick, whether or not the text has links.
        super.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                setStopClick(true);
                if (l != null) {
                    l.onCreateContextMenu(menu, v, menuInfo);
                }
            }
        });
    }


    private int getLinkColorForSpan() {
        if (this instanceof MXThemeSpannableTextView) {
            return getResources().getColor(R.color.mx_common_link_text_color);
        }
        return linkColor;
    }

    @Override
    public URLSpan[] getUrls() {
        return mUrls;
    }

    /**
     * Always false, so containers that consult hasFocusable treat this view as holding no
     * focusable content.
     */
    @Override
    public boolean hasFocusable() {
        return false;
    }

    public void setPlainText(String text) {
        this.plainText = text;
    }

    /**
     * Text set with setPlainText wins. Otherwise HTML tags are stripped from orignText.
     */
    public String getLinkPlainText() {
        if (plainText != null) {
            return plainText;
        }
        return StringUtils2.stripHtmlToText(orignText);
    }

    /**
     * Once a movement method exists, as after any setText(String, boolean), the listener is only
     * stored, and GestureListener calls it for taps outside links. A listener set before the first
     * setText is also registered on the view itself.
     */
    @Override
    public void setOnClickListener(View.OnClickListener l) {
        if (getMovementMethod() == null)
            super.setOnClickListener(l);
        clickListener = l;
    }

    public View.OnClickListener getOnClickListener() {
        return clickListener;
    }

    public void setScenarioId(int scenarioId) {
        this.mScenarioId = scenarioId;
    }


    public void setText(final String text) {
        setText(text, false);
    }

    /**
     * The link color and underline choice persist for every later setText call on this view.
     */
    public void setText(final String text, int color, boolean needUnderLine) {
        linkColor = color;
        isNeedUnderLine = needUnderLine;
        setText(text);
    }


    public void setText(final String text, boolean linkImage, int color, boolean needUnderLine) {
        linkColor = color;
        isNeedUnderLine = needUnderLine;
        setText(text, linkImage);

    }


    /**
     * With linkImage true, newlines become <br> and show as breaks. With false, HTML parsing folds
     * them into spaces.
     */
    public void setText(String text, boolean linkImage) {
        orignText = text;
        // orignText keeps the null, but parsing uses an empty string.
        if (text == null) {
            text = "";
        }
        CharSequence sequence;
        if (!linkImage) {
            sequence = Html.fromHtml(text);
            fullText = sequence.toString();
        } else {
            sequence = Html.fromHtml(text.replace("\n", "<br>"));
            fullText = sequence.toString();
        }

        int end = sequence.length();
        // If the parsed text is not Spannable, it is shown as is, without link conversion.
        if (sequence instanceof Spannable) {
            try {
                Spannable spannable = (Spannable) sequence;
                URLSpan[] urlSpans = spannable.getSpans(0, end, URLSpan.class);
                // Shows the text once, so getText() returns the view's stored copy, which is
                // wrapped below for span editing.
                setText(sequence);
                SpannableString spannableString = new SpannableString(getText());
                for (URLSpan urlSpan : urlSpans) {
                    LinkSpan2 linkSpan = new LinkSpan2(mContext, urlSpan.getURL());
                    linkSpan.setScenarioId2(mScenarioId);
                    // Each HTML link gets a LinkSpan2, a color span and an optional underline over
                    // the same range. The URLSpan is then removed, so only LinkSpan2 reacts to
                    // clicks.
                    spannableString.setSpan(linkSpan, spannable.getSpanStart(urlSpan),
                            spannable.getSpanEnd(urlSpan), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    int color = getLinkColorForSpan();
                    spannableString.setSpan(new ForegroundColorSpan(color),
                            spannable.getSpanStart(urlSpan), spannable.getSpanEnd(urlSpan),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    if (isNeedUnderLine) {
                        spannableString.setSpan(new UnderlineSpan(), spannable.getSpanStart(urlSpan),
                                spannable.getSpanEnd(urlSpan), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }

                    // The link's visible text becomes topicName, which #topics links use as the
                    // topic title.
                    String topicName = sequence.subSequence(spannableString.getSpanStart(urlSpan), spannableString.getSpanEnd(urlSpan)).toString();
                    linkSpan.setTopicName(topicName);
                    spannableString.removeSpan(urlSpan);
                }
                // The second loop converts whichever URLSpans exist after this call in the same
                // way. The HTML links were already removed above, so only these remaining spans
                // are recorded in mUrls.
                LinkUtils.addLinks(spannableString, 0x0f);
                URLSpan[] urls = spannableString.getSpans(0, end, URLSpan.class);
                if (urls.length != 0) {
                    // The array keeps these spans even after they are removed from the text below,
                    // so the long-click wrapper can still tell that the text has links.
                    this.mUrls = urls;
                }
                for (URLSpan urlSpan : urls) {
                    LinkSpan2 linkSpan = new LinkSpan2(mContext, urlSpan.getURL());
                    linkSpan.setScenarioId2(mScenarioId);
                    spannableString.setSpan(linkSpan, spannableString.getSpanStart(urlSpan),
                            spannableString.getSpanEnd(urlSpan), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    int color = getLinkColorForSpan();
                    spannableString.setSpan(new ForegroundColorSpan(color),
                            spannableString.getSpanStart(urlSpan), spannableString.getSpanEnd(urlSpan),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    if (isNeedUnderLine) {
                        spannableString.setSpan(new UnderlineSpan(), spannableString.getSpanStart(urlSpan),
                                spannableString.getSpanEnd(urlSpan), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }

                    String topicName = sequence.subSequence(spannableString.getSpanStart(urlSpan), spannableString.getSpanEnd(urlSpan)).toString();
                    linkSpan.setTopicName(topicName);
                    spannableString.removeSpan(urlSpan);
                }

                // Emoji formatting runs last, on the text with its link spans in place, and is
                // sized to the current text size.
                CharSequence text1 = EmojiUtils.formatEmoji(mContext, spannableString, getTextSize());
                setText(text1);
            } catch (Exception e) {
                MXLog.e("mx_app_warning", e);
                setText(sequence);
            }
        } else {
            setText(sequence);
        }
        // Installed on every call, including the fallback paths, so taps always go through
        // GestureListener after text is set.
        setMovementMethod(createMovementMethod(mContext));
    }

    public void setOnLayoutListener(OnLayoutListener listener) {
        mOnLayoutListener = listener;
    }

    /**
     * Clears the listener only when the given one is current, so an old caller cannot remove a
     * newer listener.
     */
    public void removeOnLayoutListener(OnLayoutListener listener) {
        if (mOnLayoutListener == listener) {
            mOnLayoutListener = null;
        }
    }

    /**
     * Builds copyable plain text in which each link's visible text is replaced by its URL. For
     * example, "<a href='u'>go</a> now" gives "u now". Null or empty input returns an empty
     * string.
     */
    public static String getCopyText(String text) {
        if (text == null || "".equals(text)) {
            return "";
        }
        // \r\n is handled before \n so that each Windows line ending becomes a single <br/> with
        // no stray \r.
        if (text.contains("\r\n")) {
            text = text.replace("\r\n", "<br/>");
        }
        if (text.contains("\n")) {
            text = text.replace("\n", "<br/>");
        }


        CharSequence sequence = Html.fromHtml(text);
        int end = sequence.length();
        StringBuffer buffer = new StringBuffer(sequence.toString());
        if (sequence instanceof Spannable) {
            try {
                Spannable spannable = (Spannable) sequence;
                URLSpan[] urlSpans = spannable.getSpans(0, end, URLSpan.class);
                // Replacing from the last span backwards keeps earlier spans' offsets valid, as
                // long as the spans come in text order.
                for (int i = urlSpans.length - 1; i >= 0; i--) {
                    URLSpan urlSpan = urlSpans[i];
                    buffer = buffer.replace(spannable.getSpanStart(urlSpan),
                            spannable.getSpanEnd(urlSpan), urlSpan.getURL());
                }
            } catch (Exception e) {
                MXLog.e("mx_app_warning", e);
                // On failure, the HTML tags are stripped instead and the URLs are not inlined.
                return StringUtils2.stripHtmlToText(text);
            }
        }
        return buffer.toString();
    }

    public void setLinkColor(int linkColor) {
        // Links already shown keep the color of their existing ForegroundColorSpan. Only later
        // setText calls use this value.
        this.linkColor = linkColor;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Called after every layout pass, whether or not the bounds changed.
        if (mOnLayoutListener != null) {
            mOnLayoutListener.onViewLaidOut(this);
        }
    }

    @Override
    protected ContextMenu.ContextMenuInfo getContextMenuInfo() {
        // Lets context-menu handlers cast the menu info to ContextInfo and reach this view.
        return new ContextInfo(this);
    }

    public String getFullText() {
        return fullText;
    }

    /**
     * Get space extra that gives the space from text line to the bottom of
     * the view
     *
     * @return the space below the last text line
     */
    @Override
    public int getSpaceExtra() {
        return calculateExtraSpace();
    }

    /**
     * Returns the gap between the last line's font descent and the bottom of its line bounds. For
     * example, bounds bottom 120, baseline 100 and descent 6 give 14. It returns 0 when there are
     * no lines or when the measured height differs from the layout height.
     */
    public int calculateExtraSpace() {
        int result = 0;
        int lineCount = getLineCount();
        if (lineCount >= 1) {
            int line = lineCount - 1;
            Layout layout = getLayout();
            int baseline = getLineBounds(line, mRect);
            if (getMeasuredHeight() == getLayout().getHeight()) {
                result = mRect.bottom - baseline - layout.getPaint().getFontMetricsInt().descent;
            }
        }
        return result;
    }


    public static class ContextInfo implements ContextMenu.ContextMenuInfo {

        public SpannableTextView spanView;

        public ContextInfo(View view) {
            // The cast makes this constructor throw for any view that is not a SpannableTextView.
            spanView = (SpannableTextView) view;
        }
    }

    public void forbidLongClick() {
        // Passes null through the overridden setter, so the view still holds the wrapper. That
        // wrapper only raises stopClick when URL spans are recorded and otherwise returns false.
        setOnLongClickListener(null);
    }
}
