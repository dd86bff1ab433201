/*
 * Runs a contact search screen: each change to the search box starts a contact search for the
 * trimmed text, and the matching people fill a list. What a tap on a result does depends on the
 * mode in the CustomContactParam read from the "params" extra: it opens person info (100), toggles
 * the person in a strip of selected avatars (101), or picks the person and returns at once (102).
 * Selection lives in the static ContactListAdapter.selectedContacts map, keyed "user" plus person
 * id, and selectedViews mirrors it with the avatar views. returnSelectedResult turns that map into
 * a ContactsResult and finishes with RESULT_OK.
 */
package com.welbefen.client.contact;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welbefen.client.R;
import com.welbefen.client.RootActivity;
import com.welbefen.client.contact.bean.CustomContactParam;
import com.welbefen.client.contact.bean.ICustomContact;
import com.welbefen.client.contact.bean.PeopleContact;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXCurrentUser;
import com.welbefen.kit.internal.common.bean.WBPersonPO;
import com.welbefen.kit.internal.common.bean.contact.ContactDepartment;
import com.welbefen.kit.internal.common.bean.contact.ContactsResult;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.AppUtils;
import unnamed.ContactListAdapter;
import unnamed.ContactSearchCallback;

public class CustomContactSearchActivity extends RootActivity {
    /**
     * Avatar view for each selected contact key, so a deselect can remove exactly that view from
     * the strip; refreshSelectedView clears and rebuilds it.
     */
    private Map<String, View> selectedViews = new HashMap<String, View>();
    /**
     * Holds at most the current trimmed query, because it is cleared before each add; search
     * callbacks whose key is not in it are dropped.
     */
    private List<String> searchKeywords = new ArrayList<String>();
    private CustomContactParam contactParam;

    private TextView titleView;
    private TextView cancelButton;
    private ImageButton backButton;

    private EditText searchInput;
    private ImageView removeIcon;
    private LinearLayout defaultTipsLayout;

    private ListView searchList;
    private ContactListAdapter adapter;
    private ImageView noDataView;
    /**
     * Signed-in user's id; it starts the comma-separated user id string in the result and blocks
     * self-selection when allowSelectSelf is false.
     */
    private int currentUserId;

    private Button finishButton;
    private LinearLayout selectLayout;

