/*
 * Imports chat history from encrypted ".message" files under a folder into the local chat
 * database, and reports progress to an RxJava emitter. importHistory walks the folder and queues
 * every matching path. It hands one HistoryFileImportTask per file to a fixed thread pool; tasks
 * the pool rejects are stashed in pendingTasks and later pushed into the pool's hand-off queue.
 * Each task decrypts its file line by line, recovers the messages, fixes last-message pointers and
 * fetches info for conversations not yet stored locally. It then calls onFileFinished, which emits
 * progress or completion; initExecutor must run before importHistory.
 */
package unnamed;

import io.reactivex.ObservableEmitter;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.ContextProvider;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.api.ErrorHandler;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationCatalog;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.bean.im.ConversationOCUOwner;
import com.welbefen.kit.internal.common.bean.im.ConversationOcuInfo;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.MXInterface;
import com.welbefen.kit.internal.core.MXMethod;
import com.welbefen.kit.ui.chat.internal.ChatController;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.http.message.BasicNameValuePair;

public class MessageHistoryImporter {
    /**
     * Read once when the class loads; sizes the pool through CORE_POOL_SIZE.
     */
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * At least two workers, e.g. 1 processor gives 2 and 8 processors give 8.
     */
    private static final int CORE_POOL_SIZE = Math.max(2, CPU_COUNT);
    private static final String MESSAGE_SUFFIX = ".message";
    /**
     * Built once by initExecutor; importHistory calls it without a null check, so initExecutor
     * must come first.
     */
    private ThreadPoolExecutor executor;
    /**
     * Filled by the pool's rejection handler when no worker is free, and drained by the loop in
     * importHistory.
     */
    private Queue<Runnable> pendingTasks = new ConcurrentLinkedDeque<Runnable>();
    /**
     * Emitter from the latest importHistory call; all tasks report through it via onFileFinished.
     */
    private ObservableEmitter<JSONObject> observer;
    /**
     * Paths not yet finished; onFileFinished removes them under the class lock, and its size
     * drives progress and completion.
     */
    private List<String> filePaths = new ArrayList<String>();
    /**
     * Paths not yet submitted to the pool; only importHistory and collectMessageFiles touch it.
     */
    private Queue<String> fileQueue = new ArrayDeque<String>();
    /**
     * File count at the start of a run, used as the progress total.
     */
    private volatile int totalFiles = 0;

    /**
     * Volatile, so a thread that sees a non-null instance in getInstance also sees it fully built.
     */
    private static volatile MessageHistoryImporter instance;

    private MessageHistoryImporter() {
    }

    /**
     * Double-checked locking: the class lock is taken only while the instance is still null, and
     * the second check stops two racing threads from both creating it.
     */
    public static MessageHistoryImporter getInstance() {
        if (instance == null) {
            synchronized (MessageHistoryImporter.class) {
                if (instance == null) {
                    instance = new MessageHistoryImporter();
                }
            }
        }
        return instance;
    }

    /**
     * Depth-first walk that adds each regular file whose absolute path ends with ".message" to
     * both filePaths and fileQueue. A null listing (not a directory, or an I/O error) or an empty
     * directory adds nothing.
     */
    private void collectMessageFiles(File dir) {
        File[] children = dir.listFiles();
        if (children == null || children.length == 0) {
            return;
        }
        for (File child : children) {
            if (child == null) {
                continue;
            }
            if (child.isDirectory()) {
                collectMessageFiles(child);
            } else if (child.isFile()) {
                String path = child.getAbsolutePath();
                if (path.endsWith(MESSAGE_SUFFIX)) {
                    filePaths.add(path);
                    fileQueue.add(path);
                }
            }
        }
    }


