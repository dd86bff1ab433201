/*
 * Shows a list of saved message items through a BaseAdapter. Each row gets one of the view types
 * 0..17, chosen from the item's message_type, its plugin key and its safe-deposit flag. getView
 * inflates a layout and caches its views in an ItemViewHolder, binds the shared header (avatar,
 * name, time, forward icon), then binds the type-specific body, and returns a hidden placeholder
 * if binding throws. Once setConversation has given a target, a row's forward icon opens a confirm
 * dialog; onSendConfirmed then has forwardToConversation build a matching chat message, save and
 * show it locally and hand it to ConversationMessageSender, and ForwardSendCallback reports the
 * result. Voice rows go through a VoicePlaybackController that tracks the playing position, and
 * cloud-doc rows open a preview, behind a password prompt when the file is marked secret.
 */
package unnamed;

import io.reactivex.disposables.Disposable;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.bean.ShareLink;
import com.welbefen.kit.internal.common.bean.CollectionObject;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.im.CardMessageBody;
import com.welbefen.kit.internal.common.bean.im.CardMessageConfig;
import com.welbefen.kit.internal.common.bean.im.CompositeMessageBody;
import com.welbefen.kit.internal.common.bean.im.CompositeMessageConfig;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.bean.im.DocShareMessage;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.cache.MXPersonCacheHolder;
import com.welbefen.kit.internal.common.manager.AudioMediaManager;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.view.SpannableTextView;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.internal.core.imageloader.listener.ImageLoadingListener;
import com.welbefen.kit.internal.im.ConversationSelecterActivity;
import com.welbefen.kit.internal.im.bean.MXChatGraphUserAuth;
import com.welbefen.kit.internal.im.bean.MXChatMessageGraph;
import com.welbefen.kit.internal.im.bean.MXChatMessageGraphRuby;
import com.welbefen.kit.internal.im.bean.MXGraphMessageParam;
import com.welbefen.kit.internal.im.bean.MessageForwardContents;
import com.welbefen.kit.plugin.web.MXWebActivity;
import com.welbefen.kit.ui.chat.PlayVoiceEngine;
import com.welbefen.kit.ui.chat.internal.ChatController;
import com.welbefen.kit.ui.widget.MXVariableTextView;
import com.welbefen.kit.utils.logutils.MXLog;
import com.mx.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows are read straight from the list passed in, so under the BaseAdapter contract the list must
 * not change size between getCount and getView unless notifyDataSetChanged follows.
 */
public class CollectionListAdapter extends BaseAdapter {

    /**
     * Used for inflation, resources, image and database access, dialogs and activity launches;
     * ForwardSendCallback is handed this same context and finishes it when it is an Activity.
     */
    private Context context;
    /**
     * Held by reference from the constructor, not copied, so changes the caller makes to its list
     * show on the next getCount and getView.
     */
    private List<CollectionObject> items;
    /**
     * Target conversation for forwarding; it also gives card rows their group-chat flag. While it
     * is null the forward icons are hidden and showForwardConfirm returns at once.
     */
    private Conversation conversation;

    /**
     * Null or empty turns highlighting off for sender names and for plain text titles.
     */
    private String searchKeyword;

    /**
     * Set to a VoicePlaybackController in the constructor and never replaced, which the cast in
     * setVoiceHandler depends on.
     */
    private PlayVoiceEngine voicePlayer = null;

    private final ImageLoader imageLoader;

    /**
     * Account id read once in the constructor; it stays 0 when no user is cached at construction
     * time.
     */
    private int currentUserId;

    /**
     * Holder of the row most recently bound; its contents mean something only during a single
     * getView call.
     */
    private ItemViewHolder viewHolder;

    public CollectionListAdapter(Context context, List<CollectionObject> items) {
        this.context = context;
        this.items = items;

        // The controller gets its adapter reference straight after creation, so it is wired before
        // any row binds or any voice call reaches it.
        voicePlayer = new VoicePlaybackController();
        ((VoicePlaybackController) voicePlayer).setAdapter(this);

        imageLoader = ImageLoader.getInstance();

        UserAccount user = MXCacheManager.getInstance().getCurrentUser();

        // The early return only skips currentUserId; the player and the image loader are already
        // set by this point.
        if (user == null)
            return;

        currentUserId = user.getAccount_id();
    }

    /**
     * Package-level access to the private context for CloudDocOpenCallback, so a preview opened
     * after the password check uses this adapter's context.
     */
    static Context contextOf(CollectionListAdapter adapter) {
        return adapter.context;
    }

    /**
     * The keyword takes effect on the next getView for each row; it feeds highlightWithContext for
     * names and non-link text titles.
     */
    public void setSearchKeyword(String searchKeyword) {
        this.searchKeyword = searchKeyword;
    }

    /**
     * Delegates to the voice player, whose playing flag getView and toggleVoice read to decide
     * which row animates.
     */
    public void setVoicePlaying(boolean play) {
        voicePlayer.setPlaying(play);
    }

    public boolean isVoicePlaying() {
        return voicePlayer.isPlaying();
    }

    /**
     * Only clears the background-play flag on the shared AudioMediaManager; it does not stop the
     * adapter's own voice player.
     */
    public void stopBackgroundAudio() {
        AudioMediaManager.getInstance().setBackgroundPlayFlag(false);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are positions, so an item's id changes when items before it are inserted or
        // removed.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Must stay one above the highest value getItemViewType returns, which is 17. Adding a
        // message type means raising both numbers, or the list cannot recycle the new type index.
        return 18;
    }

    /**
     * Maps message_type to a recycling slot in the range 0..17. Safe-deposit text, notice_message
     * and each plugin layout get their own slots. Types that are not listed share slot 0 with
     * text_message.
     */
    @Override
    public int getItemViewType(int position) {
        CollectionObject item = items.get(position);
        String type = item.getMessage_type();

        // Safe-deposit text rows inflate a different layout from plain text rows, so they get slot
        // 13; in slot 0 the list could hand back a plain text view for a safe-deposit row.
        if ("text_message".equals(type))
            return item.isSafe_deposit_box() ? 13 : 0;
        else if ("file".equals(type))
            return 1;
        else if ("image".equals(type))
            return 2;
        else if ("video".equals(type))
            return 3;
        else if ("voice_file".equals(type))
            return 4;
        else if ("link".equals(type))
            return 5;
        else if ("thread".equals(type))
            return 6;
        else if ("plugin_message".equals(type)) {
            // The key comes from the title JSON: mx_doc_view gets 15, cloud_doc 16, mx_location 7,
            // and any other key gets 17, including null from a failed parse, because null does not
            // equal mx_location.
            String key = pluginKey(item);
            if ("mx_doc_view".equals(key))
                return 15;
            else if ("cloud_doc".equals(key))
                return 16;
            else if (!"mx_location".equals(key))
                return 17;
            return 7;
        } else if ("interact_message".equals(type)) {
            return 8;
        } else if ("forward_message".equals(type)) {
            return 9;
        } else if ("graph_message".equals(type)) {
            return 10;
        } else if (TextUtils.equals("card_message", type)) {
            return 11;
        } else if (TextUtils.equals("composite_message", type)) {
            return 12;
        } else if ("notice_message".equals(type)) {
            return 14;
        }

        return 0;
    }

    /**
     * The title is passed through Html.fromHtml before fastjson parses it and the key field is
     * read. Any exception, such as a title that is not a JSON object, yields null.
     */
    private static String pluginKey(CollectionObject item) {
        try {
            return JSON.parseObject(String.valueOf(Html.fromHtml(item.getTitle()))).getString("key");
        } catch (Exception e) {
            return null;
        }
    }

    private static boolean isCardLongClick(View view) {
        return false;
    }

    private static boolean onCompositeLongClick(View v) {
        return false;
    }

