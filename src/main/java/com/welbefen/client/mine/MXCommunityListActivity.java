package com.welbefen.client.mine;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.welbefen.client.R;
import com.welbefen.client.RootActivity;
import com.welbefen.client.community.CommunityManager;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXCurrentUser;
import com.welbefen.kit.api.bean.MXNetwork;
import com.welbefen.kit.core.concurrent.ThreadPoolManager;
import com.welbefen.kit.helper.ThreadHelper;
import com.welbefen.kit.internal.web.MiniProgramsBallHelper;
import com.welbefen.kit.ui.widget.MXDialog;
import com.welbefen.kit.ui.widget.skin.MXThemeSkinPreferenceUtil;
import com.welbefen.kit.ui.widget.skin.MXThemeTitleBarButton;
import com.welbefen.kit.utils.ThemeUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Lists the user's non-external networks. A tap only marks a row; the OK button switches network,
 * and only when the marked network differs from the current one.
 */
public class MXCommunityListActivity extends RootActivity {

    /**
     * The adapter is built on this same list, so it is cleared and refilled in place and never
     * replaced.
     */
    private final List<MXNetwork> networks = new ArrayList<>();

    private MXThemeTitleBarButton rightButton;

    /**
     * Set by loadNetworks to the network whose id matches the current id. It stays null if no
     * listed network matches.
     */
    MXNetwork selectedNetwork = null;

    private MXCommunitySwitchAdapter adapter;

    private MXNetwork pendingNetwork;


