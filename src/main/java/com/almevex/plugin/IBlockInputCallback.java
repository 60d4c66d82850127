/*
 * Defines a Binder interface with one call, getResultCallback, that carries a single result string
 * to another process. asInterface returns the local object when the binder lives in this process,
 * and otherwise wraps the binder in Proxy. Proxy writes the interface token and the string, and
 * waits for the reply. Stub.onTransact checks the token, reads the string and passes it to the
 * implementation. Nothing is sent back except the no-exception marker, so a caller learns only
 * whether the call failed.
 */
package com.almevex.plugin;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IBlockInputCallback extends IInterface
{
    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends Binder implements IBlockInputCallback
    {
        /**
         * Proxy sends this token and enforceInterface checks it, so both sides must use the same
         * string.
         */
        private static final String DESCRIPTOR = "com.almevex.plugin.IBlockInputCallback";
        /** Construct the stub at attach it to the interface. */
        public Stub()
        {
            this.attachInterface(this, DESCRIPTOR);
        }
        /**
         * Cast an IBinder object into an IBlockInputCallback interface,
         * generating a proxy if needed.
         */
        public static IBlockInputCallback asInterface(IBinder obj)
        {
            if ((obj==null)) {
                return null;
            }
            // A local implementation is returned as it is, so in-process calls skip marshalling.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin!=null)&&(iin instanceof IBlockInputCallback))) {
                return ((IBlockInputCallback)iin);
            }
            return new IBlockInputCallback.Stub.Proxy(obj);
        }
        @Override public IBinder asBinder()
        {
            return this;
        }
        @Override public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
        {
            switch (code)
            {
                case INTERFACE_TRANSACTION:
                {
                    reply.writeString(DESCRIPTOR);
                    // This gives the framework the interface name when it asks for it.
                    return true;
                }
                case TRANSACTION_getResultCallback:
                {
                    // A call whose token differs from DESCRIPTOR is rejected here.
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    _arg0 = data.readString();
                    // The string is handed over exactly as read, so a null sent by Proxy arrives
                    // as null.
                    this.getResultCallback(_arg0);
                    reply.writeNoException();
                    return true;
                }
            }
            // Any code not handled above falls back to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }
        private static class Proxy implements IBlockInputCallback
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
            /**
             * 結果を返すコールバック
             */
            @Override public void getResultCallback(String ret) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(ret);
                    // The caller's thread blocks here until the other side returns, because the
                    // flags are 0.
                    mRemote.transact(Stub.TRANSACTION_getResultCallback, _data, _reply, 0);
                    // This rethrows any exception that the remote side recorded in the reply.
                    _reply.readException();
                }
                finally {
                    // The parcels are recycled even when the call fails.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
        /**
         * This is the only call, so it uses the first user transaction code.
         */
        static final int TRANSACTION_getResultCallback = (IBinder.FIRST_CALL_TRANSACTION + 0);
    }
    /**
     * 結果を返すコールバック
     */
    public void getResultCallback(String ret) throws RemoteException;
}
