package unnamed;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.MXPopUpArticle;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.bean.im.ConversationMessageArticle;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.preference.cipher.MXSharePreferenceEngine;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.plugin.web.MXPopUpWebActivity;
import com.welbefen.kit.ui.MXPopUpWindowActivity;
import com.welbefen.kit.ui.chat.internal.ChatController;
import com.welbefen.kit.utils.logutils.MXLog;
import com.mx.google.gson.Gson;

import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Caches popup messages by message_id in a serialized map and tracks open popup activities by
 * message id, so that only the newest popup is shown.
 */
public class PopupMessageHelper {

    private static PopupMessageHelper instance;
    public static PopupMessageHelper getInstance(){
        if(instance==null){
            synchronized (PopupMessageHelper.class){
                if(instance==null){
                    instance = new PopupMessageHelper();
                }
            }
        }
        return instance;
    }

    private static final String POPUP_CACHE_KEY="mx_key_cache_popup_message";
    /**
     * The native popup is used when the preference flag is set or the message carries a popup
     * picture URL; otherwise the web popup is used.
     */
    private boolean shouldUseNativePopup(Context context,ConversationMessage conversationMessage){
        //如果强制使用原生弹出窗口，则返回true
        if(PreferenceHelper.isFlagSet(context, "mx_pop_up_style_native")){
            return true;
        }
        if(!TextUtils.isEmpty(conversationMessage.getPopup_pic_url())){
            return true;
        }
        return false;
    }

    /**
     * Returns the cached message with the highest message_id, or null when nothing is cached. The
     * comparator sorts in descending order, so ids 5, 9 and 7 become 9, 7, 5 and id 9 is returned.
     */
    private ConversationMessage loadLatestCachedMessage(){
        Serializable serializable = WBSysUtils.readObj(POPUP_CACHE_KEY);
        if(serializable!=null){
            HashMap<Integer,ConversationMessage> messageHashMap = (HashMap<Integer, ConversationMessage>) serializable;
            if(!messageHashMap.isEmpty()){
                List<ConversationMessage> messages = messageHashMap.values().stream().collect(Collectors.toList());
                Collections.sort(messages, new Comparator<ConversationMessage>() {
                    @Override
                    public int compare(ConversationMessage o1, ConversationMessage o2) {
                        return o2.getMessage_id()-o1.getMessage_id();
                    }
                });
                return messages.get(0);
            }
        }
        return null;
    }
    /**
     * A message is valid only when its invalid time has not passed (a negative difference counts
     * as expired) and it has at least one article. A null message is invalid.
     */
    private boolean isValidPopupMessage(ConversationMessage message){
        if(message==null){
            return false;
        }
        int invalidTimeDiffResult =
                DateUtils2.millisDiff(DateUtils2.reformatIsoString(message.getInvalid_time(), "yyyy-M-d HH:mm:ss"), DateUtils2.currentDateTimeString());
        if (invalidTimeDiffResult < 0) {
            return false;
        }
        ConversationMessageArticle article = null;
        List<ConversationMessageArticle> msgArticleJson = message.getArticleList();
        if (msgArticleJson != null && msgArticleJson.size() > 0) {
            article = msgArticleJson.get(0);
        }
        if (article == null) {
            return false;
        }
        return true;
    }

    /**
     * Writes the map back even when nothing was cached, so an empty map is stored. Removing an
     * absent id leaves the cache unchanged.
     */
    public void removeCachedMessage(int messageId){
        HashMap<Integer,ConversationMessage> messageHashMap = new HashMap<>();
        Serializable serializable = WBSysUtils.readObj(POPUP_CACHE_KEY);
        if(serializable!=null){
            messageHashMap = (HashMap<Integer, ConversationMessage>) serializable;
        }
        if(!messageHashMap.isEmpty()){
            messageHashMap.remove(messageId);
        }
        WBSysUtils.saveObj(POPUP_CACHE_KEY,messageHashMap);
    }

    /**
     * Keyed by message id; registering the same id again replaces the earlier activity.
     */
    public void registerActivity(int messageId,Activity activity){
        activities.put(messageId,activity);
    }

    /**
     * Re-shows the latest popup only when the context is an Activity whose short class name
     * contains "ClientTabActivity"; other contexts are ignored.
     */
    public void dismissPopupsOnTabActivity(Context tabActivity) {
        if (tabActivity != null && tabActivity instanceof Activity) {
            Activity activity = (Activity) tabActivity;
            ComponentName componentName = activity.getComponentName();
            if (componentName == null) {
                return;
            }
            String className = componentName.getShortClassName();
            if (!TextUtils.isEmpty(className) && className.contains("ClientTabActivity")) {
                PopupMessageHelper.getInstance().showLatestPopup(activity);
            }
        }
    }

    private HashMap<Integer,Activity> activities = new HashMap<>();

