/*
 * Bridges web-page calls to the native contact pickers. execute reads each action's arguments,
 * either as a single JSON object or as a positional JSON array, and turns them into ContactsParams
 * or intent extras. It then starts a picker activity with one of the request codes declared at the
 * bottom. When that activity returns, onActivityResult switches on the request code, converts the
 * chosen people or departments into JSON, and hands the result to onUserSelectListener. That
 * listener field is the state the two halves share, so a result reaches the page only if execute
 * ran for that picker first.
 */
package com.welbefen.kit.plugin.web.contacts;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.WBPersonPO;
import com.welbefen.kit.internal.common.bean.contact.ContactDepartment;
import com.welbefen.kit.internal.common.bean.contact.ContactsParams;
import com.welbefen.kit.internal.common.bean.contact.ContactsResult;
import com.welbefen.kit.internal.common.bean.contact.Department;
import com.welbefen.kit.internal.common.bean.im.ConversationDecorate;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.cache.MXPersonCacheHolder;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.contact.ContactDetailPublicActivity;
import com.welbefen.kit.internal.im.ConversationMemberSelectActivity;
import com.welbefen.kit.ui.chat.internal.ChatController;
import com.welbefen.kit.ui.contacts.ContactIntentAdapter;
import com.welbefen.kit.ui.web.WebManager;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.engine.mx.MXCordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.StringUtils2;
import io.reactivex.functions.Consumer;
import unnamed.MainScheduler;
import unnamed.ThrowingFunction;
import io.reactivex.Observable;
import unnamed.Schedulers;

/**
 * Each picker action ends in a start-for-result call and returns at once; the page's callback
 * fires later, from onActivityResult, not from execute.
 */
public class Contacts extends MXCordovaPlugin {

    /**
     * Written by execute for selectUsers, selectUser and selectDeptments, and read by
     * onActivityResult and rebackDepartmentDatas. A later picker call replaces it, so only the
     * most recent call's callbackContext receives a result. It is null until one of those actions
     * runs, and every result path checks for null before sending.
     */
    private WebManager.OnUserSelectListener onUserSelectListener;

