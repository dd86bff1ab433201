/*
 * Shows a contact picker that lets the user drill from a root list into departments, search people
 * and departments, and page through long lists. Each load fetches one list from ContactRepository,
 * either from the local cache or through a WBViewCallBack, wraps it in a ContactsPO and pushes it
 * onto contactStack. refreshList then renders the top page into the XListView through one shared
 * ContactListAdapter3, and back, breadcrumb and root actions pop pages. Searches replace the stack
 * with a single result page. Paging runs through onLoadMore, guarded by canLoadMore and a
 * one-second gap. setParams must come before initView, and initView must come before any load,
 * because the loads use the widgets it binds.
 */
package com.welbefen.kit.internal.contact.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.WBPersonPO;
import com.welbefen.kit.internal.common.bean.contact.ContactDepartment;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.common.bean.contact.ContactsPO;
import com.welbefen.kit.internal.common.bean.contact.ContactsParams;
import com.welbefen.kit.internal.common.bean.contact.ContactsResult;
import com.welbefen.kit.internal.common.bean.contact.IContact;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.view.SearchNoResultPlaceholderView;
import com.welbefen.kit.internal.common.view.SearchPlaceholderView;
import com.welbefen.kit.internal.common.view.XListView;
import com.welbefen.kit.internal.common.view.cal.IXListViewListener;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.internal.im.ChatSelectHistoryActivity;
import com.welbefen.kit.ui.contacts.ContactManager;
import com.welbefen.kit.ui.widget.skin.MXThemeSkinPreferenceUtil;
import com.welbefen.kit.utils.ThemeUtils;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import unnamed.ChatSettings;
import unnamed.ContactListAdapter3;
import unnamed.ContactRepository;
import unnamed.ContactSearchCallBack;
import unnamed.DateUtils2;
import unnamed.LetterFirstComparator;
import unnamed.NameUtils;
import unnamed.StringUtils2;

/**
 * Implements IXListViewListener so the XListView calls onLoadMore when the user pulls past the
 * bottom. onRefresh does nothing, and initView turns pull refresh off.
 */
public class BaseContactView extends RelativeLayout implements IXListViewListener {
   public TextView headToastText = null;
   public LinearLayout indexLayout = null;
   public Context context;
   public View addPersonDivider;
   public LinearLayout searchDefaultTips;
   public ContactsParams params;
   public EditText searchEditText;
   public HorizontalScrollView selectedScrollView;
   public ProgressBar progressBar;
   protected ContactListAdapter3 contactAdapter;
   public XListView listView;
   /**
    * Navigation history: each ContactsPO is one shown page (root, department, custom list or
    * search result), and refreshList always renders the top one. Department loads push, back
    * actions pop, and root loads and searches clear it first.
    */
   protected Stack<ContactsPO> contactStack = new Stack();
   protected OnContactViewStateChangeListener stateChangeListener;
   /**
    * Set only through setParent_id, then passed as the level argument of both search paths.
    */
   private int parentId;
   public ContactDeptLevelView deptTitleLayout;
   /**
    * Holds at most the current keyword, because each search clears it before adding the new one.
    * Remote search callbacks compare their own keyword against it and drop their result when it no
    * longer matches.
    */
   private List<String> searchKeywords = new ArrayList();
   private View headerView;
   public LinearLayout indexBar = null;
   private BroadcastReceiver refreshReceiver;
   /**
    * Written by loadRootContacts from whether any cached people came back. refreshList shows the
    * empty footer only on the root page (-1), in normal mode, without search, while this is true.
    */
   private boolean hasNoContacts = true;
   public SearchNoResultPlaceholderView noDataView;
   /**
    * Inner view of the list footer added in initView. refreshList toggles its visibility, while
    * the footer row itself stays in the list.
    */
   private View emptyView;
   protected int userId;
   /**
    * Maps each index letter to the first row of the root page that carries it. It is cleared and
    * rebuilt on every loadRootContacts.
    */
   public Map<String, Integer> letterIndexMap = new HashMap();
   /**
    * The paging checks below compare with this.
    */
   public static final int PAGE_SIZE = 20;
   /**
    * The search result checks below compare with this.
    */
   public static final int SEARCH_PAGE_SIZE = 50;
   private TextView defaultTipsTitle;
   private SearchPlaceholderView placeholderView;
   private TextView shareChatMsgView;
   public LinearLayout selectedAvatarLayout;
   public LinearLayout contactSelectLayout;
   public Button selectFinishButton;
   private List<ContactPeople> personList = new ArrayList();
   /**
    * Last id passed to openDepartment. The scroll listener records scrollPosition only while this
    * is -1 (the root list).
    */
   protected int currentDeptId;
   /**
    * First visible row of the root list, tracked by the scroll listener. loadRootContacts stores
    * it in the new root page, and refreshList scrolls back to it.
    */
   protected int scrollPosition;
   private String selectHistoryMessageIds;
   /**
    * Custom department id used by loadDeptChildren paging and as the filter for the non-custom
    * remote search. It is set by setCustomTypeDept or by loadDeptChildren itself.
    */
   private String customTypeDept;
   /**
    * Time of the latest onLoadMore call, including calls that were ignored.
    */
   long lastLoadMoreTime = 0L;
   /**
    * False while a paging request is in flight. Every paging callback sets it back to true, on
    * success, on failure and on the early return for duplicate rows.
    */
   boolean canLoadMore = true;
   public ContactManager contactManager;

   /**
    * Each constructor stores the context and takes the contact manager from MXUIEngine. Nothing is
    * inflated until initView runs.
    */
   public BaseContactView(Context context) {
      super(context);
      this.context = context;
      this.contactManager = MXUIEngine.getInstance().getContactManager();
   }

   /**
    * Starts the named class only if it loads and is an Activity subclass, passing params as JSON
    * in the "params" extra. Returns false for an empty name or a non-Activity class. Any
    * exception, such as ClassNotFoundException, is logged and also gives false.
    */
   public boolean startActivityByName(Context context, String className) {
      if (TextUtils.isEmpty(className)) {
         return false;
      } else {
         try {
            Class activityClass = Class.forName(className);
            if (Activity.class.isAssignableFrom(activityClass)) {
               Intent intent = new Intent(context, activityClass);
               intent.putExtra("params", ContactRepository.getInstance().toJson(this.params));
               context.startActivity(intent);
               return true;
            }
         } catch (Exception ex) {
            MXLog.e("mx_app_warning", ex);
         }

         return false;
      }
   }

   /**
    * Works like startActivityByName but waits for a result, so the context is cast to Activity. A
    * non-Activity context raises ClassCastException inside the try, which is logged and returned
    * as false.
    */
   public boolean startActivityForResultByName(Context context, String className, int requestCode) {
      if (TextUtils.isEmpty(className)) {
         return false;
      } else {
         try {
            Class activityClass = Class.forName(className);
            if (Activity.class.isAssignableFrom(activityClass)) {
               Intent intent = new Intent(context, activityClass);
               intent.putExtra("params", ContactRepository.getInstance().toJson(this.params));
               ((Activity)context).startActivityForResult(intent, requestCode);
               return true;
            }
         } catch (Exception ex) {
            MXLog.e("mx_app_warning", ex);
         }

         return false;
      }
   }

   /**
    * Has the same body as startActivityForResultByName: the class is still resolved from the
    * string name with Class.forName.
    */
   public boolean startActivityForResultByClass(Context context, String className, int requestCode) {
      if (TextUtils.isEmpty(className)) {
         return false;
      } else {
         try {
            Class activityClass = Class.forName(className);
            if (Activity.class.isAssignableFrom(activityClass)) {
               Intent intent = new Intent(context, activityClass);
               intent.putExtra("params", ContactRepository.getInstance().toJson(this.params));
               ((Activity)context).startActivityForResult(intent, requestCode);
               return true;
            }
         } catch (Exception ex) {
            MXLog.e("mx_app_warning", ex);
         }

         return false;
      }
   }

   // -1 is the root list, -2 the custom departments and -3 the custom users.
   public void openDepartment(int deptId, int level, String refId, String fullName) {
      // Stored before dispatch so the root scroll listener knows whether to track scrollPosition.
      this.currentDeptId = deptId;
      // Outside custom mode, -1 rebuilds the root from the local cache and any other id loads the
      // department hierarchy. In custom mode, -2 and -3 load the configured id lists, and any
      // other id queries the server for that department.
      if(!this.params.isCustomDept()) {
         if(deptId == -1) {
            this.loadRootContacts(deptId);
         } else {
            this.loadDeptContacts(deptId, level, refId, fullName);
         }
      } else if(deptId == -2) {
         this.loadCustomDepts(this.params.getCustomDeptIDs());
      } else if(deptId == -3) {
         this.loadContactsByIds(this.params.getCustomUserIDs());
      } else {
         this.loadDepartmentFromServer(deptId, fullName);
      }

   }

   /**
    * This variant binds an external search box. The constructors without one leave searchEditText
    * null, so search listeners and keyboard handling are skipped.
    */
   public BaseContactView(Context context, EditText searchEditText) {
      super(context);
      this.context = context;
      this.searchEditText = searchEditText;
      this.contactManager = MXUIEngine.getInstance().getContactManager();
   }