    /**
     * Each call either builds a new holder and layout or reuses the tagged holder, then sets the
     * views it binds. A recycled row keeps whatever a branch leaves untouched, so a new branch
     * must reset each view it shows. Exceptions and OutOfMemoryError during binding return a
     * hidden placeholder instead of propagating to the list.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        try {
            // Set only when the sender was found in the person cache; the link branch uses it to
            // choose between its two headers.
            boolean hasNickname = false;
            final CollectionObject item = items.get(position);

            final String message_type = item.getMessage_type();
            // Captured as a final value so the cloud-doc click can look the message up in the
            // database later.
            final int message_id = item.getMessage_id();

            // viewHolder is a field that is overwritten on every call. The listeners below
            // capture the final local item, not the holder, so each click acts on the row it was
            // bound for.
            if (convertView == null || convertView.getTag() == null) {
                viewHolder = new ItemViewHolder();
                // Dropping an untagged convertView makes the row inflate fresh. If no type branch
                // below matches, convertView stays null and no holder is tagged.
                convertView = null;

                if ("text_message".equals(message_type)) {
                    if (item.isSafe_deposit_box()) {
                        // Safe-deposit rows use their own layouts. Those layouts keep a bottom bar
                        // in bottomLayout, and their name and time views are found by different ids after
                        // this branch.
                        convertView = LayoutInflater.from(context).inflate(R.layout.mx_safe_box_list_item_text, null);
                        viewHolder.safeBoxLinkText = (SpannableTextView) convertView.findViewById(R.id.collection_message_link_text);
                        viewHolder.safeBoxLinkText.forbidLongClick();
                    } else {
                        convertView = LayoutInflater.from(context).inflate(R.layout.mx_collections_list_item_text, null);

                        viewHolder.linkText = (SpannableTextView) convertView.findViewById(R.id.link_collection_msg);
                        viewHolder.linkText.forbidLongClick();
                    }

                    // Both text layouts have collection_message; the body step toggles it against
                    // whichever link view was found above.
                    viewHolder.messageText = (TextView) convertView.findViewById(R.id.collection_message);
                } else if ("file".equals(message_type)) {
                    if (item.isSafe_deposit_box()) {
                        convertView = LayoutInflater.from(context).inflate(R.layout.mx_safe_box_list_item_file, null);
                        viewHolder.bottomLayout = (LinearLayout) convertView.findViewById(R.id.layout_bottom);
                    } else {
                        convertView = LayoutInflater.from(context).inflate(R.layout.mx_collections_list_item_file, null);
                    }

                    viewHolder.fileThumb = (ImageView) convertView.findViewById(R.id.file_thumb);
                    viewHolder.fileNameView = (TextView) convertView.findViewById(R.id.file_name);
                    viewHolder.fileSizeView = (TextView) convertView.findViewById(R.id.file_size);
                } else if ("image".equals(message_type)) {
                    if (item.isSafe_deposit_box()) {
                        convertView = LayoutInflater.from(context).inflate(R.layout.mx_safe_box_list_item_image, null);
                        viewHolder.bottomLayout = (LinearLayout) convertView.findViewById(R.id.layout_bottom);
                    } else {
                        convertView = LayoutInflater.from(context).inflate(R.layout.mx_collections_list_item_image, null);
                    }

                    viewHolder.imageContent = (ImageView) convertView.findViewById(R.id.image_content);
                } else if ("video".equals(message_type)) {
                    if (item.isSafe_deposit_box()) {
                        convertView = LayoutInflater.from(context).inflate(R.layout.mx_safe_box_list_item_video, null);
                        viewHolder.bottomLayout = (LinearLayout) convertView.findViewById(R.id.layout_bottom);
                    } else {
                        convertView = LayoutInflater.from(context).inflate(R.layout.mx_collections_list_item_video, null);
                    }
                    viewHolder.videoCover = (ImageView) convertView.findViewById(R.id.video_cover);
                    viewHolder.videoMask = (ImageView) convertView.findViewById(R.id.video_mask);
                } else if ("voice_file".equals(message_type)) {
                    if (item.isSafe_deposit_box()) {
                        convertView = LayoutInflater.from(context).inflate(R.layout.mx_safe_box_list_item_voice, null);
                        viewHolder.bottomLayout = (LinearLayout) convertView.findViewById(R.id.layout_bottom);
                    } else {
                        convertView = LayoutInflater.from(context).inflate(R.layout.mx_collections_list_item_voice, null);
                    }
                    // A TextView whose left compound drawable carries the voice icon or the
                    // playing animation; no separate ImageView is used.
                    viewHolder.voicePlayAnim = (TextView) convertView.findViewById(R.id.message_voice_play_anim_tv);
                    viewHolder.voiceDuration = (TextView) convertView.findViewById(R.id.message_voice_duration);
                } else if ("link".equals(message_type)) {
                    if (item.isSafe_deposit_box()) {
                        convertView = LayoutInflater.from(context).inflate(R.layout.mx_safe_box_list_item_link, null);
                        viewHolder.bottomLayout = (LinearLayout) convertView.findViewById(R.id.layout_bottom);
                    } else {
                        convertView = LayoutInflater.from(context).inflate(R.layout.mx_collections_list_item_link, null);
                    }
                    viewHolder.linkHeader = (LinearLayout) convertView.findViewById(R.id.link_message_header);
                    viewHolder.linkWebHeader = (LinearLayout) convertView.findViewById(R.id.link_message_web_header);
                    viewHolder.linkTime = (TextView) convertView.findViewById(R.id.message_web_link_time);
                    viewHolder.linkTitle = (TextView) convertView.findViewById(R.id.link_title);
                    viewHolder.linkThumbLayout = (RelativeLayout) convertView.findViewById(R.id.link_thumb_layout);
                    viewHolder.linkThumb = (ImageView) convertView.findViewById(R.id.link_thumb);
                } else if ("thread".equals(message_type)) {
                    if (item.isSafe_deposit_box()) {
                        convertView = LayoutInflater.from(context).inflate(R.layout.mx_safe_box_list_item_thread, null);
                        viewHolder.bottomLayout = (LinearLayout) convertView.findViewById(R.id.layout_bottom);
                    } else {
                        convertView = LayoutInflater.from(context).inflate(R.layout.mx_collections_list_item_thread, null);
                    }
                    viewHolder.threadThumbLayout = (RelativeLayout) convertView.findViewById(R.id.thread_thumb_layout);
                    viewHolder.threadThumb = (ImageView) convertView.findViewById(R.id.thread_thumb);
                    viewHolder.threadTitle = (TextView) convertView.findViewById(R.id.thread_title);
                } else if ("plugin_message".equals(message_type)) {
                    String key = pluginKey(item);

                    // Same key split as getItemViewType: mx_location, mx_doc_view and cloud_doc
                    // have their own layouts, and every other key reuses a text layout.
                    if (key.equals("mx_location")) {
                        if (item.isSafe_deposit_box()) {
                            convertView = LayoutInflater.from(context).inflate(R.layout.mx_safe_box_list_item_map, null);
                            viewHolder.bottomLayout = (LinearLayout) convertView.findViewById(R.id.layout_bottom);
                        } else {
                            convertView = LayoutInflater.from(context).inflate(R.layout.mx_collections_list_item_map, null);
                        }
                        viewHolder.mapLayout = (LinearLayout) convertView.findViewById(R.id.message_map_layout);
                        viewHolder.mapTitle = (MXVariableTextView) convertView.findViewById(R.id.message_map_title);
                        viewHolder.mapSmallTitle = (MXVariableTextView) convertView.findViewById(R.id.message_map_small_title);
                    } else if (key.equals("mx_doc_view")) {
                        if (item.isSafe_deposit_box()) {
                            convertView = LayoutInflater.from(context).inflate(R.layout.mx_safe_box_list_item_sharedoc, null);
                            viewHolder.bottomLayout = (LinearLayout) convertView.findViewById(R.id.layout_bottom);
                        } else {
                            convertView = LayoutInflater.from(context).inflate(R.layout.mx_collections_list_item_sharedoc, null);
                        }

                        // The shared-doc layout also has message_map_layout; stored in mapLayout,
                        // it becomes the tap target that opens the document URL.
                        viewHolder.mapLayout = (LinearLayout) convertView.findViewById(R.id.message_map_layout);
                        viewHolder.docShareLink = (SpannableTextView) convertView.findViewById(R.id.docview_share_link);
                    } else if (key.equals("cloud_doc")) {
                        if (item.isSafe_deposit_box()) {
                            // Cloud docs reuse the file layouts. fileClickArea is looked up only
                            // in this branch, so it stays null for plain file rows, and getView
                            // checks for that before it sets a listener.
                            convertView = LayoutInflater.from(context).inflate(R.layout.mx_safe_box_list_item_file, null);
                            viewHolder.bottomLayout = (LinearLayout) convertView.findViewById(R.id.layout_bottom);
                        } else {
                            convertView = LayoutInflater.from(context).inflate(R.layout.mx_collections_list_item_file, null);
                        }
                        viewHolder.fileClickArea = convertView.findViewById(R.id.file_click_area);
                        viewHolder.fileThumb = (ImageView) convertView.findViewById(R.id.file_thumb);
                        viewHolder.fileNameView = (TextView) convertView.findViewById(R.id.file_name);
                        viewHolder.fileSizeView = (TextView) convertView.findViewById(R.id.file_size);
                    } else {
                        if (item.isSafe_deposit_box()) {
                            convertView = LayoutInflater.from(context).inflate(R.layout.mx_safe_box_list_item_text, null);
                            viewHolder.bottomLayout = (LinearLayout) convertView.findViewById(R.id.layout_bottom);
                        } else {
                            convertView = LayoutInflater.from(context).inflate(R.layout.mx_collections_list_item_text, null);
                        }
                        viewHolder.messageText = (TextView) convertView.findViewById(R.id.collection_message);
                        // The fixed notice is written once at inflation; the bind step sets
                        // nothing else for these keys, so a reused view keeps it.
                        viewHolder.messageText.setText("无法显示该插件消息内容");
                    }
                } else if ("interact_message".equals(message_type)) {
                    if (item.isSafe_deposit_box()) {
                        convertView = LayoutInflater.from(context).inflate(R.layout.mx_safe_box_list_item_topic, null);
                        viewHolder.bottomLayout = (LinearLayout) convertView.findViewById(R.id.layout_bottom);
                    } else {
                        convertView = LayoutInflater.from(context).inflate(R.layout.mx_collections_list_item_topic, null);
                    }
                    viewHolder.topicTitle = (TextView) convertView.findViewById(R.id.topic_title);
                    viewHolder.topicThumb = (ImageView) convertView.findViewById(R.id.topic_thumb);
                    viewHolder.topicThumbLayout = (RelativeLayout) convertView.findViewById(R.id.topic_thumb_layout);
                } else if ("notice_message".equals(message_type)) {
                    if (item.isSafe_deposit_box()) {
                        convertView = LayoutInflater.from(context).inflate(R.layout.mx_safe_box_list_item_text, null);
                        viewHolder.bottomLayout = (LinearLayout) convertView.findViewById(R.id.layout_bottom);
                    } else {
                        convertView = LayoutInflater.from(context).inflate(R.layout.mx_collections_list_item_text, null);
                    }
                    viewHolder.messageText = (TextView) convertView.findViewById(R.id.collection_message);
                } else if ("forward_message".equals(message_type)) {
                    // Forward, graph, card and composite rows have no safe-deposit layout; they
                    // always inflate the collection layout.
                    convertView = LayoutInflater.from(context).inflate(R.layout.mx_collections_list_item_combine_forward, null);

                    viewHolder.forwardTitle = (TextView) convertView.findViewById(R.id.tv_title);
                    viewHolder.forwardContent = (SpannableTextView) convertView.findViewById(R.id.tv_content);
                } else if ("graph_message".equals(message_type)) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.mx_collections_list_item_graph_cloud_file, null);

                    // Graph rows reuse the file fields for icon, title and description, pointed at
                    // this layout's cloud-doc ids, plus graphDescText for the access line.
                    viewHolder.fileThumb = (ImageView) convertView.findViewById(R.id.mx_cloud_doc_icon);
                    viewHolder.fileNameView = (TextView) convertView.findViewById(R.id.mx_cloud_doc_name);
                    viewHolder.fileSizeView = (TextView) convertView.findViewById(R.id.mx_cloud_doc_creator);
                    viewHolder.graphDescText = (TextView) convertView.findViewById(R.id.mx_graph_des_body_text);
                } else if (TextUtils.equals("card_message", message_type)) {
                    convertView = LayoutInflater.from(this.context).inflate(R.layout.mx_collections_list_item_card_message, null);
                    viewHolder.cardLayout = convertView.findViewById(R.id.card_layout);
                    viewHolder.cardLayoutArea = convertView.findViewById(R.id.card_layout_area);
                } else if (TextUtils.equals("composite_message", message_type)) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.mx_collections_list_item_composite_message, null);
                    viewHolder.compositeLayout = convertView.findViewById(R.id.composite_layout);
                    viewHolder.compositeLayoutArea = convertView.findViewById(R.id.composite_layout_area);
                }

                // Header views are looked up in every inflated layout. The avatar and name are
                // null-checked below, but messageTime and forwardChatIcon are used without checks,
                // so every layout must contain both.
                if (convertView != null) {
                    viewHolder.avatar = (ImageView) convertView.findViewById(R.id.user_avatar);

                    if (item.isSafe_deposit_box()) {
                        viewHolder.userName = (TextView) convertView.findViewById(R.id.safebox_user_name);
                        viewHolder.messageTime = (TextView) convertView.findViewById(R.id.safebox_message_time);
                    } else {
                        viewHolder.userName = (TextView) convertView.findViewById(R.id.user_name);
                        viewHolder.messageTime = (TextView) convertView.findViewById(R.id.message_time);
                    }

                    viewHolder.forwardChatIcon = (ImageView) convertView.findViewById(R.id.mx_forward_chat_icon);

                    convertView.setTag(viewHolder);
                }
            } else {
                // The list only hands back views of the same view type, so the tagged holder
                // matches the branch this row binds below.
                viewHolder = (ItemViewHolder) convertView.getTag();
            }

            /*
             * 根据sender_id获取缓存的联系人，取姓名和头像串
             */
            CachePerson cachePerson = null;
            String userName = null;
            String userAvatar = null;
            String app_type = item.getApp_type();

