/*
 * Declares the playback control calls of a media service and carries them across processes over
 * Binder. A caller gets an implementation through Stub.asInterface: in the same process it is the
 * service's own Stub object, otherwise a Proxy. The Proxy writes each call into a Parcel, runs a
 * blocking transaction and reads back the result. The service extends Stub, whose onTransact
 * decodes the code and arguments and calls the matching method. Both sides must agree on the
 * descriptor, the transaction codes and the order in which arguments and results are written.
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
public interface MediaHandleAidl extends IInterface {

    /**
     * Across processes the callback travels as a binder and is rebuilt on the service side through
     * MediaCallBackAidl.Stub.asInterface.
     */
    void registerCallback(MediaCallBackAidl cb) throws RemoteException;

    void unregisterCallback(MediaCallBackAidl cb) throws RemoteException;

    void init() throws RemoteException;

    void release() throws RemoteException;

    void stop() throws RemoteException;

    void play() throws RemoteException;

    void pause() throws RemoteException;

    void seek(int msec) throws RemoteException;

    void prepared(String path) throws RemoteException;

    int getCurrentPosition() throws RemoteException;

    int getDuration() throws RemoteException;

    /**
     * Booleans cross the binder as an int, 1 or 0, and Proxy treats any non-zero value as true.
     */
    boolean isPlaying() throws RemoteException;

    boolean isPrepared() throws RemoteException;

    abstract class Stub extends Binder implements MediaHandleAidl {
        /**
         * Proxy writes this token at the head of every request, onTransact checks it, and
         * queryLocalInterface looks the local object up by it, so both sides must use the same
         * string.
         */
        private static final String DESCRIPTOR = "com.calbedor.xizang.voice.MediaHandleAidl";

        /**
         * Codes run from FIRST_CALL_TRANSACTION + 0 to + 12 in declaration order. A Proxy and a
         * Stub built with different numbering would run the wrong method, so new calls belong at
         * the end rather than in between.
         */
        static final int TRANSACTION_registerCallback = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_unregisterCallback = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_init = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_release = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_stop = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_play = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_pause = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_seek = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_prepared = IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_getCurrentPosition = IBinder.FIRST_CALL_TRANSACTION + 9;
        static final int TRANSACTION_getDuration = IBinder.FIRST_CALL_TRANSACTION + 10;
        static final int TRANSACTION_isPlaying = IBinder.FIRST_CALL_TRANSACTION + 11;
        static final int TRANSACTION_isPrepared = IBinder.FIRST_CALL_TRANSACTION + 12;

        public Stub() {
            // Registers this object under DESCRIPTOR, so asInterface on this binder in the same
            // process returns the object itself instead of wrapping it in a Proxy.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the local implementation when queryLocalInterface finds
         * one under DESCRIPTOR, and otherwise a new Proxy that forwards each call to the remote
         * binder.
         */
        public static MediaHandleAidl asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof MediaHandleAidl) {
                return (MediaHandleAidl) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // The framework's query for the descriptor is answered before enforceInterface, which
            // would otherwise demand the token that Proxy.start writes.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Checks the token Proxy.start wrote, so a request for a different interface fails
            // here before any argument is read.
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case TRANSACTION_registerCallback:
                    // The callback arrives as a strong binder and is wrapped again before the
                    // service sees it.
                    registerCallback(MediaCallBackAidl.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_unregisterCallback:
                    unregisterCallback(MediaCallBackAidl.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_init:
                    init();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_release:
                    release();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_stop:
                    stop();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_play:
                    play();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_pause:
                    pause();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_seek:
                    // Reads the single int Proxy.seek wrote; arguments must be read in the order
                    // they were written.
                    seek(data.readInt());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_prepared:
                    prepared(data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_getCurrentPosition:
                    // The no-exception header goes before the value because Proxy calls
                    // readException before readInt.
                    reply.writeNoException();
                    reply.writeInt(getCurrentPosition());
                    return true;
                case TRANSACTION_getDuration:
                    reply.writeNoException();
                    reply.writeInt(getDuration());
                    return true;
                case TRANSACTION_isPlaying:
                    reply.writeNoException();
                    // Encodes the boolean as 1 or 0; Proxy.isPlaying decodes it with != 0.
                    reply.writeInt(isPlaying() ? 1 : 0);
                    return true;
                case TRANSACTION_isPrepared:
                    reply.writeNoException();
                    reply.writeInt(isPrepared() ? 1 : 0);
                    return true;
                default:
                    // Unknown codes go to Binder's own handling, which covers the framework's
                    // built-in transactions.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Used only when the binder lives in another process. Each method builds a request with
         * start, sends it through call, reads any result and then recycles the reply.
         */
        private static class Proxy implements MediaHandleAidl {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            /**
             * Runs a blocking two-way transaction (flags 0) and rethrows any exception the reply
             * reports. data is always recycled here. reply is recycled on failure and otherwise
             * returned, so the caller must read its result and then recycle it.
             */
            private Parcel call(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    remote.transact(code, data, reply, 0);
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
             * Every request starts with the interface token that onTransact checks with
             * enforceInterface.
             */
            private static Parcel start() {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            @Override
            public void registerCallback(MediaCallBackAidl cb) throws RemoteException {
                Parcel data = start();
                // A null callback is sent as a null binder.
                data.writeStrongBinder(cb == null ? null : cb.asBinder());
                Parcel reply = call(TRANSACTION_registerCallback, data);
                reply.recycle();
            }

            @Override
            public void unregisterCallback(MediaCallBackAidl cb) throws RemoteException {
                Parcel data = start();
                data.writeStrongBinder(cb == null ? null : cb.asBinder());
                Parcel reply = call(TRANSACTION_unregisterCallback, data);
                reply.recycle();
            }

            @Override
            public void init() throws RemoteException {
                Parcel data = start();
                Parcel reply = call(TRANSACTION_init, data);
                reply.recycle();
            }

            @Override
            public void release() throws RemoteException {
                Parcel data = start();
                Parcel reply = call(TRANSACTION_release, data);
                reply.recycle();
            }

            @Override
            public void stop() throws RemoteException {
                Parcel data = start();
                Parcel reply = call(TRANSACTION_stop, data);
                reply.recycle();
            }

            @Override
            public void play() throws RemoteException {
                Parcel data = start();
                Parcel reply = call(TRANSACTION_play, data);
                reply.recycle();
            }

            @Override
            public void pause() throws RemoteException {
                Parcel data = start();
                Parcel reply = call(TRANSACTION_pause, data);
                reply.recycle();
            }

            @Override
            public void seek(int msec) throws RemoteException {
                Parcel data = start();
                data.writeInt(msec);
                Parcel reply = call(TRANSACTION_seek, data);
                reply.recycle();
            }

            @Override
            public void prepared(String path) throws RemoteException {
                Parcel data = start();
                data.writeString(path);
                Parcel reply = call(TRANSACTION_prepared, data);
                reply.recycle();
            }

            @Override
            public int getCurrentPosition() throws RemoteException {
                Parcel data = start();
                Parcel reply = call(TRANSACTION_getCurrentPosition, data);
                // The result must be read before recycle, because a recycled Parcel can no longer
                // be read.
                int v = reply.readInt();
                reply.recycle();
                return v;
            }

            @Override
            public int getDuration() throws RemoteException {
                Parcel data = start();
                Parcel reply = call(TRANSACTION_getDuration, data);
                int v = reply.readInt();
                reply.recycle();
                return v;
            }

            @Override
            public boolean isPlaying() throws RemoteException {
                Parcel data = start();
                Parcel reply = call(TRANSACTION_isPlaying, data);
                boolean v = reply.readInt() != 0;
                reply.recycle();
                return v;
            }

            @Override
            public boolean isPrepared() throws RemoteException {
                Parcel data = start();
                Parcel reply = call(TRANSACTION_isPrepared, data);
                boolean v = reply.readInt() != 0;
                reply.recycle();
                return v;
            }

        }
    }
}
