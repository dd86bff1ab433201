/*
 * Shows the current identity's VIP contacts as a list sorted by pinyin, and lets the user add,
 * remove and open them. loadData reads the locally stored list first and shows it at once. The
 * first time in each cycle, it asks ContactService to sync with the server, then reloads when the
 * sync succeeds; the dataLoaded flag tracks this. Adding goes through the multi-choice contact
 * picker, whose result comes back in onActivityResult. Removing is a long press followed by a
 * confirmation dialog. Search text is debounced through searchHandler. onCreate must run initView
 * before the adapter is created, and loading starts in onResume.
 */
package com.welbefen.kit.internal.contact;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.WBPersonPO;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.common.bean.contact.ContactsParams;
import com.welbefen.kit.internal.common.bean.contact.ContactsResult;
import com.welbefen.kit.internal.common.bean.contact.IContact;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.sp.MXSharePreferenceUtils;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.ui.chat.internal.ChatToolBarHelper;
import com.welbefen.kit.ui.contacts.ContactIntentAdapter;
import com.welbefen.kit.ui.widget.MXDialog;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.ContactPeopleAdapter;
import unnamed.ContactPinyinComparator;
import unnamed.ContactService;
import unnamed.StringUtils2;

/**
 * show the contact information
 */
@SuppressLint("UseSparseArrays")
public class VipContactActivity extends BaseActivity {

	/**
	 * Backing list shared with the adapter; it is cleared and refilled in place, so the adapter
	 * keeps the same reference and only needs notifyDataSetChanged.
	 */
	private List<ContactPeople> contactList = new ArrayList<ContactPeople>();

	private ListView listView = null;

	private UserAccount currentUser;

	private EditText searchEditText = null;

	private ImageButton backButton = null;

	private ImageButton addButton = null;

	private ImageView clearSearchIcon = null;

	private ProgressBar progressBar = null;

	private LinearLayout noDataLayout = null;

	private LinearLayout indexBar = null;

	private Handler searchHandler = null;

	/**
	 * Time of the last non-empty keystroke, used to cancel a pending search when the next
	 * keystroke comes within 500 ms.
	 */
	private long lastSearchTime = 0;
	private ContactService vipService = null;
	private ContactPeopleAdapter adapter = null;
	/**
	 * True once a server sync has finished, whether it succeeded or failed, so later loadData
	 * calls only read local data; it is reset to false after adding members to force a new sync.
	 */
	private boolean dataLoaded = false;
	private List<String> pendingIds = new ArrayList<String>();
	private int maxCount = 50;

	/**
	 * Maps an index letter to the list position of the first contact filed under it.
	 */
	private Map<String, Integer> indexPositions = new HashMap<String, Integer>();
	private LinearLayout indexLayout = null;
	private TextView headToastText = null;

	/**
	 * Request code that ties the picker launched in startContactPicker to the branch in
	 * onActivityResult.
	 */
	private int pickRequestCode = 18887;
	/**
	 * Static single-thread executor shared by every instance of this screen, so submitted tasks
	 * run one at a time in order.
	 */
	private static ExecutorService executor = Executors.newSingleThreadExecutor();

	/**
	 * Copies a picked person into a PEOPLE-type ContactPeople, taking the mobile number from
	 * cellvoice1 and the avatar from the database-form URL, so it can be written to the local
	 * contact store.
	 */
	private ContactPeople toContactPeople(WBPersonPO po) {
		ContactPeople people = new ContactPeople(IContact.ContactType.PEOPLE);
		people.setPerson_id(po.getId());
		people.setPerson_name(po.getName());
		people.setMobile_number(po.getCellvoice1());
		people.setPinyin(po.getPinyin());
		people.setShort_pinyin(po.getShort_pinyin());
		people.setRole_code(po.getRole_code());
		people.setAvatar_url(po.getAvatar_urlForDB());
		people.setEmail(po.getEmail());
		people.setLogin_name(po.getLogin_name());
		return people;
	}

