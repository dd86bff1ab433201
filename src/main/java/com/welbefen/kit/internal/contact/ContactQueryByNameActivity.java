/*
 * Searches colleagues by name while the user types. Text changes are debounced by 500 ms and
 * delivered on the main thread to handleSearchInput. Blank input clears the list, all-digit input
 * only shows a toast, and any other text goes to searchByName. searchByName empties the shared
 * contacts list, tags the request with a new searchSeq value and, on success, refills the list and
 * rebuilds the adapter through prepareViewData. The contacts list is shared by the adapter, the
 * item click listener and DialHandler, and onDestroy disposes the text subscription.
 */
package com.welbefen.kit.internal.contact;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.common.bean.contact.ContactsParams;
import com.welbefen.kit.internal.common.bean.contact.IContact;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.view.dialog.ContactCallBottomDialog;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.ui.contacts.ContactManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import com.jakewharton.rxbinding2.widget.RxTextView;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import unnamed.StringUtils2;
import unnamed.ContactService;
import unnamed.ContactListAdapter3;

/**
 * 根据姓名搜索同事
 */
@SuppressLint("UseSparseArrays")
public class ContactQueryByNameActivity extends BaseActivity {
	private ListView contactListView = null;
	private EditText searchEditText = null;
	private ImageButton leftButton = null;
	private ImageView removeIcon = null;
	private TextView titleView = null;
	private LinearLayout noDataView = null;
	private ProgressBar loadingProgress = null;

	private List<IContact> contacts = new ArrayList<IContact>();
	private Map<String, IContact> contactsByKey = new LinkedHashMap<String, IContact>();
	private ContactListAdapter3 adapter = null;
	private ContactService searchService = null;
	private ContactCallBottomDialog callDialog = null;
	private Disposable textChangesDisposable = null;
	/**
	 * Raised once per name search; a callback compares its captured value with this field to tell
	 * whether it is still the latest request.
	 */
	private int searchSeq = 0;

