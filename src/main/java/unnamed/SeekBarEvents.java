/*
 * Carries one progress change of a SeekBar: the view, the new progress value and whether the user
 * caused it. Instances come only from create, because the constructor is private.
 */
package unnamed;

import android.widget.SeekBar;

/**
 * The progress of a SeekBar changed, by the user or not.
 */
public final class SeekBarEvents extends SeekBarChangeEvent {

    private final int progress;
    /**
     * False when the progress was set from code rather than by a touch or key.
     */
    private final boolean fromUser;

    private SeekBarEvents(SeekBar view, int progress, boolean fromUser) {
        super(view);
        this.progress = progress;
        this.fromUser = fromUser;
    }

    public static SeekBarEvents create(SeekBar view, int progress, boolean fromUser) {
        return new SeekBarEvents(view, progress, fromUser);
    }

    public int progress() {
        return progress;
    }

    public boolean fromUser() {
        return fromUser;
    }
}
