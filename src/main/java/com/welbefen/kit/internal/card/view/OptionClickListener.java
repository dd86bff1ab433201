/*
 * Handles the OK button of the collapsed select's wheel dialog. On click it always closes the
 * dialog, then compares the adapter's selection with the value the dialog was opened with. If they
 * differ and a renderer is present, it puts the collapsed row into its loading state, passes a
 * loading JSON to the renderer and sends a "select" card event. The nested ClickCallback removes
 * the cached entry for the same card, type and component on either outcome. On error it also
 * enables the row again and restores the arrow; on success it leaves the row in its loading state.
 */
package com.welbefen.kit.internal.card.view;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.api.callback.MXCommonCallBack;

import unnamed.ActionSheetDialog;
import unnamed.CardMessageCache;
import unnamed.CardNodeRenderer;

class OptionClickListener implements View.OnClickListener {
    final MXCardSelectView owner;
    final ActionSheetDialog dialog;
    final MXCardSelectView.OptionAdapter adapter;
    final String currentValue;
    final String cardId;
    final String componentId;
    final CardNodeRenderer renderer;
    final View rowView;
    final ImageView arrowIcon;
    final ImageView loadingIcon;
    final String type;

    OptionClickListener(MXCardSelectView host, ActionSheetDialog dialog, MXCardSelectView.OptionAdapter opt, String currentValue, String cardId, String componentId, CardNodeRenderer renderer, View rowView, ImageView arrowView, ImageView loadingView, String type) {
        this.owner = host;
        this.dialog = dialog;
        this.adapter = opt;
        this.currentValue = currentValue;
        this.cardId = cardId;
        this.componentId = componentId;
        this.renderer = renderer;
        this.rowView = rowView;
        this.arrowIcon = arrowView;
        this.loadingIcon = loadingView;
        this.type = type;
    }

    @Override
    public void onClick(View v) {
        // The dialog is dismissed before any check, so an unchanged selection still closes it.
        dialog.dismiss();
        String selectedValue = adapter.getSelectedValue();
        // No event is sent when the choice is unchanged, including when both values are null.
        if (TextUtils.equals(selectedValue, currentValue)) {
            return;
        }
        // Same payload shape as MXCardSelectView.selectOption: card_id, component_id and data
        // {"type": "select", "data": [selectedValue]}.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("card_id", cardId);
        jsonObject.put("component_id", componentId);
        JSONObject data = new JSONObject();
        data.put("type", "select");
        JSONArray jsonArray = new JSONArray();
        jsonArray.add(selectedValue);
        data.put("data", jsonArray);
        jsonObject.put("data", data);
        // The row and icon references are checked for null one by one, so any of them may be
        // absent; without a renderer nothing changes on screen.
        if (renderer != null) {
            if (rowView != null) {
                rowView.setEnabled(false);
            }
            if (arrowIcon != null) {
                arrowIcon.setVisibility(View.GONE);
            }
            if (loadingIcon != null) {
                loadingIcon.setVisibility(View.VISIBLE);
                loadingIcon.setAnimation(MXCardSelectView.rotateAnimationOf(owner));
            }
            // The loading JSON is passed to cacheLoadingState before sending, and ClickCallback
            // clears the cached entry for this key once a reply comes.
            JSONObject json = new JSONObject();
            json.put("loading", true);
            JSONArray temp = new JSONArray();
            temp.add(selectedValue);
            json.put("value", temp);
            renderer.cacheLoadingState(cardId, type, componentId, json);
            renderer.sendCardEvent(owner.getContext(), jsonObject.toJSONString(), new ClickCallback(this));
        }
    }

    /**
     * Reply handler for the event sent in onClick; it reads the key and the views from the
     * listener that created it.
     */
    class ClickCallback implements MXCommonCallBack {
        final OptionClickListener owner;

        ClickCallback(OptionClickListener owner) {
            this.owner = owner;
        }

        @Override
        public void mxError(Object error) {
            CardMessageCache.removeJson(owner.cardId, owner.type, owner.componentId);
            if (owner.rowView != null) {
                owner.rowView.setEnabled(true);
            }
            if (owner.arrowIcon != null) {
                owner.arrowIcon.setVisibility(View.VISIBLE);
            }
            if (owner.loadingIcon != null) {
                owner.loadingIcon.clearAnimation();
                owner.loadingIcon.setVisibility(View.GONE);
            }
        }

        @Override
        public void onSuccess(Object result) {
            CardMessageCache.removeJson(owner.cardId, owner.type, owner.componentId);
        }
    }

}
