/*
 * Binder interface for callbacks across processes. Stub is the receiving side: asInterface returns
 * the local object when the binder lives in this process and wraps it in Proxy otherwise. Proxy
 * marshals each call into a Parcel, and Stub.onTransact unmarshals it and calls the
 * implementation. Both sides must use the same descriptor string, transaction codes and argument
 * order.
 */
package unnamed;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract interface RemoteServiceCallback
  extends IInterface
{
  public abstract void onPayStatus(boolean bIsSuccess, String errorMsg)
    throws RemoteException;
  
  public abstract void onEvent(String type, String content, int returnCode, Bundle bundleExtend)
    throws RemoteException;
  
  public abstract boolean isRunning()
    throws RemoteException;
  
  public static abstract class Stub
    extends Binder
    implements RemoteServiceCallback
  {
    /**
     * Proxy writes this as the interface token and onTransact checks it with enforceInterface,
     * which throws on a mismatch.
     */
    private static final String DESCRIPTOR = "com.alipay.android.app.IRemoteServiceCallback";
    /**
     * Stub and Proxy share these codes; changing one side alone routes calls to the wrong method.
     */
    static final int TRANSACTION_onEvent = 1;
    static final int TRANSACTION_onPayStatus = 2;
    static final int TRANSACTION_isRunning = 3;
    
    public Stub()
    {
      // Registers this object under the descriptor so that queryLocalInterface in asInterface
      // finds it within the same process.
      attachInterface(this, "com.alipay.android.app.IRemoteServiceCallback");
    }
    
    public static RemoteServiceCallback asInterface(IBinder binder) {
      if (binder == null) {
        return null;
      }
      android.os.IInterface iin = binder.
        queryLocalInterface("com.alipay.android.app.IRemoteServiceCallback");
      if ((iin != null) && ((iin instanceof RemoteServiceCallback))) {
        return (RemoteServiceCallback)iin;
      }
      return new Proxy(binder);
    }
    
    public IBinder asBinder()
    {
      return this;
    }
    
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException
    {
      switch (code) {
      // Answers interface descriptor queries with the same descriptor string.
      case IBinder.INTERFACE_TRANSACTION: 
        reply.writeString("com.alipay.android.app.IRemoteServiceCallback");
        return true;
      case TRANSACTION_onEvent: {
        data.enforceInterface("com.alipay.android.app.IRemoteServiceCallback");
        String _arg0 = data.readString();
        String _arg1 = data.readString();
        int _arg2 = data.readInt();
        
        Bundle _arg3;
        
        // A leading int flags the optional Bundle: 0 means null, and anything else means a Bundle
        // follows, matching the 1 or 0 that Proxy.onEvent writes.
        if (data.readInt() != 0) {
          _arg3 = Bundle.CREATOR.createFromParcel(data);
        } else {
          _arg3 = null;
        }
        onEvent(_arg0, _arg1, _arg2, _arg3);
        reply.writeNoException();
        return true;
      }
      case TRANSACTION_onPayStatus: {
        data.enforceInterface("com.alipay.android.app.IRemoteServiceCallback");
        // Booleans travel as ints, and any nonzero value is true.
        boolean _arg0 = data.readInt() != 0;
        String _arg1 = data.readString();
        onPayStatus(_arg0, _arg1);
        reply.writeNoException();
        return true;
      }
      case TRANSACTION_isRunning: 
        data.enforceInterface("com.alipay.android.app.IRemoteServiceCallback");
        boolean _result = isRunning();
        // The reply carries the no-exception marker first and then the result, and Proxy.isRunning
        // reads them in that order.
        reply.writeNoException();
        reply.writeInt(_result ? 1 : 0);
        return true;
      }
      // Unknown codes fall back to Binder's default handling.
      return super.onTransact(code, data, reply, flags);
    }
    
    private static final class Proxy implements RemoteServiceCallback {
      private IBinder remote;
      
      Proxy(IBinder remote) {
        this.remote = remote;
      }
      
      private static final String getInterfaceDescriptor()
      {
        return "com.alipay.android.app.IRemoteServiceCallback";
      }
      
      public final IBinder asBinder() {
        return this.remote;
      }
      


      public final void onPayStatus(boolean bIsSuccess, String errorMsg)
        throws RemoteException
      {
        // Both parcels come from the pool and are recycled in finally, even when transact throws.
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken("com.alipay.android.app.IRemoteServiceCallback");
          _data.writeInt(bIsSuccess ? 1 : 0);
          _data.writeString(errorMsg);
          // Flags 0 makes a synchronous call that waits for the reply; readException rethrows any
          // exception the remote side wrote.
          this.remote.transact(Stub.TRANSACTION_onPayStatus, _data, _reply, 0);
          _reply.readException();
        } finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      



      public final void onEvent(String type, String content, int returnCode, Bundle bundleExtend)
        throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken("com.alipay.android.app.IRemoteServiceCallback");
          _data.writeString(type);
          _data.writeString(content);
          _data.writeInt(returnCode);
          if (bundleExtend != null) {
            _data.writeInt(1);
            bundleExtend.writeToParcel(_data, 0);
          } else {
            _data.writeInt(0);
          }
          this.remote.transact(Stub.TRANSACTION_onEvent, _data, _reply, 0);
          _reply.readException();
        } finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      



      public final boolean isRunning()
        throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken("com.alipay.android.app.IRemoteServiceCallback");
          this.remote.transact(Stub.TRANSACTION_isRunning, _data, _reply, 0);
          _reply.readException();
          int _result = _reply.readInt();
          return _result != 0;
        } finally {
          _reply.recycle();
          _data.recycle();
        }
      }
    }
  }
}
