package com.welbefen.kit.internal.card.view;

import android.view.View;

import com.welbefen.kit.api.callback.MXCommonCallBack;

import unnamed.CardMessageCache;

/**
 * Callback for the request sent by ConfirmClickListener; clears the cached loading state, and on
 * an error gives the row back its arrow and taps.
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
        if (outer.rowView != null) {
            outer.rowView.setEnabled(true);
        }
        if (outer.arrowIcon != null) {
            outer.arrowIcon.setVisibility(View.VISIBLE);
        }
        if (outer.loadingIcon != null) {
            outer.loadingIcon.clearAnimation();
            outer.loadingIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSuccess(Object result) {
        CardMessageCache.removeJson(outer.cardId, outer.type, outer.componentId);
    }
}
