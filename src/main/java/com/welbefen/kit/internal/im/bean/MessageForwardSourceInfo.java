/*
 * Mutable bean holding one flag, multi, set through the constructor or setter; the no-argument
 * constructor leaves it false.
 */
package com.welbefen.kit.internal.im.bean;

public class MessageForwardSourceInfo {

    private boolean multi;

    public MessageForwardSourceInfo() {

    }

    public boolean isMulti() {
        return multi;
    }

    public void setMulti(boolean multi) {
        this.multi = multi;
    }

    public MessageForwardSourceInfo(boolean multi) {
        this.multi = multi;
    }
}
