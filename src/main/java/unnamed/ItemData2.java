package unnamed;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.welbefen.kit.internal.im.adapter.messageforward.MessageForwardDetailAdapter;

/**
 * What a plugin row of a forward detail is drawn from: the adapter, the row's item and its holder.
 */
public class ItemData2 {

    private final MessageForwardDetailAdapter adapter;
    private final ForwardItem forwardItem;
    private final BaseViewHolder helper;

    public ItemData2(MessageForwardDetailAdapter adapter, ForwardItem forwardItem, BaseViewHolder helper) {
        this.adapter = adapter;
        this.forwardItem = forwardItem;
        this.helper = helper;
    }

    public MessageForwardDetailAdapter getAdapter() {
        return adapter;
    }

    public ForwardItem getForwardItem() {
        return forwardItem;
    }

    public ForwardItem getMessageItem() {
        return forwardItem;
    }

    public BaseViewHolder getHelper() {
        return helper;
    }
}
