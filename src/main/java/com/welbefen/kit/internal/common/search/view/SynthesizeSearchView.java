/*
 * Builds a combined search page that stacks one result section per configured search category
 * inside a scroll view, with a shared loading view and a no-data view. setupTabs must run first:
 * it creates a section for each usable category, adds it to resultLayout, and records it in
 * resultViewsByType under its template key. bindResults then sends each category's results to its
 * section, and the global-info type spreads its groups out to the custom sections by each group's
 * type. Each section's "view all" button calls onMoreClick, which selects the tab at the
 * category's position in the types list. showEmptyState hides every section and the result column.
 */
package com.welbefen.kit.internal.common.search.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;

import com.google.android.material.tabs.TabLayout;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.search.bean.GlobalInfoSearchResult;
import com.welbefen.kit.internal.common.search.bean.SearchTypeBean;
import com.welbefen.kit.internal.common.view.NoDataView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.ConfigManager;
import unnamed.CardInfo;

public class SynthesizeSearchView extends BaseSearchResultView {
    private LinearLayout resultLayout;
    private NestedScrollView scrollLayout;
    private ProgressBar loadingView;
    private NoDataView noDataView;

    /**
     * One field per built-in category; each stays null until setupTabs meets that template type,
     * and bindResults returns early for a category whose field is still null.
     */
    private ContactSearchResultView contactResultView;
    private ConversationSearchResultView conversationResultView;
    private ConversationSearchResultView historyMsgResultView;
    private ChatFileSearchResultView chatFileResultView;
    private AppSearchResultView appResultView;
    private OcuSearchResultView subOcuResultView;
    private OcuSearchResultView unsubOcuResultView;
    private AllOcuSearchResultView allOcuResultView;

    private List<SearchTypeBean> searchTypes;
    private TabLayout tabLayout;

    /**
     * Maps each template type to the section created for it, built-in or custom; the global-info
     * branch of bindResults and hideCustomViews both rely on this map.
     */
    private HashMap<String, View> resultViewsByType = new HashMap<String, View>();

    public SynthesizeSearchView(@NonNull Context context, SearchTypeBean searchType) {
        super(context, searchType);

        View rootView = View.inflate(context, R.layout.mx_search_synthesize_show_layout, null);
        resultLayout = rootView.findViewById(R.id.mx_synthesize_search_show_layout);
        scrollLayout = rootView.findViewById(R.id.mx_synthesize_search_show_scroll_layout);
        loadingView = rootView.findViewById(R.id.mx_loading_view);
        noDataView = rootView.findViewById(R.id.no_data_layout);

        addView(rootView);
    }

