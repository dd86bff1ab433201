/*
 * Completion callback for events sent from open-mode option rows. On success or error it removes
 * the cached entry for its card, type and component, so a later setSelectNode no longer draws
 * those rows as loading. It changes no views itself.
 */
package com.welbefen.kit.internal.card.view;

import com.welbefen.kit.api.callback.MXCommonCallBack;

import unnamed.CardMessageCache;

class SelectCallback implements MXCommonCallBack {
    final MXCardSelectView owner;
    final String cardId;
    final String type;
    final String componentId;

    SelectCallback(MXCardSelectView owner, String cardId, String type, String componentId) {
        this.owner = owner;
        this.cardId = cardId;
        this.type = type;
        this.componentId = componentId;
    }

    @Override
    public void mxError(Object error) {
        CardMessageCache.removeJson(cardId, type, componentId);
    }

    @Override
    public void onSuccess(Object result) {
        CardMessageCache.removeJson(cardId, type, componentId);
    }

}
