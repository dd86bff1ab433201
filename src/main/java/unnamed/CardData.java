/*
 * One mutable holder per card, shared by the node parsers and view factories of that card.
 * CardBuilderImpl fills the id, type, conversation id and width. prepare() fills a missing id or
 * conversation id from the message. The copyable set is filled by callers through addCopyableType
 * and queried with isCopyableType.
 */
package unnamed;

import com.welbefen.kit.internal.common.bean.im.ConversationMessage;

import java.util.HashSet;
import java.util.Set;

/**
 * What the node parsers and renderers of one card share: the card, its message and conversation,
 * the canvas width in px, and which node types (type or type-subtype) may be copied.
 */
public class CardData {
    private String cardId;
    private String cardType;
    private int conversationId;
    private int width;
    private String extraType;
    private ConversationMessage message;
    private MarkdownParser markdownParser;
    /**
     * Starts empty and only grows; adding the same type twice keeps one entry.
     */
    private final Set<String> copyableTypes = new HashSet<>();

    /**
     * Only unset fields are filled: a null cardId, or a conversationId of 0. Values set earlier
     * win. For example, with conversationId 0 and a message in conversation 42, the result is 42.
     * Call this after setMessage; it returns this so calls can chain.
     */
    public CardData prepare() {
        if (cardId == null && message != null) {
            cardId = message.getCardId();
        }
        if (conversationId == 0 && message != null) {
            conversationId = message.getConversation_id();
        }
        return this;
    }

    public String getCardId() {
        return cardId;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public int getConversationId() {
        return conversationId;
    }

    public void setConversationId(int conversationId) {
        this.conversationId = conversationId;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public String getExtraType() {
        return extraType;
    }

    public void setExtraType(String extraType) {
        this.extraType = extraType;
    }

    public ConversationMessage getMessage() {
        return message;
    }

    public void setMessage(ConversationMessage message) {
        this.message = message;
    }

    public MarkdownParser getMarkdownParser() {
        return markdownParser;
    }

    public void setMarkdownParser(MarkdownParser markdownParser) {
        this.markdownParser = markdownParser;
    }

    public void addCopyableType(String keyType) {
        copyableTypes.add(keyType);
    }

    /**
     * An exact, case-sensitive match against the strings added so far.
     */
    public boolean isCopyableType(String keyType) {
        return copyableTypes.contains(keyType);
    }
}
