package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A card of a plugin message in a forward detail: inflates its layout and binds the item to it.
 * A subclass names its layout through getLayoutId or getLayoutResId.
 */
public abstract class BaseCardItem implements ItemViewCreator<ItemData2> {

    @Override
    public int getLayoutId() {
        return getLayoutResId();
    }

    public int getLayoutResId() {
        return 0;
    }

    public abstract void bindView(View view, ItemData2 itemData);

    @Override
    public View createView(LayoutInflater inflater, ViewGroup viewRoot, ItemData2 itemData) {
        View view = inflater.inflate(getLayoutId(), viewRoot, false);
        bindView(view, itemData);
        return view;
    }
}
