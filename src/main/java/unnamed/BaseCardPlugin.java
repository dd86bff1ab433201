package unnamed;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;

/**
 * Shared part of the card views: the server host that relative addresses in a card are resolved
 * against, and the text shown for content this client cannot render.
 */
public abstract class BaseCardPlugin {
    protected String cardHost;

    protected void initialize(Context context) {
        cardHost = MXKit.getInstance().getKitConfiguration().getServerHost();
    }

    protected void addUnsupportedView(Context context, LinearLayout layout) {
        TextView textView = new TextView(context);
        textView.setText(context.getString(R.string.mx_message_not_support_viewing));
        layout.addView(textView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }
}
