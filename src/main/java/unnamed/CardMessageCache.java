/*
 * Process-wide in-memory caches for card messages, keyed by strings built from message and account
 * identifiers. getCardBody reads card bodies and, on a miss, loads them from ChatDatabase and
 * stores the result. Text, serialized JSON and read flags are kept in plain put/get maps. Every
 * map is a ConcurrentHashMap, so callers on different threads can share them. Only removeJson
 * takes anything out.
 */
package unnamed;

import android.content.Context;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.internal.common.bean.im.CardMessageBody;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CardMessageCache {
    public static Map<String, CardMessageBody> cardBodies;
    public static Map<String, String> cardTexts;

    private static Map<String, Boolean> readFlags;
    private static Map<String, String> jsonCache;

    static {
        cardBodies = new ConcurrentHashMap<>();
        cardTexts = new ConcurrentHashMap<>();
        jsonCache = new ConcurrentHashMap<>();
        readFlags = new ConcurrentHashMap<>();
    }

    public static void cacheBody(CardMessageBody cardMessageBody) {
        int messageId = cardMessageBody.getId();
        int accountUserId = cardMessageBody.getAccount_user_id();
        // The key has the form messageId-accountUserId, so message 42 for account 7 gives "42-7",
        // the same key getCardBody builds.
        String key = buildKey(messageId, accountUserId);
        cardBodies.put(key, cardMessageBody);
    }

    public static void markFlag(String key) {
        readFlags.put(key, true);
    }

    /**
     * ConcurrentHashMap rejects null values, so a null content throws NullPointerException.
     */
    public static void putText(String messageTag, int accountUserId, int position, String content) {
        String key = buildTripleKey(messageTag, accountUserId, position);
        cardTexts.put(key, content);
    }

    public static void putJson(String messageTag, String accountUserId, String position, @NonNull JSONObject cardMessageBodyJson) {
        String key = buildJsonKey(messageTag, accountUserId, position);
        // The JSON is stored as a string, so later changes to the object do not reach the cache.
        String value = cardMessageBodyJson.toJSONString();
        jsonCache.put(key, value);
    }

    public static String getText(String messageTag, int accountUserId, int position) {
        String key = buildTripleKey(messageTag, accountUserId, position);
        return cardTexts.get(key);
    }

    public static String getJson(String messageTag, String accountUserId, String position) {
        String key = buildJsonKey(messageTag, accountUserId, position);
        return jsonCache.get(key);
    }

    public static CardMessageBody getCardBody(Context context, int messageId, int accountUserId) {
        String key = buildKey(messageId, accountUserId);
        CardMessageBody cardMessageBody = cardBodies.get(key);
        // On a miss the database is queried with both IDs as strings. Only a non-null result is
        // cached, so a message that is not in the database is queried again on every call.
        if (cardMessageBody == null) {
            ChatDatabase chatDatabase = ChatDatabase.getInstance(context);
            cardMessageBody = chatDatabase.loadCardMessage(String.valueOf(messageId), String.valueOf(accountUserId));
            if (cardMessageBody != null) {
                cacheBody(cardMessageBody);
            }
        }

        return cardMessageBody;
    }


    /**
     * Builds the same three-part key as putJson, so the arguments must come in the order putJson
     * received them.
     */
    public static void removeJson(String messageId, String url, String message) {
        String key = buildJsonKey(messageId, url, message);
        jsonCache.remove(key);
    }

    public static boolean isFlagged(String key) {
        Boolean value = readFlags.get(key);
        // A key that was never marked counts as not flagged.
        return value != null && value;
    }

    private static String buildTripleKey(String messageId, int accountUserId, int position) {
        // Joins the parts with hyphens, so tag "abc", account 7 and position 2 give "abc-7-2".
        // buildJsonKey builds the same shape from strings, but its keys go into a separate map.
        return messageId + "-" + accountUserId + "-" + position;
    }

    private static String buildJsonKey(String messageId, String url, String message) {
        return messageId + "-" + url + "-" + message;
    }

    private static String buildKey(int messageId, int accountUserId) {
        return String.valueOf(messageId).concat("-").concat(String.valueOf(accountUserId));
    }

}
