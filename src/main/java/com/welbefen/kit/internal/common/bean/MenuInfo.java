/*
 * Describes one conversation menu entry by numeric id, name, position, identifier and ocuId, as a
 * serializable bean with no logic beyond getters and setters.
 */
package com.welbefen.kit.internal.common.bean;

import java.io.Serializable;

/**
 * A conversation menu entry of the user.
 */
public class MenuInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private int id;
    private String name;
    /**
     * Position of the entry among others; the class itself does no sorting by it.
     */
    private int order;
    private String identifier;
    /**
     * Kept as a string, unlike the integer id.
     */
    private String ocuId;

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

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getOcuId() {
        return ocuId;
    }

    public void setOcuId(String ocuId) {
        this.ocuId = ocuId;
    }
}
