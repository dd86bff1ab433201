/*
 * Contact browser built on BaseContactView that handles row clicks and long presses and drives a
 * side letter index. Row clicks switch on the contact type to open a department, a person's
 * profile, one of several activities, or a custom handler. At the root list in mode 100 outside
 * search, refreshList collects the people's first letters into indexLetters and getIndexView lays
 * out one row per letter. The index bar's touch handler then maps the finger's y position back to
 * a letter and scrolls to that letter's first row.
 */
package com.welbefen.kit.internal.contact.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.UserIdentity;
import com.welbefen.kit.internal.common.bean.contact.ContactDepartment;
import com.welbefen.kit.internal.common.bean.contact.ContactOption;
import com.welbefen.kit.internal.common.bean.contact.ContactOptionDeptGroup;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.common.bean.contact.IContact;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.internal.contact.ContactPublicGridActivity;
import com.welbefen.kit.internal.contact.GroupContactActivity;
import com.welbefen.kit.internal.contact.VipContactActivity;
import com.welbefen.kit.ui.contacts.ContactManager;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.ActivityUtils;
import unnamed.LetterFirstComparator;
import unnamed.NameUtils;
import unnamed.PreferenceHelper;
import unnamed.StringUtils2;

public class NormalContactView extends BaseContactView {

  public static final int MAX_LEVELS = 7;
  /**
   * Distinct, sorted first letters of the current list's people. Row i of the index bar shows
   * entry i, and the touch handler reads the same position.
   */
  private List<String> indexLetters = new ArrayList<String>();
  /**
   * Pixel height of one index row including its margin. It is 50 until getIndexView sets it to
   * 15dp plus 4dp, for example 38px at a density of 2.
   */
  private int indexItemSize = 50;

  public NormalContactView(Context context) {
    super(context);
  }

  public NormalContactView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public NormalContactView(Context context, EditText searchText) {
    super(context, searchText);
  }

  @Override
  protected void loadRootContacts(int userId) {
    super.loadRootContacts(userId);
  }

  @Override
  public void initView() {
    super.initView();
    // Binding follows super.initView because the listeners attach to listView and indexBar.
    contactSelectLayout.setVisibility(View.GONE);
    bindListeners();
  }

