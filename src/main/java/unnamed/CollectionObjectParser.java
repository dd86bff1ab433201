/*
 * Converts one JSON object describing a saved collection item into a CollectionObject bean. Each
 * known key is copied only when the object contains it, so a missing key leaves the bean's default
 * in place. The nested "graph" and "card_msg_info" objects are decoded into their own beans, and
 * errors there are caught so the other fields still come through. For card and composite message
 * types, the whole object is also passed through ConversationParser, and the resulting
 * ConversationMessage is attached.
 */
package unnamed;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.internal.common.bean.CollectionObject;
import com.welbefen.kit.internal.common.bean.im.CardMessageBody;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.im.bean.MXChatMessageGraphRuby;
import com.welbefen.kit.utils.logutils.MXLog;

import org.apache.commons.text.StringEscapeUtils;

public class CollectionObjectParser {

    public CollectionObjectParser() {

    }

    /**
     * Returns null only for null input; any other object, even an empty one, yields a new bean
     * with whatever keys it carries.
     */
    public CollectionObject parseCollection(JSONObject collectionObject) {
        if (collectionObject == null) {
            return null;
        }
        // Stays null when "message_type" is absent, and TextUtils.equals(null, ...) is false, so
        // no conversation message is built for such items.
        String messageType = null;
        CollectionObject collection = new CollectionObject();
        if (collectionObject.containsKey("id")) {
            // fastjson's getIntValue gives 0 for a present but null value, so {"id": null} sets id
            // to 0.
            collection.setId(collectionObject.getIntValue("id"));
        }
        if (collectionObject.containsKey("message_id")) {
            collection.setMessage_id(collectionObject.getIntValue("message_id"));
        }
        if (collectionObject.containsKey("message_type")) {
            messageType = collectionObject.getString("message_type");
            collection.setMessage_type(messageType);
        }
        if (collectionObject.containsKey("title")) {
            collection.setTitle(collectionObject.getString("title"));
        }
        if (collectionObject.containsKey("url")) {
            collection.setUrl(collectionObject.getString("url"));
        }
        if (collectionObject.containsKey("app_url")) {
            collection.setApp_url(collectionObject.getString("app_url"));
        }
        if (collectionObject.containsKey("sender_id")) {
            collection.setSender_id(collectionObject.getIntValue("sender_id"));
        }
        if (collectionObject.containsKey("created_at")) {
            // The timestamp is stored after reformatting through DateUtils2, not as the raw server
            // string.
            collection.setCreated_at(DateUtils2.reformatIsoString(collectionObject.getString("created_at"), null));
        }
        if (collectionObject.containsKey("file_id")) {
            collection.setFile_id(collectionObject.getIntValue("file_id"));
        }
        if (collectionObject.containsKey("download_url")) {
            collection.setDownload_url(collectionObject.getString("download_url"));
        }
        if (collectionObject.containsKey("thumbnail_url")) {
            collection.setThumbnail_url(collectionObject.getString("thumbnail_url"));
        }
        if (collectionObject.containsKey("owa_url")) {
            collection.setOwa_url(collectionObject.getString("owa_url"));
        }
        if (collectionObject.containsKey("file_name")) {
            collection.setFile_name(collectionObject.getString("file_name"));
        }
        if (collectionObject.containsKey("duration")) {
            try {
                // Rounds fractional values up: 12.2 becomes 13, while 12.0 stays 12. A null or
                // non-numeric value throws here, either on unboxing or while converting, and the
                // catch below sets 0.
                int duration = (int) Math.ceil(collectionObject.getDouble("duration"));
                collection.setDuration(duration);
            } catch (Exception e) {
                collection.setDuration(0);
                MXLog.e("mx_app_warning", e);
            }
        }
        if (collectionObject.containsKey("file_size")) {
            // Read as a long so that sizes above the int range are kept.
            collection.setFile_size(collectionObject.getLongValue("file_size"));
        }

        if (collectionObject.containsKey("app_type")) {
            collection.setApp_type(collectionObject.getString("app_type"));
        }
        if (collectionObject.containsKey("content_type")) {
            collection.setContent_type(collectionObject.getString("content_type"));
        }
        if (collectionObject.containsKey("conversation_id")) {
            collection.setConversation_id(collectionObject.getString("conversation_id"));
        }
        if (collectionObject.containsKey("open_preview_url")) {
            collection.setOpen_preview_url(collectionObject.getString("open_preview_url"));
        }
        if (collectionObject.containsKey("description")) {
            collection.setDescription(collectionObject.getString("description"));
        }
        if (collectionObject.containsKey("source_type")) {
            collection.setSource_type(collectionObject.getString("source_type"));
        }
        if (collectionObject.containsKey("source_id")) {
            collection.setSource_id(collectionObject.getString("source_id"));
        }
        if (collectionObject.containsKey("graph")) {
            try {
                // The nested object is re-serialized and parsed into MXChatMessageGraphRuby. Any
                // exception leaves graph unset without logging.
                JSONObject graphJson = collectionObject.getJSONObject("graph");
                if (graphJson != null) {
                    MXChatMessageGraphRuby graph = JSON.parseObject(graphJson.toJSONString(), MXChatMessageGraphRuby.class);
                    collection.setGraph(graph);
                }
            } catch (Exception e) {
            }
        }
        if (collectionObject.containsKey("card_msg_info")) {
            try {
                JSONObject json = collectionObject.getJSONObject("card_msg_info");
                // The raw card JSON is stored before parsing, so it is kept even when
                // parseCardBody returns null or throws. A null "card_msg_info" throws here and is
                // caught, leaving both fields unset.
                collection.setCardMessageInfo(json.toJSONString());
                CardMessageBody body = CardMessageParser.getInstance().parseCardBody(json);
                if (body != null) {
                    collection.setCardBody(body);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Only these two message types get a ConversationMessage. The parser receives the whole
        // collection object with false as its second argument.
        if (TextUtils.equals(messageType, "card_message")) {
            ConversationParser conversationParser = new ConversationParser();
            ConversationMessage conversationMessage = conversationParser.parseMessage(collectionObject, false);
            collection.setConversationMessage(conversationMessage);
        } else if (TextUtils.equals(messageType, "composite_message")) {
            ConversationParser conversationParser = new ConversationParser();
            ConversationMessage conversationMessage = conversationParser.parseMessage(collectionObject, false);
            // Composite messages show the item's title as their body text, with HTML 3 entities
            // unescaped, so "a &amp; b" becomes "a & b".
            conversationMessage.setBody_text(StringEscapeUtils.unescapeHtml3(collection.getTitle()));
            collection.setConversationMessage(conversationMessage);
        }

        return collection;
    }

}