    /**
     * Returns true for selectUsers, selectUser, showOCU and selectDeptments, and false for an
     * empty or unknown action. JSONExceptions from getString, getJSONObject or getInt calls that
     * sit outside a try block leave this method instead of being logged.
     */
    @Override
    public boolean execute(String action, JSONArray args,
                           CallbackContext callbackContext) throws JSONException {

        // Rebuilt only for the actions that open a picker, and bound to that call's
        // callbackContext. Only the JSONObject overloads send anything; the String overloads do
        // nothing.
        if ("selectUsers".equals(action) || "selectUser".equals(action) || "selectDeptments".equals(action))
        onUserSelectListener = new WebManager.OnUserSelectListener() {
            @Override
            public void onMutiSelect(String jsonStr) {
            }

            @Override
            public void onSingleSelect(String jsonStr) {

            }

            // Both JSONObject overloads resolve the same callbackContext with success, so single
            // and multi results reach the page in the same way. By Cordova's default, success
            // finishes the callback after the first send.
            @Override
            public void onMutiSelect(JSONObject jsonObject) {
                callbackContext.success(jsonObject);
            }

            @Override
            public void onSingleSelect(JSONObject jsonObject) {
                callbackContext.success(jsonObject);
            }
        };

        // This guard runs after the listener step. The equals tests there cannot fail on null
        // because the literal is the receiver. This check keeps action.equals below from running
        // on null.
        if (TextUtils.isEmpty(action))
            return false;

        if (action.equals("selectUsers")) {
            // getJSONObject throws when index 0 is missing or is not an object. jsonObject then
            // stays null, and the positional-array form below is parsed instead.
            JSONObject jsonObject = null;
            try {
                jsonObject = args.getJSONObject(0);
            } catch (Exception e) {
                MXLog.e("mx_app_warning", e);
            }
            // This is the value passed to setSelectMaxNum when no maxUserCount is given. The
            // positional form has no slot for it, so it stays -1 there.
            int maxUserCount = -1;
            boolean enableSelectDept = false;
            // An empty string means no custom department list; selectUser takes the
            // custom-department path only for a non-empty string.
            String cutomDeptReferencesIDS = "";
            boolean personalContactEnable = false;
            boolean canSelectSelf = true;
            // Preselected user ids, kept as strings. They go to the contact picker, or to the
            // member screen as a string-array extra when a conversation is given.
            ArrayList<String> selectedUsers = new ArrayList<String>();
            boolean adminPermission = true;
            int atMost = 0;
            boolean disableEnterSelectedDept = false;// disable enter selected
            // dept(是否可以点击选中的部门)
            List<String> customUserIDS = new ArrayList<String>();
            String extraParam = null;
            List<String> selectedDepts = new ArrayList<>();
            // -999 marks that no conversation was given. Only an explicit conversationId key in
            // the object form changes it, and any other value sends the call to the conversation
            // member screen.
            int conversationId = -999;
            boolean canRemoveSelectedUsers = false;
            boolean allowSelectNoPerson = false;
            // parse parameters
            if (jsonObject == null) {
                // Positional layout: 0 enableSelectDept, 1 department id array, 2
                // personalContactEnable, 3 canSelectSelf, 4 selected user ids, 5 adminPermission,
                // 6 atMost. The options that only the object form carries keep their defaults
                // here.
                JSONArray array = args;
                try {
                    enableSelectDept = array.optBoolean(0);
                } catch (Exception e) {
                    MXLog.e("mx_app_warning", e);
                }
                JSONArray deptIdArray = array.optJSONArray(1);
                if (deptIdArray != null) {
                    // The department ids become one comma-separated string, which selectUser hands
                    // to setCustomDeptIDs.
                    cutomDeptReferencesIDS = StringUtils2.joinJsonArray(deptIdArray, ",");
                }
                try {
                    personalContactEnable = array.optBoolean(2);
                } catch (Exception e) {
                    MXLog.e("mx_app_warning", e);
                }
                try {
                    // getBoolean throws when slot 3 is missing or is not a boolean. The catch then
                    // keeps the default true, so selecting oneself stays allowed.
                    canSelectSelf = args.getBoolean(3);
                } catch (Exception e) {
                    MXLog.e("mx_app_warning", e);
                }
                JSONArray selecteds = args.optJSONArray(4);
                if (selecteds != null && selecteds.length() > 0) {
                    for (int i = 0; i < selecteds.length(); i++) {
                        // Ids are read with getInt and stored as text, so 42 becomes "42". This
                        // getInt is outside any try, so a non-numeric id throws a JSONException
                        // out of execute.
                        selectedUsers.add(String.valueOf(selecteds.getInt(i)));
                    }
                }
                try {
                    // optBoolean gives false for a missing slot 5, which replaces the true
                    // default. selectUser then passes false to setJudgeImPermission.
                    adminPermission = array.optBoolean(5);
                } catch (Exception e) {
                    adminPermission = true;
                    MXLog.e("mx_app_warning", e);
                }
                try {
                    // optInt gives 0 for a missing or non-numeric slot, which is the same as the
                    // default.
                    atMost = array.optInt(6);
                } catch (Exception e) {
                    MXLog.e("mx_app_warning", e);
                }
            } else {
                try {
                    // Object form: every key is optional. optBoolean and optInt give false or 0
                    // for absent keys, so the true defaults of canSelectSelf and adminPermission
                    // become false when those keys are left out.
                    enableSelectDept = jsonObject
                            .optBoolean("enableSelectDept");
                } catch (Exception e) {
                    MXLog.e("mx_app_warning", e);
                }

                JSONArray deptIdArray = jsonObject
                        .optJSONArray("cutomDeptReferencesIDS");
                if (deptIdArray != null) {
                    cutomDeptReferencesIDS = StringUtils2.joinJsonArray(deptIdArray, ",");
                }
                try {
                    personalContactEnable = jsonObject.optBoolean("personalContactEnable");
                } catch (Exception e) {
                    MXLog.e("mx_app_warning", e);
                }
                try {
                    canSelectSelf = jsonObject.optBoolean("canSelectSelf");
                } catch (Exception e) {
                    MXLog.e("mx_app_warning", e);
                }
                try {
                    // Only the object form can set allowSelectNoPerson; the positional form always
                    // leaves it false.
                    allowSelectNoPerson = jsonObject.optBoolean("allowSelectNoPerson");
                } catch (Exception e) {
                    MXLog.e("mx_app_warning", e);
                }
                JSONArray selecteds = jsonObject.optJSONArray("selectedUsers");
                if (selecteds != null && selecteds.length() > 0) {
                    for (int i = 0; i < selecteds.length(); i++) {
                        selectedUsers.add(String.valueOf(selecteds.getInt(i)));
                    }
                }
                try {
                    adminPermission = jsonObject.optBoolean("adminPermission");
                } catch (Exception e) {
                    adminPermission = true;
                    MXLog.e("mx_app_warning", e);
                }
                try {
                    atMost = jsonObject.optInt("atMost");
                } catch (Exception e) {
                    MXLog.e("mx_app_warning", e);
                }
                try {
                    disableEnterSelectedDept = jsonObject.optBoolean("disableEnterSelectedDept");
                } catch (Exception e) {
                    MXLog.e("mx_app_warning", e);
                }
                try {
                    // When the key is absent, customArr is null and the length call throws. The
                    // catch logs this and leaves customUserIDS empty.
                    JSONArray customArr = jsonObject.optJSONArray("customUserIDS");
                    for (int i = 0; i < customArr.length(); i++) {
                        customUserIDS.add(customArr.getString(i));
                    }
                } catch (Exception e) {
                    MXLog.e("mx_app_warning", e);
                }
                try {
                    // A missing extraParam makes optJSONObject return null and the toString call
                    // throw, which leaves extraParam null. When the key is present, the whole
                    // object is passed on as its JSON text.
                    extraParam = jsonObject.optJSONObject("extraParam")
                            .toString();
                } catch (Exception e) {
                    MXLog.e("mx_app_warning", e);
                }
                try {
                    // A non-integer entry ends the loop through the empty catch. The department
                    // ids added before it are kept, and nothing is logged.
                    JSONArray selected = jsonObject.optJSONArray("selectedDepts");
                    if (selected != null && selected.length() > 0) {
                        for (int i = 0; i < selected.length(); i++) {
                            selectedDepts.add(String.valueOf(selected.getInt(i)));
                        }
                    }
                } catch (Exception e) {
                }
                try {
                    // has() is checked first, so an absent key keeps -999. A value that is present
                    // but not numeric gives optInt's 0, which still sends the call to the
                    // conversation screen.
                    if (jsonObject.has("conversationId")) {
                        conversationId = jsonObject.optInt("conversationId");
                    }
                } catch (Exception e) {
                    MXLog.e("mx_app_warning", e);
                }
                try {
                    canRemoveSelectedUsers = jsonObject.optBoolean("canRemoveSelectedUsers");
                } catch (Exception e) {
                    MXLog.e("mx_app_warning", e);
                }
                try {
                    // getInt throws when the key is absent or not numeric, which leaves
                    // maxUserCount at -1.
                    maxUserCount = jsonObject.getInt("maxUserCount");
                } catch (Exception e) {
                    MXLog.e("mx_app_warning", e);
                }
                // Department selection drops any user cap. For example, enableSelectDept true with
                // maxUserCount 5 still sends -1 to the picker.
                if (enableSelectDept) {
                    maxUserCount = -1;
                }

            }
            // With no conversation, the full contact picker opens with multi true. With a
            // conversation, that conversation's member screen opens, and it uses only the
            // user-related options.
            if (conversationId == -999) {
                selectUser(cordova.getActivity(), true, enableSelectDept, personalContactEnable,
                        cutomDeptReferencesIDS, canSelectSelf, selectedUsers, adminPermission,
                        atMost, disableEnterSelectedDept, customUserIDS, extraParam, selectedDepts,canRemoveSelectedUsers,
                        maxUserCount, allowSelectNoPerson);
            } else {
                selectUserFromConversation(cordova.getActivity(), conversationId, true, canRemoveSelectedUsers, canSelectSelf, selectedUsers, maxUserCount, allowSelectNoPerson);
            }
            return true;
        } else if (action.equals("selectUser")) {
            // Parsing matches selectUsers except for slot 3 of the positional form. After parsing,
            // the difference is that single selection is requested below.
            JSONObject jsonObject = null;
            try {
                jsonObject = args.getJSONObject(0);
            } catch (Exception e) {
                MXLog.e("mx_app_warning", e);
            }
            int maxUserCount = -1;
            boolean enableSelectDept = false;
            String cutomDeptReferencesIDS = "";
            boolean personalContactEnable = false;
            boolean canSelectSelf = true;
            ArrayList<String> selectedUsers = new ArrayList<String>();
            boolean adminPermission = true;
            int atMost = 0;
            boolean disableEnterSelectedDept = false;// disable enter selected
            // dept(是否可以点击选中的部门)
            List<String> customUserIDS = new ArrayList<String>();
            String extraParam = null;
            List<String> selectedDepts = new ArrayList<>();
            int conversationId = -999;
            boolean canRemoveSelectedUsers = false;
            boolean allowSelectNoPerson = false;
            // parse parameters
            if (jsonObject == null) {
                JSONArray array = args;
                try {
                    enableSelectDept = array.optBoolean(0);
                } catch (Exception e) {
                    MXLog.e("mx_app_warning", e);
                }
                JSONArray deptIdArray = array.optJSONArray(1);
                if (deptIdArray != null) {
                    cutomDeptReferencesIDS = StringUtils2.joinJsonArray(deptIdArray, ",");
                }
                try {
                    personalContactEnable = array.optBoolean(2);
                } catch (Exception e) {
                    MXLog.e("mx_app_warning", e);
                }
                try {
                    // optBoolean returns false for a missing slot 3. So, unlike selectUsers, a
                    // positional call without this slot disallows selecting oneself.
                    canSelectSelf = args.optBoolean(3);
                } catch (Exception e) {
                    MXLog.e("mx_app_warning", e);
                }
                JSONArray selecteds = args.optJSONArray(4);
                if (selecteds != null && selecteds.length() > 0) {
                    for (int i = 0; i < selecteds.length(); i++) {
                        selectedUsers.add(String.valueOf(selecteds.getInt(i)));
                    }
                }
                try {
                    adminPermission = array.optBoolean(5);
                } catch (Exception e) {
                    adminPermission = true;
                    MXLog.e("mx_app_warning", e);
                }
                try {
                    atMost = array.optInt(6);
                } catch (Exception e) {
                    MXLog.e("mx_app_warning", e);
                }
            } else {
                try {
                    enableSelectDept = jsonObject
                            .optBoolean("enableSelectDept");
                } catch (Exception e) {
                    MXLog.e("mx_app_warning", e);
                }

                JSONArray deptIdArray = jsonObject
                        .optJSONArray("cutomDeptReferencesIDS");
                if (deptIdArray != null) {
                    cutomDeptReferencesIDS = StringUtils2.joinJsonArray(deptIdArray, ",");
                }
                try {
                    personalContactEnable = jsonObject
                            .optBoolean("personalContactEnable");
                } catch (Exception e) {
                    MXLog.e("mx_app_warning", e);
                }
                try {
                    canSelectSelf = jsonObject
                            .optBoolean("canSelectSelf");
                } catch (Exception e) {
                    MXLog.e("mx_app_warning", e);
                }
                try {
                    allowSelectNoPerson = jsonObject
                            .optBoolean("allowSelectNoPerson");
                } catch (Exception e) {
                    MXLog.e("mx_app_warning", e);
                }
                JSONArray selecteds = jsonObject.optJSONArray("selectedUsers");
                if (selecteds != null && selecteds.length() > 0) {
                    for (int i = 0; i < selecteds.length(); i++) {
                        selectedUsers.add(String.valueOf(selecteds.getInt(i)));
                    }
                }
                try {
                    adminPermission = jsonObject.optBoolean("adminPermission");
                } catch (Exception e) {
                    adminPermission = true;
                    MXLog.e("mx_app_warning", e);
                }
                try {
                    atMost = jsonObject.optInt("atMost");
                } catch (Exception e) {
                    MXLog.e("mx_app_warning", e);
                }
                try {
                    disableEnterSelectedDept = jsonObject.optBoolean("disableEnterSelectedDept");
                } catch (Exception e) {
                    MXLog.e("mx_app_warning", e);
                }
                try {
                    JSONArray customArr = jsonObject.optJSONArray("customUserIDS");
                    for (int i = 0; i < customArr.length(); i++) {
                        customUserIDS.add(customArr.getString(i));
                    }
                } catch (Exception e) {
                    MXLog.e("mx_app_warning", e);
                }
                try {
                    extraParam = jsonObject.optJSONObject("extraParam")
                            .toString();
                } catch (Exception e) {
                    MXLog.e("mx_app_warning", e);
                }
                try {
                    JSONArray selected = jsonObject.optJSONArray("selectedDepts");
                    if (selected != null && selected.length() > 0) {
                        for (int i = 0; i < selected.length(); i++) {
                            selectedDepts.add(String.valueOf(selected.getInt(i)));
                        }
                    }
                } catch (Exception e) {
                }
                try {
                    if (jsonObject.has("conversationId")) {
                        conversationId = jsonObject.optInt("conversationId");
                    }
                } catch (Exception e) {
                    MXLog.e("mx_app_warning", e);
                }
                try {
                    canRemoveSelectedUsers = jsonObject.optBoolean("canRemoveSelectedUsers");
                } catch (Exception e) {
                    MXLog.e("mx_app_warning", e);
                }
                try {
                    maxUserCount = jsonObject.getInt("maxUserCount");
                } catch (Exception e) {
                    MXLog.e("mx_app_warning", e);
                }
                if (enableSelectDept) {
                    maxUserCount = -1;
                }
            }
            if (conversationId == -999) {
                // multi false makes selectUser launch with REQUEST_SELECT_USR_SINGLE, so the reply
                // comes back through the single-result case.
                selectUser(cordova.getActivity(), false, enableSelectDept, personalContactEnable,
                        cutomDeptReferencesIDS, canSelectSelf, selectedUsers, adminPermission,
                        atMost, disableEnterSelectedDept, customUserIDS, extraParam, selectedDepts, canRemoveSelectedUsers,
                        maxUserCount, allowSelectNoPerson);
            } else {
                //从会话中选择成员
                selectUserFromConversation(cordova.getActivity(), conversationId, false, canRemoveSelectedUsers, canSelectSelf, selectedUsers, maxUserCount, allowSelectNoPerson);
            }
            return true;
        } else if (action.equals("showOCU")) {
            // getString throws when slot 0 is missing, and the JSONException leaves execute before
            // any activity starts. This action never uses callbackContext.
            String ocuId = args.getString(0);
            Intent mintent = new Intent(cordova.getActivity().getBaseContext(),
                    ContactDetailPublicActivity.class);
            mintent.putExtra("public_ocu_id", ocuId);
            mintent.putExtra("conversation_back", true);
            cordova.getActivity().startActivity(mintent);
            // true is returned once the activity has started, whether or not a user is cached.
            return true;
        } else if (action.equals("completedSelectUsers")) {
            // The web view UI listener is looked up by the hosting activity's hash code in string
            // form. closeWindowForResult then receives the raw args array unchanged.
            MXUIEngine.getInstance().getWebManager().getOnWebViewUIChangeListener(
                    String.valueOf(cordova.getActivity().hashCode()))
                    .closeWindowForResult(args);
            callbackContext.success();
        } else if (action.equals("getOriginUserNames")) {
            // Replies with whatever the contact manager currently holds as the original selected
            // users.
            callbackContext.success(MXUIEngine.getInstance().getContactManager().getOriginalSelectedUsers());
        } else if (action.equals("selectDeptments")) {
            // getJSONObject throws when slot 0 is not an object, so this action accepts only the
            // object form.
            JSONObject jsonObject = args.getJSONObject(0);
            selectDeptments(cordova.getActivity(), jsonObject);
            return true;
        }
        return false;
    }

