/*
 * Pairs a Conversation with an error message and a list of member id strings; all three are null
 * until set.
 */
package com.welbefen.kit.internal.common.bean.im;

import java.util.List;

public class ConversationDecorate {

    private Conversation conversation;
    private String errorMessage;
    private List<String> noCacheMemberIdList;

    public Conversation getConversation() {
        return conversation;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public List<String> getNoCacheMemberIdList() {
        return noCacheMemberIdList;
    }

    public void setConversation(Conversation conversation) {
        this.conversation = conversation;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public void setNoCacheMemberIdList(List<String> noCacheMemberIdList) {
        this.noCacheMemberIdList = noCacheMemberIdList;
    }
}
