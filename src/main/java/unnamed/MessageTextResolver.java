/*
 * Lazily created singleton that turns a conversation message into display text by asking a fixed,
 * ordered chain of checkers; the first checker that accepts the message produces the text.
 */
package unnamed;

import com.welbefen.kit.internal.common.bean.im.ConversationMessage;

import java.util.ArrayList;
import java.util.List;

public class MessageTextResolver {

    /**
     * volatile lets the unlocked first check in getInstance see only a fully constructed instance.
     */
    private static volatile MessageTextResolver instance;
    private final List<CardMessageChecker> handlers;

    /**
     * Order matters: when several checkers accept the same message, the one added earlier wins.
     */
    private MessageTextResolver() {
        handlers = new ArrayList<>();

        handlers.add(new MessagePreviewProvider());
        handlers.add(new ConversationMessageHandlerTwo());
        handlers.add(new LocationMessageHelper());
        handlers.add(new ConversationMessageHandlerFour());
        handlers.add(new ConversationMessageHandlerFive());
        handlers.add(new ConversationMessageHandlerSix());
        handlers.add(new ConversationMessageHandlerSeven());
        handlers.add(new CardMessageHelper());
    }

    public static MessageTextResolver getInstance() {
        if (instance == null) {
            synchronized (MessageTextResolver.class) {
                if (instance == null) {
                    instance = new MessageTextResolver();
                }
            }
        }
        return instance;
    }

    public String toDisplayText(ConversationMessage current) {
        for(CardMessageChecker checker : handlers) {
            if (checker.canHandle(current)) {
                return checker.getDisplayText(current);
            }
        }

        // Returned when no checker accepts the message.
        return "";
    }
}
