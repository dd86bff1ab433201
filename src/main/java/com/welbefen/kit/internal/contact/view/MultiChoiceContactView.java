/*
 * Multi-select contact picker built on BaseContactView. Tapping people in the current list adds
 * them to a selection map and to a horizontal strip of avatar chips, or removes them again.
 * Tapping departments and option rows moves through the level stack instead. Selections are keyed
 * by "user"+person id, by "user"+person id+"-"+dept id when a per-department cap is set, and by
 * "department"+dept id. updateSelectedView keeps selectedContacts and selectedViews in step under
 * those keys. A whole level is selected or cleared by reloading it through ContactRepository and
 * passing the result to selectContacts or deselectContacts, which replace the top of contactStack.
 * The finish button hands the map to confirmSelection, which builds a ContactsResult for
 * stateChangeListener, and initView binds all the listeners.
 */
package com.welbefen.kit.internal.contact.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.UserIdentity;
import com.welbefen.kit.internal.common.bean.WBPersonPO;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.contact.ContactDepartment;
import com.welbefen.kit.internal.common.bean.contact.ContactOptionDeptGroup;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.common.bean.contact.ContactsPO;
import com.welbefen.kit.internal.common.bean.contact.ContactsResult;
import com.welbefen.kit.internal.common.bean.contact.IContact;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.cache.MXPersonCacheHolder;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.ui.widget.skin.MXThemeSkinPreferenceUtil;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import unnamed.CacheEngine;
import unnamed.ContactRepository;
import unnamed.PreferenceUtils;
import unnamed.StringUtils2;

public class MultiChoiceContactView extends BaseContactView {

    /**
     * Chip view for each selected contact, stored under the same key as in selectedContacts.
     * updateSelectedView checks this map for duplicates before adding a chip, and uses it to find
     * the chip to take off the strip on removal.
     */
    private Map<String, View> selectedViews = new HashMap<>();

    /**
     * Selection map obtained from ContactRepository rather than created here. Its size drives the
     * count on the OK button and every max-number check, and its keys decide whether a row counts
     * as checked.
     */
    @SuppressWarnings("unchecked")
    private Map<String, IContact> selectedContacts = ContactRepository.getInstance().getContacts();
    /**
     * Created in bindListeners and given to the adapter on every refreshList, so rows can toggle a
     * contact without going through the item click handler.
     */
    private MultiChoiceContactView.ContactSelectionListener selectionListener;

    public MultiChoiceContactView(Context context) {
        super(context);
    }

    public MultiChoiceContactView(Context context, EditText filter_edit) {
        super(context, filter_edit);
    }

