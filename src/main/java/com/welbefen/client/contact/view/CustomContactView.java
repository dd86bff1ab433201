/*
 * Builds a contact picker: a department list on one side, the people of the selected department on
 * the other, and in multi-select mode a strip of avatar chips for the people chosen so far, with a
 * finish button showing the count. Selections live in the static map
 * ContactListAdapter.selectedContacts, keyed "user" plus person id, so every picker instance
 * shares it. Callers must call setParam before initView, because initView reads the mode, and
 * initView before loadDepartments, which fills the lists. Clicks flow through onItemClick into
 * setPersonSelected, which keeps the chip strip, the map and the button in step. sendResult packs
 * the map into a ContactsResult message for the Handler given to setViewHandle.
 */
package com.welbefen.client.contact.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.client.R;
import com.welbefen.client.contact.bean.CustomContactParam;
import com.welbefen.client.contact.bean.ICustomContact;
import com.welbefen.client.contact.bean.DepartmentContact;
import com.welbefen.client.contact.bean.PeopleContact;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXCurrentUser;
import com.welbefen.kit.api.callback.MXCommonCallBack;
import com.welbefen.kit.internal.common.bean.WBPersonPO;
import com.welbefen.kit.internal.common.bean.contact.ContactDepartment;
import com.welbefen.kit.internal.common.bean.contact.ContactsResult;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import unnamed.AppUtils;
import unnamed.ContactListAdapter;
import unnamed.DeptListAdapter;

/**
 * 描述:初始化并加载通讯录页面
 */
public class CustomContactView extends LinearLayout implements AdapterView.OnItemClickListener {

	/**
	 * Used as the what of the result message that finishSelection sends.
	 */
	public static final int MSG_SELECT_ONE = 0x001;
	/**
	 * Sent when the current department is not fully selected.
	 */
	public static final int MSG_SELECT_ALL = 0x002;
	/**
	 * Sent when every person of the current department is selected.
	 */
	public static final int MSG_DESELECT_ALL = 0x003;
	public static final int MSG_REFRESH = 0x004;

    /**
     * Avatar chips in the strip, keyed like selectedContacts, so a person is never shown twice and
     * its chip can be found again for removal.
     */
    private Map<String, View> selectedViews = new HashMap<>();
    private Context context;
	private CustomContactParam param;
	private LinearLayout selectLayout;
	private ProgressBar deptLoading;
	private ProgressBar personLoading;
	private ListView deptList;
	private ListView personList;
	private Button finishButton;
	private LinearLayout selectedAvatarLayout;
	public HorizontalScrollView selectedScroll;
	private DeptListAdapter deptAdapter;
	private ContactListAdapter personAdapter;
	/**
	 * Stays 0 if initView finds no current user and returns early.
	 */
	private int currentUserId;
	/**
	 * May be null, in which case every message is dropped and sendResult does not clear the
	 * selection.
	 */
	private Handler viewHandler;

	public CustomContactView(Context context) {
		super(context);
        this.context = context;
	}

	public CustomContactView(Context context, AttributeSet attrs) {
		super(context, attrs);
        this.context = context;
	}

