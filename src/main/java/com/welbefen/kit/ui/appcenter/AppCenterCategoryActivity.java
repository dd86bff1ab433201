/*
 * Shows the apps of one category, taken from the AppInfo passed as the INTER_CATEGORY_PAGE extra,
 * in either a grid or a list view as the app center manager's list mode decides. onCreate reads
 * the current user and the intent before it builds the views, and it starts change monitoring on
 * both views; onDestroy stops it. Each onResume loads the category's apps again through
 * HandleAppCenterData and installs listeners on both views. When an edit ends, the listener saves
 * the app order in ChatDatabase for the current identity. Pull-to-refresh loads the data again and
 * stops the spinner when loading is done.
 */
package com.welbefen.kit.ui.appcenter;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.ui.appcenter.handler.HandleAppCenterData;
import com.welbefen.kit.ui.appcenter.internal.CustomPullLayout;

import java.util.List;

import unnamed.ChatDatabase;
import unnamed.PreferenceHelper;

public class AppCenterCategoryActivity extends BaseActivity {

    /**
     * Intent extra key for the serialized AppInfo of the category to show.
     */
    public final static String INTER_CATEGORY_PAGE = "INTER_CATEGORY_PAGE";
    /**
     * Intent extra key; when true, pull-to-refresh is off and loadCategoryData gets false as its
     * second argument.
     */
    public final static String IS_ALL_APPS_PAGE = "is_all_apps_page";
    private TextView title;
    private MXAppCenterView appView = null;
    private ImageButton title_left_button;
    private AppInfo appInfo;
    private UserAccount currentUserInfo;
    private int currentNetId = 0;
    private RelativeLayout gridViewLayout;
    private RelativeLayout listViewLayout;
    private MXAppCenterListView appListView;
    private AppCenterManager appCenterManager;
    private RelativeLayout headerContainer;
    private Button finish_edit_btn;
    private CustomPullLayout customPullLayout;
    /**
     * Lock object guarding stopRefresh calls made from the load-complete callbacks.
     */
    private Object uniqueInstance = new Object();
    private LinearLayout appCenterHeaderLayout;
    private boolean isAllAppsPage;

    /**
     * Must run before initView, which reads isAllAppsPage to set up pull-to-refresh.
     */
    private void handleIntentData() {
        appInfo = (AppInfo) getIntent().getSerializableExtra(INTER_CATEGORY_PAGE);
        isAllAppsPage = getIntent().getBooleanExtra(IS_ALL_APPS_PAGE, false);
    }

