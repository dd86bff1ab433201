/*
 * Describes one search condition as a stored column, a way of matching and a value;
 * SearchSqlBuilder reads the three fields of each SearchCondition to write its SQL.
 */
package com.welbefen.kit.mail.k9.search;

import java.io.Serializable;

/**
 * The parts of a mail search: which field, how it is matched and the value.
 */
public interface SearchSpecification {

    enum Attribute {
        CONTAINS, EQUALS, STARTSWITH, ENDSWITH
    }

    enum Searchfield {
        /**
         * SENDER and SENDER_NAME both map to sender_list, so they produce the same SQL for the
         * same value.
         */
        SENDER("sender_list"),
        SENDER_NAME("sender_list"),
        SUBJECT("subject"),
        TO("to_list"),
        CC("cc_list"),
        BCC("bcc_list"),
        MESSAGE_CONTENTS("text_content"),
        PREVIEW("preview"),
        FOLDER("folder_id"),
        UID("uid");

        private final String column;

        Searchfield(String column) {
            this.column = column;
        }

        public String getColumn() {
            return column;
        }
    }

    /**
     * Its fields are final, so a condition cannot change after it is built; its enum fields
     * serialize by name.
     */
    class SearchCondition implements Serializable {
        public final String value;
        public final Attribute attribute;
        public final Searchfield field;

        public SearchCondition(Searchfield field, Attribute attribute, String value) {
            this.field = field;
            this.attribute = attribute;
            this.value = value;
        }
    }
}
