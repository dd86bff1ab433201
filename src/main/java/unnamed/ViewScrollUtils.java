package unnamed;

import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ScrollView;

import androidx.core.view.ScrollingView;
import androidx.recyclerview.widget.RecyclerView;

/**
 * View helpers of the nested scrolling layout.
 */
public final class ViewScrollUtils {

    private ViewScrollUtils() {
    }

    /**
     * The height the view wants with no limit.
     */
    public static int measureViewHeight(View view) {
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(spec, spec);
        return view.getMeasuredHeight();
    }

    /**
     * Whether the view scrolls its own content.
     */
    public static boolean isScrollableView(View view) {
        return view instanceof AbsListView
                || view instanceof ScrollView
                || view instanceof WebView
                || view instanceof RecyclerView
                || view instanceof ScrollingView;
    }

    public static void scrollListBy(AbsListView listView, int y) {
        listView.scrollListBy(y);
    }
}
