/*
 * Builds the Android view for a composite message through a lazily created singleton. A message
 * whose layout mode is "page" gets a CompositeMessageView filled with the type, body and config;
 * any other mode gets an inflated placeholder carrying a not-supported text.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.im.CompositeMessageBody;
import com.welbefen.kit.internal.common.bean.im.CompositeMessageConfig;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.ui.widget.CompositeMessageView;

public class MessageViewFactory {

    private static volatile MessageViewFactory instance;

    private MessageViewFactory() {
    }

    public static MessageViewFactory getInstance() {
        if (instance == null) {
            synchronized (MessageViewFactory.class) {
                if (instance == null) {
                    instance = new MessageViewFactory();
                }
            }
        }
        return instance;
    }

    public View createView(Context context, int type, CompositeMessageConfig config, CompositeMessageBody body) {
        // "page" is the fallback only when the body has no meta; a meta whose layout mode is null
        // fails the TextUtils.equals check and leads to the placeholder.
        String layoutMode = "page";
        CompositeMessageBody.Meta meta = body.getMeta();
        if (meta != null) {
            layoutMode = meta.getLayoutMode();
        }
        if (TextUtils.equals(layoutMode, "page")) {
            CompositeMessageView compositeMessageView = new CompositeMessageView(context);
            // The view is created first and then initialized with type, body and config before it
            // is returned.
            compositeMessageView.initData(type, body, config);
            return compositeMessageView;
        } else {
            return createNonSupportView(context);
        }
    }

    /**
     * Inflates the placeholder layout and appends a 15sp text label with a fixed colour and 10dp
     * side margins, converted to pixels for the device density.
     */
    private View createNonSupportView(Context context) {
        View view = View.inflate(context, R.layout.mx_card_nonsupport_view_layout, null);
        // The inflated layout must contain this LinearLayout id, since addView below is called on
        // it without a null check.
        LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.mx_card_message_nonsupport_layout);

        TextView textView = new TextView(context);
        textView.setTextSize(15f);
        textView.setTextColor(Color.parseColor("#333333"));
        textView.setText(context.getString(R.string.mx_message_not_support_viewing));

        LinearLayout.LayoutParams lpTV = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lpTV.leftMargin = WindowUtils.dip2px(context, 10f);
        lpTV.rightMargin = WindowUtils.dip2px(context, 10f);
        linearLayout.addView(textView, lpTV);

        return view;
    }

}
