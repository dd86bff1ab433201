package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;

/**
 * An empty chat row as tall as the screen, which keeps the room of a page of messages that are not
 * shown yet.
 */
public class FullScreenPlaceHolderViewHolder extends ConversationMessageItemBase {

    @Override
    public View createCurrentView(Context context) {
        View view = new View(context);
        int height = context.getResources().getDisplayMetrics().heightPixels;
        view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
        return view;
    }
}
