/*
 * Carries one batch of card data changes, grouped by kind: stores to put by key, stores to delete,
 * replacement data nodes, UI items waiting to be shown, and SSE connection statuses by key.
 */
package com.welbefen.kit.internal.state.bean;

import com.welbefen.kit.internal.card.node.MXCardDataNode;
import com.welbefen.kit.internal.common.bean.BaseUI;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class MXCardDataChangeData implements Serializable {
    //放入属性
    public Map<String, MXCardDataStore> puts;

    //减少属性
    public List<MXCardDataStore> deletes;

    //替换属性
    public Map<String, MXCardDataNode> replace;

    //增加控件，等待展示的控件
    public Map<String, List<BaseUI>> appendWaitShow;

    //链接状态属性
    public Map<String, String> sseConnectionStatus;
}
