/*
 * Incoming cards, whether from a single message, from card_msg_info references of a composite
 * message or from auth updates, all reach saveCard. saveCard fills a missing owner id, drops
 * versions older than the stored copy, merges with that copy, writes the result to ChatDatabase
 * and CardMessageCache, refreshes file messages and dispatches the card. updateAuth edits a stored
 * card's content directly, with no version check and no dispatch. The two view-state maps share no
 * data with the card path, and remove clears a key from both.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.card.plugin.MXCloudDocPlugin;
import com.welbefen.kit.internal.common.bean.TypeWriteState;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.im.CardMessageBody;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.ui.chat.internal.ChatController;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Process-wide keeper of card state: stores received and changed cards (database, cache, file
 * records, listeners), keeps the dynamic auth of cloud-doc cards, and holds the per-view UI
 * state of card views (typewriter progress, expanded flags) under string keys.
 */
public class AuthUpdater {
    /**
     * Created on the first getInstance call; the method is synchronized, so concurrent first calls
     * get the same object.
     */
    private static AuthUpdater instance;

    /**
     * Keys are chosen by the card views; ConcurrentHashMap rejects null keys and values, so
     * putState with a null state throws.
     */
    private final Map<String, TypeWriteState> typeWriteStates = new ConcurrentHashMap<>();
    /**
     * A key that is absent reads as collapsed through isExpanded.
     */
    private final Map<String, Boolean> expandStates = new ConcurrentHashMap<>();

    public static synchronized AuthUpdater getInstance() {
        if (instance == null) {
            instance = new AuthUpdater();
        }
        return instance;
    }

    // ---- cards ----

    public void handleCardMessage(Context context, CardMessageBody card) {
        saveCard(context, card);
    }

    public void handleCardMessage(Context context, ConversationMessage message, JSONObject cardJson) {
        // A JSON object the parser cannot turn into a card gives null, and the message is then
        // ignored.
        CardMessageBody card = CardMessageParser.getInstance().parse(cardJson);
        if (card == null) {
            return;
        }
        // An owner id of 0 means none is set; the message's current user is used before saveCard
        // falls back to the current identity.
        if (card.getAccount_user_id() == 0) {
            card.setAccount_user_id(message.getCurrent_user_id());
        }
        saveCard(context, card);
    }

    /**
     * The cards of a composite message stand in its references as card_msg_info objects.
     */
    public void handleCompositeMessage(Context context, ConversationMessage message) {
        if (TextUtils.isEmpty(message.getReferences())) {
            return;
        }
        // Entries of any other type, or entries that are not objects, are skipped, so a composite
        // message without cards changes nothing.
        JSONArray references = JSON.parseArray(message.getReferences());
        for (int i = 0; i < references.size(); i++) {
            JSONObject reference = references.getJSONObject(i);
            if (reference != null && TextUtils.equals("card_msg_info", reference.getString("type"))) {
                handleCardMessage(context, message, reference);
            }
        }
    }

    public void updateCardAuth(Context context, ConversationMessage message, JSONObject cardJson) {
        // A null card JSON is ignored; otherwise this behaves like handleCardMessage.
        if (cardJson != null) {
            handleCardMessage(context, message, cardJson);
        }
    }

    public void updateCompositeAuth(Context context, ConversationMessage message) {
        handleCompositeMessage(context, message);
    }

    public void updateCardBody(Context context, CardMessageBody card) {
        saveCard(context, card);
    }

    public void notifyFailure(Context context) {
        WBSysUtils.toast(context, context.getString(R.string.mx_error_server), Toast.LENGTH_SHORT);
    }

    public boolean compareCardBody(CardMessageBody oldCard, CardMessageBody newCard) {
        if (oldCard == null || newCard == null) {
            // Two nulls count as equal, and a single null counts as different.
            return oldCard == newCard;
        }
        // Meta, actions and delay-update JSON are not compared, so cards that differ only there
        // compare equal.
        return oldCard.getId() == newCard.getId()
                && oldCard.getVersion() == newCard.getVersion()
                && TextUtils.equals(oldCard.getStatus(), newCard.getStatus())
                && TextUtils.equals(oldCard.getClicked_button_id(), newCard.getClicked_button_id())
                && TextUtils.equals(oldCard.getContentJson(), newCard.getContentJson())
                && TextUtils.equals(oldCard.getButtonJson(), newCard.getButtonJson());
    }

    /**
     * A received card older than the stored one is dropped.
     */
    public boolean shouldSkip(CardMessageBody stored, CardMessageBody received) {
        // Only a strictly older version is dropped. With stored version 3, a received version 2 is
        // skipped, while a received version 3 or 4 is saved and overwrites the stored copy.
        return received == null || (stored != null && stored.getVersion() > received.getVersion());
    }

    /**
     * Parts the received card lacks are taken from the stored one.
     */
    public void merge(CardMessageBody received, CardMessageBody stored) {
        // A seq of -1 marks the value as missing in the received card.
        if (received.getSeq() == -1) {
            received.setSeq(stored.getSeq());
        }
        if (TextUtils.isEmpty(received.getContentJson())) {
            received.setContentJson(stored.getContentJson());
        }
        if (TextUtils.isEmpty(received.getButtonJson())) {
            received.setButtonJson(stored.getButtonJson());
        }
        if (TextUtils.isEmpty(received.getMetaJson())) {
            received.setMetaJson(stored.getMetaJson());
        }
        if (TextUtils.isEmpty(received.getActionsJson())) {
            received.setActionsJson(stored.getActionsJson());
        }
        if (TextUtils.isEmpty(received.getDelayUpdateJson())) {
            received.setDelayUpdateJson(stored.getDelayUpdateJson());
        }
        // This runs after every field is filled, so the parser sees the merged JSON.
        CardMessageParser.getInstance().resolveCardBody(null, received);
    }

