/*
 * Pulls card-message history from the server in one blocking request and applies it to the local
 * chat database. startSync builds the request from the last sequence number and any missing ones.
 * On success it parses the items, merges or inserts them through handleMessages, records
 * conversation metadata through handleConversationMeta and ends in finishSync; each failure after
 * the request goes through failSync. The end paths clear syncing, notify the chat manager's
 * history listener and report to the SyncCallback stored by the latest startSync. The newest card
 * per account and the conversation set stay in the singleton between syncs.
 */
package unnamed;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.ErrorHandler;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.UserIdentity;
import com.welbefen.kit.internal.common.bean.im.CardMessageBody;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationsMetaData;
import com.welbefen.kit.internal.common.bean.im.SimpleConversation;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.core.MXInterface;
import com.welbefen.kit.internal.core.MXMethod;
import com.welbefen.kit.ui.chat.ChatManager;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

public class CardMessageSynchronizer {
    private static CardMessageSynchronizer instance;

    private final String cardMessageInfoKey = "card_message_info";

    /**
     * Receives the outcome of a startSync: onResult gets the metadata's remained flag (or true on
     * a sequence reset) plus the newest card, while onFail signals any failure path.
     */
    public interface SyncCallback {
        void onResult(final boolean hasMore, final CardMessageBody binaryMessage);

        void onFail();
    }

    /**
     * Set true just before the request and back to false by finishSync, failSync or the
     * sequence-reset path.
     */
    public volatile boolean syncing = false;

    /**
     * Guards only lazy creation of the singleton; startSync and the conversation accessors lock on
     * the instance instead.
     */
    private static final Object lock = new Object();

    /**
     * Metadata of the latest response; finishSync reads its remained flag and failed sequence
     * list, so it must reflect the current sync before finishSync runs.
     */
    private ConversationsMetaData metaData;

    /**
     * Conversations whose local copy is missing or older than the server's; every sync appends to
     * it and only clear() empties it.
     */
    private List<SimpleConversation> pendingConversations = new ArrayList();

    private Map<String, List<CardMessageBody>> cardMessageGroups = new HashMap();
    /**
     * Counts startSync calls since the last one with start true; the limit is MAX_SYNC_CALL_TIMES.
     */
    private int syncCallTimes = 0;

    private static final long MIN_SYNC_INTERVAL_MS = 60000;
    private long lastSyncTime = 0;

    /**
     * Newest card per account id, chosen by highest card id; it survives across syncs until
     * clear().
     */
    private HashMap<Integer, CardMessageBody> cardMessages = new HashMap();

    /**
     * Replaced by each startSync that passes the call limit, so failSync and finishSync report to
     * the most recent caller.
     */
    private SyncCallback callback;

    private static final int MAX_SYNC_CALL_TIMES = 5;

    /**
     * Local copies of the conversations named in the last metadata; as a HashSet, equal
     * conversations collapse and getConversations returns them in no set order.
     */
    private HashSet<Conversation> conversations = new HashSet();
    private CardMessageBody getCardMessage(Integer account_id) {
        return cardMessages.get(account_id);
    }

    /**
     * Parses each element with CardMessageParser and drops those it returns null for, so the
     * result can be shorter than the array; an element that is not a JSONObject makes the cast
     * throw ClassCastException.
     */
    private List<CardMessageBody> parseCardMessages(Context context, UserAccount account,
                                                    JSONArray cardJSONArray) {
        List<CardMessageBody> cards = new ArrayList();

        for (final Iterator iterator = cardJSONArray.iterator(); iterator
                .hasNext(); ) {
            final JSONObject cardJO = (JSONObject) iterator.next();

            final CardMessageBody card = CardMessageParser.getInstance().parse(cardJO);

            if (card != null) {
                cards.add(card);
            }
        }
        return cards;
    }