    private void initView() {
        appView = (MXAppCenterView) findViewById(R.id.app_center_view);
        appListView = (MXAppCenterListView) findViewById(R.id.app_center_list_view);
        gridViewLayout = (RelativeLayout) findViewById(R.id.app_center_grid_layout);
        listViewLayout = (RelativeLayout) findViewById(R.id.app_center_list_layout);
        headerContainer = (RelativeLayout) findViewById(R.id.view_header);
        title_left_button = (ImageButton) findViewById(R.id.title_left_button);
        finish_edit_btn = (Button) findViewById(R.id.finish_edit_btn);
        customPullLayout = (CustomPullLayout) findViewById(R.id.mx_app_center_content);
        appCenterHeaderLayout = (LinearLayout) findViewById(R.id.app_center_header_layout);
        // Only the container for the current mode is shown, but both views are still found and
        // used later for monitoring and ending edits.
        if (isListMode()) {
            gridViewLayout.setVisibility(View.GONE);
            listViewLayout.setVisibility(View.VISIBLE);
            appListView.setVisibility(View.VISIBLE);
        } else {
            gridViewLayout.setVisibility(View.VISIBLE);
            listViewLayout.setVisibility(View.GONE);
            appView.setVisibility(View.VISIBLE);
        }
        title = (TextView) findViewById(R.id.title);
        title_left_button.setVisibility(View.VISIBLE);
        // Dragging is on unless the preference turns it off, and it applies only to the grid view.
        boolean isDragEnable = PreferenceHelper.getBoolean(this, "mx_appcenter_drag_enable", true);
        appView.setGridViewEditEnable(isDragEnable);
        title_left_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppCenterCategoryActivity.this.finish();
            }
        });
        // Ends editing on both views, whichever one is shown.
        finish_edit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (appView != null) {
                    appView.endEdit();
                }
                if (appListView != null) {
                    appListView.endEdit();
                }
            }
        });
        appCenterHeaderLayout.setVisibility(View.GONE);
        // Pull-to-refresh is off on the all-apps page.
        customPullLayout.setPullRefreshAble(!isAllAppsPage);
        customPullLayout.setOnRefreshListener(new CustomPullLayout.onRefreshListener() {
            @Override
            public void refresh() {
                // A refresh passes the category's raw getApps() value to loadData, whereas
                // onResume first resolves it through getAppInfoByCategoryId; either way the
                // spinner stops in loadComplete.
                if (isListMode()) {
                    appListView.loadData(appInfo.getApps(), new MXAppCenterListView.OnAppCenterViewLoadCallBack() {
                        @Override
                        public void loadComplete() {
                            synchronized (uniqueInstance) {
                                customPullLayout.stopRefresh();
                            }
                        }
                    });
                } else {
                    appView.loadData(appInfo.getApps(), new MXAppCenterView.OnAppCenterViewLoadCallBack() {
                        @Override
                        public void loadComplete() {
                            synchronized (uniqueInstance) {
                                customPullLayout.stopRefresh();
                            }
                        }
                    });
                }
            }
        });
    }

    private boolean isListMode() {
        return MXUIEngine.getInstance().getAppCenterManager().isListMode(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_tab_app_center);
        appCenterManager = MXUIEngine.getInstance().getAppCenterManager();
        currentUserInfo = MXCacheManager.getInstance().getCurrentUser();
        // Needs a current user with an identity; the same object is kept for saving edits later.
        currentNetId = currentUserInfo.getCurrentIdentity().getNetwork_id();
        handleIntentData();
        initView();
        // Monitoring starts on both views whatever the mode, matching the two disable calls in
        // onDestroy.
        appView.enableAppChangeMonitor();
        appListView.enableAppChangeMonitor();
    }

    @Override
    protected void onDestroy() {
        if (appView != null) {
            appView.disableAppChangeMonitor();
        }
        if (appListView != null) {
            appListView.disableAppChangeMonitor();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen ends any edit in progress on either view.
        if (appView != null) {
            appView.endEdit();
        }
        if (appListView != null) {
            appListView.endEdit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so changes made elsewhere show up when the user comes back, and
        // both listeners are set again.
        title.setText(appInfo.getName());
        appView.setIsCategoryPage(true);
        appListView.setIsCategoryPage(true);
        List<AppInfo> items = HandleAppCenterData.getInstance().getAppInfoByCategoryId(this, appInfo.getApps());
        if (isListMode()) {
            appListView.loadCategoryData(items);
        } else {
            appView.loadCategoryData(items, !isAllAppsPage);
        }

        // Grid callbacks: a reload resolves the category's apps again, and an edit end saves the
        // new list of app names as the category's app ids under the current identity's id, then
        // hides the finish button.
        appView.setCategoryChangeListener(new CategoryChangeListener() {
            @Override
            public void gridCategoryReLoadData() {
                List<AppInfo> items = HandleAppCenterData.getInstance().getAppInfoByCategoryId(AppCenterCategoryActivity.this, appInfo.getApps());
                appView.loadCategoryData(items, !isAllAppsPage);
            }

            @Override
            public void gridEditEnd(List<String> appNames) {
                UserAccount userInfo = currentUserInfo;
                // With no user, nothing is saved and the finish button stays visible.
                if (userInfo == null) {
                    return;
                }
                int userId = userInfo.getCurrentIdentity().getId();
                ChatDatabase.getInstance(AppCenterCategoryActivity.this).updateAppsId(appInfo.getApp_id(), appNames, userId);
                finish_edit_btn.setVisibility(View.GONE);
            }

            @Override
            public void gridEditStart() {
                finish_edit_btn.setVisibility(View.VISIBLE);
            }
        });

        // List callbacks mirror the grid ones.
        appListView.setCategoryChangeListener(new CategoryChangeListener() {
            @Override
            public void gridCategoryReLoadData() {
                List<AppInfo> items = HandleAppCenterData.getInstance().getAppInfoByCategoryId(AppCenterCategoryActivity.this, appInfo.getApps());
                appListView.loadCategoryData(items);
            }

            @Override
            public void gridEditEnd(List<String> appNames) {
                UserAccount userInfo = currentUserInfo;
                if (userInfo == null) {
                    return;
                }
                int userId = userInfo.getCurrentIdentity().getId();
                ChatDatabase.getInstance(AppCenterCategoryActivity.this).updateAppsId(appInfo.getApp_id(), appNames, userId);
                finish_edit_btn.setVisibility(View.GONE);
            }

            @Override
            public void gridEditStart() {
                // The list view also starts dragging when its edit begins.
                appListView.startDrag();
                finish_edit_btn.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Callbacks that the grid and list views make to this screen for reloads and edit start and
     * end.
     */
    public interface CategoryChangeListener {
        public void gridCategoryReLoadData();

        public void gridEditEnd(List<String> appNames);

        public void gridEditStart();
    }
}
