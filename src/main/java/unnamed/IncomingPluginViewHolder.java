/*
 * Renders a chat message whose body is a JSON object holding a plugin "key" and its "data" as a
 * chat bubble. createCurrentView must run first: it inflates the layout, stores the child views it
 * needs in fields, and records the details layout params and container click flags that init
 * restores on every rebind. init picks the bubble background, content view and click and
 * long-click handlers for the key. It falls back to an unknown-message layout when the key is
 * empty, when the chat manager has no plugin for it, or when the key is not handled here. It then
 * binds the send state, header, forward selection and read marker. getDisableItems uses the same
 * key to choose which long-press options are turned off, and setImgbtnView syncs the forward
 * checkbox.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.bean.im.DocShareMessage;
import com.welbefen.kit.internal.common.bean.im.RedPacketMessage;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.internal.common.view.SpannableTextView;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.internal.im.longclickoptions.OptionsItemBean;
import com.welbefen.kit.plugin.web.MXWebActivity;
import com.welbefen.kit.ui.chat.ChatManager;
import com.welbefen.kit.ui.chat.MXChatPlugin;
import com.welbefen.kit.ui.chat.internal.ChatController;
import com.welbefen.kit.ui.chat.vh.send.SendPluginViewHolder;
import com.welbefen.kit.ui.widget.MXAvatarOrnamentImageView;
import com.welbefen.kit.ui.widget.MXVariableTextView;
import com.welbefen.kit.ui.widget.skin.MXThemeChatBubbleLinearLayout;
import com.welbefen.kit.ui.widget.skin.MXThemeSkinPreferenceUtil;
import com.welbefen.kit.ui.widget.skin.base.ThemeParams;
import com.welbefen.kit.utils.ThemeUtils;
import com.welbefen.kit.utils.logutils.MXLog;
import com.mx.google.gson.Gson;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 目标用户的消息
 *
 */
public final class IncomingPluginViewHolder extends SendPluginViewHolder {

    /**
     * Root view inflated by createCurrentView and returned to the caller; init also passes it to
     * displayQuickReplyOptions.
     */
    private View contentView = null;

    /**
     * Header above the bubble, filled by displayMessageDescriptHeader from the whole message list
     * and the bound position.
     */
    private LinearLayout descriptHeader = null;

    /**
     * Ornamented avatar, shown only for non-secret messages; secret messages hide it and show
     * secretLayout instead.
     */
    private MXAvatarOrnamentImageView avatarOrnamentView = null;

    /**
     * Outer row whose params are replaced with wrap-content, right-aligned params whenever the
     * unknown-message layout is shown.
     */
    private LinearLayout rootLayout = null;

    /**
     * Row that wraps the bubble; several keys replace its params, so the inflated ones are kept in
     * defaultDetailsLayoutParams and put back at the start of each init.
     */
    private LinearLayout detailsLayout = null;

    /**
     * Bubble that receives the plugin view; init empties and restyles it on every call.
     */
    private MXThemeChatBubbleLinearLayout pluginContainer = null;
    /**
     * Values read straight after inflation, before any init call changes them, so each rebind can
     * start from the same layout and click state.
     */
    private ViewGroup.LayoutParams defaultDetailsLayoutParams = null;
    private boolean defaultPluginContainerClickable = false;
    private boolean defaultPluginContainerLongClickable = false;

    /**
     * Failed-send indicator; it is visible only for send state 2, and tapping it resends the
     * message at the bound position.
     */
    private ImageView messageStateView = null;

    /**
     * Spinner that is visible only while the message is sending (state 1).
     */
    private ProgressBar uploadProgress = null;

    /**
     * Checkbox for multi-select forwarding; its selected state is set from outside through
     * setImgbtnView.
     */
    private ImageButton forwardSelectButton = null;

    /**
     * Local copy of the message's forward flag, seeded in init and flipped on each tap of
     * forwardClickView.
     */
    private Boolean forwardSelected = false;

    /**
     * Tap target for forward selection; each tap toggles forwardSelected and reports it to
     * mOnselectedListener.
     */
    private View forwardClickView = null;