    /**
     * 处理弹出信息.
     * 如果是native形式，则跳转到{code:MXPopUpWindowActivity}
     * 如果是url形式
     * 1. 如果设置了悬浮窗并且会话的ocu_id与设置的一致，则显示悬浮窗
     * 2. 否则跳转新的{code:MXPopUpWebActivity}
     * @param context 上下文
     * @param message 弹出消息
     * @param messageNetworkId 消息所属网络id
     */
    public synchronized void handleReceivedMessage(final Context context, final ConversationMessage message, int messageNetworkId) {

        // 判断消息内容是否过期
        int invalidTimeDiffResult =
                DateUtils2.millisDiff(DateUtils2.reformatIsoString(message.getInvalid_time(), "yyyy-M-d HH:mm:ss"), DateUtils2.currentDateTimeString());
        if (invalidTimeDiffResult < 0) {
            return;
        }

        // 如果消息是过期的，或者是当前非登录网络的消息，不进行处理
        int currentNetworkId = MXAPI.getInstance(context).currentUser() != null ? MXAPI.getInstance(context).currentUser().getNetworkID() : 0;
        // With no logged-in user the current network id is 0, so only messages of network 0 pass.
        // A zero time difference is also rejected here, although the check above lets it through.
        if (invalidTimeDiffResult <= 0 || messageNetworkId != currentNetworkId) {
            return;
        }

        // 获取消息里的article数据
        ConversationMessageArticle article = null;
        List<ConversationMessageArticle> msgArticleJson = message.getArticleList();
        if (msgArticleJson != null && msgArticleJson.size() > 0) {
            article = msgArticleJson.get(0);
        }

        // 判断消息article是否为空，为空直接返回
        if (article == null) {
            return;
        }

        String msgUrl = article.getUrl();
        int conversation_id = message.getConversation_id();
        message.setIsPopUpFlag(true);
        //更新未读条数
        int ocuId = 0;
        UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
        if (userAccount != null) {
            ocuId = userAccount.getCurrentIdentity().getId();
        }

        Conversation c = ChatDatabase.getInstance(context).getConversation(conversation_id, ocuId);
        if (c != null) {
            // The popup message is taken out of the conversation's unread count.
            int unread = c.getUnread_messages_count() - 1;
            ChatDatabase.getInstance(context).updateConversationUnread(c, unread);
        } else {
            MXLog.log("mxdebug",
                    "---> [ConversationPopUpMessageHelper][handleReceivedMessaage](getConversationInfo) userIdsOnly false");

            final Context finalContext = context;
            ConversationService conversationService = new ConversationService();
            // The conversation is not in the local database, so it is fetched from the server. The
            // unread count is decremented and clamped at zero there, so a count of 0 stays 0.
            conversationService.updateConversationFlag(conversation_id, messageNetworkId, new WBViewCallBack(finalContext) {
                                                           @Override
                                                           public void failure(MXError error) {
                                                               super.failure(error);
                                                           }

                                                           @Override
                                                           public void success(Object object) {
                                                               if (object == null) {
                                                                   WBSysUtils.toast(this.mContext,
                                                                           mContext.getString(R.string.mx_toast_conversation_get_fail), Toast.LENGTH_SHORT);
                                                                   return;
                                                               }
                                                               Conversation updatedConversation = (Conversation) object;
                                                               // 更新本地数据库未读消息数
                                                               int unreadCount = updatedConversation.getUnread_messages_count() - 1;
                                                               unreadCount = unreadCount < 0 ? 0 : unreadCount;
                                                               ChatDatabase.getInstance(finalContext).updateConversationUnread(updatedConversation, unreadCount);
                                                               // 通知会话列表刷新未读消息数
                                                               ChatController.getInstance().refreshChatList(mContext);
                                                           }
                                                       }
            );
        }

        // Recorded as shown before the foreground check, so it is set even when no popup is
        // displayed.
        MXSharePreferenceEngine.setPopupShowed(context, true);

        boolean isStartedGesturePsd = MXKit.getInstance().isStartGesturePsd();
        boolean isForGround = MXKit.getInstance().isForeground();
        String topActivity = MXKit.getInstance().getTopActivity(context);
        // Nothing is displayed while a gesture password is started, while the app is in the
        // background, or while a LoadingActivity is on top. getTopActivity must not return null
        // here.
        if (!isStartedGesturePsd && isForGround && !topActivity.contains("LoadingActivity")) {
            MXLog.log("mxpush",
                    "[PD]  return isStartGesturePsd is {}and isForeGround is {}",
                    isStartedGesturePsd, isForGround);
            // The same JSON is stored in preferences and passed to the popup activity.
            if (shouldUseNativePopup(context,message)) {
                MXPopUpArticle article2 = new MXPopUpArticle();
                article2.setNetwork_id(messageNetworkId);
                article2.setConversation_id(conversation_id);
                article2.setCreated_at(message.getCreated_at());
                article2.setId(message.getId());
                article2.setMessage_id(message.getMessage_id());
                article2.setSender_id(message.getSender_id());
                article2.setArticleJsons(message.getArticles_json());
                article2.setPopup_pic_url(message.getPopup_pic_url());
                String jsonBean = new Gson().toJson(article2);
                MXSharePreferenceEngine.setPopupArticle(context, jsonBean);
                MXPopUpWindowActivity.start(context,jsonBean);
                return;
            }

            //Display floating window
            boolean needFloatWindow = PreferenceHelper.getBoolean(context, "mx_popup_message_use_float_window", false);
            int floatOcuId = PreferenceHelper.getInt(context, "mx_popup_message_float_window_ocu_id", 0);
            // The floating window needs the preference, a locally stored conversation and a
            // matching ocu id. When the conversation was not found locally, the web activity is
            // always used.
            if (needFloatWindow && c != null && floatOcuId == c.getOcu_id()) {
                String name = c.getInterlocutor_user_name(); 
                MXSharePreferenceEngine.setPopupUrl(context, msgUrl);
                FloatWindowManager2.getInstance().show(context, message, messageNetworkId, msgUrl, name);
            } else {
                MXSharePreferenceEngine.setPopupUrl(context, msgUrl);
                Intent intent = new Intent(context, MXPopUpWebActivity.class);
                intent.putExtra("MXKIT_WEB_LAUNCH_URL",msgUrl);
                intent.putExtra("MXKIT_WEB_IS_POPUP",true);
                // NEW_TASK is required because the context may not be an Activity. CLEAR_TOP
                // reuses an existing instance of the popup activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                context.startActivity(intent);
            }
        }
    }

