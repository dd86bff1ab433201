/*
 * Shows the domains the current user has joined and lets the user switch to one. onCreate builds
 * the list around an adapter and then fetches joined domains through DomainService. The callback
 * swaps in the returned list and pushes it into the adapter. onResume repeats the fetch, so the
 * list is reloaded whenever the screen comes back. Tapping a row saves that domain's id as current
 * and closes the screen. The find button opens DomainRecommendActivity for a result, and an OK
 * result from it closes this screen too.
 */
package com.welbefen.kit.ui.domain;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.Domain;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.ui.RootActivity;
import com.welbefen.kit.ui.domain.adapter.DomianAdapter;
import com.welbefen.kit.ui.domain.service.DomainService;

import java.util.ArrayList;
import java.util.List;

public class DomainActivity extends RootActivity implements
		AdapterView.OnItemClickListener {

	private List<Domain> mDomainLists = new ArrayList<>();
	private DomianAdapter mDomianAdapter;
	private DomainService mDomainService;

	private void getJoinedDomains() {
		mDomainService.getJoinedDomains(new WBViewCallBack(DomainActivity.this) {
			@Override
			public void failure(MXError error) {
				super.failure(error);
				WBSysUtils.toast(mContext, error.getMessage(), Toast.LENGTH_SHORT);
			}

			@Override
			public void success(Object result) {
				super.success(result);
				// The callback assigns a new list object rather than filling the old one, so
				// loadData must hand it to the adapter, which was built around the earlier list.
				mDomainLists = (List<Domain>) result;
				loadData();
			}
		});
	}

	private void initView() {
		((TextView) findViewById(R.id.title_name)).setText(R.string.mx_domain);
		ImageButton backButton = (ImageButton) findViewById(R.id.title_left_button);
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				finish();
			}
		});
		ImageView findButton = (ImageView) findViewById(R.id.iv_domain_find);
		findButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Intent intent = new Intent(DomainActivity.this, DomainRecommendActivity.class);
				// The request code is not checked in onActivityResult; only the result code
				// matters.
				startActivityForResult(intent, 1);
			}
		});
		ListView listView = (ListView) findViewById(R.id.lv_activity_domain);
		listView.setOnItemClickListener(this);
		mDomianAdapter = new DomianAdapter(this, this.mDomainLists);
		listView.setAdapter(this.mDomianAdapter);
	}

	private void loadData() {
		this.mDomianAdapter.setmDomainLists(this.mDomainLists);
		this.mDomianAdapter.notifyDataSetChanged();
	}

	public static void startDomainActivity(Activity activity) {
		Intent intent = new Intent(activity, DomainActivity.class);
		activity.startActivity(intent);
	}

	protected void onActivityResult(int requestCode, int resultCode,
									Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// DomainRecommendActivity returns RESULT_OK after the user switches domains there, so this
		// screen closes along with it.
		if (resultCode == Activity.RESULT_OK) {
			finish();
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_domain);
		this.mDomainService = new DomainService();
		initView();
		getJoinedDomains();
	}

	public void onItemClick(AdapterView<?> parent,
			View view, int position, long id) {
		// Position indexes mDomainLists, the same list the adapter last received in loadData, so
		// the tapped row and the saved domain match.
		MXKit.getInstance().saveCurrentDomainId(this, mDomainLists.get(position).getId());
		WBSysUtils.toast(this, getResources().getString(R.string.mx_domain_switch_to_selected),
				Toast.LENGTH_SHORT);
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume also runs right after onCreate, so the first display sends two fetches, and the
		// later reply decides what is shown.
		getJoinedDomains();
	}
}
