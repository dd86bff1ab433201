/*
 * Shows a paged list of backlog tasks fetched through BacklogApi in pages of 20, with XListView
 * driving pull-to-refresh and load-more through the IXListViewListener callbacks. A caller
 * configures it with setup: the forms without a list fetch page 1 from the server, and the forms
 * that take a list show that list without any request. The tasks list is shared with the adapter,
 * so each change to it is followed by refreshEmptyView and notifyDataSetChanged. page tracks the
 * last page loaded: a refresh resets it to 1 and each successful load-more advances it.
 */
package com.welbefen.kit.internal.backlog.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.backlog.BackLogActivity;
import com.welbefen.kit.internal.backlog.bean.BackLogBean;
import com.welbefen.kit.internal.backlog.bean.BackLogTask;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.view.XListView;
import com.welbefen.kit.internal.common.view.cal.IXListViewListener;
import com.welbefen.kit.internal.core.service.WBViewCallBack;

import java.util.ArrayList;
import java.util.List;

import unnamed.BacklogApi;
import unnamed.SearchResultAdapter2;

public class BackLogListView extends RelativeLayout implements IXListViewListener {

    private ProgressBar loadingView;

    /**
     * Backing list handed to the adapter in initView; it is cleared and refilled in place, never
     * replaced, so the adapter keeps reading the same instance.
     */
    private List<BackLogTask> tasks = new ArrayList<BackLogTask>();

    private SearchResultAdapter2 adapter;

    /**
     * When zero or negative, no uid is sent with the query.
     */
    private long sourceId;

    /**
     * Sent as the filter unless it equals currentIdentityId, and also passed on to launchTask when
     * a row is tapped.
     */
    private int filterValue;

    private String keyword;

    private boolean onlyMine = false;

    private XListView listView;

    private Context context = null;

    private ImageView emptyView;

    /**
     * Stays 0 when there is no current user or identity, so a filterValue of 0 then sends no
     * filter.
     */
    private int currentIdentityId;

    /**
     * Last page successfully loaded; onLoadMore asks for page + 1.
     */
    private int page = 1;

    /**
     * Stays -1 until setTodo_assistant is called; it is forwarded to launchTask.
     */
    private int todoAssistant = -1;

