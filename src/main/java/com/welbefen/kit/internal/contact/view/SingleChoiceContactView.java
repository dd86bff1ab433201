/*
 * Provides a contact picker view in which tapping a person confirms that person at once, while
 * tapping a department opens it for browsing. Row taps reach the click listener set up in
 * bindListeners, which either drills into a department or hands a single person to
 * confirmSelection. Selections made through the adapter's SelectionListener go through
 * updateSelectedView, which keeps the selectedContacts and selectedViews maps and the strip of
 * selected avatars in step. When only departments may be picked, the finish button sends the whole
 * selectedContacts map to confirmSelectionMap. Both confirm paths build a ContactsResult and pass
 * it to stateChangeListener.selectConfirm.
 */
package com.welbefen.kit.internal.contact.view;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.UserIdentity;
import com.welbefen.kit.internal.common.bean.WBPersonPO;
import com.welbefen.kit.internal.common.bean.contact.ContactDepartment;
import com.welbefen.kit.internal.common.bean.contact.ContactOptionDeptGroup;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.common.bean.contact.ContactsPO;
import com.welbefen.kit.internal.common.bean.contact.ContactsResult;
import com.welbefen.kit.internal.common.bean.contact.IContact;
import com.welbefen.kit.internal.common.bean.contact.IContact.ContactType;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import unnamed.CacheEngine;
import unnamed.ContactListAdapter3;
import unnamed.ContactRepository;
import unnamed.PreferenceUtils;

public class SingleChoiceContactView extends BaseContactView {

    /**
     * Selected avatar views, keyed the same way as selectedContacts, so that deselecting a contact
     * can find and remove its chip from selectedAvatarLayout.
     */
    private Map<String, View> selectedViews = new HashMap<String, View>();
    /**
     * Taken from the repository singleton when the view is built, so the selection lives in
     * whatever map that call returns. Keys are "user<id>", "user<id>-<deptId>" or
     * "department<id>", as chosen in updateSelectedView.
     */
    private Map<String, IContact> selectedContacts = ContactRepository.getInstance().getContacts();
    /**
     * Created in bindListeners and handed to the adapter in refreshList; it is null until
     * bindListeners has run.
     */
    private SelectionListener selectionListener;

    public SingleChoiceContactView(Context context) {
        super(context);
    }

    public SingleChoiceContactView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SingleChoiceContactView(Context context, EditText mSearchEditText) {
        super(context, mSearchEditText);
    }

    /**
     * Builds a result that holds exactly one contact. The user id list always starts with the
     * current userId, so picking person 12 while userId is 7 gives "7,12". A department adds its
     * id with a trailing comma, so department 5 gives "5,". Any other contact type yields empty
     * lists.
     */
    private void confirmSelection(IContact contact) {
        List<WBPersonPO> persons = new ArrayList<WBPersonPO>();
        List<ContactDepartment> depts = new ArrayList<ContactDepartment>();
        StringBuffer useridsb = new StringBuffer(String.valueOf(userId));
        StringBuffer deptidsb = new StringBuffer();

        if (contact instanceof ContactPeople) {
            WBPersonPO person = new WBPersonPO();
            ContactPeople cp = (ContactPeople) contact;
            copyPersonToPO((ContactPeople) contact, person);
            persons.add(person);
            useridsb.append(",");
            useridsb.append(person.getId());
            // Stores the picked person in CacheEngine before the result is sent to the listener.
            CacheEngine.getInstance(context).saveContactPerson(cp);
        }
        else if (contact instanceof ContactDepartment) {
            ContactDepartment dept = (ContactDepartment) contact;
            depts.add(dept);
            deptidsb.append(dept.getDept_id());
            deptidsb.append(",");
        }

        ContactsResult result = new ContactsResult();
        result.setDepartmentResult(depts);
        result.setPersonResult(persons);
        result.setDeptidSB(deptidsb);
        result.setUseridSB(useridsb);
        stateChangeListener.selectConfirm(result);
    }

