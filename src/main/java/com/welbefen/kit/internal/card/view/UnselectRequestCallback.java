/*
 * Drops the cached loading entry keyed by card id, type and component id once the request sent by
 * unselectOption ends, on success and on error alike; the views and selectedValues keep whatever
 * state they already have.
 */
package com.welbefen.kit.internal.card.view;

import com.welbefen.kit.api.callback.MXCommonCallBack;

import unnamed.CardMessageCache;

/**
 * Callback for unselecting an item in the multi-select view; clears the cached loading state.
 */
class UnselectRequestCallback implements MXCommonCallBack {

    final MXCardMultiSelectView outer;
    final String cardId;
    final String type;
    final String componentId;

    UnselectRequestCallback(MXCardMultiSelectView outer, String cardId, String type, String componentId) {
        this.outer = outer;
        this.cardId = cardId;
        this.type = type;
        this.componentId = componentId;
    }

    @Override
    public void mxError(Object mxError) {
        CardMessageCache.removeJson(cardId, type, componentId);
    }

    @Override
    public void onSuccess(Object result) {
        CardMessageCache.removeJson(cardId, type, componentId);
    }
}
