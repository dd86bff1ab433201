/*
 * Manages a binding to a remote OpenPgpService in another app, using that interface's class name
 * as the intent action and the provider's package as the target. bind starts the connection, the
 * connection callbacks later store the service and the bound flag, and unbind clears both.
 * getService stays null until the system delivers onServiceConnected.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

public class ServiceBinder {
    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            setService(OpenPgpService.Stub.asInterface(service));
            setBound(true);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            setService(null);
            setBound(false);
        }
    };

    private String packageName;
    private Context context;
    private OpenPgpService service;
    private boolean bound;

    public ServiceBinder(Context context, String providerPackageName) {
        // The application context keeps the binding from holding on to an activity.
        this.context = context.getApplicationContext();
        this.packageName = providerPackageName;
    }

    private void setService(OpenPgpService service) {
        this.service = service;
    }

    private void setBound(boolean bound) {
        this.bound = bound;
    }

    public boolean bind() {
        // No new bind is started while a service is held or flagged bound. The method returns true
        // unless bindService throws, even before the connection exists.
        if (service == null && !bound) {
            try {
                Intent serviceIntent = new Intent();
                serviceIntent.setAction(OpenPgpService.class.getName());
                serviceIntent.setPackage(packageName);
                context.bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE);
            } catch (Exception e) {
                return false;
            }
        }

        return true;
    }

    public void unbind() {
        // The state is cleared here because onServiceDisconnected is not called for an unbind the
        // client requests.
        context.unbindService(connection);
        setService(null);
        setBound(false);
    }

    public OpenPgpService getService() {
        return service;
    }

    public boolean isBound() {
        return bound;
    }
}
