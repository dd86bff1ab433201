/*
 * Registers broadcast receivers across Android versions and supplies two lazily started background
 * handlers. registerReceiver adds a null permission, and both flag-taking entry points run
 * onReceive on the shared "handle_receiver" thread. registerReceiverWithHandler uses the caller's
 * handler and always marks the receiver exported. Each handler is built once through
 * double-checked locking on a volatile field, each under its own lock.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;

public class ReceiverRegistrar {
    public static Intent registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter, int flag) {
        return registerReceiverWithPermission(context, receiver, filter, null, flag);
    }

    public static Intent registerReceiverWithPermission(Context context, BroadcastReceiver receiver, IntentFilter filter, String broadcastPermission, int flag) {
        return registerReceiverCompat(context, receiver, filter, broadcastPermission, getHandleReceiverHandler(), flag);
    }

    public static Intent registerReceiverWithHandler(Context context, BroadcastReceiver receiver, IntentFilter filter, String broadcastPermission, Handler handler) {
        return registerReceiverCompat(context,receiver,filter,broadcastPermission,handler,Context.RECEIVER_EXPORTED);
    }

    public static Intent registerReceiverCompat(Context context, BroadcastReceiver receiver, IntentFilter filter, String broadcastPermission, Handler handler,int flag) {
        // A missing context, receiver or filter yields null instead of registering.
        if (context == null || receiver == null || filter == null) {
            return null;
        }

        // The flags overload exists only from API 33 (TIRAMISU). Older devices use the
        // four-argument overload, and the flag is dropped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return context.registerReceiver(receiver, filter, broadcastPermission, handler, flag);
        } else {
            return context.registerReceiver(receiver, filter, broadcastPermission, handler);
        }
    }

    /**
     * Volatile so that a thread passing the unlocked null check sees a fully built handler.
     */
    private static volatile Handler handleReceiverHandler;

    public static Handler getTaskHandler() {
        if (receiverTaskHandler == null) {
            synchronized (LOCK) {
                if (receiverTaskHandler == null) {
                    HandlerThread thread = new HandlerThread("receiver_task");
                    thread.start();
                    receiverTaskHandler = new Handler(thread.getLooper());
                }
            }
        }
        return receiverTaskHandler;
    }

    private static volatile  Handler receiverTaskHandler;
    private static final Object LOCK = new Object();

    private static Handler getHandleReceiverHandler() {
        if (handleReceiverHandler == null) {
            synchronized (ReceiverRegistrar.class) {
                if (handleReceiverHandler == null) {
                    HandlerThread thread = new HandlerThread("handle_receiver");
                    thread.start();
                    handleReceiverHandler = new Handler(thread.getLooper());
                }
            }
        }
        return handleReceiverHandler;
    }
}
