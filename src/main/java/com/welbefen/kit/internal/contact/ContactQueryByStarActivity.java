/*
 * Lists the public accounts that the current user identity has not subscribed to, for a category
 * id taken from the intent. onCreate reads the category, creates ConversationService and then
 * calls reloadOcuOwners, which needs that service. A successful reply replaces ocuOwners and drops
 * entries whose ocu type is "2" before building the adapter and setting the no-data view. Tapping
 * a row opens ContactDetailPublicActivity for a result. A RESULT_OK reply triggers
 * sendSuccessIntent, which broadcasts a refresh, returns RESULT_OK and closes this screen.
 * Otherwise back and the title button return resultCode, which stays 0 unless sendSuccessIntent
 * runs.
 */
package com.welbefen.kit.internal.contact;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.im.ConversationOCUOwner;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.search.CommonSearchActivity;
import com.welbefen.kit.internal.common.search.core.CommonSearchEngine;
import com.welbefen.kit.internal.core.service.WBViewCallBack;

import java.util.ArrayList;
import java.util.List;

import unnamed.ConversationService;
import unnamed.OwnerListAdapter;
import unnamed.PreferenceHelper;

@SuppressLint("UseSparseArrays")
public class ContactQueryByStarActivity extends BaseActivity {
	private ListView contactListView = null;
	private ImageButton leftButton = null;
	private TextView titleView = null;
	private ImageView noDataView = null;

	private ProgressBar firstLoading = null;
	private List<ConversationOCUOwner> ocuOwners = new ArrayList<ConversationOCUOwner>();
	private ImageButton searchButton;
	private OwnerListAdapter adapter = null;
	private ConversationService ocuService = null;
	/**
	 * Returned by both exit paths. Its value 0 equals Activity.RESULT_CANCELED until
	 * sendSuccessIntent sets RESULT_OK.
	 */
	private int resultCode = 0;
	private int sourceType;
	/**
	 * Request code matched in onActivityResult to recognise the reply from the detail screen.
	 */
	private static final int REQUEST_DETAIL_CODE = 0x3eb;

	private void initView() {

		setContentView(R.layout.mx_contact_search_star);
		this.noDataView = (ImageView) findViewById(R.id.nodata);

		firstLoading = (ProgressBar) findViewById(R.id.firstloading);
		contactListView = (ListView) findViewById(R.id.contact_list);

		leftButton = (ImageButton) findViewById(R.id.title_left_button);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setResult(resultCode);
				finish();

			}
		});
		titleView = (TextView) findViewById(R.id.title_name);
		titleView.setText(R.string.mx_search_public);
		searchButton = (ImageButton) findViewById(R.id.mx_search_btn);
		// The search button appears only when the "mx_ocu_search_show" preference is true; it
		// defaults to hidden.
		if (PreferenceHelper.getBoolean(this, "mx_ocu_search_show", false)) {
			searchButton.setVisibility(View.VISIBLE);
		} else {
			searchButton.setVisibility(View.GONE);
		}
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ContactQueryByStarActivity.this, CommonSearchActivity.class);
				ArrayList<String> searchTypes = new ArrayList<String>();
				searchTypes.add("unsubOcu");
				intent.putStringArrayListExtra("search_types", searchTypes);
				// Sets a limit of 5 on the shared search engine singleton before launching, so the
				// setting applies to that engine instance and is not passed through the intent.
				CommonSearchEngine.getInstance().setShowResultNum(5);
				intent.putExtra("tip_content", getResources().getString(R.string.mx_common_search_ocu_tip_content_text));
				intent.putExtra("tip_title", getResources().getString(R.string.mx_common_search_ocu_tip_title_text));
				startActivity(intent);
			}
		});
	}

	private void openOwnerDetail(ConversationOCUOwner owner) {
		Intent intent = new Intent(this, ContactDetailPublicActivity.class);
		intent.putExtra("person_id", owner.getPublic_person_id());
		startActivityForResult(intent, REQUEST_DETAIL_CODE);
	}

	private void prepareViewData() {
		adapter = new OwnerListAdapter(this, ocuOwners);
		this.contactListView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	private void reloadOcuOwners() {
		// Clearing first empties the list while the request runs. A successful reply then replaces
		// the list object entirely.
		ocuOwners.clear();
		requestOcuOwners();
	}

	private void requestOcuOwners() {
		firstLoading.setVisibility(View.VISIBLE);
		UserAccount user = MXCacheManager.getInstance().getCurrentUser();
		// Without a current user or identity no request is made, and the no-data view is shown
		// straight away.
		if (user != null && user.getCurrentIdentity() != null) {
			ocuService.getUnsubscribedOcus(user.getCurrentIdentity().getId(), sourceType, new WBViewCallBack(this) {
				@Override
				public void failure(MXError error) {
					super.failure(error);
					firstLoading.setVisibility(View.GONE);
					noDataView.setVisibility(View.VISIBLE);
				}

				@SuppressWarnings("unchecked")
				@Override
				public void success(Object o) {
					// The field now points at the returned list. The new adapter and the item
					// click listener both read this field, so row positions match the list being
					// displayed.
					ocuOwners = (List<ConversationOCUOwner>) o;
					// Type-"2" entries are collected first and removed afterwards, so the list is
					// not changed during the indexed loop. Example: [A(1), B(2), C(1)] gives cocs
					// [B] and leaves [A, C]. Removal relies on equals().
					List<ConversationOCUOwner> cocs = new ArrayList<ConversationOCUOwner>();
					for (int i = 0; i < ocuOwners.size(); i++) {
						if ("2".equals(ocuOwners.get(i).getOcuType())) {
							cocs.add(ocuOwners.get(i));
						}
					}
					for (ConversationOCUOwner coc : cocs) {
						if (ocuOwners.contains(coc)) {
							ocuOwners.remove(coc);
						}
					}
					prepareViewData();
					firstLoading.setVisibility(View.GONE);
					if (ocuOwners.isEmpty()) {
						noDataView.setVisibility(View.VISIBLE);
					} else {
						noDataView.setVisibility(View.GONE);
					}
				}
			});
		} else {
			firstLoading.setVisibility(View.GONE);
			noDataView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		// Defaults to -1 when the intent carries no category id.
		this.sourceType = getIntent().getIntExtra(ContactPublicGridActivity.OCU_CATEGORY_ID_EXTRA, -1);
		ocuService = new ConversationService();
		contactListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				openOwnerDetail(ocuOwners.get(position));
			}

		});
		reloadOcuOwners();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			setResult(resultCode);
			ContactQueryByStarActivity.this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void sendSuccessIntent() {
		// The broadcast carries "isNeedReoload" = true and is limited by the app signature
		// permission, so only receivers holding that permission get it.
		Intent intentNotify = new Intent("com.welbefen.refresh.ocuinfos");
		intentNotify.putExtra("isNeedReoload", true);

		sendBroadcast(intentNotify, MXKit.getInstance().getAppSignaturePermission());

		// Updating the field as well keeps any later back press consistent with the RESULT_OK
		// already set.
		resultCode = Activity.RESULT_OK;
		setResult(Activity.RESULT_OK);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The resultCode parameter shadows the field here. Any non-OK reply returns early, and an
		// OK reply from the detail request calls sendSuccessIntent, which also closes this screen.
		switch (resultCode) {
		case RESULT_OK:
			break;

		default:
			return;
		}
		switch (requestCode) {
		case REQUEST_DETAIL_CODE:
			sendSuccessIntent();
			break;
		}

	}
}
