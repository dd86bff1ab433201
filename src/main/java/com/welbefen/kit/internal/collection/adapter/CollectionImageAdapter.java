/*
 * Binds collected messages to thumbnail cells in a quick-adapter list. Each thumbnail is drawn in
 * MXCommonMaskImageView, and only video messages ask for the mask.
 */
package com.welbefen.kit.internal.collection.adapter;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.collection.widget.MXCommonMaskImageView;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;

import java.util.ArrayList;

public class CollectionImageAdapter extends BaseQuickAdapter<ConversationMessage, BaseViewHolder> {

    public CollectionImageAdapter() {
        // Starts with an empty list, so rows appear only once data is set later.
        super(R.layout.item_common_image_layout, new ArrayList<>());
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, ConversationMessage mData) {
        // Items with no thumbnail URL are skipped, and their view is hidden.
        if (TextUtils.isEmpty(mData.getThumbnail_url())) {
            holder.setVisible(R.id.commonMaskIv, false);
            return;
        }
        // Visibility must be restored here because holders are recycled: a view hidden for an item
        // without a thumbnail would otherwise stay hidden when reused.
        holder.setVisible(R.id.commonMaskIv, true);
        MXCommonMaskImageView view = holder.getView(R.id.commonMaskIv);
        // Only a message type exactly equal to "video" requests the mask; any other value,
        // including null, does not.
        boolean supportMask = TextUtils.equals(mData.getMessage_type(), "video");
        view.setImage(mData.getThumbnail_url(), supportMask);
    }
}
