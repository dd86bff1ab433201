/*
 * Coordinates chat work for the current user through one lazily built singleton. It builds local
 * messages (plugin, card, screenshot notice and secret-chat tip), stores them in ChatDatabase and
 * MessageCache, and updates each conversation's last message and state. It sends URLs found in
 * chat content to a native handler, a plugin launcher or the in-app web page, with an optional
 * password step for OCU apps. Paged history sync methods refuse the main thread and call
 * themselves again while the synchronizer reports more data. Other members handle system and
 * inform messages, reconcile quick-app lists and offer the newest screenshot as a popup. The
 * cached currentUserID and two Throttle instances are the shared state behind list refreshes and
 * notifications.
 */
package com.welbefen.kit.ui.chat.internal;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.WorkerThread;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXConstants;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.ErrorHandler;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.ChatMessage;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.internal.App2AppBlankActivity;
import com.welbefen.kit.api.internal.NativeOperation;
import com.welbefen.kit.api.internal.NativeOperationInvoker;
import com.welbefen.kit.core.concurrent.ThreadPoolManager;
import com.welbefen.kit.internal.common.bean.ChatFileWrap;
import com.welbefen.kit.internal.common.bean.GalleryItem;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.WBNetWorkPreferences;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.im.CardMessageBody;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationDecorate;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.bean.im.ConversationMessageReadInfo;
import com.welbefen.kit.internal.common.bean.im.ConversationOCUOwner;
import com.welbefen.kit.internal.common.bean.im.ConversationOcuInfo;
import com.welbefen.kit.internal.common.bean.im.InformMessageCache;
import com.welbefen.kit.internal.common.bean.im.LastCardFAQMessageInfo;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.cache.MXPersonCacheHolder;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.preference.cipher.MXSharePreferenceEngine;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.MXInterface;
import com.welbefen.kit.internal.core.MXMethod;
import com.welbefen.kit.internal.core.service.AppCenterService;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.internal.im.ConversationRecentImagePreviewActivity;
import com.welbefen.kit.internal.im.bean.ChatUpComing;
import com.welbefen.kit.internal.im.bean.MXChatMessageGraph;
import com.welbefen.kit.internal.im.bean.MXChatQuickApp;
import com.welbefen.kit.internal.screenlock.PasswordEntryHelper;
import com.welbefen.kit.internal.screenlock.SystemSettingGesturePasswordActivity;
import com.welbefen.kit.plugin.web.MXWebActivity;
import com.welbefen.kit.ui.appcenter.AppCenterManager;
import com.welbefen.kit.ui.appcenter.MXTabWebActivity;
import com.welbefen.kit.ui.appcenter.internal.AppCenterController;
import com.welbefen.kit.ui.appcenter.internal.UrlAppLaunchHelper;
import com.welbefen.kit.ui.chat.MXChatPluginMessge;
import com.welbefen.kit.ui.widget.MXDialog;
import com.welbefen.kit.utils.Throttle;
import com.welbefen.kit.utils.ThrottleTask;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.cordova.CallbackContext;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import io.reactivex.Observable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import unnamed.ChatMessageUtils;
import unnamed.ImageUtil;
import unnamed.CloudDocHelper;
import unnamed.ConversationSynchronizer;
import unnamed.MXHttpClient;
import unnamed.ChatSettings;
import unnamed.ConversationParser;
import unnamed.StringUtils2;
import unnamed.UserService;
import unnamed.ConversationService;
import unnamed.ConversationMessageSender;
import unnamed.DateUtils2;
import unnamed.GraphMessageSender;
import unnamed.MessageCache;
import unnamed.ChatCacheManager;
import unnamed.CardMessageSynchronizer;
import unnamed.ChatDatabase;
import unnamed.ContentPopupWindow;
import unnamed.RequestBuilder2;
import unnamed.ActivityUtils;
import unnamed.CacheEngine;
import unnamed.CardMessageParser;

/**
 * Holds almost no per-call state: most methods read the current user from MXCacheManager each
 * time, while a few read the cached currentUserID field instead.
 */
public class ChatController {

    /**
     * -999 means no identity is known yet. The constructor fills this field, and
     * fixCustomConversationUserId refreshes it. Methods that read it (read status, screenshot
     * messages, OCU owner lookup, reply updates) use the identity from the last refresh, not the
     * live one.
     */
    private int                   currentUserID      = -999;
    /**
     * Passed every refreshChatList task, so the list refresh and its broadcast go through this
     * throttle rather than running once per call.
     */
    private Throttle              messageThrottle    = new Throttle(1, 1000, 800, true);
    /**
     * Passed every onChatNotify task; notification callbacks reach the app listener only through
     * this throttle.
     */
    private Throttle              notifyThrottle     = new Throttle(0, 0, 1000, true);
    /**
     * A single slot: setting a new listener replaces the previous one, and null turns
     * addConversationEditContent into a no-op.
     */
    private MessageTextEditListener messageTextEditListener;

    /**
     * Shared instance, used only by sendScreenShotMessage; the other methods that need a
     * ConversationService build a new one on each call.
     */
    private ConversationService   conversationService = new ConversationService();

    /**
     * Callback that addConversationEditContent fires with the type and id it receives, unchanged.
     */
    public interface MessageTextEditListener {

        void onEdit(String type, String id);
    }

    /**
     * Holder idiom: the JVM initializes this nested class once, on the first getInstance call, so
     * exactly one ChatController is ever built and no explicit locking is needed.
     */
    private static class ChatControllerInstanceProvider {

        static ChatController instance = new ChatController();
    }

    public static ChatController getInstance() {

        return ChatControllerInstanceProvider.instance;
    }

    /**
     * Runs once, when the holder class is initialized. If no user or identity is cached at that
     * moment, currentUserID stays -999 until fixCustomConversationUserId runs.
     */
    private ChatController() {

        UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();

        if (currentUser != null && currentUser.getCurrentIdentity() != null) {
            currentUserID = MXCacheManager.getInstance().getCurrentUser()
                    .getCurrentIdentity().getId();
        }
    }

    /**
     * Writes the read flag for the message row that belongs to the cached currentUserID, not to
     * the identity that is live at call time.
     */
    public void updateChatMessageReadStatus(Context context, int messageId,
                                            boolean isReaded) {

        ChatDatabase.getInstance(context).updateMessageFlag(isReaded,
                messageId, currentUserID);

    }

    public void setMessageTextEditListener(
            MessageTextEditListener messageTextEditListener) {

        this.messageTextEditListener = messageTextEditListener;
    }

    public MessageTextEditListener getMessageTextEditListener() {

        return messageTextEditListener;
    }

    /**
     * Forwards type and id to the registered edit listener; with no listener the call does
     * nothing.
     */
    public void addConversationEditContent(Context context, String type, String id) {

        if (messageTextEditListener != null) {
            messageTextEditListener.onEdit(type, id);
        }
    }

    /**
     * Only state 2 moves to 3. The change is made on the passed object and then persisted; every
     * other state is left untouched and nothing is written.
     */
    public void updateCurrentConversationState(ChatDatabase database,
                                               Conversation conversation) {
        if (conversation.getState() == 2) {
            conversation.setState(3);
            database.updateConversationState(conversation);
        }
    }

    /**
     * Reads the newest stored message of the conversation and copies it into the conversation row
     * as its last message. If the conversation has no stored message, the row is left as it is.
     * The parameter hides the field of the same name.
     */
    public void updateConversationLastMessageByConversationID(Context context,
                                                              int conversationID, int currentUserID) {
        ChatDatabase database = ChatDatabase.getInstance(context);
        ConversationMessage lastMessage = database.getLastMessage(
                conversationID, currentUserID);
        if (lastMessage != null) {
            database.updateConversationLastMessage(lastMessage, conversationID,
                    currentUserID);
        }
    }

    public ConversationMessage createNewCardMessage(Context context,
                                                    String cardJsonStr, Conversation conversation) {
        ConversationMessage newCardMessage = ChatMessageUtils
                .createCardMessage(context, conversation, cardJsonStr);
        return newCardMessage;
    }

    /**
     * Builds an unsent plugin message with send state 1, sender and owner both set to the given
     * user, and a millisecond creation time. Its message id is the new object's hashCode(), so it
     * differs from any id the server assigns.
     */
    public ConversationMessage createNewPluginMessage(String contentJsonStr,
                                                      int conversationId, int current_user_id) {
        ConversationMessage newCardMessage = new ConversationMessage();
        newCardMessage.setMessage_type("plugin_message");
        newCardMessage.setConversation_id(conversationId);
        newCardMessage.setBody_text(contentJsonStr);
        newCardMessage.setCurrent_user_id(current_user_id);
        newCardMessage.setSender_id(current_user_id);
        newCardMessage.setCreated_at(String.valueOf(System.currentTimeMillis()));
        newCardMessage
                .setMessageSendState(1);
        newCardMessage.setMessage_id(newCardMessage.hashCode());
        newCardMessage.setGroupMessageAllRead(false);
        return newCardMessage;
    }

    /**
     * Builds the card through createNewCardMessage and passes it to sendAsReply along with the
     * listener; interuptCount is not read.
     */
    public void sendCardMessage(Context context, Conversation conversation,
                                int interuptCount, String cardJsonStr,
                                ConversationMessageSender.MessageActionListener listener) {

        ConversationMessage newCardMessage = createNewCardMessage(context,
                cardJsonStr, conversation);
        ConversationMessageSender.getInstance().sendAsReply(context,
                conversation, newCardMessage, listener);

    }

    /**
     * The brief is set after creation because createNewPluginMessage stores only the JSON body.
     * The message then goes through queueDraftSend, not sendAsReply.
     */
    public void sendPluginMessage(MXChatPluginMessge contentJsonStr,
                                  Context context, Conversation conversation, int current_user_id,
                                  ConversationMessageSender.MessageActionListener listener) {
        ConversationMessage newCardMessage = createNewPluginMessage(
                contentJsonStr.toJsonString(), conversation.getConversation_id(),
                current_user_id);
        newCardMessage.setBrief(contentJsonStr.getBrief());
        ConversationMessageSender.getInstance().queueDraftSend(context,
                conversation, newCardMessage, listener);

    }

    /**
     * Convenience overload that fixes the scenario id to 1000 and sends everything else to the
     * full handleWEBUrl.
     */
    public boolean handleWEBUrl(Context context, int conversationId,
                                int currentUserId, String mobileUrl, String extParamsJson,
                                boolean secret) {
        NativeOperation nativeOperation = new NativeOperation();
        nativeOperation
                .setScenarioId(1000);
        return handleWEBUrl(context, conversationId, currentUserId, mobileUrl,
                extParamsJson, secret, nativeOperation);
    }

