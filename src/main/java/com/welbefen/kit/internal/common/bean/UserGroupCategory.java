/*
 * Describes one group category by id, name, two type fields, a size limit, an order number and its
 * groups, as a serializable bean with no logic of its own.
 */
package com.welbefen.kit.internal.common.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A category of groups shown to the user.
 */
public class UserGroupCategory implements Serializable {
    private static final long serialVersionUID = 1L;
    private int id;
    private String name;
    /**
     * Text type, kept beside the integer category_type; the class does not relate the two.
     */
    private String type;
    private int category_type;
    /**
     * Held with no check against groups; the class never trims groups to this size.
     */
    private int limit_size;
    /**
     * Position among categories; nothing here sorts by it.
     */
    private int order_number;
    /**
     * Group entries as strings; the setter stores the caller's list itself, and it is null until
     * set.
     */
    private List<String> groups;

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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getCategory_type() {
        return category_type;
    }

    public void setCategory_type(int category_type) {
        this.category_type = category_type;
    }

    public int getLimit_size() {
        return limit_size;
    }

    public void setLimit_size(int limit_size) {
        this.limit_size = limit_size;
    }

    public int getOrder_number() {
        return order_number;
    }

    public void setOrder_number(int order_number) {
        this.order_number = order_number;
    }

    public List<String> getGroups() {
        return groups;
    }

    public void setGroups(List<String> groups) {
        this.groups = groups;
    }
}
