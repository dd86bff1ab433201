/*
 * Shows a tabbed list of discussion groups and switches between every group fetched from
 * GroupService and the groups the current user has joined. Both sources are kept in allGroups and
 * joinedGroups, and reloadGroups copies whichever one the selected tab wants into displayedGroups,
 * the list the adapter renders. The joined list is seeded from the cache at creation. The full
 * list is fetched asynchronously only when its copy is empty. A GroupHandler handed to the adapter
 * applies join, leave and delete messages to these lists and refreshes the view.
 */
package com.welbefen.kit.internal.common;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.GroupPO;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.view.TabSwitcher;
import com.welbefen.kit.internal.core.service.WBViewCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.GroupListAdapter;
import unnamed.GroupService;

/**
 * 讨论组列表：全部的讨论组和已经加入的讨论组。
 */
public class GroupActivity extends BaseActivity {

    private ImageButton leftButton;
    private TextView titleView;
    private TabSwitcher tabSwitcher;
    private ListView listView;
    private ProgressBar loadingBar;
    
    private GroupListAdapter groupAdapter;
    private GroupService groupLoader;

    /**
     * Starts on ALL_GROUP, so the first reloadGroups call in onCreate fetches the full list rather
     * than showing the still-empty joined list.
     */
    private GroupListType listType = GroupListType.ALL_GROUP;
    /**
     * Only cleared and refilled in place, never reassigned, because this is the list object passed
     * to the adapter in onCreate.
     */
    private List<GroupPO> displayedGroups = new ArrayList<GroupPO>();
    private List<GroupPO> joinedGroups = new ArrayList<GroupPO>();
    /**
     * An empty list means not yet fetched: reloadGroups then loads it from the service, so
     * clearing it forces a fresh fetch on the next visit to the all-groups tab.
     */
    private List<GroupPO> allGroups = new ArrayList<GroupPO>();
    private Handler handler = null;

    /**
     * Ordinals match tab positions: position 0 is ALL_GROUP and position 1 is JOINED_GROUP.
     */
    public enum GroupListType {
        /**
         * 全部的讨论组
         */
        ALL_GROUP,
        /**
         * 已经加入的讨论组
         */
        JOINED_GROUP;
    }

    TabSwitcher.OnItemClickListener tabListener = new TabSwitcher.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {

            // Maps the tab index to the enum by ordinal; a position outside 0..1 would throw
            // ArrayIndexOutOfBoundsException.
            GroupListType selectedType = GroupListType.values()[position];
            GroupActivity.this.setListType(selectedType);
            GroupActivity.this.reloadGroups(true);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_group);
        groupLoader = new GroupService();
        // 标题栏
        leftButton = (ImageButton) findViewById(R.id.title_left_button);
        titleView = (TextView) findViewById(R.id.title_name);
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleView.setText(R.string.mx_group_list);
        tabSwitcher = (TabSwitcher) findViewById(R.id.group_list_switcher);
        tabSwitcher.setOnItemClickLisener(tabListener);

        listView = (ListView) findViewById(R.id.list);
        loadingBar = (ProgressBar) findViewById(R.id.firstloading);

