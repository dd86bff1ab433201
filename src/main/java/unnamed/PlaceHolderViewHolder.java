package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;

/**
 * An empty chat row of a small fixed height, which keeps a gap at the end of the message list.
 */
public class PlaceHolderViewHolder extends ConversationMessageItemBase {

    private static final int HEIGHT_DP = 20;

    @Override
    public View createCurrentView(Context context) {
        View view = new View(context);
        int height = (int) (HEIGHT_DP * context.getResources().getDisplayMetrics().density + 0.5f);
        view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
        return view;
    }
}