	/**
	 * Without a network connection, it only updates the empty or index state and leaves dataLoaded
	 * false, so the next loadData tries to sync again.
	 */
	private void syncVipContacts(final List<ContactPeople> infoList) {
		if (!WBSysUtils.isNetworkConnected(VipContactActivity.this)) {
			onLoad();
			return;
		}
		progressBar.setVisibility(View.VISIBLE);
		// The local person ids are sent as strings; a null or empty list sends an empty id list.
		List<String> ids = new ArrayList<String>();
		if (infoList != null && !infoList.isEmpty()) {
			for (ContactPeople contact : infoList) {
				ids.add(String.valueOf(contact.getPerson_id()));
			}
		}
		vipService.syncVipContacts(currentUser.getCurrentIdentity().getId(), ids, new WBViewCallBack(VipContactActivity.this) {

			@Override
			public void failure(MXError error) {
				// The failure path still marks the sync as done, which stops loadData from
				// retrying on every resume, but it does not reload.
				dataLoaded = true;
				super.failure(error);
				progressBar.setVisibility(View.GONE);
			}

			@Override
			public void success(Object object) {
				progressBar.setVisibility(View.GONE);
				dataLoaded = true;
				// Reloads after dataLoaded is set, so this second loadData reads the synced local
				// data and does not sync again.
				loadData();
			}
		});
	}

	private void startContactPicker(List<String> ids) {
		ContactsParams.Builder builder = new ContactsParams.Builder();
		// Already chosen VIPs are preselected, and the user's own entry is excluded from the
		// choice.
		builder.setMode(ContactsParams.CONTACT_MULTI_COHICE_MODE);
		if (ids.size() > 0) {
			builder.setSelectedPersons(ids);
		}
		builder.setAllowSelectSelf(false);
		ContactsParams params = builder.build(VipContactActivity.this);
		com.welbefen.kit.ui.contacts.ContactIntentAdapter.getInstance().startContactActivityForResult(VipContactActivity.this, params, pickRequestCode);
	}

