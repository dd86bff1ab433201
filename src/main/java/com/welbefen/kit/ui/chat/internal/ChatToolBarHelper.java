/*
 * Keeps per-identity chat toolbar flags (at-me, VIP, deal-later) and two timestamps in MXAPI
 * key/value storage, and announces flag changes by broadcasting an intent that carries the toolbar
 * type and the new status. Every storage key is a KEY_ constant plus "_" plus the current identity
 * id, so each identity has its own values. The query methods read messages from
 * ConversationManager starting at queryMessageFromTime. Delay checks call MessageCollectionApi
 * asynchronously. Parsing records senders missing from the person cache in a shared list, which
 * callers read with getNeedSyncSenders and then empty with clearSyncSenderIds.
 */
package com.welbefen.kit.ui.chat.internal;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.im.ChatDelayBean;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.cache.MXPersonCacheHolder;
import com.welbefen.kit.internal.core.MXInterface;
import com.welbefen.kit.internal.core.MXMethod;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import unnamed.ConversationManager;
import unnamed.ConversationMessageHelper;
import unnamed.CacheEngine;
import unnamed.MessageCollectionApi;
import unnamed.MXHttpClient;
import unnamed.RequestBuilder2;

public class ChatToolBarHelper {
    /**
     * Sender ids found by parseDelayMessages that have no cached person. It is a plain
     * unsynchronized list on the singleton, so its contents last across calls until
     * clearSyncSenderIds runs.
     */
    private List<Integer> needSyncSenders = new ArrayList<>();

    /**
     * No duplicate check is made here; parseDelayMessages calls contains before adding, so each id
     * enters the list once per parse cycle.
     */
    public void addSyncSenderId(int senderId){
        needSyncSenders.add(senderId);
    }

    /**
     * Extra keys on the "com.welbefen.action.chat.toolbar.status" broadcast: the type holds one of
     * the STATUS_ values and the status holds the boolean flag.
     */
    public static final String INTENT_KEY_TOOLBAR_STATUS = "intent_key_toolbar_status";
    public static final String INTENT_KEY_TOOLBAR_TYPE = "intent_key_toolbar_type";

    /**
     * Storage key prefixes. The identity suffix is appended at each use, so identity 42 reads and
     * writes "toolbar_message_vip_status_42".
     */
    public static final String KEY_TOOLBAR_MESSAGE_AT_ME_STATUS = "toolbar_message_at_me_status";
    public static final String KEY_TOOLBAR_MESSAGE_VIP_STATUS = "toolbar_message_vip_status";
    public static final String KEY_TOOLBAR_DELAY_STATUS = "toolbar_delay_status";
    public static final String KEY_TOOLBAR_DELAY_SYNC_LAST_TIME = "toolbar_delay_sync_last_time";
    public static final String KEY_TOOLBAR_FIRST_USE_TIME = "toolbar_first_use_time";

    /**
     * Values for the toolbar type extra. Only STATUS_AT, STATUS_VIP and STATUS_DEAL_LATER are
     * broadcast here.
     */
    public static final int STATUS_AT = 16;
    public static final int STATUS_VIP = 17;
    public static final int STATUS_SCHEDULE = 18;
    public static final int STATUS_STORE = 19;
    public static final int STATUS_DEAL_LATER = 20;
    /**
     * 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms, which still fits in an int. It is widened to long
     * when subtracted from System.currentTimeMillis(), so the subtraction does not overflow.
     */
    public final int SEVEN_DAYS = 7 * 24 * 60 * 60 * 1000;

    /**
     * Holder idiom: the JVM creates HELPER when getInstance first touches this class, and class
     * initialization makes that creation thread-safe without locks.
     */
    private static final class SingletonHolder {
        private static final ChatToolBarHelper HELPER = new ChatToolBarHelper();

        static ChatToolBarHelper getHelper() {
            return HELPER;
        }
    }

    public static ChatToolBarHelper getInstance() {
        return SingletonHolder.getHelper();
    }

