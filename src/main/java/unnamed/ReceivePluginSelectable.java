/*
 * Binds a received plugin chat message to a row in the conversation list. createCurrentView
 * inflates the row once, keeps references to its child views, and records the details layout
 * params and the content area's click flags. init is called for each message shown: it restores
 * those defaults, parses the JSON body, and uses the body's key to look up a registered chat
 * plugin and to style and wire the plugin view. Keys with no registered plugin, or no key at all,
 * get a generic unknown-message view. getDisableItems uses the same key to decide which long-press
 * options are hidden, and setImgbtnView mirrors forward selection on the button.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.bean.im.DocShareMessage;
import com.welbefen.kit.internal.common.bean.im.RedPacketMessage;
import com.welbefen.kit.internal.common.cache.MXPersonCacheHolder;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.internal.common.view.SpannableTextView;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.internal.im.longclickoptions.OptionsItemBean;
import com.welbefen.kit.plugin.web.MXWebActivity;
import com.welbefen.kit.ui.chat.ChatManager;
import com.welbefen.kit.ui.chat.MXChatPlugin;
import com.welbefen.kit.ui.chat.internal.ChatController;
import com.welbefen.kit.ui.chat.vh.receive.ReceivePluginViewHolder;
import com.welbefen.kit.ui.widget.MXAvatarOrnamentImageView;
import com.welbefen.kit.ui.widget.MXVariableTextView;
import com.welbefen.kit.utils.logutils.MXLog;
import com.mx.google.gson.Gson;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 收到的外部插件消息
 */
public final class ReceivePluginSelectable extends ReceivePluginViewHolder {
    private View rootBgView;
    private ImageButton forwardButton;
    /**
     * Starts from the bound message's forward flag in init and is flipped each time the forward
     * click area is tapped.
     */
    private Boolean forwardSelected = Boolean.FALSE;
    private View forwardClickView;
    private FrameLayout secretLayout;
    private MXVariableTextView countDownView;
    private MXVariableTextView readMarkView;
    private TextView replyCountView;
    private ImageView avatarView;
    private View rootView = null;
    private LinearLayout descriptHeader = null;
    private MXAvatarOrnamentImageView avatarOrnamentView = null;
    private TextView senderNameView = null;
    private LinearLayout detailsLayout = null;
    private LinearLayout pluginContentLayout = null;
    /**
     * Captured before any bind so that init can put back layout params replaced by an earlier
     * message's key, such as the fixed 260 dp width used for finance transfers.
     */
    private ViewGroup.LayoutParams defaultDetailsLayoutParams = null;
    /**
     * The content area's original click flags, restored at the start of each bind for the same
     * reason.
     */
    private boolean defaultPluginContentClickable = false;
    private boolean defaultPluginContentLongClickable = false;

    /**
     * Must run before init, which dereferences every view field set here. The layout is inflated
     * without a parent, and the defaults are read before init changes anything.
     */
    @Override
    public View createCurrentView(final Context context) {

        rootView = LayoutInflater.from(context).inflate(R.layout.mx_conversation_message_plugin_from, null);
        rootBgView = rootView.findViewById(R.id.mx_message_root_bg);
        descriptHeader = (LinearLayout) rootView.findViewById(R.id.mx_message_descript_header);
        avatarOrnamentView = (MXAvatarOrnamentImageView) rootView.findViewById(R.id.iv_avatarOrnament);
        senderNameView = (TextView) rootView.findViewById(R.id.sender_name);
        detailsLayout = (LinearLayout) rootView.findViewById(R.id.ll_mx_conversation_message_plugin_from_details);
        pluginContentLayout = (LinearLayout) rootView.findViewById(R.id.plugin_content);
        defaultDetailsLayoutParams = detailsLayout.getLayoutParams();
        defaultPluginContentClickable = pluginContentLayout.isClickable();
        defaultPluginContentLongClickable = pluginContentLayout.isLongClickable();
        forwardButton = rootView.findViewById(R.id.message_forward_selected);
        onImageButtonCreated(forwardButton);
        forwardClickView = rootView.findViewById(R.id.forward_click_view);
        countDownView = rootView.findViewById(R.id.mx_message_from_read_marker_count_down_time);
        secretLayout = rootView.findViewById(R.id.fl_conversation_secret);
        avatarView = rootView.findViewById(R.id.conversation_avatar_origin);
        readMarkView = rootView.findViewById(R.id.mx_message_read_marker);
        replyCountView = rootView.findViewById(R.id.mx_message_reply_count);
        return rootView;
    }