    /**
     * Opens the picker restricted to departments, starting at the customDeptId department.
     * singleSelect chooses the request code, which later tells rebackDepartmentDatas which
     * listener overload to call.
     */
    private void selectDeptments(Activity context, JSONObject jsonObject) {
        boolean singleSelect = false;
        boolean selectDeptContainChild = false;
        int custromDeptId = 0;
        if (jsonObject != null) {
            // The two flags default to false when absent. A missing customDeptId leaves 0.
            try {
                singleSelect = jsonObject.optBoolean("singleSelect");
                // The include-children flag is read from the disableEnterSelectedDept key.
                // selectUser feeds the same key into setSelectDeptContainChild.
                selectDeptContainChild = jsonObject
                        .optBoolean("disableEnterSelectedDept");
                // getInt comes last in the try. A missing customDeptId throws, and this order
                // means the two flags read before it are kept.
                custromDeptId = jsonObject.getInt("customDeptId");
            } catch (JSONException e) {
                MXLog.e("mx_app_warning", e);
            }

        }
        ContactsParams.Builder builder = new ContactsParams.Builder();
        builder.setOnlySelectDeptments(true);
        builder.setDeptSelectAble(true);
        builder.setSelectDeptContainChild(selectDeptContainChild);

        builder.setHeadTitle(context.getString(R.string.mx_contact_only_department));

        // With no customDeptId, the picker starts at department id 0.
        Department department = new Department(custromDeptId);
        builder.setStartDepartment(department);
        // 101: multi select mode, 102: single select mode
        if (!singleSelect) {
            builder.setMode(101);
            ContactIntentAdapter.getInstance().cordovaStartContactActivityForResult(this, context, this.cordova,
                    builder.build(this.cordova.getActivity()), REQUEST_SELECT_DEPT_MULTI);
        } else {
            builder.setMode(102);
            ContactIntentAdapter.getInstance().cordovaStartContactActivityForResult(this, context, this.cordova,
                    builder.build(this.cordova.getActivity()), REQUEST_SELECT_DEPT_SINGLE);
        }
    }