    /**
     * Blocks the calling thread until every file has been handed to a worker, so it should not run
     * on the UI thread. A missing folder gives onError, and a folder with no ".message" files
     * gives onComplete at once.
     */
    public void importHistory(ObservableEmitter<JSONObject> observer, String folderPath) throws Exception {
        this.observer = observer;
        File rootDir = new File(folderPath);
        if (!rootDir.exists()) {
            if (observer != null && ! observer.isDisposed()) {
                observer.onError(new Throwable("history_message dir not exist"));
            }
            return;
        }
        // Clears leftovers from an earlier run so that old paths are neither submitted again nor
        // counted against the new total.
        filePaths.clear();
        fileQueue.clear();
        collectMessageFiles(rootDir);
        if (fileQueue.isEmpty()) {
            if (observer != null && ! observer.isDisposed()) {
                observer.onComplete();
            }
            return;
        }
        // E.g. 5 files found gives a total of 5; progress then counts finished files against it.
        totalFiles = fileQueue.size();

        while (!fileQueue.isEmpty()) {
            String filePath = fileQueue.poll();
            HistoryFileImportTask task = new HistoryFileImportTask(filePath);
            // With a SynchronousQueue and max equal to core size, execute starts a new worker
            // while fewer than CORE_POOL_SIZE exist. Otherwise it succeeds only if an idle worker
            // is waiting; if not, the task lands in pendingTasks.
            executor.execute(task);
            // Tasks rejected by the busy pool are resubmitted one by one, each after a file has finished.
            while (!pendingTasks.isEmpty()) {
                // Stops submitting once the subscriber is gone; unsubmitted paths stay in
                // filePaths, so onComplete is not emitted for this run.
                if (observer != null) {
                    if (observer.isDisposed()) {
                        return;
                    }
                }
                Runnable runnable = pendingTasks.poll();
                // Waits until some file finishes and a free worker takes this task from the queue.
                executor.getQueue().put(runnable);
            }
        }
    }


    /**
     * Runs on worker threads; the class lock serialises it with the other finishing tasks and with
     * readMessageLines. With a total of 5, the second file to finish leaves remaining 3 and emits
     * progress 2. The last file emits onComplete instead of a progress object. A path not in the
     * list leaves the count unchanged.
     */
    public void onFileFinished(String filePath) {
        synchronized (MessageHistoryImporter.class) {
            filePaths.remove(filePath);
            int remaining = filePaths.size();
            if (remaining == 0) {
                if (observer != null && !observer.isDisposed()) {
                    observer.onComplete();
                }
            } else {
                if (observer != null && !observer.isDisposed()) {
                    JSONObject progress = new JSONObject();
                    // Type 2 marks the object as a progress update.
                    progress.put("type", 2);
                    progress.put("total", totalFiles);
                    progress.put("progress", totalFiles - remaining);
                    observer.onNext(progress);
                }
            }
        }
    }


    /**
     * Imports one message file; it is static, so it reaches the shared importer only through
     * getInstance.
     */
    static class HistoryFileImportTask implements Runnable {
        String filePath;
        private static final String DECRYPT_KEY = "<decrypt-key>";
        private static final String DECRYPT_IV = "<decrypt-iv>";

        HistoryFileImportTask(String filePath) {
            this.filePath = filePath;
        }

