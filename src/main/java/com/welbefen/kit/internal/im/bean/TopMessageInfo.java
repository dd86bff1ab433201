/*
 * JSON-mapped record of one conversation's top messages: a version, the list of top messages, and
 * a record of closed ones. Lombok @Data supplies accessors, equals and hashCode, while the
 * hand-written toString methods replace Lombok's.
 */
package com.welbefen.kit.internal.im.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;
import java.util.Set;

import lombok.Data;

@Data
public class TopMessageInfo implements Serializable {
    @JSONField(name = "closed_top_message")
    private ClosedTopMessageDTO closedTopMessage;
    /**
     * Primitive ints here become 0 when the key is absent, unlike boxed fields that would stay
     * null.
     */
    @JSONField(name = "conversation_id")
    private int conversationId;
    @JSONField(name = "version")
    private int version;
    @JSONField(name = "top_messages")
    private List<TopMessagesDTO> topMessages;
    @Data
    public static class ClosedTopMessageDTO implements Serializable{
        /**
         * Prints only top_ids and leaves messageIds and version out of the output.
         */
        @Override
        public String toString() {
            return "ClosedTopMessageDTO{" +
                    "top_ids=" + top_ids +
                    '}';
        }

        @JSONField(name = "message_ids")
        private Set<Integer> messageIds;
        /**
         * The snake_case field name makes Lombok generate getTop_ids and setTop_ids.
         */
        @JSONField(name = "top_ids")
        private Set<Integer> top_ids;
        @JSONField(name = "version")
        private int version;
    }
    @Data
    public static  class TopMessagesDTO implements Serializable{
        @JSONField(name = "message_id")
        private int messageId;
        @JSONField(name = "user_id")
        private int userId;
        @JSONField(name = "top_at")
        private int topAt;
        @JSONField(name = "order")
        private int order;
        /**
         * Lombok generates getTop_id and setTop_id from this field name.
         */
        @JSONField(name = "top_id")
        private int top_id;

        @Override
        public String toString() {
            return "TopMessagesDTO{" +
                    "messageId=" + messageId +
                    ", userId=" + userId +
                    ", topAt=" + topAt +
                    ", order=" + order +
                    ", top_id=" + top_id +
                    '}';
        }
    }

    /**
     * The nested objects appear through their own toString overrides, since closedTopMessage and
     * topMessages are concatenated directly.
     */
    @Override
    public String toString() {
        return "TopMessageInfo{" +
                "closedTopMessage=" + closedTopMessage +
                ", conversationId=" + conversationId +
                ", version=" + version +
                ", topMessages=" + topMessages +
                '}';
    }
}
