package unnamed;

import android.content.Context;

import com.welbefen.kit.ui.widget.MXDialog;

/**
 * The mail screens' name for the kit's dialog (MXDialog).
 */
public class DialogFactory {

    public static class Builder extends MXDialog.Builder {

        public Builder(Context context) {
            super(context);
        }
    }
}
