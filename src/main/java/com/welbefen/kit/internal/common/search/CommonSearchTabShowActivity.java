/*
 * Presents a tabbed search screen: the query typed in the input goes to the CommonSearchEngine
 * instance, which reports each category's results back through SearchResultHandler on the main
 * looper. initSearchTabs builds the list of search types, either from a fixed default set or from
 * a stored configuration. It creates one tab and one result view per type in the same order, so a
 * tab's index and its pager page index always match. Each result message is bound to all result
 * views under its type key and then marked finished in the engine. A completion message then
 * decides whether to show the empty state or only hide the loading indicator.
 */
package com.welbefen.kit.internal.common.search;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.welbefen.kit.R;
import com.welbefen.kit.helper.ThreadHelper;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.search.bean.GlobalInfoSearchResult;
import com.welbefen.kit.internal.common.search.bean.GlobalSearchChildResult;
import com.welbefen.kit.internal.common.search.bean.SearchTypeBean;
import com.welbefen.kit.internal.common.search.core.CommonSearchEngine;
import com.welbefen.kit.internal.common.search.view.AllOcuSearchListResultView;
import com.welbefen.kit.internal.common.search.view.AppSearchListResultView;
import com.welbefen.kit.internal.common.search.view.BaseSearchResultView;
import com.welbefen.kit.internal.common.search.view.ChatFileSearchListResultView;
import com.welbefen.kit.internal.common.search.view.CommonListShowSearchView;
import com.welbefen.kit.internal.common.search.view.ContactsSearchListResultView;
import com.welbefen.kit.internal.common.search.view.ConversationSearchListResultView;
import com.welbefen.kit.internal.common.search.view.OcuSearchListResultView;
import com.welbefen.kit.internal.common.search.view.SynthesizeSearchView;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.view.SearchPlaceholderView;
import com.welbefen.kit.ui.widget.skin.MXThemeSkinPreferenceUtil;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import unnamed.ConfigManager;

public class CommonSearchTabShowActivity extends BaseActivity {

	private TextView backButton = null;
	private EditText searchInput = null;
	private LinearLayout resultLayout;
	private TabLayout tabLayout;
	private ViewPager viewPager;
	//搜索结果视图
	private List<BaseSearchResultView> resultViews = new ArrayList<>();
	//当前支持的tab搜索类型
	private List<SearchTypeBean> searchTypes = new ArrayList<>();
	/**
	 * Latest query text, set by both the editor action and the text watcher; the handler passes it
	 * to every bindResults call, so results are bound against what the input holds when they
	 * arrive, not when their search began.
	 */
	private String keyword;
	/**
	 * Color for the selected tab's text and indicator, read in onCreate before initSearchTabs uses
	 * it.
	 */
	private int themeColor;
	private String placeholderText;
	private SearchPagerAdapter pagerAdapter;
	/**
	 * Set only when a type has template "synthesize"; the handler shows its empty state when every
	 * category comes back empty.
	 */
	private SynthesizeSearchView synthesizeView;
	private String tipContent;
	private SearchPlaceholderView tipPlaceholderView;
	//支持搜索的类型列表
	private List<String> searchTypeKeys = new ArrayList<>();
	private ImageView clearButton;
	private ProgressBar loadingView;
	private LinearLayout defaultTipsLayout;
	/**
	 * Created on the main looper and passed to every startSearch call, so result messages are
	 * handled on the UI thread.
	 */
	private SearchResultHandler messageHandler;

