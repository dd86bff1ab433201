package unnamed;

/**
 * Hears a change of two flags at once, e.g. whether a scroll sits at its top and at its bottom.
 */
public interface BooleanPairListener {
    void onChange(boolean top, boolean bottom);
}
