package unnamed;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.api.ErrorHandler;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationCatalog;
import com.welbefen.kit.internal.common.bean.im.ConversationMessageReadInfo;
import com.welbefen.kit.internal.common.bean.im.ConversationOCUOwner;
import com.welbefen.kit.internal.common.bean.im.ConversationOcuInfo;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.MXInterface;
import com.welbefen.kit.internal.core.MXMethod;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.internal.im.bean.ChatUpComing;
import com.welbefen.kit.ui.chat.internal.ChatController;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * Builds and sends conversation-related requests. All but fetchTemplateConfig run asynchronously
 * and report through the view callback set on each ApiCallback.
 */
public class ConversationService {
    private List<MessageExtra> cacheList;

    /**
     * Runs synchronously on the calling thread and returns either the response object or an
     * MXError. The caller must tell them apart by type. Caching is on, and networking is passed
     * straight through as the limit.
     */
    public Object fetchTemplateConfig(Context context, boolean isSingleConversation, int networking) {
        RequestBuilder2 requestBuilder = new RequestBuilder2();
        requestBuilder.setMethod(MXMethod.GET);
        requestBuilder.setHeaders(null);
        requestBuilder.setPathParams(null);
        requestBuilder.setCacheEnabled(true);
        requestBuilder.setLimit(networking);
        if (isSingleConversation) {
            requestBuilder.setUrl(MXInterface.CONVERSATION_SCENE_SINGLE_TPL_CONFIG);
        } else {
            requestBuilder.setUrl(MXInterface.CONVERSATION_SCENE_MULTI_TPL_CONFIG);
        }
        List<BasicNameValuePair> paramsList = new ArrayList<>();
        requestBuilder.setFormParams(paramsList);
        Object retObj = null;
        try {
            retObj = new MXHttpClient().request2(context, requestBuilder);
        } catch (Exception e) {
            // The failure keeps the builder's silent flag, so a silent request also yields a
            // silent error.
            retObj = ErrorHandler.handleException(context, requestBuilder, e);
            ((MXError) retObj).setSilent(requestBuilder.isSilent());
        }

        return retObj;
    }

