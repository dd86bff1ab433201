/*
 * Indexed string items together with a total count and a header count.
 */
package unnamed;

public interface ItemSource {
    int getCount();

    int getHeaderCount();

    String getItem(int i);
}
