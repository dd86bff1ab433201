/*
 * Reduces the requested permissions to those not yet granted, asks the system for them, and turns
 * the result into exactly one listener call. When nothing is missing, the listener hears onGranted
 * at once, so setListener must be called before requestPermissions. If the fragment is not yet
 * attached, the request waits in pending and onAttach sends it. Results that carry another request
 * code, or that arrive while no listener is set, are dropped.
 */
package com.welbefen.kit.runtimepermission;

import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * A headless fragment that asks for runtime permissions and reports the outcome to its listener.
 */
public class PermissionFragment extends Fragment {

    /**
     * Marks this fragment's own requests so that onRequestPermissionsResult ignores any others.
     */
    private static final int REQUEST_CODE = 0x4d58;

    private PermissionListener listener;

    /** Permissions waiting for the fragment to be attached. */
    private String[] pending;

    public void setListener(PermissionListener listener) {
        this.listener = listener;
    }

    /**
     * The check uses the given context because the fragment may not be attached yet; null entries
     * are skipped, and an empty or all-granted array leads straight to onGranted.
     */
    public void requestPermissions(Context context, String[] permissions) {
        List<String> needed = new ArrayList<>();
        for (String permission : permissions) {
            if (permission != null && ContextCompat.checkSelfPermission(context, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                needed.add(permission);
            }
        }
        if (needed.isEmpty()) {
            if (listener != null) {
                listener.onGranted();
            }
            return;
        }
        String[] request = needed.toArray(new String[0]);
        if (isAdded()) {
            requestPermissions(request, REQUEST_CODE);
        } else {
            // Only the latest unattached request is kept; a second call before attach replaces the
            // first one.
            pending = request;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (pending != null) {
            String[] request = pending;
            // Cleared before sending so that a later attach does not send the same request again.
            pending = null;
            requestPermissions(request, REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE || listener == null) {
            return;
        }
        List<String> denied = new ArrayList<>();
        List<String> deniedForGood = new ArrayList<>();
        // The loop is bounded by both arrays, which can be empty when the request is interrupted.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
                // A refusal that has no rationale to show is treated as final.
                if (!shouldShowRequestPermissionRationale(permissions[i])) {
                    deniedForGood.add(permissions[i]);
                }
            }
        }
        if (denied.isEmpty()) {
            listener.onGranted();
        } else if (!deniedForGood.isEmpty()) {
            listener.onShouldShowRationale(deniedForGood);
        } else {
            // Otherwise every refused permission may be asked for again.
            listener.onDenied(denied);
        }
    }
}