    /**
     * The preference holds "conversationId&localId". For example "42&a_7" gives conversation 42
     * and local id "a_7". A negative id clears the preference and stops. When screenshot messages
     * are disallowed, the method returns and leaves the preference in place, so a later call can
     * try again. The preference is cleared only in the success callback.
     */
    public void checkAndReSendFailScreenShotMessage(final Context context) {
        String sendFailInfo = MXSharePreferenceEngine
                .getFailScreenShotMsg(context);
        if (sendFailInfo != null) {
            String[] infos = sendFailInfo.split("&");
            // Integer.valueOf throws on a non-numeric first part, and infos[1] below needs an '&'
            // in the stored text; the writer of this preference must keep that format.
            Integer conversationID = Integer.valueOf(infos[0]);// conversationId&messagelocalID
            if (conversationID < 0) {
                MXLog.log(
                        "mxdebug",
                        "[ChatController][checkAndReSendFailScreenShotMessage]Conversation_id  < 0  conversationID is {}",
                        conversationID);
                MXSharePreferenceEngine.setFailScreenShotMsg(context, null);
                return;
            }
            if (!WBSysUtils.isAllowedScreenshotMessage()) {
                return;
            }
            String localID = infos[1];
            UserAccount currentUser = MXCacheManager.getInstance()
                    .getCurrentUser();
            // A current user with an identity is required here; unlike other methods, this path
            // has no null check.
            int currentUserID = currentUser.getCurrentIdentity().getId();
            ChatDatabase newInstance = ChatDatabase.getInstance(context);
            Conversation conversation = newInstance.getConversation(
                    conversationID, currentUserID);
            ConversationMessage currentMessage = newInstance
                    .getLatestMessage(localID, currentUserID);
            // Marked as a resend (isResend true). Success both clears the stored failure and marks
            // ChatSettings dirty so the chat list is rebuilt.
            getInstance().sendScreenShotMessage(context, conversation,
                    currentMessage, true, new WBViewCallBack(context) {

                        @Override
                        public void success(Object response) {

                            super.success(response);
                            MXSharePreferenceEngine.setFailScreenShotMsg(
                                    context, null);
                            ChatSettings.getInstance().markDirty();
                        }

                    });
        }
    }

    /**
     * Sends only when conversation and message exist, the conversation is not a draft and not an
     * OCU conversation, and either the current identity id appears in interlocutor_user_ids or the
     * conversation is single-user. In any other case the callback is never called.
     */
    public void sendScreenShotMessage(Context context,
                                      Conversation conversation, ConversationMessage newCardMessage, boolean isResend,
                                      WBViewCallBack callBack) {
        int currentUserId = MXCacheManager.getInstance().getCurrentUser()
                .getCurrentIdentity().getId();
        if (conversation != null
                && newCardMessage != null
                && conversation.isDraft() == false
                && !conversation.isOCUConversation()) {
            if ((conversation.getInterlocutor_user_ids() != null && conversation
                    .getInterlocutor_user_ids().contains(
                            String.valueOf(currentUserId)))
                    || (!conversation.isMultiUser())) {
                conversationService.sendConversationMessage(false, false, false,
                        isResend, newCardMessage, callBack);
            }
        }
    }

    /**
     * Builds a system message from the screenshot template (user name and formatted time). A draft
     * conversation whose id is still -999 is inserted first, so the message has a stored
     * conversation to attach to. The message is inserted, takes the returned row id and joins
     * MessageCache, and then becomes the conversation's last message.
     */
    public ConversationMessage createScreenShotMessage(Context context,
                                                       Conversation conversation) {
        ConversationMessage screenShotMsg = new ConversationMessage();
        Resources resources = context.getResources();
        String dataFormat = resources
                .getString(R.string.mx_date_format_m_d_h_m);
        String start_shotscreen = resources
                .getString(R.string.mx_start_shotscreen);
        // SimpleDateFormat uses the default locale with the pattern taken from resources, so the
        // printed time follows device settings.
        SimpleDateFormat fmt = new SimpleDateFormat(dataFormat);
        String interruptText = String.format(start_shotscreen, MXCacheManager
                        .getInstance().getCurrentUser().getCurrentIdentity().getName(),
                fmt.format(System.currentTimeMillis()));
        if (conversation.isDraft() && conversation.getId() == -999) {
            ChatDatabase database = ChatDatabase.getInstance(context);
            conversation.setId(database.insertConversation(conversation));
            ChatSettings.getInstance().markDirty();
        }
        screenShotMsg.setBody_text(interruptText);
        screenShotMsg.setConversation_id(conversation.getConversation_id());
        screenShotMsg.setCurrent_user_id(currentUserID);
        screenShotMsg.setSender_id(currentUserID);
        screenShotMsg.setCreated_at(String.valueOf(System.currentTimeMillis()));
        screenShotMsg.setSystem("true");
        screenShotMsg.setMessage_type("system_message");
        screenShotMsg
                .setMessageSendState(1);
        screenShotMsg.setMessage_id(screenShotMsg.hashCode());
        // The "a_" prefix plus the generated value gives this local message a local id before any
        // server id exists.
        screenShotMsg.setLocal_id("a_"
                + WBSysUtils.getConversationMsgLocalId(15));
        screenShotMsg.setGroupMessageAllRead(false);
        screenShotMsg.setLocalSortId(null);
        ChatDatabase newInstance = ChatDatabase.getInstance(context);
        screenShotMsg.setId(newInstance.insertMessage(screenShotMsg));
        // The cache position follows the conversation's message order: with "DESC" (in any case)
        // the message is prepended, otherwise it is appended.
        if ("DESC".equalsIgnoreCase(conversation.getMessage_order())) {
            MessageCache.getInstance().prepend(screenShotMsg);
        } else {
            MessageCache.getInstance().append(screenShotMsg);
        }
        newInstance.updateConversationLastMessage(screenShotMsg,
                conversation.getConversation_id(), currentUserID);
        // State 2 becomes 3 after the insert, and markDirty follows so list views reload.
        updateCurrentConversationState(newInstance, conversation);
        ChatSettings.getInstance().markDirty();
        return screenShotMsg;
    }

    /**
     * Adds the secret-chat tip as a system message at most once per conversation. It first scans
     * every system message of the identity and returns early if one in this conversation already
     * has the same tip text. It returns silently when there is no user or identity, or when the
     * query returns null.
     */
    public void createSecretConversationMessage(Context context,
                                                Conversation conversation) {
        UserAccount user = MXCacheManager.getInstance().getCurrentUser();
        if (user == null || user.getCurrentIdentity() == null) {
            return;
        }
        ChatDatabase chatDatabase = ChatDatabase.getInstance(context);
        List<ConversationMessage> systemMessageList = chatDatabase
                .queryMessagesByType(user.getCurrentIdentity().getId(),
                        "system_message");
        if (systemMessageList == null) {
            return;
        }
        for (ConversationMessage cm : systemMessageList) {
            if (cm.getConversation_id() == conversation.getConversation_id()
                    && context.getString(
                    R.string.mx_secret_converastion_top_tip).equals(
                    cm.getBody_text())) {
                return;
            }
        }
        ConversationMessage screenShotMsg = new ConversationMessage();
        screenShotMsg.setBody_text(context
                .getString(R.string.mx_secret_converastion_top_tip));
        screenShotMsg.setConversation_id(conversation.getConversation_id());
        screenShotMsg.setCurrent_user_id(user.getCurrentIdentity().getId());
        screenShotMsg.setSender_id(user.getCurrentIdentity().getId());
        screenShotMsg.setLocal_id("a_"
                + WBSysUtils.getConversationMsgLocalId(15));
        // readObj must return an Integer; the cast unboxes it. The value is added to the current
        // time in whole seconds before converting back to milliseconds.
        int sync_server_time = (int) MXAPI.readObj("SYNC_SERVER_TIME");
        // For example, an offset of 3 and a clock of 100,500 ms give 100 + 3 = 103 seconds, stored
        // as 103000. The sub-second part of the clock is dropped.
        screenShotMsg.setCreated_at(String
                .valueOf(((sync_server_time + (System.currentTimeMillis() / 1000)) * 1000)));
        screenShotMsg.setSystem("true");
        screenShotMsg.setIs_secret_chat("true");
        screenShotMsg.setMessage_type("system_message");
        screenShotMsg
                .setMessageSendState(1);
        screenShotMsg.setMessage_id(screenShotMsg.hashCode());
        screenShotMsg.setLocalSortId(null);
        screenShotMsg.setId(chatDatabase.insertMessage(screenShotMsg));
        // Always prepended, whatever the conversation's message order, unlike
        // createScreenShotMessage.
        MessageCache.getInstance().prepend(screenShotMsg);
        chatDatabase.updateConversationLastMessage(screenShotMsg,
                conversation.getConversation_id(), user.getCurrentIdentity()
                        .getId());
        updateCurrentConversationState(chatDatabase, conversation);
        ChatSettings.getInstance().markDirty();
    }

    /**
     * Deletes every conversation that the current identity shares with appointId, then marks
     * settings dirty once after the loop. A current user with an identity is required.
     */
    public void deleteAppointConversation(Context context, int appointId) {
        int currentUserId = MXCacheManager.getInstance().getCurrentUser()
                .getCurrentIdentity().getId();
        for (Conversation conversation : ChatDatabase.getInstance(context)
                .queryConversationsWithUser(currentUserId, appointId)) {
            ChatDatabase.getInstance(context).deleteConversation(conversation);
        }
        ChatSettings.getInstance().markDirty();
    }

    /**
     * Deletes the stored last card FAQ record only when it points at exactly this message id; a
     * record for any other message is kept.
     */
    public void deleteConversationLastCardFAQMessageRecord(Context context,
                                                           int conversationId, int currentUserId, int messageId) {
        LastCardFAQMessageInfo faqMessageInfo = ChatDatabase.getInstance(context)
                .getLastCardFAQMessageInfo(conversationId, currentUserId);
        if (faqMessageInfo != null && faqMessageInfo.getMessageInfo() != null
                && faqMessageInfo.getMessageInfo().getMessageId() == messageId) {
            ChatDatabase.getInstance(context).deleteLastCardFaqMessage(faqMessageInfo);
        }
    }

    /**
     * A null operation is replaced by a new one, whose default scenario id is then used. Title,
     * OCU owner and extra params are added only when an OCU owner is found for the given id;
     * otherwise the extra params are not passed on. notice_msg_id is added only for positive ids.
     */
    public void launchWebByUrl(Context context, String mobileUrl,
                               int conversationId, String extParamsJson, boolean secret,
                               NativeOperation nativeOperation) {
        if (nativeOperation == null) {
            nativeOperation = new NativeOperation();
        }
        int scenarioId = nativeOperation.getScenarioId();
        // Looked up with the cached currentUserID and the id passed in. checkAuthIfNecessary
        // passes the conversation's ocu_id here, not a conversation id.
        ConversationOCUOwner ocuOwner = ChatDatabase.getInstance(context)
                .queryOcuOwner(conversationId, currentUserID);
        Intent intent = new Intent(context, MXWebActivity.class);
        intent.putExtra("MXKIT_WEB_LAUNCH_URL", mobileUrl);
        intent.putExtra("mxkit_event_scenario_id", scenarioId);
        if (ocuOwner != null) {
            intent.putExtra("conversation_webview_title",
                    ocuOwner.getPerson_name());
            intent.putExtra("conversation_ocu", ocuOwner);
            intent.putExtra(
                    "MXKIT_WEB_LAUNCH_EXT_PARAMS",
                    extParamsJson);
        }
        if (nativeOperation.getMessageId() > 0) {
            intent.putExtra("notice_msg_id",
                    nativeOperation.getMessageId());
        }
        intent.putExtra("mxkit_web_launch_secret",
                secret);
        context.startActivity(intent);
    }

