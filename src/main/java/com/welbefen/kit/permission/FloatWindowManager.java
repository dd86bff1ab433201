package com.welbefen.kit.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.welbefen.kit.permission.listener.AppPermissionListener;
import com.welbefen.kit.utils.logutils.MXLog;

/**
 * The overlay ("display over other apps") permission that float windows need.
 */
public class FloatWindowManager {

    private static volatile FloatWindowManager instance;

    public static FloatWindowManager getInstance() {
        if (instance == null) {
            synchronized (FloatWindowManager.class) {
                if (instance == null) {
                    instance = new FloatWindowManager();
                }
            }
        }
        return instance;
    }

    public boolean checkPermission(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        return Settings.canDrawOverlays(context);
    }

    /**
     * With the permission held the listener runs at once; otherwise the system screen that grants
     * it is opened, and the caller tries again when the user comes back.
     */
    public void applyOrShowFloatWindow(Context context, AppPermissionListener listener) {
        if (checkPermission(context)) {
            if (listener != null) {
                listener.handleOverLaySuccess();
            }
            return;
        }
        try {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + context.getPackageName()));
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (Exception e) {
            MXLog.e("FloatWindowManager", e);
        }
    }
}
