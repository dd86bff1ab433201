/*
 * Multi-select card node holding a list of SelectOption entries, the currently chosen values, a
 * placeholder, a mode and a disabled flag; getCopyValue always returns null. Nothing here checks
 * that the chosen values match any option, and both lists are returned as stored, so they are null
 * until set.
 */
package com.welbefen.kit.internal.card.node;

import java.io.Serializable;
import java.util.List;

public class MXCardMultiSelectNode extends MXCardNode implements Serializable {
    private boolean disabled;
    private List<String> currentValues;
    private List<SelectOption> options;
    private String placeholder;
    private String mode;

    @Override
    public String getCopyValue() {
        return null;
    }

    public List<String> getCurrentValues() {
        return currentValues;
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

    public void setCurrentValues(List<String> currentValues) {
        this.currentValues = currentValues;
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
