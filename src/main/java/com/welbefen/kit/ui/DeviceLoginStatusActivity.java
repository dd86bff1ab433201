/*
 * Lists the current account's online devices, loaded through UserService, with two controls driven
 * through ConversationService. The list adapter is given eventHandler, and messages on it trigger
 * a device logout or a change of desktop lock. The shared pcLocked flag starts from each loaded
 * list and then follows each lock result, and the adapter is kept in step with it. Loading starts
 * in onCreate once the adapter and click listeners are in place, and a successful logout reloads
 * the whole list.
 */
package com.welbefen.kit.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.databinding.MxActivityLoginStatusLayoutBinding;
import com.welbefen.kit.internal.common.bean.DeviceManager;
import com.welbefen.kit.internal.common.bean.OnlineDevices;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.service.WBViewCallBack;

import java.util.ArrayList;

import unnamed.ConversationService;
import unnamed.UserService;

/**
 * The account's logged-in devices: lists them, logs one out, locks or unlocks the desktop client,
 * and switches muting the phone while the desktop client is logged in.
 */
public class DeviceLoginStatusActivity extends RootActivity {

    private MxActivityLoginStatusLayoutBinding binding;
    private DeviceLoginStatusAdapter adapter;
    private final UserService userService = new UserService();
    private final ConversationService conversationService = new ConversationService();
    /**
     * Last known desktop-lock state: set from OnlineDevices.isLock on each load and replaced by
     * every Boolean result of setDesktopLock. It is passed unchanged to setDesktopLock, so the
     * request depends on it being current.
     */
    private boolean pcLocked;

    /**
     * Bound to the main looper, so handleMessage runs on the UI thread and may touch views. A
     * message with what 1 must carry a DeviceManager in obj and logs that device out; what 3
     * switches the desktop lock; any other code is ignored.
     */
    private final Handler eventHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                logoutDevice((DeviceManager) msg.obj);
            } else if (msg.what == 3) {
                switchPcLock();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.mx_activity_login_status_layout);
        // The adapter starts empty and is filled by loadDevices; it must exist before loadDevices
        // runs, because the callback writes into it.
        adapter = new DeviceLoginStatusAdapter(new ArrayList<DeviceManager>());
        adapter.setEventHandler(eventHandler);
        binding.rvMxActivityLoginStatusList.setLayoutManager(new LinearLayoutManager(this));
        binding.rvMxActivityLoginStatusList.setAdapter(adapter);
        binding.tvMxActivityPcLoginStatusClose.setOnClickListener(v -> finish());
        // Mute changes come from this click, not from a change listener on the switch; switchMute
        // decides the requested value.
        binding.swMxActivityPcLoginStatusNoticeSwitchLayout.setOnClickListener(v -> switchMute());
        loadDevices();
    }

    private void loadDevices() {
        binding.pbMxActivityPcLoginStatusLoading.setVisibility(View.VISIBLE);
        userService.getOnlineDevices(new WBViewCallBack(this) {
            @Override
            public void success(Object result) {
                super.success(result);
                binding.pbMxActivityPcLoginStatusLoading.setVisibility(View.GONE);
                // A result of any other type leaves the list, the lock and the switch as they
                // were; the spinner is already hidden above.
                if (!(result instanceof OnlineDevices)) {
                    return;
                }
                OnlineDevices devices = (OnlineDevices) result;
                pcLocked = devices.isLock();
                adapter.setLock(pcLocked);
                // A null device list becomes an empty list, so the adapter always gets a non-null
                // list. Here setLock is followed by setNewData, whereas switchPcLock, which
                // changes only the lock, calls notifyDataSetChanged itself.
                adapter.setNewData(devices.getDevices() == null ? new ArrayList<DeviceManager>() : devices.getDevices());
                // The switch is reset from the loaded mute setting on every load, including the
                // reload after a logout.
                binding.swMxActivityPcLoginStatusNoticeSwitch.setChecked(devices.isMuteIfDesktopLogin(), false);
            }

            @Override
            public void failure(MXError error) {
                super.failure(error);
                binding.pbMxActivityPcLoginStatusLoading.setVisibility(View.GONE);
                // On failure the list keeps whatever it showed before, and a network toast
                // appears.
                WBSysUtils.toast(DeviceLoginStatusActivity.this, R.string.mx_label_network_not_avaliable, Toast.LENGTH_SHORT);
            }
        });
    }

    private void logoutDevice(DeviceManager device) {
        // The device id is sent as its decimal string; for example, id 42 becomes "42". On success
        // the whole list is reloaded instead of one row being removed, which also refreshes the
        // lock state and the mute switch.
        userService.logoutOnlineDevices(String.valueOf(device.getId()), new WBViewCallBack(this) {
            @Override
            public void success(Object result) {
                super.success(result);
                loadDevices();
            }
        });
    }

    private void switchPcLock() {
        // setDesktopLock(true) unlocks and setDesktopLock(false) locks; the result is the new state.
        conversationService.setDesktopLock(pcLocked, new WBViewCallBack(this) {
            @Override
            public void success(Object result) {
                super.success(result);
                // Only a Boolean result changes state; anything else leaves pcLocked and the rows
                // as they were.
                if (result instanceof Boolean) {
                    pcLocked = (Boolean) result;
                    adapter.setLock(pcLocked);
                    // Every row is rebound so that each one shows the new lock state.
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    private void switchMute() {
        // The requested value is the opposite of what the switch shows at click time; for example,
        // an unchecked switch requests mute true. The switch is set to that value only after the
        // service succeeds, and on failure this code only hides the spinner.
        final boolean mute = !binding.swMxActivityPcLoginStatusNoticeSwitch.isChecked();
        binding.pbMxActivityPcLoginStatusNoticeLoading.setVisibility(View.VISIBLE);
        conversationService.setMuteIfDesktopLogin(mute, new WBViewCallBack(this) {
            @Override
            public void success(Object result) {
                super.success(result);
                binding.pbMxActivityPcLoginStatusNoticeLoading.setVisibility(View.GONE);
                binding.swMxActivityPcLoginStatusNoticeSwitch.setChecked(mute, true);
            }

            @Override
            public void failure(MXError error) {
                super.failure(error);
                binding.pbMxActivityPcLoginStatusNoticeLoading.setVisibility(View.GONE);
            }
        });
    }
}
