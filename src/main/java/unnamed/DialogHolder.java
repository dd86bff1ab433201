package unnamed;

import android.app.Dialog;
import android.content.Context;

/**
 * Holds the dialog that ShowDialogRunnable creates on first run, with the context it is created
 * in and whether it may be cancelled.
 */
class DialogHolder {

    final Context context;

    boolean cancelable;

    HolderDialog dialog;

    DialogHolder(Context context, boolean cancelable) {
        this.context = context;
        this.cancelable = cancelable;
    }

    class HolderDialog extends Dialog {
        HolderDialog(Context context) {
            super(context);
        }
    }
}