    /**
     * Without cloud file ids, no request is sent and the callback is never invoked.
     */
    public void createChatGraph(List<String> cloudFileIds, List<String> userIds, List<String> conversationIds, WBViewCallBack callBack) {
        if ((cloudFileIds == null || cloudFileIds.isEmpty())) {
            return;
        }
        RequestBuilder2 requestBuilder = new RequestBuilder2();
        requestBuilder.setMethod(MXMethod.PUT);
        requestBuilder.setHeaders(null);
        requestBuilder.setPathParams(null);
        requestBuilder.setUrl(MXInterface.CREATE_CHAT_GRAPH_OBJECT);
        List<BasicNameValuePair> paramsList = new ArrayList<>();
        paramsList.add(new BasicNameValuePair("cloudFileIds", StringUtils2.joinWithComma(cloudFileIds)));
        if (userIds != null && !userIds.isEmpty()) {
            paramsList.add(new BasicNameValuePair("userIds", StringUtils2.joinWithComma(userIds)));
        } else {
            paramsList.add(new BasicNameValuePair("userIds", ""));
        }
        if (conversationIds != null && !conversationIds.isEmpty()) {
            paramsList.add(new BasicNameValuePair("conversationIds", StringUtils2.joinWithComma(conversationIds)));
        } else {
            paramsList.add(new BasicNameValuePair("conversationIds", ""));
        }
        requestBuilder.setFormParams(paramsList);
        ApiCallback apiCallback = new ApiCallback() {
            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }

            @Override
            public void success(Object obj) {
                mCallBack.success(obj);
            }
        };
        apiCallback.setViewCallBack(callBack);
        RequestExecutor executor = new RequestExecutor(apiCallback);
        executor.execute(requestBuilder);
    }



    /**
     * s is sent unchanged as invite_confirm, and the conversation id is inserted into the URL
     * path.
     */
    public void confirmInvite(String s, int conversationId, WBViewCallBack callBack) {
        RequestBuilder2 requestBuilder = new RequestBuilder2();
        requestBuilder.setHeaders(null);
        requestBuilder.setPathParams(null);
        requestBuilder.setMethod(MXMethod.PUT);
        List<BasicNameValuePair> pairList = new ArrayList<>();
        pairList.add(new BasicNameValuePair("invite_confirm", s));
        requestBuilder.setFormParams(pairList);
        requestBuilder.setUrl(MXInterface.CONVERSATION_SYNC_INVITE.insertParam(conversationId));
        ApiCallback callback = new ApiCallback() {
            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }

            @Override
            public void success(Object obj) {
                mCallBack.success(obj);
            }
        };
        callback.setViewCallBack(callBack);
        RequestExecutor requestExecutor = new RequestExecutor(callback);
        requestExecutor.execute(requestBuilder);

    }

    public void getMessageReceipts(final List<Integer> messageIds, boolean onlyCount, WBViewCallBack callBack) {
        RequestBuilder2 requestBuilder = new RequestBuilder2();
        requestBuilder.setMethod(MXMethod.GET);
        requestBuilder.setHeaders(null);
        requestBuilder.setPathParams(null);
        List<BasicNameValuePair> pairList = new ArrayList<>();
        StringBuilder stringBuilder = new StringBuilder();
        // Ids are comma-joined with no trailing separator. For example, [12, 15, 20] becomes
        // "12,15,20". A null or empty list sends message_ids as an empty string.
        if (!(messageIds == null || messageIds.size() <= 0)) {
            for (Integer messageId : messageIds) {
                if (stringBuilder.length() > 0) {
                    stringBuilder.append(",");
                }
                stringBuilder.append(messageId);
            }
        }
        pairList.add(new BasicNameValuePair("message_ids", stringBuilder.toString()));
        pairList.add(new BasicNameValuePair("only_count", String.valueOf(onlyCount)));
        requestBuilder.setFormParams(pairList);
        requestBuilder.setUrl(MXInterface.MESSAGE_RECEIPT);
        // Receipts are requested with caching enabled, so a cached answer may arrive in place of a
        // fresh one.
        requestBuilder.setCacheEnabled(true);
        ApiCallback callback = new ApiCallback() {
            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }

            @Override
            public void success(Object obj) {
                if (obj == null) {
                    if (mCallBack != null) {
                        mCallBack.success(null);
                    }
                } else {
                    List<ConversationMessageReadInfo> readInfos = new ArrayList<>();
                    JSONArray array = (JSONArray) obj;
                    // An empty response array still yields one zero-count entry per requested id,
                    // so the view gets an entry for every message. If no view callback is
                    // attached, nothing is reported.
                    if (array.size() == 0) {
                        if (mCallBack != null) {
                            for (Integer messageId : messageIds) {
                                ConversationMessageReadInfo readInfo = new ConversationMessageReadInfo();
                                readInfo.setMessage_id(messageId);
                                readInfo.setReadCount(0);
                                List<Integer> readIds = new ArrayList<>();
                                List<Integer> unreadIds = new ArrayList<>();
                                readInfo.setRead(readIds);
                                readInfo.setUnread(unreadIds);
                                readInfos.add(readInfo);
                            }
                            mCallBack.success(readInfos);
                            return;
                        }
                        return;
                    }
                    List<Integer> resultReadList = new ArrayList<>();
                    for (int i = 0; i < array.size(); i++) {
                        JSONObject jsonObject = array.getJSONObject(i);
                        int messageId = jsonObject.getIntValue("message_id");
                        resultReadList.add(messageId);
                        ConversationMessageReadInfo info = new ConversationMessageReadInfo();
                        info.setMessage_id(messageId);
                        // With onlyCount the server sends plain numbers for read and unread, and
                        // no id lists are set on the info.
                        if (onlyCount) {
                            info.setOnlyCount(true);
                            info.setReadCount(jsonObject.getIntValue("read"));
                            info.setUnreadCount(jsonObject.getIntValue("unread"));
                            readInfos.add(info);
                        } else {
                            info.setOnlyCount(false);
                            List<Integer> unreadIds = new ArrayList<>();
                            if (jsonObject.containsKey("unread")) {
                                JSONArray unreadArray = jsonObject.getJSONArray("unread");
                                for (int j = 0; j < unreadArray.size(); j++) {
                                    int personId = unreadArray.getIntValue(j);
                                    unreadIds.add(personId);
                                }
                                info.setUnread(unreadIds);
                                info.setUnreadCount(unreadIds.size());
                            }
                            // In the full form, read is an array of arrays, and readCount is the
                            // number of inner arrays, not the number of people. For example, read
                            // [[1,2],[3]] gives readCount 2 with three ids in total. Unread is a
                            // flat array, so its count is the number of ids.
                            if (jsonObject.containsKey("read")) {
                                List<List<Integer>> totalReadIds = new ArrayList<>();
                                JSONArray readArray = jsonObject.getJSONArray("read");
                                List<Integer> readIds = null;
                                for (int t = 0; t < readArray.size(); t++) {
                                    JSONArray readIdArray = readArray.getJSONArray(t);
                                    readIds = new ArrayList<>();
                                    for (int p = 0; p < readIdArray.size(); p++) {
                                        int personId = readIdArray.getIntValue(p);
                                        readIds.add(personId);
                                    }
                                    totalReadIds.add(readIds);
                                }
                                info.setRead(totalReadIds);
                                info.setReadCount(totalReadIds.size());
                            }
                            readInfos.add(info);
                        }
                    }
                    // messages missing from the response count as unread by nobody
                    messageIds.removeAll(resultReadList);
                    for (Integer messageId : messageIds) {
                        ConversationMessageReadInfo info = new ConversationMessageReadInfo();
                        info.setMessage_id(messageId);
                        info.setReadCount(0);
                        List<Integer> unreadIds = new ArrayList<>();
                        List<Integer> readIds = new ArrayList<>();
                        info.setRead(readIds);
                        info.setUnread(unreadIds);
                        readInfos.add(info);
                    }
                    mCallBack.success(readInfos);
                }
            }
        };
        callback.setViewCallBack(callBack);
        RequestExecutor executor = new RequestExecutor(callback);
        executor.execute(requestBuilder);
    }

    /**
     * params is sent unchanged as the JSON body and is not validated here.
     */
    public void postCardInteract(String params, WBViewCallBack callBack) {
        RequestBuilder2 requestBuilder = new RequestBuilder2();
        requestBuilder.setMethod(MXMethod.POST);
        requestBuilder.setUrl(MXInterface.CARD_INTERACT_POST);
        requestBuilder.setHeaders(null);
        requestBuilder.setPathParams(null);
        requestBuilder.setBody(params);
        requestBuilder.setContentType("application/json");
        ApiCallback callback = new ApiCallback() {
            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }

            @Override
            public void success(Object obj) {
                mCallBack.success(obj);
            }
        };
        callback.setViewCallBack(callBack);
        RequestExecutor executor = new RequestExecutor(callback);
        executor.execute(requestBuilder);
    }

    /**
     * Fire-and-forget: no view callback is attached and failures are ignored. The result is
     * applied only when the response is present and a current user with an identity exists.
     */
    public void loadDesktopLockState() {
        RequestBuilder2 requestBuilder = new RequestBuilder2();
        requestBuilder.setHeaders(null);
        requestBuilder.setPathParams(null);
        requestBuilder.setFormParams(null);
        requestBuilder.setMethod(MXMethod.GET);
        requestBuilder.setUrl(MXInterface.DESKTOP_LOCK_STATE);
        ApiCallback callback = new ApiCallback() {
            @Override
            public void failure(MXError error) {

            }

            @Override
            public void success(Object obj) {
                if (obj == null) {
                    return;
                }
                // The current user is read when the response arrives, not when the request is
                // built, so a switch of account in between syncs the state under the new account
                // id.
                UserAccount account = MXCacheManager.getInstance().getCurrentUser();
                if (account == null || account.getCurrentIdentity() == null) {
                    return;
                }
                JSONObject jsonObject = (JSONObject) obj;
                boolean isLock = jsonObject.getBoolean("lock");
                DeviceOnlineManager.getInstance().syncPcLockState(account.getAccount_id(), isLock);
            }
        };
        RequestExecutor executor = new RequestExecutor(callback);
        executor.execute(requestBuilder);
    }

    public void previewOnlineDoc(String thumbnailKey, String fileExtension, WBViewCallBack callBack) {
        RequestBuilder2 requestBuilder = new RequestBuilder2();
        requestBuilder.setMethod(MXMethod.POST);
        requestBuilder.setHeaders(null);
        requestBuilder.setPathParams(null);
        List<BasicNameValuePair> pairList = new ArrayList<>();
        // The file extension goes as fd and the thumbnail key as cd. The raw response is handed to
        // the view unchanged.
        pairList.add(new BasicNameValuePair("fd", fileExtension));
        pairList.add(new BasicNameValuePair("cd", thumbnailKey));
        requestBuilder.setFormParams(pairList);
        requestBuilder.setUrl(MXInterface.MX_ONLINEDOC_PREVIEW);
        ApiCallback apiCallback = new ApiCallback() {
            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }

            @Override
            public void success(Object obj) {
                mCallBack.success(obj);
                JSONObject result = (JSONObject) obj;
            }
        };
        apiCallback.setViewCallBack(callBack);
        RequestExecutor executor = new RequestExecutor(apiCallback);
        executor.execute(requestBuilder);
    }

    /**
     * Mutates invalidSubscribers. Entries whose public person id appears in the response, or in a
     * cached ocu info that is a service ocu or has a nonzero sys type, are removed. Whatever is
     * left is written back through updateOcuOwners.
     */
    public void loadSubscribedOcus(final int userId, int networking, int catalogId, final List<ConversationOCUOwner> invalidSubscribers, WBViewCallBack callBack) {
        RequestBuilder2 requestBuilder2 = new RequestBuilder2();
        requestBuilder2.setMethod(MXMethod.GET);
        requestBuilder2.setUrl(MXInterface.OCUS_SUBSCRIBED);
        List<BasicNameValuePair> paramsList = new ArrayList<>();
        // A catalogId of -1 means no category filter, and the parameter is omitted.
        if (catalogId != -1) {
            paramsList.add(new BasicNameValuePair("category_id", String.valueOf(catalogId)));
        }
        requestBuilder2.setFormParams(paramsList);
        requestBuilder2.setHeaders(null);
        requestBuilder2.setPathParams(null);
        // A networking value of -1 leaves the builder's default limit in place.
        if (networking != -1) {
            requestBuilder2.setLimit(networking);
        }
        ApiCallback callback = new ApiCallback() {
            @Override
            public void failure(MXError error) {
                if (mCallBack != null) {
                    mCallBack.failure(error);
                }
            }

            @Override
            public void success(Object obj) {
                if (obj == null) {
                    if (mCallBack != null) {
                        mCallBack.success(null);
                    }
                } else {
                    JSONObject object = (JSONObject) obj;
                    JSONArray items = object.getJSONArray("items");
                    List<JSONObject> subscribedArray = new ArrayList<>();
                    List<ConversationOCUOwner> occurOwners = new ArrayList<>();
                    List<ConversationOcuInfo> ocuInfos = new ArrayList<>();
                    for (int i = 0; i < items.size(); i++) {
                        JSONObject jsonObj = (JSONObject) items.get(i);
                        int userId = jsonObj.getIntValue("id");
                        // Every item reaches subscribedArray whether or not it matched. The match
                        // only decides whether one entry is dropped from invalidSubscribers. The
                        // removal is followed at once by break, so the index loop never runs on
                        // past a removed slot.
                        if (invalidSubscribers != null && !invalidSubscribers.isEmpty()) {
                            boolean needMatch = false;
                            for (int j = 0; j < invalidSubscribers.size(); j++) {
                                ConversationOCUOwner subscriber = invalidSubscribers.get(j);
                                if (subscriber.getPublic_person_id() == userId) {
                                    invalidSubscribers.remove(subscriber);
                                    needMatch = true;
                                    break;
                                }
                            }
                            if (needMatch) {
                                subscribedArray.add(jsonObj);
                                continue;
                            }

                        }
                        subscribedArray.add(jsonObj);
                    }
                    HashMap<String, ConversationOcuInfo> historyList = MXCacheManager.getInstance().cachedOcuinfos();
                    if (historyList != null && historyList.values() != null) {
                        for (ConversationOcuInfo ocuInfo : historyList.values()) {
                            if (!(invalidSubscribers == null || invalidSubscribers.isEmpty())) {
                                // At most one invalid subscriber is removed per cached ocu info.
                                // The service check runs first, and the sys type check only runs
                                // if that did not already remove one.
                                for (int i = 0; i < invalidSubscribers.size(); i++) {
                                    ConversationOCUOwner subscriber = invalidSubscribers.get(i);
                                    boolean removeFlag = false;
                                    if (ocuInfo.isService_ocu()) {
                                        if (ocuInfo.getOcuUserID() == subscriber.getPublic_person_id()) {
                                            invalidSubscribers.remove(subscriber);
                                            removeFlag = true;
                                        }
                                    }
                                    if (!removeFlag && ocuInfo.getOcu_sys_type() != 0) {
                                        if (ocuInfo.getOcuUserID() == subscriber.getPublic_person_id()) {
                                            invalidSubscribers.remove(subscriber);
                                            removeFlag = true;
                                        }
                                    }
                                    if (removeFlag) break;
                                }
                            }
                        }
                    }
                    for (JSONObject jsonObj : subscribedArray) {
                        ConversationOCUOwner occurOwner = new ConversationOCUOwner();
                        occurOwner.setRole_code(3);
                        occurOwner.setPublic_person_id(jsonObj.getIntValue("id"));
                        occurOwner.setAvatar_url(jsonObj.getString("avatar_url"));
                        occurOwner.setPerson_name(jsonObj.getString("name"));
                        // This userId is the method parameter, not the id read inside the first
                        // loop, because that local is scoped to the loop body. Every owner built
                        // here is tagged with the caller's user id.
                        occurOwner.setCurrent_user_id(userId);
                        occurOwner.setTop_display_order(jsonObj.getIntValue("top_display_order"));
                        occurOwner.setSys_type(jsonObj.getIntValue("sys_type"));
                        JSONObject catalogObj = jsonObj.getJSONObject("category");
                        if (catalogObj != null) {
                            int categoryId = catalogObj.getIntValue("id");
                            ConversationCatalog conversationCatalog = null;
                            // Category id 1 and ids that are not positive are not parsed. Such
                            // owners keep the default catalog id and do not touch the catalog
                            // cache.
                            if (categoryId > 0 && categoryId != 1) {
                                conversationCatalog = new ConversationParser().parseCatalog(catalogObj);
                            }
                            if (conversationCatalog != null) {
                                MXCacheManager.getInstance().cacheCatalog(conversationCatalog);
                                occurOwner.setCatalog_id(conversationCatalog.getId());
                                occurOwner.setCatalog_notify(conversationCatalog.isNotify());
                            }
                        }
                        JSONObject ocuInfoObj = jsonObj.getJSONObject("ocu_info");
                        ConversationOcuInfo ocuInfo = new ConversationOcuInfo();
                        if (ocuInfoObj != null) {
                            ocuInfo.construct(ocuInfoObj);
                            ocuInfo.setOcuUserID(occurOwner.getPublic_person_id());
                            ocuInfo.setOcu_sys_type(occurOwner.getSys_type());
                            occurOwner.setOcuID(String.valueOf(ocuInfo.getId()));
                            occurOwner.setOcuType(String.valueOf(ocuInfo.getOcu_type()));
                            ocuInfos.add(ocuInfo);
                        }
                        occurOwners.add(occurOwner);
                        CachePerson cachePerson = new CachePerson().parseJson(jsonObj);
                        CachePersonManager.getInstance(mContext).savePerson(cachePerson);
                    }
                    boolean needClean = false;
                    // Owners are saved before their conversations are looked up, so the stored
                    // owner rows already reflect this response when the conversations are
                    // rewritten.
                    if (!occurOwners.isEmpty()) {
                        ChatDatabase.getInstance(mContext).saveOcuOwners(occurOwners);
                        for (ConversationOCUOwner occurOwner : occurOwners) {
                            Conversation conversation = ChatDatabase.getInstance(mContext).queryConversationByOcuId(occurOwner.getPublic_person_id(), occurOwner.getCurrent_user_id());
                            if (conversation != null) {
                                if (conversation.getDisplay_order() != occurOwner.getTop_display_order()) {
                                    conversation.setDisplay_order(occurOwner.getTop_display_order());
                                }
                                try {
                                    Uri uri = Uri.parse(occurOwner.getAvatar_url());
                                    String path = uri.getPath();
                                    if (!TextUtils.isEmpty(path) && !path.equals(conversation.getAvatar_url())) {
                                        conversation.setAvatar_url(path);
                                    }
                                } catch (Exception e) {
                                    // an unparsable avatar URL keeps the stored one
                                }
                                // Category reconciliation. An empty stored category only takes the
                                // owner's catalog id when it is positive. A stored category is
                                // replaced by a positive catalog id or cleared to null when the
                                // owner has none. In both cases the server's category wins once it
                                // is positive.
                                if (conversation.getCategory_id() == null || "".equals(conversation.getCategory_id())) {
                                    if (occurOwner.getCatalog_id() > 0) {
                                        conversation.setCategory_id(String.valueOf(occurOwner.getCatalog_id()));
                                    }
                                } else {
                                    if (occurOwner.getCatalog_id() > 0) {
                                        conversation.setCategory_id(String.valueOf(occurOwner.getCatalog_id()));
                                    } else {
                                        conversation.setCategory_id(null);
                                    }
                                }
                                // The server host is prepended because the stored avatar is only a
                                // path. This must match the key the image loader used when it
                                // cached the image.
                                WBSysUtils.clearImageLoaderCache(MXKit.getInstance().getKitConfiguration().getServerHost() + conversation.getAvatar_url());
                                ChatDatabase.getInstance(mContext).saveConversation(conversation, false, true);
                                ChatDatabase.getInstance(mContext).updateInterlocutorNames(conversation);
                                needClean = true;
                            }
                        }
                        // The chat list refresh and the unseen dispatch run only when at least one
                        // local conversation was updated and a context is available.
                        if (needClean && mContext != null) {
                            ChatSettings.getInstance().markDirty();
                            ChatController.getInstance().refreshChatList(mContext);
                            WBSysUtils.sendDispatchUnseen(mContext, false);
                        }
                    }
                    // Both caches are filled only when at least one item carried ocu_info. An
                    // empty response leaves the previous cache contents in place.
                    if (!ocuInfos.isEmpty()) {
                        MXCacheManager.getInstance().cacheOcuList(ocuInfos, userId);
                        MXCacheManager.getInstance().cacheOcuInfoList(ocuInfos, userId);
                    }
                    if (invalidSubscribers != null && !invalidSubscribers.isEmpty()) {
                        ChatDatabase.getInstance(mContext).updateOcuOwners(invalidSubscribers);
                    }
                    if (mCallBack != null) {
                        mCallBack.success(occurOwners);
                    }
                }
            }
        };
        callback.setViewCallBack(callBack);
        RequestExecutor executor = new RequestExecutor(callback);
        executor.execute(requestBuilder2);
    }

    /**
     * The conversation is deleted before counting, so the count reflects the state after deletion.
     * Settings are marked dirty even when no conversation matched.
     */
    public int deleteConversation(Context context, int userId, int ocuId) {
        ChatDatabase database = ChatDatabase.getInstance(context);
        Conversation conversation = database.queryConversationByOcuId(ocuId, userId);
        if (conversation != null) {
            database.deleteConversation(conversation);
        }
        int countNumber = database.countOcuInfos(userId, ocuId);
        ChatSettings.getInstance().markDirty();
        return countNumber;
    }

    /**
     * The target URL and body both come from CloudDocHelper, using its current doc host at call
     * time.
     */
    public void postRequest(int docId, int spaceId, WBViewCallBack callBack) {
        String domain = CloudDocHelper.getInstance().getDocHost();
        RequestBuilder2 requestBuilder = new RequestBuilder2();
        requestBuilder.setMethod(MXMethod.POST);
        requestBuilder.setHeaders(null);
        requestBuilder.setPathParams(null);
        requestBuilder.setUrl(CloudDocHelper.getInstance().getCreateDocInterface(domain));
        requestBuilder.setContentType("application/json");
        requestBuilder.setBody(CloudDocHelper.getInstance().buildCreateDocParams(docId, spaceId));
        ApiCallback callback = new ApiCallback() {
            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }

            @Override
            public void success(Object obj) {
                mCallBack.success(obj);
            }
        };
        callback.setViewCallBack(callBack);
        RequestExecutor requestExecutor = new RequestExecutor(callback);
        requestExecutor.execute(requestBuilder);
    }

    public void setConversationProhibited(boolean check, int conversationId, WBViewCallBack callBack) {
        RequestBuilder2 requestBuilder = new RequestBuilder2();
        requestBuilder.setHeaders(null);
        requestBuilder.setPathParams(null);
        requestBuilder.setMethod(MXMethod.PUT);
        List<BasicNameValuePair> pairList = new ArrayList<>();
        pairList.add(new BasicNameValuePair("prohibited", String.valueOf(check)));
        requestBuilder.setFormParams(pairList);
        requestBuilder.setUrl(MXInterface.CONVERSATION_PROHIBITED.insertParam(conversationId));
        ApiCallback callback = new ApiCallback() {
            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }

            @Override
            public void success(Object obj) {
                mCallBack.success(obj);
            }
        };
        callback.setViewCallBack(callBack);
        RequestExecutor executor = new RequestExecutor(callback);
        executor.execute(requestBuilder);
    }

    public void changeGroupAdmin(int accountId, int conversationId, WBViewCallBack callBack) {
        RequestBuilder2 requestBuilder = new RequestBuilder2();
        requestBuilder.setMethod(MXMethod.POST);
        requestBuilder.setHeaders(null);
        requestBuilder.setPathParams(null);
        requestBuilder.setUrl(MXInterface.CHAT_GROUP_CHANGE_ADMIN);
        List<BasicNameValuePair> pairList = new ArrayList<>();
        pairList.add(new BasicNameValuePair("userId", String.valueOf(accountId)));
        pairList.add(new BasicNameValuePair("conversationId", String.valueOf(conversationId)));
        requestBuilder.setFormParams(pairList);
        ApiCallback callback = new ApiCallback() {
            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }

            @Override
            public void success(Object obj) {
                mCallBack.success(obj);
            }
        };
        callback.setViewCallBack(callBack);
        RequestExecutor executor = new RequestExecutor(callback);
        executor.execute(requestBuilder);
    }

    public void sendAgencyNotice(int conversationId, int messageId, String content, WBViewCallBack callBack) {
        RequestBuilder2 requestBuilder = new RequestBuilder2();
        requestBuilder.setMethod(MXMethod.POST);
        requestBuilder.setHeaders(null);
        requestBuilder.setPathParams(null);
        requestBuilder.setUrl(MXInterface.CHAT_CREATE_AGENCY);
        List<BasicNameValuePair> pairList = new ArrayList<>();
        pairList.add(new BasicNameValuePair("conversationId", String.valueOf(conversationId)));
        pairList.add(new BasicNameValuePair("messageId", String.valueOf(messageId)));
        pairList.add(new BasicNameValuePair("content", content));
        // gtype and msgType are fixed, so this call only ever creates agency notices.
        pairList.add(new BasicNameValuePair("gtype", "0"));
        pairList.add(new BasicNameValuePair("msgType", "agency_notice"));
        requestBuilder.setFormParams(pairList);
        ApiCallback callback = new ApiCallback() {
            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }

            @Override
            public void success(Object obj) {
                JSONObject resp = (JSONObject) obj;
                if (resp == null) {
                    mCallBack.success(null);
                    return;
                }
                // Success is decided by the code field inside the response body, not only by the
                // transport. Any other code is reported as an MXError with no details set.
                if (resp.getIntValue("code") == 200) {
                    String agencyNoticeData = resp.getJSONObject("data").toJSONString();
                    ChatUpComing chat = JSON.parseObject(agencyNoticeData, ChatUpComing.class);
                    mCallBack.success(chat);
                } else {
                    MXError error = new MXError();
                    mCallBack.failure(error);
                }
            }
        };
        callback.setViewCallBack(callBack);
        RequestExecutor executor = new RequestExecutor(callback);
        executor.execute(requestBuilder);
    }

    public void setDesktopLock(boolean lockState, WBViewCallBack callBack) {
        RequestBuilder2 requestBuilder = new RequestBuilder2();
        requestBuilder.setHeaders(null);
        requestBuilder.setPathParams(null);
        requestBuilder.setFormParams(null);
        requestBuilder.setMethod(MXMethod.POST);
        // A true lockState posts to DESKTOP_UNLOCK, and false posts to DESKTOP_LOCK. The state
        // synced and reported afterwards comes from the response's lock field, not from this
        // argument.
        requestBuilder.setUrl(lockState ? MXInterface.DESKTOP_UNLOCK : MXInterface.DESKTOP_LOCK);
        ApiCallback apiCallback = new ApiCallback() {
            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }

            @Override
            public void success(Object obj) {
                if (obj == null) {
                    mCallBack.success(null);
                    return;
                }
                JSONObject jsonObject = (JSONObject) obj;
                Boolean state = jsonObject.getBoolean("lock");
                boolean isLock = state;
                UserAccount account = MXCacheManager.getInstance().getCurrentUser();
                // Without a current user and identity, the lock state is not synced and the view
                // receives null instead of the state.
                if (account == null || account.getCurrentIdentity() == null) {
                    mCallBack.success(null);
                    return;
                }
                DeviceOnlineManager.getInstance().syncPcLockState(account.getAccount_id(), isLock);
                mCallBack.success(state);
            }
        };
        apiCallback.setViewCallBack(callBack);
        RequestExecutor executor = new RequestExecutor(apiCallback);
        executor.execute(requestBuilder);
    }
}
