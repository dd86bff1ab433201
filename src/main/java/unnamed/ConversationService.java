/*
 * Talks to the server's conversation endpoints and keeps the local chat database, person cache and
 * OCU caches in step with the replies. Replies that carry a "references" array are walked by type:
 * users go to CacheEngine, a matching graph is attached to the conversation, OCU entries become
 * owner rows and cached OCU infos, and categories other than id 1 go to the catalog cache. Sent
 * and relayed messages meet in handleSentMessage, which merges the server copy with the local one,
 * stores it and may update the conversation's last message. getConversationInfo joins two parallel
 * requests through ConversationCallbackHolder and may chain a member refetch through the RxJava
 * Single from getConversationMembers. cacheList is the only field the methods assign: it holds the
 * chunks of the latest uploadAttachments call, which pauseMessageUploads matches against.
 * fetchUserSettings, getConversationSceneConfigList and fetchTemplateConfig return the reply
 * directly instead of using a callback.
 */
package unnamed;
import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.api.ErrorHandler;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.bean.ShareLink;
import com.welbefen.kit.api.callback.MXReqBatchCallback;
import com.welbefen.kit.helper.ThreadHelper;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationCatalog;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.bean.im.ConversationOCUOwner;
import com.welbefen.kit.internal.common.bean.im.ConversationOcuInfo;
import com.welbefen.kit.internal.common.bean.im.ConversationReplyMessage;
import com.welbefen.kit.internal.common.bean.im.CorporateChat;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.cache.MXPersonCacheHolder;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.core.MXInterface;
import com.welbefen.kit.internal.core.MXMethod;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.ui.chat.internal.ChatController;
import com.welbefen.kit.utils.logutils.MXLog;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import android.annotation.SuppressLint;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.im.bean.TopMessageInfo;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import android.app.Activity;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.core.concurrent.ThreadPoolManager;
import com.welbefen.kit.internal.common.bean.WBPersonPO;
import com.welbefen.kit.internal.common.bean.im.ConversationGraph;
import java.util.HashMap;
import java.util.Iterator;
import com.welbefen.kit.api.bean.WrappedEmoji;
import com.welbefen.kit.internal.common.bean.FilePO;
import com.welbefen.kit.internal.common.bean.UploadFile;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.MXFeatureEngine;
import com.welbefen.kit.internal.im.bean.EscalateChatParams;
import com.welbefen.kit.internal.im.bean.MXChatRobot;
import java.io.File;
import java.util.Collections;
import android.content.Intent;
import com.welbefen.kit.internal.mdocs.GetShareLinkFileInfoVo;
import java.net.HttpURLConnection;
import androidx.annotation.NonNull;
import android.widget.Toast;
import com.welbefen.kit.internal.common.bean.im.CardMessageBody;
import com.welbefen.kit.internal.common.preference.cipher.MXSharePreferenceEngine;
import android.net.Uri;
import com.welbefen.kit.internal.common.bean.im.ConversationMessageReadInfo;
import com.welbefen.kit.internal.im.bean.ChatUpComing;
import com.welbefen.kit.internal.common.bean.StickyConversation;

/**
 * Client-side calls for conversation endpoints. Each public request method reports its outcome to
 * the WBViewCallBack it is given, through an ApiCallback wrapper, and not as a return value.
 *
 * Builds and sends conversation-related API requests. Most methods wrap an ApiCallback that
 * forwards results to the given view callback. removeConversations works only on the local
 * database.
 *
 * Each request method follows one order: build a RequestBuilder2, create an ApiCallback whose
 * handlers report through mCallBack, attach the caller's WBViewCallBack with setViewCallBack, then
 * execute. Handlers that write to ChatDatabase or MXCacheManager do so before reporting success.
 *
 * Each method builds one request with RequestBuilder2 and runs it through RequestExecutor. The
 * ApiCallback passes results and errors on through its mCallBack, after the view callback is set
 * on it.
 *
 * Builds and sends conversation-related requests. All but fetchTemplateConfig run asynchronously
 * and report through the view callback set on each ApiCallback.
 *
 * Wraps conversation-related server calls. Each method builds a RequestBuilder2, attaches an
 * ApiCallback that forwards to the given view callback, and runs it through RequestExecutor.
 */

public class ConversationService {
    /**
     * Chunks built by the most recent uploadAttachments call. Each call replaces the whole list,
     * so pauseMessageUploads can only reach chunks of that latest call, and it finds them by the
     * identity of their UploadFile objects.
     */
    private List<UploadChunker> cacheList;

    /**
     * Handles a send failure that means a conversation partner was removed. It acts only on a 400
     * error whose message equals the fixed server text tested below. In that case every
     * interlocutor id of the locally stored conversation is dropped from the person cache. Any
     * other error, a missing local conversation or an empty id list leaves the cache untouched. It
     * is reached from sendReplyMessage's failure handler through handleDeleteError.
     */
    private void handleDeletedInterlocutors(Context context, MXError mxError, int conversation_id, int current_user_id) {
        // The message test is an exact string comparison, so a reply whose wording differs at all,
        // even by whitespace, makes this method do nothing.
        if (mxError == null || mxError.getErrorCode() != 400 || !"对方已被删除".equals(mxError.getMessage())) {
            return;
        }
        Conversation loc_conversation = ChatDatabase.getInstance(context).getConversation(conversation_id, current_user_id);
        if (loc_conversation == null) {
            return;
        }
        String interlocutor_user_ids = loc_conversation.getInterlocutor_user_ids();
        if (TextUtils.isEmpty(interlocutor_user_ids)) {
            return;
        }
        // The stored id list is comma separated, e.g. "12,34" yields the ids 12 and 34. No
        // trimming is done, so every piece is passed to removePersons exactly as it appears.
        String[] userIds = interlocutor_user_ids.split(",");
        MXPersonCacheHolder.getInstance().removePersons(context, Arrays.asList(userIds));
    }

    /**
     * Applies the user settings reply to a conversation once getConversationInfo has both results,
     * through handleUserSettingsResult. A null conversation or context skips everything. A failed
     * settings request is only logged, so the conversation itself is still reported to the caller.
     * Otherwise the conversation is synced again, with the flag false, only when
     * ConversationHelper.needsRefresh says the settings reply requires it.
     */
    private static void saveUserSettings(Context context, Conversation loc_conversation, int conversation_id, Object res, MXError mxError) {
        if (loc_conversation == null) {
            return;
        }
        if (context == null) {
            return;
        }
        // A settings error does not fail the whole lookup; ConversationCallbackHolder still
        // delivers the conversation to its callback after this returns.
        if (mxError != null) {
            MXLog.log("mxdebug",
                    "[ConversationService] user settings skipped: {}",
                    mxError);
            return;
        }
        if (ConversationHelper.needsRefresh(loc_conversation, res, conversation_id)) {
            ChatDatabase.getInstance(context).syncConversation(loc_conversation, false);
        }
    }



