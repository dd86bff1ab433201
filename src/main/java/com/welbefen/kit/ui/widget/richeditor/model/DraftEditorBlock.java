/*
 * Serializable holder of one draft block, filled and read through plain setters and getters with
 * no checks; its styles reuse RichEditorBlock.InlineStyleEntity, so they have the same form as
 * live editor blocks.
 */
package com.welbefen.kit.ui.widget.richeditor.model;

import com.welbefen.kit.ui.widget.richeditor.bean.ImageVm;

import java.io.Serializable;
import java.util.List;

/**
 * A block of a saved draft: its type, text and inline styles, or its image.
 */
public class DraftEditorBlock implements Serializable {

    private String blockType;
    private String text;
    /**
     * The list instance is stored as given, not copied.
     */
    private List<RichEditorBlock.InlineStyleEntity> inlineStyleEntities;
    /**
     * For Java serialization of a draft to succeed, a non-null image must also be Serializable.
     */
    private ImageVm image;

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

    public List<RichEditorBlock.InlineStyleEntity> getInlineStyleEntities() {
        return inlineStyleEntities;
    }

    public void setInlineStyleEntities(List<RichEditorBlock.InlineStyleEntity> inlineStyleEntities) {
        this.inlineStyleEntities = inlineStyleEntities;
    }

    public ImageVm getImage() {
        return image;
    }

    public void setImage(ImageVm image) {
        this.image = image;
    }
}
