/*
 * Lists every app-centre app, either as a grid of groups or as an expandable list by category, and
 * lets the user edit which apps are added to the common-use set. requestAllApps fetches an
 * AllAppInfo from the server, builds the shown groups and seeds the edit state: originalAddedApps
 * holds the committed set, editAddedApps and editAddedAppOids the working copy, and
 * unChangeAddedApps a baseline for comparison. In edit mode the adapters and the added-app panel
 * send add and delete messages to AllAppsHandler, which updates the working copy and rebuilds the
 * paged panel. Cancel restores the working copy from the committed set. Done calls editComplete,
 * which posts the set to the server and, on success, writes it locally and sends a broadcast.
 * Outside edit mode a click passes a one-second debounce and an optional external listener before
 * launching, and an optional category id from the intent narrows what is shown.
 */
package com.welbefen.kit.ui.appcenter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.appstore.AllAppInfo;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.internal.common.bean.appstore.GroupApp;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.internal.common.view.NoScrollGridView;
import com.welbefen.kit.internal.common.view.WrapContentHeightViewPager;
import com.welbefen.kit.internal.core.service.AppCenterService;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.internal.im.adapter.ConversationSmileyViewPagerAdapter;
import com.welbefen.kit.ui.appcenter.handler.HandleAppCenterData;
import com.welbefen.kit.ui.appcenter.internal.AppCenterController;
import com.welbefen.kit.ui.appcenter.internal.AppcenterLaunchHelper;
import com.welbefen.kit.ui.widget.skin.MXThemeSkinPreferenceUtil;
import com.welbefen.kit.ui.widget.skin.MXThemeTitleBarButton;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.ArrayList;
import java.util.List;

import unnamed.ChatDatabase;
import unnamed.ChatSettings;
import unnamed.PreferenceHelper;