    /**
     * Builds the hidden long-press options from the body's key and then adds the superclass set.
     * It returns null, not an empty set, when the body yields no JSON object. For key red_packet
     * the result holds COPY, COLLECT, SAVE_TO_CLOUD_SAFE, FORWARD, REVOKE and MORE. For app_shake
     * it holds only COLLECT and SAVE_TO_CLOUD_SAFE. With no key it holds only COPY, because the
     * empty-key tests stop the later checks.
     */
    @Override
    protected Set<OptionsItemBean> getDisableItems(Context context, ConversationMessage msg) {
        Set<OptionsItemBean> disableItemBeans = new HashSet<OptionsItemBean>();
        JSONObject message_object = JSON.parseObject(msg.getBody_text());
        if (message_object == null) {
            return null;
        }
        String key = message_object.getString("key");
        if (!"app_shake".equals(key)) {
            disableItemBeans.add(OptionsItemBean.COPY);
        }

        // Among non-empty keys, only location, document view and cloud document messages can be
        // collected or saved.
        if (!TextUtils.isEmpty(key)
                && !key.equals("mx_location")
                && !key.equals("mx_doc_view")
                && !key.equals("cloud_doc")) {
            disableItemBeans.add(OptionsItemBean.COLLECT);
            disableItemBeans.add(OptionsItemBean.SAVE_TO_CLOUD_SAFE);
        }

        if (!TextUtils.isEmpty(key) && (key.equals("red_packet") || key.equals("walking"))) {
            disableItemBeans.add(OptionsItemBean.FORWARD);
            disableItemBeans.add(OptionsItemBean.REVOKE);
            disableItemBeans.add(OptionsItemBean.MORE);
        }

        // Interactive messages get collect back, but this runs before the superclass items are
        // added, so it cannot undo a COLLECT that the superclass disables.
        if ("interact_message".equals(msg.getMessage_type())) {
            disableItemBeans.remove(OptionsItemBean.COLLECT);
        }

        disableItemBeans.addAll(super.getDisableItems(context, msg));
        return disableItemBeans;
    }

