/*
 * Keeps a singleton's in-memory chat state: pending agency items ("upcomings") per conversation,
 * each announcement's last-message id, the newest upcoming per conversation with its unread flag,
 * and join-in times keyed "userId_conversationId". The entry points refreshLastUpComings and
 * handleAgencyMessages both go through syncConversations first. It loads stored join times once,
 * asks ConversationService for the missing ones per network, and waits on a latch for the replies
 * before running its callback. The newest-upcoming map is filled lazily from MXPreferenceEngine
 * for the current identity and written back on a worker after changes. A CacheListener hears about
 * upcoming lists changed by server results.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.WorkerThread;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.callback.MXCommonCallBack;
import com.welbefen.kit.helper.ThreadHelper;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.UserIdentity;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.internal.im.bean.ChatAnnounce;
import com.welbefen.kit.internal.im.bean.ChatComeInTime;
import com.welbefen.kit.internal.im.bean.ChatLastUpComing;
import com.welbefen.kit.internal.im.bean.ChatUpComing;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

public class ChatCacheManager {
    /**
     * Set once joinTimes has been filled from preferences. reset clears it so the next
     * syncConversations clears and reloads joinTimes.
     */
    private boolean comeInTimeLoaded = false;
    private static volatile ChatCacheManager instance;
    /**
     * Maps "userId_conversationId" to the join-in time as a decimal string, for example "12_345"
     * to "1700". It is filled from preferences in syncConversations and from server replies in
     * updateJoinTimes.
     */
    private Map<String, String> joinTimes = new HashMap<>();
    private CacheListener listener;
    /**
     * Keyed by conversation id as a decimal string. Server loads replace whole lists, while
     * addUpComing and removeUpComing edit the stored list in place.
     */
    private ConcurrentHashMap<String, List<ChatUpComing>> upComings = new ConcurrentHashMap<>();
    /**
     * Keyed by conversation id string. Each value holds the last_message_id that completeUpComing
     * and isLastMessage compare against, plus a notice_id.
     */
    private ConcurrentHashMap<String, ChatAnnounce> announces = new ConcurrentHashMap<>();
    /**
     * Newest upcoming per conversation, keyed by conversation id string, with its unread flag. It
     * is persisted under the current identity id. While it is empty, loadLastUpComings reloads it
     * from preferences.
     */
    private ConcurrentHashMap<String, ChatLastUpComing> lastUpComings = new ConcurrentHashMap<>();
    /**
     * onChanged is called after a server load replaces a conversation's upcomings or after a
     * server delete removes one. addUpComing and removeUpComing do not call it.
     */
    public interface CacheListener{
        void onChanged();
    }
    /**
     * Linear scan comparing numeric message ids. It returns false when the conversation has no
     * list, and it skips null entries.
     */
    public boolean containsUpComing(int conversationId,int messageId){
        List<ChatUpComing> upComingList =  upComings.get(String.valueOf(conversationId));
        if(upComingList == null){
            return false;
        }
        for(int i=0;i<upComingList.size();i++){
            ChatUpComing upComing = upComingList.get(i);
            if(upComing == null){
                continue;
            }
            if(messageId == upComing.getMessageId()){
                return true;
            }
        }
        return false;
    }
    /**
     * Only the flag is cleared. Existing joinTimes entries stay until the next syncConversations
     * clears the map and rereads preferences.
     */
    public void reset() {
        this.comeInTimeLoaded = false;
    }
    /**
     * Loads the stored map first so the flag is set on the persisted entry. If there is no entry,
     * nothing is marked or saved.
     */
    public void markUpComingRead(Context context,int conversationId){
        loadLastUpComings(context);
        ChatLastUpComing chatLastUpComing = lastUpComings.get(String.valueOf(conversationId));
        if(chatLastUpComing == null){
            return;
        }
        chatLastUpComing.setUnRead(false);
        ChatSettings.getInstance().markDirty();
        saveLastUpComingsAsync(context);
    }
    /**
     * Creates the announcement if it is missing. A positive id is stored as text (42 becomes
     * "42"). Zero or a negative id stores null, after which isLastMessage returns false and
     * completeUpComing finds no match.
     */
    public void setAnnounceLastMessageId(int conversationId, int messageId){
        ChatAnnounce chatAnnounce = announces.get(String.valueOf(conversationId));
        if(chatAnnounce == null){
            chatAnnounce = new ChatAnnounce();
        }
        if(messageId > 0) {
            chatAnnounce.setLast_message_id(String.valueOf(messageId));
        }else{
            chatAnnounce.setLast_message_id(null);
        }
        announces.put(String.valueOf(conversationId),chatAnnounce);
    }
    /**
     * Compares ids as strings and returns the first match in list order. A null messageId never
     * matches, so the result is null then, as it is when the conversation has no list.
     */
    public ChatUpComing findUpComing(String conversationId, String messageId){
        List<ChatUpComing> upComingList = upComings.get(conversationId);
        if(upComingList == null){
            return null;
        }
        ChatUpComing matchedUpComing = null;
        for(int i=0;i<upComingList.size();i++){
            ChatUpComing upComing = upComingList.get(i);
            if(upComing == null){
                continue;
            }
            if(TextUtils.equals(String.valueOf(upComing.getMessageId()),messageId)){
                matchedUpComing = upComing;
                break;
            }
        }
        if(matchedUpComing == null){
            return null;
        }
        return matchedUpComing;
    }
    public ChatCacheManager.CacheListener getListener() {
        return listener;
    }
    /**
     * Returns the list object held in the map, so changes a caller makes to it change the cache.
     */
    public List<ChatUpComing> getUpComings(int conversationId){
        return upComings.get(String.valueOf(conversationId));
    }

    /**
     * Finds the item by message id, then removes it with List.remove(Object), which drops the
     * first element equal to it. The put stores the same list again.
     */
    public void removeUpComing(int conversationId, int messageId){
        ChatUpComing upComing = findUpComing(String.valueOf(conversationId),String.valueOf(messageId));
        if(upComing == null){
            return ;
        }
        List<ChatUpComing> upComingList =  upComings.get(String.valueOf(conversationId));
        upComingList.remove(upComing);
        upComings.put(String.valueOf(conversationId),upComingList);
    }
    /**
     * A new conversation list takes the item whatever its gtype. After that, at most one gtype-0
     * item is kept, the newest replacing the older one. Other items are capped by total list size:
     * with five or more entries, the earliest non-zero-gtype item is removed before the add.
     */
    public void addUpComing(int conversationId, ChatUpComing upComing){
        List<ChatUpComing> upComingList =  upComings.get(String.valueOf(conversationId));
        if(upComingList == null){
            upComingList = new ArrayList<>();
            upComingList.add(upComing);
        }else{
            if(upComing.getGtype() == 0){
                ChatUpComing preUpComing = null;
                for(int i = 0;i<upComingList.size();i++){
                    ChatUpComing upComing1 = upComingList.get(i);
                    if(upComing1.getGtype() == 0){
                        preUpComing = upComing1;
                        break;
                    }
                }
                upComingList.remove(preUpComing);
                upComingList.add(upComing);
            }else{
                // Example: with [g0, a, b, c, d], adding e removes a, giving [g0, b, c, d, e]. The
                // gtype-0 item counts toward the five.
                if(upComingList.size()>=5){
                    ChatUpComing preUpComing = null;
                    for(int i = 0;i<upComingList.size();i++){
                        ChatUpComing upComing1 = upComingList.get(i);
                        if(upComing1.getGtype() != 0){
                            preUpComing = upComing1;
                            break;
                        }
                    }
                    upComingList.remove(preUpComing);
                    upComingList.add(upComing);
                }else{
                    upComingList.add(upComing);
                }
            }
        }
        upComings.put(String.valueOf(conversationId),upComingList);
    }
    /**
     * Loads stored state first and returns false when the conversation has no entry.
     */
    public boolean isUnRead(Context context,int conversationId){
        loadLastUpComings(context);
        ChatLastUpComing chatLastUpComing = lastUpComings.get(String.valueOf(conversationId));
        if(chatLastUpComing == null){
            return false;
        }
        return chatLastUpComing.isUnRead();
    }
    /**
     * Finds the upcoming whose message id equals the announcement's last_message_id and asks the
     * server to delete it by its own id. Only after success is it removed locally and the listener
     * told; on failure the cache is left as it was.
     */
    public void completeUpComing(final Context context, int conversationId){
        ChatAnnounce chatAnnounce = announces.get(String.valueOf(conversationId));
        if(chatAnnounce == null){
            return;
        }
        String lastMessageId = chatAnnounce.getLast_message_id();
        final ChatUpComing upComing = findUpComing(String.valueOf(conversationId),lastMessageId);
        if(upComing == null){
            return ;
        }
        ConversationService conversationService = new ConversationService();
        conversationService.deleteAgency(upComing.getId(), new WBViewCallBack(context) {
            @Override
            public void failure(MXError mxError) {
                super.failure(mxError);
            }

            @Override
            public void success(Object result) {
                super.success(result);
                // The list is looked up again when the reply arrives and the item is removed by
                // equality. The listener is notified afterwards.
                List<ChatUpComing> upComingList = upComings.get(String.valueOf(conversationId));
                upComingList.remove(upComing);
                upComings.put(String.valueOf(conversationId),upComingList);
                CacheListener cacheListener = getListener();
                if(cacheListener != null){
                    cacheListener.onChanged();
                }
            }
        });
    }
    public void setListener(ChatCacheManager.CacheListener listener) {
        this.listener = listener;
    }
    /**
     * Matches only when a last_message_id is stored and its text equals the decimal form of
     * messageId.
     */
    public boolean isLastMessage(int conversationId,int messageId){
        ChatAnnounce chatAnnounce = announces.get(String.valueOf(conversationId));
        if(chatAnnounce == null){
            return false;
        }
        String lastMessageId = chatAnnounce.getLast_message_id();
        if(lastMessageId == null){
            return false;
        }
        if(TextUtils.equals(lastMessageId,String.valueOf(messageId))){
            return true;
        }
        return false;
    }
    private ChatCacheManager() {
    }
    /**
     * On success the result is read as a JSONObject and a fresh announcement replaces any cached
     * one. The outer callback is invoked only on success, with an empty string.
     */
    public void loadAnnounce(final Context context, final int conversationId,final WBViewCallBack callback){
        ConversationService conversationService = new ConversationService();
        conversationService.getConversationAnnounce(conversationId,new WBViewCallBack(context){
            @Override
            public void failure(MXError mxError) {
                super.failure(mxError);
            }

            @Override
            public void success(Object result) {
                super.success(result);
                JSONObject object = (JSONObject) result;
                String lastMessageId = object.getString("last_message_id");
                String noticeId = object.getString("notice_id");
                ChatAnnounce chatAnnounce = new ChatAnnounce();
                chatAnnounce.setLast_message_id(lastMessageId);
                chatAnnounce.setNotice_id(noticeId);
                announces.put(String.valueOf(conversationId),chatAnnounce);
                callback.success("");
            }
        });
    }

    /**
     * The server list for the conversation, requested with joinAt, replaces the cached list
     * wholesale. A null result leaves the old list and sends no notification.
     */
    private void loadUpComings(final Context context, final int conversationId, long joinAt){
        ConversationService conversationService = new ConversationService();
        conversationService.getChatAgencyList(conversationId,joinAt,new WBViewCallBack(context){
            @Override
            public void success(Object result) {
                super.success(result);
                if(result == null){
                    return;
                }
                List<ChatUpComing> upComingList = (List<ChatUpComing>) result;
                upComings.put(String.valueOf(conversationId),upComingList);
                CacheListener cacheListener = getListener();
                if(cacheListener != null){
                    cacheListener.onChanged();
                }
            }

            @Override
            public void failure(MXError mxError) {
                super.failure(mxError);
            }
        });
    }
    /**
     * Keeps, per conversation, the upcoming with the latest create time. Example: stored id 7 at
     * time 100; id 8 at 150 replaces it; id 9 at 90 leaves it but still triggers a save; id 7
     * again returns without saving. The map key is the conversationId argument, while the stored
     * entry takes its conversation id from the upcoming.
     */
    private void updateLastUpComing(Context context, int conversationId, ChatUpComing upComing){
        loadLastUpComings(context);
        ChatLastUpComing chatLastUpComing = lastUpComings.get(String.valueOf(conversationId));
        if(chatLastUpComing == null){
            chatLastUpComing = new ChatLastUpComing();
            chatLastUpComing.setConversationId(upComing.getConversationId());
            chatLastUpComing.setUpComingId(upComing.getId());
            chatLastUpComing.setUpComingCreateTime(upComing.getCreateTime());
            lastUpComings.put(String.valueOf(conversationId),chatLastUpComing);
        }else{
            if(upComing.getId() == chatLastUpComing.getUpComingId()){
                return;
            }else{
                if(chatLastUpComing.getUpComingCreateTime() < upComing.getCreateTime()){
                    chatLastUpComing = new ChatLastUpComing();
                    chatLastUpComing.setConversationId(upComing.getConversationId());
                    chatLastUpComing.setUpComingId(upComing.getId());
                    chatLastUpComing.setUpComingCreateTime(upComing.getCreateTime());
                    lastUpComings.put(String.valueOf(conversationId),chatLastUpComing);
                }
            }
        }
        saveLastUpComingsAsync(context);
    }
    /**
     * Serializes the whole map as a JSON array of conversationId, upComingId, upComingCreateTime
     * and unRead. It stores the array under the current identity id and writes nothing without a
     * current user and identity.
     */
    private void saveLastUpComings(Context context){
        UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
        if(userAccount == null){
            return;
        }
        UserIdentity userIdentity = userAccount.getCurrentIdentity();
        if(userIdentity == null){
            return;
        }
        int userId = userIdentity.getId();
        Iterator<ChatLastUpComing> iterator = lastUpComings.values().iterator();
        ChatLastUpComing chatLastUpComing;
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject;
        while(iterator.hasNext()){
            chatLastUpComing = iterator.next();
            if(chatLastUpComing == null){
                continue;
            }
            jsonObject = new JSONObject();
            jsonObject.put("conversationId", chatLastUpComing.getConversationId());
            jsonObject.put("upComingId", chatLastUpComing.getUpComingId());
            jsonObject.put("upComingCreateTime", chatLastUpComing.getUpComingCreateTime());
            jsonObject.put("unRead",chatLastUpComing.isUnRead());
            jsonArray.add(jsonObject);
        }
        MXPreferenceEngine mxPreferenceEngine = MXPreferenceEngine.getInstance(context);
        mxPreferenceEngine.saveChatLastUpComingInfoList(userId,jsonArray.toJSONString());
    }
    /**
     * Hands the write to ThreadHelper.runOnWorker so callers do not write preferences inline.
     */
    private void saveLastUpComingsAsync(final Context context){
        ThreadHelper.runOnWorker(new Runnable() {
            @Override
            public void run() {
                saveLastUpComings(context);
            }
        });
    }
    /**
     * Reads preferences only while the map is empty. Once any entry exists, stored data is not
     * read again, and later changes live in memory until saved.
     */
    private void loadLastUpComings(Context context){
        UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
        if(userAccount == null){
            return;
        }
        UserIdentity userIdentity = userAccount.getCurrentIdentity();
        if(userIdentity == null){
            return;
        }
        int userId = userIdentity.getId();
        if(lastUpComings.isEmpty()){
            MXPreferenceEngine mxPreferenceEngine = MXPreferenceEngine.getInstance(context);
            List<ChatLastUpComing> chatLastUpComingList = mxPreferenceEngine.getChatLastUpComingList(userId);
            if(chatLastUpComingList == null || chatLastUpComingList.isEmpty()){
                return;
            }
            Iterator<ChatLastUpComing> iterator = chatLastUpComingList.iterator();
            while(iterator.hasNext()){
                ChatLastUpComing chatLastUpComing = iterator.next();
                if(chatLastUpComing == null){
                    continue;
                }
                // Entries are keyed by their own conversation id, so a later stored entry with the
                // same id overwrites an earlier one.
                int conversationId = chatLastUpComing.getConversationId();
                lastUpComings.put(String.valueOf(conversationId),chatLastUpComing);
            }
        }

    }
    /**
     * Double-checked locking; the volatile field makes the fully built instance visible to other
     * threads.
     */
    public static ChatCacheManager getInstance(){
        if(instance == null){
            synchronized (ChatCacheManager.class){
                if(instance == null){
                    instance = new ChatCacheManager();
                }
            }
        }
        return instance;
    }
    /**
     * Blocks the calling thread on latch.await until the per-network requests have counted down,
     * then calls callback on that thread. Without a current user or identity map it returns
     * without calling callback.
     */
    private void syncConversations(final Context context, final List<String> joins, final MXCommonCallBack callback){
        if(!comeInTimeLoaded){
            joinTimes.clear();
            MXPreferenceEngine mxPreferenceEngine = MXPreferenceEngine.getInstance(context);
            List<ChatComeInTime> chatComeInTimeList = mxPreferenceEngine.getChatComeInTimeList();
            if(chatComeInTimeList != null){
                Iterator<ChatComeInTime> iterator = chatComeInTimeList.iterator();
                while(iterator.hasNext()){
                    ChatComeInTime comeInTime = iterator.next();
                    if(comeInTime == null){
                        continue;
                    }
                    int conversationId = comeInTime.getConversation_id();
                    long joinAt = comeInTime.getJoin_in_at();
                    // Builds keys in the same "userId_conversationId" form as the joins, so the
                    // containsKey check below can skip them.
                    String keyName = String.valueOf(comeInTime.getUserId()+"_"+conversationId);
                    String value = String.valueOf(joinAt);
                    joinTimes.put(keyName,value);
                }
            }
            comeInTimeLoaded = true;
        }
        // Network id string mapped to the conversation ids whose join times are still unknown.
        Map<String,List<String>> networks = new HashMap<>();
        UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
        if(userAccount == null){
            return;
        }
        Map<String, UserIdentity> identityList = userAccount.getIdentityMap();
        if(identityList == null){
            return;
        }
        for(String join:joins){
            // Each join must be "digits_digits"; any other shape makes Integer.parseInt throw out
            // of this method.
            String[] pairs = join.split("_");
            int userId = Integer.parseInt(pairs[0]);
            int conversationId = Integer.parseInt(pairs[1]);
            if(joinTimes.containsKey(join)){
                continue;
            }
            // The join's user id is matched against identity ids, and the matching identity's
            // network groups the request. A join with no matching identity is dropped.
            for(UserIdentity identity:identityList.values()){
                if(identity == null){
                    continue;
                }
                int identityId = identity.getId();
                if(userId != identityId){
                    continue;
                }
                int networkId = identity.getNetwork_id();
                List<String> conversationIds = networks.get(String.valueOf(networkId));
                if(conversationIds == null){
                    conversationIds = new ArrayList<>();
                }
                conversationIds.add(String.valueOf(conversationId));
                networks.put(String.valueOf(networkId),conversationIds);
                break;
            }
        }
        if(!networks.isEmpty()){
            // One count per network; each reply path counts down once through updateJoinTimes or
            // the catch below.
            final CountDownLatch latch = new CountDownLatch(networks.size());
            Set<Map.Entry<String,List<String>>> entrySet = networks.entrySet();
            Iterator<Map.Entry<String,List<String>>> iterator = entrySet.iterator();
            while(iterator.hasNext()){
                Map.Entry<String,List<String>> entry = iterator.next();
                final String key = entry.getKey();
                List<String> vals = entry.getValue();
                StringBuilder builder = new StringBuilder();
                // Joins the ids with commas: ["345", "678"] becomes "345,678".
                if(vals != null && vals.size()>0){
                    for(int i =0;i<vals.size();i++){
                        if(i<vals.size()-1){
                            builder.append(vals.get(i));
                            builder.append(",");
                        }else{
                            builder.append(vals.get(i));
                        }
                    }
                }
                int networkId = Integer.parseInt(key);
                ConversationService conversationService = new ConversationService();
                conversationService.getComeInTime(context, networkId, builder.toString(), new WBViewCallBack(context) {
                    @Override
                    public void failure(MXError mxError) {
                        // The MXError is passed on so updateJoinTimes counts the latch down for a
                        // failed network.
                        super.failure(mxError);
                        try {
                            updateJoinTimes(latch,context,identityList,key,mxError);
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                    }

                    @Override
                    public void success(Object result) {
                        super.success(result);
                        try {
                            updateJoinTimes(latch,context,identityList,key,result);
                        } catch (Exception exception) {
                            exception.printStackTrace();
                            // Counts down here because the exception skipped the count in
                            // updateJoinTimes, which would otherwise leave await blocked.
                            latch.countDown();
                        }
                    }
                });
            }
            try {
                latch.await();
                callback.onSuccess(null);
            } catch (InterruptedException exception) {
                exception.printStackTrace();
                callback.mxError(exception);
            }
        }else{
            // With nothing to fetch, success is reported at once.
            callback.onSuccess(null);
        }
    }
    /**
     * Must count down the latch once on every return path, or syncConversations never resumes.
     * Server entries are appended to the stored list without removing duplicates, and the whole
     * list is rewritten. Server entries are written with the id of the identity found under this
     * network id key, while older stored ones keep their own. Later duplicates overwrite earlier
     * ones in joinTimes.
     */
    private void updateJoinTimes(CountDownLatch latch, Context context,Map<String,UserIdentity> identityList,String networkId,Object object) throws Exception{
        if(object instanceof  MXError){
            latch.countDown();
            return;
        }
        // Casts the reply; a null reply only counts down.
        JSONObject jsonObject = (JSONObject) object;
        if(jsonObject == null){
            latch.countDown();
        }else{
            JSONArray jsonArray = jsonObject.getJSONArray("conversations");
            if (jsonArray == null || jsonArray.isEmpty()){
                latch.countDown();
                return;
            }
            List<ChatComeInTime> comeInTimes = JSON.parseArray(jsonArray.toJSONString(),ChatComeInTime.class);
            MXPreferenceEngine mxPreferenceEngine = MXPreferenceEngine.getInstance(context);
            List<ChatComeInTime> sources = mxPreferenceEngine.getChatComeInTimeList();
            // storedCount marks where stored entries end and server entries begin in the merged
            // list.
            int storedCount = 0;
            if(sources == null){
                sources = new ArrayList<>();
                sources.addAll(comeInTimes);
            }else{
                storedCount = sources.size();
                sources.addAll(comeInTimes);
            }
            Iterator<ChatComeInTime> iterator = sources.iterator();
            int index = 0;
            JSONArray cacheJsonArray = new JSONArray();
            JSONObject cacheChatAgency = null;
            while(iterator.hasNext()){
                ChatComeInTime comeInTime = iterator.next();
                // The index advances even for null entries so the boundary stays right. For
                // example, with 3 stored and 2 server entries, indices 3 and 4 are from the
                // server.
                boolean fromServer = index++ >= storedCount;
                if(comeInTime == null){
                    continue;
                }
                UserIdentity currentIdentity = identityList.get(networkId);
                if(fromServer && currentIdentity == null){
                    continue;
                }
                String joinKey = "";
                int identityId = fromServer ? currentIdentity.getId() : comeInTime.getUserId();
                cacheChatAgency = new JSONObject();
                int conversationId = comeInTime.getConversation_id();
                long joinAt = comeInTime.getJoin_in_at();
                cacheChatAgency.put("conversation_id",conversationId);
                cacheChatAgency.put("join_in_at",joinAt);
                cacheChatAgency.put("userId",identityId);
                cacheJsonArray.add(cacheChatAgency);
                joinKey = String.valueOf(identityId+"_"+conversationId);
                joinTimes.put(joinKey,String.valueOf(joinAt));

            }
            // The whole merged list replaces the stored one.
            mxPreferenceEngine.saveChatComeInTime(cacheJsonArray.toJSONString());
            latch.countDown();
        }
    }

    /**
     * syncConversations may block on its latch, so this must run off the main thread. Sync errors
     * are ignored.
     */
    @WorkerThread
    public void refreshLastUpComings(final Context context, final List<String> keys){
        syncConversations(context,keys,new MXCommonCallBack(){
            @Override
            public void mxError(Object o) {

            }
            @Override
            public void onSuccess(Object object) {
                Iterator<String> iterator = keys.iterator();
                while(iterator.hasNext()){
                    String key = iterator.next();
                    // Keys without a stored numeric join time are skipped; the join time is parsed
                    // with Integer.parseInt, so it must fit in an int.
                    String joinAt = joinTimes.get(key);
                    if(TextUtils.isEmpty(joinAt) || !TextUtils.isDigitsOnly(joinAt)){
                        continue;
                    }
                    String[] pairs = key.split("_");
                    String conversationId = pairs[1];
                    if(!TextUtils.isEmpty(conversationId)){
                        if(TextUtils.isDigitsOnly(conversationId)){
                            loadUpComings(context,Integer.parseInt(conversationId),Integer.parseInt(joinAt));
                        }
                    }
                }
            }
        });
    }
    /**
     * After syncing join times, only valid system messages whose JSON body has source "agency" are
     * used. Their data is parsed into a ChatUpComing and passed to updateLastUpComing.
     */
    public void handleAgencyMessages(final Context context, final List<String> joins, final List<ConversationMessage> messages){

        syncConversations(context,joins,new MXCommonCallBack(){
            @Override
            public void mxError(Object o) {

            }

            @Override
            public void onSuccess(Object object) {
                Iterator<ConversationMessage> iterator = messages.iterator();
                while(iterator.hasNext()){
                    ConversationMessage message = iterator.next();
                    if(message == null){
                        continue;
                    }
                    if(message.isInvalidate()){
                        continue;
                    }
                    if(!message.isSystem()){
                        continue;
                    }
                    String body = message.getBody_text();
                    if(TextUtils.isEmpty(body)){
                        continue;
                    }
                    JSONObject systemBody = null;
                    try{
                        // A body that fails to parse leaves systemBody null and the message is
                        // skipped.
                        systemBody = JSON.parseObject(body);
                    }catch (Exception ex){

                    }
                    if(systemBody == null){
                        continue;
                    }
                    String source = systemBody.getString("source");
                    int userId = message.getCurrent_user_id();
                    if(TextUtils.equals(source,"agency")){
                        JSONObject data = systemBody.getJSONObject("data");
                        ChatUpComing upComing = JSON.parseObject(data.toJSONString(),ChatUpComing.class);
                        if(upComing == null){
                            return ;
                        }
                        long createTime = upComing.getCreateTime();
                        int conversationId = upComing.getConversationId();
                        // The key uses the message's current user id and conversation id, matching
                        // the joinTimes key format.
                        String key = String.valueOf(userId+"_"+message.getConversation_id());
                        String joinIn = joinTimes.get(key);
                        if(TextUtils.isEmpty(joinIn) || !TextUtils.isDigitsOnly(joinIn)){
                            continue;
                        }
                        // The join time is multiplied by 1000, so it is taken as seconds and
                        // createTime as milliseconds. For example, "1700" becomes 1700000. An
                        // older item returns from onSuccess, so later messages in the list are not
                        // processed.
                        if(createTime < (Integer.parseInt(joinIn) * 1000L)){
                            return;
                        }
                        // The conversation id used here comes from the upcoming's payload, not
                        // from the message.
                        updateLastUpComing(context,conversationId,upComing);
                    }
                }
            }
        });
    }
}
