/*
 * Binder IPC contract for five string-based calls, split into two sides. Stub is the service side:
 * it unpacks each incoming Parcel by transaction code, calls the implementation and writes the
 * reply. Proxy2 is the client side: it packs arguments, calls transact and unpacks the reply. Both
 * sides must share the descriptor token and the numeric codes, because a call is routed only by
 * code and checked only by token; callbacks cross as binders and are rewrapped with
 * RemoteServiceCallback.Stub.asInterface on the service side.
 */
package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IAlixPay extends IInterface {
    String getInfo() throws RemoteException;

    void registerCallback(RemoteServiceCallback callback) throws RemoteException;

    String pay(String orderInfo) throws RemoteException;

    void unregisterCallback(RemoteServiceCallback callback) throws RemoteException;

    String queryPayInfo(String info) throws RemoteException;

    public abstract static class Stub extends Binder implements IAlixPay {

        /**
         * The proxy writes this token first and the stub enforces it; a mismatch makes
         * enforceInterface throw SecurityException.
         */
        private static final String DESCRIPTOR = "com.alipay.android.app.IAlixPay";

        /**
         * Codes start at 1, the value of IBinder.FIRST_CALL_TRANSACTION; both ends must use the
         * same numbers, so renumbering breaks calls with a peer built from the old ones.
         */
        static final int TRANSACTION_pay = 1;
        static final int TRANSACTION_getInfo = 2;
        static final int TRANSACTION_registerCallback = 3;
        static final int TRANSACTION_unregisterCallback = 4;
        static final int TRANSACTION_queryPayInfo = 5;

        /**
         * Registers this object as the local implementation for DESCRIPTOR, which lets asInterface
         * hand it back directly within the same process.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null gives null; a same-process binder whose local interface is an IAlixPay is returned
         * as is, and any other binder is wrapped in Proxy2 so calls go through transact.
         */
        public static IAlixPay asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            } else {
                IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
                return iin != null && iin instanceof IAlixPay ? (IAlixPay) iin : new Proxy2(binder);
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String result;
            switch (code) {
                // Answers the framework's descriptor query; no token is enforced for this code.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_pay:
                    // Each call case checks the caller's token, reads arguments in the order the
                    // proxy wrote them, and writes the no-exception header before any result,
                    // which is what readException on the proxy side expects.
                    data.enforceInterface(DESCRIPTOR);
                    result = this.pay(data.readString());
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                case TRANSACTION_getInfo:
                    data.enforceInterface(DESCRIPTOR);
                    result = this.getInfo();
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                case TRANSACTION_registerCallback:
                    data.enforceInterface(DESCRIPTOR);
                    // The callback arrives as a strong binder and is turned back into a
                    // RemoteServiceCallback before the implementation sees it.
                    this.registerCallback(RemoteServiceCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_unregisterCallback:
                    data.enforceInterface(DESCRIPTOR);
                    this.unregisterCallback(RemoteServiceCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_queryPayInfo:
                    data.enforceInterface(DESCRIPTOR);
                    result = this.queryPayInfo(data.readString());
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                default:
                    // Unknown codes go to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static final class Proxy2 implements IAlixPay {
            /**
             * Target of every transaction; asBinder returns it as well.
             */
            private IBinder remote;

            Proxy2(IBinder remote) {
                this.remote = remote;
            }

            private static String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public final String getInfo() throws RemoteException {
                // Parcels come from the shared pool and are returned in finally, even when
                // transact or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                String result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 means a blocking call: the thread waits until the service has filled
                    // the reply.
                    this.remote.transact(TRANSACTION_getInfo, _data, _reply, 0);
                    // Rethrows an exception the service wrote into the reply before the result is
                    // read.
                    _reply.readException();
                    result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return result;
            }

            @Override
            public final void registerCallback(RemoteServiceCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null callback is sent as a null binder instead of failing on asBinder.
                    IBinder callbackBinder = null;
                    if (callback != null) {
                        callbackBinder = callback.asBinder();
                    }

                    _data.writeStrongBinder(callbackBinder);
                    this.remote.transact(TRANSACTION_registerCallback, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public final IBinder asBinder() {
                // Returns the remote binder rather than the proxy, so two proxies for one service
                // expose the same binder.
                return this.remote;
            }

            @Override
            public final String pay(String orderInfo) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                String result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Writes exactly what the stub reads for this code, the token and then one
                    // string; the reply carries one string back.
                    _data.writeString(orderInfo);
                    this.remote.transact(TRANSACTION_pay, _data, _reply, 0);
                    _reply.readException();
                    result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return result;
            }

            @Override
            public final void unregisterCallback(RemoteServiceCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Same null handling as registerCallback.
                    IBinder callbackBinder = null;
                    if (callback != null) {
                        callbackBinder = callback.asBinder();
                    }

                    _data.writeStrongBinder(callbackBinder);
                    this.remote.transact(TRANSACTION_unregisterCallback, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            @Override
            public final String queryPayInfo(String info) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                String result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(info);
                    this.remote.transact(TRANSACTION_queryPayInfo, _data, _reply, 0);
                    _reply.readException();
                    result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return result;
            }
        }
    }
}
