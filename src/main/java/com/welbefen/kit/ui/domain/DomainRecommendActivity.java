/*
 * Lists domains recommended by DomainService and lets the user either switch to a joined one or
 * join a new one. onCreate wires the views and requests recommendations. The reply refills
 * mDomainLists in place, and loadData toggles between the list and a no-data panel. Tapping a
 * joinable row asks for confirmation; joinDomain then calls the join service, records the domain
 * on the cached user identity, and flips the row to its joined state. Tapping a joined row saves
 * its id as current and returns RESULT_OK, and a RESULT_OK from DomainSearchActivity is passed
 * back the same way.
 */
package com.welbefen.kit.ui.domain;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.Domain;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.UserIdentity;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.ui.RootActivity;
import com.welbefen.kit.ui.domain.adapter.DomianRecommendAdapter;
import com.welbefen.kit.ui.domain.service.DomainService;
import com.welbefen.kit.ui.widget.MXDialog;

import java.util.ArrayList;
import java.util.List;

public class DomainRecommendActivity extends RootActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private DomainService mDomainService;
	private DomianRecommendAdapter mDomianRecommendAdapter;
	private LinearLayout mLlNodata;
	private ListView mLvDomain;

	/**
	 * The same list object is held by the adapter and read by the click handlers, so it is
	 * refilled with clear and addAll rather than reassigned.
	 */
	private List<Domain> mDomainLists = new ArrayList<>();

	/**
	 * Does nothing when there is no cached user or no current identity. Otherwise it appends the
	 * domain at position to the identity and caches the user again, so the join is kept locally.
	 */
	private void addDomain(int position) {
		UserAccount currentUser = MXCacheManager
				.getInstance().getCurrentUser();
		if (currentUser == null) {
			return;
		}
		UserIdentity currentIdentity = currentUser.getCurrentIdentity();
		if (currentIdentity == null) {
			return;
		}
		currentIdentity.addDomain(this.mDomainLists.get(position));
		currentUser.setCurrentIdentity(currentIdentity);
		MXCacheManager.getInstance().cacheUser(currentUser);
	}

	private void getRecommandDomains() {
		mDomainService.recommendDomain(this, new WBViewCallBack(this) {
			// On failure the list keeps its previous contents and no message is shown here.
			public void failure(MXError error) {
				super.failure(error);
			}

			public void success(Object result) {
				super.success(result);
				List domains = (List) result;

				// Clearing and refilling keeps the adapter bound to the list it was built with.
				mDomainLists.clear();
				mDomainLists.addAll(domains);

				loadData();
			}
		});
	}

	private void initView() {
		((TextView) findViewById(R.id.title_name)).setText(R.string.mx_domain_find);
		((LinearLayout) findViewById(R.id.search_btn)).setOnClickListener(this);
		((ImageButton) findViewById(R.id.title_left_button))
				.setOnClickListener(this);
		this.mLlNodata = (LinearLayout) findViewById(R.id.nodata);
		this.mLvDomain = (ListView) findViewById(R.id.lv_activity_domain_search);
		this.mDomianRecommendAdapter = new DomianRecommendAdapter(this, this.mDomainLists);
		this.mLvDomain.setAdapter(this.mDomianRecommendAdapter);
		this.mLvDomain.setOnItemClickListener(this);
	}

	private void joinDomain(final View itemView, final int position) {
		// The domain id is sent as its decimal string; for example, id 42 becomes "42".
		new DomainService().joineDomain(this,
				Integer.toString(mDomainLists.get(position).getId())

		, new WBViewCallBack(this) {
					public void failure(MXError mxError) {
						super.failure(mxError);
						WBSysUtils.toast(mContext, mxError.getMessage(),
								Toast.LENGTH_SHORT);
					}

					public void success(Object result) {
						super.success(result);

						// On success the cached identity is updated first, then the tapped row's
						// view, then the model flag, so both the visible row and later redraws
						// show the domain as joined.
						addDomain(position);

						// Expects the adapter to have stored its ViewHolder as the row view's tag;
						// itemView and position are the ones captured when the row was tapped.
						DomianRecommendAdapter.ViewHolder holder = (DomianRecommendAdapter.ViewHolder) itemView.getTag();
						holder.tvDomainJoinOrQuit.setText(this.mContext
								.getResources().getString(R.string.mx_domain_exit));
						holder.tvDomainJoinOrQuit.setSelected(false);

						// With the flag cleared, a later tap on this row takes the switch path in
						// onItemClick instead of offering to join again.
						mDomainLists.get(position).setDomainCanJoined(false);
						mDomianRecommendAdapter.notifyDataSetChanged();

						WBSysUtils.toast(
								this.mContext,
								this.mContext.getResources().getString(
										R.string.mx_domain_search_joined), Toast.LENGTH_SHORT);
					}
				});
	}

	private void loadData() {
		// An empty recommendation list shows the no-data panel instead of an empty list.
		if ((this.mDomainLists != null) && (this.mDomainLists.size() > 0)) {
			this.mLvDomain.setVisibility(View.VISIBLE);
			this.mLlNodata.setVisibility(View.GONE);
		} else {
			this.mLvDomain.setVisibility(View.GONE);
			this.mLlNodata.setVisibility(View.VISIBLE);
		}
		this.mDomianRecommendAdapter.setmDomainLists(mDomainLists);
		this.mDomianRecommendAdapter.notifyDataSetChanged();
	}

	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			// Forwards the OK result so DomainActivity, which started this screen for a result,
			// also finishes.
			setResult(Activity.RESULT_OK);
			finish();
		}
	}

	public void onClick(View view) {
		if (view.getId() == R.id.title_left_button) {
			finish();
		} else if (view.getId() == R.id.search_btn) {
			startActivityForResult(new Intent(this,
					DomainSearchActivity.class), 1);
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_domain_recommend);
		this.mDomainService = new DomainService();
		initView();
		getRecommandDomains();
	}

	public void onItemClick(AdapterView<?> parent, final View view,
			final int position, long id) {
		// A domain the user has not joined gets a confirmation dialog. Because
		// setCancelable(false) is set, it closes only through its two buttons, and only the join
		// button calls joinDomain.
		if (mDomainLists.get(position).isDomainCanJoined()) {
			MXDialog.Builder builder = (MXDialog.Builder) new MXDialog.Builder(this)

					.setMessage(getString(R.string.mx_domain_switch_to_not_joined_message))


					.setNegativeButton(getString(R.string.mx_cancel),

			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			})

			.setPositiveButton(getString(R.string.mx_domain_join),

			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					joinDomain(view, position);
				}
			});

			builder.create();
			builder.setCancelable(false);
			builder.show();
			return;
		}
		// An already joined domain becomes current at once, and RESULT_OK tells the caller to
		// close as well.
		MXKit.getInstance().saveCurrentDomainId(this, mDomainLists.get(position).getId());
		WBSysUtils.toast(this, getResources().getString(R.string.mx_domain_switch_to_selected),
				Toast.LENGTH_SHORT);
		setResult(Activity.RESULT_OK);
		finish();
	}
}
