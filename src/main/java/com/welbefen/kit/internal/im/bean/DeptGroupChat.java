/*
 * Serializable department record holding full and short names, id, level and parent department id.
 * Its getters and setters keep the snake_case field names, so bean-property JSON mappers read and
 * write keys of exactly those names.
 */
package com.welbefen.kit.internal.im.bean;

import java.io.Serializable;

public class DeptGroupChat implements Serializable {

    private String full_name;
    private int id;
    private int level;
    /**
     * An int field defaults to 0, so a record whose parent was never set reports 0 here.
     */
    private int parent_dept_id;
    private String short_name;


    public String getFull_name() {
        return full_name;
    }

    public int getId() {
        return id;
    }

    public int getLevel() {
        return level;
    }

    public int getParent_dept_id() {
        return parent_dept_id;
    }

    public String getShort_name() {
        return short_name;
    }

    public void setFull_name(String full_name) {
        this.full_name = full_name;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setParent_dept_id(int parent_dept_id) {
        this.parent_dept_id = parent_dept_id;
    }

    public void setShort_name(String short_name) {
        this.short_name = short_name;
    }
}
