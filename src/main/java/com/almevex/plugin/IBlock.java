/*
 * Defines a Binder interface with one call, checkStatus, that sends a plugin name to another
 * process and returns a boolean. asInterface gives back the local object when the binder is in
 * this process, and otherwise wraps the binder in Proxy. Proxy writes the token and the name,
 * makes a blocking transact and reads the result from the reply. Stub.onTransact checks the token,
 * calls the implementation, writes a no-exception marker and then writes the result as an int. The
 * reply must hold the marker before the result, because Proxy reads them in that order.
 */
package com.almevex.plugin;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IBlock extends IInterface
{
    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends Binder implements IBlock
    {
        /**
         * The receiving side checks this token before it reads the plugin name.
         */
        private static final String DESCRIPTOR = "com.almevex.plugin.IBlock";
        /** Construct the stub at attach it to the interface. */
        public Stub()
        {
            this.attachInterface(this, DESCRIPTOR);
        }
        /**
         * Cast an IBinder object into an IBlock interface,
         * generating a proxy if needed.
         */
        public static IBlock asInterface(IBinder obj)
        {
            if ((obj==null)) {
                return null;
            }
            // Inside one process this returns the stub object itself, so checkStatus runs directly
            // with no parcels.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin!=null)&&(iin instanceof IBlock))) {
                return ((IBlock)iin);
            }
            return new IBlock.Stub.Proxy(obj);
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
                case TRANSACTION_checkStatus:
                {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    _arg0 = data.readString();
                    // The implementation's answer is taken before any reply data is written, so an
                    // exception thrown here skips both writes below.
                    boolean _result = this.checkStatus(_arg0);
                    reply.writeNoException();
                    // The boolean is sent as 1 or 0, and Proxy decodes any non-zero value as true.
                    reply.writeInt(((_result)?(1):(0)));
                    return true;
                }
            }
            // Any code not handled above falls back to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }
        private static class Proxy implements IBlock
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
            @Override public boolean checkStatus(String pluginName) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(pluginName);
                    mRemote.transact(Stub.TRANSACTION_checkStatus, _data, _reply, 0);
                    // This must run before the result is read, so that a remote exception is
                    // rethrown in place of reading a value that was never written.
                    _reply.readException();
                    _result = (0!=_reply.readInt());
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
                // The result is returned only after the parcels are recycled, so it is copied out
                // of _reply first.
                return _result;
            }
        }
        /**
         * checkStatus is the only call, so it takes the first user transaction code.
         */
        static final int TRANSACTION_checkStatus = (IBinder.FIRST_CALL_TRANSACTION + 0);
    }
    public boolean checkStatus(String pluginName) throws RemoteException;
}
