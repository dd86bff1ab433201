package com.welbefen.kit;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.ui.widget.MXDialog;

/**
 * Turns refused-login MXError status codes into dialogs and sets the error's silent flag for the
 * codes it handles.
 */
public class RefuseLoginHandler {
    /**
     * A null error is ignored. Only one status code can match, so at most one dialog is shown per
     * call.
     */
    public static void handleRefuseLogin(final Context context, final MXError error) {
        if (error == null) {
            return;
        }
        if (TextUtils.equals("login_method_disabled", error.getStatusCode())) {
            error.setSilent(true);
            showLoginMethodDisabledDialog(context, error);
        }
        if (TextUtils.equals("invalid_request", error.getStatusCode())) {
            error.setSilent(true);
            showLoginInValidRequestDialog(context, error);
        } else if (TextUtils.equals("no_login", error.getStatusCode())) {
            // For no_login, an error that is already silent stays silent. It also becomes silent
            // when show_in_dialog is set, and only then is the dialog shown.
            boolean show_in_dialog = error.isShow_in_dialog();

            error.setSilent(error.isSilent() || show_in_dialog);
            if (show_in_dialog) {
                showRefuseLoginDialog(context, error);
            }

        }
    }

    private static void showLoginInValidRequestDialog(final Context context, MXError error) {
        MXDialog.Builder builder = new MXDialog.Builder(context);
        // Not cancelable, so only the button closes it.
        builder.setTitle(R.string.mx_login_request_invalid)
                .setMessage(error.getMessage())
                .setCancelable(false)
                .setPositiveButton(R.string.mx_dialog_got_it, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
        builder.create().show();
    }

    private static void showLoginMethodDisabledDialog(final Context context, MXError error) {
        new AlertDialog.Builder(context).setTitle(R.string.mx_warning_dialog_title)
                .setMessage(error.getMessage()).setCancelable(false)
                .setPositiveButton(R.string.mx_dialog_got_it, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        // After the dialog is dismissed, the acknowledgement listener is notified,
                        // but only if one is registered.
                        MXKit.LoginMethodDisabledAckListener loginMethodDisabledAckListener =
                                MXKit.getInstance().getLoginMethodDisabledAckListener();
                        if (loginMethodDisabledAckListener != null) {
                            loginMethodDisabledAckListener.onAcknowledged(context);
                        }
                    }
                })
                .create()
                .show();
    }

    private static void showRefuseLoginDialog(final Context context, MXError error) {

        new AlertDialog.Builder(context).setTitle(R.string.mx_warning_dialog_title)
                .setMessage(error.getMessage()).setCancelable(false)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .create()
                .show();
    }
}
