package com.welbefen.kit.internal.card.view;

import com.welbefen.kit.api.callback.MXCommonCallBack;

import unnamed.CardMessageCache;

/**
 * Callback for the request sent by ConfirmClickListener; clears the cached loading state.
 */
class ConfirmRequestCallback implements MXCommonCallBack {

    final ConfirmClickListener outer;

    ConfirmRequestCallback(ConfirmClickListener outer) {
        this.outer = outer;
    }

    @Override
    public void mxError(Object mxError) {
        // The keys come from the listener's fields and match its saveLoadingState call. The entry
        // is cleared on both outcomes.
        CardMessageCache.removeJson(outer.cardId, outer.type, outer.componentId);
    }

    @Override
    public void onSuccess(Object result) {
        CardMessageCache.removeJson(outer.cardId, outer.type, outer.componentId);
    }
}
