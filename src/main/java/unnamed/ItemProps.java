package unnamed;

/**
 * The keys under which a rich-text item's style is kept in the TypedStore (read by ItemFactory).
 */
public final class ItemProps {

    public static final StoreKey<String> COLOR = StoreKey.of("item-color");
    public static final StoreKey<Integer> FONT_SIZE = StoreKey.of("item-font-size");
    public static final StoreKey<Integer> MARGIN_LEFT = StoreKey.of("item-margin-left");
    public static final StoreKey<Boolean> BOLD = StoreKey.of("item-bold");
    public static final StoreKey<Boolean> ITALIC = StoreKey.of("item-italic");

    private ItemProps() {
    }
}
