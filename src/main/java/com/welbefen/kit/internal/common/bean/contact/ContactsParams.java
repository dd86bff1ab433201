/*
 * Holds the settings for browsing or choosing contacts and departments: selection mode, which
 * person detail to show, where browsing starts, preselected people and departments, option lists,
 * limits and permission flags. Instances are made only through the nested Builder, whose setters
 * record values and whose build(Context) fills a missing option list and header title before the
 * private constructor copies each builder field across. After that the object is read through
 * getters only, since the outer class has no setters. It is Serializable, as is the Department it
 * holds.
 */
package com.welbefen.kit.internal.common.bean.contact;

import android.content.Context;

import com.welbefen.kit.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import unnamed.ContactRepository;

public class ContactsParams implements Serializable {

    /**
     * Values for mode. build picks the header title by whether mode equals CONTACT_NORMAL_MODE,
     * and any other mode also selects the reduced option set. setMode accepts any int, and an
     * unlisted value is treated as non-normal.
     */
    public static final int CONTACT_NORMAL_MODE = 100;
    public static final int CONTACT_MULTI_COHICE_MODE = 101;
    public static final int CONTACT_SINGLE_CHOICE_MODE = 102;
    /**
     * Values for personInfo; the builder defaults to CONTACT_PERSON_PHONE, and nothing in this
     * class checks that a value set later is one of these three.
     */
    public static final int CONTACT_PERSON_PHONE = 200;
    public static final int CONTACT_PERSON_DEPART = 201;
    public static final int CONTACT_PERSON_MALL = 202;
    public static final int COMPANY_START_DEPT_ID = 0;
    /**
     * getStartDepartment reports DEFLAUT_START_DEPT_ID when no start department was set, and a
     * start department carrying this id counts as unset when the option set is chosen.
     */
    public static final int DEFLAUT_START_DEPT_ID = -1;
    public static final int CUSTOM_START_DEPT_ID = -2;
    public static final int CUSTOM_START_USER_ID = -3;
    public static final int CUSTOM_TYPE_DEPT_ID = -99;

    /**
     * Static and mutable, so one value is shared by every instance in the process, and as a static
     * field it is not part of any instance's serialized state.
     */
    public static boolean selectDeptContainChildTip = true;

    /**
     * Returns the list passed to Builder.setSelectedDepts, the same reference rather than a copy,
     * so later changes to that list show here; null if it was never set.
     */
    public List<String> getSelectedDeptIds() {
        return selectedDeptIds;
    }

    public String getHandleSelectResultKey() {
        return handleSelectResultKey;
    }

    public int getAtMostFromOneDept() {
        return atMostFromOneDept;
    }

    public String getInviteToConversationParam() {
        return inviteToConversationParam;
    }

    /**
     * The initializers on these fields are always overwritten, because the private constructor
     * assigns every field from the builder; the effective defaults are the builder's.
     */
    private boolean canRemoveSelectedUsers;
    private boolean allowSelectNoPerson;
    private boolean allowSelectSelf;
    private int atMostFromOneDept;
    private int selectMaxNum;
    private int mode = CONTACT_NORMAL_MODE;
    private int personInfo = CONTACT_PERSON_PHONE;
    private String headTitle;
    private List<String> selectedPersons;
    private List<String> selectedDeptIds;
    private Department startDepartment;
    private boolean isAllDept;
    private boolean isHiddenPhone;
    private boolean customDept;
    private String customDeptIDs;
    private List<String> customUserIDs;
    private List<ContactOption> optionList;
    private List<ContactOptionDeptGroup> optionDeptGroupList;
    private String callbackIndex;
    private boolean needSearch;
    private boolean customPersonalContactEnable;
    private boolean deptSelectAble;
    private boolean judgeImPermission;
    private boolean judgeMailPermission;
    private String outCustomParam = null;
    private boolean selectDeptContainChild = false;
    private boolean onlySelectDeptments = false;
    private String inviteToConversationParam;
    private String handleSelectResultKey;

    public String getHeadTitle() {
        return headTitle;
    }

