/*
 * Shows the members and departments of one group in two grids. Depending on the user's rights, it
 * lets them add or remove people, rename the group, leave it or delete it. onCreate reads the
 * intent, builds the views, binds the adapters to the people and department lists, then requests
 * the members; MembersCallBack fills those same lists and sets the admin and free-leave flags. The
 * listener classes in this package reach the views and state through the package-private getters.
 * Successful changes put "need_reload" into one shared result intent, which is returned with
 * RESULT_OK so the caller refreshes.
 */
package com.welbefen.kit.internal.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.WBPersonPO;
import com.welbefen.kit.internal.common.bean.contact.ContactDepartment;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.common.bean.contact.ContactsParams;
import com.welbefen.kit.internal.common.bean.contact.ContactsResult;
import com.welbefen.kit.internal.common.bean.contact.IContact;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.view.ConversationSettingGridView;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.internal.im.ConversationSettingActivity;
import com.welbefen.kit.ui.contacts.ContactIntentAdapter;

import java.util.ArrayList;
import java.util.List;

import unnamed.ContactGridAdapter;
import unnamed.DeptGridAdapter;
import unnamed.GroupService;

public class GroupMembersActivity extends BaseActivity {

  /**
   * Request code for the contact picker opened from the member grid; its reply adds members in
   * onActivityResult.
   */
  private final static int REQUEST_ADD_MEMBER = 1106;

  /**
   * Package-private so ChangeNameClickListener can start the rename screen with it; the reply
   * renames the group here.
   */
  final static int REQUEST_CHANGE_NAME = 1107;

  private GroupService groupService;

  private TextView peopleLabel = null;

  private ConversationSettingGridView peopleGrid = null;

  private TextView deptLabel = null;

  private ConversationSettingGridView deptGrid = null;

  private ProgressBar loadingBar;

  private LinearLayout peopleCardLayout = null;

  private LinearLayout deptCardLayout = null;

  private ContactGridAdapter memberAdapter;

  private DeptGridAdapter deptAdapter;

  private LinearLayout nameChangeLayout = null;

  private TextView groupNameView = null;

  private LinearLayout exitLayout = null;

  private TextView exitButton = null;

  private LinearLayout deleteLayout = null;

  private TextView deleteButton = null;

  private ImageButton backButton;

  private TextView titleView;

  /**
   * The member adapter keeps this list, so it must be changed in place, never replaced. Besides
   * real people it can hold the add-member and add-owner placeholder tiles.
   */
  private List<ContactPeople> people = new ArrayList<ContactPeople>();

  /**
   * Also held by the department adapter; filled only by MembersCallBack.
   */
  private List<ContactDepartment> depts = new ArrayList<ContactDepartment>();

  /**
   * Ids of real members as strings, without placeholders. Its size is the shown member count, and
   * new picks are checked against it before adding.
   */
  private List<String> memberIds = new ArrayList<String>();

  private String groupName = null;

  /**
   * -999 means no group id came in the intent; loadGroupMembers then does nothing.
   */
  private int groupId = -999;

  private boolean admin = false;

  private boolean freeLeave = false;

  private boolean publicGroup = false;

  /**
   * Read from the cached current identity in handleIntentData; used to stop the user removing
   * themselves.
   */
  private int currentUserId = -999;

  /**
   * One instance for the activity's life, so extras from several changes accumulate and each
   * setResult returns all of them.
   */
  private Intent resultIntent = new Intent();

  /**
   * Returns the shared intent itself; callers add extras to it and pass it to setResult.
   */
  Intent getResultIntent() {
    return resultIntent;
  }

  ContactGridAdapter getMemberAdapter() {
    return memberAdapter;
  }

  DeptGridAdapter getDeptAdapter() {
    return deptAdapter;
  }

  ProgressBar getLoadingBar() {
    return loadingBar;
  }

  GroupService getGroupService() {
    return groupService;
  }

