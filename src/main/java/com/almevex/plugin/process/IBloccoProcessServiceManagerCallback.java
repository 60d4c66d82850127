/*
 * Defines the binder interface a service uses to hand one result string back to its caller. Stub
 * receives transactions and dispatches code 1 to getResultCallback. asInterface returns the local
 * object when the binder lives in this process, and otherwise a Proxy that marshals the string
 * into a transaction.
 */
package com.almevex.plugin.process;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IBloccoProcessServiceManagerCallback extends IInterface {
	void getResultCallback(String result) throws RemoteException;

	public static abstract class Stub extends Binder implements IBloccoProcessServiceManagerCallback {
		static final int TRANSACTION_getResultCallback = 1;

		private static final String DESCRIPTOR = "com.almevex.plugin.process.IBloccoProcessServiceManagerCallback";

		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		public static IBloccoProcessServiceManagerCallback asInterface(final IBinder obj) {
			if (obj == null) {
				return null;
			}
			// queryLocalInterface finds an object only when the Stub constructor's attachInterface
			// ran in this process, so same-process calls skip parceling.
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if ((iin != null) && (iin instanceof IBloccoProcessServiceManagerCallback)) {
				return ((IBloccoProcessServiceManagerCallback) iin);
			}
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(final int code, final Parcel data, final Parcel reply, final int flags) throws RemoteException {
			switch (code) {
			// Replies with the descriptor so a caller can check which interface it holds.
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_getResultCallback: {
				// Checks the token Proxy wrote, then reads the string in the order Proxy wrote it.
				data.enforceInterface(DESCRIPTOR);
				final String _arg0 = data.readString();
				this.getResultCallback(_arg0);
				reply.writeNoException();
				return true;
			}
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements IBloccoProcessServiceManagerCallback {
			private IBinder mRemote;

			Proxy(final IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			@Override
			public void getResultCallback(final String result) throws RemoteException {
				final Parcel _data = Parcel.obtain();
				final Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(result);
					mRemote.transact(TRANSACTION_getResultCallback, _data, _reply, 0);
					// Rethrows here any exception the receiver wrote; finally recycles both
					// parcels even then.
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
		}
	}
}