        /**
         * Sends a GET for the comma-separated conversation ids in one network, with by_all set to
         * true. It caches referenced users and ocu entries as persons, then stores each returned
         * conversation with its graph, ocu and category data. The method ends by saving ocu owners
         * and refreshing the chat list.
         */
        private void syncConversations(String networkID, String conversationids) {
            RequestBuilder2 req = new RequestBuilder2();
            req.setProgressTitle(null);
            req.setProgressMessage(null);
            // A non-numeric network id throws NumberFormatException, which ends this file's run in
            // the catch block of run.
            int network_id = Integer.parseInt(networkID);
            req.setNetworkId(network_id);
            req.setMethod(MXMethod.GET);
            req.setUrl(MXInterface.CONVERSATION_INFO_LIST.insertParam(conversationids));
            List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
            pairs.add(new BasicNameValuePair("by_all", String.valueOf(true)));
            req.setParams(pairs);
            Object response;
            try {
                MXHttpClient client = new MXHttpClient();
                response = client.request2(ContextProvider.getContext(), req);
            } catch (Exception e) {
                // A failed request becomes an MXError, which is not a JSONObject, so the method
                // returns at the check below.
                response = ErrorHandler.handleException(ContextProvider.getContext(), req, e);
                ((MXError) response).setSilent(req.isSilent());
            }
            if (!(response instanceof JSONObject)) {
                return;
            }
            JSONObject conversationInfoList = (JSONObject) response;
            JSONArray items = (JSONArray) conversationInfoList.get("items");
            if (items == null || items.size() == 0) {
                return;
            }
            ConversationParser conversationDecoder = new ConversationParser();
            List<ConversationOCUOwner> owners = new ArrayList<ConversationOCUOwner>();
            JSONArray relatedResources = (JSONArray) conversationInfoList.get("references");
            Map<String, JSONObject> resourceMap = new HashMap<String, JSONObject>();
            for (JSONObject re : (Iterable<JSONObject>) (Iterable) relatedResources) {
                String type = re.getString("type");
                if ("user".equals(type)) {
                    CachePerson user = new CachePerson().parseJson(re);
                    CacheEngine.getInstance(ContextProvider.getContext()).savePerson(user);
                } else if ("graph".equals(type)) {
                    // Type prefixes keep ids of different kinds apart, e.g. graph 7 and category 7
                    // map to "graph_7" and "category_7".
                    resourceMap.put("graph_" + re.getString("id"), re);
                } else if ("ocu".equals(type)) {
                    resourceMap.put("ocu_" + re.getString("id"), re);
                    CachePerson user = new CachePerson().parseJson(re);
                    CacheEngine.getInstance(ContextProvider.getContext()).savePerson(user);
                } else if ("category".equals(type)) {
                    resourceMap.put("category_" + re.getString("id"), re);
                }
            }

            for (int i = 0; i < items.size(); i++) {
                com.welbefen.kit.internal.common.bean.im.Conversation conversation = conversationDecoder.parseConversation(ContextProvider.getContext(), items.getJSONObject(i));
                if (conversation == null) {
                    continue;
                }
                // Attaches the referenced graph JSON only when the conversation names a graph and
                // the response included it.
                if (conversation.getGraph_id() != null && !"".equals(conversation.getGraph_id())) {
                    JSONObject graph_item = resourceMap.get("graph_" + conversation.getGraph_id());
                    if (graph_item != null) {
                        conversation.setGraph_json(graph_item.toJSONString());
                        conversation.convertGraphInfo();

                    }


                }
                // An owner is collected and the ocu info cached only when the reference carries an
                // "ocu_info" object.
                if (conversation.getOcu_id() > 0) {
                    JSONObject ocu_item = resourceMap.get("ocu_" + conversation.getOcu_id());
                    if (ocu_item != null) {
                        ConversationOCUOwner owner = new ConversationOCUOwner();
                        owner.setRole_code(3);
                        owner.setPublic_person_id(ocu_item.getIntValue("id"));
                        owner.setAvatar_url(ocu_item.getString("avatar_url"));
                        owner.setPerson_name(ocu_item.getString("name"));
                        owner.setCurrent_user_id(conversation.getCurrent_user_id());
                        owner.setSys_type(ocu_item.getIntValue("sys_type"));
                        JSONObject ocu_info_json = ocu_item.getJSONObject("ocu_info");
                        if (ocu_info_json != null) {
                            ConversationOcuInfo info = new ConversationOcuInfo();
                            info.construct(ocu_info_json);
                            info.setOcuUserID(owner.getPublic_person_id());
                            info.setOcu_sys_type(owner.getSys_type());
                            owner.setOcuID(String.valueOf(info.getId()));
                            owner.setOcuType(String.valueOf(info.getOcu_type()));
                            owners.add(owner);
                            MXCacheManager.getInstance().cacheOcu(info, conversation.getCurrent_user_id());
                            MXCacheManager.getInstance().cacheOcuinfo(info, conversation.getCurrent_user_id());
                        }

                    }
                }
                if (conversation.getCategory_id() != null && !"".equals(conversation.getCategory_id())) {
                    JSONObject category_item = resourceMap.get("category_" + conversation.getCategory_id());
                    if (category_item != null) {

                        int id = category_item.getIntValue("id");
                        ConversationCatalog catalog = null;
                        // Category ids of zero or below and id 1 are not parsed, so no catalog is
                        // cached for them.
                        if (id > 0 && id != 1) {
                            catalog = conversationDecoder.parseCatalog(category_item);

                        }
                        if (catalog != null) {
                            MXCacheManager.getInstance().cacheCatalog(catalog);
                        }
                    }
                }
                // The first sync stores the conversation and returns an unread count; a negative
                // count is clamped to 0 further down.
                int unread_message = ChatDatabase.getInstance(ContextProvider.getContext()).syncConversation(conversation, true);
                ConversationMessage uncompletedMessage = ChatDatabase.getInstance(ContextProvider.getContext()).getLocalLastMessage(conversation.getConversation_id());
                // If the newest local message differs from the conversation's last message id, the
                // conversation is pointed at the local one. Otherwise update_at moves forward to
                // the message time when that is later, e.g. 100 and 150 give 150; a parse failure
                // is only logged.
                if (uncompletedMessage != null && conversation.getLast_msg_id() != uncompletedMessage.getMessage_id()) {
                    ChatDatabase.getInstance(ContextProvider.getContext()).updateConversationLastMessage(uncompletedMessage, uncompletedMessage.getConversation_id(), uncompletedMessage.getCurrent_user_id());
                } else {
                    try {
                        if (uncompletedMessage != null && !TextUtils.isEmpty(uncompletedMessage.getCreated_at()) &&
                                !TextUtils.isEmpty(conversation.getUpdate_at())) {
                            if (Long.parseLong(conversation.getUpdate_at()) < Long.parseLong(uncompletedMessage.getCreated_at())) {
                                conversation.setUpdate_at(uncompletedMessage.getCreated_at());
                            }
                        }
                    } catch (Exception e) {
                        MXLog.log("mxdebug", "[MXChatRecoverHistoryRwHelper][requestConversation] update conversation time error {} ", e);
                    }
                }
                int unreadMessageSize = Math.max(unread_message, 0);
                conversation.setUnread_messages_count(unreadMessageSize);
                // In a group the current user must be among the interlocutor ids, or notifications
                // are switched off. E.g. ids "3,8" with user 5 give notify "false"; an empty list
                // does the same.
                if (conversation.isMultiUser()) {
                    String interlocutor_user_ids = conversation.getInterlocutor_user_ids();
                    if (interlocutor_user_ids == null || "".equals(interlocutor_user_ids)) {
                        conversation.setNotify("false");
                    } else {
                        List<String> interlocutorIds = Arrays.asList(interlocutor_user_ids.split(","));
                        if (interlocutorIds.contains(String.valueOf(conversation.getCurrent_user_id()))) {
                            // Drop the cached group avatar so that it is loaded again.
                            String globalHost = MXKit.getInstance().getKitConfiguration().getServerHost();
                            WBSysUtils.clearImageLoaderCache(globalHost + conversation.getAvatar_url());
                        } else {
                            conversation.setNotify("false");
                        }


                    }

                    // Second sync stores the changed notify flag and unread count.
                    ChatDatabase.getInstance(ContextProvider.getContext()).syncConversation(conversation, true);
                } else {
                    // A one-to-one chat expects a single numeric interlocutor id; an unparsable
                    // value leaves -1, and the conversation is not stored again in this branch.
                    int interlocutor_id = -1;
                    try {
                        interlocutor_id = Integer.parseInt(conversation.getInterlocutor_user_ids());
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }

                    if (interlocutor_id != -1) {
                        // An existing local conversation for the same interlocutor and graph keeps
                        // its row id and delete type, and its record is updated instead of a new
                        // one being synced.
                        com.welbefen.kit.internal.common.bean.im.Conversation localConversation = ChatDatabase.getInstance(ContextProvider.getContext()).queryConversationByGraph(interlocutor_id, conversation.getCurrent_user_id(), conversation.getGraph_id(), false);
                        if (localConversation != null) {
                            conversation.setId(localConversation.getId());
                            conversation.setDelete_type(localConversation.getDelete_type());
                            ChatDatabase.getInstance(ContextProvider.getContext()).updateConversationRecord(localConversation.getConversation_id(), conversation);
                        } else {
                            ChatDatabase.getInstance(ContextProvider.getContext()).syncConversation(conversation, true);
                        }

                    }


                }
                if (conversation.isMultiUser()) {
                    if (!TextUtils.isEmpty(conversation.getInterlocutor_user_ids())) {
                        try {
                            // Persists the group avatar; a failure is logged and does not stop the
                            // remaining conversations.
                            GroupAvatarRefreshCoordinator.syncPersistAvatar(
                                    ContextProvider.getContext().getApplicationContext(),
                                    conversation.getConversation_id(), conversation.getCurrent_user_id());
                        } catch (Exception e) {
                            MXLog.e("mx_app_warning", e);
                        }
                    }

                }
            }
            // Owners from all conversations are saved in one batch after the loop, then the chat
            // list is refreshed once.
            if (!owners.isEmpty()) {
                ChatDatabase.getInstance(ContextProvider.getContext()).saveOcuOwners(owners);
            }
            ChatController.getInstance().refreshChatList(ContextProvider.getContext());

        }


