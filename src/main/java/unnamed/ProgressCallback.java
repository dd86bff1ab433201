package unnamed;

/**
 * Receives a progress maximum with a listener that gets step counts and progress.
 */
public interface ProgressCallback {

	interface StepListener {

		void onStep(int steps, @NonNull ProgressTracker.Progress progress);
	}

	void onProgress(int max, @NonNull StepListener listener);
}
