/*
 * Binds one list row per logged-in device record, choosing the icon, platform text and visible
 * action areas from the record's client type, and marking the row that belongs to this app. The
 * client id read once at construction decides which row is the current device, and the single lock
 * flag set from outside applies to every PC row. Row taps are not handled here; they become
 * Messages on the Handler given through setEventHandler, with what codes 1 for logout (carrying
 * the record), 2 for file transfer and 3 for the lock area.
 */
package com.welbefen.kit.ui;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.DeviceManager;

import java.util.List;

public class DeviceLoginStatusAdapter extends BaseQuickAdapter<DeviceManager, DeviceLoginStatusAdapter.DeviceStatusViewHolder> {

    /**
     * Client id of the running app, read once and compared as a string with each record's numeric
     * app id to find the row for this device.
     */
    private final String currentClientId;
    /**
     * Shared lock state shown on every PC row; convert reads it when a row is bound, so a change
     * appears only on rows bound afterwards, such as after the list is refreshed.
     */
    private boolean lock;
    /**
     * Receiver of row action messages; while it is null, taps on logout, transfer and lock do
     * nothing.
     */
    private Handler eventHandler;

    public DeviceLoginStatusAdapter(@Nullable List<DeviceManager> data) {
        super(R.layout.mx_device_login_status_item_layout, data);
        currentClientId = MXKit.getInstance().getKitConfiguration().getAppClientId();
    }

    /**
     * Can be set or replaced at any time, because each click listener reads the field when tapped,
     * not when bound.
     */
    public void setEventHandler(Handler eventHandler) {
        this.eventHandler = eventHandler;
    }

    public void setLock(boolean lock) {
        this.lock = lock;
    }

    @Override
    protected void convert(@NonNull DeviceStatusViewHolder helper, DeviceManager item) {


        // A null record leaves the recycled row showing whatever it held before.
        if (item == null) {
            return;
        }


        int app_id = item.getApp_id();

        // For example, a client id of "12" and an app id of 12 match, so this row shows the
        // current-device label and hides logout.
        boolean isCurrentPlaform = TextUtils.equals(currentClientId, String.valueOf(app_id));


        // Both branches set both labels because holders are recycled and may still carry another
        // row's visibility.
        if (isCurrentPlaform) {
            DeviceStatusViewHolder.getCurrentDeviceLabel(helper).setVisibility(View.VISIBLE);
            DeviceStatusViewHolder.getLogoutDeviceLabel(helper).setVisibility(View.GONE);
        } else {
            DeviceStatusViewHolder.getCurrentDeviceLabel(helper).setVisibility(View.GONE);
            DeviceStatusViewHolder.getLogoutDeviceLabel(helper).setVisibility(View.VISIBLE);
        }


        String client_type = item.getClient_type();

        // Only web and pc rows show the operation area; web hides the lock control and pc shows
        // it. Any other client type, including null, falls to the last branch with the phone icon
        // and unknown-platform text.
        if (TextUtils.equals(client_type, "web")) {
            DeviceStatusViewHolder.getDeviceIcon(helper).setImageResource(R.drawable.login_devices_pc_icon);
            DeviceStatusViewHolder.getDevicePlatformLabel(helper).setText(R.string.mx_platform_device_web);
            DeviceStatusViewHolder.getOperationLayout(helper).setVisibility(View.VISIBLE);
            DeviceStatusViewHolder.getTransferFileLayout(helper).setVisibility(View.VISIBLE);
            DeviceStatusViewHolder.getLockLayout(helper).setVisibility(View.GONE);

        } else if (TextUtils.equals(client_type, "pc")) {
            DeviceStatusViewHolder.getDeviceIcon(helper).setImageResource(R.drawable.login_devices_pc_icon);
            DeviceStatusViewHolder.getDevicePlatformLabel(helper).setText(R.string.mx_platform_device_pc);
            DeviceStatusViewHolder.getOperationLayout(helper).setVisibility(View.VISIBLE);
            DeviceStatusViewHolder.getTransferFileLayout(helper).setVisibility(View.VISIBLE);
            DeviceStatusViewHolder.getLockLayout(helper).setVisibility(View.VISIBLE);
            // The same flag is read for every PC row, so two PC devices always show the same lock
            // state.
            if (lock) {
                DeviceStatusViewHolder.getLockStatusIcon(helper).setImageResource(R.drawable.mx_activity_login_status_pc_locked_status_icon);
                DeviceStatusViewHolder.getLockStatusLabel(helper).setText(R.string.mx_login_status_pc_device_lock);
            } else {
                DeviceStatusViewHolder.getLockStatusIcon(helper).setImageResource(R.drawable.mx_activity_login_status_pc_unlock_status_icon);
                DeviceStatusViewHolder.getLockStatusLabel(helper).setText(R.string.mx_login_status_pc_device_unlock);
            }
        } else if (TextUtils.equals(client_type, "pad")) {
            DeviceStatusViewHolder.getDeviceIcon(helper).setImageResource(R.drawable.login_devices_pad_icon);
            DeviceStatusViewHolder.getDevicePlatformLabel(helper).setText(R.string.mx_platform_device_pad);
            // Hiding the operation area is the only change made to the action views here; the
            // transfer and lock views keep whatever visibility a recycled holder last had.
            DeviceStatusViewHolder.getOperationLayout(helper).setVisibility(View.GONE);
        } else if (TextUtils.equals(client_type, "mobile")) {
            DeviceStatusViewHolder.getDeviceIcon(helper).setImageResource(R.drawable.login_devices_phone_icon);
            DeviceStatusViewHolder.getDevicePlatformLabel(helper).setText(R.string.mx_platform_device_phone);
            DeviceStatusViewHolder.getOperationLayout(helper).setVisibility(View.GONE);

        } else {
            DeviceStatusViewHolder.getDeviceIcon(helper).setImageResource(R.drawable.login_devices_phone_icon);
            DeviceStatusViewHolder.getDevicePlatformLabel(helper).setText(R.string.mx_platform_device_unknown);
            DeviceStatusViewHolder.getOperationLayout(helper).setVisibility(View.GONE);
        }


        DeviceStatusViewHolder.getDeviceNameLabel(helper).setText(item.getDevice_name());

        // The listener is set on every row, though only non-current rows show the logout label.
        // The record travels in msg.obj so the receiver knows which device to log out, and
        // Message.obtain takes a pooled instance instead of allocating one.
        DeviceStatusViewHolder.getLogoutDeviceLabel(helper).setOnClickListener(v -> {
            if (eventHandler != null) {
                Message msg = Message.obtain();
                msg.what = 1;
                msg.obj = item;
                eventHandler.sendMessage(msg);
            }
        });

        // Sends only what code 2; no record travels with it, so the receiver gets no row
        // information.
        DeviceStatusViewHolder.getTransferFileLayout(helper).setOnClickListener(v -> {
            if (eventHandler != null) {
                Message msg = Message.obtain();
                msg.what = 2;
                eventHandler.sendMessage(msg);

            }
        });

        // Sends only what code 3; neither the row nor the current lock state travels with it.
        DeviceStatusViewHolder.getLockLayout(helper).setOnClickListener(v -> {
            if (eventHandler != null) {
                Message msg = Message.obtain();
                msg.what = 3;
                eventHandler.sendMessage(msg);

            }
        });
    }

