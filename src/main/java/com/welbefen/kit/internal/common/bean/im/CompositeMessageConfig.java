/*
 * Carries the same merged-forward context, canvas width and AI-conversation last-message flag as
 * CardMessageConfig, but as a separate type used for merged message views.
 */
package com.welbefen.kit.internal.common.bean.im;

import com.alibaba.fastjson.JSONObject;

public class CompositeMessageConfig{

    private boolean isMulti; //是否是合并转发
    private ConversationMessage originMessage;//合并转发时的外层消息体
    /**
     * Filled only by setCompositeSize and 0 until then; it is not derived from any message list
     * here.
     */
    private int compositeSize; //合并转发时的包含的消息数目
    private JSONObject parameterPassing; //合并转发时的数据
    private boolean isLast; //合并转发时的最后一个消息
    private int cardCanvasWidth; //画布大小;
    private boolean isAIConversationLastMessage;

    /**
     * Fixes only isMulti, cardCanvasWidth and isLast; originMessage and parameterPassing stay null
     * and compositeSize stays 0 until their setters run.
     */
    public CompositeMessageConfig(boolean isMulti, int cardCanvasWidth, boolean isLast) {
        this.isMulti = isMulti;
        this.cardCanvasWidth = cardCanvasWidth;
        this.isLast = isLast;
    }

    public int getCardCanvasWidth() {
        return cardCanvasWidth;
    }

    public void setCardCanvasWidth(int cardCanvasWidth) {
        this.cardCanvasWidth = cardCanvasWidth;
    }

    public int getCompositeSize() {
        return compositeSize;
    }

    public void setCompositeSize(int compositeSize) {
        this.compositeSize = compositeSize;
    }

    public ConversationMessage getOriginMessage() {
        return originMessage;
    }

    public void setOriginMessage(ConversationMessage originMessage) {
        this.originMessage = originMessage;
    }

    public JSONObject getParameterPassing() {
        return parameterPassing;
    }

    public void setParameterPassing(JSONObject parameterPassing) {
        this.parameterPassing = parameterPassing;
    }

    public boolean isAIConversationLastMessage() {
        return isAIConversationLastMessage;
    }

    public void setAIConversationLastMessage(boolean AIConversationLastMessage) {
        isAIConversationLastMessage = AIConversationLastMessage;
    }

    public boolean isLast() {
        return isLast;
    }

    public void setLast(boolean last) {
        isLast = last;
    }

    public boolean isMulti() {
        return isMulti;
    }

    public void setMulti(boolean multi) {
        isMulti = multi;
    }
}