    /**
     * Returns without changing state when the metadata has no conversations or the account has no
     * current identity; otherwise each server conversation is looked up locally under the current
     * identity id.
     */
    private void handleConversationMeta(Context context, UserAccount account) {
        MXLog.log("mxpush",
                "[CardMessageSynchronizer][handleConversationMeta]conversationsMetaData.getFailed_seq is {} ",
                metaData == null ? null : metaData.getFailed_seq());

        if ((metaData == null) || (metaData.getConversations() == null)
                || (metaData.getConversations().isEmpty())) {
            MXLog.log("mxmessage",
                    "[CardMessageSynchronizer][handleConversationMeta] conversationsMetaData is null or empty");
            return;
        }

        if ((account == null) || (account.getCurrentIdentity() == null)) {
            return;
        }

        Conversation localConversation;

        final List<SimpleConversation> conversations = metaData
                .getConversations();

        List<Conversation> locConvs = new ArrayList();
        for (SimpleConversation localConversationMeta : conversations) {

            localConversation = ChatDatabase.getInstance(context)
                    .getConversation(localConversationMeta.getId(),
                            account.getCurrentIdentity().getId());

            if (localConversation != null) {
                locConvs.add(localConversation);
            }

            // A conversation is queued only if the server keeps it, it is not broken up, and the
            // local copy is absent or behind; for example local version 3 against server version 5
            // qualifies, equal versions do not.
            if (((localConversation == null) || (localConversation.getVersion() < localConversationMeta
                    .getVersion()))
                    && (localConversationMeta.isKeep_conv())
                    && (!localConversationMeta.isBroken_up())) {
                pendingConversations.add(localConversationMeta);
            }
        }
        // Replaces the whole set, so conversations the metadata no longer lists drop out; when
        // metadata lacks conversations the method returned earlier and the old set stays.
        setConversations(locConvs);
    }

    /**
     * Works in two passes: first it tracks the highest card id for the account, then it reconciles
     * each card with its stored copy, updating existing rows and batching new ones, before pruning
     * rows and dispatching every received card.
     */
    private void handleMessages(Context context, UserAccount account,
                                List<CardMessageBody> messageBodies) {
        CardMessageBody cardRemote;

        for (CardMessageBody cardLocal : messageBodies) {
            if (cardLocal == null) {
                continue;
            }
            MXLog.log("mxmessage",
                    "[CardMessageSynchronizer][handleMessages] received msg id is {} ",
                    cardLocal.getId());

            if ((account == null) || (account.getCurrentIdentity() == null)) {
                return;
            }

            cardRemote = getCardMessage(account.getAccount_id());
            // Keeps the greater id: if 12 is stored and this batch holds 5, 9 and 7, 12 remains;
            // with nothing stored it ends at 9.
            if (cardRemote == null || cardLocal.getId() > cardRemote.getId()) {
                cardMessages.put(account.getAccount_id(), cardLocal);
            }
        }

        List<String> ids = new ArrayList();

        for (Map.Entry<String, UserIdentity> identityEntry : account
                .getIdentityMap().entrySet()) {
            if (identityEntry == null) {
                continue;
            }
            ids.add(String.valueOf(identityEntry.getValue().getId()));
        }
        // The account's identity ids joined into one string, which handleFiles receives for every
        // card that carries files.
        String userIdEntity_id = StringUtils2.joinWithComma(ids);

        MXLog.log("mxmessage",
                "[CardMessageSynchronizer][handleMessages] [for] complete");

        List<CardMessageBody> needInsertCardMessages = new ArrayList<>();
        boolean exist;

        for (CardMessageBody cardMessageBody : messageBodies) {
            CardMessageBody cardLocal = cardMessageBody;
            cardRemote = ChatDatabase
                    .getInstance(context)
                    .loadCardMessage(String.valueOf(cardLocal.getId()),
                            String.valueOf(cardLocal.getAccount_user_id()));

            // AuthUpdater decides from the stored and received copies whether to leave this card
            // alone; a skipped card is neither written nor file-handled, but still takes part in
            // the pruning and dispatch below.
            if (AuthUpdater.getInstance().shouldSkip(cardRemote, cardLocal)) {
                continue;
            }

            exist = cardRemote != null;

            MXLog.log("mxmessage",
                    "[CardMessageSynchronizer][handleMessages] checkCardMessageId card_id:{}, exist:{}",
                    Integer.valueOf(cardLocal.getId()), Boolean.valueOf(exist));
            if (exist) {
                // AuthUpdater merges the two copies, then the received object is written back and
                // cached, so the state dispatched later is the merged one.
                AuthUpdater.getInstance().merge(cardLocal, cardRemote);

                ChatDatabase.getInstance(context).updateCardMessage(cardLocal,
                        String.valueOf(cardLocal.getAccount_user_id()));

                CardMessageCache.cacheBody(cardLocal);

            } else {
                // New cards are gathered and inserted in one batch after the loop rather than one
                // at a time.
                needInsertCardMessages.add(cardLocal);
            }

            if (!cardLocal.isContainFile()) {
                continue;
            }
            AuthUpdater.getInstance().handleFiles(context, userIdEntity_id, cardLocal);
        }

        MXLog.log("mxmessage",
                "[CardMessageSynchronizer][handleMessages] needInsertCardMessages.size:{}",
                needInsertCardMessages.size());

        ChatDatabase.getInstance(context).insertCardMessages(
                needInsertCardMessages, account.getAccount_id(), true);
        // Runs after the insert and receives the full received list, including skipped cards.
        ChatDatabase.getInstance(context).deleteMissingCardMessages(
                account.getAccount_id(), messageBodies);

        // Dispatch comes last, after the database holds this batch.
        MessageDispatcher3.getInstance().dispatch(context, messageBodies);
    }