    public BackLogListView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    /**
     * Runs from both constructors, so the list, adapter and listeners exist before any setup call;
     * the current identity is read here only once.
     */
    void initView() {
        View layout = View.inflate(context, R.layout.mx_backlog_list_layout, null);
        listView = (XListView) layout.findViewById(R.id.mx_backlog_list_view);
        emptyView = (ImageView) layout.findViewById(R.id.nodata);
        loadingView = (ProgressBar) layout.findViewById(R.id.firstloading);
        // The layout is inflated with no parent, so it is attached here and stretched to fill this
        // view.
        this.addView(layout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        adapter = new SearchResultAdapter2(context, tasks);
        listView.setAdapter(adapter);
        listView.setXListViewListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Uses the id the adapter reports for the row, not the position, as the index into
                // tasks.
                BackLogTask task = tasks.get((int) id);
                // The cast requires this view to be built with an Activity context; any other
                // Context throws ClassCastException on tap.
                BackLogActivity.launchTask((Activity) context, null, 100, filterValue, todoAssistant, task);
            }
        });

        UserAccount account = MXCacheManager.getInstance().getCurrentUser();
        if (account != null && account.getCurrentIdentity() != null) {
            currentIdentityId = account.getCurrentIdentity().getId();
        }
    }

    /**
     * Always requests page 1 with 20 rows and replaces the whole list; load only decides whether
     * the full-screen spinner shows.
     */
    void loadTasks(final boolean load) {

        if (load)
            loadingView.setVisibility(View.VISIBLE);
        BacklogApi api = new BacklogApi();
        String uid = this.sourceId > 0 ? String.valueOf(this.sourceId) : null;
        Boolean only_me = onlyMine;
        String query_string = keyword;
        // For example, with currentIdentityId 42, a filterValue of 42 sends null, while 7 sends
        // "7".
        String filter_value = filterValue == currentIdentityId ? null : String.valueOf(filterValue);
        api.queryBacklogList(uid, only_me, query_string, filter_value, 1, 20, new WBViewCallBack(context) {

            @Override
            public void failure(MXError error) {
                // On failure the current tasks stay on screen; only the refresh header and spinner
                // are stopped.
                super.failure(error);
                listView.stopRefresh();
                loadingView.setVisibility(View.GONE);
            }

            @Override
            public void success(Object result) {
                super.success(result);
                // A null result is treated as an empty page, which clears the list and shows the
                // empty image.
                if (result == null) {
                    tasks.clear();
                    refreshEmptyView();
                    adapter.notifyDataSetChanged();
                    listView.stopRefresh();
                    loadingView.setVisibility(View.GONE);
                    return;
                }
                BackLogBean backLogBean = (BackLogBean) result;
                tasks.clear();
                tasks.addAll(backLogBean.getTasks());
                refreshEmptyView();
                adapter.notifyDataSetChanged();
                // A page shorter than 20 is taken as the last one: 13 rows disables load-more,
                // while exactly 20 keeps it enabled even if nothing follows.
                if (tasks.size() < 20) {
                    listView.setPullLoadEnable(false);
                } else {
                    listView.setPullLoadEnable(true);
                }
                listView.stopRefresh();
                loadingView.setVisibility(View.GONE);
                // Resetting to 1 makes the next load-more ask for page 2.
                page = 1;
            }
        });
    }

    void refreshEmptyView() {
        if (tasks.isEmpty()) {// 没有数据时，ListView设为不可视
            listView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLoadMore() {
        BacklogApi api = new BacklogApi();
        String uid = this.sourceId > 0 ? String.valueOf(this.sourceId) : null;
        String query_string = keyword;
        String filter_value = filterValue == currentIdentityId ? null : String.valueOf(filterValue);
        api.queryBacklogList(uid, onlyMine, query_string, filter_value, page + 1, 20,
                             new WBViewCallBack(context) {

                                 @Override
                                 public void failure(MXError error) {
                                     super.failure(error);
                                 }

                                 @Override
                                 public void success(Object result) {
                                     super.success(result);
                                     // A null result leaves both page and the list unchanged.
                                     if (result == null)
                                         return;
                                     page++;
                                     BackLogBean backLogBean = (BackLogBean) result;
                                     tasks.addAll(backLogBean.getTasks());
                                     refreshEmptyView();
                                     adapter.notifyDataSetChanged();
                                     // Checks the size of the new page, not of the whole list: 40
                                     // rows plus a page of 5 disables load-more.
                                     if (backLogBean.getTasks().size() < 20) {
                                         listView.setPullLoadEnable(false);
                                     } else {
                                         listView.setPullLoadEnable(true);
                                     }
                                 }
                             });
    }

    @Override
    public void onRefresh() {
        this.loadTasks(false);
    }

    public void setTodo_assistant(int todo_assistant) {
        this.todoAssistant = todo_assistant;
    }

    public void setup(long sourceId, int filterValue, String keyword) {
        this.setup(sourceId, filterValue, keyword, false);
    }

    /**
     * The parameters stored here are reused by later refresh and load-more calls.
     */
    public void setup(long sourceId, int filterValue, String keyword, boolean onlyMine) {
        this.sourceId = sourceId;
        this.filterValue = filterValue;
        this.keyword = keyword;
        this.onlyMine = onlyMine;
        this.loadTasks(true);
    }

    public void setup(List<BackLogTask> tasks, long sourceId, int filterValue, String keyword) {
        this.setup(tasks, sourceId, filterValue, keyword, false);
    }

    public BackLogListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    /**
     * Shows the given tasks without a request; their elements are copied into the shared list, and
     * page is set to 1 so load-more next fetches page 2 with these parameters.
     */
    public void setup(List<BackLogTask> tasks, long sourceId, int filterValue, String keyword, boolean onlyMine) {
        this.sourceId = sourceId;
        this.filterValue = filterValue;
        this.keyword = keyword;
        this.onlyMine = onlyMine;
        this.tasks.clear();
        this.tasks.addAll(tasks);
        this.page = 1;
        // For example, 20 supplied tasks enable load-more, and 19 disable it.
        if (this.tasks.size() < 20) {
            listView.setPullLoadEnable(false);
        } else {
            listView.setPullLoadEnable(true);
        }
        refreshEmptyView();
        adapter.notifyDataSetChanged();
    }
}
