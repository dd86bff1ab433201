/*
 * Click listener that captures one button's index, container, context, key, title and action when
 * it is created, and forwards each click, with the clicked view, to the static
 * RateCardRenderer.onRateClicked.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

public final class ButtonClickListener implements View.OnClickListener {

    public final RateCardRenderer host;
    public final int index;
    public final RelativeLayout container;
    public final Context context;
    public final String key;
    public final String title;
    public final String action;

    public ButtonClickListener(RateCardRenderer host, int index, RelativeLayout container, Context context, String key, String buttonTitle, String url) {
        this.host = host;
        this.index = index;
        this.container = container;
        this.context = context;
        this.key = key;
        this.title = buttonTitle;
        this.action = url;
    }

    @Override
    public final void onClick(View view) {
        // The host goes in as an explicit argument because the handler is static.
        RateCardRenderer.onRateClicked(host, index, container, context, key, title, action, view);
    }

}
