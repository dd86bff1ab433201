package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

import com.welbefen.kit.R;

/**
 * Small dialogs: a menu of text items that reports the item chosen, and a message with one
 * "I know" button. The menu tells its popup listener when it shows and when it goes away.
 */
public class DialogHelper {

    private final Context context;
    private boolean cancelable = true;
    private PopupListener callback;
    private String[] items;
    private ItemSelectListener itemSelectListener;
    private View anchor;

    private DialogHelper(Context context) {
        this.context = context;
    }

    public static DialogHelper create(Context context) {
        return new DialogHelper(context);
    }

    /** The view the menu belongs to. */
    public DialogHelper attach(View view) {
        this.anchor = view;
        return this;
    }

    public DialogHelper setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public DialogHelper setCallback(PopupListener callback) {
        this.callback = callback;
        return this;
    }

    /** The menu's texts; icons may be null. */
    public DialogHelper setItems(String[] items, int[] icons, ItemSelectListener listener) {
        this.items = items;
        this.itemSelectListener = listener;
        return this;
    }

    public void show() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setCancelable(cancelable);
        if (items != null) {
            builder.setItems(items, (dialog, which) -> {
                if (itemSelectListener != null) {
                    itemSelectListener.onItemSelected(which, items[which]);
                }
            });
        }
        if (!cancelable) {
            builder.setNegativeButton(android.R.string.cancel, null);
        }
        AlertDialog dialog = builder.create();
        dialog.setOnShowListener(d -> {
            if (callback != null) {
                callback.onShown();
            }
        });
        dialog.setOnDismissListener(d -> {
            if (callback != null) {
                callback.onDismiss();
            }
        });
        dialog.show();
    }

    /** A message with a single "I know" button. */
    public static void iGotIt(Activity activity, int messageRes) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(messageRes)
                .setPositiveButton(R.string.mx_i_know, null)
                .show();
    }
}
