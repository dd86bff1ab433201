/*
 * Shows a contact and department picker whose behaviour comes from a ContactsParams taken from the
 * launching intent, or from built-in defaults when none is given. The list itself is a
 * BaseContactView made by ContactViewFactory; this activity swaps headers, back and select-all
 * buttons in response to that view's navigation callbacks. onCreate must run handleIntentData,
 * findViewById, initHeaderView, fillContent and addListener in that order, because each step reads
 * what the one before it set up. Selections end in finishForResult, which offers the result to a
 * registered interceptor first and otherwise returns it through setResult. The shared
 * ContactRepository contacts map holds picks in progress and is cleared whenever a pick ends or
 * the top level is left.
 */
package com.welbefen.kit.ui.contacts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.WBPersonPO;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.common.bean.contact.ContactsPO;
import com.welbefen.kit.internal.common.bean.contact.ContactsParams;
import com.welbefen.kit.internal.common.bean.contact.ContactsResult;
import com.welbefen.kit.internal.common.bean.contact.Department;
import com.welbefen.kit.internal.common.bean.contact.IContact;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.search.CommonSearchTabShowActivity;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.internal.contact.ContactSearchActivity;
import com.welbefen.kit.internal.contact.view.BaseContactView;
import com.welbefen.kit.internal.contact.view.MultiChoiceContactView;
import com.welbefen.kit.internal.contact.view.NormalContactView;
import com.welbefen.kit.internal.core.MXFeatureEngine;
import com.welbefen.kit.runtimepermission.PermissionListener;
import com.welbefen.kit.runtimepermission.PermissionRequest;
import com.welbefen.kit.ui.MXStatusBarUtils;
import com.welbefen.kit.utils.ThemeUtils;

import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;

import unnamed.ContactRepository;
import unnamed.ContactViewFactory;
import unnamed.PreferenceHelper;

public class MXContactsActivity extends BaseActivity {

    // A FragmentActivity takes request codes of 16 bits only.
    public static final int CUSTOM_DEPT_ACTIVITY_REQUEST_CODE = 10010;
    /**
     * Request code whose result carries comma-separated message ids; onActivityResult stores them
     * and updates the history button with their count.
     */
    public static final int SELECT_HISTORY_REQUEST_CODE = 1002;
    public static final String HANDLE_SELECT_RESULT_CUSTOM_DATA = "handle_select_result_custom_data";
    /**
     * Request code whose RESULT_OK result is passed on with conversation name and template id; a
     * result code of 5 for it clears the shared map and closes this screen.
     */
    public static final int HANDLE_SELECT_RESULT_REQUEST_CODE = 1222;
    /**
     * Request code for ContactSearchActivity; an OK result from it is passed to finishForResult
     * together with any history message ids it returns.
     */
    public static final int SEARCH_RESULT = 100;
    /**
     * Extra key for the ContactsResult, used both when reading results from child screens and when
     * returning the final result.
     */
    public static final String RESULT_FOR_CHOICE = "result_for_choice";
    private ContactManager contactManager;
    private LinearLayout contactContent;
    public LinearLayout searchLayout;
    private RelativeLayout systemHeader;
    private RelativeLayout customHeader;
    private ImageButton allSelectedBtn;
    private ImageButton backRoot;
    protected BaseContactView contactView;
    private ImageButton headerBack;
    public TextView title;
    protected ContactsParams params;
    private PermissionRequest permissionRequest;
    public LinearLayout searchBtn;
    private ImageButton mxSearchBtn;
    /**
     * Network id of the current identity as last seen; onResume compares it with the live value to
     * decide whether the tree must be reloaded from the root.
     */
    private int netWorkId;
    /**
     * Time in milliseconds of the last configuration change that was handled, used to drop changes
     * that arrive within one second of it.
     */
    private long lastTimeClick = 0;
    /**
     * Comma-separated message ids from the history or search screens; null until one of them
     * returns, and forwarded to search and to the final result.
     */
    private String selectHistoryMessageIds;

