/*
 * Written as aidl generates it from HandleAidl.aidl: the calls a client makes on the download
 * service.
 */
package com.calbedor.xizang.voice;

public interface HandleAidl extends android.os.IInterface {

    /**
     * Subclassed by the service. onTransact reads each call's arguments from the parcel and calls
     * the matching abstract method on the implementation.
     */
    public static abstract class Stub extends android.os.Binder implements com.calbedor.xizang.voice.HandleAidl {
        private static final java.lang.String DESCRIPTOR = "com.calbedor.xizang.voice.HandleAidl";

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the local implementation when the binder lives in this process, so calls skip
         * parceling. Otherwise it returns a Proxy. Null gives null.
         */
        public static com.calbedor.xizang.voice.HandleAidl asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof com.calbedor.xizang.voice.HandleAidl))) {
                return ((com.calbedor.xizang.voice.HandleAidl) iin);
            }
            return new com.calbedor.xizang.voice.HandleAidl.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            // Each case must read arguments in the same order and with the same types as the Proxy
            // wrote them. A mismatch would shift every later value.
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_registerCallback: {
                    // Rejects a parcel whose leading interface token, written by the Proxy, is not
                    // this DESCRIPTOR.
                    data.enforceInterface(DESCRIPTOR);
                    com.calbedor.xizang.voice.CallBackAidl _arg0;
                    // Wraps the client's binder back into a CallBackAidl. A null binder arrives as
                    // null and is passed on as null.
                    _arg0 = com.calbedor.xizang.voice.CallBackAidl.Stub.asInterface(data.readStrongBinder());
                    this.registerCallback(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unregisterCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    com.calbedor.xizang.voice.CallBackAidl _arg0;
                    _arg0 = com.calbedor.xizang.voice.CallBackAidl.Stub.asInterface(data.readStrongBinder());
                    this.unregisterCallback(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_start: {
                    data.enforceInterface(DESCRIPTOR);
                    // Read as fileUrl, image, title, data, then type, the order the Proxy's start
                    // writes them.
                    java.lang.String _arg0 = data.readString();
                    java.lang.String _arg1 = data.readString();
                    java.lang.String _arg2 = data.readString();
                    java.lang.String _arg3 = data.readString();
                    int _arg4 = data.readInt();
                    this.start(_arg0, _arg1, _arg2, _arg3, _arg4);
                    // Marks success, so readException on the caller's side returns normally.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_stop: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _arg0 = data.readString();
                    this.stop(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_delete: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _arg0 = data.readString();
                    this.delete(_arg0);
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes not listed here go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements com.calbedor.xizang.voice.HandleAidl {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            public java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void registerCallback(com.calbedor.xizang.voice.CallBackAidl cb) throws android.os.RemoteException {
                // Every Proxy method follows the same pattern. It writes the token and the
                // arguments, makes a blocking transact, then calls readException to rethrow any
                // error the service reported. The finally block returns both parcels to the pool
                // even when transact throws.
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null callback is sent as a null binder, which the service side turns back
                    // into null.
                    _data.writeStrongBinder((((cb != null)) ? (cb.asBinder()) : (null)));
                    mRemote.transact(Stub.TRANSACTION_registerCallback, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void unregisterCallback(com.calbedor.xizang.voice.CallBackAidl cb) throws android.os.RemoteException {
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

            @Override
            public void start(java.lang.String fileUrl, java.lang.String image, java.lang.String title, java.lang.String data, int type) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(fileUrl);
                    _data.writeString(image);
                    _data.writeString(title);
                    _data.writeString(data);
                    _data.writeInt(type);
                    // Flags 0 make this a two-way call, so the caller waits until the service's
                    // start returns.
                    mRemote.transact(Stub.TRANSACTION_start, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void stop(java.lang.String fileUrl) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(fileUrl);
                    mRemote.transact(Stub.TRANSACTION_stop, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void delete(java.lang.String fileUrl) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(fileUrl);
                    mRemote.transact(Stub.TRANSACTION_delete, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * Each code is FIRST_CALL_TRANSACTION plus the method's position. Stub and Proxy must
         * agree on these, or calls reach the wrong method.
         */
        static final int TRANSACTION_registerCallback = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_unregisterCallback = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_start = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_stop = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_delete = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
    }

    /**
     * Sends the client's callback binder to the service.
     */
    public void registerCallback(com.calbedor.xizang.voice.CallBackAidl cb) throws android.os.RemoteException;

    public void unregisterCallback(com.calbedor.xizang.voice.CallBackAidl cb) throws android.os.RemoteException;

    /**
     * The five values match DownloadInfo's fileUrl, image, title, data and type fields.
     */
    public void start(java.lang.String fileUrl, java.lang.String image, java.lang.String title, java.lang.String data, int type) throws android.os.RemoteException;

    /**
     * stop and delete name a download only by its fileUrl, the same key DownloadInfo's equals
     * uses.
     */
    public void stop(java.lang.String fileUrl) throws android.os.RemoteException;

    public void delete(java.lang.String fileUrl) throws android.os.RemoteException;
}
