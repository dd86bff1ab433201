/*
 * Describes a user picker in a card: placeholder text, flags named single, canSelectSelf and
 * currentConversation, a disabled flag and a preselected value. The value is a nested SelectValue
 * holding two separate lists of string identifiers, one for users and one for conversations. All
 * fields are stored and returned as given; getCopyValue returns null.
 */
package com.welbefen.kit.internal.card.node;

import java.io.Serializable;
import java.util.List;

public class MXCardUserSelectNode extends MXCardNode implements Serializable {

    private String placeholder;
    private boolean single;
    private boolean canSelectSelf;
    private boolean currentConversation;
    private SelectValue value;
    /**
     * The explicit false matches the Java default, so a fresh node is enabled either way.
     */
    private boolean disabled = false;


    @Override
    public String getCopyValue() {
        return null;
    }

    public boolean isCanSelectSelf() {
        return canSelectSelf;
    }

    public boolean isCurrentConversation() {
        return currentConversation;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public boolean isSingle() {
        return single;
    }

    public String getPlaceholder() {
        return placeholder;
    }

    public SelectValue getValue() {
        return value;
    }

    public void setCanSelectSelf(boolean canSelectSelf) {
        this.canSelectSelf = canSelectSelf;
    }

    public void setCurrentConversation(boolean currentConversation) {
        this.currentConversation = currentConversation;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    public void setPlaceholder(String placeholder) {
        this.placeholder = placeholder;
    }

    public void setSingle(boolean single) {
        this.single = single;
    }

    public void setValue(SelectValue value) {
        this.value = value;
    }

    /**
     * Its fields have package access, so code in this package can read or replace the lists
     * directly, bypassing the setters; both are null until assigned and are stored by reference,
     * not copied.
     */
    public static class SelectValue {
        List<String> users;
        List<String> conversations;

        public List<String> getConversations() {
            return conversations;
        }

        public void setConversations(List<String> conversations) {
            this.conversations = conversations;
        }

        public List<String> getUsers() {
            return users;
        }

        public void setUsers(List<String> users) {
            this.users = users;
        }
    }
}
