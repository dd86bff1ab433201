/*
 * Shows a full-page list of app search results and launches the app that is tapped. bindResults
 * keeps only results for its own template type, takes the AppInfo out of each AppSearchItem card
 * into apps, and refreshes the adapter. A tap must pass an installing check, a one-second debounce
 * and an optional host click listener before it reaches launchAppWithLoading. That method skips
 * apps already loading or showing percent progress, then shows the spinner and hands it, the
 * adapter and the app to the shared AppcenterLaunchHelper.
 */
package com.welbefen.kit.internal.common.search.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;

import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.internal.common.search.bean.SearchTypeBean;
import com.welbefen.kit.internal.common.view.NoDataView;
import com.welbefen.kit.ui.appcenter.AppCenterManager;
import com.welbefen.kit.ui.appcenter.AppSearchAdapter;
import com.welbefen.kit.ui.appcenter.internal.AppcenterLaunchHelper;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppSearchItem;
import unnamed.CardInfo;

public class AppSearchListResultView extends BaseSearchResultView {

    private ListView listView;
    private NoDataView noDataView;

    private AppSearchAdapter adapter;

    private List<AppInfo> apps = new ArrayList<>();

    private String keyword;
    private ProgressBar loadingView;

    /**
     * Time of the last accepted tap in milliseconds; starting at 0 lets the first tap through.
     */
    private long lastClickTime = 0L;

    public AppSearchListResultView(@NonNull Context context, SearchTypeBean searchType) {
        super(context, searchType);

        View layout = View.inflate(context, R.layout.mx_app_search_list_result_view, null);
        listView = (ListView) layout.findViewById(R.id.mx_search_show_layout);
        noDataView = (NoDataView) layout.findViewById(R.id.no_data_layout);
        loadingView = (ProgressBar) layout.findViewById(R.id.mx_loading_view);

        adapter = new AppSearchAdapter(context, apps, keyword);
        listView.setAdapter(adapter);

        setListener();

        addView(layout);
    }

    private void launchAppWithLoading(final AppInfo app,  View setting, boolean showLocation, final boolean canLocate) {

        // setting is the tapped row's view; a null row aborts before any state changes.
        if (setting == null) {
            return;
        }

        // Taps are ignored for an app the helper is already loading and for one whose progress
        // text contains a percent sign.
        if (AppcenterLaunchHelper.getInstance().loadingAppContain(app.getApp_id())) {
            return;
        }

        String progressText = app.getProgressText();

        if (!TextUtils.isEmpty(progressText) && progressText.contains("%")) {
            return;
        }


        loadingView.setVisibility(VISIBLE);

        app.setScenario_id(1304);

        // The spinner is made visible first, then this view's spinner and adapter are registered
        // with the shared helper before launch is called.
        AppcenterLaunchHelper.getInstance().setLoadingView(loadingView);
        AppcenterLaunchHelper.getInstance().setAdapter(adapter);
        AppcenterLaunchHelper.getInstance().launch(getContext(), app, canLocate);
    }

    private void setListener() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                AppInfo app = apps.get(position);

                // Installing apps are rejected before the debounce, so such a tap does not update
                // lastClickTime.
                if (AppcenterLaunchHelper.getInstance().getInstallingApps().contains(app.getApp_id())) {
                    return;
                }

                long clickTime = System.currentTimeMillis();
                // A tap less than 1000 ms after the last accepted tap is dropped without updating
                // lastClickTime: after a tap accepted at 5000, a tap at 5800 is dropped and one at
                // 6100 passes.
                if (clickTime - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = clickTime;

                AppCenterManager.OnAppClickListener listener = MXUIEngine.getInstance().getAppCenterManager().getAppListener();

                // A registered host listener can cancel the launch by returning false; the
                // debounce time has already been recorded by then.
                if (listener != null) {
                    if (!listener.onClick(getContext(), app.getApp_id())) {
                        return;
                    }
                }

                launchAppWithLoading(app, view, true, true);
            }
        });
    }

    @Override
    public void bindResults(String keyword, String templateType, List<CardInfo> objects) {
        if (!TextUtils.equals(templateType, searchType.getTemplateType())) {
            return;
        }

        this.keyword = keyword;

        // An empty result only shows the no-data view and returns before apps is rebuilt.
        if (objects == null || objects.isEmpty()) {
            showEmptyState(true);
            return;
        }

        noDataView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);

        adapter.setCondition(keyword);
        apps.clear();
        // apps is refilled in place from AppSearchItem cards only, and the click handler indexes
        // it by row position.
        for (CardInfo info : objects) {
            if (info == null) {
                continue;
            }

            if (info instanceof AppSearchItem) {
                AppSearchItem item = (AppSearchItem) info;
                AppInfo app = item.getAppInfo();
                apps.add(app);
            }
        }

        adapter.notifyDataSetChanged();
    }

    @Override
    public void showEmptyState(boolean isEmpty) {
        // The list and spinner are hidden in either case; isEmpty only decides whether the no-data
        // view shows.
        noDataView.setVisibility(isEmpty ? VISIBLE : GONE);
        listView.setVisibility(GONE);
        loadingView.setVisibility(GONE);
    }
}
