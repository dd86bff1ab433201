/*
 * Binder interface for a single call, dispatchVoiceEvent, with the usual split into a service-side
 * Stub and a client-side proxy. asInterface returns the local object when the binder lives in the
 * same process, and otherwise wraps it in Proxy2. Proxy2 writes the interface token and six
 * arguments into a Parcel and waits for the reply. Stub.onTransact checks the token, reads the
 * arguments in the same order (int, long, boolean as int, float, double, string) and calls the
 * implementation. Any change to the argument list must be made on both sides in the same order.
 * DefaultImpl is a no-op with a null binder.
 */
package com.welbefen.kit.internal.docview;

import android.os.IInterface;
import android.os.RemoteException;

public interface DocViewServiceControl extends IInterface {
    java.lang.String DESCRIPTOR = "com.welbefen.kit.internal.docview.IDocViewServiceControl";

    /** Default implementation for IDocViewServiceControl. */
    public static class DefaultImpl implements DocViewServiceControl {
        @Override
        public void dispatchVoiceEvent(int state_value, long currentPosition, boolean scrolling, float VideoCurrentPositionPer, double speed, String dragType) throws RemoteException {
        }

        @Override
        public android.os.IBinder asBinder() {
            return null;
        }
    }

    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends android.os.Binder implements DocViewServiceControl {

        /** Construct the stub at attach it to the interface. */
        public Stub() {
            // Attaching the interface lets queryLocalInterface return this object in-process, so
            // asInterface skips the proxy.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.welbefen.kit.internal.docview.IDocViewServiceControl interface,
         * generating a proxy if needed.
         */
        public static DocViewServiceControl asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // A null result means the binder belongs to another process, and calls then go through
            // Proxy2.
            final android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof DocViewServiceControl))) {
                return ((DocViewServiceControl) iin);
            }
            return new Proxy2(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            final String descriptor = DESCRIPTOR;
            // The token check applies only to user call codes, matching the token Proxy2 writes
            // with writeInterfaceToken.
            if (code >= android.os.IBinder.FIRST_CALL_TRANSACTION && code <= android.os.IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(descriptor);
            }
            switch (code) {
                case android.os.IBinder.INTERFACE_TRANSACTION: {
                    reply.writeString(descriptor);
                    return true;
                }
                case TRANSACTION_DISPATCH_VOICE_EVENT: {
                    int _arg0;
                    _arg0 = data.readInt();
                    long _arg1;
                    _arg1 = data.readLong();
                    boolean _arg2;
                    // The boolean travels as an int: any nonzero value reads as true, matching the
                    // 1 or 0 the proxy writes.
                    _arg2 = (0 != data.readInt());
                    float _arg3;
                    _arg3 = data.readFloat();
                    double _arg4;
                    _arg4 = data.readDouble();
                    java.lang.String _arg5;
                    _arg5 = data.readString();
                    dispatchVoiceEvent(_arg0, _arg1, _arg2, _arg3, _arg4, _arg5);
                    // Writing no exception lets the proxy's readException return normally.
                    reply.writeNoException();
                    return true;
                }
                default: {
                    // Unknown codes fall through to Binder, which handles system transactions.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy2 implements DocViewServiceControl {
            private android.os.IBinder mRemote;

            Proxy2(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            public java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void dispatchVoiceEvent(int state_value, long currentPosition, boolean scrolling, float VideoCurrentPositionPer, double speed, java.lang.String dragType) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(state_value);
                    _data.writeLong(currentPosition);
                    _data.writeInt(((scrolling) ? (1) : (0)));
                    _data.writeFloat(VideoCurrentPositionPer);
                    _data.writeDouble(speed);
                    _data.writeString(dragType);
                    // Flags of 0 make this a blocking call; readException then rethrows any
                    // exception reported by the remote side.
                    mRemote.transact(Stub.TRANSACTION_DISPATCH_VOICE_EVENT, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    // Both parcels came from obtain(), so they are recycled in finally even when
                    // transact throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

        }

        /**
         * The first and only call code; the proxy and onTransact must use the same value.
         */
        static final int TRANSACTION_DISPATCH_VOICE_EVENT = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    }

    public void dispatchVoiceEvent(int state_value, long currentPosition, boolean scrolling, float VideoCurrentPositionPer, double speed, java.lang.String dragType) throws android.os.RemoteException;
}
