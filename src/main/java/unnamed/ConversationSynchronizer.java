/*
 * Pulls one page of missed messages in a synchronous POST and stores each message. For each page
 * it also records which conversations got messages and how many each got; callers read these
 * through getCachedConversations and getSyncMessageNumber. startSync, reset and the accessors are
 * synchronized on the instance, so this bookkeeping is not read half-done, and historySyncing is
 * volatile for readers outside the lock. Each early return and the normal end clear
 * historySyncing, announce completion and then call the SyncListener once.
 */
package unnamed;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXConstants;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.ErrorHandler;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.bean.im.ConversationsMetaData;
import com.welbefen.kit.internal.common.bean.im.UploadLogCommands;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.core.MXInterface;
import com.welbefen.kit.internal.core.MXMethod;
import com.welbefen.kit.ui.chat.ChatManager;
import com.welbefen.kit.ui.chat.internal.ChatController;
import com.welbefen.kit.helper.ThreadHelper;
import com.welbefen.kit.utils.logutils.LogUploader;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Pulls the chat messages missed since the last one received (POST from_last_seen with the last
 * seq, the last message id and the missing seqs), stores them, and remembers the conversations
 * they belong to and how many messages each got. The answer's "meta" says whether more remain
 * and which seqs failed; a reset starts the seqs again from zero. Same request and answer shape as
 * CardMessageSynchronizer's, under "messages_info".
 */
public class ConversationSynchronizer {

    /** Hears the end of one page: whether more remain, and the newest message stored. */
    public interface SyncListener {
        /**
         * hasMore is true when the server's meta says more remain. It is also true after a seq
         * reset, when lastMessage is null.
         */
        void onResult(boolean hasMore, ConversationMessage lastMessage);

        /**
         * Called when the request errs, when there is no current identity, or when the answer
         * lacks messages_info.
         */
        void onFail();
    }

    private static final String INFO_KEY = "messages_info";
    /**
     * Guards only the creation of the singleton; the instance methods lock on the instance itself.
     */
    private static final Object LOCK = new Object();
    private static ConversationSynchronizer instance;

    /** True while a page is being pulled. */
    public volatile boolean historySyncing = false;

    /**
     * An insertion-ordered set of the conversations touched since the last clear. Whether one
     * conversation appears twice depends on Conversation's equals.
     */
    private final Set<Conversation> cachedConversations = new LinkedHashSet<>();
    /**
     * Maps each conversation id to its number of synced messages. Counts add up across pages until
     * reset or removeSyncMessageNumber.
     */
    private final Map<Integer, Integer> syncMessageNumbers = new HashMap<>();

    private ConversationSynchronizer() {
    }

    public static ConversationSynchronizer getInstance() {
        synchronized (LOCK) {
            if (instance == null) {
                instance = new ConversationSynchronizer();
            }
            return instance;
        }
    }

    /** Forgets the conversations and counts gathered, e.g. at logout. */
    public synchronized void reset() {
        cachedConversations.clear();
        syncMessageNumbers.clear();
        historySyncing = false;
    }

    public synchronized List<Conversation> getCachedConversations() {
        // Returns a copy, so callers can iterate while a sync adds entries.
        return new ArrayList<>(cachedConversations);
    }

    public synchronized void clearCachedConversations() {
        cachedConversations.clear();
    }

    /** The number of messages synced for the conversation, 0 when none. */
    public synchronized int getSyncMessageNumber(int conversationId) {
        Integer number = syncMessageNumbers.get(conversationId);
        return number == null ? 0 : number;
    }

    public synchronized void removeSyncMessageNumber(int conversationId) {
        syncMessageNumbers.remove(conversationId);
    }

    /**
     * Tells the chat manager's history sync listener, if one is set, that a sync started or
     * completed.
     */
    private void notifySync(boolean start) {
        ChatManager.OnHistoryMessageSyncListener listener = MXUIEngine.getInstance().getChatManager()
                .getHistoryMessageSyncListener();
        if (listener != null) {
            if (start) {
                listener.onSyncStart();
            } else {
                listener.onSyncComplete();
            }
        }
    }