        // The handler and adapter must exist before reloadGroups runs, because it calls into
        // groupAdapter.
        handler = new GroupHandler();
        groupAdapter = new GroupListAdapter(this, displayedGroups);
        groupAdapter.setHandler(handler);
        listView.setAdapter(groupAdapter);
        reloadGroups(true);
        // Seeds the joined list from the cache after the first reload; that reload shows the
        // all-groups tab, so the joined list is not needed yet.
        if (joinedGroups.isEmpty()) {
            joinedGroups.addAll(getJoinedGroupList());
        }
    }

    /**
     * Builds the joined groups from the cached ids in order; an id that is absent from
     * cachedGroups is skipped.
     */
    private List<GroupPO> getJoinedGroupList() {
        List<GroupPO> joinngroups = new ArrayList<GroupPO>();
        List<String> cachejoinngroups = MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity()
                .getJoined_groups();
        HashMap<String, GroupPO> cachedGroups = MXCacheManager.getInstance().cachedGroups();
        for (String cachejoinngroup : cachejoinngroups) {
            // Example: cached ids ["5", "9"] with only "9" present in cachedGroups yield a
            // one-element list holding group 9.
            if (cachedGroups.get(cachejoinngroup) != null) {
                joinngroups.add(cachedGroups.get(cachejoinngroup));
            }
        }
        return joinngroups;
    }

    class GroupHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {

            // Message codes: 0 only refreshes; 1 appends msg.obj to the joined list; 2 removes the
            // joined group with msg.obj's id; 3 removes msg.obj from the joined list and shows the
            // joined list.
            switch (msg.what) {
            case 0:
                groupAdapter.notifyDataSetChanged();
                return;
            case 1:
                joinedGroups.add((GroupPO) msg.obj);
                groupAdapter.notifyDataSetChanged();
                return;
            case 2:
                GroupPO unjoinedGroup = (GroupPO) msg.obj;
                for (int i = 0; i < joinedGroups.size(); i++) {
                    GroupPO group = joinedGroups.get(i);
                    // Matches by id, so msg.obj only needs the same id as the stored entry; only
                    // the first match is removed.
                    if (group.getId() == unjoinedGroup.getId()) {
                        joinedGroups.remove(i);
                        break;
                    }
                }
                List<GroupPO> all = allGroups;
                if (all != null) {
                    // Emptying the full list makes reloadGroups refetch it from the service if the
                    // all-groups tab is showing, without turning on the loading bar.
                    all.clear();
                }
                reloadGroups(false);
                return;
            case 3:
                // Clears the cached full list so it is refetched later, then shows the joined list
                // whichever tab is selected; joinedGroups.remove here relies on GroupPO equality,
                // not on id matching.
                allGroups.clear();
                GroupPO deletedGroup = (GroupPO) msg.obj;
                joinedGroups.remove(deletedGroup);
                displayedGroups.clear();
                displayedGroups.addAll(joinedGroups);
                groupAdapter.notifyDataSetChanged();
                return;
            default:
                return;
            }

        }
    };

    /**
     * Rebuilds displayedGroups for the current listType. showLoading only controls whether the bar
     * is turned on; both tab branches turn it off, and the fetch does so in its callbacks.
     */
    public void reloadGroups(boolean showLoading) {
        if (showLoading) {
            loadingBar.setVisibility(View.VISIBLE);
        }
        // Cleared up front, so while a fetch is pending the list stays empty until its callback
        // fills it.
        displayedGroups.clear();
        groupAdapter.setListType(listType);
        switch (listType) {
        case JOINED_GROUP:
            displayedGroups.addAll(joinedGroups);
            groupAdapter.notifyDataSetChanged();
            loadingBar.setVisibility(View.GONE);
            break;
        case ALL_GROUP:
            // An empty cache triggers an asynchronous fetch; otherwise the cached copy is shown at
            // once.
            if (allGroups.isEmpty()) {
    
                groupLoader.loadAllGroups(new WBViewCallBack(this) {
                    @Override
                    public void failure(MXError error) {
                        super.failure(error);
                        // On failure allGroups stays empty, so the next visit to the all-groups
                        // tab tries the fetch again.
                        loadingBar.setVisibility(View.GONE);
                    }
    
                    @Override
                    public void success(Object context) {
                        ArrayList<GroupPO> arraylist = (ArrayList<GroupPO>) context;
                        allGroups.clear();
                        allGroups.addAll(arraylist);
                        // The user may switch to the joined tab while the fetch runs, so the
                        // result is always cached but only displayed if the all-groups tab is
                        // still selected.
                        if (listType == GroupListType.ALL_GROUP) {
                            displayedGroups.clear();
                            displayedGroups.addAll(allGroups);
                        }
                        groupAdapter.notifyDataSetChanged();
                        loadingBar.setVisibility(View.GONE);
                    }
                });
            } else {
                displayedGroups.addAll(allGroups);
                groupAdapter.notifyDataSetChanged();
                loadingBar.setVisibility(View.GONE);
            }
            break;
        default:
            break;
        }
    }

    private void setListType(GroupListType newType) {
        listType = newType;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Recomputes the tab indicator's width and position after a configuration change such as
        // rotation, then redraws.
        tabSwitcher.setLineWidth();
        tabSwitcher.moveIndicator();
        tabSwitcher.invalidate();
    }
}
