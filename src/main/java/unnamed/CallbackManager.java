/*
 * Holds one Callback2 listener and an on/off flag behind a lazily created shared instance; the
 * flag and the callback are set independently, so a callback can be present while the manager is
 * disabled.
 */
package unnamed;

public class CallbackManager {
	public interface Callback2 {
		void onResult(int result, String extraSum, String logString);

		void onUpdate();

		void onProgress(int percent);
	}

	private boolean enabled = false;
	private Callback2 callback;
	private static CallbackManager instance;

	public void setCallback(Callback2 callback) {
		this.callback = callback;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public Callback2 getCallback() {
		return callback;
	}

	public static CallbackManager getInstance() {
		if (instance == null) {
			instance = new CallbackManager();
		}

		return instance;
	}

	public void enable() {
		this.enabled = true;
	}

	public void disable() {
		this.enabled = false;
	}
}
