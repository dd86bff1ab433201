package com.welbefen.kit.ui.chat;

import android.view.View;

/**
 * Handed to ChatStatesChangeListener.onInitHeaderView so the host can drive the chat screen.
 */
public interface ChatCallBack {

    void finishChat();

    void setHeaderView(View view);

    void showSettingView();
}