	public CustomContactView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
        this.context = context;
	}

    //初始化布局和事件
	public void initView() {
		View view = View.inflate(context, R.layout.contact_view_layout, null);
		selectLayout = (LinearLayout) view.findViewById(R.id.contact_select_layout);
		deptLoading = (ProgressBar) view.findViewById(R.id.contact_dept_loading);
		personLoading = (ProgressBar) view.findViewById(R.id.contact_person_loading);
		deptList = (ListView) view.findViewById(R.id.contact_dept_list);
		personList = (ListView) view.findViewById(R.id.contact_person_list);
		finishButton = (Button) view.findViewById(R.id.select_finish_btn);
		selectedAvatarLayout = (LinearLayout) view.findViewById(R.id.selectd_avatar);
		selectedScroll = (HorizontalScrollView) view.findViewById(R.id.selectd_scroll);

		// Each picker starts with only the persons its caller hands it (preloaded below).
		ContactListAdapter.selectedContacts.clear();
		//多选模式
		if (param.getMode() == 101) {
			selectLayout.setVisibility(VISIBLE);
			preloadSelectedPersons();
			refreshSummary();
		} else {
			selectLayout.setVisibility(GONE);
		}
		// The inflated layout fills this view; the children found above are only reachable through
		// these fields.
		this.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		MXCurrentUser currentUser = MXAPI.getInstance(context).currentUser();

		// With no logged-in user the adapters and listeners are never set, so later calls that
		// touch deptAdapter or personAdapter would find them null.
		if (currentUser == null) {
			return;
		}
		currentUserId = currentUser.getId();

		deptAdapter = new DeptListAdapter(context);
		deptList.setAdapter(deptAdapter);
		personAdapter = new ContactListAdapter(context);
		personAdapter.setContactParam(param);
		personList.setAdapter(personAdapter);
		deptList.setOnItemClickListener(this);
		personList.setOnItemClickListener(this);

		finishButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				finishSelection();
			}
		});
	}

    //刷新已选择联系人的头像列表
	public void refreshSelectedAvatars() {
		// Both branches start the strip with the add-member icon; chips added by setPersonSelected
		// are inserted before the last child, so that icon stays at the end.
		if (ContactListAdapter.selectedContacts.isEmpty()) {
			selectedAvatarLayout.removeAllViews();
			LinearLayout view = (LinearLayout) View.inflate(context, R.layout.contact_list_selected_item, null);
			ImageView avatarView = (ImageView) view.findViewById(R.id.seleced_avatar);
			avatarView.setImageResource(R.drawable.icon_add_member);
			selectedAvatarLayout.addView(view);
		} else {
			selectedViews.clear();
			selectedAvatarLayout.removeAllViews();
			LinearLayout view = (LinearLayout) View.inflate(context, R.layout.contact_list_selected_item, null);
			ImageView avatarView = (ImageView) view.findViewById(R.id.seleced_avatar);
			avatarView.setImageResource(R.drawable.icon_add_member);
			selectedAvatarLayout.addView(view);
			// Rebuilds one chip per selected person; selectedViews was cleared above, so the
			// duplicate check in setPersonSelected lets each one through.
			for (Entry<String, ICustomContact> entry : ContactListAdapter.selectedContacts.entrySet()) {
				setPersonSelected(true, (PeopleContact) entry.getValue());
			}
		}
	}

    //判断联系人是否不在预选列表中
	private boolean isNotSelected(PeopleContact peopleContact) {
		// Returns false for people the caller pre-selected through the param, which makes them
		// fixed in multi-select mode: clicks on them are ignored.
		if (param.getSelectedPersons() != null) {
			for (String id : param.getSelectedPersons()) {
				if (TextUtils.equals(id, String.valueOf(peopleContact.getPersonId()))) {
					return false;
				}
			}
		}
		return true;
	}

    //取消全选
	private void deselectAll() {
		// Only the people of the current department are removed; selections from other departments
		// stay in the map.
		for (ICustomContact contact : personAdapter.getContacts()) {
			setPersonSelected(false, (PeopleContact) contact);
		}
		personAdapter.notifyDataSetChanged();
		((DepartmentContact) deptAdapter.getSelected()).setEnabled(false);
		Message msg = Message.obtain();
		msg.what = MSG_SELECT_ALL;
		if (viewHandler != null) {
			viewHandler.sendMessage(msg);
		}
	}

    //按部门加载人员
	private void loadPersonsByDept(final int deptId) {
		personLoading.setVisibility(VISIBLE);
		MXUIEngine.getInstance().getContactManager().getPersonInfoByDeptID(context, deptId, false, true, true, new MXCommonCallBack() {
			@Override
			public void onSuccess(Object data) {
				// Drops a late reply if the user switched department while the request was
				// pending; the newer request's reply hides the spinner instead.
				if (((DepartmentContact) deptAdapter.getSelected()).getId() != deptId) {
					return;
				}
				personLoading.setVisibility(GONE);
				List<ICustomContact> personList = PeopleContact.parsePeople(data);
				personAdapter.setContacts(personList);
                //是否为全选状态
				((DepartmentContact) deptAdapter.getSelected()).setEnabled(true);
                for(ICustomContact contact :personList){
                    PeopleContact peopleContact = (PeopleContact) contact;
					if (!ContactListAdapter.selectedContacts.containsKey("user" + String.valueOf(peopleContact.getPersonId()))) {
						((DepartmentContact) deptAdapter.getSelected()).setEnabled(false);
						break;
					}
                }
				// Tells the handler which action is now available for the department, mirroring
				// what onOkClick will do next.
				if (((DepartmentContact) deptAdapter.getSelected()).isEnabled()) {
					Message msg = Message.obtain();
					msg.what = MSG_DESELECT_ALL;
					if (viewHandler != null) {
						viewHandler.sendMessage(msg);
					}
				} else {
					Message msg = Message.obtain();
					msg.what = MSG_SELECT_ALL;
					if (viewHandler != null) {
						viewHandler.sendMessage(msg);
					}
				}
			}

			@Override
			public void mxError(Object data) {
				personLoading.setVisibility(GONE);
			}
		});
	}

    //将已选择的联系人放入待传递集合
	private void preloadSelectedPersons() {
		// Pulls the people the contact manager already holds as selected into the shared map,
		// before any chip or count is drawn.
		for (ICustomContact contact : PeopleContact.fromContactPeople(MXUIEngine.getInstance().getContactManager().getHasSelectedPersons())) {
			PeopleContact peopleContact = (PeopleContact) contact;
			ContactListAdapter.selectedContacts.put("user" + String.valueOf(peopleContact.getPersonId()), peopleContact);
		}
	}
    //拼接已选择到人头像和名称，用于展示到页面
	private void setPersonSelected(boolean isSelected, final PeopleContact contact) {
		// Adding builds a chip, inserts it before the trailing add-member icon, records it in both
		// maps and scrolls the strip; removing deletes the map entry and the chip if one exists.
		// Either way the button count is refreshed.
		if (isSelected) {
			LinearLayout view = (LinearLayout) View.inflate(context, R.layout.contact_list_selected_item, null);
			ImageView avatarView = (ImageView) view.findViewById(R.id.seleced_avatar);
			TextView titleView = (TextView) view.findViewById(R.id.seleced_name);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// The size is read before this person is put in the map, so the first chip gets no
			// left margin only when the map is empty.
			if (ContactListAdapter.selectedContacts.size() > 0) {
				params.setMargins(10, 0, 10, 0);
			} else {
				params.setMargins(0, 0, 10, 0);
			}
			view.setLayoutParams(params);
			ImageLoader.getInstance().displayImage(contact.getAvatarUrl(), avatarView);
			titleView.setText(contact.getName());

			Set<String> key = selectedViews.keySet();

			// A person who already has a chip is skipped; the view inflated above is simply
			// discarded.
			if (key.contains("user" + String.valueOf(contact.getPersonId()))) {
				return;
			}
			selectedAvatarLayout.addView(view, selectedAvatarLayout.getChildCount() - 1);
			ContactListAdapter.selectedContacts.put("user" + String.valueOf(contact.getPersonId()), contact);
			selectedViews.put("user" + String.valueOf(contact.getPersonId()), view);
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					setPersonSelected(false, contact);
					personAdapter.notifyDataSetChanged();
				}
			});
			scrollToEnd();
		} else {
			// The map entry goes even when no chip exists, such as for a person never drawn in the
			// strip.
			ContactListAdapter.selectedContacts.remove("user" + String.valueOf(contact.getPersonId()));
			View selectedView = selectedViews.get("user" + String.valueOf(contact.getPersonId()));
			if (selectedView != null) {
				selectedAvatarLayout.removeView(selectedView);
				selectedViews.remove("user" + contact.getPersonId());
			}
		}
		refreshSummary();
	}

    //更新已选择联系人数
	private void refreshSummary() {
		int num = ContactListAdapter.selectedContacts.size();
		// The button text is the ok_number string formatted with the count, for example 3 selected
		// people gives that string filled with 3.
		finishButton.setText(String.format(context.getString(R.string.ok_number), num));
		if (num == 0) {
			// A count of zero disables the button unless the param allows finishing with nobody.
			if (!param.isAllowSelectNoPerson()) {
				finishButton.setEnabled(false);
			} else {
				finishButton.setEnabled(true);
			}
		} else {
			finishButton.setEnabled(true);
		}
	}

    //滚到末尾
	private void scrollToEnd() {
		// The short delay lets the strip lay out the new chip first, so its measured width
		// includes it.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					// Scroll target is content width minus visible width; 500 minus 300 gives 200,
					// which becomes 225 with the extra 25, while a negative value means everything
					// fits and is clamped to 0.
					int disLen = CustomContactView.this.selectedAvatarLayout.getMeasuredWidth()
							- CustomContactView.this.selectedScroll.getWidth();
					if (disLen < 0) {
						disLen = 0;
					} else if (disLen > 0) {
						disLen = disLen + 25;
					}
					CustomContactView.this.selectedScroll.smoothScrollTo(disLen, 0);
				} catch (Exception e) {
					MXLog.e("mx_app_warning", e);
				}
			}
		}, 10);
	}

    //选择全选
	private void selectAll() {
		for (ICustomContact contact : personAdapter.getContacts()) {
			PeopleContact peopleContact = (PeopleContact) contact;
			// Bit value 2 of the permission marks the IM right and bit value 4 the mail right; a
			// permission of 6 passes both checks, 4 fails the IM one.
			if (param.isJudgeImPermission() && (peopleContact.getPermission() & (1 << 1)) != (1 << 1)) {
				continue;
			}
			// With mail checks on, a person also needs a non-empty address that
			// AppUtils.isValidEmail accepts; such people are skipped silently, unlike a single
			// click, which shows a toast.
			if (param.isJudgeMailPermission() && ((peopleContact.getPermission() & (1 << 2)) != (1 << 2)
					|| TextUtils.isEmpty(peopleContact.getEmail()) || !AppUtils.isValidEmail(peopleContact.getEmail()))) {
				continue;
			}
			if (!param.isAllowSelectSelf() && peopleContact.getPersonId() == currentUserId) {
				continue;
			}
			// People already selected are ignored inside setPersonSelected through its chip check.
			setPersonSelected(true, peopleContact);
		}
		personAdapter.notifyDataSetChanged();
		((DepartmentContact) deptAdapter.getSelected()).setEnabled(true);
		Message msg = Message.obtain();
		msg.what = MSG_DESELECT_ALL;
		if (viewHandler != null) {
			viewHandler.sendMessage(msg);
		}
	}

    //结束选择的联系人，把数据发给回调页面
	private void finishSelection() {
		sendResult(MSG_SELECT_ONE);
	}

    //拼装联系人信息
	protected void fillPersonPO(PeopleContact contact, WBPersonPO personpo) {
		// Copies only the contact fields a WBPersonPO carries; the mobile number goes into
		// cellvoice1.
		personpo.setId(contact.getPersonId());
		personpo.setName(contact.getName());
		personpo.setAvatar_url(contact.getAvatarUrl());
		personpo.setPinyin(contact.getPinyin());
		personpo.setRole_code(contact.getRoleCode());
		personpo.setEmail(contact.getEmail());
		personpo.setLogin_name(contact.getLoginName());
		personpo.setDept_id(contact.getDeptId());
		personpo.setDept_name(contact.getDeptName());
		personpo.setDept_code(contact.getDeptCode());
		personpo.setCellvoice1(contact.getMobileNumber());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The two lists share this listener, so the parent's id decides which branch runs.
		if (parent.getId() == R.id.contact_dept_list) {
			DepartmentContact contactDepartment = (DepartmentContact) deptAdapter.getItem(position);
			// Marking the department selected before loading lets loadPersonsByDept's reply check
			// which department is current.
			deptAdapter.setSelected(contactDepartment);
			deptAdapter.notifyDataSetChanged();
			loadPersonsByDept(contactDepartment.getId());
		} else if (parent.getId() == R.id.contact_person_list) {
			PeopleContact contact = (PeopleContact) personAdapter.getItem(position);
			//查看人员信息模式
			if (param.getMode() == 100) {
				MXAPI.getInstance(context).viewPersonInfo(contact.getPersonId());
			//多选模式
			} else if (param.getMode() == 101) {
				// Pre-selected people cannot be toggled off here.
				if (!isNotSelected(contact)) {
					return;
				}
				// The checks below run in the same order as in selectAll, but a failing mail
				// address shows a toast rather than being skipped silently.
				if (param.isJudgeImPermission()) {
                    //判断权限
					if ((contact.getPermission() & (1 << 1)) != (1 << 1)) {
						return;
					}
				}
				if (param.isJudgeMailPermission()) {
					if ((contact.getPermission() & (1 << 2)) != (1 << 2)) {
						return;
					}
				}
                //判断邮箱地址是否有效
				if (param.isJudgeMailPermission()) {
					if (contact.getEmail() == null || "".equals(contact.getEmail()) || !AppUtils.isValidEmail(contact.getEmail())) {
						AppUtils.showToastMessage(context, context
								.getString(R.string.toast_contact_selected_not_set_mail_address_pls_set), Toast.LENGTH_SHORT);
						return;
					}
				}
                //支持自选
				if (!param.isAllowSelectSelf() && contact.getPersonId() == currentUserId) {
					return;
				}
				// The checkbox icon is swapped on the clicked row directly, so the row updates
				// without a notifyDataSetChanged.
				ImageView selectImage = (ImageView) view.findViewById(R.id.selectIcon);
				if (ContactListAdapter.selectedContacts.keySet().contains("user" + String.valueOf(contact.getPersonId()))) {
					selectImage.setBackgroundResource(R.drawable.icon_checkbox_no_check);
					setPersonSelected(false, contact);
				} else {
					selectImage.setBackgroundResource(R.drawable.icon_checkbox_selected);
					setPersonSelected(true, contact);
				}
			//单选模式
			} else if (param.getMode() == 102) {
				if (param.isJudgeImPermission()) {
					if ((contact.getPermission() & (1 << 1)) != (1 << 1)) {
						return;
					}
				}
				if (param.isJudgeMailPermission()) {
					if ((contact.getPermission() & (1 << 2)) != (1 << 2)) {
						return;
					}
				}

				if (param.isJudgeMailPermission()) {
					if (contact.getEmail() == null || "".equals(contact.getEmail()) || !AppUtils.isValidEmail(contact.getEmail())) {
						AppUtils.showToastMessage(context, context
								.getString(R.string.toast_contact_selected_not_set_mail_address_pls_set), Toast.LENGTH_SHORT);
						return;
					}
				}

				if (!param.isAllowSelectSelf() && contact.getPersonId() == currentUserId) {
					return;
				}

				// The person goes into the shared map so sendResult includes it; other entries
				// already in the map are sent along with it.
				ContactListAdapter.selectedContacts.put("user" + String.valueOf(contact.getPersonId()), contact);
				finishSelection();
			}
		}
	}

    //判断是否选择全部
	public void onOkClick() {
		// Relies on a department having been selected by loadDepartments or a click; the enabled
		// flag says whether all its people are selected.
		if (((DepartmentContact) deptAdapter.getSelected()).isEnabled()) {
			deselectAll();
		} else {
			selectAll();
		}
	}

    //加载部门列表
	public void loadDepartments() {
		deptLoading.setVisibility(VISIBLE);
		// The person spinner is shown too, because a successful load goes straight on to load the
		// first department's people.
		personLoading.setVisibility(VISIBLE);
		MXUIEngine.getInstance().getContactManager().getContactAllDept(context, new MXCommonCallBack() {
			@Override
			public void onSuccess(Object data) {
				deptLoading.setVisibility(GONE);
				String datas = (String) data;
				List<ICustomContact> departments = DepartmentContact.parseDepartments(datas);
				// The first department becomes the selected one and its people load at once; with
				// no departments nothing is loaded and the person spinner is hidden.
				if (!departments.isEmpty()) {
					DepartmentContact department = (DepartmentContact) departments.get(0);
					deptAdapter.setSelected(department);
					deptAdapter.setContacts(departments);
					loadPersonsByDept(department.getId());
				} else {
					personLoading.setVisibility(GONE);
				}
			}

			@Override
			public void mxError(Object data) {
				deptLoading.setVisibility(GONE);
				personLoading.setVisibility(GONE);
			}
		});
	}

    //设置通讯录参数
	public void setParam(CustomContactParam param) {
		this.param = param;
	}

    //设置接收选择结果的Handler
	public void setViewHandle(Handler handle) {
		this.viewHandler = handle;
	}

    //将选择结果发送给Handler
	public void sendResult(int what) {
		List<WBPersonPO> personPOList = new ArrayList<>();
		ArrayList<ContactDepartment> contactDepartmentList = new ArrayList<>();
		// Starts with the current user's id and appends each selected person's id after a comma;
		// current user 7 with people 12 and 30 selected gives "7,12,30", in the map's iteration
		// order.
		StringBuffer uerIdSB = new StringBuffer(String.valueOf(currentUserId));
		StringBuffer deptIdSB = new StringBuffer();
		for (Entry<String, ICustomContact> item : ContactListAdapter.selectedContacts.entrySet()) {
			ICustomContact contact = item.getValue();
			if (contact instanceof PeopleContact) {
				PeopleContact peopleContact = (PeopleContact) contact;
				WBPersonPO personPO = new WBPersonPO();
				fillPersonPO(peopleContact, personPO);
				personPOList.add(personPO);
				uerIdSB.append(",");
				uerIdSB.append(personPO.getId());
				// Each sent person is also stored in the person cache through MXAPI.
				MXAPI.getInstance(context).saveCachePerson(context, peopleContact.getPersonId(), peopleContact.getName(), peopleContact.getPinyin(), peopleContact.getAvatarUrl(), peopleContact.getLoginName());
			}
		}
		ContactsResult contactsResult = new ContactsResult();
		// The department list and its id string are sent empty, since only people are collected.
		contactsResult.setDepartmentResult(contactDepartmentList);
		contactsResult.setPersonResult(personPOList);
		contactsResult.setDeptidSB(deptIdSB);
		contactsResult.setUseridSB(uerIdSB);

		Message msg = Message.obtain();
		msg.what = what;
		msg.obj = contactsResult;
		if (viewHandler != null) {
			viewHandler.sendMessage(msg);
            // The shared selection is cleared only after a message was sent, so the next picker
            // starts empty.
            ContactListAdapter.selectedContacts.clear();
		}
	}
}
