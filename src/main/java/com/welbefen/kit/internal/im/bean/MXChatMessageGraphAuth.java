/*
 * Serializable access-rights block for a graph message: lists of user ids and conversation ids
 * allowed to edit or view, plus a flag for whether rights may be granted further.
 * MXChatMessageGraphBody holds one of these as auth. A list nobody has set stays null, so callers
 * must check for null before reading it. The flag is exposed as isCanAuthorize, so bean mappers
 * name its key canAuthorize.
 */
package com.welbefen.kit.internal.im.bean;

import java.io.Serializable;
import java.util.List;

public class MXChatMessageGraphAuth implements Serializable {

    /**
     * Ids of users allowed to edit; view_user_ids holds the viewers.
     */
    private List<Integer> edit_user_ids;

    private List<Integer> view_user_ids;

    private List<Integer> edit_conversation_ids;

    private List<Integer> view_conversation_ids;

    private boolean canAuthorize;// 是否可以授权

    public List<Integer> getEdit_conversation_ids() {
        return edit_conversation_ids;
    }

    public List<Integer> getEdit_user_ids() {
        return edit_user_ids;
    }

    public List<Integer> getView_conversation_ids() {
        return view_conversation_ids;
    }

    public List<Integer> getView_user_ids() {
        return view_user_ids;
    }

    public boolean isCanAuthorize() {
        return canAuthorize;
    }

    public void setCanAuthorize(boolean canAuthorize) {
        this.canAuthorize = canAuthorize;
    }

    public void setEdit_conversation_ids(List<Integer> edit_conversation_ids) {
        this.edit_conversation_ids = edit_conversation_ids;
    }

    public void setEdit_user_ids(List<Integer> edit_user_ids) {
        this.edit_user_ids = edit_user_ids;
    }

    public void setView_conversation_ids(List<Integer> view_conversation_ids) {
        this.view_conversation_ids = view_conversation_ids;
    }

    public void setView_user_ids(List<Integer> view_user_ids) {
        this.view_user_ids = view_user_ids;
    }
}
