package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;

/**
 * An empty chat row taller than PlaceHolderViewHolder's, which keeps room for messages that are
 * not shown yet.
 */
public class BigPlaceHolderViewHolder extends ConversationMessageItemBase {

    private static final int HEIGHT_DP = 200;

    @Override
    public View createCurrentView(Context context) {
        View view = new View(context);
        int height = (int) (HEIGHT_DP * context.getResources().getDisplayMetrics().density + 0.5f);
        view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
        return view;
    }
}