    public boolean handleWEBUrl(Context context, int conversationId,
                                int currentUserId, String mobileUrl, String extParamsJson,
                                boolean secret, final NativeOperation nativeOperation) {
        final Conversation conversation = ChatDatabase.getInstance(context)
                .getConversation(conversationId, currentUserId);
        final int scenarioId = nativeOperation.getScenarioId();
        // Returns true once a path is started. It returns false when the URL is empty, when no
        // user is cached, or when the conversation must first be fetched, because opening then
        // happens later in a callback.
        if (mobileUrl != null && !"".equals(mobileUrl)) {
            if (mobileUrl.startsWith("launchApp://")) {
                launchPluginByUrl(context, mobileUrl, scenarioId);
            } else if (mobileUrl.startsWith("native://")) {
                nativeOperation.construct(mobileUrl);
                if (!NativeOperationInvoker.getInstance().handleNativeInvoke(
                        ActivityUtils.getActivity2(context),
                        nativeOperation, null)) {
                    WBSysUtils.toast(
                            context,
                            context.getResources().getString(
                                    R.string.mx_open_url_error),
                            Toast.LENGTH_LONG);
                }
            } else {
                // The values are copied into final locals so the anonymous callback below can
                // capture them.
                final String url = mobileUrl;
                final String extParamsJson2 = extParamsJson;
                final boolean secret2 = secret;
                UserAccount currentUser = MXCacheManager.getInstance()
                        .getCurrentUser();
                if (currentUser == null) {
                    return false;
                }
                // The conversation is not stored locally, so updateConversationFlag is asked for
                // it. Only a Conversation delivered to success continues to the auth check and
                // opening; failures are only logged.
                if (conversation == null) {
                    ConversationService conversationService = new ConversationService();
                    conversationService.updateConversationFlag(conversationId,
                            currentUser.getCurrentIdentity().getNetwork_id(),
                            new WBViewCallBack(context) {

                                @Override
                                public void failure(MXError error) {
                                    MXLog.log(
                                            "mxdebug",
                                            "[SystemSyncMessageHandler] [updateConversationAvatar] update multiAvatar errorMsg is {} errorCode is {}",
                                            error.getMessage(),
                                            error.getErrorCode());
                                }

                                @Override
                                public void success(Object o) {

                                    if (o instanceof Conversation) {
                                        Conversation conversation = ((Conversation) o);
                                        checkAuthIfNecessary(context,
                                                conversation, url,
                                                extParamsJson2, scenarioId,
                                                secret2, nativeOperation);
                                    }
                                }
                            });
                    return false;
                } else {
                    checkAuthIfNecessary(context, conversation, url,
                            extParamsJson2, scenarioId, secret2,
                            nativeOperation);
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Only OCU conversations (ocu_id above 0) can require auth. For those, the OCU info gives the
     * app id, and the app center gives its AppInfo. If no AppInfo is found or auth is off, the
     * page opens directly with the original operation.
     */
    private void checkAuthIfNecessary(final Context context,
                                      final Conversation conversation, final String url,
                                      final String extParamsJson, final int scenarioId, final boolean secret,
                                      final NativeOperation nativeOperation) {
        ConversationOcuInfo conversationOcuInfo = null;
        UserAccount ua = MXCacheManager.getInstance().getCurrentUser();
        if (ua == null) {
            return;
        }
        AppInfo appInfo = null;
        // service.getConversationOcuInfo is called with the cached currentUserID, so the lookup
        // follows the identity from the last refresh.
        if (conversation.getOcu_id() > 0) {
            // Find server OCU ID
            ConversationService service = new ConversationService();
            conversationOcuInfo = service.getConversationOcuInfo(context,
                    conversation.getOcu_id(), currentUserID);
            if (conversationOcuInfo != null) {
                appInfo = MXUIEngine.getInstance().getAppCenterManager()
                        .getAppInfoByAppId(context,
                                conversationOcuInfo.getOcu_id());
            }

        }

        if (appInfo != null && appInfo.isAuth_enable()) {// 显示密码输入UI
            // Entry type 0 shows a dialog that leads to the gesture-password setup, and the page
            // is not opened in that case. Any other type shows the password entry, and the page
            // opens only in onSuccess.
            int pwdEntryType = PasswordEntryHelper.getInstance()
                    .getPwdEntryType(context, ua.getLogin_name());
            if (pwdEntryType == 0) {// 没有设置手势密码去设置
                MXDialog.Builder builder = new MXDialog.Builder(context);
                builder.setTitle(
                        context.getResources().getString(R.string.mx_system_tip));
                builder.setCancelable(false);
                builder.setMessage(R.string.mx_appcenter_password_setting_dialog_description);
                builder.setPositiveButton(
                        R.string.mx_appcenter_password_setting_dialog_positive,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                Intent intent_gesture = new Intent(context,
                                        SystemSettingGesturePasswordActivity.class);
                                context.startActivity(intent_gesture);
                                dialog.dismiss();
                            }
                        });
                builder.setNegativeButton(R.string.mx_cancel,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                // Showing a dialog can throw when the context cannot host a window, for example a
                // non-activity context. Such failures are printed and swallowed, so the user gets
                // no prompt.
                try {
                    Dialog dialog = builder.create();
                    if (!dialog.isShowing()) {
                        dialog.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // After a successful password check the page opens with a null operation.
                // launchWebByUrl then creates a default one, so the scenario id and notice message
                // id of the original operation are not carried over.
                PasswordEntryHelper.getInstance().showAppAuthPasswordEntry(
                        context, ua.getLogin_name(),
                        MXConstants.MXScreenlock.PWD_SCREEN_MODE_FORCE, -1,
                        new AppCenterManager.AppAuthRequestListener() {

                            @Override
                            public void onSuccess() {
                                launchWebByUrl(context, url,
                                        conversation.getOcu_id(), extParamsJson,
                                        secret, null);
                            }

                            @Override
                            public void onFailure() {
                            }
                        });

            }
        } else {
            launchWebByUrl(context, url,
                    conversation.getOcu_id(), extParamsJson,
                    secret, nativeOperation);
        }
    }

    /**
     * Replies to a Cordova call with {"code":200,"data":[...],"userIds":[...]}. Draft
     * conversations add only their interlocutor ids to userIds; every other conversation becomes a
     * data entry. A null list gets an error with an empty JSON object. A JSON failure is printed
     * and no reply is sent.
     */
    public void jsCallBackConversationInfo(Context context, List<Conversation> conversationInfoList, CallbackContext callbackContext) {
        if (conversationInfoList == null) {
            callbackContext.error(new org.json.JSONObject());
            return;
        }
        UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();
        int currentUserId = 0;
        if (currentUser != null && currentUser.getCurrentIdentity() != null) {
            currentUserId = currentUser.getCurrentIdentity().getId();
        }
        try {
            org.json.JSONObject jsonParams = new org.json.JSONObject();
            jsonParams.put("code", 200);
            org.json.JSONArray jsonArray = new org.json.JSONArray();
            org.json.JSONArray draftUsersJsonArray = new org.json.JSONArray();
            for (Conversation conversationInfo : conversationInfoList) {
                if (conversationInfo == null) continue;
                if (conversationInfo.isDraft()) {
                    draftUsersJsonArray.put(conversationInfo.getInterlocutor_user_ids());
                    continue;
                }
                String avatarUrl = ImageUtil.appendUid(conversationInfo.getAvatar_url(), currentUserId);
                org.json.JSONObject jsonObject = new org.json.JSONObject();
                jsonObject.put("avatar_url", avatarUrl);
                jsonObject.put("conversation_id", conversationInfo.getConversation_id());
                jsonObject.put("id", conversationInfo.getConversation_id());
                jsonObject.put("ocu_id", conversationInfo.getOcu_id());
                String coverName = conversationInfo.getConversation_name();
                // Name fallback: the conversation name, or else the interlocutor name. When the
                // interlocutor name is also empty, it is computed and written back to the
                // database, so the next call finds it stored.
                if (TextUtils.isEmpty(coverName)) {
                    if (TextUtils.isEmpty(conversationInfo.getInterlocutor_user_name())) {
                        conversationInfo.convertInterlocutor_user_name(context);
                        ChatDatabase.getInstance(context).updateInterlocutorNames(conversationInfo);
                    }
                    coverName = conversationInfo.getInterlocutor_user_name();
                }
                jsonObject.put("conversation_name", coverName);
                jsonObject.put("name", coverName);
                String[] userIds = conversationInfo.getUser_ids();
                org.json.JSONArray idArray = new org.json.JSONArray();
                // Keeps only non-empty, digits-only ids. For example ["3","x","","7"] gives ids
                // [3,7] with count 2.
                for (String id : userIds) {
                    if (!TextUtils.isEmpty(id) && TextUtils.isDigitsOnly(id)) {
                        idArray.put(Integer.parseInt(id));
                    }
                }
                int count = idArray.length();

                org.json.JSONObject idsObject = new org.json.JSONObject();
                idsObject.put("count", count);
                idsObject.put("ids", idArray);
                jsonObject.put("user_ids", idsObject);
                jsonObject.put("is_multi", conversationInfo.isMultiUser());
                // Single chat used
                if (!conversationInfo.isMultiUser() && !conversationInfo.isOCUConversation()) {
                    String interlocutor_user_ids = conversationInfo.getInterlocutor_user_ids();
                    int user_id = -1;
                    if (interlocutor_user_ids.contains(",")) {
                        String[] ids = interlocutor_user_ids.split(",");
                        if (ids.length > 0 && !TextUtils.equals(ids[0], String.valueOf(conversationInfo.getCurrent_user_id()))) {
                            user_id = Integer.parseInt(ids[0]);
                        }

                    } else {
                        user_id = Integer.parseInt(interlocutor_user_ids);
                    }
                    if (user_id > 0) {
                        // login_name is added only when the person is in the cache; this method
                        // never fetches a missing person.
                        CachePerson cachePerson = MXPersonCacheHolder.getInstance().getCachePersonByID(context, user_id);
                        if (cachePerson != null) {
                            jsonObject.put("login_name", cachePerson.getLogin_name());
                        }
                    }
                }

                jsonArray.put(jsonObject);
            }

            jsonParams.put("data", jsonArray);
            jsonParams.put("userIds", draftUsersJsonArray);
            if (callbackContext != null) {
                callbackContext.success(jsonParams);
            }
        } catch (org.json.JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up the app by id for the current identity and gives it to the app center's setting
     * launcher. Returns false when there is no user, no identity or no stored app.
     */
    public boolean launchCustomSetting(Context context, String appId, int launchType) {
        UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();
        if (currentUser == null || currentUser.getCurrentIdentity() == null) {
            return false;
        }
        int currentUserId = currentUser.getCurrentIdentity().getId();
        AppInfo appInfo = ChatDatabase.getInstance(context).queryAppInfo(currentUserId, appId);
        if (appInfo == null) {
            return false;
        }
        return AppCenterController.getInstance().handleSettingLauncher(context, appInfo, launchType);
    }

    /**
     * Builds an operation from the URL, sets the caller's scenario id and passes both to
     * launchAnyUrl with no callback and the last flag false.
     */
    public void launchPluginByUrl(Context context, String pluginUrl, int scenaryId) {
        NativeOperation nativeOperation = new NativeOperation();
        nativeOperation.construct(pluginUrl);
        nativeOperation.setScenarioId(scenaryId);
        UrlAppLaunchHelper.getInstance().launchAnyUrl(context,
                nativeOperation, pluginUrl, null, false);
    }

    /**
     * Ids of 0 or below return null without a database query.
     */
    public Conversation getConversationByID(Context context,
                                            int conversationId, int currentUserId) {
        if (conversationId > 0) {

            return ChatDatabase.getInstance(context).getConversation(
                    conversationId, currentUserId);
        }
        return null;
    }

    /**
     * Both the receipt flag and the receipt-to-creator flag must be on. Preferences are keyed by
     * account id followed by network id as text: account 12 on network 3 reads key "123".
     */
    public boolean ConversationOwnerReceiptEnable() {
        UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();
        if (currentUser == null || currentUser.getCurrentIdentity() == null) {
            return false;
        }
        int account_id = currentUser.getAccount_id();
        int current_network_id = currentUser.getCurrentIdentity().getNetwork_id();
        WBNetWorkPreferences wbNetWorkPreference = MXCacheManager.getInstance()
                .getNetWorkPreferences()
                .get(account_id + String.valueOf(current_network_id));
        if (wbNetWorkPreference == null) {
            return false;
        }
        return wbNetWorkPreference.isMc_receipt_enabled() && wbNetWorkPreference.isMc_receipt_to_conv_creator();
    }


    /**
     * Null or already-read messages are ignored. With isRead true, the message is only marked read
     * locally, on a pool thread. Otherwise the message is reloaded, and a receipt is sent only if
     * it is still unread and no receipt for it is in progress.
     */
    public void markReadMultiConversationMessage(final Context context, final ConversationMessage message
            , boolean isRead, WBViewCallBack callBack) {
        if (message == null) {
            return;
        }
        if (!message.isUnread()) {
            return;
        }
        if (isRead) {
            ThreadPoolManager.getGlobalThreadPool().execute(() -> ChatDatabase.getInstance(context).
                    markMessageRead(message.getMessage_id()));
        } else {
            ThreadPoolManager.getGlobalThreadPool().execute(() -> {
                // getLatestMessage is looked up by the message id as text with the cached
                // currentUserID, so an unread snapshot that went stale is caught before any
                // network call.
                ConversationMessage _message = ChatDatabase.getInstance(context).getLatestMessage(String.valueOf(message.getMessage_id()), currentUserID);
                if (_message == null || !_message.isUnread()) {
                    return;
                }
                // MessageCache entries keyed by message id act as an in-progress marker. A second
                // call during a pending receipt returns here, and both callbacks remove the marker
                // so a later call can retry after a failure.
                if (MessageCache.getInstance().contains(message.getMessage_id())) {
                    return;
                }
                MessageCache.getInstance().put(message.getMessage_id(), true);
                ConversationService conversationService = new ConversationService();
                conversationService.sendMessageReceipt(String.valueOf(message.getMessage_id()), new WBViewCallBack(context) {
                    public void success(Object response) {
                        MessageCache.getInstance().remove(message.getMessage_id());
                        // The local read flag is set only after the server accepts the receipt; on
                        // failure the message stays unread.
                        ChatDatabase.getInstance(context).markMessageRead(message.getMessage_id());
                    }

                    @Override
                    public void failure(MXError error) {
                        super.failure(error);
                        MessageCache.getInstance().remove(message.getMessage_id());
                    }
                });
            });
        }
    }

    /**
     * Same preference lookup as ConversationOwnerReceiptEnable (account id + network id, e.g.
     * "123"), but only the general receipt flag is checked.
     */
    public boolean multiConversationMessageReceiptEnable() {
        UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();
        if (currentUser == null || currentUser.getCurrentIdentity() == null) {
            return false;
        }
        int account_id = currentUser.getAccount_id();
        int current_network_id = currentUser.getCurrentIdentity()
                .getNetwork_id();
        WBNetWorkPreferences wbNetWorkPreference = MXCacheManager.getInstance()
                .getNetWorkPreferences().get(account_id + String.valueOf(current_network_id));
        if (wbNetWorkPreference == null) {
            return false;
        }
        return wbNetWorkPreference.isMc_receipt_enabled();
    }

    /**
     * On success, the read infos go to MessageReadMarker in a map with the conversation id as the
     * only key, and then to the caller's callback if one was given. Failures are sent on after the
     * base handling.
     */
    public void queryMessageReadStatusOnServer(final Context context,
                                               final int conversationId, final List<Integer> mesagesId,
                                               boolean isOtoConversation, final WBViewCallBack callBack) {
        ConversationService conversationService = new ConversationService();
        conversationService.getMessageReceipts(mesagesId, isOtoConversation,
                new WBViewCallBack(context) {
                    public void success(Object response) {
                        // Unchecked cast: getMessageReceipts must deliver a List of
                        // ConversationMessageReadInfo on success.
                        List<ConversationMessageReadInfo> messageReadInfos = (List<ConversationMessageReadInfo>) response;
                        HashMap<Integer, List<ConversationMessageReadInfo>> messageStatus = new HashMap<Integer, List<ConversationMessageReadInfo>>();
                        messageStatus.put(conversationId, messageReadInfos);
                        MessageReadMarker.getInstance().setMessageReadInfoMap(
                                messageStatus);
                        if (callBack != null) {
                            callBack.success(messageReadInfos);
                        }
                    }

                    @Override
                    public void failure(MXError error) {
                        super.failure(error);
                        if (callBack != null) {
                            callBack.failure(error);
                        }
                    }
                });
    }

    /**
     * True when the stored notice's message_id is greater than messageId, i.e. the notice came
     * after that message. Notice 120 against message 100 gives true. A missing key reads as 0
     * through getIntValue, so it never counts as unread for a positive id.
     */
    public boolean noticeUnRead(Conversation currentConversation, int messageId) {
        String noticeJsonString = currentConversation.getNoticeJson();
        if (noticeJsonString == null) {
            return false;
        }
        JSONObject json = JSON.parseObject(noticeJsonString);
        if (json == null) {
            return false;
        }
        int noticeMsgId = json.getIntValue("message_id");
        return noticeMsgId > messageId;
    }

    /**
     * The opened flag is stored per account id and OCU id; with no user or identity it reports
     * false.
     */
    public boolean isOcuNoticeOpened(Context context, int ocuId) {
        UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();
        if (currentUser == null || currentUser.getCurrentIdentity() == null) {
            return false;
        }
        return MXPreferenceEngine.getInstance(context).isOcuNoticeMessageOpened(currentUser.getAccount_id(), ocuId);
    }

    /**
     * Stores the opened flag under the same account id and OCU id key that isOcuNoticeOpened
     * reads; does nothing without a user and identity.
     */
    public void setOcuNoticeSeen(Context context, int ocuId) {
        UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();
        if (currentUser == null || currentUser.getCurrentIdentity() == null) {
            return;
        }
        MXPreferenceEngine.getInstance(context).setOcuNoticeMessageOpened(currentUser.getAccount_id(), ocuId);
    }

    /**
     * Both speaker methods pass the key through to MXSharePreferenceEngine unchanged, so the same
     * key must be used for writing and reading.
     */
    public void turnOffSpeaker(Context context, String key, boolean closeVoice) {
        MXSharePreferenceEngine.turnOffSpeaker(context, key, closeVoice);
    }

    public boolean isSpeakerClosed(Context context, String key) {
        return MXSharePreferenceEngine.isSpeakerClosed(context, key);
    }

    /**
     * Skips null, invalidated and non-system messages, and any body that is empty or not a JSON
     * object. Only the "agency" and "notice_message" sources have an effect. The two
     * ChatCacheManager calls at the end run even when nothing was collected.
     */
    public void handleSystemMessage(Context context, List<ConversationMessage> messages) {
        List<ConversationMessage> agencyMsgs = new ArrayList<ConversationMessage>();
        List<String> agencyChangedConversationIdList = new ArrayList<String>();
        for (ConversationMessage message : messages) {
            if (message == null || message.isInvalidate() || !message.isSystem()) {
                continue;
            }

            String bodyText = message.getBody_text();

            if (TextUtils.isEmpty(bodyText)) {
                continue;
            }

            JSONObject jsonObject = null;
            try {
                jsonObject = JSON.parseObject(bodyText);
            } catch (Exception e) {
            }
            if (jsonObject == null) {
                continue;
            }

            String source = jsonObject.getString("source");
            int currentUserId = message.getCurrent_user_id();
            if (TextUtils.equals(source, "agency")) {
                // isShow 0 sets status 4 on the passed message object only; this method does not
                // store that change.
                if (jsonObject.getIntValue("isShow") == 0) {
                    message.setStatus(4);
                }

                JSON dataJson = jsonObject.getJSONObject("data");

                try {
                    // A message is collected only when its data parses to a ChatUpComing. The key
                    // is identity id and conversation id joined by "_", for example "7_55", and
                    // each key is added once however many messages share it.
                    ChatUpComing chatUpComing = JSON.parseObject(dataJson.toJSONString(), ChatUpComing.class);
                    if (chatUpComing != null) {
                        agencyMsgs.add(message);
                        String tempId = currentUserId + "_" + chatUpComing.getConversationId();
                        if (!agencyChangedConversationIdList.contains(tempId)) {
                            agencyChangedConversationIdList.add(tempId);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (TextUtils.equals(source, "notice_message")) {
                //Conversation announcement message
                long createdTime = message.getCreated_time();
                // The conversation notice is replaced by a JSON with an empty body and the
                // message's creation time as ISO 8601 updated_at.
                JSONObject json = new JSONObject();
                json.put("body", "");
                json.put("updated_at", DateUtils2.formatIso8601(createdTime));
                int current_user_id = message.getCurrent_user_id();
                int conversation_id = message.getConversation_id();
                ChatDatabase.getInstance(context).updateConversationNotice(conversation_id, current_user_id,
                        json.toJSONString());

            }
        }
        ChatCacheManager.getInstance().refreshLastUpComings(context, agencyChangedConversationIdList);
        ChatCacheManager.getInstance().handleAgencyMessages(context, agencyChangedConversationIdList, agencyMsgs);

    }

    /**
     * Keeps at most three inform entries per identity in preferences. After a natural-order sort,
     * the last entry is the reference: a message whose creation time is earlier than that entry's
     * is dropped and nothing else happens, while an equal time is accepted.
     */
    public void handleInformMessage(Context context, ConversationMessage message) {
        if (message == null) {
            return;
        }

        List<InformMessageCache> informMessageCaches = MXPreferenceEngine.getInstance(context)
                .getInformMessagesCache(message.getCurrent_user_id());

        if (informMessageCaches.isEmpty()) {
            InformMessageCache informMessageCache = new InformMessageCache();
            informMessageCache.setMessageId(message.getMessage_id());
            informMessageCache.setCreateTime(message.getCreated_time());
            informMessageCache.setConversationId(message.getConversation_id());
            informMessageCaches.add(informMessageCache);
            MXPreferenceEngine.getInstance(context).saveInformMessagesCache(message.getCurrent_user_id(), informMessageCaches);
        } else {
            long createTime = message.getCreated_time();
            Collections.sort(informMessageCaches);
            InformMessageCache last = informMessageCaches.get(informMessageCaches.size() - 1);

            if (last.getCreateTime() > createTime) {
                return;
            }

            InformMessageCache informMessageCache = new InformMessageCache();
            informMessageCache.setMessageId(message.getMessage_id());
            informMessageCache.setCreateTime(message.getCreated_time());
            informMessageCache.setConversationId(message.getConversation_id());
            informMessageCaches.add(informMessageCache);

            // The new entry is appended after the sort, so a fourth entry removes the first sorted
            // one. For example, times 10, 20, 30 plus 40 keep 20, 30, 40.
            if (informMessageCaches.size() > 3) {
                informMessageCaches.remove(0);
            }

            MXPreferenceEngine.getInstance(context).saveInformMessagesCache(message.getCurrent_user_id(), informMessageCaches);

        }

        // The tab web page is told to refresh notices only when an entry was stored; the early
        // return above skips this.
        MXTabWebActivity mxTabWebActivity = MXUIEngine.getInstance().getWebManager().getTabWebActivity();
        if (mxTabWebActivity != null) {
            mxTabWebActivity.onExecuteFunction("javascript:onNoticeRefresh()", null);
        }
    }

    public void openChatPluginApp(Context context, MXChatQuickApp quickApp, Conversation conversation) {
        if (quickApp == null) {
            return;
        }
        String kind = quickApp.getKind();
        String mobileUrl = null;
        if (TextUtils.equals(kind, "h5url")) {
            mobileUrl = quickApp.getMobile_url();
        } else if (TextUtils.equals(kind, "plugin")) {
            String pluginPath = quickApp.getMobile_url();
            mobileUrl = "launchApp://" + quickApp.getApp_id();
            if (!TextUtils.isEmpty(pluginPath)) {
                mobileUrl = mobileUrl.concat(pluginPath);
            }
        }
        if (TextUtils.isEmpty(mobileUrl)) {
            return;
        }
        NativeOperation nativeOperation = new NativeOperation();
        nativeOperation.construct(mobileUrl);
        // In a one-to-one chat the peer id is passed as user_id. A value that is not digits only
        // is read as a pair: with current user 5, both "5,8" and "8,5" give "8". An empty value
        // counts as digits only and is passed as is.
        if (!conversation.isMultiUser()) {
            String interlocutorUserId = conversation.getInterlocutor_user_ids();
            if (!TextUtils.isDigitsOnly(interlocutorUserId)) {
                String[] ids = interlocutorUserId.split(",");
                if (TextUtils.equals(String.valueOf(conversation.getCurrent_user_id()), ids[0])) {
                    interlocutorUserId = ids[1];
                } else {
                    interlocutorUserId = ids[0];
                }
            }
            nativeOperation.getExtParamMap().put("user_id", interlocutorUserId);
            CachePerson cachePerson = MXPersonCacheHolder.getInstance().getCachePersonByID(context, interlocutorUserId);
            if (cachePerson != null) {
                String loginName = cachePerson.getLogin_name();
                nativeOperation.getExtParamMap().put("loginname", loginName);
            }
            // Drafts have no server conversation yet, so conversation_id is added only for stored
            // one-to-one chats; group chats always get it.
            if (!conversation.isDraft()) {
                nativeOperation.getExtParamMap().put("conversation_id", String.valueOf(conversation.getConversation_id()));
            }
        } else {
            nativeOperation.getExtParamMap().put("conversation_id", String.valueOf(conversation.getConversation_id()));
        }
        // Group chats use scenario 1002 and one-to-one chats use 1001. When launchAnyUrl reports
        // false, the URL opens in MXWebActivity with the collected params as the URL extra params.
        nativeOperation.setScenarioId(conversation.isMultiUser() ? 1002 : 1001);
        if (!UrlAppLaunchHelper.getInstance().launchAnyUrl(context, nativeOperation, mobileUrl, null, true)) {
            Intent intent = new Intent(context, MXWebActivity.class);
            intent.putExtra("MXKIT_WEB_LAUNCH_URL", mobileUrl);
            intent.putExtra("MXKIT_WEB_LAUNCH_EXT_PARAMS", nativeOperation.getExtParamForUrl());
            context.startActivity(intent);
        }
    }

    /**
     * Conversation id and group flag are passed only when isMulti is known; a null isMulti also
     * selects scenario 1001. Whichever way the URL opens, the graph is reloaded by its source id
     * afterwards.
     */
    public void openGraphMessage(Context context, MXChatMessageGraph graph, int conversationId, Boolean isMulti) {
        String url = graph.getUrl();
        NativeOperation nativeOperation = new NativeOperation();
        nativeOperation.construct(url);
        if (isMulti != null) {
            nativeOperation.getExtParamMap().put("conversation_id", String.valueOf(conversationId));
            nativeOperation.getExtParamMap().put("conversation_multi", String.valueOf(isMulti));
        }
        nativeOperation.setScenarioId(isMulti != null && isMulti.booleanValue() ? 1002 : 1001);
        if (!UrlAppLaunchHelper.getInstance().launchAnyUrl(context, nativeOperation, url, null, true)) {
            Intent intent = new Intent(context, MXWebActivity.class);
            intent.putExtra("MXKIT_WEB_LAUNCH_URL", url);
            intent.putExtra("MXKIT_WEB_LAUNCH_EXT_PARAMS", nativeOperation.getExtParamForUrl());
            context.startActivity(intent);
        }
        List<String> sourceIds = new ArrayList<String>();
        sourceIds.add(graph.getSource_id());
        GraphMessageSender.getInstance().loadGraphs(context, sourceIds);
    }

    /**
     * Returns a cold Observable: nothing runs until it is subscribed, and then all three steps run
     * on the io scheduler. Problems such as no conversation, no permission or a server error are
     * reported in the decorate's error message, not through onError. Only exceptions thrown inside
     * a step end the stream with an error.
     */
    public Observable<ConversationDecorate> prepareConversationAndMember(Context context, int conversationId, int userId, int networkId) {
        return Observable.just(conversationId).
                map(new Function<Integer, ConversationDecorate>() {

                    @Override
                    public ConversationDecorate apply(Integer id) throws Exception {
                        ConversationDecorate decorate = new ConversationDecorate();
                        Conversation conversation = ChatDatabase.getInstance(context).getConversation(id, userId);
                        if (conversation == null) {
                            // Used only when the conversation is not stored locally. It is a GET
                            // of the conversation info with user_ids_only=true, scoped to the
                            // given network.
                            RequestBuilder2 builder = new RequestBuilder2();
                            builder.setHeaders(null);
                            builder.setBody(null);
                            builder.setMethod(MXMethod.GET);
                            builder.setNetworkId(networkId);
                            List<NameValuePair> params = new ArrayList<NameValuePair>();
                            params.add(new BasicNameValuePair("user_ids_only", String.valueOf(true)));
                            builder.setParams(params);
                            builder.setInterface(MXInterface.CONVERSATION_INFO.insertParam(id));

                            Object result;
                            try {
                                MXHttpClient httpClient = new MXHttpClient();
                                result = httpClient.request2(context, builder);
                            } catch (Exception e) {
                                e.printStackTrace();
                                // ErrorHandler.handleException must return an MXError, because the
                                // next line casts its result.
                                result = ErrorHandler.handleException(context, builder, e);
                                ((MXError) result).setSilent(builder.isSilent());
                            }
                            // A null response becomes error -1000, whose message is the
                            // server-error text formatted with that code.
                            if (result == null) {
                                result = new MXError();
                                ((MXError) result).setErrorCode(-1000);
                                ((MXError) result).setMessage(context.getString(R.string.mx_error_server, String.valueOf(((MXError) result).getErrorCode())));
                            }

                            if (result instanceof MXError) {
                                decorate.setErrorMessage(((MXError) result).getMessage());
                                return decorate;
                            } else if (result instanceof JSONObject) {
                                JSONArray items = ((JSONObject) result).getJSONArray("items");
                                if (items == null || items.size() == 0) {
                                    decorate.setErrorMessage(context.getString(R.string.mx_conversation_not_found));
                                    return decorate;
                                }
                                ConversationParser parser = new ConversationParser();
                                // Only the first entry of "items" is parsed; an empty or missing
                                // array is reported as not found.
                                conversation = parser.parseConversation(context, items.getJSONObject(0));
                            } else {
                                decorate.setErrorMessage(context.getString(R.string.mx_conversation_not_found));
                                return decorate;
                            }
                        }
                        if (conversation == null) {
                            decorate.setErrorMessage(context.getString(R.string.mx_conversation_not_found));
                            return decorate;
                        }

                        // Group membership is an exact match on the comma-split ids: "4,9,12" lets
                        // user 9 in, but not user 1. One-to-one conversations are accepted without
                        // this check.
                        List<String> userIds = StringUtils2.arrayToList(conversation.getInterlocutor_user_ids().split(","));
                        if (conversation.isMultiUser()) {
                            if (userIds.contains(String.valueOf(userId))) {
                                decorate.setConversation(conversation);
                            } else {
                                decorate.setErrorMessage(context.getString(R.string.mx_conversation_no_permission));
                            }
                        } else {
                            decorate.setConversation(conversation);
                        }

                        return decorate;
                    }
                }).
                map(new Function<ConversationDecorate, ConversationDecorate>() {
                    @Override
                    public ConversationDecorate apply(ConversationDecorate decorate) throws Exception {
                        Conversation conversation = decorate.getConversation();
                        if (conversation == null) {
                            return decorate;
                        }

                        // Collects every interlocutor id with no cached person, so the next step
                        // fetches only those.
                        List<String> userIds = StringUtils2.arrayToList(conversation.getInterlocutor_user_ids().split(","));
                        List<String> noCacheMemberIdList = new ArrayList<String>();
                        for (String memberId : userIds) {
                            CachePerson person = MXPersonCacheHolder.getInstance().getCachePersonByID(context, memberId);
                            if (person == null) {
                                noCacheMemberIdList.add(memberId);
                            }
                        }
                        decorate.setNoCacheMemberIdList(noCacheMemberIdList);
                        return decorate;
                    }
                })
                .map(new Function<ConversationDecorate, ConversationDecorate>() {
                    @Override
                    public ConversationDecorate apply(ConversationDecorate decorate) throws Exception {
                        Conversation conversation = decorate.getConversation();
                        if (conversation == null) {
                            return decorate;
                        }

                        List<String> noCacheMemberIdList = decorate.getNoCacheMemberIdList();
                        if (noCacheMemberIdList == null || noCacheMemberIdList.isEmpty()) {
                            return decorate;
                        }

                        // requestUserInfo stores the fetched people in the person cache; its
                        // returned text is not used, and the decorate passes through unchanged.
                        String userIds = StringUtils2.joinWithComma(noCacheMemberIdList);
                        requestUserInfo(context, userIds);

                        return decorate;
                    }
                })
                .subscribeOn(Schedulers.io());
    }


    /**
     * Blocking network call, so it must run off the main thread. It sends a GET for the given
     * conversation ids with by_all=true. It returns one parsed Conversation per "items" entry, and
     * an empty list on any error, non-object response or empty items, never null.
     */
    @WorkerThread
    public List<Conversation> requestConversationList(Context context, String conversationIdArrayStr) {
        RequestBuilder2 builder = new RequestBuilder2();
        builder.setHeaders(null);
        builder.setBody(null);
        builder.setMethod(MXMethod.GET);
        builder.setInterface(MXInterface.CONVERSATION_INFO_LIST.insertParam(conversationIdArrayStr));

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("by_all", String.valueOf(true)));
        builder.setParams(params);

        Object responseObj;
        try {
            MXHttpClient httpClient = new MXHttpClient();
            responseObj = httpClient.request2(context, builder);
        } catch (Exception e) {
            e.printStackTrace();
            // handleException must return an MXError for the cast; the error is marked silent, and
            // since this method returns an empty list, the caller cannot tell an error from no
            // results.
            responseObj = ErrorHandler.handleException(context, builder, e);
            ((MXError) responseObj).setSilent(true);
        }
        if (responseObj == null) {
            responseObj = new MXError();
            ((MXError) responseObj).setErrorCode(-1000);
            String errorMsg = context.getString(R.string.mx_error_server,
                    String.valueOf(((MXError) responseObj).getErrorCode()));
            ((MXError) responseObj).setMessage(errorMsg);
        }
        if (responseObj instanceof JSONObject) {
            JSONObject responseJsonObj = (JSONObject) responseObj;
            JSONArray jsonArray = (JSONArray) responseJsonObj.get("items");
            if (jsonArray == null || jsonArray.size() == 0) {
                return new ArrayList<Conversation>();
            }
            List<Conversation> conversationInfoList = new ArrayList<Conversation>();
            ConversationParser parser = new ConversationParser();
            for (int i = 0; i < jsonArray.size(); i++) {
                JSONObject jsoncObj = jsonArray.getJSONObject(i);
                conversationInfoList.add(parser.parseConversation(context, jsoncObj));
            }
            return conversationInfoList;
        }
        return new ArrayList<Conversation>();
    }

    /**
     * Blocking network call for the given comma-joined user ids. Each returned person is parsed
     * and saved through CacheEngine. It returns the array as JSON text, "[]" when empty, or null
     * when the response is not an array, errors included.
     */
    @WorkerThread
    public String requestUserInfo(Context context, String userIdArrayStr) {
        JSONArray ms = null;
        RequestBuilder2 builder = new RequestBuilder2();
        builder.setMethod(MXMethod.GET);
        builder.setHeaders(null);
        builder.setBody(null);
        builder.setInterface(MXInterface.CONVERSATION_MEMBERS_BY_USER_IDS);

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("user_ids", userIdArrayStr));
        builder.setParams(params);

        Object responseObj;
        try {
            MXHttpClient httpClient = new MXHttpClient();
            responseObj = httpClient.request2(context, builder);
        } catch (Exception e) {
            e.printStackTrace();
            responseObj = ErrorHandler.handleException(context, builder, e);
            ((MXError) responseObj).setSilent(true);
        }
        if (responseObj == null) {
            responseObj = new MXError();
            ((MXError) responseObj).setErrorCode(-1000);
            String errorMsg = context.getString(R.string.mx_error_server,
                    String.valueOf(((MXError) responseObj).getErrorCode()));
            ((MXError) responseObj).setMessage(errorMsg);
        }
        if (responseObj instanceof JSONArray) {
            ms = (JSONArray) responseObj;
            if (ms.size() != 0) {
                for (int i = 0; i < ms.size(); i++) {
                    JSONObject personJsonObj = ms.getJSONObject(i);
                    CachePerson cachePerson = new CachePerson()
                            .parseJson(personJsonObj);
                    CacheEngine.getInstance(context).savePerson(cachePerson);
                }
            }

            return ms.toJSONString();
        }
        return null;
    }

    /**
     * Reads the stored pair [lastMsgId, lastSeq] for the user. Only the seq drives the card sync;
     * the message id is only logged. With no user it returns without calling the callback.
     */
    public void syncHistoryCardMessage(Context context, final WBViewCallBack callBack, final boolean isAuto) {
        UserAccount currentUser = MXCacheManager.getInstance()
                .getCurrentUser();
        if (currentUser == null) {
            return;
        }
        int[] lastCardMessageInfo = MXPreferenceEngine.getInstance(context).getLastCardMessageInfo(currentUser);
        int lastMsgId = lastCardMessageInfo[0];
        int lastSeq = lastCardMessageInfo[1];

        MXLog.log("mxmessage", "[ChatCotroller] syncHistoryCardMessage startSync onResult lastMsgId = " + lastMsgId + "  lastSeq = " + lastSeq);
        syncHistoryCardMessage(lastSeq, context, callBack, isAuto);
    }

    /**
     * Refuses to run on the main thread, which it detects by comparing thread ids, and returns
     * without calling the callback. Each page asks the synchronizer for conversations with missing
     * card seqs. While more pages exist, it calls itself with isAuto false and the same callback.
     */
    public void syncHistoryCardMessage(final int lastSeq, final Context context, final WBViewCallBack callBack, final boolean isAuto) {
        if (Looper.getMainLooper().getThread().getId() == Thread.currentThread().getId()) {
            MXLog.log("mxmessage", "[ChatCotroller] syncHistoryCardMessage run Main");
            return;
        }
        final UserAccount currentUser = MXCacheManager.getInstance()
                .getCurrentUser();
        if (currentUser == null) {
            MXLog.log("mxmessage", "[ChatCotroller] syncHistoryCardMessage current user is NULL");
            MXError error = new MXError();
            error.setMessage("");
            if (callBack != null) {
                callBack.failure(error);
            }
            return;
        }
        List<Integer> conversationIdList = ChatDatabase.getInstance(context).getMissingCardSeqs(currentUser.getAccount_id());
        CardMessageSynchronizer.getInstance().startSync(context, lastSeq, conversationIdList, isAuto, new CardMessageSynchronizer.SyncCallback() {
            @Override
            public void onResult(boolean hasMore, CardMessageBody lastCMBody) {
                UserAccount user = MXCacheManager.getInstance().getCurrentUser();
                if (user == null || user.getCurrentIdentity() == null) {
                    MXLog.log("mxmessage", "[ChatCotroller] syncHistoryMessage [onResult] current user is NULL");
                    return;
                }

                // A conversation's last message is rewritten only when the newest stored message
                // differs from its last_msg_id, both in the database and on the cached object. The
                // chat list refresh and the clearing of collected conversations run after every
                // page.
                for (Conversation conversation : CardMessageSynchronizer.getInstance().getConversations()) {
                    if (conversation == null) {
                        continue;
                    }
                    ConversationMessage lastMessage = ChatDatabase.getInstance(context)
                            .getLastMessage(conversation.getConversation_id(),
                                    conversation.getCurrent_user_id());

                    if (lastMessage == null) {
                        continue;
                    }
                    if (lastMessage.getMessage_id() == conversation.getLast_msg_id()) {
                        continue;
                    }
                    ChatDatabase.getInstance(context).updateConversationLastMessage(lastMessage,
                            conversation.getConversation_id(), conversation.getCurrent_user_id());

                    conversation.updateLastMessage(lastMessage);
                }
                ChatController.getInstance().refreshChatList(context);
                CardMessageSynchronizer.getInstance().clearConversations();

                // The next page starts from the last card body's seq; without a body it falls back
                // to the stored seq. If that stored value has not moved, the same page is
                // requested again.
                if (hasMore) {
                    if (lastCMBody != null) {
                        syncHistoryCardMessage(lastCMBody.getSeq(), context, callBack, false);
                    } else {
                        int[] lastCardMessageInfo = MXPreferenceEngine.getInstance(context).getLastCardMessageInfo(currentUser);
                        int lastMsgId = lastCardMessageInfo[0];
                        int lastSeq = lastCardMessageInfo[1];
                        MXLog.log("mxmessage", "[ChatCotroller] syncHistoryMessage startSync onResult lastMsgId = " + lastMsgId + "  lastSeq = " + lastSeq);
                        syncHistoryCardMessage(lastSeq, context, callBack, false);
                    }
                } else {
                    // Only the final page reports success to the callback and lets the custom
                    // push-click listener handle a pending notification; onFail gives that
                    // listener the same call after the failure.
                    MXLog.log("mxmqttprocess", "[ConversationSynchronizer] startSync success ");
                    callBack.success(null);
                    MXKit.MXCustomPushNotificationClickListener customPushNotificationClickListener =
                            MXKit.getInstance().getCustomPushNotificationClickListener();
                    if (customPushNotificationClickListener != null) {
                        MXLog.e("MXTabActivity", "[ConversationSynchronizer] startSync success handle");
                        customPushNotificationClickListener.handleNotificationClick(context);
                    }
                }
            }

            @Override
            public void onFail() {
                MXLog.log("mxmqttprocess", "[ConversationSynchronizer] startSync error ");
                callBack.failure(new MXError());
                MXKit.MXCustomPushNotificationClickListener customPushNotificationClickListener =
                        MXKit.getInstance().getCustomPushNotificationClickListener();
                if (customPushNotificationClickListener != null) {
                    MXLog.e("MXTabActivity", "[ConversationSynchronizer] startSync error handle");
                    customPushNotificationClickListener.handleNotificationClick(context);
                }
            }
        });
    }

    /**
     * Same page loop as the card sync, for plain messages. It also returns silently, without
     * calling the callback, when pull-and-arrive is held back for the account. messageId and
     * isLastSyncMsg are used only for this page; later pages pass false, and retry is carried
     * through unchanged.
     */
    public void syncHistoryMessage(final int lastSeq, int messageId, final Context context, final WBViewCallBack callBack, boolean isLastSyncMsg, final boolean retry) {
        if (Looper.getMainLooper().getThread().getId() == Thread.currentThread().getId()) {
            MXLog.log("mxmessage", "[ChatCotroller] syncHistoryMessage run Main");
            return;
        }
        final UserAccount currentUser = MXCacheManager.getInstance()
                .getCurrentUser();
        if (currentUser == null) {
            MXLog.log("mxmessage", "[ChatCotroller] syncHistoryMessage current user is NULL");
            MXError error = new MXError();
            error.setMessage("");
            callBack.failure(error);
            return;
        }

        boolean holdBackPullAndArrive = MXPreferenceEngine.getInstance(context).isHoldBackMessagePullAndArrive(currentUser.getAccount_id());
        if (holdBackPullAndArrive) {
            MXLog.log("mxmessage", "[ChatCotroller] syncHistoryMessage hold back message pull");
            return;
        }
        List<Integer> conversationIdList = ChatDatabase.getInstance(context).getMissingMessageSeqs(currentUser.getAccount_id());
        ConversationSynchronizer.getInstance().startSync(context, messageId, lastSeq, conversationIdList, isLastSyncMsg, new ConversationSynchronizer.SyncListener() {

            @Override
            public void onResult(boolean hasMore, ConversationMessage lastMessage) {
                UserAccount user = MXCacheManager.getInstance().getCurrentUser();
                if (user == null || user.getCurrentIdentity() == null) {
                    MXLog.log("mxmessage", "[ChatCotroller] syncHistoryMessage [onResult] current user is NULL");
                    return;
                }

                // Applies the same last-message check as the card sync to the conversations the
                // synchronizer cached during this page, then clears them so the next page starts
                // empty.
                for (Conversation conversation : ConversationSynchronizer.getInstance().getCachedConversations()) {
                    if (conversation == null) {
                        continue;
                    }
                    ConversationMessage conversationLastMessage = ChatDatabase.getInstance(context)
                            .getLastMessage(conversation.getConversation_id(),
                                    conversation.getCurrent_user_id());

                    if (conversationLastMessage == null) {
                        continue;
                    }
                    if (conversationLastMessage.getMessage_id() == conversation.getLast_msg_id()) {
                        continue;
                    }
                    ChatDatabase.getInstance(context).updateConversationLastMessage(conversationLastMessage,
                            conversation.getConversation_id(), conversation.getCurrent_user_id());

                    conversation.updateLastMessage(conversationLastMessage);
                }
                ChatController.getInstance().refreshChatList(context);
                ConversationSynchronizer.getInstance().clearCachedConversations();

                if (hasMore) {
                    if (lastMessage != null) {
                        // The next page continues from the last message's seq and id; without it,
                        // the stored [lastMsgId, lastSeq] pair is used instead.
                        syncHistoryMessage(lastMessage.getSeq(), lastMessage.getMessage_id(), context, callBack, false, retry);
                    } else {
                        int[] info = MXPreferenceEngine.getInstance(context).getConversationLastMessageInfo(currentUser);
                        int lastMsgId = info[0];
                        int lastSeq = info[1];
                        MXLog.log("mxmessage", "[ChatCotroller] syncHistoryMessage startSync onResult lastMsgId = " + lastMsgId + "  lastSeq = " + lastSeq);
                        syncHistoryMessage(lastSeq, lastMsgId, context, callBack, false, retry);
                    }
                } else {
                    MXLog.log("mxmqttprocess", "[ConversationSynchronizer] startSync success ");
                    callBack.success(null);
                    MXKit.MXCustomPushNotificationClickListener customPushNotificationClickListener =
                            MXKit.getInstance().getCustomPushNotificationClickListener();
                    if (customPushNotificationClickListener != null) {
                        MXLog.e("MXTabActivity", "[ConversationSynchronizer] startSync success handle");
                        customPushNotificationClickListener.handleNotificationClick(context);
                    }
                }

            }

            @Override
            public void onFail() {
                MXLog.log("mxmqttprocess", "[ConversationSynchronizer] startSync error ");
                callBack.failure(new MXError());
                MXKit.MXCustomPushNotificationClickListener customPushNotificationClickListener =
                        MXKit.getInstance().getCustomPushNotificationClickListener();
                if (customPushNotificationClickListener != null) {
                    MXLog.e("MXTabActivity", "[ConversationSynchronizer] startSync error handle");
                    customPushNotificationClickListener.handleNotificationClick(context);
                }
            }
        });
    }

    /**
     * Rewrites the quoted snapshot held by every message that replies to this one. On recall, the
     * stored snapshot is parsed, marked with status 4 and written back, so it keeps its content.
     * Otherwise the snapshot is replaced by the full serialized message. Each reply is updated in
     * MessageCache and in the database.
     */
    public void updateReplyToMessage(Context context, ConversationMessage message, boolean isRecalled) {
        List<ConversationMessage> replyMessages = ChatDatabase.getInstance(context)
                .queryReplyMessages(message.getMessage_id(), currentUserID);
        if (replyMessages != null && replyMessages.size() != 0) {
            for (ConversationMessage replyMessage : replyMessages) {
                if (isRecalled) {
                    // The reply's stored JSON must hold a quoted message; parseObject yields null
                    // for a null string, which the next line would then use.
                    ConversationMessage replyToMessage = JSON.parseObject(replyMessage.getReplyToMsgJson(),
                            ConversationMessage.class);
                    replyToMessage.setStatus(4);
                    replyMessage.setReplyToMsgJson(JSON.toJSONString(replyToMessage));
                } else {
                    replyMessage.setReplyToMsgJson(JSON.toJSONString(message));
                }
                MessageCache.getInstance().replace(replyMessage, replyMessage);
                ChatDatabase.getInstance(context).updateMessage(replyMessage, currentUserID);
            }
        }
    }

    /**
     * Refreshes currentUserID from the live identity before resetting that identity's custom
     * conversations. With no user or identity, the field keeps its old value and nothing is reset.
     * An identity id of -999 also skips the reset.
     */
    public void fixCustomConversationUserId(Context context) {
        if (MXCacheManager.getInstance().getCurrentUser() == null ||
                MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity() == null) {
            return;
        }
        currentUserID = MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId();

        MXLog.log("mxdebug", "[ChatController][fixCustomConversationUserId]currentUserID is {} ", currentUserID);

        if (currentUserID == -999) {
            return;
        }
        ChatDatabase.getInstance(context).resetCustomConversations(
                MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId());
    }

    /**
     * The callback and app loading use the application context, while startPushTask receives the
     * passed context. Apps are reloaded in either case. Failure starts the push task at once;
     * success starts it after 1000 ms.
     */
    public void syncUserNecessaryData(final Context context) {
        final Context appContext = context.getApplicationContext();
        UserService userService = new UserService();

        userService.syncAllDataFromServer(new WBViewCallBack(appContext) {
            @Override
            public void failure(MXError error) {
                MXLog.log("mxpush", "[MXKit] [syncUserNeccessaryData]failure!!");
                MXLog.log("mxmqttprocess", "[MXKit] [syncUserNeccessaryData]failure!!  execute [syncConversationMessagesFromLastSeen]");
                loadAllAppsAsync(appContext);
                MXKit.getInstance().startPushTask(context);
            }

            @Override
            public void success(Object response) {
                MXLog.log("mxpush", "[MXKit] [syncUserNeccessaryData]success!!");
                loadAllAppsAsync(appContext);
                startPushTaskWithDelay(context, 1000);
            }
        });
    }

    /**
     * Each call creates a daemon Timer that runs the task once, on the timer's own thread, after
     * the delay.
     */
    private void startPushTaskWithDelay(final Context context, long delay) {
        new Timer(true).schedule(new TimerTask() {
            @Override
            public void run() {
                MXLog.log("mxmqttprocess", "[MXKit] [syncUserNeccessaryData]success!!  execute [syncConversationMessagesFromLastSeen]");
                MXKit.getInstance().startPushTask(context);
            }
        }, delay);
    }

    /**
     * The message and existence flag go into the task before it is handed to notifyThrottle, which
     * decides when run executes. Exceptions thrown by the app's listener are logged, not passed
     * on.
     */
    public void onChatNotify(final Context context, ChatMessage message, boolean conversationIsExist) {
        NotifyThrottleTask notifyThrottleTask = new NotifyThrottleTask("notify", context) {

            @Override
            public void run() {

                try {
                    MXKit.MXChatNotificationListener chatNotificationListener = MXKit.getInstance().getChatNotifyListener();
                    if (chatNotificationListener != null) {
                        chatNotificationListener.onChatNotify(getContext(), getNotifyMessage(), isConversationIsExist());
                    }
                } catch (Exception e) {
                    MXLog.e("mx_app_warning", e);
                }
            }
        };
        notifyThrottleTask.setNotifyMessage(message);
        notifyThrottleTask.setConversationIsExist(conversationIsExist);
        notifyThrottle.execute(notifyThrottleTask);

    }


    /**
     * Runs the app download on a pool thread. On success the tab web page, if one exists, is asked
     * to run onSyncApps; failures are only logged.
     */
    private void loadAllAppsAsync(Context context) {
        ThreadPoolManager.getGlobalThreadPool().execute(() -> new AppCenterService().loadAllApps(new WBViewCallBack(context) {
            @Override
            public void failure(MXError error) {
                MXLog.log("mxdebug", "[ChatController] [syncUserNeccessaryData] loadAllApps failure");
            }

            @Override
            public void success(Object response) {
                MXLog.log("mxdebug", "[ChatController] [syncUserNeccessaryData] loadAllApps success");
                try {
                    MXTabWebActivity mxTabWebActivity = MXUIEngine.getInstance().getWebManager().getTabWebActivity();
                    if (mxTabWebActivity != null) {
                        mxTabWebActivity.onExecuteFunction("javascript:onSyncApps()", null);
                    }
                } catch (Exception e) {
                    MXLog.e("mx_app_warning", e);
                }
            }
        }));
    }

    /**
     * The task first clears unread on the selected conversation. selectedIndex holds a
     * conversation id, and -999 means none is selected. It then sends the list-refresh broadcast
     * under the app's signature permission, so only receivers holding that permission get it.
     */
    public void refreshChatList(final Context context) {
        ThrottleTask task = new ThrottleTask("message", context) {
            @Override
            public void run() {
                try {
                    int selectedIndex = ChatSettings.getInstance().getSelectedIndex();
                    if (selectedIndex != -999) {
                        UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();
                        if (currentUser == null || currentUser.getCurrentIdentity() == null) {
                            return;
                        }
                        int currentUserId = currentUser.getCurrentIdentity().getId();
                        ChatDatabase database = ChatDatabase.getInstance(context);
                        Conversation current = database.getConversation(selectedIndex, currentUserId);
                        if (current != null) {
                            database.updateConversationUnread(current, 0);
                        }
                    }
                    Intent intent = new Intent("com.welbefen.action.conversationList.refresh");
                    getContext().sendBroadcast(intent, MXKit.getInstance().getAppSignaturePermission());

                } catch (Exception e) {
                    MXLog.e("mx_app_warning", e);
                }
            }
        };
        messageThrottle.execute(task);
    }

    /**
     * Replaces the stored quick apps of one kind with the fresh list; the save at the end always
     * runs. For kind -2, the single-chat id list in preferences is rebuilt. On an empty cache it
     * keeps fresh apps with add_way 0 or 1. Otherwise it removes deleted ids and adds fresh ones
     * as below.
     */
    public void syncQuickPluginData(Context context,
                                    List<MXChatQuickApp> freshMXChatQuickApp, int kind) {
        UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();
        if (currentUser == null || currentUser.getCurrentIdentity() == null) {
            return;
        }
        int userId = currentUser.getCurrentIdentity().getId();
        List<MXChatQuickApp> cachedMXChatQuickApp = ChatDatabase
                .getInstance(context).queryQuickApps(userId, kind);

        if (cachedMXChatQuickApp == null || cachedMXChatQuickApp.isEmpty()) {
            if (kind == -2) {
                List<String> appIdList = new ArrayList<String>();
                for (MXChatQuickApp mxChatQuickApp : freshMXChatQuickApp) {
                    if (mxChatQuickApp != null) {
                        if ((mxChatQuickApp.getAdd_way() == 0
                                || 1 == mxChatQuickApp.getAdd_way())) {
                            appIdList.add(String.valueOf(mxChatQuickApp.getId()));
                        }
                    }
                }
                String joinSingleChatList = StringUtils2.joinWithComma(appIdList);
                MXPreferenceEngine.getInstance(context).saveSingleChatQuickAppList(userId, joinSingleChatList);
            }
        } else {
            // Keep only the cached apps that are no longer in the fresh list; those get deleted
            List<MXChatQuickApp> stillPresentList = new ArrayList<MXChatQuickApp>();
            for (int i = 0; i < cachedMXChatQuickApp.size(); i++) {
                MXChatQuickApp cachedQuickApp = cachedMXChatQuickApp.get(i);
                if (cachedQuickApp == null) {
                    continue;
                }
                MXChatQuickApp freshQuickApp = getQuickAppByList(
                        freshMXChatQuickApp, String.valueOf(cachedQuickApp.getId()));
                if (freshQuickApp != null) {
                    stillPresentList.add(cachedQuickApp);
                }
            }
            // removeAll leaves in the cached list only the apps missing from the fresh list; the
            // copy of those is what gets deleted.
            cachedMXChatQuickApp.removeAll(stillPresentList);

            ArrayList<MXChatQuickApp> oldQuickAppList = new ArrayList<MXChatQuickApp>(
                    cachedMXChatQuickApp);
            ChatDatabase.getInstance(context).deleteQuickApps(userId, kind, oldQuickAppList);

            if (kind == -2) {
                String singleChatListStr = MXPreferenceEngine.getInstance(context).getSingleChatQuickAppList(userId);
                List<String> singleChatIdList = StringUtils2.arrayToList(singleChatListStr.split(","));
                List<String> waitToDelApp = new ArrayList<String>();
                for (String appId : singleChatIdList) {
                    MXChatQuickApp existQuickApp = getQuickAppByList(oldQuickAppList, appId);
                    if (existQuickApp == null) {
                        continue;
                    }
                    waitToDelApp.add(String.valueOf(existQuickApp.getId()));
                }
                // Ids of deleted apps are dropped from the single-chat list before fresh apps are
                // considered.
                singleChatIdList.removeAll(waitToDelApp);
                for (MXChatQuickApp mxChatQuickApp : freshMXChatQuickApp) {
                    if (mxChatQuickApp != null) {
                        // This runs before saveQuickApps, so it tells whether the app was already
                        // stored. A new app joins unless add_way is 2; a stored app joins only
                        // with add_way 0. For example, a new app with add_way 1 is added, while a
                        // stored one with add_way 1 is not re-added.
                        MXChatQuickApp freshQuickApp = ChatDatabase.getInstance(context).queryQuickApp(userId, kind, mxChatQuickApp.getId());
                        if ((freshQuickApp == null || mxChatQuickApp.getAdd_way() == 0)
                                && (freshQuickApp != null || mxChatQuickApp.getAdd_way() != 2)) {
                            if (!singleChatIdList.contains(String.valueOf(mxChatQuickApp
                                    .getId()))) {
                                singleChatIdList.add(String.valueOf(mxChatQuickApp.getId()));
                            }
                        }
                    }
                }
                String joinSingleChatList = StringUtils2.joinWithComma(singleChatIdList);
                MXPreferenceEngine.getInstance(context).saveSingleChatQuickAppList(userId, joinSingleChatList);
            }
        }
        ChatDatabase.getInstance(context).saveQuickApps(userId, kind, freshMXChatQuickApp);
    }

    /**
     * Linear search that compares each app's numeric id as text with appId and returns the first
     * match. Null entries are skipped; null is returned when nothing matches.
     */
    private MXChatQuickApp getQuickAppByList(List<MXChatQuickApp> quickAppList,
                                             String appId) {
        for (int i = 0; i < quickAppList.size(); i++) {
            MXChatQuickApp mxChatQuickApp = quickAppList.get(i);
            if (mxChatQuickApp == null) {
                continue;
            }
            if (TextUtils.equals(String.valueOf(mxChatQuickApp.getId()), appId)) {
                return mxChatQuickApp;
            }
        }
        return null;
    }

    /**
     * Offers only an image added within the last minute, and only when its path differs from the
     * last path recorded in preferences. The same image is not offered twice in a row, because
     * showing it records its path.
     */
    public void showRecentImagePopView(final Context context, View anchorView) {
        String[] image = getRecentImage(context);
        if (image == null || image.length < 2) {
            return;
        }
        GalleryItem galleryItem = new GalleryItem();
        galleryItem.setSdcardPath(image[0]);
        // image[1] is the size column read as an int and turned into text, so parseLong gets a
        // decimal number.
        galleryItem.setLength(Long.parseLong(image[1]));
        if (!galleryItem.getSdcardPath().equals(MXSharePreferenceEngine.getRecentImage(context))) {
            showRecentImagePop(context, anchorView, galleryItem);
        }
    }

    private void showRecentImagePop(final Context context, View topView,
                                    final GalleryItem item) {
        View chatLayout = LayoutInflater.from(context).inflate(
                R.layout.mx_pop_screen_shot, null);
        ImageView availableIcon = (ImageView) chatLayout
                .findViewById(R.id.iv_pic_screen);
        // The preview is loaded straight from the file path returned by MediaStore.
        availableIcon.setImageURI(Uri.fromFile(new File(item.getSdcardPath())));
        final ContentPopupWindow availableImagePop = new ContentPopupWindow(
                chatLayout, (int) context.getResources().getDimension(
                R.dimen.mx_available_imagepop_width),
                (int) context.getResources().getDimension(
                        R.dimen.mx_available_imagepop_height));
        chatLayout.measure(View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED));
        int[] location = new int[2];
        topView.getLocationOnScreen(location);
        // The popup drops below the anchor, shifted by the dimension offsets. Its path is recorded
        // right away, so a later call will not show the same image again.
        availableImagePop.showAsDropDown(topView, (int) context.getResources()
                .getDimension(R.dimen.mx_available_imagepop_xoffset), (int) context
                .getResources().getDimension(R.dimen.mx_available_imagepop_yoffset));
        availableImagePop.update();
        MXSharePreferenceEngine.setRecentImage(context, item.getSdcardPath());
        // Posted to the main looper, so the popup dismisses itself after 20000 ms (20 s) if it is
        // still showing.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

            @Override
            public void run() {

                if (null != availableImagePop && availableImagePop.isShowing()) {
                    availableImagePop.dismiss();
                }
            }
        }, 20000);
        availableImagePop.getContentView().setOnTouchListener(
                new View.OnTouchListener() {

                    // Any touch dismisses the popup and opens the preview with this single image
                    // preselected. The context must be an Activity because of the cast, and the
                    // result arrives with request code 18. Returning false leaves the touch
                    // unconsumed.
                    public boolean onTouch(View v, MotionEvent event) {

                        availableImagePop.dismiss();
                        Intent intent = new Intent(context,
                                ConversationRecentImagePreviewActivity.class);
                        intent.putExtra("recent_image", item);
                        ArrayList<GalleryItem> listGroup = new ArrayList<GalleryItem>();
                        listGroup.add(item);
                        intent.putExtra("HAD_SELECTED_IMAGE", listGroup);

                        ((Activity) context).startActivityForResult(intent,
                                18);

                        return false;
                    }
                });
    }

    /**
     * Queries external images newest first by DATE_ADDED and looks only at the first row. It
     * returns [path, size] only if that image is at most a minute old, and null otherwise. The
     * cursor is closed on both paths.
     */
    private String[] getRecentImage(Context context) {

        final String[] STORE_IMAGES = {MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DATE_ADDED, MediaStore.Images.Media.SIZE,
                MediaStore.Images.Media.DATA};

        Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, STORE_IMAGES, "",
                null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            String filePath = cursor
                    .getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            // DATE_ADDED is in seconds and is multiplied by 1000 to compare with the millisecond
            // clock. For example, 1,000 s becomes 1,000,000 ms; with the clock at 1,030,000 ms the
            // gap is 30,000, within the 60,000 limit.
            long add_date = cursor.getLong(cursor
                    .getColumnIndex(MediaStore.Images.Media.DATE_ADDED)) * 1000;
            String size = String.valueOf(cursor.getInt(cursor
                    .getColumnIndex(MediaStore.Images.Media.SIZE)));
            // Only images added within the last minute count as recent
            if ((System.currentTimeMillis() - add_date) <= 60000L) {
                cursor.close();
                return new String[]{filePath, size};
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return null;
    }

    /**
     * Like the cloud-doc senders below, this hands the request to App2AppBlankActivity. The type
     * code selects the action there, and callbackKey is passed along so the caller can be answered
     * later.
     */
    public void sendPluginMessage(MXChatPluginMessge messgeObject, Context context,
                                  String callbackKey) {
        Intent intent = new Intent(context, App2AppBlankActivity.class);
        intent.putExtra("app2appType",
                104);
        intent.putExtra("callbackKey", callbackKey);
        intent.putExtra("CUSTOM_MESSAGE", messgeObject);
        context.startActivity(intent);
    }

    /**
     * Passes the document ids as a string list extra under type 106.
     */
    public void sendCloudDocGraphMessage(ArrayList<String> docIDList, Context context, String callbackKey) {
        Intent intent = new Intent(context, App2AppBlankActivity.class);
        intent.putExtra("app2appType",
                106);
        intent.putExtra("callbackKey", callbackKey);
        intent.putStringArrayListExtra("CLOUD_DOC_GRAPH_MESSAGE", docIDList);
        context.startActivity(intent);
    }

    /**
     * Same as the graph variant but under type 107 and its own extra key.
     */
    public void sendCloudDocCardMessage(ArrayList<String> docIDList, Context context, String callbackKey) {
        Intent intent = new Intent(context, App2AppBlankActivity.class);
        intent.putExtra("app2appType",
                107);
        intent.putExtra("callbackKey", callbackKey);
        intent.putStringArrayListExtra("CLOUD_DOC_CARD_MESSAGE", docIDList);
        context.startActivity(intent);

    }

    /**
     * The JSON payload is passed as a string extra under type 110, without being parsed here.
     */
    public void sendWPSCloudDocMessage(String wpsCodeJsonObject, Context context, String callbackKey) {
        Intent intent = new Intent(context, App2AppBlankActivity.class);
        intent.putExtra("app2appType",
                110);
        intent.putExtra("callbackKey", callbackKey);
        intent.putExtra("CLOUD_DOC_WPS_MESSAGE", wpsCodeJsonObject);
        context.startActivity(intent);
    }

    /**
     * Fetches a preview URL for the file. Failure status "12" opens the document app's permission
     * page with file, name, conversation and preview details; other failures are ignored. On
     * success the URL opens in MXWebActivity.
     */
    public void requestCloudDocPreviewUrlAndOpen(final Context context, final String fileId,
                                                 final String docTitle,
                                                 final String componentTitle,
                                                 final String appType,
                                                 final boolean isPreviewMode,
                                                 final int senario_id) {
        ConversationService conversationService = new ConversationService();
        conversationService.getYozoFilePreviewUrl(context, fileId, new WBViewCallBack(context) {
            @Override
            public void failure(MXError error) {

                String statusCode = error.getStatusCode();
                if (TextUtils.equals(statusCode, "12")) {
                    String mobileUrl = "launchApp://" + CloudDocHelper.getInstance().getDocAppId() + "/#/apply-for-permission";
                    NativeOperation into = new NativeOperation();
                    into.getExtParamMap().put("file_id", fileId);
                    into.getExtParamMap().put("file_name", docTitle);
                    into.getExtParamMap().put("conversation_name", componentTitle);
                    into.getExtParamMap().put("conversation_type", appType);
                    into.getExtParamMap().put("is_preview", String.valueOf(isPreviewMode));
                    into.construct(mobileUrl);
                    into.setScenarioId(senario_id);
                    UrlAppLaunchHelper.getInstance().launchAnyUrl(context,
                            into, mobileUrl, null, false);

                }
            }

            @Override
            public void success(Object o) {
                super.success(o);
                // A null success payload opens nothing; otherwise it is cast to a fastjson
                // JSONObject and its "url" field is read.
                if (o == null) {
                    return;
                }
                String previewUrl = ((JSONObject) o).getString("url");
                previewUrl = "https:".concat(previewUrl);
                String urlTag = "?";
                if (previewUrl.contains(urlTag)) {
                    previewUrl = previewUrl.concat("&mxLayout=1");
                } else {
                    previewUrl = previewUrl.concat("?mxLayout=1");
                }
                MXWebActivity.loadUrl(context, previewUrl);
            }
        });
    }

    /**
     * Saves file records for the chat file list. A file-mode message gives one record. A card
     * message gives records only when it contains a file: one for a plugin card keyed cloud_doc or
     * link_file, or one per "file" component in JSON content. Other messages are ignored.
     */
    public void handleFileMessage(Context context, ConversationMessage currentMessage) {
        String messageType = currentMessage.getMessage_type();
        ConversationMessage.Mode messageMode = currentMessage.getMessageMode();
        if (messageMode == ConversationMessage.Mode.RECEIVE_FILE
                || messageMode == ConversationMessage.Mode.SENDER_FILE) {
            ChatFileWrap chatFileWrap = new ChatFileWrap();
            chatFileWrap.chatFileMessageToThis(currentMessage);
            ChatDatabase.getInstance(context).saveChatFileRecord(chatFileWrap);
        } else if (TextUtils.equals(messageType, "card_message")) {
            CardMessageBody cardMessageBody = CardMessageParser.getInstance().parseCardBody(context, currentMessage);
            if (!cardMessageBody.isContainFile()) {
                return;
            }
            List<ChatFileWrap> chatFileWrapListTemp = new ArrayList<ChatFileWrap>();
            CardMessageBody.PluginContentBean pluginContentBean = cardMessageBody.getPluginContent();
            CardMessageBody.JsonContentBean jsonContentBean = cardMessageBody.getJsonContent();
            if (pluginContentBean != null) {
                if (TextUtils.equals("cloud_doc", pluginContentBean.getPluginKey())
                        || TextUtils.equals("link_file", pluginContentBean.getPluginKey())) {
                    ChatFileWrap chatFileWrap = new ChatFileWrap();
                    chatFileWrap.chatPluginFileToThis(currentMessage, cardMessageBody, pluginContentBean);
                    chatFileWrapListTemp.add(chatFileWrap);
                }
            } else if (jsonContentBean != null) {
                JSONArray jsonContent = JSON.parseArray(jsonContentBean.getJsonContent());
                // Components are read from last to first, so their records are saved in reverse
                // order; null entries and components that are not files are skipped.
                for (int i = jsonContent.size() - 1; i >= 0; i--) {
                    JSONObject content = jsonContent.getJSONObject(i);
                    if (content == null) {
                        continue;
                    }
                    String type = content.getString("type");
                    if (TextUtils.equals("file", type)) {
                        ChatFileWrap chatFileWrap = new ChatFileWrap();
                        chatFileWrap.chatCardComponentFileToThis(currentMessage, cardMessageBody, content);
                        chatFileWrapListTemp.add(chatFileWrap);
                    }
                }
            }
            for (ChatFileWrap chatFileWrap : chatFileWrapListTemp) {
                ChatDatabase.getInstance(context).saveChatFileRecord(chatFileWrap);
            }
        }
    }
}
