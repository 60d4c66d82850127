/*
 * Defines a Binder interface with one call, getResultCallback, that passes a success flag and an
 * error message between processes. asInterface returns the local object when the binder lives in
 * this process, and otherwise wraps the binder in Proxy. Proxy writes the interface token, the
 * flag as an int and then the message, and makes a blocking transact. Stub.onTransact checks the
 * token, reads both values in the same order and calls the implementation. Both sides must agree
 * on DESCRIPTOR, the transaction code and the order of the fields.
 */
package com.almevex.plugin;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IBloccoEventCallback extends IInterface
{
    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends Binder implements IBloccoEventCallback
    {
        /**
         * Proxy writes this interface token and enforceInterface checks it, so a call with a
         * different token fails on the receiving side.
         */
        private static final String DESCRIPTOR = "com.almevex.plugin.IBloccoEventCallback";
        /** Construct the stub at attach it to the interface. */
        public Stub()
        {
            this.attachInterface(this, DESCRIPTOR);
        }
        /**
         * Cast an IBinder object into an IBloccoEventCallback interface,
         * generating a proxy if needed.
         */
        public static IBloccoEventCallback asInterface(IBinder obj)
        {
            if ((obj==null)) {
                return null;
            }
            // A non-null result means the object lives in this process, so calls go straight to it
            // with no marshalling.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin!=null)&&(iin instanceof IBloccoEventCallback))) {
                return ((IBloccoEventCallback)iin);
            }
            return new IBloccoEventCallback.Stub.Proxy(obj);
        }
        @Override public IBinder asBinder()
        {
            return this;
        }
        @Override public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
        {
            switch (code)
            {
                // This answers the framework's request for the interface name by sending
                // DESCRIPTOR.
                case INTERFACE_TRANSACTION:
                {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_getResultCallback:
                {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _arg0;
                    // The flag travels as an int, and any non-zero value reads as true, which
                    // matches the 1 or 0 that Proxy writes.
                    _arg0 = (0!=data.readInt());
                    String _arg1;
                    _arg1 = data.readString();
                    this.getResultCallback(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
            }
            // Any code not handled above falls back to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }
        private static class Proxy implements IBloccoEventCallback
        {
            private IBinder mRemote;
            Proxy(IBinder remote)
            {
                mRemote = remote;
            }
            @Override public IBinder asBinder()
            {
                return mRemote;
            }
            public String getInterfaceDescriptor()
            {
                return DESCRIPTOR;
            }
            @Override public void getResultCallback(boolean success, String errorMessage) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(((success)?(1):(0)));
                    _data.writeString(errorMessage);
                    // Flags set to 0 make this a blocking call that waits for the reply.
                    mRemote.transact(Stub.TRANSACTION_getResultCallback, _data, _reply, 0);
                    // If the remote side recorded an exception in the reply, this rethrows it
                    // here.
                    _reply.readException();
                }
                finally {
                    // Both parcels are returned to the pool even when transact or readException
                    // throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
        static final int TRANSACTION_getResultCallback = (IBinder.FIRST_CALL_TRANSACTION + 0);
    }
    public void getResultCallback(boolean success, String errorMessage) throws RemoteException;
}
