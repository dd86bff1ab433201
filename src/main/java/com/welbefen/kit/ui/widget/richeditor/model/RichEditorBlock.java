/*
 * Plain holder of one editor block, filled and read through setters and getters with no checks.
 * Nothing ties the fields to blockType, so a block may carry any mix of text, styles and span
 * object. The nested InlineStyleEntity, a style range over the text, is Serializable and is shared
 * with DraftEditorBlock.
 */
package com.welbefen.kit.ui.widget.richeditor.model;

import java.io.Serializable;
import java.util.List;

/**
 * One block of the rich editor's content: a paragraph of text ("block_normal_text") with its
 * inline styles, or an image ("image") with the object its span carries.
 */
public class RichEditorBlock {

    private String blockType;
    private String text;
    /**
     * May be null or empty; a null list is not replaced with an empty one.
     */
    private List<InlineStyleEntity> inlineStyleEntityList;
    /**
     * Typed Object, so reading it back needs a cast to the type that was stored.
     */
    private Object blockImageSpanObtainObject;

    public String getBlockType() {
        return blockType;
    }

    public void setBlockType(String blockType) {
        this.blockType = blockType;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public List<InlineStyleEntity> getInlineStyleEntityList() {
        return inlineStyleEntityList;
    }

    public void setInlineStyleEntityList(List<InlineStyleEntity> inlineStyleEntityList) {
        this.inlineStyleEntityList = inlineStyleEntityList;
    }

    public Object getBlockImageSpanObtainObject() {
        return blockImageSpanObtainObject;
    }

    public void setBlockImageSpanObtainObject(Object blockImageSpanObtainObject) {
        this.blockImageSpanObtainObject = blockImageSpanObtainObject;
    }

    /**
     * A style (e.g. "bold") over length characters of the block's text from offset.
     */
    public static class InlineStyleEntity implements Serializable {

        private String inlineType;
        /**
         * E.g. offset 2 and length 3 on "Hello world" cover "llo".
         */
        private int offset;
        private int length;

        /**
         * Leaves inlineType null and both ints 0, so deserializers and the setters can fill it in
         * afterwards.
         */
        public InlineStyleEntity() {
        }

        public InlineStyleEntity(String inlineType, int offset, int length) {
            this.inlineType = inlineType;
            this.offset = offset;
            this.length = length;
        }

        public String getInlineType() {
            return inlineType;
        }

        public void setInlineType(String inlineType) {
            this.inlineType = inlineType;
        }

        public int getOffset() {
            return offset;
        }

        public void setOffset(int offset) {
            this.offset = offset;
        }

        public int getLength() {
            return length;
        }

        public void setLength(int length) {
            this.length = length;
        }
    }
}