    public MultiChoiceContactView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Reloads one department's people and, on success, passes them to deselectContacts or
     * selectContacts depending on isRemove. Both of those replace the top stack entry, so a failed
     * or null result leaves the level and the selection as they were; only the progress bar is
     * hidden.
     */
    private void loadDeptPeople(int deptId, String reflevel, boolean isRemove) {
        progressBar.setVisibility(View.VISIBLE);
        ContactRepository.getInstance().loadDeptPeople(deptId, reflevel, params.isAllDept(), false,
                new WBViewCallBack(context) {
                    @Override
                    public void failure(MXError error) {
                        super.failure(error);
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    @SuppressWarnings("unchecked")
                    public void success(Object data) {
                        super.success(data);
                        progressBar.setVisibility(View.GONE);
                        if (data == null) {
                            return;
                        }
                        List<IContact> list = (List<IContact>) data;
                        if (isRemove) {
                            deselectContacts(list, deptId);
                        } else {
                            selectContacts(list, deptId);
                        }
                    }
                });
    }

    /**
     * Adds (checked) or removes one contact's chip and map entry. An addition whose key is already
     * in selectedViews returns early, before the click listener, the all-selected check, the
     * scroll and the OK button refresh. A removal clears both maps, hides the strip when nothing
     * is left and calls clearAllSelected.
     */
    private void updateSelectedView(boolean checked, final IContact contact) {
        // The strip is made visible before the branch, so the removal path shows it too. It is
        // hidden again below only when the map becomes empty.
        contactSelectLayout.setVisibility(View.VISIBLE);
        selectedScrollView.setVisibility(View.VISIBLE);
        addPersonDivider.setVisibility(View.VISIBLE);
        if (checked) {
            // A new chip is inflated on every call, even when the duplicate check below then
            // returns without using it.
            View selected_child = (LinearLayout) View.inflate(context, R.layout.mx_contact_list_selected_item, null);
            ImageView seleced_avatar = (ImageView) selected_child.findViewById(R.id.seleced_avatar);
            TextView seleced_name = (TextView) selected_child.findViewById(R.id.seleced_name);
            if (contact instanceof ContactPeople) {
                ImageLoader.getInstance().displayImage(((ContactPeople) contact).getAvatar_url(), seleced_avatar,
                        MXKit.getInstance()
                                .getAvatarDisplayImageOptions());
                seleced_name.setText(Html.fromHtml(((ContactPeople) contact).getPerson_name()));
                // With no per-department cap, a person is keyed by person id alone, so the same
                // person reached through two departments is one selection. With a cap, the dept id
                // is appended: person 12 in dept 5 becomes "user12-5", so the same person can be
                // held once per department.
                if (params.getAtMostFromOneDept() == 0) {
                    if (selectedViews.keySet()
                            .contains("user" + String.valueOf(((ContactPeople) contact).getPerson_id())))
                        return;
                    // Inserting at childCount - 1 keeps the last child, the narrow placeholder
                    // from createPlaceholderView, at the end of the strip.
                    selectedAvatarLayout.addView(selected_child, selectedAvatarLayout.getChildCount() - 1);
                    // In the uncapped mode the person records the ref id and level of the level it
                    // was picked from, read from the top of contactStack. A blank ref id or a
                    // level of 0 is not copied.
                    if (!contactStack.empty()) {
                        ContactsPO contactsPO = contactStack.peek();
                        if (contactsPO != null && !TextUtils.isEmpty(contactsPO.getRef_id())) {
                            ((ContactPeople) contact).setParentRefId(contactsPO.getRef_id());
                        }
                        if (contactsPO != null && contactsPO.getLevel() > 0) {
                            ((ContactPeople) contact).setParentLevel(contactsPO.getLevel());
                        }
                    }

                    selectedContacts.put("user" + String.valueOf(((ContactPeople) contact).getPerson_id()), contact);
                    selectedViews.put("user" + String.valueOf(((ContactPeople) contact).getPerson_id()), selected_child);
                } else {
                    if (selectedViews.keySet().contains(
                            "user" + String.valueOf(((ContactPeople) contact).getPerson_id()) + "-" + String.valueOf(
                                    ((ContactPeople) contact).getDept_id())))
                        return;
                    selectedAvatarLayout.addView(selected_child, selectedAvatarLayout.getChildCount() - 1);
                    // Builds the same string as the lookup above, "user"+personId+"-"+deptId, so
                    // later lookups and removals match it.
                    selectedContacts.put("user" + String.valueOf(
                            ((ContactPeople) contact).getPerson_id() + "-" + String.valueOf(
                                    ((ContactPeople) contact).getDept_id())), contact);
                    selectedViews.put("user" + String.valueOf(
                            ((ContactPeople) contact).getPerson_id() + "-" + String.valueOf(
                                    ((ContactPeople) contact).getDept_id())), selected_child);
                }
            } else if (contact instanceof ContactDepartment) {
                // Departments always show the department icon and are keyed by dept id, whatever
                // the per-department cap is.
                ImageLoader.getInstance()
                        .displayImage(R.drawable.mx_icon_department, seleced_avatar,
                                MXKit.getInstance().getAvatarDisplayImageOptions());
                seleced_name.setText(Html.fromHtml(((ContactDepartment) contact).getShort_name()));
                if (selectedViews.keySet().contains("department" + String.valueOf(((ContactDepartment) contact).getDept_id())))
                    return;
                selectedAvatarLayout.addView(selected_child, selectedAvatarLayout.getChildCount() - 1);
                selectedContacts.put("department" + String.valueOf(((ContactDepartment) contact).getDept_id()),
                        contact);
                selectedViews.put("department" + String.valueOf(((ContactDepartment) contact).getDept_id()),
                        selected_child);
            }
            // Tapping a chip removes that contact and redraws the list so its row checkbox clears.
            selected_child.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    updateSelectedView(false, contact);
                    refreshList();
                }
            });

            // After an addition, if every contact of the current level is now selected, the level
            // is flagged and the listener is told to show the select-all icon checked. A level
            // that is already flagged is not checked again.
            if (!contactStack.empty()) {
                ContactsPO po = contactStack.peek();
                List<IContact> list = po.getList();
                if (!po.isAllSelected()) {
                    boolean allschecked = allContactsSelected(list);
                    if (allschecked) {
                        po.setAllSelected(true);
                        if (this.stateChangeListener != null) {
                            stateChangeListener.refreshAllSelectedIcon(true);
                        }
                    }
                }
            }

