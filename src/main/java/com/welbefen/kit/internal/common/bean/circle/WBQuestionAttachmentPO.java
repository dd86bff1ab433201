/*
 * Holds only the title of a question attached to a message; the title is null until set.
 */
package com.welbefen.kit.internal.common.bean.circle;

import com.welbefen.kit.internal.common.bean.AbstractPO;

/**
 * A question attached to a message.
 */
public class WBQuestionAttachmentPO extends AbstractPO {
    private String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
