/*
 * Plain mutable holder that carries a card id, its sseUrl and the current user id together;
 * nothing is checked or defaulted.
 */
package com.welbefen.kit.internal.common.bean.im;

import java.io.Serializable;

public class CardSSEBean implements Serializable {

    private String cardId;
    private String sseUrl;
    /**
     * An int that stays 0 until setCurrentUserId runs.
     */
    private int currentUserId;

    public String getCardId() {
        return cardId;
    }

    public int getCurrentUserId() {
        return currentUserId;
    }

    public String getSseUrl() {
        return sseUrl;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public void setCurrentUserId(int currentUserId) {
        this.currentUserId = currentUserId;
    }

    public void setSseUrl(String sseUrl) {
        this.sseUrl = sseUrl;
    }
}
