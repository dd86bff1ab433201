/*
 * Lets the user search the members of one conversation and pick one of them, or several, from the
 * results. On create it reads its options from the intent and builds member entries from cached
 * person data for the conversation's comma-separated user ids. It keys each entry by a joined
 * search string, and each keystroke filters those keys by substring and shows copies of the
 * matches. Multi-choice selection lives in the static id set of ConversationMemberSelectActivity,
 * which is shared with that screen. Each change to that set is mirrored in a row of removable
 * chips, the OK count and the footer. The title back button restores the set to its state on
 * entry, while OK keeps the edits.
 */
package com.welbefen.kit.internal.im;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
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
import com.welbefen.kit.internal.common.view.NoDataView;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.internal.im.adapter.ConversationMemberSelectAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.ChatMessageUtils;
import unnamed.ImageUtil;

public class ConversationMemberSelectSearchActivity extends BaseActivity {

    /**
     * Conversation members loaded once in onCreate; findPersonById scans this list to rebuild
     * chips for ids already selected.
     */
    private List<ContactPeople> allPeople;
    /**
     * Maps each member's joined search key to the member. Two members with an identical key
     * collapse to whichever was put last.
     */
    private Map<String, ContactPeople> peopleByKey;
    /**
     * The adapter is built on this very list, so runSearch refills it in place and then notifies
     * the adapter.
     */
    private List<ContactPeople> displayedPeople;
    private ConversationMemberSelectAdapter adapter;
    private boolean multiChoose;
    /**
     * When false, the entry whose person id equals currentUserId is left out of the member list.
     */
    private boolean allowSelectSelf;
    /**
     * Upper bound on the shared selection size; the intent default of -1, or any value of zero or
     * less, means no limit.
     */
    private int selectMostCount;
    private RecyclerView contactList;
    private TextView titleLeftButton;
    private EditText searchInput;
    private LinearLayout selectedPersonContainer;
    private HorizontalScrollView selectedScroll;
    private NoDataView noDataView;
    private LinearLayout multiChooseFooter;
    private Button okButton;
    private RequestOptions avatarOptions;
    private Conversation conversation;
    private boolean canRemoveSelectedUsers = false;
    /**
     * Ids passed in by the caller; the adapter shows them as disabled, and toggleSelection refuses
     * to change them unless canRemoveSelectedUsers is set.
     */
    private ArrayList<String> selectedUserIds;
    /**
     * Person id string to its chip view in selectedPersonContainer, used to avoid duplicate chips
     * and to find the chip to remove.
     */
    private Map<String, View> selectedViews;
    /**
     * Snapshot of the shared selection taken on entry, written back when the title back button is
     * pressed.
     */
    private List<String> selectedIds;
    private View conversationWater;
    private int currentUserId;

    public ConversationMemberSelectSearchActivity() {
        // These defaults hold only until handleIntentData replaces the flags from the intent
        // extras.
        avatarOptions = new RequestOptions().skipMemoryCache(false)
                .error(R.drawable.mx_default_icon_avatar)
                .placeholder(R.drawable.mx_default_icon_avatar);
        canRemoveSelectedUsers = false;
        multiChoose = true;
        allowSelectSelf = true;
        displayedPeople = new ArrayList<ContactPeople>();
        allPeople = new ArrayList<ContactPeople>();
        peopleByKey = new HashMap<String, ContactPeople>();
        selectedViews = new HashMap<String, View>();
        selectedIds = new ArrayList<String>();
    }

    /**
     * Builds a field-by-field copy so that search results hand the adapter new objects rather than
     * the entries kept in allPeople and peopleByKey.
     */
    private ContactPeople copyPeople(ContactPeople source) {
        ContactPeople copy = new ContactPeople(IContact.ContactType.PEOPLE);
        copy.setId(source.getId());
        copy.setPerson_id(source.getPerson_id());
        copy.setAccount_id(source.getAccount_id());
        copy.setPerson_name(source.getPerson_name());
        copy.setMobile_number(source.getMobile_number());
        copy.setWork_number(source.getWork_number());
        copy.setPreferred_mobile(source.getPreferred_mobile());
        copy.setPinyin(source.getPinyin());
        copy.setShort_pinyin(source.getShort_pinyin());
        copy.setRole_code(source.getRole_code());
        copy.setAvatar_url(source.getAvatar_url());
        copy.setDept_name(source.getDept_name());
        copy.setPosition(source.getPosition());
        copy.setDept_id(source.getDept_id());
        copy.setDept_code(source.getDept_code());
        copy.setDisplay_order(source.getDisplay_order());
        copy.setNetwork_id(source.getNetwork_id());
        copy.setCreated_at(source.getCreated_at());
        copy.setUpdated_at(source.getUpdated_at());
        copy.setHidden(source.getHidden());
        copy.setEmail(source.getEmail());
        copy.setEmp_code(source.getEmp_code());
        copy.setLogin_name(source.getLogin_name());
        copy.setCall_phones(source.getCall_phones());
        copy.setEmail_exts(source.getEmail_exts());
        copy.setAuto_subscribed(source.isAuto_subscribed());
        copy.setAdmin(source.isAdmin());
        copy.setPermission(source.getPermission());
        copy.setOnline(source.getOnline());
        copy.setTitle(source.getTitle());
        copy.setChecked(source.isChecked());
        return copy;
    }

