/*
 * Keeps one process-wide list of consumers and passes each stored conversation message, or each
 * batch of synced card messages, to every consumer in the order they registered. The instance is
 * created lazily with double-checked locking. The copy-on-write list lets consumers be added or
 * removed during a dispatch, and that dispatch keeps iterating the list as it was when the loop
 * began.
 */
package unnamed;

import android.content.Context;

import com.welbefen.kit.internal.common.bean.im.CardMessageBody;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands each message, once it is stored, to the registered consumers: single conversation
 * messages from push and history sync, and batches of synced card messages.
 */
public class MessageDispatcher3 {

    public interface MessageConsumer {
        void onMessage(Context context, ConversationMessage message);

        void onCardMessages(Context context, List<CardMessageBody> cardMessages);
    }

    /**
     * Volatile so that double-checked locking never hands another thread a reference to a
     * half-built instance.
     */
    private static volatile MessageDispatcher3 instance;

    private final List<MessageConsumer> consumers = new CopyOnWriteArrayList<>();

    private MessageDispatcher3() {
    }

    public static MessageDispatcher3 getInstance() {
        if (instance == null) {
            synchronized (MessageDispatcher3.class) {
                if (instance == null) {
                    instance = new MessageDispatcher3();
                }
            }
        }
        return instance;
    }

    public void addConsumer(MessageConsumer consumer) {
        // Null and already-registered consumers are ignored, so a consumer added twice is still
        // called only once per dispatch.
        if (consumer != null && !consumers.contains(consumer)) {
            consumers.add(consumer);
        }
    }

    public void removeConsumer(MessageConsumer consumer) {
        consumers.remove(consumer);
    }

    public void dispatch(Context context, ConversationMessage message) {
        // A null message reaches no consumer.
        if (message == null) {
            return;
        }
        for (MessageConsumer consumer : consumers) {
            consumer.onMessage(context, message);
        }
    }

    public void dispatch(Context context, List<CardMessageBody> cardMessages) {
        // A null or empty batch reaches no consumer, so onCardMessages always gets at least one
        // card.
        if (cardMessages == null || cardMessages.isEmpty()) {
            return;
        }
        for (MessageConsumer consumer : consumers) {
            consumer.onCardMessages(context, cardMessages);
        }
    }
}