  TextView getPeopleLabel() {
    return peopleLabel;
  }

  TextView getDeptLabel() {
    return deptLabel;
  }

  LinearLayout getPeopleCardLayout() {
    return peopleCardLayout;
  }

  LinearLayout getDeptCardLayout() {
    return deptCardLayout;
  }

  LinearLayout getNameChangeLayout() {
    return nameChangeLayout;
  }

  TextView getGroupNameView() {
    return groupNameView;
  }

  LinearLayout getExitLayout() {
    return exitLayout;
  }

  TextView getExitButton() {
    return exitButton;
  }

  LinearLayout getDeleteLayout() {
    return deleteLayout;
  }

  TextView getDeleteButton() {
    return deleteButton;
  }

  List<ContactPeople> getPeople() {
    return people;
  }

  List<ContactDepartment> getDepts() {
    return depts;
  }

  List<String> getMemberIds() {
    return memberIds;
  }

  String getGroupName() {
    return groupName;
  }

  int getGroupId() {
    return groupId;
  }

  boolean isAdmin() {
    return admin;
  }

  boolean isFreeLeave() {
    return freeLeave;
  }

  boolean isPublic() {
    return publicGroup;
  }

  void setAdmin(boolean admin) {
    this.admin = admin;
  }

  void setFreeLeave(boolean freeLeave) {
    this.freeLeave = freeLeave;
  }

  /**
   * Copies a picked person's fields into a grid entry so a newly added member can be shown in the
   * people grid.
   */
  private void copyPersonInfo(WBPersonPO source, ContactPeople target) {
    target.setPerson_id(source.getId());
    target.setPerson_name(source.getName());
    target.setAvatar_url(source.getAvatar_urlForDB());
    target.setPinyin(source.getPinyin());
    target.setRole_code(source.getRole_code());
    target.setShort_pinyin(source.getShort_pinyin());
  }

  /**
   * Must run before initView, which reads groupName for the title. Missing extras leave the name
   * null, the id -999 and the group non-public.
   */
  private void handleIntentData() {
    groupName = getIntent().getStringExtra("group_name");
    groupId = getIntent().getIntExtra("group_id", -999);
    publicGroup = getIntent().getBooleanExtra("is_public", false);
    currentUserId = MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId();
  }

  /**
   * Joins the ids with commas for addMembers, or returns null for a null or empty list. For ids 12
   * and 34 the buffer holds "12,34,", and the trailing comma is cut, giving "12,34".
   */
  private String handleNewGroupUsers(List<WBPersonPO> newMembers) {
    if (newMembers == null || newMembers.isEmpty()) {
      return null;
    }
    String userIds;
    StringBuffer sb = new StringBuffer();
    for (WBPersonPO p : newMembers) {
      sb.append(p.getId());
      sb.append(",");
    }
    userIds = sb.toString();
    // Every id is followed by a comma, so for a non-empty list this check always passes.
    if (userIds.indexOf(",") != -1) {
      userIds = userIds.substring(0, userIds.length() - 1);
    }

    return userIds;
  }

  private void showPersonInfo(int userId) {
    WBSysUtils.viewPersonInfo(this, userId);
  }

