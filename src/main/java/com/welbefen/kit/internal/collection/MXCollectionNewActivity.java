/*
 * Runs the collection screen: a search box above a tab strip of filter types from
 * CollectionMessageHelper, with a ViewPager2 showing one CollectionAllFragment per tab. Tab index,
 * filter name and page index stay aligned because all three come from the same loop, and two
 * listeners keep the selected tab and page in step. Typing or the keyboard search action reloads
 * only the visible page, which can read the query through getSearchText. updateSelectionUi
 * switches the header between search mode and a selected-count mode, and the cancel button or back
 * key leaves that mode.
 */
package com.welbefen.kit.internal.collection;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.ui.widget.skin.MXThemeSkinPreferenceUtil;

import java.util.ArrayList;
import java.util.List;

import unnamed.CollectionMessageHelper;

public class MXCollectionNewActivity extends BaseActivity implements View.OnClickListener {

    private View cancelView;
    private View leftButton;
    private View searchLayout;
    private TextView titleView;
    private EditText searchEdit;
    private View clearSearchView;
    private View dividerView;
    private TabLayout tabLayout;
    private MXCommonViewPager2Adapter pagerAdapter;
    private ViewPager2 viewPager;
    /**
     * True while the search box shows its cursor; a tap sets it, and it is cleared only when focus
     * is released with an empty field.
     */
    private boolean isCursorOpen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_activity_collection_new);
        initView();
    }

    private void initView() {
        cancelView = findViewById(R.id.tvCancel);
        leftButton = findViewById(R.id.title_left_button);
        searchLayout = findViewById(R.id.searchLinear);
        titleView = findViewById(R.id.tvTitle);
        searchEdit = findViewById(R.id.etSearch);
        clearSearchView = findViewById(R.id.ivClearSearch);
        dividerView = findViewById(R.id.viewDivide);
        tabLayout = findViewById(R.id.mTabLayout);
        viewPager = findViewById(R.id.mViewPager2);

        // Runs on the main looper 200 ms after setup to hide the soft keyboard for the search
        // field.
        new Handler(getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                WBSysUtils.hideSoftInput(MXCollectionNewActivity.this, searchEdit);
            }
        }, 200);
        clearSearchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires onTextChanged, which hides this button and reruns the
                // search.
                searchEdit.setText("");
            }
        });

        // The cursor stays hidden until the user taps the field; see setSearchFocused.
        searchEdit.setCursorVisible(false);
        searchEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSearchFocused(true);
            }
        });

        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The search action releases focus first, hiding the keyboard and closing the
                // cursor if the field is empty, then reloads; returning true consumes it, and
                // other actions get default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    setSearchFocused(false);
                    applySearch();
                    return true;
                }
                return false;
            }
        });

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the whole field. The clear button shows only while there is text, and
                // every keystroke reloads the visible page.
                String search = searchEdit.getText().toString();
                if (TextUtils.isEmpty(search)) {
                    clearSearchView.setVisibility(View.GONE);
                } else {
                    clearSearchView.setVisibility(View.VISIBLE);
                }
                applySearch();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // init ViewPager2
        List<Fragment> fragments = new ArrayList<>();
        tabLayout.removeAllTabs();
        String[] tabs = CollectionMessageHelper.getInstance().getFilterTypeNames(this);

        for (int i = 0; i < tabs.length; i++) {
            TabLayout.Tab mTab = tabLayout.newTab();
            View mView = View.inflate(this, R.layout.mx_common_tab_item_layout, null);
            final TextView tabTextView = mView.findViewById(R.id.mx_tab_text_view);
            tabTextView.setTextColor(MXThemeSkinPreferenceUtil.getThemeColor(this));
            tabTextView.setText(tabs[i]);
            mTab.setCustomView(mView);
            // The first tab starts highlighted to match the pager's starting page 0.
            if (i == 0) {
                tabTextView.setBackground(getDrawable(R.drawable.shape_common_tab_item_bg));
            } else {
                tabTextView.setBackground(null);
            }
            tabLayout.addTab(mTab);

            // Both branches build the same fragment from the tab name.
            if (TextUtils.equals(tabs[i], getString(R.string.mx_collection_combine_forward))) {
                fragments.add(CollectionAllFragment.newInstance(tabs[i]));
            } else {
                fragments.add(CollectionAllFragment.newInstance(tabs[i]));
            }

        }

        pagerAdapter = new MXCommonViewPager2Adapter(this, fragments);
        viewPager.setAdapter(pagerAdapter);
        // Swiping is off, so pages change only through tab selection.
        viewPager.setUserInputEnabled(false);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // A tab selection moves the pager, and the pager's onPageSelected then selects
                // that same tab again. onTabReselected does nothing, so the round trip ends there.
                int position = tabLayout.getSelectedTabPosition();
                viewPager.setCurrentItem(position);
                View view = tab.getCustomView();
                if (view != null) {
                    TextView tabTextView = view.findViewById(R.id.mx_tab_text_view);
                    tabTextView.setBackground(getDrawable(R.drawable.shape_common_tab_item_bg));
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                View view = tab.getCustomView();
                if (view != null) {
                    TextView tabTextView = view.findViewById(R.id.mx_tab_text_view);
                    tabTextView.setBackground(null);
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                TabLayout.Tab tab = tabLayout.getTabAt(position);
                if (tab != null) {
                    tab.select();
                }
            }
        });

        cancelView.setOnClickListener(this);
        findViewById(R.id.title_left_button).setOnClickListener(this);
    }

    /**
     * In edit mode it hides the search box, tabs and back button and shows cancel and the divider.
     * The title is the selected-count string formatted with selectedCount, so 3 fills its
     * placeholder with 3. Outside edit mode the count is ignored and the fixed title is shown.
     */
    public void updateSelectionUi(boolean isEditMode, int selectedCount) {
        searchLayout.setVisibility(isEditMode ? View.GONE : View.VISIBLE);
        tabLayout.setVisibility(isEditMode ? View.GONE : View.VISIBLE);
        leftButton.setVisibility(isEditMode ? View.GONE : View.VISIBLE);
        cancelView.setVisibility(isEditMode ? View.VISIBLE : View.GONE);
        dividerView.setVisibility(isEditMode ? View.VISIBLE : View.GONE);
        titleView.setText(isEditMode ? String.format(getString(R.string.mx_collection_selected_number), selectedCount) : getString(R.string.mx_work_circle_pop_my_favmessage));
    }

    /**
     * Resets the header first, then turns off edit mode only on the visible page's fragment.
     */
    private void exitSelectionMode() {
        updateSelectionUi(false, 0);
        if (pagerAdapter != null && viewPager != null) {
            int currentItem = viewPager.getCurrentItem();
            if (currentItem >= 0 && currentItem < pagerAdapter.getItemCount()) {
                // createFragment returns the instance stored in the adapter's list, so this
                // reaches the fragment built in initView.
                CollectionAllFragment fragment = (CollectionAllFragment) pagerAdapter.createFragment(currentItem);
                if (fragment != null) {
                    fragment.setEditMode(false);
                }
            }
        }
    }

    /**
     * Passing true always opens the cursor. Passing false does nothing if the cursor is already
     * closed; otherwise it hides the keyboard and closes the cursor only for an empty field. The
     * check is not trimmed, so a field holding only spaces keeps the cursor open while
     * getSearchText returns "".
     */
    public void setSearchFocused(boolean focused) {
        if (!focused && !isCursorOpen) {
            return;
        }

        if (focused) {
            isCursorOpen = true;
            searchEdit.setCursorVisible(isCursorOpen);
        } else {
            WBSysUtils.hideSoftInput(this, searchEdit);
            String keyword = searchEdit.getText().toString();
            if (TextUtils.isEmpty(keyword)) {
                isCursorOpen = false;
                searchEdit.setCursorVisible(isCursorOpen);
            }
        }
    }

    public String getSearchText() {
        // Trimmed, so surrounding spaces never reach the query.
        return searchEdit.getText().toString().trim();
    }

    /**
     * Only the visible page is asked to reload, with false passed to requestCollections.
     */
    private void applySearch() {
        if (pagerAdapter != null && viewPager != null) {
            int currentItem = viewPager.getCurrentItem();
            if (currentItem >= 0 && currentItem < pagerAdapter.getItemCount()) {
                CollectionAllFragment fragment = (CollectionAllFragment) pagerAdapter.createFragment(currentItem);
                if (fragment != null) {
                    fragment.requestCollections(false);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // The result goes to the visible page's fragment before the activity's own handling runs.
        if (pagerAdapter != null && viewPager != null) {
            int currentItem = viewPager.getCurrentItem();
            if (currentItem >= 0 && currentItem < pagerAdapter.getItemCount()) {
                Fragment fragment = pagerAdapter.createFragment(currentItem);
                if (fragment != null) {
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_button) {
            finish();
        } else if (id == R.id.tvCancel) {
            exitSelectionMode();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The cancel view is visible only in selection mode. While it shows, back leaves that
            // mode and is consumed instead of closing the screen.
            if (cancelView.getVisibility() == View.VISIBLE) {
                exitSelectionMode();
                return true;
            }
            return super.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }
}
