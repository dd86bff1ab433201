/*
 * Builds a clickable button view for a card button node and, when it is tapped, may open the
 * node's app or web URL and then reports a click event for the card. createView returns no view
 * for nodes that are not buttons or are hidden. A tap runs handleButtonClick, which may call
 * launchUrl, and then reportCardClick. reportCardClick stores an entry through cacheJson before it
 * sends the event. CardMessageCache removes the entry, keyed by card id, type and component id,
 * whether the send succeeds or fails.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.api.callback.MXCommonCallBack;
import com.welbefen.kit.api.internal.NativeOperation;
import com.welbefen.kit.internal.card.node.MXCardButtonNode;
import com.welbefen.kit.internal.card.node.MXCardNode;
import com.welbefen.kit.internal.card.view.MXCardButtonView;
import com.welbefen.kit.ui.appcenter.internal.UrlAppLaunchHelper;

public class CardButtonViewFactory extends CardNodeRenderer {
    /**
     * Sends a payload shaped as {"card_id":…, "component_id":…, "data":{"type":"click"}} and turns
     * on the button's loading state first; a null view skips the loading state but still sends the
     * event.
     */
    private void reportCardClick(final Context context, MXCardButtonView view, final String type, final String cardId, final String component_id) {
        JSONObject param = new JSONObject();
        param.put("card_id", cardId);
        param.put("component_id", component_id);
        JSONObject actionJson = new JSONObject();
        actionJson.put("type", "click");
        param.put("data", actionJson);
        if (view != null) {
            view.showLoading();
        }
        // The entry is stored before the event goes out so it exists for the whole request, and
        // both callbacks remove it, so it does not outlive the request on either outcome.
        cacheJson(cardId, type, component_id);
        sendCardEvent(context, param.toJSONString(), new MXCommonCallBack() {
            @Override public void mxError(Object error) {
                CardMessageCache.removeJson(cardId, type, component_id);
            }

            @Override public void onSuccess(Object data) {
                CardMessageCache.removeJson(cardId, type, component_id);
            }
        });
    }

    private void handleButtonClick(String app_url, String url, Context context, String cardType, MXCardButtonView view, String type, String cardId, MXCardNode renderedCardNode, View v) {
        // With neither URL set the click is reported at once; with either one set, the report goes
        // out only if launchUrl returns true, so a failed launch sends no event.
        if (TextUtils.isEmpty(app_url) && TextUtils.isEmpty(url)) {
            reportCardClick(context, view, type, cardId, renderedCardNode.getId());
        } else {
            if (launchUrl(context, cardType, app_url, url)) {
                reportCardClick(context, view, type, cardId, renderedCardNode.getId());
            }
        }
    }

    private boolean launchUrl(Context context, String cardType, String app_url, String url) {
        NativeOperation nativeOperation = new NativeOperation();
        nativeOperation.construct(app_url);
        if (!TextUtils.isEmpty(app_url) && app_url.startsWith("native://"))
            nativeOperation.getExtParamMap().put("type", cardType);
        return UrlAppLaunchHelper.getInstance().launchAnyUrl(context, nativeOperation, app_url, url, false);
    }

    @Nullable
    @Override
    public View createView(Context context, CardRenderContext cardRenderContext, CardData cardData, MXCardNode renderedCardNode) {
        // Callers must handle null, which comes back both for nodes of other kinds and for button
        // nodes whose display flag is off.
        if (renderedCardNode instanceof MXCardButtonNode) {
            if (!renderedCardNode.isDisplay()) {
                return null;
            }
            final String cardType = cardData.getCardType();
            final String cardId = cardData.getCardId();
            final MXCardButtonView view = new MXCardButtonView(context);
            view.setButtonNode(cardId, (MXCardButtonNode) renderedCardNode);
            final String app_url = ((MXCardButtonNode) renderedCardNode).getApp_url();
            final String url = ((MXCardButtonNode) renderedCardNode).getUrl();
            final String type = renderedCardNode.getType();
            // The URLs, type and ids are read once when the view is created, and the listener uses
            // those captured values on every tap.
            view.setOnClickListener(v -> CardButtonViewFactory.this.handleButtonClick(app_url, url, context, cardType, view, type, cardId, renderedCardNode, v));
            return view;
        }
        return null;
    }
}
