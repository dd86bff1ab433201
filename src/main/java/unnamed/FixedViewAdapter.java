/*
 * Item binder that shows one fixed view: the view handed to the constructor, or the base class's
 * own item view when none was given. Binding does nothing, and every item reports itself as
 * enabled.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.welbefen.kit.internal.common.view.recycle.adapter.holder.BaseViewHolder;

public class FixedViewAdapter<T> extends BaseItemBinder<T, BaseViewHolder> {

    /**
     * Null when built with the no-argument constructor; createItemView then defers to the
     * superclass.
     */
    private View headerView;
    public FixedViewAdapter(){

    }
    public FixedViewAdapter(View view) {
        this.headerView = view;
    }
    @Override
    protected View createItemView(ViewGroup parent) {
        return headerView != null ? headerView :super.createItemView(parent);
    }

    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent) {
        return new BaseViewHolder(createItemView(parent));
    }

    @Override
    public void onBind(@NonNull BaseViewHolder holder, T data) {

    }
}