  /**
   * Looks up every view the getters expose; it must run before the adapters are attached in
   * onCreate.
   */
  private void initView() {
    this.setContentView(R.layout.mx_workcircle_group_setting);
    loadingBar = (ProgressBar) findViewById(R.id.firstloading);
    peopleCardLayout = (LinearLayout) findViewById(R.id.people_card_layout);
    peopleLabel = (TextView) findViewById(R.id.people_gridview_label);
    peopleGrid = (ConversationSettingGridView) findViewById(R.id.people_gridview);
    deptCardLayout = (LinearLayout) findViewById(R.id.dept_card_layout);
    deptLabel = (TextView) findViewById(R.id.dept_gridview_label);
    deptGrid = (ConversationSettingGridView) findViewById(R.id.dept_gridview);
    backButton = (ImageButton) findViewById(R.id.title_left_button);
    backButton.setVisibility(View.VISIBLE);
    // Back finishes the screen; the caller receives whatever result an earlier successful change
    // already set.
    backButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        GroupMembersActivity.this.finish();
      }
    });
    titleView = (TextView) findViewById(R.id.title_name);
    // A null or empty name falls back to the mx_work_circle_setting_unname string.
    if (groupName == null || "".equals(groupName)) {
      titleView.setText(R.string.mx_work_circle_setting_unname);
    } else {
      titleView.setText(groupName);
    }
    exitLayout = (LinearLayout) findViewById(R.id.exit_btn_layout);
    exitButton = (TextView) findViewById(R.id.exit_btn);
    deleteLayout = (LinearLayout) findViewById(R.id.delete_btn_layout);
    deleteButton = (TextView) findViewById(R.id.delete_btn);
    nameChangeLayout = (LinearLayout) findViewById(R.id.group_name_change_layout);
    groupNameView = (TextView) findViewById(R.id.group_name);
  }

  /**
   * Finds where a new person goes so that real members stay ahead of the placeholder tiles. For
   * [A, B, add-member, add-owner] it returns 2, so inserting C gives [A, B, C, add-member,
   * add-owner]. With no placeholder it returns size minus one, so [A, B] becomes [A, C, B].
   */
  protected int findInsertIndex(List<ContactPeople> pList) {
    int index = pList.size() - 1;
    for (ContactPeople people : pList) {
      if (people.getPerson_id() == ConversationSettingActivity.ADD_MEMBER_ID
              || people.getPerson_id() == ConversationSettingActivity.ADD_OWNER_ID) {
        // The first placeholder found wins; in the admin layout add-member comes before add-owner.
        index = pList.indexOf(people);
        break;
      }
    }
    return index;
  }

  /**
   * The reply goes to MembersCallBack, which hides the loading bar on success and on failure. It
   * appends to the shared lists rather than clearing them.
   */
  public void loadGroupMembers() {
    if (groupId == -999) {
      return;
    }

    loadingBar.setVisibility(View.VISIBLE);
    groupService.getGroupMembers(groupId, new MembersCallBack(this, this));
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // A reply without data changes nothing.
    if (data == null) {
      return;
    }
    switch (requestCode) {
      case REQUEST_ADD_MEMBER:
        // Keeps only picked people whose id is not already in memberIds. With members 5 and 7 and
        // a pick of 5 and 9, only 9 is sent.
        ContactsResult result = (ContactsResult) data.getSerializableExtra("result_for_choice");
        List<WBPersonPO> newPersons = new ArrayList<WBPersonPO>();
        List<WBPersonPO> personResult = result.getPersonResult();
        for (int i = 0; i < personResult.size(); i += 1) {
          String id = String.valueOf(personResult.get(i).getId());
          if (!memberIds.contains(id)) {
            newPersons.add(personResult.get(i));
          }
        }
        // If nothing new was picked, no request is sent.
        if (newPersons.isEmpty()) {
          return;
        }
        groupService.addMembers(String.valueOf(groupId), handleNewGroupUsers(newPersons),
                new WBViewCallBack(GroupMembersActivity.this, true, getResources().getString(
                        R.string.mx_warning_dialog_title), getResources().getString(
                        R.string.mx_warning_dialog_in_progress)) {

                  @Override
                  public void failure(MXError error) {
                    super.failure(error);
                  }

                  @Override
                  public void success(Object arg1) {
                    // The grid shows the new members only once the server has accepted the add.
                    for (WBPersonPO person : newPersons) {
                      ContactPeople _person = new ContactPeople(IContact.ContactType.PEOPLE);
                      copyPersonInfo(person, _person);
                      memberIds.add(String.valueOf(person.getId()));
                      // Inserted before the placeholder tiles; the index is recomputed each time
                      // because each insertion shifts them.
                      people.add(findInsertIndex(people), _person);
                    }
                    peopleLabel.setText(getString(R.string.mx_work_circle_setting_people_label,
                            memberIds.size()));
                    memberAdapter.notifyDataSetChanged();
                    resultIntent.putExtra("need_reload", true);
                    setResult(Activity.RESULT_OK, resultIntent);
                  }
                });
        break;
      case REQUEST_CHANGE_NAME:
        String changedName = data.getStringExtra("group_name");
        // An empty or missing name keeps the current one.
        if (changedName == null || "".equals(changedName)) {
          return;
        }
        groupName = changedName;
        groupNameView.setText(groupName);
        titleView.setText(groupName);
        peopleLabel.setText(getString(R.string.mx_work_circle_setting_people_label,
                memberIds.size()));
        resultIntent.putExtra("need_reload", true);
        setResult(Activity.RESULT_OK, resultIntent);
        break;
    }

  }

  @Override
  protected void onCreate(Bundle arg0) {
    super.onCreate(arg0);
    groupService = new GroupService();
    handleIntentData();
    initView();
    memberAdapter = new ContactGridAdapter(this, people);
    // Taps in the member grid arrive as messages to MemberHandler.
    memberAdapter.setHandler(new MemberHandler());
    peopleGrid.setAdapter(memberAdapter);
    deptAdapter = new DeptGridAdapter(this, depts);
    deptGrid.setAdapter(deptAdapter);
    loadGroupMembers();

  }

  // Messages from the member grid: 0 adds members, 1 shows a person, 2 removes a member
  private class MemberHandler extends Handler {

    @Override
    public void handleMessage(final Message msg) {
      switch (msg.what) {
        case 0:
          // Opens the contact picker with the current member ids preselected; the choice comes
          // back under REQUEST_ADD_MEMBER.
          ContactsParams params = new ContactsParams.Builder().setMode(
                  101).setSelectedPersons(memberIds).build(
                  GroupMembersActivity.this);
          ContactIntentAdapter.getInstance().startContactActivityForResult(GroupMembersActivity.this,
                  params, REQUEST_ADD_MEMBER);
          break;
        case 1:
          // msg.obj must be a String holding a numeric person id, or parseInt throws.
          int userId = Integer.parseInt((String) msg.obj);
          showPersonInfo(userId);
          break;
        case 2:
          final int deleteId = Integer.parseInt((String) msg.obj);
          // Removing yourself is refused with a toast, and no request is sent.
          if (deleteId == currentUserId) {
            WBSysUtils.toast(GroupMembersActivity.this, GroupMembersActivity.this.getString(
									R.string.mx_toast_cannot_remove_self), Toast.LENGTH_SHORT);
            return;
          }
          groupService.deleteGroupMember(groupId, deleteId,
                  new WBViewCallBack(GroupMembersActivity.this, true, getResources().getString(
                          R.string.mx_warning_dialog_title), getResources().getString(
                          R.string.mx_warning_dialog_in_progress)) {

                    @Override
                    public void failure(MXError error) {
                      super.failure(error);
                    }

                    @Override
                    public void success(Object arg1) {
                      // Only the first entry with the id is removed, and only after the server
                      // accepts the delete.
                      for (int i = 0; i < people.size(); i += 1) {
                        ContactPeople _p = people.get(i);
                        if (_p.getPerson_id() == deleteId) {
                          people.remove(i);
                          // Passing a String picks List.remove(Object), so the id is removed by
                          // value, not used as an index.
                          memberIds.remove(String.valueOf(deleteId));
                          break;
                        }
                      }
                      peopleLabel.setText(getString(R.string.mx_work_circle_setting_people_label,
                              memberIds.size()));
                      memberAdapter.notifyDataSetChanged();
                      resultIntent.putExtra("need_reload", true);
                      setResult(Activity.RESULT_OK, resultIntent);
                    }
                  });
          break;
      }
    }
  }
}
