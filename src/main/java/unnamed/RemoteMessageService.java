/*
 * Defines a one-method binder interface that carries a single text message across processes. A
 * service subclasses Stub and implements send, and onTransact unpacks each incoming call into it.
 * asInterface gives a caller in the same process the Stub object itself. A caller in another
 * process gets a Proxy, which writes the call into Parcels and transacts it.
 */
package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The binder interface of the remote message service: it takes one text message. Stub is the
 * service side; asInterface gives the caller either the local object or a proxy that sends the
 * call across the binder.
 */
public interface RemoteMessageService extends IInterface {

    void send(String message) throws RemoteException;

    abstract class Stub extends Binder implements RemoteMessageService {

        /**
         * Proxy writes this as the interface token and onTransact checks it with enforceInterface,
         * so both sides must use the identical string.
         */
        private static final String DESCRIPTOR = "unnamed.RemoteMessageService";
        /**
         * The code that identifies send; Proxy and onTransact must agree on it.
         */
        static final int TRANSACTION_send = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface in asInterface
            // finds it in the same process.
            attachInterface(this, DESCRIPTOR);
        }

        public static RemoteMessageService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof RemoteMessageService) {
                return (RemoteMessageService) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_send) {
                // Throws SecurityException when the parcel's token is not DESCRIPTOR.
                data.enforceInterface(DESCRIPTOR);
                send(data.readString());
                // Lets readException on the proxy side return normally.
                reply.writeNoException();
                return true;
            }
            // Answers the framework's standard query for this binder's descriptor.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements RemoteMessageService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void send(String message) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(message);
                    // Flags 0 makes a blocking two-way call, so reply is filled before
                    // readException reads it.
                    remote.transact(TRANSACTION_send, data, reply, 0);
                    // Rethrows on the caller's side an exception the service wrote into the reply.
                    reply.readException();
                } finally {
                    // Both pooled Parcels are returned here even when transact or readException
                    // throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
