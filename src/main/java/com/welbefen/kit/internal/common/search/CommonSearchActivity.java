/*
 * Runs a combined search screen. Typing in the input clears the shared search engine's conditions
 * and starts a search for the trimmed keyword across a list of search types. Each type's results
 * come back as messages on a main-looper handler, which fills one result section per type. The
 * sections are built once in onCreate: from a cached list of type beans when the launch intent
 * asks for the new search and that list is non-empty, otherwise from the type names carried in the
 * intent. The type list and the map from type name to section are shared by the builders, the
 * search starter and the handler, and a later message chooses between the results pane and the
 * no-data pane.
 */
package com.welbefen.kit.internal.common.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.search.bean.GlobalInfoSearchResult;
import com.welbefen.kit.internal.common.search.bean.SearchTypeBean;
import com.welbefen.kit.internal.common.search.core.CommonSearchEngine;
import com.welbefen.kit.internal.common.search.view.AllOcuSearchResultView;
import com.welbefen.kit.internal.common.search.view.AppSearchResultView;
import com.welbefen.kit.internal.common.search.view.ContactSearchResultView;
import com.welbefen.kit.internal.common.search.view.ConversationSearchResultView;
import com.welbefen.kit.internal.common.search.view.GlobalSearchResultView;
import com.welbefen.kit.internal.common.search.view.OcuSearchResultView;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.view.SearchPlaceholderView;
import com.welbefen.kit.internal.contact.ContactSearchListActivity;
import com.welbefen.kit.internal.contact.OcuSearchListActivity;
import com.welbefen.kit.internal.im.record.ConversationSearchListActivity;
import com.welbefen.kit.ui.appcenter.AppSearchListActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.CardInfo;
import unnamed.ConfigManager;
import unnamed.KeyboardHelper;

/**
 * @description: CommonSearchActivity extends {@link BaseActivity}
 */
public class CommonSearchActivity extends BaseActivity {

    /**
     * Parent layout that receives one section per accepted search type, appended in the order the
     * types are processed.
     */
    private LinearLayout resultContainer;
    /**
     * Type names handed to the engine before each search. handleIntent replaces the list outright.
     * The cache path rebuilds it, and there every non-local bean collapses into the single name
     * mx_search_global_info.
     */
    private List<String> searchTypes = new ArrayList<>();
    private TextView backButton = null;
    /**
     * Visible while the keyword is empty; hidden as soon as a search starts and again when message
     * 200 switches panes.
     */
    private LinearLayout defaultTipsLayout;
    /**
     * Made visible only when the engine reports every type finished and every per-type result list
     * below is empty.
     */
    private LinearLayout noDataLayout;
    private NestedScrollView resultScrollView;
    /**
     * One progress bar shared by every section through setLoadingView.
     */
    private ProgressBar loadingBar;

    /**
     * Stays null when the group type is not configured, and the matching result branch then
     * returns early.
     */
    private ConversationSearchResultView groupResultView;

    private EditText searchInput = null;

    private String keyword;

    private ImageView deleteButton;

    /**
     * Like the other per-type sections, this is assigned only by the builders and is null if its
     * type is absent.
     */
    private ContactSearchResultView contactResultView;

    private ConversationSearchResultView historyResultView;

    private AppSearchResultView appResultView;

    private OcuSearchResultView subscribedOcuResultView;

    private OcuSearchResultView unsubscribedOcuResultView;

    private AllOcuSearchResultView allOcuResultView;

    /**
     * Holds the last non-empty list per type. Each list is cleared at the start of its result
     * branch, and the message 200 check reads only these lists.
     */
    private List<CardInfo> contactResults = new ArrayList<>();
    private List<CardInfo> conversationResults = new ArrayList<>();
    private List<CardInfo> historyMsgResults = new ArrayList<>();
    private List<CardInfo> appResults = new ArrayList<>();
    private List<CardInfo> subscribedOcuResults = new ArrayList<>();
    private List<CardInfo> unsubscribedOcuResults = new ArrayList<>();
    private List<CardInfo> ocuResults = new ArrayList<>();
    /**
     * Holds the GlobalInfoSearchResult groups that produced a visible section, not their inner
     * items.
     */
    private List<CardInfo> globalResults = new ArrayList<>();

