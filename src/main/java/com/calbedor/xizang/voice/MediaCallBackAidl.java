/*
 * Defines eight media events and carries them across processes as Binder transactions. A caller
 * gets a MediaCallBackAidl from asInterface. Across processes this is a Proxy, which writes the
 * interface token and any argument into a parcel and sends it with a blocking transact. The
 * receiving Stub's onTransact checks the token, reads the argument back and calls the matching
 * method. Both sides map codes to methods through the same constants, so the list order must stay
 * in step.
 */
package com.calbedor.xizang.voice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface in the form the aidl tool generates (Stub for the service side, Proxy for
 * callers in another process).
 */
public interface MediaCallBackAidl extends IInterface {

    void onError(String message) throws RemoteException;

    void onPrepared() throws RemoteException;

    void onCompletion() throws RemoteException;

    void onBufferingUpdate(int percent) throws RemoteException;

    void onCurrentPosition(int position) throws RemoteException;

    void onPlay() throws RemoteException;

    void onPause() throws RemoteException;

    void onStop() throws RemoteException;

    abstract class Stub extends Binder implements MediaCallBackAidl {
        private static final String DESCRIPTOR = "com.calbedor.xizang.voice.MediaCallBackAidl";

        /**
         * Each code is FIRST_CALL_TRANSACTION plus the method's position. Stub and Proxy share
         * these constants.
         */
        static final int TRANSACTION_onError = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_onPrepared = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_onCompletion = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_onBufferingUpdate = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_onCurrentPosition = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_onPlay = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_onPause = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_onStop = IBinder.FIRST_CALL_TRANSACTION + 7;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static MediaCallBackAidl asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            // instanceof is false for null, so a binder with no local interface falls through to a
            // Proxy.
            if (local instanceof MediaCallBackAidl) {
                return (MediaCallBackAidl) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Handled before enforceInterface because the descriptor query carries no interface
            // token.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Checked for every other code, unknown ones included. A parcel with a different token
            // fails here with a SecurityException before the switch.
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case TRANSACTION_onError:
                    // The single string or int is read in the order the Proxy wrote it. Methods
                    // with no arguments read nothing.
                    onError(data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onPrepared:
                    onPrepared();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onCompletion:
                    onCompletion();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onBufferingUpdate:
                    onBufferingUpdate(data.readInt());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onCurrentPosition:
                    onCurrentPosition(data.readInt());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onPlay:
                    onPlay();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onPause:
                    onPause();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onStop:
                    onStop();
                    reply.writeNoException();
                    return true;
                default:
                    // Unknown codes reach Binder's default handling only after passing the token
                    // check above.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements MediaCallBackAidl {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            /**
             * Sends data and returns the reply, which the caller must recycle. data is recycled
             * here in every case. The reply is recycled before an exception propagates, so neither
             * parcel is lost on failure.
             */
            private Parcel call(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    // Flags 0 make the call block until the remote method returns.
                    remote.transact(code, data, reply, 0);
                    // Rethrows an exception that the Stub side wrote into the reply.
                    reply.readException();
                } catch (RemoteException | RuntimeException e) {
                    reply.recycle();
                    throw e;
                } finally {
                    data.recycle();
                }
                return reply;
            }

            /**
             * Every outgoing parcel starts with the token that the Stub's enforceInterface checks.
             */
            private static Parcel start() {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            @Override
            public void onError(String message) throws RemoteException {
                Parcel data = start();
                data.writeString(message);
                // The reply holds only the no-exception marker, so it is recycled at once.
                Parcel reply = call(TRANSACTION_onError, data);
                reply.recycle();
            }

            @Override
            public void onPrepared() throws RemoteException {
                Parcel data = start();
                Parcel reply = call(TRANSACTION_onPrepared, data);
                reply.recycle();
            }

            @Override
            public void onCompletion() throws RemoteException {
                Parcel data = start();
                Parcel reply = call(TRANSACTION_onCompletion, data);
                reply.recycle();
            }

            @Override
            public void onBufferingUpdate(int percent) throws RemoteException {
                Parcel data = start();
                data.writeInt(percent);
                Parcel reply = call(TRANSACTION_onBufferingUpdate, data);
                reply.recycle();
            }

            @Override
            public void onCurrentPosition(int position) throws RemoteException {
                Parcel data = start();
                data.writeInt(position);
                Parcel reply = call(TRANSACTION_onCurrentPosition, data);
                reply.recycle();
            }

            @Override
            public void onPlay() throws RemoteException {
                Parcel data = start();
                Parcel reply = call(TRANSACTION_onPlay, data);
                reply.recycle();
            }

            @Override
            public void onPause() throws RemoteException {
                Parcel data = start();
                Parcel reply = call(TRANSACTION_onPause, data);
                reply.recycle();
            }

            @Override
            public void onStop() throws RemoteException {
                Parcel data = start();
                Parcel reply = call(TRANSACTION_onStop, data);
                reply.recycle();
            }

        }
    }
}