    /**
     * Refreshes the file records of the messages that carry the card, for each identity id of the
     * comma-separated list.
     */
    public void handleFiles(Context context, String identityIds, CardMessageBody card) {
        if (TextUtils.isEmpty(identityIds)) {
            return;
        }
        // With "12,x,,34", only 12 and 34 are used. "x" fails the digit check, and the empty
        // segment passes isDigitsOnly, which is why the isEmpty check is needed.
        for (String identityId : identityIds.split(",")) {
            if (!TextUtils.isDigitsOnly(identityId) || identityId.isEmpty()) {
                continue;
            }
            // The card id is passed as a string, and the identity is passed as an int.
            List<ConversationMessage> messages = ChatDatabase.getInstance(context)
                    .listCardMessages(String.valueOf(card.getId()), Integer.parseInt(identityId));
            for (ConversationMessage message : messages) {
                ChatController.getInstance().handleFileMessage(context, message);
            }
        }
    }

    /**
     * Keeps a cloud-doc card's dynamic auth in its plugin contents (localCacheData), so the card
     * shows it without asking again.
     */
    public void updateAuth(Context context, long authVersion, MXCloudDocPlugin.DynamicAuth dynamicAuth, String cardId, int accountId) {
        // The same guard as in handleFiles: the id must be non-empty and contain only digits
        // before parseInt.
        if (!TextUtils.isDigitsOnly(cardId) || TextUtils.isEmpty(cardId)) {
            return;
        }
        // The card comes from the cache layer, so an unknown card or a card without content ends
        // the update with no change.
        CardMessageBody card = CardMessageCache.getCardBody(context, Integer.parseInt(cardId), accountId);
        if (card == null || TextUtils.isEmpty(card.getContentJson())) {
            return;
        }
        JSONObject content = JSON.parseObject(card.getContentJson());
        JSONObject plugin = content.getJSONObject("plugin_body");
        // The content must have the shape plugin_body.contents; any other shape leaves the card
        // unchanged.
        JSONObject contents = plugin == null ? null : plugin.getJSONObject("contents");
        if (contents == null) {
            return;
        }
        MXCloudDocPlugin.LocalCacheData cacheData = new MXCloudDocPlugin.LocalCacheData();
        cacheData.setAuth_version(authVersion);
        cacheData.setDynamicAuth(dynamicAuth);
        cacheData.setRequestAuth(false);
        // contents is edited in place, and the following puts re-attach each level before the
        // content is serialized again.
        contents.put("localCacheData", JSON.toJSON(cacheData));
        plugin.put("contents", contents);
        content.put("plugin_body", plugin);
        card.setContentJson(content.toJSONString());
        // The card is resolved, then written to the database, then cached, so the cache holds what
        // was stored.
        CardMessageParser.getInstance().resolveCardBody(context, card);
        ChatDatabase.getInstance(context).updateCardMessageContent(card);
        CardMessageCache.cacheBody(card);
    }

    private void saveCard(Context context, CardMessageBody card) {
        if (card == null) {
            return;
        }
        // When no current user or identity exists, the owner stays 0, and the lookup below uses
        // "0".
        if (card.getAccount_user_id() == 0) {
            UserAccount user = MXCacheManager.getInstance().getCurrentUser();
            if (user != null && user.getCurrentIdentity() != null) {
                card.setAccount_user_id(user.getCurrentIdentity().getId());
            }
        }
        String userId = String.valueOf(card.getAccount_user_id());
        ChatDatabase db = ChatDatabase.getInstance(context);
        CardMessageBody stored = db.loadCardMessage(String.valueOf(card.getId()), userId);
        // When shouldSkip is true, nothing is written, cached or dispatched.
        if (shouldSkip(stored, card)) {
            return;
        }
        if (stored != null) {
            // Merging happens before the update, so fields missing from the received card keep
            // their stored values instead of being blanked.
            merge(card, stored);
            db.updateCardMessage(card, userId);
        } else {
            db.insertCardMessage(card);
        }
        CardMessageCache.cacheBody(card);
        if (card.isContainFile()) {
            // Only the card's own owner id is passed, so handleFiles processes exactly one
            // identity here.
            handleFiles(context, userId, card);
        }
        List<CardMessageBody> cards = new ArrayList<>();
        cards.add(card);
        // Dispatch comes after storage and caching, so listeners read the saved state.
        MessageDispatcher3.getInstance().dispatch(context, cards);
    }

    // ---- view state ----

    public boolean hasState(String key) {
        // Only the typewriter map is checked; the expanded flags are not.
        return typeWriteStates.containsKey(key);
    }

    public TypeWriteState getState(String key) {
        return typeWriteStates.get(key);
    }

    public void putState(String key, TypeWriteState state) {
        typeWriteStates.put(key, state);
    }

    public void removeState(String key) {
        typeWriteStates.remove(key);
    }

    public void saveExpandState(String key, boolean expanded) {
        // saveExpandState and setExpanded write the same map in the same way.
        expandStates.put(key, expanded);
    }

    public void setExpanded(String key, boolean expanded) {
        expandStates.put(key, expanded);
    }

    public boolean isExpanded(String key) {
        Boolean expanded = expandStates.get(key);
        // An absent key gives false.
        return expanded != null && expanded;
    }

    public void remove(String key) {
        typeWriteStates.remove(key);
        expandStates.remove(key);
    }
}