            // Runs on each successful addition, including every contact added in a batch by
            // selectContacts.
            scrollToEnd();
        } else {
            if (contact instanceof ContactPeople) {
                if (params.getAtMostFromOneDept() == 0) {
                    selectedContacts.remove("user" + String.valueOf(((ContactPeople) contact).getPerson_id()));
                    View remove = selectedViews.get("user" + String.valueOf(((ContactPeople) contact).getPerson_id()));
                    if (remove != null) {
                        selectedAvatarLayout.removeView(remove);
                        selectedViews.remove("user" + String.valueOf(((ContactPeople) contact).getPerson_id()));
                    }
                } else {
                    // Removal must build the key in the same form as the addition did, which
                    // depends on the cap setting.
                    selectedContacts.remove("user" + String.valueOf(
                            ((ContactPeople) contact).getPerson_id() + "-" + String.valueOf(
                                    ((ContactPeople) contact).getDept_id())));
                    View remove = selectedViews.get("user" + String.valueOf(
                            ((ContactPeople) contact).getPerson_id() + "-" + String.valueOf(
                                    ((ContactPeople) contact).getDept_id())));
                    if (remove != null) {
                        selectedAvatarLayout.removeView(remove);
                        selectedViews.remove("user" + String.valueOf(
                                ((ContactPeople) contact).getPerson_id() + "-" + String.valueOf(
                                        ((ContactPeople) contact).getDept_id())));
                    }
                }
            } else if (contact instanceof ContactDepartment) {
                selectedContacts.remove("department" + String.valueOf(((ContactDepartment) contact).getDept_id()));
                View remove = selectedViews.get(
                        "department" + String.valueOf(((ContactDepartment) contact).getDept_id()));
                if (remove != null) {
                    selectedAvatarLayout.removeView(remove);
                    selectedViews.remove("department" + String.valueOf(((ContactDepartment) contact).getDept_id()));
                }
            }
            // Only the scroll strip and divider are hidden here; contactSelectLayout stays
            // visible.
            if (selectedContacts.isEmpty()) {
                selectedScrollView.setVisibility(View.GONE);
                addPersonDivider.setVisibility(View.GONE);
            }
            // Every removal calls the base clearAllSelected, whichever level the contact came
            // from.
            clearAllSelected();
        }
        // Reached on both paths, but not after a duplicate return, so the OK button count follows
        // the map size.
        refreshOkButton();
    }

    /**
     * Returns true when a per-department cap is set and the selection already holds that many
     * people with this person's dept id; a cap of 0 means no limit. Example: cap 2 with two people
     * from dept 5 already chosen gives a count of 2 on the second match, so the method returns
     * true and a third person is refused.
     */
    private boolean isDeptAtMostReached(ContactPeople people) {
        int atMost = params.getAtMostFromOneDept();
        if (atMost == 0) return false;
        int count = 0;
        int deptId = people.getDept_id();
        for (IContact contact : selectedContacts.values()) {
            if (contact instanceof ContactPeople) {
                if (((ContactPeople) contact).getDept_id() == deptId) {
                    count++;
                    if (count >= atMost) return true;
                }
            }
        }
        return false;
    }

    /**
     * Same flow as loadDeptPeople, but it loads departments with the all-dept and only-departments
     * options. Both methods replace the current stack level on success.
     */
    private void loadDeptContacts(final int deptId, String reflevel, final boolean isRemove) {
        progressBar.setVisibility(View.VISIBLE);
        // Sends the result to the same select and deselect pair as loadDeptPeople, and that pair
        // handles both ContactPeople and ContactDepartment entries.
        ContactRepository.getInstance().loadDepartments(deptId, params.isAllDept(), params.isOnlySelectDeptments(),
                reflevel, new WBViewCallBack(context) {
                    @Override
                    public void failure(MXError error) {
                        super.failure(error);
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    @SuppressWarnings("unchecked")
                    public void success(Object data) {
                        super.success(data);
                        progressBar.setVisibility(View.GONE);
                        if (data == null) {
                            return;
                        }
                        List<IContact> list = (List<IContact>) data;
                        if (isRemove) {
                            deselectContacts(list, deptId);
                        } else {
                            selectContacts(list, deptId);
                        }
                    }
                });
    }

    /**
     * The new level replaces the current one, already marked all-selected. Each contact is filtered (already
     * chosen, self, permission, mail, locked preset, limit) before updateSelectedView adds it.
     */
    private void selectContacts(List<IContact> data, int deptId) {

        // The top of the stack is overwritten, not pushed, so the stack depth stays the same. This
        // needs a non-empty stack.
        ContactsPO po = new ContactsPO(deptId, data);
        po.setAllSelected(true);
        contactStack.set(contactStack.size() - 1, po);
        for (IContact contact : data) {
            if (contact instanceof ContactPeople) {
                // People who are already selected are skipped, using the key form of the current
                // cap mode.
                if (params.getAtMostFromOneDept() == 0) {
                    if (selectedContacts.keySet()
                            .contains("user" + String.valueOf(((ContactPeople) contact).getPerson_id())))
                        continue;
                } else {
                    if (selectedContacts.keySet()
                            .contains("user" + String.valueOf(
                                    ((ContactPeople) contact).getPerson_id() + "-" + String.valueOf(
                                            ((ContactPeople) contact).getDept_id()))))
                        continue;
                }
                // Skips self when self-selection is off. When IM or mail permission is judged, it
                // also skips people whose permission value lacks bit 2 or bit 4 respectively.
                if ((!params.isAllowSelectSelf() && ((ContactPeople) contact).getPerson_id() == userId) || (
                        params.isJudgeImPermission() && ((((ContactPeople) contact).getPermission() & 2) != 2)) || (
                        params.isJudgeMailPermission() && ((((ContactPeople) contact).getPermission() & 4) != 4)))
                    continue;
                // In mail mode a person also needs a non-empty email that
                // StringUtils2.isValidEmail accepts.
                if (params.isJudgeMailPermission()) {
                    if (((ContactPeople) contact).getEmail() == null || "".equals(
                            ((ContactPeople) contact).getEmail()) || !StringUtils2.isValidEmail(
                            ((ContactPeople) contact).getEmail())) {
                        continue;
                    }
                }
                // Preset people are skipped when preset selections may not be removed.
                if (!params.isCanRemoveSelectedUsers() && params.getSelectedPersons() != null && params.getSelectedPersons()
                        .contains(String.valueOf(((ContactPeople) contact).getPerson_id()))) {
                    continue;
                }
                // The limit is checked before each addition against the current map size, so a
                // batch can stop part way. With a max of 10 and 9 already chosen, the first
                // eligible person is added and the next one triggers the toast and return, leaving
                // the rest unselected. The return skips the refreshList at the end, which is why
                // the list is refreshed here first.
                if (params.getSelectMaxNum() > 0 && selectedContacts.size() >= params.getSelectMaxNum()) {
                    refreshList();
                    WBSysUtils.toast(context, context.getString(R.string.mx_contact_most_limit_count_tip,
                            params.getSelectMaxNum()), Toast.LENGTH_SHORT);
                    return;
                }
            } else if (contact instanceof ContactDepartment) {
                // A department is added only when department selection is enabled and its id is
                // neither already chosen nor among the preset selected dept ids. The max-number
                // check is applied only in the people branch.
                if (!params.isDeptSelectAble()) {
                    continue;
                }
                if (selectedContacts.keySet()
                        .contains("department" + String.valueOf(((ContactDepartment) contact).getDept_id()))) {
                    continue;
                }
                if (params.getSelectedDeptIds() != null && params.getSelectedDeptIds()
                        .contains(String.valueOf(((ContactDepartment) contact).getDept_id()))) {
                    continue;
                }
            }
            updateSelectedView(true, contact);
        }
        refreshList();
    }

    /**
     * Clears every contact in the list. The level replaces the top of the stack, flagged not
     * all-selected, and each matching key is removed from selectedContacts.
     * updateSelectedView(false) then takes the chip off through selectedViews, which still holds
     * it. Contacts that were never selected only trigger clearAllSelected and an OK button
     * refresh.
     */
    private void deselectContacts(List<IContact> data, int deptId) {
        ContactsPO contactsPO = new ContactsPO(deptId, data);
        contactsPO.setAllSelected(false);
        contactStack.set(contactStack.size() - 1, contactsPO);
        for (IContact contact : data) {
            if (contact instanceof ContactPeople) {
                if (params.getAtMostFromOneDept() == 0) {
                    if (selectedContacts.keySet()
                            .contains("user" + String.valueOf(((ContactPeople) contact).getPerson_id())))
                        selectedContacts.remove("user" + String.valueOf(((ContactPeople) contact).getPerson_id()));
                } else {
                    if (selectedContacts.keySet()
                            .contains("user" + String.valueOf(
                                    ((ContactPeople) contact).getPerson_id() + "-" + String.valueOf(
                                            ((ContactPeople) contact).getDept_id()))))
                        selectedContacts.remove("user" + String.valueOf(
                                ((ContactPeople) contact).getPerson_id() + "-" + String.valueOf(
                                        ((ContactPeople) contact).getDept_id())));
                }
            } else if (contact instanceof ContactDepartment) {
                if (selectedContacts.keySet()
                        .contains("department" + String.valueOf(((ContactDepartment) contact).getDept_id())))
                    selectedContacts.remove("department" + String.valueOf(((ContactDepartment) contact).getDept_id()));
            }
            updateSelectedView(false, contact);
        }
        refreshList();
    }

    /**
     * Works on the map passed in, which the finish button supplies from the field. A map larger
     * than a positive max is rejected with the limit toast and nothing is delivered.
     */
    private void confirmSelection(Map<String, IContact> selectedContacts) {
        int maxCount = params.getSelectMaxNum();
        if (maxCount > 0 && selectedContacts.size() > maxCount) {
            WBSysUtils.toast(context, context.getString(R.string.mx_contact_most_limit_count_tip,
                    params.getSelectMaxNum()), Toast.LENGTH_SHORT);
            return;
        }
        List<WBPersonPO> result_people = new ArrayList<>();
        List<ContactDepartment> result_dept = new ArrayList<>();
        // The user id list starts with the current user's id and each person appends ","+id, so
        // user 7 with people 12 and 15 gives "7,12,15". The department list appends id+"," each
        // time, so departments 3 and 4 give "3,4,". Entries appear in the map's iteration order.
        StringBuffer userid_sb = new StringBuffer(String.valueOf(userId));
        StringBuffer dept_sb = new StringBuffer();
        Iterator<Map.Entry<String, IContact>> it = selectedContacts.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, IContact> entry = it.next();
            IContact contact = entry.getValue();
            // The type is taken from getContactType, not from instanceof. Entries of any other
            // type go into neither list.
            if (contact.getContactType() == IContact.ContactType.PEOPLE) {
                ContactPeople pe = (ContactPeople) contact;
                WBPersonPO po = new WBPersonPO();
                copyPersonToPO(pe, po);
                result_people.add(po);
                userid_sb.append(",");
                userid_sb.append(po.getId());
                // Every confirmed person is saved through CacheEngine.
                CacheEngine.getInstance(context).saveContactPerson(pe);

            } else if (contact.getContactType() == IContact.ContactType.DEPARTMENT) {
                ContactDepartment dept = (ContactDepartment) contact;
                result_dept.add(dept);
                dept_sb.append(dept.getDept_id());
                dept_sb.append(",");
            }
        }
        ContactsResult result = new ContactsResult();
        result.setDepartmentResult(result_dept);
        result.setPersonResult(result_people);
        result.setDeptidSB(dept_sb);
        result.setUseridSB(userid_sb);

        // The result is delivered only through stateChangeListener; this method neither clears the
        // selection nor changes the view.
        stateChangeListener.selectConfirm(result);
    }

    /**
     * Returns false only when preset selections are locked and the person's id string equals one
     * of the preset selected persons. The click handler uses it to ignore taps on such rows.
     */
    private boolean isRemovablePerson(ContactPeople people) {
        if (params.isCanRemoveSelectedUsers()) {
            return true;
        }
        if (params.getSelectedPersons() != null) {
            for (String id : params.getSelectedPersons()) {
                if (TextUtils.equals(id, String.valueOf(people.getPerson_id()))) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Binds the list tap handler, the adapter selection listener and the finish button; initView
     * calls it once.
     */
    private void bindListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                IContact contact;
                // The tapped position is looked up in the list held by the top of contactStack.
                List<IContact> data = contactStack.peek().getList();
                IContact.ContactType type = data.get(position).getContactType();
                switch (type) {
                    case PEOPLE:
                        contact = data.get(position);
                        ContactPeople people = (ContactPeople) contact;
                        // Locked preset people ignore taps, whether they are checked or not.
                        if (!isRemovablePerson(people)) {
                            return;
                        }
                        // Checks run in this order: IM permission (with a toast), mail permission
                        // (silent), then a valid email (with a toast), then self.
                        if (params.isJudgeImPermission()) {
                            if ((people.getPermission() & 2) != 2) {
                                WBSysUtils.toast(context, R.string.mx_creat_chat_with_leader_no_permission_tip,
                                        Toast.LENGTH_SHORT);
                                return;
                            }
                        }
                        if (params.isJudgeMailPermission()) {
                            if ((people.getPermission() & 4) != 4) {
                                return;
                            }
                        }
                        if (params.isJudgeMailPermission()) {
                            if (people.getEmail() == null || "".equals(people.getEmail()) || !StringUtils2.isValidEmail(
                                    people.getEmail())) {
                                WBSysUtils.toast(context, context.getString(
                                        R.string.mx_toast_contact_selected_not_set_mail_address_pls_set),
                                        Toast.LENGTH_SHORT);
                                return;
                            }
                        }
                        if (!params.isAllowSelectSelf() && people.getPerson_id() == userId) {
                            return;
                        }
                        ImageView selectedIcon = (ImageView) view.findViewById(R.id.selectIcon);
                        // The current state is read from the map using the key of the current cap
                        // mode. The row icon is then changed directly, without waiting for a list
                        // refresh.
                        boolean checked = false;
                        if (params.getAtMostFromOneDept() == 0) {
                            checked = selectedContacts.keySet()
                                    .contains("user" + String.valueOf(people.getPerson_id()));
                        } else {
                            checked = selectedContacts.keySet()
                                    .contains(
                                            "user" + String.valueOf(people.getPerson_id()) + "-" + String.valueOf(
                                                    people.getDept_id()));
                        }
                        if (checked) {
                            selectedIcon.setBackgroundResource(R.drawable.mx_icon_checkbox_normal);
                            updateSelectedView(false, people);
                        } else {
                            // The per-department cap is checked before the total max, so a tap
                            // that breaks both shows only the department tip.
                            if (isDeptAtMostReached(people)) {
                                WBSysUtils.toast(context, context.getString(
                                        R.string.mx_contact_dept_at_most_limit_tip, params.getAtMostFromOneDept()),
                                        Toast.LENGTH_SHORT);
                                return;
                            }
                            if (params.getSelectMaxNum() > 0 && selectedContacts.size() >= params.getSelectMaxNum()) {
                                WBSysUtils.toast(context, context.getString(R.string.mx_contact_most_limit_count_tip,
                                        params.getSelectMaxNum()), Toast.LENGTH_SHORT);
                                return;
                            }
                            Drawable selectDrawable = context.getResources().getDrawable
                                    (R.drawable.mx_icon_checkbox_selected);
                            // SRC_IN keeps the checkbox's alpha shape and fills it with the theme
                            // color.
                            selectDrawable.setColorFilter(
                                    MXThemeSkinPreferenceUtil.getThemeColor(context),
                                    PorterDuff.Mode.SRC_IN);
                            selectedIcon.setBackground(selectDrawable);
                            updateSelectedView(true, people);
                            // Only selecting from a row clears the search text; deselecting leaves
                            // it.
                            clearSearchText();
                        }
                        break;
                    case DEPARTMENT:
                        contact = data.get(position);
                        ContactDepartment department = (ContactDepartment) contact;
                        // When selecting a department includes its children, a department that is
                        // already selected cannot be entered, and a dialog says so instead.
                        if (params.isSelectDeptContainChild() && selectedContacts.keySet()
                                .contains("department" + String.valueOf(department.getDept_id()))) {
                            WBSysUtils.showSystemOnlyOkDialog(context,
                                    context.getString(R.string.mx_contact_select_not_allow_into_dept_title),
                                    context.getString(R.string.mx_contact_select_not_allow_into_dept_tip), null,
                                    false);
                            return;
                        }
                        int deptId = department.getDept_id();
                        // The reflevel is "<userId>-<deptId>". For example, user 7 opening dept 30
                        // registers "7-30" with the contact manager before the department opens.
                        String reflevel = String.valueOf(userId) + "-" + String.valueOf(deptId);
                        MXUIEngine.getInstance().getContactManager().addContactDepartment(reflevel, department);
                        openDepartment(deptId, department.getLevel(), department.getRef_id(),
                                department.getFull_name());
                        break;
                    case OPTION_COMPANY:
                        String cls = PreferenceUtils.getString(context, "mx_contact_activity_custom");
                        // Request code 10010 (MXContactsActivity's CUSTOM_DEPT_ACTIVITY_REQUEST_CODE).
                        // If no custom contact activity is started, the full tree is loaded from 0.
                        boolean isStarted = startActivityForResultByClass(context, cls, 10010);
                        if (!isStarted) {
                            loadDepartment(0);
                        }
                        break;
                    case OPTION_MINE_DEPT:
                        UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
                        // Without a current user or identity the tap is ignored.
                        if (userAccount == null || userAccount.getCurrentIdentity() == null)
                            return;

                        UserIdentity currentIdentity = userAccount.getCurrentIdentity();
                        int deptId1 = currentIdentity.getDept_id();
                        String dept_ref_id = currentIdentity.getDept_ref_id();
                        String deptName = currentIdentity.getDept_name();

                        // The level is the number of "/"-separated parts of the department name,
                        // so "Head/Sales/East" gives 3. A null name gives level 0.
                        int level = 0;
                        if (deptName != null) {
                            level = deptName.split("/").length;
                        }

                        openDepartment(deptId1, level, dept_ref_id, deptName);
                        break;
                    case OPTION_DEPT_GROUP:
                        ContactOptionDeptGroup group = (ContactOptionDeptGroup) data.get(position);
                        // A dept group is opened by its custom key, with the fixed ids -99 and -1
                        // passed to loadDeptChildren.
                        if (group == null) return;
                        String refId = group.getCustomKey();
                        loadDeptChildren(-99, -1, refId);
                        break;
                    default:
                        break;
                }
            }
        });


        // Adapter rows call these. This listener itself applies none of the permission, lock or
        // limit checks of the item click path, and only selection clears the search text.
        selectionListener = new ContactSelectionListener() {
            @Override
            public void onContactSelected(IContact contact) {
                updateSelectedView(true, contact);
                refreshList();
                clearSearchText();
            }

            @Override
            public void onContactDeselected(IContact contact) {
                updateSelectedView(false, contact);
                refreshList();
            }
        };

        selectFinishButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // An empty selection is confirmed only when selecting nobody is allowed.
                // refreshOkButton also disables the button in that case.
                if (selectedContacts.isEmpty() && !params.isAllowSelectNoPerson()) {
                    return;
                }
                confirmSelection(selectedContacts);
            }
        });
    }

    /**
     * Builds a near-invisible end marker from the chip layout: the padding of its first inner
     * group is removed and that group's first child is made 1 px wide. The root of the layout is
     * cast to ViewGroup, so the layout must have one. Chips are inserted before this view, so it
     * stays last.
     */
    private View createPlaceholderView() {
        View view = View.inflate(context, R.layout.mx_contact_list_selected_item, null);
        ViewGroup layout = (ViewGroup) ((ViewGroup) view).getChildAt(0);
        layout.setPadding(0, 0, 0, 0);
        View v = layout.getChildAt(0);
        ViewGroup.LayoutParams parems = v.getLayoutParams();
        if (parems != null) {
            parems.width = 1;
            v.setLayoutParams(parems);
        }

        return view;
    }

    private void refreshOkButton() {

        int selectedNum = selectedContacts.size();
        // The label shows the map size through the mx_common_ok_number format string.
        selectFinishButton.setText(
                String.format(context.getString(R.string.mx_common_ok_number), selectedContacts.size()));

        // With nothing selected, the strip is hidden and the button disabled. When empty selection
        // is allowed, the strip and layout are shown again and the button stays enabled.
        if (selectedNum == 0) {
            selectedScrollView.setVisibility(View.GONE);
            addPersonDivider.setVisibility(View.GONE);
            if (params.isAllowSelectNoPerson()) {
                selectedScrollView.setVisibility(View.VISIBLE);
                addPersonDivider.setVisibility(View.VISIBLE);
                contactSelectLayout.setVisibility(View.VISIBLE);
                selectFinishButton.setEnabled(true);
            } else {
                selectFinishButton.setEnabled(false);
            }
        } else {
            selectedScrollView.setVisibility(View.VISIBLE);
            addPersonDivider.setVisibility(View.VISIBLE);
            selectFinishButton.setEnabled(true);
        }
    }

    private void scrollToEnd() {
        // The Handler uses the calling thread's looper. The 10 ms delay lets a layout pass measure
        // the chip just added before its width is read.
        Handler mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {
            public void run() {

                try {
                    // The scroll target is the content width minus the viewport width, clamped at
                    // 0, plus 25 px when it is positive. For example, content 800 and viewport 600
                    // give 225, which reaches the end of the strip.
                    int left = selectedAvatarLayout.getMeasuredWidth() - selectedScrollView.getWidth();
                    if (left < 0) {
                        left = 0;
                    } else if (left > 0) {
                        left += 25;
                    }
                    selectedScrollView.smoothScrollTo(left, 0);

                } catch (Exception e) {
                    // Any failure while reading sizes or scrolling is only logged.
                    MXLog.e("mx_app_warning", e);
                }
            }
        }, 10);
    }

    @Override
    public void initView() {
        super.initView();
        // Runs after the base setup. bindListeners creates selectionListener, so refreshList calls
        // that run before it pass null to the adapter.
        refreshOkButton();
        bindListeners();
    }

    @Override
    protected void refreshList() {
        super.refreshList();
        // After the base refresh, the current adapter, if any, gets selectionListener again so its
        // rows reach updateSelectedView.
        if (contactAdapter != null) {
            contactAdapter.setMultiChoiceListener(selectionListener);
        }
    }

    public void selectPreviousLevel() {
        // The current level is replaced: selectContacts/deselectContacts put a new entry for the
        // same department in its place. On the load paths that waits for the async callback, and
        // a failed or empty load leaves the level as it was.
        ContactsPO po = contactStack.peek();
        int departId = po.getDepartID();
        // Both reload paths use String.valueOf(Integer.MAX_VALUE) as the reflevel, rather than the
        // "<userId>-<deptId>" form used when opening a department.
        String reflevel = String.valueOf(Integer.MAX_VALUE);

        // For custom departments, ids -2 and -3 clear the list already held, and any other id
        // reloads people. Otherwise only -1 reuses the held list, and other ids reload through
        // loadDepartments.
        if (params.isCustomDept()) {
            if (departId == -2) {
                deselectContacts(po.getList(), departId);
            } else if (departId == -3) {
                deselectContacts(po.getList(), departId);
            } else {
                loadDeptPeople(departId, reflevel, true);
            }
        } else {
            if (departId == -1) {
                deselectContacts(po.getList(), departId);
            } else {
                loadDeptContacts(departId, reflevel, true);
            }
        }
    }

    /**
     * Mirrors selectPreviousLevel with select and deselect swapped. The same ids reuse the current
     * level's list.
     */
    public void deselectPreviousLevel() {
        ContactsPO po = contactStack.peek();
        int departId = po.getDepartID();
        String reflevel = String.valueOf(Integer.MAX_VALUE);

        if (params.isCustomDept()) {
            if (departId == -2) {
                selectContacts(po.getList(), departId);
            } else if (departId == -3) {
                selectContacts(po.getList(), departId);
            } else {
                // Reloads with isRemove false, so the callback ends in selectContacts, subject to
                // all of its filters and the max limit.
                loadDeptPeople(departId, reflevel, false);
            }
        } else {
            if (departId == -1) {
                selectContacts(po.getList(), departId);
            } else {
                loadDeptContacts(departId, reflevel, false);
            }
        }
    }

    /**
     * Callbacks for adapter rows that toggle a contact; bindListeners provides the implementation.
     */
    public interface ContactSelectionListener {
        void onContactSelected(IContact contact);

        void onContactDeselected(IContact contact);
    }


    /**
     * Rebuilds the chip strip from selectedContacts. When preset selections may be removed and no
     * per-department cap is set, each preset person id is first looked up in the person cache and
     * selected.
     */
    public void restoreSelectedViews() {
        // 添加约束为，不支持每个部们最大成员的控制种情况
        if (params.isCanRemoveSelectedUsers() && params.getAtMostFromOneDept() == 0) {
            List<String> selectedPersons = params.getSelectedPersons();
            if (selectedPersons != null && !selectedPersons.isEmpty()) {
                for (int i = 0; i < selectedPersons.size(); i++) {
                    final String personId = selectedPersons.get(i);
                    CachePerson cachePersonByID = MXPersonCacheHolder.getInstance().getCachePersonByID(context,
                            personId);
                    ContactPeople people = null;
                    if (cachePersonByID != null) {
                        // The person is rebuilt from the cache without department fields, so the
                        // uncapped "user"+id key is the only one it can match.
                        people = new ContactPeople(IContact.ContactType.PEOPLE);
                        people.setPerson_id(cachePersonByID.getPersonID());
                        people.setPerson_name(cachePersonByID.getName());
                        people.setLogin_name(cachePersonByID.getLogin_name());
                        people.setAvatar_url(cachePersonByID.getAvatarUrlForDB());
                        people.setPinyin(cachePersonByID.getPinyin());
                        people.setShort_pinyin(cachePersonByID.getShort_pinyin());
                        people.setRole_code(cachePersonByID.getRole_code());
                        // Self is skipped when self-selection is off, so the current user is not
                        // restored as a chip.
                        if (people.getPerson_id() == userId && !params.isAllowSelectSelf()) {
                            continue;
                        }
                    }
                    updateSelectedView(true, people);
                }
            }
        }

        // With an empty map, the strip is reset to just the placeholder and the OK button is
        // updated.
        if (this.selectedContacts.isEmpty()) {
            this.selectedAvatarLayout.removeAllViews();
            this.selectedViews.clear();
            this.selectedAvatarLayout.addView(this.createPlaceholderView());
            refreshOkButton();
            return;
        } else {
            this.selectedScrollView.setVisibility(View.VISIBLE);
            this.addPersonDivider.setVisibility(View.VISIBLE);
            this.contactSelectLayout.setVisibility(View.VISIBLE);
        }

        // The chips are cleared and rebuilt with the placeholder first. Clearing selectedViews
        // lets the duplicate check in updateSelectedView pass, so every entry in the map gets a
        // fresh chip.
        this.selectedViews.clear();
        this.selectedAvatarLayout.removeAllViews();
        this.selectedAvatarLayout.addView(this.createPlaceholderView());
        Iterator iterator = this.selectedContacts.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            IContact contact = (IContact) entry.getValue();
            this.updateSelectedView(true, contact);
        }
    }

}
