/*
 * Completion handler for adding an app to the common-use list. On success it repaints the search
 * row's button on the main thread, using the item and button held by the CommonUseClickListener
 * that started the request.
 */
package com.welbefen.kit.internal.common.search.view;

import android.text.TextUtils;

import com.welbefen.kit.R;
import com.welbefen.kit.api.callback.MXCommonCallBack;
import com.welbefen.kit.helper.ThreadHelper;
import com.welbefen.kit.ui.widget.MXButton;

import unnamed.AppSearchItem;
import unnamed.CardInfo;

class AddCallback implements MXCommonCallBack {
    final CommonUseClickListener listener;

    AddCallback(CommonUseClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess(Object data) {
        final CardInfo cardInfo = listener.item;
        final MXButton button = listener.button;
        // The flag is read inside the runnable, so the label follows the AppInfo value when it
        // runs: "Y" gives a selected button with delete text, and any other value, null included,
        // gives the add text.
        ThreadHelper.runOnMain(() -> {
            if (TextUtils.equals("Y", ((AppSearchItem) cardInfo).getAppInfo().getCommonUse())) {
                button.setSelected(true);
                button.setText(R.string.mx_app_search_item_handle_app_delete);
            } else {
                button.setSelected(false);
                button.setText(R.string.mx_app_search_item_handle_app_add);
            }
        });
    }

    @Override
    public void mxError(Object mxError) {
    }
}