    public List<String> getSelectedPersons() {
        return selectedPersons;
    }


    public List<ContactOptionDeptGroup> getOptionDeptGroupList() {
        return optionDeptGroupList;
    }

    public List<ContactOption> getOptionList() {
        return optionList;
    }

    public String getCallbackIndex() {
        return callbackIndex;
    }

    public String getCustomDeptIDs() {
        return customDeptIDs;
    }

    public boolean isCustomDept() {
        return customDept;
    }

    public int getPersonInfo() {
        return personInfo;
    }

    public boolean isAllDept() {
        return isAllDept;
    }

    /**
     * Never returns null. With no start department it creates a fresh Department with
     * DEFLAUT_START_DEPT_ID on each call, so two calls give distinct objects with the same id.
     */
    public Department getStartDepartment() {
        return startDepartment == null ? new Department(DEFLAUT_START_DEPT_ID) : startDepartment;
    }

    public int getMode() {
        return mode;
    }

    public boolean isNeedSearch() {
        return needSearch;
    }

    /**
     * Boxes the primitive flag, so the result is never null.
     */
    public Boolean getStateHiddenPhone() {
        return isHiddenPhone;
    }

    public boolean isCustomPersonalContactEnable() {
        return customPersonalContactEnable;
    }

    public boolean isDeptSelectAble() {
        return deptSelectAble;
    }

    public boolean isJudgeImPermission() {
        return judgeImPermission;
    }

    public boolean isJudgeMailPermission() {
        return judgeMailPermission;
    }

    public boolean isAllowSelectNoPerson() {
        return allowSelectNoPerson;
    }

    public boolean isAllowSelectSelf() {
        return allowSelectSelf;
    }

    /**
     * Returns -1 when Builder.setSelectMaxNum was never called, since that is the builder's
     * default.
     */
    public int getSelectMaxNum() {
        return selectMaxNum;
    }


    public List<String> getCustomUserIDs() {
        return customUserIDs;
    }

    public String getOutCustomParam() {
        return outCustomParam;
    }

    public boolean isSelectDeptContainChild() {
        return selectDeptContainChild;
    }

    public boolean isOnlySelectDeptments() {
        return onlySelectDeptments;
    }

    public boolean isCanRemoveSelectedUsers() {
        return canRemoveSelectedUsers;
    }

    /**
     * Reached only from Builder.build, after defaults are filled. Lists are copied by reference,
     * so the instance shares them with the builder and with whoever supplied them.
     */
    private ContactsParams(Builder builder) {
        mode = builder.mode;
        needSearch = builder.needSearch;
        startDepartment = builder.startDepartment;
        customDept = builder.customDept;
        customPersonalContactEnable = builder.customPersonalContactEnable;
        isAllDept = builder.isAllDept;
        personInfo = builder.personInfo;
        deptSelectAble = builder.deptSelectAble;
        selectedPersons = builder.selectedPersons;
        judgeImPermission = builder.judgeImPermission;
        judgeMailPermission = builder.judgeMailPermission;
        headTitle = builder.headTitle;
        customDeptIDs = builder.customDeptIDs;
        optionList = builder.optionList;
        optionDeptGroupList = builder.optionDeptGroupList;
        callbackIndex = builder.callbackIndex;
        isHiddenPhone = builder.isHiddenPhone;
        allowSelectSelf = builder.allowSelectSelf;
        allowSelectNoPerson = builder.allowSelectNoPerson;
        atMostFromOneDept = builder.atMostFromOneDept;
        selectMaxNum = builder.selectMaxNum;
        selectDeptContainChild = builder.selectDeptContainChild;
        customUserIDs = builder.customUserIDs;
        outCustomParam = builder.outCustomParam;
        onlySelectDeptments = builder.onlySelectDeptments;
        selectedDeptIds = builder.selectedDeptIds;
        inviteToConversationParam = builder.inviteToConversationParam;
        handleSelectResultKey = builder.handleSelectResultKey;
        canRemoveSelectedUsers = builder.canRemoveSelectedUsers;
    }

    public static class Builder {

