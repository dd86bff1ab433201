package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

/**
 * Opens the date or time picker of a card's date pick component when its view is tapped.
 */
final class DatePickClickListener implements View.OnClickListener {

    private final DatePickComponent component;
    private final String mode;
    private final Context context;
    private final long value;
    private final long start;
    private final long end;
    private final String cardId;
    private final String componentId;
    private final ImageView loadingImage;
    private final ImageView iconImage;
    private final View clickView;
    private final String conversationId;

    DatePickClickListener(DatePickComponent component, String mode, Context context, long value, long start, long end,
            String cardId, String componentId, ImageView loadingImage, ImageView iconImage, View clickView,
            String conversationId) {
        this.component = component;
        this.mode = mode;
        this.context = context;
        this.value = value;
        this.start = start;
        this.end = end;
        this.cardId = cardId;
        this.componentId = componentId;
        this.loadingImage = loadingImage;
        this.iconImage = iconImage;
        this.clickView = clickView;
        this.conversationId = conversationId;
    }

    @Override
    public void onClick(View v) {
        DatePickComponent.dispatchPick(component, mode, context, value, start, end, cardId, componentId, loadingImage,
                iconImage, clickView, conversationId, v);
    }
}