    /**
     * Returns -1 when there is no user or no current identity. Storage keys then end in "_-1", and
     * the VIP query and the click handlers return early on -1.
     */
    private int currentIdentityId() {
        UserAccount account = MXCacheManager.getInstance().getCurrentUser();
        if (account != null && account.getCurrentIdentity() != null) {
            return account.getCurrentIdentity().getId();
        }
        return -1;
    }

    public void saveConversationAtMeStatus(Context context, boolean isShow) {
        MXLog.log("mxdebug", "[ChatToolBarHelper] [saveConversationAtMeStatus] isShow:{}", isShow);
        MXAPI.getInstance(context).saveKeyValue(context, KEY_TOOLBAR_MESSAGE_AT_ME_STATUS + "_" + currentIdentityId(), String.valueOf(isShow));
    }

    /**
     * A missing or empty value means false. Any stored text other than "true" (case-insensitive)
     * also parses to false.
     */
    public boolean getConversationAtMeStatus(Context context) {
        String status = MXAPI.getInstance(context).getValue(context, KEY_TOOLBAR_MESSAGE_AT_ME_STATUS + "_" + currentIdentityId());
        MXLog.log("mxdebug", "[ChatToolBarHelper] [getConversationAtMeStatus] status:{}", status);
        return TextUtils.isEmpty(status) ? false : Boolean.valueOf(status);
    }

    public void saveConversationVipStatus(Context context, boolean isShow) {
        MXLog.log("mxdebug", "[ChatToolBarHelper] [saveConversationVipStatus] isShow:{}", isShow);
        MXAPI.getInstance(context).saveKeyValue(context, KEY_TOOLBAR_MESSAGE_VIP_STATUS + "_" + currentIdentityId(), String.valueOf(isShow));
    }

    public boolean getConversationVipStatus(Context context) {
        String status = MXAPI.getInstance(context).getValue(context, KEY_TOOLBAR_MESSAGE_VIP_STATUS + "_" + currentIdentityId());
        MXLog.log("mxdebug", "[ChatToolBarHelper] [getConversationVipStatus] status:{}", status);
        return TextUtils.isEmpty(status) ? false : Boolean.valueOf(status);
    }

    public boolean getDelayStatus(Context context) {
        String status = MXAPI.getInstance(context).getValue(context, KEY_TOOLBAR_DELAY_STATUS + "_" + currentIdentityId());
        MXLog.log("mxdebug", "[ChatToolBarHelper] [getDealLaterStatus] status:{}", status);
        return TextUtils.isEmpty(status) ? false : Boolean.valueOf(status);
    }

    public void saveDelayStatus(Context context, boolean isShow) {
        MXLog.log("mxdebug", "[ChatToolBarHelper] [saveDealLaterStatus] isShow:{}", isShow);
        MXAPI.getInstance(context).saveKeyValue(context, KEY_TOOLBAR_DELAY_STATUS + "_" + currentIdentityId(), String.valueOf(isShow));
    }

    /**
     * Returns 0 when nothing is stored. A stored value that is not a number makes Long.valueOf
     * throw NumberFormatException.
     */
    public long getDelaySyncLastTime(Context context) {
        String status = MXAPI.getInstance(context).getValue(context, KEY_TOOLBAR_DELAY_SYNC_LAST_TIME + "_" + currentIdentityId());
        MXLog.log("mxdebug", "[ChatToolBarHelper] [getDelaySyncLastTime] status:{}", status);
        return TextUtils.isEmpty(status) ? 0 : Long.valueOf(status);
    }

    public void saveDelaySyncLastTime(Context context, long time) {
        MXLog.log("mxdebug", "[ChatToolBarHelper] [saveDelaySyncLastTime] time:{}", time);
        MXAPI.getInstance(context).saveKeyValue(context, KEY_TOOLBAR_DELAY_SYNC_LAST_TIME + "_" + currentIdentityId(), String.valueOf(time));
    }

