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

    public void setYes(Object yes) {
        this.yes = attribute(yes);
    }

    public MessageAttributePO getNo() {
        return no;
    }

    public void setNo(Object no) {
        this.no = attribute(no);
    }

    public MessageAttributePO getMaybe() {
        return maybe;
    }

    public void setMaybe(Object maybe) {
        this.maybe = attribute(maybe);
    }

    /** Who gave an answer, as the server sends it (a JSON object, read by mapToBean) or as read already. */
    private static MessageAttributePO attribute(Object value) {
        return value instanceof com.alibaba.fastjson.JSONObject
                ? (MessageAttributePO) new MessageAttributePO().mapToBean(value) : (MessageAttributePO) value;
    }
}
