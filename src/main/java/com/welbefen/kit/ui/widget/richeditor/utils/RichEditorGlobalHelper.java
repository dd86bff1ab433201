/*
 * Holds one static, process-wide flag, false until set, that says whether rich-editor logging is
 * on.
 */
package com.welbefen.kit.ui.widget.richeditor.utils;

public class RichEditorGlobalHelper {

    /**
     * 是否打印log
     */
    private static boolean mIsLogEnable;

    /**
     * 私有的构造方法，保证外界无法直接实例化
     */
    private RichEditorGlobalHelper() {
    }

    public static boolean isLogEnable() {
        return mIsLogEnable;
    }

    public static void setIsLogEnable(boolean mIsLogEnable) {
        RichEditorGlobalHelper.mIsLogEnable = mIsLogEnable;
    }
}
