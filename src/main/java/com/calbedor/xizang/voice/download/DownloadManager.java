/*
 * Runs each start or delete request against the bound service's handle, or parks it in pending
 * until onServiceConnected drains that list in order. The constructor starts the binding, so the
 * first getInstance() call sets it going. The handle and the pending list are guarded by the
 * instance's monitor, while the remote calls themselves run outside it. A disconnect clears the
 * handle, so later requests queue again until onServiceConnected runs once more.
 */
package com.calbedor.xizang.voice.download;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.calbedor.xizang.voice.HandleAidl;
import com.calbedor.xizang.voice.VtibetApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's entry to DownloadService: binds it once and hands it the start and delete requests,
 * keeping those made before the binding is up until it is. Holds the one listener that
 * DownloadTask reports to.
 */
public class DownloadManager {
    private static DownloadManager instance;
    private HandleAidl handle;
    private DownloadListener listener;
    /**
     * Requests made while handle is null, kept in call order until the service connects.
     */
    private final List<Request> pending = new ArrayList<>();

    /**
     * One deferred remote call. A RemoteException it throws is left for call() to log.
     */
    private interface Request {
        void run(HandleAidl handle) throws RemoteException;
    }

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            List<Request> requests;
            synchronized (DownloadManager.this) {
                // asInterface can give null for a null binder; then pending is kept for a later
                // connection.
                handle = HandleAidl.Stub.asInterface(service);
                if (handle == null) {
                    return;
                }
                // The list is copied and cleared under the lock, and the calls run after it is
                // released. A call() made during this loop already sees the handle, so it may
                // reach the service before older queued requests.
                requests = new ArrayList<>(pending);
                pending.clear();
            }
            for (Request request : requests) {
                call(request);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            synchronized (DownloadManager.this) {
                // From here on, call() queues requests again instead of running them.
                handle = null;
            }
        }
    };

    public static synchronized DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    /**
     * The connection callbacks arrive only after bindService returns, so requests made right after
     * the first getInstance() go into pending.
     */
    private DownloadManager() {
        Context context = VtibetApplication.app();
        context.bindService(new Intent(context, DownloadService.class), connection, Context.BIND_AUTO_CREATE);
    }

    public void start(final String fileUrl, final String image, final String title, final String data, final int type) {
        call(new Request() {
            @Override
            public void run(HandleAidl handle) throws RemoteException {
                handle.start(fileUrl, image, title, data, type);
            }
        });
    }

    public void delete(final String fileUrl) {
        call(new Request() {
            @Override
            public void run(HandleAidl handle) throws RemoteException {
                handle.delete(fileUrl);
            }
        });
    }

    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    DownloadListener getListener() {
        return listener;
    }

    /**
     * Reads the handle under the lock. If it is null the request is appended to pending, otherwise
     * it runs outside the lock. A RemoteException is printed and the request is dropped, not
     * queued again.
     */
    private void call(Request request) {
        HandleAidl h;
        synchronized (this) {
            h = handle;
            if (h == null) {
                pending.add(request);
                return;
            }
        }
        try {
            request.run(h);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
