/*
 * Holds the mutable progress of a typing effect over two buffers, a plain one and a styled one.
 * Callers read and change the public fields directly.
 */
package com.welbefen.kit.internal.common.bean;

import android.text.SpannableStringBuilder;

import java.io.Serializable;

public class TypeWriteState implements Serializable {

    // 保持当前的内容
    public StringBuilder normalContent = new StringBuilder();
    // 保持当前的内容
    public SpannableStringBuilder detailsContent = new SpannableStringBuilder();
    // 当前要打字的内容正常还是详细
    public boolean lastWasNormal = false;
    // 当前要打字的位置
    public int normalTextIndex = 0;
    // 当前要打字的位置
    public int detailsTextIndex = 0;
}
