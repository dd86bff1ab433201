/*
 * Supplies the rows of a footer menu's submenu list: each ConversationOcuMenu becomes a
 * single-line, centred TextView showing its name. Besides the usual adapter calls, getMenuHeight
 * builds and measures every row and adds the list's dividers, so a caller can size the list before
 * showing it. isOffsetPosition tells whether the submenu at a given index is shifted.
 */
package unnamed;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welbefen.kit.internal.common.bean.im.ConversationOcuMenu;
import com.welbefen.kit.internal.common.util.WindowUtils;

import java.util.List;

/**
 * The entries of a conversation footer menu's submenu, one line of text each.
 */
public class SubMenuAdapter extends BaseAdapter {

    private final Context context;
    private final List<ConversationOcuMenu> subMenus;
    private final ListView listView;

    public SubMenuAdapter(Context context, List<ConversationOcuMenu> subMenus, ListView listView) {
        this.context = context;
        this.subMenus = subMenus;
        this.listView = listView;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no rows are requested for it and getMenuHeight returns
        // 0.
        return subMenus == null ? 0 : subMenus.size();
    }

    @Override
    public ConversationOcuMenu getItem(int position) {
        return subMenus.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView = (TextView) convertView;
        // A recycled row is reused as it is; only a new row gets the 12 dp padding, the centring
        // and the full-width layout.
        if (textView == null) {
            textView = new TextView(context);
            int padding = WindowUtils.dip2px(context, 12);
            textView.setPadding(padding, padding, padding, padding);
            textView.setGravity(Gravity.CENTER);
            textView.setSingleLine(true);
            textView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        textView.setText(getItem(position).getName());
        return textView;
    }

    /**
     * Whether the submenu of the footer menu at this index is shifted left: every menu but the
     * first sits after a divider.
     */
    public boolean isOffsetPosition(int position) {
        return position > 0;
    }

    /**
     * The height (px) of the whole submenu list: every entry and the dividers between them.
     */
    public int getMenuHeight() {
        int height = 0;
        int count = getCount();
        for (int i = 0; i < count; i++) {
            // Each entry gets a fresh row rather than a recycled one and is measured
            // unconstrained, so its height is the natural height of its text plus 12 dp padding on
            // top and bottom.
            View item = getView(i, null, listView);
            item.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            height += item.getMeasuredHeight();
        }
        // Dividers sit only between rows: three rows with 1 px dividers add 2 px, and a single row
        // adds none.
        if (count > 1) {
            height += listView.getDividerHeight() * (count - 1);
        }
        return height;
    }
}
