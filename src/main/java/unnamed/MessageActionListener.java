/*
 * Callbacks a message list uses to report user actions and data changes: attachment taps with
 * message and attachment indices, scrolling, removals, share, more options and relayout.
 */
package unnamed;

import com.welbefen.kit.internal.common.bean.circle.MessagePO;
import com.welbefen.kit.internal.common.bean.circle.WBNormalMessageAttachmentPO;

public interface MessageActionListener {

    void onMessageAttachClick(WBNormalMessageAttachmentPO attachment, int messageIndex, int attachIndex);

    void onScrollTo(MessagePO message);

    void invalidateLayout();

    void messageDataChange(Object message);

    void messageRemoved(MessagePO message);

    void messageReplyRemoved(MessagePO message, MessagePO reply);

    void messageShare(MessagePO message);

    void messageMoreOption(MessagePO message);

}