    /**
     * Same result shape as confirmSelection, but built by walking every entry of the map. It
     * branches on getContactType rather than instanceof, so entries of other types are skipped.
     * Three people and two departments give a user id string of the form "userId,a,b,c" and a
     * department string ending in a comma.
     */
    private void confirmSelectionMap(Map<String, IContact> selections) {
        List<WBPersonPO> persons = new ArrayList<WBPersonPO>();
        List<ContactDepartment> depts = new ArrayList<ContactDepartment>();
        StringBuffer useridsb = new StringBuffer(String.valueOf(userId));
        StringBuffer deptidsb = new StringBuffer();
        Set<Entry<String, IContact>> sets = selections.entrySet();

        for (Entry<String, IContact> entry : sets) {
            IContact contact = entry.getValue();
            if (contact.getContactType() == ContactType.PEOPLE) {
                ContactPeople people = (ContactPeople) contact;
                WBPersonPO person = new WBPersonPO();
                copyPersonToPO(people, person);
                persons.add(person);
                useridsb.append(",");
                useridsb.append(person.getId());
                CacheEngine.getInstance(context).saveContactPerson(people);
            }
            else if (contact.getContactType() == ContactType.DEPARTMENT) {
                ContactDepartment dept = (ContactDepartment) contact;
                depts.add(dept);
                deptidsb.append(dept.getDept_id());
                deptidsb.append(",");
            }
        }

        ContactsResult result = new ContactsResult();
        result.setDepartmentResult(depts);
        result.setPersonResult(persons);
        result.setDeptidSB(deptidsb);
        result.setUseridSB(useridsb);
        stateChangeListener.selectConfirm(result);
    }

