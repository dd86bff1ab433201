/*
 * Holds one display entry with a name, a column, a value and four boolean flags. It extends
 * AbstractPO and adds only getters and setters.
 */
package com.welbefen.kit.internal.common.bean;

public class UserDetailShow extends AbstractPO {
    /**
     * A fixed serialVersionUID, so serialized instances stay readable while the fields remain
     * compatible.
     */
    private static final long serialVersionUID = -6960834050255481612L;
    private String name;
    private String column;
    private String value;
    private boolean revisable;
    private boolean show_in_contacts;
    private boolean dial;
    /**
     * The boolean accessors are isDeleted and setDeleted, matching bean naming with the 'is'
     * prefix dropped in the setter.
     */
    private boolean isDeleted;

    public String getColumn() {
        return column;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public boolean isDeleted() {
        return isDeleted;
    }

    public boolean isDial() {
        return dial;
    }

    public boolean isRevisable() {
        return revisable;
    }

    public boolean isShow_in_contacts() {
        return show_in_contacts;
    }

    public void setColumn(String column) {
        this.column = column;
    }

    /**
     * Only stores the flag. Nothing in this class acts on it.
     */
    public void setDeleted(boolean isDeleted) {
        this.isDeleted = isDeleted;
    }

    public void setDial(boolean dial) {
        this.dial = dial;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRevisable(boolean revisable) {
        this.revisable = revisable;
    }

    public void setShow_in_contacts(boolean show_in_contacts) {
        this.show_in_contacts = show_in_contacts;
    }

    public void setValue(String value) {
        this.value = value;
    }

}
