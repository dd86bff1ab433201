/*
 * Keeps a message body twice, as plain text and as rich text. The two are set separately, and
 * nothing here keeps them in step.
 */
package com.welbefen.kit.internal.common.bean.circle;

import com.welbefen.kit.internal.common.bean.AbstractPO;

/**
 * A message body in plain and rich text.
 */
public class WBTextBodyPO extends AbstractPO {
    private String plain;
    private String rich;

    public String getPlain() {
        return plain;
    }

    public void setPlain(String plain) {
        this.plain = plain;
    }

    public String getRich() {
        return rich;
    }

    public void setRich(String rich) {
        this.rich = rich;
    }
}
