/*
 * Keeps four mutable mail-list text sizes in sp, with defaults of 16, 12, 14 and 12, and applies a
 * chosen one to a TextView through setViewTextSize; the setters do no range checks, so any int is
 * stored.
 */
package unnamed;

import android.util.TypedValue;
import android.widget.TextView;

/**
 * Text sizes of the mail list, in sp. A size of 0 leaves the view's own size.
 */
public class FontSizes {

    private int senderSize = 16;
    private int dateSize = 12;
    private int previewSize = 14;
    private int threadCountSize = 12;

    public int getSenderSize() {
        return senderSize;
    }

    public void setSenderSize(int size) {
        senderSize = size;
    }

    public int getDateSize() {
        return dateSize;
    }

    public void setDateSize(int size) {
        dateSize = size;
    }

    public int getPreviewSize() {
        return previewSize;
    }

    public void setPreviewSize(int size) {
        previewSize = size;
    }

    public int getThreadCountSize() {
        return threadCountSize;
    }

    public void setThreadCountSize(int size) {
        threadCountSize = size;
    }

    public void setViewTextSize(TextView view, int size) {
        // Only positive sizes are applied, so 0 or a negative size leaves the view as it is; e.g.
        // setViewTextSize(view, getDateSize()) sets 12sp by default.
        if (size > 0) {
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        }
    }
}