    /**
     * Fails instead if no user is logged in; otherwise clears syncing, notifies the listener,
     * prunes messages by the metadata's failed sequence list and reports hasMore from its remained
     * flag, which stays false without metadata.
     */
    private void finishSync(Context context,
                            CardMessageBody card_message) {
        UserAccount user = MXCacheManager.getInstance().getCurrentUser();
        if (user == null) {
            failSync("currentUser is null");
            return;
        }

        ChatManager.OnHistoryMessageSyncListener listener = MXUIEngine
                .getInstance().getChatManager()
                .getHistoryMessageSyncListener();
        boolean hasMore = false;

        this.syncing = false;
        if (listener != null) {
            listener.onSyncComplete();
        }

        if (this.metaData != null) {
            ChatDatabase.getInstance(context).deleteMissingMessages2(
                    user.getAccount_id(), this.metaData.getFailed_seq());
            hasMore = metaData.isRemained();
        }
        callback.onResult(hasMore, card_message);
    }

    /**
     * Clears syncing and notifies the history listener before logging and calling onFail on the
     * stored callback, which startSync must have set first.
     */
    private void failSync(String error) {
        ChatManager.OnHistoryMessageSyncListener listener = MXUIEngine
                .getInstance().getChatManager()
                .getHistoryMessageSyncListener();
        this.syncing = false;
        if (listener != null) {
            listener.onSyncComplete();
        }
        MXLog.log("mxmessage",
                "[CardMessageSynchronizer][fromlastseen] from last seen fail ");
        MXLog.log("mxmessage",
                "[CardMessageSynchronizer][fromlastseen] error of from last seen is {}",
                error);
        callback.onFail();
    }

    /**
     * Creates the single instance on first call under lock; the field is returned after the lock
     * is released.
     */
    public static CardMessageSynchronizer getInstance() {
        synchronized (lock) {
            if (instance == null) {
                instance = new CardMessageSynchronizer();
            }
        }
        return instance;
    }

    /**
     * Resets the newest-card map, pending conversations and last sync time; the call counter and
     * conversation set are kept.
     */
    public void clear() {
        pendingConversations.clear();
        cardMessages.clear();
        lastSyncTime = 0;
    }

