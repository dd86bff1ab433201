/*
 * Shows the current identity's backlog tasks as a tab strip over a swipeable pager, with one page
 * per category. onCreate reads the current identity from the cache and seeds a single local "all"
 * category, then calls loadBacklogs. On success, loadBacklogs appends the server categories, keeps
 * the fetched tasks, attaches the pager adapter and only then binds the tabs to it. Page 0 reuses
 * the fetched tasks when it is first built, while other pages get only their category offset and
 * the identity. Pages are tagged with their position so onResume can find and refresh the visible
 * page and its neighbours, and a draggable floating button opens the finished-task screen when
 * tapped.
 */
package com.welbefen.kit.internal.backlog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.backlog.bean.BackLogBean;
import com.welbefen.kit.internal.backlog.bean.BackLogTask;
import com.welbefen.kit.internal.backlog.view.BackLogListView;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.core.service.WBViewCallBack;

import java.util.ArrayList;
import java.util.List;

import unnamed.BacklogApi;
import unnamed.TransferState;

public class AllBackLogActivity extends BaseActivity {

    private ImageButton leftButton;

    private TextView titleView;

    private Button rightButton;

    private ImageButton searchButton;

    private TabLayout tabLayout;

    private ViewPager viewPager;

    private ProgressBar loadingBar;

    private ImageView noDataView;

    /**
     * Tab categories in pager order: index 0 is the local default entry from addDefaultCategory,
     * followed by those returned by the server. It stays null until addDefaultCategory runs.
     */
    private List<TransferState> categories;

    /**
     * Tasks from the initial query, handed only to page 0 while firstPageLoad is true; cleared and
     * refilled on each successful load.
     */
    private List<BackLogTask> tasks = new ArrayList<BackLogTask>();

    /**
     * Id of the current identity, set in onCreate and passed to each page's list view.
     */
    private int identityId;

    private RelativeLayout parentLayout;

    /**
     * Distance from the finger to the done button's left and top margins, captured on ACTION_DOWN
     * so dragging moves the button without it jumping under the finger.
     */
    private int dragOffsetX;

    private int dragOffsetY;

    /**
     * Raw screen position of the last ACTION_DOWN, compared on ACTION_UP to tell a tap from a
     * drag.
     */
    private int downX;

    private int downY;

    /**
     * Up to this many categories the tabs share the width equally; with more, the strip scrolls.
     */
    public static final int MAX_FIXED_TAB_COUNT = 4;

    /**
     * Cleared by onResume once page 0 exists, so a page 0 built again later is set up without the
     * initial tasks.
     */
    boolean firstPageLoad = true;

