/*
 * Defines a Binder interface with one call, getInput, that sends a process ID string and an XML
 * string to another process. asInterface uses the local object when one exists in this process,
 * and otherwise wraps the binder in Proxy. Proxy writes the interface token and then the two
 * strings in order, and waits for the reply. Stub.onTransact checks the token, reads the strings
 * in that same order and passes them to the implementation. Swapping the write or read order would
 * hand each value to the wrong parameter.
 */
package com.almevex.plugin;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IBloccoInput extends IInterface
{
    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends Binder implements IBloccoInput
    {
        /**
         * This token goes at the front of every call parcel, and the receiving side checks it
         * before reading any argument.
         */
        private static final String DESCRIPTOR = "com.almevex.plugin.IBloccoInput";
        /** Construct the stub at attach it to the interface. */
        public Stub()
        {
            this.attachInterface(this, DESCRIPTOR);
        }
        /**
         * Cast an IBinder object into an IBloccoInput interface,
         * generating a proxy if needed.
         */
        public static IBloccoInput asInterface(IBinder obj)
        {
            if ((obj==null)) {
                return null;
            }
            // The instanceof check stops an unrelated local object that happens to use this
            // descriptor from being cast.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin!=null)&&(iin instanceof IBloccoInput))) {
                return ((IBloccoInput)iin);
            }
            return new IBloccoInput.Stub.Proxy(obj);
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
                    return true;
                }
                case TRANSACTION_getInput:
                {
                    // If the token is missing or different, this throws before any argument is
                    // read.
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    // The first string read becomes processId and the second becomes xml, in the
                    // order Proxy writes them.
                    _arg0 = data.readString();
                    String _arg1;
                    _arg1 = data.readString();
                    this.getInput(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
            }
            // Any code not handled above goes to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }
        private static class Proxy implements IBloccoInput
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
            @Override public void getInput(String processId, String xml) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(processId);
                    _data.writeString(xml);
                    // The call blocks until the other side finishes getInput, because the flags
                    // are 0.
                    mRemote.transact(Stub.TRANSACTION_getInput, _data, _reply, 0);
                    _reply.readException();
                }
                finally {
                    // The parcels are recycled in finally, so they go back to the pool even when a
                    // RemoteException is thrown.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
        /**
         * getInput is the only call, so it uses the first user transaction code.
         */
        static final int TRANSACTION_getInput = (IBinder.FIRST_CALL_TRANSACTION + 0);
    }
    public void getInput(String processId, String xml) throws RemoteException;
}