   public BaseContactView(Context context, AttributeSet attrs) {
      super(context, attrs);
      this.context = context;
      this.contactManager = MXUIEngine.getInstance().getContactManager();
   }

   /**
    * Pops pages until the stack holds level + 1 pages, so pages 0 through level stay. It returns
    * at once when level is below 1, or when the stack already has level pages or fewer. Example:
    * with 5 pages and level 2, the first pop leaves 4 and the second leaves 3, which ends the
    * loop.
    */
   private void trimStack(int level) {
      if(level >= this.contactStack.size()) {
         return;
      }

      if(level < 1) {
         return;
      }

      while(this.contactStack.size() != level + 1) {
         this.contactStack.pop();
         if(this.contactStack.size() == 2) {
            break;
         }
      }

   }

   /**
    * Acts only when more than two pages are stacked. After trimming it re-renders, then reports
    * the new top page to the listener.
    */
   public void popToLevel(int level) {
      if(level < 1) {
         return;
      }

      if(this.contactStack.size() > 2) {
         this.trimStack(level);
         this.refreshList();
         if(this.stateChangeListener != null && this.contactStack != null) {
            this.stateChangeListener.backToParent(this.contactStack.peek());
         }
      }

   }

   /**
    * Opens a department with an unknown level, ref id and name. The pushed page therefore carries
    * no full name, and refreshList keeps the breadcrumb text it already had.
    */
   public void loadDepartment(int deptId) {
      this.openDepartment(deptId, -1, (String)null, (String)null);
   }

   /**
    * Clears the box only when it holds non-blank text, so a blank box does not fire the
    * TextWatcher for nothing.
    */
   protected void clearSearchText() {
      if(this.searchEditText == null) {
         return;
      } else if(!TextUtils.isEmpty(this.searchEditText.getText().toString().trim())) {
         this.searchEditText.setText("");
      }

   }

   /**
    * Builds the root page: the params option list, followed by the locally cached people sorted by
    * index letter. It returns silently when there is no current identity. When the network is up
    * and ChatSettings is visible, it also starts a people sync. That sync's success hides
    * ChatSettings and calls this method again, which rebuilds the page from the refreshed cache.
    */
   protected void loadRootContacts(int departId) {
      // The root page ends up as the only page, because the push at the end follows this clear.
      this.contactStack.clear();
      UserAccount account = MXCacheManager.getInstance().getCurrentUser();
      if(account != null && account.getCurrentIdentity() != null) {
         this.userId = account.getCurrentIdentity().getId();
         this.noDataView.setVisibility(View.GONE);
         this.listView.setVisibility(View.VISIBLE);
         boolean isShow = ChatSettings.getInstance().isVisible();
         // A new list, so appending people below does not grow the params option list.
         final List contactList = new ArrayList(this.params.getOptionList());
         List temp = ContactRepository.getInstance().getPeople(this.context, this.userId);
         // With no network while ChatSettings is visible, only a refresh mark is saved for this
         // user. The sync callback also saves that mark on failure and clears it on success.
         if(WBSysUtils.isNetworkConnected(this.context) && isShow) {
            this.progressBar.setVisibility(View.VISIBLE);
            boolean showAllSyncPersonalContact = MXKit.getInstance().getKitConfiguration().isShowAllSyncPersonalContact();
            ContactRepository.getInstance().loadPeopleByIds(this.userId, (List)null, showAllSyncPersonalContact, new WBViewCallBack(this.context) {
               public void success(Object result) {
                  BaseContactView.this.progressBar.setVisibility(View.GONE);
                  MXPreferenceEngine.getInstance(this.mContext).clearContactRefreshMark(BaseContactView.this.userId);
                  ChatSettings.getInstance().hide();
                  BaseContactView.this.loadRootContacts(departId);
               }

               public void failure(MXError error) {
                  super.failure(error);
                  BaseContactView.this.progressBar.setVisibility(View.GONE);
                  MXPreferenceEngine.getInstance(this.mContext).saveContactRefreshMark(BaseContactView.this.userId);
               }
            });
         } else if(isShow) {
            MXPreferenceEngine.getInstance(this.context).saveContactRefreshMark(this.userId);
         }

         List allSyncPersons;
         int i;
         // In department-only mode, people are taken out of the cached list before sorting, so
         // only the option entries and departments remain.
         if(this.params.isOnlySelectDeptments()) {
            if(temp != null && !temp.isEmpty()) {
               allSyncPersons = new ArrayList();

               for(i = 0; i < temp.size(); ++i) {
                  IContact contact = (IContact)temp.get(i);
                  switch(contact.getContactType()) {
                  case PEOPLE:
                     allSyncPersons.add(contact);
                  default:
                  }
               }

               temp.removeAll(allSyncPersons);
            }
         }

         if(null != temp) {
            // The sort key is the first letter of the short pinyin. When that yields "#", the
            // letter taken from the person name is used instead, and LetterFirstComparator orders
            // the two letters. Each element is cast to ContactPeople, so the cached list must hold
            // only people.
            Collections.sort(temp, new Comparator<ContactPeople>() {
               public int compare(ContactPeople leftPeople, ContactPeople rightPeople) {
                  String leftIndex = StringUtils2.getFirstLetterIndex(leftPeople.getShort_pinyin());
                  if(TextUtils.equals("#", leftIndex)) {
                     leftIndex = NameUtils.getIndexLetter(leftPeople.getPerson_name());
                  }

                  String rightIndex = StringUtils2.getFirstLetterIndex(rightPeople.getShort_pinyin());
                  if(TextUtils.equals("#", rightIndex)) {
                     rightIndex = NameUtils.getIndexLetter(rightPeople.getPerson_name());
                  }

                  return LetterFirstComparator.getInstance().compare(leftIndex, rightIndex);
               }
            });
            contactList.addAll(temp);
         }

         // Based on the cached people list, not on the option list, so options alone still count
         // as no contacts.
         if(null != temp && !temp.isEmpty()) {
            this.hasNoContacts = false;
         } else {
            this.hasNoContacts = true;
         }

         // Remember the first list position of every index letter.
         this.letterIndexMap.clear();
         // Positions count the option entries first. Example: with two options followed by people
         // A, A, B, the map gets A→2 and B→4. Only PEOPLE entries yield a letter, and the first
         // occurrence of a letter wins.
         for(i = 0; i < contactList.size(); ++i) {
            String indexLetter = null;
            IContact contact = (IContact)contactList.get(i);
            switch(contact.getContactType()) {
            case PEOPLE:
               ContactPeople contacts = (ContactPeople)contact;
               indexLetter = StringUtils2.getFirstLetterIndex(contacts.getShort_pinyin());
               if(TextUtils.equals("#", indexLetter)) {
                  indexLetter = NameUtils.getIndexLetter(contacts.getPerson_name());
               }
            }

            if(!TextUtils.isEmpty(indexLetter) && !this.letterIndexMap.keySet().contains(indexLetter)) {
               this.letterIndexMap.put(indexLetter, Integer.valueOf(i));
            }
         }

         ContactsPO contactsPO = new ContactsPO(departId, contactList);
         // Marks the page all-selected only when it is non-empty and every person on it (and every
         // department, when departments are selectable) is already picked.
         if(!contactList.isEmpty() && this.allContactsSelected(contactList)) {
            contactsPO.setAllSelected(true);
         }

         // Carries the root scroll position into the new page, so refreshList's posted scroll
         // restores it.
         contactsPO.setScrollPosition(this.scrollPosition);
         this.contactStack.push(contactsPO);
         // Clears the refresh mark unless this is the offline-and-visible case above, which just
         // saved it.
         if(!isShow || WBSysUtils.isNetworkConnected(this.context)) {
            MXPreferenceEngine.getInstance(this.context).clearContactRefreshMark(this.userId);
         }
         // Renders the page pushed above. The sync callback, if one was started, rebuilds the page
         // later.
         this.refreshList();
      }
   }

