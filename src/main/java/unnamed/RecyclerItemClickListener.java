/*
 * Restates the BaseQuickAdapter item-click callback with non-null annotations on the adapter and
 * view, adding no other members.
 */
package unnamed;

import android.view.View;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;

public interface RecyclerItemClickListener extends OnItemClickListener {
    @Override
    void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position);
}
