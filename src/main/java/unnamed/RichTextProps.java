/*
 * Collects the StoreKey constants used to store list item type, bullet level, ordered number,
 * heading level, and link destination and styling. Each key is made from its own distinct string
 * name.
 */
package unnamed;

import io.noties.markwon.core.CoreProps;

/**
 * Keys of the values the core markdown nodes and the link tag pass to their span factories.
 */
public abstract class RichTextProps {

    /**
     * The private constructor means the abstract class can't be created or subclassed from
     * outside, so it only holds its static keys.
     */
    private RichTextProps() {
    }

    public static final StoreKey<CoreProps.ListItemType> LIST_ITEM_TYPE = StoreKey.of("list-item-type");

    public static final StoreKey<Integer> BULLET_LIST_ITEM_LEVEL = StoreKey.of("bullet-list-item-level");

    public static final StoreKey<Integer> ORDERED_LIST_ITEM_NUMBER = StoreKey.of("ordered-list-item-number");

    public static final StoreKey<Integer> HEADING_LEVEL = StoreKey.of("heading-level");

    public static final StoreKey<String> LINK_DESTINATION = StoreKey.of("link-destination");

    public static final StoreKey<Integer> LINK_TEXT_SIZE = StoreKey.of("link-text-size");

    public static final StoreKey<Integer> LINK_TEXT_COLOR = StoreKey.of("link-text-color");

    public static final StoreKey<Boolean> LINK_BOLD = StoreKey.of("link-bold");

    public static final StoreKey<Boolean> LINK_ITALIC = StoreKey.of("link-italic");
}
