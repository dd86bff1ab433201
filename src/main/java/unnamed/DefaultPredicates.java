package unnamed;

/**
 * Predicates the view bindings use when the caller gives none.
 */
final class DefaultPredicates {

    /** Treats every event as handled. */
    static final ThrowingPredicate<Object> HANDLED = new ThrowingPredicate<Object>() {
        @Override
        public boolean test(Object o) {
            return true;
        }
    };

    private DefaultPredicates() {
    }
}
