/*
 * Android Handler that passes location results to a listener on the handler's looper. A message
 * whose what is 1 has its obj cast to a location and given to the listener's e method.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.autonavi.amap.mapcore.Inner_3dMap_location;

public final class LocationResultHandler extends Handler {
  en6 listener;

  public LocationResultHandler(Looper looper, en6 listener) {
    super(looper);
    this.listener = listener;
  }

  public LocationResultHandler(en6 listener) {
    this.listener = listener;
  }

  @Override
  public final void handleMessage(Message message) {
    try {
      // Other message codes and a null listener are ignored. Any throwable, including a failed
      // cast of obj, goes to l2.b with fixed tags.
      if (message.what != 1) {
      } else if (this.listener != null) {
        en6 listener = this.listener;
        Inner_3dMap_location location = (Inner_3dMap_location) message.obj;
        listener.e(location);
      }
    } catch (Throwable throwable) {
      com.amap.api.col.n3.l2.b(throwable, "ClientResultHandler", "RESULT_LOCATION_FINISH");
    }
  }
}
