/*
 * Carries TPONService calls between processes over Android Binder. A plugin's setting screen
 * registers an ITPONServiceCallback together with a button id, then calls getInput with the output
 * format type, plugin type and that button id; getInput returns nothing, so any answer must arrive
 * through the registered callback. The service implements Stub, whose onTransact reads the values
 * back in the order Proxy wrote them and dispatches to its methods. asInterface picks the service
 * object itself when it lives in the caller's process and a Proxy otherwise.
 */
package com.welvaza.tpon;

/**
 * Binder interface of TPONService: plugin setting screens register a callback for a button id and
 * ask for the inputs and processes an output format can use. Stub receives the calls and Proxy
 * sends them across processes.
 */
public interface ITPONService extends android.os.IInterface {
    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends android.os.Binder implements
            com.welvaza.tpon.ITPONService {
        /**
         * Token written by every Proxy call and verified by enforceInterface; a mismatch rejects
         * the request.
         */
        private static final java.lang.String DESCRIPTOR = "com.welvaza.tpon.ITPONService";

        /** Construct the stub at attach it to the interface. */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.welvaza.tpon.ITPONService interface, generating a
         * proxy if needed.
         */
        public static com.welvaza.tpon.ITPONService asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // Returns the service object itself when it was attached in this process under
            // DESCRIPTOR.
            android.os.IInterface iin = (android.os.IInterface) obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof com.welvaza.tpon.ITPONService))) {
                return ((com.welvaza.tpon.ITPONService) iin);
            }
            return new com.welvaza.tpon.ITPONService.Stub.Proxy(obj);
        }

        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply,
                int flags) throws android.os.RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_getInput: {
                    // Checks the interface token before any argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    // The three ints arrive as outputFormatType, pluginType and buttonId, the
                    // order the Proxy writes them.
                    _arg0 = data.readInt();
                    int _arg1;
                    _arg1 = data.readInt();
                    int _arg2;
                    _arg2 = data.readInt();
                    this.getInput(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_registerCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    com.welvaza.tpon.ITPONServiceCallback _arg0;
                    // A null binder from a caller that passed no callback becomes a null callback
                    // here.
                    _arg0 = com.welvaza.tpon.ITPONServiceCallback.Stub.asInterface(data
                            .readStrongBinder());
                    int _arg1;
                    // The button id follows the callback's binder, matching the Proxy's write
                    // order.
                    _arg1 = data.readInt();
                    this.registerCallback(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unregisterCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    com.welvaza.tpon.ITPONServiceCallback _arg0;
                    _arg0 = com.welvaza.tpon.ITPONServiceCallback.Stub.asInterface(data
                            .readStrongBinder());
                    // unregisterCallback carries no button id, so the service can only identify
                    // the registration by the callback.
                    this.unregisterCallback(_arg0);
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes outside this interface fall back to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements com.welvaza.tpon.ITPONService {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            public android.os.IBinder asBinder() {
                return mRemote;
            }

            public java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            public void getInput(int outputFormatType, int pluginType, int buttonId)
                    throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(outputFormatType);
                    _data.writeInt(pluginType);
                    _data.writeInt(buttonId);
                    // Flags 0 make the call synchronous: this thread waits until the service's
                    // getInput has returned.
                    mRemote.transact(Stub.TRANSACTION_getInput, _data, _reply, 0);
                    // Rethrows here any exception the service reported in the reply.
                    _reply.readException();
                } finally {
                    // Both Parcels return to the pool in finally, even when transact or
                    // readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void registerCallback(com.welvaza.tpon.ITPONServiceCallback cb, int buttonId)
                    throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The callback's binder is sent, and a null callback is sent as a null binder;
                    // the button id must come after it.
                    _data.writeStrongBinder((((cb != null)) ? (cb.asBinder()) : (null)));
                    _data.writeInt(buttonId);
                    mRemote.transact(Stub.TRANSACTION_registerCallback, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void unregisterCallback(com.welvaza.tpon.ITPONServiceCallback cb)
                    throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder((((cb != null)) ? (cb.asBinder()) : (null)));
                    mRemote.transact(Stub.TRANSACTION_unregisterCallback, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * Each code is the method's position after FIRST_CALL_TRANSACTION; reordering them breaks
         * any side not built from the same list.
         */
        static final int TRANSACTION_getInput = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_registerCallback = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_unregisterCallback = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
    }

    public void getInput(int outputFormatType, int pluginType, int buttonId)
            throws android.os.RemoteException;

    public void registerCallback(com.welvaza.tpon.ITPONServiceCallback cb, int buttonId)
            throws android.os.RemoteException;

    public void unregisterCallback(com.welvaza.tpon.ITPONServiceCallback cb)
            throws android.os.RemoteException;
}
