/*
 * Holds three ids, categoryId, gtaskId and id, in package-private int fields that default to 0 and
 * have plain accessors; it is Serializable for Java serialization.
 */
package com.welbefen.kit.internal.backlog.bean;

import java.io.Serializable;

public class SimpleBackLogCategory implements Serializable{

    int categoryId;

    int gtaskId;

    int id;

    public int getCategoryId() {
        return categoryId;
    }

    public int getGtaskId() {
        return gtaskId;
    }

    public int getId() {
        return id;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public void setGtaskId(int gtaskId) {
        this.gtaskId = gtaskId;
    }

    public void setId(int id) {
        this.id = id;
    }
}
