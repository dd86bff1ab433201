/*
 * A view-type item that hands back the binder given at construction as its factory.
 */
package unnamed;

import com.welbefen.kit.internal.common.view.recycle.adapter.holder.BaseViewHolder;

public class HolderItem implements ViewTypeItem {

    private BaseItemBinder<? extends HolderItem, ? extends BaseViewHolder> factory;

    public HolderItem(BaseItemBinder<? extends HolderItem, ? extends BaseViewHolder> mFactory) {
        this.factory = mFactory;
    }

    @Override
    public BaseItemBinder getFactory() {
        return HolderItem.this.factory;
    }

    @Override
    public String getKey() {
        // Uses Object's toString unless a subclass overrides it, so the key follows class name and
        // identity hash.
        return toString();
    }
}
