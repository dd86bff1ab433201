/*
 * Completion callback for a click report on a button with no link. It behaves like
 * ClickReportCallback: on both error and success it removes the CardMessageCache entry keyed by
 * card id, node type and component id, so a later render can make that row clickable again.
 */
package unnamed;

import com.welbefen.kit.api.callback.MXCommonCallBack;

class ClickReportRetryCallback implements MXCommonCallBack {

    final CardButtonsRenderer owner;
    final String cardId;
    final String nodeType;
    final String componentId;

    ClickReportRetryCallback(CardButtonsRenderer owner, String cardId, String nodeType, String componentId) {
        this.owner = owner;
        this.cardId = cardId;
        this.nodeType = nodeType;
        this.componentId = componentId;
    }

    @Override
    public void mxError(Object o) {
        //上报失败，也要清空缓存的key
        CardMessageCache.removeJson(this.cardId,
                this.nodeType,
                this.componentId);
    }

    @Override
    public void onSuccess(Object o) {
        //上报成功，清空缓存的key
        CardMessageCache.removeJson(this.cardId,
                this.nodeType,
                this.componentId);
    }
}