    /**
     * The first read with no stored value seeds the key with now minus seven days and saves it.
     * Later calls then return that fixed value, so the query window start stops moving with the
     * clock.
     */
    public Long getToolbarFirstTime(Context context) {
        String time = MXAPI.getInstance(context).getValue(context, KEY_TOOLBAR_FIRST_USE_TIME + "_" + currentIdentityId());
        MXLog.log("mxdebug", "[ChatToolBarHelper] [getToolbarFirstTime] status:{}", time);
        if (TextUtils.isEmpty(time)) {
            long currentTime = System.currentTimeMillis() - getInstance().SEVEN_DAYS;
            saveToolbarFirstTime(context, currentTime);
            return currentTime;
        }
        return Long.valueOf(time);
    }

    /**
     * Zero and negative times are ignored, so the stored first-use time is always positive.
     */
    public void saveToolbarFirstTime(Context context, long time) {
        if (time <= 0) return;
        MXLog.log("mxdebug", "[ChatToolBarHelper] [saveToolbarFirstTime] time:{}", time);
        MXAPI.getInstance(context).saveKeyValue(context, KEY_TOOLBAR_FIRST_USE_TIME + "_" + currentIdentityId(), String.valueOf(time));
    }

    /**
     * A null message, or one whose type is "revoked_message", is not counted as normal.
     */
    private boolean isNormalMessage(ConversationMessage message) {
        return message != null && !TextUtils.equals("revoked_message", message.getMessage_type());
    }

    /**
     * The status is saved before the broadcast, so a receiver that reads getConversationAtMeStatus
     * already sees the new value.
     */
    public void updateToolBarAtStatus(Context context, boolean isShow) {
        MXLog.log("mxdebug", "[ChatToolBarHelper] [updateToolBarAtStatus] isShow:{}", isShow);
        saveConversationAtMeStatus(context, isShow);
        Intent intent = new Intent("com.welbefen.action.chat.toolbar.status");
        intent.putExtra(INTENT_KEY_TOOLBAR_TYPE, STATUS_AT);
        intent.putExtra(INTENT_KEY_TOOLBAR_STATUS, isShow);
        context.sendBroadcast(intent);
    }

    public void updateToolBarVipStatus(Context context, boolean isShow) {
        MXLog.log("mxdebug", "[ChatToolBarHelper] [updateToolBarVipStatus] isShow:{}", isShow);
        saveConversationVipStatus(context, isShow);
        Intent intent = new Intent("com.welbefen.action.chat.toolbar.status");
        intent.putExtra(INTENT_KEY_TOOLBAR_TYPE, STATUS_VIP);
        intent.putExtra(INTENT_KEY_TOOLBAR_STATUS, isShow);
        context.sendBroadcast(intent);
    }

    /**
     * Unlike the at-me and VIP variants, this does not persist the flag. checkDelayMessages calls
     * saveDelayStatus itself before calling this.
     */
    public void updateToolBarDelayStatus(Context context, boolean isShow) {
        MXLog.log("mxdebug", "[ChatToolBarHelper] [updateToolBarDelayStatus] isShow:{}", isShow);
        Intent intent = new Intent("com.welbefen.action.chat.toolbar.status");
        intent.putExtra(INTENT_KEY_TOOLBAR_TYPE, STATUS_DEAL_LATER);
        intent.putExtra(INTENT_KEY_TOOLBAR_STATUS, isShow);
        context.sendBroadcast(intent);
    }

    /**
     * Loads every message since queryMessageFromTime for the current identity. The comparator
     * calls rhs.compareTo(lhs), which reverses ConversationMessage's natural ordering.
     */
    public List<ConversationMessage> queryAtMeMessages(Context context) {
        List<ConversationMessage> allAndAtMessages = ConversationManager.getInstance(context).findMessagesSince(currentIdentityId(), queryMessageFromTime(context));
        MXLog.log("mxdebug", "[ChatToolBarHelper] queryAtMeMessages all and at message size:{}", allAndAtMessages.size());
        Collections.sort(allAndAtMessages, new Comparator<ConversationMessage>() {
            @Override
            public int compare(ConversationMessage lhs, ConversationMessage rhs) {
                return rhs.compareTo(lhs);
            }
        });
        return allAndAtMessages;
    }

