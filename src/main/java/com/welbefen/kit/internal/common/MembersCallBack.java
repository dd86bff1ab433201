/*
 * Applies the reply to the member request from GroupMembersActivity. It hides the loading bar,
 * stores the admin and free-leave flags, sorts contacts into the people and department lists the
 * grids show, and adds placeholder tiles. It then wires the exit, rename and delete controls the
 * flags allow; each listener receives this callback and reaches the activity through
 * groupActivity.
 */
package com.welbefen.kit.internal.common;

import android.content.Context;
import android.view.View;

import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.GroupMember;
import com.welbefen.kit.internal.common.bean.contact.ContactDepartment;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.common.bean.contact.IContact;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.internal.im.ConversationSettingActivity;

import java.util.List;

class MembersCallBack extends WBViewCallBack {

  final GroupMembersActivity groupActivity;

  MembersCallBack(GroupMembersActivity activity, Context context) {
    super(context);
    groupActivity = activity;
  }

  @Override
  public void failure(MXError error) {
    // Hidden first so a failed load does not leave the spinner running.
    groupActivity.getLoadingBar().setVisibility(View.GONE);
    super.failure(error);
  }

  @Override
  public void success(Object arg1) {
    // Hidden before the null check, so an empty reply still stops the spinner; the method then
    // returns before any control gets a listener.
    groupActivity.getLoadingBar().setVisibility(View.GONE);
    GroupMember groupMember = (GroupMember) arg1;
    if (groupMember == null) {
      return;
    }

    groupActivity.setAdmin(groupMember.isAdmin());
    groupActivity.setFreeLeave(groupMember.isFreeLeave());
    List<IContact> members = groupMember.getMemberData();
    if (members != null && !members.isEmpty()) {
      for (IContact mem : members) {
        // Contacts of any other type are skipped.
        if (mem.getContactType() == IContact.ContactType.PEOPLE) {
          groupActivity.getMemberIds().add(String.valueOf(((ContactPeople) mem).getPerson_id()));
          groupActivity.getPeople().add(((ContactPeople) mem));
        } else if (mem.getContactType() == IContact.ContactType.DEPARTMENT) {
          groupActivity.getDepts().add((ContactDepartment) mem);
        }
      }
      if (!groupActivity.getPeople().isEmpty()) {
        // The count comes from memberIds, which is filled before the placeholder tiles are
        // appended, so the tiles are not counted.
        groupActivity.getPeopleLabel().setText(
                groupActivity.getString(R.string.mx_work_circle_setting_people_label,
                        groupActivity.getMemberIds().size()));
        if (groupActivity.isAdmin()) {
          // Admins get an add-member tile. The list already held at least one person, so its size
          // is now at least 2 and the add-owner tile is always appended too.
          ContactPeople inner = null;
          inner = new ContactPeople(IContact.ContactType.PEOPLE);
          inner.setPerson_id(ConversationSettingActivity.ADD_MEMBER_ID);
          groupActivity.getPeople().add(inner);
          if (groupActivity.getPeople().size() > 1) {
            inner = new ContactPeople(IContact.ContactType.PEOPLE);
            inner.setPerson_id(ConversationSettingActivity.ADD_OWNER_ID);
            groupActivity.getPeople().add(inner);
          }
        } else if(!groupActivity.isAdmin() && groupActivity.isPublic()) {
        	// Non-admins of a public group get only the add-member tile.
        	ContactPeople inner = null;
            inner = new ContactPeople(IContact.ContactType.PEOPLE);
            inner.setPerson_id(ConversationSettingActivity.ADD_MEMBER_ID);
            groupActivity.getPeople().add(inner);
        }
        groupActivity.getPeopleCardLayout().setVisibility(View.VISIBLE);
        groupActivity.getMemberAdapter().notifyDataSetChanged();
      }
      if (!groupActivity.getDepts().isEmpty()) {
        groupActivity.getDeptLabel().setText(
                groupActivity.getString(R.string.mx_work_circle_setting_dept_label,
                        groupActivity.getDepts().size()));
        groupActivity.getDeptCardLayout().setVisibility(View.VISIBLE);
        groupActivity.getDeptAdapter().notifyDataSetChanged();
      }
    }

    // The exit control appears only with free leave and is hidden otherwise.
    if (groupActivity.isFreeLeave()) {
      groupActivity.getExitLayout().setVisibility(View.VISIBLE);
      groupActivity.getExitButton().setOnClickListener(new ExitClickListener(this));
    } else {
      groupActivity.getExitLayout().setVisibility(View.GONE);
    }

    final View nameEditLayout = groupActivity.getNameChangeLayout();
    if (nameEditLayout != null) {
      // Renaming needs both admin and free leave; the layout is null-checked in case the view
      // lookup found nothing.
      if (groupActivity.isAdmin() && groupActivity.isFreeLeave()) {
        nameEditLayout.setVisibility(View.VISIBLE);
      }
    }

    if (groupActivity.isAdmin() && groupActivity.isFreeLeave()) {
      groupActivity.getGroupNameView().setText(groupActivity.getGroupName());
      if (nameEditLayout != null) {
        nameEditLayout.setOnClickListener(new ChangeNameClickListener(this));
      }
    }

    // Only admins get the delete control, whose listener asks for confirmation first.
    if (groupActivity.isAdmin()) {
      groupActivity.getDeleteLayout().setVisibility(View.VISIBLE);
      groupActivity.getDeleteButton().setOnClickListener(new DeleteClickListener(this));
    }

  }
}
