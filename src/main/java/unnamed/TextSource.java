/*
 * Supplies a character sequence through a single getter.
 */
package unnamed;

public interface TextSource {
    CharSequence getText();
}
