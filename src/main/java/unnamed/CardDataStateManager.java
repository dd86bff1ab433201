package unnamed;

/**
 * The data card state under the name the card views use; it is the one CardDataStateStore.
 */
public final class CardDataStateManager {

    private CardDataStateManager() {
    }

    public static CardDataStateStore getInstance() {
        return CardDataStateStore.getInstance();
    }
}