    public HorizontalScrollView selectedScrollView;
    private LinearLayout selectedAvatarLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_contact_search_layout);

        titleView = findViewById(R.id.title);
        backButton = findViewById(R.id.title_left_button);
        titleView.setText(getString(R.string.contact_search_header));

        searchInput = findViewById(R.id.search_input);
        removeIcon = findViewById(R.id.remove_icon);
        cancelButton = findViewById(R.id.cancel_btn);
        searchList = findViewById(R.id.search_list);
        defaultTipsLayout = findViewById(R.id.contact_search_default_tips);
        noDataView = findViewById(R.id.nodata);

        selectLayout = findViewById(R.id.contact_select_layout);
        selectedScrollView = findViewById(R.id.selectd_scroll);
        finishButton = findViewById(R.id.select_finish_btn);
        selectedAvatarLayout = findViewById(R.id.selectd_avatar);

        // Must run before the adapter is set up and before onResume, since both read contactParam.
        handleIntent();
        // The screen starts with the tips shown and the list hidden until non-blank text is typed.
        searchList.setVisibility(View.GONE);
        defaultTipsLayout.setVisibility(View.VISIBLE);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        MXCurrentUser currentUser = MXAPI.getInstance(this).currentUser();
        // With no current user none of the listeners or the adapter below get installed, so the
        // search box and list stay inert.
        if (currentUser == null) {
            return;
        }
        currentUserId = currentUser.getId();

        searchList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any change of scroll state, including the start of a drag, hides the soft
                // keyboard.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Trimming means whitespace-only input counts as empty and sends the screen back
                // to the tips view.
                String text = s.toString().trim();
                if (!TextUtils.isEmpty(text)) {
                    removeIcon.setVisibility(View.VISIBLE);

                    defaultTipsLayout.setVisibility(View.GONE);
                    searchList.setVisibility(View.VISIBLE);

                    // Replacing the single keyword makes late results for older text stale: type
                    // "an" then "ann", and a reply for "an" that arrives afterwards is ignored in
                    // onSuccess.
                    searchKeywords.clear();
                    searchKeywords.add(text);
                    noDataView.setVisibility(View.GONE);
                    searchContacts(text, -1);
                } else {
                    searchKeywords.clear();
                    noDataView.setVisibility(View.GONE);
                    removeIcon.setVisibility(View.GONE);

                    defaultTipsLayout.setVisibility(View.VISIBLE);
                    searchList.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        removeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires onTextChanged with an empty string, whose else branch
                // restores the tips and hides this icon.
                searchInput.setText("");
            }
        });

        adapter = new ContactListAdapter(this);
        adapter.setContactParam(contactParam);
        adapter.setHideOnlineStatus(true);
        searchList.setAdapter(adapter);

        searchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // Every mode casts the item to PeopleContact, so the list is expected to hold only
                // people.
                ICustomContact contact = (ICustomContact) adapter.getItem(position);
                // 100: view person detail
                if (contactParam.getMode() == 100) {
                    selectLayout.setVisibility(View.GONE);
                    MXAPI.getInstance(CustomContactSearchActivity.this).viewPersonInfo(((PeopleContact) contact).getPersonId());
                // 101: multiple selection
                } else if (contactParam.getMode() == 101) {
                    selectLayout.setVisibility(View.VISIBLE);

                    // People listed in contactParam's selected persons are locked: a tap on them
                    // changes nothing.
                    if (!isNotSelectedContact((PeopleContact) contact)) {
                        return;
                    }
                    // When the matching judge flag is set, a contact whose permission value lacks
                    // bit 2 (or bit 4 just below) is ignored silently.
                    if (contactParam.isJudgeImPermission() && (((PeopleContact) contact).getPermission() & 2) != 2) {
                        return;
                    }
                    if (contactParam.isJudgeMailPermission() && (((PeopleContact) contact).getPermission() & 4) != 4) {
                        return;
                    }
                    // The address check comes after the bit-4 check, so the toast shows only for
                    // contacts that pass that check but have a null, empty or invalid email.
                    if (contactParam.isJudgeMailPermission() && (((PeopleContact) contact).getEmail() == null || "".equals(((PeopleContact) contact).getEmail()) || !AppUtils.isValidEmail(((PeopleContact) contact).getEmail()))) {
                        AppUtils.showToastMessage(CustomContactSearchActivity.this, getString(R.string.toast_contact_selected_not_set_mail_address_pls_set), 0);
                        return;
                    }

                    if (!contactParam.isAllowSelectSelf()) {
                        if (((PeopleContact) contact).getPersonId() == currentUserId) {
                            return;
                        }
                    }
                    // The check icon is switched directly on the tapped row's view, and the shared
                    // map then decides the direction: present means deselect, absent means select.
                    ImageView checkIcon = view.findViewById(R.id.selectIcon);

                    if (ContactListAdapter.selectedContacts.keySet().contains("user" + String.valueOf(((PeopleContact) contact).getPersonId()))) {
                        checkIcon.setBackgroundResource(R.drawable.icon_checkbox_no_check);
                        updateSelectedView(false, (PeopleContact) contact);
                    } else {
                        checkIcon.setBackgroundResource(R.drawable.icon_checkbox_selected);
                        updateSelectedView(true, (PeopleContact) contact);
                    }
                // 102: pick one person and return at once
                } else if (contactParam.getMode() == 102) {
                    selectLayout.setVisibility(View.GONE);

                    if (contactParam.isJudgeImPermission() && (((PeopleContact) contact).getPermission() & 2) != 2) {
                        return;
                    }
                    if (contactParam.isJudgeMailPermission() && (((PeopleContact) contact).getPermission() & 4) != 4) {
                        return;
                    }
                    if (contactParam.isJudgeMailPermission() && (((PeopleContact) contact).getEmail() == null || "".equals(((PeopleContact) contact).getEmail()) || !AppUtils.isValidEmail(((PeopleContact) contact).getEmail()))) {
                        AppUtils.showToastMessage(CustomContactSearchActivity.this, getString(R.string.toast_contact_selected_not_set_mail_address_pls_set), 0);
                        return;
                    }

                    if (!contactParam.isAllowSelectSelf()) {
                        if (((PeopleContact) contact).getPersonId() == currentUserId) {
                            return;
                        }
                    }

                    // Any entries already in the shared map are returned along with this one,
                    // because returnSelectedResult walks the whole map.
                    ContactListAdapter.selectedContacts.put("user" + String.valueOf(((PeopleContact) contact).getPersonId()), contact);
                    returnSelectedResult();
                }
            }
        });

        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnSelectedResult();
            }
        });

        //使输入法自动弹出
        final Handler handler = new Handler(this.getMainLooper());
        // Asks for the soft keyboard for the search box 200 ms after creation, using SHOW_FORCED.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(searchInput, InputMethodManager.SHOW_FORCED);
            }
        }, 200);
    }

    /**
     * The callback is built with the query text, so getSearchKey identifies which keyword a reply
     * belongs to; platform is always -1 from this screen.
     */
    private void searchContacts(String text, int platform) {
        MXUIEngine.getInstance().getContactManager().searchContact(CustomContactSearchActivity.this, text, platform, true, false, new ContactSearchCallback(text) {

            @Override
            public void onSuccess(Object object) {
                // ignore results of a keyword that is no longer current
                Object key = this.getSearchKey();
                if (!CustomContactSearchActivity.this.searchKeywords.contains(key)) {
                    return;
                }
                // A null result or an empty parsed list both show the no-data view and hide the
                // list; the list's visibility was already set to visible by onTextChanged.
                if (object != null) {
                    List<ICustomContact> contacts = PeopleContact.parsePeople(object);
                    if (!contacts.isEmpty()) {
                        adapter.setContacts(contacts);
                    } else {
                        noDataView.setVisibility(View.VISIBLE);
                        searchList.setVisibility(View.GONE);
                    }
                } else {
                    noDataView.setVisibility(View.VISIBLE);
                    searchList.setVisibility(View.GONE);
                }

            }

            @Override
            public void mxError(Object errorCode) {
                // Errors for superseded keywords are dropped the same way as successes, so a stale
                // failure cannot hide the current results.
                if (!CustomContactSearchActivity.this.searchKeywords.contains(this.getSearchKey())) {
                    return;
                }
                noDataView.setVisibility(View.VISIBLE);
                searchList.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Builds the user id string from the current user id followed by ",id" for each selected
     * person: with current user 7 and selections 12 and 30 it yields "7,12,30", in the map's
     * iteration order. Entries that are not PeopleContact are skipped, and the department list and
     * department id buffer stay empty.
     */
    private void returnSelectedResult() {
        List<WBPersonPO> persons = new ArrayList<>();
        ArrayList<ContactDepartment> deptResults = new ArrayList<>();

        StringBuffer sb = new StringBuffer(String.valueOf(currentUserId));
        StringBuffer sb2_deptids = new StringBuffer();

        for (Map.Entry<String, ICustomContact> entry : ContactListAdapter.selectedContacts.entrySet()) {
            ICustomContact baseObj = entry.getValue();

            if (baseObj instanceof PeopleContact) {
                PeopleContact pid = (PeopleContact) baseObj;

                WBPersonPO po = new WBPersonPO();
                copyToWbPerson(pid, po);

                persons.add(po);
                sb.append(",");
                sb.append(po.getId());
            }
        }

        ContactsResult result = new ContactsResult();
        result.setDepartmentResult(deptResults);
        result.setPersonResult(persons);
        result.setDeptidSB(sb2_deptids);
        result.setUseridSB(sb);

        Intent intent = new Intent();
        intent.putExtra("result_for_choice", result);

        // callbackIndex is put on the intent only when it is non-empty, so callers can tell absent
        // from set.
        if (!TextUtils.isEmpty(contactParam.getCallbackIndex())) {
            intent.putExtra("callbackIndex", contactParam.getCallbackIndex());
        }

        setResult(Activity.RESULT_OK, intent);

        finish();
    }

    /**
     * Adds or removes one contact in both the shared map and the avatar strip, then refreshes the
     * finish button. A duplicate add returns early, after inflating an unused view, and so skips
     * that refresh.
     */
    private void updateSelectedView(boolean isSelected, final PeopleContact contact) {
        if (isSelected) {
            LinearLayout headerView = (LinearLayout) View.inflate(this, R.layout.contact_list_selected_item, null);
            ImageView avatar = headerView.findViewById(R.id.seleced_avatar);
            TextView name = headerView.findViewById(R.id.seleced_name);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            // The first avatar gets only a right margin of 10; later ones get 10 on both sides.
            // The check runs before this contact is put into the map.
            if (ContactListAdapter.selectedContacts.size() > 0) {
                lp.setMargins(10, 0, 10, 0);
            } else {
                lp.setMargins(0, 0, 10, 0);
            }

            headerView.setLayoutParams(lp);
            ImageLoader.getInstance().displayImage(contact.getAvatarUrl(), avatar);
            name.setText(contact.getName());

            if (selectedViews.keySet().contains("user" + String.valueOf(contact.getPersonId()))) {
                return;
            }

            // Inserting at childCount - 1 keeps the last child, the add-member placeholder from
            // refreshSelectedView, at the end: [A, +] becomes [A, B, +].
            selectedAvatarLayout.addView(headerView, selectedAvatarLayout.getChildCount() - 1);
            ContactListAdapter.selectedContacts.put("user" + String.valueOf(contact.getPersonId()), contact);
            selectedViews.put("user" + String.valueOf(contact.getPersonId()), headerView);

            // Tapping an avatar in the strip deselects that contact, and notifyDataSetChanged lets
            // the list redraw its check icons.
            headerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    updateSelectedView(false, contact);
                    adapter.notifyDataSetChanged();
                }
            });

            scrollSelectedToEnd();
        } else {
            // Removal needs no matching view: the map entry goes either way, and the strip only
            // changes when a view was recorded.
            ContactListAdapter.selectedContacts.remove("user" + String.valueOf(contact.getPersonId()));

            View selectedView = selectedViews.get("user" + String.valueOf(contact.getPersonId()));
            if (selectedView != null) {
                selectedAvatarLayout.removeView(selectedView);
                selectedViews.remove("user" + String.valueOf(contact.getPersonId()));
            }
        }

        updateSelectedCount();
    }

    /**
     * The label is ok_number formatted with the count. The button is enabled for any count above
     * zero, and at zero only when allowSelectNoPerson is set.
     */
    private void updateSelectedCount() {
        int selectedCount = ContactListAdapter.selectedContacts.size();
        finishButton.setText(String.format(getString(R.string.ok_number), selectedCount));
        if (selectedCount == 0) {
            if (contactParam.isAllowSelectNoPerson()) {
                finishButton.setEnabled(true);
            } else {
                finishButton.setEnabled(false);
            }
        } else {
            finishButton.setEnabled(true);
        }
    }

    /**
     * Compares the person id as a string with each preselected id, so "12" matches person 12. A
     * null list means nobody is locked.
     */
    private boolean isNotSelectedContact(PeopleContact contact) {
        if (contactParam.getSelectedPersons() != null) {
            for (String id : contactParam.getSelectedPersons()) {
                if (TextUtils.equals(id, String.valueOf(contact.getPersonId()))) {
                    return false;
                }
            }

        }
        return true;
    }

    /**
     * Posting with a 10 ms delay lets layout measure the newly added avatar first. The offset is
     * content width minus viewport width: 900 - 600 = 300 becomes 325, and a strip narrower than
     * the viewport scrolls to 0. Any exception is only logged.
     */
    private void scrollSelectedToEnd() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                try {
                    int distance = selectedAvatarLayout.getMeasuredWidth() - selectedScrollView.getWidth();
                    if (distance < 0) {
                        distance = 0;
                    } else if (distance > 0) {
                        distance = distance + 25;
                    }
                    selectedScrollView.smoothScrollTo(distance, 0);
                } catch (Exception e) {
                    MXLog.e("mx_app_warning", e);
                }
            }
        }, 10);
    }

    private void handleIntent() {
        contactParam = (CustomContactParam) getIntent().getSerializableExtra("params");
    }

    /**
     * Copies the contact into the result bean field by field; the mobile number goes into
     * cellvoice1.
     */
    protected void copyToWbPerson(PeopleContact ec, WBPersonPO person) {
        person.setId(ec.getPersonId());
        person.setName(ec.getName());
        person.setAvatar_url(ec.getAvatarUrl());
        person.setPinyin(ec.getPinyin());
        person.setRole_code(ec.getRoleCode());
        person.setEmail(ec.getEmail());
        person.setLogin_name(ec.getLoginName());
        person.setDept_id(ec.getDeptId());
        person.setDept_name(ec.getDeptName());
        person.setDept_code(ec.getDeptCode());
        person.setCellvoice1(ec.getMobileNumber());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the keyboard whenever the screen leaves the foreground.
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 101: multiple selection
        if (contactParam.getMode() == 101) {
            selectLayout.setVisibility(View.VISIBLE);
            updateSelectedCount();
            refreshSelectedView();
        } else {
            selectLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Both branches leave a single add-member placeholder as the strip's last child, which
     * updateSelectedView relies on when it inserts before it.
     */
    public void refreshSelectedView() {
        if (ContactListAdapter.selectedContacts.isEmpty()) {
            selectedAvatarLayout.removeAllViews();
            LinearLayout headerView = (LinearLayout) View.inflate(this, R.layout.contact_list_selected_item, null);
            ImageView avatar = headerView.findViewById(R.id.seleced_avatar);
            avatar.setImageResource(R.drawable.icon_add_member);
            selectedAvatarLayout.addView(headerView);
        } else {
            // Clearing selectedViews first lets every map entry pass updateSelectedView's
            // duplicate guard and get a fresh avatar; the put there writes to a key that already
            // exists.
            selectedViews.clear();
            selectedAvatarLayout.removeAllViews();

            LinearLayout headerView = (LinearLayout) View.inflate(this, R.layout.contact_list_selected_item, null);
            ImageView avatar = headerView.findViewById(R.id.seleced_avatar);
            avatar.setImageResource(R.drawable.icon_add_member);
            selectedAvatarLayout.addView(headerView);

            for (Map.Entry<String, ICustomContact> entry : ContactListAdapter.selectedContacts.entrySet()) {
                ICustomContact contact = entry.getValue();
                updateSelectedView(true, (PeopleContact) contact);
            }
        }
    }
}
