/*
 * Handles the confirm tap of the multi-select option dialog: it dismisses the dialog, copies the
 * adapter's selection into the view's selected-value list and builds a select request holding that
 * whole selection. When a renderer is present it switches the collapsed row to its loading look,
 * records a loading entry through the renderer and submits the request with a
 * ConfirmRequestCallback, which later reads this listener's fields.
 */
package com.welbefen.kit.internal.card.view;

import android.view.View;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

import unnamed.ActionSheetDialog;
import unnamed.CardNodeRenderer;

/**
 * OnClickListener for confirm button in option dialog.
 */
class ConfirmClickListener implements View.OnClickListener {

    final MXCardMultiSelectView outer;
    final ActionSheetDialog dialog;
    final MXCardMultiSelectView.OptionAdapter adapter;
    final String cardId;
    final String componentId;
    final CardNodeRenderer renderer;
    final View rowView;
    final ImageView arrowIcon;
    final ImageView loadingIcon;
    /**
     * Node type; with cardId and componentId it keys the loading entry.
     */
    final String type;

    ConfirmClickListener(MXCardMultiSelectView outer, ActionSheetDialog dialog,
                         MXCardMultiSelectView.OptionAdapter adapter, String cardId, String componentId,
                         CardNodeRenderer renderer, View rowView, ImageView arrowIcon, ImageView loadingIcon,
                         String type) {
        this.outer = outer;
        this.dialog = dialog;
        this.adapter = adapter;
        this.cardId = cardId;
        this.componentId = componentId;
        this.renderer = renderer;
        this.rowView = rowView;
        this.arrowIcon = arrowIcon;
        this.loadingIcon = loadingIcon;
        this.type = type;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        // Only the adapter's copy changed while the dialog was open, so the view's list is updated
        // here and not on cancel.
        List<String> selectedItems = adapter.getSelectedValues();
        MXCardMultiSelectView.getSelectedValues(outer).clear();
        MXCardMultiSelectView.getSelectedValues(outer).addAll(selectedItems);
        JSONObject requestBody = new JSONObject();
        requestBody.put("card_id", cardId);
        requestBody.put("component_id", componentId);
        JSONObject data = new JSONObject();
        data.put("type", "select");
        JSONArray selectJa = new JSONArray();
        selectJa.addAll(MXCardMultiSelectView.getSelectedValues(outer));
        data.put("data", selectJa);
        requestBody.put("data", data);

        // Without a renderer the selection changes locally, but nothing is sent and the row keeps
        // its look.
        if (renderer != null) {
            if (rowView != null) {
                // The row stays disabled until the next render or a failed request, so the dialog
                // can't reopen while the request is pending.
                rowView.setEnabled(false);
            }
            if (arrowIcon != null) {
                arrowIcon.setVisibility(View.GONE);
            }
            if (loadingIcon != null) {
                loadingIcon.setVisibility(View.VISIBLE);
                // Each call yields a fresh spinner animation for this icon.
                loadingIcon.setAnimation(MXCardMultiSelectView.getLoadingAnimation(outer));
            }
            JSONObject temp = new JSONObject();
            temp.put("loading", true);
            JSONArray temp_value = new JSONArray();
            temp_value.addAll(MXCardMultiSelectView.getSelectedValues(outer));
            temp.put("value", temp_value);
            // The entry lists the full selection, e.g. confirming a and c records {loading: true,
            // value: [a, c]}.
            renderer.saveLoadingState(cardId, type, componentId, temp);
            renderer.submitCardData(
                    outer.getContext(),
                    requestBody.toJSONString(), new ConfirmRequestCallback(this));
        }
    }
}
