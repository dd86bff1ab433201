/*
 * Wraps one SectionFields holder carrying the section's nested child nodes; fields stays null
 * until set, and getCopyValue returns null.
 */
package com.welbefen.kit.internal.card.node;

import java.io.Serializable;

public class MXCardSectionNode extends MXCardNode implements Serializable {

    private SectionFields fields;

    @Override
    public String getCopyValue() {
        return null;
    }

    public SectionFields getFields() {
        return fields;
    }

    public void setFields(SectionFields fields) {
        this.fields = fields;
    }
}
