package unnamed;

/**
 * Keys of the values a user-name tag passes to its span factory.
 */
public abstract class UserProps {

    private UserProps() {
    }

    /** "native://showUser?<id>" for a numeric id, else "". */
    public static final StoreKey<String> LINK = StoreKey.of("user-name-link");

    public static final StoreKey<String> USER_ID = StoreKey.of("user-name-id");

    public static final StoreKey<Integer> TEXT_SIZE = StoreKey.of("user-name-text-size");

    public static final StoreKey<Integer> TEXT_COLOR = StoreKey.of("user-name-text-color");

    public static final StoreKey<Boolean> BOLD = StoreKey.of("user-name-bold");

    public static final StoreKey<Boolean> ITALIC = StoreKey.of("user-name-italic");
}
