/*
 * Base for pipe events: each subclass supplies execute(), while this class holds an event key, an
 * optional callback and a blockEvent flag that starts false, all set and read only through the
 * plain accessors here.
 */
package com.welbefen.kit.api.bean;

import androidx.annotation.Nullable;

import com.welbefen.kit.api.callback.MXPipeEventCallBack;

public abstract class MXBasePipeEvent {

    private boolean blockEvent = false;
    /**
     * May stay null, so readers of getEventCallBack must check before calling it.
     */
    @Nullable
    private MXPipeEventCallBack eventCallBack;
    private String eventKey;
    public abstract void execute();

    @Nullable
    public MXPipeEventCallBack getEventCallBack() {
        return eventCallBack;
    }

    public String getEventKey() {
        return eventKey;
    }

    public boolean isBlockEvent() {
        return blockEvent;
    }

    public void setBlockEvent(boolean blockEvent) {
        this.blockEvent = blockEvent;
    }

    public void setEventCallBack(@Nullable MXPipeEventCallBack eventCallBack) {
        this.eventCallBack = eventCallBack;
    }

    public void setEventKey(String eventKey) {
        this.eventKey = eventKey;
    }
}
