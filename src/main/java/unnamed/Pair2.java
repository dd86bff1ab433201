/*
 * Immutable pair tying a Request to an arbitrary payload object.
 */
package unnamed;

public final class Pair2 {
    public final Request request;
    public final Object payload;

    public Pair2(Request request, Object payload) {
        this.request = request;
        this.payload = payload;
    }
}