    /**
     * Searches corporate chats. keywords_mode_type is placed into the endpoint path, and the q
     * parameter is only added for a non-empty keyword, so a null or empty keyword requests the
     * list without filtering. A JSONArray reply is mapped element by element to CorporateChat
     * objects and delivered as a list; any other reply shape, a JSONObject or null included, is
     * turned into a failure with a null error.
     */
    public static void searchCorporateChats(int keywords_mode_type, String keyword, WBViewCallBack callBack) {
        RequestBuilder2 requestBuilder2 = new RequestBuilder2();
        requestBuilder2.setMethod(MXMethod.GET);
        MXInterface requestUrl = MXInterface.CORPORATE_CHAT.insertParam(keywords_mode_type);
        requestBuilder2.setUrl(requestUrl);
        if (!TextUtils.isEmpty(keyword)) {
            List<NameValuePair> nvps = new ArrayList<NameValuePair>();
            nvps.add(new BasicNameValuePair("q", keyword));
            requestBuilder2.setParams(nvps);
        }

        ApiCallback cb = new ApiCallback() {
            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }

            @Override
            public void success(Object res) {
                if (res instanceof JSONArray) {
                    List<CorporateChat> corporateChats = JSON.parseArray(res.toString(), CorporateChat.class);
                    mCallBack.success(corporateChats);
                } else {
                    // Routing through this handler's own failure keeps one exit for bad replies;
                    // the view callback then receives a null MXError, so its failure handler has
                    // to accept null.
                    failure(null);
                }
            }
        };
        cb.setViewCallBack(callBack);
        RequestExecutor executor = new RequestExecutor(cb);
        executor.execute(requestBuilder2);
    }

    /**
     * Fetches the profiles of conversation members that the person cache does not yet hold, in
     * batches of at most 200 ids per request. The member ids come from the conversation when one
     * is given, otherwise from oldUserIds. compeletion.onSuccess fires once: immediately when
     * nothing is missing, or after the last batch has finished, whether that batch succeeded,
     * failed or returned an empty array. With syncAtEnd false nothing is fetched and compeletion
     * is never called.
     */
    public static void syncCachePersons(Context context, final Conversation conversation, String oldUserIds, boolean syncAtEnd, final MXReqBatchCallback compeletion) {
        // Upper bound of ids per members request; it also determines how many batches are cut
        // below.
        int limitSize = 200;
        try {
            if (!syncAtEnd) {
                return;
            }
            // A non-null conversation takes priority: its interlocutor ids replace oldUserIds as
            // the list to check against the cache.
            String resultUserIds = oldUserIds;
            if (conversation != null) {
                resultUserIds = conversation.getInterlocutor_user_ids();
            }
            MXLog.log("mxdebug", "[ConversationService][syncCachePerson](getPerInChat) server userIds: " + resultUserIds);
            MXLog.log("mxdebug", "[ConversationService][syncCachePerson](getPerInChat) old userIds: " + oldUserIds);
            // A set, so an id listed twice in the server string is requested only once.
            Set<String> needGetUserCache = new HashSet<>();
            StringTokenizer resultUserTok = new StringTokenizer(resultUserIds, ",");
            StringTokenizer oldUserTok = null;

            //判断server送过来的用户在本地是否存在，没有的话就添加到needGetUserCache
            while (resultUserTok.hasMoreTokens()) {
                String userID = resultUserTok.nextToken();
                CachePerson person = MXPersonCacheHolder.getInstance().getCachePersonByID(context, userID);
                if (person != null) {
                    MXLog.log("mxdebug", "[ConversationService][syncCachePerson](getPerInChat) already exist user id: " + person.getPersonID());
                    continue;
                }
                needGetUserCache.add(userID);
            }

            // Any old id that the cache resolves at this point is removed from the fetch set, so
            // it is not requested in this round.
            if (!TextUtils.isEmpty(oldUserIds)) {
                MXLog.log("mxdebug", "[ConversationService][syncCachePerson](getPerInChat) old userIds is not empty");
                Set<String> cachePersonMinus = new HashSet<>();
                oldUserTok = new StringTokenizer(oldUserIds, ",");
                //判断oldusers是不是也在本地没有，如果在本地能找到，就删除needGetUserCache中的该ID这次不再提取
                while (oldUserTok.hasMoreTokens()) {
                    String userID = oldUserTok.nextToken();
                    CachePerson person = MXPersonCacheHolder.getInstance().getCachePersonByID(context, userID);
                    if (person != null) {
                        cachePersonMinus.add(userID);
                    }
                }
                needGetUserCache.removeAll(cachePersonMinus);
            }


            // Nothing is missing: completion is signalled synchronously on the calling thread and
            // no request goes out.
            if (needGetUserCache.size() == 0) {
                MXLog.log("mxdebug", "[ConversationService][syncCachePerson](getPerInChat) difference set empty and return!");
                if (compeletion != null) {
                    compeletion.onSuccess();
                }
                return;
            }

            //计算一次请求多少,
            int times = (needGetUserCache.size() / limitSize);
            // The batch count starts as whole batches only, e.g. 450 missing ids give 450 / 200 =
            // 2; the log here only fires when more than one full batch is needed.
            if (needGetUserCache.size() > limitSize) {
                MXLog.log("mxdebug", "[ConversationService][syncCachePerson](getPerInChat) limit {} ", times);
            }


            // one more batch for the remainder
            if (needGetUserCache.size() % limitSize != 0) {
                // A partial batch adds one more request: 450 ids become 2 + 1 = 3 batches covering
                // [0,200), [200,400) and [400,450), while exactly 400 ids stay at 2 batches with
                // no remainder.
                times++;
                MXLog.log("mxdebug", "[ConversationService][syncCachePerson](getPerInChat) finally limit {} ", times);
            }


            // startIndex carries over between iterations, so each batch begins exactly where the
            // previous one ended and no id is sent twice.
            int startIndex = 0;
            int endIndex = 0;
            // The set is copied into a list so batches can be cut by index. HashSet iteration
            // order is unspecified, so which ids land in which batch is not predictable.
            final List<String> params = new ArrayList<>(needGetUserCache);
            // remaining counts the batches still outstanding. Each batch's callback runs finisher
            // exactly once on every outcome, and the decrement that reaches zero fires
            // compeletion, so completion follows the last reply whatever order the replies arrive
            // in.
            final AtomicInteger remaining = new AtomicInteger(times);
            final Runnable finisher = () -> onBatchItemDone(remaining, compeletion);
            for (int i = 0; i < times; i++) {
                if (conversation != null) {
                    MXLog.log("mxdebug", "[ConversationService][syncCachePerson](getPerInChat) pull from server start... {} ", conversation.getConversation_id());
                } else {
                    MXLog.log("mxdebug", "[ConversationService][syncCachePerson](getPerInChat) pull from server start... {} ", "conversation is empty");
                }
                // endIndex is clamped to the list size so the final batch is short: with 450 ids,
                // i = 2 gives min(450, 600) = 450, sending positions 400 to 449.
                endIndex = Math.min(params.size(), limitSize * (i + 1));
                MXLog.log("mxdebug", "[ConversationService][syncCachePerson](getPerInChat) start index {} and end index {} ", startIndex, endIndex);
                final String userIDs = joinUserIds(startIndex, endIndex, params);
                startIndex = endIndex;

                // A fresh view callback per batch. Its failure path first lets the base
                // WBViewCallBack handle the error through super, then counts the batch as done, so
                // one failed batch does not block completion.
                WBViewCallBack callBack = new WBViewCallBack(context) {

                    // Parses and stores each returned user. The finally block guarantees the batch
                    // is counted even if parsing or saving throws; without it compeletion would
                    // never fire after such an error.
                    private void savePersons(JSONArray array, Runnable finisher) {
                        try {
                            for (int i = 0; i < array.size(); i++) {
                                JSONObject item = array.getJSONObject(i);
                                CachePerson person = null;
                                person = new CachePerson().parseJson(item);
                                CacheEngine.getInstance(context).savePerson(person);
                            }
                        } finally {
                            finisher.run();
                        }
                    }

                    @Override
                    public void failure(MXError error) {
                        super.failure(error);
                        // Counting goes through ThreadHelper.runOnWorker, the same path the
                        // success branch uses, so compeletion always runs from that worker path
                        // rather than directly from the reply handler.
                        ThreadHelper.runOnWorker(finisher);
                    }

                    @Override
                    public void success(Object res) {
                        // The cast expects fetchMembersByUserIds to deliver a JSONArray or null. A
                        // null or empty array counts the batch as done without saving anything.
                        JSONArray array = (JSONArray) res;
                        if (array == null || array.size() == 0) {
                            ThreadHelper.runOnWorker(finisher);
                            return;
                        }
                        MXLog.log("mxdebug", "[ConversationService][syncCachePerson](getPerInChat) response obj: " + res.toString());
                        //耗时操作先分发，然后进行耗时处理
                        ThreadHelper.runOnWorker(() -> savePersons(array, finisher));
                    }
                };
                // Batches are sent one after another without waiting for earlier replies, so
                // several member requests can be in flight at once; remaining is an AtomicInteger
                // for that reason.
                fetchMembersByUserIds(userIDs, callBack);
            }
        } catch (Exception ex) {
            // Any exception while preparing or sending batches is printed and not rethrown. If it
            // happens before any batch has been sent, compeletion is never called.
            ex.printStackTrace();
        }
    }

    /**
     * GETs member profiles for a comma-separated id string, as built by joinUserIds, e.g.
     * "5,8,13". Headers and body are cleared because all input travels in the user_ids parameter.
     * The reply is passed on as a JSONArray, or as null when the body is empty.
     */
    public static void fetchMembersByUserIds(String userIDsParams, WBViewCallBack callBack) {
        RequestBuilder2 requestBuilder2 = new RequestBuilder2();
        requestBuilder2.setMethod(MXMethod.GET);
        requestBuilder2.setHeaders(null);
        requestBuilder2.setBody(null);
        requestBuilder2.setUrl(MXInterface.CONVERSATION_MEMBERS_BY_USER_IDS);
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new BasicNameValuePair("user_ids", userIDsParams));
        requestBuilder2.setParams(nvps);
        ApiCallback callback = new ApiCallback() {

            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }

            @Override
            public void success(Object res) {
                // Both a null reply and a present array reach success; callers such as
                // syncCachePersons check for null and empty arrays themselves.
                JSONArray items = (JSONArray) res;
                if (items == null) {
                    mCallBack.success(null);
                } else {
                    mCallBack.success(items);
                }
            }
        };
        callback.setViewCallBack(callBack);
        RequestExecutor executor = new RequestExecutor(callback);
        executor.execute(requestBuilder2);
    }

    /**
     * Body of the Single built in getConversationMembers. It runs the members request
     * synchronously on the subscribing thread, which subscribeOn sets to the io scheduler, and
     * emits the parsed Conversation. A null reply, an MXError reply and any exception all end in
     * onError with no error object, so subscribers cannot tell these cases apart.
     */
    private void executeRequest(Context context,
                                RequestBuilder2 requestBuilder2,
                                final int conversationId,
                                io.reactivex.SingleEmitter emitter) throws Exception {
        MXHttpClient mxHttpClient = null;
        try {
            mxHttpClient = new MXHttpClient();
            Object temp = mxHttpClient.request2(context, requestBuilder2);
            if (temp == null) {
                emitter.onError(null);
            } else if (temp instanceof MXError) {
                emitter.onError(null);
            } else {
                // syncAtEnd is true here, so a refetched member list also fills any gaps in the
                // person cache through syncCachePersons.
                emitter.onSuccess(parseConversationInfo(context, temp, conversationId, true));
            }
        } catch (Exception ex) {
            emitter.onError(null);
        }
    }

    /**
     * Static bridge that lets anonymous callbacks reach the instance parser with an explicit
     * ConversationService; it adds no logic of its own.
     */
    static Conversation buildConversationInfo(ConversationService self, Context context,
                                              Object temp, int conversationId, boolean syncAtEnd) {
        return self.parseConversationInfo(context, temp, conversationId, syncAtEnd);
    }

    /**
     * Static bridge to handleSentMessage. The result is a ConversationMessage, an MXError or null,
     * exactly as that method returns it.
     */
    static Object sendLinkMessage(ConversationService self, Context context,
                                  ShareLink shareLink,
                                  JSONObject json,
                                  ConversationMessage conversationMessage,
                                  String originalMessageJson) {
        return self.handleSentMessage(context, shareLink, json, conversationMessage, originalMessageJson);
    }

    /**
     * Static bridge to handleDeletedInterlocutors for use from callback code.
     */
    static void handleDeleteError(ConversationService self, Context context, MXError mxError,
                                  int conversationId, int currentUserId) {
        self.handleDeletedInterlocutors(context, mxError, conversationId, currentUserId);
    }

    /**
     * Static bridge to saveUserSettings, used by ConversationCallbackHolder once both replies of
     * getConversationInfo are in.
     */
    static void handleUserSettingsResult(Context context, Conversation conversation,
                                         int conversationId, Object response, MXError error) {
        saveUserSettings(context, conversation, conversationId, response, error);
    }

    /**
     * Turns a conversation reply into a Conversation and spreads its side data over the local
     * stores. Only items[0] is parsed; a null reply or empty items yields null, which
     * getConversationInfo reports as error -1000. After the references are handled, the
     * conversation is written with syncConversation, whose return becomes the unread count.
     * syncCachePersons then runs with a completion that rereads the stored row and notifies with
     * the copy taken beforehand.
     */
    private Conversation parseConversationInfo(Context context, Object obj, final int conversation_id, boolean syncAtEnd) {
        JSONObject item = (JSONObject) obj;
        Conversation conversation = null;
        if (item == null) {
            return null;
        }

        // Initialize parser
        ConversationParser parser = new ConversationParser();

        JSONArray items = (JSONArray) item.get("items");
        if (items == null || items.isEmpty()) {
            return null;
        }

        JSONObject temp = items.getJSONObject(0);
        conversation = parser.parseConversation(context, temp);
        MXLog.log("mxpush", "[ConversationService] getConversationInfo success， conversationID is {} ", conversation.getConversation_id());

        // references: users, graphs, OCUs and categories
        JSONArray reference_items = (JSONArray) item.get("references");

        // Collected during the reference walk and flushed after it, so each store receives one
        // batch call instead of one call per reference.
        List<ConversationOCUOwner> ocuOwners = new ArrayList<>();
        List<ConversationOcuInfo> cachedOcuList = new ArrayList<>();
        List<CachePerson> persons = new ArrayList<CachePerson>();

        if (reference_items != null) {
            for (JSONObject reference_item : (Iterable<JSONObject>) (Iterable) reference_items) {
                String reference_type = reference_item.getString("type");
                if ("user".equals(reference_type)) {
                    MXLog.log("mxdebug", "[ConversationService][getConversationInfo](getPerInChat) parse user!!");
                    CachePerson person = null;
                    person = new CachePerson().parseJson(reference_item);
                    persons.add(person);
                } else if ("graph".equals(reference_type)) {
                    // Only the graph whose id equals the conversation's graph_id is attached and
                    // converted; with no graph_id set, every graph reference is ignored.
                    if (conversation.getGraph_id() != null && !"".equals(conversation.getGraph_id()) && conversation.getGraph_id().equals(reference_item.getString("id"))) {
                        conversation.setGraph_json(reference_item.toJSONString());
                        conversation.convertGraphInfo();
                    }
                } else if ("ocu".equals(reference_type)) {

                    // Role code 3 is the value every OCU owner in this class is built with. The
                    // owner row is tied to the conversation's current user so owner lookups stay
                    // per user.
                    ConversationOCUOwner conversationOCUOwner = new ConversationOCUOwner();
                    conversationOCUOwner.setRole_code(3);
                    conversationOCUOwner.setPublic_person_id(reference_item.getIntValue("id"));
                    conversationOCUOwner.setAvatar_url(reference_item.getString("avatar_url"));
                    conversationOCUOwner.setPerson_name(reference_item.getString("name"));
                    conversationOCUOwner.setSys_type(reference_item.getIntValue("sys_type"));
                    conversationOCUOwner.setCurrent_user_id(conversation.getCurrent_user_id());

                    //the ocu_info is added ,may be need update the cache
                    JSONObject ocuInfoObject = reference_item.getJSONObject("ocu_info");
                    // Only OCUs that carry ocu_info become owner rows and cached infos; the person
                    // record below is saved either way.
                    if (ocuInfoObject != null) {
                        ConversationOcuInfo ocuInfo = new ConversationOcuInfo();
                        ocuInfo.construct(ocuInfoObject);
                        ocuInfo.setOcuUserID(conversationOCUOwner.getPublic_person_id());
                        ocuInfo.setOcu_sys_type(conversationOCUOwner.getSys_type());
                        // The owner keeps the OCU's id and type as strings, e.g. an ocu_info id of
                        // 7 becomes "7".
                        conversationOCUOwner.setOcuID(String.valueOf(ocuInfo.getId()));
                        conversationOCUOwner.setOcuType(String.valueOf(ocuInfo.getOcu_type()));
                        cachedOcuList.add(ocuInfo);
                        ocuOwners.add(conversationOCUOwner);
                    }

                    //需要缓存当前OCU到数据库中
                    CachePerson person = new CachePerson().parseJson(reference_item);
                    // Saved synchronously, unlike user references, which are collected and saved
                    // on a worker after the loop.
                    CacheEngine.getInstance(context).savePerson(person);


                } else if ("category".equals(reference_type)) {
                    // Category ids of zero or less and the id 1 are never parsed or cached; e.g.
                    // id 5 is cached, while ids 0 and 1 are skipped. The same rule recurs wherever
                    // categories are read in this class.
                    int categoryID = reference_item.getIntValue("id");
                    ConversationCatalog ccb = null;
                    if (categoryID > 0 && categoryID != 1) {
                        ccb = parser.parseCatalog(reference_item);
                    }
                    if (ccb != null) {
                        MXCacheManager.getInstance().cacheCatalog(ccb);
                    }
                }
            }
        }

        // Owner rows are written on the reply thread before the user batch below is handed to a
        // worker.
        if (!ocuOwners.isEmpty()) {
            ChatDatabase.getInstance(context).saveOcuOwners(ocuOwners);
        }

        //cached person
        if (!persons.isEmpty()) {
            // User references are saved on a worker. The list is complete once the loop ends, so
            // the lambda sees every collected person.
            ThreadHelper.runOnWorker(() -> cachePersons(persons, context));
        }

        // Defaults to empty, so for a conversation not stored locally yet syncCachePersons checks
        // only the server ids.
        String oldPersonUserIds = "";
        MXLog.log("mxdebug", "[ConversationService][syncCachePerson](getPerInChat) sync cache person START {} ", conversation_id);
        // The stored copy is read before syncConversation runs below, so oldPersonUserIds and the
        // copy describe the row as it was before this reply.
        Conversation current_loc_conversation = ChatController.getInstance().getConversationByID(context, conversation_id, conversation.getCurrent_user_id());
        Conversation old_loc_conversation = null;
        if (current_loc_conversation != null) {
            oldPersonUserIds = current_loc_conversation.getInterlocutor_user_ids();
        }
        if (current_loc_conversation != null) {
            // A separate copy is kept and later handed to the change notifier as the old state to
            // compare against.
            old_loc_conversation = GroupAvatarRefreshCoordinator.copyConversation(current_loc_conversation);
        }

        // The return value of syncConversation becomes the unread count on the returned object.
        conversation.setUnread_messages_count(ChatDatabase.getInstance(context).syncConversation(conversation, true));
        final Conversation finalConv = conversation;
        final Conversation finalOldConv = old_loc_conversation;
        // With syncAtEnd false no completion fires, so no update notification is sent from this
        // path.
        syncCachePersons(context, conversation, oldPersonUserIds, syncAtEnd, new MXReqBatchCallback() {
            // reloads the stored conversation and notifies about the change against the old copy
            private void refreshConversation(Context appContext, int convId, int userId, Conversation oldConv) {
                Conversation stored = ChatDatabase.getInstance(appContext).getConversation(convId, userId);
                if (stored == null) {
                    return;
                }
                ConversationUpdateNotifier.notifyConversationUpdate(appContext, stored, oldConv, convId, userId);
            }

            @Override
            public void onSuccess() {
                // The application context is captured so the worker task does not hold on to the
                // callback's own context.
                Context appContext = context.getApplicationContext();
                int convId = finalConv.getConversation_id();
                int userId = finalConv.getCurrent_user_id();

                ThreadHelper.runOnWorker(() ->
                        refreshConversation(appContext, convId, userId, finalOldConv));
            }
        });

        //cache all ocu info
        MXCacheManager.getInstance().cacheOcuList(cachedOcuList, conversation.getCurrent_user_id());
        // Both OCU caches receive the same list for the current user, even when it is empty.
        MXCacheManager.getInstance().cacheOcuInfoList(cachedOcuList, conversation.getCurrent_user_id());
        return conversation;
    }

    /**
     * Starts from the first message of the list and moves on to any later message
     * of the specified conversation with a greater `message_id`.
     *
     * @param conversation_id the target conversation to filter by
     * @param messages the list of message objects to search
     * @return the message found, or `null` if the list is empty
     */
    private ConversationMessage findLatestMessage(int conversation_id, List<ConversationMessage> messages) {
        // Example with conversation_id 3 over [conv 5 id 10, conv 3 id 50, conv 3 id 40]: the
        // first message is taken because nothing is held yet, id 50 replaces it, and id 40 is
        // smaller, so id 50 is returned.
        ConversationMessage latestMessage = null;
        for (ConversationMessage msg : messages) {
            if (latestMessage == null || (msg.getConversation_id() == conversation_id &&
                    msg.getMessage_id() > latestMessage.getMessage_id())) {
                latestMessage = msg;
            }
        }
        return latestMessage;
    }

    /**
     * Builds a new owner row from a stored one, reading the avatar through getAvatar_urlForDB. Sys
     * type and current user id are not copied, so they keep their defaults on the copy.
     */
    private ConversationOCUOwner copyOcuOwner(ConversationOCUOwner originLoc_ocuOwner) {
        ConversationOCUOwner ocuOwnerCpy = new ConversationOCUOwner();
        ocuOwnerCpy.setRole_code(3);//3是owner的意思
        ocuOwnerCpy.setPublic_person_id(originLoc_ocuOwner.getPublic_person_id());
        ocuOwnerCpy.setAvatar_url(originLoc_ocuOwner.getAvatar_urlForDB());
        ocuOwnerCpy.setPerson_name(originLoc_ocuOwner.getPerson_name());
        ocuOwnerCpy.setOcuID(originLoc_ocuOwner.getOcuID());
        ocuOwnerCpy.setOcuType(originLoc_ocuOwner.getOcuType());
        return ocuOwnerCpy;
    }

    /**
     * Flags every received voice message as new with the string "true"; messages in other modes
     * are left unchanged.
     */
    private void markVoiceMessagesNew(List<ConversationMessage> myMessages) {
        for (ConversationMessage myMsg : myMessages) {
            if (myMsg.getMessageMode() == ConversationMessage.Mode.RECEIVE_VOICE) {
                myMsg.setNew_flag("true");
            }
        }
    }

    /**
     * Merges a server message reply with the local message it answers and stores the result.
     * Everything runs under a lock on the ConversationMessageHelper instance, so two replies
     * cannot interleave their lookups and writes. Returns the stored ConversationMessage, the
     * parsed MXError when the reply holds no message, or null when no user is signed in or neither
     * parse succeeds. Callers that only relay server messages pass null for conversationMessage.
     */
    private Object handleSentMessage(Context context, ShareLink shareLink, JSONObject json,
                                             ConversationMessage conversationMessage,
                                             String original_message_json) {
        synchronized (ConversationMessageHelper.getInstance()) {
            ConversationMessage cm = null;
            UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
            if (userAccount == null) {
                return null;
            }
            ConversationParser parser = new ConversationParser();
            // The share link's source_type is written into the reply JSON before parsing, so the
            // parsed message carries it.
            if (shareLink != null) {
                json.put("source_type", shareLink.getSource_type());
            }
            cm = parser.parseMessageWithReplies(json);
            // A server file id only replaces the local one when it is positive, so a reply without
            // one keeps the id assigned during upload.
            if (conversationMessage != null && cm != null) {
                if (cm.getFile_id() > 0) {
                    conversationMessage.setFile_id(cm.getFile_id());
                }
            }
            if (cm != null) {
                if (conversationMessage != null) {
                    // keep the local paths and URLs of the message that was sent
                    cm.setLocalThumbnail(conversationMessage.getLocalThumbnail());
                    cm.setLocalOriginal(conversationMessage.getLocalOriginal());
                    // For sent images the local thumbnail and preview URLs win; the download URL
                    // is copied only when the local one is non-empty.
                    if (cm.getMessageMode() == ConversationMessage.Mode.SENDER_IMAGE) {
                        cm.setThumbnail_url(conversationMessage.getThumbnail_url());
                        cm.setOpen_preview_url(conversationMessage.getOpen_preview_url());
                        if (conversationMessage.getDownload_url() != null && !"".equals(conversationMessage.getDownload_url())) {
                            cm.setDownload_url(conversationMessage.getDownload_url());
                        }
                    }
                    // Emoji messages keep the uuid set locally after the emoji upload.
                    if (ConversationMessage.Mode.SEND_EMOJI == cm.getMessageMode()) {
                        cm.setEmojiUuid(conversationMessage.getEmojiUuid());
                    }
                    if (cm.getMessageMode() == ConversationMessage.Mode.SENDER_VIDEO) {
                        cm.setThumbnail_url(conversationMessage.getThumbnail_url());
                        cm.setPreview_url(conversationMessage.getPreview_url());
                    }
                    if (cm.getMessageMode() == ConversationMessage.Mode.SENDER_FILE) {
                        cm.setDownload_url(conversationMessage.getDownload_url());
                    }
                    // A forward without original message JSON has no upload of its own, so every
                    // file URL and the file id come from the local message, overriding the
                    // per-mode choices above.
                    if (TextUtils.isEmpty(original_message_json) && conversationMessage.isForward()) {
                        cm.setDownload_url(conversationMessage.getDownload_url());
                        cm.setFile_id(conversationMessage.getFile_id());
                        cm.setOpen_preview_url(conversationMessage.getOpen_preview_url());
                        cm.setThumbnail_url(conversationMessage.getThumbnail_url());
                        cm.setPreview_url(conversationMessage.getPreview_url());
                    }
                }
                try {
                    // File handling errors are printed only, so storing the message continues.
                    ChatController.getInstance().handleFileMessage(context, cm);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                ChatDatabase db = ChatDatabase.getInstance(context);

                // A message id already known as read is stored as read.
                boolean exists = MessageReadStore.getInstance().isRead(cm.getMessage_id());

                int insertResult = 0;

                if (exists) {
                    cm.setUnread(false);
                }

                MXLog.log("mxdebug", "[mesage_send] receive http return result, message_id is " + cm.getMessage_id());

                // A positive local row id means the message was stored before sending; the row is
                // updated in place instead of inserting a second one.
                if (conversationMessage != null && conversationMessage.getId() > 0) {
                    //update the message by id which is auto generate primarily
                    cm.setId(conversationMessage.getId());
                    insertResult = db.updateMessageById(cm);
                    // When that conversation is the one on screen, the cached message list swaps
                    // the local object for the server one.
                    int selectedIndex = ChatSettings.getInstance().getSelectedIndex();
                    if (selectedIndex != ChatMessageUtils.INVALID_ID && cm.getConversation_id() == selectedIndex) {
                        MXLog.log("mxdebug", "[ConversationService][sendReplyMessage](update_at) replace conversation message {} ", cm.getMessage_id());
                        MessageCache.getInstance().replaceMessage(conversationMessage, cm);
                    }
                } else {
                    // Without a row id, a stored message with the same local id is updated; only
                    // otherwise is the message inserted as new.
                    if (db.isLocalMessageExists(cm.getLocal_id(), cm.getCurrent_user_id())) {
                        db.updateMessageByLocalId(cm, cm.getCurrent_user_id());
                    } else {
                        db.insertPushMessage(cm, userAccount.getAccount_id(), false);
                    }
                }

                // Reply chains are stored from the full JSON; each array element becomes one
                // ConversationReplyMessage row.
                if (!TextUtils.isEmpty(cm.getFullReplyMsgJson())) {
                    List<ConversationReplyMessage> replyMessages = new ArrayList<>();
                    JSONArray replyMsgJsonArray = JSON.parseArray(cm.getFullReplyMsgJson());
                    for (int j = 0; j < replyMsgJsonArray.size(); j++) {
                        JSONObject replyMsgJson = replyMsgJsonArray.getJSONObject(j);
                        ConversationReplyMessage replyMessage = JSON.parseObject(replyMsgJson.toString(), ConversationReplyMessage.class);
                        replyMessages.add(replyMessage);
                    }
                    ChatDatabase.getInstance(context).saveReplyMessages(replyMessages);
                }

                // Dispatched after the database writes, so listeners see the stored state.
                MessageDispatcher3.getInstance().dispatch(context, cm);


                // Update the conversation's last message.
                if (conversationMessage == null || db.hasLastMessage(cm.getConversation_id(),
                        cm.getCurrent_user_id(), conversationMessage.getMessage_id())) {
                    // The last message is replaced when the message has no local origin, or when
                    // hasLastMessage returns true for the local message's id; otherwise the stored
                    // last message stays.
                    MXLog.log("mxdebug", "[ConversationService][sendReplyMessage](update_at) update last message {} ", cm.getMessage_id());
                    db.updateConversationLastMessage(cm, cm.getConversation_id(), cm.getCurrent_user_id());
                }

                //缓存最后一条message seq
                if (insertResult > 0) {
                    // insertResult is only assigned on the update-by-id path, so the saved last
                    // sequence moves only there. info[1] holds the saved sequence: e.g. saved 120
                    // and message seq 125 saves 125, while seq 118 keeps 120.
                    int[] info = MXPreferenceEngine.getInstance(context).getConversationLastMessageInfo(userAccount);
                    int lastMessageSeq = info[1];
                    MXLog.log("mxdebug", "[ConversationService][sendReplyMessage] lastMessageSeq = " + lastMessageSeq);
                    if (cm.getSeq() > lastMessageSeq) {
                        MXPreferenceEngine.getInstance(context).saveConversationLastMessageInfo(cm.getMessage_id(), cm.getSeq(), userAccount.getAccount_id());
                    }
                }
                // Card messages refresh their auth from card_msg_info in the raw reply, not from
                // the parsed message.
                if ("card_message".equals(cm.getMessage_type())) {
                    JSONObject cardMsgObject = json.getJSONObject("card_msg_info");
                    AuthUpdater.getInstance().updateCardAuth(context, cm, cardMsgObject);
                }
                if (TextUtils.equals(cm.getMessage_type(), "composite_message")) {
                    AuthUpdater.getInstance().updateCompositeAuth(context, cm);
                }
                return cm;
            } else {
                // No message parsed: the local message's send state is settled from its stored
                // copy, and the parsed error, if any, goes back to the caller.
                MXError mxError = null;
                mxError = parser.parseError(json);
                if (conversationMessage != null) {
                    updateMessageSendState(context, conversationMessage);
                }
                if (mxError == null) {
                    return null;
                } else {
                    return mxError;
                }
            }
        }
    }

    /**
     * Stores each person in list order, on whatever thread calls it; parseConversationInfo calls
     * it from a worker.
     */
    private static void cachePersons(List<CachePerson> persons, Context context){
        for(int i = 0; i < persons.size(); i++) {
            CachePerson person = persons.get(i);
            CacheEngine.getInstance(context).savePerson(person);
        }
    }

    /**
     * Synchronous counterpart of getUserSettingsList: returns the raw reply or an MXError instead
     * of using a callback, so the calling thread waits for the answer. A timeout of 0 keeps the
     * builder's default; any other value is passed on as it is. conversationIds goes out unchanged
     * as ids, e.g. "12,34".
     */
    public static Object fetchUserSettings(Context context, String conversationIds, int timeout) {
        RequestBuilder2 requestBuilder2 = new RequestBuilder2();
        requestBuilder2.setMethod(MXMethod.GET);
        requestBuilder2.setUrl(MXInterface.CONVERSATIONS_USER_SETTINGS_LIST);
        requestBuilder2.setNeedAuth(true);
        if (timeout != 0) {
            requestBuilder2.setTimeout(timeout);
        }

        List<NameValuePair> nvps = new ArrayList<>();
        nvps.add(new BasicNameValuePair("ids", conversationIds));
        requestBuilder2.setParams(nvps);
        try {
            MXHttpClient mxHttpClient = new MXHttpClient();
            return mxHttpClient.request2(context, requestBuilder2);
        } catch (Exception ex) {
            // Exceptions become an MXError through ErrorHandler, with the request's silent flag
            // copied onto it.
            MXError error = ErrorHandler.handleException(context, requestBuilder2, ex);
            error.setSilent(requestBuilder2.isSilent());
            return error;
        }
    }


    /**
     * Joins the ids at positions [indexStart, indexEnd) with commas: e.g. (0, 3) over [a, b, c, d]
     * gives "a,b,c", and an empty range gives an empty string.
     */
    private static String joinUserIds(int indexStart, int indexEnd, List<String> userIdS) {
        StringBuilder sb = new StringBuilder();
        for (int i = indexStart; i < indexEnd; i++) {
            String id = userIdS.get(i);
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append(id);
        }

        MXLog.log("mxdebug",
                "[ConversationService][getUserIds](getPerInChat) query userId: " + sb.toString());

        return sb.toString();
    }


    /**
     * Posts one JSON entry per conversation in messagesMap, holding that conversation's message id
     * and the user id found in messageSeenMap under that message id; a missing entry leaves
     * user_id null. A null or empty map sends nothing and never calls the callback.
     */
    private void markMessagesSeen(Map<Integer, ConversationMessage> messagesMap, Map<Integer, Integer> messageSeenMap, WBViewCallBack callBack) {
        RequestBuilder2 requestBuilder = new RequestBuilder2();
        requestBuilder.setMethod(MXMethod.POST);
        List<BasicNameValuePair> pair = new ArrayList<>();
        JSONArray ids = new JSONArray();
        if (null != messagesMap && !messagesMap.isEmpty()) {
            for (Map.Entry<Integer, ConversationMessage> integerConversationMessageEntry : messagesMap.entrySet()) {
                JSONObject param = new JSONObject();
                param.put("conversation_id", integerConversationMessageEntry.getKey());
                param.put("message_id", integerConversationMessageEntry.getValue().getMessage_id());
                param.put("user_id", messageSeenMap.get(integerConversationMessageEntry.getValue().getMessage_id()));
                ids.add(param);
            }
            pair.add(new BasicNameValuePair("data", ids.toJSONString()));
            requestBuilder.setHeaders(null);
            requestBuilder.setFiles(null);
            requestBuilder.setParams(pair);
            requestBuilder.setInterface(MXInterface.CONVERSATION_MARK_SEEN);
            ApiCallback cback = new ApiCallback() {
                @Override
                public void failure(MXError error) {
                    mCallBack.failure(error);
                }

                @Override
                public void success(Object obj) {
                    mCallBack.success(obj);
                }
            };
            cback.setViewCallBack(callBack);
            RequestExecutor requestExecutor = new RequestExecutor(cback);
            requestExecutor.execute(requestBuilder);
        }
    }


    /**
     * Decrements the batch counter; only the call that reaches exactly zero fires the completion,
     * so with 3 batches the third call fires it, once, even when batches finish concurrently.
     */
    private static void onBatchItemDone(AtomicInteger remaining, MXReqBatchCallback callback) {
        if (remaining.decrementAndGet() == 0 && callback != null) {
            callback.onSuccess();
        }
    }


    /**
     * Instance overload: a non-detail getConversationInfo for the given network.
     */
    public void loadConversation(int conversationID, int networkID, WBViewCallBack callBack) {
        getConversationInfo(conversationID, networkID, false, callBack);
    }

    /**
     * Static overload that takes a different route: the id is passed to searchCorporateChats as
     * its keywords_mode_type, with no keyword.
     */
    public static void loadConversation(int conversationID, WBViewCallBack callBack) {
        searchCorporateChats(conversationID, null, callBack);
    }


    private boolean isCurrentUserMentioned(ConversationMessage message) {
        UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
        if (userAccount == null)
            return false;
        if (message == null || message.getSender_id() == message.getCurrent_user_id()) {
            return false;
        }

        if (!"text_message".equals(message.getMessage_type()) && !"notice_message".equals(message.getMessage_type())) {
            return false;
        }

        String body_text = message.getBody_text();
        return body_text != null && !"".equals(body_text)
                && body_text.indexOf("@" + userAccount.getCurrentIdentity().getName()) != -1;
    }


    /**
     * Invites users and departments into a conversation in one POST, using repeated array
     * parameters such as one user_id[] per id; both lists are iterated directly, so they must not
     * be null. On success the updated conversation is parsed from items[0] and its references are
     * cached much as in parseConversationInfo, with users saved synchronously here. A null reply
     * or empty items returns without calling back.
     */
    public void inviteMembers(int conversationID, List<String> inviteUserIDS, List<String> inviteDepIDS, String[] recentInteractiveCurMsgIds, String filterName, final String mode, WBViewCallBack viewCallBack) {
        RequestBuilder2 requestBuilder = new RequestBuilder2();
        requestBuilder.setMethod(MXMethod.POST);
        List<BasicNameValuePair> params = new ArrayList<>();

        for (String userID : inviteUserIDS) {
            params.add(new BasicNameValuePair("user_id[]", userID));
        }
        for (String depID : inviteDepIDS) {
            params.add(new BasicNameValuePair("dept_id[]", depID));
        }
        // Recent message ids are optional, unlike the two id lists above.
        if (recentInteractiveCurMsgIds != null) {
            for (String id : recentInteractiveCurMsgIds) {
                params.add(new BasicNameValuePair("message_id[]", id));
            }
        }
        // The scene name and template id are only sent when non-empty.
        if (!TextUtils.isEmpty(filterName)) {
            params.add(new BasicNameValuePair("conv_scene_name", filterName));
        }
        if (!TextUtils.isEmpty(mode)) {
            params.add(new BasicNameValuePair("conv_scene_template_id", mode));
        }
        requestBuilder.setHeaders(null);
        requestBuilder.setFiles(null);
        requestBuilder.setParams(params);
        requestBuilder.setInterface(MXInterface.CONVERSATION_INVITE.insertParam(conversationID));
        ApiCallback apiCallBack = new ApiCallback() {
            @Override
            public void failure(MXError mxError) {
                mCallBack.failure(mxError);
            }

            @Override
            public void success(Object response) {
                JSONObject data = (JSONObject) response;
                if (data == null) {
                    return;
                }
                JSONArray items = (JSONArray) data.get("items");
                if (items == null || items.size() == 0) {
                    return;
                }
                ConversationParser conversationParser = new ConversationParser();
                Conversation conversationInfo = conversationParser.parseConversation(mContext, items.getJSONObject(0));
                if (conversationInfo != null) {
                    JSONArray references = (JSONArray) data.get("references");

                    List<ConversationOCUOwner> cacheConOcu = new ArrayList<>();
                    List<ConversationOcuInfo> cacheOcuInfo = new ArrayList<>();
                    ArrayList<Integer> personIDs = new ArrayList<>();
                    for (JSONObject jObj : (Iterable<JSONObject>) (Iterable) references) {
                        String type = jObj.getString("type");
                        if ("user".equals(type)) {
                            CachePerson person = new CachePerson().parseJson(jObj);
                            // Ids of referenced users are kept for the large-conversation merge
                            // below.
                            personIDs.add(person.getPersonID());

                            CacheEngine.getInstance(mContext).savePerson(person);
                        } else if ("graph".equals(type)) {
                            if (conversationInfo.getGraph_id() != null && !"".equals(conversationInfo.getGraph_id()) && conversationInfo.getGraph_id().equals(jObj.getString("id"))) {
                                conversationInfo.setGraph_json(jObj.toJSONString());
                                conversationInfo.convertGraphInfo();
                            }
                        } else if ("ocu".equals(type)) {
                            ConversationOCUOwner owner = new ConversationOCUOwner();
                            owner.setRole_code(3);
                            owner.setPublic_person_id(jObj.getIntValue("id"));
                            owner.setAvatar_url(jObj.getString("avatar_url"));
                            owner.setPerson_name(jObj.getString("name"));
                            owner.setSys_type(jObj.getIntValue("sys_type"));
                            owner.setCurrent_user_id(conversationInfo.getCurrent_user_id());
                            JSONObject ocuInfo = jObj.getJSONObject("ocu_info");
                            if (ocuInfo != null) {
                                ConversationOcuInfo cInfo = new ConversationOcuInfo();
                                cInfo.construct(ocuInfo);
                                cInfo.setOcuUserID(owner.getPublic_person_id());
                                cInfo.setOcu_sys_type(owner.getSys_type());
                                owner.setOcuID(String.valueOf(cInfo.getId()));
                                owner.setOcuType(String.valueOf(cInfo.getOcu_type()));
                                cacheOcuInfo.add(cInfo);
                                cacheConOcu.add(owner);
                            }
                            CachePerson person = new CachePerson().parseJson(jObj);
                            CacheEngine.getInstance(mContext).savePerson(person);

                        } else if ("category".equals(type)) {
                            ConversationCatalog catalog = null;
                            int catalogId = jObj.getIntValue("id");
                            if (catalogId > 0 && catalogId != 1) {
                                catalog = conversationParser.parseCatalog(jObj);
                            }

                            if (catalog != null) {
                                MXCacheManager.getInstance().cacheCatalog(catalog);
                            }
                        }
                    }
                    // The merge keeps the order of first appearance: e.g. stored "1,2" plus
                    // referenced users 2 and 3 gives "1,2,3".
                    if (conversationInfo.isLarge_conv() && !personIDs.isEmpty()) {
                        // 大群需要把新增的人员ID组添加在会话对应的interlocutorUserIDS中
                        String oldUserIDS = conversationInfo.getInterlocutor_user_ids();
                        String[] personId = oldUserIDS.split(",");
                        String userIds = Stream.concat(Stream.of(personId), personIDs.stream().map(Object::toString))
                                .distinct()
                                .collect(Collectors.joining(","));
                        conversationInfo.setInterlocutor_user_ids(userIds);
                    }

                    // Owner rows are written only when at least one OCU carried ocu_info.
                    if (!cacheConOcu.isEmpty()) {
                        ChatDatabase.getInstance(mContext).saveOcuOwners(cacheConOcu);
                    }
                    MXCacheManager.getInstance().cacheOcuList(cacheOcuInfo, conversationInfo.getCurrent_user_id());

                    // 将ocu信息缓存到内存中
                    MXCacheManager.getInstance().cacheOcuInfoList(cacheOcuInfo, conversationInfo.getCurrent_user_id());
                }
                // The parsed conversation is passed on even when parsing returned null.
                mCallBack.success(conversationInfo);
            }
        };
        apiCallBack.setViewCallBack(viewCallBack);
        RequestExecutor requestExecutor = new RequestExecutor(apiCallBack);
        requestExecutor.execute(requestBuilder);


    }


    /**
     * Reads owner rows for a conversation straight from the database on the calling thread;
     * getOcuOwners2 reads through queryOcuOwners instead.
     */
    public List<ConversationOCUOwner> getOcuOwners(Context mContext, int conversationID) {
        return ChatDatabase.getInstance(mContext).queryOcuOwners2(conversationID);
    }


    /**
     * GETs the events of a conversation in a network; both ids go into the path and the reply is
     * passed on unparsed.
     */
    public void getConversationEvents(int conversationId, int networkId, WBViewCallBack viewCallBack) {
        RequestBuilder2 requestBuilder = new RequestBuilder2();
        requestBuilder.setMethod(MXMethod.GET);
        requestBuilder.setInterface(MXInterface.CONVERSATION_API_EVENT.insertParam(conversationId, networkId));
        requestBuilder.setParams(null);
        requestBuilder.setHeaders(null);
        requestBuilder.setFiles(null);
        ApiCallback apiCallBack = new ApiCallback() {
            @Override
            public void failure(MXError mxError) {
                mCallBack.failure(mxError);
            }

            @Override
            public void success(Object data) {
                mCallBack.success(data);
            }
        };
        apiCallBack.setViewCallBack(viewCallBack);
        RequestExecutor requestExecutor = new RequestExecutor(apiCallBack);
        requestExecutor.execute(requestBuilder);
    }


    /**
     * Posts a JSON body with the conversation id and the ids as an int array in set iteration
     * order, e.g. {3, 8} becomes [3,8]. A non-null reply is mapped to TopMessageInfo; a null reply
     * arrives as success(null).
     */
    public void setTopMessages(int conversationID, Set<Integer> topMessageIds, WBViewCallBack callBack) {
        RequestBuilder2 requestBuilder2 = new RequestBuilder2();
        requestBuilder2.setMethod(MXMethod.POST);
        requestBuilder2.setHeaders(null);
        requestBuilder2.setFiles(null);
        requestBuilder2.setParams(null);
        requestBuilder2.setContentType("application/json");
        JSONObject parms = new JSONObject();
        parms.put("conversation_id", conversationID);
        parms.put("top_ids", topMessageIds.stream().mapToInt(Integer::intValue).toArray());
        requestBuilder2.setBody(parms.toJSONString());
        requestBuilder2.setInterface(MXInterface.CONVERSAIONS_TOP_MESSAGES_CLOSE);

        ApiCallback apiCallBack = new ApiCallback() {
            @Override
            public void failure(MXError mxError) {
                mCallBack.failure(mxError);
            }

            @Override
            public void success(Object data) {
                if (data == null) {
                    mCallBack.success(null);
                } else {
                    JSONObject jObj = (JSONObject) data;
                    TopMessageInfo topMessageInfo = JSON.parseObject(jObj.toJSONString(), TopMessageInfo.class);
                    mCallBack.success(topMessageInfo);
                }
            }
        };
        apiCallBack.setViewCallBack(callBack);
        RequestExecutor executor = new RequestExecutor(apiCallBack);
        executor.execute(requestBuilder2);
    }


    /**
     * DELETE with both the conversation id and the user id in the path; the reply is passed on
     * unchanged.
     */
    public void deleteVip(int conversationId, int userId, WBViewCallBack callBack) {
        RequestBuilder2 builder2 = new RequestBuilder2();
        builder2.setMethod(MXMethod.DELETE);
        builder2.setHeaders(null);
        builder2.setFiles(null);
        builder2.setParams(null);
        builder2.setInterface(MXInterface.CONVERSATION_DELETE_VIP.insertParam(conversationId, userId));
        ApiCallback apiCallback = new ApiCallback() {
            @Override
            public void failure(MXError mxError) {
                mCallBack.failure(mxError);
            }

            @Override
            public void success(Object data) {
                mCallBack.success(data);
            }
        };
        apiCallback.setViewCallBack(callBack);
        new RequestExecutor(apiCallback).execute(builder2);
    }


    /**
     * A silent POST with an empty parameter list rather than null; only the conversation id in the
     * path identifies what is marked.
     */
    public void markRead(int conversationID, WBViewCallBack callBack) {
        RequestBuilder2 builder = new RequestBuilder2();
        builder.setMethod(MXMethod.POST);
        builder.setHeaders(null);
        builder.setFiles(null);
        builder.setParams(new ArrayList<BasicNameValuePair>());
        builder.setSilent(true);
        builder.setInterface(MXInterface.CONVERSATION_MARK_READ.insertParam(conversationID));
        ApiCallback callback = new ApiCallback() {
            @Override
            public void failure(MXError mxError) {
                mCallBack.failure(mxError);
            }

            @Override
            public void success(Object data) {
                mCallBack.success(data);
            }
        };
        callback.setViewCallBack(callBack);
        new RequestExecutor(callback).execute(builder);
    }


    /**
     * Posts the conversation id and the only_admin_top_message flag as a JSON body; the reply, or
     * null, is passed on.
     */
    public void setTopMessagePermission(int conversationID, boolean onlyAdminTop, WBViewCallBack callBack) {
        RequestBuilder2 requestBuilder2 = new RequestBuilder2();
        requestBuilder2.setMethod(MXMethod.POST);
        requestBuilder2.setHeaders(null);
        requestBuilder2.setFiles(null);
        requestBuilder2.setParams(null);
        requestBuilder2.setContentType("application/json");
        JSONObject parms = new JSONObject();
        parms.put("conversation_id", conversationID);
        parms.put("only_admin_top_message", onlyAdminTop);
        requestBuilder2.setBody(parms.toJSONString());
        requestBuilder2.setInterface(MXInterface.CONVERSAIONS_TOP_MESSAGES_PERMISSION);
        ApiCallback apiCallBack = new ApiCallback() {
            @Override
            public void failure(MXError mxError) {
                mCallBack.failure(mxError);
            }

            @Override
            public void success(Object data) {
                if (data == null) {
                    mCallBack.success(null);
                } else {
                    mCallBack.success(data);
                }

            }
        };
        apiCallBack.setViewCallBack(callBack);
        RequestExecutor executor = new RequestExecutor(apiCallBack);
        executor.execute(requestBuilder2);
    }


    /**
     * Fires two requests at once: the user settings for this conversation and the conversation
     * itself. ConversationCallbackHolder reports to callBack only after both have answered,
     * applying the settings to the conversation first. isDetail is sent as user_ids_only and also
     * decides whether missing members are fetched into the person cache.
     */
    public void getConversationInfo(int conversationID, int networkID, boolean isDetail, WBViewCallBack callBack) {
        MXLog.log("mxpush", "[ConversationService] getConversationInfo conversationID is {} and network_id is {}", conversationID, networkID);
        Context context = null;
        // Without a callback the context stays null, and the holder then keeps a null application
        // context.
        if (callBack != null) {
            context = callBack.getContext();
        }
        ConversationCallbackHolder holder = new ConversationCallbackHolder(callBack, context, conversationID);
        getUserSettingsList(String.valueOf(conversationID), networkID, new WBViewCallBack(context) {
            @Override
            public void failure(MXError mxError) {
                holder.setResult(null, mxError);
            }

            @Override
            public void success(Object o) {
                holder.setResult(o, null);
            }
        });

        // A literal path rather than an MXInterface constant; getConversationMembers builds the
        // same path.
        String url = "/api/v1/conversations/" + conversationID;

        RequestBuilder2 requestBuilder = new RequestBuilder2();
        requestBuilder.setHeaders(null);
        requestBuilder.setFiles(null);
        requestBuilder.setMethod(MXMethod.GET);
        requestBuilder.setNetworkId(networkID);
        List<BasicNameValuePair> urlParam = new ArrayList<>();
        urlParam.add(new BasicNameValuePair("user_ids_only", String.valueOf(isDetail)));

        // no_user_ids_flag is always true here, while getConversationMembers leaves it out and
        // asks for user ids only.
        urlParam.add(new BasicNameValuePair("no_user_ids_flag", String.valueOf(true)));

        requestBuilder.setParams(urlParam);
        requestBuilder.setUrl(url);

        ApiCallback callbackModel = new ApiCallback() {

            // Member refetch result for a large conversation, reported through the holder like a
            // normal conversation.
            private static void handleLoaded(ConversationCallbackHolder holder, Object obj) throws Exception {
                Conversation conversationInfo = (Conversation) obj;
                holder.setConversation(conversationInfo, null, false);
            }

            // A failed refetch is reported as skipped, so the caller gets success(null) rather
            // than a failure.
            private static void handleFailed(ConversationCallbackHolder holder, Throwable error) throws Exception {
                holder.setConversation(null, null, true);
            }

            @SuppressLint("CheckResult")
            @Override
            public void success(Object o) {
                MXLog.log("mxpush", "[ConversationService] getConversationInfo success");
                MXLog.log("mxdebug", "[ConversationService](getPerInChat)  getConversationInfo success");
                // Parsing also writes the conversation and its references to the database and
                // caches, before the large-conversation check below.
                Conversation c = buildConversationInfo(ConversationService.this, mContext, o, conversationID, isDetail);
                // An empty reply becomes error -1000 with the server error text; it goes through
                // the holder so the settings reply is still awaited before reporting.
                if (c == null) {
                    MXError error = new MXError();
                    error.setErrorCode(-1000);
                    error.setMessage(mContext.getString(R.string.mx_error_server, String.valueOf(error.getErrorCode())));
                    holder.setConversation(null, error, false);
                    return;
                }

                // Large conversations reuse their stored member list unless it is missing or out
                // of date: remote users_changed_at "b" against stored "a" triggers a refetch,
                // equal values reuse, and an empty remote value reuses whenever a stored row
                // exists.
                if (c.isLarge_conv()) {
                    Conversation cached = ChatDatabase.getInstance(mContext).queryConversation(conversationID);
                    // 检查「用户集合」的版本号是否一致，不一致的情况下需要重新获取Conversation对象，
                    // 一致的情况下可以复用本地缓存的Conversation对象的用户集合。
                    String remoteUVersion = c.getUsers_changed_at();
                    if (cached == null || (!TextUtils.isEmpty(remoteUVersion) && !remoteUVersion.equals(cached.getUsers_changed_at()))) {
                        getConversationMembers(mContext, conversationID, networkID)
                                .subscribe(obj -> handleLoaded(holder, obj), error -> handleFailed(holder, error));
                        return;
                    }
                }

                holder.setConversation(c, null, false);
            }

            @Override
            public void failure(MXError mxError) {
                MXLog.log("mxpush", "[ConversationService] failure error is {}", mxError);
                // Failures also go through the holder, which reports the conversation error ahead
                // of any settings result.
                holder.setConversation(null, mxError, false);
            }
        };

        callbackModel.setViewCallBack(callBack);

        RequestExecutor requestExecutor = new RequestExecutor(callbackModel);

        requestExecutor.execute(requestBuilder);
    }


    /**
     * ocuId takes priority; the conversation id is only sent when no ocuId is given and the id is
     * positive, so with neither the body is an empty JSON object.
     */
    public void requestFAQ(int conversationId, String ocuId, WBViewCallBack callBack) {
        RequestBuilder2 requestBuilder = new RequestBuilder2();
        requestBuilder.setMethod(MXMethod.POST);
        requestBuilder.setHeaders(null);
        requestBuilder.setFiles(null);
        requestBuilder.setSilent(true);
        requestBuilder.setInterface(MXInterface.CARD_DATA_FAQ_WELCOME);
        requestBuilder.setContentType("application/json");
        JSONObject parms = new JSONObject();
        if (!TextUtils.isEmpty(ocuId)) {
            parms.put("ocuId", ocuId);
        } else if (conversationId > 0) {
            parms.put("conversationId", conversationId);
        }
        requestBuilder.setBody(parms.toJSONString());
        ApiCallback requestCallback = new ApiCallback() {
            @Override
            public void failure(MXError mxError) {
                mCallBack.failure(mxError);
            }

            @Override
            public void success(Object data) {
                mCallBack.success(data);
            }
        };
        requestCallback.setViewCallBack(callBack);
        RequestExecutor requestExecutor = new RequestExecutor(requestCallback);
        requestExecutor.execute(requestBuilder);
    }


    /**
     * agencyId and replyType go out as the groupAgencyId and opType form values.
     */
    public void replyAgency(long agencyId, int replyType, WBViewCallBack callBack) {
        RequestBuilder2 builder = new RequestBuilder2();
        builder.setMethod(MXMethod.POST);
        builder.setHeaders(null);
        builder.setFiles(null);
        builder.setInterface(MXInterface.CHAT_REPLY_AGENCY);
        List<BasicNameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("groupAgencyId", String.valueOf(agencyId)));
        params.add(new BasicNameValuePair("opType", String.valueOf(replyType)));
        builder.setParams(params);
        ApiCallback requestCallback = new ApiCallback() {
            @Override
            public void failure(MXError mxError) {
                mCallBack.failure(mxError);
            }

            @Override
            public void success(Object data) {
                mCallBack.success(data);
            }
        };
        requestCallback.setViewCallBack(callBack);
        RequestExecutor requestExecutor = new RequestExecutor(requestCallback);
        requestExecutor.execute(builder);
    }


    /**
     * DELETE with the conversation id in the path; the reply is passed on unchanged.
     */
    public void breakUpConversation(int conversationID, WBViewCallBack callBack) {
        RequestBuilder2 builder = new RequestBuilder2();
        builder.setMethod(MXMethod.DELETE);
        builder.setHeaders(null);
        builder.setFiles(null);
        builder.setParams(null);
        builder.setInterface(MXInterface.BREAK_UP_CONV.insertParam(conversationID));
        ApiCallback callback = new ApiCallback() {
            @Override
            public void failure(MXError mxError) {
                mCallBack.failure(mxError);
            }

            @Override
            public void success(Object data) {
                mCallBack.success(data);
            }
        };
        callback.setViewCallBack(callBack);
        RequestExecutor requestExecutor = new RequestExecutor(callback);
        requestExecutor.execute(builder);
    }


    /**
     * A reply that is not a JSONObject is passed on as null.
     */
    public void reportLogUploadDone(WBViewCallBack callBack) {
        RequestBuilder2 builder = new RequestBuilder2();
        builder.setMethod(MXMethod.POST);
        builder.setInterface(MXInterface.MOBILE_LOG_UPLOAD_DONE);
        builder.setParams(null);
        builder.setHeaders(null);
        builder.setFiles(null);
        ApiCallback callback = new ApiCallback() {
            @Override
            public void failure(MXError mxError) {
                mCallBack.failure(mxError);
            }

            @Override
            public void success(Object data) {
                JSONObject params = data instanceof JSONObject ? (JSONObject) data : null;
                mCallBack.success(params);
            }
        };
        callback.setViewCallBack(callBack);
        RequestExecutor requestExecutor = new RequestExecutor(callback);
        requestExecutor.execute(builder);
    }


    /**
     * Sends only groupAgencyId; the reply is passed on unchanged.
     */
    public void deleteAgency(long agencyId, WBViewCallBack callBack) {
        RequestBuilder2 builder = new RequestBuilder2();
        builder.setMethod(MXMethod.POST);
        builder.setHeaders(null);
        builder.setFiles(null);
        builder.setInterface(MXInterface.CHAT_DELETE_AGENCY);
        List<BasicNameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("groupAgencyId", String.valueOf(agencyId)));
        builder.setParams(params);
        ApiCallback requestCallback = new ApiCallback() {
            @Override
            public void failure(MXError mxError) {
                mCallBack.failure(mxError);
            }

            @Override
            public void success(Object data) {
                mCallBack.success(data);
            }
        };
        requestCallback.setViewCallBack(callBack);
        RequestExecutor requestExecutor = new RequestExecutor(requestCallback);
        requestExecutor.execute(builder);
    }


    /**
     * Search text goes into the path, and category_id is only sent when level is not -1. The reply
     * is processed on the global thread pool, so success reaches the callback off the reply
     * thread. OCUs whose ocu_info names a launch app id are left out of the database and the
     * returned list, but their info still enters the OCU caches.
     */
    public void searchUnsubscribedOcus(final int userId, String search, int level,
                                       WBViewCallBack callBack) {
        RequestBuilder2 rb = new RequestBuilder2();
        rb.setMethod(MXMethod.GET);
        rb.setInterface(MXInterface.SEARCH_OCUS_UNSUBSCRIBED.insertParam(search));
        List<NameValuePair> params = new ArrayList<>();
        if (level != -1) {
            NameValuePair page = new BasicNameValuePair("category_id", String.valueOf(level));
            params.add(page);
        }
        rb.setParams(params);
        rb.setHeaders(null);
        rb.setFiles(null);

        ApiCallback cback = new ApiCallback() {
            @Override
            public void failure(MXError error) {
                // The null checks let this method run without a view callback.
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
                    return;
                }

                ThreadPoolManager.getGlobalThreadPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        JSONArray array = (JSONArray) obj;
                        List<ConversationOCUOwner> owners = new ArrayList<>();
                        List<WBPersonPO> personPOS = new ArrayList<>();
                        List<ConversationOcuInfo> ocuInfos = new ArrayList<>();
                        for (int i = 0; i < array.size(); i++) {
                            JSONObject json = (JSONObject) array.get(i);
                            ConversationOCUOwner owner = new ConversationOCUOwner();
                            WBPersonPO person = new WBPersonPO();
                            owner.setRole_code(3);
                            person.setRole_code(3);
                            owner.setPublic_person_id(json.getIntValue("id"));
                            person.setId(json.getIntValue("id"));
                            owner.setAvatar_url(json.getString("avatar_url"));
                            person.setAvatar_url(json.getString("avatar_url"));
                            owner.setPerson_name(json.getString("name"));
                            person.setName(json.getString("name"));
                            owner.setCurrent_user_id(userId);
                            owner.setSys_type(json.getIntValue("sys_type"));
                            JSONObject ocuJson = json.getJSONObject("ocu_info");
                            // An empty ConversationOcuInfo is used when ocu_info is absent, so the
                            // launch app id test below treats such an entry as storable.
                            ConversationOcuInfo ocuInfo = new ConversationOcuInfo();
                            if (ocuJson != null) {
                                ocuInfo.construct(ocuJson);
                                ocuInfo.setOcuUserID(owner.getPublic_person_id());
                                ocuInfo.setOcu_sys_type(owner.getSys_type());
                                owner.setOcuID(String.valueOf(ocuInfo.getId()));
                                owner.setOcuType(String.valueOf(ocuInfo.getOcu_type()));
                                ocuInfos.add(ocuInfo);
                            }

                            // 包含应用信息的公众号不存储在APP DB里
                            if (TextUtils.isEmpty(ocuInfo.getLaunch_app_id())) {
                                owners.add(owner);
                            }
                            personPOS.add(person);
                        }
                        if (!owners.isEmpty()) {
                            ChatDatabase.getInstance(mContext).updateOcuOwners(owners);
                        }
                        if (!ocuInfos.isEmpty()) {
                            MXCacheManager.getInstance().cacheOcuList(ocuInfos, userId);
                            MXCacheManager.getInstance().cacheOcuInfoList(ocuInfos, userId);
                        }
                        // The callback receives the filtered owners, from a pool thread.
                        mCallBack.success(owners);
                    }
                });

            }
        };
        cback.setViewCallBack(callBack);
        RequestExecutor executor = new RequestExecutor(cback);
        executor.execute(rb);
    }


    /**
     * enable is sent verbatim as remind, so callers pass the exact string the server expects.
     */
    public void updateSyncNotify(String enable, int mConversationId, WBViewCallBack callBack) {
        RequestBuilder2 rb = new RequestBuilder2();
        rb.setHeaders(null);
        rb.setFiles(null);
        rb.setMethod(MXMethod.PUT);
        List<NameValuePair> params = new ArrayList<>();
        NameValuePair remind = new BasicNameValuePair("remind", enable);
        params.add(remind);
        rb.setParams(params);
        rb.setInterface(MXInterface.CONVERSATION_SYNC_NOTIFY.insertParam(mConversationId));
        ApiCallback cback = new ApiCallback() {
            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }

            @Override
            public void success(Object obj) {
                mCallBack.success(obj);
            }
        };
        cback.setViewCallBack(callBack);
        RequestExecutor executor = new RequestExecutor(cback);
        executor.execute(rb);
    }


    /**
     * Posts the five graph fields as form values; null fields are sent as null values. Both
     * handlers call the passed callBack directly, which is also set as the view callback.
     */
    public void createGraph(Activity activity, ConversationGraph graph, String[] imgUrlTmpList, WBViewCallBack callBack) {

        RequestBuilder2 rb = new RequestBuilder2();
        rb.setMethod(MXMethod.POST);

        List<NameValuePair> params = new ArrayList<>();
        NameValuePair url = new BasicNameValuePair("url", graph.getUrl());
        NameValuePair appurl = new BasicNameValuePair("app_url", graph.getApp_url());
        NameValuePair title = new BasicNameValuePair("title", graph.getTitle());
        NameValuePair description = new BasicNameValuePair("description", graph.getDescription());
        NameValuePair image = new BasicNameValuePair("image", graph.getImage());
        params.add(url);
        params.add(appurl);
        params.add(title);
        params.add(description);
        params.add(image);

        rb.setHeaders(null);
        rb.setFiles(null);
        rb.setParams(params);
        rb.setInterface(MXInterface.CONVERSATION_GRAPH_CREATE);
        ApiCallback cback = new ApiCallback() {
            @Override
            public void failure(MXError error) {
                callBack.failure(error);
            }

            @Override
            public void success(Object obj) {
                callBack.success(obj);
            }
        };
        cback.setViewCallBack(callBack);
        RequestExecutor executor = new RequestExecutor(cback);
        executor.execute(rb);
    }


    /**
     * Each parameter is only added when present: a conversation id above 0 and a non-empty plugin
     * id string.
     */
    public void changePluginStatus(int conversation_id, String plugin_id, WBViewCallBack callBack) {
        RequestBuilder2 rb = new RequestBuilder2();
        rb.setMethod(MXMethod.POST);
        rb.setHeaders(null);
        rb.setFiles(null);
        rb.setInterface(MXInterface.CONVERSATION_PLUGIN_CHANGE_STATUS);
        List<NameValuePair> params = new ArrayList();
        if (conversation_id > 0) {
            NameValuePair cid = new BasicNameValuePair("conversation_id", String.valueOf(conversation_id));
            params.add(cid);
        }
        if (!TextUtils.isEmpty(plugin_id)) {
            NameValuePair pid = new BasicNameValuePair("plugin_ids", plugin_id);
            params.add(pid);
        }

        rb.setParams(params);
        ApiCallback cback = new ApiCallback() {
            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }

            @Override
            public void success(Object obj) {
                mCallBack.success(obj);
            }
        };
        cback.setViewCallBack(callBack);
        RequestExecutor executor = new RequestExecutor(cback);
        executor.execute(rb);
    }


    /**
     * 按id请求单个会话，若返回的是分类则缓存该分类。
     */
    public void createSingleConversation(final String id, WBViewCallBack callBack) {
        // A null or empty id sends nothing and never calls back; a non-numeric id throws
        // NumberFormatException from parseInt before any request.
        RequestBuilder2 rb = new RequestBuilder2();
        rb.setMethod(MXMethod.GET);
        rb.setHeaders(null);
        rb.setFiles(null);
        List<NameValuePair> params = new ArrayList<>();
        if (id != null && !"".equals(id)) {
            rb.setInterface(MXInterface.CONVERSATION_NEW_SINGLE.insertParam(Integer.parseInt(id)));
            ApiCallback cback = new ApiCallback() {
                @Override
                public void failure(MXError error) {
                    mCallBack.failure(error);
                }

                @Override
                public void success(Object obj) {
                    JSONObject json = (JSONObject) obj;
                    ConversationCatalog catalog = null;
                    if (json == null) {
                        mCallBack.success(null);
                    } else {
                        UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
                        if (userAccount == null) {
                            return;
                        }
                        ConversationParser parser = new ConversationParser();

                        // Code 10001 replies are errors carried in a successful body; the parsed
                        // MXError is handed to success, not failure, so callers must check the
                        // type of what they receive.
                        if (json.containsKey("code") && json.getIntValue("code") == 10001) {
                            MXError error = parser.parseError(json);
                            if (error == null) {
                                mCallBack.success(null);
                            } else {
                                mCallBack.success(error);
                            }
                            return;
                        }

                        // A conversation reply gets an unread count of 0 before delivery; a
                        // category reply is only cached and does not reach the callback.
                        String type = json.getString("type");
                        if ("conversation".equals(type)) {
                            Conversation c = parser.parseConversation(mContext, json);
                            c.setUnread_messages_count(0);
                            mCallBack.success(c);
                        } else if ("category".equals(type)) {
                            int categroy = json.getIntValue("id");

                            if (categroy > 0 && categroy != 1) {
                                catalog = parser.parseCatalog(json);
                            }
                        }
                        if (catalog != null) {
                            MXCacheManager.getInstance().cacheCatalog(catalog);
                        }
                    }

                }
            };
            cback.setViewCallBack(callBack);
            RequestExecutor executor = new RequestExecutor(cback);
            executor.execute(rb);
        }

    }


    /**
     * Fetches the base settings and applies them to every stored conversation of the current
     * identity on the global thread pool, then refreshes the chat list once. A bare WBViewCallBack
     * built on ctx is set, since this method takes no caller callback.
     */
    public void syncBaseSettings(final Context ctx) {
        RequestBuilder2 rb = new RequestBuilder2();
        rb.setMethod(MXMethod.GET);
        rb.setHeaders(null);
        rb.setFiles(null);
        List<NameValuePair> params = new ArrayList<>();
        rb.setParams(params);
        rb.setInterface(MXInterface.CONVERSATION_BASE_SETTING);
        ApiCallback cback = new ApiCallback() {
            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }

            @Override
            public void success(Object obj) {
                if (obj == null) {
                    return;
                }
                // A null reply changes nothing locally.
                ThreadPoolManager.getGlobalThreadPool().execute(() -> applyUserSettings(obj, ctx));
            }

            /**
             * 根据服务端设置同步本地会话的提醒状态和联系人状态
             */
            private void applyUserSettings(Object obj, Context ctx) {
                final UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
                // Without a signed-in identity there is no conversation list to update.
                if (userAccount == null || userAccount.getCurrentIdentity() == null) {
                    return;
                }
                int identityId = userAccount.getCurrentIdentity().getId();
                JSONObject json = (JSONObject) obj;
                JSON jsonNotifyIds = json.getJSONArray("unremind_ids");
                JSON jsonContacts = json.getJSONArray("contact_ids");

                List<String> notifyIds = null;
                List<String> contactsStates = null;
                if (jsonNotifyIds != null) {
                    notifyIds = JSON.parseArray(jsonNotifyIds.toJSONString(), String.class);
                }
                if (jsonContacts != null) {
                    contactsStates = JSON.parseArray(jsonContacts.toJSONString(), String.class);
                }

                // Example: unremind_ids ["5"] and contact_ids ["7"] over conversations 5 and 7 set
                // 5 to notify "false" and state 1, and 7 to notify "true" and state 3. Ids are
                // compared as the strings String.valueOf produces, so "05" would not match 5.
                List<Conversation> conversations =
                        ChatDatabase.getInstance(ctx).getConversationList(identityId);
                for (Conversation conversation : conversations) {
                    if (notifyIds != null
                            && notifyIds.contains(String.valueOf(conversation.getConversation_id()))) {
                        conversation.setNotify(String.valueOf(false));
                    } else {
                        conversation.setNotify(String.valueOf(true));
                    }
                    ChatDatabase.getInstance(mContext).updateConversationNotify(conversation);

                    // 同步联系人状态
                    if (contactsStates != null && contactsStates.contains(String.valueOf(conversation.getConversation_id()))) {
                        conversation.setState(3);
                    } else {
                        conversation.setState(1);
                    }
                    ChatDatabase.getInstance(mContext).updateConversationState(conversation);
                }
                // Refreshed once after the loop rather than per conversation.
                ChatController.getInstance().refreshChatList(ctx);
            }
        };
        cback.setViewCallBack(new WBViewCallBack(ctx));
        RequestExecutor executor = new RequestExecutor(cback);
        executor.execute(rb);
    }


    /**
     * Sends the ids as an int array built by joining with commas and parsing back, e.g. {4, 9}
     * becomes "4,9" and then [4,9]. The set must hold at least one id, because an empty join is
     * parsed as an empty string. Only a reply whose status is "200" reaches the callback, mapped
     * to TopMessageInfo.
     */
    public void removeTopMessages(int conversationId, Set<Integer> messageIds, WBViewCallBack callBack) {
        RequestBuilder2 rb = new RequestBuilder2();
        rb.setMethod(MXMethod.POST);
        rb.setHeaders(null);
        rb.setFiles(null);
        rb.setParams(null);
        rb.setContentType("application/json");

        JSONObject body = new JSONObject();
        body.put("conversation_id", conversationId);
        StringBuilder topMessagesStr = new StringBuilder();
        if (!messageIds.isEmpty()) {
            Iterator it = messageIds.iterator();
            while (it.hasNext()) {
                if (topMessagesStr.length() > 0) {
                    topMessagesStr.append(",");
                }
                topMessagesStr.append(it.next());

            }
        }
        body.put("top_ids", Stream.of(
                topMessagesStr.toString().split(",")).mapToInt(Integer::parseInt).toArray()
        );
        rb.setBody(body.toJSONString());
        rb.setInterface(MXInterface.CONVERSAIONS_TOP_MESSAGES_REMOVE);

        ApiCallback cback = new ApiCallback() {
            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }

            @Override
            public void success(Object obj) {
                if (obj == null) {
                    mCallBack.success(null);
                } else {
                    JSONObject json = (JSONObject) obj;
                    // Any other status returns without calling back.
                    if (!"200".equals(json.getString("status"))) {
                        return;
                    }
                    TopMessageInfo response = JSON.parseObject(json.toJSONString(), TopMessageInfo.class);
                    mCallBack.success(response);
                }
            }
        };
        cback.setViewCallBack(callBack);
        RequestExecutor executor = new RequestExecutor(cback);
        executor.execute(rb);
    }


    /**
     * Registers an uploaded file into folder 0, with secretUrl sent as fileSourceType and md5 as
     * fileSign; the reply is passed on unchanged.
     */
    public void uploadYozoFile(String secretUrl, String md5, WBViewCallBack callBack) {
        RequestBuilder2 rb = new RequestBuilder2();
        rb.setMethod(MXMethod.POST);
        rb.setHeaders(null);
        rb.setFiles(null);
        rb.setInterface(MXInterface.UPLOAD_YOZO_FILE_BY_FOLDER);
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("folderId",String.valueOf(0)));
        params.add(new BasicNameValuePair("fileSourceType", secretUrl));
        params.add(new BasicNameValuePair("fileSign", md5));
        rb.setParams(params);

        ApiCallback cback = new ApiCallback() {
            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }

            @Override
            public void success(Object obj) {
                mCallBack.success(obj);
            }
        };
        cback.setViewCallBack(callBack);
        RequestExecutor executor = new RequestExecutor(cback);
        executor.execute(rb);
    }


    /**
     * Reloads subscribed OCUs with no category filter, passing the owners returned by
     * getOcuOwners2(ctx, userId) as the candidates to prune; identityId is handed on as the
     * networking argument of loadSubscribedOcus.
     */
    public void syncOcuInfos(final Context ctx, final int userId, final int identityId, String ocuIds) {
        loadSubscribedOcus(userId, identityId, -1, getOcuOwners2(ctx, userId), new WBViewCallBack(ctx));
    }


    /**
     * PUT with the space id in the path and auto_sync as "true" or "false".
     */
    public void setCloudSpaceAutoSync(int cloudSpaceId, boolean autoSync, WBViewCallBack callBack) {
        RequestBuilder2 rb = new RequestBuilder2();
        rb.setMethod(MXMethod.PUT);
        rb.setHeaders(null);
        rb.setFiles(null);
        rb.setInterface(MXInterface.CONVERSATION_CLOUD_SPACE_AUTO_SYNC.insertParam(cloudSpaceId));
        List<NameValuePair> params = new ArrayList<>();
        NameValuePair autoSyncNVP = new BasicNameValuePair("auto_sync", String.valueOf(autoSync));
        params.add(autoSyncNVP);
        rb.setParams(params);

        ApiCallback cback = new ApiCallback() {
            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }

            @Override
            public void success(Object obj) {
                mCallBack.success(obj);
            }
        };
        cback.setViewCallBack(callBack);
        RequestExecutor executor = new RequestExecutor(cback);
        executor.execute(rb);
    }


    /**
     * 拉取未读消息
     */
    public void pullUnreadMessages(int fromMessageId, int toMessageId, WBViewCallBack callBack) {
        RequestBuilder2 rb = new RequestBuilder2();
        rb.setMethod(MXMethod.GET);
        rb.setHeaders(null);
        rb.setFiles(null);
        rb.setSilent(true);
        List<NameValuePair> params = new ArrayList<>();
        // Ids of 0 or less are left out, so (0, 0) asks with only use_server_msg_id=true.
        if (fromMessageId > 0) {
            NameValuePair fromMsgId = new BasicNameValuePair("from_message_id", String.valueOf(fromMessageId));
            params.add(fromMsgId);
        }
        if (toMessageId > 0) {
            NameValuePair toMsgId = new BasicNameValuePair("to_message_id", String.valueOf(toMessageId));
            params.add(toMsgId);
        }

        NameValuePair useServerMsgId = new BasicNameValuePair("use_server_msg_id", "true");
        params.add(useServerMsgId);

        MXLog.log("mxmessage", "[pullUnredMessage] [GET] param fromMessageId is " + fromMessageId + " toMessageId is " + toMessageId);
        rb.setParams(params);
        rb.setInterface(MXInterface.CONVERSATION_MESSAGE_RECEIPT);

        ApiCallback cback = new ApiCallback() {
            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }

            @Override
            public void success(Object obj) {
                mCallBack.success(obj);
            }
        };
        cback.setViewCallBack(callBack);
        RequestExecutor executor = new RequestExecutor(cback);
        executor.execute(rb);
    }


    /**
     * The builder runs on Schedulers.io and is marked silent; conversationId is set on the builder
     * rather than in the parameters.
     */
    public void getComeInTime(Context ctx, int conversationId, String queueId, WBViewCallBack callback) {
        RequestBuilder2 rb = new RequestBuilder2();
        rb.setMethod(MXMethod.GET);
        rb.setHeaders(null);
        rb.setFiles(null);
        rb.setScheduler(Schedulers.io());
        rb.setSilent(true);
        rb.setConversationId(conversationId);
        rb.setInterface(MXInterface.CONVERSATION_COME_IN_TIME);
        List<NameValuePair> params = new ArrayList<>();
        NameValuePair appurl = new BasicNameValuePair("ids", queueId);
        params.add(appurl);
        rb.setParams(params);
        // queueId is sent unchanged as the ids parameter; both outcomes reach the callback.
        ApiCallback cback = new ApiCallback() {
            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }

            @Override
            public void success(Object obj) {
                mCallBack.success(obj);
            }
        };
        cback.setViewCallBack(callback);
        new RequestExecutor(cback).execute(rb);
    }


    /**
     * 获取会话设置列表
     */
    public void getUserSettingsList(long waterLine, WBViewCallBack callBack) {
        RequestBuilder2 rb = new RequestBuilder2();
        rb.setMethod(MXMethod.GET);
        rb.setInterface(MXInterface.CONVERSATIONS_USER_SETTINGS_LIST);
        rb.setSilent(true);
        List<NameValuePair> params = new ArrayList<>();

        // The caller's waterline goes out unchanged as the only parameter.
        NameValuePair waterLineNVP = new BasicNameValuePair("waterline", String.valueOf(waterLine));
        params.add(waterLineNVP);

        rb.setParams(params);

        ApiCallback cback = new ApiCallback() {
            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }

            @Override
            public void success(Object obj) {
                mCallBack.success(obj);
            }
        };
        cback.setViewCallBack(callBack);
        RequestExecutor executor = new RequestExecutor(cback);
        executor.execute(rb);
    }


    /**
     * fileMessageId is sent as fileId; the reply is passed on unchanged.
     */
    public void transferLocalFileToCloud(int fileMessageId, WBViewCallBack callBack) {
        RequestBuilder2 rb = new RequestBuilder2();
        rb.setMethod(MXMethod.POST);
        rb.setHeaders(null);
        rb.setFiles(null);
        rb.setInterface(MXInterface.LOCAL_CHAT_FILE_TRANS_CLOUD);
        List<NameValuePair> params = new ArrayList<>();
        NameValuePair fileId = new BasicNameValuePair("fileId", String.valueOf(fileMessageId));
        params.add(fileId);
        rb.setParams(params);

        ApiCallback cback = new ApiCallback() {
            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }

            @Override
            public void success(Object obj) {
                mCallBack.success(obj);
            }
        };
        cback.setViewCallBack(callBack);
        RequestExecutor executor = new RequestExecutor(cback);
        executor.execute(rb);
    }


    /**
     * PUTs objectStr as the JSON body. The reply's conv_message is parsed, but the callback
     * receives the whole raw reply object, not the parsed message.
     */
    public void updateCardMessage(Context context, int id, String objectStr, WBViewCallBack callBack) {
        RequestBuilder2 rb = new RequestBuilder2();
        rb.setMethod(MXMethod.PUT);
        rb.setInterface(MXInterface.CARD_MESSAGE_UPDATE.insertParam(id));
        rb.setContentType("application/json");
        rb.setBody(objectStr);
        rb.setHeaders(null);
        rb.setFiles(null);
        rb.setParams(null);

        ApiCallback cback = new ApiCallback() {
            @Override
            public void failure(MXError error) {
                MXLog.log("mxmessage", "[ConversationService] [updateCardMessage] failure error:{}", error);
                mCallBack.failure(error);
            }

            @Override
            public void success(Object obj) {
                MXLog.log("mxmessage", "[ConversationService] [updateCardMessage] success obj:{}", obj);
                JSONObject json = (JSONObject) obj;
                if (json == null) {
                    mCallBack.success(null);
                } else {
                    JSONObject messageJson = json.getJSONObject("conv_message");
                    ConversationParser parser = new ConversationParser();
                    parser.parseMessageWithReplies(messageJson);
                    mCallBack.success(obj);
                }
            }
        };
        cback.setViewCallBack(callBack);
        RequestExecutor executor = new RequestExecutor(cback);
        executor.execute(rb);
    }


    public void getYozoFilePreviewUrl(Context context, String fileId, WBViewCallBack callBack) {

        // The document host and the cloud-doc-token header value both go into the interface path;
        // with no custom headers the token is an empty string.
        String host = CloudDocHelper.getInstance().getDocHost();
        HashMap<String, String> headers = MXKit.getInstance().getCustomHeaders("");
        String cloudDocToken = headers != null ? headers.get("cloud-doc-token") : "";

        RequestBuilder2 rb = new RequestBuilder2();
        rb.setMethod(MXMethod.POST);
        rb.setInterface(MXInterface.REQUEST_YOZO_FILE_PREVIEW_URL.insertParam(
                host,
                cloudDocToken));
        rb.setContentType("application/json");
        List<NameValuePair> params = new ArrayList<>();
        NameValuePair fileIdPair = new BasicNameValuePair("fileId", fileId);
        NameValuePair mobile = new BasicNameValuePair("mobile", "true");
        params.add(fileIdPair);
        params.add(mobile);
        rb.setParams(params);

        ApiCallback cback = new ApiCallback() {
            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }

            @Override
            public void success(Object obj) {
                mCallBack.success(obj);
            }
        };
        cback.setViewCallBack(callBack);
        RequestExecutor executor = new RequestExecutor(cback);
        executor.execute(rb);
    }


    /**
     * On success the reply is parsed as a message with replies and delivered; with no signed-in
     * user the callback is not called.
     */
    public void sendQuickReply(int messageId, String body, WBViewCallBack callBack) {

        MXLog.log("mxmessage", "[ConversationService](quickReply) request messageId {} and body {} ", messageId, body);

        RequestBuilder2 rb = new RequestBuilder2();
        rb.setMethod(MXMethod.POST);
        rb.setInterface(MXInterface.QUICK_REPLY);
        rb.setHeaders(null);
        rb.setFiles(null);
        List<NameValuePair> params = new ArrayList<>();
        NameValuePair messageIdPair = new BasicNameValuePair("message_id", String.valueOf(messageId));
        NameValuePair bodyPair = new BasicNameValuePair("body", body);
        params.add(messageIdPair);
        params.add(bodyPair);
        rb.setParams(params);

        ApiCallback cback = new ApiCallback() {

            @Override
            public void failure(MXError error) {
                MXLog.log("mxmessage", "[ConversationService](quickReply) request error {}", error.getMessage());
                mCallBack.failure(error);
            }

            @Override
            public void success(Object obj) {
                JSONObject json = (JSONObject) obj;
                if (json == null) {
                    mCallBack.success(null);
                } else {
                    UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
                    if (userAccount == null) {
                        return;
                    }

                    ConversationParser parser = new ConversationParser();
                    ConversationMessage messageObj = parser.parseMessageWithReplies(json);
                    mCallBack.success(messageObj);
                }
            }
        };
        cback.setViewCallBack(callBack);
        RequestExecutor executor = new RequestExecutor(cback);
        executor.execute(rb);

    }


    public void removeConversations(Context context, List<Conversation> conversations, WBViewCallBack callBack) {
        // Two passes: the first only checks, the second deletes, so a blocked OCU conversation
        // stops the whole batch before anything is removed.
        ChatDatabase chatDB = ChatDatabase.getInstance(context);
        if (conversations != null && !conversations.isEmpty()) {
            for (Conversation conversation : conversations) {
                // An OCU conversation whose cached OCU info is marked not removable fails the call
                // with a null error.
                if (conversation.isOCUConversation()) {
                    ConversationOCUOwner owner = chatDB.queryOcuOwner(conversation.getOcu_id(), conversation.getCurrent_user_id());
                    if (owner != null) {
                        ConversationOcuInfo info = MXCacheManager.getInstance().cachedOcu(String.valueOf(conversation.getCurrent_user_id()), owner.getOcuID());
                        if (info != null && !info.isRemovable()) {
                            if (callBack != null) {
                                callBack.failure(null);
                            }
                            return;
                        }
                    }
                }
            }
        }

        // Reached only when no OCU conversation blocked the batch; every given conversation is
        // then deleted locally and success(null) follows.
        for (Conversation conversation : conversations) {
            chatDB.deleteConversation(conversation);
        }
        if (callBack != null) {
            callBack.success(null);
        }
    }


    /**
     * Like createSingleConversation, but without the error and category handling; id must parse as
     * an int or parseInt throws before any request.
     */
    public void getSingleConversation(final String id, WBViewCallBack callBack) {
        RequestBuilder2 rb = new RequestBuilder2();
        rb.setMethod(MXMethod.GET);
        rb.setHeaders(null);
        rb.setFiles(null);
        rb.setInterface(MXInterface.CONVERSATION_NEW_SINGLE.insertParam(Integer.parseInt(id)));
        ApiCallback cback = new ApiCallback() {
            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }

            @Override
            public void success(Object obj) {
                JSONObject json = (JSONObject) obj;
                if (json == null) {
                    mCallBack.success(null);
                } else {
                    ConversationParser parser = new ConversationParser();
                    Conversation c = parser.parseConversation(mContext, json);
                    // The parsed conversation is delivered with an unread count of 0.
                    c.setUnread_messages_count(0);
                    mCallBack.success(c);
                }
            }
        };
        cback.setViewCallBack(callBack);
        RequestExecutor executor = new RequestExecutor(cback);
        executor.execute(rb);
    }


    /**
     * 设置成员禁言
     * @param conversation
     * @param value
     * @param batchUids
     * @param cb
     */
    public void updateProhibitedUsers(final Conversation conversation, final boolean value, final String batchUids, final WBViewCallBack cb) {
        RequestBuilder2 reqBuilder = new RequestBuilder2();
        reqBuilder.setMethod(MXMethod.POST);
        reqBuilder.setHeaders(null);
        reqBuilder.setBodyData(null);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // batchUids is sent as one comma-separated string together with the prohibited flag as
        // "true" or "false".
        params.add(new BasicNameValuePair("user_ids", batchUids));
        params.add(new BasicNameValuePair("prohibited", String.valueOf(value)));
        reqBuilder.setParams(params);

        reqBuilder.setUrl(MXInterface.CONVERSATION_PROHIBITED_USERS.insertParam(conversation.getConversation_id()));

        ApiCallback apiCallback = new ApiCallback() {
            @Override
            public void success(Object data) {
                if (data == null) {
                    mCallBack.success(null);
                    return;
                }
                mCallBack.success(data);
            }
            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }
        };
        apiCallback.setViewCallBack(cb);
        RequestExecutor requestExecutor = new RequestExecutor(apiCallback);
        requestExecutor.execute(reqBuilder);
    }


    /**
     * 查询聊天机器人
     * @param conversation_id
     */
    public void getChatRobots(final int conversation_id, int current_user_id, final WBViewCallBack cb) {
        RequestBuilder2 reqBuilder = new RequestBuilder2();
        reqBuilder.setMethod(MXMethod.GET);
        reqBuilder.setHeaders(null);
        reqBuilder.setBodyData(null);
        reqBuilder.setNeedLogin(true);
        reqBuilder.setUrl(MXInterface.CONVERSATION_ROBOT_LIST);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // The conversation filter is only sent for a positive id; otherwise every robot the server
        // lists is requested.
        if (conversation_id > 0) {
            params.add(new BasicNameValuePair("conversation_id", String.valueOf(conversation_id)));
        }
        reqBuilder.setParams(params);
        ApiCallback apiCallback = new ApiCallback() {
            // caches the users listed under "references"
            private void cacheReferencedPersons(JSONObject joHashMap) {
                // Only user references are saved; this runs after the callback has already
                // received the robots.
                for (Object json : (JSONArray) joHashMap.get("references")) {
                    String str = ((JSONObject) json).getString("type");
                    if ("user".equals(str)) {
                        JSONObject jo = (JSONObject) json;
                        CachePerson cachePerson = new CachePerson().parseJson(jo);
                        CacheEngine.getInstance(mContext).savePerson(cachePerson);
                    }
                }
            }

            @Override
            public void success(Object data) {
                if (data == null) {
                    // A null reply is reported as failure(null), unlike most methods here, which
                    // pass null to success.
                    mCallBack.failure(null);
                    return;
                }
                final JSONObject joHashMap = (JSONObject) data;
                JSONArray itemArr = joHashMap.getJSONArray("items");
                // A reply without items returns without calling back.
                if (itemArr == null) {
                    return;
                }
                String jsonArray = itemArr.toJSONString();
                List<MXChatRobot> conversations = JSON.parseArray(jsonArray,
                        MXChatRobot.class);
                mCallBack.success(conversations);

                // Caching happens on a worker after delivery, so an immediate lookup of a
                // referenced user may not find it yet.
                ThreadHelper.runOnWorker(() -> cacheReferencedPersons(joHashMap));
            }
            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }
        };
        apiCallback.setViewCallBack(cb);
        RequestExecutor requestExecutor = new RequestExecutor(apiCallback);
        requestExecutor.execute(reqBuilder);
    }


    /**
     * 从本地删除一个session
     */
    public void removeConversation(Context context, final Conversation conversation, final WBViewCallBack cb) {
        List<Conversation> conversations = new ArrayList<Conversation>();
        // A null conversation does nothing and never calls back; otherwise the single conversation
        // goes through removeConversations and its OCU check.
        if (conversation != null) {
            conversations.add(conversation);
            removeConversations(context, conversations, cb);
        }
    }


    /**
     * pause the uploads of the message's attachments.
     *
     * @param messages
     */
    public void pauseMessageUploads(ConversationMessage messages) {
        // Marks as paused every chunk in cacheList whose UploadFile is the same object as one of
        // the message's files; equal but distinct objects do not match. Chunks from an earlier
        // upload call are no longer in cacheList and cannot be paused here.
        if (cacheList != null && !cacheList.isEmpty()) {
            List<UploadFile> uploadFiles = messages.getUploadFiles();
            if (uploadFiles != null && !uploadFiles.isEmpty()) {
                for (UploadFile uf : uploadFiles) {
                    for (UploadChunker chunk : cacheList) {
                        if (chunk.getUploadFile() == uf) {
                            chunk.setState(UploadChunker.STATE_PAUSED);
                        }
                    }
                }
            }
        }
    }


    /**
     * A null reply returns without calling back; a reply with empty items delivers success(null).
     */
    public void queryConversationByOcu(int ocuId, final WBViewCallBack cb) {
        RequestBuilder2 reqBuilder = new RequestBuilder2();
        reqBuilder.setMethod(MXMethod.GET);
        reqBuilder.setHeaders(null);
        reqBuilder.setBodyData(null);
        reqBuilder.setParams(null);
        reqBuilder.setUrl(MXInterface.CONVERSATION_QUERY_BY_OCU.insertParam(ocuId));

        ApiCallback apiCallback = new ApiCallback() {
            @Override
            public void success(Object data) {
                final JSONObject joHashMap = (JSONObject) data;
                if (joHashMap == null) return;
                JSONArray itemArr = (JSONArray) joHashMap.get("items");
                Conversation conversation = null;
                if (itemArr != null && itemArr.size() > 0) {
                    ConversationParser conversationParser = new ConversationParser();
                    conversation = conversationParser.parseConversation(mContext, itemArr.getJSONObject(0));
                }
                mCallBack.success(conversation);
            }
            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }
        };
        apiCallback.setViewCallBack(cb);
        RequestExecutor requestExecutor = new RequestExecutor(apiCallback);
        requestExecutor.execute(reqBuilder);
    }


    /**
     * Collects the targets of locally stored card messages for cardConversationId plus the given
     * conversation: multi-user conversations by conversation id, others by the other participant's
     * user id, each without duplicates. actionName becomes the path suffix, and each id list is
     * only sent when non-empty.
     */
    public void fetchConversationsForMessages(Context context, final Conversation conversation, String actionName, String cardConversationId, int current_user_id, final WBViewCallBack cb) {
        List<ConversationMessage> messages = ChatDatabase.getInstance(context).listCardMessages(cardConversationId, current_user_id);
        List<String> conversationIds = new ArrayList<String>();
        List<String> publicUserIds = new ArrayList<String>();

        for (ConversationMessage cm : messages) {
            Conversation c = ChatDatabase.getInstance(context).getConversation(cm.getConversation_id(), current_user_id);
            // Messages whose conversation is not stored locally are skipped.
            if (c == null) continue;
            if (c.isMultiUser()) {
                String conversationId = String.valueOf(c.getConversation_id());
                if (!conversationIds.contains(conversationId)) conversationIds.add(conversationId);
            } else {
                String otherUserId = ChatMessageUtils.getOtherUserId(c.getInterlocutor_user_ids(), current_user_id);
                if (!publicUserIds.contains(otherUserId)) publicUserIds.add(otherUserId);
            }
        }

        // The given conversation is always included, after the stored ones.
        if (conversation.isMultiUser()) {
            String conversationId = String.valueOf(conversation.getConversation_id());
            if (!conversationIds.contains(conversationId)) conversationIds.add(conversationId);
        } else {
            String otherUserId = ChatMessageUtils.getOtherUserId(conversation.getInterlocutor_user_ids(), current_user_id);
            if (!publicUserIds.contains(otherUserId)) publicUserIds.add(otherUserId);
        }

        RequestBuilder2 reqBuilder = new RequestBuilder2();
        reqBuilder.setMethod(MXMethod.GET);
        reqBuilder.setHeaders(null);
        reqBuilder.setBodyData(null);
        reqBuilder.setNeedLogin(true);
        reqBuilder.setPathSuffix(actionName);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        if (!conversationIds.isEmpty()) {
            String conversationIdsStr = StringUtils2.joinWithComma(conversationIds);
            params.add(new BasicNameValuePair("conversation_ids", conversationIdsStr));
        }
        if (!publicUserIds.isEmpty()) {
            String otherUserIdsStr = StringUtils2.joinWithComma(publicUserIds);
            params.add(new BasicNameValuePair("user_ids", otherUserIdsStr));
        }

        reqBuilder.setParams(params);
        ApiCallback apiCallback = new ApiCallback() {
            @Override
            public void success(Object data) {
                mCallBack.success(data);
            }
            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }
        };
        apiCallback.setViewCallBack(cb);
        RequestExecutor requestExecutor = new RequestExecutor(apiCallback);
        requestExecutor.execute(reqBuilder);
    }


    /**
     * GET with no parameters; the reply is passed on unchanged.
     */
    public void requestRecoverAuth(final WBViewCallBack cb) {
        RequestBuilder2 reqBuilder = new RequestBuilder2();
        reqBuilder.setMethod(MXMethod.GET);
        reqBuilder.setUrl(MXInterface.GET_RECOVER_MESSAGE_AUTH);
        reqBuilder.setParams(null);
        reqBuilder.setHeaders(null);
        reqBuilder.setBodyData(null);
        ApiCallback apiCallback = new ApiCallback() {
            @Override
            public void success(Object data) {
                mCallBack.success(data);
            }
            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }
        };
        apiCallback.setViewCallBack(cb);
        RequestExecutor requestExecutor = new RequestExecutor(apiCallback);
        requestExecutor.execute(reqBuilder);
    }


    /**
     * Settles the send state after a failed or empty send: if the stored copy with the same local
     * id is already normal, the message stays normal, otherwise it becomes failed. The message is
     * then written by row id and passed to updateConversationLastMessage.
     */
    public void updateMessageSendState(Context context, ConversationMessage message){
        ConversationMessage msg = ChatDatabase.getInstance(context).getMessageByLocalId(String.valueOf(message.getLocal_id()), message.getCurrent_user_id());
        if(msg != null && msg.getMessageSendState() == ConversationMessage.MESSAGE_STATE_NORMAL){
            message.setMessageSendState(ConversationMessage.MESSAGE_STATE_NORMAL);
        }else{
            message.setMessageSendState(ConversationMessage.MESSAGE_STATE_FAIL);
        }
        ChatDatabase.getInstance(context).updateMessageById(message);
        ChatDatabase.getInstance(context).updateConversationLastMessage(message, message.getConversation_id(), message.getCurrent_user_id());
    }


    /**
     * query OCU info by OCU ID
     *
     * @param ocuID
     * @param currentUserId
     * @param wbViewCallBack
     */
    public void getOcuDetailByOcuId(final String ocuID, final int currentUserId, final WBViewCallBack wbViewCallBack) {
        RequestBuilder2 busBuilder = new RequestBuilder2();
        busBuilder.setMethod(MXMethod.GET);
        // ocuID goes into the path exactly as given.
        busBuilder.setUrl(MXInterface.OCUS_DETAIL_BY_OCU_ID.insertParam(ocuID));
        busBuilder.setParams(null);
        busBuilder.setHeaders(null);
        busBuilder.setBodyData(null);
        ApiCallback apiCallback = new ApiCallback() {
            @Override
            public void success(Object result) {
                // A null reply returns without calling back.
                if (result == null) return;
                final JSONObject joHashMap = (JSONObject) result;
                ConversationOCUOwner ocuOwner = new ConversationOCUOwner();
                ocuOwner.setRole_code(3);
                ocuOwner.setPublic_person_id(joHashMap.getIntValue("id"));
                ocuOwner.setAvatar_url(joHashMap.getString("avatar_url"));
                ocuOwner.setPerson_name(joHashMap.getString("name"));
                ocuOwner.setCurrent_user_id(currentUserId);
                ocuOwner.setSignature(joHashMap.getString("signature"));
                ocuOwner.setFollowed_by_current(joHashMap.getBooleanValue("followed_by_current"));
                int value = joHashMap.getIntValue("sys_type");
                ocuOwner.setSys_type(value);

                // The OCU is also saved as a person, whether or not ocu_info is present.
                CachePerson cachePerson = new CachePerson().parseJson(joHashMap);
                CacheEngine.getInstance(mContext).savePerson(cachePerson);


                JSONObject ocuJO = joHashMap.getJSONObject("ocu_info");
                // Without ocu_info only the person is stored, and the owner is delivered with no
                // OCU id or type.
                if (ocuJO != null) {
                    ConversationOcuInfo ocu_info = new ConversationOcuInfo();
                    ocu_info.construct(ocuJO);
                    ocu_info.setOcuUserID(ocuOwner.getPublic_person_id());
                    ocu_info.setOcu_sys_type(ocuOwner.getSys_type());

                    // Both OCU caches are updated before the owner row is written.
                    MXCacheManager.getInstance().cacheOcu(ocu_info, currentUserId);
                    MXCacheManager.getInstance().cacheOcuinfo(ocu_info, currentUserId);

                    ocuOwner.setOcuID(String.valueOf(ocu_info.getId()));
                    ocuOwner.setOcuType(String.valueOf(ocu_info.getOcu_type()));

                    ChatDatabase.getInstance(mContext).saveOcuOwner(ocuOwner);

                    // refresh the first conversation that contains this OCU
                    List<Conversation> ocuConversations = ChatDatabase.getInstance(mContext).getOcuConversations(currentUserId);
                    // Membership is tested by splitting the comma list, e.g. "3,15" contains 15
                    // but not 1.
                    for (Conversation conversation : ocuConversations) {
                        String otherUserIds = conversation.getInterlocutor_user_ids();
                        if (otherUserIds != null && !"".equals(otherUserIds)) {
                            List<String> users = Arrays.asList(otherUserIds.split(","));
                            if (users.contains(String.valueOf(ocuOwner.getPublic_person_id()))) {
                                WBSysUtils.clearImageLoaderCache(MXKit.getInstance().getKitConfiguration().getServerHost() + conversation.getAvatar_url());
                                ChatSettings.getInstance().markDirty();
                                ChatController.getInstance().refreshChatList(mContext);
                                WBSysUtils.sendDispatchUnseen(mContext, false);
                                break;
                            }
                        }
                    }
                }

                mCallBack.success(ocuOwner);
            }
            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }
        };
        apiCallback.setViewCallBack(wbViewCallBack);
        RequestExecutor requestExecutor = new RequestExecutor(apiCallback);
        requestExecutor.execute(busBuilder);
    }


    /**
     * query OCU info by OCU USER ID
     *
     * @param ocuUserId
     * @param currentUserId
     * @param wbViewCallBack
     */
    public void getOcuDetailByUserId(final int ocuUserId, final int currentUserId, final WBViewCallBack wbViewCallBack) {
        RequestBuilder2 busBuilder = new RequestBuilder2();
        busBuilder.setMethod(MXMethod.GET);
        busBuilder.setUrl(MXInterface.OCUS_DETAIL_BY_OCU_USER_ID.insertParam(ocuUserId));
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // with_subscripted is always "true" for this lookup.
        params.add(new BasicNameValuePair("with_subscripted", "true"));
        busBuilder.setParams(params);

        busBuilder.setHeaders(null);
        busBuilder.setBodyData(null);
        ApiCallback apiCallback = new ApiCallback() {
            @Override
            public void success(Object result) {
                if (result == null) return;
                final JSONObject joHashMap = (JSONObject) result;

                ConversationOCUOwner ocuOwner = new ConversationOCUOwner();
                ocuOwner.setRole_code(3);
                ocuOwner.setPublic_person_id(joHashMap.getIntValue("id"));
                ocuOwner.setAvatar_url(joHashMap.getString("avatar_url"));
                ocuOwner.setPerson_name(joHashMap.getString("name"));
                // Unlike the lookup by OCU id, this one reads following rather than
                // followed_by_current.
                ocuOwner.setFollowing(joHashMap.getBooleanValue("following"));
                ocuOwner.setCurrent_user_id(currentUserId);
                ocuOwner.setSignature(joHashMap.getString("signature"));
                int value = joHashMap.getIntValue("sys_type");
                ocuOwner.setSys_type(value);

                CachePerson cachePerson = new CachePerson().parseJson(joHashMap);
                CacheEngine.getInstance(mContext).savePerson(cachePerson);


                JSONObject ocuJO = joHashMap.getJSONObject("ocu_info");
                if (ocuJO != null) {
                    ConversationOcuInfo ocu_info = new ConversationOcuInfo();
                    ocu_info.construct(ocuJO);
                    ocu_info.setOcuUserID(ocuOwner.getPublic_person_id());
                    ocu_info.setOcu_sys_type(ocuOwner.getSys_type());

                    MXCacheManager.getInstance().cacheOcu(ocu_info, currentUserId);
                    MXCacheManager.getInstance().cacheOcuinfo(ocu_info, currentUserId);

                    ocuOwner.setOcuID(String.valueOf(ocu_info.getId()));
                    ocuOwner.setOcuType(String.valueOf(ocu_info.getOcu_type()));

                    // The owner row is stored and the chat list refreshed only when hasMember
                    // finds a stored OCU info for these two ids; the caches above are filled
                    // either way.
                    if (ConversationService.this.hasMember(mContext, currentUserId, ocuOwner.getPublic_person_id())) {
                        ChatDatabase.getInstance(mContext).saveOcuOwner(ocuOwner);

                        // refresh the first conversation that contains this OCU
                        List<Conversation> ocuConversations = ChatDatabase.getInstance(mContext).getOcuConversations(currentUserId);
                        for (Conversation conversation : ocuConversations) {
                            String otherUserIds = conversation.getInterlocutor_user_ids();
                            if (otherUserIds != null && !"".equals(otherUserIds)) {
                                List<String> users = Arrays.asList(otherUserIds.split(","));
                                if (users.contains(String.valueOf(ocuOwner.getPublic_person_id()))) {
                                    WBSysUtils.clearImageLoaderCache(MXKit.getInstance().getKitConfiguration().getServerHost() + conversation.getAvatar_url());
                                    ChatSettings.getInstance().markDirty();
                                    ChatController.getInstance().refreshChatList(mContext);
                                    WBSysUtils.sendDispatchUnseen(mContext, false);
                                    break;
                                }
                            }
                        }
                    }
                }
                mCallBack.success(ocuOwner);
            }
            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }
        };
        apiCallback.setViewCallBack(wbViewCallBack);
        RequestExecutor requestExecutor = new RequestExecutor(apiCallback);
        requestExecutor.execute(busBuilder);
    }



    /**
     * Starts uploading a message's attachments and reports through uploadListener. Only the first
     * UploadFile is the source: images are expanded by UploadAttachmentExpander, videos get an
     * optional cover chunk before the original, and anything else is one chunk. Each chunk resumes
     * from the message's stored start index and carries the conversation id as suffix. Plugin
     * messages go through uploadFiles with an UploadCompletionListener; all others use upload with
     * the listener below.
     */
    public void uploadAttachments(Context context, ConversationMessage message, FileUploader2.UploadListener uploadListener){
        List<UploadFile> uploadFiles = message.getUploadFiles();
        if(uploadFiles == null || uploadFiles.isEmpty()){
            return;
        }

        // The shared field is replaced here, so a later pause request only reaches this call's
        // chunks.
        cacheList = new ArrayList<UploadChunker>();
        UploadFile uf= uploadFiles.get(0);

        // The image branch needs thumbnail uris; without them an image falls through to the video
        // test and then to the single-chunk path.
        if(message.isImage() && uf.getImageThumbnailUris() != null) {
            MXLog.log("tus", "ConversationService#uploadAttachments image messageId={} imageUris={} imageThumbnailUris={}",
                    message.getMessage_id(),
                    uf.getImageUris(),
                    uf.getImageThumbnailUris());

            UploadChunker uc = new UploadChunker(uf);
            uc.setOffset(message.getFile_upload_start_index());
            uc.setUniqueSuffix("" + message.getConversation_id());
            // The expanded list replaces cacheList outright.
            cacheList = UploadAttachmentExpander.expandImages(Collections.singletonList(uc), "" + message.getConversation_id());
        }
        else if(TextUtils.equals(message.getMessage_type(), "video") && uf.getImageThumbnailUris() != null) {

            String imageThumbnailUris = uf.getImageThumbnailUris();
            MXLog.log("tus", "ConversationService#uploadAttachments video messageId={} videoPath={} coverUri={} duration={}",
                    message.getMessage_id(),
                    uf.getFile() != null?
                            uf.getFile().getAbsolutePath() : "null",
                    imageThumbnailUris,
                    uf.getDuration());

            if (!TextUtils.isEmpty(imageThumbnailUris)) {
                if (imageThumbnailUris.startsWith("file://")) {
                    imageThumbnailUris = imageThumbnailUris.substring("file://".length());
                }
                File file = new File(imageThumbnailUris);

                MXLog.log("tus", "ConversationService#uploadAttachments video cover localPath={} exists={}",
                        file.getAbsolutePath(),
                        file.exists());

                // A missing cover file is skipped without error, and only the video itself is
                // uploaded.
                if (file.exists()) {
                    UploadFile coverUf = new UploadFile(file.getName(), file);
                    coverUf.setFileType(uf.getFileType());
                    // The cover chunk is marked with form id video_cover and has no resume offset.
                    coverUf.setFormId("video_cover");
                    UploadChunker uc = new UploadChunker(coverUf);
                    uc.setUniqueSuffix("" + message.getConversation_id());
                    cacheList.add(uc);
                }
            }

            // The original video is added after the cover, so with a cover the list holds two
            // chunks.
            UploadChunker originUc = new UploadChunker(uf);
            originUc.setOffset(message.getFile_upload_start_index());
            originUc.setUniqueSuffix("" + message.getConversation_id());
            cacheList.add(originUc);

            MXLog.log("tus", "ConversationService#uploadAttachments video origin localPath={} fileLength={}",
                    uf.getFile() != null ? uf.getFile().getAbsolutePath() : "null",
                            uf.getFile() != null ? uf.getFile().length() : 0L);
        }
        else {
            UploadChunker uc = new UploadChunker(uf);
            uc.setOffset(message.getFile_upload_start_index());
            uc.setUniqueSuffix("" + message.getConversation_id());
            cacheList.add(uc);
        }
        // Both branches use the TUS upload URL; they differ only in the uploader method and the
        // listener.
        if (TextUtils.equals(message.getMessage_type(), "plugin_message")) {
            RequestBuilder2 requestBuilder = new RequestBuilder2();
            requestBuilder.setUrl(MXInterface.UPLOAD_FILE_TUS);
            FileUploader2 fileUploader = new FileUploader2();
            fileUploader.uploadFiles(context, cacheList, requestBuilder, true, new UploadCompletionListener(this, uploadListener,message,context));
        }
        else{
            RequestBuilder2 requestBuilder = new RequestBuilder2();
            requestBuilder.setUrl(MXInterface.UPLOAD_FILE_TUS);
            List<UploadChunker> chunkList = cacheList;
            FileUploader2 fileUploader = new FileUploader2();
            fileUploader.upload(context, chunkList, requestBuilder, new FileUploader2.UploadListener() {
                @Override
                public void onProgress(UploadChunker uploadChunker) {
                    UploadChunker originChunk = uploadChunker;
                    // with several chunks, report the progress on the original file's chunk
                    if (chunkList != null && chunkList.size() > 1 && message.getUploadFiles() != null && !message.getUploadFiles().isEmpty()) {
                        int chunkPersent = fileUploader.getProgressPercent();
                        UploadFile originFile = message.getUploadFiles().get(0);
                        for (UploadChunker chunk : chunkList) {
                            if (chunk.getUploadFile() == originFile) {
                                chunk.setProgress(chunkPersent);
                                originChunk = chunk;
                                break;
                            }
                        }
                    }
                    if (null != uploadListener)uploadListener.onProgress(originChunk);
                    // The stored resume offset comes from the original file's chunk when it is
                    // found. The next uploadAttachments call feeds this value back into setOffset.
                    message.setFile_upload_start_index(originChunk.getOffset());
                    ChatDatabase.getInstance(context).updateMessageById(message);
                }

                @Override
                public void onComplete(final UploadChunker uploadChunker) {
                    // Emoji uploads need the "sticker" feature; without it the chunk fails with
                    // the license message.
                    boolean isEnabledCustomEmoji = MXFeatureEngine.getInstance(context).checkFeatureEnable("sticker");
                    final UploadChunker originChunk = uploadChunker;
                    if ("emoji_message".equals(message.getMessage_type())) {
                        if (!isEnabledCustomEmoji) {
                            MXError error = new MXError();
                            error.setMessage(context.getResources().getString(R.string.mx_license_content));
                            onFail(originChunk, error);
                            return;
                        }
                        // After the file upload the emoji is registered by file id; completion is
                        // reported only for a WrappedEmoji result.
                        new EmojiService().uploadEmoji("" + message.getFile_id(), false, new WBViewCallBack(context) {
                            @Override
                            public void success(Object emoji) {
                                if (emoji instanceof WrappedEmoji) {
                                    message.setEmojiUuid(((WrappedEmoji) emoji).mEmoji.getUuid());
                                    if (null != uploadListener) uploadListener.onComplete(originChunk);
                                }
                            }

                            @Override
                            public void failure(MXError error) {
                                onFail(originChunk, error);
                            }
                        });
                    } else {
                        if (null != uploadListener) uploadListener.onComplete(originChunk);
                    }
                }

                @Override
                public void onFail(UploadChunker uploadChunker, MXError error) {
                    // Every failure, the emoji ones included, updates the message's send state
                    // before the listener hears of it.
                    ConversationService.this.updateMessageSendState(context, message);
                    if (null != uploadListener) uploadListener.onFail(uploadChunker,error);
                }

                @Override
                public void onReupload(UploadChunker uploadChunker) {
                    if (null != uploadListener) uploadListener.onReupload(uploadChunker);
                }

                @Override
                public void onSingleComplete(UploadChunker uploadChunker, String rstJson) {
                    // Records the server file id of a finished chunk on the message. The id comes
                    // from the first FilePO parsed from rstJson, or from the chunk's own FilePO
                    // when rstJson is empty; a nonzero id wins over file_id.
                    FilePO filePO;
                    if (!TextUtils.isEmpty(rstJson)) {
                        Object json = JSON.parseObject(rstJson, Object.class);
                        ArrayList<FilePO> files = (ArrayList) new FilePO().collectionConvert(json, FilePO.class);
                        filePO = files.get(0);
                    } else {
                        filePO = uploadChunker.getFilePo();
                    }

                    int fId;
                    if (filePO.getId() != 0) {
                        fId = filePO.getId();
                    } else {
                        fId = filePO.getFile_id();
                    }

                    // The attach string encodes kind and id, e.g. fId 77 gives "voice_file:77",
                    // "original_image:77" or "uploaded_file:77"; sendReplyMessage later sends it
                    // as attached[].
                    message.setFile_id(fId);
                    if ("voice_file".equals(message.getMessage_type())) {
                        // The voice file is saved under the name "<fId>.amr", e.g. "77.amr".
                        StoragePaths.saveVoiceFile(filePO.getName(), fId + ".amr");
                        message.setLocalAttach_json(String.format("voice_file:%d", fId));
                    } else if (message.isOriginal_image()) {
                        message.setLocalAttach_json(String.format("original_image:%d", fId));
                    } else {
                        message.setLocalAttach_json(String.format("uploaded_file:%d", fId));
                    }
                    // A message with row id 0 keeps these values only in memory.
                    if (message.getId() != 0) {
                        ChatDatabase.getInstance(context).updateMessageById(message);
                    }
                }
            });
        }
    }


	/**
	 * request_json goes into the NO_OPERATION path; the device id is read from back's context, so
	 * back must not be null.
	 */
	public void reportDeviceUuid(String request_json, final WBViewCallBack back) {
		RequestBuilder2 request = new RequestBuilder2();
		request.setMethod(MXMethod.POST);
		request.setUrl(MXInterface.NO_OPERATION.insertParam(request_json));
		request.setHeaders(null);
		request.setCookies(null);

		String uuid = WBSysUtils.getUniqueIdentifierByPre(back.getContext());
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("deviceUUID", uuid));
		request.setParams(params);
		ApiCallback callback = new ApiCallback() {

			@Override
			public void failure(MXError error) {
				mCallBack.failure(error);

			}

			@Override
			public void success(Object content) {
				mCallBack.success(content);
			}
		};
		callback.setViewCallBack(back);
		RequestExecutor executor = new RequestExecutor(callback);
		executor.execute(request);
	}


	/**
	 * id is set as the builder's app id; an empty parameter list is sent.
	 */
	public void getSingleSceneTplConfig(int id, final WBViewCallBack back) {

		RequestBuilder2 request = new RequestBuilder2();
		request.setMethod(MXMethod.GET);
		request.setHeaders(null);
		request.setCookies(null);
		request.setRequireLogin(true);
		request.setAppId(id);
		request.setUrl(MXInterface.CONVERSATION_SCENE_SINGLE_TPL_CONFIG);
		request.setParams(new ArrayList<NameValuePair>());
		ApiCallback callback = new ApiCallback() {
			@Override
			public void failure(MXError error) {
				mCallBack.failure(error);

			}

			@Override
			public void success(Object content) {
				mCallBack.success(content);
			}
		};
		callback.setViewCallBack(back);
		RequestExecutor executor = new RequestExecutor(callback);
		executor.execute(request);
	}


	/**
	 * uuid is sent as uid; a parsed conversation is inserted into the database before delivery.
	 */
	public void createSecretConversation(final Context context, String uuid,
			final WBViewCallBack back) {
		RequestBuilder2 request = new RequestBuilder2();
		request.setMethod(MXMethod.GET);
		request.setHeaders(null);
		request.setCookies(null);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("uid", uuid));
		request.setParams(params);
		request.setUrl(MXInterface.CONVERSATION_SECRET_INFO);
		ApiCallback callback = new ApiCallback() {
			@Override
			public void failure(MXError error) {
				mCallBack.failure(error);

			}

			@Override
			public void success(Object content) {
				JSONObject rd = (JSONObject) content;
				if (rd == null) {
					mCallBack.success(null);
					return;
				}
				// With no signed-in user the callback is not called.
				if (MXCacheManager.getInstance().getCurrentUser() == null) {
					return;
				}
				ConversationParser conversationParser = new ConversationParser();

				Conversation conversation = conversationParser
						.parseConversation(context, rd);

				ChatDatabase.getInstance(context).insertConversation(
						conversation);

				mCallBack.success(conversation);
			}
		};
		callback.setViewCallBack(back);
		RequestExecutor executor = new RequestExecutor(callback);
		executor.execute(request);
	}


	/**
	 * Delegates with uuid in the user ids position and title in the department ids position of
	 * createConversation.
	 */
	public void createGroupConversation(String uuid, String title,
			final WBViewCallBack back) {
		createConversation(null, uuid, title, null, null, back);
	}


	/**
	 * 会话公告
	 * 
	 * @param id
	 *            会话id
	 * @param content
	 *            公告内容
	 * @param back
	 */
	public void updateAnnounce(final int id, String content,
			final WBViewCallBack back) {
		RequestBuilder2 request = new RequestBuilder2();
		request.setMethod(MXMethod.PUT);
		request.setHeaders(null);
		request.setCookies(null);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The announcement text is sent as notice_text with a PUT.
		params.add(new BasicNameValuePair("notice_text", content));
		request.setParams(params);
		request.setUrl(MXInterface.CONVERSATION_ANNOUNCE.insertParam(id));
		ApiCallback callback = new ApiCallback() {
			@Override
			public void failure(MXError error) {
				mCallBack.failure(error);
			}

			@Override
			public void success(Object content) {
				mCallBack.success(content);
			}
		};
		callback.setViewCallBack(back);
		RequestExecutor executor = new RequestExecutor(callback);
		executor.execute(request);
	}


	/**
	 * 向分享链接提交目标文件夹
	 *
	 * @param context
	 * @param shareLink
	 * @param folderId
	 * @param back
	 */
	public void shareToFolder(Context context, String shareLink,
							  String folderId, final WBViewCallBack back) {
		RequestBuilder2 request = new RequestBuilder2();
		request.setMethod(MXMethod.POST);
		request.setHeaders(null);
		request.setCookies(null);
		request.setRequireLogin(true);
		// shareLink is used as the request path suffix; folder_id travels in a JSON body.
		request.setPathSuffix(shareLink);
		request.setContentType("application/json");
		JSONObject obj = new JSONObject();
		obj.put("folder_id", folderId);
		request.setBody(obj.toJSONString());
		ApiCallback callback = new ApiCallback() {
			@Override
			public void failure(MXError error) {
				mCallBack.failure(error);
			}

			@Override
			public void success(Object content) {
				mCallBack.success(content);
			}
		};
		callback.setViewCallBack(back);
		RequestExecutor executor = new RequestExecutor(callback);
		executor.execute(request);
	}


	/**
	 * 添加或移除多人会话
	 *
	 * @param is_watch
	 * @param id
	 * @param back
	 */
	public void updateMultiConversation(final boolean is_watch, int id,
			final WBViewCallBack back) {
		RequestBuilder2 request = new RequestBuilder2();
		request.setHeaders(null);
		request.setCookies(null);

		// Watching posts the id as a form value; unwatching sends a DELETE with the id in the
		// path.
		if (is_watch) {
			request.setMethod(MXMethod.POST);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("id", String.valueOf(id)));
			request.setParams(params);
			request.setUrl(MXInterface.CONVERSATION_ADD_MULTI);
		} else {
			request.setMethod(MXMethod.DELETE);
			request.setParams(null);
			request.setUrl(MXInterface.CONVERSATION_DELETE_MULTI.insertParam(id));
		}
		ApiCallback callback = new ApiCallback() {
			@Override
			public void failure(MXError error) {
				mCallBack.failure(error);
			}

			@Override
			public void success(Object content) {
				mCallBack.success(content);
			}
		};
		callback.setViewCallBack(back);
		RequestExecutor executor = new RequestExecutor(callback);
		executor.execute(request);
	}


	/**
	 * 群成员管理任命管理员
	 * 
	 * @param id
	 * @param user_id
	 * @param back
	 */
	public void setNewAdmin(int id, String user_id, final WBViewCallBack back) {
		RequestBuilder2 request = new RequestBuilder2();
		request.setHeaders(null);
		request.setCookies(null);
		request.setMethod(MXMethod.POST);
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		// user_id is sent as given, while the conversation id goes into the path.
		list.add(new BasicNameValuePair("user_id", user_id));
		request.setParams(list);
		request.setUrl(MXInterface.CONVERSATION_SET_NEW_ADMIN.insertParam(id));

		ApiCallback callback = new ApiCallback() {

			@Override
			public void failure(MXError error) {

				mCallBack.failure(error);
			}

			@Override
			public void success(Object content) {

				mCallBack.success(content);
			}
		};
		callback.setViewCallBack(back);
		RequestExecutor executor = new RequestExecutor(callback);
		executor.execute(request);
	}


	/**
	 * 获取远端的云文档详情
	 * @param links
	 * @param back
	 */
	public void getCloudDocInfoByShareLink(JSONArray links, final WBViewCallBack back) {
		// The links array is wrapped as shareLinks in a JSON body.
		final JSONObject data = new JSONObject();
		data.put("shareLinks", links);
		RequestBuilder2 request = new RequestBuilder2();
		request.setMethod(MXMethod.POST);
		request.setHeaders(null);
		request.setCookies(null);
		request.setContentType("application/json");
		request.setBody(data.toJSONString());
		request.setUrl(MXInterface.GET_CLOUD_DOC_INFO_BY_SHARE_LINK);
		ApiCallback callback = new ApiCallback() {
			@Override
			public void failure(MXError error) {
				mCallBack.failure(error);
			}

			@Override
			public void success(Object content) {
				// Only code 200 succeeds, and the callback then gets a map from each file's link
				// to its entry. Other codes fail with the reply's code and msg; any exception
				// while parsing fails with code -1 and a fixed message. Every such failure is
				// marked silent.
				int code = -1;
				String msg;
				try {
					String string = ((JSONObject) content).toString();
					GetShareLinkFileInfoVo vo = JSON.parseObject(string, GetShareLinkFileInfoVo.class);
					if (vo.getCode() == HttpURLConnection.HTTP_OK) {
						Map<String, GetShareLinkFileInfoVo.ShareLinkFile> result = new HashMap<>();
						for (GetShareLinkFileInfoVo.ShareLinkFile file : vo.getData()) {
							result.put(file.getLink(), file);
						}
						mCallBack.success(result);
						return;
					}
					code = vo.getCode();
					msg = vo.getMsg();
				} catch(Exception e){
					e.printStackTrace();
					msg = "请求错误";
				}
				MXError error = new MXError();
				error.setErrorCode(code);
				error.setMessage(msg);
				error.setSilent(true);
				mCallBack.failure(error);
			}
		};
		callback.setViewCallBack(back);
		RequestExecutor executor = new RequestExecutor(callback);
		executor.execute(request);
	}



	/**
	 * 删除群组组员
	 * 
	 * @param conversation_id
	 * @param user_id
	 * @param back
	 */
	public void deleteConversationPeople(int conversation_id, int user_id,
			final WBViewCallBack back) {
		RequestBuilder2 request = new RequestBuilder2();
		request.setMethod(MXMethod.DELETE);
		request.setHeaders(null);
		request.setCookies(null);
		request.setParams(null);
		// Both ids go into the DELETE path.
		request.setUrl(MXInterface.CONVERSATION_DELETE_PEOPLE
				.insertParam(conversation_id, user_id));
		ApiCallback callback = new ApiCallback() {
			@Override
			public void failure(MXError error) {
				mCallBack.failure(error);
			}

			@Override
			public void success(Object content) {
				mCallBack.success(content);
			}
		};
		callback.setViewCallBack(back);
		RequestExecutor executor = new RequestExecutor(callback);
		executor.execute(request);
	}


	/**
	 * 撤消消息
	 * 
	 * @param conversation_id
	 * @param message_id
	 * @param back
	 */
	public void revokeMessage(int conversation_id, int message_id,
			final WBViewCallBack back) {
		RequestBuilder2 request = new RequestBuilder2();
		request.setMethod(MXMethod.DELETE);
		request.setHeaders(null);
		request.setCookies(null);
		request.setParams(null);
		// Both ids go into the DELETE path; the reply is passed on unchanged.
		request.setUrl(MXInterface.CONVERSATION_REVOKE_MESSAGE.insertParam(
				conversation_id, message_id));
		ApiCallback callback = new ApiCallback() {
			@Override
			public void failure(MXError error) {
				mCallBack.failure(error);
			}

			@Override
			public void success(Object content) {
				mCallBack.success(content);
			}
		};
		callback.setViewCallBack(back);
		RequestExecutor executor = new RequestExecutor(callback);
		executor.execute(request);
	}


	/**
	 * 删除会话
	 * 
	 * @param conversation
	 * @param back
	 */
	public void deleteConversation(final Conversation conversation,
			final WBViewCallBack back) {
		RequestBuilder2 request = new RequestBuilder2();
		request.setMethod(MXMethod.DELETE);
		request.setHeaders(null);
		request.setCookies(null);
		request.setParams(null);
		request.setUrl(MXInterface.CONVERSATION_DELETE
				.insertParam(conversation.getConversation_id()));
		ApiCallback callback = new ApiCallback() {
			@Override
			public void failure(MXError error) {
				mCallBack.failure(error);
			}

			@Override
			public void success(Object content) {
				// Local conversation data is removed only after the server confirms; the callback
				// gets deleteConversationData's return value, not the reply.
				ChatDatabase chatdb = ChatDatabase.getInstance(mContext);
				Object result = chatdb.deleteConversationData(conversation);

				mCallBack.success(result);
			}
		};
		callback.setViewCallBack(back);
		RequestExecutor executor = new RequestExecutor(callback);
		executor.execute(request);
	}


	/**
	 * 请求本地文件预览地址
	 * 
	 * @param id
	 * @param back
	 */
	public void getLocalFilePreviewUrl(int id, final WBViewCallBack back) {
		RequestBuilder2 builder = new RequestBuilder2();
		builder.setMethod(MXMethod.GET);
		builder.setHeaders(null);
		builder.setCookies(null);
		// The id is placed into the path as a string.
		builder.setUrl(MXInterface.REQUEST_LOCAL_FILE_PREVIEW_URL
				.insertParam(String.valueOf(id)));
		builder.setParams(new ArrayList<NameValuePair>());

		ApiCallback callback = new ApiCallback() {
			@Override
			public void failure(MXError error) {
				mCallBack.failure(error);
			}

			@Override
			public void success(Object content) {
				mCallBack.success(content);
			}
		};
		callback.setViewCallBack(back);
		RequestExecutor executor = new RequestExecutor(callback);
		executor.execute(builder);
	}


	/**
	 * 置顶消息排序
	 * 
	 * @param id
	 * @param top_ids
	 * @param back
	 */
	public void setTopMessagesOrder(int id, String top_ids,
			final WBViewCallBack back) {
		RequestBuilder2 request = new RequestBuilder2();
		request.setMethod(MXMethod.POST);
		request.setHeaders(null);
		request.setCookies(null);
		request.setParams(null);
		request.setContentType("application/json");
		JSONObject obj = new JSONObject();
		obj.put("conversation_id", id);
		// top_ids must be a comma list of integers, e.g. "3,1,2" becomes [3,1,2]; the order given
		// is the order sent.
		int[] topids = Stream.of(top_ids.split(",")).mapToInt(Integer::parseInt)
				.toArray();
		obj.put("top_ids", topids);
		request.setBody(obj.toJSONString());
		request.setUrl(MXInterface.CONVERSAIONS_TOP_MESSAGES_SET_ORDER);
		ApiCallback callback = new ApiCallback() {
			@Override
			public void failure(MXError error) {
				mCallBack.failure(error);
			}

			@Override
			public void success(Object content) {
				if (content == null) {
					mCallBack.success(null);
					return;
				}
				mCallBack.success(content);
			}
		};
		callback.setViewCallBack(back);
		RequestExecutor executor = new RequestExecutor(callback);
		executor.execute(request);
	}


	/**
	 * 添加或移除群管理员
	 * 
	 * @param conversation
	 * @param add
	 * @param user_ids
	 * @param back
	 */
	public void updateGroupAdmins(Conversation conversation, boolean add,
			String user_ids, final WBViewCallBack back) {
		RequestBuilder2 request = new RequestBuilder2();
		// add chooses POST, otherwise DELETE on the same admins endpoint.
		request.setMethod(add ? MXMethod.POST : MXMethod.DELETE);
		request.setHeaders(null);
		request.setCookies(null);
		request.setRequireLogin(true);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("user_ids", user_ids));
		request.setParams(params);
		request.setUrl(MXInterface.GROUP_CHAT_ADMINS.insertParam(conversation
				.getConversation_id()));
		ApiCallback callback = new ApiCallback() {
			@Override
			public void failure(MXError error) {
				mCallBack.failure(error);
			}

			@Override
			public void success(Object content) {
				if (content == null) {
					mCallBack.success(null);
					return;
				}
				mCallBack.success(content);
			}
		};
		callback.setViewCallBack(back);
		RequestExecutor executor = new RequestExecutor(callback);
		executor.execute(request);
	}


	/**
	 * 修改群名称
	 * 
	 * @param id
	 * @param name
	 * @param back
	 */
	public void changeConversationName(int id, String name,
			final WBViewCallBack back) {
		RequestBuilder2 request = new RequestBuilder2();
		request.setMethod(MXMethod.PUT);
		request.setHeaders(null);
		request.setCookies(null);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The new name is sent with a PUT; the conversation id goes into the path.
		params.add(new BasicNameValuePair("name", name));
		request.setParams(params);
		request.setUrl(MXInterface.CONVERSATION_CHANGE_NAME.insertParam(id));
		ApiCallback callback = new ApiCallback() {
			@Override
			public void failure(MXError error) {
				mCallBack.failure(error);
			}

			@Override
			public void success(Object content) {
				mCallBack.success(content);
			}
		};
		callback.setViewCallBack(back);
		RequestExecutor executor = new RequestExecutor(callback);
		executor.execute(request);
	}


	/**
	 * 获取会话中配置信息
	 * 
	 * @param ids
	 * @param back
	 */
	public void getScenePluginList(String ids, final WBViewCallBack back) {
		RequestBuilder2 request = new RequestBuilder2();
		request.setMethod(MXMethod.GET);
		request.setHeaders(null);
		request.setCookies(null);
		request.setRequireLogin(true);
		request.setUrl(MXInterface.CONVERSATION_SCENE_PLUGIN_LIST);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// ids is sent as conversation_ids exactly as given.
		params.add(new BasicNameValuePair("conversation_ids", ids));
		request.setParams(params);

		ApiCallback callback = new ApiCallback() {
			@Override
			public void failure(MXError error) {
				mCallBack.failure(error);
			}

			@Override
			public void success(Object content) {
				mCallBack.success(content);
			}
		};
		callback.setViewCallBack(back);
		RequestExecutor executor = new RequestExecutor(callback);
		executor.execute(request);
	}



	/**
	 * 获取会话中配置信息
	 *
	 * @param scenePluginIds
	 * @param back
	 */
	public void getScenePluginInfo(String scenePluginIds, final WBViewCallBack back) {
		RequestBuilder2 request = new RequestBuilder2();
		request.setMethod(MXMethod.GET);
		request.setHeaders(null);
		request.setCookies(null);
		request.setRequireLogin(true);
		request.setUrl(MXInterface.CONVERSATION_SCENE_PLUGIN_INFO);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// scenePluginIds is sent as plugin_ids exactly as given.
		params.add(new BasicNameValuePair("plugin_ids", scenePluginIds));
		request.setParams(params);

		ApiCallback callback = new ApiCallback() {
			@Override
			public void failure(MXError error) {
				mCallBack.failure(error);
			}

			@Override
			public void success(Object content) {
				mCallBack.success(content);
			}
		};
		callback.setViewCallBack(back);
		RequestExecutor executor = new RequestExecutor(callback);
		executor.execute(request);
	}


	/**
	 * 消息回执
	 * 
	 * @param ids
	 * @param back
	 */
	public void sendMessageReceipt(String ids, final WBViewCallBack back) {
		RequestBuilder2 request = new RequestBuilder2();
		request.setMethod(MXMethod.POST);
		request.setHeaders(null);
		request.setCookies(null);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// ids is sent as message_ids exactly as given.
		params.add(new BasicNameValuePair("message_ids", ids));
		request.setParams(params);
		request.setUrl(MXInterface.MESSAGE_RECEIPT);
		request.setRequireLogin(true);
		ApiCallback callback = new ApiCallback() {
			@Override
			public void failure(MXError error) {
				mCallBack.failure(error);
			}

			@Override
			public void success(Object content) {

				if (content == null) {
					if (mCallBack != null) {
						mCallBack.success(null);
					}
					return;
				}
				mCallBack.success(content);
			}
		};
		callback.setViewCallBack(back);
		RequestExecutor executor = new RequestExecutor(callback);
		executor.execute(request);
	}


	/**
	 * 发送云文档消息到会话并刷新消息列表
	 * 
	 * @param context
	 * @param json
	 * @param bool
	 * @param previousCallback
	 */
	public void sendMessageAndRefresh(final Context context, final String json,
			final boolean bool, final WBViewCallBack previousCallback) {
		// The document host goes into the send-to-chat interface path, and bool decides
		// setRequireLogin.
		Object[] hostParams = {CloudDocHelper.getInstance().getDocHost()};
		RequestBuilder2 build = new RequestBuilder2();
		build.setMethod(MXMethod.POST);
		build.setHeaders(null);
		build.setCookies(null);
		build.setRequireLogin(bool);
		build.setUrl(CloudDocHelper.getInstance().getSendToChatInterface()
				.insertParam(hostParams));
		build.setContentType("application/json");
		build.setBody(json);

		ApiCallback callback = new ApiCallback() {

			@Override
			public void failure(MXError error) {
				mCallBack.failure(error);
			}

			@Override
			public void success(Object objects) {

				// The cast happens before the null test; a null reply casts fine and then yields
				// success(null).
				JSONObject resultJson = (JSONObject) objects;
				if (objects == null) {
					mCallBack.success(null);
					return;
				}
				if (!resultJson.containsKey("conv_message")) {
					mCallBack.success(null);
					return;
				}

				JSONObject rd = resultJson.getJSONObject("conv_message");

				// The relayed message goes through handleSentMessage with no local message, so it
				// is matched by local id or inserted as new.
				Object result = sendLinkMessage(ConversationService.this, mContext, null, rd, null, null);
				ConversationMessage message = result instanceof ConversationMessage ? (ConversationMessage) result : null;

				int selectedIndex = ChatSettings.getInstance()
						.getSelectedIndex();
				// If the message's conversation is open, it joins the visible cache at the end
				// matching the conversation's order, the head for "DESC" and the tail otherwise,
				// and a refresh broadcast limited by the app signature permission follows.
				if (selectedIndex != ChatMessageUtils.INVALID_ID && message != null
						&& message.getConversation_id() == selectedIndex) {
					ChatDatabase db = ChatDatabase.getInstance(mContext);
					Conversation ocon = db.getConversation(
							message.getConversation_id(),
							message.getCurrent_user_id());
					if (ocon != null
							&& "DESC".equalsIgnoreCase(ocon
									.getMessage_order())) {
						MessageCache.getInstance().prependMessage(message);
					} else {
						MessageCache.getInstance().appendMessage(message);
					}

					Intent msgintent = new Intent(
							"com.welbefen.action.message.refresh");
					mContext.sendBroadcast(msgintent, MXKit.getInstance()
							.getAppSignaturePermission());
				}

				JSONArray references = resultJson.getJSONArray("references");
				Conversation conversation = null;
				// When several conversation references are present, the last one wins.
				if (references != null && !references.isEmpty()) {
					for (int i = 0; i < references.size(); i++) {
						JSONObject refrence = references.getJSONObject(i);
						if (refrence != null) {
							if ("conversation".equals(refrence
									.getString("type"))) {
								ConversationParser conversationParser = new ConversationParser();
								conversation = conversationParser
										.parseConversation(mContext, refrence);
								conversation.setUnread_messages_count(0);
							}
						}
					}
				}

				// A forced refresh broadcast carries the updated conversation so the list can
				// redraw it.
				if (conversation != null) {
					ChatDatabase db = ChatDatabase.getInstance(mContext);
					db.syncConversation(conversation, false);

					Intent msgintent = new Intent(
							"com.welbefen.action.message.refresh");
					msgintent.putExtra("updatedConversation", conversation);
					msgintent.putExtra(
							"com.welbefen.action.message.refresh.force", true);
					mContext.sendBroadcast(msgintent, MXKit.getInstance()
							.getAppSignaturePermission());
					ChatSettings.getInstance().markDirty();
				}

				// The callback receives handleSentMessage's result, which may be an MXError.
				mCallBack.success(result);
			}
		};
		callback.setViewCallBack(previousCallback);
		RequestExecutor executor = new RequestExecutor(callback);
		executor.execute(build);
	}


	/**
	 * 设置桌面端登录时是否免打扰
	 * 
	 * @param bool
	 * @param back
	 */
	public void setMuteIfDesktopLogin(boolean bool, final WBViewCallBack back) {
		RequestBuilder2 request = new RequestBuilder2();
		request.setMethod(MXMethod.POST);
		request.setHeaders(null);
		request.setCookies(null);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The flag is sent as the literal strings "true" or "false".
		if (bool) {
			params.add(new BasicNameValuePair("mute_if_desktop_login", "true"));
		} else {
			params.add(new BasicNameValuePair("mute_if_desktop_login", "false"));
		}
		request.setParams(params);
		request.setUrl(MXInterface.CURRENT_PREFERENCE);
		ApiCallback callback = new ApiCallback() {
			@Override
			public void failure(MXError error) {
				mCallBack.failure(error);
			}

			@Override
			public void success(Object content) {
				mCallBack.success(content);
			}
		};
		callback.setViewCallBack(back);
		RequestExecutor executor = new RequestExecutor(callback);
		executor.execute(request);
	}


	/**
	 * 获取未订阅的公众号列表
	 * 
	 * @param user_id
	 * @param tenant_id
	 * @param back
	 */
	public void getUnsubscribedOcus(final int user_id, int tenant_id,
			final WBViewCallBack back) {
		RequestBuilder2 request = new RequestBuilder2();
		request.setMethod(MXMethod.GET);
		request.setUrl(MXInterface.OCUS_UNSUBSCRIBED);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// tenant_id goes out as with_subscripted when it is not -1.
		if (tenant_id != -1) {
			params.add(new BasicNameValuePair("with_subscripted", String
					.valueOf(tenant_id)));
		}
		request.setParams(params);
		request.setHeaders(null);
		request.setCookies(null);
		ApiCallback callback = new ApiCallback() {
			@Override
			public void failure(MXError error) {
				mCallBack.failure(error);
			}

			@Override
			public void success(Object content) {

				// Same shaping as searchUnsubscribedOcus, but done on the reply thread instead of
				// the thread pool.
				JSONArray content_json = (JSONArray) content;

				List<ConversationOCUOwner> list = new ArrayList<ConversationOCUOwner>();
				List wbPersonPOs = new ArrayList();
				List<ConversationOcuInfo> ocuInfos = new ArrayList<ConversationOcuInfo>();
				for (int i = 0; i < content_json.size(); i++) {
					JSONObject json_type = (JSONObject) content_json.get(i);
					ConversationOCUOwner owner = new ConversationOCUOwner();
					WBPersonPO wbPerson = new WBPersonPO();
					owner.setRole_code(3);
					wbPerson.setRole_code(3);
					owner.setPublic_person_id(json_type.getIntValue("id"));
					wbPerson.setId(json_type.getIntValue("id"));
					owner.setAvatar_url(json_type.getString("avatar_url"));
					wbPerson.setAvatar_url(json_type.getString("avatar_url"));
					owner.setPerson_name(json_type.getString("name"));
					wbPerson.setName(json_type.getString("name"));
					owner.setCurrent_user_id(user_id);
					owner.setSys_type(json_type.getIntValue("sys_type"));

					JSONObject wb_ocu_json = json_type.getJSONObject("ocu_info");
					ConversationOcuInfo ocu = new ConversationOcuInfo();
					if (wb_ocu_json != null) {
						ocu.construct(wb_ocu_json);
						ocu.setOcuUserID(owner.getPublic_person_id());
						ocu.setOcu_sys_type(owner.getSys_type());

						owner.setOcuID(String.valueOf(ocu.getId()));
						owner.setOcuType(String.valueOf(ocu.getOcu_type()));
						ocuInfos.add(ocu);
					}
					if (TextUtils.isEmpty(ocu.getLaunch_app_id())) {
						list.add(owner);
					}
					wbPersonPOs.add(wbPerson);
				}
				if (!list.isEmpty()) {
					ChatDatabase chatdb = ChatDatabase.getInstance(mContext);
					chatdb.updateOcuOwners(list);
				}
				if (!ocuInfos.isEmpty()) {
					MXCacheManager.getInstance().cacheOcuList(ocuInfos, user_id);
					MXCacheManager.getInstance().cacheOcuInfoList(ocuInfos, user_id);
				}
				mCallBack.success(list);
			}
		};
		callback.setViewCallBack(back);
		RequestExecutor executor = new RequestExecutor(callback);
		executor.execute(request);
	}


	/**
	 * @param context
	 * @param conversations
	 * @param back
	 */
	public void saveConversations(Context context,
			List<Conversation> conversations, WBViewCallBack back) {

		// A null or empty list reports success right away.
		if (conversations == null || conversations.isEmpty()) {
			if (back != null)
				back.success(null);
			return;
		}
		ChatDatabase chatdb = ChatDatabase.getInstance(context);
		// Each given conversation is deleted from the local database; the callback then gets
		// success(null).
		for (Conversation con : conversations) {
			chatdb.deleteConversation(con);
		}

		if (back != null)
			back.success(null);
		return;

	}


	/**
	 * Null when there is no owner row, no signed-in user or no cached OCU info; otherwise the
	 * cached launch app id, which may itself be null.
	 */
	public String getLaunchAppId(Context context, int conversationId,
			int ocuId) {

		ConversationOcuInfo ocuInfo = getConversationOcuInfo(context,
				conversationId, ocuId);

		if (ocuInfo == null) {
			return null;
		} else {
			return ocuInfo.getLaunch_app_id();
		}
	}


	public List<ConversationOCUOwner> getOcuOwners2(Context context,
			int conversationId) {
		// Database read on the calling thread.
		ChatDatabase chatdb = ChatDatabase.getInstance(context);
		List<ConversationOCUOwner> results = chatdb
				.queryOcuOwners(conversationId);

		return results;
	}


    private List<ListEntry> entries;


    /**
     * 注销桌面版登录
     */
    public void logoutDesktop(WBViewCallBack viewCallBack) {
        // POST with no parameters; the reply is passed on unchanged.
        final RequestBuilder2 builder = new RequestBuilder2();
        builder.setMethod(MXMethod.POST);
        builder.setHeaders(null);
        builder.setQueryParams(null);
        builder.setParams(null);
        builder.setUrl(MXInterface.DESKTOP_LOGOUT);
        ApiCallback callback = new ApiCallback() {
            @Override
            public void success(Object obj) {
                mCallBack.success(obj);
            }

            @Override
            public void failure(MXError mxError) {
                mCallBack.failure(mxError);
            }
        };
        callback.setViewCallBack(viewCallBack);
        RequestExecutor executor = new RequestExecutor(callback);
        executor.execute(builder);
    }


    /**
     * 开启/关闭 云空间
     */
    public void setCloudSpaceOpen(int conversationId, boolean open, WBViewCallBack viewCallBack) {
        final RequestBuilder2 builder = new RequestBuilder2();
        builder.setMethod(MXMethod.PUT);
        builder.setHeaders(null);
        builder.setQueryParams(null);
        builder.setUrl(MXInterface.CONVERSATION_CLOUD_SPACE_OPEN.insertParam(conversationId));
        List<NameValuePair> nameValuePairs = new ArrayList<>();
        // open is sent as conv_space "true" or "false".
        nameValuePairs.add(new BasicNameValuePair("conv_space", String.valueOf(open)));
        builder.setParams(nameValuePairs);
        ApiCallback callback = new ApiCallback() {
            @Override
            public void success(Object obj) {
                mCallBack.success(obj);
            }

            @Override
            public void failure(MXError mxError) {
                mCallBack.failure(mxError);
            }
        };
        callback.setViewCallBack(viewCallBack);
        RequestExecutor executor = new RequestExecutor(callback);
        executor.execute(builder);
    }


    /**
     * 更新聊天备注
     */
    public void updateConversationRemark(int conversationId, String remark, WBViewCallBack viewCallBack) {
        // A null remark sends nothing and never calls back; an empty string is still sent.
        if (remark == null) return;
        final RequestBuilder2 builder = new RequestBuilder2();
        builder.setHeaders(null);
        builder.setQueryParams(null);
        builder.setMethod(MXMethod.PUT);
        List<NameValuePair> nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new BasicNameValuePair("conversation_remark", remark));
        builder.setParams(nameValuePairs);
        builder.setUrl(MXInterface.CONVERSATION_USER_SETTINGS.insertParam(conversationId));
        ApiCallback callback = new ApiCallback() {
            @Override
            public void success(Object obj) {
                mCallBack.success(obj);
            }

            @Override
            public void failure(MXError mxError) {
                mCallBack.failure(mxError);
            }
        };
        callback.setViewCallBack(viewCallBack);
        RequestExecutor executor = new RequestExecutor(callback);
        executor.execute(builder);
    }


    /**
     * 获取聊天列表
     */
    public void getConversationGraphMulti(WBViewCallBack viewCallBack, int networkId) {
        final RequestBuilder2 builder = new RequestBuilder2();
        builder.setMethod(MXMethod.GET);
        builder.setHeaders(null);
        builder.setQueryParams(null);
        builder.setParams(null);
        // networkId goes into the path.
        builder.setUrl(MXInterface.CONVERSATION_GRAPH_MULTI.insertParam(networkId));
        ApiCallback callback = new ApiCallback() {
            @Override
            public void success(Object object) {
                JSONObject jsonObject = (JSONObject) object;
                if (jsonObject == null) {
                    mCallBack.success(null);
                    return;
                }
                ConversationParser conversationParser = new ConversationParser();
                JSONArray jsonArray = (JSONArray) jsonObject.get("references");
                // Graphs are indexed by id first, so each conversation finds its graph with one
                // map lookup.
                Map<String, JSONObject> graphMap = new HashMap<>();
                for (JSONObject obj : (List<JSONObject>) (List<?>) jsonArray) {
                    String type = obj.getString("type");
                    if ("user".equals(type)) {
                        CachePerson person = new CachePerson().parseJson(obj);
                        CacheEngine.getInstance(mContext).savePerson(person);
                    } else if ("graph".equals(type)) {
                        graphMap.put(obj.getString("id"), obj);
                    }
                }
                JSONArray jsonItems = (JSONArray) jsonObject.get("items");
                List<Conversation> conversationList = new ArrayList<>();
                for (JSONObject obj : (List<JSONObject>) (List<?>) jsonItems) {
                    Conversation conversation = conversationParser.parseConversation(mContext, obj);
                    if (conversation != null) {
                        conversationList.add(conversation);
                    }
                }
                List<Conversation> list = new ArrayList<>();
                if (!conversationList.isEmpty()) {
                    for (Conversation conversation : conversationList) {
                        if (conversation.getGraph_id() != null && !"".equals(conversation.getGraph_id())) {
                            JSONObject obj = graphMap.get(conversation.getGraph_id());
                            if (obj != null) {
                                conversation.setGraph_json(obj.toJSONString());
                                conversation.convertGraphInfo();
                            }
                        }
                        list.add(conversation);
                    }
                    // A list is delivered only when at least one conversation parsed; otherwise
                    // success(null).
                    mCallBack.success(list);
                } else {
                    mCallBack.success(null);
                }
            }

            @Override
            public void failure(MXError mxError) {
                mCallBack.failure(mxError);
            }

        };
        callback.setViewCallBack(viewCallBack);
        RequestExecutor executor = new RequestExecutor(callback);
        executor.execute(builder);
    }


    /**
     * 撤销代理人授权
     */
    public void revokeAgency(long ChatId, WBViewCallBack viewCallBack) {
        final RequestBuilder2 builder = new RequestBuilder2();
        builder.setMethod(MXMethod.POST);
        builder.setHeaders(null);
        builder.setQueryParams(null);
        builder.setUrl(MXInterface.CHAT_REVOKE_AGENCY);
        List<NameValuePair> nameValuePairs = new ArrayList<>();
        // ChatId is sent as groupAgencyId.
        nameValuePairs.add(new BasicNameValuePair("groupAgencyId", String.valueOf(ChatId)));
        builder.setParams(nameValuePairs);
        ApiCallback callback = new ApiCallback() {
            @Override
            public void success(Object object) {
                mCallBack.success(object);
            }

            @Override
            public void failure(MXError mxError) {
                mCallBack.failure(mxError);
            }
        };
        callback.setViewCallBack(viewCallBack);
        RequestExecutor executor = new RequestExecutor(callback);
        executor.execute(builder);
    }


    /**
     * 根据scene模板id获取模板
     */
    public void loadSceneTemplates(String ids, WBViewCallBack viewCallBack) {
        final RequestBuilder2 builder = new RequestBuilder2();
        builder.setMethod(MXMethod.GET);
        builder.setHeaders(null);
        builder.setQueryParams(null);
        builder.setAuthRequired(true);
        builder.setUrl(MXInterface.CONVERSATION_SCENE_TEMPLATE);
        List<NameValuePair> nameValuePairs = new ArrayList<>();
        // ids is sent as tpl_ids exactly as given.
        nameValuePairs.add(new BasicNameValuePair("tpl_ids", ids));
        builder.setParams(nameValuePairs);
        ApiCallback callback = new ApiCallback() {
            @Override
            public void success(Object object) {
                mCallBack.success(object);
            }

            @Override
            public void failure(MXError mxError) {
                mCallBack.failure(mxError);
            }
        };
        callback.setViewCallBack(viewCallBack);
        RequestExecutor executor = new RequestExecutor(callback);
        executor.execute(builder);
    }


    /**
     * 按模板升级群聊
     */
    public void escalateGroupChat(EscalateChatParams chatParam, WBViewCallBack viewCallBack) {
        // A null chatParam sends nothing and never calls back.
        if (chatParam == null) return;
        final RequestBuilder2 builder = new RequestBuilder2();
        builder.setMethod(MXMethod.POST);
        builder.setHeaders(null);
        builder.setQueryParams(null);
        builder.setUrl(MXInterface.CHAT_GROUP_ESCALATE);
        List<NameValuePair> nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new BasicNameValuePair("conversation_id", String.valueOf(chatParam.getConversationId())));
        nameValuePairs.add(new BasicNameValuePair("template_id", String.valueOf(chatParam.getConv_scene_template_id())));
        builder.setParams(nameValuePairs);
        ApiCallback callback = new ApiCallback() {
            @Override
            public void success(Object object) {
                mCallBack.success(object);
            }

            @Override
            public void failure(MXError mxError) {
                mCallBack.failure(mxError);
            }
        };
        callback.setViewCallBack(viewCallBack);
        RequestExecutor executor = new RequestExecutor(callback);
        executor.execute(builder);
    }


    /**
     * 按URL发起GET请求
     */
    public void fetchByUrl(Context context, String fileUrl, WBViewCallBack viewCallBack) {
        final RequestBuilder2 builder = new RequestBuilder2();
        builder.setMethod(MXMethod.GET);
        builder.setHeaders(null);
        builder.setQueryParams(null);
        // fileUrl is set as the builder's local file URL; no other input is sent.
        builder.setLocalFileUrl(fileUrl);
        ApiCallback callback = new ApiCallback() {
            @Override
            public void success(Object object) {
                mCallBack.success(object);
            }

            @Override
            public void failure(MXError mxError) {
                mCallBack.failure(mxError);
            }
        };
        callback.setViewCallBack(viewCallBack);
        RequestExecutor executor = new RequestExecutor(callback);
        executor.execute(builder);
    }


    /**
     * 使用yozoFileIds复制文件
     */
    public void copyYozoFiles(int conversationId, String fileIds, WBViewCallBack viewCallBack) {
        final RequestBuilder2 builder = new RequestBuilder2();
        builder.setMethod(MXMethod.POST);
        builder.setHeaders(null);
        builder.setQueryParams(null);
        builder.setUrl(MXInterface.YOZO_FILE_COPY);
        List<NameValuePair> nameValuePairs = new ArrayList<>();
        // The conversation id is only sent when positive; fileIds goes out as one fileIds[] value.
        if (conversationId > 0) {
            nameValuePairs.add(new BasicNameValuePair("conversation_id", String.valueOf(conversationId)));
        }
        nameValuePairs.add(new BasicNameValuePair("fileIds[]", fileIds));
        builder.setParams(nameValuePairs);
        ApiCallback callback = new ApiCallback() {
            @Override
            public void success(Object object) {
                mCallBack.success(object);
            }

            @Override
            public void failure(MXError mxError) {
                mCallBack.failure(mxError);
            }
        };
        callback.setViewCallBack(viewCallBack);
        RequestExecutor executor = new RequestExecutor(callback);
        executor.execute(builder);
    }


    /**
     * 批量获取聊天的用户设置，可指定网络
     */
    public void getUserSettingsList(String ids, int networkId, WBViewCallBack viewCallBack) {
        final RequestBuilder2 builder = new RequestBuilder2();
        builder.setMethod(MXMethod.GET);
        builder.setUrl(MXInterface.CONVERSATIONS_USER_SETTINGS_LIST);
        builder.setAuthRequired(true);
        // 0 表示不指定网络
        if (networkId != 0) {
            builder.setNetworkId(networkId);
        }

        List<NameValuePair> nameValuePairs = new ArrayList<>();
        // String.valueOf turns a null ids into the text "null".
        nameValuePairs.add(new BasicNameValuePair("ids", String.valueOf(ids)));
        builder.setParams(nameValuePairs);
        ApiCallback callback = new ApiCallback() {
            @Override
            public void success(Object object) {
                mCallBack.success(object);
            }

            @Override
            public void failure(MXError mxError) {
                mCallBack.failure(mxError);
            }
        };
        callback.setViewCallBack(viewCallBack);
        RequestExecutor executor = new RequestExecutor(callback);
        executor.execute(builder);
    }


    /**
     * 获取当前置顶的聊天
     */
    public void getCurrentSticky(@NonNull WBViewCallBack viewCallBack) {
        final RequestBuilder2 builder = new RequestBuilder2();
        builder.setMethod(MXMethod.GET);
        builder.setUrl(MXInterface.CONVERSATION_CURRENT_STICKY);
        // GET with auth required and no parameters.
        builder.setAuthRequired(true);
        ApiCallback callback = new ApiCallback() {
            @Override
            public void success(Object object) {
                mCallBack.success(object);
            }

            @Override
            public void failure(MXError mxError) {
                mCallBack.failure(mxError);
            }
        };
        callback.setViewCallBack(viewCallBack);
        RequestExecutor executor = new RequestExecutor(callback);
        executor.execute(builder);
    }


    /**
     * 批量获取聊天的用户设置，不指定网络
     */
    public void getUserSettings(String ids, WBViewCallBack viewCallBack) {
        // Passing 0 leaves the network id unset on the request.
        getUserSettingsList(ids, 0, viewCallBack);
    }


    /**
     * 给聊天图谱发送 no-operation 请求
     */
    public void sendNoOperation(String graphId, WBViewCallBack viewCallBack) {
        final RequestBuilder2 builder = new RequestBuilder2();
        builder.setMethod(MXMethod.GET);
        // graphId goes into the path.
        builder.setUrl(MXInterface.NO_OPERATION.insertParam(graphId));
        builder.setHeaders(null);
        builder.setQueryParams(null);
        ApiCallback callback = new ApiCallback() {
            @Override
            public void success(Object object) {
                mCallBack.success(object);
            }

            @Override
            public void failure(MXError mxError) {
                mCallBack.failure(mxError);
            }
        };
        callback.setViewCallBack(viewCallBack);
        RequestExecutor executor = new RequestExecutor(callback);
        executor.execute(builder);
    }


    /**
     * 修改群聊设置
     */
    public void modifyGroupChatSetting(EscalateChatParams chatParam, WBViewCallBack viewCallBack) {
        // A null chatParam sends nothing and never calls back.
        if (chatParam == null) return;
        final RequestBuilder2 builder = new RequestBuilder2();
        builder.setMethod(MXMethod.POST);
        builder.setHeaders(null);
        builder.setQueryParams(null);
        builder.setUrl(MXInterface.MODIFY_GROUP_CHAT_SETTING);
        List<NameValuePair> nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new BasicNameValuePair("conversation_id", String.valueOf(chatParam.getConversationId())));
        nameValuePairs.add(new BasicNameValuePair("is_dis_quickbar", String.valueOf(chatParam.isIs_dis_quickbar())));
        builder.setParams(nameValuePairs);
        ApiCallback callback = new ApiCallback() {
            @Override
            public void success(Object object) {
                mCallBack.success(object);
            }

            @Override
            public void failure(MXError mxError) {
                mCallBack.failure(mxError);
            }
        };
        callback.setViewCallBack(viewCallBack);
        RequestExecutor executor = new RequestExecutor(callback);
        executor.execute(builder);
    }


    /**
     * 当前机器人的技能列表
     */
    public void getRobotSkills(String partnerCode, WBViewCallBack viewCallBack) {
        final RequestBuilder2 builder = new RequestBuilder2();
        builder.setMethod(MXMethod.GET);
        builder.setHeaders(null);
        builder.setQueryParams(null);
        builder.setAuthRequired(true);
        // partnerCode goes into the path; an empty parameter list is sent.
        builder.setUrl(MXInterface.CONVERSATION_ROBOT_SKILL.insertParam(partnerCode));
        builder.setParams(new ArrayList<>());
        ApiCallback callback = new ApiCallback() {
            @Override
            public void success(Object object) {
                mCallBack.success(object);
            }

            @Override
            public void failure(MXError mxError) {
                mCallBack.failure(mxError);
            }
        };
        callback.setViewCallBack(viewCallBack);
        RequestExecutor executor = new RequestExecutor(callback);
        executor.execute(builder);
    }


    /**
     * 同步卡片消息按钮点击回调
     */
    public void reportCardMessageClick(String cardInfoId, String buttonId, WBViewCallBack viewCallBack) {
        MXLog.log("mxmessage", "[WBMessageService] [cardMessageCallBack] cardId:{},buttonId:{}", cardInfoId, buttonId);
        final RequestBuilder2 builder = new RequestBuilder2();
        builder.setMethod(MXMethod.POST);
        builder.setUrl(MXInterface.CARD_MESSAGE_CLICK_CALLBACK);
        List<NameValuePair> nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new BasicNameValuePair("card_info_id", String.valueOf(cardInfoId)));
        nameValuePairs.add(new BasicNameValuePair("button_id", String.valueOf(buttonId)));
        builder.setHeaders(null);
        builder.setQueryParams(null);
        builder.setParams(nameValuePairs);
        ApiCallback callback = new ApiCallback() {
            @Override
            public void success(Object object) {
                MXLog.log("mxmessage", "[WBMessageService] [cardMessageCallBack] success obj:{}", object);
                if (object == null) {
                    mCallBack.success(null);
                    return;
                }
                JSONObject jsonObject = (JSONObject) object;
                // A reply with success false and a message fails with that message; success false
                // without a message still continues to the card_msg_info check.
                boolean success = jsonObject.getBooleanValue("success");
                String message = jsonObject.getString("message");
                if (!success && !TextUtils.isEmpty(message)) {
                    mCallBack.failure(new MXError(message));
                    return;
                }
                if (!jsonObject.containsKey("card_msg_info")) {
                    mCallBack.success(null);
                    return;
                }
                JSONObject cardMsgInfo = jsonObject.getJSONObject("card_msg_info");
                mCallBack.success(cardMsgInfo);
            }

            @Override
            public void failure(MXError mxError) {
                MXLog.log("mxmessage", "[WBMessageService] [cardMessageCallBack] failure error:{}", mxError);
                mCallBack.failure(mxError);
            }
        };
        callback.setViewCallBack(viewCallBack);
        RequestExecutor executor = new RequestExecutor(callback);
        executor.execute(builder);
    }


    /**
     * 签名消息
     */
    public void signMessageData(String json, int conversationId, WBViewCallBack viewCallBack) {
        final RequestBuilder2 builder = new RequestBuilder2();
        builder.setMethod(MXMethod.POST);
        List<NameValuePair> nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new BasicNameValuePair("data", json));
        builder.setHeaders(null);
        builder.setQueryParams(null);
        builder.setParams(nameValuePairs);
        builder.setUrl(MXInterface.CONVERSATION_MESSAGE_SIGN_DATA.insertParam(conversationId));
        ApiCallback callback = new ApiCallback() {

            @Override
            public void success(Object object) {
                // A null reply is dropped without calling back.
                if (object != null) {
                    mCallBack.success(object);
                }
            }

            @Override
            public void failure(MXError mxError) {
                mCallBack.failure(mxError);
            }
        };
        callback.setViewCallBack(viewCallBack);
        RequestExecutor executor = new RequestExecutor(callback);
        executor.execute(builder);
    }


    /**
     * 批量获取聊天的场景配置
     */
    public void getSceneConfigs(String ids, WBViewCallBack viewCallBack) {
        final RequestBuilder2 builder = new RequestBuilder2();
        builder.setMethod(MXMethod.GET);
        builder.setHeaders(null);
        builder.setQueryParams(null);
        builder.setAuthRequired(true);
        builder.setUrl(MXInterface.CONVERSATION_SCENE_CONFIG_LIST);
        List<NameValuePair> nameValuePairs = new ArrayList<>();
        // ids is sent as conversation_ids exactly as given.
        nameValuePairs.add(new BasicNameValuePair("conversation_ids", ids));
        builder.setParams(nameValuePairs);
        ApiCallback callback = new ApiCallback() {
            @Override
            public void success(Object object) {
                mCallBack.success(object);
            }

            @Override
            public void failure(MXError mxError) {
                mCallBack.failure(mxError);
            }
        };
        callback.setViewCallBack(viewCallBack);
        RequestExecutor executor = new RequestExecutor(callback);
        executor.execute(builder);
    }


    /**
     * Fetches the current sharing auth of a cloud document card from the card's auth sync URL
     * (relative URLs go to the server host), for the card in the conversation and the user. The
     * reply JSON is passed on as it is.
     */
    public void requestDynamicAuth(Context context, Conversation conversation, String syncAuthUrl, String cardId, int userId, WBViewCallBack viewCallBack) {
        final RequestBuilder2 builder = new RequestBuilder2();
        builder.setMethod(MXMethod.GET);
        builder.setHeaders(null);
        // syncAuthUrl is set as the whole request URL, with the three values as parameters.
        builder.setUrl(syncAuthUrl);
        List<NameValuePair> nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new BasicNameValuePair("conversation_id", String.valueOf(conversation.getConversation_id())));
        nameValuePairs.add(new BasicNameValuePair("card_id", cardId));
        nameValuePairs.add(new BasicNameValuePair("user_id", String.valueOf(userId)));
        builder.setParams(nameValuePairs);
        ApiCallback callback = new ApiCallback() {
            @Override
            public void success(Object object) {
                mCallBack.success(object);
            }

            @Override
            public void failure(MXError mxError) {
                mCallBack.failure(mxError);
            }
        };
        callback.setViewCallBack(viewCallBack);
        RequestExecutor executor = new RequestExecutor(callback);
        executor.execute(builder);
    }


    /**
     * 修改聊天图谱的自定义存储权限。graphId：聊天图谱id，userId：被授权人员id，conversationId：被授权chatId，auth：授权级别
     */
    public void updateChatGraphAuth(String graphId, String userId, String conversationId, int auth, WBViewCallBack viewCallBack) {
        final RequestBuilder2 builder = new RequestBuilder2();
        builder.setMethod(MXMethod.PUT);
        builder.setHeaders(null);
        builder.setQueryParams(null);
        builder.setUrl(MXInterface.UPDATE_CHAT_GRAPH_AUTH.insertParam(graphId));
        List<NameValuePair> nameValuePairs = new ArrayList<>();
        // userId and conversationId are optional; auth is always sent.
        if (!TextUtils.isEmpty(userId)) nameValuePairs.add(new BasicNameValuePair("userId", userId));
        if (!TextUtils.isEmpty(conversationId))
            nameValuePairs.add(new BasicNameValuePair("conversationId", conversationId));
        nameValuePairs.add(new BasicNameValuePair("auth", String.valueOf(auth)));
        builder.setParams(nameValuePairs);
        ApiCallback callback = new ApiCallback() {
            @Override
            public void success(Object object) {
                mCallBack.success(object);
            }

            @Override
            public void failure(MXError mxError) {
                mCallBack.failure(mxError);
            }
        };
        callback.setViewCallBack(viewCallBack);
        RequestExecutor executor = new RequestExecutor(callback);
        executor.execute(builder);
    }


    /**
     * 回传稍后执行的状态
     */
    public void postDelayInteract(String paramsMap, WBViewCallBack viewCallBack) {
        final RequestBuilder2 builder = new RequestBuilder2();
        builder.setMethod(MXMethod.POST);
        builder.setUrl(MXInterface.CARD_PLUGIN_DELAY_INTERACT_POST);
        builder.setHeaders(null);
        builder.setQueryParams(null);
        // paramsMap is already a JSON string and is sent as the body.
        builder.setBody(paramsMap);
        builder.setContentType("application/json");
        ApiCallback callback = new ApiCallback() {
            @Override
            public void success(Object object) {
                mCallBack.success(object);
            }

            @Override
            public void failure(MXError mxError) {
                mCallBack.failure(mxError);
            }
        };
        callback.setViewCallBack(viewCallBack);
        RequestExecutor executor = new RequestExecutor(callback);
        executor.execute(builder);
    }


    /**
     * 保存云文件到我的空间
     */
    public void saveCloudFileToMySpace(String cloudFileId, WBViewCallBack viewCallBack) {
        final RequestBuilder2 builder = new RequestBuilder2();
        builder.setMethod(MXMethod.POST);
        builder.setHeaders(null);
        builder.setQueryParams(null);
        builder.setUrl(MXInterface.SAVE_CLOUD_FILE_TO_MINE_SPACE);
        List<NameValuePair> nameValuePairs = new ArrayList<>();
        // The single cloudFileId parameter identifies the file to save.
        nameValuePairs.add(new BasicNameValuePair("cloudFileId", cloudFileId));
        builder.setParams(nameValuePairs);
        ApiCallback callback = new ApiCallback() {
            @Override
            public void success(Object object) {
                mCallBack.success(object);
            }

            @Override
            public void failure(MXError mxError) {
                mCallBack.failure(mxError);
            }
        };
        callback.setViewCallBack(viewCallBack);
        RequestExecutor executor = new RequestExecutor(callback);
        executor.execute(builder);

    }


    /**
     * 创建聊天
     */
    public void createConversation(String userIdsStr, WBViewCallBack viewCallBack) {
        // Shorthand with only user ids: no departments, scene name, template or attachment.
        createConversation(null, userIdsStr, null, null, null, viewCallBack);
    }

    /**
     * Creates a multi-user conversation from user and department ids; a scene name, template id
     * and sopApiId attachment are only sent when present. On success the reply's references and
     * items are stored: the catalog cached, the matching graph attached, unread new messages
     * inserted, the conversation synced and users cached on a worker. Large conversations wait for
     * a member refetch before reporting.
     */
    public void createConversation(String sopApiId, String userIdsStr, String deptIdsStr, String scene_name, String conv_scene_template_id, WBViewCallBack viewCallBack) {
        final RequestBuilder2 builder = new RequestBuilder2();
        builder.setMethod(MXMethod.POST);
        builder.setHeaders(null);
        builder.setQueryParams(null);
        List<NameValuePair> nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new BasicNameValuePair("direct_to_user_ids", userIdsStr));
        nameValuePairs.add(new BasicNameValuePair("direct_to_dept_ids", deptIdsStr));
        if (!TextUtils.isEmpty(scene_name))
            nameValuePairs.add(new BasicNameValuePair("conv_scene_name", scene_name));
        if (!TextUtils.isEmpty(conv_scene_template_id))
            nameValuePairs.add(new BasicNameValuePair("conv_scene_template_id", conv_scene_template_id));
        // e.g. sopApiId "42" sends attached[]=graph:42.
        if (sopApiId != null)
            nameValuePairs.add(new BasicNameValuePair("attached[]", "graph:" + sopApiId));
        builder.setUrl(MXInterface.CONVERSATION_NEW_MULTI);
        builder.setParams(nameValuePairs);
        ApiCallback callback = new ApiCallback() {
            @Override
            @SuppressLint("CheckResult")
            public void success(Object obj) {
                JSONObject jsonObject = (JSONObject) obj;
                if (jsonObject == null) {
                    mCallBack.success(null);
                    return;
                }
                UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();
                // With no signed-in user the callback is not called.
                if (currentUser == null) return;
                List<ConversationMessage> messages = new ArrayList<>();
                ConversationParser conversationParser = new ConversationParser();
                JSONArray jsonArray = (JSONArray) jsonObject.get("references");
                Conversation conversation = null;
                JSONObject json = null;
                ConversationCatalog catalog = null;
                List<CachePerson> list = new ArrayList<>();
                for (JSONObject reference : (List<JSONObject>) (List<?>) jsonArray) {
                    String type = reference.getString("type");
                    if ("conversation".equals(type)) {
                        conversation = conversationParser.parseConversation(mContext, reference);
                    } else if ("graph".equals(type)) {
                        json = reference;
                    } else if ("category".equals(type)) {
                        int id = reference.getIntValue("id");
                        if (id > 0 && id != 1) {
                            catalog = conversationParser.parseCatalog(reference);
                        }
                    } else if ("user".equals(type)) {
                        CachePerson cachePerson = new CachePerson().parseJson(reference);
                        list.add(cachePerson);
                    }
                }
                if (catalog != null) {
                    MXCacheManager.getInstance().cacheCatalog(catalog);
                }
                if (conversation != null) {
                    if (json != null && conversation.getGraph_id() != null && !"".equals(conversation.getGraph_id()) && conversation.getGraph_id().equals(json.getString("id"))) {
                        conversation.setGraph_json(json.toJSONString());
                        conversation.convertGraphInfo();
                    }
                }
                JSONArray items = (JSONArray) jsonObject.get("items");
                for (JSONObject item : (List<JSONObject>) (List<?>) items) {
                    ConversationMessage message = conversationParser.parseMessageWithReplies(item);
                    if (message != null) {//跳过已读消息
                        if (!MessageReadStore.getInstance().isRead(message)) {
                            messages.add(message);
                        }
                    }
                }
                // The insert only happens when at least one unread message exists, and the
                // conversation sync is tied to it, so a reply with no new messages leaves the
                // conversation unsynced.
                if (!messages.isEmpty()) {
                    boolean isOpenSync = false;
                    ChatDatabase.getInstance(mContext).insertMessages(messages, currentUser.getAccount_id(), isOpenSync);
                    ConversationMessage message = messages.get(0);
                    if (conversation != null) {
                        // An empty last catalog is filled from the first new message's type and
                        // text.
                        if (TextUtils.isEmpty(conversation.getLast_msg_att_catalog())) {
                            conversation.setLast_msg_att_catalog(message.getMessage_type());
                            conversation.setLast_msg_text(message.getBody_text());
                        }
                        ChatDatabase.getInstance(mContext).syncConversation(conversation, true);
                    }
                }
                if (!list.isEmpty()) {
                    ThreadHelper.runOnWorker(() -> cachePersons(list));
                }
                // For large conversations the callback gets the refetched result; a refetch error
                // is reported as success(null), not as a failure.
                if (conversation != null && conversation.isLarge_conv()) {
                    int networkId = currentUser.getCurrentIdentity().getNetwork_id();
                    ConversationService.this.getConversationMembers(mContext, conversation.getConversation_id(), networkId).subscribe(
                            res -> onResult(res), err -> onError(err));
                } else {
                    mCallBack.success(conversation);
                }
            }

            // Saves each referenced user; called from a worker through runOnWorker.
            private void cachePersons(List<CachePerson> list) {
                for (int i = 0; i < list.size(); i++) {
                    CachePerson person = list.get(i);
                    CacheEngine.getInstance(mContext).savePerson(person);
                }
            }

            private void onResult(Object res) throws Exception {
                mCallBack.success(res);
            }

            private void onError(Throwable err) throws Exception {
                mCallBack.success(null);
            }

            @Override
            public void failure(MXError mxError) {
                mCallBack.failure(mxError);
            }
        };
        callback.setViewCallBack(viewCallBack);
        RequestExecutor executor = new RequestExecutor(callback);
        executor.execute(builder);
    }


    public void saveFileToFolder(String file_id, String folder_id, final WBViewCallBack callBack) {
        RequestBuilder2 requestBuilder2 = new RequestBuilder2();
        requestBuilder2.setMethod(MXMethod.POST);
        requestBuilder2.setQueryParams(null);
        requestBuilder2.setFormParams(null);
        requestBuilder2.setAuthRequired(true);
        // The path comes from CloudDocHelper's local transfer interface; fileId and folderId
        // travel in a JSON body.
        requestBuilder2.setPath(CloudDocHelper.getInstance().getLocalTransferInterface());
        requestBuilder2.setContentType("application/json");
        JSONObject jb = new JSONObject();
        jb.put("fileId", file_id);
        jb.put("folderId", folder_id);
        requestBuilder2.setBodyText(jb.toJSONString());
        ApiCallback apiCallback = new ApiCallback() {
            @Override
            public void success(Object raw) {
                mCallBack.success(raw);
            }

            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }
        };
        apiCallback.setViewCallBack(callBack);
        RequestExecutor client = new RequestExecutor(apiCallback);
        client.execute(requestBuilder2);
    }


    /**
     * Posts bodyJson to send cloud files into conversations; the reply's own code field decides
     * success or failure.
     */
    public void sendWpsCloudToConversation(String bodyJson, final WBViewCallBack callBack) {
        RequestBuilder2 requestBuilder2 = new RequestBuilder2();
        requestBuilder2.setMethod(MXMethod.POST);
        requestBuilder2.setQueryParams(null);
        requestBuilder2.setFormParams(null);
        requestBuilder2.setBodyText(bodyJson);
        requestBuilder2.setContentType("application/json");

        requestBuilder2.setPath(MXInterface.SEND_WPS_CLOUD_TO_CONVERSATION);

        ApiCallback apiCallback = new ApiCallback() {
            @Override
            public void success(Object raw) {
                JSONObject jsonObject = (JSONObject) raw;
                Conversation conversation_switch = null;
                if (raw == null) {
                    mCallBack.success(null);
                    return;
                }
                // Code 200 is success; any other code fails with the reply's msg as message.
                int code = jsonObject.getIntValue("code");
                if (code == 200) {
                    if (!jsonObject.containsKey("data")) {
                        mCallBack.success(null);
                        return;
                    }
                    JSONObject data = jsonObject.getJSONObject("data");
                    if (data == null) {
                        mCallBack.success(null);
                        return;
                    }
                    JSONArray conv_messages = data.getJSONArray("conv_messages");
                    List<ConversationMessage> conversationMessages = new ArrayList<ConversationMessage>();
                    for (int i = 0, len = conv_messages.size(); i < len; i++) {
                        JSONObject raw_item = conv_messages.getJSONObject(i);
                        JSONObject item = raw_item;
                        // Each returned message is stored through handleSentMessage; entries that
                        // do not yield a message are skipped.
                        Object sent = handleSentMessage(mContext, null, item, null, null);
                        if (!(sent instanceof ConversationMessage)) {
                            continue;
                        }
                        ConversationMessage conversationMessage = (ConversationMessage) sent;
                        int selected_conversation_id = ChatSettings.getInstance().getSelectedIndex();
                        boolean isSecretChatPage = false;
                        // A message sent to a user counts as on screen if the open page id matches
                        // either its target user or its sender.
                        if (conversationMessage.getDirect_to_user_id() > 0) {
                            if (ChatSettings.getInstance().matchesPageId(String.valueOf(conversationMessage.getDirect_to_user_id())) ||
                                    ChatSettings.getInstance().matchesPageId(String.valueOf(conversationMessage.getSender_id()))) {
                                isSecretChatPage = true;
                            }
                        }
                        // -999 means no conversation is selected
                        if (selected_conversation_id != ChatMessageUtils.INVALID_ID && conversationMessage.getConversation_id() == selected_conversation_id || isSecretChatPage) {
                            // The condition reads (selected and same conversation) or
                            // isSecretChatPage, so a matching secret chat page shows the message
                            // whatever is selected. It is added at the head for "DESC" order, else
                            // at the tail.
                            Conversation current_conversation = ChatDatabase.getInstance(mContext).getConversation(conversationMessage.getConversation_id(), conversationMessage.getCurrent_user_id());
                            if (current_conversation != null && "DESC".equalsIgnoreCase(current_conversation.getMessage_order())) {
                                MessageCache.getInstance().addToHead(conversationMessage);
                            } else {
                                MessageCache.getInstance().addToTail(conversationMessage);
                            }
                            Intent intent = new Intent("com.welbefen.action.message.refresh");
                            mContext.sendBroadcast(intent, MXKit.getInstance().getAppSignaturePermission());
                        }
                        conversationMessages.add(conversationMessage);
                    }
                    JSONArray refReferences = data.getJSONArray("references");
                    if (refReferences != null && !refReferences.isEmpty()) {
                        for (int i = 0; i < refReferences.size(); i++) {
                            JSONObject jsonData = refReferences.getJSONObject(i);
                            if (jsonData != null && "conversation".equals(jsonData.getString("type"))) {
                                ConversationParser parser = new ConversationParser();
                                conversation_switch = parser.parseConversation(mContext, jsonData);
                                conversation_switch.setUnread_messages_count(0);
                            }
                        }
                    }
                    // The last conversation reference is synced and announced with a forced
                    // refresh broadcast.
                    if (conversation_switch != null) {
                        ChatDatabase.getInstance(mContext).syncConversation(conversation_switch, false);
                        Intent intent = new Intent("com.welbefen.action.message.refresh");
                        intent.putExtra("updatedConversation", conversation_switch);
                        intent.putExtra("com.welbefen.action.message.refresh.force", true);
                        mContext.sendBroadcast(intent, MXKit.getInstance().getAppSignaturePermission());
                        ChatSettings.getInstance().markDirty();
                    }
                    // The callback gets only the messages that were stored.
                    mCallBack.success(conversationMessages);
                } else {
                    String exception = jsonObject.getString("msg");
                    MXError mxerror = new MXError();
                    mxerror.setErrorCode(code);
                    mxerror.setMessage(exception);
                    mCallBack.failure(mxerror);
                }
            }

            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }
        };
        apiCallback.setViewCallBack(callBack);
        RequestExecutor client = new RequestExecutor(apiCallback);
        client.execute(requestBuilder2);


    }


    public void markMessagesReceipt(String messageIds, String fileIds, boolean isMarkFIle, boolean isSecret, final WBViewCallBack callBack) {

        RequestBuilder2 requestBuilder2 = new RequestBuilder2();
        requestBuilder2.setMethod(MXMethod.POST);
        requestBuilder2.setQueryParams(null);
        requestBuilder2.setFormParams(null);
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("message_ids", messageIds));
        // is_secret_chat and file_ids are only sent for secret chats, file ids only when
        // isMarkFIle is set as well.
        if (isSecret) {
            params.add(new BasicNameValuePair("is_secret_chat", "true"));
            if (isMarkFIle) {
                params.add(new BasicNameValuePair("file_ids", fileIds));
            }
        }
        requestBuilder2.setPath(MXInterface.CONVERSATION_MESSAGE_RECEIPT);
        requestBuilder2.setParams(params);
        requestBuilder2.setAuthRequired(true);

        ApiCallback apiCallback = new ApiCallback() {
            @Override
            public void success(Object raw) {

                JSONArray rawobj = (JSONArray) raw;
                if (rawobj != null) {
                    List<Integer> list = new ArrayList<Integer>();
                    // Elements are cast to String and parsed, so the array must hold numeric
                    // strings, e.g. ["5","8"] becomes [5, 8].
                    for (String id : (Iterable<String>) (Iterable) rawobj) {
                        Integer integerId = Integer.valueOf(id);
                        list.add(integerId);
                    }
                    mCallBack.success(list);
                } else {
                    mCallBack.success(null);
                }
            }

            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }
        };
        apiCallback.setViewCallBack(callBack);
        RequestExecutor client = new RequestExecutor(apiCallback);
        client.execute(requestBuilder2);

    }


    public void setOcuSubscribed(boolean ocuSubscribed, int conversationId, final WBViewCallBack callBack) {
        RequestBuilder2 requestBuilder = new RequestBuilder2();
        // Subscribing posts an empty parameter list; unsubscribing sends a DELETE with no
        // parameters.
        if (ocuSubscribed) {
            requestBuilder.setMethod(MXMethod.POST);
            requestBuilder.setParams(new ArrayList<BasicNameValuePair>());
        } else {
            requestBuilder.setMethod(MXMethod.DELETE);
            requestBuilder.setParams(null);
        }
        requestBuilder.setPath(MXInterface.OCUS_SUBSCRIBED_SYNC.insertParam(conversationId));
        requestBuilder.setQueryParams(null);
        requestBuilder.setFormParams(null);

        ApiCallback mApiCallback = new ApiCallback() {
            @Override
            public void success(Object raw) {
                mCallBack.success(raw);
            }

            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }
        };
        mApiCallback.setViewCallBack(callBack);
        RequestExecutor mHttpClient = new RequestExecutor(mApiCallback);
        mHttpClient.execute(requestBuilder);
    }


    /**
     * Send message
     */
    public void sendMessage(String directRequestUrl, boolean isTextMessage, boolean isInteract, boolean is_secret, ConversationMessage mParams, final WBViewCallBack callBack) {
        // Delegates as a non-system, unauthenticated send with no forwarded ids.
        sendReplyMessage(directRequestUrl, isTextMessage, isInteract, is_secret, false, false, mParams, null, callBack);
    }



    /**
     * Resolves the owner row for (conversationId, currentUserId), then the cached OCU info under
     * the current identity id and the owner's OCU id; null at any missing step.
     */
    public ConversationOcuInfo getConversationOcuInfo(Context ctx, int conversationId, int currentUserId) {
        ConversationOCUOwner owner = ChatDatabase.getInstance(ctx).queryOcuOwner(conversationId, currentUserId);
        if (owner == null) {
            return null;
        }
        UserAccount user = MXCacheManager.getInstance().getCurrentUser();
        if (user == null) {
            return null;
        }
        // The cache is keyed by the signed-in identity, not by currentUserId.
        int identityId = user.getCurrentIdentity().getId();
        ConversationOcuInfo ocuInfo = MXCacheManager.getInstance().cachedOcu(String.valueOf(identityId), owner.getOcuID());
        if (ocuInfo == null) {
            return null;
        }
        return ocuInfo;
    }


    public ConversationMessage getConversationMessage(Context ctx, int conversationId) {

        // Local database read only; no request is made.
        ConversationMessage lastMessage = ChatDatabase.getInstance(ctx).getLocalLastMessage(conversationId);

        return lastMessage;
    }


    /**
     * Builds and sends one outgoing message; parameters depend on its kind. Text without a body
     * and attachments without an attach string return early without calling back. Card messages
     * are posted as a JSON body to their own endpoint or directRequestUrl; others go as form
     * values to the secret reply path, directRequestUrl or the normal reply path, in that
     * priority. The reply is merged through handleSentMessage.
     */
    public void sendReplyMessage(final String directRequestUrl, boolean isTextMessage, boolean isInteract, boolean is_secret, boolean isSystemMessage, boolean authRequired, final ConversationMessage replyMessage, final String localIdsFromForward, final WBViewCallBack callBack) {
        RequestBuilder2 requestBuilder2 = new RequestBuilder2();
        requestBuilder2.setMethod(MXMethod.POST);
        requestBuilder2.setAuthRequired(authRequired);
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        final ShareLink mShareLink = replyMessage.getShareLink();
        // A share link is ignored for text messages; only non-empty link fields are included.
        if (mShareLink != null && !isTextMessage) {
            JSONObject shareLinkJson = new JSONObject();
            if (mShareLink.getUrl() != null && !"".equals(mShareLink.getUrl())) {
                shareLinkJson.put("url", mShareLink.getUrl());
            }
            if (mShareLink.getTitle() != null && !"".equals(mShareLink.getTitle())) {
                shareLinkJson.put("title", mShareLink.getTitle());
            }
            if (mShareLink.getThumbnail() != null && !"".equals(mShareLink.getThumbnail())) {
                shareLinkJson.put("image_url", mShareLink.getThumbnail());
            }
            if (mShareLink.getDesc() != null && !"".equals(mShareLink.getDesc())) {
                shareLinkJson.put("description", mShareLink.getDesc());
            }

            if (mShareLink.getAppUrl() != null && !"".equals(mShareLink.getAppUrl())) {
                shareLinkJson.put("app_url", mShareLink.getAppUrl());
            }

            if (mShareLink.getSource_id() != null && !"".equals(mShareLink.getSource_id())) {
                shareLinkJson.put("source_id", mShareLink.getSource_id());
            }

            if (mShareLink.getSource_type() != null && !"".equals(mShareLink.getSource_type())) {
                shareLinkJson.put("source_type", mShareLink.getSource_type());
            }

            params.add(new BasicNameValuePair("share_link", shareLinkJson.toJSONString()));
        } else {
            if (isInteract) {// interactive message type
                if (!TextUtils.isEmpty(replyMessage.getBody_text())) {
                    // The body text of an interactive message is JSON; its data field is sent as
                    // interact_body.
                    JSONObject body_text_json = JSON.parseObject(replyMessage.getBody_text());
                    if (body_text_json != null && !TextUtils.isEmpty(body_text_json.getString("data"))) {
                        params.add(new BasicNameValuePair("interact_body", body_text_json.getString("data")));
                    }
                }
                params.add(new BasicNameValuePair("message_type", "interact_message"));
            } else {
                if (isTextMessage) {
                    if (TextUtils.isEmpty(replyMessage.getBody_text())) {
                        return;
                    }
                    params.add(new BasicNameValuePair("body", replyMessage.getBody_text()));
                    // Plugin messages also send their type and every attached id as attached[].
                    if ("plugin_message".equals(replyMessage.getMessage_type())) {
                        params.add(new BasicNameValuePair("message_type", replyMessage.getMessage_type()));
                        ArrayList<String> attachIds = replyMessage.getAttachIds();
                        if (attachIds != null && !attachIds.isEmpty()) {
                            for (String attachId : attachIds) {
                                params.add(new BasicNameValuePair("attached[]", attachId));
                            }
                        }
                    }
                    if (!TextUtils.isEmpty(replyMessage.getAt_user_ids())) {
                        params.add(new BasicNameValuePair("at_user_ids", replyMessage.getAt_user_ids()));
                    }
                } else {
                    if (isSystemMessage) {
                        if (replyMessage.getBody_text() != null && !TextUtils.isEmpty(replyMessage.getBody_text())) {
                            params.add(new BasicNameValuePair("body", replyMessage.getBody_text()));
                            params.add(new BasicNameValuePair("message_type", "system"));
                        }
                    } else {
                        // Forwarded ids replace all content parameters.
                        if (!TextUtils.isEmpty(localIdsFromForward)) {
                            params.add(new BasicNameValuePair("forward_msg_ids", localIdsFromForward));
                            params.add(new BasicNameValuePair("message_type", replyMessage.getMessage_type()));
                        } else {
                            if ("emoji_message".equals(replyMessage.getMessage_type())) {
                                params.add(new BasicNameValuePair("message_type", "emoji_message"));
                                params.add(new BasicNameValuePair("body", EmojiUtils.toEmojiBody(replyMessage)));
                            } else if ("card_message".equals(replyMessage.getMessage_type())) {
                                if (!TextUtils.isEmpty(replyMessage.getCardJson())) {
                                    CardMessageBody body = JSON.parseObject(replyMessage.getCardJson(), CardMessageBody.class);
                                    params.add(new BasicNameValuePair("client_id", body.getClientId()));
                                    params.add(new BasicNameValuePair("callback_url", body.getCallback_url()));
                                }
                            } else if ("graph_message".equals(replyMessage.getMessage_type())) {
                                params.add(new BasicNameValuePair("message_type", "graph_message"));
                                params.add(new BasicNameValuePair("graph", replyMessage.getGraphMessageJson()));
                            } else {
                                // The attach string comes from uploadAttachments'
                                // onSingleComplete, e.g. "uploaded_file:77"; without one the send
                                // stops here.
                                if (replyMessage.getLocalAttach_json() != null && !"".equals(replyMessage.getLocalAttach_json())) {
                                    params.add(new BasicNameValuePair("attached[]", replyMessage.getLocalAttach_json()));
                                } else {
                                    return;
                                }
                            }
                        }
                    }
                }
            }
        }

        // local_id lets the reply be matched back to the stored local message.
        params.add(new BasicNameValuePair("local_id", replyMessage.getLocal_id()));

        JSONObject extra = new JSONObject();
        extra.put("local_id", replyMessage.getLocal_id());
        extra.put("message_type", replyMessage.getMessage_type());
        // The same local id and type travel as extra JSON on the builder.
        requestBuilder2.setExtraJson(extra.toString());

        if (replyMessage.getReplyToMsgId() != 0) {
            params.add(new BasicNameValuePair("reply_to_msg_id", String.valueOf(replyMessage.getReplyToMsgId())));
        }
        if (!TextUtils.isEmpty(replyMessage.getBrief())) {
            params.add(new BasicNameValuePair("brief", replyMessage.getBrief()));
        }
        requestBuilder2.setQueryParams(null);
        requestBuilder2.setFormParams(null);

        if ("card_message".equals(replyMessage.getMessage_type())) {
            if (!TextUtils.isEmpty(directRequestUrl)) {
                requestBuilder2.setRemoteUrl(directRequestUrl);
            } else {
                requestBuilder2.setPath(MXInterface.CARD_MESSAGE_SEND.insertParam(replyMessage.getConversation_id()));
            }
            requestBuilder2.setContentType("application/json");
            // For cards the body text is parsed into CardMessageBody and serialized again, so
            // fields that class lacks are not sent.
            CardMessageBody body = JSON.parseObject(replyMessage.getBody_text(), CardMessageBody.class);
            String json = JSON.toJSONString(body);
            requestBuilder2.setBodyText(json);
        } else {
            requestBuilder2.setParams(params);
            if (is_secret) {
                requestBuilder2.setPath(MXInterface.CONVERSATION_SECRET_REPLY.insertParam(replyMessage.getConversation_id()));
            } else if (!TextUtils.isEmpty(directRequestUrl)) {
                requestBuilder2.setRemoteUrl(directRequestUrl);
            } else {
                requestBuilder2.setPath(MXInterface.CONVERSATION_REPLY.insertParam(replyMessage.getConversation_id()));
            }
        }

        if (replyMessage.getConversation_id() < 0) {
            MXLog.log("mxdebug", "[ConversationService][sendReplyMessage]Conversation_id  < 0  replyMessage is {}", replyMessage);
        }
        ApiCallback apiCallback = new ApiCallback() {
            @Override
            public void success(Object object) {
                JSONObject response = (JSONObject) object;

                if (response == null) {
                    updateMessageSendState(mContext, replyMessage);
                    mCallBack.success(null);
                    return;
                }
                if (MXCacheManager.getInstance().getCurrentUser() == null)
                    mCallBack.success(null);
                else {
                    if ("card_message".equals(replyMessage.getMessage_type())) {
                        // Card replies nest the message under conv_message.
                        response = response.getJSONObject("conv_message");
                    }
                    // An extra text field in the reply, when present, is shown as a short toast
                    // before storing.
                    if (response.containsKey("yozo_msg")) {
                        String yzsCloud = response.getString("yozo_msg");
                        WBSysUtils.toast(mContext, yzsCloud, Toast.LENGTH_SHORT);
                    }
                    Object obj = handleSentMessage(mContext, mShareLink, response, replyMessage, localIdsFromForward);
                    mCallBack.success(obj);
                }
            }

            @Override
            public void failure(MXError error) {
                // The send state is settled before the caller hears of the failure.
                updateMessageSendState(mContext, replyMessage);
                if (replyMessage.getMessage_type().equals("system_message")) {
                    // system_message failures are remembered as "conversationId&messageId", e.g.
                    // "12&340".
                    MXSharePreferenceEngine.setFailScreenShotMsg(mContext, replyMessage.getConversation_id() + "&" + replyMessage.getMessage_id());
                }
                mCallBack.failure(error);

                UserAccount user = MXCacheManager.getInstance().getCurrentUser();
                if (user == null) {
                    return;
                }
                int currentIdentityId = user.getCurrentIdentity().getId();
                // The deleted-partner check runs last and needs a signed-in identity.
                handleDeleteError(ConversationService.this, mContext, error, replyMessage.getConversation_id(), currentIdentityId);
            }
        };
        apiCallback.setViewCallBack(callBack);
        MXLog.log("mxdebug", "[mesage_send]before  MXHttpClientAsync execute");
        RequestExecutor client = new RequestExecutor(apiCallback);
        client.execute(requestBuilder2);
    }



    /**
     * flag is passed as the network id of a detailed getConversationInfo.
     */
    public void updateConversationFlag(int conv_id, int flag, final WBViewCallBack callBack) {

        getConversationInfo(conv_id, flag, true, callBack);
    }



    public void getConversationAnnounce(int conv_id, final WBViewCallBack mCallBack) {
        RequestBuilder2 requestBuilder2 = new RequestBuilder2();
        requestBuilder2.setMethod(MXMethod.GET);
        requestBuilder2.setQueryParams(null);
        requestBuilder2.setFormParams(null);
        requestBuilder2.setParams(null);
        requestBuilder2.setAuthRequired(true);
        // The conversation id goes into the announcement path.
        requestBuilder2.setPath(MXInterface.CONVERSATION_ANNOUNCE.insertParam(conv_id));
        ApiCallback apiCallback = new ApiCallback() {
            @Override
            public void success(Object raw) {

                mCallBack.success(raw);
            }

            @Override
            public void failure(MXError error) {

                mCallBack.failure(error);
            }
        };
        apiCallback.setViewCallBack(mCallBack);
        RequestExecutor client = new RequestExecutor(apiCallback);
        client.execute(requestBuilder2);
    }


    /**
     * 删除群成员
     */
    public void removeConversationUsers(int conversationId, String userId, final WBViewCallBack mCallBack) {

        RequestBuilder2 requestBuilder2 = new RequestBuilder2();
        requestBuilder2.setMethod(MXMethod.DELETE);
        // Both ids go into the DELETE path.
        requestBuilder2.setPath(MXInterface.CONVERSATION_DELETE_USERS.insertParam(conversationId, userId));
        requestBuilder2.setQueryParams(null);
        requestBuilder2.setFormParams(null);
        requestBuilder2.setParams(null);
        ApiCallback apiCallback = new ApiCallback() {
            @Override
            public void success(Object raw) {
                mCallBack.success(raw);
            }

            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }
        };
        apiCallback.setViewCallBack(mCallBack);
        RequestExecutor client = new RequestExecutor(apiCallback);
        client.execute(requestBuilder2);

    }


    /**
     * Synchronous: returns the reply or an MXError built from the exception, on the calling
     * thread.
     */
    public Object getConversationSceneConfigList(Context context, String conversationIds) {

        RequestBuilder2 requestBuilder2 = new RequestBuilder2();
        requestBuilder2.setMethod(MXMethod.GET);
        requestBuilder2.setQueryParams(null);
        requestBuilder2.setFormParams(null);
        requestBuilder2.setAuthRequired(true);
        requestBuilder2.setPath(MXInterface.CONVERSATION_SCENE_CONFIG_LIST);
        List<BasicNameValuePair> paramsList = new ArrayList<>();
        paramsList.add(new BasicNameValuePair("conversation_ids", conversationIds));
        requestBuilder2.setParams(paramsList);
        try {
            MXHttpClient httpClient = new MXHttpClient();
            return httpClient.request2(context, requestBuilder2);

        } catch (Exception e) {
            MXError error = ErrorHandler.handleException(context, requestBuilder2, e);
            error.setSilent(requestBuilder2.isSilent());
            return error;
        }
    }


    /**
     * Requests the chat graph objects with the given ids.
     */
    public void getChatGraphObjects(List<String> cgs,final WBViewCallBack callBack) {
        // A null or empty list sends nothing and never calls back.
        if(cgs == null || cgs.isEmpty()) {
            return;
        }
        RequestBuilder2 requestBuilder2 = new RequestBuilder2();
        requestBuilder2.setMethod(MXMethod.GET);
        requestBuilder2.setQueryParams(null);
        requestBuilder2.setFormParams(null);
        requestBuilder2.setPath(MXInterface.REQUEST_CHAT_GRAPH_OBJECT);
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        // Ids are joined with commas, e.g. [a, b] becomes "a,b".
        params.add(new BasicNameValuePair("ids", StringUtils2.joinWithComma(cgs)));
        requestBuilder2.setParams(params);
        ApiCallback apiCallback = new ApiCallback() {
            @Override
            public void success(Object raw) {
                mCallBack.success(raw);
            }

            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }
        };
        apiCallback.setViewCallBack(callBack);
        RequestExecutor client = new RequestExecutor(apiCallback);
        client.execute(requestBuilder2);

    }


    public void setRelateDeptSpaceOpen(int conversationId, boolean open, WBViewCallBack callBack) {

        RequestBuilder2 requestBuilder2 = new RequestBuilder2();
        requestBuilder2.setMethod(MXMethod.PUT);
        requestBuilder2.setQueryParams(null);
        requestBuilder2.setFormParams(null);
        requestBuilder2.setPath(MXInterface.CONVERSATION_RELATE_DEPT_SPACE_OPEN.insertParam(conversationId));
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        // open is sent as relate_dept_space "true" or "false".
        params.add(new BasicNameValuePair("relate_dept_space", String.valueOf(open)));
        requestBuilder2.setParams(params);
        ApiCallback apiCallback = new ApiCallback() {
            @Override
            public void success(Object raw) {
                mCallBack.success(raw);
            }

            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }
        };
        apiCallback.setViewCallBack(callBack);
        RequestExecutor client = new RequestExecutor(apiCallback);
        client.execute(requestBuilder2);

    }



    /**
     * Forwards in one JSON request with auth off. Each reply item is matched to a local message by
     * local_id and stored through handleSentMessage; unmatched messages get
     * updateMessageSendState. The callback gets the matched list. messages is modified: matched
     * entries are removed from it.
     */
    public void forwardMessageToConversation(final List<ConversationMessage> messages, String body, WBViewCallBack callBack) {
        RequestBuilder2 requestBuilder2 = new RequestBuilder2();
        requestBuilder2.setMethod(MXMethod.POST);
        requestBuilder2.setAuthRequired(false);
        requestBuilder2.setContentType("application/json");
        requestBuilder2.setBodyText(body);
        requestBuilder2.setPath(MXInterface.CONVERSATION_FORWARD_MESSAGE);
        requestBuilder2.setQueryParams(null);
        requestBuilder2.setFormParams(null);

        ApiCallback apiCallback = new ApiCallback() {

            @Override
            public void success(Object obj) {
                JSONObject response = (JSONObject) obj;
                if (response == null) {
                    for (ConversationMessage replyMessage : messages) {
                        updateMessageSendState(mContext, replyMessage);
                    }
                    mCallBack.success(null);
                    return;
                }
                if (MXCacheManager.getInstance().getCurrentUser() == null)
                    mCallBack.success(null);
                else {
                    JSONArray array = response.getJSONArray("items");

                    if (array != null && !array.isEmpty()) {
                        List<ConversationMessage> saveSucList = new ArrayList<ConversationMessage>();
                        for (int i = 0; i < array.size(); i++) {
                            JSONObject jsonObj = array.getJSONObject(i);
                            String localId = jsonObj.getString("local_id");
                            for (ConversationMessage replyMessage : messages) {
                                if (TextUtils.equals(replyMessage.getLocal_id(), localId)) {
                                    saveSucList.add(replyMessage);
                                    handleSentMessage(mContext, null, jsonObj, replyMessage, null);
                                }
                            }
                        }
                        messages.removeAll(saveSucList);

                        if (!messages.isEmpty()) {
                            for (ConversationMessage replyMessage : messages) {
                                updateMessageSendState(mContext, replyMessage);
                            }
                        }
                        mCallBack.success(saveSucList);
                    } else {
                        for (ConversationMessage replyMessage : messages) {
                            updateMessageSendState(mContext, replyMessage);
                        }
                        mCallBack.success(null);
                    }
                }
            }


            @Override
            public void failure(MXError error) {
                // With no signed-in user the failure is not reported.
                if (MXCacheManager.getInstance().getCurrentUser() == null)
                    return;
                for (ConversationMessage replyMessage : messages) {
                    updateMessageSendState(mContext, replyMessage);
                    if (replyMessage.getMessage_type().equals("system_message")) {
                        MXSharePreferenceEngine.setFailScreenShotMsg(mContext, replyMessage.getConversation_id() + "&" + replyMessage.getMessage_id());
                    }
                }
                mCallBack.failure(error);
            }
        };
        apiCallback.setViewCallBack(callBack);
        MXLog.log("mxdebug", "[forwardMessageToConversation]before  MXHttpClientAsync execute");
        RequestExecutor client = new RequestExecutor(apiCallback);
        client.execute(requestBuilder2);
    }


    public void getTemplateChatList(final WBViewCallBack callBack) {
        RequestBuilder2 requestBuilder2 = new RequestBuilder2();
        requestBuilder2.setMethod(MXMethod.GET);
        requestBuilder2.setQueryParams(null);
        requestBuilder2.setFormParams(null);
        requestBuilder2.setPath(MXInterface.REQUEST_TEMPLATE_CHAT_LIST);
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        requestBuilder2.setParams(params);

        ApiCallback apiCallback = new ApiCallback() {
            @Override
            public void success(Object raw) {
                mCallBack.success(raw);
            }

            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }
        };
        apiCallback.setViewCallBack(callBack);
        RequestExecutor client = new RequestExecutor(apiCallback);
        client.execute(requestBuilder2);

    }


    /**
     * Synchronous: returns the template config or an MXError, on the calling thread.
     */
    public Object fetchTemplateConfig(Context context, boolean isSingleConversation, int networking) {
        RequestBuilder2 requestBuilder = new RequestBuilder2();
        requestBuilder.setMethod(MXMethod.GET);
        requestBuilder.setHeaders(null);
        requestBuilder.setPathParams(null);
        requestBuilder.setCacheEnabled(true);
        // networking is passed to setLimit.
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
            retObj = ErrorHandler.handleException(context, requestBuilder, e);
            ((MXError) retObj).setSilent(requestBuilder.isSilent());
        }

        return retObj;
    }


    public void createChatGraph(List<String> cloudFileIds, List<String> userIds, List<String> conversationIds, WBViewCallBack callBack) {
        // No cloud file ids sends nothing and never calls back.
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
        // Missing user or conversation lists are sent as empty strings rather than left out.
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




    public void confirmInvite(String s, int conversationId, WBViewCallBack callBack) {
        RequestBuilder2 requestBuilder = new RequestBuilder2();
        requestBuilder.setHeaders(null);
        requestBuilder.setPathParams(null);
        requestBuilder.setMethod(MXMethod.PUT);
        List<BasicNameValuePair> pairList = new ArrayList<>();
        // s is sent as invite_confirm with a PUT.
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


    /**
     * Asks for read receipts and turns the reply into one ConversationMessageReadInfo per
     * requested id. With onlyCount only counts are kept; otherwise unread person ids and read
     * groups are kept and counts come from list sizes. Ids missing from the reply get zero reads
     * and empty lists. messageIds is modified: ids found in the reply are removed.
     */
    public void getMessageReceipts(final List<Integer> messageIds, boolean onlyCount, WBViewCallBack callBack) {
        RequestBuilder2 requestBuilder = new RequestBuilder2();
        requestBuilder.setMethod(MXMethod.GET);
        requestBuilder.setHeaders(null);
        requestBuilder.setPathParams(null);
        List<BasicNameValuePair> pairList = new ArrayList<>();
        StringBuilder stringBuilder = new StringBuilder();
        if (!(messageIds == null || messageIds.size() <= 0)) {
            for (Integer messageId : messageIds) {
                if (stringBuilder.length() > 0) {
                    stringBuilder.append(",");
                }
                stringBuilder.append(messageId);
            }
        }
        // e.g. [4, 9] is sent as "4,9"; a null or empty list sends an empty string.
        pairList.add(new BasicNameValuePair("message_ids", stringBuilder.toString()));
        pairList.add(new BasicNameValuePair("only_count", String.valueOf(onlyCount)));
        requestBuilder.setFormParams(pairList);
        requestBuilder.setUrl(MXInterface.MESSAGE_RECEIPT);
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
                    // An empty reply gives every requested id a zero entry.
                    if (array.size() == 0) {
                        if (mCallBack != null) {
                            for (Integer messageId : messageIds) {
                                ConversationMessageReadInfo readInfo = new ConversationMessageReadInfo();
                                readInfo.setMessage_id(messageId);
                                readInfo.setReadCount(0);
                                List<List<Integer>> readIds = new ArrayList<>();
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
                            if (jsonObject.containsKey("read")) {
                                // read is an array of arrays; readCount is the number of inner
                                // arrays, e.g. [[1,2],[3]] gives 2, not the 3 persons.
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
                    // e.g. asked for [4, 9, 12] with a reply covering 4 and 9: 12 gets an empty
                    // entry.
                    for (Integer messageId : messageIds) {
                        ConversationMessageReadInfo info = new ConversationMessageReadInfo();
                        info.setMessage_id(messageId);
                        info.setReadCount(0);
                        List<Integer> unreadIds = new ArrayList<>();
                        List<List<Integer>> readIds = new ArrayList<>();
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


    public void postCardInteract(String params, WBViewCallBack callBack) {
        RequestBuilder2 requestBuilder = new RequestBuilder2();
        requestBuilder.setMethod(MXMethod.POST);
        requestBuilder.setUrl(MXInterface.CARD_INTERACT_POST);
        requestBuilder.setHeaders(null);
        requestBuilder.setPathParams(null);
        requestBuilder.setBody(params);
        // params is already JSON and is sent as the body.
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
     * No view callback is set and failures are ignored; a lock value updates DeviceOnlineManager
     * for the current account.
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


    public void requestDocViewLink(String thumbnailKey, String fileExtension, WBViewCallBack callBack) {
        RequestBuilder2 requestBuilder = new RequestBuilder2();
        requestBuilder.setMethod(MXMethod.POST);
        requestBuilder.setHeaders(null);
        requestBuilder.setPathParams(null);
        List<BasicNameValuePair> pairList = new ArrayList<>();
        // fileExtension is sent as fd and thumbnailKey as cd.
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
     * left, no longer followed, is deleted.
     */
    public void loadSubscribedOcus(final int userId, int networking, int catalogId, final List<ConversationOCUOwner> invalidSubscribers, WBViewCallBack callBack) {
        RequestBuilder2 requestBuilder2 = new RequestBuilder2();
        requestBuilder2.setMethod(MXMethod.GET);
        requestBuilder2.setUrl(MXInterface.OCUS_SUBSCRIBED);
        List<BasicNameValuePair> paramsList = new ArrayList<>();
        // category_id is only sent when catalogId is not -1.
        if (catalogId != -1) {
            paramsList.add(new BasicNameValuePair("category_id", String.valueOf(catalogId)));
        }
        requestBuilder2.setFormParams(paramsList);
        requestBuilder2.setHeaders(null);
        requestBuilder2.setPathParams(null);
        // A networking of -1 leaves the limit unset.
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
                    // Every item goes into subscribedArray whether or not it matched; matching
                    // only removes the owner from invalidSubscribers.
                    for (int i = 0; i < items.size(); i++) {
                        JSONObject jsonObj = (JSONObject) items.get(i);
                        int userId = jsonObj.getIntValue("id");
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
                    // Cached OCU infos also protect entries: a service OCU, or one with a nonzero
                    // sys type, whose person id matches keeps its owner out of deletion; at most
                    // one owner is removed per cached info.
                    HashMap<String, ConversationOcuInfo> historyList = MXCacheManager.getInstance().cachedOcuinfos();
                    if (historyList != null && historyList.values() != null) {
                        for (ConversationOcuInfo ocuInfo : historyList.values()) {
                            if (!(invalidSubscribers == null || invalidSubscribers.isEmpty())) {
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
                        occurOwner.setCurrent_user_id(userId);
                        // The server's display order is kept on the owner and copied to its
                        // conversation below.
                        occurOwner.setTop_display_order(jsonObj.getIntValue("top_display_order"));
                        occurOwner.setSys_type(jsonObj.getIntValue("sys_type"));
                        JSONObject catalogObj = jsonObj.getJSONObject("category");
                        if (catalogObj != null) {
                            int categoryId = catalogObj.getIntValue("id");
                            ConversationCatalog conversationCatalog = null;
                            // Category ids of zero or less and id 1 leave the owner without a
                            // catalog.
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
                        CacheEngine.getInstance(mContext).savePerson(cachePerson);
                    }
                    boolean needClean = false;
                    if (!occurOwners.isEmpty()) {
                        ChatDatabase.getInstance(mContext).saveOcuOwners(occurOwners);
                        for (ConversationOCUOwner occurOwner : occurOwners) {
                            // Each owner's stored conversation, if any, gets its order, avatar
                            // path and category refreshed.
                            Conversation conversation = ChatDatabase.getInstance(mContext).queryConversationByOcuId(occurOwner.getPublic_person_id(), occurOwner.getCurrent_user_id());
                            if (conversation != null) {
                                if (conversation.getDisplay_order() != occurOwner.getTop_display_order()) {
                                    conversation.setDisplay_order(occurOwner.getTop_display_order());
                                }
                                try {
                                    // Only the path of the avatar URL is stored, e.g. a URL ending
                                    // in /img/a.png stores "/img/a.png".
                                    Uri uri = Uri.parse(occurOwner.getAvatar_url());
                                    String path = uri.getPath();
                                    if (!TextUtils.isEmpty(path) && !path.equals(conversation.getAvatar_url())) {
                                        conversation.setAvatar_url(path);
                                    }
                                } catch (Exception e) {
                                    // an unparsable avatar URL keeps the stored one
                                }
                                // An empty category takes the owner's positive catalog id; a set
                                // category becomes the owner's catalog id, or null when it has
                                // none. E.g. stored "5" with catalog 0 becomes null, with 7
                                // becomes "7".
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
                                WBSysUtils.clearImageLoaderCache(MXKit.getInstance().getKitConfiguration().getServerHost() + conversation.getAvatar_url());
                                ChatDatabase.getInstance(mContext).saveConversation(conversation, false, true);
                                ChatDatabase.getInstance(mContext).updateInterlocutorNames(conversation);
                                needClean = true;
                            }
                        }
                        // The chat list is refreshed once, only when some conversation changed.
                        if (needClean && mContext != null) {
                            ChatSettings.getInstance().markDirty();
                            ChatController.getInstance().refreshChatList(mContext);
                            WBSysUtils.sendDispatchUnseen(mContext, false);
                        }
                    }
                    if (!ocuInfos.isEmpty()) {
                        MXCacheManager.getInstance().cacheOcuList(ocuInfos, userId);
                        MXCacheManager.getInstance().cacheOcuInfoList(ocuInfos, userId);
                    }
                    // Owners left after both pruning passes are deleted from the database.
                    if (invalidSubscribers != null && !invalidSubscribers.isEmpty()) {
                        ChatDatabase.getInstance(mContext).deleteOcuOwners(invalidSubscribers);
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
     * Deletes the OCU's conversation if stored, then returns countOcuInfos for the pair; chat
     * settings are marked dirty either way.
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


    public void postRequest(int docId, int spaceId, WBViewCallBack callBack) {
        String domain = CloudDocHelper.getInstance().getDocHost();
        RequestBuilder2 requestBuilder = new RequestBuilder2();
        requestBuilder.setMethod(MXMethod.POST);
        requestBuilder.setHeaders(null);
        requestBuilder.setPathParams(null);
        // The create interface and JSON body both come from CloudDocHelper.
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
        // check is sent as prohibited "true" or "false" with a PUT.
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
        // accountId is sent as userId.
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
        // gtype and msgType are fixed values for this notice.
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
                // Code 200 maps data to ChatUpComing; any other code fails with an empty MXError.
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
        // lockState true calls DESKTOP_UNLOCK, false calls DESKTOP_LOCK; the reply's lock value is
        // synced to DeviceOnlineManager and delivered.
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


	private List<ConversationObserver> observers;


	public void getTopMessages(int conversationId,WBViewCallBack callBack) {
		RequestBuilder2 requestBuilder = new RequestBuilder2();
		requestBuilder.setMethod(MXMethod.GET);
		requestBuilder.setHeaders(null);
		requestBuilder.setFiles(null);
		requestBuilder.setContentType("application/json");
		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
		nameValuePair.add(new BasicNameValuePair("conversation_id",String.valueOf(conversationId)));
		requestBuilder.setParams(nameValuePair);
		// Raw mode is set for this request, as in getChatAgencyList.
		requestBuilder.setRawMode(true);
		requestBuilder.setInterface(MXInterface.CONVERSAIONS_TOP_MESSAGES_GET);
		ApiCallback apiCallback = new ApiCallback() {
			@Override
			public void success(Object data) {
				if (data == null) {
					mCallBack.success(null);
					
					return;
				}
				
				UserAccount account = MXCacheManager.getInstance().getCurrentUser();

				// With no signed-in identity the callback is not called.
				if (account == null || account.getCurrentIdentity() == null ) {
					return;
				}
				JSONObject jsonData = (JSONObject) data;
				MXLog.i("nick", "initTopMessagesList success: " + jsonData.toJSONString());
				TopMessageInfo info = JSON.parseObject(jsonData.toJSONString(), TopMessageInfo.class);
				
				// An empty top message list is delivered as success(null).
				if (info == null || info.getTopMessages() == null || info.getTopMessages().isEmpty()) {
					mCallBack.success(null);
					
					return;
				}
				info.setTopMessages(info.getTopMessages());
				info.setConversationId(info.getConversationId());
				info.setVersion(info.getVersion());
				mCallBack.success(info);
			}

			@Override
			public void failure(MXError exception) {
				mCallBack.failure(exception);
			}
		};
		apiCallback.setViewCallBack(callBack);
		RequestExecutor executor = new RequestExecutor(apiCallback);
		executor.execute(requestBuilder);
	}

	
	public void addTopMessage(int conversationId, int messageId, boolean force, WBViewCallBack callBack) {
		RequestBuilder2 requestBuilder = new RequestBuilder2();
		requestBuilder.setMethod(MXMethod.POST);
		requestBuilder.setHeaders(null);
		requestBuilder.setFiles(null);
		requestBuilder.setParams(null);
		requestBuilder.setContentType("application/json");
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("conversation_id",conversationId);
		jsonObject.put("message_id",messageId);
		// force is sent along with the two ids in a JSON body.
		jsonObject.put("force",force);
		requestBuilder.setBody(jsonObject.toJSONString());
		requestBuilder.setInterface(MXInterface.CONVERSAIONS_TOP_MESSAGES_ADD);
		ApiCallback apiCallback = new ApiCallback() {
			@Override
			public void success(Object data) {
				if(data == null){
					mCallBack.success(null);
					return;
				}
				mCallBack.success(data);
			}
			@Override
			public void failure(MXError exception) {
				mCallBack.failure(exception);
			}
		};
		apiCallback.setViewCallBack(callBack);
		RequestExecutor executor = new RequestExecutor(apiCallback);
		executor.execute(requestBuilder);
	}

	
	/**
	 * Creates a conversation by sending its first message. Content parameters follow the same
	 * kinds as sendReplyMessage, and the id arguments choose the endpoint. On success the first
	 * parsed message is merged with the local one and stored, and the callback gets the new
	 * conversation, or for large ones the member refetch result.
	 */
	public void createNewConversation(boolean textMode, boolean systemMode, ConversationMessage message ,String direct_to_user_ids,String direct_to_dept_ids, WBViewCallBack callBack) {
		RequestBuilder2 builder = new RequestBuilder2();
		builder.setMethod(MXMethod.POST);
		builder.setHeaders(null);
		builder.setFiles(null);

		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
		ShareLink shareLink = message.getShareLink();
		if (shareLink != null && !textMode) {
			JSONObject shareLinkJSONObject = new JSONObject();
			if (shareLink.getUrl() != null && !"".equals(shareLink.getUrl())) {
				shareLinkJSONObject.put("url", shareLink.getUrl());
			}
			if (shareLink.getTitle() != null && !"".equals(shareLink.getTitle())) {
				shareLinkJSONObject.put("title", shareLink.getTitle());
			}
			if (shareLink.getThumbnail() != null && !"".equals(shareLink.getThumbnail())) {
				shareLinkJSONObject.put("image_url", shareLink.getThumbnail());
			}
			if (shareLink.getDesc() != null && !"".equals(shareLink.getDesc())) {
				shareLinkJSONObject.put("description", shareLink.getDesc());
			}
			if (shareLink.getAppUrl() != null && !"".equals(shareLink.getAppUrl())) {
				shareLinkJSONObject.put("app_url", shareLink.getAppUrl());
			}
			if (shareLink.getSource_id() != null && !"".equals(shareLink.getSource_id())) {
				shareLinkJSONObject.put("source_id", shareLink.getSource_id());
			}
			if (shareLink.getSource_type() != null && !"".equals(shareLink.getSource_type())) {
				shareLinkJSONObject.put("source_type", shareLink.getSource_type());
			}
			nameValuePair.add(new BasicNameValuePair("share_link", shareLinkJSONObject.toJSONString()));
		} else if (textMode) {
			if (message.getBody_text() != null && !"".equals(message.getBody_text())) {
				nameValuePair.add(new BasicNameValuePair("body", message.getBody_text()));
				if ("plugin_message".equals(message.getMessage_type())) {
					nameValuePair.add(new BasicNameValuePair("message_type", message.getMessage_type()));
				}
				if(!TextUtils.isEmpty(message.getAt_user_ids())){
					nameValuePair.add(new BasicNameValuePair("at_user_ids", message.getAt_user_ids()));
				}
			} else {
				return;
			}
		} else if (systemMode) {
			if (message.getBody_text() != null && !TextUtils.isEmpty(message.getBody_text())) {
				nameValuePair.add(new BasicNameValuePair("body", message.getBody_text()));
				nameValuePair.add(new BasicNameValuePair("message_type", "system"));
			}
		} else if("emoji_message".equals(message.getMessage_type())){
			nameValuePair.add(new BasicNameValuePair("message_type", "emoji_message"));
			nameValuePair.add(new BasicNameValuePair("body", EmojiUtils.buildEmojiBody(message)));
		}else if("graph_message".equals(message.getMessage_type())){
			nameValuePair.add(new BasicNameValuePair("message_type", "graph_message"));
			nameValuePair.add(new BasicNameValuePair("graph", message.getGraphMessageJson()));
		}else if("card_message".equals(message.getMessage_type())){
			if(!TextUtils.isEmpty(message.getCardJson())){
				CardMessageBody cardBody= JSON.parseObject(message.getCardJson(), CardMessageBody.class);
				nameValuePair.add(new BasicNameValuePair("client_id", cardBody.getClientId()));
				nameValuePair.add(new BasicNameValuePair("callback_url", cardBody.getCallback_url()));
			}
		}
		else {
			if (message.getLocalAttach_json() != null && !"".equals(message.getLocalAttach_json())) {
				nameValuePair.add(new BasicNameValuePair("attached[]", message.getLocalAttach_json()));
			} else {
				return;
			}

		}
		// e.g. users "8" only opens a single conversation with 8 in the path; users "8,9" or users
		// plus departments go to the multi endpoint; neither sends nothing and never calls back.
		if (direct_to_user_ids != null && !"".equals(direct_to_user_ids) && direct_to_dept_ids != null && !"".equals(direct_to_dept_ids)) {
			nameValuePair.add(new BasicNameValuePair("direct_to_user_ids", direct_to_user_ids));
			nameValuePair.add(new BasicNameValuePair("direct_to_dept_ids", direct_to_dept_ids));
			builder.setInterface(MXInterface.CONVERSATION_NEW_MULTI);
		} else if (direct_to_user_ids != null && !"".equals(direct_to_user_ids)) {
			String[] user_ids = direct_to_user_ids.split(",");
			if (user_ids.length > 1) {
				nameValuePair.add(new BasicNameValuePair("direct_to_user_ids", direct_to_user_ids));
				builder.setInterface(MXInterface.CONVERSATION_NEW_MULTI);
			} else {
				builder.setInterface(MXInterface.CONVERSATION_NEW_SINGLE.insertParam(Integer.parseInt(user_ids[0])));
			}
		} else if (direct_to_dept_ids != null && !"".equals(direct_to_dept_ids)) {
			nameValuePair.add(new BasicNameValuePair("direct_to_dept_ids", direct_to_dept_ids));
			builder.setInterface(MXInterface.CONVERSATION_NEW_MULTI);
		} else {
			return;
		}

		nameValuePair.add(new BasicNameValuePair("local_id", message.getLocal_id()));
		//扩展字段//
		JSONObject jsobj = new JSONObject();
		jsobj.put("local_id", message.getLocal_id());
		jsobj.put("message_type", message.getMessage_type());
		builder.setExtension(jsobj.toString());
		
		if (message.getReplyToMsgId() != 0) {
			nameValuePair.add(new BasicNameValuePair("reply_to_msg_id", String.valueOf(message.getReplyToMsgId())));
		}
		if(!TextUtils.isEmpty(message.getBrief())){
			nameValuePair.add(new BasicNameValuePair("brief", message.getBrief()));
		}
		builder.setParams(nameValuePair);
		ApiCallback apiCallback = new ApiCallback() {
			@Override
			@SuppressLint("CheckResult")
			public void success(Object data) {

				JSONObject jsonData = (JSONObject) data;
				if (jsonData == null) {
					updateMessageSendState(mContext, message);
					mCallBack.success(null);
					
					return;
				}
				
				UserAccount account = MXCacheManager.getInstance().getCurrentUser();
				
				if(account == null){
					return;
				}
				
				List<ConversationMessage> newMessageList = new ArrayList<ConversationMessage>();
				ConversationParser parse = new ConversationParser();
				// Code 10001 errors arrive in a successful body and go to success, after the send
				// state is settled.
				if (jsonData.containsKey("code")) {
					if (jsonData.getIntValue("code") == 10001) {
						MXError chatExceedMXError = parse.parseError(jsonData);
						updateMessageSendState(mContext, message);
						if (chatExceedMXError == null) {
							mCallBack.success(null);
						} else {
							mCallBack.success(chatExceedMXError);
						}
						
						return;
					}
				}
				Conversation conversation = null;
				ConversationCatalog catalog = null;
				JSONArray referencesJsonArray = (JSONArray) jsonData.get("references");
				for (JSONObject jsonObject : (List<JSONObject>) (List) referencesJsonArray) {
					String jsonType = jsonObject.getString("type");
					if (jsonType != null && "conversation".equals(jsonType)) {
						conversation = parse.parseConversation(mContext, jsonObject);
						conversation.setUnread_messages_count(0);
					} else if (jsonType != null && "category".equals(jsonType)) {
						int catalogId = jsonObject.getIntValue("id");
						if (catalogId > 0 && catalogId != 1) {
							catalog = parse.parseCatalog(jsonObject);
						}
					}
				}
				if (catalog != null) {
					MXCacheManager.getInstance().cacheCatalog(catalog);//本地缓存
				}
				JSONArray listnessJsonArray = (JSONArray) jsonData.get("items");
				for (JSONObject jsonObject : (List<JSONObject>) (List) listnessJsonArray) {
					ConversationMessage listnessMessage = parse.parseMessageWithReplies(jsonObject);
					if (listnessMessage != null) {
						newMessageList.add(listnessMessage);
					}
				}
				if (!newMessageList.isEmpty()) {
					ConversationMessage listnessMessage = newMessageList.get(0);
					listnessMessage.setLocalThumbnail(message.getLocalThumbnail());
					listnessMessage.setLocalOriginal(message.getLocalOriginal());
					if (listnessMessage.getMessageMode() == ConversationMessage.Mode.SENDER_IMAGE) {
						listnessMessage.setThumbnail_url(message.getThumbnail_url());
						listnessMessage.setOpen_preview_url(message.getOpen_preview_url());
						if(message.getDownload_url()!=null&&!"".equals(message.getDownload_url())){
							listnessMessage.setDownload_url(message.getDownload_url());
						}
					}
					if (listnessMessage.getMessageMode() == ConversationMessage.Mode.SENDER_VIDEO) {
						listnessMessage.setThumbnail_url(message.getThumbnail_url());
						listnessMessage.setPreview_url(message.getPreview_url());
					}
					// Forwards copy every file URL and the file id from the local message.
					if (message.isForward()) {
						listnessMessage.setDownload_url(message.getDownload_url());
						listnessMessage.setFile_id(message.getFile_id());

						//MessageMode.SENDER_IMAGE
						listnessMessage.setOpen_preview_url(message.getOpen_preview_url());
						listnessMessage.setThumbnail_url(message.getThumbnail_url());

						//Video
						listnessMessage.setPreview_url(message.getPreview_url());
					}
					ChatDatabase db=ChatDatabase.getInstance( mContext);
					int executeResult=0;
					// A nonzero row id updates the stored row; otherwise the message is inserted.
					if(message.getId()!=0){
						listnessMessage.setId(message.getId());
						executeResult=db.updateMessageById(listnessMessage);
					}else {
						executeResult=db.insertPushMessage(listnessMessage, account.getAccount_id(), false);
					}
					//判断是否本地最后一条消息体
					if (executeResult > 0) {
						// Both the update and insert paths count here; the saved sequence only
						// moves forward, e.g. saved 50 and new 48 keeps 50.
						int[] messageIdAndSeq = MXPreferenceEngine.getInstance(mContext).getConversationLastMessageInfo(account);
						MXLog.log("mxdebug", "[ConversationService][createNewConversation] lastMessageSeq = " + messageIdAndSeq[1]);
						int lastSeq = messageIdAndSeq[1];
						if (listnessMessage.getSeq() > lastSeq) {
							MXPreferenceEngine.getInstance(mContext).saveConversationLastMessageInfo(listnessMessage.getMessage_id(), listnessMessage.getSeq(), account.getAccount_id());
						}
					}

					if (null != conversation && conversation.isLarge_conv()) {
						int networkId = account.getCurrentIdentity().getNetwork_id();
						getConversationMembers(mContext, conversation.getConversation_id(), networkId)
								.subscribe(members -> mCallBack.success(members), e -> mCallBack.success(null));
					} else {
						mCallBack.success(conversation);
					}
				} else {
					updateMessageSendState(mContext, message);
					mCallBack.success(null);
				}
			}

			@Override
			public void failure(MXError exception) {
				updateMessageSendState(mContext, message);
				mCallBack.failure(exception);
			}
		};
		apiCallback.setViewCallBack(callBack);
		RequestExecutor executor = new RequestExecutor(apiCallback);
		executor.execute(builder);
	}


	public void getMessagesByIds(int conversationId, String ids, WBViewCallBack callBack) {
		RequestBuilder2 builder = new RequestBuilder2();
		builder.setMethod(MXMethod.GET);
		builder.setHeaders(null);
		builder.setFiles(null);
		builder.setInterface(MXInterface.REQUEST_MESSAGES_BY_ID.insertParam(conversationId));
		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
		nameValuePair.add(new BasicNameValuePair("message_ids", ids));
		builder.setParams(nameValuePair);
		builder.setParams(nameValuePair);
		ApiCallback apiCallback = new ApiCallback() {
			@Override
			public void success(Object data) {
				if (data == null) {
					mCallBack.success(null);
					
					return;
				}
				
				JSONObject jsonData = (JSONObject) data;
				// Messages are nested under messages.items; any missing level yields
				// success(null).
				JSONObject listness = jsonData.getJSONObject("messages");
				
				if (listness == null) {
					mCallBack.success(null);
					
					return;
				}
				
				JSONArray items = listness.getJSONArray("items");
				
				if (items == null || items.isEmpty()) {
					mCallBack.success(null);
					
					return;
				}
				List<ConversationMessage> datas = new ArrayList<ConversationMessage>();
				for (int i = 0; i < items.size(); i++) {
					JSONObject jobject = items.getJSONObject(i);
					ConversationParser parse = new ConversationParser();
					ConversationMessage conversationMessage = parse.parseMessageWithReplies(jobject);
					datas.add(conversationMessage);
				}
				
				mCallBack.success(datas);
			}

			@Override
			public void failure(MXError exception) {
				mCallBack.failure(exception);
			}
		};
		apiCallback.setViewCallBack(callBack);
		RequestExecutor executor = new RequestExecutor(apiCallback);
		executor.execute(builder);
	}


	public void getChatAgencyList(int conversationId, long joinTime, WBViewCallBack callBack) {
		RequestBuilder2 requestBuilder = new RequestBuilder2();
		requestBuilder.setMethod(MXMethod.GET);
		requestBuilder.setHeaders(null);
		requestBuilder.setFiles(null);
		requestBuilder.setRawMode(true);
		requestBuilder.setInterface(MXInterface.CHAT_AGENCY_LIST);
		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
		nameValuePair.add(new BasicNameValuePair("conversationId", String.valueOf(conversationId)));
		if (joinTime == 0) {
			nameValuePair.add(new BasicNameValuePair("joinTime", String.valueOf(joinTime)));
		} else {
			// A nonzero joinTime gets three zeros appended as text, e.g. 12 becomes "12000", that
			// is times 1000; 0 stays "0".
			nameValuePair.add(new BasicNameValuePair("joinTime", String.valueOf(joinTime) + "000"));
		}
		requestBuilder.setParams(nameValuePair);
		ApiCallback apiCallback = new ApiCallback() {
			@Override
			public void success(Object data) {
				
				JSONObject jsobj = (JSONObject) data;
				
				if (jsobj == null) {
					mCallBack.success(null);
					
					return;
				}
				
				int code = jsobj.getIntValue("code");
				if (code == 200) {
					JSONArray jsArr = jsobj.getJSONArray("data");
					List<ChatUpComing> chatUpComings = JSON.parseArray(jsArr.toJSONString(), ChatUpComing.class);
					mCallBack.success(chatUpComings);
				} else {
					MXError error = new MXError();
					mCallBack.failure(error);
				}
			}

			@Override
			public void failure(MXError exception) {
				mCallBack.failure(exception);
			}
		};
		apiCallback.setViewCallBack(callBack);
		RequestExecutor executor = new RequestExecutor(apiCallback);
		executor.execute(requestBuilder);
	}


	public void sendConversationMessage(boolean textMode, boolean systemMode, boolean emojiMode, boolean graphMode, ConversationMessage message, WBViewCallBack callBack) {
		sendReplyMessage(null, textMode, systemMode, emojiMode, true, graphMode, message, null, callBack);
	}


	/**
	 * A sticky_conversation object in the reply has its version and id list saved for the current
	 * network on the global thread pool. The raw reply is delivered either way, except with no
	 * signed-in identity, where nothing is delivered.
	 */
	public void updateStickyConversation(int conversationId, boolean stickyOn, WBViewCallBack callBack) {
		RequestBuilder2 builder = new RequestBuilder2();
		builder.setMethod(MXMethod.POST);
		builder.setInterface(MXInterface.CONVERSATION_UPDATE_STICKY);
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("conversation_id", Integer.toString(conversationId)));
		parameters.add(new BasicNameValuePair("flag", Boolean.toString(stickyOn)));
		builder.setParams(parameters);
		ApiCallback apiCallback = new ApiCallback() {
			@Override
			public void success(Object data) {
				
				HttpLogger.logText("updateStickyConversation", String.valueOf(data));
				
				if (data instanceof JSONObject) {
					JSONObject jsobj = ((JSONObject) data).getJSONObject("sticky_conversation");
					
					if (null != jsobj) {
						UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();

						if (currentUser == null || currentUser.getCurrentIdentity() == null) {
							return;
						}
						
						int networkId = currentUser.getCurrentIdentity().getNetwork_id();
						long version = jsobj.getLongValue("version");
						JSONArray jsData = jsobj.getJSONArray("data");
						final List<Integer> ids = new ArrayList<Integer>();
						
						if (null != jsData && !jsData.isEmpty()) {
							
							for (int i = 0; i < jsData.size(); ++i) {
								ids.add(jsData.getIntValue(i));
							}
						}
						
						ThreadPoolManager.getGlobalThreadPool().execute(() -> cacheSticky(networkId, version, ids));
					}
				}
				
				mCallBack.success(data);
			}

			@Override
			public void failure(MXError exception) {
				HttpLogger.logText("updateStickyConversation", String.valueOf(exception));
				mCallBack.failure(exception);
			}
			
			private void cacheSticky(int networkId, long version, List<Integer> ids) {
				StickyConversationManager.getInstance().saveStickyConversation(this.getContext(), networkId, new StickyConversation(version, ids));
			}
		};
		apiCallback.setViewCallBack(callBack);
		RequestExecutor executor = new RequestExecutor(apiCallback);
		executor.execute(builder);
	}


	public boolean hasMember(Context context, int ocuId, int userId) {
		// Database check on the calling thread.
		return ChatDatabase.getInstance(context).existsOcuInfo(ocuId, userId);
	}


	/**
	 * Reconciles the stored multi-user conversations with the server's list, caching referenced
	 * users first.
	 */
	public void syncConversations(WBViewCallBack callBack) {
		RequestBuilder2 builder = new RequestBuilder2();
		builder.setMethod(MXMethod.GET);
		builder.setHeaders(null);
		builder.setFiles(null);
		builder.setParams(null);
		builder.setInterface(MXInterface.CONVERSATION_SYNC_MULTI);
		ApiCallback apiCallback = new ApiCallback() {
			@Override
			public void success(Object data) {
				JSONObject jsonData = (JSONObject) data;
				
				if (jsonData == null) {
					mCallBack.success(null);
					
					return;
				}
				
				UserAccount account = MXCacheManager.getInstance().getCurrentUser();
				
				if(account == null){
					return;
				}
				
				ConversationParser parse = new ConversationParser();
				JSONArray referencesJsonArray = (JSONArray) jsonData.get("references");
				
				for (JSONObject jsonObject : (List<JSONObject>) (List) referencesJsonArray) {
					String jsonType = jsonObject.getString("type");
					
					if (jsonType != null && "user".equals(jsonType)) {
						CachePerson cachePerson = new CachePerson().parseJson(jsonObject);
						CacheEngine.getInstance(mContext).savePerson(cachePerson);
					}
				}
				
				ChatDatabase databaseManager = ChatDatabase.getInstance(mContext);
				int userId = account.getCurrentIdentity().getId();
				List<Conversation> multiUserConversations = databaseManager.getMultiUserConversations(userId);
				List<Conversation> newConversations = new ArrayList<Conversation>();
				JSONArray itemsJsonArray = (JSONArray) jsonData.get("items");
				
				for (JSONObject jsonObject : (List<JSONObject>) (List) itemsJsonArray) {
					Conversation conversation = parse.parseConversation(mContext, jsonObject);
					
					if (conversation != null) {
						newConversations.add(conversation);
					}
				}
				
				List<Conversation> updateConversationStateList = new ArrayList<Conversation>();
				
				if (!newConversations.isEmpty()) {
					
					for (Conversation conversation : newConversations) {
						
						// remove relies on Conversation.equals. E.g. local {1,2}, server {2,3}: 2
						// is untouched; 3 gets state 3 if stored anywhere, else state 2 in the
						// batch update; leftover 1 is reset.
						if (!multiUserConversations.remove(conversation)) {
							if (databaseManager.hasConversation(conversation.getConversation_id(), userId)) {
								conversation.setState(3);
								databaseManager.updateConversationState(conversation);
								continue;
							}
							
							conversation.setState(2);
							updateConversationStateList.add(conversation);
						}
					}
					
					if (!multiUserConversations.isEmpty()) {
						
						for (Conversation conversation : multiUserConversations) {
							databaseManager.resetConversationState(conversation);
						}
					}
					
					databaseManager.updateConversations(updateConversationStateList);
					ChatSettings.getInstance().markDirty();
					mCallBack.success(newConversations);
				} else {
					mCallBack.success(null);
				}
			}

			@Override
			public void failure(MXError exception) {
				mCallBack.failure(exception);
			}
		};
		apiCallback.setViewCallBack(callBack);
		RequestExecutor executor = new RequestExecutor(apiCallback);
		executor.execute(builder);
	}

	
		public void changeRobotStatus(int conversationId, String robotId, int operate,WBViewCallBack callBack) {
			RequestBuilder2 builder = new RequestBuilder2();
			builder.setMethod(MXMethod.POST);
			builder.setHeaders(null);
			builder.setFiles(null);
			builder.setInterface(MXInterface.CONVERSATION_ROBOT_CHANGE_STATUS);
			List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
			// The conversation and robot ids are only sent when present.
			if (conversationId > 0) {
				nameValuePair.add(new BasicNameValuePair("conversation_id", String.valueOf(conversationId)));
			}
			
			if (!TextUtils.isEmpty(robotId)) {
				nameValuePair.add(new BasicNameValuePair("robot_id", robotId));
			}
			
			// operate 0 sends disable, 1 sends active, and any other value sends no operate.
			if (operate == 0) {
				nameValuePair.add(new BasicNameValuePair("operate", "disable"));
			} else if (operate == 1) {
				nameValuePair.add(new BasicNameValuePair("operate", "active"));
			}
			builder.setParams(nameValuePair);
			ApiCallback apiCallback = new ApiCallback() {
				@Override
				public void success(Object data) {
					mCallBack.success(data);
				}

				@Override
				public void failure(MXError exception) {
					mCallBack.failure(exception);
				}
			};
			apiCallback.setViewCallBack(callBack);
			RequestExecutor executor = new RequestExecutor(apiCallback);
			executor.execute(builder);
		}


	protected boolean hasTitle(Context context, Conversation conversation) {
		// True when the conversation's OCU has a non-empty launch app id.
		return !TextUtils.isEmpty(this.getLaunchAppId(context, conversation.getOcu_id(), conversation.getCurrent_user_id()));
	}

    // Waits for both the conversation and the second result before reporting once to the callback
    private static final class ConversationCallbackHolder {

        private final WBViewCallBack callBack;
        private final Context appContext;
        private final int conversationId;
        /**
         * Keeps the callback from being reported twice when both setters reach the final state.
         */
        private final AtomicBoolean finished = new AtomicBoolean(false);

        /**
         * volatile so the values set under the lock are visible to readers.
         */
        private volatile boolean conversationReady;
        private volatile boolean resultReady;
        private volatile boolean skipped;
        private volatile Conversation conversation;
        private volatile MXError conversationError;
        private volatile Object result;
        private volatile MXError resultError;

        ConversationCallbackHolder(WBViewCallBack callBack, Context appContext, int conversationId) {
            this.callBack = callBack;
            // Only the application context is kept, so the holder does not pin the caller's
            // context.
            this.appContext = appContext != null ? appContext.getApplicationContext() : null;
            this.conversationId = conversationId;
        }

        /**
         * Reports only once both sides are ready. A conversation error wins; a skip gives
         * success(null); otherwise the settings reply is applied to a non-null conversation before
         * success.
         */
        private void tryFinish() {
            if (!resultReady || !conversationReady) {
                return;
            }
            if (!finished.compareAndSet(false, true)) {
                return;
            }
            if (conversationError != null) {
                callBack.failure(conversationError);
                return;
            }
            if (skipped) {
                callBack.success(null);
                return;
            }

            Conversation conv = conversation;
            if (conv != null) {
                handleUserSettingsResult(appContext, conv, conversationId, result, resultError);
            }
            callBack.success(conv);
        }

        /**
         * Both setters synchronize on the holder, so flags and values are set together; the
         * callback runs while the lock is held.
         */
        synchronized void setConversation(Conversation conv, MXError error, boolean skip) {
            conversation = conv;
            conversationError = error;
            skipped = skip;
            conversationReady = true;
            tryFinish();
        }

        /**
         * Settings result, or its error, from the parallel getUserSettingsList request.
         */
        synchronized void setResult(Object value, MXError error) {
            result = value;
            resultError = error;
            resultReady = true;
            tryFinish();
        }
    }


    // 修改会话名称
    public void renameConversation(String name, int conversationId, WBViewCallBack callBack) {

        RequestBuilder2 builder = new RequestBuilder2();
        builder.setHeaders(null);
        builder.setBody(null);
        builder.setMethod(MXMethod.PUT);
        List parameterList = new ArrayList<>();
        parameterList.add(new BasicNameValuePair("only_admin_change_name", name));//是否只允许管理员修改群名称
        builder.setParams(parameterList);
        builder.setUrl(MXInterface.CONVERSATION_NAME_MODIFY.insertParam(conversationId));

        ApiCallback back = new ApiCallback() {

            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }

            @Override
            public void success(Object json) {
                mCallBack.success(json);
            }
        };

        back.setViewCallBack(callBack);
        RequestExecutor executor = new RequestExecutor(back);
        executor.execute(builder);
    }


    // 添加vip用户
    public void addVipUsers(int conversationId, String userIds, WBViewCallBack callBack) {
        RequestBuilder2 builder = new RequestBuilder2();
        builder.setMethod(MXMethod.POST);
        builder.setHeaders(null);
        builder.setBody(null);
        List params = new ArrayList<>();
        // userIds is sent as one user_ids value.
        params.add(new BasicNameValuePair("user_ids", userIds));
        builder.setParams(params);
        builder.setUrl(MXInterface.CONVERSATION_ADD_VIP.insertParam(conversationId));
        ApiCallback back = new ApiCallback() {

            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }

            @Override
            public void success(Object json) {
                mCallBack.success(json);

            }
        };
        back.setViewCallBack(callBack);
        RequestExecutor executor = new RequestExecutor(back);
        executor.execute(builder);
    }


    //卡片插件交互
    public void interactCardPlugin(String json, WBViewCallBack callBack) {
        RequestBuilder2 builder = new RequestBuilder2();
        builder.setMethod(MXMethod.POST);
        builder.setUrl(MXInterface.CARD_PLUGIN_INTERACT_POST);
        builder.setHeaders(null);
        builder.setBody(null);
        builder.setBody(json);
        // json is sent as the JSON body.
        builder.setContentType("application/json");

        ApiCallback back = new ApiCallback() {

            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }

            @Override
            public void success(Object json) {
                mCallBack.success(json);
            }
        };
        back.setViewCallBack(callBack);
        RequestExecutor executor = new RequestExecutor(back);
        executor.execute(builder);
    }


    public void uploadYozoFile(int conversationId, String fileSourceType, String fileSign, WBViewCallBack viewCallBack) {
        RequestBuilder2 builder = new RequestBuilder2();
        builder.setMethod(MXMethod.POST);
        builder.setHeaders(null);
        builder.setBody(null);
        builder.setUrl(MXInterface.UPLOAD_YOZO_FILE_BY_CONVERSATION);
        List parameter1s = new ArrayList<>();
        // The three values are sent as form parameters.
        parameter1s.add(new BasicNameValuePair("conversationId", String.valueOf(conversationId)));//会话或群 ID
        parameter1s.add(new BasicNameValuePair("fileSourceType", fileSourceType));//文件来源类型
        parameter1s.add(new BasicNameValuePair("fileSign", fileSign));//文件签名
        builder.setParams(parameter1s);
        ApiCallback back = new ApiCallback() {

            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }

            @Override
            public void success(Object json) {
                mCallBack.success(json);
            }
        };
        back.setViewCallBack(viewCallBack);
        RequestExecutor executor = new RequestExecutor(back);
        executor.execute(builder);
    }


    /**
     * Returns a lazy Single: nothing is sent until it is subscribed. On subscription the request
     * runs on the io scheduler through executeRequest, and the parsed Conversation arrives on the
     * Android main thread. Only user_ids_only=true is sent, unlike getConversationInfo.
     */
    public io.reactivex.Single<Object> getConversationMembers(
            Context context,
            int conversationId,
            int networkId
    ) {
        String reqPath = "/api/v1/conversations/" + conversationId;

        RequestBuilder2 requestBuilder = new RequestBuilder2();
        requestBuilder.setHeaders(null);
        requestBuilder.setBody(null);
        requestBuilder.setMethod(MXMethod.GET);
        requestBuilder.setNetworkId(networkId);
        List params = new ArrayList<>();
        params.add(new BasicNameValuePair("user_ids_only", String.valueOf(true)));
        requestBuilder.setParams(params);
        requestBuilder.setPath(reqPath);

        return io.reactivex.Single.create(emitter -> executeRequest(
                        context,
                        requestBuilder,
                        conversationId,
                        emitter
                )
        )
                .subscribeOn(Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }


    public void storeFileToCloud(String fileId, String folderId, WBViewCallBack viewCallBack) {
        RequestBuilder2 builder = new RequestBuilder2();
        builder.setMethod(MXMethod.POST);
        builder.setHeaders(null);
        builder.setBody(null);
        List params = new ArrayList<>();
        // fileId and parentId are sent as given.
        params.add(new BasicNameValuePair("fileId", fileId));//fileId存储到云盘的文件id
        params.add(new BasicNameValuePair("parentId", folderId));//parentId存储到云盘的用户文件夹id
        builder.setParams(params);
        builder.setUrl(MXInterface.STORE_FILE_TO_CLOUD_STORAGE);

        ApiCallback back = new ApiCallback() {

            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }

            @Override
            public void success(Object object) {
                mCallBack.success(object);
            }
        };
        back.setViewCallBack(viewCallBack);
        RequestExecutor executor = new RequestExecutor(back);
        executor.execute(builder);

    }
}
