/*
 * Screen listing a conversation's members, or in admin mode only the listed admins other than the
 * creator, with adding members through the contact picker and removal through a long-press dialog.
 * onCreate reads the conversation from the intent and fills allPeople, conversationPeople,
 * personIds and personNameMap via loadInterlocutors, then builds the views and copies allPeople
 * into displayedPeople for the adapter. Invites and search results rebuild these collections and
 * replace conversation, setting hasResultChanged so that leaving returns the updated conversation
 * with RESULT_OK. The listener classes in this package reach the private state through the static
 * accessors.
 */
package com.welbefen.kit.internal.im;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.core.concurrent.ThreadPoolManager;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.WBPersonPO;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.contact.ContactDepartment;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.common.bean.contact.ContactsParams;
import com.welbefen.kit.internal.common.bean.contact.ContactsResult;
import com.welbefen.kit.internal.common.bean.contact.IContact;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.cache.MXPersonCacheHolder;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.view.SearchPlaceholderView;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.runtimepermission.PermissionListener;
import com.welbefen.kit.runtimepermission.PermissionRequest;
import com.welbefen.kit.ui.contacts.MXContactsActivity;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.ChatDatabase;
import unnamed.ConversationService;
import unnamed.ContactPeopleAdapter2;
import unnamed.GroupAvatarRefreshCoordinator;

/**
 * 设置群聊成员等
 * 
 */
@SuppressLint("UseSparseArrays")
public class ConversationSettingAllUserActivity extends BaseActivity {

	/**
	 * Intent extra holding the Serializable Conversation to show; it is read without a null check,
	 * so callers must supply it.
	 */
	public static final String CONVERSATION_KEY = "conversation_key";

	/**
	 * When true, members of a non-department group may be removed by long press.
	 */
	public static final String IS_ADMIN_KEY = "conversation_is_admin";

	/**
	 * Result extra carrying the updated conversation back to the caller.
	 */
	public static final String RESULT_KEY = "conversation_result_key";

	public static final String USERS_KEY = "conversation_users_key";

	/**
	 * When true, the screen lists admins only and hides the add-member button.
	 */
	public static final String ADMIN_KEY = "admin";

	private static final int REQUEST_SELECT_CONTACTS = 1010;

	private Conversation conversation = null;

	/**
	 * Chooses between finishing with RESULT_OK plus the conversation and a plain finish.
	 */
	private boolean hasResultChanged = false;

	private boolean isAdmin = false;

	/**
	 * List the adapter shows; prepareViewData refills it from allPeople.
	 */
	private List<ContactPeople> displayedPeople = new ArrayList<ContactPeople>();

	/**
	 * Row positions in the list match indexes in this list, which the click handlers rely on.
	 */
	private List<ContactPeople> allPeople = new ArrayList();

	/**
	 * Members counted in the title; allPeople is rebuilt from it after an invite.
	 */
	private List<ContactPeople> conversationPeople = new ArrayList();

	/**
	 * Member ids as decimal strings, used to preselect picker entries and to drop already-present
	 * people from invites.
	 */
	private List<String> personIds = new ArrayList();

	/**
	 * Keyed by name joined with short pinyin and full pinyin by "|", e.g. "Li Lei|ll|lilei"; a
	 * person with the same key replaces the earlier entry, though both stay in the lists.
	 */
	private Map<String, ContactPeople> personNameMap = new HashMap();

	private ListView contactListView = null;

	private ImageButton titleLeftButton = null;

	private ImageButton titleRightButton = null;

	private ImageView avatarView = null;

	private SearchPlaceholderView noDataView = null;

	private int resultCode = Activity.RESULT_CANCELED;

	private Intent resultIntent = new Intent();

	private ContactPeopleAdapter2 adapter = null;

	private ConversationService conversationService = null;

	private ExecutorService executor = Executors.newFixedThreadPool(10);

	private boolean isAdminMode;

	private ImageButton searchButton;

	public static final int REQUEST_SEARCH_PERSON = 10001;

	private PermissionRequest permissionRequest;

	/**
	 * Package-level accessors that let the listener classes read and change this activity's
	 * private state.
	 */
	static Conversation getConversation(ConversationSettingAllUserActivity activity) {
		return activity.conversation;
	}

	static boolean isAdmin(ConversationSettingAllUserActivity activity) {
		return activity.isAdmin;
	}

	static List<ContactPeople> getAllPeople(ConversationSettingAllUserActivity activity) {
		return activity.allPeople;
	}

