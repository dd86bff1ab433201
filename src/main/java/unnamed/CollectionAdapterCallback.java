package unnamed;

/**
 * Actions a list adapter offers its rows. An adapter without voice rows keeps the default, which
 * does nothing.
 */
public interface CollectionAdapterCallback {

    /** Starts the voice of the row at position, or stops it if it is the one playing. */
    default void togglePlayVoice(int position) {
    }
}