    /**
     * Returns null when there is no identity. It otherwise merges messages from global VIP senders
     * with messages from per-conversation VIPs. Only the path that merges per-conversation
     * messages sorts the list; the two early returns give back the global messages in query order.
     */
    public List<ConversationMessage> queryVipMessages(Context context) {
        if (currentIdentityId() == -1) return null;
        List<ConversationMessage> vipMessages = new ArrayList<>();
        // A null result from getVipPersonIds is replaced with an empty list so the contains checks
        // below cannot hit null.
        List<String> globalVips = ConversationManager.getInstance(context).getVipPersonIds(currentIdentityId());
        if (globalVips == null) {
            globalVips = new ArrayList<>();
        }
        if (!globalVips.isEmpty()) {
            MXLog.log("mxdebug", "[ChatToolBarHelper] [queryVipMessages] globalVips:{}", globalVips);
            String[] senderIds = globalVips.toArray(new String[globalVips.size()]);
            vipMessages.addAll(ConversationManager.getInstance(context).querySenderMessages(senderIds, currentIdentityId(), queryMessageFromTime(context)));
            MXLog.log("mxdebug", "[ChatToolBarHelper] [queryVipMessages] globalMessage size:{}", vipMessages.size());
        }
        List<Conversation> vipConversations = ConversationManager.getInstance(context).queryVipGroupConversations(currentIdentityId());
        if (vipConversations != null && !vipConversations.isEmpty()) {
            List<ConversationMessage> vipMessagesFormConv = new ArrayList<>();
            for (Conversation vipConv : vipConversations) {
                // vip_ids is a comma-separated id string. For "3,5,9" with global VIPs ["5"],
                // vipList becomes ["3","9"], because sender 5's messages were already fetched in
                // the global query above.
                String[] vipIds = vipConv.getVip_ids().split(",");
                List<String> vipList = new ArrayList<String>(Arrays.asList(vipIds));
                for (Iterator<String> itor = vipList.iterator(); itor.hasNext(); ) {
                    String vipId = itor.next();
                    if (globalVips.contains(vipId)) {
                        itor.remove();
                    }
                }
                // If every VIP of this conversation is global, there is nothing left to fetch for
                // it.
                if (vipList.isEmpty()) continue;

                String[] vipIds2 = vipList.toArray(new String[vipList.size()]);
                MXLog.log("mxdebug", "[ChatToolBarHelper] [queryVipMessages] vip conversations vipIds.size:{}", vipIds2 == null ? 0 : vipIds2.length);
                // Restricts the query to this conversation, unlike the global query, which covers
                // all conversations.
                vipMessagesFormConv.addAll(ConversationManager.getInstance(context).queryConversationSenderMessages(vipIds2, currentIdentityId(), vipConv.getConversation_id(), queryMessageFromTime(context)));
            }
            if (vipMessagesFormConv.isEmpty()) {
                MXLog.log("mxdebug", "[ChatToolBarHelper] [queryVipMessages] vipMessagesFormConv is null!");
                return vipMessages;
            }
            MXLog.log("mxdebug", "[ChatToolBarHelper] [queryVipMessages] vipMessagesFormConv size:{}", vipMessagesFormConv.size());
            vipMessages.addAll(vipMessagesFormConv);
        } else {
            MXLog.log("mxdebug", "[ChatToolBarHelper] [queryVipMessages] vip conversations is null!");
            return vipMessages;
        }
        Collections.sort(vipMessages, new Comparator<ConversationMessage>() {
            @Override
            public int compare(ConversationMessage lhs, ConversationMessage rhs) {
                return rhs.compareTo(lhs);
            }
        });
        return vipMessages;
    }

    /**
     * Keeps, in input order, the messages that ConversationMessageHelper.isAtMe reports as
     * mentioning the current identity.
     */
    private List<ConversationMessage> handleAtMeMessages(List<ConversationMessage> messages) {
        List<ConversationMessage> atMessages = new ArrayList<>();
        for (ConversationMessage message : messages) {
            if (ConversationMessageHelper.getInstance().isAtMe(message, currentIdentityId())) {
                atMessages.add(message);
            }
        }
        return atMessages;
    }

