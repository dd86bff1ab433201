/*
 * Adapts a list of GlobalSearchChildResult items to a RecyclerView through BaseQuickAdapter. The
 * superclass inflates mx_global_search_result_item for every row and calls convert with the item
 * and view holder for that position.
 */
package com.welbefen.kit.internal.common.search;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.search.bean.GlobalSearchChildResult;

import java.util.List;

public class GlobalSearchRvAdapter extends BaseQuickAdapter<GlobalSearchChildResult,BaseViewHolder> {

    private final int viewTypeOne = 101;
    private final int viewTypeTwo = 102;
    private String searchKeyword;
    private  String channel;
    public GlobalSearchRvAdapter(List<GlobalSearchChildResult> data,String keyword,String channel) {
        super(R.layout.mx_global_search_result_item, data);

    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, GlobalSearchChildResult item) {
        item.getItemType();
    }
}