        public Builder() {
        }


        private int mode = CONTACT_NORMAL_MODE;
        private int personInfo = CONTACT_PERSON_PHONE;
        private String headTitle;
        private List<String> selectedPersons;
        private List<String> selectedDeptIds;
        private Department startDepartment;
        private boolean isAllDept;
        private boolean needSearch;
        private boolean customPersonalContactEnable;
        private boolean deptSelectAble;
        private boolean customDept;
        private String customDeptIDs;
        private List<ContactOption> optionList;
        private List<ContactOptionDeptGroup> optionDeptGroupList;
        /**
         * Builder defaults other than zero values: judgeImPermission and allowSelectSelf start
         * true, selectMaxNum starts at -1, and mode and personInfo start at the constants above;
         * every other field starts false, 0 or null.
         */
        private boolean allowSelectNoPerson = false;
        private boolean judgeImPermission = true;
        private boolean judgeMailPermission = false;
        private String callbackIndex;
        private boolean isHiddenPhone = false;
        private boolean allowSelectSelf = true;
        private int atMostFromOneDept = 0;
        private int selectMaxNum = -1;
        private List<String> customUserIDs;
        private String outCustomParam = null;
        private boolean selectDeptContainChild = false;
        private boolean onlySelectDeptments = false;
        private String inviteToConversationParam;
        private String handleSelectResultKey;
        private boolean canRemoveSelectedUsers;

        public Builder setDeptSelectAble(boolean deptSelectAble) {
            this.deptSelectAble = deptSelectAble;
            return this;
        }

        public Builder setMode(int mode) {
            this.mode = mode;
            return this;
        }

        public Builder setPersonInfo(int personInfo) {
            this.personInfo = personInfo;
            return this;
        }

        public Builder setHeadTitle(String headTitle) {
            this.headTitle = headTitle;
            return this;
        }

        public Builder setSelectedPersons(List<String> persons) {
            this.selectedPersons = persons;
            return this;
        }

        public Builder setStartDepartment(Department startDepartment) {
            this.startDepartment = startDepartment;
            return this;
        }

        public Builder setAllDept(boolean isAllDept) {
            this.isAllDept = isAllDept;
            return this;
        }

        public Builder setCustomDept(boolean isCustomDept) {
            this.customDept = isCustomDept;
            return this;
        }

        public Builder setCustomDeptIDs(String customDeptIDs) {
            this.customDeptIDs = customDeptIDs;
            return this;
        }


        public Builder setOptionList(List<ContactOption> optionList) {
            this.optionList = optionList;
            return this;
        }

        public Builder setOptionDeptGroupList(List<ContactOptionDeptGroup> optionDeptGroupList) {
            this.optionDeptGroupList = optionDeptGroupList;
            return this;
        }

        /**
         * The parameter's value is stored as needSearch and read back by isNeedSearch.
         */
        public Builder setNeedSearch(boolean isMessasge) {
            this.needSearch = isMessasge;
            return this;
        }

        public Builder setCustomPersonalContactEnable(boolean customPersonalContactEnable) {
            this.customPersonalContactEnable = customPersonalContactEnable;
            return this;
        }

        public Builder setJudgeImPermission(boolean judgeImPermission) {
            this.judgeImPermission = judgeImPermission;
            return this;
        }

        public Builder setJudgeMailPermission(boolean judgeMailPermission) {
            this.judgeMailPermission = judgeMailPermission;
            return this;
        }

        public Builder setCallbackIndex(String callbackIndex) {
            this.callbackIndex = callbackIndex;
            return this;
        }

        public Builder setHiddenPhone(boolean hiddenPhone) {
            isHiddenPhone = hiddenPhone;
            return this;
        }

        public Builder setAllowSelectNoPerson(boolean allowSelectNoPerson) {
            this.allowSelectNoPerson = allowSelectNoPerson;
            return this;
        }

        public Builder setAllowSelectSelf(boolean allowSelectSelf) {
            this.allowSelectSelf = allowSelectSelf;
            return this;
        }

