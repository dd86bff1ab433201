/*
 * Lists contacts that match a search condition taken from the launching intent, and opens the one
 * the user picks. search fills the shared contacts list through ContactRepository and refreshes
 * the adapter built over that same list. Tapping a person opens a one-to-one conversation, reusing
 * the locally stored one or building a draft. Tapping a department opens a contacts screen for it,
 * first through a class name kept in preferences and otherwise through ContactIntentAdapter.
 */
package com.welbefen.kit.internal.contact;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.contact.ContactDepartment;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.common.bean.contact.ContactsParams;
import com.welbefen.kit.internal.common.bean.contact.Department;
import com.welbefen.kit.internal.common.bean.contact.IContact;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.view.XListView;
import com.welbefen.kit.internal.core.MXFeatureEngine;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.internal.im.ConversationActivity;
import com.welbefen.kit.ui.contacts.ContactIntentAdapter;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.ArrayList;
import java.util.List;

import unnamed.CacheEngine;
import unnamed.ChatDatabase;
import unnamed.ContactListAdapter2;
import unnamed.ContactRepository;
import unnamed.PreferenceUtils;

public class ContactSearchListActivity extends BaseActivity {
	private XListView listView;
	private ProgressBar progressBar;
	private String searchCondition;
	private ContactListAdapter2 adapter;
	private ImageButton leftButton = null;
	private TextView titleName = null;
	public static final String searchConditionKey = "contact_search_condition";

	/**
	 * Shared with the adapter and item clicks; it is refilled in place rather than reassigned, so
	 * the adapter keeps seeing the same list.
	 */
	private List<IContact> contacts = new ArrayList<IContact>();

	/**
	 * Shows the progress bar and asks ContactRepository for matches of searchCondition. A
	 * successful non-null result replaces the whole list, while a null result keeps the old one.
	 * Both success and failure hide the progress bar.
	 */
	private void search() {
		progressBar.setVisibility(View.VISIBLE);
		ContactRepository.getInstance().loadSubDepartments(searchCondition, -1, true, null, new WBViewCallBack(this) {
			@Override
			public void success(Object result) {
				super.success(result);
				progressBar.setVisibility(View.GONE);
				if (result == null) {
					return;
				}
				List<IContact> depts = (List<IContact>) result;
				contacts.clear();
				contacts.addAll(depts);
				adapter.notifyDataSetChanged();
			}

			@Override
			public void failure(MXError error) {
				super.failure(error);
				progressBar.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Returns true only when pkgName names a loadable Activity subclass, which is then started
	 * with the params as JSON in the "params" extra. An empty name, a non-Activity class or any
	 * exception (logged) gives false, so the caller can fall back.
	 */
	public boolean startActivityByName(Context context, String pkgName, ContactsParams contactsParams) {
		if (TextUtils.isEmpty(pkgName)) {
			return false;
		}
		try {
			boolean flag = true;
			flag &= (Activity.class).isAssignableFrom((Class<?>) (Class.forName(pkgName)));
			if (flag) {
				Intent intent = new Intent(context, Class.forName(pkgName));
				String contactsParamsStr = ContactRepository.getInstance().toJson(contactsParams);
				intent.putExtra("params", contactsParamsStr);
				context.startActivity(intent);
				return true;
			}

		} catch (Exception exception) {
			MXLog.e("mx_app_warning", exception);
		}
		return false;
	}

	void handleIntent() {
		Intent intent = getIntent();
		searchCondition = intent.getStringExtra(searchConditionKey);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mx_contact_search_list_layout);
		titleName = (TextView) this.findViewById(R.id.title_name);
		titleName.setText(R.string.mx_common_search_contact_tip);
		leftButton = (ImageButton) this.findViewById(R.id.title_left_button);
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		listView = (XListView) this.findViewById(R.id.list);
		progressBar = (ProgressBar) this.findViewById(R.id.firstloading);
		// Read before the adapter is built, because the adapter receives searchCondition.
		handleIntent();
		// Paging and pull-to-refresh are off; a single search fills the list.
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(false);
		adapter = new ContactListAdapter2(this, contacts, searchCondition);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				IContact iContact = contacts.get(position);

				// Without a current user and identity nothing happens, since both the conversation
				// lookup and the draft conversation need the identity id.
				UserAccount account = MXCacheManager.getInstance().getCurrentUser();
				if (account == null || account.getCurrentIdentity() == null) {
					return;
				}
				if (iContact instanceof ContactPeople) {
					// A person opens chat only when IM is enabled and the permission bit checked
					// below is set.
					if (MXFeatureEngine.getInstance(ContactSearchListActivity.this).isIMEnable() == false) {
						return;
					}
					ContactPeople contactPeople = (ContactPeople) iContact;

					if ((contactPeople.getPermission() & 2) != 2) {// 不能发送消息，跳过
						return;
					}
					Intent chatIntent = new Intent(ContactSearchListActivity.this, ConversationActivity.class);
					ContactPeople people = (ContactPeople) iContact;

					ChatDatabase helper = ChatDatabase.getInstance(ContactSearchListActivity.this);
					// Looks up a stored one-to-one conversation between the person and the current
					// identity.
					Conversation chat = helper.queryConversationByGraph(people.getPerson_id(), account.getCurrentIdentity().getId(), null, false);
					if (chat != null) {
						chatIntent.putExtra("conversation_object", chat);
						WBSysUtils.handleUnreadMessage(ContactSearchListActivity.this, chat, chatIntent);
					} else {
						// No stored conversation: the person is cached, and a draft single-user
						// conversation is built in memory with its id taken from the object's hash
						// code.
						CacheEngine.getInstance(ContactSearchListActivity.this).saveContactPerson(people);
						chat = new Conversation();
						chat.setMulti_user("false");
						chat.setInterlocutor_user_ids(String.valueOf(people.getPerson_id()));
						chat.setCreator_id(account.getCurrentIdentity().getId());
						chat.setUpdate_at(String.valueOf(System.currentTimeMillis()));
						chat.setDraft("true");
						chat.setTop_at("");
						chat.setCurrent_user_id(account.getCurrentIdentity().getId());
						chat.setConversation_id(chat.hashCode());
						chatIntent.putExtra("conversation_object", chat);
					}
					chatIntent.putExtra("conversation_back", true);
					ContactSearchListActivity.this.startActivity(chatIntent);

				} else if (iContact instanceof ContactDepartment) {
					ContactDepartment dept = (ContactDepartment) iContact;
					// The ref id fills the last argument of the Department built below, alongside
					// id, level and full name.
					String deptName = dept.getRef_id();
					int deptId = dept.getDept_id();
					String title = dept.getFull_name();
					int level = dept.getLevel();
					// A custom contacts activity class name from preferences is tried first; when
					// it is empty or cannot be started, ContactIntentAdapter opens the contacts
					// screen instead.
					String contactsActivityName = PreferenceUtils.getString(ContactSearchListActivity.this, "mx_contact_activity_custom");
					ContactsParams startParams = new ContactsParams.Builder().setStartDepartment(new Department(deptId, level, title, deptName)).build(ContactSearchListActivity.this);
					if (!ContactSearchListActivity.this.startActivityByName(ContactSearchListActivity.this, contactsActivityName, startParams)) {
						ContactIntentAdapter.getInstance().startContactActivity(ContactSearchListActivity.this, startParams);
					}
				}
			}
		});
		// The search runs once for each creation of the activity.
		search();
	}
}