        /**
         * Holds the class lock for the whole file, so only one file is read at a time across
         * workers, and onFileFinished waits meanwhile. Each line is decrypted and parsed into one
         * JSON object, and the objects are collected into an array. Returns null when the file
         * does not exist.
         */
        public String readMessageLines(String filePath) throws Exception {
            synchronized (MessageHistoryImporter.class) {
                File file = new File(filePath);
                if (!file.exists()) {
                    return null;
                } else {
                    String tempString;
                    BufferedReader reader = new BufferedReader(new FileReader(file));
                    try {
                        JSONArray jsonArray = new JSONArray();
                        while ((tempString = reader.readLine()) != null) {
                            // Re-enters the same class lock the method already holds, so it adds
                            // no extra exclusion.
                            synchronized (MessageHistoryImporter.class) {
                                String decryptedString = CryptoUtil.decrypt(DECRYPT_KEY, DECRYPT_IV, tempString);
                                JSONObject jsonObject = JSON.parseObject(decryptedString);
                                jsonArray.add(jsonObject);
                            }
                        }
                        // Returns the array as a string, which run parses back into a JSONArray.
                        return jsonArray.toJSONString();
                    } finally {
                        // Closes the reader even when a decrypt or parse step throws, before the
                        // exception reaches run.
                        reader.close();
                    }
                }
            }
        }



