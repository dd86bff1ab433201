/*
 * Opens sockets through one shared manager. A SocksSocket connects by itself. Any other socket is
 * handed by reflection to MXVPNKit.connect on a fresh MXVPNKit instance. Every failure surfaces as
 * an IOException.
 */
package unnamed;

import android.content.Context;

import com.dalletia.proxy.sockslib.client.SocksSocket;
import com.welbefen.kit.utils.logutils.MXLog;
import com.welbefen.mxsocks.manager.MXVPNKit;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.Socket;

public class SocketManager {
    private static SocketManager instance;
    /**
     * Always the application context, so the singleton does not hold on to an Activity.
     */
    protected Context context;

    protected SocketManager(Context context) {
        this.context = context;
    }

    /**
     * The first call creates the instance. Later calls return it and ignore their context. The
     * check is not synchronized.
     */
    public static SocketManager getInstance(Context context) {
        Context applicationContext = context.getApplicationContext();
        if (instance == null) {
            instance = new SocketManager(applicationContext);
        }
        return instance;
    }

    /**
     * Synchronized, so connects through this instance run one at a time.
     */
    public synchronized void connect(Socket socket, String host, int port) throws IOException {
        try {
            if (socket instanceof SocksSocket) {
                ((SocksSocket) socket).connect(host, port);
            } else {
                MXLog.log("mxmail_debug", "[ImapStore]SocketManager[connect] ");
                // The port is boxed because the reflected signature takes Integer, not int.
                // Failures are logged and thrown to the caller as an IOException.
                Method declaredMethod = MXVPNKit.class.getMethod("connect", Socket.class, String.class, Integer.class);
                // Class.newInstance needs an accessible no-argument constructor; otherwise the
                // exception falls into the catch below.
                MXVPNKit newInstance = MXVPNKit.class.newInstance();
                if (declaredMethod != null) {
                    declaredMethod.invoke(newInstance, socket, host, Integer.valueOf(port));
                }
            }
        } catch (Exception e) {
            MXLog.log("mxmail_debug", "[ImapStore]SocketManager[connect] error");
            MXLog.log("mxmail", getClass().getName() + " connect socket error {} ", e);
            // Unwrapping InvocationTargetException lets an IOException thrown inside
            // MXVPNKit.connect reach the caller unchanged. Any other cause is wrapped in a new
            // IOException.
            Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
            throw cause instanceof IOException ? (IOException) cause : new IOException(cause);
        }
    }
}
