/*
 * Defines a two-call binder contract for passing a message string to, and stopping, a web-socket
 * connection held by the receiving side. Stub receives calls: onTransact unpacks each numbered
 * call and dispatches it to the abstract methods. Proxy makes calls: it packs arguments into a
 * Parcel, sends them through the remote IBinder and unpacks the reply. Both sides must agree on
 * the call numbers and on the order of data: descriptor token first, then arguments, and an
 * exception header before any result.
 */
package com.welbefen.kit.plugin.android.dev.debug.wifi;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IWFDebugService extends IInterface {
    String DESCRIPTOR = "com.welbefen.kit.plugin.android.dev.debug.wifi.IWFDebugService";

    boolean sendMessage(String str) throws RemoteException;

    void stopWebSocket() throws RemoteException;

    public static abstract class Stub extends Binder implements IWFDebugService {
        /**
         * Proxy sends the literals 1 and 2, which must stay equal to these codes because
         * onTransact switches on the same values.
         */
        static final int TRANSACTION_sendMessage = 1;
        static final int TRANSACTION_stopWebSocket = 2;

        public Stub() {
            // Registering under DESCRIPTOR lets queryLocalInterface in the same process return
            // this object directly instead of a Proxy.
            attachInterface(this, DESCRIPTOR);
        }

        private static class Proxy implements IWFDebugService {
            private IBinder mRemote;

            Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }

            public boolean sendMessage(String str) throws RemoteException {
                boolean result = false;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(str);
                    this.mRemote.transact(1, data, reply, 0);
                    // Rethrows any exception the remote side recorded in the reply header, and
                    // must run before the result is read, matching the order Stub writes them.
                    reply.readException();
                    // The boolean travels as an int: Stub writes 1 for true and 0 for false, and
                    // any non-zero value is read as true.
                    if (reply.readInt() != 0) {
                        result = true;
                    }
                    return result;
                } finally {
                    // Both parcels come from a pool, so they are returned in finally even when
                    // transact or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            public void stopWebSocket() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    this.mRemote.transact(2, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        public static IWFDebugService asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface localInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            // A binder in this process answers with the Stub itself, so calls skip marshalling; a
            // remote binder yields null here and is wrapped in a Proxy.
            return (localInterface == null || !(localInterface instanceof IWFDebugService)) ? new Proxy(iBinder) : (IWFDebugService) localInterface;
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only codes in the binder user-call range carry the descriptor token, so the
            // descriptor query handled below skips the check.
            if (code >= 1 && code <= 16777215) {
                data.enforceInterface(DESCRIPTOR);
            }
            switch (code) {
                case 1:
                    boolean sendMessage = sendMessage(data.readString());
                    reply.writeNoException();
                    reply.writeInt(sendMessage ? 1 : 0);
                    return true;
                case 2:
                    stopWebSocket();
                    reply.writeNoException();
                    return true;
                case 1598968902:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }

    /**
     * Do-nothing fallback: sendMessage always reports false and asBinder returns null.
     */
    public static class Default implements IWFDebugService {
        public IBinder asBinder() {
            return null;
        }

        public boolean sendMessage(String str) throws RemoteException {
            return false;
        }

        public void stopWebSocket() throws RemoteException {
        }
    }
}
