package unnamed;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * A search result row of a multi-type list; getItemType picks its row layout.
 */
public interface SearchItem2 extends MultiItemEntity {
    @Override
    int getItemType();
}
