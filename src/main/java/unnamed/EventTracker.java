/*
 * Encrypts one value with CryptoUtils2 and saves it through SharedStore as a single-entry map
 * under the given event key. The method is static and synchronized, so concurrent calls run one at
 * a time.
 */
package unnamed;

import android.text.TextUtils;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public final class EventTracker {

	/**
	 * 事件记录，data加密后以cyptoKey为键保存到eventKey下
	 */
	public synchronized static void trackEvent(Context context, String eventKey, String cyptoKey, String data) {
		// If the event key or the crypto key is empty, or the context is null, nothing is saved;
		// any Throwable thrown by encryption or saving is caught and ignored.
		if (!TextUtils.isEmpty(eventKey) && !TextUtils.isEmpty(cyptoKey) && context != null) {
			try {
				data = CryptoUtils2.encrypt(CryptoUtils2.getKey(), data);
				Map<String, String> eventQueue = new HashMap<String, String>();
				eventQueue.put(cyptoKey, data);
				SharedStore.save(context, eventKey, eventQueue);
			} catch (Throwable e) {

			}
		}
	}
}
