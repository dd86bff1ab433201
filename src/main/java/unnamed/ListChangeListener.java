/*
 * Receives list edits: an inserted position, changed ranges, and removed ranges.
 */
package unnamed;

public interface ListChangeListener {

    void onItemInserted(int position);

    void onRangeChanged(int start, int itemCount, int payloadStart, int payloadCount);

    void onRangeRemoved(int start, int itemCount);
}
