/*
 * Bundles the contact list shown for one department with that view's state: scroll position,
 * level, ref_id, full name and whether everything is selected. Unlike the contact beans, it does
 * not implement Serializable.
 */
package com.welbefen.kit.internal.common.bean.contact;

import java.util.List;

public class ContactsPO {
    private int scrollPosition;
    private List<IContact> list;
    private int departID;
    private String ref_id;
    /**
     * Starts at -1 until setLevel is called; scrollPosition starts at 0 and allSelected at false.
     */
    private int level = -1;
    private String deptFullName;
    private boolean allSelected;

    /**
     * Stores the given list reference directly, so later changes to that list show through
     * getList; a null list stays null.
     */
    public ContactsPO(int departID, List<IContact> list) {
        this.departID = departID;
        this.list = list;
    }

    public int getDepartID() {
        return departID;
    }

    public String getDeptFullName() {
        return deptFullName;
    }

    public int getLevel() {
        return level;
    }

    public List<IContact> getList() {
        return list;
    }

    public String getRef_id() {
        return ref_id;
    }

    public int getScrollPosition() {
        return scrollPosition;
    }

    public boolean isAllSelected() {
        return allSelected;
    }

    public void setAllSelected(boolean allSelected) {
        this.allSelected = allSelected;
    }

    public void setDepartID(int departID) {
        this.departID = departID;
    }

    public void setDeptFullName(String deptFullName) {
        this.deptFullName = deptFullName;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setList(List<IContact> list) {
        this.list = list;
    }

    public void setRef_id(String ref_id) {
        this.ref_id = ref_id;
    }

    public void setScrollPosition(int scrollPosition) {
        this.scrollPosition = scrollPosition;
    }

}
