/*
 * Picks the bullet glyph by nesting depth: code 8226 at top level, 9702 under one parent, 9642 at
 * any deeper level.
 */
package unnamed;

public class BulletSpan extends ListSpan {

    private final char bulletChar;

    public BulletSpan(ListSpan parent, DelimiterNode delimiter) {
        super(parent);

        // • (&#8226;) [•]
        //   ◦ (&#9702;)[◦]
        //     ▪ (&#9642;)[▪]
        this.bulletChar = parent == null
            ? (char) 8226
            : parent.getParent() == null ? (char) 9702 : (char) 9642;
    }

    public char getBulletChar() {
        return bulletChar;
    }
}
