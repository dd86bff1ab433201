package com.welbefen.kit.helper;

import android.app.Activity;
import android.app.AlertDialog;

public class DialogHelper {

    /** Shows the message with a single button that closes the dialog. */
    public static void iGotIt(Activity activity, int messageResId) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        activity.runOnUiThread(() -> new AlertDialog.Builder(activity)
                .setMessage(messageResId)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> dialog.dismiss())
                .show());
    }
}
