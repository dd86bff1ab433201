package unnamed;

import android.view.Window;

/**
 * Watches a window for the soft keyboard opening and closing.
 */
public interface KeyboardChecker {

    void checkKeyboard(Window window);
}
