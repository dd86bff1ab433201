/*
 * newInstance stores the id and texts as fragment arguments, and onCreateDialog builds a
 * one-button AlertDialog from them. The listener is the hosting activity, checked with instanceof
 * at each event. A button press reports positive first, and then dismissed as the dialog closes,
 * so one click reaches the listener twice.
 */
package com.welbefen.kit.mail.k9.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * A dialog with a title, a message and one button; the activity that shows it hears which dialog
 * was confirmed or dismissed.
 */
public class ErrorDialogFragment extends DialogFragment {
    /**
     * Keys shared by newInstance and onCreateDialog, and they must match.
     */
    private static final String ARG_DIALOG_ID = "dialog_id";
    private static final String ARG_TITLE = "title";
    private static final String ARG_MESSAGE = "message";
    private static final String ARG_POSITIVE = "positive";

    public interface ErrorDialogListener {
        void onDialogPositive(int dialogId);

        void onDialogDismissed(int dialogId);
    }

    public static ErrorDialogFragment newInstance(int dialogId, String title, String message, String positiveButton) {
        ErrorDialogFragment fragment = new ErrorDialogFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_DIALOG_ID, dialogId);
        args.putString(ARG_TITLE, title);
        args.putString(ARG_MESSAGE, message);
        args.putString(ARG_POSITIVE, positiveButton);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        final int dialogId = args.getInt(ARG_DIALOG_ID);
        return new AlertDialog.Builder(getActivity())
                .setTitle(args.getString(ARG_TITLE))
                .setMessage(args.getString(ARG_MESSAGE))
                .setPositiveButton(args.getString(ARG_POSITIVE), (dialog, which) -> {
                    // When the fragment is detached, getActivity returns null and instanceof is
                    // false, so nothing is reported.
                    if (getActivity() instanceof ErrorDialogListener) {
                        ((ErrorDialogListener) getActivity()).onDialogPositive(dialogId);
                    }
                })
                .create();
    }

    /**
     * Runs however the dialog closes, whether by the button, back or an outside touch. It is the
     * one callback that is always reported when the dialog goes away.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (getActivity() instanceof ErrorDialogListener) {
            ((ErrorDialogListener) getActivity()).onDialogDismissed(getArguments().getInt(ARG_DIALOG_ID));
        }
    }
}
