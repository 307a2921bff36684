/*
 * Runs the client side of a download service bound as an Android service. A singleton created by
 * init forwards add, pause, resume, restart, delete, query and rename to the remote
 * DownloadHandler and passes the service's callbacks on to app listeners. With no handler
 * connected, a command is packed into a Bundle with an action code and sent as extras of the bind
 * Intent, and once connected, commands go through a single-thread executor. The service reports
 * back through downloadListener, which keeps per-request and per-task listeners and speed records
 * and posts listener calls to the main thread.
 */
package com.mobile.downloader;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import app.download.DownloadCallbackStub;
import app.download.DownloadHelpers;

import java.util.Hashtable;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloader
 */
@SuppressWarnings("unused")
public class DownloadManager {

    /**
     * Set only by init, and getInstance throws until init has run.
     */
    public static Context appContext;
    public static DownloadManager instance;

    public DownloadConfig config;
    public DownloadHandler service;
    /**
     * listeners receive every event. requestListeners holds a per-request listener keyed by the
     * request's createdAt until onDownloadAdded moves it into idListeners under the task id the
     * service assigned.
     */
    public final CopyOnWriteArrayList<DownloadCallbackStub> listeners = new CopyOnWriteArrayList<>();
    public final Hashtable<Long, DownloadCallbackStub> requestListeners = new Hashtable<>();
    public final Hashtable<Integer, DownloadCallbackStub> idListeners = new Hashtable<>();
    /**
     * Guards bindService so calls made while a bind is pending don't bind again, and is cleared on
     * disconnect, binder death and unbind.
     */
    public boolean bound = false;

    /**
     * One SpeedRecord per task id, fed by progress callbacks, read by getSpeed and removed when
     * the task ends.
     */
    public Hashtable<Integer, SpeedRecord> speeds = new Hashtable<>();
    public Handler mainHandler;
    public ExecutorService executor;

    public DownloadManager(DownloadConfig config) {
        // Callbacks arrive on binder threads and listener calls are posted to this main-looper
        // handler, so app listeners run on the UI thread.
        mainHandler = new Handler(Looper.getMainLooper());
        executor = Executors.newSingleThreadExecutor();
        this.config = config;
    }

    public static DownloadManager getInstance() {
        if (instance != null) {
            return instance;
        }
        throw new IllegalArgumentException("downloader has not been initialized");
    }

