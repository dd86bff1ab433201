/*
 * JSON-mapped bean for a list of send rules plus a timestamp. Fastjson maps snake_case keys such
 * as scope_type onto camelCase fields, and Lombok @Data generates getters, setters, equals,
 * hashCode and toString.
 */
package com.welbefen.kit.internal.im.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

@Data
public class SendRulesInfo implements Serializable {
    @JSONField(name = "rules")
    private List<RulesDetails> rules;
    /**
     * The enabled flag and version are boxed types, so a rule whose JSON lacks those keys keeps
     * null rather than false or 0.
     */
    @Data
    public static class RulesDetails implements Serializable{
        @JSONField(name = "id")
        private Integer id;
        @JSONField(name = "created_at")
        private String createdAt;
        @JSONField(name = "updated_at")
        private String updatedAt;
        @JSONField(name = "name")
        private String name;
        @JSONField(name = "scope_type")
        private String scopeType;
        @JSONField(name = "enabled")
        private Boolean enabled;
        @JSONField(name = "description")
        private String description;
        @JSONField(name = "tip_message")
        private String tipMessage;
        @JSONField(name = "version")
        private Integer version;
        /**
         * Message and device types stay as raw strings from the JSON, with no enum mapping here.
         */
        @JSONField(name = "message_types")
        private List<String> messageTypes;
        @JSONField(name = "device_types")
        private List<String> deviceTypes;
    }


    /**
     * The timestamp is kept as an unparsed string.
     */
    @JSONField(name = "timestamp")
    private String timestamp;
}
