/*
 * Shows the full app catalog as a sectioned grid with category tabs, and lets the user choose and
 * reorder a limited set of common-use apps. requestAllApps loads the catalog, builds the category
 * list plus a synthesized catch-all category, and passes it to switchOneLevelCategory, which
 * builds both the tab bar and the flattened grid list from the same copy. Tabs and grid follow
 * each other: selecting a tab smooth-scrolls the grid, and scrolling the grid selects the tab of
 * the first visible entry, with tabSelectTargetPosition and syncingTabFromScroll keeping the two
 * from triggering each other. In edit mode, grid items and the edit strip post messages to
 * EventHandler, which adds apps to editAppList or removes them; confirming sends that list to the
 * server, saves it locally and closes the screen.
 */
package com.welbefen.kit.ui.appcenter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.appstore.AllAppInfo;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.internal.core.service.AppCenterService;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.ui.appcenter.handler.HandleAppCenterData;
import com.welbefen.kit.ui.appcenter.internal.AppCenterController;
import com.welbefen.kit.ui.widget.skin.MXThemeSkinPreferenceUtil;
import com.welbefen.kit.utils.logutils.MXLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import unnamed.ActionSheetDialog;
import unnamed.ChatDatabase;
import unnamed.ImageUtil;

public class MXAllWorkBenchActivity extends BaseActivity {

    /**
     * Message codes handled by EventHandler; for each of them the handler reads msg.obj as the
     * AppInfo the message is about.
     */
    public final static int ALL_APPS_ADD = 201;
    public final static int ALLED_APPS_DELETE = 202;
    public final static int SCRLL_CATEGORY = 301;
    /**
     * Column count shared by the main grid, the edit grid and the category sheet; entries that
     * must fill a row return this as their span size.
     */
    public static final int MOVABLE_COUNT = 4;
    /**
     * Replaced in onCreate by the configured subscription limit, and a configured 0 becomes
     * Integer.MAX_VALUE.
     */
    private int MAX_APP_COUNT = 7;
    /**
     * Static values shared beyond this instance; creatBigPlaceHolderHeight recomputes
     * bigPlaceViewHeight from the measured grid, and lastNum is how many item-row heights that
     * calculation subtracts.
     */
    public static int lastNum = 1;
    public static int bigPlaceViewHeight;
    /**
     * Top-level categories that have at least one visible app, followed by the synthesized
     * catch-all category; rebuilt on each successful load.
     */
    private final List<AppInfo> headerCateList = new ArrayList<>();
    /**
     * Copy of headerCateList used as the tab source, so tab index, category-sheet index and index
     * in this list all name the same category.
     */
    private final List<AppInfo> currentTabCateApps = new ArrayList<>();
    /**
     * Common-use apps read from the database for the current organization, with hidden apps
     * filtered out and a local sort applied; it feeds the icon strip and is the starting content
     * of editAppList.
     */
    private final List<AppInfo> commonUseAppList = new ArrayList<>();
    /**
     * Backing list of the main grid, also read directly by the span lookup and the scroll
     * listener, so it is cleared and refilled in place rather than replaced.
     */
    private final List<AppInfo> allAppsListData = new ArrayList<>();
    private ImageButton leftBtn;
    private TextView titleNameView;
    private ImageButton searchBtn;
    private Button cancelBtn;
    private Button confirmBtn;
    private ProgressBar loading;
    private EventHandler eventHandler;
    private AppInfo currentOneLevelCategory;
    private AllAppInfo allAppInfo;
    /**
     * editing decides the header buttons, the common-use area and the grid adapter's mode;
     * hadUpdate marks unsaved changes to editAppList so that back asks before discarding them.
     */
    private boolean editing = false;
    private boolean hadUpdate = false;
    private int screenWidth = 0;
    private TabLayout tabLayout;
    private LinearLayout commonAppLayout;
    private RecyclerView recyclerView;
    private MXAllBenchRecycleAdapter adapter;
    private GridLayoutManager gridLayoutManager;
    private RelativeLayout tabParentLayout;
    private ImageButton benchTabMenu;
    private ActionSheetDialog bottomDialog;
    private LinearLayout editBtn;
    private int editSpace = 10;
    private RecyclerView editAppsRecycleView;
    private LinearLayout editPartLayout;
    private MXAllAppsEditAdapter editCommonUserAppAdapter;
    private RelativeLayout commonAppParentLayout;
    private View commonUseDivider;
    private volatile boolean isQuickScroll = false;
    /**
     * True only while onScrolled selects a tab itself, so onTabSelected restyles the tab without
     * starting a scroll back toward it.
     */
    private boolean syncingTabFromScroll = false;
    /**
     * Adapter position a tab-triggered smooth scroll is heading for, or -1 when none is running.
     */
    private volatile int tabSelectTargetPosition = -1;

    /**
     * Runs once after the next layout pass to size the large placeholder entry. It finds positions
     * of view types 0 and 1, measures those rows, and sets bigPlaceViewHeight = grid height −
     * lastNum × type-1 row height − type-0 row height; for example 1600 − 1 × 200 − 100 = 1300 px.
     */
    private void creatBigPlaceHolderHeight() {
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener unregisters itself first, so it fires only once per call even
                // though layout passes repeat.
                recyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this); //移除监听