    /**
     * Clears the flag and announces completion before calling the listener, so its callback
     * already sees the sync as over.
     */
    private void fail(SyncListener listener, String reason) {
        historySyncing = false;
        notifySync(false);
        MXLog.log("mxmessage", "[ConversationSynchronizer][startSync] fail {}", reason);
        listener.onFail();
    }

    /** Runs the request on the calling thread, which must not be the main one. */
    public synchronized void startSync(Context context, int messageId, int lastSeq, List<Integer> missingSeqs,
                                       boolean isLastSyncMsg, SyncListener listener) {
        JSONObject info = new JSONObject();
        info.put("last_seq", lastSeq);
        info.put("message_id", messageId);
        // missing_seq is one comma-joined string, e.g. [5, 7, 9] becomes "5,7,9". With no missing
        // seqs the key is left out.
        if (missingSeqs != null && !missingSeqs.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            for (Integer seq : missingSeqs) {
                if (sb.length() > 0) {
                    sb.append(',');
                }
                sb.append(seq);
            }
            info.put("missing_seq", sb.toString());
        }
        JSONObject param = new JSONObject();
        param.put(INFO_KEY, info);
        JSONObject body = new JSONObject();
        body.put("req_param", param);

        // A synchronous JSON POST to the conversation message sync interface; the body carries
        // everything and the param list is empty.
        RequestBuilder2 builder = new RequestBuilder2();
        builder.setMethod(MXMethod.POST);
        builder.setContentType("application/json");
        builder.setBody(body.toString());
        builder.setHeaders(null);
        builder.setFiles(null);
        builder.setParams(new ArrayList<>());
        builder.setSync(true);
        builder.setInterface(MXInterface.CONVERSATION_MESSAGE_SYNC);

        // The sync is marked and announced only once the request is built, just before it is sent.
        historySyncing = true;
        notifySync(true);
        Object result;
        try {
            result = new MXHttpClient().request2(context, builder);
        } catch (Exception e) {
            // A thrown request is turned into a result by ErrorHandler, and that result is checked
            // like any other.
            result = ErrorHandler.handleException(context, builder, e);
        }
        // A null result is treated as server error -1000, so it fails through the MXError branch
        // below.
        if (result == null) {
            MXError error = new MXError();
            error.setErrorCode(-1000);
            error.setMessage(context.getString(R.string.mx_error_server, "-1000"));
            result = error;
        }
        if (result instanceof MXError) {
            fail(listener, ((MXError) result).getMessage());
            return;
        }
        // Checked before the answer is read, because each message is stored under the current
        // identity and the last message info under the account.
        UserAccount account = MXCacheManager.getInstance().getCurrentUser();
        if (account == null || account.getCurrentIdentity() == null) {
            fail(listener, "no current identity");
            return;
        }
        if (!(result instanceof JSONObject) || !((JSONObject) result).containsKey(INFO_KEY)) {
            fail(listener, INFO_KEY + " missing");
            return;
        }
        JSONObject infoJO = ((JSONObject) result).getJSONObject(INFO_KEY);
        ConversationsMetaData meta = null;
        // An unreadable meta is logged and treated as absent. Then there is no log upload, no time
        // offset, no reset and no failed seq cleanup, and hasMore stays false.
        if (infoJO.get("meta") != null) {
            try {
                meta = JSON.parseObject(infoJO.get("meta").toString(), ConversationsMetaData.class);
            } catch (Exception e) {
                MXLog.log("mxmessage", "[ConversationSynchronizer][startSync] meta unreadable");
            }
        }
        // The server asks for the client's logs through the sync's meta.
        if (meta != null && meta.getLogCommands() != null) {
            UploadLogCommands logCommands = meta.getLogCommands();
            // The upload runs on a worker thread, so it does not hold up this sync.
            ThreadHelper.runOnWorker(() -> LogUploader.uploadLogAuto(context, logCommands));
        }
        if (meta != null && meta.getServer_time() != null) {
            // How far the server's clock (ms) is ahead of this device's, in seconds, as the chat reads it.
            MXAPI.saveObj(MXConstants.MXSharePreferenceKey.MXKIT_SYNC_SERVER_TIME,
                    (int) (Long.parseLong(meta.getServer_time()) / 1000 - System.currentTimeMillis() / 1000));
        }
        // A reset saves 0 as the last message id and seq and reports more to come with no message.
        // Any items in this answer are not stored.
        if (meta != null && meta.isReset_seq()) {
            MXPreferenceEngine.getInstance(context).saveConversationLastMessageInfo(0, 0, account.getAccount_id());
            historySyncing = false;
            notifySync(false);
            listener.onResult(true, null);
            return;
        }

        ConversationMessage lastMessage = null;
        Set<Integer> unknownConversationIds = new LinkedHashSet<>();
        JSONArray items = infoJO.getJSONArray("items");
        if (items != null) {
            ChatDatabase database = ChatDatabase.getInstance(context);
            int identityId = account.getCurrentIdentity().getId();
            for (int i = 0; i < items.size(); i++) {
                JSONObject item = items.getJSONObject(i);
                if (item == null) {
                    continue;
                }
                // Items that are null or do not parse are skipped and are not counted.
                ConversationMessage message = new ConversationParser().parseMessage(item, false);
                if (message == null) {
                    continue;
                }
                // The message is tagged with the current identity before it is inserted.
                message.setCurrent_user_id(identityId);
                database.insertMessage(message);
                // A file message is listed among the chat's files, as a pushed one is.
                try {
                    // A failure here is only logged; the message is still counted and its
                    // conversation recorded.
                    ChatController.getInstance().handleFileMessage(context, message);
                } catch (Exception e) {
                    MXLog.e("mx_app_warning", e);
                }
                int conversationId = message.getConversation_id();
                // For example, 2 messages on this page for a conversation that already had 3 make
                // 5.
                syncMessageNumbers.put(conversationId, getSyncMessageNumber(conversationId) + 1);
                Conversation conversation = database.getConversation(conversationId, identityId);
                if (conversation != null) {
                    cachedConversations.add(conversation);
                } else {
                    // Conversations the database does not hold are gathered by id, so one request
                    // after the loop fetches them all.
                    unknownConversationIds.add(conversationId);
                }
                // lastMessage is the message with the highest message id, not the last one in
                // items.
                if (lastMessage == null || message.getMessage_id() > lastMessage.getMessage_id()) {
                    lastMessage = message;
                }
            }
        }
        // Conversations this device does not hold yet are fetched by id and stored.
        if (!unknownConversationIds.isEmpty()) {
            // The unknown ids are joined with commas into a single request.
            for (Conversation conversation : ChatController.getInstance().requestConversationList(context,
                    StringUtils2.joinWithComma(new ArrayList<>(unknownConversationIds)))) {
                ChatDatabase.getInstance(context).syncConversation(conversation, true);
                // Its members missing from the person cache are fetched, as a conversation's info does.
                ConversationService.syncCachePersons(context, conversation, null, true, null);
                cachedConversations.add(conversation);
            }
        }
        // When no message was stored, the saved last message info is left as it was.
        if (lastMessage != null) {
            MXPreferenceEngine.getInstance(context).saveConversationLastMessageInfo(lastMessage.getMessage_id(),
                    lastMessage.getSeq(), account.getAccount_id());
        }
        boolean hasMore = false;
        if (meta != null) {
            // meta's failed seqs go to deleteMissingMessages2 for this account. Without meta,
            // hasMore stays false.
            ChatDatabase.getInstance(context).deleteMissingMessages2(account.getAccount_id(), meta.getFailed_seq());
            hasMore = meta.isRemained();
        }
        // The normal end clears the flag and announces completion before the result, as fail does.
        historySyncing = false;
        notifySync(false);
        listener.onResult(hasMore, lastMessage);
    }
}
