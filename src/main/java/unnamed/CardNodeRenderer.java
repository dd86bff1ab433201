/*
 * Gives card node renderers two shared services: recording a component's pending state and posting
 * an interaction to the server. The pending marker is the JSON object {"loading": true}, written
 * to CardMessageCache under card id, node type and component id; saveLoadingState can write any
 * other state there. Posting goes through ConversationService.postCardInteract with a view-bound
 * callback that forwards the outcome to the caller's optional callback. The many short methods are
 * alternative names that forward to markActionPending, getLoadingAnimation or sendCardEvent.
 */
package unnamed;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.callback.MXCommonCallBack;
import com.welbefen.kit.internal.core.service.WBViewCallBack;

/**
 * Base of the card node renderers. A component that sends an interaction keeps a pending state in
 * CardMessageCache under (card id, node type, component id) until its callback removes it, and the
 * interaction ({"card_id", "component_id", "data"}) is posted to the card interact API.
 */
public abstract class CardNodeRenderer implements CardViewFactory2 {

    public void saveLoadingState(String cardId, String type, String componentId, JSONObject state) {
        CardMessageCache.putJson(cardId, type, componentId, state);
    }

    public void cacheLoadingState(String cardId, String type, String componentId, JSONObject state) {
        saveLoadingState(cardId, type, componentId, state);
    }

    /**
     * notifyClick, markHandling, markSubmitting, cacheJson and cacheAndUpdateUI all end here, so
     * each records the same loading flag.
     */
    public void markActionPending(String cardId, String type, String componentId) {
        JSONObject state = new JSONObject();
        state.put("loading", true);
        saveLoadingState(cardId, type, componentId, state);
    }

    public void notifyClick(String cardId, String type, String componentId) {
        markActionPending(cardId, type, componentId);
    }

    public void markHandling(String cardId, String type, String componentId) {
        markActionPending(cardId, type, componentId);
    }

    public void markSubmitting(String cardId, String type, String componentId) {
        markActionPending(cardId, type, componentId);
    }

    public void cacheJson(String cardId, String type, String componentId) {
        markActionPending(cardId, type, componentId);
    }

    public void cacheAndUpdateUI(String cardId, String type, String componentId) {
        markActionPending(cardId, type, componentId);
    }

    /**
     * The spinner of a pending component: one turn a second, repeating.
     */
    public RotateAnimation getLoadingAnimation() {
        // The pivot is half the view's own width and height, so the icon spins about its centre.
        RotateAnimation animation = new RotateAnimation(0f, 360f,
                Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
        animation.setDuration(1000);
        // With INFINITE repeats the spin never ends by itself; whoever starts it has to stop it
        // once the action finishes.
        animation.setRepeatCount(Animation.INFINITE);
        return animation;
    }

    public RotateAnimation createLoadingAnimation() {
        return getLoadingAnimation();
    }

    public void sendClickReport(Context context, String json, MXCommonCallBack callBack) {
        sendCardEvent(context, json, callBack);
    }

    public void submitCardAction(Context context, String json, MXCommonCallBack callBack) {
        sendCardEvent(context, json, callBack);
    }

    public void sendCardRequest(Context context, String json, MXCommonCallBack callBack) {
        sendCardEvent(context, json, callBack);
    }

    public void submitCardData(Context context, String json, MXCommonCallBack callBack) {
        sendCardEvent(context, json, callBack);
    }

    public void sendCardAction(Context context, String json, MXCommonCallBack callBack) {
        sendCardEvent(context, json, callBack);
    }

    public void sendAction(Context context, String json, MXCommonCallBack callBack) {
        sendCardEvent(context, json, callBack);
    }

    /**
     * A new ConversationService is made for each call; a null callBack means the result is not
     * passed on.
     */
    public void sendCardEvent(Context context, String json, final MXCommonCallBack callBack) {
        new ConversationService().postCardInteract(json, new WBViewCallBack(context) {
            @Override
            public void success(Object response) {
                if (callBack != null) {
                    callBack.onSuccess(response);
                }
            }

            @Override
            public void failure(MXError error) {
                // The base failure handling runs first, then the caller gets mxError; on success
                // only the caller is told.
                super.failure(error);
                if (callBack != null) {
                    callBack.mxError(error);
                }
            }
        });
    }
}
