package unnamed;

/**
 * The data card state under the name the card stream (SSE) uses; it is the one CardDataStateStore.
 */
public final class CardStateManager {

    private CardStateManager() {
    }

    public static CardDataStateStore getInstance() {
        return CardDataStateStore.getInstance();
    }
}
