/*
 * Contract for a component that owns a Weex recycler view and its adapter, adds and removes
 * FrameComponent items, and scrolls to a position.
 */
package unnamed;

import com.taobao.weex.ui.view.listview.WXRecyclerView;
import com.taobao.weex.ui.view.listview.adapter.RecyclerViewBaseAdapter;

public interface RecyclerAdapterHost {
         WXRecyclerView getInnerView();

         void addItem(FrameComponent component);

         void removeItem(FrameComponent component);

         RecyclerViewBaseAdapter getRecyclerViewBaseAdapter();

        void setRecyclerViewBaseAdapter(RecyclerViewBaseAdapter adapter);

         void scrollToPosition(int position);
}
