/*
 * Searches the members of one conversation by typed text and lets the user pick either one person,
 * returned in the result intent, or several, kept in the static list
 * ConversationAtPersonActivity.selectedPeople. onCreate builds the candidate list from the
 * conversation's member id string through the person cache. It keys each candidate by name, login
 * and pinyin in peopleByName, then snapshots the shared selection so that finish() puts it back
 * unless a pick was confirmed. Each keystroke runs search, which refills searchResults, the list
 * the adapter shows; taps toggle chips in a horizontal bar and the OK count. In delete or all-user
 * mode a long press confirms, calls the service to remove the member, and then patches the
 * conversation, the key map and the result list.
 */
package com.welbefen.kit.internal.im;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.core.concurrent.ThreadPoolManager;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.common.bean.contact.IContact;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.cache.MXPersonCacheHolder;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.ui.widget.MXDialog;
import com.welbefen.kit.ui.widget.skin.MXThemeButton;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.ChatMessageUtils;
import unnamed.ContactPeopleAdapter2;
import unnamed.ConversationService;
import unnamed.GroupAvatarRefreshCoordinator;
import unnamed.ImageUtil;
import unnamed.LoadingDialog;

/**
 * Registered as the list's long-click listener only in all-user or delete mode, so long presses do
 * nothing in other modes.
 */
public class ConversationPersonSearchActivity extends BaseActivity implements AdapterView.OnItemLongClickListener {

    /**
     * Built in onCreate only if still null, then dismissed and cleared in onDestroy.
     */
    private LoadingDialog loadingDialog;

    /**
     * Boolean extra read into newAdminMode.
     */
    public static final String EXTRA_NEW_ADMIN                           = "new_admin";
    /**
     * boolean,是否支持多选，如果是单选，选择一个以后直接返回，如果是多选，点击确定按钮返回
     */
    public static final String EXTRA_CHOICE_MODE_MULTIPLE                = "choice_mode_multiple";
    /**
     * ArrayList<String>，vip列表，列表上的人无法被操作
     */
    public static final String EXTRA_CONTACT_VIP_DATA_ID                 = "contact_vip_data_id";
    /**
     * Conversation，会话对象，当需要对群成员操作的时候，需要填写
     */
    public static final String EXTRA_CONVERSATION_AT_CONVERSATION        = "conversation_at_conversation";
    public static final String EXTRA_SELECTED_PEOPLE_IDS                 = "selected_people_ids";
    public static final String EXTRA_MULTI_SELECTED_RESULT               = "multi_selected_result";
    /**
     * ContactPeople，单选时返回的用户
     */
    public static final String EXTRA_SING_SELECTED_RESULT                = "sing_selected_result";
    public static final String EXTRA_SELECT_CONVERSATION_ADMINS          = "select_conversation_admins";
    /**
     * Boolean extra: when true, the creator and, in some cases, the admins are left out of the
     * list, a department conversation lists its guest ids instead of its members, and long press
     * is enabled.
     */
    public static final String EXTRA_CONVERSATION_DELETE_USERS           = "conversation_delete_users";
    /**
     * Boolean extra: when true, the current user's id is put at the front of the member ids and
     * that user's entry is kept unless disable_select_me is also set.
     */
    public static final String EXTRA_SEARCH_INCLUDE_ME                   = "search_include_me";
    /**
     * Boolean extra that enables the long-press delete dialog.
     */
    public static final String EXTRA_CONVERSATION_ALL_USER               = "conversation_all_user";
    private ListView           contactList;
    private TextView           titleLeftButton;
    private EditText           searchInput;
    private LinearLayout       noDataView;

    private LinearLayout defaultTipsView;
    private LinearLayout selectedPersonContainer;
    private View         footerView;
    private MXThemeButton       okButton;
    private HorizontalScrollView selectedScroll;

    private boolean            newAdminMode;
    /**
     * 是否为多选
     */
    private boolean            multiChoiceMode;
    /**
     * When true, people with role code 5 stay in the candidate list; otherwise they are dropped
     * while the list is built.
     */
    private boolean            isAtSelectPerson     = false;

