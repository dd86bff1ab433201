/*
 * Tests a value together with its MIME type, answering true or false.
 */
package unnamed;

public interface ValuePredicate {
    boolean test(String mimeType, Object value);
}
