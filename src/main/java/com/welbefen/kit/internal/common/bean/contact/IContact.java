package com.welbefen.kit.internal.common.bean.contact;

/**
 * An entry of a contact list: a person, a department or a shortcut option.
 */
public interface IContact {

    enum ContactType {
        PEOPLE, DEPARTMENT, OPTION_AT, OPTION_COMPANY, OPTION_CUSTOM, OPTION_DEPT_GROUP, OPTION_MINE_DEPT,
        OPTION_MULTICHAT, OPTION_RECENT, OPTION_SERVICE, OPTION_VIP
    }

    ContactType getContactType();

    int getParentDeptID();
}