    private void onItemClick(BaseQuickAdapter<?, ?> baseQuickAdapter, View view, int position) {
        // The position indexes displayedPeople, the list the adapter was given, so it refers to
        // the current search results.
        ContactPeople person = displayedPeople.get(position);
        if (person == null) {
            return;
        }
        if (!multiChoose) {
            Intent result = new Intent();
            result.putExtra("single_result", person);
            // In single-choice mode the picked person is returned directly and the shared set is
            // not touched.
            setResult(RESULT_OK, result);
            finish();
            return;
        }
        // showToast is true here, so the selection limit is enforced for list taps.
        toggleSelection(person, true);
    }

    /**
     * Flips one person's membership in the shared id set and refreshes the chip, OK count, footer
     * and list. Ids are compared as strings, e.g. person 42 is stored as "42". With
     * selectMostCount 3 and three ids already selected, adding a fourth shows the limit toast and
     * changes nothing. Removal is never limited. Chip clicks pass false for showToast, which also
     * skips the limit check, but a chip exists only for a selected person, so that call removes.
     */
    private void toggleSelection(ContactPeople person, boolean showToast) {
        int personId = person.getPerson_id();
        // A locked id from selected_user_ids is ignored entirely, neither added nor removed.
        if (!canRemoveSelectedUsers && selectedUserIds != null && selectedUserIds.contains(String.valueOf(personId))) {
            return;
        }
        if (ConversationMemberSelectActivity.selectedPersonIds.contains(String.valueOf(personId))) {
            ConversationMemberSelectActivity.selectedPersonIds.remove(String.valueOf(personId));
            updateSelectedChip(person, false);
        } else {
            if (selectMostCount > 0 && showToast && ConversationMemberSelectActivity.selectedPersonIds.size() >= selectMostCount) {
                WBSysUtils.toast(this,
                        getString(R.string.mx_contact_most_limit_count_tip, new Object[]{Integer.valueOf(selectMostCount)}),
                        Toast.LENGTH_SHORT);
                return;
            }
            ConversationMemberSelectActivity.selectedPersonIds.add(String.valueOf(personId));
            updateSelectedChip(person, true);
        }
        updateOkButton();
        updateFooterVisibility();
        // Redraws the whole list so the checked state of the matching row follows the shared set.
        adapter.notifyDataSetChanged();
    }

