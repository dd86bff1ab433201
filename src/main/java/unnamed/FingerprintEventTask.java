/*
 * Dispatches one fingerprint event to the callback by its event id: 11 and 12 signal ready and
 * started, 13 reports a result with -1, 16 may finish, and 100000 reports error 7 and finishes.
 */
package unnamed;

import com.samsung.android.fingerprint.FingerprintEvent;

final class FingerprintEventTask implements Runnable {

	private final FingerprintEvent event;
	private final FingerprintHelper.FingerprintCallback callback;
	private FingerprintHelper.Callbacks callbacks;

	FingerprintEventTask(FingerprintHelper.Callbacks callbacks, FingerprintEvent event, FingerprintHelper.FingerprintCallback callback) {
		this.callbacks = callbacks;
		this.event = event;
		this.callback = callback;
	}

	@Override
	public final void run() {
		switch(event.eventId) {
			case 16:
				// The deferFinish flag makes onFinished come from only one of ids 13 and 16 for a
				// given flag value.
				if(FingerprintHelper.deferFinish) {
					callback.onFinished();
				}
				break;
			case 13:
				callbacks.helper.reportResult(callback, event, -1);
				if(!FingerprintHelper.deferFinish) {
					callback.onFinished();
				}
				break;
			case 100000:
				callback.onError(7);
				callback.onFinished();
				break;
			case 11:
				callback.onReady();
				break;
			case 12:
				callback.onStarted();
			default:
		}
	}
}