    private void hideView(View view) {
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Only the sections created by the default branch of setupTabs are GlobalSearchResultView
     * instances, so the built-in sections are left as they are.
     */
    private void hideCustomViews() {
        for (View view : resultViewsByType.values()) {
            if (view instanceof GlobalSearchResultView) {
                hideView(view);
            }
        }
    }

    @Override
    public void bindResults(final String condition, final String type, List<CardInfo> searchResult) {
        // Any bind undoes an earlier showEmptyState and shows the result column again, even when
        // this category turns out to be empty.
        noDataView.setVisibility(View.GONE);
        scrollLayout.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        resultLayout.setVisibility(View.VISIBLE);

        if (TextUtils.equals(type, "contacts")) { // 通讯录联系人
            // This category was not configured in setupTabs, so its results are dropped.
            if (contactResultView == null) return;
            if (searchResult != null && (!searchResult.isEmpty())) {
                // showHeader must come before showResults, because it rebuilds the section's
                // container; the listener jumps to this category's tab.
                contactResultView.showHeader(getContext().getString(R.string.mx_common_search_contact_tip), getContext().getString(R.string.mx_label_view_all), new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onMoreClick(SynthesizeSearchView.this, "contacts");
                    }
                });
                contactResultView.showResults(searchResult);
            } else {
                // An empty result hides only this section, and the other categories keep their
                // state.
                contactResultView.setVisibility(View.GONE);
            }
        } else if (TextUtils.equals(type, "group")) {  // 群组
            if (conversationResultView == null) return;
            if (searchResult != null && (!searchResult.isEmpty())) {
                conversationResultView.showHeader(getContext().getString(R.string.mx_common_search_conversation_tip), getContext().getString(R.string.mx_label_view_all), new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onMoreClick(SynthesizeSearchView.this, "group");
                    }
                });
                conversationResultView.showResults(searchResult);
            } else {
                conversationResultView.setVisibility(View.GONE);
            }
        } else if (TextUtils.equals(type, "historyMsg")) { // 消息记录
            if (historyMsgResultView == null) return;
            if (searchResult != null && (!searchResult.isEmpty())) {
                historyMsgResultView.showHeader(getContext().getString(R.string.mx_common_search_conversation_msg_tip), getContext().getString(R.string.mx_label_view_all), new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onMoreClick(SynthesizeSearchView.this, "historyMsg");
                    }
                });
                historyMsgResultView.showResults(searchResult);
            } else {
                historyMsgResultView.setVisibility(View.GONE);
            }
        } else if (TextUtils.equals(type, "chatFile")) { // 聊天文件
            if (chatFileResultView == null) return;
            if (searchResult != null && (!searchResult.isEmpty())) {
                chatFileResultView.showHeader(getContext().getString(R.string.mx_common_search_conversation_file_tip), getContext().getString(R.string.mx_label_view_all), new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onMoreClick(SynthesizeSearchView.this, "chatFile");
                    }
                });
                chatFileResultView.showResults(searchResult);
            } else {
                chatFileResultView.setVisibility(View.GONE);
            }
        } else if (TextUtils.equals(type, "app")) { // 应用
            if (appResultView == null) return;
            if (searchResult != null && (!searchResult.isEmpty())) {
                appResultView.showHeader(getContext().getString(R.string.mx_common_search_app_tip), getContext().getString(R.string.mx_label_view_all), new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onMoreClick(SynthesizeSearchView.this, "app");
                    }
                });
                appResultView.showResults(searchResult);
            } else {
                appResultView.setVisibility(View.GONE);
            }
        } else if (TextUtils.equals(type, "subOcu")) { // 已关注OCU
            if (subOcuResultView == null) return;
            if (searchResult != null && (!searchResult.isEmpty())) {
                subOcuResultView.showHeader(getContext().getString(R.string.mx_common_search_subscribed_ocu_tip), getContext().getString(R.string.mx_label_view_all), new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onMoreClick(SynthesizeSearchView.this, "subOcu");
                    }
                });
                subOcuResultView.showResults(searchResult);
            } else {
                subOcuResultView.setVisibility(View.GONE);
            }
        } else if (TextUtils.equals(type, "unsubOcu")) { // 未关注OCU
            if (unsubOcuResultView == null) return;
            if (searchResult != null && (!searchResult.isEmpty())) {
                unsubOcuResultView.showHeader(getContext().getString(R.string.mx_common_search_unsubscribed_ocu_tip), getContext().getString(R.string.mx_label_view_all), new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onMoreClick(SynthesizeSearchView.this, "unsubOcu");
                    }
                });
                unsubOcuResultView.showResults(searchResult);
            } else {
                unsubOcuResultView.setVisibility(View.GONE);
            }
        } else if (TextUtils.equals(type, "ocu")) { //  全部OCU
            if (allOcuResultView == null) return;
            if (searchResult != null && (!searchResult.isEmpty())) {
                allOcuResultView.showHeader(getContext().getString(R.string.mx_common_search_ocu_tip), getContext().getString(R.string.mx_label_view_all), new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onMoreClick(SynthesizeSearchView.this, "ocu");
                    }
                });
                allOcuResultView.showResults(searchResult);
            } else {
                allOcuResultView.setVisibility(View.GONE);
            }
        } else if (TextUtils.equals(type, "mx_search_global_info")) { //  全局自定义
            // Here each card is one group of custom results, and its type names the custom section
            // that should show it.
            if (searchResult != null && (!searchResult.isEmpty())) {
                for (CardInfo ci : searchResult) {
                    // The cast throws if this list holds any card that is not a
                    // GlobalInfoSearchResult.
                    GlobalInfoSearchResult gi = (GlobalInfoSearchResult) ci;
                    if (gi == null) continue;
                    final String infoType = gi.getType();
                    // Groups whose type has no registered section are skipped; a group with an
                    // empty type is looked up under that same key and skipped unless something is
                    // registered there.
                    if (!TextUtils.isEmpty(infoType) && resultViewsByType.get(infoType) == null)
                        continue;

                    GlobalSearchResultView resultView = (GlobalSearchResultView) resultViewsByType.get(infoType);
                    if (resultView == null) continue;

                    if (gi.getList() != null && (!gi.getList().isEmpty())) {
                        resultView.setVisibility(View.VISIBLE);
                        // The group's list is copied into a new ArrayList before it is handed to
                        // the section.
                        List<CardInfo> cardInfoList = new ArrayList<CardInfo>(gi.getList());
                        resultView.showHeader(gi.getName(), getContext().getString(R.string.mx_label_view_all), new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onMoreClick(SynthesizeSearchView.this, infoType);
                            }
                        });
                        // Condition and type are set before showResults, so the section already
                        // has them when its rows are built.
                        resultView.setCondition(condition);
                        resultView.setType(infoType);
                        // Custom sections that no group in this result names keep whatever they
                        // showed before.
                        resultView.showResults(cardInfoList);
                    } else {
                        resultView.setVisibility(View.GONE);
                    }
                }
            } else {
                // An empty global result hides every custom section at once.
                hideCustomViews();
            }
        }
    }

    @Override
    public void showEmptyState(boolean visible) {
        noDataView.setVisibility(visible ? View.VISIBLE : View.GONE);
        scrollLayout.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        resultLayout.setVisibility(View.GONE);

        // Every section is hidden, so the next round of binds shows only the categories that
        // return results.
        hideView(contactResultView);
        hideView(conversationResultView);
        hideView(historyMsgResultView);
        hideView(chatFileResultView);
        hideView(appResultView);
        hideView(subOcuResultView);
        hideView(unsubOcuResultView);
        hideView(allOcuResultView);
        hideCustomViews();
    }

    /**
     * Keeps the type list and tabs for selectTab, and appends sections to resultLayout in list
     * order. Each call adds new views without removing earlier ones, and the fields and the map
     * then point at the newest ones.
     */
    public void setupTabs(List<SearchTypeBean> types, TabLayout tabs) {
        this.searchTypes = types;
        this.tabLayout = tabs;
        for (int i = 0; i < types.size(); i++) {
            SearchTypeBean type = types.get(i);
            if (type == null) continue;
            // Types without a template key get no section.
            if (TextUtils.isEmpty(type.getTemplateType()))
                continue;
            // A type carrying a valid-key is built only when ConfigManager accepts that key; a
            // type with no key is always built.
            if (!TextUtils.isEmpty(type.getValidKey()) && !ConfigManager.getInstance().isValidKey(type.getValidKey()))
                continue;
            String templateType = type.getTemplateType();
            // If a template type appears twice, the later section replaces the field and the map
            // entry, but both views stay in the layout.
            switch (templateType) {
                case "contacts":
                    contactResultView = new ContactSearchResultView(getContext());
                    contactResultView.setLoadingView(loadingView);
                    resultLayout.addView(contactResultView);
                    resultViewsByType.put(templateType, contactResultView);
                    break;
                case "group":
                    conversationResultView = new ConversationSearchResultView(getContext());
                    conversationResultView.setLoadingView(loadingView);
                    resultLayout.addView(conversationResultView);
                    resultViewsByType.put(templateType, conversationResultView);
                    break;
                case "historyMsg":
                    historyMsgResultView = new ConversationSearchResultView(getContext());
                    historyMsgResultView.setLoadingView(loadingView);
                    resultLayout.addView(historyMsgResultView);
                    resultViewsByType.put(templateType, historyMsgResultView);
                    break;
                case "chatFile":
                    chatFileResultView = new ChatFileSearchResultView(getContext());
                    chatFileResultView.setLoadingView(loadingView);
                    resultLayout.addView(chatFileResultView);
                    resultViewsByType.put(templateType, chatFileResultView);
                    break;
                case "app":
                    appResultView = new AppSearchResultView(getContext());
                    appResultView.setLoadingView(loadingView);
                    resultLayout.addView(appResultView);
                    resultViewsByType.put(templateType, appResultView);
                    break;
                case "subOcu":
                    subOcuResultView = new OcuSearchResultView(getContext());
                    subOcuResultView.setLoadingView(loadingView);
                    resultLayout.addView(subOcuResultView);
                    resultViewsByType.put(templateType, subOcuResultView);
                    break;
                case "unsubOcu":
                    unsubOcuResultView = new OcuSearchResultView(getContext());
                    unsubOcuResultView.setLoadingView(loadingView);
                    resultLayout.addView(unsubOcuResultView);
                    resultViewsByType.put(templateType, unsubOcuResultView);
                    break;
                case "ocu":
                    allOcuResultView = new AllOcuSearchResultView(getContext());
                    allOcuResultView.setLoadingView(loadingView);
                    resultLayout.addView(allOcuResultView);
                    resultViewsByType.put(templateType, allOcuResultView);
                    break;
                // Any template key not listed above becomes a custom section registered under that
                // key, which the global-info branch of bindResults looks up by each group's type.
                default:
                    GlobalSearchResultView globalInfoSearchResultView = new GlobalSearchResultView(getContext());
                    globalInfoSearchResultView.setLoadingView(loadingView);
                    resultLayout.addView(globalInfoSearchResultView);
                    resultViewsByType.put(templateType, globalInfoSearchResultView);
                    break;
            }
        }
    }

    /**
     * The shared target of every "view all" listener in this class; it only switches tabs.
     */
    static void onMoreClick(SynthesizeSearchView synthesizeSearchView, String type) {
        synthesizeSearchView.selectTab(type);
    }

    /**
     * Without the type list and tabs from setupTabs, there is nothing to select.
     */
    private void selectTab(String type) {
        if (searchTypes == null || tabLayout == null) return;
        int position = -1;
        // The position counts every entry in searchTypes, including the null ones and the ones
        // setupTabs skipped. For example, with types [contacts, group, app], "app" gives position
        // 2 and tab 2 is selected, so the tabs must line up one-to-one with the list.
        for (int i = 0; i < searchTypes.size(); i++) {
            SearchTypeBean searchType = searchTypes.get(i);
            if (searchType == null) continue;
            if (TextUtils.equals(searchType.getTemplateType(), type)) {
                position = i;
                break;
            }
        }
        // A type that is not found leaves position at -1, and no tab changes.
        if (position != -1) {
            TabLayout.Tab tab = tabLayout.getTabAt(position);
            if (tab != null) {
                tab.select();
            }
        }
    }

}
