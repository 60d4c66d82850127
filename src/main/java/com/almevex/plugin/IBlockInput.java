/*
 * Carries Blocco's input-plugin calls between processes over Android Binder. A plugin service
 * extends Stub and implements getResult, registerCallback and unregisterCallback; Blocco reaches
 * it through asInterface, which gives the local object or a Proxy. Every Proxy method writes the
 * interface token and its arguments into a Parcel, calls transact synchronously and rethrows any
 * exception the service reported. onTransact on the Stub side reads the same values back in the
 * same order and dispatches to the implementation. getResult is void, so the input value comes
 * back only through a callback registered earlier.
 */
package com.almevex.plugin;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface that an input plugin's service returns (BloccoInputManager.serviceInput). Blocco
 * asks the plugin with getResult() and receives the answer through a registered
 * IBlockInputCallback.
 */
public interface IBlockInput extends IInterface
{
    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends Binder implements IBlockInput
    {
        /**
         * Must equal the token the calling side writes, or enforceInterface rejects the request
         * with SecurityException.
         */
        private static final String DESCRIPTOR = "com.almevex.plugin.IBlockInput";
        /** Construct the stub at attach it to the interface. */
        public Stub()
        {
            // Lets queryLocalInterface find this object, so in-process callers bypass the Proxy.
            this.attachInterface(this, DESCRIPTOR);
        }
        /**
         * Cast an IBinder object into an IBlockInput interface,
         * generating a proxy if needed.
         */
        public static IBlockInput asInterface(IBinder obj)
        {
            if ((obj==null)) {
                return null;
            }
            // A local object is returned as it is; any other binder is wrapped in a Proxy.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin!=null)&&(iin instanceof IBlockInput))) {
                return ((IBlockInput)iin);
            }
            return new IBlockInput.Stub.Proxy(obj);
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
                case TRANSACTION_getResult:
                {
                    // Checks the interface token before reading any argument.
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    _arg0 = data.readString();
                    String _arg1;
                    _arg1 = data.readString();
                    String _arg2;
                    // eventResult is read last, matching the Proxy's write order; a null string
                    // written by the caller is read back as null.
                    _arg2 = data.readString();
                    this.getResult(_arg0, _arg1, _arg2);
                    // Writes the success marker that the Proxy's readException expects at the
                    // start of the reply.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_registerCallback:
                {
                    data.enforceInterface(DESCRIPTOR);
                    IBlockInputCallback _arg0;
                    // Rebuilds the callback from the received binder through its Stub.asInterface;
                    // a null binder gives a null callback.
                    _arg0 = IBlockInputCallback.Stub.asInterface(data.readStrongBinder());
                    this.registerCallback(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unregisterCallback:
                {
                    data.enforceInterface(DESCRIPTOR);
                    IBlockInputCallback _arg0;
                    _arg0 = IBlockInputCallback.Stub.asInterface(data.readStrongBinder());
                    this.unregisterCallback(_arg0);
                    reply.writeNoException();
                    return true;
                }
            }
            // Unknown codes go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }
        private static class Proxy implements IBlockInput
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
            @Override public void getResult(String processId, String command, String eventResult) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(processId);
                    _data.writeString(command);
                    _data.writeString(eventResult);
                    // Sent with flags 0, so this thread waits until the service's getResult has
                    // returned.
                    mRemote.transact(Stub.TRANSACTION_getResult, _data, _reply, 0);
                    // Rethrows here an exception that the service put into the reply.
                    _reply.readException();
                }
                finally {
                    // Both Parcels go back to the pool in finally, whether or not the transaction
                    // threw.
                    _reply.recycle();
                    _data.recycle();
                }
            }
            @Override public void registerCallback(IBlockInputCallback cb) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Only the callback's binder crosses the process boundary; a null callback is
                    // sent as a null binder.
                    _data.writeStrongBinder((((cb!=null))?(cb.asBinder()):(null)));
                    mRemote.transact(Stub.TRANSACTION_registerCallback, _data, _reply, 0);
                    _reply.readException();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
            @Override public void unregisterCallback(IBlockInputCallback cb) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder((((cb!=null))?(cb.asBinder()):(null)));
                    mRemote.transact(Stub.TRANSACTION_unregisterCallback, _data, _reply, 0);
                    _reply.readException();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
        /**
         * The three codes follow the method order after FIRST_CALL_TRANSACTION and must match on
         * both sides.
         */
        static final int TRANSACTION_getResult = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_registerCallback = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_unregisterCallback = (IBinder.FIRST_CALL_TRANSACTION + 2);
    }
    public void getResult(String processId, String command, String eventResult) throws RemoteException;
    public void registerCallback(IBlockInputCallback cb) throws RemoteException;
    public void unregisterCallback(IBlockInputCallback cb) throws RemoteException;
}