   /**
    * Inflates the contacts screen into this view, binds the widgets and sets texts and visibility
    * from params. params is dereferenced without a null check at the department-only test, so
    * setParams must run first. The scroll, breadcrumb and history-button listeners are attached
    * only when a current identity exists.
    */
   public void initView() {
      View rootView = View.inflate(this.context, R.layout.mx_contacts_screen, (ViewGroup)null);
      this.listView = (XListView)rootView.findViewById(R.id.mx_contact_list);
      this.listView.setDivider((Drawable)null);
      this.listView.setDividerHeight(0);
      // The empty hint sits inside a RelativeLayout that is added as a list footer, so it scrolls
      // with the rows and can be hidden without removing the footer.
      this.emptyView = View.inflate(this.context, R.layout.mx_cmcontact_person_empty, (ViewGroup)null);
      RelativeLayout family = new RelativeLayout(this.context);
      family.addView(this.emptyView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
      this.listView.addFooterView(family);
      TextView tvTopTitle = (TextView)this.emptyView.findViewById(R.id.tv_contact_person_empty_top_title);
      TextView tvFirst = (TextView)this.emptyView.findViewById(R.id.tv_contact_person_empty_first);
      TextView tvSecond = (TextView)this.emptyView.findViewById(R.id.tv_contact_person_empty_second);
      TextView tvTips = (TextView)this.emptyView.findViewById(R.id.tv_contact_person_empty_tips);
      this.searchDefaultTips = (LinearLayout)rootView.findViewById(R.id.mx_contact_search_default_tips);
      this.addPersonDivider = rootView.findViewById(R.id.mx_contact_add_person_divider_view);
      this.contactSelectLayout = (LinearLayout)rootView.findViewById(R.id.contact_select_layout);
      this.selectedScrollView = (HorizontalScrollView)rootView.findViewById(R.id.selectd_scroll);
      this.selectedAvatarLayout = (LinearLayout)rootView.findViewById(R.id.selectd_avatar);
      this.selectFinishButton = (Button)rootView.findViewById(R.id.select_finish_btn);
      // The finish button gets a state list built on android.R.attr.state_enabled, pairing the
      // normal background with the theme-tinted selected one.
      Drawable normalDrawable = this.context.getResources().getDrawable(R.drawable.mx_contact_confirm_bg_normal);
      Drawable selectedDrawable = ThemeUtils.getThemeColorDrawable(this.context, R.drawable.mx_contact_confirm_bg_selected);
      StateListDrawable stateListDrawable = ThemeUtils.addStateDrawable(this.context, normalDrawable, selectedDrawable, android.R.attr.state_enabled);
      this.selectFinishButton.setBackground(stateListDrawable);
      this.progressBar = (ProgressBar)rootView.findViewById(R.id.firstloading);
      this.noDataView = (SearchNoResultPlaceholderView)rootView.findViewById(R.id.nodata);
      this.defaultTipsTitle = (TextView)rootView.findViewById(R.id.tv_contacts_screen_default_tips_title);
      this.placeholderView = (SearchPlaceholderView)rootView.findViewById(R.id.tv_contacts_screen_default_tips_content);
      this.shareChatMsgView = (TextView)rootView.findViewById(R.id.mx_contact_add_person_share_chat_msg);
      // The history-message entry and the selection bar show only when the invite param parses to
      // a JSON object whose message_num is not 0. A missing param, a null parse or a zero count
      // hides both.
      if(this.params == null || TextUtils.isEmpty(this.params.getInviteToConversationParam())) {
         this.shareChatMsgView.setVisibility(GONE);
         this.contactSelectLayout.setVisibility(GONE);
      } else {
         JSONObject conversationId = JSON.parseObject(this.params.getInviteToConversationParam());
         if(conversationId == null) {
            this.shareChatMsgView.setVisibility(GONE);
            this.contactSelectLayout.setVisibility(GONE);
         } else {
            int messageNum = conversationId.getIntValue("message_num");
            if(messageNum != 0) {
               // mutate() keeps the theme tint from reaching other uses of the same drawable
               // resource.
               Drawable arrowDrawable = this.getResources().getDrawable(R.drawable.mx_contact_history_msg_arrow_icon).mutate();
               int themeColor = MXThemeSkinPreferenceUtil.getThemeColor(this.getContext());
               arrowDrawable.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
               this.shareChatMsgView.setCompoundDrawablesWithIntrinsicBounds((Drawable)null, (Drawable)null, arrowDrawable, (Drawable)null);
               this.shareChatMsgView.setVisibility(VISIBLE);
               this.contactSelectLayout.setVisibility(VISIBLE);
            } else {
               this.shareChatMsgView.setVisibility(GONE);
               this.contactSelectLayout.setVisibility(GONE);
            }
         }
      }

      // Of the friend-mode texts, only the four empty-footer texts survive, because the branch
      // below always resets the search title and the placeholder.
      if(MXUIEngine.getInstance().getContactManager().isAddNewFriendEnabled(this.context)) {
         this.defaultTipsTitle.setText(this.context.getResources().getString(R.string.mx_contact_friend_search_default_tips_title));
         this.placeholderView.setPlaceholderText(this.context.getResources().getString(R.string.mx_contact_friend_search_chat_tips_content));
         tvTopTitle.setText(this.context.getResources().getString(R.string.mx_top_friend_system_contacts));
         tvFirst.setText(this.context.getResources().getString(R.string.mx_top_friend_system_contacts_a));
         tvSecond.setText(this.context.getResources().getString(R.string.mx_top_friend_system_contacts_b));
         tvTips.setText(this.context.getResources().getString(R.string.mx_top_friend_system_contacts_operation_hints));
      }

      if(this.params.isOnlySelectDeptments()) {
         this.defaultTipsTitle.setText(this.context.getResources().getString(R.string.mx_contact_search_dept_tips_title));
         this.placeholderView.setPlaceholderText(this.context.getResources().getString(R.string.mx_contact_search_dept_tips_content));
      } else {
         this.defaultTipsTitle.setText(this.context.getResources().getString(R.string.mx_contact_search_default_tips_title));
         this.placeholderView.setPlaceholderText(this.context.getResources().getString(R.string.mx_contact_search_default_tips_content));
      }

      this.progressBar.setVisibility(View.GONE);
      this.noDataView.setVisibility(View.GONE);
      this.indexBar = (LinearLayout)rootView.findViewById(R.id.index_bar);
      this.indexLayout = (LinearLayout)rootView.findViewById(R.id.index);
      this.headToastText = (TextView)rootView.findViewById(R.id.show_head_toast_text);
      this.deptTitleLayout = (ContactDeptLevelView)rootView.findViewById(R.id.dept_title_layout);
      this.addView(rootView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
      this.listView.setXListViewListener(this);
      this.listView.setPullRefreshEnable(false);
      // In search mode the tips replace the list and the keyboard opens after 200 ms. Otherwise
      // the list shows and the keyboard is hidden after the same delay. Both are posted on the
      // main looper.
      if(this.params.isNeedSearch()) {
         this.searchDefaultTips.setVisibility(VISIBLE);
         this.listView.setVisibility(GONE);
         if(this.searchEditText != null) {
            (new Handler(this.context.getMainLooper())).postDelayed(new Runnable() {
               public void run() {
                  WBSysUtils.showSoftInput(BaseContactView.this.context, BaseContactView.this.searchEditText);
               }
            }, 200L);
         }
      } else {
         this.searchDefaultTips.setVisibility(GONE);
         this.listView.setVisibility(VISIBLE);
         if(this.searchEditText != null) {
            (new Handler(this.context.getMainLooper())).postDelayed(new Runnable() {
               public void run() {
                  WBSysUtils.hideSoftInput(BaseContactView.this.context, BaseContactView.this.searchEditText);
               }
            }, 200L);
         }
      }

      if(this.params.isNeedSearch()) {
         this.setupSearchListeners();
      }

      UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();
      if(currentUser != null && currentUser.getCurrentIdentity() != null) {
         this.userId = currentUser.getCurrentIdentity().getId();
         // Any scroll state change hides the keyboard. Scrolling records the first visible row
         // only while the root list is shown.
         this.listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
               if(BaseContactView.this.searchEditText != null) {
                  WBSysUtils.hideSoftInput(BaseContactView.this.context, BaseContactView.this.searchEditText);
               }

            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
               if(BaseContactView.this.currentDeptId == -1) {
                  BaseContactView.this.scrollPosition = firstVisibleItem;
               }

            }
         });
         this.deptTitleLayout.setOnDepartmentClickListener((index, level, deptName) -> {
            this.onDepartmentClick(index, level, deptName);
         });
         this.shareChatMsgView.setOnClickListener((v) -> {
            this.onInviteClick(v);
         });
      }

   }

   /**
    * Handles a breadcrumb click by first looking for a stacked page with the clicked full name.
    * When the stack holds more than level pages, it pops to index + 1. Example: with 4 pages and
    * level 2, 3 >= 2, so popToLevel runs. Otherwise a stacked page with that name is popped down
    * to, and failing that the department is looked up by name and opened.
    */
   private void onDepartmentClick(int index, int level, String deptName) {
      int total = this.contactStack.size();
      ContactsPO start = null;
      Iterator depts = this.contactStack.iterator();

      while(depts.hasNext()) {
         ContactsPO department = (ContactsPO)depts.next();
         if(TextUtils.equals(deptName, department.getDeptFullName())) {
            start = department;
            break;
         }
      }

      if(total - 1 >= level) {
         this.popToLevel(index + 1);
      } else if(null != start) {
         this.popUntilDept(start);
         this.refreshList();
         if(this.stateChangeListener != null && this.contactStack != null) {
            this.stateChangeListener.backToParent(this.contactStack.peek());
         }
      } else {
         ContactDepartment department = MXUIEngine.getInstance().getContactManager().getContactDepartment(deptName);
         if(department != null) {
            // Before opening a department that is not stacked, a start department id above 0
            // empties the stack, while any other start keeps only the bottom page.
            if(this.params.getStartDepartment().getDeptId() > 0) {
               while(this.contactStack.size() != 0) {
                  this.contactStack.pop();
               }
            } else {
               while(this.contactStack.size() != 1) {
                  this.contactStack.pop();
               }
            }

            this.openDepartment(department.getDept_id(), department.getLevel(), department.getRef_id(), department.getFull_name());
         }
      }

   }

   /**
    * Pops until the top page has the same full name as the given page, comparing names, not
    * objects. The page must be stacked: the loop ends only on a name match, and Stack.peek throws
    * EmptyStackException once the stack is empty.
    */
   private void popUntilDept(ContactsPO department) {
      String deptName = department.getDeptFullName();

      for(ContactsPO top = this.contactStack.peek(); !TextUtils.equals(top.getDeptFullName(), deptName); top = this.contactStack.peek()) {
         this.contactStack.pop();
      }

   }

   /**
    * The IME search action and each text change run the same search. A blank keyword resets to the
    * tips view. Otherwise the keyword becomes the only entry in searchKeywords, then friend mode
    * searches the local cache while other modes search remotely, both with parentId.
    */
   private void setupSearchListeners() {
      if(this.searchEditText == null) {
         return;
      }

      this.searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
         public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if(actionId == EditorInfo.IME_ACTION_SEARCH) {
               WBSysUtils.hideSoftInput(BaseContactView.this.context, BaseContactView.this.searchEditText);
               // The IME path hides the keyboard first and returns false, so the action is not
               // reported as consumed.
               final String keyword = v.getText().toString().trim();
               if(TextUtils.isEmpty(keyword)) {
                  if(BaseContactView.this.params.isNeedSearch()) {
                     BaseContactView.getSearchKeywords(BaseContactView.this).clear();
                     BaseContactView.this.searchDefaultTips.setVisibility(VISIBLE);
                     BaseContactView.this.listView.setVisibility(GONE);
                     BaseContactView.this.noDataView.setVisibility(GONE);
                  }

                  return false;
               }

               BaseContactView.this.searchDefaultTips.setVisibility(GONE);
               BaseContactView.getSearchKeywords(BaseContactView.this).clear();
               BaseContactView.getSearchKeywords(BaseContactView.this).add(keyword);
               if(MXUIEngine.getInstance().getContactManager().isAddNewFriendEnabled(BaseContactView.this.context)) {
                  BaseContactView.searchWithFriendMode(BaseContactView.this, keyword, BaseContactView.getParentId(BaseContactView.this));
               } else {
                  BaseContactView.this.searchRemoteContacts(keyword, BaseContactView.getParentId(BaseContactView.this));
               }
            }

            return false;
         }
      });
      this.searchEditText.addTextChangedListener(new TextWatcher() {
         public void onTextChanged(CharSequence s, int start, int before, int count) {
            final String keyword = s.toString().trim();
            if(TextUtils.isEmpty(keyword)) {
               if(BaseContactView.this.params.isNeedSearch()) {
                  BaseContactView.getSearchKeywords(BaseContactView.this).clear();
                  // Unlike the IME path, a blank text also empties the stack and clears the
                  // breadcrumb name.
                  BaseContactView.this.contactStack.clear();
                  BaseContactView.this.deptTitleLayout.setFullDepartmentName((String)null);
                  BaseContactView.this.searchDefaultTips.setVisibility(VISIBLE);
                  BaseContactView.this.listView.setVisibility(GONE);
                  BaseContactView.this.noDataView.setVisibility(GONE);
               }

               return;
            }

            BaseContactView.this.searchDefaultTips.setVisibility(GONE);
            BaseContactView.getSearchKeywords(BaseContactView.this).clear();
            BaseContactView.getSearchKeywords(BaseContactView.this).add(keyword);
            if(MXUIEngine.getInstance().getContactManager().isAddNewFriendEnabled(BaseContactView.this.context)) {
               BaseContactView.searchWithFriendMode(BaseContactView.this, keyword, BaseContactView.getParentId(BaseContactView.this));
            } else {
               BaseContactView.this.searchRemoteContacts(keyword, BaseContactView.getParentId(BaseContactView.this));
            }

         }

         public void beforeTextChanged(CharSequence s, int start, int count, int after) {
         }

         public void afterTextChanged(Editable s) {
         }
      });
   }

   /**
    * Turns pull-load off before popping, so the page shown next cannot page until refreshList or a
    * load turns it back on.
    */
   private ContactsPO popContact() {
      this.listView.setPullLoadEnable(false);
      return this.contactStack.pop();
   }

   /**
    * Shows ChatSettings before reloading, so when the start department is the root (-1),
    * loadRootContacts sees it as visible and syncs if online.
    */
   public void reloadRoot() {
      UserAccount account = MXCacheManager.getInstance().getCurrentUser();
      if(account != null && account.getCurrentIdentity() != null) {
         this.userId = account.getCurrentIdentity().getId();
         ChatSettings.getInstance().show();
         this.contactStack.clear();
         this.loadDepartment(this.params.getStartDepartment().getDeptId());
      }

   }

   /**
    * Static accessors for the private fields, used by the anonymous listeners in
    * setupSearchListeners.
    */
   static int getParentId(BaseContactView baseContactView) {
      return baseContactView.parentId;
   }

   static List getSearchKeywords(BaseContactView baseContactView) {
      return baseContactView.searchKeywords;
   }

   /**
    * Friend mode searches only the local repository, so it is synchronous and never pages.
    */
   static void searchWithFriendMode(BaseContactView baseContactView, String key, int parentId) {
      baseContactView.searchLocalContacts(key, parentId);
   }

   /**
    * Runs on the calling thread, so the progress bar is shown and hidden within this call. A
    * result replaces the whole stack with one page whose id is parentId; an empty result leaves
    * the stack unchanged and the list empty.
    */
   private void searchLocalContacts(String key, int parentId) {
      this.progressBar.setVisibility(VISIBLE);
      long start = System.currentTimeMillis();
      List contacts = ContactRepository.getInstance().getContactList(this.context, this.userId, key);
      long end = System.currentTimeMillis();
      HashMap param = new HashMap();
      // Reports the elapsed seconds as the mx_contacts_search event, the same event the remote
      // searches report.
      MXKit.getInstance().callBackCountDurationEvent(this.context, "mx_contacts_search", param, DateUtils2.secondsDiffBoxed(end, start));
      this.progressBar.setVisibility(GONE);
      if(contacts != null && !contacts.isEmpty()) {
         this.listView.setVisibility(VISIBLE);
         this.noDataView.setVisibility(GONE);
         this.contactStack.clear();
         this.contactStack.push(new ContactsPO(parentId, contacts));
         this.refreshList();
      } else {
         this.showNoHit();
      }

      this.listView.setPullLoadEnable(false);
   }

   /**
    * A search with no hit: the earlier hits leave the list, which hides, and the no-hit view
    * shows. The stack keeps the last page that had hits.
    */
   private void showNoHit() {
      if(this.contactAdapter != null) {
         this.contactAdapter.setContacts(new ArrayList());
         this.contactAdapter.notifyDataSetChanged();
      }
      this.listView.setVisibility(GONE);
      this.noDataView.setVisibility(VISIBLE);
   }

   /**
    * With pages stacked, it pops the top page and opens the same department id again, which pushes
    * a fresh load in its place. For the root, loadRootContacts clears the stack anyway. The
    * refresh broadcast uses this as its reload, and an empty stack opens the start department.
    */
   public void goBack() {
      if(!this.contactStack.isEmpty()) {
         ContactsPO contactsPO = this.popContact();
         this.loadDepartment(contactsPO.getDepartID());
      } else {
         this.loadDepartment(this.params.getStartDepartment().getDeptId());
      }
   }

   /**
    * The stack must not be empty, since the top page is read first. The department is looked up
    * under "userId-deptId", e.g. user 7 and department 12 give "7-12". Returns true when a back
    * step was handled. It returns false only on the last branch, when a listener is set and the
    * stack has become empty.
    */
   public boolean onBackPressed() {
      boolean isNeedSearch = this.params.isNeedSearch();
      int deptId = this.contactStack.peek().getDepartID();
      String deptKey = String.valueOf(this.userId).concat("-").concat(String.valueOf(deptId));
      ContactDepartment dept = MXUIEngine.getInstance().getContactManager().getContactDepartmentByKey(deptKey);
      if(dept != null && dept.getParentDeptID() != 0) {
         // A level-2 department shown as the third page goes back by a plain pop to the page below
         // it.
         if(dept.getLevel() == 2 && this.contactStack.size() == 3) {
            this.popContact();
            this.refreshList();
            if(this.stateChangeListener != null && this.contactStack != null) {
               this.stateChangeListener.backToParent(this.contactStack.peek());
            }

            return true;
         } else {
            // Go back to the parent department if it is already on the stack.
            Iterator parentDeptKey = this.contactStack.iterator();

            ContactsPO department;
            do {
               if(!parentDeptKey.hasNext()) {
                  department = null;
                  break;
               }

               department = (ContactsPO)parentDeptKey.next();
            } while(dept.getParentDeptID() != department.getDepartID());

            if(department != null) {
               this.popUntilDept(department);
               this.refreshList();
               if(this.stateChangeListener != null && this.contactStack != null) {
                  this.stateChangeListener.backToParent(this.contactStack.peek());
               }

               return true;
            } else {
               // With the parent not stacked, the top page is dropped. A parent known under
               // "userId-parentId" is then opened (its load pushes it when done). An unknown
               // parent just re-renders the page below.
               this.popContact();
               String parentKey = String.valueOf(this.userId).concat("-").concat(String.valueOf(dept.getParentDeptID()));
               ContactDepartment parentDept = MXUIEngine.getInstance().getContactManager().getContactDepartmentByKey(parentKey);
               if(parentDept == null) {
                  this.refreshList();
                  if(this.stateChangeListener != null && this.contactStack != null) {
                     this.stateChangeListener.backToParent(this.contactStack.peek());
                  }

                  return true;
               } else {
                  this.openDepartment(dept.getParentDeptID(), parentDept.getLevel(), parentDept.getRef_id(), parentDept.getFull_name());
                  return true;
               }
            }
         }
      } else {
         // Either no cached department was found or it has no parent. Search mode re-renders the
         // page below the popped one; otherwise goBack reloads it.
         this.popContact();
         if(isNeedSearch) {
            this.refreshList();
         } else {
            this.goBack();
         }

         if(this.stateChangeListener != null && this.contactStack != null) {
            if(this.contactStack.isEmpty()) {
               return false;
            }

            this.stateChangeListener.backToParent(this.contactStack.peek());
         }

         return true;
      }
   }

   /**
    * Pops down to the bottom page. In normal mode, with the default start department and no
    * search, goBack reloads that page; otherwise it is just re-rendered. A set listener then reads
    * the top page, so at least one page must be stacked.
    */
   public void goToRoot() {
      while(this.contactStack.size() > 1) {
         this.popContact();
      }

      if(this.contactStack.size() == 1 && this.params.getMode() == ContactsParams.CONTACT_NORMAL_MODE && this.params.getStartDepartment().getDeptId() == ContactsParams.DEFLAUT_START_DEPT_ID && !this.params.isNeedSearch()) {
         this.goBack();
      } else {
         this.refreshList();
      }

      if(this.stateChangeListener != null) {
         this.stateChangeListener.backToRoot(this.contactStack.peek());
      }

   }

   /**
    * Negative positions clamp to row 0.
    */
   private void scrollListTo(final int position) {
      if(position <= 0) {
         this.listView.setSelection(0);
      } else {
         this.listView.setSelection(position);
      }

   }

   /**
    * Renders the top page: list or no-data view, root empty footer, department-only filtering,
    * adapter contents, breadcrumb and pull-load. It then posts a scroll to the page's saved
    * position. It does nothing on an empty stack.
    */
   protected void refreshList() {
      if(this.contactStack.isEmpty()) {
         return;
      }

      ContactsPO top = this.contactStack.peek();
      List contactList = top.getList();
      int deptId = top.getDepartID();
      String deptFullName = top.getDeptFullName();
      int currentScrollPosition = top.getScrollPosition();
      // An empty page of the start department shows the empty list (so the footer can show). An
      // empty page of any other department shows the department-empty placeholder.
      if(contactList.isEmpty()) {
         if(deptId == this.params.getStartDepartment().getDeptId()) {
            this.noDataView.setVisibility(GONE);
            this.listView.setVisibility(VISIBLE);
         } else {
            this.listView.setVisibility(GONE);
            this.noDataView.setVisibility(VISIBLE);
            this.noDataView.setPlaceholderText(this.context.getString(R.string.mx_contacts_department_empty));
         }
      } else {
         this.noDataView.setVisibility(GONE);
         this.listView.setVisibility(VISIBLE);
      }

      if(this.emptyView != null) {
         if(deptId == -1 && this.params.getMode() == ContactsParams.CONTACT_NORMAL_MODE && !this.params.isNeedSearch() && this.hasNoContacts) {
            this.emptyView.setVisibility(VISIBLE);
         } else {
            this.emptyView.setVisibility(GONE);
         }
      }

      // Only departments can be picked, so people are dropped from the list.
      if(this.params.isOnlySelectDeptments() && !contactList.isEmpty()) {
         ArrayList peopleList = new ArrayList();

         for(int i = 0; i < contactList.size(); ++i) {
            IContact contact = (IContact)contactList.get(i);
            switch(contact.getContactType()) {
            case PEOPLE:
               peopleList.add(contact);
            default:
            }
         }

         contactList.removeAll(peopleList);
      }

      // The adapter is built once, from the params at the first render. Later pages only swap its
      // contacts, so mode, person info and preselection come from that first call.
      if(this.contactAdapter == null) {
         this.contactAdapter = new ContactListAdapter3(contactList, this.context, this.params.getMode(), this.params.getPersonInfo(), this.params.isDeptSelectAble(), this.params.getStartDepartment().getDeptId(), this.params.getSelectedPersons(), this.params.getSelectedDeptIds());
         this.contactAdapter.setParams(this.params);
         this.listView.setAdapter(this.contactAdapter);
      } else {
         this.contactAdapter.setContacts(contactList);
         this.contactAdapter.notifyDataSetChanged();
      }

      if(this.searchEditText != null) {
         // The current search text, blank or not, goes to the adapter on every render.
         this.contactAdapter.setKeyword(this.searchEditText.getText().toString());
      }

      // A page without a full name leaves the previous breadcrumb text as it was.
      if(!TextUtils.isEmpty(deptFullName)) {
         this.deptTitleLayout.setFullDepartmentName(deptFullName);
      }

      // Pages -1, -2 and -3 never page. Page 0 and real departments page only when they hold at
      // least PAGE_SIZE rows, e.g. 20 rows turn pull-load on and 19 turn it off. The breadcrumb is
      // hidden for -1, 0, -2 and -3, while other ids leave its visibility unchanged.
      if(deptId == -1) {
         this.listView.setPullLoadEnable(false);
         this.deptTitleLayout.setVisibility(GONE);
      } else if(deptId == 0) {
         this.deptTitleLayout.setVisibility(GONE);
         if(contactList.size() < PAGE_SIZE) {
            this.listView.setPullLoadEnable(false);
         } else {
            this.listView.setPullLoadEnable(true);
         }
      } else if(deptId == -2) {
         this.deptTitleLayout.setVisibility(GONE);
         this.listView.setPullLoadEnable(false);
      } else if(deptId == -3) {
         this.deptTitleLayout.setVisibility(GONE);
         this.listView.setPullLoadEnable(false);
      } else if(contactList.size() < PAGE_SIZE) {
         this.listView.setPullLoadEnable(false);
      } else {
         this.listView.setPullLoadEnable(true);
      }

      (new Handler(this.context.getMainLooper())).post(() -> {
         this.scrollListTo(currentScrollPosition);
      });
   }

   /**
    * Reloads the top page through goBack whenever the com.welbefen.refresh.contact action arrives.
    * Only senders holding the app signature permission are accepted, and the last argument is the
    * registration flags. Each call replaces the stored receiver, so only the latest one can be
    * unregistered.
    */
   public void registerRefreshReceiver() {
      IntentFilter filter = new IntentFilter();
      filter.addAction("com.welbefen.refresh.contact");
      this.refreshReceiver = new BroadcastReceiver() {
         public void onReceive(Context context, Intent intent) {
            if("com.welbefen.refresh.contact".equals(intent.getAction())) {
               BaseContactView.this.goBack();
            }

         }
      };
      this.context.registerReceiver(this.refreshReceiver, filter, MXKit.getInstance().getAppSignaturePermission(), (Handler)null, 2);
   }

   /**
    * Only the header stored by addHeaderView is removed. Department loads call this before pushing
    * their page.
    */
   public void removeHeaderView() {
      if(this.headerView != null) {
         this.listView.removeHeaderView(this.headerView);
      }

   }

   /**
    * Clears only the top page's flag, and tells the listener only when the flag was set.
    */
   public void clearAllSelected() {
      if(this.contactStack.empty()) {
         return;
      }

      ContactsPO contacts = this.contactStack.peek();
      if(contacts.isAllSelected()) {
         contacts.setAllSelected(false);
         if(this.stateChangeListener != null) {
            this.stateChangeListener.refreshAllSelectedIcon(false);
         }
      }

   }

   /**
    * Must follow registerRefreshReceiver. Android throws IllegalArgumentException when a receiver
    * that is not registered is unregistered.
    */
   public void unregisterRefreshReceiver() {
      this.context.unregisterReceiver(this.refreshReceiver);
   }

   public Stack<ContactsPO> getContactStack() {
      return this.contactStack;
   }

   public void setParams(ContactsParams params) {
      this.params = params;
   }

   public void setOnContactViewStateChangeListener(OnContactViewStateChangeListener block) {
      this.stateChangeListener = block;
   }

   public void setParent_id(int parent_id) {
      this.parentId = parent_id;
   }

   protected int getHeaderViewsCount() {
      return this.listView.getHeaderViewsCount();
   }

   /**
    * Keeps only the latest header, so an earlier one can no longer be removed through
    * removeHeaderView.
    */
   public void addHeaderView(View view) {
      if(view != null) {
         this.headerView = view;
         this.listView.addHeaderView(view);
      }

   }

   /**
    * The person's parent department id becomes dept_id, and the mobile number becomes cellvoice1.
    * parentLevel is copied only when positive, so the PO keeps its own value for 0 or below.
    */
   protected void copyPersonToPO(ContactPeople person, WBPersonPO po) {
      po.setId(person.getPerson_id());
      po.setName(person.getPerson_name());
      po.setAvatar_url(person.getAvatar_urlForDB());
      po.setPinyin(person.getPinyin());
      po.setRole_code(person.getRole_code());
      po.setShort_pinyin(person.getShort_pinyin());
      po.setEmail(person.getEmail());
      po.setLogin_name(person.getLogin_name());
      po.setDept_id(person.getParentDeptID());
      po.setDept_name(person.getDept_name());
      po.setDept_code(person.getDept_code());
      po.setCellvoice1(person.getMobile_number());
      if(person.getParentLevel() > 0) {
         po.setParentLevel(person.getParentLevel());
      }

      po.setParentRefId(person.getParentRefId());
   }

   /**
    * Loads the given user ids and pushes them as a -3 page without clearing the stack. An empty id
    * list or a null result shows the no-data view, and a failure only hides the progress bar.
    */
   protected void loadContactsByIds(List<String> ids) {
      if(ids != null && !ids.isEmpty()) {
         this.progressBar.setVisibility(VISIBLE);
         ContactRepository.getInstance().loadPeopleList(ids, new WBViewCallBack(this.context) {
            public void success(Object result) {
               super.success(result);
               BaseContactView.this.progressBar.setVisibility(GONE);
               if(result != null) {
                  List data = (List)result;
                  BaseContactView.this.noDataView.setVisibility(GONE);
                  BaseContactView.this.listView.setVisibility(VISIBLE);
                  BaseContactView.this.contactStack.push(new ContactsPO(-3, data));
                  BaseContactView.this.refreshList();
               } else {
                  BaseContactView.this.noDataView.setVisibility(VISIBLE);
                  BaseContactView.this.listView.setVisibility(GONE);
               }

            }

            public void failure(MXError error) {
               super.failure(error);
               BaseContactView.this.progressBar.setVisibility(GONE);
            }
         });
      } else {
         this.noDataView.setVisibility(VISIBLE);
         this.listView.setVisibility(GONE);
      }

   }

   /**
    * Checks keys in ContactRepository's selection map: "user<id>" when atMostFromOneDept is 0,
    * else "user<id>-<deptId>". Example: person 15 in department 3 gives "user15-3". Departments
    * are checked as "department<id>" only when selectable, and other contact types are skipped. It
    * returns false at the first unpicked entry. A list without people, including an empty one,
    * counts as all selected only when departments are selectable.
    */
   public boolean allContactsSelected(List<IContact> contactsList) {
      Map selectedPersons = ContactRepository.getInstance().getContacts();
      boolean onlyDept = true;

      for(IContact contact : contactsList) {
         if(contact instanceof ContactPeople) {
            ContactPeople people = (ContactPeople)contact;
            int person_id = people.getPerson_id();
            int dept_id = people.getDept_id();
            onlyDept = false;
            if(this.params.getAtMostFromOneDept() == 0) {
               if(!selectedPersons.keySet().contains("user" + String.valueOf(person_id))) {
                  return false;
               }
            } else if(!selectedPersons.keySet().contains("user" + String.valueOf(person_id) + "-" + String.valueOf(dept_id))) {
               return false;
            }
         } else if(contact instanceof ContactDepartment) {
            if(this.params.isDeptSelectAble()) {
               int dept_id = ((ContactDepartment)contact).getDept_id();
               if(!selectedPersons.keySet().contains("department" + String.valueOf(dept_id))) {
                  return false;
               }
            }
         }
      }

      return this.params.isDeptSelectAble() || !onlyDept;
   }

   /**
    * Requests the first page of the custom departments by passing -1 for the last type, last id
    * and level, and pushes the result as a -2 page.
    */
   protected void loadCustomDepts(String departId) {
      this.progressBar.setVisibility(VISIBLE);
      ContactRepository.getInstance().loadPeopleBySearch(-1, -1, -1, departId, this.params.isAllDept(), this.params.isCustomPersonalContactEnable(), new WBViewCallBack(this.context) {
         public void success(Object result) {
            super.success(result);
            BaseContactView.this.progressBar.setVisibility(GONE);
            if(result != null) {
               List data = (List)result;
               BaseContactView.this.noDataView.setVisibility(GONE);
               BaseContactView.this.listView.setVisibility(VISIBLE);
               BaseContactView.this.contactStack.push(new ContactsPO(-2, data));
               BaseContactView.this.refreshList();
            } else {
               BaseContactView.this.noDataView.setVisibility(VISIBLE);
               BaseContactView.this.listView.setVisibility(GONE);
            }

         }

         public void failure(MXError error) {
            super.failure(error);
            BaseContactView.this.progressBar.setVisibility(GONE);
         }
      });
   }

   /**
    * Fetches the next custom page after the last row's type and id, sending the custom department
    * ids only for the -2 page. A response whose rows are all on the page already is dropped.
    * Otherwise rows are appended, pull-load stays on only for a full page of 20, and the
    * all-selected flag is rechecked.
    */
   protected void loadMoreCustomContacts(int lastType, int lastId, final int level) {
      ContactRepository.getInstance().loadPeopleBySearch(lastType, lastId, level, level == -2?this.params.getCustomDeptIDs():null, this.params.isAllDept(), false, new WBViewCallBack(this.context) {
         public void success(Object result) {
            super.success(result);
            BaseContactView.this.listView.stopLoadMore();
            if(result != null) {
               List contactList = (List)result;
               if(!contactList.isEmpty()) {
                  if(BaseContactView.this.contactStack.peek().getList().containsAll(contactList)) {
                     BaseContactView.this.canLoadMore = true;
                     return;
                  }

                  BaseContactView.this.contactStack.peek().getList().addAll(contactList);
                  if(contactList.size() < PAGE_SIZE) {
                     BaseContactView.this.listView.setPullLoadEnable(false);
                  } else {
                     BaseContactView.this.listView.setPullLoadEnable(true);
                  }

                  if(BaseContactView.this.contactAdapter != null) {
                     BaseContactView.this.contactAdapter.setContacts(BaseContactView.this.contactStack.peek().getList());
                     BaseContactView.this.contactAdapter.notifyDataSetChanged();
                  }
               } else {
                  BaseContactView.this.listView.setPullLoadEnable(false);
               }
            } else {
               BaseContactView.this.listView.setPullLoadEnable(false);
            }

            // Only a page not yet marked all-selected is rechecked. When it now qualifies, the
            // flag is set and the listener refreshes its icon.
            if(!BaseContactView.this.contactStack.empty()) {
               ContactsPO topContacts = BaseContactView.this.contactStack.peek();
               if(!topContacts.isAllSelected()) {
                  List topList = topContacts.getList();
                  if(BaseContactView.this.allContactsSelected(topList)) {
                     topContacts.setAllSelected(true);
                     if(BaseContactView.this.stateChangeListener != null) {
                        BaseContactView.this.stateChangeListener.refreshAllSelectedIcon(true);
                     }
                  } else {
                     BaseContactView.this.clearAllSelected();
                  }
               }
            }

            BaseContactView.this.canLoadMore = true;
         }

         public void failure(MXError error) {
            super.failure(error);
            BaseContactView.this.canLoadMore = true;
         }
      });
   }

   /**
    * Department paging works like loadMoreCustomContacts, except that a response made up only of
    * rows already shown also turns pull-load off.
    */
   protected void loadMoreDepartment(int lastType, int lastId, int level) {
      ContactRepository.getInstance().loadPeopleByDept(lastType, lastId, level, this.params.isAllDept(), this.params.isOnlySelectDeptments(), new WBViewCallBack(this.context) {
         public void success(Object result) {
            super.success(result);
            BaseContactView.this.listView.stopLoadMore();
            if(result != null) {
               List contactList = (List)result;
               if(!contactList.isEmpty()) {
                  if(BaseContactView.this.contactStack.peek().getList().containsAll(contactList)) {
                     BaseContactView.this.listView.setPullLoadEnable(false);
                     BaseContactView.this.canLoadMore = true;
                     return;
                  }

                  BaseContactView.this.contactStack.peek().getList().addAll(contactList);
                  if(contactList.size() < PAGE_SIZE) {
                     BaseContactView.this.listView.setPullLoadEnable(false);
                  } else {
                     BaseContactView.this.listView.setPullLoadEnable(true);
                  }

                  if(BaseContactView.this.contactAdapter != null) {
                     BaseContactView.this.contactAdapter.setContacts(BaseContactView.this.contactStack.peek().getList());
                     BaseContactView.this.contactAdapter.notifyDataSetChanged();
                  }
               } else {
                  BaseContactView.this.listView.setPullLoadEnable(false);
               }
            } else {
               BaseContactView.this.listView.setPullLoadEnable(false);
            }

            if(!BaseContactView.this.contactStack.empty()) {
               ContactsPO topContacts = BaseContactView.this.contactStack.peek();
               if(!topContacts.isAllSelected()) {
                  List topList = topContacts.getList();
                  if(BaseContactView.this.allContactsSelected(topList)) {
                     topContacts.setAllSelected(true);
                     if(BaseContactView.this.stateChangeListener != null) {
                        BaseContactView.this.stateChangeListener.refreshAllSelectedIcon(true);
                     }
                  } else {
                     BaseContactView.this.clearAllSelected();
                  }
               }
            }

            BaseContactView.this.canLoadMore = true;
         }

         public void failure(MXError error) {
            super.failure(error);
            BaseContactView.this.canLoadMore = true;
         }
      });
   }

   /**
    * Loads a department's children and pushes them as a new page with the given name, ref id and
    * level. The level is stored only when it is 0 or more. The hierarchy flag sent is size <
    * level, e.g. 1 stacked page with level 2 gives true. The load time is reported as the
    * mx_contacts_loading event.
    */
   protected void loadDeptContacts(final int departmentId, final int level, final String refId, final String fullName) {
      final long start = System.currentTimeMillis();
      this.progressBar.setVisibility(VISIBLE);
      int size = this.contactStack.size();
      ContactRepository.getInstance().loadDeptHierarchy(this.context, this.userId, size < level, departmentId, this.params.isAllDept(), this.params.isOnlySelectDeptments(), new WBViewCallBack(this.context) {
         public void success(Object result) {
            super.success(result);
            long end = System.currentTimeMillis();
            HashMap param = new HashMap();
            MXKit.getInstance().callBackCountDurationEvent(this.context, "mx_contacts_loading", param, DateUtils2.secondsDiffBoxed(end, start));
            BaseContactView.this.progressBar.setVisibility(GONE);
            if(result != null) {
               BaseContactView.this.noDataView.setVisibility(GONE);
               BaseContactView.this.listView.setVisibility(VISIBLE);
               // Department pages drop the list header before their rows are shown.
               BaseContactView.this.removeHeaderView();
               List contactList = (List)result;
               ContactsPO contactsPO = new ContactsPO(departmentId, contactList);
               if(!contactList.isEmpty() && BaseContactView.this.allContactsSelected(contactList)) {
                  contactsPO.setAllSelected(true);
               }

               if(!TextUtils.isEmpty(fullName)) {
                  contactsPO.setDeptFullName(fullName);
               }

               if(!TextUtils.isEmpty(refId)) {
                  contactsPO.setRef_id(refId);
               }

               if(level >= 0) {
                  contactsPO.setLevel(level);
               }

               // Keep the scroll position of the list being left.
               if(!BaseContactView.this.contactStack.isEmpty()) {
                  int firstVisibleItem = BaseContactView.this.listView.getFirstVisiblePosition();
                  BaseContactView.this.contactStack.peek().setScrollPosition(firstVisibleItem);
               }

               BaseContactView.this.contactStack.push(contactsPO);
               // A short first page turns off both pull-load and pull-refresh.
               if(contactList.size() < PAGE_SIZE) {
                  BaseContactView.this.listView.setPullLoadEnable(false);
                  BaseContactView.this.listView.setPullRefreshEnable(false);
               } else {
                  BaseContactView.this.listView.setPullLoadEnable(true);
               }

               BaseContactView.this.refreshList();
               if(BaseContactView.this.stateChangeListener != null) {
                  BaseContactView.this.stateChangeListener.goChildDept(contactsPO);
               }
            } else {
               BaseContactView.this.noDataView.setVisibility(VISIBLE);
               BaseContactView.this.listView.setVisibility(GONE);
            }

         }

         public void failure(MXError error) {
            super.failure(error);
            BaseContactView.this.progressBar.setVisibility(GONE);
         }
      });
   }

   /**
    * Custom-mode department load from the server. Unlike loadDeptContacts, it saves no scroll
    * position, and it checks the all-selected flag after the push rather than before.
    */
   protected void loadDepartmentFromServer(final int departmentId, final String fullName) {
      this.progressBar.setVisibility(VISIBLE);
      ContactRepository.getInstance().loadPeopleBySearch(-1, -1, departmentId, (String)null, this.params.isAllDept(), false, new WBViewCallBack(this.context) {
         public void success(Object result) {
            super.success(result);
            BaseContactView.this.progressBar.setVisibility(GONE);
            if(result != null) {
               List contactList = (List)result;
               BaseContactView.this.noDataView.setVisibility(GONE);
               BaseContactView.this.listView.setVisibility(VISIBLE);
               ContactsPO contactsPO = new ContactsPO(departmentId, contactList);
               if(!TextUtils.isEmpty(fullName)) {
                  contactsPO.setDeptFullName(fullName);
               }

               BaseContactView.this.contactStack.push(contactsPO);
               if(contactList.size() < PAGE_SIZE) {
                  BaseContactView.this.listView.setPullLoadEnable(false);
                  BaseContactView.this.listView.setPullRefreshEnable(false);
               } else {
                  BaseContactView.this.listView.setPullLoadEnable(true);
               }

               BaseContactView.this.refreshList();
               if(BaseContactView.this.stateChangeListener != null) {
                  BaseContactView.this.stateChangeListener.goChildDept(contactsPO);
               }
            } else {
               BaseContactView.this.noDataView.setVisibility(VISIBLE);
               BaseContactView.this.listView.setVisibility(GONE);
            }

            // This recheck also runs when the result is null, on whatever page is on top.
            if(!BaseContactView.this.contactStack.empty()) {
               ContactsPO topContacts = BaseContactView.this.contactStack.peek();
               if(!topContacts.isAllSelected()) {
                  List topList = topContacts.getList();
                  if(BaseContactView.this.allContactsSelected(topList)) {
                     topContacts.setAllSelected(true);
                     if(BaseContactView.this.stateChangeListener != null) {
                        BaseContactView.this.stateChangeListener.refreshAllSelectedIcon(true);
                     }
                  } else {
                     BaseContactView.this.clearAllSelected();
                  }
               }
            }

         }

         public void failure(MXError error) {
            super.failure(error);
            BaseContactView.this.progressBar.setVisibility(GONE);
         }
      });
   }

   /**
    * Pages a custom-type department in PAGE_SIZE pieces and stores customDeptId for later pages.
    * With deptId -1 the result becomes a new page whose id is lastDeptId. With any other deptId it
    * is appended to the top page, unless all its rows are already there.
    */
   protected void loadDeptChildren(final int lastDeptId, final int deptId, final String customDeptId) {
      this.customTypeDept = customDeptId;
      this.progressBar.setVisibility(VISIBLE);
      ContactRepository.getInstance().loadGroupPeople(deptId, lastDeptId, customDeptId, this.params.isAllDept(), String.valueOf(PAGE_SIZE), new WBViewCallBack(this.context) {
         public void success(Object result) {
            super.success(result);
            BaseContactView.this.progressBar.setVisibility(GONE);
            if(result != null) {
               List resultList = (List)result;
               BaseContactView.this.noDataView.setVisibility(GONE);
               BaseContactView.this.listView.setVisibility(VISIBLE);
               if(deptId != -1) {
                  if(BaseContactView.this.contactStack.peek().getList().containsAll(resultList)) {
                     BaseContactView.this.canLoadMore = true;
                     return;
                  }

                  BaseContactView.this.contactStack.peek().getList().addAll(resultList);
                  if(resultList.size() < PAGE_SIZE) {
                     BaseContactView.this.listView.setPullLoadEnable(false);
                  } else {
                     BaseContactView.this.listView.setPullLoadEnable(true);
                  }

                  if(BaseContactView.this.contactAdapter != null) {
                     BaseContactView.this.contactAdapter.setContacts(BaseContactView.this.contactStack.peek().getList());
                     BaseContactView.this.contactAdapter.notifyDataSetChanged();
                  }
               } else {
                  ContactsPO contactsPO = new ContactsPO(lastDeptId, resultList);
                  BaseContactView.this.contactStack.push(contactsPO);
                  BaseContactView.this.refreshList();
                  if(BaseContactView.this.stateChangeListener != null) {
                     BaseContactView.this.stateChangeListener.goChildDept(contactsPO);
                  }
               }
            } else {
               BaseContactView.this.noDataView.setVisibility(VISIBLE);
               BaseContactView.this.listView.setVisibility(GONE);
            }

            BaseContactView.this.canLoadMore = true;
         }

         public void failure(MXError error) {
            super.failure(error);
            BaseContactView.this.progressBar.setVisibility(GONE);
            BaseContactView.this.canLoadMore = true;
         }
      });
   }

   /**
    * Runs a remote search and times it as mx_contacts_search. Custom-department mode searches
    * within the configured department ids; other modes search sub-departments with customTypeDept.
    * A matching result replaces the stack with one page whose id is level. Example: typing "li"
    * then "lin" leaves only "lin" in searchKeywords, so a late "li" result is ignored. A failure
    * only hides the progress bar.
    */
   protected void searchRemoteContacts(final String key, final int level) {
      this.progressBar.setVisibility(VISIBLE);
      final long start = System.currentTimeMillis();
      if(this.params.isCustomDept()) {
         ContactRepository.getInstance().loadByKey(key, level, this.params.getCustomDeptIDs(), new ContactSearchCallBack(this.context, key) {
            public void success(Object result) {
               super.success(result);
               long end = System.currentTimeMillis();
               HashMap param = new HashMap();
               MXKit.getInstance().callBackCountDurationEvent(this.context, "mx_contacts_search", param, DateUtils2.secondsDiffBoxed(end, start));
               BaseContactView.this.progressBar.setVisibility(GONE);
               // Ignore results for a keyword that is no longer searched.
               if(!BaseContactView.getSearchKeywords(BaseContactView.this).contains(this.getKeyword())) {
                  return;
               }

               if(result != null) {
                  List contactList = (List)result;
                  if(!contactList.isEmpty()) {
                     BaseContactView.this.listView.setVisibility(VISIBLE);
                     BaseContactView.this.noDataView.setVisibility(GONE);
                     BaseContactView.this.contactStack.clear();
                     // Only people are filtered, and ids are compared as strings: person 42 stays
                     // only if "42" is in customUserIDs. Departments always stay.
                     if(BaseContactView.this.params.getCustomUserIDs() != null && !BaseContactView.this.params.getCustomUserIDs().isEmpty()) {
                        ArrayList removeList = new ArrayList();

                        for(IContact contact : (List<IContact>)contactList) {
                           boolean isAvailable = true;
                           if(contact instanceof ContactPeople) {
                              int id = ((ContactPeople)contact).getPerson_id();
                              if(!BaseContactView.this.params.getCustomUserIDs().contains(String.valueOf(id))) {
                                 isAvailable = false;
                              }
                           }

                           if(!isAvailable) {
                              removeList.add(contact);
                           }
                        }

                        contactList.removeAll(removeList);
                     }

                     BaseContactView.this.contactStack.push(new ContactsPO(level, contactList));
                     BaseContactView.this.refreshList();
                     // Search pages never load more: pull-load is off whether or not the result
                     // reaches SEARCH_PAGE_SIZE.
                     if(contactList.size() < SEARCH_PAGE_SIZE) {
                        BaseContactView.this.listView.setPullLoadEnable(false);
                     } else {
                        BaseContactView.this.listView.setPullLoadEnable(false);
                     }
                  } else {
                     BaseContactView.this.showNoHit();
                  }
               } else {
                  BaseContactView.this.showNoHit();
               }

            }

            public void failure(MXError error) {
               super.failure(error);
               BaseContactView.this.progressBar.setVisibility(GONE);
            }
         });
      } else {
         ContactRepository.getInstance().loadSubDepartments(key, level, true, this.customTypeDept, new ContactSearchCallBack(this.context, key) {
            public void success(Object result) {
               super.success(result);
               long end = System.currentTimeMillis();
               HashMap param = new HashMap();
               MXKit.getInstance().callBackCountDurationEvent(this.context, "mx_contacts_search", param, DateUtils2.secondsDiffBoxed(end, start));
               BaseContactView.this.progressBar.setVisibility(GONE);
               if(!BaseContactView.getSearchKeywords(BaseContactView.this).contains(this.getKeyword())) {
                  return;
               }

               if(result != null) {
                  List contactList = (List)result;
                  if(!contactList.isEmpty()) {
                     BaseContactView.this.listView.setVisibility(VISIBLE);
                     BaseContactView.this.noDataView.setVisibility(GONE);
                     BaseContactView.this.contactStack.clear();
                     BaseContactView.this.contactStack.push(new ContactsPO(level, contactList));
                     BaseContactView.this.refreshList();
                     if(contactList.size() < SEARCH_PAGE_SIZE) {
                        BaseContactView.this.listView.setPullLoadEnable(false);
                     } else {
                        BaseContactView.this.listView.setPullLoadEnable(false);
                     }
                  } else {
                     BaseContactView.this.showNoHit();
                  }
               } else {
                  BaseContactView.this.showNoHit();
               }

            }

            public void failure(MXError error) {
               super.failure(error);
               BaseContactView.this.progressBar.setVisibility(GONE);
            }
         });
      }

   }

   public void setCustomTypeDept(String customTypeDept) {
      this.customTypeDept = customTypeDept;
   }

   public String getCustomTypeDept() {
      return this.customTypeDept;
   }

   /**
    * A call within 1000 ms of the previous one still moves the timestamp forward, so calls that
    * keep arriving less than a second apart never load. While a request is in flight, it only
    * turns pull-load off. The top page must be non-empty, since its last row is read. A person as
    * the last row gives lastId and a department gives lastType, e.g. person 88 gives lastType -1
    * and lastId 88.
    */
   @Override
   public void onLoadMore() {
      long now = System.currentTimeMillis();
      // Requests coming within a second of the previous one are ignored.
      if(now - this.lastLoadMoreTime < 1000L) {
         this.lastLoadMoreTime = now;
      } else {
         this.lastLoadMoreTime = now;
         if(!this.canLoadMore) {
            this.listView.setPullLoadEnable(false);
         } else {
            List contactList = this.contactStack.peek().getList();
            int lastId = -1;
            int level = this.contactStack.peek().getDepartID();
            IContact lastContact = (IContact)contactList.get(contactList.size() - 1);
            int lastType = -1;
            if(lastContact instanceof ContactPeople) {
               lastId = ((ContactPeople)lastContact).getPerson_id();
            } else if(lastContact instanceof ContactDepartment) {
               lastType = ((ContactDepartment)lastContact).getDept_id();
            }

            if(!this.params.isCustomDept()) {
               // In non-custom mode, the CUSTOM_TYPE_DEPT_ID page with a stored customTypeDept
               // pages through loadDeptChildren. Every other page uses loadMoreDepartment, and
               // canLoadMore stays false until the callback resets it.
               if(level == ContactsParams.CUSTOM_TYPE_DEPT_ID && !TextUtils.isEmpty(this.customTypeDept)) {
                  this.loadDeptChildren(level, lastType, this.customTypeDept);
                  this.canLoadMore = false;
               } else {
                  this.loadMoreDepartment(lastType, lastId, level);
                  this.canLoadMore = false;
               }
            } else {
               this.loadMoreCustomContacts(lastType, lastId, level);
               this.canLoadMore = false;
            }
         }

      }
   }

   /**
    * Left empty, since initView and the first-page loads turn pull refresh off.
    */
   @Override
   public void onRefresh() {
   }

   /**
    * A positive count shows the tinted conversation icon and the count-formatted text. Any other
    * count shows only the arrow and the plain text. Both drawables are mutated before the theme
    * tint is applied.
    */
   public void updateHistoryMessageButton(int messageNum) {
      if(this.shareChatMsgView != null) {
         Drawable conversationIcon = this.getResources().getDrawable(R.drawable.mx_contact_history_msg_icon).mutate();
         Drawable arrowDrawable = this.getResources().getDrawable(R.drawable.mx_contact_history_msg_arrow_icon).mutate();
         int themeColor = MXThemeSkinPreferenceUtil.getThemeColor(this.getContext());
         conversationIcon.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
         arrowDrawable.setColorFilter(MXThemeSkinPreferenceUtil.getThemeColor(this.getContext()), PorterDuff.Mode.SRC_IN);
         if(messageNum > 0) {
            this.shareChatMsgView.setCompoundDrawablesWithIntrinsicBounds(conversationIcon, (Drawable)null, arrowDrawable, (Drawable)null);
            this.shareChatMsgView.setText(this.getContext().getString(R.string.mx_select_chat_history_msg_num_btn_text, new Object[]{Integer.valueOf(messageNum)}));
         } else {
            this.shareChatMsgView.setCompoundDrawablesWithIntrinsicBounds((Drawable)null, (Drawable)null, arrowDrawable, (Drawable)null);
            this.shareChatMsgView.setText(this.getContext().getString(R.string.mx_select_chat_history_msg_btn_text));
         }
      }

   }

   public void setSelectHistoryMessageIds(String selectHistoryMessageIds) {
      this.selectHistoryMessageIds = selectHistoryMessageIds;
   }

   /**
    * Opens the chat-history picker only when params exist, at least one contact is selected, and
    * the invite param parses to a JSON object. A missing conversation_id or message_num reads as 0
    * through fastjson getIntValue, and the context must be an Activity.
    */
   private void onInviteClick(View view) {
      if(this.params == null) {
         return;
      }

      if(ContactRepository.getInstance().getContacts().isEmpty()) {
         return;
      }

      String inviteParam = this.params.getInviteToConversationParam();
      if(TextUtils.isEmpty(inviteParam)) {
         return;
      }

      JSONObject jsonObject = JSON.parseObject(inviteParam);
      if(jsonObject == null) {
         return;
      }

      if(this.searchEditText != null) {
         WBSysUtils.hideSoftInput(this.context, this.searchEditText);
      }

      int conversationId = jsonObject.getIntValue("conversation_id");
      int messageNum = jsonObject.getIntValue("message_num");
      ChatSelectHistoryActivity.launch((Activity)this.context, conversationId, messageNum, this.selectHistoryMessageIds);
   }

   /**
    * Callbacks to the hosting screen. backToRoot comes from goToRoot, and goChildDept follows a
    * department page push. backToParent follows back and breadcrumb steps, and
    * refreshAllSelectedIcon follows a change of the top page's all-selected flag.
    */
   public interface OnContactViewStateChangeListener {
      void backToRoot(ContactsPO contactsPO);

      void goChildDept(ContactsPO contactsPO);

      void backToParent(ContactsPO contactsPO);

      void refreshAllSelectedIcon(boolean allSelected);

      void selectConfirm(ContactsResult result);

      void searchCancel();
   }
}