	private void bindListeners() {
		listView.setLongClickable(true);
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// footView
				if (position == contactList.size()) {
					return true;
				}

				MXDialog.Builder builder = new MXDialog.Builder(VipContactActivity.this);
				final ContactPeople person = contactList.get(position);

				builder.setMessage(R.string.mx_ask_delete_vip);
				builder.setPositiveButton(R.string.mx_ok, new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						// The false flag removes the person from the VIPs on the server.
						vipService.updateVipContact(false, String.valueOf(person.getPerson_id()), new WBViewCallBack(VipContactActivity.this) {

							@Override
							public void success(Object object) {
								// After removal, it refreshes the person's contact state. If no
								// VIP messages remain, it turns off the chat toolbar's VIP marker,
								// then it reloads the list.
								vipService.getContactState(VipContactActivity.this, currentUser.getCurrentIdentity().getId(), person.getPerson_id());
								List<ConversationMessage> vipMsgs = ChatToolBarHelper.getInstance().queryVipMessages(VipContactActivity.this);
								if (vipMsgs == null || vipMsgs.size() <= 0) {
									ChatToolBarHelper.getInstance().updateToolBarVipStatus(VipContactActivity.this, false);
								}
								loadData();
							}

						});
						dialog.dismiss();
					}
				});
				builder.setNegativeButton(R.string.mx_cancel, new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

					}
				});

				builder.create().show();
				return true;
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// footView
				if (position == contactList.size()) {
					return;
				}
				// Positions below contactList.size() map directly onto contactList because the
				// list is both the adapter's data and the display order.
				ContactPeople people = contactList.get(position);

				showPersonInfo(people.getPerson_id());
			}
		});
	}

	private void showAddMemberDialog() {
		List<String> ids = new ArrayList<String>();
		for (ContactPeople contact : contactList) {
			ids.add(contact.getPerson_id() + "");
		}

		// The hint flag is stored per identity id and saved as false before the dialog appears, so
		// the hint shows at most once per identity, even if the dialog is closed without tapping
		// the button.
		MXSharePreferenceUtils sp = new MXSharePreferenceUtils(this);
		if (sp.getBoolean("is_first_open_vip_contact_" + currentUser.getCurrentIdentity().getId(), true)) {
			sp.saveBoolean("is_first_open_vip_contact_" + currentUser.getCurrentIdentity().getId(), false);
			MXDialog.Builder builder = new MXDialog.Builder(VipContactActivity.this);
			builder.setTitle(R.string.mx_vip_contact_dialog_title);
			builder.setMessage(R.string.mx_vip_contact_add_member_alert_message);
			builder.setPositiveButton(R.string.mx_conversation_iknow_it, new android.content.DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {

					startContactPicker(ids);
					dialog.dismiss();
				}
			});
			builder.create().show();
		} else {
			startContactPicker(ids);
		}
	}

	private void onReserved() {}

	private void showPersonInfo(int personId) {
		WBSysUtils.viewPersonInfo(VipContactActivity.this, personId);
	}

	/**
	 * The first back press only clears non-empty search text; the next one closes the screen. It
	 * always reports the event as handled.
	 */
	private boolean handleBackPress() {
		if (searchEditText.getText().toString() != null && !"".equals(searchEditText.getText().toString().trim())) {
			searchEditText.setText("");
			return true;
		}
		this.finish();
		return true;
	}

	private void initTitleBar() {
		backButton = (ImageButton) findViewById(R.id.title_left_button);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleBackPress();
			}
		});

		TextView titlename = (TextView) findViewById(R.id.title_name);
		titlename.setText(R.string.mx_vip_contact);
	}

	private void onRefreshHook() {}

	private void initView() {
		setContentView(R.layout.mx_vip_contacts);

		addButton = (ImageButton) findViewById(R.id.right_btn_new_public_account);
		addButton.setVisibility(View.VISIBLE);
		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showAddMemberDialog();
			}
		});

		noDataLayout = (LinearLayout) findViewById(R.id.vip_contact_no_data_layout);
		View addMemberBtn = findViewById(R.id.vip_contact_add_member_tv);
		addMemberBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showAddMemberDialog();
			}
		});

		progressBar = (ProgressBar) findViewById(R.id.firstloading);
		listView = (ListView) findViewById(R.id.contact_list);

		indexBar = (LinearLayout) findViewById(R.id.index_bar);
		indexBar.setVisibility(View.GONE);
		indexLayout = (LinearLayout) findViewById(R.id.index);
		indexLayout.setVisibility(View.GONE);
		headToastText = (TextView) findViewById(R.id.show_head_toast_text);
		headToastText.setVisibility(View.GONE);
		searchEditText = (EditText) findViewById(R.id.searchName);
		// Consumes Next and Done on the keyboard so they do not move focus or close the input.
		searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE) {
					return true;
				}
				return false;
			}
		});
		searchEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Emptying the box cancels any pending search and sends the empty key at once,
				// which makes the handler reload the full list.
				if (s.toString().trim().length() == 0) {
					clearSearchIcon.setVisibility(View.GONE);
					searchHandler.removeMessages(0);
					Message msg = searchHandler.obtainMessage(0, s.toString());
					searchHandler.sendMessage(msg);

				} else {
					clearSearchIcon.setVisibility(View.VISIBLE);
					long now = System.currentTimeMillis();
					// If the previous keystroke was under 500 ms ago, its pending message is
					// dropped. For example, keys at t=0 and t=300 schedule t=500 then t=800, and
					// only the t=800 message runs.
					if ((now - lastSearchTime) < 500) {
						searchHandler.removeMessages(0);
					}
					lastSearchTime = now;
					Message msg = searchHandler.obtainMessage(0, s.toString());
					searchHandler.sendMessageDelayed(msg, 500);
				}
			}
		});
		clearSearchIcon = (ImageView) findViewById(R.id.remove_icon);
		clearSearchIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				noDataLayout.setVisibility(View.GONE);
				searchEditText.setText("");
			}
		});
		// Created on the main thread, so handleMessage runs there; an empty or null key reloads
		// from the local store.
		searchHandler = new Handler() {
			public void handleMessage(Message msg) {
				String key = (String) msg.obj;
				if (key == null || key.trim().length() == 0) {
					loadData();
				} else {
					executor.submit(new Runnable() {

						@Override
						public void run() {
							try {
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										progressBar.setVisibility(View.VISIBLE);
									}
								});

							} catch (Exception e) {
								MXLog.e("mx_app_warning", e);
							}
						}
					});

				}
			}
		};
		initTitleBar();
	}

	/**
	 * Returns early without a current identity. If the local list is empty before a sync, it syncs
	 * with no ids and returns. If it is empty after a sync, it clears the view. If it has data, it
	 * shows it now and, before a sync, syncs those ids and returns, so onLoad runs later.
	 */
	private void loadData() {
		if (currentUser == null || currentUser.getCurrentIdentity() == null) {
			return;
		}

		List<ContactPeople> noctcactData = vipService.listDeptContacts(this, currentUser.getCurrentIdentity().getId());
		if (noctcactData == null || noctcactData.isEmpty()) {
			if (!dataLoaded) {
				syncVipContacts(null);
				return;
			} else {
				contactList.clear();
				prepareViewData();
			}
		} else {
			contactList.clear();
			contactList.addAll(noctcactData);
			prepareViewData();
			if (!dataLoaded) {
				syncVipContacts(noctcactData);
				return;
			}
		}
		onLoad();
	}

	/**
	 * Runs after the list has been sorted, so each letter keeps the position of its first contact;
	 * for example, short pinyins sorted as a, b, bz give A to 0 and B to 1. A letter already in
	 * the map keeps its earlier position.
	 */
	private void onLoad() {
		if (contactList != null && contactList.size() > 0) {
			noDataLayout.setVisibility(View.GONE);
			for (int i = 0; i < contactList.size(); i++) {
				String key = StringUtils2.getFirstLetterIndex(contactList.get(i).getShort_pinyin());
				if (indexPositions.keySet().contains(key)) {
					continue;
				}
				indexPositions.put(key, i);
			}
			onRefreshHook();
		} else {
			// With no contacts, it shows the empty layout, whose add button opens the same picker
			// flow.
			noDataLayout.setVisibility(View.VISIBLE);
			indexBar.setVisibility(View.GONE);
		}
	}

	private void prepareViewData() {
		if (contactList != null && !contactList.isEmpty()) {
			// Sorting is skipped for an empty list, but the adapter is still notified so a cleared
			// list redraws as empty.
			Collections.sort(contactList, new ContactPinyinComparator());
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK) {
			if (requestCode == pickRequestCode) {
				ContactsResult result = (ContactsResult) data.getSerializableExtra("result_for_choice");
				final List<WBPersonPO> persons = result.getPersonResult();
				// Joins the picked ids with commas and drops the trailing one; for example, ids 12
				// and 7 give "12,7", and no picks give an empty string.
				StringBuilder builder = new StringBuilder();
				for (WBPersonPO contact : persons) {
					builder.append(String.valueOf(contact.getId()));
					builder.append(",");
				}
				String personIds = "";
				if (builder.length() > 0) {
					personIds = builder.substring(0, builder.length() - 1);
				}
				// The true flag adds the picked people as VIPs; the callback shows a progress
				// dialog while the request runs.
				vipService.updateVipContact(true, personIds,
						new WBViewCallBack(VipContactActivity.this, true, getResources().getString(R.string.mx_warning_dialog_title), getResources().getString(R.string.mx_warning_dialog_in_progress)) {
							@Override
							public void failure(MXError error) {
								super.failure(error);
							}

							@Override
							public void success(Object object) {
								// Clearing dataLoaded makes loadData sync again. Each picked
								// person is then written to the local contact store in its own
								// single-item list.
								dataLoaded = false;
								loadData();
								List<ContactPeople> infoList;
								for (WBPersonPO person : persons) {
									infoList = new ArrayList<ContactPeople>();
									infoList.add(toContactPeople(person));
									vipService.updateContacts(VipContactActivity.this, person.getId(), infoList);

								}
							}
						});
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		Handler handler = new Handler(getMainLooper());
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				onRefreshHook();
			}
		}, 250);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, which initView calls, because window features cannot be
		// requested after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		currentUser = MXCacheManager.getInstance().getCurrentUser();

		// The views, including listView, exist only after initView, so the adapter and listeners
		// are attached afterwards.
		initView();
		vipService = new ContactService();
		adapter = new ContactPeopleAdapter(VipContactActivity.this, contactList);
		listView.setAdapter(adapter);
		bindListeners();

	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			return handleBackPress();
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onResume() {
		// Without a current identity, nothing is loaded; otherwise every resume rereads the local
		// VIP list.
		if (currentUser == null || currentUser.getCurrentIdentity() == null) {
			super.onResume();
			return;
		}
		loadData();
		super.onResume();
		Handler handler = new Handler(getMainLooper());
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				onRefreshHook();
			}
		}, 250);

	}
}
