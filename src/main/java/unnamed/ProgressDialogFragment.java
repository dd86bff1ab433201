/*
 * Dialog fragment that shows an indeterminate ProgressDialog. The title and message travel in the
 * arguments Bundle, so they are still there when the system recreates the fragment.
 */
package unnamed;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.os.Bundle;

/**
 * A dialog showing an indeterminate progress with a title and a message.
 */
public class ProgressDialogFragment extends DialogFragment {
    private static final String ARG_TITLE = "title";
    private static final String ARG_MESSAGE = "message";

    /**
     * Build the fragment through this factory. onCreateDialog reads the arguments without a null
     * check, and a fragment created with no arguments would throw there.
     */
    public static ProgressDialogFragment newInstance(String title, String message) {
        ProgressDialogFragment fragment = new ProgressDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_MESSAGE, message);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        ProgressDialog dialog = new ProgressDialog(getActivity());
        // An indeterminate dialog shows a spinner with no percentage, and nothing here updates its
        // progress.
        dialog.setIndeterminate(true);
        dialog.setTitle(args.getString(ARG_TITLE));
        dialog.setMessage(args.getString(ARG_MESSAGE));
        return dialog;
    }
}