    /**
     * Launch path for Cordova plugins; going through cordova.startActivityForResult lets the
     * plugin, not the host activity, receive the result.
     */
    public static void cordovaStartContactActivityForResult(CordovaPlugin cordovaPlugin, Activity cordovaActivity, CordovaInterface cordova, ContactsParams params, int requestCode) {
        Intent intent = new Intent(cordovaActivity, MXContactsActivity.class);
        intent.putExtra("mxkit_contact_params", params);
        cordova.startActivityForResult(cordovaPlugin, intent, requestCode);
    }

    /**
     * All three launchers store the params under "mxkit_contact_params", the key handleIntentData
     * reads back.
     */
    public static void startContactActivity(Context context, ContactsParams params) {
        Intent intent = new Intent(context, MXContactsActivity.class);
        intent.putExtra("mxkit_contact_params", params);
        context.startActivity(intent);
    }

    public static void startContactActivityForResult(Activity activity, ContactsParams params, int requestCode) {
        Intent intent = new Intent(activity, MXContactsActivity.class);
        intent.putExtra("mxkit_contact_params", params);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Must run before any other setup step, since every later step reads params. Without an extra
     * it builds mode 100 with start department -1, the combination initHeaderView and handleBack
     * treat as the home screen.
     */
    private void handleIntentData() {
        params = (ContactsParams) getIntent().getSerializableExtra("mxkit_contact_params");
        if (params == null) {
            params = new ContactsParams.Builder().setMode(100)
                    .setStartDepartment(new Department(-1))
                    .setPersonInfo(200)
                    .build(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerRefreshReceiver at the end of fillContent.
        contactView.unregisterRefreshReceiver();
    }

    /**
     * Caches the views from the layout set in onCreate; it must run after setContentView or every
     * lookup would return null.
     */
    private void findViewById() {
        customHeader = (RelativeLayout) findViewById(R.id.custom_header);
        systemHeader = (RelativeLayout) findViewById(R.id.default_header);
        headerBack = (ImageButton) findViewById(R.id.title_left_button);
        backRoot = (ImageButton) findViewById(R.id.title_to_root);
        allSelectedBtn = (ImageButton) findViewById(R.id.select_all_btn);
        searchBtn = (LinearLayout) findViewById(R.id.search_btn);
        searchLayout = (LinearLayout) findViewById(R.id.mx_search_layout);
        title = (TextView) findViewById(R.id.title);
        mxSearchBtn = (ImageButton) findViewById(R.id.mx_search_btn);
        contactContent = (LinearLayout) findViewById(R.id.mx_contact_content);
    }

    /**
     * Any params other than mode 100 with start department -1 get the system header with the
     * params title. Example: mode 101 with getAtMostFromOneDept() 0 shows the select-all button,
     * while mode 101 with 1 hides it.
     */
    private void initHeaderView() {
        if (params.getMode() != 100 ||
                params.getStartDepartment().getDeptId() != -1) {
            customHeader.setVisibility(View.GONE);
            systemHeader.setVisibility(View.VISIBLE);
            title.setText(params.getHeadTitle());
            backRoot.setVisibility(View.GONE);

            if (params.getMode() == 101 &&
                    params.getAtMostFromOneDept() == 0) {
                allSelectedBtn.setVisibility(View.VISIBLE);
            } else {
                allSelectedBtn.setVisibility(View.GONE);
            }
        } else {
            //show custom contact home header
            customHeader.setVisibility(View.VISIBLE);
            systemHeader.setVisibility(View.GONE);
            // Home case: the header view, if any, is supplied by ContactManager.
            View headerView = contactManager.getHeaderView();

            ContactManager.MXDrawerLockModeListener drawerLockModeListener = contactManager.getDrawerLockModeListener();

            if (drawerLockModeListener != null) {
                drawerLockModeListener.setDrawerLockMode(3);
            }

            // The supplied header is attached only when customHeader is still empty. When no
            // header is supplied, or one is already attached, the system header is shown instead.
            if (headerView != null && customHeader.getChildCount() < 1) {
                customHeader.removeAllViews();
                View header = contactManager.getHeaderView();
                ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // A View can have only one parent, so addView would throw IllegalStateException if
                // the header were still attached elsewhere.
                if (header.getParent() != null) {
                    ((ViewGroup) header.getParent()).removeView(header);
                }
                customHeader.addView(header, lp);
            } else {
                customHeader.setVisibility(View.GONE);
                systemHeader.setVisibility(View.VISIBLE);
            }

            allSelectedBtn.setVisibility(View.GONE);
        }
    }

    /**
     * A positive start id opens that department directly, using its level, refId and full name;
     * zero or a negative id, such as the default -1, is passed to loadDepartment. The view is then
     * attached full size and its refresh receiver registered, which onDestroy undoes.
     */
    private void fillContent() {
        contactView = ContactViewFactory.getInstance().createContactView(this, params);
        contactView.setParams(params);
        contactView.initView();
        int startDeptId = params.getStartDepartment().getDeptId();
        if (startDeptId > 0) {
            int level = params.getStartDepartment().getLevel();
            String parentIds = params.getStartDepartment().getRefId();
            String nextLevelString = params.getStartDepartment().getFullName();
            contactView.openDepartment(startDeptId, level, parentIds, nextLevelString);
        } else {
            contactView.loadDepartment(startDeptId);
        }

        contactContent.removeAllViews();
        contactContent.addView(contactView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        contactView.registerRefreshReceiver();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (handleBack()) {
                    return true;
                }
                return super.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Returns false only on the home screen when no HomeScreenBackListener is set, and then leaves
     * the shared map untouched. Example: a stack of size 3 goes to the view's onBackPressed, and
     * the activity finishes only if the view declines. A stack of size 0 or 1 means the start
     * level has been reached.
     */
    private boolean handleBack() {
        Stack<ContactsPO> peoples = contactView.getContactStack();
        if (peoples.size() != 1 && !peoples.isEmpty()) {
            if (!contactView.onBackPressed()) {
                finish();
            }
        } else {
            if (params.getMode() != 100 || params.getStartDepartment().getDeptId() != -1) {
                finish();
            } else {
                ContactManager.HomeScreenBackListener backListener = contactManager.getBackListener();
                if (backListener == null) {
                    return false;
                }
                backListener.onBack(this);
            }
            // Reached only at the start level, after either finish() or the back listener, so a
            // later visit starts with no leftover picks.
            ContactRepository.getInstance().getContacts().clear();
        }
        return true;
    }

    /**
     * When params name a handler key and the manager has a listener for it, that listener sees the
     * result first. If it returns true, the map is cleared and this method neither sets a result
     * nor finishes.
     */
    protected void finishForResult(ContactsResult result) {
        String handleSelectResultKey = params.getHandleSelectResultKey();
        if (!TextUtils.isEmpty(handleSelectResultKey)) {
            ContactManager.MXShouldInterceptSelectResult interceptSelectResult = MXUIEngine.getInstance().getContactManager().getHandleSelectResultListener(handleSelectResultKey);
            if (interceptSelectResult != null) {
                boolean didIntercept = interceptSelectResult.handleSelectResult(this, result, params);

                if (didIntercept) {
                    //clear data
                    ContactRepository.getInstance().getContacts().clear();

                    // if did not handled, will set result to request activity
                    return;
                }
            }
        }

        String currentCallbackIndex = params.getCallbackIndex();
        // The manager is told through the callback index before the result intent is built, so
        // callers can take the result from either path.
        MXUIEngine.getInstance().getContactManager().onContactUserSelectResult(currentCallbackIndex, result);

        Intent intent = new Intent();
        intent.putExtra(RESULT_FOR_CHOICE, result);
        if (!TextUtils.isEmpty(params.getCallbackIndex())) {
            intent.putExtra("callbackIndex", currentCallbackIndex);
        }

        // History ids are added only when a history or search screen has supplied some.
        if (!TextUtils.isEmpty(selectHistoryMessageIds)) {
            intent.putExtra("select_history_message", selectHistoryMessageIds);
        }

        setResult(Activity.RESULT_OK, intent);
        finish();

        //clear data
        ContactRepository.getInstance().getContacts().clear();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == SEARCH_RESULT) {
                ContactsResult result = (ContactsResult) data.getSerializableExtra(MXContactsActivity.RESULT_FOR_CHOICE);

                // Kept in the field so finishForResult adds the ids to the returned intent.
                selectHistoryMessageIds = data.getStringExtra("select_history_message");
                finishForResult(result);
            } else if (requestCode == CUSTOM_DEPT_ACTIVITY_REQUEST_CODE) {
                ContactsResult result = (ContactsResult) data.getSerializableExtra(MXContactsActivity.RESULT_FOR_CHOICE);
                finishForResult(result);
            } else if (requestCode == SELECT_HISTORY_REQUEST_CODE) {
                selectHistoryMessageIds = data.getStringExtra("select_history_message");
                contactView.setSelectHistoryMessageIds(selectHistoryMessageIds);
                // Example: "12,15,20" splits into three ids, so the button shows 3; a null or
                // empty value shows 0.
                if (TextUtils.isEmpty(selectHistoryMessageIds)) {
                    contactView.updateHistoryMessageButton(0);
                } else {
                    String[] messageIds = selectHistoryMessageIds.split(",");
                    contactView.updateHistoryMessageButton(messageIds.length);
                }
            } else if (requestCode == HANDLE_SELECT_RESULT_REQUEST_CODE) {
                ContactsResult result = (ContactsResult) data.getSerializableExtra(MXContactsActivity.RESULT_FOR_CHOICE);

                // This path skips finishForResult, so no interceptor or manager callback runs; the
                // name and template id are forwarded even when they are null.
                String customValue = data.getStringExtra("conversation_name");
                String templateId = data.getStringExtra("conv_scene_template_id");

                Intent intent = new Intent();

                intent.putExtra(RESULT_FOR_CHOICE, result);
                if (!TextUtils.isEmpty(params.getCallbackIndex())) {
                    intent.putExtra("callbackIndex", params.getCallbackIndex());
                }
                intent.putExtra("conversation_name", customValue);
                intent.putExtra("conv_scene_template_id", templateId);
                setResult(Activity.RESULT_OK, intent);
                finish();

                //clear data
                ContactRepository.getInstance().getContacts().clear();
            }
        } else if (resultCode == 4) {
            // Result code 4 does not finish: the returned persons are parsed and added to the
            // shared map, so the pick in progress carries on with them.
            ContactsResult result = (ContactsResult) data.getSerializableExtra(RESULT_FOR_CHOICE);
            List<IContact> contacts = WBPersonPO.parse(result.getPersonResult());

            for (IContact contactPerson : contacts) {
                // Each parsed IContact is cast to ContactPeople to read its person and department
                // ids.
                ContactPeople userNew = (ContactPeople) contactPerson;
                Map<String, IContact> map = ContactRepository.getInstance().getContacts();
                // Entries are keyed "user" plus the person id, so person 42 becomes "user42", with
                // "-" and the department id appended when selection is limited to one department.
                // An entry already present is kept, not replaced.
                if (params.getAtMostFromOneDept() == 0) {
                    if (!map.containsKey("user" + String.valueOf(userNew.getPerson_id()))) {
                        map.put("user" + String.valueOf(userNew.getPerson_id()), userNew);
                    }
                } else {
                    if (!map.containsKey("user" + String.valueOf(userNew.getPerson_id()) + "-" + String.valueOf(userNew.getDept_id()))) {
                        map.put("user" + String.valueOf(userNew.getPerson_id()) + "-" + String.valueOf(userNew.getDept_id()), userNew);
                    }
                }
            }
        } else if (resultCode == 5) {
            // Other request codes with result code 5 are ignored.
            if (requestCode == HANDLE_SELECT_RESULT_REQUEST_CODE) {
                //clear data
                ContactRepository.getInstance().getContacts().clear();

                finish();
            }
        }
    }

    /**
     * Must run after fillContent, since it registers on contactView and uses the cached buttons.
     */
    private void addListener() {
        contactView.setOnContactViewStateChangeListener(new BaseContactView.OnContactViewStateChangeListener() {


            @Override
            public void selectConfirm(ContactsResult result) {
                // A confirmed pick goes through the same path as a pick made from search.
                finishForResult(result);
            }

            @Override
            public void searchCancel() {
            }

            @Override
            public void refreshAllSelectedIcon(boolean isAllSelected) {
                if (isAllSelected) {
                    allSelectedBtn.setImageResource(R.drawable.mx_contact_cancel_select_all);
                } else {
                    allSelectedBtn.setImageResource(R.drawable.mx_contact_select_all);
                }
            }

            @Override
            public void backToParent(ContactsPO parent) {
                //if the contact tab is starting from root, from back will back to contact department tree
                int parentDeptId = parent.getDepartID();
                // backRoot is hidden only when the parent is the start department. Example:
                // starting at department 7, backing from 9 to 7 hides it, but backing from 12 to 9
                // does not.
                if (parentDeptId == params.getStartDepartment().getDeptId()) {
                    backRoot.setVisibility(View.GONE);
                    if (params.getMode() == 100 &&
                            parentDeptId == -1) {
                        ContactManager.MXDrawerLockModeListener drawerLockModeListener = contactManager.getDrawerLockModeListener();
                        if (drawerLockModeListener != null) {
                            drawerLockModeListener.setDrawerLockMode(3);
                        }

                        customHeader.setVisibility(View.VISIBLE);
                        systemHeader.setVisibility(View.GONE);
                    }
                }

                // The select-all icon always mirrors the all-selected state of the level now
                // shown.
                if (parent.isAllSelected()) {
                    allSelectedBtn.setImageResource(R.drawable.mx_contact_cancel_select_all);
                } else {
                    allSelectedBtn.setImageResource(R.drawable.mx_contact_select_all);
                }
            }

            @Override
            public void goChildDept(ContactsPO child) {
                // Drawer lock mode 1 is set when entering a child; the home-root paths set 3.
                ContactManager.MXDrawerLockModeListener drawerLockModeListener = contactManager.getDrawerLockModeListener();
                if (drawerLockModeListener != null) {
                    drawerLockModeListener.setDrawerLockMode(1);
                }

                // In mode 100 a child level always uses the system header, because the custom
                // header exists only for the home root.
                if (params.getMode() == 100) {
                    customHeader.setVisibility(View.GONE);
                    systemHeader.setVisibility(View.VISIBLE);
                } else if (params.getMode() == 101 &&
                        params.getAtMostFromOneDept() == 0) {
                    allSelectedBtn.setVisibility(View.VISIBLE);
                }

                if (child.isAllSelected()) {
                    allSelectedBtn.setImageResource(R.drawable.mx_contact_cancel_select_all);
                } else {
                    allSelectedBtn.setImageResource(R.drawable.mx_contact_select_all);
                }

                // Example: root plus one child gives a stack of size 2, so backRoot appears.
                if (contactView.getContactStack().size() > 1) {
                    backRoot.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void backToRoot(ContactsPO contactsPO) {
                // Unlike backToParent, backRoot is hidden unconditionally here, and the home
                // header is restored only when the start is the home root.
                backRoot.setVisibility(View.GONE);
                if (params.getMode() == 100 &&
                        params.getStartDepartment().getDeptId() == -1) {
                    ContactManager.MXDrawerLockModeListener drawerLockModeListener = contactManager.getDrawerLockModeListener();
                    if (drawerLockModeListener != null) {
                        drawerLockModeListener.setDrawerLockMode(3);
                    }

                    customHeader.setVisibility(View.VISIBLE);
                    systemHeader.setVisibility(View.GONE);
                }

                if (contactsPO.isAllSelected()) {
                    allSelectedBtn.setImageResource(R.drawable.mx_contact_cancel_select_all);
                } else {
                    allSelectedBtn.setImageResource(R.drawable.mx_contact_select_all);
                }
            }
        });

        headerBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the back key, a false from handleBack leads straight to finish().
                if (!handleBack()) {
                    finish();
                }
            }
        });

        backRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The view unwinds its stack and then reports through backToRoot, which resets the
                // header.
                contactView.goToRoot();
            }
        });


        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The search screen gets a copy of the current params with needSearch set and
                // person info 201, so limits, preselections and callback index carry over. The
                // mxSearchBtn listener builds the same params.
                ContactsParams searchParams = new ContactsParams
                        .Builder()
                        .setNeedSearch(true)
                        .setMode(params.getMode())
                        .setPersonInfo(201)
                        .setDeptSelectAble(params.isDeptSelectAble())
                        .setStartDepartment(params.getStartDepartment())
                        .setCustomPersonalContactEnable(params.isCustomPersonalContactEnable())
                        .setAllDept(params.isAllDept())
                        .setCallbackIndex(params.getCallbackIndex())
                        .setCustomDept(params.isCustomDept())
                        .setCustomDeptIDs(params.getCustomDeptIDs())
                        .setJudgeImPermission(params.isJudgeImPermission())
                        .setJudgeMailPermission(params.isJudgeMailPermission())
                        .setSelectedPersons(params.getSelectedPersons())
                        .setAllowSelectSelf(params.isAllowSelectSelf())
                        .setAtMostFromOneDept(params.getAtMostFromOneDept())
                        .setSelectMaxNum(params.getSelectMaxNum())
                        .setSelectDeptContainChild(params.isSelectDeptContainChild())
                        .setCustomUserIDs(params.getCustomUserIDs())
                        .setOnlySelectDeptments(params.isOnlySelectDeptments())
                        .setSelectedDepts(params.getSelectedDeptIds())
                        .setInviteToConversationParam(params.getInviteToConversationParam())
                        .setCanRemoveSelectedUsers(params.isCanRemoveSelectedUsers())
                        .build(MXContactsActivity.this);
                // Defaults stay 0 and null if the stack is empty; peek on an empty Stack throws
                // EmptyStackException, which the catch absorbs.
                int startDeptInfo = 0;
                String customTypeDept = null;
                try {
                    ContactsPO startDept = contactView.getContactStack().peek();
                    startDeptInfo = startDept.getDepartID();
                    customTypeDept = contactView.getCustomTypeDept();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // SEARCH_RESULT routes the search screen's OK result back to finishForResult
                // through onActivityResult.
                ContactSearchActivity.start(MXContactsActivity.this, searchParams, startDeptInfo, customTypeDept, selectHistoryMessageIds, SEARCH_RESULT);
            }
        });

        // The compact search button, shown instead of the search bar when
        // "mx_tab_search_show_header" is set; it behaves the same way.
        mxSearchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContactsParams searchParams = new ContactsParams
                        .Builder()
                        .setNeedSearch(true)
                        .setMode(params.getMode())
                        .setPersonInfo(201)
                        .setDeptSelectAble(params.isDeptSelectAble())
                        .setStartDepartment(params.getStartDepartment())
                        .setCustomPersonalContactEnable(params.isCustomPersonalContactEnable())
                        .setAllDept(params.isAllDept())
                        .setCallbackIndex(params.getCallbackIndex())
                        .setCustomDept(params.isCustomDept())
                        .setCustomDeptIDs(params.getCustomDeptIDs())
                        .setJudgeImPermission(params.isJudgeImPermission())
                        .setJudgeMailPermission(params.isJudgeMailPermission())
                        .setSelectedPersons(params.getSelectedPersons())
                        .setAllowSelectSelf(params.isAllowSelectSelf())
                        .setAtMostFromOneDept(params.getAtMostFromOneDept())
                        .setSelectMaxNum(params.getSelectMaxNum())
                        .setSelectDeptContainChild(params.isSelectDeptContainChild())
                        .setCustomUserIDs(params.getCustomUserIDs())
                        .setOnlySelectDeptments(params.isOnlySelectDeptments())
                        .setSelectedDepts(params.getSelectedDeptIds())
                        .setInviteToConversationParam(params.getInviteToConversationParam())
                        .setCanRemoveSelectedUsers(params.isCanRemoveSelectedUsers())
                        .build(MXContactsActivity.this);
                int startDeptInfo = 0;
                String customTypeDept = null;
                try {
                    ContactsPO startDept = contactView.getContactStack().peek();
                    startDeptInfo = startDept.getDepartID();
                    customTypeDept = contactView.getCustomTypeDept();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ContactSearchActivity.start(MXContactsActivity.this, searchParams, startDeptInfo, customTypeDept, selectHistoryMessageIds, SEARCH_RESULT);
            }
        });
        // The button is made visible only in mode 101 paths, and its handler casts contactView to
        // MultiChoiceContactView. It branches on the top level's isAllSelected and flips the icon
        // to match.
        allSelectedBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!contactView.getContactStack().peek().isAllSelected()) {
                    ((MultiChoiceContactView) contactView).deselectPreviousLevel();
                    allSelectedBtn.setImageResource(R.drawable.mx_contact_cancel_select_all);
                } else {
                    ((MultiChoiceContactView) contactView).selectPreviousLevel();
                    allSelectedBtn.setImageResource(R.drawable.mx_contact_select_all);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Navigation bar colour is set before the layout is inflated.
        WindowUtils.setNavigationBarColor(this, R.color.mx_white);
        View rootView = new View(this);
        rootView.invalidate();

        setContentView(R.layout.mx_tab_contacts);

        contactManager = MXUIEngine.getInstance().getContactManager();
        // Registered here and again in onResume, and cleared in onPause, so the manager refers to
        // this screen only while it is in front.
        contactManager.setContactActivity(this);

        UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();
        // Baseline for the network check in onResume.
        netWorkId = currentUser.getCurrentIdentity().getNetwork_id();

        permissionRequest = new PermissionRequest(this);

        handleIntentData();
        findViewById();
        initHeaderView();
        fillContent();
        addListener();
        // Contact search is on by default; when on, "mx_tab_search_show_header" (default false)
        // chooses the compact button over the full search bar. When off, both are hidden.
        if (PreferenceHelper.getBoolean(this, "mx_contact_search_enable", true)) {
            boolean didOpenChatSearch = PreferenceHelper.getBoolean(this, "mx_tab_search_show_header", false);
            if (!didOpenChatSearch) {
                searchLayout.setVisibility(View.VISIBLE);
                mxSearchBtn.setVisibility(View.GONE);
            } else {
                searchLayout.setVisibility(View.GONE);
                mxSearchBtn.setVisibility(View.VISIBLE);
            }
        } else {
            searchLayout.setVisibility(View.GONE);
            mxSearchBtn.setVisibility(View.GONE);
        }

        // A static flag, so setting it affects every ContactsParams reader, not only this screen.
        ContactsParams.selectDeptContainChildTip = true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        long timeClick = System.currentTimeMillis();
        if (timeClick - lastTimeClick < 1000) {
            return;
        }
        this.lastTimeClick = timeClick;
        new Handler(getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (contactView instanceof NormalContactView) {
                    ((NormalContactView) contactView).refreshIndexLetters();
                }
            }
        }, 250);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Listeners are dropped so the manager does not call into a paused screen; onResume
        // installs them again.
        if (contactManager != null) {
            contactManager.clearContactActivity();
            contactManager.setSearchClickListener(null);
            contactManager.setNetworkSwitchListener(null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        String themGroup1 = "group-1";
        int group1Color = ThemeUtils.getThemeGroupColorInteger(this, themGroup1);
        if (getParent() != null) {
            MXStatusBarUtils.setStatusBarMode(getParent(), group1Color != Color.WHITE);
        }
        MXStatusBarUtils.setStatusBarMode(this, group1Color != Color.WHITE);

        if (contactManager != null) {
            contactManager.setContactActivity(this);
        }

        if (contactManager != null) {
            // A network switch while resumed refreshes the stored id and reloads the tree from the
            // root.
            contactManager.setNetworkSwitchListener(new MXUIEngine.NetworkSwitchListener() {
                @Override
                public void switchNetwork(int eId) {
                    UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();
                    netWorkId = currentUser.getCurrentIdentity().getNetwork_id();
                    contactView.reloadRoot();
                }
            });
        }

        UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();
        // Without a current identity the network, refresh and search steps below are skipped.
        if (currentUser == null || currentUser.getCurrentIdentity() == null) {
            return;
        }

        // The network changed while this screen was away; reloading the root returns to home, so
        // the custom header is shown again.
        if (netWorkId != currentUser.getCurrentIdentity().getNetwork_id()) {
            netWorkId = currentUser.getCurrentIdentity().getNetwork_id();

            contactView.reloadRoot();
            //show custom contact home header
            customHeader.setVisibility(View.VISIBLE);
            systemHeader.setVisibility(View.GONE);
        }
        //Refresh the contact when need
        if (contactView != null && contactView.getContactStack().size() != 0
                && params.getMode() == 100
                && contactView.getContactStack().peek().getDepartID() == -1) {
            // The refresh mark is kept per identity id; it is acted on only at the mode 100 home
            // root and is cleared once the view has refreshed via goBack.
            if (MXPreferenceEngine.getInstance(this).checkContactRefreshMark(currentUser.getCurrentIdentity().getId())) {
                contactView.goBack();
                MXPreferenceEngine.getInstance(this).clearContactRefreshMark(currentUser.getCurrentIdentity().getId());
            }
        }

        // In mode 101 the previous selection is restored on every resume, unless only departments
        // can be picked; the view is cast to MultiChoiceContactView for this.
        if (params.getMode() == 101) {
            if (params.isOnlySelectDeptments()) {
                return;
            }

            ((MultiChoiceContactView) contactView).restoreSelectedViews();
            contactView.goBack();
        }

        // Same home-root check as above, but excluding search mode, before scheduling the 250 ms
        // index-letter refresh.
        if (contactView != null && contactView.getContactStack().size() != 0
                && params.getMode() == 100
                && contactView.getContactStack().peek().getDepartID() == -1 && !params.isNeedSearch()) {
            new Handler(getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (contactView instanceof NormalContactView) {
                        ((NormalContactView) contactView).refreshIndexLetters();
                    }
                }
            }, 250);
        }
        // Installed on every resume and removed in onPause; clicks are ignored while a React
        // window is showing.
        contactManager.setSearchClickListener(new ContactManager.OnSearchClickListener() {
            @Override
            public void onSearchClick() {
                if (MXKit.getInstance().isReactWindowShow()) {
                    return;
                }
                CommonSearchTabShowActivity.launch(MXContactsActivity.this);
            }

        });
    }

    @Override
    protected void onStart() {
        super.onStart();

        // When "client_privacy_dialog_show" is set, the permission request is made only if IM is
        // enabled.
        if (PreferenceHelper.isSet(this, "client_privacy_dialog_show")) {
            if (!MXFeatureEngine.getInstance(this).isIMEnable()) {
                return;
            }
        }

        // A null permission name means there is no storage permission to ask for.
        String permission = PermissionRequest.getWriteExternalStoragePermission();
        if (permission == null) {
            return;
        }

        // Requested on every start; all three callbacks are empty, so the outcome does not change
        // anything on this screen.
        permissionRequest.requestPermissions(new String[]{permission}, new PermissionListener() {
            @Override
            public void onGranted() {

            }

            @Override
            public void onDenied(List<String> deniedPermission) {

            }

            @Override
            public void onShouldShowRationale(List<String> deniedPermission) {

            }
        });
    }
}
