/*
 * Shows a list of external networks, one list per NetworkListType, with the type chosen through a
 * tab switcher. Each tab tap sets currentType and calls loadList, which shows the cached list for
 * that type or else asks NetworkService for it. Lists are cached per type in cachedLists and
 * stored only after a successful fetch. A fetch result is dropped if the user has switched tabs
 * before it arrives.
 */
package com.welbefen.kit.internal.common;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.ExternalNetworkPO;
import com.welbefen.kit.internal.common.util.NetworkListType;
import com.welbefen.kit.internal.common.view.TabSwitcher;
import com.welbefen.kit.internal.core.service.WBViewCallBack;

import java.util.ArrayList;
import java.util.HashMap;

import unnamed.ExternalNetworkAdapter;
import unnamed.NetworkService;

public class NetListActivity extends BaseActivity {
	private TextView titleView;
	private ImageButton backButton;
	private TabSwitcher tabSwitcher;
	private ListView listView;
	private ExternalNetworkAdapter adapter;
	private ProgressBar loadingBar;
	NetworkService fetcher;

	private NetworkListType currentType = NetworkListType.NETWORK_MINE;
	/**
	 * An empty list counts the same as a missing entry, so loadList fetches that type again.
	 */
	HashMap<NetworkListType, ArrayList<ExternalNetworkPO>> cachedLists = new HashMap<NetworkListType, ArrayList<ExternalNetworkPO>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mx_netlist);
		fetcher = new NetworkService();
		backButton = (ImageButton) findViewById(R.id.title_left_button);
		titleView = (TextView) findViewById(R.id.title_name);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		titleView.setText(R.string.mx_net_list);

		tabSwitcher = (TabSwitcher) findViewById(R.id.net_list_switcher);
		tabSwitcher.setOnItemClickLisener(tabSelectListener);

		listView = (ListView) findViewById(R.id.list);
		loadingBar = (ProgressBar) findViewById(R.id.firstloading);

		loadList();
	}

	TabSwitcher.OnItemClickListener tabSelectListener = new TabSwitcher.OnItemClickListener() {
		@Override
		public void onItemClick(View transitionTabView, int position) {
			// The tab position is used as the enum ordinal, so the tabs must be in the same order
			// as the NetworkListType constants; for example, position 0 selects the first
			// constant.
			NetworkListType type = NetworkListType.values()[position];
			currentType = type;
			loadList();

		}
	};

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Runs after a configuration change so the indicator is laid out again for the new
		// configuration.
		tabSwitcher.setLineWidth();
		tabSwitcher.moveIndicator();
		tabSwitcher.invalidate();
	}

	public void loadList() {
		loadingBar.setVisibility(View.VISIBLE);
		final ArrayList<ExternalNetworkPO> networks = cachedLists.get(currentType);
		// A cache hit needs a non-empty list; otherwise the list is fetched.
		if (networks != null && networks.size() > 0) {
			bindAdapter();
			loadingBar.setVisibility(View.GONE);
		} else {
			// The type at request time, kept so success can tell whether the tab changed while the
			// request was running.
			final NetworkListType requestedType = currentType;

			if (fetcher == null) {
				return;
			}

			fetcher.loadNetworks(currentType, new WBViewCallBack(this) {
				@Override
				public void failure(MXError error) {
					loadingBar.setVisibility(View.GONE);
					// After a cache miss the cache has no entry for this type, so the adapter is
					// rebuilt from what the cache lookup returns.
					bindAdapter();
					super.failure(error);
				}

				@Override
				public void success(Object object) {
					loadingBar.setVisibility(View.GONE);
					// If the tab changed, the result is neither cached nor shown. Past this check
					// currentType equals requestedType, so the put stores the list under the type
					// that was requested.
					if (requestedType != currentType) {
						return;
					}
					ArrayList<ExternalNetworkPO> result = (ArrayList<ExternalNetworkPO>) object;
					cachedLists.put(currentType, result);
					bindAdapter();
				}
			});
		}
	}

	public void bindAdapter() {
		// A new adapter is made on every bind instead of updating the old one.
		adapter = new ExternalNetworkAdapter(this, cachedLists.get(currentType));
		listView.setAdapter(adapter);
	}

}