    /**
     * Caches every valid message, then shows only the newest one.
     */
    public synchronized void handleReceivedMessages(Context context, List<ConversationMessage> messages){
        if(messages==null || messages.isEmpty()){
            return;
        }
        if(messages.size()>0){
            for(ConversationMessage message:messages){
                cacheMessage(message);
            }
            showLatestPopup(context);
        }
    }

    /**
     * Entries are keyed by message_id, so a message with an existing id replaces the cached one.
     * The read-modify-write of the cache is not synchronized here.
     */
    public void cacheMessage(ConversationMessage message){
        if(!isValidPopupMessage(message)){
            return;
        }
        int invalidTimeDiffResult =
                DateUtils2.millisDiff(DateUtils2.reformatIsoString(message.getInvalid_time(), "yyyy-M-d HH:mm:ss"), DateUtils2.currentDateTimeString());
        if (invalidTimeDiffResult < 0) {
            return;
        }
        HashMap<Integer,ConversationMessage> messageHashMap = new HashMap<>();
        Serializable serializable = WBSysUtils.readObj(POPUP_CACHE_KEY);
        if(serializable!=null){
            messageHashMap = (HashMap<Integer,ConversationMessage>) serializable;
        }
        messageHashMap.put(message.getMessage_id(),message);
        WBSysUtils.saveObj(POPUP_CACHE_KEY,messageHashMap);
    }

    /**
     * Returns true only when the JSON parses to an article with a non-empty popup picture URL.
     * Empty or null input gives false, and malformed JSON makes Gson throw.
     */
    public boolean isPopupPicArticleJson(String articleJson) {
        if (TextUtils.isEmpty(articleJson)) {
            return false;
        }
        Gson gson = new Gson();
        MXPopUpArticle popUpArticle = gson.fromJson(articleJson, MXPopUpArticle.class);
        if (popUpArticle != null && !TextUtils.isEmpty(popUpArticle.getPopup_pic_url())) {
            return true;
        }
        return false;
    }

    public void unregisterActivity(int messageId){
        activities.remove(messageId);
    }

    /**
     * Finishes and unregisters every open popup whose message id is lower than the newest cached
     * one, using the iterator's remove to avoid a ConcurrentModificationException. A new popup is
     * shown only when no popup remains open, so an open popup with the same or a higher id
     * suppresses it.
     */
    public void showLatestPopup(Context context){
        ConversationMessage message = loadLatestCachedMessage();
        if(message==null){
            return;
        }
        if(!activities.isEmpty()){
            // 关闭比最新消息更早的弹窗
            Iterator<Integer> iterator = activities.keySet().iterator();
            while (iterator.hasNext()){
                Integer activityId = iterator.next();
                if (activityId<message.getMessage_id()){
                    Activity activity = activities.get(activityId);
                    iterator.remove();
                    if(activity!=null && !activity.isFinishing() && !activity.isDestroyed()){
                        activity.finish();
                    }
                }
            }
        }
        if(activities.isEmpty()){
            // Uses the cached message's own network id.
            handleReceivedMessage(context,message,message.getNetwork_id());
        }
    }

    /**
     * Returns the internal map itself, so changes made by the caller affect popup tracking.
     */
    public HashMap<Integer,Activity> getActivities(){
        return activities;
    }
}
