/*
 * Watches an activity's window for soft keyboard changes by attaching one global layout listener
 * to the decor view, which hands the window to a KeyboardStateDetector on each layout. The
 * builders set the detector's visibility listener, and build() creates the watcher and attaches it
 * at once. A detecting flag keeps attach and detach paired: startDetecting and resume attach,
 * while dismiss, release and dispose detach, and repeats of either are ignored.
 */
package unnamed;

import android.app.Activity;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Watches an activity's window for the soft keyboard opening and closing, through a
 * KeyboardStateDetector run on every layout pass. It watches from build() until dismissed.
 */
public class LoadingDialog {

    private final Activity activity;
    private final KeyboardStateDetector detector;
    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    /**
     * True while the listener is registered; it stops a second registration, which would run the
     * check twice per layout.
     */
    private boolean detecting;

    private LoadingDialog(Activity activity, KeyboardStateDetector detector) {
        this.activity = activity;
        this.detector = detector;
        // Created once so that the very same listener object is removed later; a new lambda per
        // call would not match the registered one.
        this.layoutListener = () -> detector.checkKeyboard(activity.getWindow());
    }

    private View decorView() {
        return activity.getWindow().getDecorView();
    }

    public void startDetecting() {
        if (!detecting) {
            decorView().getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
            detecting = true;
        }
    }

    public void resume() {
        startDetecting();
    }

    public void removeListener() {
        if (detecting) {
            decorView().getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            detecting = false;
        }
    }

    public void dismiss() {
        removeListener();
    }

    public void release() {
        removeListener();
    }

    public void dispose() {
        removeListener();
    }

    public static class KeyboardPopupBuilder {
        private final Activity activity;
        /**
         * The single detector handed to the watcher, so a listener set on the builder after
         * build() still reaches it.
         */
        private final KeyboardStateDetector detector = new KeyboardStateDetector();

        public KeyboardPopupBuilder(Activity activity) {
            this.activity = activity;
        }

        /** The plain detector: the keyboard counts as open above a quarter of the screen. */
        public KeyboardPopupBuilder withDefaults() {
            // Returns the builder unchanged; applyDefaults, configure and setup do the same.
            return this;
        }

        public KeyboardPopupBuilder applyDefaults() {
            return withDefaults();
        }

        public KeyboardPopupBuilder configure() {
            return withDefaults();
        }

        public KeyboardPopupBuilder setup() {
            return withDefaults();
        }

        public KeyboardPopupBuilder setKeyboardListener(KeyboardStateDetector.KeyboardVisibilityListener listener) {
            detector.setVisibilityListener(listener);
            return this;
        }

        public KeyboardPopupBuilder setKeyboardVisibilityListener(KeyboardStateDetector.KeyboardVisibilityListener listener) {
            return setKeyboardListener(listener);
        }

        public LoadingDialog build() {
            LoadingDialog watcher = new LoadingDialog(activity, detector);
            // Attached here, so the caller must later call dismiss, release or dispose to take the
            // listener off the decor view.
            watcher.startDetecting();
            return watcher;
        }

        public LoadingDialog create() {
            return build();
        }
    }

    public static class Builder extends KeyboardPopupBuilder {
        public Builder(Activity activity) {
            super(activity);
        }
    }
}