    /**
     * Read/unread label; init hides it at the start of each bind and shows it again only in the
     * cases it checks.
     */
    private MXVariableTextView readMarkerView;

    /**
     * Count-down label handed to the secret-chat timer helpers and to the callback registered with
     * ViewUpdateManager.
     */
    private MXVariableTextView countDownView;

    /**
     * Frame shown in place of the ornamented avatar for secret-chat messages.
     */
    private FrameLayout secretLayout;

    /**
     * Its background is set to white when the message is a secret-chat message.
     */
    private ImageView avatarImageView;

    /**
     * Reply count, filled only for non-secret messages.
     */
    private TextView replyCountView;

    /**
     * Passed with the current message to displayLocationView on each bind.
     */
    private View rootBackground;


    /**
     * Inflates with a null parent, so the XML root's own layout_ attributes are not applied at
     * this point. The default details params and click flags are read here, which is why init
     * relies on this method having run first.
     */
    @SuppressLint("InflateParams")
    @Override
    public View createCurrentView(Context context)
    {

        contentView = LayoutInflater.from(context).inflate(R.layout.mx_conversation_message_plugin_to, null);

        rootBackground = contentView.findViewById(R.id.mx_message_root_bg);
        descriptHeader = (LinearLayout) contentView.findViewById(R.id.mx_message_descript_header);

        avatarOrnamentView = contentView.findViewById(R.id.iv_avatarOrnament);

        rootLayout = (LinearLayout) contentView.findViewById(R.id.ll_mx_conversation_message_plugin_to_root);

        detailsLayout = (LinearLayout) contentView.findViewById(R.id.ll_mx_conversation_message_plugin_to_details);

        pluginContainer = (MXThemeChatBubbleLinearLayout) contentView.findViewById(R.id.plugin_content);
        defaultDetailsLayoutParams = detailsLayout.getLayoutParams();
        defaultPluginContainerClickable = pluginContainer.isClickable();
        defaultPluginContainerLongClickable = pluginContainer.isLongClickable();

        messageStateView = (ImageView) contentView.findViewById(R.id.message_state);

        uploadProgress = (ProgressBar) contentView.findViewById(R.id.uploading_pb);

        forwardSelectButton = (ImageButton) contentView.findViewById(R.id.message_forward_selected);

        // The forward button is handed to the base class as soon as it is found, before the
        // remaining views are looked up.
        onImageButtonCreated(forwardSelectButton);

        forwardClickView = contentView.findViewById(R.id.forward_click_view);

        readMarkerView = contentView.findViewById(R.id.mx_message_read_marker);

        countDownView = contentView.findViewById(R.id.mx_message_to_read_marker_count_down_time);

        secretLayout = contentView.findViewById(R.id.fl_conversation_secret);

        avatarImageView = contentView.findViewById(R.id.conversation_avatar_origin);

        replyCountView = contentView.findViewById(R.id.mx_message_reply_count);

        return contentView;
    }


    @Override
    protected Set<OptionsItemBean> getDisableItems(Context context, ConversationMessage pendingMessage)
    {
        // Derives disabled options from the body's "key". Example: "red_packet" gives COPY,
        // COLLECT, SAVE_TO_CLOUD_SAFE, FORWARD, REVOKE and MORE; "rich_message" gives COPY and
        // SAVE_TO_CLOUD_SAFE once COLLECT is removed; an empty or missing key gives COPY only. A
        // body that parses to null makes the method return null rather than a set.
        Set<OptionsItemBean> mDisableItem = new HashSet<OptionsItemBean>();
        JSONObject messageData = JSON.parseObject(pendingMessage.getBody_text());

        if (messageData == null) {
            return null;
        }
        String pluginKey = messageData.getString("key");


        // Copy stays enabled only for "app_shake"; every other key, including a missing one,
        // disables it.
        if (!"app_shake".equals(pluginKey)) {
            mDisableItem.add(OptionsItemBean.COPY);
        }

        // Collect and save-to-cloud stay enabled only for these three keys or when the key is
        // empty.
        if (!TextUtils.isEmpty(pluginKey) && (!pluginKey.equals("mx_location"))  && (!pluginKey.equals("mx_doc_view")) && (!pluginKey.equals("cloud_doc"))) {
            mDisableItem.add(OptionsItemBean.COLLECT);
            mDisableItem.add(OptionsItemBean.SAVE_TO_CLOUD_SAFE);
        }

        if (!TextUtils.isEmpty(pluginKey) && (pluginKey.equals("red_packet") || pluginKey.equals("walking"))) {
            mDisableItem.add(OptionsItemBean.FORWARD);
            mDisableItem.add(OptionsItemBean.REVOKE);
            mDisableItem.add(OptionsItemBean.MORE);
        }

        // An interact_message type re-enables collect whatever its key is.
        if ("interact_message".equals(pendingMessage.getMessage_type())) {
            mDisableItem.remove(OptionsItemBean.COLLECT);
        }
        if (!TextUtils.isEmpty(pluginKey) && pluginKey.equals("rich_message")) {
            mDisableItem.remove(OptionsItemBean.COLLECT);
        }
        // The removals above run before the base set is merged, so COLLECT is still off if the
        // base class disables it.
        mDisableItem.addAll(super.getDisableItems(context, pendingMessage));
        return mDisableItem;
    }