	/**
	 * 将通用搜索页面拉起
	 *
	 * @param context
	 */
	public static void launch(Context context) {
		Intent intent = new Intent(context, CommonSearchTabShowActivity.class);
		// The tip text travels as the "tip_content" extra; onCreate reads it back and shows it in
		// the placeholder view only when it is non-empty.
		String tipContent = context.getResources().getString(R.string.mx_common_search_tip_content_text);
		intent.putExtra("tip_content", tipContent);
		// The engine's result count is set to 3 before the activity starts, so it is already in
		// place when the first search runs.
		CommonSearchEngine.getInstance().setShowResultNum(3);
		// FLAG_ACTIVITY_NEW_TASK lets the caller pass a non-Activity context such as an
		// Application.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mx_common_seach_tab_show_layout);
		backButton = findViewById(R.id.title_left_button);
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}

		});
		searchInput = findViewById(R.id.search_input);
		resultLayout = findViewById(R.id.mx_search_result_layout);
		tabLayout = findViewById(R.id.mx_search_tab_layout);
		viewPager = findViewById(R.id.mx_search_result_view_pager);
		themeColor = MXThemeSkinPreferenceUtil.getThemeColor(this);
		tipPlaceholderView = findViewById(R.id.mx_common_search_tip_content);
		clearButton = findViewById(R.id.mx_search_input_delete);
		loadingView = findViewById(R.id.mx_loading_view);
		tipContent = getIntent().getStringExtra("tip_content");
		if (!TextUtils.isEmpty(tipContent)) {
			tipPlaceholderView.setPlaceholderText(tipContent);
		}
		searchInput.setHint(R.string.mx_common_search);
		clearButton = findViewById(R.id.mx_search_input_delete);
		defaultTipsLayout = findViewById(R.id.default_tips);
		messageHandler = new SearchResultHandler(this, this.getMainLooper());
		searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the keyboard search action is consumed and returns true; any other action
				// returns false so default handling continues.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					// 先隐藏键盘
					((InputMethodManager) getSystemService(
							Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
							CommonSearchTabShowActivity.this.getCurrentFocus()
									.getWindowToken(),
							0);

					// Unlike the text watcher, this path uses the untrimmed text and neither
					// clears nor adds engine conditions, so conditions set by the last text change
					// stay in place.
					String content = v.getText().toString();
					keyword = content;
					if (!TextUtils.isEmpty(content)) {
						// initSearchType is called before startSearch on both search paths,
						// handing the engine the keys that initSearchTabs collected.
						CommonSearchEngine.getInstance().initSearchType(searchTypeKeys);
						CommonSearchEngine.getInstance()
								.startSearch(CommonSearchTabShowActivity.this,
										content,
										messageHandler);
						loadingView.setVisibility(View.VISIBLE);
					}
					return true;
				}
				return false;
			}
		});
		searchInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The text is trimmed first, so input made only of spaces counts as empty and
				// takes the reset branch.
				String content = s.toString().trim();
				keyword = content;
				// Conditions are cleared on every change, including a change to empty, before the
				// new trimmed query is added.
				CommonSearchEngine.getInstance().conditionListClear();
				if (!TextUtils.isEmpty(content)) {
					clearButton.setVisibility(View.VISIBLE);
					CommonSearchEngine.getInstance().addCondition(content);
					defaultTipsLayout.setVisibility(View.GONE);
					CommonSearchEngine.getInstance().initSearchType(searchTypeKeys);
					CommonSearchEngine.getInstance()
							.startSearch(
									CommonSearchTabShowActivity.this,
									content,
									messageHandler);
					loadingView.setVisibility(View.VISIBLE);
				} else {
					clearButton.setVisibility(View.GONE);
					defaultTipsLayout.setVisibility(View.VISIBLE);
					loadingView.setVisibility(View.GONE);
					// Emptying the input resets each view with showEmptyState(false) and hides
					// loading even if an earlier search is still reporting; results from that
					// search that arrive later are still bound by the handler.
					for (BaseSearchResultView resultView : resultViews) {
						if (resultView != null) {
							resultView.showEmptyState(false);
						}
					}
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		clearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Setting empty text fires onTextChanged, which does the whole reset, so the
				// button needs no other work.
				searchInput.setText("");
			}
		});
		// Tabs and search keys are built after the listeners are attached but before the user can
		// type a query.
		initSearchTabs();
		// After 200 ms on the main looper, the input takes focus and the soft keyboard is shown
		// with SHOW_FORCED.
		new Handler(this.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				searchInput.requestFocus();
				InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMethodManager.showSoftInput(
						searchInput, InputMethodManager.SHOW_FORCED);
			}
		}, 200);
	}

	/**
	 * 初始化tab搜索
	 */
	private void initSearchTabs() {
		//读取搜索类型列表
		Serializable object = WBSysUtils.readObj("key_common_search_types");
		// searchTypes is rebuilt from scratch on each call; only the tabs built from it below are
		// shown.
		searchTypes.clear();
		//列表为空时，显示所有的搜索类型，从不同的接口中读取各类型的数据
		if (object == null) {
			//综合搜索
			SearchTypeBean synthesizeType = new SearchTypeBean();
			// Default path: nine types, each flagged local with an empty valid key, so none of
			// them is checked against ConfigManager.
			synthesizeType.setLocalSearch(true);
			synthesizeType.setName(getString(R.string.mx_common_search_synthesize_tip));
			synthesizeType.setTemplateType("synthesize");
			synthesizeType.setValidKey("");
			//联系人搜索
			SearchTypeBean contactType = new SearchTypeBean();
			contactType.setLocalSearch(true);
			contactType.setName(getString(R.string.mx_common_search_contact_tip));
			contactType.setTemplateType("contacts");
			contactType.setValidKey("");
			//会话搜索
			SearchTypeBean groupType = new SearchTypeBean();
			groupType.setLocalSearch(true);
			groupType.setName(getString(R.string.mx_common_search_conversation_tip));
			groupType.setTemplateType("group");
			groupType.setValidKey("");
			//已关注单位广场搜索
			SearchTypeBean subOcuType = new SearchTypeBean();
			subOcuType.setLocalSearch(true);
			subOcuType.setName(getString(R.string.mx_common_search_subscribed_ocu_tip));
			subOcuType.setTemplateType("subOcu");
			subOcuType.setValidKey("");
			//未关注单位广场搜索
			SearchTypeBean unsubOcuType = new SearchTypeBean();
			unsubOcuType.setLocalSearch(true);
			unsubOcuType.setName(getString(R.string.mx_common_search_unsubscribed_ocu_tip));
			unsubOcuType.setTemplateType("unsubOcu");
			unsubOcuType.setValidKey("");
			//单位广场搜索
			SearchTypeBean ocuType = new SearchTypeBean();
			ocuType.setLocalSearch(true);
			ocuType.setName(getString(R.string.mx_common_search_ocu_tip));
			ocuType.setTemplateType("ocu");
			ocuType.setValidKey("");
			//聊天记录搜索
			SearchTypeBean historyMsgType = new SearchTypeBean();
			historyMsgType.setLocalSearch(true);
			historyMsgType.setName(getString(R.string.mx_common_search_conversation_msg_tip));
			historyMsgType.setTemplateType("historyMsg");
			historyMsgType.setValidKey("");
			//应用
			SearchTypeBean appType = new SearchTypeBean();
			appType.setLocalSearch(true);
			appType.setName(getString(R.string.mx_common_search_app_tip));
			appType.setTemplateType("app");
			appType.setValidKey("");
			//文件
			SearchTypeBean chatFileType = new SearchTypeBean();
			chatFileType.setLocalSearch(true);
			chatFileType.setName(getString(R.string.mx_common_search_conversation_file_tip));
			chatFileType.setTemplateType("chatFile");
			chatFileType.setValidKey("");

			// Tab order comes from this add order, not the declaration order: synthesize,
			// contacts, group, subOcu, unsubOcu, chatFile, app, historyMsg, ocu.
			searchTypes.add(synthesizeType);
			searchTypes.add(contactType);
			searchTypes.add(groupType);
			searchTypes.add(subOcuType);
			searchTypes.add(unsubOcuType);
			searchTypes.add(chatFileType);
			searchTypes.add(appType);
			searchTypes.add(historyMsgType);
			searchTypes.add(ocuType);
			//搜索类型只在SDK内部进行本地搜索，从具体的接口中获取数据
			searchTypeKeys.add("contacts");
			// Eight keys are recorded, one for each default type except synthesize, which gets no
			// search key of its own.
			searchTypeKeys.add("group");
			searchTypeKeys.add("chatFile");
			searchTypeKeys.add("historyMsg");
			searchTypeKeys.add("app");
			searchTypeKeys.add("subOcu");
			searchTypeKeys.add("unsubOcu");
			searchTypeKeys.add("ocu");
		} else {
			//已读取到搜索列表，则根据列表中的类型进行搜索
			//综合搜索
			SearchTypeBean synthesizeType = new SearchTypeBean();
			synthesizeType.setLocalSearch(true);
			synthesizeType.setName(getString(R.string.mx_common_search_synthesize_tip));
			synthesizeType.setTemplateType("synthesize");
			synthesizeType.setValidKey("");
			// In the configured path the synthesize tab always comes first, ahead of the stored
			// types.
			searchTypes.add(synthesizeType);
			// If the stored object is not a List, this cast throws ClassCastException; an element
			// that is not a SearchTypeBean fails in the loop below instead.
			List<SearchTypeBean> configList = (List<SearchTypeBean>) object;
			for (SearchTypeBean bean : configList) {
				// Null beans and beans without a template type are dropped, so they get neither a
				// tab nor a search key.
				if (bean != null && !TextUtils.isEmpty(bean.getTemplateType())) {
					if (!TextUtils.isEmpty(bean.getValidKey())) {
						//有需要校验的配置信息，校验是否支持，不支持则不显示到界面上
						if (ConfigManager.getInstance().isEnabled(bean.getValidKey())) {
							searchTypes.add(bean);
						} else {
							continue;
						}
					} else {
						//不需要校验的直接显示到界面上
						searchTypes.add(bean);
					}
					// A local type adds its own template type as a key, while every non-local type
					// shares the single key "mx_search_global_info", added once however many there
					// are. For example, a configured local "contacts" plus two non-local types
					// give the keys contacts and mx_search_global_info.
					String type = bean.getTemplateType();
					if (bean.isLocalSearch()) {
						searchTypeKeys.add(type);
					} else {
						if (!searchTypeKeys.contains("mx_search_global_info")) {
							searchTypeKeys.add("mx_search_global_info");
						}
					}
				}
			}
		}
		//添加tab
		tabLayout.removeAllTabs();
		// Tabs and resultViews are rebuilt together. Each non-null type adds exactly one tab and
		// one view at the same position, which the tab and page listeners rely on to map index to
		// index.
		resultViews.clear();
		for (int i = 0; i < searchTypes.size(); i++) {
			SearchTypeBean searchTypeBean = searchTypes.get(i);
			if (searchTypeBean != null) {
				TabLayout.Tab tab = tabLayout.newTab();
				View tabContainer = View.inflate(this, R.layout.mx_search_program_tab_item_layout, null);
				TextView tabTextView = tabContainer.findViewById(R.id.mx_tab_text_view);
				View tabIndicatorView = tabContainer.findViewById(R.id.mx_tab_indicator_view);
				tabIndicatorView.setBackgroundColor(themeColor);
				// Tab 0 starts in the selected style; the other tabs get the unselected text color
				// and an INVISIBLE indicator that still keeps its layout space.
				if (i == 0) {
					tabTextView.setTextColor(themeColor);
					tabIndicatorView.setVisibility(View.VISIBLE);
				} else {
					tabTextView.setTextColor(Color.parseColor("#131415"));
					tabIndicatorView.setVisibility(View.INVISIBLE);
				}
				tabTextView.setText(searchTypeBean.getName());
				tab.setCustomView(tabContainer);
				tabLayout.addTab(tab);
				// The template type picks the view class. "group" and "historyMsg" share one
				// class, as do "subOcu" and "unsubOcu", and any unrecognised type, such as a
				// non-local configured one, falls back to CommonListShowSearchView.
				if (TextUtils.equals(searchTypeBean.getTemplateType(), "synthesize")) {
					synthesizeView = new SynthesizeSearchView(this, searchTypeBean);
					resultViews.add(synthesizeView);
				} else if (TextUtils.equals(searchTypeBean.getTemplateType(), "contacts")) {
					ContactsSearchListResultView contactsSearchView = new ContactsSearchListResultView(this, searchTypeBean);
					resultViews.add(contactsSearchView);
				} else if (TextUtils.equals(searchTypeBean.getTemplateType(), "app")) {
					AppSearchListResultView appSearchListResultView = new AppSearchListResultView(this, searchTypeBean);
					resultViews.add(appSearchListResultView);
				} else if (TextUtils.equals(searchTypeBean.getTemplateType(), "group") || TextUtils.equals(searchTypeBean.getTemplateType(), "historyMsg")) {
					//客户端本地会话搜索
					ConversationSearchListResultView conversationSearchListResultView = new ConversationSearchListResultView(this, searchTypeBean);
					resultViews.add(conversationSearchListResultView);
				} else if (TextUtils.equals(searchTypeBean.getTemplateType(), "subOcu") || TextUtils.equals(searchTypeBean.getTemplateType(), "unsubOcu")) {
					OcuSearchListResultView ocuSearchListResultView = new OcuSearchListResultView(this, searchTypeBean);
					resultViews.add(ocuSearchListResultView);
				} else if (TextUtils.equals(searchTypeBean.getTemplateType(), "ocu")) {
					AllOcuSearchListResultView ocuSearchListResultView = new AllOcuSearchListResultView(this, searchTypeBean);
					resultViews.add(ocuSearchListResultView);
				} else if (TextUtils.equals(searchTypeBean.getTemplateType(), "chatFile")) {
					ChatFileSearchListResultView chatFileSearchListResultView = new ChatFileSearchListResultView(this, searchTypeBean);
					resultViews.add(chatFileSearchListResultView);
				} else {
					CommonListShowSearchView commonSearchView = new CommonListShowSearchView(this, searchTypeBean);
					resultViews.add(commonSearchView);
				}
			}
		}
		// setupTabs runs only after every tab has been added, so the synthesize view receives the
		// full type list and the populated TabLayout.
		if (synthesizeView != null) {
			synthesizeView.setupTabs(searchTypes, tabLayout);
		}
		tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				View tabContainer = tab.getCustomView();
				if (tabContainer != null) {
					TextView tabTextView = tabContainer.findViewById(R.id.mx_tab_text_view);
					View tabIndicatorView = tabContainer.findViewById(R.id.mx_tab_indicator_view);
					tabTextView.setTextColor(themeColor);
					tabIndicatorView.setVisibility(View.VISIBLE);
				}
				// Tab selection drives the pager here, and onPageSelected below selects the
				// matching tab after a swipe, keeping the two in step.
				int tabIndex = tabLayout.getSelectedTabPosition();
				viewPager.setCurrentItem(tabIndex);
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {
				View tabContainer = tab.getCustomView();
				if (tabContainer != null) {
					TextView tabTextView = tabContainer.findViewById(R.id.mx_tab_text_view);
					View tabIndicatorView = tabContainer.findViewById(R.id.mx_tab_indicator_view);
					tabTextView.setTextColor(Color.parseColor("#131415"));
					tabIndicatorView.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {

			}
		});
		// The adapter holds the same resultViews list object rather than a copy, so its pages are
		// exactly the views built above.
		pagerAdapter = new SearchPagerAdapter(resultViews);
		viewPager.setAdapter(pagerAdapter);
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				TabLayout.Tab tab = tabLayout.getTabAt(position);
				if (tab != null) {
					tab.select();
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	/**
	 * 搜索类型适配器
	 */
	static class SearchPagerAdapter extends PagerAdapter {

		/**
		 * Prebuilt pages, indexed by the same positions as the tabs.
		 */
		private List<BaseSearchResultView> views;

		public SearchPagerAdapter(List<BaseSearchResultView> views) {
			this.views = views;
		}

		@Override
		public int getCount() {
			return views == null ? 0 : views.size();
		}

		@Override
		public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
			// The key returned by instantiateItem is the page view itself, so it is compared by
			// identity.
			return view == object;
		}

		@NonNull
		@Override
		public Object instantiateItem(@NonNull ViewGroup container, int position) {
			// Nothing is inflated here: the prebuilt view is attached, and destroyItem detaches it
			// again, so each view keeps its state while it is off screen.
			View itemView = views.get(position);
			container.addView(itemView);
			return itemView;
		}

		@Override
		public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
			container.removeView(views.get(position));
		}
	}

	/**
	 * 搜索结果通知
	 */
	static class SearchResultHandler extends Handler {

		/**
		 * Weak reference, so a pending message does not keep a closed activity in memory;
		 * handleMessage drops the message once the reference is cleared or the activity is
		 * destroyed or finishing.
		 */
		private WeakReference<CommonSearchTabShowActivity> activityRef;
		//标记各个搜索分类的结果是否为空
		boolean hasContacts = true;
		/**
		 * Each flag is true when its category's latest list was null or empty and false when it
		 * held results. All flags start true, so a category that is never searched counts as
		 * empty.
		 */
		boolean hasHistoryMsg = true;
		boolean hasGroup = true;
		boolean hasChatFile = true;
		boolean hasApp = true;
		boolean hasSubOcu = true;
		boolean hasUnsubOcu = true;
		boolean hasOcu = true;
		boolean ready = true;
		boolean hasGlobalInfo = true;

		SearchResultHandler(CommonSearchTabShowActivity activity, Looper looper) {
			super(looper);
			activityRef = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(@NonNull Message msg) {
			CommonSearchTabShowActivity activity = activityRef.get();
			if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
				//activity为空或者不可用时，直接返回
				return;
			}
			//联系人
			if (msg.what == 100) {
				// Each result message maps what to a key: 100 contacts, 101 group, 102 historyMsg,
				// 103 app, 104 subOcu, 105 unsubOcu, 106 mx_search_global_info, 107 chatFile and
				// 108 ocu. obj holds that category's list and may be null.
				List list = (List) msg.obj;
				if (list != null && !list.isEmpty()) {
					hasContacts = false;
				} else {
					hasContacts = true;
				}
				//搜索完成
				for (BaseSearchResultView view : activity.resultViews) {
					if (view != null) {
						// The list and its key go to every result view, not just the matching tab,
						// and all views receive the same list instance.
						view.bindResults(activity.keyword, "contacts", list);
					}
				}
				// The engine is told this key finished only after every view has been bound.
				CommonSearchEngine.getInstance().signSearchFinish("contacts");
			} else if (msg.what == 101) {
				List list = (List) msg.obj;
				if (list != null && !list.isEmpty()) {
					hasGroup = false;
				} else {
					hasGroup = true;
				}
				//搜索完成
				for (BaseSearchResultView view : activity.resultViews) {
					if (view != null) {
						view.bindResults(activity.keyword, "group", list);
					}
				}
				CommonSearchEngine.getInstance().signSearchFinish("group");
			} else if (msg.what == 102) {
				List list = (List) msg.obj;
				if (list != null && !list.isEmpty()) {
					hasHistoryMsg = false;
				} else {
					hasHistoryMsg = true;
				}
				//搜索完成
				for (BaseSearchResultView view : activity.resultViews) {
					if (view != null) {
						view.bindResults(activity.keyword, "historyMsg", list);
					}
				}
				CommonSearchEngine.getInstance().signSearchFinish("historyMsg");
			} else if (msg.what == 107) {
				List list = (List) msg.obj;
				if (list != null && !list.isEmpty()) {
					hasChatFile = false;
				} else {
					hasChatFile = true;
				}
				//搜索完成
				for (BaseSearchResultView view : activity.resultViews) {
					if (view != null) {
						view.bindResults(activity.keyword, "chatFile", list);
					}
				}
				CommonSearchEngine.getInstance().signSearchFinish("chatFile");
			} else if (msg.what == 103) {
				List list = (List) msg.obj;
				if (list != null && !list.isEmpty()) {
					hasApp = false;
				} else {
					hasApp = true;
				}
				//搜索完成
				for (BaseSearchResultView view : activity.resultViews) {
					if (view != null) {
						view.bindResults(activity.keyword, "app", list);
					}
				}
				CommonSearchEngine.getInstance().signSearchFinish("app");
			} else if (msg.what == 104) {
				List list = (List) msg.obj;
				if (list != null && !list.isEmpty()) {
					hasSubOcu = false;
				} else {
					hasSubOcu = true;
				}
				//搜索完成
				for (BaseSearchResultView view : activity.resultViews) {
					if (view != null) {
						view.bindResults(activity.keyword, "subOcu", list);
					}
				}
				CommonSearchEngine.getInstance().signSearchFinish("subOcu");
			} else if (msg.what == 105) {
				List list = (List) msg.obj;
				if (list != null && !list.isEmpty()) {
					hasUnsubOcu = false;
				} else {
					hasUnsubOcu = true;
				}
				//搜索完成
				for (BaseSearchResultView view : activity.resultViews) {
					if (view != null) {
						view.bindResults(activity.keyword, "unsubOcu", list);
					}
				}
				CommonSearchEngine.getInstance().signSearchFinish("unsubOcu");
			} else if (msg.what == 106) {
				List list = (List) msg.obj;
				if (list != null && !list.isEmpty()) {
					// Global info counts as non-empty only if some GlobalInfoSearchResult in the
					// list has a non-empty child list. For example, a list holding one
					// GlobalInfoSearchResult whose getList() is empty leaves the flag true, as
					// does a list holding only other objects.
					hasGlobalInfo = true;
					for (Object o : list) {
						if (o instanceof GlobalInfoSearchResult) {
							GlobalInfoSearchResult bean = (GlobalInfoSearchResult) o;
							List<GlobalSearchChildResult> childList = bean.getList();
							if (childList != null && !childList.isEmpty()) {
								hasGlobalInfo = false;
								break;
							}
						}
					}
				} else {
					hasGlobalInfo = true;
				}
				//搜索完成
				for (BaseSearchResultView view : activity.resultViews) {
					if (view != null) {
						view.bindResults(activity.keyword, "mx_search_global_info", list);
					}
				}
				CommonSearchEngine.getInstance().signSearchFinish("mx_search_global_info");
			} else if (msg.what == 108) {
				List list = (List) msg.obj;
				if (list != null && !list.isEmpty()) {
					hasOcu = false;
				} else {
					hasOcu = true;
				}
				//搜索完成
				for (BaseSearchResultView view : activity.resultViews) {
					if (view != null) {
						view.bindResults(activity.keyword, "ocu", list);
					}
				}
				CommonSearchEngine.getInstance().signSearchFinish("ocu");
			} else if (msg.what == 200) {
				//所有搜索类型执行完成
				if (CommonSearchEngine.getInstance().isAllFinish() &&
						hasContacts && hasGroup && hasHistoryMsg && hasApp && hasSubOcu && hasUnsubOcu && hasOcu && hasGlobalInfo && hasChatFile && ready) {

					//所有结果均为空时，通知综合搜索视图
					activity.hideLoadingState();
					// The synthesize view gets showEmptyState(true) only when the engine reports
					// every key finished and every flag still marks its category empty;
					// hideLoadingState has already run by then.
					SynthesizeSearchView synthesizeView = activity.synthesizeView;
					if (synthesizeView != null) {
						synthesizeView.showEmptyState(true);
					}
				} else {
					// Otherwise only the loading state is hidden. The flags are not reset between
					// searches, so each keeps the value from its category's latest message.
					ThreadHelper.runOnMain(new Runnable() {
						@Override
						public void run() {
							activity.hideLoadingState();
						}
					});
				}
			}
		}
	}

	/**
	 * 隐藏加载状态及默认提示
	 */
	protected void hideLoadingState() {
		// Hides both the spinner and the default tips; the text watcher is what shows the tips
		// again once the input is emptied.
		loadingView.setVisibility(View.GONE);
		defaultTipsLayout.setVisibility(View.GONE);
	}
}
