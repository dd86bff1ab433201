/*
 * Marks the start of a touch on a SeekBar and holds only the view; instances come from create,
 * because the constructor is private.
 */
package unnamed;

import android.widget.SeekBar;

/**
 * A touch on the SeekBar began.
 */
public final class SeekBarStartEvents extends SeekBarChangeEvent {

    private SeekBarStartEvents(SeekBar view) {
        super(view);
    }

    public static SeekBarStartEvents create(SeekBar view) {
        return new SeekBarStartEvents(view);
    }
}
