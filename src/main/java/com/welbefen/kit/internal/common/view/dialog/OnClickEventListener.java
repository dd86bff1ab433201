package com.welbefen.kit.internal.common.view.dialog;

import android.view.View;

/**
 * Told which action of a bottom dialog was clicked, by the action's type name.
 */
public interface OnClickEventListener {

    void onClickEventListener(View view, String type);
}