    /**
     * Adds a 60dp floating button to the root layout that can be dragged anywhere and opens
     * BackLogDoneActivity on a tap.
     */
    private void addDoneButton() {
        ImageView view = new ImageView(this);
        view.setImageResource(R.drawable.mx_backlog_done);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(dipToPx(AllBackLogActivity.this, 60), dipToPx(AllBackLogActivity.this, 60));
        WindowManager wm = getWindowManager();
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        // Places the button's left edge 90dp in from the right and its top 120dp up from the
        // bottom of the display, so the 60dp button ends 30dp from the right edge. At density 3 on
        // a 1080px-wide display, the left margin is 1080 - 270 = 810px.
        layoutParams.leftMargin = width - dipToPx(AllBackLogActivity.this, 90);
        layoutParams.topMargin = height - dipToPx(AllBackLogActivity.this, 120);
        int right = -250;
        int bottom = -250;
        layoutParams.bottomMargin = right;
        layoutParams.rightMargin = bottom;
        view.setLayoutParams(layoutParams);
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int rawX = (int) event.getRawX();
                int rawY = (int) event.getRawY();
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) v
                                .getLayoutParams();
                        downX = rawX;
                        downY = rawY;
                        // Example: with leftMargin 810 and the finger down at raw x 840,
                        // dragOffsetX is 30, so moving to x 700 puts the left margin at 670.
                        dragOffsetX = rawX - layoutParams.leftMargin;
                        dragOffsetY = rawY - layoutParams.topMargin;
                        break;
                    case MotionEvent.ACTION_UP:
                        // A release within 10px of the press on both axes counts as a tap;
                        // anything further ends a drag and opens nothing.
                        if (Math.abs(downX - rawX) < 10 && Math.abs(downY - rawY) < 10) {
                            BackLogDoneActivity.start(AllBackLogActivity.this);
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        layoutParams = (RelativeLayout.LayoutParams) v
                                .getLayoutParams();
                        layoutParams.leftMargin = rawX - dragOffsetX;
                        layoutParams.topMargin = rawY - dragOffsetY;
                        // The negative right and bottom margins are set again on every move,
                        // matching the values given when the button was first placed.
                        layoutParams.rightMargin = -250;
                        layoutParams.bottomMargin = -250;
                        v.setLayoutParams(layoutParams);
                        break;
                }
                parentLayout.invalidate();
                // Consuming every event keeps the whole DOWN, MOVE and UP sequence coming to this
                // listener, which is the only place taps on the button are handled.
                return true;
            }
        });
        parentLayout.addView(view);
    }

    /**
     * Must run after setupPager, because setupWithViewPager creates one tab per adapter page. The
     * loop then replaces each tab's content with an inflated label, and since both counts come
     * from categories, getTabAt finds a tab for each index.
     */
    private void setupTabs() {
        tabLayout.setTabMode(categories.size() <= MAX_FIXED_TAB_COUNT ? TabLayout.MODE_FIXED : TabLayout.MODE_SCROLLABLE);
        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(android.R.color.holo_blue_dark));
        tabLayout.setSelectedTabIndicatorHeight((int) getResources().getDimension(R.dimen.mx_indicatorHeight));
        tabLayout.setupWithViewPager(viewPager);

        // Customize tabs with custom view
        for (int i = 0; i < categories.size(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            TextView view = (TextView) LayoutInflater.from(this).inflate(R.layout.mx_backlog_tab_layout, tabLayout, false);
            // The category's url value is used as the visible tab label.
            view.setText(categories.get(i).getUrl());
            tab.setCustomView(view);
        }
    }

    /**
     * Replaces categories with a new list holding only the local "all" entry, labelled from
     * resources and given the offset -9999; any earlier entries are dropped.
     */
    private void addDefaultCategory() {
        TransferState defaultState = new TransferState();
        defaultState.setUrl(getString(R.string.mx_all_backlog_cate_all));
        defaultState.setOffset(-9999L);

        categories = new ArrayList<>();
        categories.add(defaultState);
    }

    private void setupPager() {
        viewPager.setAdapter(new BackLogPagerAdapter());
    }

    /**
     * Builds one BackLogListView per category on demand and removes it when the pager discards it;
     * the view itself serves as the page key.
     */
    private class BackLogPagerAdapter extends PagerAdapter {

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            List<TransferState> categoriews = categories;
            return categoriews == null ? 0 : categoriews.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            BackLogListView listView = new BackLogListView(AllBackLogActivity.this);

            TransferState state = categories.get(position);

            // On first load the first page shows the tasks already fetched
            if (position == 0 && firstPageLoad) {
                listView.setup(tasks, state.getOffset(), identityId, null);
            } else {
                listView.setup(state.getOffset(), identityId, null);
            }

            // The position tag is how onResume finds pages with findViewWithTag.
            listView.setTag(position);

            container.addView(listView);

            return listView;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }

    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, AllBackLogActivity.class));
    }

    void setRightButtonVisible(boolean isVisible) {
        if (isVisible) {
            rightButton.setVisibility(View.VISIBLE);
        } else {
            rightButton.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the no-data image instead of the tabs and pager only when there is no category at all.
     */
    void updateEmptyState() {
        if (categories == null || categories.isEmpty()) {
            tabLayout.setVisibility(View.GONE);
            viewPager.setVisibility(View.GONE);
            noDataView.setVisibility(View.VISIBLE);
        } else {
            tabLayout.setVisibility(View.VISIBLE);
            viewPager.setVisibility(View.VISIBLE);
            noDataView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.mx_all_backlog_layout);

        leftButton = (ImageButton) this.findViewById(R.id.title_left_button);

        titleView = (TextView) this.findViewById(R.id.title_name);

        rightButton = (Button) this.findViewById(R.id.title_right_save_button);

        searchButton = (ImageButton) this.findViewById(R.id.mx_search_btn);

        tabLayout = (TabLayout) this.findViewById(R.id.mx_backlog_tab_layout);

        viewPager = (ViewPager) this.findViewById(R.id.mx_backlog_view_pager);

        loadingBar = (ProgressBar) this.findViewById(R.id.firstloading);

        noDataView = (ImageView) this.findViewById(R.id.nodata);

        parentLayout = (RelativeLayout) this
                .findViewById(R.id.mx_parent_layout);

        rightButton.setText(R.string.mx_backlog_new_text);

        titleView.setText(R.string.mx_all_backlog_title);

        rightButton.setVisibility(View.VISIBLE);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) searchButton
                .getLayoutParams();

        // Shifts the search button 60dp in from the right so it sits beside the right-hand "new"
        // button.
        layoutParams.rightMargin = dipToPx(AllBackLogActivity.this, 60);

        searchButton.setLayoutParams(layoutParams);

        UserAccount account = MXCacheManager.getInstance().getCurrentUser();

        // Without a current identity, no button gets a handler, nothing is loaded and the done
        // button is not added.
        if (account != null && account.getCurrentIdentity() != null) {
            identityId = account.getCurrentIdentity().getId();

            addDefaultCategory();

            loadBacklogs();

            leftButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            rightButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    BackLogActivity.start(AllBackLogActivity.this, 200);
                }
            });

            searchButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    BackLogSearchActivity.start(AllBackLogActivity.this);
                }
            });

            addDoneButton();
        }

    }

    /**
     * Converts dp to pixels rounded to the nearest whole pixel: 30dp at density 2.625 is 78.75,
     * plus 0.5 gives 79.25, which truncates to 79.
     */
    private static int dipToPx(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Shows the spinner and queries the backlog list; the callback hides it again on the failure,
     * null and success paths.
     */
    private void loadBacklogs() {
        loadingBar.setVisibility(View.VISIBLE);

        new BacklogApi().queryBacklogList(null, false, null, null, 1, 20, new WBViewCallBack(this) {

            @Override
            public void failure(final MXError error) {
                super.failure(error);
                loadingBar.setVisibility(View.GONE);
            }

            @Override
            public void success(Object object) {
                super.success(object);

                if (object == null) {
                    updateEmptyState();
                    loadingBar.setVisibility(View.GONE);
                    return;
                }

                BackLogBean backLogBean = (BackLogBean) object;

                // categories normally already holds the default entry from onCreate and is
                // recreated only if null, so the default stays at index 0 ahead of the server's
                // categories.
                if (categories == null) {
                    addDefaultCategory();
                }

                categories.addAll(backLogBean.getCategories());

                // Cleared before refilling so a repeated load does not append the same tasks
                // twice.
                tasks.clear();
                tasks.addAll(backLogBean.getTasks());

                // The adapter is set before the tabs are bound, because setupTabs reads the
                // pager's pages.
                setupPager();

                setupTabs();

                updateEmptyState();

                loadingBar.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes only while the backlog API flag is on. With ViewPager's default offscreen
        // limit, the current page and its direct neighbours are the pages held, so these three
        // tags are checked; a page that does not exist, such as position -1, yields null and is
        // skipped.
        if (BacklogApi.enabled) {
            // Refresh current page and adjacent pages
            int currentPage = viewPager.getCurrentItem();

            BackLogListView listView = viewPager.findViewWithTag(currentPage);
            if (listView != null) {
                listView.onRefresh();
            }

            listView = viewPager.findViewWithTag(currentPage - 1);
            if (listView != null) {
                listView.onRefresh();
            }

            listView = viewPager.findViewWithTag(currentPage + 1);
            if (listView != null) {
                listView.onRefresh();
            }

            // Once page 0 exists and is the current page or its left neighbour, it has shown the
            // preloaded tasks and just been refreshed, so firstPageLoad is cleared.
            if ((currentPage == 0 || currentPage - 1 == 0) && viewPager.findViewWithTag(0) != null) {
                firstPageLoad = false;
            }
        }
    }
}
