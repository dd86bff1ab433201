/*
 * Defines a Binder interface with one call, executeApi, which sends an Intent and two file
 * descriptors across processes and returns an Intent. Proxy2 writes the interface token and the
 * arguments into a Parcel and transacts. Stub.onTransact checks the token, reads the arguments in
 * the same order, runs the local executeApi, and writes an exception header followed by the
 * result. ParcelUtils puts a presence flag before each parcelable so that nulls can cross.
 */
package unnamed;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;
import android.os.RemoteException;

public interface OpenPgpService extends IInterface {

	abstract class Stub extends Binder implements OpenPgpService {

		/**
		 * Equals IBinder.FIRST_CALL_TRANSACTION, so this code falls in the range whose token
		 * onTransact enforces.
		 */
		static final int TRANSACTION_executeApi = 1;

		public Stub() {
			// Registering this object under the descriptor lets queryLocalInterface find it, so
			// callers in the same process get it directly instead of a proxy.
			attachInterface(this, OpenPgpService.DESCRIPTOR);
		}

		/**
		 * Cast an IBinder object into an org.openintents.openpgp.IOpenPgpService
		 * interface, generating a proxy if needed.
		 */
		public static OpenPgpService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}

			// A non-null result means the binder lives in this process. Otherwise calls go through
			// a Proxy2 that marshals them.
			IInterface iInterface = obj.queryLocalInterface(OpenPgpService.DESCRIPTOR);

			if (iInterface instanceof OpenPgpService) {
				return (OpenPgpService) iInterface;
			}

			return new OpenPgpService.Stub.Proxy2(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
				// Rejects a call whose interface token differs from the descriptor before any
				// argument is read.
				data.enforceInterface(DESCRIPTOR);
			}

			switch (code) {
				case INTERFACE_TRANSACTION: {
					reply.writeString(DESCRIPTOR);
					return true;
				}
				case TRANSACTION_executeApi: {
					// The read order must match the order in which Proxy2.executeApi writes:
					// Intent, input descriptor, then output descriptor.
					Intent _arg0 = (Intent) ParcelUtils.readParcelable(data, Intent.CREATOR);

					ParcelFileDescriptor _arg1 = (ParcelFileDescriptor) ParcelUtils.readParcelable(data, ParcelFileDescriptor.CREATOR);

					ParcelFileDescriptor _arg2 = (ParcelFileDescriptor) ParcelUtils.readParcelable(data, ParcelFileDescriptor.CREATOR);

					Intent _result = this.executeApi(_arg0, _arg1, _arg2);
					// Written before the result because the caller runs readException on the reply
					// first.
					reply.writeNoException();
					ParcelUtils.writeParcelable(reply, _result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
					return true;
				}
			}

			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy2 implements OpenPgpService {
			private IBinder remote;

			Proxy2(IBinder remote) {
				this.remote = remote;
			}

			public String getInterfaceDescriptor() {
				return OpenPgpService.DESCRIPTOR;
			}

			@Override
			public IBinder asBinder() {
				return remote;
			}

			@Override
			public Intent executeApi(Intent data, ParcelFileDescriptor input, ParcelFileDescriptor output)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				Intent _result;
				try {
					_data.writeInterfaceToken(OpenPgpService.DESCRIPTOR);
					ParcelUtils.writeParcelable(_data, data, 0);
					ParcelUtils.writeParcelable(_data, input, 0);
					ParcelUtils.writeParcelable(_data, output, 0);
					remote.transact(Stub.TRANSACTION_executeApi, _data, _reply, 0);
					// Rethrows any exception that the service side reported, before the result is
					// read.
					_reply.readException();
					_result = (Intent) ParcelUtils.readParcelable(_reply, Intent.CREATOR);

				} finally {
					// Recycling in finally returns both parcels to the pool even when transact or
					// readException throws.
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

		}

	}

	class DefaultImpl implements OpenPgpService {

		@Override
		public Intent executeApi(Intent data, ParcelFileDescriptor input, ParcelFileDescriptor output)
				throws RemoteException {
			return null;
		}

		@Override
		public IBinder asBinder() {
			return null;
		}
	}

	static class ParcelUtils {

		static Object readParcelable(Parcel in, Parcelable.Creator c) {

			return ParcelUtils.readParcelableValue(in, c);
		}

		static void writeParcelable(Parcel out, Parcelable p, int parcelableFlags) {
			ParcelUtils.writeParcelableValue(out, p, parcelableFlags);
		}

		// A leading int tells whether a value follows (1) or the value is null (0)
		private static <T extends Parcelable> void writeParcelableValue(Parcel out, T p, int parcelableFlags) {
			if (p != null) {
				out.writeInt(1);
				p.writeToParcel(out, parcelableFlags);
			} else {
				out.writeInt(0);
			}
		}

		/**
		 * Mirrors writeParcelableValue: a 0 flag yields null without calling the creator.
		 */
		private static <T> T readParcelableValue(Parcel in, Parcelable.Creator<T> creator) {
			if (in.readInt() != 0) {
				return creator.createFromParcel(in);
			}
			return null;
		}

	}

	public static final String DESCRIPTOR = "org.openintents.openpgp.IOpenPgpService";

	public Intent executeApi(Intent data, ParcelFileDescriptor input, ParcelFileDescriptor output)
			throws RemoteException;
}