    private void updateSelectedChip(final ContactPeople person, boolean selected) {
        if (selected) {
            // The chip is inflated before the duplicate check, so an already-shown person returns
            // here without adding anything and without scrolling.
            View chip = LayoutInflater.from(this).inflate(R.layout.mx_contact_list_selected_item, null);
            ImageView avatar = (ImageView) chip.findViewById(R.id.seleced_avatar);
            TextView name = (TextView) chip.findViewById(R.id.seleced_name);
            chip.setTag(person);
            if (selectedViews.keySet().contains(String.valueOf(person.getPerson_id()))) {
                return;
            }
            ImageLoader.getInstance().displayImage(ImageUtil.toAbsoluteUrl(person.getAvatar_url()), avatar,
                    avatarOptions);
            name.setText(person.getPerson_name());
            selectedViews.put(String.valueOf(person.getPerson_id()), chip);
            selectedPersonContainer.addView(chip);
            // The listener reads the person from the view tag set above rather than capturing it.
            chip.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    ContactPeople clickedPerson = (ContactPeople) view.getTag();
                    toggleSelection(clickedPerson, false);
                }
            });
        } else {
            View chip = selectedViews.get(String.valueOf(person.getPerson_id()));
            if (chip != null) {
                selectedPersonContainer.removeView(chip);
                selectedViews.remove(String.valueOf(person.getPerson_id()));
            }
        }
        // Half a second later the strip scrolls 50 dp past its current offset, after the added or
        // removed chip has been laid out.
        selectedPersonContainer.postDelayed(new Runnable() {

            @Override
            public void run() {
                selectedScroll.smoothScrollTo(
                        selectedScroll.getScrollX() + WindowUtils.dip2px(ConversationMemberSelectSearchActivity.this, 50f),
                        0);
            }
        }, 500L);
    }

    private void updateOkButton() {
        // Shows the size of the shared set, which may include ids that have no chip because they
        // are not members of this conversation.
        okButton.setText(String.format(getResources().getString(R.string.mx_common_ok_number),
                new Object[]{Integer.valueOf(ConversationMemberSelectActivity.selectedPersonIds.size())}));
    }

    /**
     * Linear scan comparing the string form of each person id; returns null when no loaded member
     * has that id.
     */
    private ContactPeople findPersonById(String personId) {
        for (ContactPeople person : allPeople) {
            if (person != null && TextUtils.equals(String.valueOf(person.getPerson_id()), personId)) {
                return person;
            }
        }
        return null;
    }

    private void updateFooterVisibility() {
        if (ConversationMemberSelectActivity.selectedPersonIds.isEmpty()) {
            multiChooseFooter.setVisibility(View.GONE);
        } else {
            multiChooseFooter.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reports result code 2001 and, unlike the title back button, leaves the shared selection as
     * it is.
     */
    private boolean cancelAndFinish() {
        setResult(2001);
        finish();
        return true;
    }

    /**
     * Must run after loadConversationMembers, because findPersonById only sees loaded members. Ids
     * in the shared set that match no member get no chip but still count toward the OK number.
     */
    private void restoreSelectedChips() {
        for (String personId : ConversationMemberSelectActivity.selectedPersonIds) {
            ContactPeople person = findPersonById(personId);
            if (person != null) {
                updateSelectedChip(person, true);
            }
        }
        updateOkButton();
        updateFooterVisibility();
    }

    private void loadConversationMembers() {
        List<ContactPeople> members = new ArrayList<ContactPeople>();
        String interlocutorUserIds = conversation.getInterlocutor_user_ids();
        // With no interlocutor ids nothing is loaded, so every search ends in the no-data view.
        if (interlocutorUserIds == null || "".equals(interlocutorUserIds)) {
            return;
        }
        for (String userId : interlocutorUserIds.split(",")) {
            // Ids missing from the person cache are skipped, so only cached people can be found.
            CachePerson cachePerson = MXPersonCacheHolder.getInstance().getCachePersonByID(this, userId);
            if (cachePerson != null) {
                ContactPeople member = new ContactPeople(IContact.ContactType.PEOPLE);
                member.setPerson_id(cachePerson.getPersonID());
                member.setPerson_name(cachePerson.getName());
                member.setLogin_name(cachePerson.getLogin_name());
                member.setAvatar_url(cachePerson.getAvatarUrlForDB());
                member.setPinyin(cachePerson.getPinyin());
                member.setShort_pinyin(cachePerson.getShort_pinyin());
                member.setRole_code(cachePerson.getRole_code());
                // Keeps a member only if it is not the current user (or selecting self is allowed)
                // and its role code is not 5.
                if (member.getPerson_id() != currentUserId || allowSelectSelf) {
                    if (member.getRole_code() != 5) {
                        members.add(member);
                    }
                }
            }
        }
        for (ContactPeople member : members) {
            if (member != null) {
                // The key joins name, login name and pinyin so a search can match any of them.
                String searchKey = member.getPerson_name();
                if (!TextUtils.isEmpty(member.getLogin_name())) {
                    // For example name "Li Lei", login "lilei" and pinyin "lilei" give the key "Li
                    // Lei|lilei|lilei", which the keyword "lei" matches.
                    searchKey = searchKey + "|" + member.getLogin_name();
                }
                if (member.getPinyin() != null && !"".equals(member.getPinyin())) {
                    searchKey = searchKey + "|" + member.getPinyin();
                }
                allPeople.add(member);
                peopleByKey.put(searchKey, member);
            }
        }
    }

    private void handleIntentData() {
        conversation = (Conversation) getIntent().getSerializableExtra("conversation");
        canRemoveSelectedUsers = getIntent().getBooleanExtra("can_remove_selected_users", false);
        multiChoose = getIntent().getBooleanExtra("multi_choose", true);
        allowSelectSelf = getIntent().getBooleanExtra("allow_select_self", true);
        // May be null when the caller passes no locked ids; toggleSelection checks for null before
        // using it.
        selectedUserIds = getIntent().getStringArrayListExtra("selected_user_ids");
        selectMostCount = getIntent().getIntExtra("select_person_most_count", -1);
        // Keeps the selection as it was on entry so the title back button can restore it.
        if (!ConversationMemberSelectActivity.selectedPersonIds.isEmpty()) {
            selectedIds.addAll(ConversationMemberSelectActivity.selectedPersonIds);
        }
    }

    private void initView() {
        titleLeftButton = (TextView) findViewById(R.id.title_left_button);
        titleLeftButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Discards any changes made on this screen by putting back the snapshot taken in
                // handleIntentData.
                ConversationMemberSelectActivity.selectedPersonIds.clear();
                ConversationMemberSelectActivity.selectedPersonIds.addAll(selectedIds);
                finish();
            }
        });
        searchInput = (EditText) findViewById(R.id.search_input);
        contactList = (RecyclerView) findViewById(R.id.contact_list);
        noDataView = (NoDataView) findViewById(R.id.nodata);
        conversationWater = findViewById(R.id.mx_conversation_water);
        multiChooseFooter = (LinearLayout) findViewById(R.id.mx_multi_choose_footer);
        okButton = (Button) findViewById(R.id.btn_ok);
        selectedPersonContainer = (LinearLayout) findViewById(R.id.selected_person_container);
        selectedScroll = (HorizontalScrollView) findViewById(R.id.selectd_scroll);
        contactList.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ConversationMemberSelectAdapter(displayedPeople);
        adapter.setCheckable(multiChoose);
        adapter.setDisabledIds(selectedUserIds);
        // The adapter is configured before data arrives; the list stays empty until the first
        // non-empty keyword.
        adapter.setSelectedOnly(canRemoveSelectedUsers);
        contactList.setAdapter(adapter);
        adapter.setOnItemClickListener((quickAdapter, view, position) -> onItemClick(quickAdapter, view, position));
        // The chosen ids are not put into the result intent; the caller reads them from the shared
        // static set.
        okButton.setOnClickListener(view -> {
            setResult(RESULT_OK, new Intent());
            finish();
        });
    }

    /**
     * Matches with String.contains, so matching is case-sensitive and can hit any part of the
     * joined key. Results follow the HashMap's iteration order, not the conversation's order.
     * Entries with role code 5 are gathered apart and appended after all others.
     */
    private void runSearch(String keyword) {
        displayedPeople.clear();
        List<ContactPeople> adminPeople = new ArrayList<ContactPeople>();
        for (String key : peopleByKey.keySet()) {
            if (key.contains(keyword)) {
                ContactPeople person = peopleByKey.get(key);
                if (person.getRole_code() == 5) {
                    adminPeople.add(copyPeople(person));
                } else {
                    displayedPeople.add(copyPeople(person));
                }
            }
        }
        displayedPeople.addAll(adminPeople);
        // An empty result hides the list and shows the no-data view; the adapter keyword is only
        // updated when there are hits.
        if (displayedPeople.isEmpty()) {
            contactList.setVisibility(View.GONE);
            noDataView.setVisibility(View.VISIBLE);
        } else {
            contactList.setVisibility(View.VISIBLE);
            noDataView.setVisibility(View.GONE);
            adapter.setKeyword(keyword);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_conversation_member_select_search_layout);
        // A watermark background is drawn when the currently open conversation is a secrecy scene.
        if (ChatMessageUtils.isSecrecyScene(MXUIEngine.getInstance().getChatManager().getCurrentOpenConversation())) {
            findViewById(R.id.mx_conversation_water)
                    .setVisibility(View.VISIBLE);
            WBSysUtils.showWatermarkBackground(findViewById(R.id.mx_conversation_water),
                    WindowUtils.getDisplayMetrics(this).density);
        } else {
            findViewById(R.id.mx_conversation_water)
                    .setVisibility(View.GONE);
        }
        handleIntentData();
        // Without a conversation extra or a current identity, setup stops here: no views are bound
        // and no search listener is added.
        if (conversation == null) {
            return;
        }
        UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
        if (userAccount == null || userAccount.getCurrentIdentity() == null) {
            return;
        }
        currentUserId = userAccount.getCurrentIdentity().getId();
        initView();
        loadConversationMembers();
        // Order matters: initView creates the chip container and adapter, and
        // loadConversationMembers fills allPeople before chips are restored from the shared set.
        restoreSelectedChips();
        searchInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                String keyword = s.toString();
                // Clearing the field hides both the list and the no-data view instead of showing
                // every member.
                if (TextUtils.isEmpty(keyword)) {
                    contactList.setVisibility(View.GONE);
                    noDataView.setVisibility(View.GONE);
                } else {
                    runSearch(keyword);
                }
            }
        });
        Handler handler = new Handler(getMainLooper());
        // The soft keyboard request is posted 200 ms later on the main looper rather than made at
        // once.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).showSoftInput(searchInput, InputMethodManager.SHOW_FORCED);
            }
        }, 200L);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key code 4 is the Back key; every other key keeps the default handling.
        if (keyCode != 4) {
            return super.onKeyDown(keyCode, event);
        }
        return cancelAndFinish();
    }
}