    /**
     * Performs a blocking GET with "user_ids" set to identityIds and stores each returned member
     * in CacheEngine as a parsed CachePerson. A result that is not a JSONArray is ignored. Every
     * path returns true.
     */
    public boolean requestConversationMemers(Context context, String identityIds) {
        RequestBuilder2 builder = new RequestBuilder2();
        List<NameValuePair> data = new ArrayList<>();
        data.add(new BasicNameValuePair("user_ids", identityIds));
        builder.setParams(data);
        builder.setMethod(MXMethod.GET);
        builder.setInterfaceUrl(MXInterface.CONVERSATION_MEMBERS_BY_USER_IDS);
        try {
            Object result = new MXHttpClient().request2(context, builder);
            if (result != null && result instanceof JSONArray) {
                JSONArray members = (JSONArray) result;
                if (members.isEmpty()) {
                    return true;
                }
                for (int i = 0; i < members.size(); i++) {
                    JSONObject personJson = members.getJSONObject(i);
                    CachePerson cachePerson = new CachePerson();
                    cachePerson = cachePerson.parseJson(personJson);
                    CacheEngine.getInstance(context).savePerson(cachePerson);
                }
            }
        } catch (Exception e) {
        }

        return true;
    }

    /**
     * Runs only while the VIP flag is set. It clears the flag when queryUnreadConversations2
     * returns nothing, or when the only conversation it returns is the one just clicked. With two
     * or more, the flag stays on because other conversations remain.
     */
    public void handleVipConversationClick(Context context, Conversation conversation) {
        if (currentIdentityId() == -1) return;
        if (getInstance().getConversationVipStatus(context)) {
            List<Conversation> vipConversations = ConversationManager.getInstance(context).queryUnreadConversations2(currentIdentityId());
            if (vipConversations == null || vipConversations.isEmpty()) {
                updateToolBarVipStatus(context, false);
            } else {
                if (vipConversations.size() != 1) return;

                // With exactly one conversation left, clicking that same conversation means no
                // other one remains, so the badge can be turned off.
                if (vipConversations.get(0).getConversation_id() == conversation.getConversation_id()) {
                    updateToolBarVipStatus(context, false);
                }
            }
        }
    }

    /**
     * Same rule as handleVipConversationClick, but for the at-me flag, using
     * getUnReadMessageConversation.
     */
    public void handleAtMeConversationClick(Context context, Conversation conversation) {
        if (currentIdentityId() == -1) return;
        if (getInstance().getConversationAtMeStatus(context)) {
            List<Conversation> atMeConversations = ConversationManager.getInstance(context).getUnReadMessageConversation(currentIdentityId());
            if (atMeConversations == null || atMeConversations.isEmpty()) {
                updateToolBarAtStatus(context, false);
            } else {
                if (atMeConversations.size() != 1) return;

                if (atMeConversations.get(0).getConversation_id() == conversation.getConversation_id()) {
                    updateToolBarAtStatus(context, false);
                }
            }
        }
    }

    /**
     * Returns the later of seven days ago and the first-use time, as a string. With first use
     * three days ago, the first-use time wins. With the seeded value, which is itself now minus
     * seven days, week-ago wins a day later. The start is therefore never earlier than seven days
     * back.
     */
    public String queryMessageFromTime(Context context) {
        Long firstTime = getToolbarFirstTime(context);
        Long weekAgoTime = System.currentTimeMillis() - ChatToolBarHelper.getInstance().SEVEN_DAYS;
        return String.valueOf(weekAgoTime > firstTime ? weekAgoTime : firstTime);
    }

