/*
 * Binds the parts that most chat message rows share and works out which long-press menu options a
 * message should disable. Subclasses build the row in createCurrentView. The host first sets
 * per-item flags (multi-user through setNeedSenderName, OCU, large conversation, reply-to screen,
 * group creator, sender count) and a Handler. Binding then fills the time header, avatar, sender
 * name, group read receipt, quick-reply strip, quoted reply preview, file download buttons,
 * secret-chat countdown and voice bubble width. Most user actions are not handled here: they
 * become android.os.Message objects posted to viewEventHandler with a what code, args and
 * sometimes a Bundle. The host's Handler acts on them.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.StateSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.internal.NativeOperation;
import com.welbefen.kit.helper.ThreadHelper;
import com.welbefen.kit.internal.common.bean.ChatFileWrap;
import com.welbefen.kit.internal.common.bean.FilePO;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.im.CardMessageBody;
import com.welbefen.kit.internal.common.bean.im.CompositeMessageBody;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.bean.im.ConversationMessageReadInfo;
import com.welbefen.kit.internal.common.bean.im.MessageRepliesInfo;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.cache.MXPersonCacheHolder;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.internal.common.view.SpannableTextView;
import com.welbefen.kit.internal.core.MXFeatureEngine;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.internal.core.imageloader.listener.ImageLoadingListener;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.internal.im.ConversationMessageReplyMoreActivity;
import com.welbefen.kit.internal.im.ConversationReplyToActivity;
import com.welbefen.kit.internal.im.bean.MXChatMessageGraph;
import com.welbefen.kit.internal.im.longclickoptions.OptionsItemBean;
import com.welbefen.kit.runtimepermission.PermissionListener;
import com.welbefen.kit.runtimepermission.PermissionRequest;
import com.welbefen.kit.ui.appcenter.internal.UrlAppLaunchHelper;
import com.welbefen.kit.ui.chat.MXChatPlugin;
import com.welbefen.kit.ui.chat.MessageReceiptActivity;
import com.welbefen.kit.ui.chat.internal.ChatController;
import com.welbefen.kit.ui.chat.internal.MXChatFileOperationHelper;
import com.welbefen.kit.ui.chat.internal.MessageReadMarker;
import com.welbefen.kit.ui.widget.ChrysanthemumLoadingView;
import com.welbefen.kit.ui.widget.MXAvatarOrnamentImageView;
import com.welbefen.kit.ui.widget.MXVariableTextView;
import com.welbefen.kit.ui.widget.MiddleImageSpan;
import com.welbefen.kit.ui.widget.skin.MXThemeSkinPreferenceUtil;
import com.welbefen.kit.ui.widget.skin.MXThemeSpannableTextView;
import com.welbefen.kit.utils.ThemeUtils;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public abstract class ConversationMessageItemBase {
    /**
     * Matches any whole string that holds a run of five or more digits somewhere, because the
     * leading and trailing .* let matches() accept text around it. For example "call 12345 now"
     * matches and "call 1234 now" does not.
     */
    protected static final Pattern FIVE_NUMBER = Pattern.compile(".*\\d{5,}.*");
    /**
     * Receives every posted row event. It stays null until setViewEventHandler is called; most
     * senders check it and do nothing when it is null.
     */
    protected Handler viewEventHandler = null;
    protected boolean hideReplyView = false;
    /**
     * Also serves as the multi-user flag, because isMutiUser returns this field.
     * setNeedSenderName(true) therefore also enables @-prefixing in handleAtEvent, group read
     * marking and the at-me quick-reply options.
     */
    private boolean isNeedSenderName = false;
    private boolean isOCUConversation = false;
    /**
     * True when the row is drawn inside the reply-to screen. Receipts, the location highlight, the
     * reply count, the quick-reply answer button and long press on status-4 messages are then
     * suppressed or hidden.
     */
    protected boolean isReplyToConversation = false;
    /**
     * Read only through hasUpComingAuthority; set by the host with setHasUpComingAuthority.
     */
    private boolean hasUpComingAuthority;
    /**
     * The download controls in this group are only read in this class. handleLocalFileView returns
     * early unless operationBtnLayout, downloadBtn and transCloudBtn are set, and it also uses
     * operationLayout and downloadProgress without checking them.
     */
    protected ProgressBar downloadProgress;
    protected TextView downloadBtn;
    protected RelativeLayout operationLayout;
    protected LinearLayout operationBtnLayout;
    protected TextView transCloudBtn;
    protected SelectedListener mOnselectedListener;
    protected int direct_to_user_id;
    protected boolean isPreviewUI;
    private boolean isLargeConversation = false;
    /**
     * The default value that handleImageDetailEvent(message) passes as cancelReplyDisplay.
     */
    protected boolean isTopDetailConversation = false;
    private boolean isGroupCreator;
    /**
     * The total shown in the "read of total" receipt text when no read info is cached for the
     * current identity, so it shows 0 read out of this count.
     */
    private int personCountExcludeSent;
    /**
     * Avatar request options built once per item. Memory cache is allowed, only source data is
     * cached on disk, the default avatar is used as placeholder and on error, and corners are
     * rounded.
     */
    private final RequestOptions avatarOptions;

    public ConversationMessageItemBase() {
        // The corner radius is read from MXKit when the item is constructed, so an item keeps the
        // radius it was created with.
        avatarOptions = new RequestOptions()
                .skipMemoryCache(false)
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .error(R.drawable.mx_default_icon_avatar)
                .placeholder(R.drawable.mx_default_icon_avatar)
                .transform(new RoundedCornersTransformation(MXKit.getInstance()
                        .getAvatarRoundPixels(), 0));
    }

    /**
     * Click target placed over the "... N" overflow text in the quick-reply line. Tapping it opens
     * the reply list activity with the full replies list, including names that were cut off.
     */
    private static class ReplyMoreSpan extends ClickableSpan {

        List<MessageRepliesInfo> messageReplies;
        private final Context mContext;

        public ReplyMoreSpan(Context context, List<MessageRepliesInfo> replies) {
            super();
            mContext = context;
            messageReplies = replies;
        }

        @Override
        public void onClick(@NonNull View widget) {
            Intent intent = new Intent(mContext, ConversationMessageReplyMoreActivity.class);
            // The list is cast to Serializable for the Intent extra, so the runtime list must
            // implement Serializable or the cast throws ClassCastException.
            intent.putExtra("message_replies", (Serializable) messageReplies);
            mContext.startActivity(intent);
        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            // Overrides without calling super, so neither the default underline nor the default
            // link colour is applied. The colour comes from the ForegroundColorSpan set over the
            // same range.
            ds.setUnderlineText(false);
        }
    }

    /**
     * Returns true only for plugin messages whose plugin key is contact_card, meeting or ocu_card;
     * getDisableItems then hides DEAL_LATER. Any other type or key returns false.
     */
    private boolean disableDealLaterItem(ConversationMessage message) {
        if ("plugin_message".equals(message.getMessage_type())
                && ("contact_card".equals(message.getPluginKey()))) {
            return true;
        } else if ("plugin_message".equals(message.getMessage_type())
                && ("meeting".equals(message.getPluginKey()))) {
            return true;
        } else if ("plugin_message".equals(message.getMessage_type())
                && ("ocu_card".equals(message.getPluginKey()))) {
            return true;
        }
        return false;
    }

    /**
     * When getWriteExternalStoragePermission returns null, no request is needed and the download
     * starts at once. Otherwise the permission is requested and the download starts only in
     * onGranted. Denial does nothing, and a rationale request shows a dialog. The context is cast
     * to Activity, so it must be one.
     */
    private void downLoadFile(final Context context, final ConversationMessage message,
            final boolean multiUser) {
        String permission = PermissionRequest.getWriteExternalStoragePermission();
        if (permission == null) {
            startDownloadConversationFile(context, multiUser, message);
        } else {
            new PermissionRequest((Activity) context).requestPermissions(
                    new String[]{permission}, new PermissionListener() {
                        @Override
                        public void onDenied(List<String> deniedPermissions) {

                        }

                        @Override
                        public void onGranted() {
                            // Calls back through the static helper with the outer instance, so the
                            // anonymous listener reaches the private download method.
                            downloadConversationFile(ConversationMessageItemBase.this, context,
                                    multiUser, message);
                        }

                        @Override
                        public void onShouldShowRationale(List<String> deniedPermissions) {
                            PermissionRequest.showDialog(context,
                                    PermissionRequest.deniedPermissionToMsg(deniedPermissions));
                        }
                    });
        }
    }

    /**
     * The union of the disabled items of every non-null child, except that COPY is decided by one
     * child alone: the one at the index cached in MessageStateCache. For example, with children
     * [image, text] and cached index 1, the image disables COPY but the text does not. The flag
     * becomes true and COPY is removed, so copy is offered. If the index matches no child, the
     * flag stays false and COPY is disabled.
     */
    private Set<OptionsItemBean> getCompositeMessageDisableItems(Context context,
            ConversationMessage message) {
        Set<OptionsItemBean> disableItems = new HashSet<>();
        JSONObject chatMessageObj = null;
        try {
            chatMessageObj = MessageJsonConverter.getInstance().convertMessage(message);
        } catch (Exception e) {
            e.printStackTrace();
        }

        CompositeMessageBody compositeMessageBody = CompositeMessageBody.trans(chatMessageObj);
        List<ConversationMessage> children = compositeMessageBody.getMessageList();
        // A null child list skips everything below, and the returned set is empty, so no option is
        // disabled for that composite message.
        if (children != null) {
            // The cache key is the message id joined to itself with a dash. For message 42 in its
            // conversation the key is "42-42".
            int currentIndex = MessageStateCache.getInstance().getCount(
                    message.getConversation_id(),
                    message.getMessage_id() + "-" + message.getMessage_id());
            boolean allMessageCopyDisable = false;
            for (int i = 0; i < children.size(); i++) {
                ConversationMessage msg = children.get(i);
                if (msg != null) {
                    Set<OptionsItemBean> optionsItemBeans = getDisableItems(context, msg);
                    for (OptionsItemBean item : optionsItemBeans) {
                        if (item != null && !disableItems.contains(item)) {
                            disableItems.add(item);
                        }
                    }
                    if (currentIndex == i) {
                        allMessageCopyDisable = !optionsItemBeans.contains(OptionsItemBean.COPY);
                    }
                }
            }
            if (allMessageCopyDisable) {
                disableItems.remove(OptionsItemBean.COPY);
            } else {
                disableItems.add(OptionsItemBean.COPY);
            }
        }
        return disableItems;
    }

    /**
     * Fills the group receipt label from read info cached in MessageReadMarker under the current
     * identity id. With no cached list it shows 0 read out of personCountExcludeSent in the theme
     * colour, and a tap opens the details with null info. Otherwise it scans for entries with this
     * message's id and formats each one it finds; the last match wins. When nothing matches, the
     * label is left as it was.
     */
    private void getMessageReceiptStatusFromCache(final Context context,
            final ConversationMessage message, final MXVariableTextView person_all_read_view) {
        UserAccount user = MXCacheManager.getInstance().getCurrentUser();
        if (user == null || user.getCurrentIdentity() == null) {
            return;
        }
        HashMap<Integer, List<ConversationMessageReadInfo>> init =
                MessageReadMarker.getInstance().getMessageReadInfoMap();
        List<ConversationMessageReadInfo> conversationMessageReadInfos = init.get(
                user.getCurrentIdentity().getId());
        if (conversationMessageReadInfos == null || conversationMessageReadInfos.size() == 0) {
            String readReceiptText = String.format(context.getResources().getString(
                    R.string.mx_message_details_read_percent), 0, personCountExcludeSent);
            person_all_read_view.setText(readReceiptText);
            person_all_read_view.setTextColor(
                    Color.parseColor(MXThemeSkinPreferenceUtil.getCurrentThemeColor(context)));
            person_all_read_view.setVisibility(View.VISIBLE);
            // setOnClickListener on the next line marks the view clickable again, so this tap does
            // open the receipt details.
            person_all_read_view.setClickable(false);
            person_all_read_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openReceiptDetails(ConversationMessageItemBase.this, context, message, null);
                }
            });
        } else {
            Iterator<ConversationMessageReadInfo> iterator =
                    init.get(user.getCurrentIdentity().getId()).iterator();

            // The inner do-while skips entries for other message ids and returns when the iterator
            // runs out. After handling a match the outer loop keeps scanning, so later duplicates
            // for the same message overwrite the label.
            while (true) {
                ConversationMessageReadInfo info;
                do {
                    if (!iterator.hasNext()) {
                        return;
                    }

                    info = iterator.next();
                } while (info.getMessage_id() != message.getMessage_id());

                // While the read count is still being fetched, the label shows the loading text in
                // the all-read colour and cannot be clicked.
                if (info.isLoadingStatus()) {
                    person_all_read_view.setText(context.getResources().getString(
                            R.string.mx_get_message_read_count_loading));
                    person_all_read_view.setTextColor(context.getResources().getColor(
                            R.color.mx_message_all_read_text_color));
                    person_all_read_view.setVisibility(View.VISIBLE);
                    person_all_read_view.setClickable(false);
                } else {
                    // The read and unread list sizes together give the total number of recipients.
                    // For example, 3 read plus 2 unread gives 5. A read count of 5 shows all read
                    // and stores the message as fully read through ChatController. A read count of
                    // 3 shows 3 out of 5 in the theme colour, and tapping it opens the details.
                    int readCount = info.getRead().size();
                    int unReadCount = info.getUnread().size();
                    int originUnReadCount = readCount + unReadCount;
                    if (originUnReadCount == info.getReadCount()) {
                        person_all_read_view.setText(
                                context.getResources().getString(R.string.mx_messages_all_read));
                        person_all_read_view.setTextColor(context.getResources().getColor(
                                R.color.mx_message_all_read_text_color));
                        person_all_read_view.setVisibility(View.VISIBLE);
                        person_all_read_view.setClickable(false);
                        ChatController.getInstance()
                                .updateChatMessageReadStatus(context, message.getMessage_id(),
                                        true);
                    } else {
                        // The loop variable is reassigned, so a final copy is needed for the
                        // anonymous listener to capture it.
                        final ConversationMessageReadInfo readInfo = info;
                        String readReceiptText = String.format(context.getResources().getString(
                                R.string.mx_message_details_read_percent), info.getReadCount(),
                                originUnReadCount);
                        person_all_read_view.setText(readReceiptText);
                        person_all_read_view.setTextColor(
                                Color.parseColor(MXThemeSkinPreferenceUtil.getCurrentThemeColor(context)));
                        person_all_read_view.setVisibility(View.VISIBLE);
                        person_all_read_view.setClickable(true);
                        person_all_read_view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openReceiptDetails(ConversationMessageItemBase.this, context,
                                        message, readInfo);
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Static bridges used by anonymous listeners and callbacks to reach the outer instance's flags
     * and private methods.
     */
    static boolean checkOCUConversation(ConversationMessageItemBase conversationMessageItemBase) {
        return conversationMessageItemBase.isOCUConversation;
    }

    static void downloadConversationFile(ConversationMessageItemBase conversationMessageItemBase,
            Context context, boolean multiUser, ConversationMessage message) {
        conversationMessageItemBase.startDownloadConversationFile(context, multiUser, message);
    }

    /**
     * 是否为已知的插件消息类型。
     */
    private boolean isKnownMessagePluginKey(String pluginKey) {
        // A null key returns false. getDisableItems uses this list to lock down the menu of plugin
        // messages whose key is not in it.
        return "contact_card".equals(pluginKey) || "meeting".equals(pluginKey)
                || "red_packet".equals(pluginKey) || "walking".equals(pluginKey)
                || "mx_location".equals(pluginKey) || "mx_doc_view".equals(pluginKey) || "mx_chat_secret".equals(pluginKey)
                || "mx_finance_transfer".equals(pluginKey) || "create_a_topic".equals(pluginKey)
                || "app_shake".equals(pluginKey) || "rich_message".equals(pluginKey)
                || "cloud_doc".equals(pluginKey)
                || "ocu_card".equals(pluginKey);
    }

    /**
     * Decides whether REVOKE stays for a message sent by someone else. A one-to-one conversation
     * and a disabled admin-revoke setting both return false. An admin whose conversation creator
     * did not send the message gets true. A conversation missing from the database, or one created
     * by the current user, also gets true. Expects a current user with an identity to be cached.
     * For example, if the creator sent the message and the current user is not the creator, the
     * result is false.
     */
    private boolean isNeedShowRevokeOption(Context context, ConversationMessage msg) {
        int currentUserId = MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity()
                .getId();
        Conversation conversation = ChatDatabase.getInstance(context)
                .getConversation(msg.getConversation_id(),
                        currentUserId);
        if (conversation!=null&&!conversation.isMultiUser()) {
            return false;
        }
        if (!MXUIEngine.getInstance().getChatManager().isAdminShouldRevokeAnyMessage()) {
            return false;
        }
        if (conversation!=null&&conversation.hasAdminAuthority()
                && conversation.getCreator_id() != msg.getSender_id()) {
            return true;
        }

        if (conversation==null||conversation.getCreator_id() == msg.getCurrent_user_id()) {
            return true;
        }

        return false;
    }

    static void openReceiptDetails(ConversationMessageItemBase conversationMessageItemBase,
            Context context, ConversationMessage message,
            ConversationMessageReadInfo info) {
        conversationMessageItemBase.viewReceiptDetails(context, message, info);
    }

    public abstract View createCurrentView(Context context);

    /**
     * Marks a message opened from the reply screen as read. It skips the call when there is no
     * current identity or when the message is the user's own. Group rows go through ChatController
     * with the large-conversation flag; others go through MessageReadMarker.
     */
    private void markRead(Context context, ConversationMessage message) {
        UserAccount user = MXCacheManager.getInstance().getCurrentUser();
        if (user == null || user.getCurrentIdentity() == null) {
            return;
        }
        if (message.getSender_id() == user.getCurrentIdentity().getId()) {
            return;
        }
        if (isMutiUser()) {
            markMultiConversationMessage(context, message);
        } else {
            MessageReadMarker.getInstance().markRead(context, message, isMutiUser(),
                    message.isSecretChat(), isOCUConversation());
        }

    }

    /**
     * Decides whether group receipt state is shown. It is hidden when the creation time is
     * missing, when the message is not in the normal sent state, or when DateUtils2.isExpired
     * reports it outside a window of 2,592,000, the number of seconds in 30 days, measured against
     * the cached server sync time.
     */
    protected boolean needShowUnreadMarker(ConversationMessage message) {
        boolean needView = true;
        if (message.getCreated_at() == null) {
            return false;
        }

        int server_time = 0;
        // The server time defaults to 0 when nothing is cached. The stored object is cast to
        // Integer, so any other stored type throws ClassCastException.
        Serializable serObj = MXAPI.readObj("SYNC_SERVER_TIME");
        if (serObj != null) {
            server_time = (Integer) serObj;
        }

        boolean expire =
                DateUtils2.isExpired(message.getCreated_at(), server_time, 30 * 24 * 60 * 60);
        if (expire) {
            needView = false;
        } else if (message.getMessageSendState() != ConversationMessage.MESSAGE_STATE_NORMAL) {
            needView = false;
        }

        return needView;
    }

    /**
     * Posts what 112 with the row position as a String and a Bundle flag. The flag is false for a
     * tap on the quick-reply container and true for the answer button. Expects viewEventHandler to
     * be set.
     */
    private void sendQuickReplyMessage(int position, boolean quickReplyOption) {
        Message msg =
                viewEventHandler.obtainMessage(112, String.valueOf(position));
        Bundle bundle = new Bundle();
        bundle.putBoolean("quickReplyOption", quickReplyOption);
        msg.setData(bundle);
        viewEventHandler.sendMessage(msg);
    }

    /**
     * Looks up the file wrapper in ChatDatabase, attaches the message and starts the download.
     * When the download completes, the message is marked read: group rows through ChatController,
     * others through MessageReadMarker. Errors, progress and duplicates are ignored here.
     */
    private void startDownloadConversationFile(Context context, boolean multiUser,
            ConversationMessage message) {
        ChatFileWrap chatFileWrap =
                ChatDatabase.getInstance(context).getChatFileWrap(message);
        chatFileWrap.setMessage(message);
        WBSysUtils.downloadConversationFile(context, chatFileWrap, true, true, 0, 0,
                new FileDownloader3.DownloadListener() {
                    @Override
                    public void onComplete(File file) {
                        if (multiUser) {
                            ChatController.getInstance().markReadMultiConversationMessage(context,
                                    message, isLargeConversation(), null);
                        } else {
                            MessageReadMarker.getInstance()
                                    .markRead(context, message, multiUser,
                                            message.isSecretChat(), checkOCUConversation(
                                                    ConversationMessageItemBase.this));
                        }
                    }

                    @Override
                    public void onError(String error) {

                    }

                    @Override
                    public void onProgress(long currentSize, long totalSize) {

                    }

                    @Override
                    public void onDuplicate(FilePO duplicateFile, File file) {

                    }
                });
    }

    /**
     * Builds the line of names of people who quick-replied. Names are separated by a comma and two
     * spaces, and a small icon is placed in front. Entries that are null or have user id 0 are
     * skipped and not counted. A counted entry adds a name only if the person is cached. The cap
     * comes from a preference, default 10.
     */
    private void updateQuickReplyText(final Context context, final TextView view,
            ConversationMessage msg) {
        SpannableStringBuilder ssb;
        List<MessageRepliesInfo> repliesInfoList = msg.getMessageRepliesInfoList();
        StringBuilder replyBuilder = new StringBuilder();
        String unReadExceed = context.getString(R.string.mx_conversation_quick_reply_answer_count);
        unReadExceed = String.format(unReadExceed, repliesInfoList.size());
        int index = 0;
        for (MessageRepliesInfo messageRepliesInfo : repliesInfoList) {
            if (index > 0) {
                replyBuilder.append(",  ");
            }
            if (messageRepliesInfo != null && messageRepliesInfo.getUser_id() != 0) {
                CachePerson cachePerson =
                        MXPersonCacheHolder.getInstance()
                                .getCachePersonByID(context,
                                        messageRepliesInfo.getUser_id());
                if (cachePerson != null) {
                    replyBuilder.append(cachePerson.getName());
                }
                index++;
                int maxIndex = PreferenceHelper.getInt(context,
                        "mx_conversation_quick_reply_receiver_count",
                        10);

                // Cap rule when the list size is not equal to the cap: reaching the cap appends
                // "... " and the formatted total, then stops. For example, 12 replies with a cap
                // of 10 show ten names and then the overflow text for 12. When the size equals the
                // cap, the loop stops after the last name with no overflow text.
                if (!(repliesInfoList.size() == maxIndex)) {
                    if (index >= maxIndex) {
                        replyBuilder.append("... ");
                        replyBuilder.append(unReadExceed);
                        break;
                    }
                } else if (index == maxIndex) {
                    break;
                }
            }
        }
        // The leading space is a placeholder character that the icon span replaces at range 0 to
        // 1. Every later offset in the builder is one higher than in replyBuilder.
        ssb = new SpannableStringBuilder(" " + replyBuilder.toString());
        Drawable iconDrawable = context.getResources()
                .getDrawable(R.drawable.em_146_small);
        if (iconDrawable != null) {
            iconDrawable.setBounds(0, 0, iconDrawable.getIntrinsicWidth(),
                    iconDrawable.getIntrinsicHeight());
        }
        ssb.setSpan(new MiddleImageSpan(iconDrawable), 0, 1, 1);

        int textColor;
        // Own messages use theme group-7 and received messages use group-8; the same colour is
        // used for the overflow span.
        if (msg.getCurrent_user_id() == msg.getSender_id()) {
            textColor = Color.parseColor(ThemeUtils.getThemeGroupColorString(context, "group-7"));
        } else {
            textColor = Color.parseColor(ThemeUtils.getThemeGroupColorString(context, "group-8"));
        }
        view.setTextColor(textColor);
        if (replyBuilder.toString()
                .contains("...")) {
            // Assume "..." starts at p in replyBuilder. In the spannable it starts at p+1, so p+4
            // is the space after the dots. indexEnd adds the count text length plus one and lands
            // on the end of the string. The span therefore covers the space and the count.
            int indexStart =
                    replyBuilder.toString()
                            .indexOf(
                                    "...") + 4;
            int indexEnd =
                    indexStart + unReadExceed.length() + 1;
            ssb.setSpan(new ForegroundColorSpan(textColor),
                    indexStart, indexEnd,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.setSpan(new StyleSpan(Typeface.BOLD), indexStart,
                    indexEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.setSpan(new ReplyMoreSpan(context, repliesInfoList), indexStart, indexEnd,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // LinkMovementMethod is set only when the overflow span exists, because it is what
            // lets the ClickableSpan receive taps.
            view.setMovementMethod(new LinkMovementMethod());
        }
        view.setText(ssb);
    }

    /**
     * Opens the receipt screen. The read info may be null when it comes from the empty-cache path,
     * and the conversation, send time and message id travel as separate extras.
     */
    private void viewReceiptDetails(Context context, ConversationMessage message,
            ConversationMessageReadInfo messageReadInfo) {
        Intent intent = new Intent(context, MessageReceiptActivity.class);
        intent.putExtra("receipt_person_list",messageReadInfo);
        intent.putExtra("conversation_id", message.getConversation_id());
        intent.putExtra("sent_time", message.getCreated_at());
        intent.putExtra("message_id", message.getMessage_id());
        context.startActivity(intent);
    }

    /**
     * when person cache not exist, sync it.
     */
    public void checkNullSender(final Context context, CachePerson sender, int senderID,
            int conversationId) {
        // When the sender is missing from memory, the cache holder's init flag is cleared and the
        // lookup is retried, which may reload from storage. If the sender is still missing, the
        // members are fetched by id from the server. An empty or null response is ignored, and
        // failures do nothing.
        if (sender == null) {
            MXLog.log("error", "conversation(" + conversationId + ") item query person is"
                    + " null by person_id (" + senderID + ") in memory");
            MXPersonCacheHolder.getInstance().clearInitFlag();
            if (MXPersonCacheHolder.getInstance()
                    .getCachePersonByID(context, senderID) == null) {
                MXLog.log("error",
                        " (" + conversationId + ") item query person is null by person_id ("
                                + senderID + ") in DB");
                ConversationService.fetchMembersByUserIds(String.valueOf(senderID),
                        new WBViewCallBack(context) {
                            @Override
                            public void success(Object obj) {
                                final JSONArray arr = (JSONArray) obj;
                                if (arr == null || arr.size() == 0) {
                                    return;
                                }
                                MXLog.log("mxdebug", "[ConversationService][syncCachePerson]"
                                        + "(getPerInChat) response obj: "
                                        + obj.toString());

                                // Parsing and saving each returned person runs on ThreadHelper's
                                // worker, not in the callback. It saves through CacheEngine with
                                // the callback's context.
                                ThreadHelper.runOnWorker(() -> {
                                    for (int i = 0; i < arr.size(); i++) {
                                        JSONObject json = arr.getJSONObject(i);
                                        CachePerson cachePerson = new CachePerson().parseJson(
                                                json);
                                        CacheEngine.getInstance(mContext)
                                                .savePerson(cachePerson);
                                    }
                                });
                            }

                            @Override
                            public void failure(MXError error) {
                            }
                        });
            }
        }
    }

    /**
     * The order of checks matters. Large conversations and a disabled receipt feature return
     * without touching visibility. The reply screen and rows that fail needShowUnreadMarker hide
     * the label. A missing identity returns. A message already flagged all-read shows that text
     * directly, and any other message goes through the cached read info.
     */
    public void displayGroupReceiptView(Context context, MXVariableTextView view,
            ConversationMessage message) {

        if (isLargeConversation()) {
            return;
        }
        if (!ChatController.getInstance()
                .multiConversationMessageReceiptEnable()) {
            return;
        }
        if (isReplyToConversation) { // 消息回复界面。
            view.setVisibility(View.GONE);
            return;
        }
        if (!needShowUnreadMarker(message)) {
            view.setVisibility(View.GONE);
            return;
        }
        UserAccount user = MXCacheManager.getInstance().getCurrentUser();
        if (user == null || user.getCurrentIdentity() == null) {
            return;
        }

        if (message.isGroupMessageAllRead()) {
            view.setText(
                    context.getResources().getString(R.string.mx_messages_all_read));
            view.setTextColor(context.getResources().getColor(
                    R.color.mx_message_all_read_text_color));
            view.setVisibility(View.VISIBLE);
        } else {
            getMessageReceiptStatusFromCache(context, message, view);
        }
    }

    /**
     * Highlights the row whose message id matches the pending location id, and clears that id at
     * once so only the first bind flashes. The 1.0 to 1.0 alpha animation holds for 1500 ms, and
     * its end starts a 400 ms alpha animation from 1 to 0 on the view. Non-matching rows get a
     * transparent background, which removes a highlight left on the view.
     */
    protected void displayLocationView(View view, ConversationMessage chatMessage) {
        if (isReplyToConversation) { // 消息回复界面禁用。
            return;
        }
        if (view != null) {
            String localId =
                    MXUIEngine.getInstance().getChatManager().getLocationMessageId();
            if (!TextUtils.isEmpty(localId) && TextUtils.equals(localId,
                    String.valueOf(chatMessage.getId()))) {

                MXUIEngine.getInstance().getChatManager().setLocationMessageId(null);
                view.setBackgroundColor(view.getContext().getResources()
                        .getColor(R.color.mx_conversation_meesage_location_bg));
                AlphaAnimation animation = new AlphaAnimation(1.0f, 1.0f);
                animation.setDuration(1500);
                animation.setFillAfter(true);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
                        fadeOut.setDuration(400);
                        fadeOut.setFillAfter(true);
                        view.startAnimation(fadeOut);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                view.startAnimation(animation);
            } else {
                view.setBackgroundColor(
                        view.getContext().getResources()
                                .getColor(R.color.mx_transparent));
            }
        }
    }

    /**
     * Shows the new-message marker when the message asks for it. The time label is shown only for
     * messages in the normal sent state. Created_at is parsed as a long without a guard, so it
     * must be numeric, and position must be a valid index into messages.
     */
    protected void displayMessageDescriptHeader(LinearLayout view, int position,
            final List<ConversationMessage> messages) {
        RelativeLayout newReminderContainer =
                view.findViewById(R.id.mx_message_items_new_reminder);
        TextView timeTip = view.findViewById(R.id.message_time);

        final ConversationMessage message = messages.get(position);
        if (message.isNewMessageIconShown()) {
            newReminderContainer.setVisibility(View.VISIBLE);
        } else {
            newReminderContainer.setVisibility(View.GONE);
        }
        if (message.getMessageSendState() == ConversationMessage.MESSAGE_STATE_NORMAL) {
            long createDate = Long.parseLong(message.getCreated_at());
            // In secret chat the first row never shows a time and the second row always does. From
            // the third row on, the gap rule below applies.
            if (message.isSecretChat()) {
                //second message no notification
                if (position == 0) {
                    timeTip.setVisibility(View.GONE);
                } else if (position == 1) {
                    String pre = DateUtils2.formatTodayYesterday(timeTip.getContext(),
                            createDate);
                    timeTip.setText(pre);
                    timeTip.setVisibility(View.VISIBLE);
                } else {
                    long preDate = 0;
                    try {
                        preDate = Long.parseLong(messages.get(position - 1)
                                .getCreated_at());
                    } catch (Exception e) {
                        MXLog.e("mx_app_warning", e);
                    }
                    // This reads as (preDate != 0 && gap over 3 minutes) || isNeedTime. A previous
                    // time of 1,000,000 and a current time of 1,200,000 give a gap of 200,000 ms,
                    // which is more than 180,000, so the time shows. If the previous time fails to
                    // parse, preDate stays 0 and only isNeedTime can show it.
                    if (preDate != 0 && (createDate - preDate) > (3 * 60 * 1000)
                            || message.isNeedTime()) {
                        String pre = DateUtils2.formatTodayYesterday(timeTip.getContext(),
                                createDate);
                        timeTip.setText(pre);
                        timeTip.setVisibility(View.VISIBLE);
                    } else {
                        timeTip.setVisibility(View.GONE);
                    }
                }
            } else {
                // Outside secret chat the first row always shows its time; later rows use the same
                // 3-minute gap rule.
                if (position == 0) {
                    String pre = DateUtils2.formatTodayYesterday(timeTip.getContext(),
                            createDate);
                    timeTip.setText(pre);
                    timeTip.setVisibility(View.VISIBLE);
                } else {
                    long preDate = 0;
                    try {
                        preDate = Long.parseLong(messages.get(position - 1)
                                .getCreated_at());
                    } catch (Exception e) {
                        MXLog.e("mx_app_warning", e);
                    }
                    if (preDate != 0 && (createDate - preDate) > (3 * 60 * 1000)
                            || message.isNeedTime()) {
                        String pre = DateUtils2.formatTodayYesterday(timeTip.getContext(),
                                createDate);
                        timeTip.setText(pre);
                        timeTip.setVisibility(View.VISIBLE);
                    } else {
                        timeTip.setVisibility(View.GONE);
                    }
                }
            }
        } else {
            timeTip.setVisibility(View.GONE);
        }
    }

    @SuppressLint("CheckResult")
    protected void displayQuickReplyOptions(final Context context,
            final ConversationMessage message,
            View view, final int position) {
        // In the reply screen, deleted messages (status 4) hide both the replier list and the
        // options and return before any listener is set.
        if (isReplyToConversation && message.getStatus() == 4) { // 消息回复界面隐藏快捷回复列表与选项。
            final TextView messageQuickReplyPersonList =
                    view.findViewById(R.id.mx_message_quick_reply_person_list);
            final LinearLayout quickReplyOptions =
                    view.findViewById(R.id.mx_ll_quick_reply_options);
            messageQuickReplyPersonList.setVisibility(View.GONE);
            quickReplyOptions.setVisibility(View.GONE);
            return;
        }
        LinearLayout receiveTextQuickReplyContainer =
                view.findViewById(R.id.mx_receive_text_quick_container);
        if (receiveTextQuickReplyContainer == null) {
            return;
        }
        // Rows with no quick-reply container return; non-text messages hide the container. The
        // at-me check is made once and decides both container visibility and the options for
        // received messages.
        if (!ChatMessageUtils.isTextMessage(message)) {
            // 只有文字消息才展示快捷回复。
            receiveTextQuickReplyContainer.setVisibility(View.GONE);
            return;
        }
        boolean atMeMessage =
                ConversationMessageHelper.getInstance()
                        .isSomeoneAtMe(context,
                                message, false);
        final LinearLayout options = view.findViewById(R.id.mx_ll_quick_reply_options);
        final LinearLayout llQuickReplyContainer = view.findViewById(R.id.ll_quick_reply_container);
        final TextView tvQuickReplyAnswer = view.findViewById(R.id.mx_tv_quick_reply_answer);
        final View viewQuickReplyDiver = view.findViewById(R.id.mx_quick_reply_middle_diver);
        tvQuickReplyAnswer.setVisibility(isReplyToConversation ? View.GONE : View.VISIBLE);// 消息回复界面不显示回复。
        viewQuickReplyDiver.setVisibility(isReplyToConversation ? View.GONE : View.VISIBLE);// 消息回复界面不显示分割线。
        final TextView messageQuickReplyPersonList =
                view.findViewById(R.id.mx_message_quick_reply_person_list);
        final ChrysanthemumLoadingView quickReplyLoadingView =
                view.findViewById(R.id.clv_quick_reply_loading);
        // Only the first tap in each 1000 ms window gets through. It shows the spinner and posts
        // with quickReplyOption false. The Disposable is not kept, which is why CheckResult is
        // suppressed.
        RxObservable.clicks(
                llQuickReplyContainer)
                .throttleFirst(1000L, TimeUnit.MILLISECONDS)
                .subscribe(o -> {
                    quickReplyLoadingView.setVisibility(View.VISIBLE);
                    quickReplyLoadingView.start();
                    sendQuickReplyMessage(position, false);
                });
        // The answer button posts with quickReplyOption true, unless hideReplyView is set, in
        // which case it only shows a toast saying reply details are not supported.
        tvQuickReplyAnswer.setOnClickListener(answerView -> {
            if (hideReplyView) {
                String text = context.getResources().getString(R.string.mx_reply_details_not_support);
                WBSysUtils.toast(context,
                        text,
                        Toast.LENGTH_SHORT);
            } else {
                sendQuickReplyMessage(position, true);
            }
        });

        // Long press on the replier list goes through the View overload of handleLongClickEvent,
        // with the row position as its int argument.
        messageQuickReplyPersonList.setOnLongClickListener(v -> handleLongClickEvent(v, position, message));
        // The spinner follows the message's loading flag, so a rebind after the reply arrives
        // hides and stops it.
        if (message.isQuick_reply_loading()) {
            quickReplyLoadingView.setVisibility(View.VISIBLE);
        } else {
            quickReplyLoadingView.stop();
            quickReplyLoadingView.setVisibility(View.GONE);
        }
        // Own messages show the container only when there are replies and never show the options.
        // Received messages show the container when they mention the user or have replies. The
        // options appear only for mentions in a multi-user conversation.
        if (message.getCurrent_user_id() == message.getSender_id()) {
            // 本人发出的消息。
            boolean hasNoQuickReplyMessage =
                    ChatMessageUtils.hasNoReplies(message);
            receiveTextQuickReplyContainer.setVisibility(hasNoQuickReplyMessage ? View.GONE : View.VISIBLE);
            options.setVisibility(View.GONE);
            messageQuickReplyPersonList.setBackgroundResource(
                    R.drawable.bg_mx_quick_reply_person_list_right);
        } else {
            // 接收到的消息。
            boolean hasNoQuickReplyMessage = !atMeMessage && ChatMessageUtils.hasNoReplies(message);
            receiveTextQuickReplyContainer.setVisibility(hasNoQuickReplyMessage ? View.GONE : View.VISIBLE);
            options.setVisibility(View.GONE);
            messageQuickReplyPersonList.setBackgroundResource(
                    R.drawable.bg_mx_quick_reply_person_list_left);
            if (atMeMessage && isMutiUser()) {
                // 提及我的消息在群聊中才展示其他选项。
                options.setVisibility(View.VISIBLE);
            }
        }
        // The replier list is drawn only when replies exist; updateQuickReplyText needs a non-null
        // replies list.
        if (ChatMessageUtils.hasNoReplies(message)) {
            messageQuickReplyPersonList.setVisibility(View.GONE);
        } else {
            messageQuickReplyPersonList.setVisibility(View.VISIBLE);
            updateQuickReplyText(context, messageQuickReplyPersonList,
                    message);
        }
    }

    /**
     * Shows the reply count when it is above zero, the row is not on the reply screen and the send
     * did not fail. Tapping it opens the reply screen anchored on this message; on the reply
     * screen a tap is ignored.
     */
    protected void displayReplyToCount(TextView view, int position, final ConversationMessage message) {
        if (view != null) {
            if (message.getReplyMessagesCount() > 0 && !isReplyToConversation && message.getMessageSendState() != ConversationMessage.MESSAGE_STATE_FAIL) {
                view.setVisibility(View.VISIBLE);
                view.setText(
                        String.format(view.getContext().getString(R.string.mx_message_reply_count), message.getReplyMessagesCount()));
            } else {
                view.setVisibility(View.GONE);
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isReplyToConversation) return;
                    Context context = v.getContext();
                    int conversation_id = message.getConversation_id();
                    ConversationReplyToActivity.start(context, conversation_id, message, message.getMessage_id());
                }
            });
        }
    }

    /**
     * 引用回设，与展示
     */
    protected void displayReplyToMessage(final Context context,
            final ConversationMessage message, View view) {
        // The quoted message comes from JSON stored on this message, so that JSON is expected to
        // hold a message. When its sender is not cached the method returns before setting any
        // listener or text. Branch order matters: the revoked and deleted (status 4) checks come
        // before the media type checks, so a revoked image shows the revoked text. setReplyView
        // then shows at most one media container.
        final MXThemeSpannableTextView textView =
                view.findViewById(R.id.tv_item_message_reply_to_text);
        final ImageView imageView = view.findViewById(R.id.iv_item_message_reply_to_image);
        final ImageView gifcontent = view.findViewById(R.id.iv_item_message_reply_to_gif);
        final ImageView video = view.findViewById(R.id.video_cover);
        final ImageView fileImg = view.findViewById(R.id.iv_item_message_reply_to_file);
        final TextView fileName = view.findViewById(R.id.tv_item_message_reply_to_title);
        ConversationMessage replyMessage =
                JSON.parseObject(message.getReplyToMsgJson(), ConversationMessage.class);
        CachePerson cachePerson =
                MXPersonCacheHolder.getInstance().getCachePersonByID(context, replyMessage.getSender_id());
        if (cachePerson == null) {
            return;
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps on a quoted system message are ignored; any other tap opens the reply
                // screen on the quoted message id.
                if (replyMessage.isSystem()) return;
                ConversationReplyToActivity.start(context, replyMessage.getConversation_id(), message, replyMessage.getMessage_id());
            }
        });
        String name = cachePerson.getName() + ": ";
        if ("revoked_message".equals(replyMessage.getMessage_type())) {
            textView.setVisibility(View.VISIBLE);
            textView.setText(String.format(context.getResources().getString(R.string.mx_message_reply_to_revoked), name));
            setReplyView(view, false, false, false, false);
            textView.setMovementMethod(null);
            // The revoked and deleted branches install a layout listener that only removes itself,
            // so the truncation listener from the text branch is not used.
            textView.setOnLayoutListener(new SpannableTextView.OnLayoutListener() {
                @Override
                public void onViewLaidOut(TextView laidOutView) {
                    textView.removeOnLayoutListener(this);
                }
            });
        } else if (4 == replyMessage.getStatus()) {
            textView.setVisibility(View.VISIBLE);
            textView.setText(String.format(context.getResources().getString(R.string.mx_message_reply_to_deleted), name));
            setReplyView(view, false, false, false, false);
            textView.setMovementMethod(null);
            textView.setOnLayoutListener(new SpannableTextView.OnLayoutListener() {
                @Override
                public void onViewLaidOut(TextView laidOutView) {
                    textView.removeOnLayoutListener(this);
                }
            });
        } else if ("image".equals(replyMessage.getMessage_type())) {
            textView.setVisibility(View.VISIBLE);
            setReplyView(view, true, false, false, false);
            textView.setText(name);
            // Image and video thumbnails are requested at 35 by 35 dp, converted to pixels for
            // this screen.
            StoragePaths.displayThumbnail(context, replyMessage, imageView, new ImageLoadingListener.Impl() {
                @Override
                public void onLoadCompleted(ImageView imageView, Drawable drawable) {
                }

            }, WindowUtils.dip2px(context, 35.0f), WindowUtils.dip2px(context, 35.0f));
        } else if ("emoji_message".equals(replyMessage.getMessage_type())) {
            textView.setVisibility(View.VISIBLE);
            setReplyView(view, false, false, true, false);
            textView.setText(name);
            StoragePaths.displayEmoji(gifcontent, replyMessage, true, new ImageLoadingListener.Impl() {
                @Override
                public void onLoadCompleted(ImageView imageView, Drawable drawable) {
                }
            });
        } else if ("video".equals(replyMessage.getMessage_type())) {
            textView.setVisibility(View.VISIBLE);
            setReplyView(view, false, true, false, false);
            textView.setText(name);
            StoragePaths.displayThumbnail(context, replyMessage, video, new ImageLoadingListener.Impl() {
                @Override
                public void onLoadCompleted(ImageView imageView, Drawable drawable) {
                }

            }, WindowUtils.dip2px(context, 35.0f), WindowUtils.dip2px(context, 35.0f));
        } else if (ChatMessageUtils.isFileMessage(context, replyMessage, false, false)) {
            // File quotes hide the main text view and the file icon, and put the sender prefix and
            // the plain text into the file title.
            textView.setVisibility(View.GONE);
            setReplyView(view, false, false, false, true);
            fileName.setText(name.concat(MessageContentFactory.getInstance().getPlainText(
                    context, replyMessage)));
            fileImg.setVisibility(View.GONE);
        } else {
            textView.setVisibility(View.VISIBLE);
            setReplyView(view, false, false, false, false);
            // System messages are shown without the "name: " prefix.
            if (replyMessage.isSystem()) {
                textView.setText(MessageContentFactory.getInstance().getPlainText(context,
                        replyMessage));
            } else {
                textView.setText(name + MessageContentFactory.getInstance().getPlainText(context,
                        replyMessage));
            }
            textView.setMovementMethod(null);
            textView.setOnLayoutListener(new SpannableTextView.OnLayoutListener() {
                @Override
                public void onViewLaidOut(TextView laidOutView) {
                    int maxLine = laidOutView.getMaxLines();
                    if (laidOutView.getLineCount() > maxLine) {
                        Layout layout = laidOutView.getLayout();
                        CharSequence text = laidOutView.getText()
                                .subSequence(0,
                                        layout.getLineEnd(maxLine - 1) - 1);
                        laidOutView.setText(text);

                        String endString = "...";
                        laidOutView.append(endString);
                    }
                    textView.removeOnLayoutListener(this);
                }
            });
        }
    }

    /**
     * Loads the avatar with the shared options. A tap posts what 6 with the given user id as a
     * String. A null URL loads nothing and sets no listener, so any earlier listener on the view
     * remains.
     */
    protected void displayUserAvatar(ImageView userAvatar, String avatarUrl,
            final int current_user_id) {
        // Load avatar image/animation
        if (avatarUrl != null) {
            ImageLoader.getInstance().displayImage(avatarUrl, userAvatar, avatarOptions);

            userAvatar.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            if (viewEventHandler != null) {
                                Message msg =
                                        viewEventHandler.obtainMessage(6,
                                                String.valueOf(current_user_id));
                                viewEventHandler.sendMessage(msg);
                            }
                        }
                    });
        }
    }

    protected void displayUserName(TextView userName, String messageUserName) {
        // The name shows only for multi-user rows and only when it is non-empty; in every other
        // case a non-null view is hidden.
        if (isNeedSenderName && userName != null) {
            if (messageUserName != null && !"".equals(messageUserName)) {
                userName.setText(messageUserName);
                userName.setVisibility(View.VISIBLE);
            } else {
                userName.setVisibility(View.GONE);
            }
        } else if (userName != null) {
            userName.setVisibility(View.GONE);
        }
    }

    public int getDirect_to_user_id() {
        return direct_to_user_id;
    }

    /**
     * Builds the set of long-press options to hide. Composite messages are handed to the
     * child-based method. The rules below only add to the set and never remove, so a later rule
     * cannot bring an option back. From the second rule on, the message type is expected to be
     * non-null.
     */
    protected Set<OptionsItemBean> getDisableItems(Context context, ConversationMessage message) {
        Set<OptionsItemBean> disableItems = new HashSet<>();
        if (TextUtils.equals("composite_message", message.getMessage_type())) {
            return getCompositeMessageDisableItems(context, message);
        }
        // COPY is disabled unless the message is text or notice, is the app_shake plugin, or is a
        // card that ChatMessageUtils reports as copyable.
        if (message.getMessage_type() != null && (!message.getMessage_type()
                .equals("text_message") && !message.getMessage_type()
                .equals("notice_message") && !"app_shake".equals(message.getPluginKey())
                && !ChatMessageUtils.isCardCopyable(context, message))) {
            disableItems.add(OptionsItemBean.COPY);
        }
        if (message.getMessage_type()
                .equals("rich_content_message") || message.getMessage_type()
                .equals("notification") || message.getMessage_type()
                .equals("no_file")) {
            disableItems.add(OptionsItemBean.FORWARD);
            disableItems.add(OptionsItemBean.COLLECT);
            disableItems.add(OptionsItemBean.SAVE_TO_CLOUD_SAFE);
            disableItems.add(OptionsItemBean.MORE);
        }
        // SAVE_TO_NET_STORAGE stays only for doc, xls, ppt and emoji messages; every other type
        // disables it.
        if (message.getMessage_type()
                .equals("doc") || message.getMessage_type()
                .equals("xls") || message.getMessage_type()
                .equals("ppt") || "emoji_message".equals(message.getMessage_type())) {
            //do no thing ~
        } else {
            disableItems.add(OptionsItemBean.SAVE_TO_NET_STORAGE);
        }
        // REVOKE on other people's messages depends on isNeedShowRevokeOption. The user's own
        // messages keep it unless a later rule (failed send, notice, interact, unknown plugin,
        // card flags) removes it.
        if (message.getSender_id() != message.getCurrent_user_id() && !isNeedShowRevokeOption(
                context, message)) {
            disableItems.add(OptionsItemBean.REVOKE);

        }
        // Messages still sending or failed cannot be collected or saved to cloud safe; failed
        // messages also lose REVOKE below.
        if (message.getMessageSendState() != ConversationMessage.MESSAGE_STATE_NORMAL) {
            disableItems.add(OptionsItemBean.SAVE_TO_CLOUD_SAFE);
            disableItems.add(OptionsItemBean.COLLECT);
        }

        if (message.getMessageSendState() == ConversationMessage.MESSAGE_STATE_FAIL) {
            disableItems.add(OptionsItemBean.REVOKE);
        }
        if ("notice_message".equals(message.getMessage_type())) {
            disableItems.add(OptionsItemBean.REVOKE);
        }
        if ("interact_message".equals(message.getMessage_type())) {
            disableItems.add(OptionsItemBean.MORE);
            disableItems.add(OptionsItemBean.FORWARD);
            disableItems.add(OptionsItemBean.COPY);
            disableItems.add(OptionsItemBean.SAVE_TO_NET_STORAGE);
            disableItems.add(OptionsItemBean.REVOKE);
        }
        if ("plugin_message".equals(message.getMessage_type())
                && "mx_doc_view".equals(message.getPluginKey())) {
            disableItems.add(OptionsItemBean.FORWARD);
            disableItems.add(OptionsItemBean.COLLECT);
            disableItems.add(OptionsItemBean.SAVE_TO_CLOUD_SAFE);
        }
        if ("voice_file".equals(message.getMessage_type())) {
            disableItems.add(OptionsItemBean.FORWARD);
        }
        if ("emoji_message".equals(message.getMessage_type())) {
            disableItems.add(OptionsItemBean.SAVE_TO_CLOUD_SAFE);
            disableItems.add(OptionsItemBean.COLLECT);
        }

        // Plugin messages whose key is not in the known list lose forward, revoke, more, copy,
        // collect and cloud safe, leaving only options not named here.
        if (!isKnownMessagePluginKey(message.getPluginKey())
                && "plugin_message".equals(message.getMessage_type())) {
            disableItems.add(OptionsItemBean.FORWARD);
            disableItems.add(OptionsItemBean.REVOKE);
            disableItems.add(OptionsItemBean.MORE);
            disableItems.add(OptionsItemBean.COPY);
            disableItems.add(OptionsItemBean.COLLECT);
            disableItems.add(OptionsItemBean.SAVE_TO_CLOUD_SAFE);
        }

        if (disableDealLaterItem(message)) {
            disableItems.add(OptionsItemBean.DEAL_LATER);
        }
        if ("plugin_message".equals(message.getMessage_type())
                && "rich_message".equals(message.getPluginKey())) {
            disableItems.add(OptionsItemBean.COLLECT);
        }
        // Card messages are parsed. A card that fails to parse, or has no actions, disables most
        // options. A valid card disables each option whose action flag is false. For example,
        // forward true, collect false, revoke true and delayed false disable COLLECT and
        // DEAL_LATER. SAVE_TO_CLOUD_SAFE is disabled for every card.
        if ("card_message".equals(message.getMessage_type())) {
            CardMessageBody body =
                    CardMessageParser.getInstance().parse(context, message);
            if (body == null || body.getActionsBean() == null) { // 错误卡片消息，走默认流程。
                disableItems.add(OptionsItemBean.FORWARD);
                disableItems.add(OptionsItemBean.COLLECT);
                disableItems.add(OptionsItemBean.REVOKE);
                disableItems.add(OptionsItemBean.DEAL_LATER);
                disableItems.add(OptionsItemBean.SAVE_TO_CLOUD_SAFE);
                if (!ChatMessageUtils.isCardCopyable(context, message)) {
                    disableItems.add(OptionsItemBean.COPY);
                }
            } else { // 正常卡片消息，根据配置走流程。
                CardMessageBody.ActionsBean action =
                        body.getActionsBean();
                if (!action.forward) {
                    disableItems.add(OptionsItemBean.FORWARD);
                }
                if (!action.collect) {
                    disableItems.add(OptionsItemBean.COLLECT);
                }
                if (!action.revoke) {
                    disableItems.add(OptionsItemBean.REVOKE);
                }
                if (!action.delayed) {
                    disableItems.add(OptionsItemBean.DEAL_LATER);
                }
                disableItems.add(OptionsItemBean.SAVE_TO_CLOUD_SAFE);
                if (!ChatMessageUtils.isCardCopyable(context, message)) {
                    disableItems.add(OptionsItemBean.COPY);
                }
            }
        }
        return disableItems;
    }

    public int getPersonCountExcludeSent() {
        return personCountExcludeSent;
    }

    public View getPluginView(Context context, String pluginKey, MXChatPlugin plugin,
            String plugin_type, ConversationMessage message, int current_user_id) {
        // Only app_shake, meeting and rich_message get the message-aware plugin view, with the
        // message and current user. Other keys get a view built from the type and message id
        // alone. pluginKey must be non-null.
        if (pluginKey.equals("app_shake") || pluginKey.equals("meeting")
                || pluginKey.equals("rich_message")) {
            return plugin.getPluginMessageView(context, plugin_type, message.getMessage_id(),
                    message, current_user_id);
        } else {
            return plugin.getPluginView(context, plugin_type, message.getMessage_id());
        }
    }

    protected void handelUpComingEvent(Context context, int user_id,
            final ConversationMessage message,
            boolean isUpComing) {

        // Posts what 201 when isUpComing is true and 211 otherwise, with the user id in arg1 and
        // the message as obj. Message.obtain gives no target, and sendMessage sets it to this
        // handler.
        if (viewEventHandler != null) {
            Message msg = Message.obtain();
            if (isUpComing) {
                msg.what = 201;
            } else {
                msg.what = 211;
            }
            msg.arg1 = user_id;
            msg.obj = message;
            viewEventHandler.sendMessage(msg);
        }
    }

    /**
     * In multi-user rows the name becomes "@" plus the name plus the at-suffix string; other rows
     * send the bare name. The event posts what 7 with the user id in arg1. It returns true only
     * when posted, so a long-click listener consumes the event only then.
     */
    protected boolean handleAtEvent(Context context, String user_name, int user_id) {
        if (user_name != null && !"".equals(user_name)) {
            if (viewEventHandler != null) {
                if (isMutiUser()) {
                    user_name = "@" + user_name + context.getString(
                            R.string.mx_conversation_person_at_me);
                }
                Message msg = viewEventHandler.obtainMessage(7, user_name);
                msg.arg1 = user_id;
                viewEventHandler.sendMessage(msg);
                return true;
            }
        }
        return false;
    }

    protected void handleEndEllipsize(final SpannableTextView itemTextView) {
        // The built-in ellipsis is turned off so the manual truncation below decides the cut. The
        // pre-draw listener runs once, removes itself and returns true so the current frame still
        // draws.
        itemTextView.setEllipsize(null);
        itemTextView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                int maxLine = itemTextView.getMaxLines();
                if (itemTextView.getLineCount() > maxLine) {
                    Layout layout = itemTextView.getLayout();
                    CharSequence text = itemTextView.getText()
                            .subSequence(0, layout.getLineEnd(maxLine - 1) - 1);

                    itemTextView.setText(text);

                    String endString = "...";//省略字符
                    itemTextView.append(endString);
                }

                itemTextView.getViewTreeObserver().removeOnPreDrawListener(this);
                return true;
            }
        });
    }

    /**
     * Posts what 15 with the file id as a String, the user id in arg1 and the message id in arg2.
     * Returns false when there is no handler.
     */
    protected boolean handleFileClickEvent(int file_id, int user_id, int messageID) {
        if (viewEventHandler != null) {
            Message msg =
                    viewEventHandler.obtainMessage(15, String.valueOf(
                            file_id));
            msg.arg1 = user_id;
            msg.arg2 = messageID;
            viewEventHandler.sendMessage(msg);
            return true;
        }
        return false;
    }

    /**
     * Uses isTopDetailConversation as the cancelReplyDisplay value; replyClick passes true
     * explicitly.
     */
    protected void handleImageDetailEvent(ConversationMessage message) {
        this.handleImageDetailEvent(message, isTopDetailConversation);
    }

    /**
     * Configures the download and cloud-transfer buttons for a local file message. Both features
     * off hides the whole operation area; each disabled feature hides its own button. A download
     * in progress shows continue or stop, with progress shown while it runs. Otherwise the button
     * shows view when a local file exists and download when it does not.
     */
    public void handleLocalFileView(Context context, ConversationMessage message,
            boolean multiUser) {
        if (operationBtnLayout != null && downloadBtn != null
                && transCloudBtn != null) {//引用界面 会空指针
            if (message == null) {
                return;
            }

            boolean downloadEnable =
                    MXUIEngine.getInstance().getChatManager().isFileDownloadEnabled();
            boolean cloudDocEnable = MXFeatureEngine.getInstance(context).isCloudDocEnable();
            if (!downloadEnable && !cloudDocEnable) {
                operationLayout.setVisibility(View.GONE);
                return;
            } else {
                operationLayout.setVisibility(View.VISIBLE);
            }

            final int current_user_id = message.getCurrent_user_id();
            final int file_id = message.getFile_id();
            String file_id_Str = String.valueOf(file_id);
            if (!cloudDocEnable) {
                transCloudBtn.setVisibility(View.GONE);
            }
            transCloudBtn.setText(R.string.mx_chat_local_file_trans_cloud_doc);

            // Builds a launchApp URL from the cloud doc app id and folder-select path, puts this
            // file and conversation into the extra params and launches it as a page.
            transCloudBtn.setOnClickListener(view -> {
                String cloudAppId = CloudDocHelper.getInstance().getDocAppId();
                String urlWithParams = "launchApp://" + cloudAppId + CloudDocHelper.getInstance().getFolderSelectPath();
                final NativeOperation operation = new NativeOperation();
                operation.getExtParamMap().put("local_file_id", String.valueOf(file_id));
                operation.getExtParamMap().put("conversation_id", String.valueOf(message.getConversation_id()));
                operation.getExtParamMap().put("open_action", "local_file_trans_to_cloud");
                operation.getExtParamMap().put("mxLayout", "0");
                operation.getExtParamMap().put("OpenMode", "page");
                operation.construct(urlWithParams);
                UrlAppLaunchHelper.getInstance().launchAnyUrl(context, operation, urlWithParams, null, false);
            });

            if (!downloadEnable) {
                downloadBtn.setVisibility(View.GONE);
            }

            boolean isDownloading = MXChatFileOperationHelper.getInstance()
                    .isDownLoadFile(current_user_id, file_id_Str);

            operationBtnLayout.setVisibility(View.VISIBLE);
            downloadProgress.setVisibility(View.GONE);

            if (isDownloading) {
                boolean isStopped = MXChatFileOperationHelper.getInstance()
                        .isDownLoadStopFile(current_user_id, file_id_Str);
                if (isStopped) {
                    downloadBtn.setText(R.string.mx_button_continue_download);
                } else {
                    downloadProgress.setVisibility(View.VISIBLE);
                    downloadBtn.setText(R.string.mx_button_stop_download);

                    Double d = MXChatFileOperationHelper.getInstance()
                            .getDownLoadingFileProgress(current_user_id, file_id_Str);
                    if (d != null) {
                        // The stored progress is a Double and is truncated when drawn, so 42.7
                        // shows as 42.
                        downloadProgress.setProgress((int) (double) d);
                    }
                }
                // The tag marks that the pause/resume listener has been attached to this button,
                // so later binds of the same message do not attach another. The tag holds the
                // message it was attached for.
                if (downloadBtn.getTag() != message) {
                    downloadBtn.setOnClickListener(view -> {
                        boolean stopped = MXChatFileOperationHelper.getInstance()
                                .isDownLoadStopFile(current_user_id, file_id_Str);
                        // Toggles with each tap. A stopped download restarts and its stop mark is
                        // cleared. A running one is cancelled by its download URL and marked
                        // stopped, so the next bind shows continue.
                        if (stopped) {
                            downLoadFile(context, message, multiUser);
                            downloadBtn.setText(R.string.mx_button_stop_download);
                            MXChatFileOperationHelper.getInstance()
                                    .removeDownLoadStopFile(current_user_id, file_id_Str);
                        } else {
                            String url = message.getDownload_url();
                            DownloadManager.getInstance(context).cancelDownload2(url);

                            MXChatFileOperationHelper.getInstance()
                                    .addDownLoadStopFile(current_user_id, file_id_Str);
                            downloadBtn.setText(R.string.mx_button_continue_download);
                        }
                    });

                    downloadBtn.setTag(message);
                }
            } else {
                downloadProgress.setVisibility(View.GONE);
                boolean file_exist = TextUtils.isEmpty(
                        FileUtils2.getDownloadedFilePath(context,
                                message.getCurrent_user_id(),
                                file_id_Str,
                                message.getDownload_url()))
                        ? false : true;

                if (!TextUtils.isEmpty(message.getDownload_url())
                        && message.getDownload_url().startsWith("file://") || file_exist) {
                    downloadBtn.setText(R.string.mx_chat_file_look);
                } else {
                    downloadBtn.setText(R.string.mx_ask_file_download);
                }
                // Clearing the tag lets a later in-progress bind attach the pause and resume
                // listener again. Tapping either label starts downLoadFile.
                downloadBtn.setTag(null);
                downloadBtn.setOnClickListener(view -> {
                    downLoadFile(context, message, multiUser);
                });
            }
        }
    }

    /**
     * Posts what 5 with the user id as a String and no Bundle, so the menu gets no view bounds or
     * disabled items.
     */
    protected boolean handleLongClickEvent(int user_id) {
        if (viewEventHandler != null) {
            Message msg = viewEventHandler.obtainMessage(5,
                    String.valueOf(user_id));
            viewEventHandler.sendMessage(msg);
            return true;
        }
        return false;
    }

    protected void handleTopicClickEvent(Context context, int messageId,
            final ConversationMessage message
    ) {
        // The int messageId is boxed because there is no (int, int) overload of obtainMessage, so
        // obj arrives as an Integer. The context and message parameters are not used.
        if (viewEventHandler != null) {
            Message msg =
                    viewEventHandler.obtainMessage(17, messageId);
            viewEventHandler.sendMessage(msg);
        }
    }

    /**
     * 是否具有待办权限。
     */
    public boolean hasUpComingAuthority() {
        return hasUpComingAuthority;
    }

    public boolean isGroupCreator() {
        return isGroupCreator;
    }

    public boolean isHideReplyView() {
        return hideReplyView;
    }

    public boolean isLargeConversation() {
        return isLargeConversation;
    }

    /**
     * 是否为多人会话。
     */
    public boolean isMutiUser() {
        // There is no separate multi-user field; this returns isNeedSenderName, set through
        // setNeedSenderName.
        return isNeedSenderName;
    }

    public boolean isOCUConversation() {
        return isOCUConversation;
    }

    public boolean isTopDetailConversation() {
        return isTopDetailConversation;
    }

    protected void longClickSenderUserName(final Context context, View view, final CachePerson cachePerson,
            boolean isShowRealName,
            TextView userName) {
        // With a cached, named person, the name is shown when requested and a long press posts an
        // @ event for that person. Otherwise the view keeps any earlier long-click listener.
        if (cachePerson != null && !TextUtils.isEmpty(cachePerson.getName())) {
            if (isShowRealName) {
                displayUserName(userName, cachePerson.getName());
            }
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return handleAtEvent(context, cachePerson.getName(),
                            cachePerson.getPersonID());
                }
            });
        }
    }

    public void markMultiConversationMessage(Context context, ConversationMessage message) {
        ChatController.getInstance().markReadMultiConversationMessage(context, message,
                isLargeConversation(), null);
    }

    protected void onImageButtonCreated(ImageButton imageButton) {
        // The checked icon is mutated before tinting so the theme colour does not change other
        // users of the same drawable. States are added with the selected state first and the
        // wildcard last, because StateListDrawable uses the first state that matches.
        Drawable normalDrawable =
                imageButton.getResources().getDrawable(R.drawable.mx_icon_forwardmsg_normal);
        Drawable checkDrawable =
                imageButton.getResources().getDrawable(R.drawable.mx_icon_forwardmsg_checked);
        if (checkDrawable != null) {
            checkDrawable.mutate()
                    .setColorFilter(ThemeUtils.currentColor(imageButton.getContext()),
                            PorterDuff.Mode.SRC_IN);
        }

        StateListDrawable drawable = new StateListDrawable();

        drawable.addState(
                new int[]{android.R.attr.state_selected},
                checkDrawable);
        drawable.addState(StateSet.WILD_CARD, normalDrawable);

        imageButton.setImageDrawable(drawable);
        imageButton.setBackground(null);
    }

    /**
     * Opens a message tapped on the reply screen according to its type, and marks it read on most
     * paths. Images and emoji open the detail view with cancelReplyDisplay true. Video, share
     * links and combined forwards open their own screens. Graph messages open only when cached as
     * cloud_file. Unhandled types open the reply screen without marking read.
     */
    protected void replyClick(Context context, ConversationMessage pMessage, ConversationMessage msg) {
        UserAccount user = MXCacheManager.getInstance().getCurrentUser();
        if (user == null || user.getCurrentIdentity() == null) {
            return;
        }
        if ("image".equals(msg.getMessage_type()) || "emoji_message".equals(msg.getMessage_type())) {
            handleImageDetailEvent(msg, true);
            markRead(context, msg);
        } else if ("video".equals(msg.getMessage_type())) {
            ChatMessageUtils.openMediaMessageWithId(context
                    , ChatDatabase.getInstance(context).queryConversation(msg.getConversation_id()), msg);
            markRead(context, msg);
        } else if ("graph_message".equals(msg.getMessage_type())) {
            String graphType = MessageGraphCache.getInstance().getGraphType(msg);
            MXChatMessageGraph messageGraph = msg.getMessageGraph();
            if (messageGraph != null
                    && TextUtils.equals(graphType, "cloud_file")) {
                ChatController.getInstance().openGraphMessage(context, messageGraph,
                        msg.getConversation_id(), isMutiUser());
                markRead(context, msg);
            }
        } else if ("plugin_message".equals(msg.getMessage_type())) {
            // Plugin bodies are JSON with "key" and "data". A body that fails to parse, or a
            // plugin not registered with the chat manager, returns without marking read.
            JSONObject obj = null;
            JSONObject jsonObject = null;
            try {
                jsonObject = JSON.parseObject(msg.getBody_text());
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (jsonObject == null) {
                return;
            }
            String pluginkey = jsonObject.getString("key");
            String body = jsonObject.getString("data");
            MXChatPlugin plugin =
                    MXUIEngine.getInstance().getChatManager().getChatPlugin(pluginkey);
            if (plugin == null) {
                return; // 忽略未知插件消息。
            }
            String pluginInnerKey = plugin.getKey();
            if ("contact_card".equals(pluginInnerKey)) {
                JSONObject cardObject = JSON.parseObject(body);
                if (cardObject != null) {
                    String businessCardType = cardObject.getString("businessCardType");
                    // A contact card without businessCardType goes to add-or-dial. Otherwise
                    // personID opens that profile; a non-numeric id makes Integer.parseInt throw
                    // NumberFormatException.
                    if (TextUtils.isEmpty(businessCardType)) {
                        WBSysUtils.addPhoneToContactOrDial(context, cardObject);
                    } else {
                        String personId = cardObject.getString("personID");
                        if (!TextUtils.isEmpty(personId)) {
                            WBSysUtils.viewPersonInfo(context, Integer.parseInt(personId));
                        }
                    }
                }
            } else if ("mx_location".equals(pluginInnerKey)) {
                // A location opens only when the plugin has no name string, its name resource
                // matches the map location string and the data parses as JSON. The body is then
                // parsed again and its data opened.
                if (TextUtils.isEmpty(plugin.getName())
                        && plugin.getNameResStringID() != 0
                        && context.getString(plugin.getNameResStringID())
                        .equals(context.getString(R.string.mx_map_location))
                        && body != null
                        && JSON.parseObject(body) != null) {
                    try {
                        obj = JSON.parseObject(msg.getBody_text());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (obj == null) {
                        return;
                    }

                    ChatMessageUtils.openLocationMessage(context, obj.getString("data"),
                            msg.getMessage_id());
                }
            } else {
                // Any other known plugin opens the reply screen on this message; all plugin paths
                // that reach this point then mark the message read.
                ConversationReplyToActivity.start(context, msg.getConversation_id(), pMessage, msg.getMessage_id());
            }
            markRead(context, msg);
        } else if ("forward_message".equals(msg.getMessage_type())) {
            ChatMessageUtils.openCombineForwardDetail(context, msg, msg.getConversation_id());
            markRead(context, msg);
        } else if ("share_link".equals(msg.getMessage_type())) {
            ChatMessageUtils.openShareLink(context, ChatDatabase.getInstance(context).queryConversation(msg.getConversation_id()), msg);
            markRead(context, msg);
        } else {
            ConversationReplyToActivity.start(context, msg.getConversation_id(), pMessage, msg.getMessage_id());
        }
    }

    /**
     * Returns early when the chat manager reports isNotDelSecretMsgByLocal. Otherwise the view is
     * shown and registered for updates, the remaining time is drawn and the countdown starts.
     * Remaining milliseconds become whole seconds. For example, 125000 shows 2' then 5", 120000
     * shows 2' and 45000 shows 45". A result of -1 leaves the text as it was.
     */
    protected void secretChatTimeStart(Context context, ConversationMessage conversationMessage,
            TextView view) {
        if (MXUIEngine.getInstance().getChatManager().isNotDelSecretMsgByLocal()) {
            return;
        }
        view.setVisibility(View.VISIBLE);
        int messageID = conversationMessage.getMessage_id();
        ViewUpdateManager.getInstance().startUpdate(messageID, view);
        long time = SecretMessageTimer.getInstance().getRemainingTime(messageID);
        if (time != -1) {
            time = time / 1000;
            StringBuilder timeText = new StringBuilder();
            if (time >= 60) {
                timeText.append((time / 60));
                timeText.append("'");
                long seconds = time % 60;
                if (seconds != 0) {
                    timeText.append(seconds);
                    timeText.append("\"");
                }
            } else {
                timeText.append(time);
                timeText.append("\"");
            }
            view.setText(timeText);
        }
        SecretMessageTimer.getInstance().startCountdown(context, conversationMessage);
    }

    /**
     * Counterpart of secretChatTimeStart: unregisters the view from updates and hides it.
     */
    protected void secretChatTimeStop(ConversationMessage conversationMessage, TextView view) {
        ViewUpdateManager.getInstance().stopUpdate(conversationMessage.getMessage_id(), view);
        view.setVisibility(View.GONE);
    }

    public void setDirect_to_user_id(int direct_to_user_id) {
        this.direct_to_user_id = direct_to_user_id;
    }

    public void setGroupCreator(boolean isGroupCreator) {
        this.isGroupCreator = isGroupCreator;
    }

    public void setHasUpComingAuthority(boolean hasUpAuthority) {
        this.hasUpComingAuthority = hasUpAuthority;
    }

    public void setHideReplyView(boolean hideReplyView) {
        this.hideReplyView = hideReplyView;
    }

    /**
     * Has an empty body here; subclasses override it.
     */
    public void setImgbtnView(Boolean periodShowSelect, Boolean isSelected) {
    }

    public void setLargeConversation(boolean isLargeConversation) {
        this.isLargeConversation = isLargeConversation;
    }

    public void setNeedSenderName(boolean isNeedSenderName) {
        this.isNeedSenderName = isNeedSenderName;
    }

    public void setOCUConversation(boolean ocuConversation) {
        isOCUConversation = ocuConversation;
    }

    public void setOnSelectedListener(SelectedListener listener) {
        this.mOnselectedListener = listener;
    }

    public void setPersonCountExcludeSent(int personCountExcludeSent) {
        this.personCountExcludeSent = personCountExcludeSent;
    }

    public void setPreviewUI(boolean isPreviewUI) {
        this.isPreviewUI = isPreviewUI;
    }

    public void setReplyToConversation(boolean replyToConversation) {
        isReplyToConversation = replyToConversation;
    }

    /**
     * All four containers must exist in the given view. At most one is shown per call; passing all
     * false hides them all.
     */
    protected void setReplyView(View view, boolean isImag, boolean isVideo, boolean isGif,
            boolean isFileType) {
        FrameLayout imagFrameLayout = view.findViewById(R.id.fl_message_image);
        FrameLayout videoFrameLayout = view.findViewById(R.id.fl_message_video);
        LinearLayout gifFrameLyaout = view.findViewById(R.id.gifContainer);
        LinearLayout fileFrameLyaout = view.findViewById(R.id.ll_message_file);
        imagFrameLayout.setVisibility(isImag ? View.VISIBLE : View.GONE);
        videoFrameLayout.setVisibility(isVideo ? View.VISIBLE : View.GONE);
        gifFrameLyaout.setVisibility(isGif ? View.VISIBLE : View.GONE);
        fileFrameLyaout.setVisibility(isFileType ? View.VISIBLE : View.GONE);
    }

    protected void setSelectedView(View imgbtn, View bottomView, Boolean isSelected) {
        // The Boolean is unboxed, so null throws NullPointerException; both views are shown or
        // hidden together.
        if (isSelected) {
            imgbtn.setVisibility(View.VISIBLE);
            bottomView.setVisibility(View.VISIBLE);
        } else {
            imgbtn.setVisibility(View.GONE);
            bottomView.setVisibility(View.GONE);
        }
    }

    public void setTopDetailConversation(boolean topDetailConversation) {
        isTopDetailConversation = topDetailConversation;
    }

    public void setViewEventHandler(Handler viewEventHandler) {
        this.viewEventHandler = viewEventHandler;
    }

    public void setVoiceViewLength(Context context, ConversationMessage message,
            View voiceCntent) {
        int defaultMinWidth =
                context.getResources().getDimensionPixelSize(R.dimen.mx_conversation_voice_content_min_width);
        int defaultMaxWidth =
                context.getResources().getDimensionPixelSize(R.dimen.mx_conversation_voice_content_max_width);
        // Width grows linearly from min at 5 seconds to max at 60 seconds, because the span is
        // split into 55 steps. Durations under 5 use min, and anything past 60 is clamped to max.
        // For example, min 80 and max 190 give k = 2, so 20 seconds gives 80 + 15 * 2 = 110 px.
        float k = (defaultMaxWidth - defaultMinWidth) / 55f;
        // 设置语音显示的宽度
        ViewGroup.LayoutParams layoutParams = voiceCntent.getLayoutParams();
        if (message.getDuration() < 5) {
            layoutParams.width = defaultMinWidth;
        } else {
            float weihtf = (message.getDuration() - 5) * k + defaultMinWidth;
            layoutParams.width = (int) weihtf;
        }
        if (layoutParams.width > defaultMaxWidth) {
            layoutParams.width = defaultMaxWidth;
        }
        voiceCntent.setLayoutParams(layoutParams);
    }

    protected void showCloudGraphMessage(Context context, MXChatMessageGraph graph,
            TextView itemTextWithoutUrl, TextView fileType, ImageView auxiliary_device) {
        // A null graph leaves the views untouched. The icon URL is made absolute before loading,
        // and an empty description hides its label.
        if (graph != null) {
            // 标题
            itemTextWithoutUrl.setText(graph.getTitle());
            String iconUrl = graph.getImage_url();
            ImageLoader.getInstance()
                    .displayImage(ImageUtil.toAbsoluteUrl(iconUrl), auxiliary_device);
            String content = graph.getDescription();

            if (TextUtils.isEmpty(content)) {
                fileType.setVisibility(View.GONE);
            } else {
                fileType.setVisibility(View.VISIBLE);
                fileType.setText(content);
            }
        }
    }

    /**
     * Ornament variant of the avatar binder: the view loads both images itself, and a tap posts
     * the same what 6 event with the user id.
     */
    protected void displayUserAvatar(MXAvatarOrnamentImageView userAvatar, String avatarUrl,
            String ornamentUrl,
            final int current_user_id) {
        if (avatarUrl != null) {
            userAvatar.init(avatarUrl, ornamentUrl);
            userAvatar.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            if (viewEventHandler != null) {
                                Message msg =
                                        viewEventHandler.obtainMessage(6,
                                                String.valueOf(current_user_id));
                                viewEventHandler.sendMessage(msg);
                            }
                        }
                    });
        }
    }

    /**
     * Posts what 3 with the message as obj and arg1 set to 1 when cancelReplyDisplay is true and 0
     * when it is false.
     */
    protected void handleImageDetailEvent(ConversationMessage message,
            boolean cancelReplyDisplay) {
        if (viewEventHandler != null) {
            Message msg = viewEventHandler.obtainMessage(3, message);
            msg.arg1 = cancelReplyDisplay ? 1 : 0;
            viewEventHandler.sendMessage(msg);
        }
    }

    /**
     * viewEventHandler must be non-null here; only the View overload checks it. The screen bounds
     * travel inside the bundle, which is always attached; disabled items are added to it only
     * when at least one item is disabled.
     */
    protected boolean handleLongClickEvent(Context context, int[] viewBounds, int user_id,
            final ConversationMessage message) {
        Bundle bundle = new Bundle();
        bundle.putIntArray("viewBounds", viewBounds);

        Message msg =
                viewEventHandler.obtainMessage(5, String.valueOf(user_id));
        // The set is copied into a HashSet because putSerializable needs a Serializable, and
        // getDisableItems only promises a Set.
        Set<OptionsItemBean> disableItems = getDisableItems(context, message);
        if (disableItems != null && !disableItems.isEmpty()) {
            HashSet<OptionsItemBean> itemBeanHashSet = new HashSet<>(disableItems);
            bundle.putSerializable("disableItems", itemBeanHashSet);
        }
        msg.setData(bundle);
        viewEventHandler.sendMessage(msg);
        return true;

    }

    /**
     * Deleted messages (status 4) on the reply screen return false. Otherwise the view's screen
     * bounds are packed as [x, y, width, height]. A view at (0, 640) sized 1080 by 200 gives [0,
     * 640, 1080, 200], and the Context overload then posts them.
     */
    protected boolean handleLongClickEvent(View view, int user_id,
            final ConversationMessage message) {
        if (isReplyToConversation && message.getStatus() == 4) { // 消息回复界面禁用长按操作
            return false;
        }
        if (viewEventHandler != null) {
            int[] viewBounds = new int[4];
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            Context context = view.getContext();
            viewBounds[0] = location[0];
            viewBounds[1] = location[1];
            viewBounds[2] = view.getWidth();
            viewBounds[3] = view.getHeight();
            return handleLongClickEvent(context, viewBounds, user_id, message);
        }
        return false;
    }

    /**
     * Selection callback kept in the protected mOnselectedListener field by setOnSelectedListener,
     * for subclasses to call.
     */
    public interface SelectedListener {
        void onSelected(Boolean isSelected);
    }
}
