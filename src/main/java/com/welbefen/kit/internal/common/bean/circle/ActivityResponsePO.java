package com.welbefen.kit.internal.common.bean.circle;

import com.welbefen.kit.internal.common.bean.AbstractPO;

/**
 * Who answered an event with yes, no and maybe.
 */
public class ActivityResponsePO extends AbstractPO {
    private MessageAttributePO yes;
    private MessageAttributePO no;
    private MessageAttributePO maybe;

    public MessageAttributePO getYes() {
        return yes;
    }

    public void setYes(MessageAttributePO yes) {
        this.yes = yes;
    }

    public MessageAttributePO getNo() {
        return no;
    }

    public void setNo(MessageAttributePO no) {
        this.no = no;
    }

    public MessageAttributePO getMaybe() {
        return maybe;
    }

    public void setMaybe(MessageAttributePO maybe) {
        this.maybe = maybe;
    }
}
