/*
 * Collects the outcome of a contact selection: the chosen people and departments as lists, plus
 * two string buffers for their ids as text. The lists start empty, while the buffers stay null
 * until set.
 */
package com.welbefen.kit.internal.common.bean.contact;

import com.welbefen.kit.internal.common.bean.WBPersonPO;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The outcome of a contact selection: the chosen people and departments, and their ids as text.
 */
public class ContactsResult implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * The setters replace a list outright; passing null makes its getter return null.
     */
    private List<WBPersonPO> personResult = new ArrayList<WBPersonPO>();
    private List<ContactDepartment> departmentResult = new ArrayList<ContactDepartment>();
    /**
     * The getter returns the buffer itself, so appends made through any reference show up for
     * every holder.
     */
    private StringBuffer useridSB;
    private StringBuffer deptidSB;

    public List<WBPersonPO> getPersonResult() {
        return personResult;
    }

    public void setPersonResult(List<WBPersonPO> personResult) {
        this.personResult = personResult;
    }

    public List<ContactDepartment> getDepartmentResult() {
        return departmentResult;
    }

    public void setDepartmentResult(List<ContactDepartment> departmentResult) {
        this.departmentResult = departmentResult;
    }

    public StringBuffer getUseridSB() {
        return useridSB;
    }

    public void setUseridSB(StringBuffer useridSB) {
        this.useridSB = useridSB;
    }

    public StringBuffer getDeptidSB() {
        return deptidSB;
    }

    public void setDeptidSB(StringBuffer deptidSB) {
        this.deptidSB = deptidSB;
    }
}