	static List<ContactPeople> getConversationPeople(ConversationSettingAllUserActivity activity) {
		return activity.conversationPeople;
	}

	static List<String> getPersonIds(ConversationSettingAllUserActivity activity) {
		return activity.personIds;
	}

	static Map<String, ContactPeople> getPersonNameMap(ConversationSettingAllUserActivity activity) {
		return activity.personNameMap;
	}

	static ConversationService getConversationService(ConversationSettingAllUserActivity activity) {
		return activity.conversationService;
	}

	static void setResultChanged(ConversationSettingAllUserActivity activity, boolean changed) {
		activity.hasResultChanged = changed;
	}

	static String removeIdFromString(ConversationSettingAllUserActivity activity, String[] interlocutor_user_ids, int current_people_id) {
		return activity.removeIdFromString(interlocutor_user_ids, current_people_id);
	}

	static void refreshViewData(ConversationSettingAllUserActivity activity) {
		activity.prepareViewData();
	}

	/**
	 * Removes the first member with this id from conversationPeople and returns the remaining ids
	 * joined by commas, e.g. ["3","7","9"] with 7 gives "3,9"; if no id remains the result is "".
	 */
	private String removeIdFromString(String[] interlocutor_user_ids, int current_people_id) {
		for (int i = 0; i < conversationPeople.size(); i++) {
			ContactPeople people = conversationPeople.get(i);
			if (people.getPerson_id() == current_people_id) {
				conversationPeople.remove(i);
				break;
			}
		}

		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < interlocutor_user_ids.length; i++) {
			// Integer.parseInt throws NumberFormatException if an entry is not a plain integer.
			if (current_people_id != Integer.parseInt(interlocutor_user_ids[i])) {
				buffer.append(interlocutor_user_ids[i]);
				buffer.append(",");
			}
		}
		String temp = buffer.toString();
		// Strips the trailing comma left by the loop; an empty buffer has none and stays "".
		if (temp.indexOf(",") != -1) {
			temp = temp.substring(0, temp.length() - 1);
		}
		return temp;
	}

	private void setListeners() {
		contactListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				// Position allPeople.size() is the divider footer added in onCreate, which has no
				// person behind it.
				if (i == allPeople.size()) {
					return;
				}
				ContactPeople people = allPeople.get(i);
				WBSysUtils.viewPersonInfo(ConversationSettingAllUserActivity.this, people.getPerson_id());
			}
		});

		contactListView.setOnItemLongClickListener(new PeopleLongClickListener(this));
	}

	private List<ContactPeople> findPeopleByName(String searchContent) {
		List<ContactPeople> people_list = new ArrayList<ContactPeople>();
		Set<Map.Entry<String, ContactPeople>> entry_list = personNameMap.entrySet();
		for (Map.Entry<String, ContactPeople> entry : entry_list) {
			String key = entry.getKey();
			if (key.contains(searchContent)) {
				people_list.add(entry.getValue());
			}
		}
		return people_list;
	}

	/**
	 * Always returns true so the back key event counts as handled.
	 */
	private boolean handleBackPress() {
		if (hasResultChanged) {
			finishWithResult();
		} else {
			finish();
		}
		return true;
	}

	private void initTitleBar() {
		// The title shows the count of conversationPeople, so loadInterlocutors must have run
		// before this.
		if (isAdminMode) {
			((TextView)findViewById(R.id.title_name)).setText(String.format(getString(R.string.mx_message_setting_admin_title), conversationPeople.size()));
		} else {
			((TextView)findViewById(R.id.title_name)).setText(String.format(getString(R.string.mx_message_setting_alluser_title), conversationPeople.size()));
		}
		// back button
		titleLeftButton = (ImageButton)findViewById(R.id.title_left_button);
		titleLeftButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				handleBackPress();
			}
		});

		titleRightButton = (ImageButton)findViewById(R.id.right_btn_new_public_account);
		// Adding members is not offered for fixed multi-user conversations or in admin mode.
		if (isFixedMultiUser() || isAdminMode) {
			titleRightButton.setVisibility(View.GONE);
		} else {
			titleRightButton.setVisibility(View.VISIBLE);
		}
		titleRightButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String deniedPermission = null;
				// A null result means nothing needs asking and the picker opens at once; otherwise
				// the picker opens only after the grant.
				deniedPermission = PermissionRequest.getWriteExternalStoragePermission();
				if (deniedPermission == null) {
					openContactPicker();
					return;
				}
				permissionRequest.requestPermissions(new String[]{deniedPermission}, new PermissionListener() {
					@Override
					public void onGranted() {
						openContactPicker();
					}

					@Override
					public void onDenied(List<String> deniedPermission) {

					}

					@Override
					public void onShouldShowRationale(List<String> deniedPermission) {
						PermissionRequest.showDialog(ConversationSettingAllUserActivity.this, PermissionRequest.deniedPermissionToMsg(deniedPermission));
					}
				});

			}
		});
	}

	/**
	 * Returns false only when the person is not the creator, the admin list is non-empty and it
	 * contains their id; loadInterlocutors in admin mode keeps just those people. E.g. creator 1,
	 * admins "2,3": id 1 gives true, 2 gives false, 5 gives true.
	 */
	private boolean checkAdminPermission(int interlocutor_user_id) {
		int creator_user_id = conversation.getCreator_id();
		if (creator_user_id == interlocutor_user_id) {
			return true;
		}
		String admins = conversation.getAdmin_user_ids();
		if (TextUtils.isEmpty(admins)) {
			return true;
		}
		// Comparison is on exact strings, so spaces around ids in the list would stop a match.
		List<String> adminList = Arrays.asList(admins.split(","));
		return !adminList.contains(String.valueOf(interlocutor_user_id));
	}

	/**
	 * True only for a non-null conversation that is both multi-user and fixed.
	 */
	private boolean isFixedMultiUser() {
		if (conversation == null) {
			return false;
		}
		if (!conversation.isMultiUser()) {
			return false;
		}

		if (!conversation.isFixed()) {
			return false;
		}
		return true;
	}

	/**
	 * Passes the conversation's message count and id as a JSON invite parameter and preselects the
	 * current members; the result returns to onActivityResult under REQUEST_SELECT_CONTACTS.
	 */
	private void openContactPicker() {
		final int convId = conversation.getConversation_id();
		final int currentUserId = conversation.getCurrent_user_id();
		int messageNum = ChatDatabase.getInstance(ConversationSettingAllUserActivity.this).countMessages(convId, currentUserId);
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("message_num", messageNum);
		jsonObject.put("conversation_id", convId);

		MXContactsActivity.startContactActivityForResult(ConversationSettingAllUserActivity.this,
				new ContactsParams.Builder()
						.setMode(101)
						.setSelectedPersons(personIds)
						.setDeptSelectAble(true)
						.setInviteToConversationParam(jsonObject.toJSONString())
						.build(this), REQUEST_SELECT_CONTACTS);
	}

	/**
	 * Appends to the four member collections without clearing them, so callers must clear first
	 * when reloading, as the search-result branch does.
	 */
	private void loadInterlocutors() {
		String interlocutorUserIds = null;
		interlocutorUserIds = conversation.getInterlocutor_user_ids();

		UserAccount account = MXCacheManager.getInstance().getCurrentUser();
		// With no signed-in user or identity, the lists stay empty and the no-data view appears.
		if (account == null || account.getCurrentIdentity() == null) {
			return;
		}
		account.getCurrentIdentity().getId();
		if (interlocutorUserIds == null || "".equals(interlocutorUserIds)) {
			return;
		}

		List<ContactPeople> person_List = new ArrayList<ContactPeople>();
		// Ids missing from the person cache are skipped, as are people with role code 5.
		String[] interlocutor_user_ids_array = interlocutorUserIds.split(",");
		for (int i = 0; i < interlocutor_user_ids_array.length; i++) {
			CachePerson person = MXPersonCacheHolder.getInstance().getCachePersonByID(this, interlocutor_user_ids_array[i]);
			if (person == null) {
				continue;
			}

			if (person.getRole_code() == 5) {
				continue;
			}

			if (isAdminMode && checkAdminPermission(person.getPersonID())) {
				continue;
			}

			ContactPeople contactPeople = new ContactPeople(IContact.ContactType.PEOPLE);
			contactPeople.setPerson_id(person.getPersonID());
			contactPeople.setPerson_name(person.getName());
			contactPeople.setLogin_name(person.getLogin_name());
			contactPeople.setAvatar_url(person.getAvatarUrlForDB());

			contactPeople.setPinyin(person.getPinyin());
			contactPeople.setShort_pinyin(person.getShort_pinyin());
			person_List.add(contactPeople);
		}
		// Every kept person goes into all four collections at once, keeping them aligned.
		if (!person_List.isEmpty()) {
			for (ContactPeople people : person_List) {
				if (people != null) {
					String key = people.getPerson_name();
					if (people.getShort_pinyin() != null && !"".equals(people.getShort_pinyin())) {
						key = key + "|" + people.getShort_pinyin();
					}
					if (people.getPinyin() != null && !"".equals(people.getPinyin())) {
						key = key + "|" + people.getPinyin();
					}

					personNameMap.put(key, people);
					conversationPeople.add(people);
					personIds.add(String.valueOf(people.getPerson_id()));
					this.allPeople.add(people);
				}

			}
		}
	}

	/**
	 * Sends the current conversation back, which may have been replaced by an invite or search
	 * result.
	 */
	private void finishWithResult() {
		resultCode = Activity.RESULT_OK;
		resultIntent.putExtra(RESULT_KEY, conversation);
		setResult(resultCode, resultIntent);
		finish();
	}

	/**
	 * Must run before loadInterlocutors, which needs conversation and isAdminMode.
	 */
	private void handleIntentData() {
		isAdmin = getIntent().getBooleanExtra(IS_ADMIN_KEY, false);
		conversation = (Conversation)getIntent().getSerializableExtra(CONVERSATION_KEY);
		isAdminMode = getIntent().getBooleanExtra(ADMIN_KEY, false);
	}

	private void initView() {
		setContentView(R.layout.mx_conversation_at_people);
		noDataView = (SearchPlaceholderView)findViewById(R.id.nodata);
		contactListView = (ListView)findViewById(R.id.contact_list);
		findViewById(R.id.mx_dept_group_delete_tip).setVisibility(View.GONE);

		searchButton = ((ImageButton)findViewById(R.id.mx_search_btn));
		searchButton.setVisibility(View.VISIBLE);
		findViewById(R.id.ll_mx_conversation_at_people_at_all).setVisibility(View.GONE);
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ConversationSettingAllUserActivity.this, ConversationPersonSearchActivity.class);
				intent.putExtra("conversation_at_conversation", conversation);
				intent.putExtra("conversation_all_user", true);
				startActivityForResult(intent, REQUEST_SEARCH_PERSON);
			}
		});
		initTitleBar();
	}

	/**
	 * Shows the no-data placeholder when allPeople is empty; adapter must already exist because it
	 * is notified here.
	 */
	private void prepareViewData() {
		displayedPeople.clear();
		if (!allPeople.isEmpty()) {
			noDataView.setVisibility(View.GONE);
			displayedPeople.addAll(allPeople);
		} else {
			noDataView.setVisibility(View.VISIBLE);
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or empty results carry no data and are ignored for both request codes.
		if (data == null) {
			return;
		}
		if (requestCode == REQUEST_SELECT_CONTACTS) {
			ContactsResult result = (ContactsResult)data.getSerializableExtra("result_for_choice");
			String data_string = data.getStringExtra("select_history_message");
			final List<WBPersonPO> person_list = result.getPersonResult();
			final List<ContactDepartment> department_list = result.getDepartmentResult();

			// Only people not already members are invited; every chosen department is sent.
			List<String> invite_person_ids = new ArrayList<String>();
			for (int i = 0; i < person_list.size(); i++) {
				WBPersonPO po = person_list.get(i);
				String id = String.valueOf(po.getId());
				if (!personIds.contains(id)) {
					invite_person_ids.add(id);
				}
			}

			List<String> department_ids = new ArrayList<String>();
			for (int i = 0; i < department_list.size(); i++) {
				department_ids.add(String.valueOf(department_list.get(i).getDept_id()));
			}

			// No network call when the selection adds nobody new and no department.
			if (invite_person_ids.isEmpty() && department_ids.isEmpty()) {
				return;
			}
			// The selected history message ids are sent as an array, or null when none were
			// chosen.
			conversationService.inviteMembers(conversation.getConversation_id(), invite_person_ids, department_ids,
					TextUtils.isEmpty(data_string) ? null : data_string.split(","), null, null,
					new WBViewCallBack(ConversationSettingAllUserActivity.this, true,
							getResources().getString(R.string.mx_warning_dialog_title),
							getResources().getString(R.string.mx_warning_dialog_in_progress)) {

						@Override
						public void success(Object object) {
							// A null response leaves the screen and result flag unchanged.
							if (object == null) {
								return;
							}
							Conversation conversation_tem = (Conversation)object;
							hasResultChanged = true;
							// Snapshot of the previous conversation taken before replacement so
							// the avatar refresh can compare old and new members.
							Conversation oldConversation = GroupAvatarRefreshCoordinator.copyConversation(conversation);
							// The server copy replaces the local one but keeps the local notify,
							// pin time and state.
							conversation_tem.setNotify(conversation.getNotify());
							conversation_tem.setTop_at(conversation.getTop_at());
							conversation_tem.setState(conversation.getState());
							conversation = conversation_tem;
							// Avatar regeneration runs on the global pool; the chat list is
							// refreshed only when refreshOnInterlocutorChange returns true.
							ThreadPoolManager.getGlobalThreadPool().execute(() -> {
								MXLog.log("glide", "[GroupAvatarGenerator] inviteNewPeople, generate from ConversationSettingAllUserActivity, convId={}", conversation.getConversation_id());
								if (GroupAvatarRefreshCoordinator.refreshOnInterlocutorChange(ConversationSettingAllUserActivity.this, conversation, oldConversation)) {
									GroupAvatarRefreshCoordinator.refreshChatListFor(ConversationSettingAllUserActivity.this, conversation);
								}
							});
							// Adds only individually chosen people; members joining through
							// departments are not added here.
							for (int i = 0; i < person_list.size(); i++) {
								String id = String.valueOf(person_list.get(i).getId());
								if (!personIds.contains(id)) {
									ContactPeople people = new ContactPeople(IContact.ContactType.PEOPLE);
									people.setPerson_id(person_list.get(i).getId());
									people.setPerson_name(person_list.get(i).getName());
									people.setLogin_name(person_list.get(i).getLogin_name());
									people.setAvatar_url(person_list.get(i).getAvatar_urlForDB());
									people.setPinyin(person_list.get(i).getPinyin());
									people.setShort_pinyin(person_list.get(i).getShort_pinyin());

									String key = people.getPerson_name();
									if (people.getShort_pinyin() != null && !"".equals(people.getShort_pinyin())) {
										key = key + "|" + people.getShort_pinyin();
									}
									if (people.getPinyin() != null && !"".equals(people.getPinyin())) {
										key = key + "|" + people.getPinyin();
									}
									personNameMap.put(key, people);
									conversationPeople.add(people);
								}
							}
							// Done after the loop because the loop's personIds check would
							// otherwise skip the people just invited.
							personIds.addAll(invite_person_ids);
							// Rebuilt from conversationPeople so list positions match the new
							// rows.
							allPeople.clear();
							allPeople.addAll(conversationPeople);

							((TextView)findViewById(R.id.title_name)).setText(String.format(getString(R.string.mx_message_setting_alluser_title), conversationPeople.size()));
							prepareViewData();
							// Clears the cached group avatar image by its full server URL so the
							// new avatar can load.
							WBSysUtils.clearImageLoaderCache(MXKit.getInstance().getKitConfiguration().getServerHost() + conversation.getAvatar_url());
						}

						@Override
						public void failure(MXError error) {
							super.failure(error);
						}
					});
		} else if (requestCode == REQUEST_SEARCH_PERSON) {
			// A returned conversation means membership changed, so all collections are cleared and
			// reloaded from it; otherwise the search returned a single person whose profile opens.
			if (resultCode == Activity.RESULT_OK) {
				Conversation con = (Conversation)data.getSerializableExtra("conversation");
				if (con != null) {
					hasResultChanged = true;
					this.conversation = con;
					allPeople.clear();
					conversationPeople.clear();
					personIds.clear();
					personNameMap.clear();
					loadInterlocutors();
					prepareViewData();
				} else{
					ContactPeople people = (ContactPeople) data.getSerializableExtra("sing_selected_result");
					WBSysUtils.viewPersonInfo(this, people.getPerson_id());

				}
			}
		}
	}

	/**
	 * The order is required: intent data before loading members, members before the title count,
	 * views and adapter before prepareViewData.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		handleIntentData();
		loadInterlocutors();
		permissionRequest = new PermissionRequest(this);
		initView();
		conversationService = new ConversationService();
		adapter = new ContactPeopleAdapter2(this, displayedPeople);

		// Footer added before setAdapter, as older ListView versions require; its position equals
		// allPeople.size().
		View divider = LayoutInflater.from(this).inflate(R.layout.mx_list_divider_footer, null);
		contactListView.addFooterView(divider);
		contactListView.setAdapter(adapter);
		prepareViewData();
		setListeners();
	}

	/**
	 * Back key goes through handleBackPress so the result is set when something changed.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			return handleBackPress();
		}
		return super.onKeyDown(keyCode, event);
	}
}