    /**
     * Adds a contact to the selection strip (selected true) or removes it (false), updating both
     * maps and then the OK button. The strip is made visible first on every call; on removal it is
     * hidden again once selectedContacts is empty.
     */
    private void updateSelectedView(boolean selected, final IContact contact) {
        this.contactSelectLayout.setVisibility(View.VISIBLE);
        if (selected) {// 选中状态
            LinearLayout itemView = (LinearLayout) View.inflate(context, R.layout.mx_contact_list_selected_item, null);
            ImageView avatar = (ImageView) itemView.findViewById(R.id.seleced_avatar);
            TextView nameView = (TextView) itemView.findViewById(R.id.seleced_name);
            if (contact instanceof ContactPeople) {
                ImageLoader.getInstance().displayImage(((ContactPeople) contact).getAvatar_url(), avatar,
                        MXKit.getInstance().getAvatarDisplayImageOptions());
                nameView.setText(((ContactPeople) contact).getPerson_name());
                // When getAtMostFromOneDept is 0 a person is keyed by person id alone, so the same
                // person reached from two departments counts once. Otherwise the key also holds
                // the dept id: person 12 in dept 3 becomes "user12-3", which can sit beside
                // "user12-4".
                if (this.params.getAtMostFromOneDept() == 0) {
                    // A contact that is already selected returns here, before the click listener,
                    // the scroll and refreshOkButton run, so the freshly inflated item is thrown
                    // away.
                    if (selectedViews.keySet().contains("user" + String.valueOf(((ContactPeople) contact).getPerson_id())))
                        return;
                    // Inserting at childCount - 1 places each new chip just before the layout's
                    // last child, which stays at the end.
                    this.selectedAvatarLayout.addView(itemView, this.selectedAvatarLayout.getChildCount() - 1);
                    selectedContacts.put(("user" + String.valueOf(((ContactPeople) contact).getPerson_id())), contact);
                    selectedViews.put(("user" + String.valueOf(((ContactPeople) contact).getPerson_id())), itemView);
                }
                else {
                    if (selectedViews.keySet().contains("user" + String.valueOf(((ContactPeople) contact).getPerson_id()) + "-" + String.valueOf(((ContactPeople) contact).getDept_id())))
                        return;
                    this.selectedAvatarLayout.addView(itemView, this.selectedAvatarLayout.getChildCount() - 1);
                    selectedContacts.put(("user" + String.valueOf(((ContactPeople) contact).getPerson_id() + "-" + String.valueOf(((ContactPeople) contact).getDept_id()))), contact);
                    selectedViews.put(("user" + String.valueOf(((ContactPeople) contact).getPerson_id()) + "-" + String.valueOf(((ContactPeople) contact).getDept_id())), itemView);
                }
            }
            else if (contact instanceof ContactDepartment) {
                ImageLoader.getInstance().displayImage(R.drawable.mx_icon_department, avatar,
                        MXKit.getInstance().getAvatarDisplayImageOptions());
                nameView.setText(((ContactDepartment) contact).getShort_name());
                // Departments use the "department<id>" key whatever getAtMostFromOneDept returns.
                if (selectedViews.keySet().contains("department" + String.valueOf(((ContactDepartment) contact).getDept_id())))
                    return;
                this.selectedAvatarLayout.addView(itemView, this.selectedAvatarLayout.getChildCount() - 1);
                selectedContacts.put(("department" + String.valueOf(((ContactDepartment) contact).getDept_id())), contact);
                selectedViews.put(("department" + String.valueOf(((ContactDepartment) contact).getDept_id())), itemView);
            }
            // Tapping a chip in the strip deselects that contact and refreshes the list so its row
            // state matches.
            itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    updateSelectedView(false, contact);
                    refreshList();
                }

            });
            scrollSelectedToEnd();
        }
        else {// 未选中状态
            // Removal rebuilds the same key used when adding; the contact leaves selectedContacts
            // even when no chip view is found for it.
            if (contact instanceof ContactPeople) {
                if (this.params.getAtMostFromOneDept() == 0) {
                    selectedContacts.remove("user" + String.valueOf(((ContactPeople) contact).getPerson_id()));
                    View v = selectedViews.get("user" + String.valueOf(((ContactPeople) contact).getPerson_id()));
                    if (v != null) {
                        this.selectedAvatarLayout.removeView(v);
                        selectedViews.remove("user" + ((ContactPeople) contact).getPerson_id());
                    }
                }
                else {
                    selectedContacts.remove(("user" + String.valueOf(((ContactPeople) contact).getPerson_id()) + "-" + String.valueOf(((ContactPeople) contact).getDept_id())));
                    View v = selectedViews.get("user" + String.valueOf(((ContactPeople) contact).getPerson_id()) + "-" + String.valueOf(((ContactPeople) contact).getDept_id()));
                    if (v != null) {
                        this.selectedAvatarLayout.removeView(v);
                        selectedViews.remove("user" + ((ContactPeople) contact).getPerson_id() + "-" + String.valueOf(((ContactPeople) contact).getDept_id()));
                    }
                }
            }
            // This is a separate if, not an else, but a contact cannot be both types, so at most
            // one branch runs.
            if (contact instanceof ContactDepartment) {
                selectedContacts.remove("department" + String.valueOf(((ContactDepartment) contact).getDept_id()));
                View v = selectedViews.get("department" + String.valueOf(((ContactDepartment) contact).getDept_id()));
                if (v != null) {
                    this.selectedAvatarLayout.removeView(v);
                    selectedViews.remove("department" + String.valueOf(((ContactDepartment) contact).getDept_id()));
                }

            }
            if (this.selectedContacts.isEmpty()) {
                this.contactSelectLayout.setVisibility(View.GONE);
            }
        }
        refreshOkButton();
    }

    /**
     * Wires the row click handler, creates the adapter's selection callback and, only in
     * department-only mode, the finish button handler; initView calls it once.
     */
    private void bindListeners() {

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The position indexes the list of the department level on top of contactStack, so
                // the stack must not be empty while the list is shown.
                List<IContact> list = contactStack.peek().getList();
                switch (list.get(position).getContactType()) {
                case PEOPLE:
                    ContactPeople contactPeople = ((ContactPeople) list.get(position));
                    // When selecting oneself is not allowed, tapping one's own row does nothing.
                    if (params.isAllowSelectSelf() == false && contactPeople.getPerson_id() == userId) {
                        return;
                    }

                    // With IM permission checking on, the person's permission flags must have the
                    // 2 bit set; otherwise a toast is shown and nothing is picked. The mail check
                    // further down tests the 4 bit and returns silently.
                    if (params.isJudgeImPermission() && (contactPeople.getPermission() & 2) != 2) {
                        WBSysUtils.toast(context, R.string.mx_creat_chat_with_leader_no_permission_tip, Toast.LENGTH_SHORT);
                        return;
                    }
                    if (params.isJudgeMailPermission() && (contactPeople.getPermission() & 4) != 4) {
                        // 发送邮件无权限
                        return;
                    }
                    // The person records the ref id and level of the department it was picked from
                    // before being confirmed; a level of 0 or below is not copied.
                    ContactsPO tmp = contactStack.peek();
                    if (tmp != null && !TextUtils.isEmpty(tmp.getRef_id())) {
                        contactPeople.setParentRefId(tmp.getRef_id());
                    }
                    if (tmp != null && tmp.getLevel() > 0) {
                        contactPeople.setParentLevel(tmp.getLevel());
                    }
                    // In this view a person tap ends the choice at once, without using the
                    // selection strip.
                    confirmSelection(contactPeople);
                    break;
                case DEPARTMENT:
                    ContactDepartment dept = (ContactDepartment) list.get(position);
                    // In department-only mode a department that is already selected cannot be
                    // opened; a dialog explains this and navigation stops.
                    if (params.isOnlySelectDeptments() && selectedContacts.keySet().contains("department" + String.valueOf(dept.getDept_id()))) {
                        WBSysUtils.showSystemOnlyOkDialog(context, context.getString(R.string.mx_contact_select_not_allow_into_dept_title), context.getString(R.string.mx_contact_select_not_allow_into_dept_tip), null, false);
                        return;
                    }
                    int dept_id = dept.getDept_id();
                    // The department is registered with the contact manager under "userId-deptId",
                    // e.g. "7-5", before it is opened.
                    String key = String.valueOf(userId).concat("-").concat(String.valueOf(dept_id));
                    MXUIEngine.getInstance().getContactManager().addContactDepartment(key, dept);

                    openDepartment(dept_id, dept.getLevel(), dept.getRef_id(), dept.getFull_name());
                    break;
                case OPTION_COMPANY:
                    // The class name comes from preferences; when no activity is started,
                    // department 0 is loaded in this view.
                    String classname = PreferenceUtils.getString(context, "mx_contact_activity_custom");
                    // Request code 10010 (MXContactsActivity's CUSTOM_DEPT_ACTIVITY_REQUEST_CODE). If
                    // no custom activity was started, fall back to loading department 0.
                    boolean start = startActivityForResultByName(context, classname, 10010);
                    if (!start)
                        loadDepartment(0);
                    break;
                case OPTION_MINE_DEPT:
                    // Opens the current user's own department; without a current user or identity
                    // the tap is ignored.
                    UserAccount account = MXCacheManager.getInstance().getCurrentUser();
                    if (account == null || account.getCurrentIdentity() == null) {
                        return;
                    }
                    UserIdentity identity = account.getCurrentIdentity();
                    int deptId = identity.getDept_id();
                    String deptRefId = identity.getDept_ref_id();
                    String deptFullName = identity.getDept_name();
                    String[] names = null;
                    int level = 0;
                    // The level is the number of "/" separated parts of the department name, so
                    // "A/B/C" gives 3; a null name leaves level 0.
                    if (deptFullName != null) {
                        names = deptFullName.split("/");
                        level = names.length;
                    }
                    openDepartment(deptId, level, deptRefId, deptFullName);
                    break;
                case OPTION_DEPT_GROUP:
                    ContactOptionDeptGroup deptGroup = ((ContactOptionDeptGroup) list.get(position));
                    if (deptGroup == null) {
                        return;
                    }
                    String title = deptGroup.getCustomKey();
                    // The group's custom key is passed as the title of the loaded children.
                    loadDeptChildren(-99, -1, title);
                    break;
                }
            }
        });

        // The adapter calls this when a row's choice control is toggled. Selecting also clears the
        // search text, deselecting does not; both refresh the list so row state matches
        // selectedContacts.
        selectionListener = new SelectionListener() {
            @Override
            public void onSelected(IContact contact) {
                updateSelectedView(true, contact);
                refreshList();
                clearSearchText();
            }

            @Override
            public void onDeselected(IContact contact) {
                updateSelectedView(false, contact);
                refreshList();
            }
        };

        // The finish button only gets a handler here in department-only mode; otherwise this view
        // sets none.
        if (params.isOnlySelectDeptments()) {
            selectFinishButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmSelectionMap(selectedContacts);
                }
            });
        }
    }

    /**
     * Shows the selection count on the OK button. It is disabled only when nothing is selected and
     * an empty choice is not allowed.
     */
    private void refreshOkButton() {
        int number = selectedContacts.size();
        selectFinishButton.setText(String.format(context.getString(R.string.mx_common_ok_number), selectedContacts.size()));
        if (number == 0) {
            if (params.isAllowSelectNoPerson())
                selectFinishButton.setEnabled(true);
            else
                selectFinishButton.setEnabled(false);
        }
        else
            selectFinishButton.setEnabled(true);
    }

    /**
     * Waits 10 ms so the strip has been measured after a chip was added, then scrolls it to its
     * right end. The no-argument Handler binds to the calling thread's Looper, so this must be
     * called on a Looper thread such as the UI thread.
     */
    private void scrollSelectedToEnd() {
        Handler handle = new Handler();
        handle.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // The scroll distance is the content width minus the visible width: 500 and
                    // 300 give 200, plus 25 gives 225. Content narrower than the view clamps to 0.
                    int distance = selectedAvatarLayout.getMeasuredWidth() - selectedScrollView.getWidth();
                    if (distance < 0) {
                        distance = 0;
                    }
                    else if (distance > 0) {
                        distance += 25;
                    }
                    selectedScrollView.smoothScrollTo(distance, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 10);
    }

    /**
     * Hides the empty selection strip and sets the OK button state before the listeners are bound.
     */
    @Override
    public void initView() {
        super.initView();
        contactSelectLayout.setVisibility(View.GONE);
        refreshOkButton();
        bindListeners();
    }

    /**
     * Reattaches the selection callback each time the list is refreshed, in case the base refresh
     * put a new adapter into contactAdapter.
     */
    @Override
    protected void refreshList() {
        super.refreshList();
        ContactListAdapter3 adapter = contactAdapter;
        if (adapter != null) {
            adapter.setSingleChoiceListener(selectionListener);
        }
    }

    /**
     * Callback from the list adapter for rows toggled in single-choice mode.
     */
    public interface SelectionListener {
        public void onSelected(IContact contact);

        public void onDeselected(IContact contact);
    }
}