  private void bindListeners() {

    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
          List<IContact> contacts = contactStack.peek().getList();
          switch (contacts.get(position).getContactType()) {
            case DEPARTMENT:
              ContactDepartment dept = (ContactDepartment) contacts.get(position);
              int departmentId = dept.getDept_id();
              // The cache key joins the user and department ids; for example, user 12 and
              // department 34 give "12-34".
              String contactKey = String.valueOf(userId).concat("-").concat(String.valueOf(departmentId));
              MXUIEngine.getInstance().getContactManager().addContactDepartment(contactKey, dept);
              openDepartment(departmentId, dept.getLevel(), dept.getRef_id(), dept.getFull_name());
              break;
            case PEOPLE:
              ContactPeople people = (ContactPeople) contacts.get(position);
              WBSysUtils.viewPersonInfo(context, people.getPerson_id());
              // Hides the soft keyboard for this view's window after opening the profile.
              InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
              imm.hideSoftInputFromWindow(getWindowToken(), 0);
              break;
            case OPTION_MULTICHAT://多人聊天
              ActivityUtils.startActivity(context, GroupContactActivity.class);
              break;

            case OPTION_COMPANY://通讯录
              String companyContactActivityName = PreferenceHelper.getString(context, "mx_contact_activity_custom");
              // An activity named in preferences takes over; if startActivityByName returns false,
              // department 0 loads in this view instead.
              if (!startActivityByName(context, companyContactActivityName)) {
                loadDepartment(0);
              }
              break;
            case OPTION_MINE_DEPT:
              UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();
              // Without a current user or identity, the tap does nothing.
              if (currentUser != null && currentUser.getCurrentIdentity() != null) {
                UserIdentity ui = currentUser.getCurrentIdentity();
                int mineDeptId = ui.getDept_id();
                String ref_id = ui.getDept_ref_id();
                String deptName = ui.getDept_name();
                // The level is the number of slash-separated segments: "Co/Sales/East" gives 3,
                // and a null name gives 0.
                int deptLevel = deptName != null ? deptName.split("/").length : 0;
                openDepartment(mineDeptId, deptLevel, ref_id, deptName);
              }
              break;
            case OPTION_SERVICE://公共帐号
              Intent in = new Intent(context, ContactPublicGridActivity.class);
              context.startActivity(in);
              break;
            case OPTION_VIP: //星标同事
              Intent intent = new Intent(context, VipContactActivity.class);
              context.startActivity(intent);
              break;
            case OPTION_CUSTOM:
              ContactOption customOption = (ContactOption) contacts.get((int) id);
              ContactManager.CustomOptionClickListener listener = contactManager.getCustomOptionClickListener();
              if (listener != null) {
                listener.onClick(context, customOption.getCustomKey());
              }
              break;
            case OPTION_DEPT_GROUP:
              ContactOptionDeptGroup deptGroup = (ContactOptionDeptGroup) contacts.get((int) id);
              // A null group row ends the click without loading anything.
              if (deptGroup == null) {
                return;
              }
              String groupName = deptGroup.getCustomKey();
              loadDeptChildren(-99, -1, groupName);
              break;
          }
        } catch (Exception e) {
          MXLog.e("mx_app_warning", e);
        }
      }
    });

    listView.setOnItemLongClickListener(new ContactLongClickListener(this));

    indexBar.setOnTouchListener(new OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        // The row index is y divided by indexItemSize, truncated. At 38px per row, a touch at y
        // 100 selects row 2; an index outside the letter list only updates the background.
        float y = event.getY();
        int index = (int) (y / indexItemSize);
        if (index > -1 && index < indexLetters.size()) {
          String indexStr = indexLetters.get(index);
          if (letterIndexMap.containsKey(indexStr)) {
            int idx = letterIndexMap.get(indexStr);
            // setSelectionFromTop counts header views, so the letter's list position is shifted by
            // the header count.
            if (listView.getHeaderViewsCount() > 0) {
              listView.setSelectionFromTop(idx + listView.getHeaderViewsCount(), 0);
            } else {
              listView.setSelectionFromTop(idx, 0);
            }
          } else if (indexStr.equals("#")) {
            listView.setSelectionFromTop(0, 0);
          }

          // The overlay shows the touched letter while the finger stays on a valid row.
          indexLayout.setVisibility(View.VISIBLE);
          headToastText.setText(indexLetters.get(index));
        }

        // The sidebar background appears on press; on release or cancel it is cleared and the
        // overlay is hidden.
        switch (event.getAction()) {
          case MotionEvent.ACTION_DOWN:
            indexBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.mx_contact_sidebar));
            break;
          case MotionEvent.ACTION_MOVE:
            break;
          case MotionEvent.ACTION_UP:
          case MotionEvent.ACTION_CANCEL:
            indexBar.setBackgroundResource(0);
            indexLayout.setVisibility(View.GONE);
            break;
        }
        // Always consuming keeps the gesture's move and up events coming to this handler.
        return true;
      }
    });

  }

  /**
   * Rebuilds one centred 15dp text row per letter with a 4dp top margin, and sets indexItemSize to
   * the same sum so touch positions map onto these rows.
   */
  private void getIndexView() {
    indexBar.removeAllViews();
    int height = WindowUtils.dip2px(getContext(), 15);
    int topMargin = WindowUtils.dip2px(getContext(), 4);
    indexItemSize = height + topMargin;
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(height, height);
    params.topMargin = topMargin;
    TextView tv;
    for (int i = 0; i < indexLetters.size(); i++) {
      tv = new TextView(context);
      tv.setLayoutParams(params);
      tv.setGravity(Gravity.CENTER);
      tv.setTextColor(Color.parseColor("#0A0A17"));
      tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f);
      tv.setText(indexLetters.get(i));
      indexBar.addView(tv);
    }
  }

  @Override
  protected void refreshList() {
    super.refreshList();
    // The index is shown only in mode 100, at the root list (department id -1) and outside search.
    if (params.getMode() == 100 && contactStack.peek().getDepartID() == -1 && !params.isNeedSearch()) {
      indexBar.setVisibility(View.VISIBLE);
      refreshIndexLetters();
    } else {
      indexBar.setVisibility(View.GONE);
    }
  }

  /**
   * Posted by refreshIndexLetters to try again while the list yields no letters.
   */
  private final Runnable retryIndexLetters = new Runnable() {
    @Override
    public void run() {
      refreshIndexLetters();
    }
  };

  public void refreshIndexLetters() {
    List<IContact> contacts = contactStack.peek().getList();
    indexLetters.clear();
    for (IContact contact : contacts) {
      if (contact instanceof ContactPeople) {
        ContactPeople people = (ContactPeople) contact;
        // A short-pinyin result of "#" falls back to the first letter of the person's name; a
        // repeated letter is added once.
        String firstLetter = StringUtils2.getFirstLetterIndex(people.getShort_pinyin());
        if (TextUtils.equals("#", firstLetter)) {
          firstLetter = NameUtils.getFirstLetter(people.getPerson_name());
        }
        if (!indexLetters.contains(firstLetter)) {
          indexLetters.add(firstLetter);
        }
      }
    }
    Collections.sort(indexLetters, LetterFirstComparator.getInstance());

    // INVISIBLE keeps the bar's space while it stays hidden until letters are known.
    indexBar.setVisibility(View.INVISIBLE);
    if (indexLetters.size() == 0) {
      // An empty list is retried every second for as long as it stays empty and the view is
      // attached; one retry is pending at a time, and a detached view holds it until it is attached
      // again.
      removeCallbacks(retryIndexLetters);
      postDelayed(retryIndexLetters, 1000);
    } else {
      // The display condition is checked again because a delayed retry runs later, when the stack
      // or search state may differ. When the check fails, the bar stays invisible.
      if (params.getMode() == 100 && contactStack.peek().getDepartID() == -1 && !params.isNeedSearch()) {
        indexBar.setVisibility(View.VISIBLE);
        getIndexView();
      }
    }
  }
}