                int totalHeight = recyclerView.getHeight();
                int gridLayoutPlaceHodlerPosition = -1;
                int summaryPlaceHoldPosition = -1;
                // The scan stops as soon as both types have been seen; each index holds the latest
                // match at that moment and stays -1 if its type never occurs.
                for (int i = 0; i < adapter.getItemCount(); i++) {
                    int type = adapter.getItemViewType(i);
                    if (type == 0) {
                        summaryPlaceHoldPosition = i;
                    } else if (type == 1) {
                        gridLayoutPlaceHodlerPosition = i;
                    }
                    if (gridLayoutPlaceHodlerPosition != -1 && summaryPlaceHoldPosition != -1) {
                        break;
                    }
                }

                // Holders exist only for rows currently laid out; for an off-screen row or an
                // index of -1 the lookup returns null and the height is left as it was.
                RecyclerView.ViewHolder placeHolderHod = recyclerView.findViewHolderForAdapterPosition(gridLayoutPlaceHodlerPosition);
                RecyclerView.ViewHolder summaryHoldHod = recyclerView.findViewHolderForAdapterPosition(summaryPlaceHoldPosition);

                if (placeHolderHod != null && summaryHoldHod != null) {
                    int oneHeight = placeHolderHod.itemView.getHeight();
                    int twoHeight = summaryHoldHod.itemView.getHeight();
                    bigPlaceViewHeight = totalHeight - lastNum * oneHeight - twoHeight;
                    // Every item is rebound after the static height changes.
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Saves the edit list as the user's common apps: it collects real app ids in list order, sends
     * them in one AddApp call for the current organization, and on success writes the same apps
     * and order locally, leaves edit mode and closes the screen. Without a current user and
     * identity it does nothing, and on failure edit mode stays open with its changes kept.
     */
    private void editComplete() {
        UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
        if (userAccount != null && userAccount.getCurrentIdentity() != null) {
            final int orgId = userAccount.getCurrentIdentity().getId();
            loading.setVisibility(View.VISIBLE);
            StringBuilder sb = new StringBuilder();
            final List<AppInfo> subscribeApps = new ArrayList<>();
            for (int i = 0; i < editAppList.size(); i++) {
                AppInfo app = editAppList.get(i);
                // Null and placeholder slots are not apps; skipping them keeps both the id string
                // and the locally saved order limited to real selections.
                if (app == null || app.isPlaceHolder()) continue;
                // Each id is followed by a comma, so apps 12 and 34 produce "12,34," with a
                // trailing comma.
                sb.append(app.getApp_id()).append(",");//app_id
                subscribeApps.add(app);
            }

            AppCenterService service = new AppCenterService();
            String app_ids = sb.toString();
            MXLog.log("apps", "MXAllWorkBenchActivity AddApp app_id: " + app_ids);
            service.AddApp(app_ids, orgId, true, new WBViewCallBack(this) {

                @Override
                public void failure(MXError error) {
                    super.failure(error);
                    loading.setVisibility(View.GONE);
                }

                @Override
                public void success(Object arg0) {
                    super.success(arg0);
                    loading.setVisibility(View.GONE);
                    //同步本地app store
                    HandleAppCenterData.getInstance().syncLocalSubscribeApp(getContext(), orgId, subscribeApps);
                    //同步常用排序
                    HandleAppCenterData.getInstance().saveLocalSort(context, subscribeApps);
                    //刷新上方常用应用列表
                    editing = false;
                    // editing is already false here, and each refresh reads it, so the header, the
                    // common-use area and the grid all switch back to browse mode.
                    refreshHeader();
                    refreshCommonUseLayout();
                    refreshAllApp();
                    // Cleared so the saved edits no longer count as pending.
                    hadUpdate = false;
                    finish();
                }
            });
        }
    }

    /**
     * Counts real apps in editAppList and ignores placeholder slots; the add and delete paths
     * compare this count with MAX_APP_COUNT.
     */
    private int getValidNum() {
        int count = 0;
        for (AppInfo appInfo : editAppList) {
            if (!appInfo.isPlaceHolder()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Working copy of the common-use list during editing, ending with one placeholder slot while
     * below MAX_APP_COUNT. The same list object is given to the edit adapter and the drag
     * callback, so it is only cleared and refilled, never reassigned.
     */
    List<AppInfo> editAppList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_all_work_bench_activity);
        eventHandler = new EventHandler(this);
        // Passed to the edit-grid adapter when edit mode starts.
        screenWidth = WindowUtils.getScreenWidth(this);
        // set up header
        leftBtn = findViewById(R.id.title_left_button);
        titleNameView = findViewById(R.id.title_name);
        titleNameView.setText(R.string.mx_to_be_add_apps);
        searchBtn = findViewById(R.id.mx_search_btn);
        cancelBtn = findViewById(R.id.btn_mx_system_title_cancel);
        confirmBtn = findViewById(R.id.finish_edit_btn);
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editComplete();
            }
        });
        searchBtn.setVisibility(View.VISIBLE);
        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MXAllWorkBenchActivity.this, AppSearchActivity.class);
                startActivity(intent);
            }
        });

        commonAppLayout = findViewById(R.id.mx_all_bench_common_app_layout);
        tabLayout = findViewById(R.id.mx_all_bench_tablayout);
        recyclerView = findViewById(R.id.mx_all_bench_recycle_view);
        loading = findViewById(R.id.mx_loading);
        tabParentLayout = findViewById(R.id.mx_all_bench_tab_parent);
        benchTabMenu = findViewById(R.id.mx_bench_tab_menu);
        editBtn = findViewById(R.id.mx_all_bench_edit_layout);
        commonUseDivider = findViewById(R.id.mx_all_bench_common_use_divider);
        editPartLayout = findViewById(R.id.mx_all_bench_app_added_edit_layout);
        commonAppParentLayout = findViewById(R.id.mx_common_app_layout);

        TextView commonAppText = findViewById(R.id.mx_all_bench_common_app_text);
        commonAppText.setText(R.string.mx_all_bench_common_app_title);

        // Grid of MOVABLE_COUNT columns in which category entries and special rows span every
        // column and each app takes one cell.
        gridLayoutManager = new GridLayoutManager(this, MOVABLE_COUNT);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // With no data, every position fills the row.
                if (allAppsListData.size() == 0) return MOVABLE_COUNT;
                // A position equal to the data size, one past the last data item, fills the row
                // and has no AppInfo to read.
                if (position + 1 == allAppsListData.size() + 1) return MOVABLE_COUNT;
                AppInfo appInfo = allAppsListData.get(position);
                if (appInfo.isBigPlaceHolder()) {
                    return MOVABLE_COUNT;
                } else if (appInfo.isPlaceHolder()) {
                    return 1;
                } else if (appInfo.isNoDataPlaceHolder()) {
                    return 1;
                }
                // A top-level category entry (type 0, depth 0) fills the row; the catch-all
                // category built in requestAllApps uses these same values.
                if (appInfo.getType() == 0 && appInfo.getDepth() == 0) {
                    return MOVABLE_COUNT;
                }
                return 1;
            }
        });

        RecyclerView.ItemDecoration spaceItemDecoration = new SpaceItemDecoration(MOVABLE_COUNT, WindowUtils.dip2px(this, 0));
        recyclerView.addItemDecoration(spaceItemDecoration);
        // The adapter gets eventHandler before the catalog request starts, because the request's
        // success callback calls adapter.setAllAppInfo.
        adapter = new MXAllBenchRecycleAdapter(MXAllWorkBenchActivity.this, allAppsListData, false);
        adapter.setmHandler(eventHandler);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.addOnScrollListener(onScrollListener);
        recyclerView.setAdapter(adapter);
        int max_app_count_config = MXUIEngine.getInstance().getAppCenterManager().getSubscribeAppMaxNum();
        MAX_APP_COUNT = max_app_count_config;
        MAX_APP_COUNT = MAX_APP_COUNT == 0 ? Integer.MAX_VALUE : MAX_APP_COUNT;//如果0则表示不限制
        // The header is set for browse mode before the catalog loads; the tabs, the grid and the
        // common-use strip are built only in the request's success callback.
        refreshHeader();
        requestAllApps();
        benchTabMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showBottomDialog();
            }
        });
        // Entering edit mode refreshes the same three areas, in the same order, as leaving it;
        // refreshCommonUseLayout is the step that copies the common apps into editAppList.
        editBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editing = true;
                refreshHeader();
                refreshCommonUseLayout();
                refreshAllApp();
            }
        });
    }

    /**
     * Created in onCreate, so it runs on the main thread's Looper, and it holds the activity
     * weakly so that queued messages do not keep a closed screen alive.
     */
    static class EventHandler extends Handler {

        WeakReference<MXAllWorkBenchActivity> activityRef;

        EventHandler(MXAllWorkBenchActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            MXAllWorkBenchActivity activity = activityRef.get();
            // Messages that arrive after the screen is finishing or destroyed are dropped.
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) return;
            if (msg.what == ALL_APPS_ADD) {
                int num = activity.getValidNum();
                // At the limit the add is refused, with a toast that names the limit.
                if (num >= activity.MAX_APP_COUNT) {
                    WBSysUtils.toast(activity, activity.getResources().getString(R.string.mx_all_bench_edit_add_app_max_tip, activity.MAX_APP_COUNT), Toast.LENGTH_SHORT);
                    return;
                }
                AppInfo current = (AppInfo) msg.obj;
                // Marks the AppInfo from the message itself as a common-use choice.
                current.setCommonUse("Y");
                // While below the limit, editAppList ends with a placeholder. Filling the last
                // free slot replaces that placeholder; otherwise the app is inserted just before
                // it. With a limit of 7, six apps plus the placeholder become seven apps and no
                // placeholder, while three apps plus the placeholder become four apps plus the
                // placeholder.
                if (num == activity.MAX_APP_COUNT - 1) {
                    activity.editAppList.remove(activity.editAppList.size() - 1);
                    activity.editAppList.add(current);
                } else {
                    activity.editAppList.add(activity.editAppList.size() - 1, current);
                }
                if (activity.editCommonUserAppAdapter != null)
                    activity.editCommonUserAppAdapter.notifyDataSetChanged();
                if (activity.adapter != null) {
                    // The main grid is handed the updated edit list and redrawn, so both views
                    // work from one set of choices.
                    activity.adapter.setCommonUseApps(activity.editAppList);
                    activity.adapter.notifyDataSetChanged();
                }
                activity.hadUpdate = true;
                activity.refreshEditAppLayout();
            } else if (msg.what == ALLED_APPS_DELETE) {
                AppInfo current = (AppInfo) msg.obj;
                // The entry is matched by app id, not by object identity.
                AppInfo localAppInfo = HandleAppCenterData.getInstance().getAppInfoByAppId(current.getApp_id(), activity.editAppList);
                if (localAppInfo != null) {
                    // A full list has no placeholder, so one is appended before the app is
                    // removed. With a limit of 7, seven apps become six apps plus the trailing
                    // placeholder that the add path inserts in front of.
                    if (activity.getValidNum() == activity.MAX_APP_COUNT) {
                        activity.supplementPlace(activity.editAppList);
                    }
                    activity.editAppList.remove(localAppInfo);
                }
                if (activity.editCommonUserAppAdapter != null)
                    activity.editCommonUserAppAdapter.notifyDataSetChanged();
                if (activity.adapter != null) {
                    activity.adapter.setCommonUseApps(activity.editAppList);
                    activity.adapter.notifyDataSetChanged();
                }
                activity.hadUpdate = true;
                activity.refreshEditAppLayout();
            } else if (msg.what == SCRLL_CATEGORY) {
                AppInfo current = (AppInfo) msg.obj;
                // Finds the chosen category among the tabs; an id that is not found falls back to
                // tab 0.
                int selectIndex = 0;
                for (int i = 0; i < activity.currentTabCateApps.size(); i++) {
                    AppInfo processed = activity.currentTabCateApps.get(i);
                    if (TextUtils.equals(processed.getApp_id(), current.getApp_id())) {
                        selectIndex = i;
                        break;
                    }
                }
                // onTabSelect does nothing when tab 0 is already selected, so for index 0 the grid
                // is scrolled to the top directly.
                if (selectIndex == 0) {
                    activity.recyclerView.smoothScrollToPosition(0);
                }
                activity.onTabSelect(selectIndex);
                // The category sheet closes once a category has been chosen.
                if (activity.bottomDialog != null) {
                    if (activity.bottomDialog.isShowing()) {
                        activity.bottomDialog.dismiss();
                    }
                }
            }
        }
    }

    /**
     * Shows the collapsible common-use strip and fills it with icons once its width is known. The
     * icon size leaves room for MOVABLE_COUNT + 3 = 7 icons and MOVABLE_COUNT + 2 = 6 gaps: with a
     * width of 1080 and a gap of 12, each icon is (1080 − 72) / 7 = 144 px square. Without a
     * current user and identity the strip stays empty.
     */
    private void initCommonAppLayout() {
        commonAppLayout.setVisibility(View.VISIBLE);
        commonUseDivider.setVisibility(View.VISIBLE);
        commonAppParentLayout.setVisibility(View.VISIBLE);
        ((AppBarLayout.LayoutParams) commonAppParentLayout.getLayoutParams()).setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL);
        ((AppBarLayout.LayoutParams) commonUseDivider.getLayoutParams()).setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL);
        // Clearing first keeps repeated calls from stacking a second set of icons.
        commonAppLayout.removeAllViews();
        final int margin = 0;
        // The measured width is only valid after layout, so sizing and filling wait for the next
        // global layout and run once.
        commonAppLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                commonAppLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this); //移除监听
                float width = (float) commonAppLayout.getMeasuredWidth() - margin;
                float dividerSize = getResources().getDimension(R.dimen.mx_all_app_often_feature_divider_size);
                float realWidth = width - (dividerSize * (MOVABLE_COUNT + 2));
                int itemwidth = (int) (realWidth / (MOVABLE_COUNT + 3));
                UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();
                if (currentUser != null
                        && currentUser.getCurrentIdentity() != null) {
                    int orgId = currentUser.getCurrentIdentity().getId();
                    // The list is reloaded from the database on every call, so any unsaved
                    // edit-mode changes are replaced by the stored state.
                    commonUseAppList.clear();
                    List<AppInfo> commonAppList = ChatDatabase.getInstance(MXAllWorkBenchActivity.this).queryCommonApps(orgId);
                    if (commonAppList != null) {
                        HandleAppCenterData.getInstance().filterHideApps(MXAllWorkBenchActivity.this, orgId, commonAppList)
                                .sortAppListFromLocal(MXAllWorkBenchActivity.this, orgId, commonAppList, 0);
                        commonUseAppList.addAll(commonAppList);
                    }
                    // Up to 7 apps fill the seven slots. With more than 7, only the first 6 are
                    // drawn and the seventh slot shows a "more" icon; for example, 9 apps give
                    // icons for indices 0 to 5 plus the "more" icon.
                    boolean placeMoreHolder = false;
                    if (commonUseAppList.size() > 7) {
                        placeMoreHolder = true;
                    }
                    for (int i = 0; i < commonUseAppList.size(); i++) {
                        if (placeMoreHolder) {
                            if (i > 5) break;
                        } else {
                            if (i > 6) break;
                        }

                        final AppInfo current = commonUseAppList.get(i);
                        ImageView imageView = new ImageView(MXAllWorkBenchActivity.this);
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(itemwidth, itemwidth);
                        String fullUrl = ImageUtil.toAbsoluteUrl(current.getAvatar_url());
                        ImageLoader.getInstance().displayImage(fullUrl, imageView);
                        commonAppLayout.addView(imageView, layoutParams);
                    }
                    if (placeMoreHolder) {
                        ImageView imageView = new ImageView(MXAllWorkBenchActivity.this);
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(itemwidth, itemwidth);
                        imageView.setImageResource(R.drawable.mx_all_app_often_feature_more);
                        commonAppLayout.addView(imageView, layoutParams);
                    }
                }
            }
        });
    }

    /**
     * Builds the edit grid from the current common-use apps. The copy gets one trailing
     * placeholder while it is below the limit, and that is the free slot the add handler inserts
     * in front of.
     */
    private void initEditAppsLayout() {
        editAppList.clear();
        editAppList.addAll(commonUseAppList);
        if (editAppList.size() < MAX_APP_COUNT) {
            supplementPlace(editAppList);
        }
        TextView titleView = findViewById(R.id.mx_all_bench_title);
        titleView.setText(getResources().getString(R.string.mx_all_bench_common_app_title));
        editAppsRecycleView = findViewById(R.id.item_group_recycler);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) editAppsRecycleView.getLayoutParams();
        // More than 8 entries is more than two rows of MOVABLE_COUNT, so the grid height is fixed
        // at 230dp; otherwise the grid wraps its content.
        if (editAppList.size() > 8) {
            params.height = WindowUtils.dip2px(this, 230);

        } else {
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        // The decoration count shows whether this RecyclerView was set up in an earlier edit
        // session. The spacing decoration and the drag helper are attached only the first time so
        // they are not stacked, while the layout manager and the adapter are replaced on every
        // session.
        boolean firstEditSetup = editAppsRecycleView.getItemDecorationCount() == 0;
        editAppsRecycleView.setLayoutManager(new GridLayoutManager(this, MOVABLE_COUNT));
        RecyclerView.ItemDecoration spaceItemDecoration = new SpaceItemDecoration(MOVABLE_COUNT, editSpace);
        if (firstEditSetup) editAppsRecycleView.addItemDecoration(spaceItemDecoration);
        editCommonUserAppAdapter = new MXAllAppsEditAdapter(editAppList, screenWidth);
        editCommonUserAppAdapter.setEventHandler(eventHandler);
        editAppsRecycleView.setAdapter(editCommonUserAppAdapter);
        // The callback keeps a reference to editAppList; because that list is refilled in place,
        // the helper attached in the first session still reads the current entries.
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new AppItemTouchHelperCallBack(editAppList));
        if (firstEditSetup) itemTouchHelper.attachToRecyclerView(editAppsRecycleView);
        editPartLayout.setVisibility(View.VISIBLE);
        // The main grid is given the same edit list, so both grids show one set of choices.
        if (adapter != null) {
            adapter.setCommonUseApps(editAppList);
        }
    }

    /**
     * Drag-only reordering for the edit grid: after a long press, real apps can be moved in any
     * direction, placeholders cannot be picked up or dropped onto, and swiping is switched off.
     */
    static class AppItemTouchHelperCallBack extends ItemTouchHelper.Callback {

        List<AppInfo> itemList;

        AppItemTouchHelperCallBack(List<AppInfo> itemList) {
            this.itemList = itemList;
        }

        private boolean shouldBeDraggable(RecyclerView.ViewHolder holder) {
            int position = holder.getAdapterPosition();
            AppInfo appInfo = itemList.get(position);

            return !(appInfo.isPlaceHolder());
        }

        @Override
        public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
            if (shouldBeDraggable(viewHolder)) {
                return makeMovementFlags(ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT | ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
            }
            return makeMovementFlags(0, 0);
        }

        @Override
        public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {

            int fromPosition = viewHolder.getAdapterPosition();
            int toPosition = target.getAdapterPosition();

            AppInfo fromApp = itemList.get(fromPosition);
            // Refusing moves from or onto a placeholder keeps the free slot at the end of the
            // list.
            if (fromApp.isPlaceHolder()) return false;

            AppInfo toApp = itemList.get(toPosition);
            if (toApp.isPlaceHolder()) return false;

            MXAllAppsEditAdapter adapter = (MXAllAppsEditAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                // The reorder itself and the change notification are left to the edit adapter's
                // move.
                adapter.move(fromPosition, toPosition);
            }
            return true;
        }

        @Override
        public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {

        }

        @Override
        public boolean isLongPressDragEnabled() {
            return true;
        }

        @Override
        public boolean isItemViewSwipeEnabled() {
            return false;
        }
    }

    /**
     * Applies the same height rule again after an add or delete, then scrolls to the last entry,
     * which is the placeholder while below the limit.
     */
    private void refreshEditAppLayout() {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) editAppsRecycleView.getLayoutParams();
        if (editAppList.size() > 8) {
            params.height = WindowUtils.dip2px(this, 230);

        } else {
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        editAppsRecycleView.smoothScrollToPosition(editAppList.size() - 1);
    }

    /**
     * Swaps the title bar between browse mode (back and search) and edit mode (cancel and
     * confirm), changing the title to match.
     */
    private void refreshHeader() {
        if (editing) {
            leftBtn.setVisibility(View.GONE);
            searchBtn.setVisibility(View.GONE);
            cancelBtn.setVisibility(View.VISIBLE);
            confirmBtn.setVisibility(View.VISIBLE);
            titleNameView.setText(R.string.mx_all_app_edit);
        } else {
            leftBtn.setVisibility(View.VISIBLE);
            searchBtn.setVisibility(View.VISIBLE);
            cancelBtn.setVisibility(View.GONE);
            confirmBtn.setVisibility(View.GONE);
            titleNameView.setText(R.string.mx_to_be_add_apps);
        }
    }

    /**
     * Edit mode hides the common-use strip and its divider, changes their scroll flag from the
     * SCROLL set in initCommonAppLayout to NO_SCROLL, and builds the edit grid. Browse mode hides
     * the edit grid and rebuilds the strip from the database.
     */
    private void refreshCommonUseLayout() {
        if (editing) {
            commonAppParentLayout.setVisibility(View.GONE);
            commonUseDivider.setVisibility(View.GONE);
            ((AppBarLayout.LayoutParams) commonAppParentLayout.getLayoutParams()).setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_NO_SCROLL);
            ((AppBarLayout.LayoutParams) commonUseDivider.getLayoutParams()).setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_NO_SCROLL);
            initEditAppsLayout();
        } else {
            editPartLayout.setVisibility(View.GONE);
            initCommonAppLayout();
        }

    }

    /**
     * Tells the main grid adapter the current mode and redraws all its items.
     */
    private void refreshAllApp() {
        adapter.setEditing(editing);
        adapter.notifyDataSetChanged();
    }

    /**
     * Opens a sheet that lists the tab categories in a grid whose adapter is given eventHandler;
     * EventHandler's SCRLL_CATEGORY branch selects a tab and dismisses this sheet. Nothing opens
     * until a successful load has set currentOneLevelCategory.
     */
    private void showBottomDialog() {
        if (currentOneLevelCategory == null) return;
        bottomDialog = new ActionSheetDialog(MXAllWorkBenchActivity.this, R.style.ActionSheetDialogStyle);
        View inflate = LayoutInflater.from(this).inflate(R.layout.mx_all_bench_bottom_dialog_view, null);
        TextView title = inflate.findViewById(R.id.mx_title);
        ImageButton closeBtn = inflate.findViewById(R.id.mx_dialog_close_btn);
        RecyclerView recyclerView = inflate.findViewById(R.id.mx_category_recycle);

        String titleStr = getString(R.string.mx_all_bench_dialog_title);
        title.setText(titleStr);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomDialog.dismiss();
            }
        });
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(this, MOVABLE_COUNT);
        RecyclerView.ItemDecoration spaceItemDecoration = new SpaceItemDecoration(MOVABLE_COUNT, WindowUtils.dip2px(this, 0));
        recyclerView.addItemDecoration(spaceItemDecoration);
        recyclerView.setLayoutManager(layoutManager);
        MXAllBenchDialogItemAdapter adapter = new MXAllBenchDialogItemAdapter(this, currentTabCateApps);
        adapter.setHandler(eventHandler);
        recyclerView.setAdapter(adapter);
        if (bottomDialog != null && bottomDialog.isShowing()) return;
        bottomDialog.setContentView(inflate);
        bottomDialog.show();
    }

    /**
     * Back leaves edit mode rather than the screen. When there are unsaved changes it asks first:
     * the save choice goes through editComplete, which also closes the screen, and the other
     * choice discards the changes by rebuilding everything in browse mode.
     */
    @Override
    public void onBackPressed() {
        if (editing) {
            if (hadUpdate) {
                WBSysUtils.showSystemDialog(this,
                        getResources().getString(R.string.mx_all_bench_edit_cancel_tip),
                        null,
                        getResources().getString(R.string.mx_save),
                        getResources().getString(R.string.mx_cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                editComplete();
                            }
                        }, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                editing = false;
                                refreshHeader();
                                refreshCommonUseLayout();
                                refreshAllApp();
                                hadUpdate = false;
                            }
                        }, true);
            } else {
                editing = false;
                refreshHeader();
                refreshCommonUseLayout();
                refreshAllApp();
            }
        } else {
            finish();
        }
    }

    /**
     * Appends an empty slot; because it is flagged as a placeholder, it is skipped by getValidNum,
     * editComplete and the drag callback.
     */
    private void supplementPlace(List<AppInfo> apps) {
        AppInfo rightPlace = new AppInfo();
        rightPlace.setPlaceHolder(true);
        rightPlace.setCommonUse("Y");
        apps.add(rightPlace);
    }

    /**
     * The tabs and the grid are built from the same copied list, so tab i and category i in the
     * grid refer to the same category.
     */
    private void switchOneLevelCategory() {
        currentTabCateApps.clear();
        currentTabCateApps.addAll(headerCateList);
        initTabs(currentTabCateApps);
        refreshRecycleData(currentTabCateApps);
    }

    /**
     * Builds one scrollable tab with a custom view for each category and tags each tab with the
     * category's app id. The first tab starts in the selected style, matching TabLayout's default
     * selection of the first added tab. An empty or null list hides the tab bar.
     */
    private void initTabs(final List<AppInfo> appInfoList) {
        if (appInfoList == null || appInfoList.isEmpty()) {
            tabParentLayout.setVisibility(View.GONE);
            return;
        }
        int themeColor = MXThemeSkinPreferenceUtil.getThemeColor(this);
        tabParentLayout.setVisibility(View.VISIBLE);
        tabLayout.removeAllTabs();
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        for (int i = 0; i < appInfoList.size(); i++) {
            AppInfo current = appInfoList.get(i);
            TabLayout.Tab tab = tabLayout.newTab();
            View view = View.inflate(this, R.layout.mx_all_app_tab_item_layout, null);
            TextView textView = view.findViewById(R.id.mx_tab_text_view);
            if (i == 0) {
                textView.setTextColor(themeColor);
                textView.setTypeface(Typeface.DEFAULT_BOLD);
                textView.setScaleX(1.0f);
                textView.setScaleY(1.0f);
            } else {
                textView.setTextColor(Color.parseColor("#660A0A17"));
                textView.setTypeface(Typeface.DEFAULT);
                textView.setScaleX(0.8f);
                textView.setScaleY(0.8f);
            }
            textView.setText(current.getName());
            tab.setTag(current.getApp_id());
            tab.setCustomView(view);
            tabLayout.addTab(tab);
        }
        // The listener restyles tabs when the selection changes and, unless the change came from
        // the grid's own scrolling, scrolls the grid to the category's first entry.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                View customView = tab.getCustomView();
                if (customView != null) {
                    TextView textView = customView.findViewById(R.id.mx_tab_text_view);
                    textView.setTextColor(MXThemeSkinPreferenceUtil.getThemeColor(MXAllWorkBenchActivity.this));
                    textView.setTypeface(Typeface.DEFAULT_BOLD);
                    textView.setScaleX(1.0f);
                    textView.setScaleY(1.0f);
                }
                String appId = (String) tab.getTag();
                int position = 0;
                // The grid position is the first entry whose app id equals the tab's tag; when
                // nothing matches, it stays 0, the top of the grid.
                for (int i = 0; i < allAppsListData.size(); i++) {
                    if (TextUtils.equals(allAppsListData.get(i).getApp_id(), appId)) {
                        position = i;
                        break;
                    }
                }

                if (!syncingTabFromScroll) smoothMoveToPosition(recyclerView, position);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                View customView = tab.getCustomView();
                if (customView != null) {
                    TextView textView = customView.findViewById(R.id.mx_tab_text_view);
                    textView.setTextColor(Color.parseColor("#660A0A17"));
                    textView.setTypeface(Typeface.DEFAULT);
                    textView.setScaleX(0.8f);
                    textView.setScaleY(0.8f);
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

    }

    /**
     * Skips the scroll when the first attached child is already the target.
     */
    private void smoothMoveToPosition(RecyclerView mRecyclerView, int position) {
        int topView = mRecyclerView.getChildLayoutPosition(mRecyclerView.getChildAt(0));
        if (topView == position) return;
        RecyclerView.SmoothScroller smoothScroller = new TopSmoothScroller(this);
        smoothScroller.setTargetPosition(position);
        RecyclerView.LayoutManager manager = mRecyclerView.getLayoutManager();
        if (manager != null) {
            // The target is recorded before the scroll starts, so onScrolled ignores the rows
            // passed on the way.
            tabSelectTargetPosition = position;
            manager.startSmoothScroll(smoothScroller);
        }
    }

    /**
     * Snaps the target row to the start of the list instead of the nearest edge, so the chosen
     * category lands at the top.
     */
    static class TopSmoothScroller extends LinearSmoothScroller {

        public TopSmoothScroller(Context context) {
            super(context);
        }

        @Override
        protected int getVerticalSnapPreference() {
            return LinearSmoothScroller.SNAP_TO_START;
        }

        @Override
        protected int getHorizontalSnapPreference() {
            return LinearSmoothScroller.SNAP_TO_START;
        }
    }

    /**
     * Flattens the catalog into grid entries for the given categories through
     * prepareCategoryAppData, replaces the grid data in place, and then resizes the large
     * placeholder after the next layout. It needs allAppInfo, so it is only reached after a
     * successful load.
     */
    private void refreshRecycleData(List<AppInfo> categoryInfo) {
        List<AppInfo> total = HandleAppCenterData.getInstance().prepareCategoryAppData(this, allAppInfo.getAllAppList(), categoryInfo);
        allAppsListData.clear();
        allAppsListData.addAll(total);
        adapter.notifyDataSetChanged();
        creatBigPlaceHolderHeight();
    }

    /**
     * Loads the catalog with a spinner showing; the success path builds the categories and then
     * the tabs, the grid and the common-use strip.
     */
    private void requestAllApps() {
        loading.setVisibility(View.VISIBLE);
        AppCenterController.getInstance().loadAllAppsFromServer(new WBViewCallBack(this) {
            @Override
            public void failure(MXError error) {
                super.failure(error);
                loading.setVisibility(View.GONE);
            }

            @Override
            public void success(Object o) {
                super.success(o);
                loading.setVisibility(View.GONE);
                // A null result leaves the screen without tabs or grid.
                if (o == null) {
                    loading.setVisibility(View.GONE);
                    return;
                }
                allAppInfo = (AllAppInfo) o;
                adapter.setAllAppInfo(allAppInfo);
                headerCateList.clear();
                List<AppInfo> categoryInfo = allAppInfo.getAllCategoryList();
                // A category is kept only if at least one of its app references resolves: the oid
                // must be all digits ("105" but not "a1"), must match an app in the full list, and
                // that app must be visible both by its own hidden flag and in the local hide
                // preferences.
                if (categoryInfo != null && !categoryInfo.isEmpty()) {
                    for (int i = 0; i < categoryInfo.size(); i++) {
                        AppInfo topInfo = categoryInfo.get(i);
                        if (topInfo == null) continue;
                        List<String> builtInApps = topInfo.getApps();
                        if (builtInApps == null || builtInApps.isEmpty()) continue;
                        List<AppInfo> appInfoList = new ArrayList<>();
                        for (String oid : builtInApps) {
                            if (oid.matches("[0-9]+")) {
                                AppInfo app = HandleAppCenterData.getInstance().getAppInfoByOid(oid, allAppInfo.getAllAppList());
                                if (app != null && !app.isHidden() && !MXPreferenceEngine.getInstance(context).isAppHide(app.getCurrent_user_id(), app.getApp_id())) {
                                    appInfoList.add(app);
                                }
                            }
                        }
                        if (!appInfoList.isEmpty()) {
                            headerCateList.add(topInfo);
                        }
                    }
                }
                //构建“其它应用”
                //把appinfo fake 一份
                AppInfo currentBig = new AppInfo();
                String otherAppName = MXAllWorkBenchActivity.this.getString(R.string.mx_app_category_others);
                String otherAppId = MXAllWorkBenchActivity.this.getString(R.string.mx_app_category_others_app_id);
                currentBig.setName(otherAppName);
                currentBig.setApp_id(otherAppId);
                // The catch-all category uses id -1 and type 0 with depth 0, the values the span
                // lookup treats as a full-row category entry.
                currentBig.setId(-1);
                currentBig.setType(0);
                currentBig.setDepth(0);
                List<String> otherUnCategoryOids = new ArrayList<>();
                List<AppInfo> total = allAppInfo.getAllAppList();
                if (total != null && !total.isEmpty()) {
                    for (AppInfo pre : total) {
                        if (pre == null) continue;
                        // Only apps with no categories that are not hidden go into the catch-all,
                        // listed by oid.
                        List<String> builtInCategories = pre.getCategories();
                        if (builtInCategories != null && !builtInCategories.isEmpty()) {
                            continue;
                        }
                        if (pre.isHidden() || MXPreferenceEngine.getInstance(context).isAppHide(pre.getCurrent_user_id(), pre.getApp_id()))
                            continue;
                        String oid = String.valueOf(pre.getOid());
                        otherUnCategoryOids.add(oid);
                    }
                    currentBig.setApps(otherUnCategoryOids);
                }
                // The catch-all tab is added last, and only when it has apps.
                if (!currentBig.getApps().isEmpty()) {
                    headerCateList.add(currentBig);
                }

                // With no categories at all, the tabs, the grid and the common-use strip are not
                // built.
                if (headerCateList.isEmpty()) {
                    return;
                }
                // The first category becomes current, which also allows the category sheet to
                // open; the common-use strip is built afterwards in browse mode.
                currentOneLevelCategory = headerCateList.get(0);
                switchOneLevelCategory();
                refreshCommonUseLayout();

            }
        });
    }

    /**
     * Keeps the selected tab in line with the category of the first visible grid entry.
     */
    private final RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Any state other than settling, whether idle or a user drag, ends a tab-driven
            // scroll.
            if (newState != RecyclerView.SCROLL_STATE_SETTLING) {
                tabSelectTargetPosition = -1;
            }
        }

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
            if (layoutManager == null) return;
            int firstItem = layoutManager.findFirstVisibleItemPosition();
            // While a tab-driven smooth scroll is running, scroll events do not change the
            // selected tab. The flag clears once the target row reaches the top, or when the
            // scroll stops or the user drags. A target of 0 never sets this guard, because the
            // check is > 0.
            if (tabSelectTargetPosition > 0) {
                if (firstItem == tabSelectTargetPosition) {
                    tabSelectTargetPosition = -1;
                }
                return;
            }
            // The first visible entry's owning category decides which tab should be selected; an
            // entry whose category matches no tab leaves the selection alone.
            AppInfo currentAppInfo = allAppsListData.get(firstItem);
            String belongCategoryAppId = currentAppInfo.getBelongCategoryAppId();
            int change = -1;
            for (int i = 0; i < currentTabCateApps.size(); i++) {
                AppInfo easy = currentTabCateApps.get(i);
                if (easy == null) continue;
                if (TextUtils.equals(easy.getApp_id(), belongCategoryAppId)) {
                    change = i;
                    break;
                }
            }
            if (change == -1) return;
            if (change == tabLayout.getSelectedTabPosition()) return;
            // The flag is set only around the selection, so the tab listener restyles the tabs but
            // does not start a scroll of its own.
            syncingTabFromScroll = true;
            onTabSelect(change);
            syncingTabFromScroll = false;
        }
    };

    /**
     * Selecting the tab fires the listener added in initTabs; an already selected tab is ignored,
     * and an out-of-range index gives no tab and so no change.
     */
    private void onTabSelect(int position) {
        if (tabLayout.getSelectedTabPosition() == position) return;
        TabLayout.Tab tab = tabLayout.getTabAt(position);
        if (tab != null) tab.select();
    }
}