    /**
     * Looks up each row view once per holder, so binding only reads cached fields through the
     * static getters below.
     */
    static class DeviceStatusViewHolder extends BaseViewHolder {
        private ImageView deviceIcon;
        private TextView currentDeviceLabel;

        private TextView logoutDeviceLabel;

        private TextView devicePlatformLabel;

        private TextView deviceNameLabel;

        private LinearLayout operationLayout;

        private LinearLayout transferFileLayout;

        private LinearLayout lockLayout;

        private ImageView lockStatusIcon;

        private TextView lockStatusLabel;

        public DeviceStatusViewHolder(@NonNull View view) {
            super(view);

            deviceIcon = view.findViewById(R.id.mx_activity_login_status_icon);
            currentDeviceLabel = view.findViewById(R.id.mx_activity_login_status_current_device);
            logoutDeviceLabel = view.findViewById(R.id.mx_activity_login_status_logout_btn);
            devicePlatformLabel = view.findViewById(R.id.mx_activity_login_status_device_platform);
            deviceNameLabel = view.findViewById(R.id.mx_activity_login_status_device_name);
            operationLayout = view.findViewById(R.id.mx_pc_login_status_operation_layout);
            transferFileLayout = view.findViewById(R.id.mx_activity_login_status_pc_trans_file);
            lockLayout = view.findViewById(R.id.mx_activity_login_status_pc_lock_status);
            lockStatusIcon = view.findViewById(R.id.mx_activity_login_status_pc_lock_status_icon);
            lockStatusLabel = view.findViewById(R.id.mx_activity_login_status_pc_lock_status_text);

        }

        static TextView getCurrentDeviceLabel(DeviceStatusViewHolder holder) {
            return holder.currentDeviceLabel;
        }

        static ImageView getDeviceIcon(DeviceStatusViewHolder holder) {
            return holder.deviceIcon;
        }

        static TextView getDeviceNameLabel(DeviceStatusViewHolder holder) {
            return holder.deviceNameLabel;
        }

        static TextView getDevicePlatformLabel(DeviceStatusViewHolder holder) {
            return holder.devicePlatformLabel;
        }

        static LinearLayout getLockLayout(DeviceStatusViewHolder holder) {
            return holder.lockLayout;
        }

        static ImageView getLockStatusIcon(DeviceStatusViewHolder holder) {
            return holder.lockStatusIcon;
        }

        static TextView getLockStatusLabel(DeviceStatusViewHolder holder) {
            return holder.lockStatusLabel;
        }

        static TextView getLogoutDeviceLabel(DeviceStatusViewHolder holder) {
            return holder.logoutDeviceLabel;
        }

        static LinearLayout getOperationLayout(DeviceStatusViewHolder holder) {
            return holder.operationLayout;
        }

        static LinearLayout getTransferFileLayout(DeviceStatusViewHolder holder) {
            return holder.transferFileLayout;
        }
    }


}
