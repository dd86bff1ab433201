/*
 * Guesses whether the soft keyboard is open by comparing the root view height with the window's
 * visible display frame, and notifies up to three listeners when that guess changes. checkKeyboard
 * needs repeated calls with the same window: it caches the content view on first success and keeps
 * the last state, so listeners fire only on transitions. The static isKeyboardOpen variants run
 * the same test once and keep no state.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.Window;

public class KeyboardStateDetector implements KeyboardChecker {

	private static final String TAG = "xo";


	private final Rect visibleFrame = new Rect();

	private View contentRoot;

	private boolean keyboardOpen = false;

	private KeyboardVisibilityListener visibilityListener;

	private KeyboardHeightListener heightListener;

	private VisibleFrameListener frameListener;

	private int lastBottom;


	
	@Override
	public void checkKeyboard (final Window window) {
		if(window == null) {
			return;
		}
		// The content view is looked up only once, and later calls reuse it even if a different
		// window is passed.
		if (contentRoot == null) contentRoot = window.findViewById(android.R.id.content);
		if (contentRoot == null) return;

		contentRoot.getWindowVisibleDisplayFrame(visibleFrame);
		final int heightDiff = contentRoot.getRootView().getHeight() - visibleFrame.height();
		final int quarterHeight = contentRoot.getRootView().getHeight() / 4;
		// Example: a root height of 2000 and a visible frame height of 1200 give a difference of
		// 800. That is above the quarter threshold of 500, so the keyboard counts as open.
		final boolean isKeyboardOpen = heightDiff > quarterHeight;

		// If the state has not changed there are no callbacks. Because the state starts false, the
		// first call reports only if the keyboard is already open.
		if (isKeyboardOpen == keyboardOpen)
		{
			return;
		}

		keyboardOpen = isKeyboardOpen;


		if (visibilityListener != null) {
			visibilityListener.onKeyboardVisibilityChanged(keyboardOpen);
		}

		if (frameListener != null) {
			frameListener.onVisibleFrameChanged(visibleFrame);
		}

		if (heightListener != null) {
			// lastBottom starts at 0 and is updated only when a height listener is set, so the
			// first report carries the whole bottom coordinate rather than a keyboard height.
			int bottomChanged = Math.abs(visibleFrame.bottom - lastBottom);
			heightListener.onKeyboardHeightChanged(keyboardOpen, bottomChanged);
			lastBottom = visibleFrame.bottom;
		}
	}

	public void setVisibilityListener (final KeyboardVisibilityListener l) {
		this.visibilityListener = l;
	}

	public void setHeightListener(final KeyboardHeightListener l) {
		this.heightListener = l;
	}

	public void setFrameListener(final VisibleFrameListener l) {
		this.frameListener = l;
	}

	//---------------------------------------------------------------------------------------------
	// Public
	//---------------------------------------------------------------------------------------------

	public static boolean isKeyboardOpen(Activity activity) {
		if(activity != null) {
			return isKeyboardOpen(activity.getWindow());
		}
		return false;
	}

	public static boolean isKeyboardOpen(Window window) {
		final Rect visibleFrame = new Rect();
		View contentRoot = (window != null) ? window.findViewById(android.R.id.content) : null;

		if (contentRoot == null) {
			return false;
		}

		contentRoot.getWindowVisibleDisplayFrame(visibleFrame);
		final int heightDiff = contentRoot.getRootView().getHeight() - visibleFrame.height();
		final int quarterHeight = contentRoot.getRootView().getHeight() / 4;
		final boolean isKeyboardOpen = heightDiff > quarterHeight;

		return isKeyboardOpen;
	}


	//---------------------------------------------------------------------------------------------
	// Constructors
	//---------------------------------------------------------------------------------------------


	public KeyboardStateDetector () {

	}

	public KeyboardStateDetector (KeyboardVisibilityListener l) {
		this.visibilityListener = l;
	}

	public KeyboardStateDetector (KeyboardHeightListener l) {
		this.heightListener = l;
	}


	public interface KeyboardVisibilityListener {
		void onKeyboardVisibilityChanged(boolean open);
	}

	public interface KeyboardHeightListener {
		void onKeyboardHeightChanged(boolean open, int bottomChanged);
	}

	public interface VisibleFrameListener {
		void onVisibleFrameChanged(Rect visibleFrame);
	}

}
