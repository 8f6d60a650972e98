/*
 * Written as aidl generates it from CallBackAidl.aidl: an interface the download service keeps
 * its clients' callbacks under. It declares no methods.
 */
package com.calbedor.xizang.voice;

/**
 * With no methods, a CallBackAidl passed through HandleAidl's registerCallback and
 * unregisterCallback carries only its binder across processes.
 */
public interface CallBackAidl extends android.os.IInterface {

    public static abstract class Stub extends android.os.Binder implements com.calbedor.xizang.voice.CallBackAidl {
        /**
         * asInterface uses this to find a local object, and onTransact returns it for
         * INTERFACE_TRANSACTION.
         */
        private static final java.lang.String DESCRIPTOR = "com.calbedor.xizang.voice.CallBackAidl";

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * In the same process, queryLocalInterface returns the Stub itself and calls go direct.
         * Otherwise a Proxy wraps the remote binder. A null binder gives null.
         */
        public static com.calbedor.xizang.voice.CallBackAidl asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof com.calbedor.xizang.voice.CallBackAidl))) {
                return ((com.calbedor.xizang.voice.CallBackAidl) iin);
            }
            return new com.calbedor.xizang.voice.CallBackAidl.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            // Only the descriptor query is answered here. Every other code goes to Binder's
            // default handling.
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements com.calbedor.xizang.voice.CallBackAidl {
            private android.os.IBinder mRemote;

            /**
             * Keeps the remote binder, which is all asBinder needs.
             */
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
        }
    }
}
