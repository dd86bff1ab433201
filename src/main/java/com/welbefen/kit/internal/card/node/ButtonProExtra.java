/*
 * Holds a ButtonProHeader together with its list of ButtonProOption entries; both are reached only
 * through plain accessors and stay null until set.
 */
package com.welbefen.kit.internal.card.node;

import java.io.Serializable;
import java.util.List;

public class ButtonProExtra implements Serializable {
    private ButtonProHeader buttonProHeader;
    private List<ButtonProOption> buttonProOptionList;

    public ButtonProHeader getButtonProHeader() {
        return buttonProHeader;
    }

    public List<ButtonProOption> getButtonProOptionList() {
        return buttonProOptionList;
    }

    public void setButtonProHeader(ButtonProHeader buttonProHeader) {
        this.buttonProHeader = buttonProHeader;
    }

    public void setButtonProOptionList(List<ButtonProOption> buttonProOptionList) {
        this.buttonProOptionList = buttonProOptionList;
    }
}