    /**
     * Builds the picker params in one of three scopes, checked in this order: a non-empty custom
     * department string, then a non-empty custom user list, otherwise the im-permitted contacts.
     * Before launching, it checks that every preselected user is in the person cache and fetches
     * any that are missing in the background. multi picks REQUEST_SELECT_USR_MULTI, otherwise
     * REQUEST_SELECT_USR_SINGLE.
     */
    private void selectUser(final Activity context, final boolean multi, final boolean selectDept,
                            boolean personalContactEnable, final String cutomDeptReferencesIDS,
                            final boolean selfSelectable, final ArrayList<String> selectedUsers,
                            boolean adminPermission, int atMost, boolean disableEnterSelectedDept, List<String> customUserIDS,
                            String extraParam, List<String> selectedDepts, boolean canRemoveSelectedUsers, int maxUserCount, boolean allowSelectNoPerson) {
        MXUIEngine.getInstance().getContactManager();

        final ContactsParams.Builder builder = new ContactsParams.Builder();
        // Custom department ids take priority over customUserIDS, so when both are given the user
        // list is ignored. -2 is the start id used for the custom-department view.
        if (!TextUtils.isEmpty(cutomDeptReferencesIDS)) {
            builder.setCustomDept(true);
            builder.setCustomDeptIDs(cutomDeptReferencesIDS);
            // personalContactEnable is forwarded only when true; otherwise the builder's own
            // default applies.
            if (personalContactEnable) {
                builder.setCustomPersonalContactEnable(personalContactEnable);
            }
            builder.setStartDepartment(new Department(-2));
            // if custom dept, never judge im permission
            builder.setJudgeImPermission(false);
        } else if (customUserIDS != null && !customUserIDS.isEmpty()) {
            builder.setCustomDept(true);
            builder.setCustomUserIDs(customUserIDS);
            if (personalContactEnable) {
                builder.setCustomPersonalContactEnable(personalContactEnable);
            }
            // -3 is the start id used for the custom-user view, and -1 below is used for
            // im-permitted contacts.
            builder.setStartDepartment(new Department(-3));
        } else {
            builder.setJudgeImPermission(true);
            // launch im permitted contact
            builder.setStartDepartment(new Department(-1));
        }
        builder.setAllowSelectNoPerson(allowSelectNoPerson);
        builder.setAllowSelectSelf(selfSelectable);
        builder.setDeptSelectAble(selectDept);
        // multi selected users
        builder.setSelectedPersons(selectedUsers);
        // This runs after the scope branch, which also set this flag. The value applied last
        // therefore comes from adminPermission, whichever branch ran.
        builder.setJudgeImPermission(adminPermission);
        builder.setAtMostFromOneDept(atMost);

        builder.setSelectDeptContainChild(disableEnterSelectedDept);
        builder.setOutCustomParam(extraParam);

        builder.setSelectedDepts(selectedDepts);
        builder.setCanRemoveSelectedUsers(canRemoveSelectedUsers);
        // Receives -1 whenever department selection is enabled, as forced in execute.
        builder.setSelectMaxNum(maxUserCount);

        // Example: selected ids ["12","15"] with only 12 cached give unContains ["15"], so user
        // info for 15 is requested before the picker opens. If both are cached, the picker opens
        // at once.
        if (selectedUsers != null && !selectedUsers.isEmpty()) {
            List<String> unContains = new ArrayList<>();
            for (String userId : selectedUsers) {
                if (MXPersonCacheHolder.getInstance().getCachePersonByID(context, userId) == null) {
                    unContains.add(userId);
                }
            }
            if (unContains.isEmpty()) {
                if (multi) {
                    builder.setMode(101);
                    ContactIntentAdapter.getInstance().cordovaStartContactActivityForResult(this, context, this.cordova,
                            builder.build(this.cordova.getActivity()), REQUEST_SELECT_USR_MULTI);
                } else {
                    builder.setMode(102);
                    ContactIntentAdapter.getInstance().cordovaStartContactActivityForResult(this, context, this.cordova,
                            builder.build(this.cordova.getActivity()), REQUEST_SELECT_USR_SINGLE);
                }
            } else {
                // load the uncached users first, then open the picker on the main thread
                Observable.just(unContains).map(new ThrowingFunction<List<String>, List<String>>() {
                    @Override
                    public List<String> apply(List<String> strings) throws Exception {
                        // Called for its loading effect; the same id list passes through unchanged
                        // to the subscriber.
                        ChatController.getInstance().requestUserInfo(context, StringUtils2.joinWithComma(strings));
                        return strings;
                    }
                }).subscribeOn(Schedulers.io()).observeOn(MainScheduler.c()).subscribe(new Consumer<List<String>>() {
                    @Override
                    public void accept(List<String> strings) throws Exception {
                        // This is the same launch as the cached path. It refers to the plugin as
                        // Contacts.this because this now means the anonymous consumer.
                        if (multi) {
                            builder.setMode(101);
                            ContactIntentAdapter.getInstance().cordovaStartContactActivityForResult(Contacts.this, context, Contacts.this.cordova,
                                    builder.build(Contacts.this.cordova.getActivity()), REQUEST_SELECT_USR_MULTI);
                        } else {
                            builder.setMode(102);
                            ContactIntentAdapter.getInstance().cordovaStartContactActivityForResult(Contacts.this, context, Contacts.this.cordova,
                                    builder.build(Contacts.this.cordova.getActivity()), REQUEST_SELECT_USR_SINGLE);
                        }
                    }
                });
            }
        } else {
            if (multi) {
                builder.setMode(101);
                ContactIntentAdapter.getInstance().cordovaStartContactActivityForResult(this, context, this.cordova,
                        builder.build(this.cordova.getActivity()), REQUEST_SELECT_USR_MULTI);
            } else {
                builder.setMode(102);
                ContactIntentAdapter.getInstance().cordovaStartContactActivityForResult(this, context, this.cordova,
                        builder.build(this.cordova.getActivity()), REQUEST_SELECT_USR_SINGLE);
            }
        }
    }

