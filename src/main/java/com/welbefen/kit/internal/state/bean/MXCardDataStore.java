/*
 * Holds one card's state: its id, data node, a status string, an SSE connection phase and a queue
 * of UI items waiting to be shown. A new store starts in the ready phase; the phase setter accepts
 * any string, including values outside the five constants. equals and hashCode compare all five
 * fields together.
 */
package com.welbefen.kit.internal.state.bean;

import android.text.TextUtils;

import com.welbefen.kit.internal.card.node.MXCardDataNode;
import com.welbefen.kit.internal.common.bean.BaseUI;

import java.io.Serializable;
import java.util.Objects;
import java.util.concurrent.ConcurrentLinkedQueue;

public class MXCardDataStore implements Serializable, Cloneable {

    private String id;

    /**
     * 数据存储
     */
    private MXCardDataNode cardDataNode;

    private String status;

    /**
     * Starts as SSE_CONNECTION_READY until a caller sets another phase.
     */
    private String sseConnectStatus = SSE_CONNECTION_READY;

    public static final String SSE_CONNECTION_ERROR = "connection_error";

    public static final String SSE_CONNECTION_READY = "ready_connection";

    public static final String SSE_CONNECTION_START = "connection_start";

    public static final String SSE_CONNECTION_OUTPUT = "connection_output";

    public static final String SSE_CONNECTION_FINISH = "connection_finish";

    /**
     * 保存的输出内容
     */
    private ConcurrentLinkedQueue<BaseUI> showTextQueue = new ConcurrentLinkedQueue<>();

    public MXCardDataStore() {
    }

    /**
     * Object.clone copies fields shallowly, so a clone shares the same data node and show-text
     * queue with the original.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The exact class check means an instance of a subclass never equals a plain store.
        if (o == null || getClass() != o.getClass()) return false;
        MXCardDataStore that = (MXCardDataStore) o;
        // TextUtils.equals treats two null strings as equal. ConcurrentLinkedQueue does not
        // override equals, so the queues match only when both stores hold the same instance, as
        // after clone.
        return TextUtils.equals(this.id, that.id)
                && Objects.equals(this.cardDataNode, that.cardDataNode)
                && TextUtils.equals(this.status, that.status)
                && TextUtils.equals(this.sseConnectStatus, that.sseConnectStatus)
                && Objects.equals(this.showTextQueue, that.showTextQueue);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, cardDataNode, status, sseConnectStatus, showTextQueue);
    }

    public MXCardDataNode getCardDataNode() {
        return cardDataNode;
    }

    public void setCardDataNode(MXCardDataNode cardDataNode) {
        this.cardDataNode = cardDataNode;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Returns the live queue, not a copy; ConcurrentLinkedQueue allows adding and polling from
     * several threads without outside locks, and setShowTextQueue swaps in another instance.
     */
    public ConcurrentLinkedQueue<BaseUI> getShowTextQueue() {
        return showTextQueue;
    }

    public void setShowTextQueue(ConcurrentLinkedQueue<BaseUI> showTextQueue) {
        this.showTextQueue = showTextQueue;
    }

    public String getSseConnectStatus() {
        return sseConnectStatus;
    }

    public void setSseConnectStatus(String sseConnectStatus) {
        this.sseConnectStatus = sseConnectStatus;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    @Override
    public String toString() {
        // The queue is printed under the label waitShowText.
        return "MXCardDataStore{" +
                "id='" + id + '\'' +
                ", cardDataNode=" + cardDataNode +
                ", status='" + status + '\'' +
                ", sseConnectStatus='" + sseConnectStatus + '\'' +
                ", waitShowText='" + showTextQueue + '\'' +
                '}';
    }
}
