/*
 * Declares fifteen volatile long fields, with no methods reading or writing them.
 */
package unnamed;

class CachePadding {
    volatile long padding01, padding02, padding03, padding04, padding05, padding06, padding07;
    volatile long padding08, padding09, padding10, padding11, padding12, padding13, padding14, padding15;
}
