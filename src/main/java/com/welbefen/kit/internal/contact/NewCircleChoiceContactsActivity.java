/*
 * A contact chooser used while creating a circle, built on the shared contacts screen it extends.
 * It sets its own title and search bar, then relays a finished selection to its caller as
 * "result_for_choice" together with EXTRA_GROUP_NAME. Tapping the search bar opens a search screen
 * seeded with this screen's parameters and current department. A selection made there comes back
 * under request code 100 and goes through the same finishForResult path. Each time the screen
 * starts, it asks for the phone-state permission if that has not been granted.
 */
package com.welbefen.kit.internal.contact;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.contact.ContactsPO;
import com.welbefen.kit.internal.common.bean.contact.ContactsParams;
import com.welbefen.kit.internal.common.bean.contact.ContactsResult;
import com.welbefen.kit.ui.contacts.MXContactsActivity;

import unnamed.ContactRepository;
import unnamed.PreferenceUtils;

public class NewCircleChoiceContactsActivity extends MXContactsActivity {
    /**
     * Extra key shared with NewCircleActivity, which reads and writes the circle name under it.
     */
    public static final String EXTRA_GROUP_NAME = "group_name";

    public static void startContactActivityForResult(Activity context, ContactsParams contactParams, int reqCode) {
        Intent intent = new Intent(context, NewCircleChoiceContactsActivity.class);
        intent.putExtra("mxkit_contact_params", contactParams);
        context.startActivityForResult(intent, reqCode);
    }

    private String groupName;

    private LinearLayout searchParentLayout;

    /**
     * Replaces whatever searchBtn (inherited) held with the inflated search layout and always
     * hides its new-group row. The bar shows only when search is enabled (default true) and the
     * header-search preference is off (default false); both other cases hide it.
     */
    private void setupSearchBar() {
        // Clearing first keeps repeated calls from stacking more than one search view inside
        // searchBtn.
        searchBtn.removeAllViews();
        View searchView = View.inflate(this, R.layout.mx_new_group_search, null);
        LinearLayout new_group_layout = searchView.findViewById(R.id.new_group_layout);
        new_group_layout.setVisibility(View.GONE);
        searchParentLayout = searchView.findViewById(R.id.mx_search_parent);
        if (PreferenceUtils.getBoolean(this, "mx_contact_search_enable", true)) {
            if (!PreferenceUtils.getBoolean(this, "mx_tab_search_show_header", false)) {
                searchParentLayout.setVisibility(View.VISIBLE);
                searchBtn.addView(searchView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                searchBtn.setVisibility(View.VISIBLE);
            } else {
                searchParentLayout.setVisibility(View.GONE);
                searchBtn.setVisibility(View.GONE);
            }
        } else {
            searchParentLayout.setVisibility(View.GONE);
            searchBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Used both for selections made on this screen and for those relayed back from the search
     * screen.
     */
    @Override
    protected void finishForResult(ContactsResult result) {
        Intent data = new Intent();
        data.putExtra("result_for_choice", result);
        data.putExtra(EXTRA_GROUP_NAME, groupName);
        setResult(RESULT_OK, data);
        // Empties the contact list held by the shared repository before finishing, so the next
        // chooser does not start with this selection's contacts.
        ContactRepository.getInstance().getContacts().clear();
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // 100 is the request code given to ContactSearchActivity in the search-bar listener
            // below.
            if (requestCode == 100) {
                finishForResult((ContactsResult) data.getSerializableExtra("result_for_choice"));
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title.setText(R.string.mx_contact_choice);
        // Must run before the listener is attached, because searchParentLayout is only assigned
        // inside setupSearchBar.
        setupSearchBar();
        //选人删人的联系人搜索
        searchParentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Copies the inherited params into a new set with search turned on and person info
                // set to CONTACT_PERSON_DEPART. Mode, limits, preselected people and departments,
                // and custom IDs all carry over, so results follow the same selection rules.
                ContactsParams contactsParams = new ContactsParams.Builder().setNeedSearch(true).setMode(
                        params.getMode()).setPersonInfo(ContactsParams.CONTACT_PERSON_DEPART).setDeptSelectAble(
                        params.isDeptSelectAble()).setStartDepartment(params.getStartDepartment()).setCustomPersonalContactEnable(
                        params.isCustomPersonalContactEnable()).setAllDept(params.isAllDept()).setCallbackIndex(
                        params.getCallbackIndex()).setCustomDept(params.isCustomDept()).setCustomDeptIDs(
                        params.getCustomDeptIDs()).setJudgeImPermission(params.isJudgeImPermission()).setSelectedPersons(
                        params.getSelectedPersons()).setAtMostFromOneDept(params.getAtMostFromOneDept()).setSelectMaxNum(
                        params.getSelectMaxNum()).setSelectDeptContainChild(
                        params.isSelectDeptContainChild()).setCustomUserIDs(
                        params.getCustomUserIDs()).setOnlySelectDeptments(
                        params.isOnlySelectDeptments()).setSelectedDepts(params.getSelectedDeptIds()).build(
                        NewCircleChoiceContactsActivity.this);
                // The top of the contact view's stack is the department being browsed, and its ID
                // limits where the search starts.
                ContactsPO po = contactView.getContactStack().peek();
                int parentDeptID = po.getDepartID();
                String customTypeDept = contactView.getCustomTypeDept();
                ContactSearchActivity.start(NewCircleChoiceContactsActivity.this, contactsParams, parentDeptID,
                        customTypeDept, null, 100);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Checked in onStart rather than onCreate, so the request repeats on every start until the
        // permission is granted; request code 1 has no handler in this class.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[] { Manifest.permission.READ_PHONE_STATE }, 1);
        }
    }
}
