/*
 * Searches domains by keyword as the user types and lets the user join or switch to a result. Each
 * change to a non-empty trimmed keyword replaces conditionList with that keyword and starts a
 * search. The callbacks compare their own keyword against conditionList, so replies for older
 * keywords are dropped. Accepted results refill mDomainLists, setDomainState marks the ones the
 * current user has already joined, and the adapter redraws. Row taps follow the same
 * join-or-switch logic as the recommendation screen: joins are recorded on the cached user
 * identity, and switches return RESULT_OK.
 */
package com.welbefen.kit.ui.domain;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXCurrentUser;
import com.welbefen.kit.api.bean.MXDomain;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.Domain;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.UserIdentity;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.ui.RootActivity;
import com.welbefen.kit.ui.domain.adapter.DomianSearchAdapter;
import com.welbefen.kit.ui.domain.service.DomainService;
import com.welbefen.kit.ui.widget.MXDialog;

import java.util.ArrayList;
import java.util.List;

public class DomainSearchActivity extends RootActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener{

	/**
	 * Holds at most one entry, the latest non-empty keyword. It is emptied when the box is
	 * cleared, so any reply still pending is then discarded.
	 */
	private List<String> conditionList = new ArrayList()
			;
	/**
	 * The adapter's backing list; search results refill it in place.
	 */
	private List<Domain> mDomainLists = new ArrayList();
	private DomainService mDomainService;
	private DomianSearchAdapter mDomianSearchAdapter;

	private EditText mEtSearch;

	private ImageView mIvClearInput;
	private LinearLayout mLlDefaultTip;
	private LinearLayout mLlNoData;
	private ListView mLvDomain;
	/**
	 * Progress spinner shown while a search request is outstanding.
	 */
	private ProgressBar firstloading;

	/**
	 * Takes the Domain object rather than a position, because a newer search may have refilled
	 * mDomainLists before the join reply arrives.
	 */
	private void addDomain(Domain domain) {
		UserAccount currentUser = MXCacheManager
				.getInstance().getCurrentUser();

		if (currentUser == null) {
			return;
		}
		UserIdentity currentIdentity = currentUser.getCurrentIdentity();
		if (currentIdentity == null) {
			return;
		}
		currentIdentity.addDomain(domain);
		currentUser.setCurrentIdentity(currentIdentity);
		MXCacheManager.getInstance().cacheUser(currentUser);
	}

	private void initView() {
		((TextView) findViewById(R.id.title_name)).setText(R.string.mx_domain_find);
		this.mIvClearInput = ((ImageView) findViewById(R.id.iv_domain_search_clear));
		TextView cancelButton = (TextView) findViewById(R.id.cancel_btn);
		ImageButton backButton = (ImageButton) findViewById(R.id.title_left_button);
		this.mLlNoData = ((LinearLayout) findViewById(R.id.nodata));
		this.mLlDefaultTip = ((LinearLayout) findViewById(R.id.default_tips));
		this.firstloading = ((ProgressBar) findViewById(R.id.firstloading));
		this.mIvClearInput.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		this.mLvDomain = ((ListView) findViewById(R.id.lv_activity_domain_search));
		this.mDomianSearchAdapter = new DomianSearchAdapter(this,
				this.mDomainLists);
		this.mLvDomain.setAdapter(this.mDomianSearchAdapter);
		this.mLvDomain.setOnItemClickListener(this);
		this.mEtSearch = ((EditText) findViewById(R.id.et_domain_search_input));
		this.mEtSearch.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable editable) {
			}

			public void beforeTextChanged(CharSequence text, int start, int count, int after) {
			}

