/*
 * Holds a mini app's id, name, text and plugin flag as a mutable Serializable bean; unlike most
 * beans beside it, it does not extend AbstractPO.
 */
package com.welbefen.kit.internal.common.bean.circle;

import java.io.Serializable;

/**
 * A mini app that can post to the work circle.
 */
public class MiniApp implements Serializable {
    /**
     * Fixed value; changing it makes earlier serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = 1L;
    private int id;
    private String name;
    private String text;
    private boolean plugin;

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

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public boolean isPlugin() {
        return plugin;
    }

    public void setPlugin(boolean plugin) {
        this.plugin = plugin;
    }
}