    /**
     * Asks for delay messages with arguments (1, 5). The flag becomes true if any returned
     * message_id maps to a local latest message that is present and not revoked; otherwise it is
     * false. The flag is then saved and broadcast. A failure callback changes nothing.
     */
    public void checkDelayMessages(Context context) {
        MessageCollectionApi collectionApi = new MessageCollectionApi();
        collectionApi.getDelayMessages(1, 5, new WBViewCallBack(context) {
            @Override
            public void failure(MXError mxError) {
            }

            @Override
            public void success(Object o) {
                Boolean hasDelayMessages = false;
                if (o != null) {
                    JSONArray result = (JSONArray) o;
                    if (!result.isEmpty()) {
                        UserAccount account = MXCacheManager.getInstance().getCurrentUser();
                        // If no identity is available, hasDelayMessages stays false, so the
                        // toolbar is still updated, with false.
                        if (account != null && account.getCurrentIdentity() != null) {
                            int currentIdentityId = account.getCurrentIdentity().getId();
                            for (int i = 0; i < result.size(); i++) {
                                JSONObject messageJSON = result.getJSONObject(i);
                                int messageId = messageJSON.getInteger("message_id");
                                ConversationMessage message = ConversationManager.getInstance(mContext).getLatestMessage(String.valueOf(messageId), currentIdentityId);
                                // Stops at the first match, because one normal message is enough
                                // to show the deal-later flag.
                                if (isNormalMessage(message)) {
                                    hasDelayMessages = true;
                                    break;
                                }
                            }
                        }
                    }
                }
                ChatToolBarHelper.getInstance().saveDelayStatus(mContext, hasDelayMessages);
                ChatToolBarHelper.getInstance().updateToolBarDelayStatus(mContext, hasDelayMessages);
            }
        });
    }

    /**
     * Turns each JSON item into a ChatDelayBean. It returns an empty list for a null result, an
     * empty array, or no current identity. The sender name and avatar come from
     * MXPersonCacheHolder; senders not in the cache are queued in needSyncSenders.
     */
    public List<ChatDelayBean> parseDelayMessages(Context context, Object result) {
        List<ChatDelayBean> beans = new ArrayList<>();
        if (result == null) return beans;
        JSONArray jsonArray = (JSONArray) result;
        if (jsonArray.isEmpty()) return beans;
        UserAccount account = MXCacheManager.getInstance().getCurrentUser();
        if (account == null || account.getCurrentIdentity() == null) return beans;
        for (int i = 0; i < jsonArray.size(); i++) {
            JSONObject messageJSON = jsonArray.getJSONObject(i);
            ChatDelayBean bean = new ChatDelayBean();
            Integer messageId = messageJSON.getInteger("message_id");
            // fastjson getIntValue returns 0 for a missing key, while getInteger above returns
            // null.
            int conversationId = messageJSON.getIntValue("conversation_id");
            String body_text = messageJSON.getString("message_body");
            String brief = messageJSON.getString("brief");
            bean.setMessageId(messageId);
            bean.setConversationId(conversationId);
            bean.setBodyText(body_text);
            bean.setBrief(brief);
            JSONObject msgAttrs = messageJSON.getJSONObject("msg_attrs");
            if (msgAttrs != null) {
                int senderId = msgAttrs.getIntValue("sender_id");
                bean.setSenderId(senderId);
                long createdAt = msgAttrs.getLongValue("created_at");
                bean.setCreatedAt(createdAt);
                CachePerson person = MXPersonCacheHolder.getInstance().getCachePersonByID(context, senderId);
                if (person != null) {
                    bean.setSenderName(person.getName());
                    bean.setSenderAvatar(person.getAvatar_url());
                } else {
                    // The contains check keeps each missing sender id in the sync list only once.
                    if (!ChatToolBarHelper.getInstance().getNeedSyncSenders().contains(senderId)) {
                        ChatToolBarHelper.getInstance().addSyncSenderId(senderId);
                    }
                }
            }
            JSONObject conversationAttrs = messageJSON.getJSONObject("conversation_attrs");
            if (conversationAttrs != null) {
                // getBooleanValue is false when the key is missing, so the conversation name is
                // set only for conversations flagged as multi-person.
                boolean is_multi = conversationAttrs.getBooleanValue("is_multi");
                if (is_multi) {
                    String conversationName = conversationAttrs.getString("name");
                    bean.setConversationName(conversationName);
                }
            }
            beans.add(bean);
        }
        return beans;
    }

    /**
     * Returns the live list rather than a copy, so changes made by the caller alter the helper's
     * state.
     */
    public List<Integer> getNeedSyncSenders() {
        return needSyncSenders;
    }

    /**
     * Empties the sender list, so ids queued by earlier parses are not requested again.
     */
    public void clearSyncSenderIds(){
        needSyncSenders.clear();
    }
}