			// Runs on every edit, so typing "ab" sends searches for "a" and then "ab", and only
			// the "ab" reply is applied. Input made only of spaces trims to empty and resets the
			// screen to the default tip.
			public void onTextChanged(CharSequence text, int start, int before, int count) {
				String keyword = text.toString().trim();
				if (TextUtils.isEmpty(keyword)) {
					conditionList.clear();
					mDomainLists.clear();
					// The list is cleared without notifying the adapter, but it is hidden, so its
					// stale rows are not shown.
					mLvDomain.setVisibility(View.GONE);
					mIvClearInput.setVisibility(View.GONE);
					mLlDefaultTip.setVisibility(View.VISIBLE);
					mLlNoData.setVisibility(View.GONE);
				} else {
					conditionList.clear();
					conditionList.add(keyword);
					mIvClearInput.setVisibility(View.VISIBLE);
					refreshDomainLists(keyword);
					mLlDefaultTip.setVisibility(View.GONE);
				}
			}
		});
		// Opens the keyboard on the search box 200 ms after setup rather than during initView.
		new Handler(getMainLooper()).postDelayed(new Runnable() {
			public void run() {
				((InputMethodManager) DomainSearchActivity.this
						.getSystemService("input_method"))
						.showSoftInput(DomainSearchActivity.this.mEtSearch, 2);
			}
		}, 200L);
	}

	private void joinDomain(final View itemView, final int position) {
		DomainService domainService = new DomainService();
		// Captured before the request so the success callback updates this exact Domain even if
		// the list has been refilled since.
		final Domain domain = this.mDomainLists.get(position);
		domainService.joineDomain(this, Integer.toString(domain.getId()),new WBViewCallBack(this)

		{
					public void failure(MXError mxError) {
						// A failed join changes nothing on screen.
						super.failure(mxError);
					}

					public void success(Object result) {
						super.success(result);
						DomainSearchActivity.this.addDomain(domain);
						// The row view is touched only if the same Domain object still sits at
						// that position. For example, if a new search put another domain at
						// position 3, the row is left alone and only the domain's flag changes.
						if (position < DomainSearchActivity.this.mDomainLists.size()
								&& DomainSearchActivity.this.mDomainLists.get(position) == domain) {
							DomianSearchAdapter.ViewHolder holder = (DomianSearchAdapter.ViewHolder) itemView
									.getTag();
							holder.tvDomainJoinOrQuit
									.setText(this.mContext.getResources().getString(R.string.mx_domain_exit));
							holder.tvDomainJoinOrQuit
									.setSelected(false);
						}
						domain.setDomainCanJoined(false);
						DomainSearchActivity.this.mDomianSearchAdapter
								.notifyDataSetChanged();
						WBSysUtils
								.toast(this.mContext,
										this.mContext.getResources().getString(
												R.string.mx_domain_search_joined),
										Toast.LENGTH_SHORT);

					}

				});
	}


	private void loadData() {
		// The joined flags must be set before the adapter redraws, so joined results show as
		// joined.
		setDomainState(this.mDomainLists);
		this.mDomianSearchAdapter.setmDomainInfo(this.mDomainLists);
		this.mDomianSearchAdapter.notifyDataSetChanged();
	}

	private void refreshDomainLists(final String keyword) {
		this.firstloading.setVisibility(View.VISIBLE);
		this.mDomainService.searchDomain(this, keyword,
				new WBViewCallBack(this) {
					public void failure(MXError mxError) {
						super.failure(mxError);
						// The spinner is hidden for every reply, including stale ones.
						DomainSearchActivity.this.firstloading
								.setVisibility(View.GONE);
						// A failure for an outdated keyword leaves the current results visible.
						if (!conditionList.contains(keyword))
							return;
						DomainSearchActivity.this.mLvDomain
								.setVisibility(View.GONE);
					}

					public void success(Object result) {
						super.success(result);
						firstloading.setVisibility(View.GONE);
						if (result != null) {
							List domains = (List) result;
							// Ignore results for a keyword that is no longer the current one
							if (!conditionList.contains(keyword))
								return;
							// An empty result hides the list but leaves mDomainLists unchanged, so
							// the previous results stay in memory behind the no-data panel.
							if (domains.isEmpty()) {
								mLvDomain.setVisibility(View.GONE);
								mLlNoData.setVisibility(View.VISIBLE);
							} else {
								mDomainLists.clear();
								mDomainLists.addAll(domains);
								mLvDomain.setVisibility(View.VISIBLE);
								mLlNoData.setVisibility(View.GONE);
								loadData();
							}
						} else {
							// A null result is handled like an empty one, but only if its keyword
							// is still current.
							if (!conditionList.contains(keyword))
								return;
							mLvDomain.setVisibility(View.GONE);
							mLlNoData.setVisibility(View.VISIBLE);
						}
					}

				});
	}

	/**
	 * Only ever clears the joinable flag by matching ids against the current user's domains, so
	 * every result starts with the flag the server reply set. With no current user the list is
	 * left untouched.
	 */
	private void setDomainState(List<Domain> list) {
		MXCurrentUser currentUser = MXAPI.getInstance(this)
				.currentUser();
		if (currentUser == null) {
			return;
		}
		List<MXDomain> joinedDomains = currentUser.getDomains();
		for (int i = 0; i < list.size(); i++) {
			int domainId = list.get(i).getId();
			for (int j = 0; j < joinedDomains.size(); j++) {
				if (joinedDomains.get(j).getId() == domainId) {
					list.get(i).setDomainCanJoined(false);
				}
			}
		}
	}

	public void onClick(View view) {
		if ((view.getId() == R.id.title_left_button)
				|| (view.getId() == R.id.cancel_btn))
			finish();
		else if (view.getId() == R.id.iv_domain_search_clear) {
			// Setting empty text fires onTextChanged, which clears the keyword, the list and the
			// clear icon; the no-data panel is hidden here as well.
			this.mEtSearch.setText("");
			this.mLlNoData.setVisibility(View.GONE);
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_domain_search);
		this.mDomainService = new DomainService();
		initView();
	}

	public void onItemClick(AdapterView<?> parent,
			final View view, final int position, long id) {
		// Same join-or-switch choice as on the recommendation screen: unjoined domains need
		// confirmation, and joined ones become current at once.
		if (this.mDomainLists.get(position).isDomainCanJoined()) {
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
		MXKit.getInstance().saveCurrentDomainId(this, mDomainLists.get(position).getId());
		WBSysUtils.toast(this, getResources()
				.getString(R.string.mx_domain_switch_to_selected),
				Toast.LENGTH_SHORT);
		setResult(Activity.RESULT_OK);
		finish();
	}

	/**
	 * Hides the keyboard opened in initView whenever the screen leaves the foreground.
	 */
	protected void onPause() {
		super.onPause();
		((InputMethodManager) getSystemService("input_method"))
				.hideSoftInputFromWindow(this.mEtSearch.getWindowToken(), 0);
	}
}
