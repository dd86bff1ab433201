package unnamed;

import android.widget.SeekBar;

/**
 * Something happened on a SeekBar: its progress changed, or a touch began or ended.
 */
public abstract class SeekBarChangeEvent {

    private final SeekBar view;

    SeekBarChangeEvent(SeekBar view) {
        this.view = view;
    }

    public SeekBar view() {
        return view;
    }
}