    /**
     * Does nothing when there is no current user or identity, and then the page's callback gets no
     * answer. Otherwise it prepares the conversation and its members for that identity and
     * network. Then, on the main scheduler, it either opens the member selection screen or shows
     * the returned error message.
     */
    private void selectUserFromConversation(Activity context, int conversationId, boolean multiChoose, boolean canRemoveSelectedUsers, boolean allowSelectSelf, ArrayList<String> selectedUserIds, int selectMostCount, boolean allowSelectNoPerson) {
        UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();
        if (currentUser != null && currentUser.getCurrentIdentity() != null) {
            int identityId = currentUser.getCurrentIdentity().getId();
            int networkId = currentUser.getCurrentIdentity().getNetwork_id();
            ChatController.getInstance().prepareConversationAndMember(context, conversationId, identityId, networkId).observeOn(MainScheduler.c()).subscribe(new Consumer<ConversationDecorate>() {
                @Override
                public void accept(ConversationDecorate conversationDecorate) throws Exception {
                    if (conversationDecorate.getConversation() != null) {
                        Intent intent = new Intent(context, ConversationMemberSelectActivity.class);
                        intent.putExtra("conversation_id", conversationId);
                        intent.putExtra("can_remove_selected_users", canRemoveSelectedUsers);
                        intent.putExtra("multi_choose", multiChoose);
                        intent.putExtra("allow_select_self", allowSelectSelf);
                        intent.putExtra("select_person_most_count", selectMostCount);
                        intent.putStringArrayListExtra("selected_user_ids", selectedUserIds);
                        intent.putExtra("allow_select_no_person", allowSelectNoPerson);
                        // Starting through cordova.startActivityForResult with this plugin sends
                        // the result back to onActivityResult under
                        // REQUEST_SELECT_USER_FROM_CONVERSATION.
                        cordova.startActivityForResult(Contacts.this, intent, REQUEST_SELECT_USER_FROM_CONVERSATION);
                    } else {
                        String errorMessage = conversationDecorate.getErrorMessage();
                        // An empty error message shows no toast, so the page gets neither a result
                        // nor a visible error.
                        if (!TextUtils.isEmpty(errorMessage)) {
                            WBSysUtils.shortToast(context, errorMessage);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A null intent sends nothing back, so the pending callback stays unanswered.
        if (intent == null)
            return;
        // A JSON failure while building any result is logged in the catch, and the page then
        // receives nothing.
        try {
            ContactsResult result;
            List<WBPersonPO> personList = null;
            List<ContactDepartment> departmentList = null;

            JSONArray jarray;
            switch (requestCode) {
                case REQUEST_SELECT_USR_SINGLE:
                    result = (ContactsResult) intent
                            .getSerializableExtra("result_for_choice");
                    personList = result.getPersonResult();
                    departmentList = result.getDepartmentResult();
                    WBPersonPO personPO = null;
                    ContactDepartment singeppDepartment = null;
                    // A single result is sent only when exactly one of the two lists has entries.
                    // One person and no departments sends that person, and one department and no
                    // people sends the department. Both empty or both non-empty sends nothing.
                    if (personList.isEmpty() && !departmentList.isEmpty()) {
                        singeppDepartment = departmentList.get(0);
                    }
                    if (departmentList.isEmpty() && !personList.isEmpty()) {
                        personPO = personList.get(0);
                    }
                    JSONObject dataJSONObject = new JSONObject();
                    JSONObject returnJSONObject = generateCallBackResult(true, null);
                    if (personPO != null) {
                        dataJSONObject.put("id", personPO.getId());
                        dataJSONObject.put("email", personPO.getEmail());
                        dataJSONObject.put("name", personPO.getName());
                        dataJSONObject.put("login_name", personPO.getLogin_name());
                        dataJSONObject.put("avatar_url", personPO.getAvatar_url());
                        dataJSONObject.put("dept_id", personPO.getDept_id());
                        dataJSONObject.put("dept_code", personPO.getDept_code());
                        dataJSONObject.put("parent_dept_level",
                                personPO.getParentLevel());
                        dataJSONObject.put("parent_dept_refid",
                                personPO.getParentRefId());

                        returnJSONObject.put("data", dataJSONObject);
                        if (onUserSelectListener != null)
                            onUserSelectListener.onSingleSelect(returnJSONObject);

                    } else if (singeppDepartment != null) {
                        dataJSONObject.put("id", singeppDepartment.getId());
                        dataJSONObject.put("full_name", singeppDepartment.getFull_name());
                        dataJSONObject.put("short_name", singeppDepartment.getShort_name());
                        dataJSONObject.put("dept_id", singeppDepartment.getDept_id());
                        dataJSONObject.put("dept_code", singeppDepartment.getDept_code());
                        dataJSONObject.put("parent_dept_code", singeppDepartment.getParent_dept_code());
                        dataJSONObject.put("parent_dept_id", singeppDepartment.getParentDeptID());
                        dataJSONObject.put("ref_id", singeppDepartment.getRef_id());
                        // Only the department entry carries a type field in the single-select
                        // reply; the person entry above has none.
                        dataJSONObject.put("type", "department");
                        dataJSONObject.put("users_count", singeppDepartment.getUsers_count());
                        returnJSONObject.put("data", dataJSONObject);

                        if (onUserSelectListener != null)
                            onUserSelectListener.onSingleSelect(returnJSONObject);
                    }
                    break;
                // People come first, then departments, all in one array, each tagged with type
                // user or department. A null list is skipped rather than causing a failure. Person
                // entries here also carry dept_name, which the single reply leaves out.
                case REQUEST_SELECT_USR_MULTI:
                    result = (ContactsResult) intent
                            .getSerializableExtra("result_for_choice");
                    personList = result.getPersonResult();
                    departmentList = result.getDepartmentResult();
                    jarray = new JSONArray();
                    if (personList != null) {
                        for (int i = 0; i < personList.size(); i++) {
                            WBPersonPO po = personList.get(i);
                            JSONObject jo = new JSONObject();
                            jo.put("id", po.getId());
                            jo.put("email", po.getEmail());
                            jo.put("name", po.getName());
                            jo.put("login_name", po.getLogin_name());
                            jo.put("avatar_url", po.getAvatar_url());
                            jo.put("dept_id", po.getDept_id());
                            jo.put("dept_code", po.getDept_code());
                            jo.put("dept_name", po.getDept_name());
                            jo.put("type", "user");
                            jo.put("parent_dept_level", po.getParentLevel());
                            jo.put("parent_dept_refid", po.getParentRefId());
                            jarray.put(jo);
                        }
                    }
                    if (departmentList != null) {
                        for (int i = 0; i < departmentList.size(); i++) {
                            ContactDepartment department = departmentList.get(i);
                            JSONObject jo = new JSONObject();
                            jo.put("id", department.getId());
                            jo.put("full_name", department.getFull_name());
                            jo.put("short_name", department.getShort_name());
                            jo.put("dept_id", department.getDept_id());
                            jo.put("dept_code", department.getDept_code());
                            jo.put("parent_dept_code", department.getParent_dept_code());
                            jo.put("parent_dept_id", department.getParentDeptID());
                            jo.put("users_count", department.getUsers_count());
                            jo.put("ref_id", department.getRef_id());
                            jo.put("type", "department");
                            jarray.put(jo);
                        }
                    }
                    JSONObject rJsonObject = generateCallBackResult(true, null);
                    rJsonObject.put("data", jarray);

                    if (onUserSelectListener != null)
                        onUserSelectListener.onMutiSelect(rJsonObject);

                    break;
                case REQUEST_SELECT_DEPT_SINGLE:
                case REQUEST_SELECT_DEPT_MULTI:
                    // Both department request codes share one handler; the flag tells it which
                    // listener overload to call.
                    rebackDepartmentDatas(intent, requestCode == REQUEST_SELECT_DEPT_SINGLE);
                    break;
                case REQUEST_SELECT_USER_FROM_CONVERSATION:
                    // Only RESULT_OK is forwarded; any other result code sends nothing.
                    if (resultCode == Activity.RESULT_OK) {
                        String chooseResult = intent.getStringExtra("choose_result");
                        // multi_choose defaults to true when the extra is missing, and
                        // choose_result is then parsed as an array. Text that does not parse
                        // throws a JSONException, which the outer catch logs.
                        boolean isMultiChoose = intent.getBooleanExtra("multi_choose", true);
                        JSONObject rData = generateCallBackResult(true, null);
                        if (isMultiChoose) {
                            rData.put("data", new JSONArray(chooseResult));
                        } else {
                            rData.put("data", new JSONObject(chooseResult));
                        }
                        // Single and multi conversation results both go through onMutiSelect; the
                        // difference lies in the payload shape, an array or an object.
                        if (onUserSelectListener != null)
                            onUserSelectListener.onMutiSelect(rData);
                    }
                    break;
            }
        } catch (JSONException exception) {
            MXLog.e("mx_app_warning", exception);
        }
    }

    /**
     * Unlike the department entries built in onActivityResult, these carry no ref_id. A JSON
     * failure on one department is logged, and that partly filled object is still appended, so the
     * array keeps one entry per department.
     */
    private void rebackDepartmentDatas(Intent intent, boolean single) {
        ContactsResult result = (ContactsResult) intent.getSerializableExtra("result_for_choice");
        List<ContactDepartment> choiceReslut = result.getDepartmentResult();
        JSONArray deptArray = new JSONArray();
        // A null department list still sends a reply, with an empty data array.
        if (choiceReslut != null) {
            for (ContactDepartment department : choiceReslut) {
                JSONObject jo = new JSONObject();
                try {
                    jo.put("id", department.getId());
                    jo.put("full_name", department.getFull_name());
                    jo.put("short_name", department.getShort_name());
                    jo.put("dept_id", department.getDept_id());
                    jo.put("dept_code", department.getDept_code());
                    jo.put("parent_dept_code", department.getParent_dept_code());
                    jo.put("parent_dept_id", department.getParentDeptID());
                    jo.put("users_count", department.getUsers_count());
                    jo.put("type", "department");
                } catch (JSONException e) {
                    MXLog.e("mx_app_warning", e);
                }
                deptArray.put(jo);
            }

        }
        JSONObject rsObject = generateCallBackResult(true, null);
        try {
            rsObject.put("data", deptArray);
        } catch (JSONException e) {
            MXLog.e("mx_app_warning", e);
        }
        // With no listener set, the converted result is dropped.
        if (onUserSelectListener != null) {
            if (single) {
                onUserSelectListener.onSingleSelect(rsObject);
            } else
                onUserSelectListener.onMutiSelect(rsObject);
        }
    }

    @Override
    public Object onMessage(String id, Object data) {
        return null;
    }


    /**
     * Request codes are passed with each launch and matched in onActivityResult's switch. They
     * must stay distinct from each other so each result reaches its own case.
     */
    private static final int REQUEST_SELECT_USR_SINGLE = 18881;
    private static final int REQUEST_SELECT_USR_MULTI = 18882;
    private static final int REQUEST_SELECT_DEPT_SINGLE = 18885;
    private static final int REQUEST_SELECT_DEPT_MULTI = 18886;
    private static final int REQUEST_SELECT_USER_FROM_CONVERSATION = 18887;
}