	/**
	 * Handles what == 0, where msg.obj is a String holding a list position. The position is parsed
	 * and used to index contacts, whose item there must be a ContactPeople. call_phones is split
	 * on ";". A null or empty value does nothing. A single number goes to the bottom dialog when
	 * the dial-plus config string is non-empty and the number is a China mobile number. Otherwise
	 * that single number goes to the registered dial listener, or to the system dialer if none is
	 * set. Two or more numbers always open the bottom dialog so the user can choose.
	 */
	class DialHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				int pos = Integer.parseInt((String) msg.obj);
				ContactPeople contact = (ContactPeople) contacts.get(pos);
				String phones = contact.getCall_phones();
				if (phones == null || "".equals(phones)) {
					return;
				}
				String[] phoneList = phones.split(";");
				if (phoneList.length == 1) {
					String isDailPlusNumber = getString(R.string.mx_config_dial_plus);
					if (isDailPlusNumber != null && !"".equals(isDailPlusNumber) && StringUtils2.isChinaMobileNumber(phoneList[0])) {
						callDialog = new ContactCallBottomDialog(ContactQueryByNameActivity.this, contact.getPerson_name(),
								contact.getAvatar_url(), phoneList);
						if (!callDialog.isShowing()) {
							callDialog.show();
						}
					} else {
						ContactManager.ContactDialListener dialListener = MXUIEngine.getInstance().getContactManager().getDialListener();
						if (dialListener != null) {
							dialListener.onDial(ContactQueryByNameActivity.this, contact.getPerson_name(), contact.getAvatar_url(),
									phoneList[0]);
						} else {
							WBSysUtils.dialSystem(ContactQueryByNameActivity.this, phoneList[0]);
						}
					}

				} else if (phoneList.length > 1) {
					callDialog = new ContactCallBottomDialog(ContactQueryByNameActivity.this, contact.getPerson_name(),
							contact.getAvatar_url(), phoneList);
					if (!callDialog.isShowing()) {
						callDialog.show();
					}
				}

			}
		}
	}

	private void openPersonDetail(ContactPeople contact) {
		Intent intent = new Intent(this, ContactDetailActivity.class);
		intent.putExtra("person_id", contact.getPerson_id());
		intent.putExtra("searched_person_detail", true);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	private void handleSearchInput() {
		String keyword = searchEditText.getText().toString();
		// Blank input empties the list and hides the no-data view, so a cleared field shows an
		// empty list rather than a "no results" message.
		if (keyword == null || keyword.trim().length() == 0) {
			contacts.clear();
			prepareViewData();
			noDataView.setVisibility(View.GONE);
			return;
		}
		// All-digit input only shows a toast asking for a name; the current list is left as it is
		// and no search is sent.
		if (StringUtils2.isAllDigits(keyword)) {
			WBSysUtils.toast(ContactQueryByNameActivity.this, getString(R.string.mx_toast_please_input_name_to_search), Toast.LENGTH_SHORT);
		} else {
			searchByName(keyword);
		}
	}

	private void searchByName(String keyword) {
		loadingProgress.setVisibility(View.VISIBLE);
		noDataView.setVisibility(View.GONE);
		// The old results are cleared and the current adapter is notified before the request, so
		// stale rows vanish while loading.
		this.contacts.clear();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		// Example: typing "zh" and then "zhang" sends requests 1 and 2. If the reply to request 1
		// arrives last, it sees searchSeq == 2 and is dropped.
		final int seq = ++searchSeq;
		searchService.searchContact(keyword, new WBViewCallBack(this) {
			@Override
			@SuppressWarnings("unchecked")
			public void success(Object o) {
				if (seq != searchSeq) {
					return;
				}
				loadingProgress.setVisibility(View.GONE);
				// This local list shadows the field, which is why the next line names the field
				// through the outer class.
				List<IContact> contacts = (List<IContact>) o;
				ContactQueryByNameActivity.this.contacts.addAll(contacts);
				if (ContactQueryByNameActivity.this.contacts.isEmpty()) {
					noDataView.setVisibility(View.VISIBLE);
				} else {
					noDataView.setVisibility(View.GONE);
				}
				// The adapter is rebuilt only after the no-data view has been set from the list
				// size.
				prepareViewData();
			}

			@Override
			public void failure(MXError error) {
				// Base failure handling runs first, then the loading bar is hidden; the list stays
				// empty.
				super.failure(error);
				loadingProgress.setVisibility(View.GONE);
			}
		});
	}

	private void initView() {
		setContentView(R.layout.mx_contact_search_name);
		this.noDataView = (LinearLayout) findViewById(R.id.nodata);
		this.loadingProgress = (ProgressBar) findViewById(R.id.loading_progress);
		contactListView = (ListView) findViewById(R.id.contact_list);
		this.searchEditText = (EditText) findViewById(R.id.searchName);
		// 输入停止 500 毫秒后在主线程触发搜索
		textChangesDisposable = RxTextView.textChanges(searchEditText).debounce(500L, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Consumer<CharSequence>() {
					@Override
					public void accept(CharSequence charSequence) throws Exception {
						handleSearchInput();
					}
				});
		removeIcon = (ImageView) findViewById(R.id.remove_icon);
		removeIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 清空内容
				if (contacts != null && contacts.size() > 0) {
					contacts.clear();
				}
				BaseAdapter adapter = ContactQueryByNameActivity.this.adapter;
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				searchEditText.setText("");
				removeIcon.setImageResource(R.drawable.mx_comm_delete_up);

			}
		});

		leftButton = (ImageButton) findViewById(R.id.title_left_button);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleView = (TextView) findViewById(R.id.title_name);
		titleView.setText(R.string.mx_search_name);

	}

	private void prepareViewData() {
		// Each call builds a new adapter over the contacts list and installs it on the ListView,
		// so later notifyDataSetChanged calls go to the latest adapter.
		adapter = new ContactListAdapter3(contacts, this, 100, 200, false, 0, null, null);
		adapter.setParams(new ContactsParams.Builder().build(this));
		this.contactListView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		searchService = new ContactService();
		contactListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The clicked position indexes contacts directly, so every item must be a
				// ContactPeople.
				ContactPeople contact = (ContactPeople) contacts.get(position);
				openPersonDetail(contact);
			}

		});
	}

	@Override
	protected void onDestroy() {
		// Disposing stops debounced emissions, so handleSearchInput cannot run against views of a
		// destroyed activity.
		if (textChangesDisposable != null) {
			textChangesDisposable.dispose();
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			ContactQueryByNameActivity.this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
