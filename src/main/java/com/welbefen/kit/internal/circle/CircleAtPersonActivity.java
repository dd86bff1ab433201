/*
 * An Android screen for picking people to mention in a circle group. It reads the group from the
 * launch intent, loads the group's contacts 15 at a time as the list is scrolled, and swaps in
 * debounced search results while the search box has text. Every view of the list is rebuilt by
 * refreshList into displayedContacts, which is the same list the adapter renders. Picked people
 * are tracked in selectedPeople, and each has an avatar in a horizontal strip tracked by
 * selectedViews. The finish button, or the "@ current group" row, ends the screen and puts a
 * ContactsResult in the result intent.
 */
package com.welbefen.kit.internal.circle;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.core.concurrent.ThreadPoolManager;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.GroupPO;
import com.welbefen.kit.internal.common.bean.WBPersonPO;
import com.welbefen.kit.internal.common.bean.contact.ContactOption;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.common.bean.contact.ContactsResult;
import com.welbefen.kit.internal.common.bean.contact.IContact;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import unnamed.ContactAdapter;
import unnamed.ContactService;

/**
 * The lint suppression covers the maps keyed by Integer person ids, for which lint would otherwise
 * suggest SparseArray.
 */
@SuppressLint("UseSparseArrays")
public class CircleAtPersonActivity extends BaseActivity {

    /**
     * Intent extra key for the serialized GroupPO; without it group stays null, groupId stays -1
     * and the "@ current group" row is never built.
     */
    public static final String GROUP_OBJECT_KEY = "group_object";

    /**
     * Page size for contact loading: page numbers are derived from it, and a page that comes back
     * with exactly 15 entries is taken as a sign that more may follow.
     */
    private static final int PAGE_SIZE = 15;
    /**
     * Search requests ask for up to 30 matches in a single request, with no paging.
     */
    private static final int SEARCH_PAGE_SIZE = 30;

    /**
     * Selected people keyed by person id; the insertion order of LinkedHashMap decides the order
     * of the returned person list, and selecting the same id twice replaces the entry rather than
     * duplicating it.
     */
    private Map<Integer, ContactPeople> selectedPeople = new LinkedHashMap<Integer, ContactPeople>();
    /**
     * Avatar views in the selection strip, keyed by the person id as a string, added and removed
     * together with the selectedPeople entries.
     */
    private Map<String, View> selectedViews = new HashMap<String, View>();

    /**
     * Handed to the adapter in onCreate and only cleared and refilled in place, so the adapter
     * always renders this same instance.
     */
    private List<IContact> displayedContacts = new ArrayList<IContact>();
    private List<ContactOption> optionContacts = new ArrayList<ContactOption>();
    private List<IContact> peopleContacts = new ArrayList<IContact>();
    private List<IContact> searchResults = new ArrayList<IContact>();

    private ListView contactList = null;
    private EditText searchInput = null;
    private ImageButton backButton = null;
    private Button finishButton = null;
    private ImageView removeIcon = null;
    private ImageView noDataView = null;
    private ProgressBar loadingBar = null;
    private LinearLayout selectLayout = null;
    private LinearLayout selectedAvatarLayout = null;
    private HorizontalScrollView selectedScroll = null;
    private ImageView placeHolderIcon;
    private ImageButton selectAllButton;

    /**
     * Stays RESULT_CANCELED until the finish button is pressed with at least one person selected.
     */
    private int resultCode = RESULT_CANCELED;
    private Intent resultIntent = new Intent();
    private ContactService dataLoader = null;
    private ContactAdapter contactAdapter = null;
    private GroupPO group = null;
    private int groupId = -1;

    /**
     * True only after the latest page came back full; the scroll listener clears it as soon as it
     * starts a load so repeated idle events cannot request the same page twice.
     */
    private boolean hasMore = false;
    /**
     * Set while search results are shown; it blocks paging and makes a late page response be
     * discarded.
     */
    private boolean searching = false;
    /**
     * One-shot guard: the first accepted press of the finish button clears it, so later presses do
     * nothing.
     */
    private boolean canFinish = true;
    private Handler searchHandler = null;
    /**
     * Time of the previous non-empty keystroke, used for the 500 ms debounce.
     */
    private long lastSearchTime = 0;
    private boolean shouldSearch = true;