    private void refreshAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        refreshRightBtn();
    }

    /**
     * Marks the current network as both current and selected. Because the two are equal, the OK
     * button starts disabled.
     */
    private void applySelection() {
        if (adapter != null) {
            adapter.setCurrentNetwork(selectedNetwork);
            adapter.setSelectedNetwork(selectedNetwork);
            adapter.notifyDataSetChanged();
        }
        refreshRightBtn();
    }

    // Runs on a worker thread; UI updates are posted back to the main thread.
    private void loadNetworks(int networkID) {
        MXCurrentUser currentUser = MXAPI.getInstance(this).currentUser();
        if (currentUser == null) return;

        List<MXNetwork> networks = currentUser.getNetworks();
        // With no networks the list is left untouched and only the view refreshes. Current stays
        // null, so the OK button stays disabled.
        if (networks == null || networks.size() == 0) {
            ThreadHelper.runOnMain(this::refreshAdapter);
            return;
        }

        this.networks.clear();
        for (MXNetwork network : networks) {
            // External networks are never listed or counted.
            if (network.isExternal()) continue;
            // Unread counts are queried once per network on the worker thread, before the UI is
            // told about them.
            int unreadChat = MXAPI.getInstance(this).queryNetworkChatUnread(network.getId());
            boolean hasCircleMark = MXAPI.getInstance(this).checkNetworkCircleUnread(network.getId());
            network.setChatUnread(unreadChat);
            network.setCircleMark(hasCircleMark);
            this.networks.add(network);
            if (network.getId() == networkID) {
                selectedNetwork = network;
            }
        }
        ThreadHelper.runOnMain(this::applySelection);
    }

    private void switchNetwork2(final MXNetwork network, DialogInterface dialog, int which) {
        // The mini-program cleanup, listener call and finish happen only when the switch reports
        // success. The dialog is dismissed either way.
        if (MXAPI.getInstance(getApplicationContext()).switchNetwork(getApplicationContext(), network.getId())) {
            MiniProgramsBallHelper.getInstance().releaseAll();
            CommunityManager.CommunityChangeListener communityChangeListener = CommunityManager.getInstance().getCommunityChangeListener();
            if (communityChangeListener != null) communityChangeListener.onCommunityChanged(network);
            finish();
        }
        dialog.dismiss();
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void loadNetworksAsync(final int networkID) {
        ThreadPoolManager.getGlobalThreadPool().execute(() -> loadNetworks(networkID));
    }

    private void showSwitchDialog(MXNetwork network) {
        MXDialog.Builder builder = new MXDialog.Builder(this);
        builder.setTitle(getString(R.string.community_switch_dialog_tip));
        builder.setMessage(network.getName());
        builder.setPositiveButton(getString(R.string.community_switch_dialog_confirm), (dialog, which) -> switchNetwork2(network, dialog, which));
        builder.setNegativeButton(getString(R.string.cancel), MXCommunityListActivity::dismissDialog);
        android.app.AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Choosing the network already in use just closes the screen with no dialog. Without a user
     * nothing happens.
     */
    private void checkAndSwitch(MXNetwork network) {
        if (network == null) {
            return;
        }
        MXCurrentUser currentUser = MXAPI.getInstance(this).currentUser();
        if (currentUser == null) {
            return;
        }

        if (currentUser.getNetworkID() == network.getId()) {
            finish();
            return;
        }

        showSwitchDialog(network);
    }

    private void confirm() {
        MXNetwork network = adapter.getSelectedNetwork();
        if (network == null) {
            return;
        }

        checkAndSwitch(network);
    }

    /**
     * Enabled only when the current network is known and a different one is marked. Before loading
     * finishes, current is null and the button is disabled. The button is visible in both states.
     */
    private void refreshRightBtn() {
        if (rightButton != null && adapter != null) {
            if (adapter.getCurrentNetwork() != null && !Objects.equals(adapter.getSelectedNetwork(), adapter.getCurrentNetwork())) {
                rightButton.setEnabled(true);
                int themeStyle = MXThemeSkinPreferenceUtil.getThemeTitlebarStyle(this);
                boolean isManagerSkin = MXThemeSkinPreferenceUtil.getManagerChangeSkin(this);

                // Colour order: manager skin first, then title-bar style 1 (white) or 2 (black),
                // else the theme's group-1 colour. This block must match the one in onCreate.
                if (isManagerSkin) {
                    rightButton.setTextColor(ThemeUtils.getThemeGroupColorInteger(this, "group-1"));
                } else if (themeStyle == 1) {
                    rightButton.setTextColor(Color.WHITE);
                } else if (themeStyle == 2) {
                    rightButton.setTextColor(Color.BLACK);
                } else {
                    rightButton.setTextColor(ThemeUtils.getThemeGroupColorInteger(this, "group-1"));
                }
                rightButton.setVisibility(View.VISIBLE);
            } else {
                rightButton.setEnabled(false);
                rightButton.setTextColor(getColor(R.color.mx_grey));
                rightButton.setVisibility(View.VISIBLE);
            }
        }
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, MXCommunityListActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_community_list_layout);

        ImageButton titleLeftButton = findViewById(R.id.title_left_button);
        titleLeftButton.setOnClickListener((view -> finish()));

        TextView titleName = findViewById(R.id.title_name);
        titleName.setText(R.string.sliding_inner_network);

        rightButton = findViewById(R.id.finish_edit_btn);
        if (rightButton != null) {
            rightButton.setText(R.string.mx_ok);
            int themeStyle = MXThemeSkinPreferenceUtil.getThemeTitlebarStyle(this);
            boolean isManagerSkin = MXThemeSkinPreferenceUtil.getManagerChangeSkin(this);

            if (isManagerSkin) {
                rightButton.setTextColor(ThemeUtils.getThemeGroupColorInteger(this, "group-1"));
            } else if (themeStyle == 1) {
                rightButton.setTextColor(Color.WHITE);
            } else if (themeStyle == 2) {
                rightButton.setTextColor(Color.BLACK);
            } else {
                rightButton.setTextColor(ThemeUtils.getThemeGroupColorInteger(this, "group-1"));
            }
            // The button listener is attached before the adapter exists. It only runs later on a
            // click, after the adapter has been assigned.
            rightButton.setOnClickListener((view -> confirm()));
        }

        // Without a logged-in user the screen closes right after the layout is set.
        MXCurrentUser currentUser = MXAPI.getInstance(this).currentUser();
        if (currentUser == null) {
            finish();
            return;
        }
        // This id is handed to the loader to pick the initial current and selected row.
        int networkID = currentUser.getNetworkID();

        RecyclerView networkListRecyclerView = findViewById(R.id.mx_community_list_recycler_view);
        networkListRecyclerView.setLayoutManager(new LinearLayoutManager(this) {
            @Override
            public boolean canScrollVertically() {
                return true;
            }

            @Override
            public boolean canScrollHorizontally() {
                return false;
            }
        });
        adapter = new MXCommunitySwitchAdapter(networks);
        networkListRecyclerView.setAdapter(adapter);

        // The lambda's own adapter parameter hides the field, which is why the field is reached
        // through the outer class. Tapping the row that is already marked does nothing.
        adapter.setOnItemClickListener((adapter, view, position) -> {
            MXNetwork network = networks.get(position);
            if (network == null) {
                return;
            }
            MXNetwork selectedNetwork = MXCommunityListActivity.this.adapter.getSelectedNetwork();
            if (selectedNetwork != null && selectedNetwork.equals(network)) {
                return;
            }
            MXCommunityListActivity.this.adapter.setSelectedNetwork(network);
            MXCommunityListActivity.this.adapter.notifyDataSetChanged();
            refreshRightBtn();
        });

        // The list stays empty until the worker fills it and applySelection runs on the main
        // thread.
        loadNetworksAsync(networkID);
    }
}