        public Builder setAtMostFromOneDept(int atMostFromOneDept) {
            this.atMostFromOneDept = atMostFromOneDept;
            return this;
        }

        public Builder setSelectMaxNum(int selectMaxNum) {
            this.selectMaxNum = selectMaxNum;
            return this;
        }


        public Builder setCustomUserIDs(List<String> customUserIDs) {
            this.customUserIDs = customUserIDs;
            return this;
        }

        public Builder setOutCustomParam(String outCustomParam) {
            this.outCustomParam = outCustomParam;
            return this;
        }

        public Builder setSelectDeptContainChild(boolean selectDeptContainChild) {
            this.selectDeptContainChild = selectDeptContainChild;
            return this;
        }

        public Builder setOnlySelectDeptments(boolean onlySelectDeptments) {
            this.onlySelectDeptments = onlySelectDeptments;
            return this;
        }

        /**
         * Stored as selectedDeptIds and read back by getSelectedDeptIds.
         */
        public Builder setSelectedDepts(List<String> selectedDeptIds) {
            this.selectedDeptIds = selectedDeptIds;
            return this;
        }

        public Builder setInviteToConversationParam(String inviteToConversationParam) {
            this.inviteToConversationParam = inviteToConversationParam;
            return this;
        }

        public Builder setHandleSelectResultKey(String handleSelectResultKey) {
            this.handleSelectResultKey = handleSelectResultKey;
            return this;
        }

        public Builder setCanRemoveSelectedUsers(boolean canRemoveSelectedUsers) {
            this.canRemoveSelectedUsers = canRemoveSelectedUsers;
            return this;
        }


        /**
         * Fills only optionList and headTitle, and only while they are null; an empty list set by
         * the caller is kept, and optionDeptGroupList gets no default. Because the builder's own
         * fields are filled, a second build reuses the same option list and title.
         */
        private void initEmptyFieldsWithDefaultValues(Context context) {
            if (optionList == null) {
                optionList = new ArrayList<ContactOption>();
                // A specific start department or a choice mode gets the reduced option set
                if ((startDepartment != null && startDepartment.getDeptId() != DEFLAUT_START_DEPT_ID) || mode != ContactsParams.CONTACT_NORMAL_MODE) {
                    // Example: mode CONTACT_MULTI_COHICE_MODE with no start department, or normal
                    // mode with start department id 0, comes here, while normal mode with no start
                    // department or with id -1 takes the else branch. Entries go in as custom
                    // groups, then the company option, then the mine-dept option, and null or
                    // empty results are skipped.
                    List<ContactOptionDeptGroup> customList = ContactRepository.getInstance().getCustomDeptGroups(context);
                    // The groups can go straight into the option list because addAll takes any
                    // subtype, so ContactOptionDeptGroup must extend ContactOption.
                    if (customList != null && !customList.isEmpty()) {
                        optionList.addAll(customList);
                    }
                    ContactOption company = ContactRepository.getInstance().getCompanyOption(context);
                    if (company != null) {
                        optionList.add(company);
                    }
                    ContactOption mineDept = ContactRepository.getInstance().getMineDeptOption(context);
                    if (mineDept != null) {
                        optionList.add(mineDept);
                    }
                } else {
                    // Replaces the fresh empty list with the repository's list exactly as
                    // returned.
                    optionList = ContactRepository.getInstance().getAllOptions(context);
                }
            }
            if (headTitle == null) {
                // Only an exact CONTACT_NORMAL_MODE gets the department header; both choice modes
                // and any unlisted mode value get the choice title.
                if (mode == CONTACT_NORMAL_MODE) {
                    headTitle = context.getString(R.string.mx_contact_dept_header);
                } else {
                    headTitle = context.getString(R.string.mx_contact_choice);
                }
            }
        }

        /**
         * The context is used only to resolve defaults, and the repository calls and string
         * lookups run only for fields still null. Call it after all setters, because later setter
         * calls affect only later builds.
         */
        public ContactsParams build(Context context) {
            initEmptyFieldsWithDefaultValues(context);
            return new ContactsParams(this);
        }
    }


}