            // A sender id of 0 or less skips the cache lookup. Without a cached person, name and
            // avatar stay null and the header keeps its defaults.
            if (item.getSender_id() > 0 && (cachePerson = MXPersonCacheHolder.getInstance().getCachePersonByID(context, item.getSender_id())) != null) {
                userName = cachePerson.getName();
                userAvatar = cachePerson.getAvatar_url();
                hasNickname = true;
            }

            if (viewHolder.avatar != null) {
                viewHolder.avatar.setVisibility(View.VISIBLE);
                // The default image and the cleared listener undo what a recycled row showed,
                // before any new image loads.
                viewHolder.avatar.setImageResource(R.drawable.mx_default_icon_avatar);
                viewHolder.avatar.setOnClickListener(null);

                if (userAvatar != null && !"".equals(userAvatar)) {

                    // A path that starts with / is relative to the server, so the configured host
                    // is put in front, e.g. host plus /avatar/5.png; any other value loads as
                    // given, with the avatar display options.
                    if (userAvatar.startsWith("/")) {

                        imageLoader.displayImage(MXKit.getInstance().getKitConfiguration().getServerHost() + userAvatar, viewHolder.avatar,
                                ImageLoader.DEFAULT_OPTIONS);
                    } else {
                        imageLoader.displayImage(userAvatar, viewHolder.avatar, ImageLoader.AVATAR_OPTIONS);
                    }

                    // The listener captures the final item, so a tap opens the profile of this
                    // row's sender even after the holder is rebound.
                    viewHolder.avatar.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            openSenderProfile(item);
                        }
                    });
                }
            }

            if (viewHolder.userName != null) {
                viewHolder.userName.setText("");
                viewHolder.userName.setOnClickListener(null);

                if (userName != null && !"".equals(userName)) {

                    if (TextUtils.isEmpty(searchKeyword))
                        viewHolder.userName.setText(userName);
                    else {
                        // highlightWithContext gets a fresh StringBuilder of the name. An empty
                        // result means there was nothing to mark, and the plain name is shown
                        // instead of HTML.
                        String highlightedText = StringUtils2.highlightWithContext(context, new StringBuilder(userName),
                                searchKeyword, 0);

                        if (TextUtils.isEmpty(highlightedText)) {
                            viewHolder.userName.setText(userName);
                        } else {
                            viewHolder.userName.setText(Html.fromHtml(highlightedText));
                        }
                    }

                    viewHolder.userName.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            openSenderProfile(item);
                        }
                    });
                }
            }

            // created_at must be a decimal number string for Long.parseLong; both branches format
            // it the same way through formatTodayYesterday. A missing or empty value clears the
            // time.
            if (item.getCreated_at() != null && !"".equals(item.getCreated_at())) {
                if (item.isSafe_deposit_box()) {
                    viewHolder.messageTime.setText(DateUtils2.formatTodayYesterday(context, Long.parseLong(item.getCreated_at())));
                } else {
                    viewHolder.messageTime.setText(DateUtils2.formatTodayYesterday(context, Long.parseLong(item.getCreated_at())));
                }
            } else {
                viewHolder.messageTime.setText("");
            }

            // The forward icon is shown only when a target conversation has been set. Its click
            // asks whether to send the item into that conversation.
            if (conversation == null) {
                viewHolder.forwardChatIcon.setVisibility(View.GONE);
            } else {
                viewHolder.forwardChatIcon.setVisibility(View.VISIBLE);
            }

            if ("text_message".equals(message_type)) {
                // 文本消息

                if (item.isSafe_deposit_box()) {

                    // In safe-deposit rows, a title that is an email or a URL goes to the
                    // link-aware view safeBoxLinkText. Any other title goes to messageText, with newlines turned into <br>
                    // before HTML and emoji rendering.
                    if (StringUtils2.isEmailOrUrl(item.getTitle())) {
                        viewHolder.safeBoxLinkText.setVisibility(View.VISIBLE);
                        viewHolder.messageText.setVisibility(View.GONE);
                        viewHolder.safeBoxLinkText.setText(item.getTitle());
                    } else {
                        viewHolder.safeBoxLinkText.setVisibility(View.GONE);
                        viewHolder.messageText.setVisibility(View.VISIBLE);
                        String messageText = StringUtils2.newlineToBr(item.getTitle());
                        viewHolder.messageText.setText(
                                EmojiUtils.applyEmoji(context, Html.fromHtml(messageText), viewHolder.messageText.getTextSize()));
                    }

                } else {

                    String title = item.getTitle();

                    if (!TextUtils.isEmpty(title)) {
                        // Titles that match isUrl, isChinaMobileNumber or isValidEmail go to linkText as
                        // plain text. Other titles are highlighted for the keyword as HTML,
                        // falling back to the raw title when nothing is highlighted.
                        if (StringUtils2.isUrl(title) || StringUtils2.isChinaMobileNumber(title)
                                || StringUtils2.isValidEmail(title)) {
                            viewHolder.linkText.setText(title);

                            viewHolder.messageText.setVisibility(View.GONE);
                            viewHolder.linkText.setVisibility(View.VISIBLE);
                        } else {
                            String highlightedText = null;

                            if (!TextUtils.isEmpty(searchKeyword))
                                highlightedText = StringUtils2.highlightWithContext(context, new StringBuilder(item.getTitle()),
                                        searchKeyword, 0);

                            if (TextUtils.isEmpty(highlightedText))
                                highlightedText = item.getTitle();

                            viewHolder.messageText.setText(EmojiUtils.applyEmoji(context, Html.fromHtml(highlightedText),
                                    viewHolder.messageText.getTextSize()));

                            viewHolder.messageText.setVisibility(View.VISIBLE);
                            viewHolder.linkText.setVisibility(View.GONE);
                        }
                    } else {
                        viewHolder.messageText.setText("");
                        viewHolder.messageText.setVisibility(View.VISIBLE);
                        viewHolder.linkText.setVisibility(View.GONE);
                    }

                }

                // The lambda captures this row's item; text rows, like notice rows, forward their
                // raw title as a new text message.
                viewHolder.forwardChatIcon.setOnClickListener(view -> onTextClick(item, view));
            } else if ("file".equals(message_type)) {
                String imageUrl = item.getThumbnail_url();
                // The thumbnail URL is resolved first; the listener below decides what to show
                // when the load fails.
                String tempImageUrl = MXUrlUtils.resolveUrl(imageUrl);
                imageLoader.displayImage(tempImageUrl, viewHolder.fileThumb, ImageLoader.ARTICLE_BIG_OPTIONS,
                        new ImageLoadingListener.Impl() {

                            @Override
                            public void onLoadFailed(ImageView imageView) {
                                // On failure the thumbnail becomes a type icon chosen by the MIME
                                // type of the file name's extension. With no file name, the view
                                // keeps whatever image it held before.
                                String fileName = item.getFile_name();
                                if (!TextUtils.isEmpty(fileName)) {
                                    imageView.setImageResource(
                                            FileUtils2.getFileIconRes(com.welbefen.kit.mail.k9.mail.internet.MimeUtility.getMimeTypeByExtension(fileName)));
                                }
                            }

                            @Override
                            public void onLoadCompleted(ImageView imageView, Drawable drawable) {
                                imageView.setImageDrawable(drawable);
                            }

                        });

                viewHolder.fileNameView.setText(item.getFile_name());
                // The raw file_size is formatted by WBSysUtils.getFileSize for display next to the
                // name.
                viewHolder.fileSizeView.setText(WBSysUtils.getFileSize(item.getFile_size()));

                viewHolder.forwardChatIcon.setOnClickListener(view -> onFileClick(item, view));
            } else if ("image".equals(message_type)) {
                // 图片
                viewHolder.imageContent.setVisibility(View.VISIBLE);
                if (item.getThumbnail_url() != null && !"".equals(item.getThumbnail_url())) {
                    String imageUrl = item.getThumbnail_url();

                    // A relative thumbnail gets the host in front and a fixed size suffix, e.g.
                    // /img/a becomes host + /img/a/1280x1280; absolute http and https URLs are
                    // used unchanged.
                    if (!imageUrl.startsWith("http://") && !imageUrl.startsWith("https://")) {
                        imageUrl = MXKit.getInstance().getKitConfiguration().getServerHost()
                                + item.getThumbnail_url() + "/1280x1280";
                    }

                    if (item.isSafe_deposit_box()) {
                        imageLoader.displayImage(imageUrl, viewHolder.imageContent);
                    } else {
                        imageLoader.displayImage(imageUrl, viewHolder.imageContent);
                    }
                } else {
                    // With no thumbnail, safe-deposit rows show a placeholder photo while other
                    // rows hide the image entirely.
                    if (item.isSafe_deposit_box()) {
                        viewHolder.imageContent.setImageResource(R.drawable.mx_safety_deposit_box_list_photo_default);
                    } else {
                        viewHolder.imageContent.setVisibility(View.GONE);
                    }
                }

                viewHolder.forwardChatIcon.setOnClickListener(view -> onImageClick(item, view));
            } else if ("video".equals(message_type)) {
                // 视频缩略图
                viewHolder.videoMask.setVisibility(View.GONE);
                // The mask starts hidden and is shown again only when a cover URL or the
                // safe-deposit placeholder is present.
                viewHolder.videoCover.setVisibility(View.VISIBLE);

                if (item.getThumbnail_url() != null && !"".equals(item.getThumbnail_url())) {

                    String imageUrl = item.getThumbnail_url();

                    // Unlike image rows, a relative video cover gets only the host in front, with
                    // no size suffix.
                    if (!imageUrl.startsWith("http://") && !imageUrl.startsWith("https://")) {
                        imageUrl = MXKit.getInstance().getKitConfiguration().getServerHost()
                                + item.getThumbnail_url();
                    }

                    if (item.isSafe_deposit_box()) {
                        imageLoader.displayImage(imageUrl, viewHolder.videoCover);
                    } else {
                        imageLoader.displayImage(imageUrl, viewHolder.videoCover,
                                new ImageLoadingListener.Impl() {

                                    @Override
                                    public void onLoadCompleted(ImageView imageView, Drawable drawable) {

                                        if (imageView == null)
                                            return;

                                        imageView.setImageDrawable(drawable);
                                        // The cast needs the loader to deliver a BitmapDrawable.
                                        // The cover is resized so its longer side equals the
                                        // mx_conversation_message_pic_size dimension, keeping its
                                        // aspect ratio.
                                        int[] widthAndHeight = scaleBitmap(
                                                ((BitmapDrawable) drawable).getBitmap(),
                                                context.getResources().getDimensionPixelSize(R.dimen.mx_conversation_message_pic_size));
                                        // New FrameLayout params replace the cover's own, so the
                                        // cover has to sit inside a FrameLayout in every
                                        // non-safe-deposit video layout.
                                        ViewGroup.LayoutParams params = new FrameLayout.LayoutParams(widthAndHeight[0], widthAndHeight[1]);
                                        imageView.setLayoutParams(params);

                                    }

                                });
                    }

                    // 视频蒙板
                    viewHolder.videoMask.setVisibility(View.VISIBLE);
                } else {
                    if (item.isSafe_deposit_box()) {
                        viewHolder.videoCover.setImageResource(R.drawable.mx_safety_deposit_box_list_photo_default);
                        viewHolder.videoMask.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.videoCover.setVisibility(View.GONE);
                    }

                }

                viewHolder.forwardChatIcon.setOnClickListener(view -> onVideoClick(item, view));
            } else if ("voice_file".equals(message_type)) {
                viewHolder.voiceDuration.setVisibility(View.GONE);
                if (item.getDuration() > 0) {
                    // The duration line is shown only for durations above 0, through the
                    // mx_collections_voice_unit format string; 0 or negative keeps it hidden.
                    viewHolder.voiceDuration.setText(String.format(context.getString(R.string.mx_collections_voice_unit), item.getDuration()));
                    viewHolder.voiceDuration.setVisibility(View.VISIBLE);
                }

                // Only the row whose position the player reports, and only while it is playing,
                // shows the animation; every other voice row gets the static icon for its layout.
                if ((voicePlayer.getPlayingVoicePosition() == position) && voicePlayer.isPlaying()) {
                    AnimationDrawable anim;

                    if (item.isSafe_deposit_box()) {
                        // Each bind fetches the animation drawable from resources and starts it on
                        // this row's view.
                        anim = (AnimationDrawable) context.getResources().getDrawable(R.drawable.mx_voice_from_safebox_anim);
                    } else {
                        anim = (AnimationDrawable) context.getResources().getDrawable(R.drawable.mx_voice_from_icon_anim);
                    }
                    viewHolder.voicePlayAnim.setCompoundDrawablesWithIntrinsicBounds(anim, null, null, null);
                    anim.start();
                } else {
                    if (item.isSafe_deposit_box()) {
                        viewHolder.voicePlayAnim.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mx_icon_voice_safebox_others_voice3, 0,
                                0, 0);
                    } else {
                        viewHolder.voicePlayAnim.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mx_icon_others_voice4, 0, 0, 0);
                    }

                }
                // Voice rows hide the forward icon, and forwardToConversation has no voice branch
                // either.
                viewHolder.forwardChatIcon.setVisibility(View.GONE);
            } else if ("link".equals(message_type)) {
                // hasNickname picks the header. A known sender shows linkHeader, which is touched
                // only in non-safe-deposit rows. An unknown sender shows linkWebHeader with its
                // own time line.
                if (hasNickname) {
                    if (!item.isSafe_deposit_box()) {
                        viewHolder.linkHeader.setVisibility(View.VISIBLE);
                    }

                    viewHolder.linkWebHeader.setVisibility(View.GONE);
                } else {
                    if (!item.isSafe_deposit_box()) {
                        viewHolder.linkHeader.setVisibility(View.GONE);
                    }

                    viewHolder.linkWebHeader.setVisibility(View.VISIBLE);
                    // This time line sits inside the web header and uses the same formatting as
                    // the shared header's messageTime.
                    if (item.getCreated_at() != null && !"".equals(item.getCreated_at())) {
                        viewHolder.linkTime.setText(DateUtils2.formatTodayYesterday(context, Long.parseLong(item.getCreated_at())));
                    } else {
                        viewHolder.linkTime.setText("");
                    }
                }

                // 缩略图
                if (item.getThumbnail_url() != null && !"".equals(item.getThumbnail_url())) {
                    String imageUrl = item.getThumbnail_url();

                    if (imageUrl.startsWith("http://") || imageUrl.startsWith("https://") || imageUrl.startsWith("file://")) {
                        imageLoader.displayImage(imageUrl, viewHolder.linkThumb, ImageLoader.ARTICLE_SMALL_OPTIONS);
                    } else {
                        imageLoader.displayImage(MXKit.getInstance().getKitConfiguration().getServerHost()
                                + imageUrl, viewHolder.linkThumb, ImageLoader.ARTICLE_SMALL_OPTIONS);
                    }

                    viewHolder.linkThumbLayout.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.linkThumbLayout.setVisibility(View.GONE);
                }

                // 网页标题
                viewHolder.linkTitle.setText(item.getTitle());

                viewHolder.forwardChatIcon.setOnClickListener(view -> onLinkClick(item, view));
            } else if ("thread".equals(message_type)) {
                if (item.getThumbnail_url() != null && !"".equals(item.getThumbnail_url())) {
                    String imageUrl = item.getThumbnail_url();

                    if (imageUrl.startsWith("http://") || imageUrl.startsWith("https://") || item.getThumbnail_url().startsWith("file://")) {
                        imageLoader.displayImage(imageUrl, viewHolder.threadThumb, ImageLoader.ARTICLE_SMALL_OPTIONS);
                    } else {
                        imageLoader.displayImage(MXKit.getInstance().getKitConfiguration().getServerHost()
                                + imageUrl, viewHolder.threadThumb, ImageLoader.ARTICLE_SMALL_OPTIONS);
                    }
                } else {
                    // Threads without a thumbnail show a fixed default image instead of hiding the
                    // frame, unlike link rows.
                    viewHolder.threadThumb.setImageResource(R.drawable.mx_bg_link_avatar);
                }

                if (item.getTitle() != null && !"".equals(item.getTitle())) {
                    viewHolder.threadTitle.setText(
                            EmojiUtils.applyEmoji(context, Html.fromHtml(item.getTitle()), viewHolder.threadTitle.getTextSize()));
                } else {
                    // With no title, a line is built from the sender name and app_type, e.g.
                    // app_type poll with name Lee fills mx_collections_thread_title_poll with Lee.
                    // An unknown app_type or a missing name leaves the title empty.
                    String threadTitle = "";

                    if (userName != null && !"".equals(userName)) {
                        if ("update".equals(app_type)) {
                            threadTitle = String.format(context.getString(R.string.mx_collections_thread_title_update),
                                    userName);
                        } else if ("mini_task".equals(app_type)) {
                            threadTitle = String.format(context.getString(R.string.mx_collections_thread_title_mini_task),
                                    userName);
                        } else if ("event".equals(app_type)) {
                            threadTitle = String.format(context.getString(R.string.mx_collections_thread_title_event),
                                    userName);
                        } else if ("poll".equals(app_type)) {
                            threadTitle = String.format(context.getString(R.string.mx_collections_thread_title_poll), userName);
                        } else if ("announcement".equals(app_type)) {
                            threadTitle = String.format(
                                    context.getString(R.string.mx_collections_thread_title_announcement), userName);
                        }
                    }
                    viewHolder.threadTitle.setText(threadTitle);
                }
                viewHolder.forwardChatIcon.setOnClickListener(view -> onThreadClick(item, view));
            } else if ("plugin_message".equals(message_type)) {
                String title = item.getTitle();
                // The title is HTML-decoded and parsed again here; a title that fails to parse
                // throws, and the outer catch returns the hidden placeholder.
                JSONObject object = JSON.parseObject(String.valueOf(Html.fromHtml(title)));

                String key = (String) object.get("key");

                UserAccount user = MXCacheManager.getInstance().getCurrentUser();
                int userId = -1;

                // Plugin rows need a current identity; without one, the view is returned with only
                // its header bound and no forward listener set in this pass.
                if (user != null && user.getCurrentIdentity() != null)
                    userId = user.getCurrentIdentity().getId();
                else
                    return convertView;

                if (key.equals("mx_location")) {

                    // data is read as a string and parsed again; when it is missing, name and
                    // address both stay null.
                    JSONObject nestedObject = JSON.parseObject(object.getString("data"));
                    String locationName = null;
                    String locationAddress = null;
                    if (nestedObject != null) {
                        locationName = nestedObject.getString("MXLocationName");
                        locationAddress = nestedObject.getString("MXLocationAddress");
                    }
                    // With an address, the name is the title and the address goes underneath;
                    // without one, a fixed collection title is shown with the name underneath.
                    if (!TextUtils.isEmpty(locationAddress)) {
                        viewHolder.mapTitle.setText(locationName);
                        viewHolder.mapSmallTitle.setText(locationAddress);
                    } else {
                        viewHolder.mapTitle.setText(context.getString(R.string.mx_map_collection_title));
                        viewHolder.mapSmallTitle.setText(locationName);
                    }

                } else if (key.equals("mx_doc_view")) {
                    String data = object.getString("data");
                    final DocShareMessage message = new Gson().fromJson(data, DocShareMessage.class);
                    // The URL role suffix depends on who created the doc, e.g. current identity 57
                    // and creator_id "57" append &type=speaker; any other creator appends
                    // &type=audience.
                    if (message.getCreator_id().equals(String.valueOf(userId))) {
                        message.setDoc_URL(message.getDoc_URL() + "&type=speaker");
                    } else {
                        message.setDoc_URL(message.getDoc_URL() + "&type=audience");
                    }

                    String shareDoc = message.getMessage_string();

                    // The span starts two characters after the last double quote. E.g. a
                    // 30-character string with its last quote at index 20 underlines 22..30; with
                    // no quote, start is 1; a quote at index 29 gives 31, clamped to 30, an empty
                    // span.
                    int start = Math.min(shareDoc.lastIndexOf("\"") + 2, shareDoc.length());
                    int end = shareDoc.length();

                    SpannableString spannableString = new SpannableString(message.getMessage_string());

                    // SPAN_EXCLUSIVE_INCLUSIVE lets text appended at the end of the string fall
                    // inside the underline and color spans.
                    spannableString.setSpan(new UnderlineSpan(), start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    spannableString.setSpan(
                            new ForegroundColorSpan(context.getResources().getColor(R.color.mx_color_click_in)), start, end,
                            Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    viewHolder.docShareLink.setText(spannableString);

                    // The URL read on tap already carries the role suffix set above, since message
                    // is the same captured object.
                    viewHolder.mapLayout.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            String url = message.getDoc_URL();

                            MXWebActivity.loadUrl(context, url);
                        }
                    });

                } else if (key.equals("cloud_doc")) {
                    JSONObject nestedObject = object.getJSONObject("data");
                    String fileName = nestedObject.getString("file_name");
                    String creatorName = nestedObject.getString("creator_name");
                    JSONObject cloudFileData = nestedObject.getJSONObject("cloud_file_data");
                    String fileId = nestedObject.getString("fileId");

                    // Top-level file_name and fileId win; cloud_file_data's fileName and fileId
                    // fill in only when those are empty and that object exists.
                    if (TextUtils.isEmpty(fileName) && cloudFileData != null) {
                        fileName = cloudFileData.getString("fileName");
                    }

                    if (TextUtils.isEmpty(fileId) && cloudFileData != null) {
                        fileId = cloudFileData.getString("fileId");
                    }

                    final boolean isSecret;
                    // Secrecy comes from is_secrecy when that key exists even if false, then from
                    // cloud_file_data.isSecret, otherwise false; the result decides whether
                    // opening needs a password.
                    if (nestedObject.containsKey("is_secrecy")) {
                        isSecret = nestedObject.getBooleanValue("is_secrecy");
                    } else {
                        if (cloudFileData != null) {
                            isSecret = cloudFileData.getBooleanValue("isSecret");
                        } else {
                            isSecret = false;
                        }
                    }

                    // The icon is chosen by the MIME type of the file name's extension, turned
                    // into an icon URL and made absolute before loading.
                    String fileType = com.welbefen.kit.mail.k9.mail.internet.MimeUtility.getMimeTypeByExtension(fileName);
                    String fileIconUrl = FileUtils2.getFileIconUrl(fileType);
                    final String absoluteFileIconUrl = ImageUtil.toAbsoluteUrl(fileIconUrl);
                    ImageLoader.getInstance().displayImage(absoluteFileIconUrl, viewHolder.fileThumb);

                    viewHolder.fileNameView.setText(fileName);

                    // The second line shows the creator through a format string, or is hidden when
                    // there is no creator name.
                    if (TextUtils.isEmpty(creatorName)) {
                        viewHolder.fileSizeView.setVisibility(View.GONE);
                    } else {
                        viewHolder.fileSizeView.setVisibility(View.VISIBLE);
                        viewHolder.fileSizeView.setText(
                                context.getString(R.string.mx_conversation_cloud_file_creator, creatorName));
                    }

                    if (viewHolder.fileClickArea != null) {
                        // Final copies are taken because fileId and fileName were reassigned above
                        // and a lambda can only capture effectively final locals.
                        final String finalFileId = fileId;
                        final String finalFileName = fileName;
                        viewHolder.fileClickArea.setOnClickListener(view -> openCloudDocPreview(message_id, isSecret, finalFileId, finalFileName, view));
                    }
                }

                // Every plugin key, including ones shown as the fixed notice, forwards its
                // HTML-decoded title as a plugin message.
                viewHolder.forwardChatIcon.setOnClickListener(view -> onPluginClick(item, view));
            } else if ("interact_message".equals(message_type)) {
                // The title is set only when non-empty; an empty title leaves the reused view's
                // earlier text in place.
                if (!TextUtils.isEmpty(item.getTitle())) {
                    viewHolder.topicTitle.setText(item.getTitle());
                }
                String thumbnail = item.getThumbnail_url();
                // Thumbnails are made absolute before loading. Without one, the whole thumbnail
                // frame topicThumbLayout is hidden.
                if (!TextUtils.isEmpty(thumbnail)) {
                    viewHolder.topicThumbLayout.setVisibility(View.VISIBLE);
                    final String absThumbnail = ImageUtil.toAbsoluteUrl(thumbnail);
                    imageLoader.displayImage(absThumbnail, viewHolder.topicThumb, ImageLoader.ARTICLE_SMALL_OPTIONS);
                } else {
                    viewHolder.topicThumbLayout.setVisibility(View.GONE);
                }

                // Interact rows hide the forward icon, and forwardToConversation has no branch for
                // their type.
                viewHolder.forwardChatIcon.setVisibility(View.GONE);
            } else if ("notice_message".equals(message_type)) {
                viewHolder.messageText.setText(EmojiUtils.applyEmoji(context, Html.fromHtml(item.getTitle()),
                        viewHolder.messageText.getTextSize()));

                viewHolder.forwardChatIcon.setOnClickListener(view -> onNoticeClick(item, view));
            } else if ("forward_message".equals(message_type)) {
                String messageTitle = item.getTitle();
                // The parser must return at least two parts: part 0 is the title, rendered as HTML
                // with emoji, and part 1 the summary body. Otherwise both views keep their earlier
                // content.
                String[] result = ChatMessageUtils.parseForwardSummary(context, messageTitle);

                if (!(result == null || result.length < 2)) {
                    String originText = result[0];
                    Spannable spannableRow = EmojiUtils.applyEmoji(context, Html.fromHtml(originText),
                            viewHolder.forwardTitle.getTextSize());
                    viewHolder.forwardTitle.setText(spannableRow);

                    // Link color is set to the text color and the movement method removed, so
                    // links in the summary are neither highlighted nor tappable.
                    viewHolder.forwardContent.setLinkTextColor(viewHolder.forwardContent.getCurrentTextColor());
                    viewHolder.forwardContent.setUnRichText(result[1]);
                    viewHolder.forwardContent.setMovementMethod(null);
                }

                viewHolder.forwardChatIcon.setOnClickListener(view -> onForwardClick(item, view));
            } else if ("graph_message".equals(message_type)) {
                MXChatMessageGraphRuby graphRuby = item.getGraph();
                if (graphRuby != null) {
                    // The stored graph is merged and resolved through MessageGraphCache, and the
                    // result supplies title, image and description.
                    MXChatMessageGraph graph = MessageGraphCache.getInstance().resolveGraph(graphRuby.mergeToGraph());
                    viewHolder.fileNameView.setText(graph.getTitle());

                    String image_url = graph.getImage_url();
                    String absImageUrl = ImageUtil.toAbsoluteUrl(image_url);

                    ImageLoader.getInstance().displayImage(absImageUrl, viewHolder.fileThumb);

                    String description = graph.getDescription();
                    if (TextUtils.isEmpty(description)) {
                        viewHolder.fileSizeView.setVisibility(View.GONE);
                    } else {
                        viewHolder.fileSizeView.setVisibility(View.VISIBLE);
                        viewHolder.fileSizeView.setText(description);
                    }

                    // The access line is set only when the graph lists user auths and one matches
                    // the current identity; otherwise graphDescText keeps its earlier text.
                    List<MXChatGraphUserAuth> user_auths = graph.getUserAuths();
                    if (user_auths != null) {
                        UserAccount user = MXCacheManager.getInstance().getCurrentUser();
                        int userId = -1;
                        if (user != null && user.getCurrentIdentity() != null) {
                            userId = user.getCurrentIdentity().getId();

                            MXChatGraphUserAuth auth = GraphMessageSender.getInstance().findAuthByUserId(userId,
                                    user_auths);
                            if (auth != null) {
                                int authValue = auth.getAuth();
                                // 2: 可编辑, 1: 可查看
                                if (authValue == 2) {
                                    viewHolder.graphDescText.setText(context.getString(R.string.mx_chat_receive_graph_auth_des_subject)
                                            .concat(context.getString(R.string.mx_chat_graph_auth_des_can_edit)));
                                } else if (authValue == 1) {
                                    viewHolder.graphDescText.setText(context.getString(R.string.mx_chat_receive_graph_auth_des_subject)
                                            .concat(context.getString(R.string.mx_chat_graph_auth_des_can_view)));
                                } else {
                                    viewHolder.graphDescText.setText(context.getString(R.string.mx_chat_receive_graph_auth_des_subject)
                                            .concat(context.getString(R.string.mx_chat_graph_auth_des_can_not_view)));
                                }
                            }

                        }
                    }

                }

                viewHolder.forwardChatIcon.setOnClickListener(v -> onGraphClick(item, v));
            } else if (TextUtils.equals("card_message", message_type)) {
                CardMessageBody cardMessageBody = item.getCardBody();
                if (cardMessageBody != null) {
                    // The card body is parsed against the context first, and getCardWidths returns
                    // two values: index 0 becomes the area width and index 1 goes into the card
                    // config.
                    cardMessageBody = CardMessageParser.getInstance().parseCardBody(context, cardMessageBody);
                    int[] lengths = ChatMessageUtils.getCardWidths(context, cardMessageBody);
                    ViewGroup.LayoutParams layoutParams = viewHolder.cardLayoutArea.getLayoutParams();
                    layoutParams.width = lengths[0];
                    viewHolder.cardLayoutArea.setLayoutParams(layoutParams);
                    // Card rows count as group chat only when a target conversation is set and it
                    // is multi-user.
                    boolean groupChat = conversation != null && conversation.isMultiUser();
                    CardMessageConfig cardMessageConfig = new CardMessageConfig(groupChat,
                            lengths[1], false);

                    // The mx_card_entrance_collect flag is passed to the card through the config
                    // parameters.
                    JSONObject param = new JSONObject();
                    param.put("mx_card_entrance_collect", true);
                    cardMessageConfig.setParameterPassing(param);

                    // set origin message
                    ConversationMessage originMessage = item.getConversationMessage().clone();
                    // reset to chat message conversation id
                    originMessage.setConversation_id(ChatMessageUtils.INVALID_ID);
                    cardMessageConfig.setOriginMessage(originMessage);

                    // createView gets the item's own message, while the config carries the clone
                    // with its conversation id reset; old children are removed first, so a reused
                    // area holds only this card.
                    View cardView = CardViewFactory.getInstance().createView(context, cardMessageConfig, item.getConversationMessage());
                    viewHolder.cardLayoutArea.removeAllViews();
                    viewHolder.cardLayoutArea.addView(cardView);

                    viewHolder.cardLayoutArea.setOnLongClickListener(CollectionListAdapter::isCardLongClick);
                } else {
                    // Without a card body the area shows a 15sp black label from
                    // mx_label_msg_type_card instead.
                    viewHolder.cardLayoutArea.removeAllViews();
                    TextView textView = new TextView(context);
                    textView.setText(context.getString(R.string.mx_label_msg_type_card));
                    textView.setTextColor(context.getColor(R.color.mx_black));
                    textView.setTextSize(15f);
                    viewHolder.cardLayoutArea.addView(textView);
                }
            } else if (TextUtils.equals("composite_message", message_type)) {
                ConversationMessage conversationMessage = item.getConversationMessage();
                JSONObject compositeJson = null;
                // A conversion failure is only printed, and compositeJson stays null when it
                // reaches CompositeMessageBody.trans.
                try {
                    compositeJson = MessageJsonConverter.getInstance().convertMessage(conversationMessage);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                CompositeMessageBody compositeMessageBody = CompositeMessageBody.trans(compositeJson);

                List<ConversationMessage> messageList = compositeMessageBody.getMessageList();
                // An empty or missing message list shows the message brief as plain text, with
                // null treated as empty.
                if (messageList == null || messageList.isEmpty()) {
                    viewHolder.compositeLayoutArea.removeAllViews();
                    TextView textView = new TextView(context);
                    String brief = conversationMessage.getBrief();
                    if (brief == null) brief = "";
                    textView.setText(brief);
                    textView.setTextColor(context.getColor(R.color.mx_black));
                    textView.setTextSize(15f);
                    viewHolder.compositeLayoutArea.addView(textView);

                } else {
                    // getAvatarWidths gives two values: index 0 sets the area width and index 1
                    // goes into the composite config.
                    int[] vals = ChatMessageUtils.getAvatarWidths(context);
                    ViewGroup.LayoutParams layoutParams = viewHolder.compositeLayoutArea.getLayoutParams();
                    layoutParams.width = vals[0];
                    viewHolder.compositeLayoutArea.setLayoutParams(layoutParams);

                    CompositeMessageConfig compositeMessageConfig = new CompositeMessageConfig(true, vals[1], false);
                    JSONObject param = new JSONObject();
                    param.put("mx_card_entrance_collect", true);
                    compositeMessageConfig.setParameterPassing(param);

                    // set origin message
                    ConversationMessage originMessage = conversationMessage.clone();
                    // reset to chat message conversation id
                    originMessage.setConversation_id(ChatMessageUtils.INVALID_ID);
                    compositeMessageConfig.setOriginMessage(originMessage);
                    // The composite size passed on is the number of inner messages, and the row
                    // position goes to createView.
                    compositeMessageConfig.setCompositeSize(messageList.size());

                    View itemView = MessageViewFactory.getInstance().createView(context, position, compositeMessageConfig, compositeMessageBody);
                    viewHolder.compositeLayoutArea.removeAllViews();
                    viewHolder.compositeLayoutArea.addView(itemView);

                    viewHolder.compositeLayoutArea.setOnLongClickListener(CollectionListAdapter::onCompositeLongClick);
                }
            }

            return convertView;
        } catch (OutOfMemoryError error) {
            // After an OutOfMemoryError the runtime is asked to collect garbage and the row
            // becomes a hidden placeholder, so the list keeps drawing the other rows.
            Runtime.getRuntime().gc();
            return emptyView(context);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached only after a caught Exception; the stack trace has been printed and the same
        // hidden placeholder is returned.
        return emptyView(context);
    }

    /**
     * A new placeholder View is created and returned, hidden, for every failed row. It never
     * carries a holder tag.
     */
    private View emptyView(Context context) {
        View emptyView = new View(context);
        emptyView.setVisibility(View.GONE);
        return emptyView;
    }

    /**
     * One holder type serves every layout: each getView branch fills only the fields its layout
     * has, and the rest stay null for the life of that view.
     */
    private static class ItemViewHolder {
        ImageView avatar;
        TextView userName;
        TextView messageTime;
        TextView messageText;
        TextView voicePlayAnim;
        TextView voiceDuration;
        ImageView imageContent;
        ImageView videoCover;
        ImageView videoMask;
        // 文件点击区域
        LinearLayout fileClickArea;
        ImageView fileThumb;
        TextView fileNameView;
        TextView fileSizeView;
        LinearLayout linkHeader;
        LinearLayout linkWebHeader;
        TextView linkTime;
        TextView linkTitle;
        RelativeLayout linkThumbLayout;
        ImageView linkThumb;
        RelativeLayout threadThumbLayout;
        ImageView threadThumb;
        TextView threadTitle;
        LinearLayout mapLayout;
        MXVariableTextView mapTitle;
        MXVariableTextView mapSmallTitle;
        SpannableTextView docShareLink;

        TextView topicTitle;
        ImageView topicThumb;
        RelativeLayout topicThumbLayout;
        LinearLayout bottomLayout;
        SpannableTextView safeBoxLinkText;
        SpannableTextView linkText;
        TextView forwardTitle;
        SpannableTextView forwardContent;
        TextView graphDescText;
        SpannableTextView J;
        LinearLayout cardLayout;
        FrameLayout cardLayoutArea;
        LinearLayout compositeLayout;
        FrameLayout compositeLayoutArea;

        /**
         * Present in every layout; getView sets its visibility from the target conversation and
         * then its click listener per type.
         */
        ImageView forwardChatIcon;
    }

    /**
     * Needs a current identity, else it does nothing. It looks up the message to find its
     * conversation, derives a conversation type and title, then opens the preview directly, or
     * after a password prompt when the file is secret.
     */
    private void openCloudDocPreview(int message_id, boolean isSecret, String fileId, String fileName, View v) {
        UserAccount user = MXCacheManager.getInstance().getCurrentUser();
        int userId = -1;
        String loginName = "";

        if (user != null && user.getCurrentIdentity() != null) {
            userId = user.getCurrentIdentity().getId();
            loginName = user.getLogin_name();
        } else
            return;

        // The stored message is found by message id for the current identity; its conversation id
        // then selects the conversation.
        ConversationMessage msg = ChatDatabase.getInstance(context).queryMessage(String.valueOf(message_id),
                String.valueOf(userId));

        Conversation currentConversation = ChatDatabase.getInstance(context).getConversation(
                msg.getConversation_id(), userId);
        final String conversationType;
        String conversationTitle = "";

        if (currentConversation != null) {
            // Multi-user conversations are sent as group and one-to-one ones as single; the title
            // falls back from the conversation name to the interlocutor name.
            conversationType = currentConversation.isMultiUser() ? "group" : "single";

            // generate conversation name
            conversationTitle = currentConversation.getConversation_name();
            if (TextUtils.isEmpty(conversationTitle)) {
                conversationTitle = currentConversation.getInterlocutor_user_name();
            }
            if (TextUtils.isEmpty(conversationTitle)) {
                // If both names are still empty, the interlocutor name is computed through
                // convertInterlocutor_user_name and read again.
                currentConversation.convertInterlocutor_user_name(context);
                conversationTitle = currentConversation.getInterlocutor_user_name();
            }
        } else {
            // When the conversation is not found, the type defaults to group and the title stays
            // empty.
            conversationType = "group";
        }

        if (!isSecret) {
            ChatController.getInstance().requestCloudDocPreviewUrlAndOpen(context, fileId, fileName,
                    conversationTitle, conversationType, true, 1303);
        } else {
            // Secret files go through password entry with the login name; CloudDocOpenCallback
            // opens the preview with the same arguments only on success.
            MXAPI.getInstance(context).startAuthPasswordEntry(context, loginName, new CloudDocOpenCallback(this, fileId, fileName, conversationTitle, conversationType));
        }
    }

    /**
     * Needs a current identity. The sender is looked up through CacheEngine; role code 3 opens
     * viewPublicInfo, and any other role, or a sender not found, opens viewPersonInfo.
     */
    private void openSenderProfile(CollectionObject collectionObject) {
        UserAccount curUser = MXCacheManager.getInstance().getCurrentUser();
        if (curUser == null || curUser.getCurrentIdentity() == null) {
            return;
        }
        CachePerson person = CacheEngine.getInstance(context).getPersonById(collectionObject.getSender_id());
        if (person != null) {
            int role_code = person.getRole_code();
            if (role_code == 3) {
                WBSysUtils.viewPublicInfo(context, collectionObject.getSender_id());
            } else {
                WBSysUtils.viewPersonInfo(context, collectionObject.getSender_id());
            }
        } else {
            WBSysUtils.viewPersonInfo(context, collectionObject.getSender_id());
        }
    }

    /**
     * The cast holds because the constructor always creates a VoicePlaybackController.
     */
    public void setVoiceHandler(final Handler handler) {
        ((VoicePlaybackController) voicePlayer).setHandler(handler);
    }

    public void setConversation(Conversation conversation) {
        this.conversation = conversation;
    }

    /**
     * Tapping the playing row stops it; tapping another row stops the current one and plays the
     * new one. E.g. row 3 playing: tapping 3 stops, tapping 5 stops 3 and plays 5; with nothing
     * playing, tapping 5 plays 5.
     */
    public void toggleVoice(int position) {
        if (voicePlayer.getPlayingVoicePosition() == position && voicePlayer.isPlaying()) {
            voicePlayer.stopPlayVoice();
        } else {
            if (voicePlayer.isPlaying()) {
                voicePlayer.stopPlayVoice();
                voicePlayer.playVoice(position);
            } else {
                voicePlayer.playVoice(position);
            }
        }
    }

    /**
     * Scales the longer side to max_size and keeps the aspect ratio; float division is used, and
     * the int casts truncate.
     */
    private int[] scaleBitmap(Bitmap bitmap, int max_size) {
        int[] result = new int[2];
        int bitmap_width = bitmap.getWidth();
        int bitmap_height = bitmap.getHeight();
        float source_size = bitmap_width;

        if (bitmap_width < bitmap_height)
            source_size = bitmap_height;
        // E.g. a 640x480 bitmap with max_size 240: source 640, scale 0.375, result 240x180; a
        // portrait 300x600 with max 240 gives 120x240.
        float scale = max_size / source_size;
        result[0] = (int) (bitmap_width * scale);
        result[1] = (int) (bitmap_height * scale);
        return result;
    }

    /**
     * Forwarding needs a target conversation; without one, taps on the forward icon do nothing. Confirming the
     * dialog runs onSendConfirmed.
     */
    private void showForwardConfirm(final CollectionObject collection) {
        if (conversation == null) {
            return;
        }

        // The cancel button gets a null listener, so it only dismisses; the dialog has no title.
        WBSysUtils.showSystemDialog(context, null,
                context.getString(R.string.mx_send_current_chat_tip),
                context.getString(R.string.mx_common_yes),
                context.getString(R.string.mx_cancel), (dialog, which) -> onSendConfirmed(collection, dialog, which), null, true);
    }

    /**
     * Clears the target conversation's draft only when it equals the body of the message being
     * sent, then saves the draft change to the database and marks chat settings dirty.
     */
    private void clearSentDraft(ConversationMessage msg) {
        if (conversation == null) {
            return;
        }

        String draft = conversation.getDraftText();
        // E.g. draft "hello" and a forwarded text "hello" clear the draft; draft "hello" and text
        // "hi" leave it.
        if (!TextUtils.isEmpty(draft) && draft.equals(msg.getBody_text())) {
            conversation.setDraftText("");
            MXLog.log("mxdebug", "[ConversationActivity][checkSendDraftMessage](update_at) c time {} ", DateUtils2.formateSmartDate(context, System.currentTimeMillis()));
            // update_at is set to the current time in milliseconds, as a string, before the draft
            // change is stored.
            conversation.setUpdate_at(String.valueOf(System.currentTimeMillis()));
            ChatDatabase.getInstance(context).updateConversationDraft(conversation);
            ChatSettings.getInstance().markDirty();
        }
    }

    /**
     * Builds a chat message matching the saved item's type, saves and shows it in the target
     * conversation, then sends it with a fresh ForwardSendCallback. Voice and interact types, and
     * any type not listed, send nothing.
     */
    private void forwardToConversation(CollectionObject collection) {
        String type = collection.getMessage_type();
        ForwardSendCallback sendCallback = new ForwardSendCallback(context, conversation);

        // Text and notice items are both resent as plain text built from the title.
        if ("text_message".equals(type) || "notice_message".equals(type)) {
            ConversationMessage msg = ChatMessageUtils.createTextMessage(context, conversation,
                    collection.getTitle());
            // The draft check runs before the message is saved, so a draft that equals this text
            // is cleared as it goes out.
            clearSentDraft(msg);
            ChatMessageUtils.saveAndDisplayMessage(context, conversation.getCurrent_user_id(), msg,
                    conversation);
            ConversationMessageSender.getInstance().queueDraftSend(context, conversation, msg,
                    sendCallback);
        } else if ("file".equals(type) || "image".equals(type) || "video".equals(type)) {
            ConversationMessage msg = new ConversationMessage();
            msg.setMessage_type(type);

            // A draft conversation without a database id is inserted first, so the message joins a
            // stored conversation; settings are marked dirty after the insert.
            if (conversation.isDraft() && conversation.getId() == ChatMessageUtils.INVALID_ID) {
                int conversation_id = ChatDatabase.getInstance(context).insertConversation(
                        conversation);
                conversation.setId(conversation_id);
                ChatSettings.getInstance().markDirty();
            }
            msg.setConversation_id(conversation.getConversation_id());
            msg.setCurrent_user_id(conversation.getCurrent_user_id());
            msg.setSender_id(conversation.getCurrent_user_id());
            // The local id is the prefix a_ followed by the value getConversationMsgLocalId
            // returns for 15.
            msg.setLocal_id("a_"
                    + WBSysUtils.getConversationMsgLocalId(15));
            msg.setCreated_at(String.valueOf(System.currentTimeMillis()));
            msg.setMessageSendState(ConversationMessage.MESSAGE_STATE_SENDING);
            // Until the send completes, the message id is the object's hash code.
            msg.setMessage_id(msg.hashCode());

            msg.setDownload_url(collection.getDownload_url());
            msg.setOwa_url(collection.getOwa_url());
            msg.setThumbnail_url(collection.getThumbnail_url());
            msg.setOpen_preview_url(collection.getOpen_preview_url());

            // Points the message at the already uploaded file by id, e.g. file id 42 gives
            // uploaded_file:42, so the file itself is not sent again.
            String localAttach = String.format("uploaded_file:%d", collection.getFile_id());
            msg.setLocalAttach_json(localAttach);
            ChatMessageUtils.saveAndDisplayMessage(context, msg.getCurrent_user_id(), msg,
                    conversation);
            ConversationMessageSender.getInstance().sendNormal(context, conversation, msg,
                    sendCallback);
        } else if ("plugin_message".equals(type)) {
            // Html.fromHtml
            String text = String.valueOf(Html.fromHtml(collection.getTitle()));
            // The plugin text is the HTML-decoded title, the same form getView parses; the draft
            // is checked before save, as for text.
            ConversationMessage msg = ChatMessageUtils
                    .createPluginMessage(context, conversation, text);
            clearSentDraft(msg);
            ChatMessageUtils.saveAndDisplayMessage(context, conversation.getCurrent_user_id(), msg,
                    conversation);
            ConversationMessageSender.getInstance().queueDraftSend(context, conversation, msg,
                    sendCallback);
        } else if ("forward_message".equals(type)) {
            boolean hasGraph = false;

            String text = collection.getTitle();
            ConversationParser parser = new ConversationParser();
            MessageForwardContents contents = new MessageForwardContents();

            parser.parseForwardContents(contents, text);

            List<ConversationMessage> bodyMessages = contents.getBodyText();
            final List<String> ids = new ArrayList<>();

            // Ids of the non-null inner messages are collected for the send call, and any inner
            // graph_message sets hasGraph.
            for (ConversationMessage message : bodyMessages) {
                if (message == null)
                    continue;

                ids.add(String.valueOf(message.getMessage_id()));
                if ("graph_message".equals(message.getMessage_type())) {
                    hasGraph = true;
                }
            }

            // The reply is built before any upload, so both paths send the same message object.
            final ConversationMessage replyMsg = ChatMessageUtils.createForwardMessage(context,
                    conversation, text);

            // With graph messages, the reply is sent only from onSuccess. A failed upload sends
            // nothing and shows the error message as a short toast.
            if (hasGraph) {
                // Graph files in the inner messages are uploaded on the io scheduler, and the
                // result is observed on the main thread before the reply is sent.
                io.reactivex.Single.create(new ConversationSelecterActivity.CloudFileGraphUploader(context, conversation, bodyMessages))
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(new io.reactivex.SingleObserver<Boolean>() {
                            @Override
                            public void onSubscribe(io.reactivex.disposables.Disposable d) {

                            }

                            @Override
                            public void onSuccess(Boolean value) {
                                ChatMessageUtils.sendLocalMessage(CollectionListAdapter.this.context, CollectionListAdapter.this.conversation, replyMsg);
                                // The ids are joined with commas, e.g. 11 and 12 give "11,12", and
                                // passed along with the reply.
                                ConversationMessageSender.getInstance().sendMessageWithCallback(CollectionListAdapter.this.context, CollectionListAdapter.this.conversation, replyMsg, StringUtils2.joinWithComma(ids), sendCallback);
                            }

                            @Override
                            public void onError(Throwable e) {
                                WBSysUtils.shortToast(CollectionListAdapter.this.context, e.getMessage());
                            }
                        });
            } else {
                ChatMessageUtils.sendLocalMessage(this.context, this.conversation, replyMsg);
                ConversationMessageSender.getInstance().sendMessageWithCallback(this.context, this.conversation, replyMsg, StringUtils2.joinWithComma(ids), sendCallback);
            }
        } else if ("graph_message".equals(type)) {
            List<String> ids = new ArrayList<>();
            // Only the graph's source id is loaded; the false flag is passed to the loader as
            // given.
            ids.add(collection.getGraph().getSource_id());
            // With RxJava, the order of observeOn and subscribeOn does not change where each runs:
            // loading runs on the io scheduler and results arrive on the main thread.
            io.reactivex.Single.create(new ConversationSelecterActivity.GraphMessageLoader(CollectionListAdapter.this.context, CollectionListAdapter.this.conversation, ids, false))
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .subscribe(new io.reactivex.SingleObserver<List<MXGraphMessageParam>>() {
                        @Override
                        public void onSubscribe(io.reactivex.disposables.Disposable d) {

                        }

                        @Override
                        public void onSuccess(List<MXGraphMessageParam> mxGraphMessageParams) {
                            if (mxGraphMessageParams != null) {
                                // Only the first loaded entry is used; a null list, null entry or
                                // null message sends nothing.
                                MXGraphMessageParam graph = mxGraphMessageParams.get(0);
                                if (graph != null) {
                                    ConversationMessage msg = graph.getGraphMessage();
                                    if (msg != null) {
                                        ChatMessageUtils.saveAndDisplayMessage(context, conversation.getCurrent_user_id(), msg, conversation);
                                        ConversationMessageSender.getInstance().sendAsCopy(context, conversation, msg, sendCallback);
                                    }
                                }
                            }

                        }

                        @Override
                        public void onError(Throwable e) {
                            String error = e.getMessage();
                            WBSysUtils.shortToast(context, error);
                        }
                    });
        } else if ("link".equals(type)) {
            ShareLink shareLink = new ShareLink();
            shareLink.setTitle(collection.getTitle());
            String imageUrl = collection.getThumbnail_url();
            // Without a thumbnail, a server-relative default image is used, with the app version
            // appended as a query value.
            if (TextUtils.isEmpty(imageUrl))
                imageUrl = "/images/update.png?vc=" + MXKit.getInstance().getAppVersionName();
            shareLink.setThumbnail(imageUrl);
            shareLink.setUrl(collection.getUrl());
            shareLink.setAppUrl(collection.getApp_url());
            // Link shares use the URL as their description, while thread shares below build theirs
            // from string resources.
            shareLink.setDesc(collection.getUrl());

            ConversationMessage msg = new ConversationMessage();
            msg.setShareLink(shareLink);
            msg.convertShareGraphJson();
            // Links and threads are both sent as share_link messages; the share graph JSON is
            // built from the ShareLink before the type is set.
            msg.setMessage_type("share_link");

            ChatMessageUtils.saveAndDisplayMessage(context, conversation.getCurrent_user_id(), msg,
                    conversation);
            ConversationMessageSender.getInstance().sendAsCopy(context, conversation, msg,
                    sendCallback);
        } else if ("thread".equals(type)) {
            ShareLink shareLink = new ShareLink();
            shareLink.setTitle(collection.getTitle());
            String imageUrl = collection.getThumbnail_url();
            if (TextUtils.isEmpty(imageUrl))
                imageUrl = "/images/update.png?vc=" + MXKit.getInstance().getAppVersionName();
            shareLink.setThumbnail(imageUrl);
            shareLink.setUrl(collection.getUrl());
            shareLink.setAppUrl(collection.getApp_url());
            shareLink.setDesc(context.getString(R.string.mx_conversation_file_pick_download_origin, context.getString(R.string.mx_circle_tab)));

            ConversationMessage msg = new ConversationMessage();
            msg.setShareLink(shareLink);
            msg.convertShareGraphJson();
            msg.setMessage_type("share_link");

            ChatMessageUtils.saveAndDisplayMessage(context, conversation.getCurrent_user_id(), msg,
                    conversation);
            ConversationMessageSender.getInstance().sendAsCopy(context, conversation, msg,
                    sendCallback);
        }
    }

    /**
     * Runs when the dialog is confirmed. It checks again that a current identity exists before
     * forwarding, so nothing is sent after a logout.
     */
    private void onSendConfirmed(CollectionObject collection, DialogInterface dialogInterface, int i) {
        UserAccount curUser = MXCacheManager.getInstance().getCurrentUser();

        if (curUser == null || curUser.getCurrentIdentity() == null) {
            return;
        }

        int userId = curUser.getCurrentIdentity().getId();

        forwardToConversation(collection);
    }

    /**
     * Each per-type click handler below ignores its view and only shows the forward confirmation
     * for its item.
     */
    private void onTextClick(CollectionObject item, View view) {
        showForwardConfirm(item);
    }

    private void onFileClick(CollectionObject item, View view) {
        showForwardConfirm(item);
    }

    private void onImageClick(CollectionObject item, View view) {
        showForwardConfirm(item);
    }

    private void onVideoClick(CollectionObject item, View view) {
        showForwardConfirm(item);
    }

    private void onThreadClick(CollectionObject item, View view) {
        showForwardConfirm(item);
    }

    private void onLinkClick(CollectionObject item, View view) {
        showForwardConfirm(item);
    }

    private void onPluginClick(CollectionObject item, View view) {
        showForwardConfirm(item);
    }

    private void onNoticeClick(CollectionObject item, View view) {
        showForwardConfirm(item);
    }

    private void onForwardClick(CollectionObject item, View view) {
        showForwardConfirm(item);
    }

    private void onGraphClick(CollectionObject item, View view) {
        showForwardConfirm(item);
    }

    /**
     * Reports the result of one forward. Success shows a toast, broadcasts a refresh with the app
     * signature permission, marks chat settings dirty and finishes the context when it is an
     * Activity; failure shows the error message.
     */
    static class ForwardSendCallback implements ConversationMessageSender.MessageActionListener {
        Context context;
        Conversation conversation;

        ForwardSendCallback(Context context, Conversation conversation) {
            this.context = context;
            this.conversation = conversation;
        }

        @Override
        public void onMessageReplySuccess(Conversation conversation, ConversationMessage message) {
            WBSysUtils.shortToast(context,
                    R.string.mx_message_create_complete_toast_text);
            Intent intent = new Intent("com.welbefen.action.message.refresh");
            // The broadcast is limited to receivers that hold the app signature permission.
            context.sendBroadcast(intent, MXKit.getInstance().getAppSignaturePermission());

            ChatSettings.getInstance().markDirty();
            if (context instanceof Activity) {
                ((Activity) context).finish();
            }
        }

        @Override
        public void onMessageSendFail(MXError err) {
            WBSysUtils.shortToast(context, err.getMessage());
        }

        @Override
        public void onNewConversationSuccess(Conversation conversation) {
            WBSysUtils.shortToast(context, R.string.mx_message_create_complete_toast_text);
            Intent intent = new Intent(
                    "com.welbefen.action.create.conversation.message.refresh");
            // A new conversation sends a different action, with a force flag and the new
            // conversation as extras, so listeners can refresh with it.
            intent.putExtra("com.welbefen.action.message.refresh.force", true);
            intent.putExtra("updatedConversation", conversation);
            context.sendBroadcast(intent, MXKit.getInstance().getAppSignaturePermission());

            ChatSettings.getInstance().markDirty();
            if (context instanceof Activity) {
                ((Activity) context).finish();
            }
        }
    }

}
