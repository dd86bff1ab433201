/*
 * Exposes an item's Option content together with its display title.
 */
package unnamed;

public interface ContentTitled {
    Option getContent();

    CharSequence getTitle();
}
