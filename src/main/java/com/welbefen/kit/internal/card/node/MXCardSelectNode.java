/*
 * Describes a selection control in a card: placeholder text, the option list, a mode string, a
 * disabled flag and the current value. Everything is stored and returned as given; getCopyValue
 * returns null.
 */
package com.welbefen.kit.internal.card.node;

import java.io.Serializable;
import java.util.List;

public class MXCardSelectNode extends MXCardNode implements Serializable {

    private String placeholder;
    /**
     * The list reference is stored as passed, not copied, so later changes the caller makes to it
     * show through getOptions; it is null until set.
     */
    private List<SelectOption> options;
    private String mode;
    private boolean disabled;
    /**
     * Held as a plain string; nothing here checks that it matches any option.
     */
    private String currentValue;

    @Override
    public String getCopyValue() {
        return null;
    }

    public String getCurrentValue() {
        return currentValue;
    }

    public String getMode() {
        return mode;
    }

    public List<SelectOption> getOptions() {
        return options;
    }

    public String getPlaceholder() {
        return placeholder;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public void setCurrentValue(String currentValue) {
        this.currentValue = currentValue;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public void setOptions(List<SelectOption> options) {
        this.options = options;
    }

    public void setPlaceholder(String placeholder) {
        this.placeholder = placeholder;
    }
}
