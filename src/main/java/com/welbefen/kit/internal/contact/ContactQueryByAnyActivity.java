/*
 * Searches contacts by free text as the user types, lists the matches, and opens a person's
 * profile on tap. Every non-empty trimmed change replaces keywords with that one word and starts a
 * search. Clearing the field empties keywords and shows the tips layout. Replies pass through
 * searchContacts, which drops any whose keyword is no longer in keywords, so a slower reply for
 * older text cannot overwrite newer results.
 */
package com.welbefen.kit.internal.contact;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.common.bean.contact.IContact;
import com.welbefen.kit.internal.common.util.WBSysUtils;

import java.util.ArrayList;
import java.util.List;

import unnamed.ContactQueryAdapter;
import unnamed.ContactRepository;
import unnamed.ContactSearchCallBack;

/**
 * 按关键字搜索联系人
 */
public class ContactQueryByAnyActivity extends BaseActivity {

    private TextView backBtn = null;

    private EditText searchEditText = null;

    private ListView resultsListView = null;

    private LinearLayout noDataLayout = null;

    private ProgressBar loadingBar = null;

    private LinearLayout defaultTipsLayout = null;

    private ContactQueryAdapter adapter = null;

    private List<IContact> results = new ArrayList<IContact>();

    /**
     * Holds at most one entry, the latest trimmed query, and is the only state used to discard
     * stale replies.
     */
    private List<String> keywords = new ArrayList<String>();

    /**
     * Starts one request per call and does not cancel earlier ones. The spinner is hidden in both
     * callbacks, even for a stale reply that is discarded.
     */
    private void searchContacts(final String keyWord) {
        loadingBar.setVisibility(View.VISIBLE);
        ContactRepository.getInstance().loadSubDepartments(keyWord, -1, false, null, new ContactSearchCallBack(ContactQueryByAnyActivity.this, keyWord) {
            @Override
            public void failure(MXError error) {
                super.failure(error);
                loadingBar.setVisibility(View.GONE);
            }

            @Override
            public void success(Object result) {
                super.success(result);
                loadingBar.setVisibility(View.GONE);
                // For example, typing "ab" then "abc" leaves keywords as ["abc"], so the reply for
                // "ab" returns here without touching the list.
                if (!keywords.contains(getKeyword())) {
                    return;
                }
                if (result != null) {
                    List<IContact> data = (List<IContact>) result;
                    if (!data.isEmpty()) {
                        // 只展示最新关键字的搜索结果
                        if (!keywords.contains(getKeyword())) {
                            return;
                        }
                        resultsListView.setVisibility(View.VISIBLE);
                        noDataLayout.setVisibility(View.GONE);
                        // results is cleared and refilled in place. The adapter is created on the
                        // first non-empty result and reused afterwards.
                        results.clear();
                        results.addAll(data);
                        if (adapter == null) {
                            adapter = new ContactQueryAdapter(ContactQueryByAnyActivity.this, results);
                            resultsListView.setAdapter(adapter);
                        } else {
                            adapter.setData(results);
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        // Empty or null results hide the list and show the no-data layout, but
                        // leave results unchanged.
                        resultsListView.setVisibility(View.GONE);
                        noDataLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    resultsListView.setVisibility(View.GONE);
                    noDataLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the keyboard hidden on open, and pans the window rather than resizing it when the
        // keyboard appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.mx_contact_query_layout);
        backBtn = (TextView) findViewById(R.id.title_left_button);
        searchEditText = (EditText) findViewById(R.id.search_input);
        resultsListView = (ListView) findViewById(R.id.mx_contact_query_add_friend_list);
        noDataLayout = (LinearLayout) findViewById(R.id.nodata);
        loadingBar = (ProgressBar) findViewById(R.id.firstloading);
        defaultTipsLayout = (LinearLayout) findViewById(R.id.default_tips);
        // The hint depends on whether adding new friends is enabled.
        if (MXUIEngine.getInstance().getContactManager().isAddNewFriendEnabled(com.welbefen.kit.internal.contact.ContactQueryByAnyActivity.this)){
            searchEditText.setHint(R.string.mx_conversation_all_user_list_search_hint);
        }else{
            searchEditText.setHint(R.string.mx_contact_list_search_hint);
        }

        resultsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes results, and each result must be a ContactPeople or the cast
                // throws.
                ContactPeople people = (ContactPeople) results.get(position);
                WBSysUtils.viewPersonInfo(ContactQueryByAnyActivity.this, people.getPerson_id());
            }
        });
        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        searchEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Trimming makes whitespace-only input count as empty. For example, "  " shows the
                // tips and clears keywords, so pending replies are dropped.
                String keyWord = s.toString().trim();
                if (TextUtils.isEmpty(keyWord)) {
                    keywords.clear();
                    resultsListView.setVisibility(View.GONE);
                    defaultTipsLayout.setVisibility(View.VISIBLE);
                    noDataLayout.setVisibility(View.GONE);
                } else {
                    keywords.clear();
                    keywords.add(keyWord);
                    searchContacts(keyWord);
                    defaultTipsLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }
}
