/*
 * Button card node that adds a mode string and a ButtonProExtra to what MXCardButtonNode holds;
 * getCopyValue returns null for it no matter what copyable says.
 */
package com.welbefen.kit.internal.card.node;

import java.io.Serializable;

public class MXCardButtonProNode extends MXCardButtonNode implements Serializable {
    private String mode;
    private ButtonProExtra buttonProExtra;

    @Override
    public String getCopyValue() {
        return null;
    }

    public ButtonProExtra getButtonProExtra() {
        return buttonProExtra;
    }

    public String getMode() {
        return mode;
    }

    public void setButtonProExtra(ButtonProExtra buttonProExtra) {
        this.buttonProExtra = buttonProExtra;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }
}