    private boolean            deleteUsersMode;

    private boolean allUserMode;
    /**
     * Every candidate kept by handleIntentData; removePersonId drops the first entry with a
     * deleted person's id.
     */
    private List<ContactPeople> allPeople      = new ArrayList<ContactPeople>();
    /**
     * Search index keyed by "name|login|pinyin", with empty parts left out; search matches the
     * query against these keys, and a second person with an identical key replaces the first.
     */
    private Map<String, ContactPeople> peopleByName = new HashMap<String, ContactPeople>();
    private boolean disableSelectMe;
    private boolean deleteProhibitedMode;
    /**
     * Replaced in handleIntentData by the intent extra, so it is null when the caller sets none;
     * ids listed here cannot be toggled in multi-choice mode and are handed to the adapter.
     */
    private ArrayList<String> vipIds               = new ArrayList<String>();

    /**
     * The same list object is given to the adapter, so search fills it in place and only
     * notifyDataSetChanged is needed; it holds copies made by copyPerson, not the indexed objects.
     */
    List<ContactPeople> searchResults = new ArrayList<ContactPeople>();

    private ContactPeopleAdapter2      adapter         = null;

    /**
     * 当前会话对象
     */
    private Conversation conversation;

    /**
     * One chip per person, keyed by the person id as a string, so a person who is already selected
     * never gets a second chip.
     */
    private Map<String, View> selectedViews = new java.util.HashMap<String, View>();

    /**
     * Avatar load options with the default avatar used both while loading and on error.
     */
    private RequestOptions          avatarOptions   = new RequestOptions().skipMemoryCache(false)
            .error(R.drawable.mx_default_icon_avatar).placeholder(R.drawable.mx_default_icon_avatar);
    /**
     * Copies of the shared selection taken in onCreate; commitSelectedPeople puts them back when
     * the screen closes without a confirmed pick.
     */
    private java.util.List<ContactPeople> savedSelectedPeople;
    /**
     * Starts true and is cleared by the two confirm paths, so finish() restores the snapshot only
     * on a cancel-style exit such as the title back button.
     */
    private boolean                                     shouldSaveOnFinish;

    public ConversationPersonSearchActivity() {
        this.savedSelectedPeople = new java.util.ArrayList<ContactPeople>();
        this.shouldSaveOnFinish = true;
    }

