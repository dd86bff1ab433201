/*
 * Enumerates conversation handler kinds, each bound to a fixed integer code.
 */
package com.welbefen.kit.internal.im.util;

public enum ConversationMessageHandlerType {
    TYPE_PASTED_IMAGE_CONFIRMATION_DIALOG_SHOW(19),
    TYPE_SHOW_LOADING(20), TYPE_HIDE_LOADING(21), /* 快捷回复里at的菜单 */
    TYPE_QUICK_REPLAY_AT_OK(112), /* 快捷回复 emoji表情条 */
    TYPE_QUICK_REPLAY_EMOJI(113);

    /**
     * Differs from ordinal(): TYPE_SHOW_LOADING has ordinal 1 but code 20.
     */
    public final int code;

    private ConversationMessageHandlerType(int value) {
        this.code = value;
    }
}