public class AllAppsActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Message code for AllAppsHandler: the app in msg.obj is marked common-use and put at the
     * front of the working set.
     */
    public static final int ALL_APPS_ADD = 101;
    /**
     * Message code for AllAppsHandler: the app in msg.obj is unmarked and removed, by app id, from
     * the working set and the baseline.
     */
    public static final int ALLED_APPS_DELETE = 102;
    private List<GroupApp> allAppList = new ArrayList<GroupApp>();
    private GridView allAppsGridView;
    private AllAppAdapter allAppAdapter;
    private TextView titleName;
    private ImageButton leftBtn;
    private MXThemeTitleBarButton cancelBtn;
    private MXThemeTitleBarButton rightBtn;
    /**
     * Starts at 3 but is replaced in onCreate by getColumn; it sets the grid width and, doubled,
     * the number of slots on each page of the added-app panel.
     */
    private int columnNum = 3;
    /**
     * True between pressing Edit and either Cancel or a successful save; while true, app clicks
     * are ignored and the adapters show their edit state.
     */
    private boolean editing = false;
    /**
     * Set while the AddApp request is in flight so a second Done press cannot send another one; it
     * is cleared on failure, on success and when no user is found.
     */
    private boolean saving = false;
    /**
     * Shared by both click paths; a click within 1000 ms of the last accepted one is dropped, and
     * only accepted clicks move this time forward.
     */
    private long lastTimeClick = 0;
    /**
     * The committed added apps: replaced on each load and refilled from the saved copy on success;
     * Cancel restores the working copy from it.
     */
    private List<AppInfo> originalAddedApps = new ArrayList<AppInfo>();
    /**
     * Baseline that editComplete compares the saved set against to find apps added during this
     * edit; deletes remove from it at once, Cancel puts committed apps back, and a successful save
     * replaces it with the saved entries.
     */
    private List<AppInfo> unChangeAddedApps = new ArrayList<AppInfo>();
    /**
     * Last server result; its getAddAppOids list is the committed set of oids, and its category
     * list resolves category ids in editComplete.
     */
    private AllAppInfo allAppInfo = new AllAppInfo();
    /**
     * Working copy of the added apps while editing; adds go to index 0, so the newest is first.
     */
    private List<AppInfo> editAddedApps = new ArrayList<AppInfo>();
    /**
     * Oid strings of the working set, handed to both adapters with setAddedOid so they can tell
     * which apps are added.
     */
    private List<String> editAddedAppOids = new ArrayList<String>();

    private AllAppsHandler allAppsHandler;

    /**
     * Index of the added-app panel page last selected; a panel rebuilt without reset returns to
     * this page.
     */
    private int pageCount = 0;
    private WrapContentHeightViewPager addedAppPanelFlipper;
    private LinearLayout addedAppPanelDot;
    private LinearLayout addedAppPanelLayout;

    private ExpandableListView expandableListView;
    private AllAppExpandableListAdapter expandableListAdapter;

    /**
     * Category id from the "assign_category_id" extra; null or empty means no category filter is
     * applied.
     */
    private String showCategoryId;

    private ImageButton searchBtn;
    private ProgressBar loading;

    /**
     * Fits as many grid columns as the screen width allows, clamped into the range given by two
     * string resources. For example, a 1080 px screen with 240 px items gives 4, kept if the range
     * is 3 to 5; a screen fitting 2 would give 3. Both resources must parse as integers, or
     * Integer.parseInt throws.
     */
    public int getColumn(Context context) {
        int gridcolum = 0;
        int screenWidth = WindowUtils.getScreenWidth(context);
        int columnWidth = (int) context.getResources().getDimension(R.dimen.mx_default_grid_item_width);
        int MIN_COLUMN = Integer.parseInt(context.getString(R.string.app_center_gridview_minColum));
        int MAX_COLUMN = Integer.parseInt(context.getString(R.string.app_center_gridview_maxColum));
        int currentColumn = screenWidth / columnWidth;
        if (currentColumn <= MIN_COLUMN) {
            gridcolum = MIN_COLUMN;
        } else if (currentColumn >= MAX_COLUMN) {
            gridcolum = MAX_COLUMN;
        } else {
            gridcolum = currentColumn;
        }
        return gridcolum;
    }

    /**
     * Builds the views and listeners, then starts the server load. handleIntent must run before
     * requestAllApps, because the filters read showCategoryId, and columnNum must be set before
     * any grid or panel is built.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_all_app_layout);
        handleIntent();
        allAppsGridView = (GridView) findViewById(R.id.mx_all_apps);
        // The grid is given its column count before the adapter is set, and the same value later
        // sizes the panel pages.
        columnNum = getColumn(this);
        allAppsGridView.setNumColumns(columnNum);
        leftBtn = (ImageButton) findViewById(R.id.title_left_button);
        cancelBtn = (MXThemeTitleBarButton) findViewById(R.id.btn_mx_system_title_cancel);
        titleName = (TextView) findViewById(R.id.title_name);
        titleName.setText(R.string.mx_to_be_add_apps);
        rightBtn = (MXThemeTitleBarButton) findViewById(R.id.title_right_cancel_button);
        rightBtn.setVisibility(View.VISIBLE);
        loading = (ProgressBar) findViewById(R.id.mx_loading);
        searchBtn = (ImageButton) findViewById(R.id.mx_search_btn);

        addedAppPanelDot = (LinearLayout) findViewById(R.id.app_panel_dot);
        addedAppPanelFlipper = (WrapContentHeightViewPager) findViewById(R.id.app_panel_flipper);
        addedAppPanelLayout = (LinearLayout) findViewById(R.id.mx_added_app_panel);

        // The handler is created before the adapters so that each can be given it with
        // setEditHandler.
        allAppsHandler = new AllAppsHandler();
        allAppAdapter = new AllAppAdapter(this, allAppList);
        allAppAdapter.setEditHandler(allAppsHandler);
        allAppsGridView.setAdapter(allAppAdapter);
        allAppsGridView.setOnItemClickListener(this);

        expandableListView = (ExpandableListView) findViewById(R.id.mx_all_app_expandableListview);
        //不允许用户点击Group
        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning true consumes every group click, so the groups that requestAllApps
                // expands can never be collapsed.
                return true;
            }
        });
        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

                // Follows the same guards as onItemClick, in the same order, but a child always
                // goes to appInstallOrUpdate, with no type check for categories.
                AppInfo info = (AppInfo) expandableListAdapter.getChild(groupPosition, childPosition);
                if (editing) {
                    return false;
                }
                // Placeholder entries only pad rows and have nothing to open.
                if (info.isPlaceHolder()) {
                    return false;
                }
                // An app the launch helper reports as still installing is not opened again.
                if (AppcenterLaunchHelper.getInstance().getInstallingApps().contains(info.getApp_id())) {
                    return false;
                }

                long currentTime = System.currentTimeMillis();
                if (currentTime - lastTimeClick < 1000) {
                    return false;
                }
                lastTimeClick = currentTime;

                // A registered listener can take over the click: if it returns false the default
                // launch is skipped. With no listener the app is always launched.
                AppCenterManager.OnAppClickListener listener = MXUIEngine.getInstance().getAppCenterManager().getAppListener();
                boolean fire = true;
                if (listener != null) {
                    fire = listener.onClick(AllAppsActivity.this, info.getApp_id());
                }
                if (fire) {
                    // Any exception from the launch is logged and shown as a short launch-failed
                    // toast instead of ending the activity.
                    try {
                        appInstallOrUpdate(info, v, true, true);
                    } catch (Exception e) {
                        MXLog.e("mx_app_warning", e);
                        WBSysUtils.toast(AllAppsActivity.this, getResources().getString(R.string.mx_app_store_app_launch_fail), Toast.LENGTH_SHORT);
                    }

                }
                // False is returned on every path, so the list view's own click handling still
                // runs.
                return false;
            }
        });
        expandableListAdapter = new AllAppExpandableListAdapter(this, new ArrayList<GroupApp>(), new ArrayList<List<AppInfo>>());
        expandableListView.setAdapter(expandableListAdapter);
        expandableListAdapter.setEditHandler(allAppsHandler);

        // Only one of the two views is shown, but both keep an adapter, and later code refreshes
        // both.
        if (isListMode()) {
            allAppsGridView.setVisibility(View.GONE);
            expandableListView.setVisibility(View.VISIBLE);
        } else {
            allAppsGridView.setVisibility(View.VISIBLE);
            expandableListView.setVisibility(View.GONE);
        }

        // The same preference check runs in initHeader. The margin is 50 dp turned into pixels,
        // for example 150 px at density 3.
        if (PreferenceHelper.getBoolean(this, "mx_all_app_search_show", false)) {
            searchBtn.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) searchBtn.getLayoutParams();
            params.rightMargin = dipToPx(this, 50);
            searchBtn.setLayoutParams(params);
        } else {
            searchBtn.setVisibility(View.GONE);
        }

        // The header is set for the non-editing state before the load begins, and the spinner
        // shown by requestAllApps stays until the callback answers.
        initHeader();
        requestAllApps();

        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AllAppsActivity.this, AppSearchActivity.class);
                startActivity(intent);
            }
        });

        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Done sends the save and returns at once, and ChatSettings is enabled straight
                // away, whatever the request's result; editing ends only in editComplete's success
                // callback.
                if (editing) {//完成编辑
                    editComplete();
                    ChatSettings.getInstance().setEnabled(true);
                } else {
                    // Enters edit mode; in grid mode the panel goes back to its first page, so the
                    // dots and the pager start in step.
                    editing = !editing;
                    initHeader();
                    //show edit ui
                    showEditUI();
                    if (isListMode()) {
                        expandableListAdapter.setEditing(editing);
                        expandableListAdapter.notifyDataSetChanged();
                    } else {
                        addedAppPanelFlipper.setCurrentItem(0);
                        allAppAdapter.setEditing(editing);
                        allAppAdapter.notifyDataSetChanged();
                    }
                }
            }
        });

        // Cancel drops all uncommitted edits: the working oids and apps are rebuilt from the
        // committed ones, and committed apps that were deleted from the baseline during the edit
        // are added back to it, matched by app id.
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editing = false;
                initHeader();
                hideEditUI();
                editAddedAppOids.clear();
                editAddedAppOids.addAll(allAppInfo.getAddAppOids());
                editAddedApps.clear();
                editAddedApps.addAll(originalAddedApps);
                for (AppInfo committedApp : originalAddedApps) {
                    if (queryAppInfoByAppId(unChangeAddedApps, committedApp.getApp_id()) == null) {
                        unChangeAddedApps.add(committedApp);
                    }
                }

                // In grid mode the panel is rebuilt from the committed apps, filtered by category,
                // and reset to its first page.
                if (isListMode()) {
                    expandableListAdapter.setEditing(editing);
                    expandableListAdapter.notifyDataSetChanged();
                } else {
                    prepareAddedAppPanel(filterCategoryAppByOid(originalAddedApps), true);
                    allAppAdapter.setEditing(editing);
                    allAppAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    private void handleIntent() {
        // Read once in onCreate; getStringExtra gives null when the extra is absent, and the
        // filters treat null as no filter.
        showCategoryId = getIntent().getStringExtra("assign_category_id");
    }

    /**
     * Switches the title bar between two states: when not editing it shows back, "edit" and the
     * optional search button, and when editing it shows cancel and "complete" and hides search.
     */
    private void initHeader() {
        if (!editing) {
            leftBtn.setVisibility(View.VISIBLE);
            cancelBtn.setVisibility(View.GONE);
            rightBtn.setText(R.string.mx_common_edit);

            if (PreferenceHelper.getBoolean(this, "mx_all_app_search_show", false)) {
                searchBtn.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) searchBtn.getLayoutParams();
                params.rightMargin = dipToPx(this, 50);
                searchBtn.setLayoutParams(params);
            } else {
                searchBtn.setVisibility(View.GONE);
            }
        } else {
            leftBtn.setVisibility(View.GONE);
            cancelBtn.setVisibility(View.VISIBLE);
            rightBtn.setText(R.string.mx_complete);

            searchBtn.setVisibility(View.GONE);
        }
    }

    /**
     * The added-app panel is hidden in both modes when editing ends.
     */
    private void hideEditUI() {
        titleName.setText(R.string.mx_to_be_add_apps);
        addedAppPanelLayout.setVisibility(View.GONE);
    }

    /**
     * The added-app panel is only shown in grid mode; list mode shows the edit state inside the
     * expandable list instead.
     */
    private void showEditUI() {
        titleName.setText(R.string.mx_all_app_edit);

        if (isListMode()) {
            addedAppPanelLayout.setVisibility(View.GONE);
        } else {
            addedAppPanelLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Grid clicks: position indexes allAppList, which the grid adapter was built on. Entries of
     * type 0 open AppCenterCategoryActivity with the entry and "is_all_apps_page" set to true, and
     * all other types are launched.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        AppInfo info = allAppList.get(position);
        if (editing) {
            return;
        }
        if (info.isPlaceHolder()) {
            return;
        }
        if (AppcenterLaunchHelper.getInstance().getInstallingApps().contains(info.getApp_id())) {
            return;
        }

        long currentTime = System.currentTimeMillis();
        if (currentTime - lastTimeClick < 1000) {
            return;
        }
        lastTimeClick = currentTime;

        AppCenterManager.OnAppClickListener listener = MXUIEngine.getInstance().getAppCenterManager().getAppListener();
        boolean fire = true;
        if (listener != null) {
            fire = listener.onClick(AllAppsActivity.this, info.getApp_id());
        }
        if (fire) {
            // Type 0 is handled as a category here, and editComplete treats type 0 entries the
            // same way.
            if (info.getType() == 0) {
                Intent intent = new Intent(this, AppCenterCategoryActivity.class);
                intent.putExtra("INTER_CATEGORY_PAGE", info);
                intent.putExtra("is_all_apps_page", true);
                startActivity(intent);
            } else {
                try {
                    appInstallOrUpdate(info, view, true, true);
                } catch (Exception e) {
                    MXLog.e("mx_app_warning", e);
                    WBSysUtils.toast(AllAppsActivity.this, getResources().getString(R.string.mx_app_store_app_launch_fail), Toast.LENGTH_SHORT);
                }
            }
        }
    }

    /**
     * Loads every app from the server and fills whichever view is shown. The spinner is hidden on
     * failure, on a null result, on an empty list and after the views are filled.
     */
    private void requestAllApps() {
        loading.setVisibility(View.VISIBLE);
        AppCenterController.getInstance().loadAllAppsFromServer(new WBViewCallBack(this) {
            @Override
            public void failure(final MXError error) {
                super.failure(error);
                loading.setVisibility(View.GONE);
            }

            @Override
            public void success(Object result) {
                super.success(result);
                if (result == null) {
                    loading.setVisibility(View.GONE);
                    return;
                }
                allAppInfo = (AllAppInfo) result;
                List<GroupApp> list = null;
                // The category preference defaults to true here. handleAppsForNoCategoryShowAll is
                // used only when categories are off and the show-all preference is on; every other
                // case uses handleGroupApps.
                if (PreferenceHelper.getBoolean(mContext, "mx_appcenter_category_show", true)) {
                    list = HandleAppCenterData.getInstance().handleGroupApps(AllAppsActivity.this, allAppInfo, columnNum);
                } else {
                    if (PreferenceHelper.getBoolean(mContext, "mx_appcenter_no_category_show_all", false)) {
                        list = HandleAppCenterData.getInstance().handleAppsForNoCategoryShowAll(AllAppsActivity.this, allAppInfo, columnNum);
                    } else {
                        list = HandleAppCenterData.getInstance().handleGroupApps(AllAppsActivity.this, allAppInfo, columnNum);
                    }
                }

                // The three edit lists are seeded before the empty check, so even an empty result
                // leaves them matching the server's added set.
                originalAddedApps = HandleAppCenterData.getInstance().getAddedApps(getContext(), allAppInfo);

                editAddedApps.clear();
                editAddedApps.addAll(originalAddedApps);

                editAddedAppOids.clear();
                editAddedAppOids.addAll(allAppInfo.getAddAppOids());

                unChangeAddedApps.clear();
                unChangeAddedApps.addAll(originalAddedApps);

                // With no groups the views are not touched, so they keep whatever they showed
                // before.
                if (list.isEmpty()) {
                    loading.setVisibility(View.GONE);
                    return;
                }

                // allAppList is the grid adapter's own list, so it is cleared and refilled in
                // place and not replaced.
                allAppList.clear();
                List<GroupApp> filterCategoryApps = filterCategoryByOid(list);
                allAppList.addAll(filterCategoryApps);

                // List mode builds its groups and children separately from allAppInfo; the grid
                // list built above is not used here.
                if (isListMode()) {
                    expandableListAdapter.setAddedOid(editAddedAppOids);
                    List<GroupApp> groupApps = HandleAppCenterData.getInstance().getGroupApps(AllAppsActivity.this, allAppInfo);
                    List<List<AppInfo>> childListApps = HandleAppCenterData.getInstance().getChildListApps(AllAppsActivity.this, allAppInfo, showCategoryId);
                    List<GroupApp> filterApp = new ArrayList<GroupApp>();

                    // keep only the groups matching the requested category
                    if (!TextUtils.isEmpty(showCategoryId)) {
                        for (GroupApp groupApp : groupApps) {
                            int oid = groupApp.getOid();
                            if (showCategoryId.equals(String.valueOf(oid))) {
                                filterApp.add(groupApp);
                            }
                        }
                    }

                    if (filterApp.size() > 0) {
                        groupApps.clear();
                        groupApps.addAll(filterApp);
                    }

                    // Drops each empty child list along with the group at the same index; the i--
                    // keeps the index on the entry that shifted into the removed slot. For
                    // example, children [[a], [], [b]] leave [[a], [b]] and keep groups 0 and 2.
                    if (childListApps != null) {
                        for (int i = 0; i < childListApps.size(); i++) {
                            List<AppInfo> infos = childListApps.get(i);
                            if (infos == null || infos.isEmpty()) {
                                groupApps.remove(i);
                                childListApps.remove(i);
                                i--;
                            }
                        }
                    }

                    // When the only group left is the "others" category, whose oid comes from a
                    // string resource, all child lists are merged into a single list for that one
                    // group.
                    if (groupApps != null && groupApps.size() == 1 && Integer.valueOf(context.getString(R.string.mx_app_category_others_app_oid)).equals(groupApps.get(0).getOid())) {
                        List<List<AppInfo>> packChildApps = new ArrayList<List<AppInfo>>();
                        if (childListApps != null && !childListApps.isEmpty()) {
                            List<AppInfo> appInfos = new ArrayList<AppInfo>();
                            for (int i = 0; i < childListApps.size(); i++) {
                                List<AppInfo> infos = childListApps.get(i);
                                if (infos != null && !infos.isEmpty()) {
                                    appInfos.addAll(infos);
                                }
                            }
                            packChildApps.add(appInfos);
                        }
                        expandableListAdapter.changeData(groupApps, packChildApps);
                    } else {
                        expandableListAdapter.changeData(groupApps, childListApps);
                    }

                    // Every group is expanded, and the group click listener keeps them open.
                    if (groupApps != null) {
                        for (int i = 0; i < groupApps.size(); i++) {
                            expandableListView.expandGroup(i);

                        }
                    }
                } else {
                    // Grid mode: the adapter learns the added oids, and the panel is built from
                    // the committed apps, filtered by category and reset to its first page.
                    allAppAdapter.setAddedOid(editAddedAppOids);
                    allAppAdapter.notifyDataSetChanged();
                    List<AppInfo> filterCategoryAddedApps = filterCategoryAppByOid(originalAddedApps);
                    prepareAddedAppPanel(filterCategoryAddedApps, true);
                }
                loading.setVisibility(View.GONE);
            }
        });
    }

    // handle category
    private List<GroupApp> filterCategoryByOid(List<GroupApp> list) {
        // Keeps groups whose category oid, as a string, equals showCategoryId. With no id the
        // input list itself is returned, not a copy.
        if (TextUtils.isEmpty(showCategoryId)) {
            return list;
        }

        List<GroupApp> filterApps = new ArrayList<GroupApp>();
        for (GroupApp app : list) {
            if (TextUtils.equals(showCategoryId, String.valueOf(app.getCategoryOid()))) {
                filterApps.add(app);
            }
        }
        return filterApps;
    }

    /**
     * With no id the input list itself is returned. For the "others" id it keeps apps that have no
     * categories; for any other id it keeps apps whose category list contains it. For example, id
     * "5" keeps an app in ["5", "7"] and drops one with no categories.
     */
    private List<AppInfo> filterCategoryAppByOid(List<AppInfo> list) {
        if (TextUtils.isEmpty(showCategoryId)) {
            return list;
        }

        List<AppInfo> filterApps = new ArrayList<AppInfo>();
        for (AppInfo appInfo : list) {
            List<String> categoryIds = appInfo.getCategories();
            if (TextUtils.equals(showCategoryId, getString(R.string.mx_app_category_others_app_oid))) {
                if (categoryIds == null || categoryIds.isEmpty()) {
                    filterApps.add(appInfo);
                }
            } else {
                if (categoryIds != null && !categoryIds.isEmpty() && categoryIds.contains(showCategoryId)) {
                    filterApps.add(appInfo);
                }
            }
        }
        return filterApps;
    }

    /**
     * Created in onCreate with the no-argument Handler constructor, so messages run on that
     * thread's looper; it changes the working lists and rebuilds the panel. Only the grid adapter
     * is refreshed here.
     */
    class AllAppsHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case ALL_APPS_ADD: {
                    AppInfo appInfo = (AppInfo) msg.obj;
                    // "Y" marks the app as common-use on the same object the adapters hold.
                    appInfo.setCommonUse("Y");
                    editAddedApps.add(0, appInfo);
                    // A new app goes to the front, so the panel is reset to its first page, where
                    // the app now appears.
                    prepareAddedAppPanel(filterCategoryAppByOid(editAddedApps), true);
                    editAddedAppOids.add(String.valueOf(appInfo.getOid()));
                    allAppAdapter.notifyDataSetChanged();
                }
                break;
                case ALLED_APPS_DELETE: {
                    AppInfo appInfo = (AppInfo) msg.obj;
                    // "N" clears the mark. A delete finds entries by app id, because the message
                    // object need not be the same instance as the one in the lists.
                    appInfo.setCommonUse("N");
                    AppInfo removedApp = queryAppInfoByAppId(editAddedApps, appInfo.getApp_id());
                    editAddedApps.remove(removedApp);
                    AppInfo unChangeRemovedApp = queryAppInfoByAppId(unChangeAddedApps, appInfo.getApp_id());
                    if (unChangeRemovedApp != null) {
                        unChangeAddedApps.remove(unChangeRemovedApp);
                    }
                    // The rebuild keeps pageCount, so the user stays on the page they deleted
                    // from.
                    prepareAddedAppPanel(filterCategoryAppByOid(editAddedApps), false);
                    editAddedAppOids.remove(String.valueOf(appInfo.getOid()));
                    allAppAdapter.notifyDataSetChanged();
                }
                break;
            }
        }

    }

    /**
     * Returns the first entry whose app id equals appId, or null. TextUtils.equals treats two
     * nulls as equal, so a null appId matches an entry with a null id.
     */
    private AppInfo queryAppInfoByAppId(List<AppInfo> appList, String appId) {
        for (AppInfo appInfo : appList) {
            String targetId = appId;
            String appInfoId = appInfo.getApp_id();
            if (TextUtils.equals(targetId, appInfoId)) {
                return appInfo;
            }
        }
        return null;
    }

    /**
     * Like queryAppInfoByAppId, but matches the oid converted to a string, so the id "12" matches
     * oid 12.
     */
    private AppInfo queryAppInfoByOId(List<AppInfo> appList, String oId) {
        for (AppInfo appInfo : appList) {
            String targetId = oId;
            String appInfoId = String.valueOf(appInfo.getOid());
            if (TextUtils.equals(targetId, appInfoId)) {
                return appInfo;
            }
        }
        return null;
    }

    /**
     * The layout mode is decided by the app-centre manager, not stored here, and is asked again at
     * each use.
     */
    private boolean isListMode() {
        return MXUIEngine.getInstance().getAppCenterManager().isListMode(this);
    }

    /**
     * Rebuilds the paged panel of added apps. The parameter hides the field of the same name, so
     * any filtered list can be shown. Apps are cut into pages of two rows: with 4 columns, 11 apps
     * give pages of 8 and 3, and addPlaceHolder pads the second to 8. An empty list gives one page
     * of placeholders. Each page is a NoScrollGridView whose adapter is given the handler.
     */
    private void prepareAddedAppPanel(final List<AppInfo> editAddedApps, boolean resetToFirstPage) {
        List<List<AppInfo>> editAddedPanelApps = new ArrayList<List<AppInfo>>();
        List<List<AppInfo>> packPanelApps = new ArrayList<List<AppInfo>>();

        List<AppInfo> tempPanelApps = null;
        int tempPanelAppSize = 0;
        for (int i = 0; i < editAddedApps.size(); i++) {

            if (tempPanelAppSize == 0) {
                tempPanelApps = new ArrayList<AppInfo>();
            }
            // The null check only guards the first pass; tempPanelApps is always set when the
            // count is 0.
            if (tempPanelApps != null && tempPanelAppSize < columnNum * 2) {
                tempPanelApps.add(editAddedApps.get(i));
                ++tempPanelAppSize;
            }
            //满两行 || 已到最后一个
            if (tempPanelAppSize == columnNum * 2 || (i == (editAddedApps.size() - 1) && !tempPanelApps.isEmpty())) {
                editAddedPanelApps.add(tempPanelApps);
                tempPanelAppSize = 0;
            }
        }
        //不足两行的页用占位空对象补齐
        if (!editAddedPanelApps.isEmpty()) {
            for (List<AppInfo> list : editAddedPanelApps) {
                list = HandleAppCenterData.getInstance().addPlaceHolder(list, this, columnNum * 2);
                packPanelApps.add(list);
            }
        } else {
            //初始化空应用信息
            List<AppInfo> tmpEmptyApps = new ArrayList<AppInfo>();
            // Placeholders fill the empty page so it still has its full two-row height.
            for (int i = 0; i < columnNum * 2; i++) {
                AppInfo tmpEmptyApp = new AppInfo();
                tmpEmptyApp.setPlaceHolder(true);
                tmpEmptyApps.add(tmpEmptyApp);
            }
            packPanelApps.add(tmpEmptyApps);
        }

        final List<View> addedAppViewPagers = new ArrayList<View>();
        for (int i = 0; i < packPanelApps.size(); i++) {
            final GridView packAddedAppGridView = new NoScrollGridView(AllAppsActivity.this);
            final AddedAppPanelAdapter addedAppPanelAdapter = new AddedAppPanelAdapter(AllAppsActivity.this, packPanelApps.get(i));
            addedAppPanelAdapter.setEditHandler(allAppsHandler);
            packAddedAppGridView.setAdapter(addedAppPanelAdapter);
            packAddedAppGridView.setNumColumns(columnNum);
            packAddedAppGridView.setBackgroundColor(Color.TRANSPARENT);
            packAddedAppGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
            packAddedAppGridView.setCacheColorHint(0);
            packAddedAppGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
            // WindowManager.LayoutParams is a ViewGroup.LayoutParams subclass, so it serves as the
            // grid's width and height here.
            packAddedAppGridView.setLayoutParams(new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT));
            packAddedAppGridView.setGravity(Gravity.CENTER);
            addedAppViewPagers.add(packAddedAppGridView);
        }

        final List<ImageView> dots = new ArrayList<ImageView>();
        addedAppPanelDot.removeAllViews();
        // Dots are drawn only when there is more than one page. Margins and size are raw pixels,
        // since integer LayoutParams values are pixels.
        if (addedAppViewPagers.size() > 1) {
            for (int i = 0; i < addedAppViewPagers.size(); i++) {
                ImageView iv = new ImageView(this);
                iv.setBackgroundResource(R.drawable.mx_added_app_panel_dot_normal);
                LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                ll.leftMargin = 10;
                ll.rightMargin = 10;
                ll.width = 14;
                ll.height = 14;
                addedAppPanelDot.addView(iv, ll);
                MXCacheManager.getInstance().getCurrentUser();
                String currentThemeColor = MXThemeSkinPreferenceUtil.getCurrentThemeColor(this);

                // With reset, only the first dot is selected; otherwise the dot at the stored
                // pageCount is selected. The selected dot's GradientDrawable is tinted with the
                // current theme colour, so that drawable must be a GradientDrawable or the cast
                // fails.
                if (resetToFirstPage) {
                    pageCount = 0;
                    if (i == 0) {
                        iv.setBackgroundResource(R.drawable.mx_added_app_panel_dot_select);
                        GradientDrawable myGrad = (GradientDrawable) iv.getBackground();
                        myGrad.setColor(Color.parseColor(currentThemeColor));
                    }
                } else {
                    if (i == pageCount) {
                        iv.setBackgroundResource(R.drawable.mx_added_app_panel_dot_select);
                        GradientDrawable myGrad = (GradientDrawable) iv.getBackground();
                        myGrad.setColor(Color.parseColor(currentThemeColor));
                    }
                }
                dots.add(iv);
            }
        }

        // A new adapter over the page views replaces the old one on every rebuild; the pager is
        // then moved to the first page or back to pageCount.
        ConversationSmileyViewPagerAdapter adapter = new ConversationSmileyViewPagerAdapter(addedAppViewPagers);
        addedAppPanelFlipper.setAdapter(adapter);
        if (resetToFirstPage) {
            pageCount = 0;
            addedAppPanelFlipper.setCurrentItem(0);
        } else {
            addedAppPanelFlipper.setCurrentItem(pageCount);
        }

        // A fresh listener is set on each rebuild and holds only this build's dots. It updates
        // pageCount and swaps the backgrounds, but does not reapply the theme tint.
        addedAppPanelFlipper.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int page) {
                pageCount = page;
                for (int i = 0; i < dots.size(); i++) {
                    if (page == i) {
                        dots.get(i).setBackgroundResource(R.drawable.mx_added_app_panel_dot_select);
                    } else {
                        dots.get(i).setBackgroundResource(R.drawable.mx_added_app_panel_dot_normal);
                    }
                }
            }

        });
    }

    /**
     * Turns dp into pixels; adding 0.5 before the cast rounds to the nearest pixel. For example,
     * 50 dp at density 2.75 is 137.5 + 0.5 = 138 px.
     */
    private static int dipToPx(Context context, float dip) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dip * scale + 0.5f);
    }


    /**
     * Saves the working set: builds the request string and the list of entries to store, sends
     * AddApp for the current identity, and on success updates the committed state, the local
     * category orders and the common-use records, then leaves edit mode.
     */
    private void editComplete() {
        if (saving) return;
        saving = true;
        loading.setVisibility(View.VISIBLE);
        // The working lists are copied before the request is sent and become the committed ones
        // only in success. If the request fails, editing stays on, because the flag only flips in
        // success.
        final List<AppInfo> committedApps = new ArrayList<AppInfo>(editAddedApps);
        // The oids are copied now, so that changes made while the request is in flight do not leak
        // into what is committed.
        final List<String> allAddedOids = new ArrayList<String>();
        allAddedOids.addAll(editAddedAppOids);
        // The request string lists each app id followed by that app's category ids, each with a
        // trailing comma. For example, app "a" in categories "5" and "7" gives "a,5,7,". diffApps
        // gets the app plus the category entry looked up for each category id; ids that match no
        // category add no entry.
        StringBuilder addAppIds = new StringBuilder();
        final List<AppInfo> diffApps = new ArrayList<AppInfo>();
        for (AppInfo appInfo : committedApps) {
            addAppIds.append(appInfo.getApp_id()).append(",");
            diffApps.add(appInfo);
            if (appInfo.getCategories() != null && !appInfo.getCategories().isEmpty()) {
                for (String categoryId : appInfo.getCategories()) {
                    addAppIds.append(categoryId).append(",");
                    AppInfo category = queryAppInfoByOId(allAppInfo.getAllCategoryList(), categoryId);
                    if (category != null) {
                        diffApps.add(category);
                    }
                }
            }
        }

        AppCenterService appCenterService = new AppCenterService();
        UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();
        // With no user or identity the save is dropped before sending, the saving flag and spinner
        // are reset, and edit mode stays on.
        if (currentUser == null || currentUser.getCurrentIdentity() == null) {
            saving = false;
            loading.setVisibility(View.GONE);
            return;
        }
        final int userId = currentUser.getCurrentIdentity().getId();
        final String addAppIdsStr = addAppIds.toString();
        MXLog.log("apps", "AllAppsActivity AddApp app_id: " + addAppIdsStr);
        appCenterService.AddApp(addAppIdsStr, userId, true, new WBViewCallBack(AllAppsActivity.this) {
            @Override
            public void failure(MXError error) {
                // On failure only the saving flag and spinner are reset; all lists stay as they
                // were, so Done can be pressed again.
                super.failure(error);
                saving = false;
                loading.setVisibility(View.GONE);
            }

            @Override
            public void success(Object obj) {
                super.success(obj);
                // The committed set and the committed oids now match the copies taken before the
                // request.
                originalAddedApps.clear();
                originalAddedApps.addAll(committedApps);
                allAppInfo.setAddAppOids(allAddedOids);
                // Each entry in diffApps removes the first local entry with the same non-empty app
                // id from entities, so entities ends up holding the local apps that are not in the
                // new set. Every entry in diffApps goes into storeEntities.
                List<AppInfo> entities = AppCenterController.getInstance().loadAppList(mContext, userId);
                List<AppInfo> storeEntities = new ArrayList<AppInfo>();
                for (AppInfo info : diffApps) {
                    String app_id = info.getApp_id();
                    if (entities != null && !entities.isEmpty()) {
                        for (AppInfo appInfo : entities) {
                            if (appInfo.getApp_id() != null && !"".equals(appInfo.getApp_id()) && appInfo.getApp_id().equals(app_id)) {
                                entities.remove(appInfo);
                                break;
                            }
                        }
                    }
                    storeEntities.add(info);
                }

                // Category orders are changed only when the category preference, default false
                // here, is on and the server's display order is not forced.
                if (PreferenceHelper.getBoolean(mContext, "mx_appcenter_category_show", false) &&
                        !PreferenceHelper.getBoolean(mContext, "mx_appcenter_display_order_by_server_forever", false)) {
                    List<AppInfo> inconformityApps = new ArrayList<AppInfo>();
                    // Runs backwards over the result, so inconformityApps holds the entries
                    // missing from the baseline (apps added during this edit) in reverse order.
                    for (int i = storeEntities.size() - 1; i >= 0; i--) {
                        AppInfo appInfo = storeEntities.get(i);
                        if (appInfo != null && queryAppInfoByAppId(unChangeAddedApps, appInfo.getApp_id()) == null) {
                            inconformityApps.add(appInfo);
                        }
                    }
                    // For each category entry in the new set, its stored app list keeps the ids
                    // still in the baseline, in their old order, and gains the oids of newly added
                    // apps that list this category. For example, adding X and then Y, both in
                    // category C, appends X's oid and then Y's, because the working set is newest
                    // first and the walk above is reversed.
                    for (AppInfo appInfo : storeEntities) {
                        if (appInfo.getType() == 0) {
                            AppInfo categoryInfo = ChatDatabase.getInstance(context).queryAppInfo(userId, String.valueOf(appInfo.getOid()));
                            List<String> unChangeApps = categoryInfo.getApps();
                            if (unChangeApps != null && !unChangeApps.isEmpty()) {
                                List<String> inconformityIds = new ArrayList<String>();
                                for (String unChangeAppId : unChangeApps) {
                                    if (queryAppInfoByOId(unChangeAddedApps, unChangeAppId) == null) {
                                        inconformityIds.add(String.valueOf(unChangeAppId));
                                    }
                                }
                                unChangeApps.removeAll(inconformityIds);
                                for (AppInfo inconformityApp : inconformityApps) {
                                    List<String> categories = inconformityApp.getCategories();
                                    if (categories != null && !categories.isEmpty()
                                            && categories.contains(String.valueOf(appInfo.getOid()))) {
                                        unChangeApps.add(String.valueOf(inconformityApp.getOid()));
                                    }
                                }
                                appInfo.setApps(unChangeApps);

                                // The new order is written both to the entry in memory and to the
                                // database, keyed by the category entry's app id.
                                ChatDatabase.getInstance(mContext).updateCategoryApps(appInfo.getApp_id(), unChangeApps, userId);
                            }
                        }
                    }
                }

                if (!storeEntities.isEmpty()) {
                    // Runs before the baseline is replaced, so it receives the pre-save baseline
                    // next to the new set.
                    AppCenterController.getInstance().addAppsCommonUse(mContext, storeEntities, unChangeAddedApps);
                }

                // The local entries not in the new set are saved back only when something was
                // stored.
                if (entities != null && !storeEntities.isEmpty()) {
                    ChatDatabase.getInstance(mContext).saveAppInfos(entities);
                }

                // The saved set, category entries included, becomes the baseline for the next
                // edit.
                unChangeAddedApps.clear();
                unChangeAddedApps.addAll(storeEntities);

                saving = false;
                loading.setVisibility(View.GONE);
                // Editing was true, so this leaves edit mode. Both adapters are refreshed, since
                // either one may be showing; the panel is hidden, not rebuilt.
                editing = !editing;
                initHeader();
                // hide edit ui
                hideEditUI();
                allAppAdapter.setEditing(editing);
                allAppAdapter.notifyDataSetChanged();
                WBSysUtils.toast(AllAppsActivity.this, R.string.mx_all_app_edit_complete, Toast.LENGTH_SHORT);

                expandableListAdapter.setEditing(editing);
                expandableListAdapter.notifyDataSetChanged();

                // Told once the server holds the change, so the app centre reloads it.
                Intent intent = new Intent();
                intent.setAction("com.welbefen.action.APPCENTER_COMMON_APPS_FINISH_EDITING");
                sendBroadcast(intent);
            }
        });
    }

    /**
     * Launches or updates an app through the launch-helper singleton. It returns early for a null
     * view, for an app the helper is already loading and for progress text containing a percent
     * sign. The clicked item's mark views, the spinner and the grid adapter are handed to the
     * singleton before launch, so the latest call's views are the ones it updates.
     */
    private void appInstallOrUpdate(AppInfo entity, View view, boolean checkUpdate, boolean launch) {
        if (view == null)
            return;
        if (AppcenterLaunchHelper.getInstance().loadingAppContain(entity.getApp_id())) {
            return;
        }
        String progressText = entity.getProgressText();
        if (!TextUtils.isEmpty(progressText) && progressText.contains("%")) {
            return;
        }
        loading.setVisibility(View.VISIBLE);
        ImageView newMark = (ImageView) view.findViewById(R.id.app_new_flag);
        ImageView needInstallMark = (ImageView) view.findViewById(R.id.app_need_install_flag);
        AppcenterLaunchHelper.getInstance().setAppNeedInstallMarkView(needInstallMark);
        AppcenterLaunchHelper.getInstance().setAppNewMarkView(newMark);
        AppcenterLaunchHelper.getInstance().setLoadingView(loading);
        AppcenterLaunchHelper.getInstance().setAdapter(allAppAdapter);
        AppcenterLaunchHelper.getInstance().launch(this, entity, checkUpdate, launch);
    }
}