    /**
     * Called on each bind with the full list and the row's position, and the message at that
     * position drives the whole row. Secret and ordinary chats show different header parts, and
     * everything after the reset depends on the body's key.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void init(final Context context, final int position, List<ConversationMessage> data, Boolean isSelected) {
        final ConversationMessage message = data.get(position);
        displayLocationView(rootBgView, message);
        // Registered under the message id on every bind, secret or not, with this row's countdown
        // view.
        ViewUpdateManager.getInstance().register(message.getMessage_id(), new ReadCountDownCallback(false, countDownView));
        // Secret chats hide the avatar ornament and show the secret frame. The countdown runs only
        // for a message that is already read and has a positive mark-read time; otherwise it is
        // stopped.
        if (message.isSecretChat()) {
            avatarOrnamentView.setVisibility(View.GONE);
            secretLayout.setVisibility(View.VISIBLE);
            avatarView.setBackgroundColor(context.getResources().getColor(R.color.mx_white));
            if (!message.isUnread()) {
                if (message.getMarkReadTime() > 0) {
                    secretChatTimeStart(context, message, countDownView);
                } else {
                    secretChatTimeStop(message, countDownView);
                }
            } else {
                secretChatTimeStop(message, countDownView);
            }
        } else {
            // Ordinary chats show the reply count and the sender's avatar. checkNullSender gets
            // the sender id even when the cache has no such person, while the avatar and the name
            // long-press are set only for a cached sender.
            displayReplyToCount(replyCountView, position, message);
            secretLayout.setVisibility(View.GONE);
            avatarOrnamentView.setVisibility(View.VISIBLE);
            CachePerson cp = MXPersonCacheHolder.getInstance().getCachePersonByID(context, message.getSender_id());
            checkNullSender(context, cp, message.getSender_id(), message.getConversation_id());
            if (cp != null) {
                displayUserAvatar(avatarOrnamentView, cp.getAvatar_url(), cp.getOrnament_url(), position);
                longClickSenderUserName(context, avatarOrnamentView, cp, !message.isSecretChat(), senderNameView);
            }
        }
        // Drops the previous message's plugin views, layout params and click state before new
        // ones are set.
        pluginContentLayout.removeAllViews();
        detailsLayout.setLayoutParams(defaultDetailsLayoutParams);
        pluginContentLayout.setOnLongClickListener(null);
        pluginContentLayout.setLongClickable(defaultPluginContentLongClickable);
        pluginContentLayout.setClickable(defaultPluginContentClickable);
        JSONObject message_object = null;
        // A body that fails to parse is logged and then treated like an absent one.
        try {
            message_object = JSON.parseObject(message.getBody_text());
        } catch (Exception e) {
            MXLog.e("mx_app_warning", e);
        }
        // With no body object the row is bound as a message with no key, so padding, header,
        // forward selection, receipts and quick replies are still updated for this message.
        if (message_object == null) {
            message_object = new JSONObject();
        }
        final String key = message_object.getString("key");
        // With no key, the generic unknown view is shown at wrap-content size and the content area
        // is not clickable, but a long-press on it still opens the message options.
        if (key == null || "".equals(key)) {
            Drawable pluginBackground_out = context.getResources().getDrawable(R.drawable.mx_chatfrom_bg);
            pluginContentLayout.setBackground(pluginBackground_out);

            View unknownPluginView = LayoutInflater.from(context).inflate(R.layout.item_layout_conversation_message_unknow_from, null);
            pluginContentLayout.addView(unknownPluginView);
            LinearLayout.LayoutParams unknownPluginViewLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            detailsLayout.setLayoutParams(unknownPluginViewLayoutParams);
            pluginContentLayout.setClickable(false);

            pluginContentLayout.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return handleLongClickEvent(v, position, message);
                }
            });
        } else {
            // Plugins are looked up by key in the chat manager; a key with no plugin falls to the
            // same generic view as a missing key.
            final MXChatPlugin mxChatPlugin = MXUIEngine.getInstance().getChatManager().getChatPlugin(key);
            if (mxChatPlugin != null) {
                final String data_str = message_object.getString("data");
                // For rich messages, a long-click listener is handed to the chat manager rather
                // than set on a view in this row. It always anchors the options on detailsLayout,
                // and with isReplyToConversation it reports this row's bound position instead of
                // the one the callback supplies.
                if(key.equals("rich_message")){
                    MXUIEngine.getInstance().getChatManager().setOnMessageLongClickListener(
                            new ChatManager.OnMessageLongClickListener() {
                                @Override
                                public void onMessageLongClick(int longClickPosition, ConversationMessage chatMessage) {
                                    if(isReplyToConversation){
                                        handleLongClickEvent(detailsLayout, position, chatMessage);
                                    }else{
                                        handleLongClickEvent(detailsLayout, longClickPosition, chatMessage);
                                    }
                                }
                            }
                    );
                }
                // May return null; the check after the key branches then adds no plugin view.
                View pluginView = getPluginView(context, key, mxChatPlugin, data_str, message, position);
                //添加了一个红包插件
                if (key.equals("red_packet")) {
                    // The plugin data is parsed again here with Gson to fill the red packet's
                    // title, description, trademark, icon and backgrounds.
                    final RedPacketMessage redPacketMessage = new Gson().fromJson(data_str, RedPacketMessage.class);
                    LinearLayout ll_custom_bg = (LinearLayout) pluginView.findViewById(R.id.ll_custom_bg);
                    TextView tv_red_title = (TextView) pluginView.findViewById(R.id.tv_red_title);
                    TextView tv_red_description = (TextView) pluginView.findViewById(R.id.tv_red_description);
                    TextView tv_red_trademark = (TextView) pluginView.findViewById(R.id.tv_red_trademark);
                    ImageView iv_red_icon = (ImageView) pluginView.findViewById(R.id.iv_red_icon);
                    View filter_indicator = pluginView.findViewById(R.id.filter_indicator);
                    // The bubble background is removed so the red packet layout's own background
                    // shows, with the mask drawable on the filter indicator.
                    pluginContentLayout.setBackgroundResource(0);
                    filter_indicator.setBackgroundResource(R.drawable.mx_pic_message_mask_from);

                    if (!TextUtils.isEmpty(redPacketMessage.getRed_packet_icon_url())) {
                        ImageLoader.getInstance().displayImage(redPacketMessage.getRed_packet_icon_url(), iv_red_icon);
                    }

                    // Custom backgrounds load only when both the normal and the selected URL are
                    // present.
                    if (!TextUtils.isEmpty(redPacketMessage.getRed_packet_bg_normal_url())
                            && !TextUtils.isEmpty(redPacketMessage.getRed_packet_bg_selected_url())) {
                        // One-element arrays let the two Glide callbacks share their drawables.
                        // Each callback passes both slots to applyRedPacketBackground, so
                        // whichever finishes first passes null for the other.
                        final Drawable[] normalBg = {null};
                        final Drawable[] selectedBg = {null};
                        Glide.with(context).asDrawable().load(redPacketMessage.getRed_packet_bg_normal_url()).into(new SimpleTarget<Drawable>() {
                            @Override
                            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                normalBg[0] = resource;
                                IncomingPluginViewHolder.applyRedPacketBackground(ll_custom_bg, normalBg[0], selectedBg[0]);
                            }
                        });
                        Glide.with(context).asDrawable().load(redPacketMessage.getRed_packet_bg_selected_url()).into(new SimpleTarget<Drawable>() {
                            @Override
                            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                selectedBg[0] = resource;
                                IncomingPluginViewHolder.applyRedPacketBackground(ll_custom_bg, normalBg[0], selectedBg[0]);
                            }
                        });
                    }

                    tv_red_title.setText(redPacketMessage.getRed_packet_title());
                    tv_red_description.setText(redPacketMessage.getRed_packet_description());
                    tv_red_trademark.setText(redPacketMessage.getRed_packet_trademark());

                    // A tap marks the message read (per conversation in multi-user chats), appends
                    // conversation_id to the launch URL, and launches the plugin with 1002 in
                    // multi-user chats and 1001 otherwise.
                    ll_custom_bg.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (isMutiUser()) {
                                markMultiConversationMessage(context, message);
                            } else {
                                markReadMessage(v.getContext(), message);
                            }

                            String launchUrl = redPacketMessage.getLaunch_url();
                            launchUrl = TextViewUtils.appendQuery(launchUrl, "conversation_id=" + message.getConversation_id(), false);
                            ChatController.getInstance().launchPluginByUrl(context, launchUrl, isMutiUser() ? 1002 : 1001);
                        }
                    });

                    ll_custom_bg.setOnLongClickListener(new OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            return handleLongClickEvent(v, position, message);
                        }
                    });
                }
                //  创建话题
                else if (key.equals("create_a_topic")) {
                    // Topic cards mark the message read only in multi-user chats, before the topic
                    // click handler runs.
                    pluginContentLayout.setBackgroundResource(R.drawable.mx_topic_chatfrom_bg_app);
                    pluginView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (isMutiUser()) {
                                markMultiConversationMessage(context, message);
                            }
                            handleTopicClickEvent(v.getContext(), position, message);
                        }
                    });
                } else if (key.equals("contact_card")) {
                    // Contact cards, shared custom messages, ocu_card and location messages only
                    // set the app bubble background here.
                    pluginContentLayout.setBackgroundResource(R.drawable.mx_chatfrom_bg_app);
                }
                else if (key.equals("share_custom_message")) {
                    pluginContentLayout.setBackgroundResource(R.drawable.mx_chatfrom_bg_app);
                }
                //添加了一个ocu插件
                else if (key.equals("ocu_card")) {
                    pluginContentLayout.setBackgroundResource(R.drawable.mx_chatfrom_bg_app);
                }
                //添加了一个meeting插件
                else if (key.equals("meeting")) {
                    // Meetings shrink the details area to wrap content and make the content area
                    // clickable.
                    pluginContentLayout.setBackgroundResource(R.drawable.mx_chatfrom_bg_app);
                    LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    detailsLayout.setLayoutParams(linearLayoutParams);
                    pluginContentLayout.setClickable(true);
                }
                //在线地图
                else if (key.equals("mx_location")) {
                    pluginContentLayout.setBackgroundResource(R.drawable.mx_chatfrom_bg_app);
                }
                //文档共享
                else if (key.equals("mx_doc_view")) {
                    pluginContentLayout.setBackgroundResource(R.drawable.mx_chatfrom_bg);
                    final DocShareMessage docShareMessage = new Gson().fromJson(data_str, DocShareMessage.class);
                    TextView tv_doc_view = (SpannableTextView) pluginView.findViewById(R.id.docview_share_link);
                    String message_content = docShareMessage.getMessage_string();
                    // &nbsp; entities become plain spaces before span offsets are computed, so the
                    // offsets match the shown text.
                    if (message_content.contains("&nbsp;")) {
                        message_content = message_content.replace("&nbsp;", " ");
                    }
                    // The link span starts two characters after the last double quote and runs to
                    // the end. For the text a "b" cd (length 8) the last quote is at 4, so 4+2=6
                    // and the span covers cd. With no quote the start is -1+2=1. When the quote is
                    // the last character, as in ab" (length 3), min caps 4 at 3 and the span is
                    // empty.
                    int index_begin = Math.min(message_content.lastIndexOf("\"") + 2, message_content.length());
                    int index_end = message_content.length();
                    SpannableString ss = new SpannableString(message_content);
                    ss.setSpan(new UnderlineSpan(), index_begin, index_end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ss.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.mx_color_click_in)), index_begin, index_end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tv_doc_view.setText(ss);
                    // A tap marks the message read and opens the document URL with &type=audience
                    // appended; the leading ampersand expects the URL to already carry a query.
                    pluginView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (isMutiUser()) {
                                markMultiConversationMessage(context, message);
                            } else {
                                markReadMessage(v.getContext(), message);
                            }
                            String doc_url = docShareMessage.getDoc_URL() + "&type=audience";
                            MXWebActivity.loadUrl(context, doc_url);
                        }
                    });
                } else if (key.equals("mx_finance_transfer")) {
                    pluginContentLayout.setBackgroundResource(0);
                    // Transfers get a fixed 260 dp details width converted to pixels, no bubble
                    // background and a non-clickable content area.
                    LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(WindowUtils.dip2px(context, 260), ViewGroup.LayoutParams.WRAP_CONTENT);
                    detailsLayout.setLayoutParams(linearLayoutParams);
                    pluginContentLayout.setClickable(false);
                } else if (key.equals("app_shake")) {
                    //应用抖动
                    Drawable pluginBackground = context.getResources().getDrawable(R.drawable.mx_chatfrom_bg_app);
                    pluginContentLayout.setBackground(pluginBackground);
                    LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    detailsLayout.setLayoutParams(linearLayoutParams);
                } else if (key.equals("rich_message")) {
                    pluginContentLayout.setBackgroundResource(R.drawable.mx_chatfrom_bg);
                } else if ("cloud_doc".equals(key)) {
                    // Cloud documents drop the bubble background and the content area's click.
                    pluginContentLayout.setBackgroundResource(0);
                    pluginContentLayout.setClickable(false);
                }
                //其他未知插件
                else {
                    // A registered plugin whose key matches none of the branches gets the generic
                    // unknown view, and its own view, if any, is still appended after it below.
                    Drawable pluginBackground = context.getResources().getDrawable(R.drawable.mx_chatfrom_bg);
                    pluginContentLayout.setBackground(pluginBackground);

                    View unknownPluginView = LayoutInflater.from(context).inflate(R.layout.item_layout_conversation_message_unknow_from, null);
                    pluginContentLayout.addView(unknownPluginView);
                    LinearLayout.LayoutParams unknownPluginViewLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    detailsLayout.setLayoutParams(unknownPluginViewLayoutParams);
                    pluginContentLayout.setClickable(false);

                    pluginContentLayout.setOnLongClickListener(new OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            return handleLongClickEvent(v, position, message);
                        }
                    });
                }
                // Each non-null plugin view gets a long-press that opens the message options for
                // this row's position.
                if (pluginView != null) {
                    pluginContentLayout.addView(pluginView);
                    pluginView.setOnLongClickListener(new OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            return handleLongClickEvent(v, position, message);
                        }
                    });
                }
            } else {
                // No plugin is registered for this key, so the row gets the same generic view and
                // long-press handling as a missing key.
                Drawable pluginBackground = context.getResources().getDrawable(R.drawable.mx_chatfrom_bg);
                pluginContentLayout.setBackground(pluginBackground);

                View unknownPluginView = LayoutInflater.from(context).inflate(R.layout.item_layout_conversation_message_unknow_from, null);
                pluginContentLayout.addView(unknownPluginView);
                LinearLayout.LayoutParams unknownPluginViewLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                detailsLayout.setLayoutParams(unknownPluginViewLayoutParams);
                pluginContentLayout.setClickable(false);

                pluginContentLayout.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        return handleLongClickEvent(v, position, message);
                    }
                });
            }
        }
        // The steps from here run for every message, whatever its key.
        setPadding(message, pluginContentLayout);
        displayMessageDescriptHeader(descriptHeader, position, data);
        setSelectedView(forwardButton, forwardClickView, isSelected);
        // The local toggle starts from the message's forward flag, while the button itself is
        // drawn from isSelected.
        forwardSelected = data.get(position).isForward();
        forwardClickView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                forwardSelected = !forwardSelected;
                // Reports the toggled state to mOnselectedListener from the superclass.
                mOnselectedListener.onSelected(forwardSelected);
            }
        });
        // Hidden by default and shown only for the group creator in a multi-user chat with owner
        // receipts enabled, so a reused row never keeps the previous message's mark.
        readMarkView.setVisibility(View.GONE);
        if (isMutiUser() && isGroupCreator() && ChatController.getInstance().ConversationOwnerReceiptEnable()) {
            displayGroupReceiptView(context, readMarkView, message);
        }
        displayQuickReplyOptions(context, message, rootView, position);
    }

    /**
     * Updates the button only while selection is enabled. Both arguments are unboxed, so a null
     * isSelectable throws, and isSelected must be non-null whenever selection is enabled.
     */
    @Override
    public void setImgbtnView(Boolean isSelectable, Boolean isSelected) {
        if (isSelectable) {
            forwardButton.setSelected(isSelected);
        }

    }
}
