package unnamed;

import android.content.Context;
import android.view.View;

import com.welbefen.kit.internal.circle.MessageType;
import com.welbefen.kit.internal.common.bean.circle.MessagePO;

/**
 * An announcement message row of the circle feed: the common row of CircleMessageItem with the
 * type-specific part rendered by its holder into the row's attachment area. The row keeps
 * this object in its tag so the adapter can reuse it.
 */
class AnnouncementMessageView extends CircleMessageItem {
    private final BaseMessageHolder holder;

    AnnouncementMessageView(Context context, MessageActionListener listener) {
        super(context, listener);
        holder = new AnnouncementMessageHolder(context, listener, false);
        holder.initView(itemView, attachmentLayout);
        itemView.setTag(this);
    }

    View buildView(MessagePO message) {
        bind(message);
        holder.bindData(message, message.getType() == MessageType.MESSAGE_TYPE_THIRDPART);
        return itemView;
    }
}