    /**
     * Must run before initView and initData, because buildOptionItems and both loaders read group
     * and groupId.
     */
    private void handleIntentData() {
        Intent launchIntent = getIntent();
        group = (GroupPO) launchIntent.getSerializableExtra(GROUP_OBJECT_KEY);
        if (group != null)
            groupId = group.getId();
    }

    private void initView() {
        setContentView(R.layout.mx_circle_at_people);
        noDataView = (ImageView) findViewById(R.id.nodata);
        loadingBar = (ProgressBar) findViewById(R.id.firstloading);
        contactList = (ListView) findViewById(R.id.contact_list);
        selectLayout = (LinearLayout) findViewById(R.id.contact_select_layout);
        selectedAvatarLayout = (LinearLayout) findViewById(R.id.address_selectd_avatar);
        placeHolderIcon = (ImageView) findViewById(R.id.seleced_place_holder_icon);
        selectedScroll = (HorizontalScrollView) findViewById(R.id.address_selectd_scroll);
        searchInput = (EditText) findViewById(R.id.searchName);
        // 隐藏搜索按钮
        findViewById(R.id.mx_search_btn).setVisibility(View.GONE);
        selectAllButton = (ImageButton) findViewById(R.id.select_all_btn);

        // Every edit drops the current selection, since the rows that were checked may no longer
        // be shown.
        searchInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                clearSelection();
                // Empty text cancels any pending search and posts an immediate message with empty
                // text, which the handler answers by restoring the full contact list.
                if (s.toString().trim().length() == 0) {
                    removeIcon.setVisibility(View.GONE);
                    searching = false;
                    searchHandler.removeMessages(0);
                    if (shouldSearch) {
                        Message msg = searchHandler.obtainMessage(0, s.toString());
                        searchHandler.sendMessage(msg);
                    }
                } else {
                    removeIcon.setVisibility(View.VISIBLE);
                    // Debounce: a keystroke within 500 ms of the previous one cancels the pending
                    // search, and each keystroke schedules its own search 500 ms later; typing "a"
                    // at 0 ms and "ab" at 300 ms yields one search for "ab" at 800 ms.
                    long search_time = System.currentTimeMillis();
                    if (search_time - lastSearchTime < 500)
                        searchHandler.removeMessages(0);
                    lastSearchTime = search_time;
                    Message msg = searchHandler.obtainMessage(0, s.toString());
                    searchHandler.sendMessageDelayed(msg, 500);
                }
                shouldSearch = true;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Clearing the text here also fires the watcher, which restores the full list.
        removeIcon = (ImageView) findViewById(R.id.remove_icon);
        removeIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                searchInput.setText("");
                searching = false;
                noDataView.setVisibility(View.GONE);
            }
        });

        // Created on the main thread during onCreate, so messages are handled on the UI thread.
        searchHandler = new Handler() {

            @Override
            public void handleMessage(final Message msg) {
                String q = (String) msg.obj;
                // A blank query restores the non-search list instead of calling the service.
                if (q == null || q.trim().length() == 0) {
                    refreshList(false);
                    return;
                }

                // The pooled task immediately posts back to the UI thread, so the whole search
                // setup runs on the UI thread.
                ThreadPoolManager.getGlobalThreadPool().submit(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    searching = true;
                                    // Results are cleared before the request and again when the
                                    // answer for the current text arrives. A null or empty result
                                    // leaves the list empty and shows noDataView.
                                    searchResults.clear();
                                    loadingBar.setVisibility(View.VISIBLE);

                                    // The query is taken from the box when the request starts, not
                                    // from msg.obj, and is kept to compare against the text when
                                    // the answer arrives.
                                    final String query = searchInput.getText().toString().trim();
                                    dataLoader.autocompleteUsers(groupId, SEARCH_PAGE_SIZE, query,
                                            new WBViewCallBack(CircleAtPersonActivity.this) {
                                                @Override
                                                public void failure(MXError error) {
                                                    super.failure(error);
                                                    loadingBar.setVisibility(View.GONE);
                                                }

                                                @Override
                                                public void success(Object result) {
                                                    loadingBar.setVisibility(View.GONE);
                                                    // Stale answers are dropped: if the box was emptied
                                                    // (searching cleared) or now holds other text, the
                                                    // answer is ignored; a reply for "li" arriving after
                                                    // the user typed "lin" is discarded, and the "lin"
                                                    // request fills the list.
                                                    if (!searching || !query.equals(searchInput.getText().toString().trim()))
                                                        return;
                                                    searchResults.clear();
                                                    final List<IContact> searchResult = (List<IContact>) result;
                                                    if (searchResult != null && !searchResult.isEmpty())
                                                        searchResults.addAll(searchResult);
                                                    if (searchResults.isEmpty()) {
                                                        noDataView.setVisibility(View.VISIBLE);
                                                    } else {
                                                        noDataView.setVisibility(View.GONE);
                                                    }
                                                    refreshList(true);
                                                }
                                            });
                                }
                            });
                        } catch (Exception e) {
                            MXLog.e("mx_app_warning", e);
                        }
                    }
                });
            }
        };
        bindActions();
    }

    private void bindActions() {
        ((TextView) findViewById(R.id.title)).setText(R.string.mx_conversation_at_person);
        backButton = (ImageButton) findViewById(R.id.title_left_button);
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                triggerBack();
            }
        });
        finishButton = (Button) findViewById(R.id.address_select_finish_btn);
        updateFinishButton();
        finishButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The guard is cleared even if the selection check below fails, but the button is
                // disabled whenever nothing is selected.
                if (canFinish) {
                    canFinish = false;
                    if (!selectedPeople.isEmpty()) {
                        resultCode = RESULT_OK;
                        finishWithSelection(selectedPeople);
                    }
                }
            }
        });

        selectAllButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSelectAll();
            }
        });
    }

    /**
     * Options are built before the first refresh so the "@ current group" row is already listed
     * while the first page is still loading.
     */
    private void initData() {
        noDataView.setVisibility(View.GONE);
        buildOptionItems();
        loadFirstPage();
        refreshList(false);
    }

    private void buildOptionItems() {
        optionContacts.clear();

        // The option row appears only when a group was passed in and the circle manager allows
        // mentioning the whole group.
        boolean isAllowAtAll = MXUIEngine.getInstance().getCircleManager().isShowGroupAllowAtAll();
        if (group != null && isAllowAtAll) {
            ContactOption atCurrentGroup = new ContactOption(IContact.ContactType.OPTION_AT);
            atCurrentGroup.setName("@" + getString(R.string.mx_at_current_group));
            // The avatar URL is the server host concatenated with the group's avatar path.
            atCurrentGroup.setAvatarUrl(MXKit.getInstance().getKitConfiguration().getServerHost() + group.getAvatar_url());
            optionContacts.add(atCurrentGroup);
        }
    }

    /**
     * Called with no people loaded, so nextPageNumber gives page 1; a success replaces
     * peopleContacts and scrolls the list back to the top.
     */
    private void loadFirstPage() {
        loadingBar.setVisibility(View.VISIBLE);
        dataLoader.autocompleteContacts(groupId, PAGE_SIZE, nextPageNumber(),
                new WBViewCallBack(this) {
                    @Override
                    public void failure(MXError error) {
                        hasMore = false;
                        super.failure(error);
                        loadingBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void success(Object result) {
                        loadingBar.setVisibility(View.GONE);
                        if (result != null) {
                            List<IContact> firstPageList = (List<IContact>) result;
                            if (!firstPageList.isEmpty()) {
                                peopleContacts.clear();
                                peopleContacts.addAll(firstPageList);
                                refreshList(false);
                                contactList.setSelection(0);
                                // A full page of 15 means another page may exist; anything shorter
                                // ends paging.
                                if (firstPageList.size() == PAGE_SIZE) {
                                    hasMore = true;
                                } else {
                                    hasMore = false;
                                }
                            } else {
                                refreshList(false);
                                hasMore = false;
                            }
                        } else {
                            // A null result empties the people list; an empty list leaves whatever
                            // was already there.
                            peopleContacts.clear();
                            refreshList(false);
                            hasMore = false;
                        }
                    }
                });
    }

    /**
     * Does nothing when no one is selected, which skips a redundant refresh on every keystroke.
     */
    private void clearSelection() {

        if (selectedPeople.size() == 0) {
            return;
        }
        selectAllButton.setImageResource(R.drawable.mx_contact_select_all);
        selectedPeople.clear();
        for (View view : selectedViews.values()) {
            selectedAvatarLayout.removeView(view);
        }
        selectedViews.clear();
        updateFinishButton();

        // Only displayed rows are unchecked; the checked flag lives on the contact objects that
        // the adapter renders.
        for (IContact contact : displayedContacts) {
            if (contact instanceof ContactPeople) {
                ContactPeople people = (ContactPeople) contact;
                people.setChecked(false);
            }
        }
        contactAdapter.notifyDataSetChanged();
    }

    /**
     * The strip is shown and the button enabled only when at least one person is selected; the
     * label is formatted with the selected count.
     */
    private void updateFinishButton() {
        int sizeOfSelectedPeople = selectedPeople.size();
        if (sizeOfSelectedPeople > 0) {
            selectLayout.setVisibility(View.VISIBLE);
        } else {
            selectLayout.setVisibility(View.GONE);
        }
        finishButton.setText(String.format(getString(R.string.mx_common_ok_number), selectedPeople.size()));
        if (sizeOfSelectedPeople == 0) {
            finishButton.setEnabled(false);
        } else {
            finishButton.setEnabled(true);
        }
    }

    /**
     * Delayed by 10 ms so the newly added avatar has been laid out and measured; offset is content
     * width minus visible width, so 800 and 600 give 200 + 25 = 225, while content that fits gives
     * 0.
     */
    private void scrollSelectedToEnd() {
        Handler mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {
            public void run() {
                try {
                    int offset = selectedAvatarLayout.getMeasuredWidth() - selectedScroll.getWidth();
                    if (offset < 0) {
                        offset = 0;
                    } else if (offset > 0) {
                        offset = offset + 25;
                    }
                    selectedScroll.smoothScrollTo(offset, 0);
                } catch (Exception ee) {
                    MXLog.e("mx_app_warning", ee);
                }
            }
        }, 10);
    }

    /**
     * Hidden for an empty list; otherwise it shows the cancel icon when the number selected equals
     * the number of people rows displayed, a count comparison rather than a check of which people
     * are selected.
     */
    private void updateSelectAllButton() {
        if (displayedContacts.size() == 0) {
            selectAllButton.setVisibility(View.GONE);
        } else {
            selectAllButton.setVisibility(View.VISIBLE);
            if (selectedPeople.size() == filterPeople(displayedContacts).size()) {
                selectAllButton.setImageResource(R.drawable.mx_contact_cancel_select_all);
            } else {
                selectAllButton.setImageResource(R.drawable.mx_contact_select_all);
            }
        }
    }

    /**
     * Converts each selected entry, in selection order, into a new WBPersonPO, then wraps the list
     * in a ContactsResult under "result_for_choice" and finishes with resultCode.
     */
    private void finishWithSelection(Map<Integer, ContactPeople> selectedContacts) {
        List<WBPersonPO> selectedPersons = new ArrayList<WBPersonPO>();
        Iterator<Map.Entry<Integer, ContactPeople>> entries = selectedContacts.entrySet().iterator();

        while (entries.hasNext()) {
            Map.Entry<Integer, ContactPeople> entry = entries.next();
            ContactPeople contactPeople = entry.getValue();
            WBPersonPO person = new WBPersonPO();
            copyPersonInfo(contactPeople, person);
            selectedPersons.add(person);
        }
        ContactsResult wbContactsResult = new ContactsResult();
        wbContactsResult.setPersonResult(selectedPersons);
        resultIntent.putExtra("result_for_choice", wbContactsResult);
        setResult(resultCode, resultIntent);
        finish();
    }

    /**
     * Adding inflates an avatar view and inserts it at an index equal to the count of people
     * already selected; removing looks the view up by the id string.
     */
    private void updateSelectedItem(boolean checked, final ContactPeople contactPeople) {
        if (checked) {
            LinearLayout view = (LinearLayout) View.inflate(this, R.layout.mx_contact_list_selected_item, null);
            ImageView selectedAvatar = (ImageView) view.findViewById(R.id.seleced_avatar);
            TextView selectedName = (TextView) view.findViewById(R.id.seleced_name);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // The first avatar gets no left margin; later ones get 10 on both sides.
            if (selectedPeople.size() > 0) {
                layoutParams.setMargins(10, 0, 10, 0);
            } else {
                layoutParams.setMargins(0, 0, 10, 0);
            }
            view.setLayoutParams(layoutParams);
            ImageLoader.getInstance().displayImage(contactPeople.getAvatar_url(), selectedAvatar, MXKit.getInstance()
                    .getAvatarDisplayImageOptions());
            selectedName.setText(contactPeople.getPerson_name());
            selectedAvatarLayout.addView(view, selectedPeople.size());
            // Tapping an avatar in the strip deselects that person.
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    contactPeople.setChecked(false);
                    updateSelectedItem(false, contactPeople);
                    updateSelectAllButton();
                }
            });
            // The map is updated after addView, so the insert index above was computed before this
            // person was counted.
            selectedPeople.put(contactPeople.getPerson_id(), contactPeople);
            selectedViews.put(String.valueOf(contactPeople.getPerson_id()), view);
            // 点击时滚动到最右边
            scrollSelectedToEnd();
        } else {
            selectedPeople.remove(contactPeople.getPerson_id());
            View view = selectedViews.get(String.valueOf(contactPeople.getPerson_id()));
            if (view != null) {
                selectedAvatarLayout.removeView(view);
                selectedViews.remove(String.valueOf(contactPeople.getPerson_id()));
            }
        }
        // Selecting or deselecting hides the soft keyboard when a view has focus.
        if (getCurrentFocus() != null) {
            // 隐藏键盘
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    0);
        }
        updateFinishButton();
        if (contactAdapter != null) {
            contactAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Keeps every PEOPLE entry whatever its checked state, dropping option rows such as "@ current
     * group".
     */
    private ArrayList<ContactPeople> filterPeople(List<IContact> displayedContacts) {
        ArrayList<ContactPeople> checkedPeople = new ArrayList<ContactPeople>();
        for (IContact contact : displayedContacts) {
            if (contact.getContactType() == IContact.ContactType.PEOPLE) {
                checkedPeople.add((ContactPeople) contact);
            }
        }
        return checkedPeople;
    }

    /**
     * When the counts match, every displayed person is deselected; otherwise each displayed person
     * is checked, and only those not yet in selectedPeople get a new avatar, so none is added
     * twice.
     */
    private void toggleSelectAll() {

        ArrayList<ContactPeople> checkedPeople = filterPeople(displayedContacts);
        if (selectedPeople.size() == checkedPeople.size()) {
            selectAllButton.setImageResource(R.drawable.mx_contact_select_all);
            for (ContactPeople a : checkedPeople) {
                a.setChecked(false);
                updateSelectedItem(false, a);
            }
        } else {
            selectAllButton.setImageResource(R.drawable.mx_contact_cancel_select_all);
            for (ContactPeople a : checkedPeople) {
                a.setChecked(true);
                if (!selectedPeople.containsKey(a.getPerson_id())) {
                    updateSelectedItem(true, a);
                }
            }
        }
        contactAdapter.notifyDataSetChanged();
    }

    /**
     * Search mode shows only searchResults; otherwise the option rows come first, followed by the
     * loaded people. An empty result shows noDataView.
     */
    private void refreshList(boolean isSearchResult) {
        displayedContacts.clear();
        if (isSearchResult) {
            displayedContacts.addAll(searchResults);
        } else {
            displayedContacts.addAll(optionContacts);
            displayedContacts.addAll(peopleContacts);
        }

        if (displayedContacts.isEmpty()) {
            noDataView.setVisibility(View.VISIBLE);
        } else {
            noDataView.setVisibility(View.GONE);
        }
        updateSelectAllButton();
        contactAdapter.notifyDataSetChanged();
    }

    /**
     * The avatar comes from getAvatar_urlForDB and the department id from getParentDeptID, not
     * from the display getters.
     */
    private void copyPersonInfo(ContactPeople item, WBPersonPO person) {
        person.setId(item.getPerson_id());
        person.setName(item.getPerson_name());
        person.setAvatar_url(item.getAvatar_urlForDB());
        person.setPinyin(item.getPinyin());
        person.setRole_code(item.getRole_code());
        person.setShort_pinyin(item.getShort_pinyin());
        person.setEmail(item.getEmail());
        person.setLogin_name(item.getLogin_name());
        person.setDept_id(item.getParentDeptID());
        person.setDept_name(item.getDept_name());
        person.setDept_code(item.getDept_code());
    }

    private void bindListListeners() {
        contactList.setLongClickable(false);
        contactList.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position equal to the list size is the footer view added in onCreate, so a
                // tap on it is ignored.
                if (position == displayedContacts.size()) {
                    return;
                }
                IContact item = displayedContacts.get(position);
                switch (item.getContactType()) {
                    // Choosing the group option ends the screen at once with a single person that
                    // carries only the group name, ignoring any selection, and uses the current
                    // resultCode.
                    case OPTION_AT:
                        List<WBPersonPO> accounts = new ArrayList<WBPersonPO>();
                        WBPersonPO p = new WBPersonPO();
                        p.setName(group.getName());
                        accounts.add(p);

                        ContactsResult wbContactsResult = new ContactsResult();
                        wbContactsResult.setPersonResult(accounts);
                        resultIntent.putExtra("result_for_choice", wbContactsResult);
                        setResult(resultCode, resultIntent);
                        finish();
                        break;
                    // Tapping a person flips their checked flag and keeps the strip, the finish
                    // button and the select-all icon in step.
                    case PEOPLE:
                        ContactPeople contactPeople = (ContactPeople) item;
                        boolean isSelected = !contactPeople.isChecked();
                        contactPeople.setChecked(isSelected);
                        updateSelectedItem(isSelected, contactPeople);
                        updateSelectAllButton();
                        contactAdapter.notifyDataSetChanged();
                        break;

                    default:
                        break;
                }
            }
        });

        contactList.setOnScrollListener(new OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Starting to scroll hides the soft keyboard so the list is not covered.
                if (scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL || scrollState == OnScrollListener.SCROLL_STATE_FLING) {
                    WBSysUtils.hideSoftInput(view.getContext(), searchInput);
                }

                if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
                    // Because the footer is the last item, this holds when the user has scrolled
                    // to the bottom; hasMore is cleared right away so further idle events do not
                    // load the same page.
                    if (contactList.getLastVisiblePosition() == contactList.getCount() - 1) {
                        if (hasMore && !searching) {
                            loadNextPage();
                            hasMore = false;
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    /**
     * Refuses to page while search results are shown, since appending would mix pages into the
     * search view.
     */
    private synchronized void loadNextPage() {
        if (searching)
            return;

        loadingBar.setVisibility(View.VISIBLE);
        dataLoader.autocompleteContacts(groupId, PAGE_SIZE, nextPageNumber(), new WBViewCallBack(this) {
            @Override
            public void failure(MXError error) {
                hasMore = false;
                super.failure(error);
                loadingBar.setVisibility(View.GONE);
            }

            @Override
            public void success(Object result) {
                loadingBar.setVisibility(View.GONE);
                // A page that arrives after a search has started is dropped, and paging stops
                // until the next full page.
                if (result != null && !searching) {
                    List<IContact> nextPageList = (List<IContact>) result;
                    if (!nextPageList.isEmpty()) {
                        peopleContacts.addAll(nextPageList);
                        refreshList(false);
                        if (nextPageList.size() == PAGE_SIZE) {
                            hasMore = true;
                        } else {
                            hasMore = false;
                        }
                    } else {
                        hasMore = false;
                    }
                } else {
                    hasMore = false;
                }
            }
        });
    }

    /**
     * One-based page number from the number of people loaded: 30 loaded gives 30 / 15 + 1 = 3.
     */
    private int nextPageNumber() {
        return peopleContacts.size() / PAGE_SIZE + 1;
    }

    /**
     * Back first drops the selection; with search text present it only clears the text, and the
     * watcher restores the list, otherwise it closes the screen. It returns true in both cases so
     * the key is consumed.
     */
    private boolean triggerBack() {

        clearSelection();

        if (searchInput.getText().toString() != null && !"".equals(searchInput.getText().toString().trim())) {
            searchInput.setText("");
            noDataView.setVisibility(View.GONE);
            return true;
        } else {
            finish();
            return true;
        }
    }

    /**
     * Only the back key is intercepted; other keys go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                return triggerBack();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The title-bar request must come before initView calls setContentView. The footer is added
     * before setAdapter, and initData runs after the service and adapter exist, because
     * refreshList and the loaders use them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        handleIntentData();
        initView();

        dataLoader = new ContactService();
        contactAdapter = new ContactAdapter(CircleAtPersonActivity.this, displayedContacts);
        View footer = LayoutInflater.from(this).inflate(R.layout.mx_list_divider_footer, null);
        contactList.addFooterView(footer);
        contactList.setAdapter(contactAdapter);
        initData();
        bindListListeners();
    }
}