    /**
     * Used after a member is deleted: drops the person from allPeople, then rebuilds the comma
     * list without that id. For ["3","7","9"] and 7 the buffer is "3,9," and the trailing comma is
     * trimmed to "3,9"; if only that id was present the result is "". Each entry goes through
     * Integer.parseInt, so a non-numeric entry throws NumberFormatException.
     */
    private String removePersonId(String[] venderIds, int personId) {
        for (int i = 0; i < allPeople.size(); i++) {
            if (allPeople.get(i).getPerson_id() == personId) {
                allPeople.remove(i);
                break;
            }
        }

        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < venderIds.length; i++) {
            if (personId != Integer.parseInt(venderIds[i])) {
                buffer.append(venderIds[i]);
                buffer.append(",");
            }
        }
        String content = buffer.toString();
        if (content.indexOf(",") != -1) {
            content = content.substring(0, content.length() - 1);
        }
        return content;
    }

    /**
     * Single-choice exit: clears shouldSaveOnFinish so finish() does not restore the snapshot, and
     * returns the tapped person under EXTRA_SING_SELECTED_RESULT.
     */
    private void finishWithPerson(ContactPeople people) {
        shouldSaveOnFinish = false;
        Intent intent = new Intent();
        intent.putExtra(EXTRA_SING_SELECTED_RESULT, people);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * With checked true, adds the person to the shared list if no entry with that id exists and
     * adds a chip whose click toggles the person again. With checked false, removes the list entry
     * and the chip. restoreSelectionChips relies on the checked path adding only a chip when the
     * person is already in the list.
     */
    private void updateSelectedChip(ContactPeople people, boolean checked) {
        if (checked) {
            // The chip is inflated before the duplicate check and thrown away if a chip for this
            // id already exists.
            final View seletedItemview = LayoutInflater.from(this).inflate(R.layout.mx_contact_list_selected_item, null);
            final ImageView avatarView = (ImageView) seletedItemview.findViewById(R.id.seleced_avatar);
            final TextView nameView = (TextView) seletedItemview.findViewById(R.id.seleced_name);
            seletedItemview.setTag(people);
            // 如果已存在，不重复添加这个控件
            if (selectedViews.keySet().contains(String.valueOf(people.getPerson_id()))) {
                // Returning here also skips the scroll below, so a duplicate add leaves the bar
                // where it is.
                return;
            } else {
                ImageLoader.getInstance().displayImage(ImageUtil.toAbsoluteUrl(people.getAvatar_url()), avatarView,
                        avatarOptions);
                nameView.setText(Html.fromHtml(people.getPerson_name()));

                if (!isPersonSelected(people)) {
                    ConversationAtPersonActivity.selectedPeople.add(people);
                }

                selectedViews.put(String.valueOf(people.getPerson_id()), seletedItemview);
                selectedPersonContainer.addView(seletedItemview);

                seletedItemview.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        ContactPeople p = (ContactPeople) v.getTag();
                        togglePersonSelection(p);
                    }
                });
            }

        } else {
            removeSelectedPerson(people);

            View seletedItemview = selectedViews.get(String.valueOf(people.getPerson_id()));
            if (seletedItemview != null) {
                selectedPersonContainer.removeView(seletedItemview);
                selectedViews.remove(String.valueOf(people.getPerson_id()));
            }
        }

        // Delayed so the new chip has been laid out; the large x offset is clamped by the scroll
        // view, so this scrolls to the end of the bar.
        selectedPersonContainer.postDelayed(new Runnable() {
            public void run() {
                selectedScroll.smoothScrollTo(9999, 0);
            }
        }, 500);
    }

    // Switch checked status, update selected view and selected people.
    private void togglePersonSelection(ContactPeople people) {
        if (isPersonSelected(people)) {
            updateSelectedChip(people, false);
        } else {
            updateSelectedChip(people, true);
        }

        updateOkButton();
        updateFooterVisibility();

        // Redraws the result rows after the shared selection changed.
        adapter.notifyDataSetChanged();
    }

    /**
     * Matches by person id rather than object identity, because search results are copies and
     * never the same objects as those in the shared list.
     */
    private boolean isPersonSelected(ContactPeople people) {
        boolean founded = false;
        int personId = people.getPerson_id();
        for (int i = 0; i < ConversationAtPersonActivity.selectedPeople.size(); i++) {
            if (personId == ConversationAtPersonActivity.selectedPeople.get(i).getPerson_id()) {
                founded = true;
                break;
            }
        }

        return founded;
    }

    /**
     * Makes a new PEOPLE contact with the same field values, so that flags or names set on search
     * results, snapshot entries or shared-list entries do not touch the cached objects.
     */
    private ContactPeople copyPerson(ContactPeople people) {
        ContactPeople newPeople = new ContactPeople(IContact.ContactType.PEOPLE);
        newPeople.setId(people.getId());
        newPeople.setPerson_id(people.getPerson_id());
        newPeople.setAccount_id(people.getAccount_id());
        newPeople.setPerson_name(people.getPerson_name());
        newPeople.setMobile_number(people.getMobile_number());
        newPeople.setWork_number(people.getWork_number());
        newPeople.setPreferred_mobile(people.getPreferred_mobile());
        newPeople.setPinyin(people.getPinyin());
        newPeople.setShort_pinyin(people.getShort_pinyin());
        newPeople.setRole_code(people.getRole_code());
        newPeople.setAvatar_url(people.getAvatar_url());
        newPeople.setDept_name(people.getDept_name());
        newPeople.setPosition(people.getPosition());
        newPeople.setDept_id(people.getDept_id());
        newPeople.setDept_code(people.getDept_code());
        newPeople.setDisplay_order(people.getDisplay_order());
        newPeople.setNetwork_id(people.getNetwork_id());
        newPeople.setCreated_at(people.getCreated_at());
        newPeople.setUpdated_at(people.getUpdated_at());
        newPeople.setHidden(people.getHidden());
        newPeople.setEmail(people.getEmail());
        newPeople.setEmp_code(people.getEmp_code());
        newPeople.setLogin_name(people.getLogin_name());
        newPeople.setCall_phones(people.getCall_phones());
        newPeople.setEmail_exts(people.getEmail_exts());
        newPeople.setAuto_subscribed(people.isAuto_subscribed());
        newPeople.setAdmin(people.isAdmin());
        newPeople.setPermission(people.getPermission());
        newPeople.setOnline(people.getOnline());
        newPeople.setTitle(people.getTitle());
        newPeople.setChecked(people.isChecked());
        return newPeople;
    }

    /**
     * Shows the selection count, for example 3 selected people gives the ok-number string
     * formatted with 3.
     */
    private void updateOkButton() {
        okButton.setText(
                String.format(getResources().getString(R.string.mx_common_ok_number), ConversationAtPersonActivity.selectedPeople.size()));
    }

    /**
     * Scans the whole list and keeps the last entry with a matching id, then removes just that one
     * object, so each call removes at most one entry.
     */
    private void removeSelectedPerson(ContactPeople people) {
        int personId = people.getPerson_id();
        ContactPeople st = null;
        for (int i = 0; i < ConversationAtPersonActivity.selectedPeople.size(); i++) {
            ContactPeople p = ConversationAtPersonActivity.selectedPeople.get(i);
            if (personId == p.getPerson_id()) {
                st = p;
            }
        }

        if (st != null) {
            ConversationAtPersonActivity.selectedPeople.remove(st);
        }
    }

    /**
     * The footer holding the chips and the OK button is shown only while at least one person is
     * selected.
     */
    private void updateFooterVisibility() {
        if (ConversationAtPersonActivity.selectedPeople.isEmpty()) {
            footerView.setVisibility(View.GONE);
        } else {
            footerView.setVisibility(View.VISIBLE);
        }
    }

    private void addListener() {
        // Clearing the text hides the list and the no-data view and brings back the tips; any
        // other change searches again at once.
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                String query = charSequence.toString();
                if (TextUtils.isEmpty(query)) {
                    contactList.setVisibility(View.GONE);
                    noDataView.setVisibility(View.GONE);
                    defaultTipsView.setVisibility(View.VISIBLE);
                } else {
                    search(query);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {}
        });

        // Returns the conversation, which may have had members deleted here, with RESULT_OK;
        // shouldSaveOnFinish is still true, so finish() also restores the snapshot and drops
        // selection changes made on this screen.
        titleLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.putExtra("conversation", conversation);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        contactList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                // The position is used directly as an index into searchResults, the list handed to
                // the adapter.
                if (multiChoiceMode) {
                    ContactPeople people = searchResults.get(position);

                    // The null check is needed because the VIP extra may be absent; VIP people are
                    // left as they are.
                    if (vipIds != null && vipIds.contains(String.valueOf(people.getPerson_id()))) {
                        return;
                    }

                    togglePersonSelection(people);
                } else {
                    ContactPeople people = searchResults.get(position);
                    finishWithPerson(people);
                }

            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finishWithSelection();
            }
        });


        contactList.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any change of scroll state hides the keyboard so that it does not cover the
                // results.
                WBSysUtils.hideSoftInput(ConversationPersonSearchActivity.this, searchInput);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

    }

    /**
     * Multi-choice confirm: keeps the shared list as edited and turns each name from HTML into
     * plain text, since chips render names with Html.fromHtml. The result intent has no extras, so
     * the caller reads the shared list.
     */
    private void finishWithSelection() {
        shouldSaveOnFinish = false;
        for (ContactPeople p : ConversationAtPersonActivity.selectedPeople) {
            p.setPerson_name(Html.fromHtml(p.getPerson_name()).toString());
        }

        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Rebuilds every chip from the shared list, and with them the OK count, footer and rows; runs
     * on each onResume.
     */
    private void restoreSelectionChips() {
        selectedViews.clear();
        selectedPersonContainer.removeAllViews();

        for (int i = 0; i < ConversationAtPersonActivity.selectedPeople.size(); i++) {
            updateSelectedChip(ConversationAtPersonActivity.selectedPeople.get(i), true);
        }

        updateOkButton();
        updateFooterVisibility();
        adapter.notifyDataSetChanged();
    }

    /**
     * Replaces the shared list with fresh copies of the snapshot, which undoes every toggle made
     * since onCreate; null entries are skipped.
     */
    private void commitSelectedPeople() {
        ConversationAtPersonActivity.selectedPeople.clear();
        for (java.util.Iterator<ContactPeople> iterator = savedSelectedPeople.iterator(); iterator.hasNext(); ) {
            ContactPeople element = iterator.next();
            if (element != null) {
                ConversationAtPersonActivity.selectedPeople.add(copyPerson(element));
            }
        }
    }

    /**
     * Stores copies so that later toggles on the shared list leave the snapshot unchanged; must
     * run before any toggle, which is why onCreate calls it right after handleIntentData.
     */
    private void snapshotSelectedPeople() {
        this.savedSelectedPeople.clear();

        for (java.util.Iterator<ContactPeople> iterator = ConversationAtPersonActivity.selectedPeople.iterator(); iterator.hasNext(); ) {
            ContactPeople element = iterator.next();
            if (element != null) {
                savedSelectedPeople.add(copyPerson(element));
            }
        }
    }

    /**
     * Reads every mode flag from the intent and then builds allPeople and peopleByName. It returns
     * early with an empty list when there is no current user or identity. Otherwise the
     * conversation extra is used without a null check, so callers must supply it.
     */
    private void handleIntentData() {

        Intent intent = getIntent();
        this.isAtSelectPerson = intent.getBooleanExtra("is_at_select_person", false);
        this.newAdminMode = this.getIntent().getBooleanExtra(EXTRA_NEW_ADMIN, false);
        this.multiChoiceMode = this.getIntent().getBooleanExtra(EXTRA_CHOICE_MODE_MULTIPLE, false);
        vipIds = this.getIntent().getStringArrayListExtra(EXTRA_CONTACT_VIP_DATA_ID);
        conversation = (Conversation) this.getIntent().getSerializableExtra(EXTRA_CONVERSATION_AT_CONVERSATION);
        this.getIntent().getBooleanExtra(EXTRA_SELECT_CONVERSATION_ADMINS, false);
        this.deleteUsersMode = this.getIntent().getBooleanExtra(EXTRA_CONVERSATION_DELETE_USERS, false);
        this.allUserMode = this.getIntent().getBooleanExtra(EXTRA_CONVERSATION_ALL_USER, false);
        boolean searchIncludeMe = this.getIntent().getBooleanExtra(EXTRA_SEARCH_INCLUDE_ME, false);
        this.deleteProhibitedMode = getIntent().getBooleanExtra("conversation_delete_prohibited_users", false);
        this.disableSelectMe = getIntent().getBooleanExtra("disable_select_me", false);
        UserAccount account = MXCacheManager.getInstance().getCurrentUser();
        if (account == null || account.getCurrentIdentity() == null)
            return;
        List<String> adminIds = new ArrayList<String>();

        // In delete mode, an admin who is not the creator cannot remove other admins, so their ids
        // are gathered here and skipped below together with the creator.
        if (this.deleteUsersMode && this.conversation.hasAdminAuthority()
                && this.conversation.getCreator_id() != account.getCurrentIdentity().getId() && !TextUtils.isEmpty(this.conversation.getAdmin_user_ids())) {
            String adminIdsStr = this.conversation.getAdmin_user_ids();
            adminIds = Arrays.asList(adminIdsStr.split(","));
        }

        boolean conversationDeptFlag = this.conversation.isIs_dept_conv();
        String interUserIds = this.conversation.getInterlocutor_user_ids();

        // Picks the id source: guest ids for a department conversation in delete mode, prohibited
        // ids in prohibited mode, and the member ids otherwise.
        if (conversationDeptFlag && this.deleteUsersMode) {
            interUserIds = this.conversation.getDept_guest_user_ids();
        } else if (this.deleteProhibitedMode) {
            interUserIds = this.conversation.getProhibitedUserIds();
        }

        int personId = account.getCurrentIdentity().getId();
        List<ContactPeople> personList = new ArrayList();
        if (interUserIds != null && !"".equals(interUserIds)) {

            String[] personIds = interUserIds.split(",");

            List<String> inters = new ArrayList(Arrays.asList(personIds));
            if (searchIncludeMe) {
                inters.add(0, personId + "");
            }
            for (int i = 0; i < inters.size(); ++i) {
                // In delete mode the creator is always skipped, and the admins are skipped when
                // collected above.
                if (this.deleteUsersMode && (adminIds.contains(inters.get(i)) || String.valueOf(this.conversation.getCreator_id())
                        .equals(inters.get(i)))) {
                    continue;
                }
                // Ids not found in the person cache are skipped, so unknown members never appear.
                CachePerson cachePerson = MXPersonCacheHolder.getInstance().getCachePersonByID(this, inters.get(i));
                if (cachePerson != null) {
                    ContactPeople people = new ContactPeople(IContact.ContactType.PEOPLE);
                    people.setPerson_id(cachePerson.getPersonID());
                    people.setPerson_name(cachePerson.getName());
                    people.setLogin_name(cachePerson.getLogin_name());
                    people.setAvatar_url(cachePerson.getAvatarUrlForDB());
                    people.setPinyin(cachePerson.getPinyin());
                    people.setShort_pinyin(cachePerson.getShort_pinyin());
                    int role_code = cachePerson.getRole_code();
                    people.setRole_code(role_code);
                    if (this.isAtSelectPerson) {
                        personList.add(people);
                    } else if (role_code != 5) {
                        personList.add(people);
                    }
                }
            }
        }
        // Builds the search key; for name "Li", login "li01" and pinyin "li" it is "Li|li01|li",
        // and with no login it is "Li|li".
        for (ContactPeople cp : personList) {
            if (cp != null) {
                String key = cp.getPerson_name();
                if (!TextUtils.isEmpty(cp.getLogin_name())) {
                    key = key + "|" + cp.getLogin_name();
                }
                if (cp.getPinyin() != null && !"".equals(cp.getPinyin())) {
                    key = key + "|" + cp.getPinyin();
                }
                // The current user's entry is kept only when searchIncludeMe is true and
                // disableSelectMe is false.
                if ((this.disableSelectMe && cp.getPerson_id() == personId) || (!searchIncludeMe && cp.getPerson_id() == personId)) {
                    continue;
                }
                this.peopleByName.put(key, cp);

                this.allPeople.add(cp);
            }
        }

    }


    /**
     * Runs a case-sensitive substring match of the query against every key, so typing a login or
     * pinyin fragment also finds the person. Matches with role code 5 are collected apart and
     * added after the others. Order within each group follows HashMap iteration and is not sorted.
     */
    private synchronized void search(String query) {
        searchResults.clear();

        List<ContactPeople> invalidPeople = new ArrayList<ContactPeople>();
        for (String name : peopleByName.keySet()) {
            if (name.contains(query)) {
                ContactPeople cp = peopleByName.get(name);
                if (cp.getRole_code() == 5) {
                    invalidPeople.add(copyPerson(cp));
                    continue;
                }
                searchResults.add(copyPerson(cp));
            }
        }
        // 将非法数据放到result最后面
        searchResults.addAll(invalidPeople);

        // No match shows the no-data view; any match shows the list and hides both hint views.
        if (searchResults.isEmpty()) {
            contactList.setVisibility(View.GONE);
            noDataView.setVisibility(View.VISIBLE);
            defaultTipsView.setVisibility(View.GONE);
        } else {
            contactList.setVisibility(View.VISIBLE);
            noDataView.setVisibility(View.GONE);
            defaultTipsView.setVisibility(View.GONE);
            adapter.filter(query);
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * Every finish() call passes through here, so an exit that is not a confirmed pick puts the
     * shared selection back to its state when the screen opened.
     */
    public void finish() {
        if (shouldSaveOnFinish) {
            commitSelectedPeople();
        }
        super.finish();
    }


    /**
     * Order matters: views are bound first, handleIntentData needs the intent, the snapshot is
     * taken before any toggle, and the adapter is created over searchResults before the list can
     * be touched.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.mx_conversation_people_search_layout);
        // A secrecy scene for the open conversation shows the watermark layer, scaled by screen
        // density; otherwise it stays hidden.
        if (ChatMessageUtils.isSecrecyScene(MXUIEngine.getInstance().getChatManager().getCurrentOpenConversation())) {
            findViewById(R.id.mx_conversation_water).setVisibility(View.VISIBLE);
            WBSysUtils.showWatermarkBackground(findViewById(R.id.mx_conversation_water),
                    WindowUtils.getDisplayMetrics(this).density);
        } else {
            findViewById(R.id.mx_conversation_water).setVisibility(View.GONE);
        }
        contactList = (ListView) findViewById(R.id.contact_list);
        titleLeftButton = (TextView) findViewById(R.id.title_left_button);
        searchInput = (EditText) findViewById(R.id.search_input);
        noDataView = (LinearLayout) findViewById(R.id.nodata);
        defaultTipsView = (LinearLayout) findViewById(R.id.default_tips);
        selectedPersonContainer = (LinearLayout) findViewById(R.id.selected_person_container);
        footerView = findViewById(R.id.footer);
        okButton = (MXThemeButton) findViewById(R.id.btn_ok);
        selectedScroll = (HorizontalScrollView) findViewById(R.id.selectd_scroll);
        searchInput.setHint(getString(R.string.mx_common_search));

        handleIntentData();

        snapshotSelectedPeople();
        addListener();

        adapter = new ContactPeopleAdapter2(this, searchResults);
        adapter.setMultiChoiceMode(multiChoiceMode);

        adapter.setSelectedIds(vipIds);
        contactList.setAdapter(adapter);
        if (this.allUserMode || this.deleteUsersMode) {
            this.contactList.setOnItemLongClickListener(this);
        }

        // Focus and the keyboard are requested 200 ms later, after the window is shown.
        new Handler(getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                searchInput.requestFocus();
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(searchInput, 0x0002);
            }
        }, 200);
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog.KeyboardPopupBuilder(this).applyDefaults()
                    .build();
        }

    }


    @Override
    protected void onDestroy() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        super.onDestroy();
    }

    /**
     * Returns false, leaving the press unconsumed, for the user's own entry, for a department
     * conversation member not listed as a guest, and for a normal conversation without admin
     * authority; otherwise shows a confirm dialog.
     */
    public boolean onItemLongClick(AdapterView<?> parent, View view, int index, long id) {
        ContactPeople people = this.searchResults.get(index);
        if (people == null) {
            return false;
        }
        int personId = people.getPerson_id();

        if (personId == this.conversation.getCurrent_user_id()) {
            return false;
        }

        boolean deptGuestFlag = this.conversation.isIs_dept_conv();
        String deptGuestIds = this.conversation.getDept_guest_user_ids();
        // In a department conversation only ids listed in dept_guest_user_ids may be removed; a
        // null guest list blocks everyone.
        if (!(!deptGuestFlag || deptGuestIds != null && Arrays.asList(deptGuestIds.split(",")).contains(String.valueOf(personId)))) {
            return false;
        }

        // A normal conversation needs admin authority; a department conversation skips this check
        // once the guest test passed.
        if (!deptGuestFlag && !this.conversation.hasAdminAuthority()) {
            return false;
        }

        MXDialog.Builder builder = new MXDialog.Builder(this);
        builder.setMessage(R.string.mx_message_setting_alluser_ask_delete);
        builder.setPositiveButton(R.string.mx_ok, new DeletePersonClickListener(this, people));
        builder.setNegativeButton(R.string.mx_cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        WBSysUtils.hideSoftInput(this, searchInput);
    }

    /**
     * Chips are rebuilt on every resume from the shared list, as it lives outside this activity.
     */
    @Override
    protected void onResume() {
        super.onResume();
        restoreSelectionChips();
    }

    /**
     * Positive-button handler for the delete dialog; it keeps the activity and the person so the
     * callback can patch the screen after the server call.
     */
    static class DeletePersonClickListener implements DialogInterface.OnClickListener {
        final ConversationPersonSearchActivity activity;
        final ContactPeople people;

        DeletePersonClickListener(ConversationPersonSearchActivity activity, ContactPeople people) {
            this.activity = activity;
            this.people  = people;
        }

        public void onClick(DialogInterface dialog, int which) {

            dialog.dismiss();

            ConversationService conversationService = new ConversationService();
            // The callback is built with a progress indicator and the warning title and
            // in-progress texts.
            conversationService.deleteConversationPeople(activity.conversation.getConversation_id(), people.getPerson_id(),
                    new DeletePersonCallback(this, activity, true, activity.getResources()
                            .getString(R.string.mx_warning_dialog_title), activity.getResources()
                            .getString(R.string.mx_warning_dialog_in_progress)));

        }
    }

    /**
     * Applies a successful member removal to the activity's state; failure is left to the base
     * class.
     */
    static class DeletePersonCallback extends WBViewCallBack {

        final DeletePersonClickListener listener;

        DeletePersonCallback(DeletePersonClickListener listener, Context context, boolean showProgressBar, String titleText, String exceptionText) {
            super(context, showProgressBar, titleText, exceptionText);
            this.listener = listener;
        }

        @Override
        public void failure(MXError error) {
            super.failure(error);
        }

        @Override
        public void success(Object o) {
            // The copy must be taken before the member ids are rewritten, so the avatar refresh
            // can compare the old and new member lists.
            Conversation oldConversation = GroupAvatarRefreshCoordinator.copyConversation(listener.activity.conversation);

            String[] venderIds = listener.activity.conversation.getInterlocutor_user_ids().split(",");
            listener.activity.conversation.setInterlocutor_user_ids(listener.activity.removePersonId(venderIds, listener.people.getPerson_id()));
            listener.activity.conversation.convertInterlocutor_user_name(mContext);

            // Avatar regeneration runs on the global pool, and the chat list is refreshed only
            // when it reports success.
            ThreadPoolManager.getGlobalThreadPool().execute(() -> {
                MXLog.log("glide", "[GroupAvatarGenerator] inviteNewPeople, generate from ConversationSettingActivity, convId={}",
                        listener.activity.conversation.getConversation_id());
                boolean success = GroupAvatarRefreshCoordinator.refreshOnInterlocutorChange(listener.activity, listener.activity.conversation,
                        oldConversation);

                if (success) {
                    GroupAvatarRefreshCoordinator.refreshChatListFor(listener.activity, listener.activity.conversation);
                }
            });

            // 与 handleIntentData 中的搜索键格式一致
            String key = listener.people.getPerson_name();
            if (!TextUtils.isEmpty(listener.people.getLogin_name())) {
                key = key + "|" + listener.people.getLogin_name();
            }
            if (listener.people.getPinyin() != null && !"".equals(listener.people.getPinyin())) {
                key = key + "|" + listener.people.getPinyin();
            }
            // The person is a copy with the same fields as the indexed entry, so the rebuilt key
            // matches the one handleIntentData stored.
            listener.activity.peopleByName.remove(key);

            // Removes by object, which works because the person was taken from searchResults by
            // the long-pressed index.
            listener.activity.searchResults.remove(listener.people);

            // Only the no-data view is switched; the list's own visibility is left unchanged.
            if (listener.activity.searchResults.isEmpty()) {
                listener.activity.noDataView.setVisibility(View.VISIBLE);
            } else {
                listener.activity.noDataView.setVisibility(View.GONE);
                listener.activity.adapter.updateItems(listener.activity.searchResults);
            }
            listener.activity.adapter.notifyDataSetChanged();
        }
    }

}