        @Override
        public void run() {
            // Reads and recovers every message, then fixes last-message pointers for conversations
            // already stored, then fetches conversations not found locally, one request per
            // network.
            try {
                String content = readMessageLines(filePath);
                JSONArray messages = JSON.parseArray(content);
                ConversationParser decoder = new ConversationParser();
                UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
                // Without a current user that has an identity nothing is imported, but the file
                // still counts as finished below.
                if (userAccount != null && userAccount.getCurrentIdentity() != null) {
                    int accountId = userAccount.getAccount_id();
                    Map<String, List<String>> alreadyRequestedConversations = new HashMap<String, List<String>>();
                    Map<String, com.welbefen.kit.internal.common.bean.im.Conversation> successRequestedConversations = new HashMap<String, Conversation>();
                    for (int i = 0; i < messages.size(); i++) {
                        JSONObject jsonObject = messages.getJSONObject(i);
                        ConversationMessage message = decoder.parseMessageWithReplies(jsonObject);
                        // Unparsable and secret-chat messages are skipped and never recovered.
                        if (message == null || message.isSecretChat()) {
                            continue;
                        }
                        int current_user_id = message.getCurrent_user_id();
                        int current_conversation_id = message.getConversation_id();
                        com.welbefen.kit.internal.common.bean.im.Conversation currentConversation =
                                ChatDatabase.getInstance(ContextProvider.getContext())
                                        .getConversation(current_conversation_id, current_user_id);
                        // An unknown conversation id is collected per network id without
                        // duplicates, and its message is still recovered. E.g. messages in
                        // conversations 10, 10 and 12 of network 1 give {"1": ["10", "12"]}.
                        if (currentConversation == null) {
                            String networkId = String.valueOf(message.getNetwork_id());
                            String conversationId = String.valueOf(current_conversation_id);
                            List<String> requestedConversation = alreadyRequestedConversations.get(networkId);
                            if (requestedConversation == null) {
                                requestedConversation = new ArrayList<String>();
                                requestedConversation.add(conversationId);
                            } else {
                                if (!requestedConversation.contains(conversationId)) {
                                    requestedConversation.add(conversationId);
                                }
                            }
                            alreadyRequestedConversations.put(networkId, requestedConversation);
                        } else {
                            // Messages of a locally deleted conversation are skipped and not
                            // recovered.
                            if (currentConversation.isDeleteType()) {
                                continue;
                            } else {
                                // Keyed by conversation id, so several messages of one
                                // conversation leave a single entry.
                                successRequestedConversations.put(String.valueOf(current_conversation_id), currentConversation);
                            }
                        }
                        ChatDatabase.getInstance(ContextProvider.getContext()).recoverMessage(accountId, message);
                    }
                    if (!successRequestedConversations.isEmpty()) {
                        // Runs after every message is recovered, so the last stored message
                        // reflects the whole file.
                        for (Map.Entry<String, Conversation> entry : successRequestedConversations.entrySet()) {
                            com.welbefen.kit.internal.common.bean.im.Conversation currentConversation = entry.getValue();
                            ConversationMessage uncompletedMessage =
                                    ChatDatabase.getInstance(ContextProvider.getContext())
                                            .getLastMessage(currentConversation.getConversation_id(), currentConversation.getCurrent_user_id());
                            if (uncompletedMessage != null && uncompletedMessage.getMessage_id() != currentConversation.getLast_msg_id()) {
                                ChatDatabase.getInstance(ContextProvider.getContext())
                                        .updateConversationLastMessage(uncompletedMessage, currentConversation.getConversation_id(), currentConversation.getCurrent_user_id());
                            }
                        }
                    }
                    if (!alreadyRequestedConversations.isEmpty()) {
                        for (Map.Entry<String, List<String>> entry : alreadyRequestedConversations.entrySet()) {
                            List<String> notFoundConversationIds = entry.getValue();
                            if (!(notFoundConversationIds == null || notFoundConversationIds.isEmpty())) {
                                // One request per network covers all ids missing in it, joined
                                // with commas.
                                syncConversations(entry.getKey(), StringUtils2.joinWithComma(notFoundConversationIds));
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            MessageHistoryImporter.getInstance().onFileFinished(filePath);
        }
    }


    /**
     * Does nothing if the pool already exists. The pool keeps a fixed number of workers and has a
     * zero keep-alive. A SynchronousQueue holds no tasks of its own, so a submission finds an idle
     * worker or is rejected.
     */
    public void initExecutor() {
        if (executor != null) {
            return;
        }
        executor = new ThreadPoolExecutor(
                CORE_POOL_SIZE,
                CORE_POOL_SIZE,
                0,
                TimeUnit.MILLISECONDS,
                new SynchronousQueue<Runnable>(),
                new RejectedExecutionHandler() {
                    @Override
                    public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
                        // Runs on the thread that called execute, i.e. the importHistory thread,
                        // and parks the task for its retry loop.
                        pendingTasks.add(r);
                    }
                }
        );
    }

}
