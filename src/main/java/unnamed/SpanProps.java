package unnamed;

/**
 * Keys of the values a person span is built from: the person's id, text size (dp) and colour,
 * and the bold and italic flags.
 */
public abstract class SpanProps {

    private SpanProps() {
    }

    public static final StoreKey<String> TEXT = StoreKey.of("person-span-text");

    public static final StoreKey<Integer> FIRST_VALUE = StoreKey.of("person-span-text-size");

    public static final StoreKey<Integer> SECOND_VALUE = StoreKey.of("person-span-text-color");

    public static final StoreKey<Boolean> FIRST_FLAG = StoreKey.of("person-span-bold");

    public static final StoreKey<Boolean> SECOND_FLAG = StoreKey.of("person-span-italic");
}
