/*
 * Marks the end of a touch on a SeekBar; it holds only the view and is made through create.
 */
package unnamed;

import android.widget.SeekBar;

/**
 * A touch on the SeekBar ended.
 */
public final class SeekBarStopEvents extends SeekBarChangeEvent {

    private SeekBarStopEvents(SeekBar view) {
        super(view);
    }

    public static SeekBarStopEvents create(SeekBar view) {
        return new SeekBarStopEvents(view);
    }
}
