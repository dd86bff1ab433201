package unnamed;

import java.util.UUID;

/**
 * Ids for tiny-data items that come without one.
 */
final class TinyDataIds {

    private TinyDataIds() {
    }

    /** A new unique id. */
    static String newId() {
        return UUID.randomUUID().toString();
    }
}
