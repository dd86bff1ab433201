package unnamed;

import java.util.UUID;

/**
 * Ids for tiny-data items that come without one.
 */
final class gv4 {

    private gv4() {
    }

    /** A new unique id. */
    static String b() {
        return UUID.randomUUID().toString();
    }
}
