/*
 * Calls CardMessageCache.removeJson for this card, type and component when the select request
 * ends, on success and on error alike, so the loading entry is dropped either way; it changes no
 * views and leaves selectedValues as it is.
 */
package com.welbefen.kit.internal.card.view;

import com.welbefen.kit.api.callback.MXCommonCallBack;

import unnamed.CardMessageCache;

/**
 * Callback for selecting an item in the multi-select view; clears the cached loading state.
 */
class SelectRequestCallback implements MXCommonCallBack {

    final MXCardMultiSelectView outer;
    final String cardId;
    final String type;
    final String componentId;

    SelectRequestCallback(MXCardMultiSelectView outer, String cardId, String type, String componentId) {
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