    /**
     * 渲染聊天内容的入口
     */
    @SuppressLint("ClickableViewAccessibility")
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override public void init(Context context, int position, List<ConversationMessage> data, Boolean isShowForwardSelectedView)
    {

        // Binds data[position]. The listeners created below capture this position and message.
        ConversationMessage currentMessage = data.get(position);


        // App-style background as the starting point; most branches below replace it.
        pluginContainer.setBackground(ContextCompat.getDrawable(context, R.drawable.mx_chatto_bg_app));

        displayLocationView(rootBackground, currentMessage);

        // Registered on every bind under the message id, before the secret-chat branch decides
        // whether the count-down runs.
        ViewUpdateManager.getInstance().register(currentMessage.getMessage_id(), new ReadCountDownCallback(false, countDownView));

        // The timer starts only for a read message with a positive mark-read time; an unread
        // message, or a read one whose mark-read time is 0 or less, stops it.
        if (currentMessage.isSecretChat()) {
            avatarOrnamentView.setVisibility(View.GONE);
            secretLayout.setVisibility(View.VISIBLE);
            avatarImageView.setBackgroundColor(context.getResources().getColor(R.color.mx_white));
            if (currentMessage.isUnread()) {
                secretChatTimeStop(currentMessage, countDownView);
            } else {
                if (currentMessage.getMarkReadTime() > 0) {
                    secretChatTimeStart(context, currentMessage, countDownView);
                } else {
                    secretChatTimeStop(currentMessage, countDownView);
                }
            }
        } else {
            secretLayout.setVisibility(View.GONE);
            avatarOrnamentView.setVisibility(View.VISIBLE);
            // Non-secret messages get the avatar from mAvatarUrl and mAvatarOrnamentUrl and a
            // reply count.
            displayUserAvatar(avatarOrnamentView, mAvatarUrl, mAvatarOrnamentUrl, position);
            displayReplyToCount(replyCountView, position, currentMessage);
        }

        // The holder is rebound for other messages, so views, details layout params and click
        // state from the previous plugin are cleared before new content is added.
        pluginContainer.removeAllViews();
        detailsLayout.setLayoutParams(defaultDetailsLayoutParams);
        pluginContainer.setOnLongClickListener(null);
        pluginContainer.setLongClickable(defaultPluginContainerLongClickable);
        pluginContainer.setClickable(defaultPluginContainerClickable);
        JSONObject messageData = null;
        try{
            // fastjson throws on text that is not valid JSON, so the error is logged and handled
            // as a null result.
            messageData = JSON.parseObject(currentMessage.getBody_text());
        } catch (Exception e){
            MXLog.e("mx_app_warning", e);
        }

        if (messageData == null) {
            // A body that is not a JSON object is bound as a message with no key, so the send
            // state, header, forward selection and read marker are still bound.
            messageData = new JSONObject();
        }
        String pluginKey = messageData.getString("key");
        // Empty or missing key: the unknown layout fills the bubble, the root and details rows
        // wrap their content aligned right, the container takes no clicks and only a long click
        // opens the options.
        if (pluginKey == null || "".equals(pluginKey)) {
            pluginContainer.setBackgroundResource(R.drawable.mx_chatto_bg);
            View unknowContent = LayoutInflater.from(context).inflate(R.layout.item_layout_conversation_message_unknow_to, null);
            pluginContainer.addView(unknowContent);
            LinearLayout.LayoutParams layoutDetailsParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutDetailsParams.gravity = Gravity.RIGHT;
            rootLayout.setLayoutParams(layoutDetailsParams);
            detailsLayout.setLayoutParams(layoutDetailsParams);
            pluginContainer.setClickable(false);
            pluginContainer.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return handleLongClickEvent(v, position, currentMessage);
                }
            });
        } else {
            MXChatPlugin plugin = MXUIEngine.getInstance().getChatManager().getChatPlugin(pluginKey);
            // Same fallback when the chat manager returns no plugin for the key.
            if (plugin == null) {
                pluginContainer.setBackgroundResource(R.drawable.mx_chatto_bg);
                View unknowContent = LayoutInflater.from(context).inflate(R.layout.item_layout_conversation_message_unknow_to, null);
                pluginContainer.addView(unknowContent);
                LinearLayout.LayoutParams layoutDetailsParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutDetailsParams.gravity = Gravity.RIGHT;
                rootLayout.setLayoutParams(layoutDetailsParams);
                detailsLayout.setLayoutParams(layoutDetailsParams);
                pluginContainer.setClickable(false);
                pluginContainer.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        return handleLongClickEvent(v, position, currentMessage);
                    }
                });
            } else {

                // The "data" field as a string; it goes to the plugin, and the red_packet and
                // mx_doc_view branches parse it again with Gson.
                String pluginContent = messageData.getString("data");

                if (pluginKey.equals("rich_message")) {
                    // The listener is set on the shared ChatManager and routes long clicks to this
                    // holder's detailsLayout. In a reply-to conversation it uses the position this
                    // holder was bound with instead of the position the manager reports.
                    MXUIEngine.getInstance().getChatManager().setOnMessageLongClickListener(new ChatManager.OnMessageLongClickListener() {
                        @Override
                        public void onMessageLongClick(int itemPosition, ConversationMessage conversationMessage) {
                            if (isReplyToConversation) {
                                handleLongClickEvent(detailsLayout, position, conversationMessage);
                                return;
                            }
                            handleLongClickEvent(detailsLayout, itemPosition, conversationMessage);
                        }
                    });
                }

                // The result can be null; it is checked before being added to the bubble further
                // down.
                View pluginView = getPluginView(context, pluginKey, plugin, pluginContent, currentMessage, position);

                if (pluginKey.equals("red_packet")) {
                    Gson gson = new Gson();
                    final RedPacketMessage redPacketMessage = gson.fromJson(pluginContent, RedPacketMessage.class);

                    final View customBgView = (LinearLayout) pluginView.findViewById(R.id.ll_custom_bg);
                    TextView redTitle = (TextView) pluginView.findViewById(R.id.tv_red_title);
                    TextView redDescription = (TextView) pluginView.findViewById(R.id.tv_red_description);
                    TextView redTrademark = (TextView) pluginView.findViewById(R.id.tv_red_trademark);
                    ImageView redIcon = (ImageView) pluginView.findViewById(R.id.iv_red_icon);
                    View filterIndicatorView = pluginView.findViewById(R.id.filter_indicator);

                    // Resource 0 clears the bubble background and theming is turned off, so the
                    // red packet's own background is what shows.
                    pluginContainer.setBackgroundResource(0);
                    pluginContainer.setIsSupportTheme(false);
                    filterIndicatorView.setBackgroundResource(R.drawable.mx_pic_message_mask_to);

                    if (!TextUtils.isEmpty(redPacketMessage.getRed_packet_icon_url())) {
                        ImageLoader.getInstance().displayImage(redPacketMessage.getRed_packet_icon_url(), redIcon);
                    }

                    // Both background URLs are needed. One-element arrays let the anonymous Glide
                    // targets share the two drawables, since inner classes capture only final
                    // locals. The loads may finish in either order, and applyRedPacketBackground
                    // returns early until both are set, so the callback that runs second builds
                    // the state list.
                    if (!TextUtils.isEmpty(redPacketMessage.getRed_packet_bg_normal_url()) && !TextUtils.isEmpty(redPacketMessage.getRed_packet_bg_selected_url())) {

                        final Drawable[] drawable = {null};
                        final Drawable[] selectDrawable = {null};

                        Glide.with(context)
                                .asDrawable()
                                .load(redPacketMessage.getRed_packet_bg_normal_url())
                                .into(new SimpleTarget<Drawable>() {
                                    @Override
                                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                        drawable[0] = resource;
                                        applyRedPacketBackground(customBgView, drawable[0], selectDrawable[0]);
                                    }
                                });

                        Glide.with(context)
                                .asDrawable()
                                .load(redPacketMessage.getRed_packet_bg_selected_url())
                                .into(new SimpleTarget<Drawable>() {
                                    @Override
                                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                        selectDrawable[0] = resource;
                                        applyRedPacketBackground(customBgView, drawable[0], selectDrawable[0]);
                                    }
                                });
                    }

                    redTitle.setText(redPacketMessage.getRed_packet_title());
                    redDescription.setText(redPacketMessage.getRed_packet_description());
                    redTrademark.setText(redPacketMessage.getRed_packet_trademark());

                    customBgView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // conversation_id is added to the red packet's launch URL. The request
                            // code is 1002 in multi-user conversations and 1001 otherwise.
                            String launchUrl = TextViewUtils.appendQuery(redPacketMessage.getLaunch_url(), "conversation_id=" + currentMessage.getConversation_id(), false);
                            ChatController.getInstance().launchPluginByUrl(context, launchUrl, isMutiUser() ? 1002 : 1001);

                        }
                    });

                    // The custom background handles taps itself, so it needs its own long-click
                    // handler to open the options.
                    customBgView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            return handleLongClickEvent(v, position, currentMessage);
                        }
                    });
                }
                else if (pluginKey.equals("create_a_topic")) {
                    // Topic messages use the topic bubble, and a tap goes to handleTopicClickEvent
                    // with the bound position.
                    pluginContainer.setBackgroundResource(R.drawable.mx_topic_chatto_bg);
                    pluginView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            handleTopicClickEvent(v.getContext(), position, currentMessage);
                        }
                    });
                } else if (pluginKey.equals("contact_card")) {
                    // contact_card, share_custom_message, ocu_card and mx_location all use the app
                    // bubble with theming off.
                    pluginContainer.setBackgroundResource(R.drawable.mx_chatto_bg_app);
                    pluginContainer.setIsSupportTheme(false);
                } else if (pluginKey.equals("share_custom_message")) {
                    pluginContainer.setBackgroundResource(R.drawable.mx_chatto_bg_app);
                    pluginContainer.setIsSupportTheme(false);
                } else if (pluginKey.equals("ocu_card")) {
                    pluginContainer.setBackgroundResource(R.drawable.mx_chatto_bg_app);
                    pluginContainer.setIsSupportTheme(false);
                } else if (pluginKey.equals("meeting")) {
                    // Meeting bubbles keep theming on and refresh it from ThemeParams; the details
                    // row wraps right-aligned and the container takes clicks.
                    pluginContainer.setBackgroundResource(R.drawable.mx_chatto_bg);
                    pluginContainer.setIsSupportTheme(true);
                    pluginContainer.refreshTheme(ThemeParams.getInstance(context));
                    LinearLayout.LayoutParams layoutDetailsParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    layoutDetailsParams.gravity = Gravity.RIGHT;
                    detailsLayout.setLayoutParams(layoutDetailsParams);
                    pluginContainer.setClickable(true);
                } else if (pluginKey.equals("app_shake")) {
                    // app_shake uses the plain bubble with a right-aligned, wrapping details row
                    // and a container that takes no clicks.
                    Drawable drawable = context.getResources().getDrawable(R.drawable.mx_chatto_bg);
                    pluginContainer.setBackground(drawable);
                    LinearLayout.LayoutParams layoutDetailsParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    layoutDetailsParams.gravity = Gravity.RIGHT;
                    detailsLayout.setLayoutParams(layoutDetailsParams);
                    pluginContainer.setClickable(false);
                } else if (pluginKey.equals("mx_location")) {
                    pluginContainer.setBackgroundResource(R.drawable.mx_chatto_bg_app);
                    pluginContainer.setIsSupportTheme(false);
                } else if (pluginKey.equals("mx_doc_view")) {
                    // Doc-share bubble: the text after the last double quote is underlined and
                    // given the click color, and a tap opens the document.
                    pluginContainer.setBackgroundResource(R.drawable.mx_chatto_bg);
                    pluginContainer.setClickable(true);
                    pluginContainer.setIsSupportTheme(false);
                    Gson gson  = new Gson();
                    final DocShareMessage docShareMessage = gson.fromJson(pluginContent, DocShareMessage.class);

                    TextView docShareLink = (SpannableTextView) pluginView.findViewById(R.id.docview_share_link);

                    String msg = docShareMessage.getMessage_string();
                    // Styling starts two characters after the last quote. Example: for "Shared
                    // \"Plan\" link" (length 18) the last quote is at 12, so start is 14 and
                    // "link" is styled. With no quote, start is 1; with a quote as the last
                    // character, min caps start at the length, which gives an empty span.
                    int start = Math.min(msg.lastIndexOf("\"") + 2, msg.length());
                    int end = msg.length();
                    SpannableString spannableStr = new SpannableString(docShareMessage.getMessage_string());
                    UnderlineSpan underlineSpan = new UnderlineSpan();
                    spannableStr.setSpan(underlineSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    ForegroundColorSpan colorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.mx_color_click_in));
                    spannableStr.setSpan(colorSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    docShareLink.setText(spannableStr);
                    pluginView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // "&type=speaker" is appended to the document URL as-is before the URL
                            // is opened in MXWebActivity.
                            String url = docShareMessage.getDoc_URL() + "&type=speaker";
                            MXWebActivity.loadUrl(context, url);
                        }
                    });
                } else if (pluginKey.equals("mx_finance_transfer")) {
                    pluginContainer.setBackgroundResource(0);
                    // The details row is fixed at 260dp, converted to pixels, instead of wrapping
                    // its content.
                    LinearLayout.LayoutParams layoutDetailsParams = new LinearLayout.LayoutParams(WindowUtils.dip2px(context, 260.0F), LinearLayout.LayoutParams.WRAP_CONTENT);
                    detailsLayout.setLayoutParams(layoutDetailsParams);
                    pluginContainer.setClickable(false);
                    pluginContainer.setIsSupportTheme(false);

                } else if (pluginKey.equals("rich_message")) {
                    pluginContainer.setBackgroundResource(R.drawable.mx_chatto_bg);
                    // mutate gives this background its own drawable state, so the theme color
                    // filter does not tint other drawables loaded from the same resource.
                    Drawable drawable = pluginContainer.getBackground();
                    if (drawable != null) {
                        drawable.mutate().setColorFilter(ThemeUtils.getThemeGroupColorInteger(context, "group-5"), PorterDuff.Mode.SRC_IN);
                    }
                } else if (pluginKey.equals("cloud_doc")) {
                    // cloud_doc has no bubble background and the container takes no clicks.
                    pluginContainer.setBackgroundResource(0);
                    pluginContainer.setClickable(false);

                } else {
                    // Keys that have a plugin but are not handled above get the unknown layout,
                    // and a non-null pluginView is still appended after it by the step below.
                    pluginContainer.setBackgroundResource(R.drawable.mx_chatto_bg);
                    View unknowContent = LayoutInflater.from(context).inflate(R.layout.item_layout_conversation_message_unknow_to, null);
                    pluginContainer.addView(unknowContent);
                    LinearLayout.LayoutParams layoutDetailsParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    layoutDetailsParams.gravity = Gravity.RIGHT;
                    rootLayout.setLayoutParams(layoutDetailsParams);
                    detailsLayout.setLayoutParams(layoutDetailsParams);
                    pluginContainer.setClickable(false);
                    pluginContainer.setIsSupportTheme(false);
                    pluginContainer.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            return handleLongClickEvent(v, position, currentMessage);
                        }
                    });
                }

                // The plugin view gets a long-click handler too, because it can take the touch
                // before the container does.
                if (pluginView != null) {
                    pluginContainer.addView(pluginView);
                    pluginView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            return handleLongClickEvent(v, position, currentMessage);
                        }
                    });
                }
            }
        }

        // 0: sent, 1: sending, 2: failed
        int state = currentMessage.getMessageSendState();
        // Any other state leaves the spinner and the failed indicator as the previous bind left
        // them.
        switch (state) {
            case 0:
                uploadProgress.setVisibility(View.GONE);
                messageStateView.setVisibility(View.GONE);
                break;
            case 1:
                uploadProgress.setVisibility(View.VISIBLE);
                messageStateView.setVisibility(View.GONE);
                break;
            case 2:
                uploadProgress.setVisibility(View.GONE);
                messageStateView.setVisibility(View.VISIBLE);
                messageStateView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        handleResendEvent(position);
                    }
                });
                break;
            default:
                break;
        }

        // The header is built from the whole list, not just the current message.
        displayMessageDescriptHeader(descriptHeader, position, data);
        setSelectedView(forwardSelectButton, forwardClickView, isShowForwardSelectedView);


        // Seeded from the message each bind, so a recycled holder does not keep the previous
        // message's selection.
        forwardSelected = data.get(position).isForward();
        forwardClickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the local flag changes here; the button's selected look is applied through
                // setImgbtnView.
                forwardSelected = !forwardSelected;
                mOnselectedListener.onSelected(forwardSelected);
            }
        });



        readMarkerView.setVisibility(View.GONE);
        displayQuickReplyOptions(context, currentMessage, contentView, position);
        // Group conversations show group read receipts; the read/unread label logic below applies
        // only to one-to-one chats.
        if (isMutiUser()) {
            displayGroupReceiptView(context, readMarkerView, currentMessage);
        } else {
            // 只有需要显示未读标记的消息或秘密聊天消息才显示已读/未读标记
            if (needShowUnreadMarker(currentMessage, pluginKey) || currentMessage.isSecretChat()) {
                if(currentMessage.isUnread()) {
                    MXCacheManager.getInstance().getCurrentUser();
                    // The unread label takes the current theme color, parsed from its string form
                    // by Color.parseColor.
                    String color = MXThemeSkinPreferenceUtil.getCurrentThemeColor(context);
                    readMarkerView.setText(R.string.mx_message_unread);
                    readMarkerView.setTextColor(Color.parseColor(color));
                    readMarkerView.setVisibility(View.VISIBLE);
                } else {
                    readMarkerView.setText(R.string.mx_message_read);
                    readMarkerView.setTextColor(context.getResources().getColor(R.color.mx_message_marker_read_text_color));
                    readMarkerView.setVisibility(View.VISIBLE);
                }
            }
        }
    }



    /**
     * Builds a pressed/focused state list from the two red-packet drawables. It does nothing until
     * both are non-null.
     */
    static void applyRedPacketBackground(View view, Drawable normal, Drawable selected)
    {
        if (normal == null || selected == null) {
            return;
        }
        StateListDrawable state = new StateListDrawable();

        // StateListDrawable uses the first entry that matches, so the order matters. Pressed
        // always gives selected. Not focused and not pressed gives normal. Focused but not pressed
        // gives selected through the third entry, and the fourth entry catches any other unfocused
        // state.
        state.addState(new int[]{android.R.attr.state_pressed}, selected);
        state.addState(new int[]{-android.R.attr.state_focused, -android.R.attr.state_pressed}, normal);
        state.addState(new int[]{android.R.attr.state_focused}, selected);
        state.addState(new int[]{-android.R.attr.state_focused}, normal);

        view.setBackgroundDrawable(state);
    }

    /**
     * Selection changes apply only while forward selection is shown; otherwise the call is
     * ignored.
     */
    @Override public void setImgbtnView(Boolean isShowForwardSelectedView, Boolean selected)
    {

        if (isShowForwardSelectedView) {
            forwardSelectButton.setSelected(selected);
        }
    }
}