    /**
     * Maps a template type name to its section. hideAllResultViews walks it, and the global branch
     * looks sections up by each result's type.
     */
    private HashMap<String, View> templateViews = new HashMap<>();

    /**
     * The optional tip text and title come from the launch intent; the layout defaults stay when
     * an extra is missing or empty.
     */
    private SearchPlaceholderView tipPlaceholderView;
    private TextView tipTitleView;
    private String tipContent;
    private String tipTitle;

    /**
     * Bound to the main looper, so result messages are handled on the UI thread. It is created in
     * onCreate and passed to the engine with every search.
     */
    private SearchResultHandler resultHandler = null;

    /**
     * True only when the intent's isNewCommonSearch extra is set; it decides whether
     * initResultViews may use the cached type beans.
     */
    private boolean newCommonSearch = false;

    /**
     * Launch CommonSearchActivity
     * CommonSearchActivity开启方法
     *
     * @param context 上下文对象，用户获取context内的全部变量，必填。
     */
    public static void startCommonSearch(Context context) {
        // Puts the six local types in a fixed order with contacts first; that order becomes the
        // section order whenever the cached type list is not used.
        Intent intent = new Intent(context, CommonSearchActivity.class);
        ArrayList<String> searchTypes = new ArrayList<>();
        searchTypes.add("contacts");
        searchTypes.add("historyMsg");
        searchTypes.add("group");
        searchTypes.add("app");
        searchTypes.add("subOcu");
        searchTypes.add("unsubOcu");
        intent.putStringArrayListExtra("search_types", searchTypes);
        // Marks the launch as a new search so initResultViews may prefer the cached beans over
        // search_types.
        intent.putExtra("isNewCommonSearch", true);
        // Set on the shared engine instance rather than carried in the intent, so the value 3
        // stays in effect for later searches through that instance until it is set again.
        CommonSearchEngine.getInstance().setShowResultNum(3);
        intent.putExtra("tip_content", context.getResources().getString(R.string.mx_common_search_tip_content_text));
        context.startActivity(intent);
    }

