/*
 * Declares a Binder callback with one method, getInputCallback, which carries nine string lists in
 * a single synchronous call. Stub.asInterface turns a binder into a usable object: the Stub itself
 * when it lives in the caller's process, or a Proxy that writes the lists into a Parcel and calls
 * transact. The receiving Stub's onTransact reads them back and calls getInputCallback on its
 * implementation. The Proxy's write order and onTransact's read order must therefore match list by
 * list.
 */
package com.welvaza.tpon;

public interface ITPONServiceCallback extends android.os.IInterface {
    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends android.os.Binder implements
            com.welvaza.tpon.ITPONServiceCallback {
        /**
         * Written first into every call's Parcel and checked by enforceInterface on receipt, so
         * both processes must use the same string. queryLocalInterface also matches on it.
         */
        private static final java.lang.String DESCRIPTOR = "com.welvaza.tpon.ITPONServiceCallback";

        /** Construct the stub at attach it to the interface. */
        public Stub() {
            // Registers this object under DESCRIPTOR, so asInterface can hand it back directly
            // within the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.welvaza.tpon.ITPONServiceCallback interface,
         * generating a proxy if needed.
         */
        public static com.welvaza.tpon.ITPONServiceCallback asInterface(android.os.IBinder obj) {
            // A null binder yields null, not a Proxy.
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = (android.os.IInterface) obj.queryLocalInterface(DESCRIPTOR);
            // Same-process case: calls go straight to the Stub with no parceling.
            if (((iin != null) && (iin instanceof com.welvaza.tpon.ITPONServiceCallback))) {
                return ((com.welvaza.tpon.ITPONServiceCallback) iin);
            }
            return new com.welvaza.tpon.ITPONServiceCallback.Stub.Proxy(obj);
        }

        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply,
                int flags) throws android.os.RemoteException {
            switch (code) {
                // Answers a descriptor query with DESCRIPTOR.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_getInputCallback: {
                    // Throws SecurityException if the incoming token is not DESCRIPTOR.
                    data.enforceInterface(DESCRIPTOR);
                    java.util.List<java.lang.String> _arg0;
                    // Lists are read in the exact order the Proxy wrote them. A list sent as null
                    // comes back as null.
                    _arg0 = data.createStringArrayList();
                    java.util.List<java.lang.String> _arg1;
                    _arg1 = data.createStringArrayList();
                    java.util.List<java.lang.String> _arg2;
                    _arg2 = data.createStringArrayList();
                    java.util.List<java.lang.String> _arg3;
                    _arg3 = data.createStringArrayList();
                    java.util.List<java.lang.String> _arg4;
                    _arg4 = data.createStringArrayList();
                    java.util.List<java.lang.String> _arg5;
                    _arg5 = data.createStringArrayList();
                    java.util.List<java.lang.String> _arg6;
                    _arg6 = data.createStringArrayList();
                    java.util.List<java.lang.String> _arg7;
                    _arg7 = data.createStringArrayList();
                    java.util.List<java.lang.String> _arg8;
                    _arg8 = data.createStringArrayList();
                    this.getInputCallback(_arg0, _arg1, _arg2, _arg3, _arg4, _arg5, _arg6, _arg7,
                            _arg8);
                    // The method returns nothing, so the reply holds only this marker, which the
                    // Proxy's readException consumes.
                    reply.writeNoException();
                    return true;
                }
            }
            // Unknown codes get Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements com.welvaza.tpon.ITPONServiceCallback {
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

            public void getInputCallback(java.util.List<java.lang.String> appType,
                    java.util.List<java.lang.String> pid, java.util.List<java.lang.String> name,
                    java.util.List<java.lang.String> type, java.util.List<java.lang.String> method,
                    java.util.List<java.lang.String> processId,
                    java.util.List<java.lang.String> invoke,
                    java.util.List<java.lang.String> pkgname,
                    java.util.List<java.lang.String> activity) throws android.os.RemoteException {
                // Both Parcels come from a pool and are recycled in finally, even if transact
                // throws.
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStringList(appType);
                    _data.writeStringList(pid);
                    _data.writeStringList(name);
                    _data.writeStringList(type);
                    _data.writeStringList(method);
                    _data.writeStringList(processId);
                    _data.writeStringList(invoke);
                    _data.writeStringList(pkgname);
                    _data.writeStringList(activity);
                    // Flags 0 makes this a blocking call that returns only after the receiver has
                    // replied.
                    mRemote.transact(Stub.TRANSACTION_getInputCallback, _data, _reply, 0);
                    // Rethrows an exception that the receiving side wrote into the reply.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * The only call code. FIRST_CALL_TRANSACTION is the lowest code available to user methods.
         */
        static final int TRANSACTION_getInputCallback = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    }

    /**
     * In a same-process call the implementation gets the caller's own list objects; across
     * processes it gets new ArrayLists rebuilt from the Parcel.
     */
    public void getInputCallback(java.util.List<java.lang.String> appType,
            java.util.List<java.lang.String> pid, java.util.List<java.lang.String> name,
            java.util.List<java.lang.String> type, java.util.List<java.lang.String> method,
            java.util.List<java.lang.String> processId, java.util.List<java.lang.String> invoke,
            java.util.List<java.lang.String> pkgname, java.util.List<java.lang.String> activity)
            throws android.os.RemoteException;
}
