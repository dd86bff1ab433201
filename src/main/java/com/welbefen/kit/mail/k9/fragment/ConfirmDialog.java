/*
 * newInstance packs the dialog id and the four texts into the fragment's argument bundle, and
 * onCreateDialog reads them back to build an AlertDialog. Each button callback and onCancel look
 * up the target fragment at that moment and pass it that same id, so one target can tell several
 * of these dialogs apart. A target that does not implement Listener is skipped without error.
 */
package com.welbefen.kit.mail.k9.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * A dialog with a title, a message, a confirm and a cancel button. The fragment set with
 * setTargetFragment hears which button was pressed, or that the dialog was cancelled.
 */
public class ConfirmDialog extends DialogFragment {
    /**
     * Keys shared by newInstance and the readers below. If a key changes on only one side, getInt
     * returns 0 and getString returns null.
     */
    private static final String ARG_DIALOG_ID = "dialog_id";
    private static final String ARG_TITLE = "title";
    private static final String ARG_MESSAGE = "message";
    private static final String ARG_CONFIRM = "confirm";
    private static final String ARG_CANCEL = "cancel";

    /**
     * Implemented by the target fragment. Each method receives the id that was given to
     * newInstance.
     */
    public interface Listener {
        void onDialogPositive(int dialogId);

        void onDialogNegative(int dialogId);

        void onDialogCancel(int dialogId);
    }

    public static ConfirmDialog newInstance(int dialogId, String title, String message, String confirmText, String cancelText) {
        ConfirmDialog fragment = new ConfirmDialog();
        Bundle args = new Bundle();
        args.putInt(ARG_DIALOG_ID, dialogId);
        args.putString(ARG_TITLE, title);
        args.putString(ARG_MESSAGE, message);
        args.putString(ARG_CONFIRM, confirmText);
        args.putString(ARG_CANCEL, cancelText);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Resolved on every call rather than cached, so it follows the current target. Returns null
     * when no target is set or the target is not a Listener.
     */
    private Listener listener() {
        Fragment target = getTargetFragment();
        return target instanceof Listener ? (Listener) target : null;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        // Read once and kept final so both button lambdas report the same id.
        final int dialogId = args.getInt(ARG_DIALOG_ID);
        return new AlertDialog.Builder(getActivity())
                .setTitle(args.getString(ARG_TITLE))
                .setMessage(args.getString(ARG_MESSAGE))
                .setPositiveButton(args.getString(ARG_CONFIRM), (dialog, which) -> {
                    Listener listener = listener();
                    if (listener != null) {
                        listener.onDialogPositive(dialogId);
                    }
                })
                .setNegativeButton(args.getString(ARG_CANCEL), (dialog, which) -> {
                    Listener listener = listener();
                    if (listener != null) {
                        listener.onDialogNegative(dialogId);
                    }
                })
                .create();
    }

    /**
     * Called when the dialog is cancelled, by back or by a touch outside it. A button click does
     * not come through here, so the listener gets exactly one of positive, negative or cancel.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        Listener listener = listener();
        if (listener != null) {
            listener.onDialogCancel(getArguments().getInt(ARG_DIALOG_ID));
        }
    }
}