    /**
     * Must run before any other call. Each call replaces instance and registers one more
     * screen-state receiver.
     */
    public static void init(Context context, DownloadConfig config) {
        // The application context is stored, so the static field and the bind are tied to the
        // app's lifetime and not to the caller's.
        appContext = context.getApplicationContext();
        instance = new DownloadManager(config);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        BroadcastReceiver screenStateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // screen changes only check that the downloader is initialized
                if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
                    Objects.requireNonNull(instance);
                } else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                    Objects.requireNonNull(instance);
                }
            }
        };
        appContext.registerReceiver(screenStateReceiver, intentFilter);
    }

    /**
     * When the remote process dies, service and bound are cleared, so the next command takes the
     * bind path again.
     */
    public IBinder.DeathRecipient deathRecipient = new IBinder.DeathRecipient() {
        @Override
        public void binderDied() {
            Log.i("DownloadManager", "binder died");
            if (service == null) {
                return;
            }
            service.asBinder().unlinkToDeath(deathRecipient, 0);
            bound = false;
            service = null;
        }
    };

    public ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder iBinder) {
            Log.i("DownloadManager", "onServiceConnected");
            if (iBinder == null) {
                service = null;
            } else {
                // queryLocalInterface returns the handler itself when the service runs in this
                // process, and otherwise a Proxy marshals each call over the binder.
                IInterface localInterface = iBinder.queryLocalInterface("com.mobile.downloader.IDownloadHandler");
                service = localInterface != null && localInterface instanceof DownloadHandler
                        ? (DownloadHandler) localInterface
                        : new DownloadHandler.Stub.Proxy(iBinder);
            }
            try {
                iBinder.linkToDeath(deathRecipient, 0);
                // Handing downloadListener to the service is what makes every callback below
                // arrive, and a failure here leaves service null.
                service.registerListener(downloadListener);
            } catch (RemoteException e) {
                Log.e("DownloadManager", "set download listener failed", e);
                service = null;
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.i("DownloadManager", "onServiceDisconnected");
            service = null;
            bound = false;
        }
    };

    /**
     * Registers the request's listener under createdAt, then sends the request. While an earlier
     * request with the same createdAt and a listener is still pending, a second one is dropped. A
     * request without a listener is never checked for duplicates.
     */
    public void add(final DownloadRequest request) {
        // Locking the class makes the containsKey check and the put one step, and bindIdListener
        // locks the same object.
        synchronized (DownloadManager.class) {
            if (request.listener != null) {
                if (requestListeners.containsKey(request.createdAt)) {
                    Log.i("DownloadManager", "same request, ignore add");
                    return;
                }
                if (request.listener != null) {
                    requestListeners.put(request.createdAt, request.listener);
                }
            }
        }
        final DownloadHandler handler = service;
        if (handler == null) {
            // Action codes in the bind bundle are 1 add, 2 pause, 3 resume, 4 restart, 5 delete, 6
            // query and 7 rename, and bindService adds the config before binding.
            Bundle bundle = new Bundle();
            bundle.putInt("action", 1);
            bundle.putParcelable("download_request", request);
            bindService(bundle);
        } else {
            // One single-thread executor runs remote calls in the order they were submitted and
            // off the caller's thread. On failure, service is cleared so later calls take the bind
            // path. The task calls the handler read above, since an unbind or a binder death may
            // clear service before it runs.
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        handler.addDownload(request);
                    } catch (Exception e) {
                        Log.e("DownloadManager", "add request error", e);
                        service = null;
                    }
                }
            });
        }
    }

    // pause downloads
    public void pause(final int... ids) {
        final DownloadHandler handler = service;
        if (handler == null) {
            Bundle bundle = new Bundle();
            bundle.putInt("action", 2);
            // The varargs array is sent as given, so a call with no ids sends an empty array.
            bundle.putIntArray("download_ids", ids);
            bindService(bundle);
        } else {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        handler.pauseTasks(ids);
                    } catch (RemoteException e) {
                        Log.e("DownloadManager", "pause download error", e);
                        service = null;
                    }
                }
            });
        }
    }

    // resume downloads
    public void resume(final int... ids) {
        final DownloadHandler handler = service;
        if (handler == null) {
            Bundle bundle = new Bundle();
            bundle.putInt("action", 3);
            bundle.putIntArray("download_ids", ids);
            bindService(bundle);
        } else {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        handler.resumeTasks(ids);
                    } catch (RemoteException e) {
                        Log.e("DownloadManager", "resume download error", e);
                        service = null;
                    }
                }
            });
        }
    }

    // retry download
    public void restart(final int... ids) {
        final DownloadHandler handler = service;
        if (handler == null) {
            Bundle bundle = new Bundle();
            bundle.putInt("action", 4);
            bundle.putIntArray("download_ids", ids);
            bindService(bundle);
        } else {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        handler.restartTasks(ids);
                    } catch (RemoteException e) {
                        Log.e("DownloadManager", "restart download error", e);
                        service = null;
                    }
                }
            });
        }
    }

    // delete downloads
    public void delete(final int... ids) {
        final DownloadHandler handler = service;
        if (handler == null) {
            Bundle bundle = new Bundle();
            bundle.putInt("action", 5);
            bundle.putIntArray("download_ids", ids);
            bindService(bundle);
        } else {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        handler.deleteTasks(ids);
                    } catch (RemoteException e) {
                        Log.e("DownloadManager", "delete download error", e);
                        service = null;
                    }
                }
            });
        }
    }

    // query download tasks
    public void query(final DownloadQuery query) {
        final DownloadHandler handler = service;
        // Query results come back later through onDownloadListLoaded, and only global listeners
        // receive them.
        if (handler == null) {
            Bundle bundle = new Bundle();
            bundle.putInt("action", 6);
            bundle.putParcelable("download_query", query);
            bindService(bundle);
        } else {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        handler.query(query);
                    } catch (RemoteException e) {
                        Log.e("DownloadManager", "delete download error", e);
                        service = null;
                    }
                }
            });
        }
    }

    // update a download task
    public void update(final int id, final String title, final boolean modifyUri) {
        final DownloadHandler handler = service;
        if (handler == null) {
            Bundle bundle = new Bundle();
            bundle.putInt("action", 7);
            // The service renames on action 7 from the id, the new title and the modify flag.
            bundle.putIntArray("download_ids", new int[]{id});
            bundle.putString("title", title);
            bundle.putBoolean("modify_uri", modifyUri);
            bindService(bundle);
        } else {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        handler.renameTask(id, title, modifyUri);
                    } catch (RemoteException e) {
                        Log.e("DownloadManager", "delete download error", e);
                        service = null;
                    }
                }
            });
        }
    }

    /**
     * If bound is already true, nothing is sent for this bundle. Otherwise the config is added and
     * the bundle goes as extras of the bind Intent, and BIND_AUTO_CREATE starts the service if it
     * isn't running.
     */
    public final void bindService(Bundle bundle) {
        if (!bound) {
            Log.i("DownloadManager", "bindDownloadService");
            Intent intent = new Intent(appContext, DownloadService.class);
            bundle.putParcelable("download_config", config);
            intent.putExtras(bundle);
            appContext.bindService(intent, connection, Context.BIND_AUTO_CREATE);
            // bound is set right after the bind request and before onServiceConnected, so commands
            // issued while connecting don't start a second bind.
            bound = true;
        }
    }

    /**
     * These callbacks run on binder threads. They update the maps and speed records directly and
     * post only the listener calls to mainHandler.
     */
    public DownloadListener downloadListener = new DownloadListener.DownloadListenerStub() {
        @Override
        public void onDownloadAdded(long createdAt, int taskId) throws RemoteException {
            if (requestListeners.size() > 0) {
                // A positive taskId moves the listener from key createdAt to key taskId, and zero
                // or below drops it. For example, createdAt 42 with taskId 7 moves the listener to
                // idListeners key 7, and taskId 0 removes key 42.
                if (taskId > 0) {
                    DownloadCallbackStub callback = requestListeners.get(createdAt);
                    if (callback != null) {
                        idListeners.put(taskId, callback);
                        requestListeners.remove(createdAt);
                    }
                } else {
                    requestListeners.remove(createdAt);
                }
            }
        }
        @Override
        public void onDownloadStatusChanged(final DownloadBean download) throws RemoteException {
            Log.i("DownloadManager", "onDownloadStatusChanged");
            Log.i("DownloadManager", "status changed, now=" + DownloadHelpers.getStatusText(download.status) + ", deleted=" + download.marked);
            // Status 200 counts as completed. A finished file whose localUri ends in ".apk" is
            // opened once, unless it is already marked.
            if (download.status == 200 && download.localUri != null && !download.marked && download.localUri.endsWith(".apk")) {
                DownloadHelpers.openDownloadedFile(appContext, download);
            }
            // Completed or marked files are handed to the media scanner. localUri is parsed as
            // a Uri here and its path is scanned; a row without one has no file to scan.
            if ((download.status == 200 || download.marked) && download.localUri != null) {
                Uri uri = Uri.parse(download.localUri);
                String path = uri.getPath();
                MediaScannerConnection.scanFile(appContext, new String[]{path}, null, null);
            }
            if (listeners.size() > 0 || idListeners.size() > 0) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Every global listener is called first, then at most one id listener, the
                        // one whose key equals download.taskId.
                        for (DownloadCallbackStub l : listeners) {
                            l.onDownloadStatusChanged(download);
                        }
                        for (int taskId : idListeners.keySet()) {
                            if (download.taskId == taskId) {
                                idListeners.get(taskId).onDownloadStatusChanged(download);
                                // Status 200, status 400, or marked ends the task. Its id
                                // listener and speed record are dropped so both maps stay bounded.
                                if (download.marked || download.status == 400 || download.status == 200) {
                                    idListeners.remove(taskId);
                                    speeds.remove(taskId);
                                }
                                break;
                            }
                        }
                    }
                });
            }
        }

        @Override
        public void onDownloadProgressChanged(final DownloadBean download) throws RemoteException {
            // Speed is sampled before any listener check, so getSpeed stays current even when
            // nobody listens.
            updateSpeed(download);
            if (listeners.size() > 0 || idListeners.size() > 0) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (DownloadCallbackStub l : listeners) {
                            l.onDownloadProgressChanged(download);
                        }
                        for (int taskId : idListeners.keySet()) {
                            if (download.taskId == taskId) {
                                idListeners.get(taskId).onDownloadProgressChanged(download);
                                break;
                            }
                        }
                    }
                });
            }
        }

        @Override
        public void onDownloadListLoaded(final DownloadQuery query, final List<DownloadBean> tasks) throws RemoteException {
            Log.i("DownloadManager", "onDownloadListLoaded");
            // Only global listeners get list results, and per-request or per-id listeners never
            // see them.
            if (listeners.size() > 0) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (DownloadCallbackStub l : listeners) {
                            l.onDownloadListLoaded(query, tasks);
                        }
                    }
                });
            }
        }

        @Override
        public void onDownloadAddConfirm(final DownloadRequest result, final DownloadAddConfirmResult confirm) throws RemoteException {
            // With no global listener and none for this request, the add is confirmed at once so
            // the service is never left waiting.
            if (listeners.size() <= 0 && !requestListeners.containsKey(result.createdAt)) {
                // no need confirm
                confirm.confirm(result);
            } else {
                // download service is waiting for user confirm the add download request
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A per-request listener takes priority, and global listeners aren't
                        // called when one exists.
                        if (requestListeners.containsKey(result.createdAt)) {
                            DownloadCallbackStub l = requestListeners.get(result.createdAt);
                            l.onDownloadAddConfirm(result, confirm);
                        } else {
                            for (DownloadCallbackStub l : listeners) {
                                l.onDownloadAddConfirm(result, confirm);
                            }
                        }
                    }
                });
            }
        }

        @Override
        public void onDownloadNetworkConfirm(final DownloadBean result, final DownloadConfirmResult confirm) throws RemoteException {
            // Posted only when some listener of any kind is registered.
            if (listeners.size() > 0 || idListeners.size() > 0 || requestListeners.size() > 0) {
                // download service is waiting for user confirm the network
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The per-request listener is looked up by createdAt. A task id match is tried
                        // next, and only then the global listeners.
                        if (requestListeners.containsKey(result.createdAt)) {
                            DownloadCallbackStub l = requestListeners.get(result.createdAt);
                            l.onDownloadNetworkConfirm(result, confirm);
                        } else {
                            for (int taskId : idListeners.keySet()) {
                                if (result.taskId == taskId) {
                                    idListeners.get(taskId).onDownloadNetworkConfirm(result, confirm);
                                    return;
                                }
                            }

                            for (DownloadCallbackStub l : listeners) {
                                l.onDownloadNetworkConfirm(result, confirm);
                            }
                        }
                    }
                });
            }
        }

        @Override
        public void unbind() throws RemoteException {
            Log.i("DownloadManager", "unbind");
            try {
                // The service asks for this itself. Checking service first makes a second unbind,
                // or one while not connected, do nothing, and bound is cleared so a later command
                // binds again.
                if (service != null) {
                    bound = false;
                    appContext.unbindService(connection);
                    service = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Returns the last computed bytes per second, or 0 when the task has no record or the record's
     * lastTime is more than 5000 ms old. For example, a speed taken 6 seconds ago reads as 0.
     */
    public long getSpeed(int taskId) {
        if (speeds.containsKey(taskId)) {
            SpeedRecord info = speeds.get(taskId);
            if (System.currentTimeMillis() - info.lastTime <= 5 * 1000) {
                return info.speed;
            }
        }
        return 0;
    }

    public void bindIdListener(int id, DownloadCallbackStub listener) {
        synchronized (DownloadManager.class) {
            // A null listener leaves the map unchanged, and a non-null one replaces any listener
            // already bound to the id.
            if (listener != null) {
                idListeners.remove(id);
                idListeners.put(id, listener);
            }
        }
    }

    public void updateSpeed(DownloadBean info) {
        // The first progress sample for a task creates its record, and that first update only sets
        // a baseline.
        if (speeds.containsKey(info.taskId)) {
            SpeedRecord r = speeds.get(info.taskId);
            r.update(info.downloadedBytes);
        } else {
            SpeedRecord r = new SpeedRecord();
            r.update(info.downloadedBytes);
            speeds.put(info.taskId, r);
        }
    }

    /**
     * Computes bytes per second from two samples. A baseline sample sets a 200 ms interval, the
     * first sample more than that later computes a speed, and after that the interval is 2000 ms.
     * For example, 1000 bytes at time t and 301000 bytes at t+300 ms give 300000 * 1000 / 300 =
     * 1000000 bytes/s.
     */
    public static class SpeedRecord {
        public long interval = 0;
        public long lastTime = 0;
        public long lastBytes = 0;
        public long speed = 0;
        public void update(long bytes) {
            // The baseline resets when none has been set yet (lastBytes 0), when the byte count
            // went down, as after a restart, or when lastTime is later than now. The reset sets
            // lastTime to now, so the check below can't compute a speed in the same call.
            if (lastBytes == 0 || lastBytes > bytes || lastTime > System.currentTimeMillis()) {
                lastBytes = bytes;
                lastTime = System.currentTimeMillis();
                interval = 200;
            }
            if (System.currentTimeMillis() - lastTime > interval) {
                // The divisor is over interval ms, at least 200, so it is never zero.
                speed = ((bytes - lastBytes) * 1000 / (System.currentTimeMillis() - lastTime));
                lastTime = System.currentTimeMillis();
                lastBytes = bytes;
                interval = 2 * 1000;
            }
        }
    }

}