    /**
     * Runs the whole sync on the calling thread, since the request is built with setSync(true),
     * and holds the instance lock throughout, so concurrent calls wait for each other.
     */
    public synchronized void startSync(final Context context, int last_seq,
                                       List<Integer> missing_seq, boolean start, SyncCallback syncCallback) {
        MXLog.log("mxmessage",
                "[CardMessageSynchronizer][startSync] from last seen start...");

        // start true begins a new series of calls by resetting the counter and the last sync time.
        if (start) {
            this.syncCallTimes = 0;
            this.lastSyncTime = 0;
        }

        this.syncCallTimes++;
        // The sixth call since the last start returns here without setting callback or syncing, so
        // the caller receives no outcome.
        if (this.syncCallTimes > MAX_SYNC_CALL_TIMES) {
            MXLog.log("mxmessage",
                    "[CardMessageSynchronizer][startSync] syncCallTimes is {} and return!!!",
                    Integer.valueOf(this.syncCallTimes));
            return;
        }

        final long current = System.currentTimeMillis();

        long interval = current - this.lastSyncTime;

        if ((start) && (this.lastSyncTime != 0) && (interval <= MIN_SYNC_INTERVAL_MS)) {
            MXLog.log("mxmessage",
                    "[CardMessageSynchronizer][startSync] sync  interval is {} and return!!!",
                    Long.valueOf(interval));
            return;
        }

        // Recorded before the request, so a failed attempt still counts as the last sync.
        this.lastSyncTime = current;
        callback = syncCallback;

        final RequestBuilder2 builder = new RequestBuilder2();
        builder.setMethod(MXMethod.POST);
        final List<NameValuePair> queryParams = new ArrayList<>();
        JSONObject body = new JSONObject();
        JSONObject cardMessageObject = new JSONObject();
        cardMessageObject.put("last_seq", last_seq);

        MXLog.log("mxmessage",
                "[CardMessageSynchronizer][startSync] lastSeq is {}", last_seq);

        // Missing sequence numbers are sent as one comma-separated string; the trailing comma is
        // trimmed, so [4, 7] becomes "4,7".
        if ((missing_seq != null) && (missing_seq.size() > 0)) {
            StringBuffer stringBuffer = new StringBuffer();
            for (int i : missing_seq) {
                stringBuffer.append(i + ",");
            }

            if (stringBuffer.length() > 0) {
                stringBuffer = stringBuffer.deleteCharAt(stringBuffer.length() - 1);
            }
            MXLog.log("mxmessage",
                    "[CardMessageSynchronizer][startSync] missingSeqList is {}",
                    stringBuffer.toString());

            MXLog.log("mxpush",
                    "[CardMessageSynchronizer][startSync]  missingSeqList is {}", stringBuffer.toString());

            cardMessageObject.put("missing_seq", stringBuffer.toString());
        }
        JSONObject cardMsgObject = new JSONObject();
        cardMsgObject.put("card_message_info", cardMessageObject);
        // The body ends up as
        // {"req_param":{"card_message_info":{"last_seq":...,"missing_seq":"4,7"}}}, with
        // missing_seq present only when the list is non-empty.
        body.put("req_param", cardMsgObject);
        builder.setContentType("application/json");
        builder.setBody(body.toString());
        builder.setHeaders(null);
        builder.setFiles(null);
        builder.setParams(queryParams);

        builder.setSync(true);
        builder.setInterface(MXInterface.CARD_MESSAGE_HISTORY);

        final boolean cardNull = true;
        this.syncing = true;

        Object result = null;

        ChatManager.OnHistoryMessageSyncListener cardListener = MXUIEngine
                .getInstance()
                .getChatManager()
                .getHistoryMessageSyncListener();
        if (cardListener != null) {
            cardListener.onSyncStart();
        }

        try {
            final MXHttpClient client = new MXHttpClient();
            result = client.request2(context, builder);

        } catch (Exception e) {
            // Exceptions become an MXError through ErrorHandler and keep the builder's silent
            // flag, so they take the same failure path as an error result.
            result = ErrorHandler.handleException(context, builder, e);
            ((MXError) result).setSilent(builder.isSilent());
        }

        Object object;
        // A null result is treated as a server error with code -1000 and a localized message built
        // from that code.
        if (result == null) {
            object = new MXError();
            ((MXError) object).setErrorCode(-1000);
            ((MXError) object).setMessage(context.getString(
                    R.string.mx_error_server,
                    new Object[]{((MXError) object).getErrorCode() + ""}));
            result = object;
        }

        if ((result instanceof MXError)) {
            MXLog.log("mxmessage",
                    "[CardMessageSynchronizer][startSync] from last seen fail");
            String msg = ((MXError) result).getMessage();
            failSync(msg);
            return;
        }
        MXLog.log("mxmessage",
                "[CardMessageSynchronizer][startSync]  from last seen success");

        // The current user is read again after the request and must have a current identity; its
        // account id keys the database calls and the newest-card map.
        object = MXCacheManager.getInstance().getCurrentUser();
        if (object == null) {
            failSync("currentUser is null!");
            return;
        }

        if (((UserAccount) object).getCurrentIdentity() == null) {
            failSync("CurrentIdentity is null!");
            return;
        }

        final JSONObject resultJO = (JSONObject) result;
        Object metaObject;

        // Without card_message_info in the response the sync fails.
        if (!resultJO.containsKey(cardMessageInfoKey)) {
            failSync("card_message_info result is null!");
            return;
        }

        final JSONObject card_message_infoJO = resultJO
                .getJSONObject(cardMessageInfoKey);

        // metaData is assigned only here; a missing or unparsable "meta" leaves it null.
        metaData = null;
        try {
            metaObject = card_message_infoJO.get("meta");
            metaData = JSON.parseObject(metaObject.toString(),
                    ConversationsMetaData.class);
        } catch (Exception e) {
            MXLog.log("mxmessage",
                    "[CardMessageSynchronizer][startSync]  parse ConversationsMetaData error!!");
        }

        // A sequence reset stores 0 and 0 as the last card message info for the account, reports
        // hasMore true with no card and skips the items; the callback runs before syncing is
        // cleared.
        if (metaData != null && metaData.isReset_seq()) {
            MXLog.log("mxmessage",
                    "[CardMessageSynchronizer][startSync] reset seq");
            MXPreferenceEngine.getInstance(context).saveLastCardMessageInfo(0,
                    0, ((UserAccount) object).getAccount_id());
            callback.onResult(cardNull, null);
            syncing = false;
            if (cardListener != null) {
                // 通知其他的地方回调
                cardListener.onSyncComplete();
            }
            return;
        }

        final JSONArray card_messagesJA = (JSONArray) card_message_infoJO
                .get("items");
        // An empty or absent item list still counts as success: finishSync reports with a null
        // card.
        if ((card_messagesJA == null) || (card_messagesJA.isEmpty())) {
            MXLog.log("mxmessage",
                    "[CardMessageSynchronizer][startSync]  received valid messages is empty");

            finishSync(context, null);
            return;
        }
        final List<CardMessageBody> parsedCards = parseCardMessages(context,
                (UserAccount) object, card_messagesJA);

        final int length = parsedCards.size();

        MXLog.log("mxmessage",
                "[CardMessageSynchronizer][startSync]  received valid card_messages size is {}",
                Integer.valueOf(length));

        CardMessageBody finishCard;

        // Messages are applied before conversation metadata; both rely on the user checks above.
        handleMessages(context, (UserAccount) object, parsedCards);

        handleConversationMeta(context, (UserAccount) object);

        if (metaData != null) {
            MXLog.log("mxmessage",
                    "[CardMessageSynchronizer][startSync]  receive  Failed_seq {}",
                    metaData.getFailed_seq());

            ChatDatabase.getInstance(context).deleteMissingMessages2(
                    ((UserAccount) object).getAccount_id(),
                    metaData.getFailed_seq());
        }

        // The card passed on is the newest kept for the account across syncs, not necessarily one
        // from this response.
        finishCard = getCardMessage(((UserAccount) object).getAccount_id());
        finishSync(context, finishCard);

        cardMessageGroups.clear();
    }

    /**
     * Replaces the set contents under the instance lock; the given list itself is not kept.
     */
    public synchronized void setConversations(List<Conversation> coversationlist) {
        this.conversations.clear();
        this.conversations.addAll(coversationlist);
    }

    public synchronized void clearConversations() {
        this.conversations.clear();
    }

    /**
     * Returns a fresh list, so callers can change it without affecting the set.
     */
    public synchronized List<Conversation> getConversations() {
        List<Conversation> result = new ArrayList<>();
        result.addAll(conversations);
        return result;
    }

}
