package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Hides the soft keyboard.
 */
public final class KeyboardHelper {

    private KeyboardHelper() {
    }

    public static void hideKeyboard(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** Hides it for the focused view of an activity; other contexts have no window to ask. */
    public static void hideKeyboard(Context context) {
        if (context instanceof Activity) {
            View focus = ((Activity) context).getCurrentFocus();
            hideKeyboard(focus != null ? focus : ((Activity) context).getWindow().getDecorView());
        }
    }

    public static void hideSoftInput(Activity activity) {
        hideKeyboard(activity);
    }
}
