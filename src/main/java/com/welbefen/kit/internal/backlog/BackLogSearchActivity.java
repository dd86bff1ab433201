/*
 * Searches backlog tasks by keyword as the user types and lists the matches; tapping one opens it
 * through BackLogActivity with request code 100. Each non-empty keyword fires its own query, and
 * searchKeywords holds only the latest keyword, so a reply is applied only if its keyword is still
 * current. On a match, the results list is refilled in place and the adapter is notified; an empty
 * field or an empty reply hides the list.
 */
package com.welbefen.kit.internal.backlog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.backlog.bean.BackLogBean;
import com.welbefen.kit.internal.backlog.bean.BackLogTask;

import java.util.ArrayList;
import java.util.List;

import unnamed.BacklogApi;
import unnamed.ContactSearchCallBack;
import unnamed.SearchResultAdapter2;

public class BackLogSearchActivity extends BaseActivity {

    private TextView titleView;

    private EditText searchInput;

    private ImageView noDataView;

    private ListView resultList;

    private SearchResultAdapter2 resultAdapter;

    /**
     * Query page; it starts at 1 and nothing in this class changes it.
     */
    private int pageNumber = 1;

    /**
     * Holds at most one entry, the keyword of the newest query, or none when the field is empty.
     */
    private List<String> searchKeywords = new ArrayList<String>();

    /**
     * Backs both the adapter and item clicks, so a click position indexes straight into the tasks
     * last shown.
     */
    private List<BackLogTask> searchResults = new ArrayList<BackLogTask>();

    public static void start(Context context) {
        context.startActivity(new Intent(context, BackLogSearchActivity.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.mx_backlog_search_layout);

        titleView = (TextView) this.findViewById(R.id.title_left_button);

        searchInput = (EditText) this.findViewById(R.id.search_input);

        resultList = (ListView) this.findViewById(R.id.mx_backlog_search_result_list);

        noDataView = (ImageView) this.findViewById(R.id.nodata);

        resultAdapter = new SearchResultAdapter2(this, searchResults);

        resultList.setAdapter(resultAdapter);

        titleView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                BackLogSearchActivity.this.finish();
            }
        });

        searchInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {

                // Whitespace-only input trims to empty and is treated like a cleared field.
                String keyword = s.toString().trim();

                if (!TextUtils.isEmpty(keyword)) {
                    searchKeywords.clear();
                    searchKeywords.add(keyword);
                    search(keyword);
                } else {
                    // Clearing the keyword makes any reply still in flight fail the check in
                    // success and be dropped.
                    searchKeywords.clear();
                    noDataView.setVisibility(View.GONE);
                    resultList.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BackLogTask task = searchResults.get(position);

                BackLogActivity.launchTaskForResult(BackLogSearchActivity.this, null, 100, task);
            }
        });
    }

    void search(String keyword) {
        new BacklogApi().queryBacklogListByKey(null, false, null, null, pageNumber, 20, keyword, new ContactSearchCallBack(this, keyword) {

            @Override
            public void failure(final MXError error) {
                super.failure(error);
            }

            @Override
            public void success(Object object) {
                super.success(object);

                // Drops stale replies: after typing "ab" then "abc", a late reply for "ab" finds
                // only "abc" in the list and returns here.
                if (!searchKeywords.contains(getKeyword())) {
                    return;
                }
                BackLogBean result = (BackLogBean) object;

                // A null bean, a null task list or an empty one shows the no-data image; the
                // previous results stay in searchResults, but the list is hidden.
                if (result != null && result.getTasks() != null && !result.getTasks().isEmpty()) {
                    searchResults.clear();
                    searchResults.addAll(result.getTasks());

                    noDataView.setVisibility(View.GONE);
                    resultList.setVisibility(View.VISIBLE);

                    resultAdapter.notifyDataSetChanged();
                } else {
                    noDataView.setVisibility(View.VISIBLE);
                    resultList.setVisibility(View.GONE);
                }
            }
        });

    }

}
