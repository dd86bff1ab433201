package com.welbefen.kit.api.bean;

/**
 * An emoji pack as sold in the store; its data is the pack's group.
 */
public class EmojiProduction extends BaseProduction<EmojiGroup> {

    private EmojiGroup data;

    @Override
    public EmojiGroup getData() {
        return data;
    }

    @Override
    public void setData(EmojiGroup data) {
        this.data = data;
    }
}