    /**
     * Sets every registered section to GONE without removing it from the container. An empty map
     * returns at once.
     */
    private void hideAllResultViews() {
        if (templateViews == null || templateViews.isEmpty()) {
            return;
        }
        for (String key : templateViews.keySet()) {
            View v = templateViews.get(key);
            if (v != null) {
                v.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Picks where the type list comes from. Example: a launch from startCommonSearch with a cached
     * list holding a local contacts bean and a non-local bean of template type abc gives
     * searchTypes [contacts, mx_search_global_info]. It also builds two sections, a contact
     * section and a GlobalSearchResultView keyed by abc.
     */
    private void initResultViews() {
        if (getIntent() != null) {
            // Defaults to false when the extra is missing, so launches without it always go
            // through handleIntent.
            newCommonSearch = getIntent().getBooleanExtra("isNewCommonSearch", false);
        }
        // The cache is read before the flag is checked, so it is read even when it ends up
        // ignored.
        Object obj = WBSysUtils.readObj("key_common_search_types");
        if(obj == null) {
            handleIntent();
            return;
        }
        if(!newCommonSearch) {
            handleIntent();
            return;
        }
        List<SearchTypeBean> searchTypeBeans = (List<SearchTypeBean>) obj;
        // An empty cached list falls back to the intent, the same as a missing cache or an
        // old-style launch.
        if(searchTypeBeans.isEmpty()) {
            handleIntent();
            return;
        }
        // Reset so that the type list and the view map describe only the beans accepted below.
        this.searchTypes.clear();
        this.templateViews.clear();
        for (int i = 0 ; i < searchTypeBeans.size() ; i++) {
            SearchTypeBean searchTypeBean = searchTypeBeans.get(i);
            // A null bean or one without a template type is skipped entirely and gets neither a
            // search type nor a section.
            if(searchTypeBean == null || TextUtils.isEmpty(searchTypeBean.getTemplateType())) continue;
            // A bean that has a valid key is kept only when the config manager reports that key
            // enabled; a bean with an empty key is always kept.
            if(!TextUtils.isEmpty(searchTypeBean.getValidKey())) {
                if(!ConfigManager.getInstance().isEnabled(searchTypeBean.getValidKey())) continue;
            }
            String templateType = searchTypeBean.getTemplateType();
            // Local beans search under their own template type. All non-local beans share one
            // engine type, added once, whose results arrive together in message 106 and are split
            // there by each result's type.
            if(searchTypeBean.isLocalSearch()) {
                this.searchTypes.add(templateType);
            } else {
                if(!this.searchTypes.contains("mx_search_global_info")) {
                    this.searchTypes.add("mx_search_global_info");
                }
            }
            // Any name outside the seven known ones gets a GlobalSearchResultView, which the 106
            // branch later looks up by that name. A repeated template type adds a second view to
            // the container, while the map keeps only the newest.
            switch (templateType) {
                case "group":
                    groupResultView = new ConversationSearchResultView(this);
                    groupResultView.setLoadingView(loadingBar);
                    resultContainer.addView(groupResultView);
                    this.templateViews.put(templateType, groupResultView);
                    break;
                case "contacts":
                    contactResultView = new ContactSearchResultView(this);
                    contactResultView.setLoadingView(loadingBar);
                    resultContainer.addView(contactResultView);
                    this.templateViews.put(templateType, contactResultView);
                    break;
                case "historyMsg":
                    historyResultView = new ConversationSearchResultView(this);
                    historyResultView.setLoadingView(loadingBar);
                    resultContainer.addView(historyResultView);
                    this.templateViews.put(templateType, historyResultView);
                    break;
                case "app":
                    appResultView = new AppSearchResultView(this);
                    appResultView.setLoadingView(loadingBar);
                    resultContainer.addView(appResultView);
                    this.templateViews.put(templateType, appResultView);
                    break;
                case "subOcu":
                    subscribedOcuResultView = new OcuSearchResultView(this);
                    subscribedOcuResultView.setLoadingView(loadingBar);
                    resultContainer.addView(subscribedOcuResultView);
                    this.templateViews.put(templateType, subscribedOcuResultView);
                    break;
                case "unsubOcu":
                    unsubscribedOcuResultView = new OcuSearchResultView(this);
                    unsubscribedOcuResultView.setLoadingView(loadingBar);
                    resultContainer.addView(unsubscribedOcuResultView);
                    this.templateViews.put(templateType, unsubscribedOcuResultView);
                    break;
                case "ocu":
                    allOcuResultView = new AllOcuSearchResultView(this);
                    allOcuResultView.setLoadingView(loadingBar);
                    resultContainer.addView(allOcuResultView);
                    this.templateViews.put(templateType, allOcuResultView);
                    break;
                default:
                    GlobalSearchResultView resultView = new GlobalSearchResultView(this);
                    resultView.setLoadingView(loadingBar);
                    resultContainer.addView(resultView);
                    this.templateViews.put(templateType, resultView);
                    break;
            }
        }
    }

    /**
     * Always clears the engine's conditions first, so an empty keyword also drops the previous
     * condition. A non-empty keyword shows the delete button, hides the tips and starts the
     * search, and the panes change later on message 200. An empty keyword hides every section and
     * both result panes and shows the tips.
     */
    private void performSearch() {
        CommonSearchEngine.getInstance().conditionListClear();
        if (!TextUtils.isEmpty(keyword)) {
            deleteButton.setVisibility(View.VISIBLE);
            CommonSearchEngine.getInstance().addCondition(keyword);
            defaultTipsLayout.setVisibility(View.GONE);
            CommonSearchEngine.getInstance().initSearchType(this.searchTypes);
            CommonSearchEngine.getInstance().startSearch(CommonSearchActivity.this, keyword, resultHandler);
        } else {
            hideAllResultViews();
            deleteButton.setVisibility(View.GONE);
            defaultTipsLayout.setVisibility(View.VISIBLE);
            resultScrollView.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Replaces searchTypes with the intent's list, which is null when the extra is absent. Only a
     * non-empty list builds sections, one per entry in list order, using the same name-to-view
     * mapping as initResultViews. Every name is used as given, so an unknown name gets a
     * GlobalSearchResultView keyed by that name.
     */
    void handleIntent() {
        searchTypes = getIntent().getStringArrayListExtra("search_types");
        if (searchTypes != null && !searchTypes.isEmpty()) {
            // searchTypes was just replaced, so only the view map needs resetting here.
            this.templateViews.clear();
            for (int i = 0; i < searchTypes.size(); i++) {
                String templateType = searchTypes.get(i);
                switch (templateType) {
                    case "group":
                        groupResultView = new ConversationSearchResultView(this);
                        groupResultView.setLoadingView(loadingBar);
                        resultContainer.addView(groupResultView);
                        this.templateViews.put(templateType, groupResultView);
                        break;
                    case "contacts":
                        contactResultView = new ContactSearchResultView(this);
                        contactResultView.setLoadingView(loadingBar);
                        resultContainer.addView(contactResultView);
                        this.templateViews.put(templateType, contactResultView);
                        break;
                    case "historyMsg":
                        historyResultView = new ConversationSearchResultView(this);
                        historyResultView.setLoadingView(loadingBar);
                        resultContainer.addView(historyResultView);
                        this.templateViews.put(templateType, historyResultView);
                        break;
                    case "app":
                        appResultView = new AppSearchResultView(this);
                        appResultView.setLoadingView(loadingBar);
                        resultContainer.addView(appResultView);
                        this.templateViews.put(templateType, appResultView);
                        break;
                    case "subOcu":
                        subscribedOcuResultView = new OcuSearchResultView(this);
                        subscribedOcuResultView.setLoadingView(loadingBar);
                        resultContainer.addView(subscribedOcuResultView);
                        this.templateViews.put(templateType, subscribedOcuResultView);
                        break;
                    case "unsubOcu":
                        unsubscribedOcuResultView = new OcuSearchResultView(this);
                        unsubscribedOcuResultView.setLoadingView(loadingBar);
                        resultContainer.addView(unsubscribedOcuResultView);
                        this.templateViews.put(templateType, unsubscribedOcuResultView);
                        break;
                    case "ocu":
                        allOcuResultView = new AllOcuSearchResultView(this);
                        allOcuResultView.setLoadingView(loadingBar);
                        resultContainer.addView(allOcuResultView);
                        this.templateViews.put(templateType, allOcuResultView);
                        break;
                    default:
                        GlobalSearchResultView resultView = new GlobalSearchResultView(this);
                        resultView.setLoadingView(loadingBar);
                        resultContainer.addView(resultView);
                        this.templateViews.put(templateType, resultView);
                        break;
                }
            }
        }
    }

    /**
     * Order matters. Every view field is looked up, and resultHandler is created, before
     * initResultViews runs, because the builders attach sections to resultContainer and hand each
     * one loadingBar.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.mx_common_search_layout);

        backButton = (TextView) findViewById(R.id.title_left_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonSearchActivity.this.finish();
            }
        });

        searchInput = (EditText) findViewById(R.id.search_input);
        tipPlaceholderView = (SearchPlaceholderView) this.findViewById(R.id.mx_common_search_tip_content);
        tipTitleView = (TextView) this.findViewById(R.id.mx_common_search_tip_title);
        deleteButton = (ImageView) findViewById(R.id.mx_search_input_delete);
        resultContainer = (LinearLayout) findViewById(R.id.viewResultContent);
        // A missing extra leaves the field null, which TextUtils.isEmpty treats as empty, so the
        // setter below is skipped.
        this.tipContent = getIntent().getStringExtra("tip_content");
        this.tipTitle = getIntent().getStringExtra("tip_title");
        if (!TextUtils.isEmpty(this.tipContent)) {
            tipPlaceholderView.setPlaceholderText(tipContent);
        }
        if (!TextUtils.isEmpty(this.tipTitle)) {
            tipTitleView.setText(tipTitle);
        }
        searchInput.setHint(R.string.mx_common_search);
        deleteButton = (ImageView) findViewById(R.id.mx_search_input_delete);
        resultScrollView = (NestedScrollView) findViewById(R.id.mx_search_result_layout);
        defaultTipsLayout = (LinearLayout) findViewById(R.id.default_tips);

        noDataLayout = (LinearLayout) findViewById(R.id.nodata);

        loadingBar = (ProgressBar) this.findViewById(R.id.mx_loading);
        // The keyboard search action hides the soft input and reruns the search with the untrimmed
        // text. Unlike performSearch, it neither clears the engine's conditions nor changes any
        // visibility.
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returns true only for IME_ACTION_SEARCH, so other editor actions keep their
                // default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(CommonSearchActivity.this.getCurrentFocus().getWindowToken(), 0);
                    String content = v.getText().toString();
                    keyword = content;
                    if (!TextUtils.isEmpty(keyword)) {
                        CommonSearchEngine.getInstance().initSearchType(searchTypes);
                        CommonSearchEngine.getInstance().startSearch(CommonSearchActivity.this, keyword, resultHandler);
                    }
                    return true;
                }
                return false;
            }
        });

        // Every text change trims the text and searches at once with no delay. Example: typing "
        // ab " searches for "ab".
        searchInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String content = s.toString().trim();
                keyword = content;
                performSearch();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Clearing the text fires onTextChanged with an empty keyword, which performSearch turns
        // into the default-tips state.
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchInput.setText("");
            }
        });

        // Results posted from any thread are handled on the UI thread because the handler uses the
        // main looper.
        resultHandler = new SearchResultHandler(this.getMainLooper());

        // Needs the view lookups above it and resultHandler already created.
        initResultViews();

        // Any scroll of the results pane hides the soft keyboard.
        resultScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                WBSysUtils.hideSoftInput(CommonSearchActivity.this, searchInput);
            }
        });

        // After 200 ms, focuses the input and opens the keyboard with SHOW_FORCED.
        new Handler(getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                searchInput.requestFocus();
                InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(searchInput, InputMethodManager.SHOW_FORCED);
            }
        }, 200L);

        // A click on the root container hides the keyboard.
        findViewById(R.id.root_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardHelper.hideKeyboard(CommonSearchActivity.this);
            }
        });
    }

    /**
     * Reruns the search for the current keyword when the screen comes back, for example from a
     * list opened by a section header. With an empty keyword this only restores the tips state.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        this.performSearch();
    }

    /**
     * Dispatches on msg.what. Codes 100 to 105 and 108 each carry one local type's CardInfo list,
     * 106 carries the grouped global results, and 200 asks for the final pane switch. Each result
     * branch clears its own list first, so a message with an empty list also drops the previous
     * keyword's results for that type.
     */
    class SearchResultHandler extends Handler {

        SearchResultHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {

            if (msg.what == 100) {
                // Contacts branch. Its list is cleared before the null-section check, so with no
                // contacts section it returns before signSearchFinish is called.
                List<CardInfo> resultList = (List<CardInfo>) msg.obj;
                contactResults.clear();

                if (contactResultView == null) return;
                if (resultList == null || resultList.isEmpty()) {
                    contactResultView.setVisibility(View.GONE);
                } else {
                    contactResults.addAll(resultList);
                    // The header click reads keyword when it is clicked, not when the header is
                    // built, so it opens the contact list for the current keyword.
                    contactResultView.showHeader(getString(R.string.mx_common_search_contact_tip), getString(R.string.mx_common_search_contact_more_tip), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputMethodManager.hideSoftInputFromWindow(CommonSearchActivity.this.getCurrentFocus().getWindowToken(), 0);
                            Intent intent = new Intent(CommonSearchActivity.this, ContactSearchListActivity.class);
                            intent.putExtra("contact_search_condition", keyword);
                            startActivity(intent);
                        }
                    });
                    contactResultView.showResults(resultList);
                }
                // Marks contacts done on the engine; isAllFinish reads these marks when message
                // 200 arrives.
                CommonSearchEngine.getInstance().signSearchFinish("contacts");
            } else if (msg.what == 101) {
                // Group conversation results. The header opens the conversation list with search
                // type 1 and the conversation label.
                List<CardInfo> resultList = (List<CardInfo>) msg.obj;
                conversationResults.clear();

                if (groupResultView == null) return;

                if (resultList == null || resultList.isEmpty()) {
                    groupResultView.setVisibility(View.GONE);
                } else {
                    conversationResults.addAll(resultList);
                    groupResultView.showHeader(getString(R.string.mx_common_search_conversation_tip), getString(R.string.mx_common_search_conversation_more_tip), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(CommonSearchActivity.this, ConversationSearchListActivity.class);
                            intent.putExtra("conversation_search_label", getString(R.string.mx_common_conversation));
                            intent.putExtra("conversation_search_condition", keyword);
                            intent.putExtra("conversation_search_type", 1);
                            startActivity(intent);
                        }
                    });
                    groupResultView.showResults(resultList);
                }
                CommonSearchEngine.getInstance().signSearchFinish("group");
            } else if (msg.what == 102) {
                // History message results use the same list screen as groups and are told apart by
                // search type 2 and the history label.
                List<CardInfo> resultList = (List<CardInfo>) msg.obj;
                historyMsgResults.clear();

                if (historyResultView == null) return;

                if (resultList == null || resultList.isEmpty()) {
                    historyResultView.setVisibility(View.GONE);
                } else {
                    historyMsgResults.addAll(resultList);
                    historyResultView.showHeader(getString(R.string.mx_common_search_conversation_msg_tip), getString(R.string.mx_common_search_conversation_msg_more_tip), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(CommonSearchActivity.this, ConversationSearchListActivity.class);
                            intent.putExtra("conversation_search_label", getString(R.string.mx_common_search_conversation_msg_tip));
                            intent.putExtra("conversation_search_condition", keyword);
                            intent.putExtra("conversation_search_type", 2);
                            startActivity(intent);
                        }
                    });
                    historyResultView.showResults(resultList);
                }
                CommonSearchEngine.getInstance().signSearchFinish("historyMsg");
            } else if (msg.what == 103) {
                // App results. The header opens the app list with the current keyword.
                List<CardInfo> resultList = (List<CardInfo>) msg.obj;
                appResults.clear();

                if (appResultView == null) return;

                if (resultList == null || resultList.isEmpty()) {
                    appResultView.setVisibility(View.GONE);
                } else {
                    appResults.addAll(resultList);

                    appResultView.showHeader(getString(R.string.mx_common_search_app_tip), getString(R.string.mx_common_search_app_more_tip), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(CommonSearchActivity.this, AppSearchListActivity.class);
                            intent.putExtra("app_search_condition", keyword);
                            startActivity(intent);
                        }
                    });
                    appResultView.showResults(resultList);
                }
                CommonSearchEngine.getInstance().signSearchFinish("app");
            } else if (msg.what == 104) {
                // Subscribed results open the ocu list with only the keyword, whereas the
                // unsubscribed branch below also passes ocu_search_subscribed as false.
                List<CardInfo> resultList = (List<CardInfo>) msg.obj;
                subscribedOcuResults.clear();

                if (subscribedOcuResultView == null) return;

                if (resultList == null || resultList.isEmpty()) {
                    subscribedOcuResultView.setVisibility(View.GONE);
                } else {
                    subscribedOcuResults.addAll(resultList);
                    subscribedOcuResultView.showHeader(getString(R.string.mx_common_search_subscribed_ocu_tip), getString(R.string.mx_common_search_subscribed_ocu_more_tip), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(CommonSearchActivity.this, OcuSearchListActivity.class);
                            intent.putExtra("ocu_search_condition", keyword);
                            startActivity(intent);
                        }
                    });
                    subscribedOcuResultView.showResults(resultList);
                }
                CommonSearchEngine.getInstance().signSearchFinish("subOcu");
            } else if (msg.what == 105) {
                List<CardInfo> resultList = (List<CardInfo>) msg.obj;
                unsubscribedOcuResults.clear();

                if (unsubscribedOcuResultView == null) return;

                if (resultList == null || resultList.isEmpty()) {
                    unsubscribedOcuResultView.setVisibility(View.GONE);
                } else {
                    unsubscribedOcuResults.addAll(resultList);
                    unsubscribedOcuResultView.showHeader(getString(R.string.mx_common_search_unsubscribed_ocu_tip), getString(R.string.mx_common_search_unsubscribed_ocu_more_tip), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(CommonSearchActivity.this, OcuSearchListActivity.class);
                            intent.putExtra("ocu_search_condition", keyword);
                            intent.putExtra("ocu_search_subscribed", false);
                            startActivity(intent);
                        }
                    });
                    unsubscribedOcuResultView.showResults(resultList);
                }
                CommonSearchEngine.getInstance().signSearchFinish("unsubOcu");
            }  else if (msg.what == 108) {
                // Results for the single ocu type, handled like the other local types and signed
                // as ocu.
                List<CardInfo> resultList = (List<CardInfo>) msg.obj;
                ocuResults.clear();

                if (allOcuResultView == null) return;

                if (resultList == null || resultList.isEmpty()) {
                    allOcuResultView.setVisibility(View.GONE);
                } else {
                    ocuResults.addAll(resultList);
                    allOcuResultView.showHeader(getString(R.string.mx_common_search_ocu_tip), getString(R.string.mx_common_search_ocu_more_tip), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(CommonSearchActivity.this, OcuSearchListActivity.class);
                            intent.putExtra("ocu_search_condition", keyword);
                            startActivity(intent);
                        }
                    });
                    allOcuResultView.showResults(resultList);
                }
                CommonSearchEngine.getInstance().signSearchFinish("ocu");
            }else if (msg.what == 106) {
                // Grouped results for all non-local types. Each GlobalInfoSearchResult names the
                // template type of the section that should show its inner list.
                List<CardInfo> resultList = (List<CardInfo>) msg.obj;
                globalResults.clear();
                if (resultList == null || resultList.isEmpty()){
                    // no-ops
                }else {
                    for (CardInfo item : resultList) {
                        GlobalInfoSearchResult info = (GlobalInfoSearchResult) item;
                        if(info == null) continue;
                        final String type = info.getType();
                        // A result whose type is non-empty but has no section is skipped. A result
                        // with an empty type goes on to the lookup below, which skips it unless a
                        // section was registered under that key.
                        if(!TextUtils.isEmpty(type)) {
                            if(templateViews.get(type) == null) {
                                continue;
                            }
                        }
                        GlobalSearchResultView resultView = (GlobalSearchResultView) templateViews.get(type);
                        if(resultView == null) {
                            continue;
                        }
                        List items = info.getList();
                        // An empty inner list hides its section and adds nothing to globalResults,
                        // so it does not count as a result in the no-data check.
                        if(items == null || items.isEmpty()) {
                            resultView.setVisibility(View.GONE);
                            continue;
                        }
                        resultView.setVisibility(View.VISIBLE);

                        // Only groups with items are recorded, so globalResults stays empty when
                        // every group is empty.
                        globalResults.add(info);
                        final List items1 = items;
                        // The section gets its own copy of the items, while the header click
                        // passes the original list to GlobalSearchListActivity as a Serializable
                        // extra.
                        List results = new ArrayList<>(items1);
                        String name = info.getName();
                            // The "more" label formats the group's name into a string resource.
                            // Example: a name of Docs is placed into that resource's format.
                            resultView.showHeader(name, String.format(getString(R.string.mx_common_search_global_more_tip), name), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(CommonSearchActivity.this, GlobalSearchListActivity.class);
                                    intent.putExtra("result", (Serializable) items1);
                                    intent.putExtra("templateType", type);
                                    intent.putExtra("global_search_condition", keyword);
                                    startActivity(intent);
                                }
                            });
                        // The keyword and type are passed to the section before showResults
                        // receives the copied items.
                        resultView.setCondition(keyword);
                        resultView.setType(type);
                        resultView.showResults(results);
                    }
                }
                // Signed even when the list is null or empty, so a global search with no results
                // still counts as finished.
                CommonSearchEngine.getInstance().signSearchFinish("mx_search_global_info");
            } else if(msg.what == 200) {
                // Shows the no-data pane only when the engine reports every type finished and all
                // eight result lists are empty; otherwise it shows the results pane, including
                // while types are still pending. Example: contacts returned two items and the
                // global search is still running, so the results pane is shown.
                if (CommonSearchEngine.getInstance().isAllFinish() && historyMsgResults.isEmpty()
                        && conversationResults.isEmpty() && contactResults.isEmpty() && appResults.isEmpty() && subscribedOcuResults.isEmpty() && unsubscribedOcuResults.isEmpty() && ocuResults.isEmpty() && globalResults.isEmpty()) {
                    // The pane switch is posted to the main looper again, so it runs after the
                    // messages already queued there.
                    new Handler(getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            noDataLayout.setVisibility(View.VISIBLE);
                            resultScrollView.setVisibility(View.GONE);
                            defaultTipsLayout.setVisibility(View.GONE);
                        }
                    });
                } else {
                    new Handler(getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            noDataLayout.setVisibility(View.GONE);
                            resultScrollView.setVisibility(View.VISIBLE);
                            defaultTipsLayout.setVisibility(View.GONE);
                        }
                    });
                }
            }
        }
    }
}
