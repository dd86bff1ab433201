/*
 * Keeps one process-wide binding to a remote messaging service and forwards strings to it. bind
 * registers the inner connection through the application context and marks the connector bound,
 * and the connection callback later supplies the service proxy. sendMessage uses the proxy only
 * while both the flag and the proxy are set, and otherwise drops the message.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.welbefen.kit.utils.logutils.MXLog;

public class RemoteServiceConnector {

    private RemoteMessageService service = null;

    private boolean bound = false;

    private BoundConnection connection = new BoundConnection();

    private static RemoteServiceConnector instance;

    private RemoteServiceConnector() {

    }

    public static RemoteServiceConnector getInstance() {
        if (instance == null)
            instance = new RemoteServiceConnector();

        return instance;
    }

    public void unbind(Context context) {
        // bound becomes true once bindService succeeds, so unbinding before the connection
        // arrives still releases the binding.
        if (bound) {
            try {
                // Uses the application context because bind registered the connection there; an
                // IllegalArgumentException leaves both fields unchanged.
                context.getApplicationContext().unbindService(connection);
                bound = false;
                service = null;
            } catch (IllegalArgumentException e) {
                //Do nothing
            }
        }
    }

    public void bind(Context context, Intent intent) {
        if (context.getApplicationContext().bindService(intent, connection, Context.BIND_AUTO_CREATE))
            bound = true;
    }


    public void sendMessage(String message) {
        if (bound && service != null) {
            try {
                service.send(message);
            } catch (RemoteException e) {
                // A failed remote call is logged, and the message is not retried.
                MXLog.e("mx_app_warning", e);
            }
        }
    }

    private class BoundConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder iBinder) {
            service = RemoteMessageService.Stub.asInterface(iBinder);
            bound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // bound stays set, so unbind still releases the binding after the service goes away.
            service = null;
        }
    }
}
