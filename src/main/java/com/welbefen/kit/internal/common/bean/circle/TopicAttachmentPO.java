package com.welbefen.kit.internal.common.bean.circle;

import com.welbefen.kit.internal.common.bean.AbstractPO;

/**
 * A topic attached to a message; checked marks it selected in a list.
 */
public class TopicAttachmentPO extends AbstractPO {
    private int id;
    private String name;
    private boolean checked;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /** The same topic, whichever answer brought it: the topic pickers keep and untick their choices by it. */
    @Override
    public boolean equals(Object other) {
        return other instanceof TopicAttachmentPO && ((TopicAttachmentPO) other).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }

    @Override
    public TopicAttachmentPO mapToBean(Object source) {
        return (TopicAttachmentPO) super.mapToBean(source);
    }
}
