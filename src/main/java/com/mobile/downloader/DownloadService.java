/*
 * Keeps a SQLite table of downloads and schedules them as an Android service. Requests arrive as
 * Intent extras in onStartCommand or as calls on the binder, and the action methods read and
 * rewrite rows through dbHelper while holding its monitor. Each status change goes out through
 * listenerProxy, which updates the notifier and forwards to the one registered listener; while no
 * listener is registered, adds, resumes, restarts and queries are queued and replayed by
 * registerListener. UpdateThread tidies the table and then repeats updateTasks, which frees
 * waiting rows, holds active rows to maxDownloads and hands them to taskManager, while
 * HolderThread stops the service after a long idle spell.
 */
package com.mobile.downloader;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteFullException;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import app.download.DownloadDatabaseHelper;
import app.download.DownloadHelpers;
import app.download.DownloadNotifier;
import app.download.DownloadServiceBase;
import app.download.DownloadThreadManager;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Implements the service-side callbacks of DownloadServiceBase; its binder, its Intent actions and
 * its two background threads all reach the same action methods.
 */
public class DownloadService extends Service implements DownloadServiceBase {
    /**
     * Fixed at zero by the static initializer below.
     */
    public static final int defaultId;
    public DownloadDatabaseHelper dbHelper;
    public DownloadThreadManager taskManager;
    public DownloadNotifier notifier;
    /**
     * Set by onStartCommand just before it starts an UpdateThread and cleared by updateTasks under
     * the DownloadService.class lock when a pass finds nothing active; ensureServiceRunning and
     * HolderThread read it.
     */
    public boolean updateThreadRunning;
    /**
     * Set by updateTasks while some row in status 195 or 196 cannot yet go back to 191; while it
     * is true HolderThread does not count idle ticks, so the service stays up.
     */
    public boolean networkWaiting;
    /**
     * These four lists hold work that arrived while listener was null; registerListener replays
     * each one and then clears it.
     */
    public List<DownloadRequest> pendingRequests;
    public List<Integer> pendingResumeIds;
    public List<Integer> pendingRestartIds;
    public List<DownloadQuery> pendingQueries;
    /**
     * Starts false and changes only on a screen broadcast, so rows in status 196 wait until the
     * first SCREEN_ON is received.
     */
    public boolean screenOn;

    static {
        defaultId = 0;
    }

    public DownloadService() {
        dbHelper = null;
        updateThreadRunning = false;
        networkWaiting = false;
        pendingRequests = new ArrayList<>();
        pendingResumeIds = new ArrayList<>();
        pendingRestartIds = new ArrayList<>();
        pendingQueries = new ArrayList<>();
        screenOn = false;
    }

    /**
     * Builds the collaborators in dependency order (the notifier takes dbHelper), starts the idle
     * watchdog, registers for screen and connectivity broadcasts and, on API 26 and later, goes
     * foreground.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        Log.i("DownloadService", "onCreate");
        this.dbHelper = new DownloadDatabaseHelper(this);
        this.notifier = new DownloadNotifier(this, this.dbHelper);
        // The thread manager is a static singleton, so a service instance created again takes over
        // the existing engine instead of making a second one.
        if (DownloadThreadManager.instance == null) {
            DownloadThreadManager.instance = new DownloadThreadManager(this);
        }
        this.taskManager = DownloadThreadManager.instance;
        new HolderThread().start();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.SCREEN_ON");
        intentFilter.addAction("android.intent.action.SCREEN_OFF");
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        // Each of the three actions reaches screenReceiver, which posts to handler and so
        // re-enters onStartCommand.
        this.registerReceiver(this.screenReceiver, intentFilter);
        // On API 26 and later ensureServiceRunning starts this service with
        // startForegroundService, and the platform then needs a startForeground call; when the
        // NotificationManager is null, neither the channel nor the foreground call is made.
        if (Build.VERSION.SDK_INT >= 26) {
            String id = "video_downloader_channel";
            String name = "video_downloader";
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel channel = new NotificationChannel(id, name, importance);
            NotificationManager manager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                manager.createNotificationChannel(channel);
                Notification.Builder builder = new Notification.Builder(this, id)
                        .setContentTitle(getString(R.string.video_downloader_notification_title))
                        .setContentText(getString(R.string.video_downloader_notification_content))
                        .setVisibility(Notification.VISIBILITY_PRIVATE)
                        .setSmallIcon(R.drawable.ic_stat_file_download);
                // The notification is shown under the fixed id 100 for as long as the service
                // stays in the foreground.
                startForeground(100, builder.build());
            }
        }
    }

    /**
     * After the receiver is unregistered, System.exit(0) ends the whole process, which also stops
     * the HolderThread and UpdateThread loops and drops the static thread-manager instance.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("DownloadService", "onDestroy");
        unregisterReceiver(screenReceiver);
        System.exit(0);
    }

    /**
     * An optional download_config extra first initialises DownloadManager; then the integer extra
     * "action" picks one operation (1 add, 2 pause, 3 resume, 4 restart, 5 delete, 6 query, 7
     * rename), each reading its own extra key. An Intent with no extras, such as the empty one
     * from handler, only reaches the update-thread check. Any exception, such as a null intent or
     * a missing id array, is logged and swallowed, and START_NOT_STICKY tells the system not to
     * recreate the service after it is killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("DownloadService", "onStartCommand");
        try {
            Bundle bundle = intent.getExtras();
            if (bundle != null && bundle.containsKey("download_config")) {
                DownloadManager.init(this, bundle.getParcelable("download_config"));
            }
            if (bundle != null && bundle.containsKey("action")) {
                int action = bundle.getInt("action");
                switch (action) {
                    case 1:
                        addDownload(bundle.getParcelable("download_request"));
                        break;
                    case 2:
                        // Pausing holds the taskManager monitor here, as binder.pauseTasks does,
                        // so both entry points pause under the same lock.
                        synchronized (taskManager) {
                            pauseDownloads(bundle.getIntArray("download_ids"));
                        }
                        break;
                    case 3:
                        resumeDownloads(bundle.getIntArray("download_ids"));
                        break;
                    case 4:
                        restartDownloads(bundle.getIntArray("download_ids"));
                        break;
                    case 5:
                        deleteDownloads(bundle.getIntArray("download_ids"));
                        break;
                    case 6:
                        queryDownloads(bundle.getParcelable("download_query"));
                        break;
                    case 7:
                        // Rename uses only the first id in the array; a missing array throws, and
                        // the catch below logs it.
                        binder.renameTask(bundle.getIntArray("download_ids")[0], bundle.getString("title"), bundle.getBoolean("modify_uri"));
                        break;
                    default:
                        break;
                }
            }
            // The scheduling loop is started only when none is running; updateTasks clears the
            // flag when it exits, so a later command or broadcast can start a new one.
            if (!updateThreadRunning) {
                updateThreadRunning = true;
                new UpdateThread().start();
            }
        } catch (Exception e) {
            Log.e("DownloadService", "onStartCommand", e);
        }
        return START_NOT_STICKY;
    }

    /**
     * Runs on the main looper; any message calls onStartCommand with an empty Intent, whose only
     * effect is to restart the update loop when it has stopped.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            onStartCommand(new Intent(), 0, 0);
        }
    };

    /**
     * Connectivity broadcasts leave screenOn as it is, but every broadcast still sends message 0,
     * so a stopped loop restarts and checks the waiting rows again.
     */
    public BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                screenOn = true;
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                screenOn = false;
            }
            handler.sendEmptyMessage(0);
        }
    };

    /**
     * Makes sure the request has a MIME type, a destination and a file name, then asks the
     * listener to confirm it, or queues it when no listener is registered. With no type and a URL
     * whose type is unknown, the work moves to MimeTypeThread, which calls back here. With a type
     * found from the URL and a guessed name not ending in ".bin", the type and an available path
     * are filled in and the method calls itself; the second call has a non-empty type, so it takes
     * the else branch and does not recurse again. A null or ".bin" name falls through with the
     * type left empty.
     */
    public final void addDownload(DownloadRequest request) {
        if (TextUtils.isEmpty(request.mimeType)) {
            String mimeType = DownloadHelpers.getMimeType(request.url);
            if ("application/unknown".equals(mimeType)) {
                new MimeTypeThread(request).start();
                return;
            }
            String filename = DownloadHelpers.guessFileName(request.url, null, mimeType);
            if (filename != null && !filename.endsWith(".bin")) {
                request.mimeType = mimeType;
                if (TextUtils.isEmpty(request.destination)) {
                    request.destination = DownloadHelpers.getAvailableFilePath(filename);
                }
                addDownload(request);
                return;
            }
        } else {
            // Only these three generic types are replaced: for example "application/octet-stream"
            // with an unknown URL type is checked against the destination's extension, and stays
            // as it is when that is unknown too.
            if ("text/plain".equalsIgnoreCase(request.mimeType) ||
                    "application/octet-stream".equalsIgnoreCase(request.mimeType) ||
                    "application/x-download".equalsIgnoreCase(request.mimeType)) {
                String mimeType = DownloadHelpers.getMimeType(request.url);
                if ("application/unknown".equals(mimeType)) {
                    mimeType = DownloadHelpers.getMimeType(request.destination);
                }
                if (!"application/unknown".equalsIgnoreCase(mimeType)) {
                    request.mimeType = mimeType;
                }
            }
        }
        // A request without a destination stops here, and the listener is not told.
        if (request.destination == null) {
            Log.i("DownloadService", "destination cant be null");
            return;
        }
        File destFile = new File(request.destination);
        // The name defaults to the last path element of the destination, so "/sdcard/d/clip.mp4"
        // gives "clip.mp4".
        if (TextUtils.isEmpty(request.fileName)) {
            request.fileName = destFile.getName();
        }
        Log.i("DownloadService", "action add request");
        if (listener != null) {
            try {
                // The listener decides through this stub. confirm returns -1 when a non-deleted
                // row already has the same local_uri and overwrite is off, 0 when a mobile-data
                // confirmation has been sent out, and otherwise the result of insertRequest (1, or
                // -2 when the disk is full).
                listenerProxy.onDownloadAddConfirm(request, new DownloadAddConfirmResult.Stub() {
                    @Override
                    public int confirm(final DownloadRequest confirmedRequest) throws RemoteException {
                        boolean isDbExists = false;
                        if (!confirmedRequest.overwrite) {
                            String path = confirmedRequest.destination;
                            // The path is turned into a file URI string, the same form
                            // insertRequest stores in local_uri, so the lookup compares like with
                            // like.
                            Uri uri = Uri.fromFile(new File(path));
                            String url = uri.toString();
                            // The check holds the dbHelper monitor, the same one insertRequest
                            // holds while inserting.
                            synchronized (dbHelper) {
                                Cursor cursor = null;
                                try {
                                    String sql = "SELECT * FROM downloads WHERE deleted=0 AND local_uri=?";
                                    SQLiteDatabase db = dbHelper.getReadableDatabase();
                                    cursor = db.rawQuery(sql, new String[]{url});
                                    int count = cursor.getCount();
                                    if (count > 0) {
                                        isDbExists = true;
                                    }
                                } catch (Exception e) {
                                    Log.e("DownloadDBHelper", "check url downloaded failed");
                                } finally {
                                    if (cursor != null) cursor.close();
                                }
                            }
                            if (isDbExists) {
                                return -1;
                            }
                        }
                        // mimeType is non-null here only if the paths above set it; image
                        // downloads skip the mobile-data confirmation, and no type is no image.
                        boolean isImageType = confirmedRequest.mimeType != null && confirmedRequest.mimeType.contains("image/");
                        // On mobile data with no Wi-Fi, a non-image download is inserted only from
                        // the confirm callback of a second listener prompt, and 0 is returned
                        // right away to show that the add is still pending.
                        if (!DownloadHelpers.isWifiConnected() &&
                                DownloadHelpers.isMobileNetworkAvailable() &&
                                !isImageType) {
                            // The bean only describes the request for the prompt; no taskId is
                            // assigned because no row exists yet.
                            DownloadBean bean = new DownloadBean();
                            bean.fileName = confirmedRequest.fileName;
                            bean.filePath = confirmedRequest.filePath;
                            bean.localUri = confirmedRequest.destination;
                            bean.url = confirmedRequest.url;
                            bean.mimeType = confirmedRequest.mimeType;
                            bean.referer = confirmedRequest.referer;
                            bean.createdAt = confirmedRequest.createdAt;
                            listenerProxy.onDownloadNetworkConfirm(bean, new DownloadConfirmResult.Stub() {
                                @Override
                                public void confirm() {
                                    // The result of the insert is dropped here; insertRequest has
                                    // already reported the new id through onDownloadAdded.
                                    insertRequest(DownloadService.this, confirmedRequest);
                                }
                                @Override
                                public void cancel() {
                                    Log.i("DownloadService", "network not ok, user cancel");
                                }
                            });
                            return 0;
                        }
                        return insertRequest(DownloadService.this, confirmedRequest);
                    }
                    @Override
                    public void cancel() {
                        Log.i("DownloadService", "download cancel");
                    }
                });
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            return;
        } else {
            // Queued requests go through this whole method again, MIME handling included, when
            // registerListener replays them.
            pendingRequests.add(request);
            Log.i("DownloadService", "waiting to add request later");
        }
    }

    /**
     * Inserts one row for the request, reports its id, wakes the scheduler and returns 1, or -2
     * when SQLite reports a full disk. The id comes back as -1 for any other failure, and in that
     * case 1 is still returned. onDownloadAdded gets the request's createdAt and the id, whatever
     * its value, so the caller can match its request to the row.
     */
    public static int insertRequest(DownloadService service, DownloadRequest request) {
        // With overwrite, the existing file goes, and any earlier row for the same local_uri is
        // marked deleted, its running task cancelled and its notification removed before the new
        // row is inserted; only the first matching row is handled.
        if (request.overwrite) {
            // clearDeleted runs before the file is removed and before the row lookup below.
            service.dbHelper.clearDeleted();
            String path = request.destination;
            // The old file is deleted before any row is checked, and the result of delete is
            // ignored.
            new File(path).delete();
            Uri uri = Uri.fromFile(new File(path));
            String url = uri.toString();
            // Unlike the duplicate check in addDownload, this lookup does not filter on deleted,
            // and it reads the first column of the first row as the row id.
            String sql = "SELECT * FROM downloads WHERE local_uri=?";
            SQLiteDatabase db = service.dbHelper.getReadableDatabase();
            Cursor cursor = db.rawQuery(sql, new String[]{url});
            if (cursor != null && cursor.moveToFirst()) {
                int id = cursor.getInt(0);
                service.dbHelper.markDeleted(new int[]{id});
                DownloadBean downloadBean = new DownloadBean();
                downloadBean.taskId = id;
                service.taskManager.cancelDownload(downloadBean);
                service.notifier.notificationManager.cancel(id);
            }
        }
        int insertedId;
        synchronized (service.dbHelper) {
            try {
                SQLiteDatabase db = service.dbHelper.getWritableDatabase();
                // The slots must follow the column list of the INSERT below: title, description,
                // lastmod, mimetype, uri, referer_v2, status, cookie_v2, local_uri,
                // connection_type. The split string literals join into referer_v2 and cookie_v2.
                Object[] values = new Object[10];
                // Null text fields are stored as empty strings, except the cookie, which is bound
                // as given and may be NULL.
                String title = request.fileName != null ? request.fileName : "";
                values[0] = title;
                String description = request.filePath != null ? request.filePath : "";
                values[1] = description;
                values[2] = System.currentTimeMillis();
                String mimeType = request.mimeType != null ? request.mimeType : "";
                values[3] = mimeType;
                String url = request.url != null ? request.url : "";
                values[4] = url;
                String referer = request.referer != null ? request.referer : "";
                values[5] = referer;
                // Every new row starts in status 191, the status from which updateTasks takes idle
                // rows to start.
                values[6] = 191;
                values[7] = request.cookie;
                String localUri = Uri.fromFile(new File(request.destination)).toString();
                values[8] = localUri != null ? localUri : "";
                // The connection type is taken once, at insert time: 2 with Wi-Fi, 1 with mobile
                // data only, 0 with neither.
                int connectionType;
                if (DownloadHelpers.isWifiConnected()) {
                    connectionType = 2;
                } else if (DownloadHelpers.isMobileNetworkAvailable()) {
                    connectionType = 1;
                } else {
                    connectionType = 0;
                }
                values[9] = connectionType;
                db.execSQL("INSERT INTO downloads(title,description,lastmod,mimetype,uri,referer" +
                        "_v2,status,cookie_v2,local_uri,connection_type) VALUES (?,?,?,?,?,?,?,?,?,?)" +
                        "; ", values);
                // LAST_INSERT_ROWID is per connection, and it is read while the dbHelper monitor
                // is still held, so no other insert made through this helper can come in between.
                // Selecting it FROM downloads gives one identical row per table row, and only the
                // first is read.
                Cursor cursor = db.rawQuery("SELECT LAST_INSERT_ROWID() FROM downloads", null);
                if (cursor.moveToFirst()) {
                    insertedId = cursor.getInt(0);
                } else {
                    insertedId = -1;
                }
            } catch (Exception e) {
                Log.e("DownloadDBHelper", "add request error", e);
                if (e instanceof SQLiteFullException) {
                    insertedId = -2;
                } else {
                    insertedId = -1;
                }
            }
        }
        Log.i("DownloadService", "download confirmAndOverwrite, id=" + insertedId);
        try {
            service.listenerProxy.onDownloadAdded(request.createdAt, insertedId);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        // The scheduler is woken whatever the insert result, so a new row in status 191 is picked
        // up by the next pass.
        service.ensureServiceRunning();
        if (insertedId > 0) {
            try {
                DownloadQuery query = new DownloadQuery();
                query.ids = new int[]{insertedId};
                // The fresh row is read back so the listener and the notifier see it as stored,
                // with its status 191 and its id.
                List<DownloadBean> beans = service.dbHelper.queryDownloads(query, false);
                DownloadBean bean = beans.get(0);
                service.listenerProxy.onDownloadStatusChanged(bean);
            } catch (RemoteException e) {
                Log.e("DownloadService", "add request failed", e);
            }
        } else if (insertedId == -2) {
            return -2;
        }
        return 1;
    }

    /**
     * When the update thread is already running it will pick up new rows on its next pass, so
     * nothing is done. The flag is read under the pass's lock: a pass that has already looked for
     * waiting rows and is about to exit clears it first, so a row added meanwhile is not left
     * waiting.
     */
    public final void ensureServiceRunning() {
        // This is the same monitor updateTasks holds for a whole pass, so the flag cannot change
        // between this check and that pass's decision to exit.
        synchronized (DownloadService.class) {
            if (!updateThreadRunning) {
                Log.i("DownloadService", "restart update thread");
                // Starting the service reaches onStartCommand, and that is what starts a new
                // UpdateThread; on API 26 and later onCreate makes the matching startForeground
                // call.
                if (Build.VERSION.SDK_INT >= 26) {
                    startForegroundService(new Intent(this, DownloadService.class));
                } else {
                    startService(new Intent(this, DownloadService.class));
                }
                return;
            }
        }
    }

    /**
     * With a listener, the query runs at once and its rows are handed back through
     * onDownloadListLoaded; without one it is queued and runs again from registerListener.
     */
    public final void queryDownloads(DownloadQuery query) {
        Log.i("DownloadService", "action query");
        if (listener != null) {
            List<DownloadBean> beans = dbHelper.queryDownloads(query, false);
            try {
                listenerProxy.onDownloadListLoaded(query, beans);
            } catch (RemoteException e) {
                Log.e("DownloadService", "on download list loaded error", e);
            }
            return;
        } else {
            pendingQueries.add(query);
            Log.i("DownloadService", "waiting to query later");
        }
    }

    /**
     * Loads the rows for the given ids and restarts each one, asking for confirmation first where
     * mobile data is available. A null array does nothing. Without a listener the ids are added
     * one at a time to pendingRestartIds, and registerListener later restarts each one as a
     * single-element array.
     */
    public final void restartDownloads(int[] downloadIds) {
        Log.i("DownloadService", "action restart");
        int i = 0;
        if (downloadIds == null) {
            return;
        }
        if (listener != null) {
            DownloadQuery query = new DownloadQuery();
            query.ids = downloadIds;
            List<DownloadBean> beans = dbHelper.queryDownloads(query, false);
            for (DownloadBean bean : beans) {
                // On mobile data the listener must confirm first, and a confirmed restart records
                // connection type 1 before restarting; otherwise the restart happens without asking.
                if (DownloadHelpers.isMobileNetworkAvailable()) {
                    try {
                        listenerProxy.onDownloadNetworkConfirm(bean, new DownloadConfirmResult.Stub() {
                            @Override
                            public void confirm() {
                                dbHelper.updateConnectionType(bean.taskId, 1);
                                DownloadService.this.restartDownload(bean);
                            }
                            @Override
                            public void cancel() {
                            }
                        });
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                } else {
                    restartDownload(bean);
                }
            }
            return;
        } else {
            int n = downloadIds.length;
            while (i < n) {
                int id = downloadIds[i];
                pendingRestartIds.add(Integer.valueOf(id));
                i++;
            }
            Log.i("DownloadService", "waiting to restart later");
        }
    }

    /**
     * Resets a row to the start only when it is in status 193 or at 200 or above: progress, etag,
     * failure count, slice and m3u8 data and the completion-notify flag are cleared, the status
     * becomes 191, and the connection type and lastmod are refreshed. For example, a row in 400 is
     * reset, while one in 195 is only logged. The scheduler is woken in both cases.
     */
    public final void restartDownload(DownloadBean bean) {
        Log.i("DownloadService", "restartDownloadToDB");
        if (bean.status == 193 ||
                bean.status >= 200) {
            synchronized (dbHelper) {
                try {
                    SQLiteDatabase db = dbHelper.getWritableDatabase();
                    int connectionType;
                    if (DownloadHelpers.isWifiConnected()) {
                        connectionType = 2;
                    } else if (DownloadHelpers.isMobileNetworkAvailable()) {
                        connectionType = 1;
                    } else {
                        connectionType = 0;
                    }
                    StringBuilder query = new StringBuilder();
                    query.append("UPDATE ");
                    query.append("downloads");
                    query.append(" SET ");
                    query.append("status");
                    query.append("=191, current_bytes=0, total_bytes=0, etag= NULL, numfailed=0, slice_status= NULL, m3u8_status= NULL, m3u8_info= NULL, has_notify_complete=0, connection_type=");
                    query.append(connectionType);
                    query.append(", ");
                    query.append("lastmod");
                    query.append("=");
                    query.append(System.currentTimeMillis());
                    // The WHERE clause repeats the status test, so a row whose status changed
                    // after it was read is left alone.
                    query.append(" WHERE (");
                    query.append(dbHelper.buildIdClause(new int[]{bean.taskId}));
                    query.append(") AND (");
                    query.append("status");
                    query.append("=");
                    query.append(193);
                    query.append(" OR ");
                    query.append("status");
                    query.append(">=");
                    query.append(200);
                    query.append("); ");
                    db.execSQL(query.toString());
                } catch (Exception e) {
                    Log.e("DownloadDBHelper", "resume download error", e);
                }
            }
            try {
                // The old data file and its suffixed parts are removed so the next run starts with
                // an empty file; the bean is then changed to match the reset row before it is
                // reported.
                deleteDownloadFiles(bean);
                bean.downloadedBytes = 0L;
                bean.totalBytes = 0L;
                bean.status = 191;
                if (DownloadHelpers.isWifiConnected()) {
                    bean.connectionType = 2;
                } else if (DownloadHelpers.isMobileNetworkAvailable()) {
                    bean.connectionType = 1;
                } else {
                    bean.connectionType = 0;
                }
                listenerProxy.onDownloadStatusChanged(bean);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            StringBuilder error = new StringBuilder();
            error.append("restartDownloadToDB failed, status=");
            error.append(DownloadHelpers.getStatusText(bean.status));
            String errorMessage = error.toString();
            Log.i("DownloadService", errorMessage);
        }
        ensureServiceRunning();
    }

    /**
     * Deletes the data file and its slice parts; used by restart and delete.
     */
    public final void deleteDownloadFiles(DownloadBean bean) {
        // a row without local_uri has no file
        if (bean.localUri == null) {
            return;
        }
        Uri uri = Uri.parse(bean.localUri);
        File dataFile;
        // A file URI names the file directly; any other URI path is resolved under the
        // configured downloadDir.
        if ("file".equals(uri.getScheme())) {
            dataFile = new File(uri.getPath());
        } else {
            dataFile = new File(DownloadManager.getInstance().config.downloadDir, uri.getPath());
        }
        dataFile.delete();
        // Besides the data file, the four files with the suffixes ".0" to ".3" are removed:
        // "/x/v.mp4" also clears "/x/v.mp4.0" through "/x/v.mp4.3".
        for (int i = 0; i < 4; ++i) {
            StringBuilder infoPath = new StringBuilder();
            infoPath.append(dataFile.getAbsolutePath());
            infoPath.append(".");
            infoPath.append(Integer.toString(i));
            String infoPathString = infoPath.toString();
            File infoFile = new File(infoPathString);
            infoFile.delete();
        }
    }

    /**
     * Loads the rows for the given ids and resumes each one, asking first when it is needed. A
     * null array does nothing, and without a listener the ids are queued in pendingResumeIds and
     * replayed one at a time by registerListener.
     */
    public final void resumeDownloads(int[] downloadIds) {
        Log.i("DownloadService", "action resume");
        int i = 0;
        if (downloadIds == null) {
            return;
        }
        if (listener != null) {
            DownloadQuery query = new DownloadQuery();
            query.ids = downloadIds;
            List<DownloadBean> beans = dbHelper.queryDownloads(query, false);
            for (DownloadBean bean : beans) {
                // Rows already marked with connection type 1 resume without asking; others need a
                // listener confirmation while on mobile data.
                if ((bean.connectionType != 1) &&
                        DownloadHelpers.isMobileNetworkAvailable()) {
                    try {
                        listenerProxy.onDownloadNetworkConfirm(bean, new DownloadConfirmResult.Stub() {
                            @Override
                            public void confirm() {
                                dbHelper.updateConnectionType(bean.taskId, 1);
                                DownloadService.this.resumeDownload(bean);
                            }
                            @Override
                            public void cancel() {
                            }
                        });
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                } else {
                    resumeDownload(bean);
                }
            }
            return;
        } else {
            int n = downloadIds.length;
            while (i < n) {
                int id = downloadIds[i];
                pendingResumeIds.add(Integer.valueOf(id));
                i++;
            }
            Log.i("DownloadService", "waiting to resume later");
        }
    }

    /**
     * Continues a row without clearing its progress, but only from status 193, 195 or 400, setting
     * it back to 191 with has_notify_complete cleared and lastmod refreshed. A row whose bean is
     * not resumable goes to restartDownload instead, and so is reset only if it is in 193 or at
     * 200 or above. For example, a resumable row in 400 keeps its bytes, a non-resumable one
     * starts over, and a non-resumable one in 195 is only logged.
     */
    public final void resumeDownload(DownloadBean bean) {
        if (!bean.resumable) {
            restartDownload(bean);
            return;
        }
        Log.i("DownloadService", "resumeDownloadToDB");
        if (bean.status == 193 ||
                bean.status == 195 ||
                bean.status == 400) {
            synchronized (dbHelper) {
                try {
                    SQLiteDatabase db = dbHelper.getWritableDatabase();
                    StringBuilder query = new StringBuilder();
                    query.append("UPDATE ");
                    query.append("downloads");
                    query.append(" SET ");
                    query.append("status");
                    query.append("=191, has_notify_complete=0, ");
                    query.append("lastmod");
                    query.append("=");
                    query.append(System.currentTimeMillis());
                    // As in restartDownload, the status test in the WHERE clause keeps a row that
                    // has moved on from being changed.
                    query.append(" WHERE (");
                    query.append(dbHelper.buildIdClause(new int[]{bean.taskId}));
                    query.append(") AND (");
                    query.append("status");
                    query.append("=");
                    query.append(193);
                    query.append(" OR ");
                    query.append("status");
                    query.append("=");
                    query.append(195);
                    query.append(" OR ");
                    query.append("status");
                    query.append("=");
                    query.append(400);
                    query.append("); ");
                    db.execSQL(query.toString());
                } catch (Exception e) {
                    Log.e("DownloadDBHelper", "resume download error", e);
                }
            }
            try {
                // Only the in-memory status is updated before reporting; 191 is not in the set for
                // which onDownloadStatusChanged cancels the task.
                bean.status = 191;
                listenerProxy.onDownloadStatusChanged(bean);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            StringBuilder error = new StringBuilder();
            error.append("resumeDownloadToDB failed, status=");
            error.append(DownloadHelpers.getStatusText(bean.status));
            String errorMessage = error.toString();
            Log.i("DownloadService", errorMessage);
        }
        ensureServiceRunning();
    }

    /**
     * Sets status 193 for every listed id whose row is not in 200, then reads the rows back, and
     * for each one now in 193 cancels its task and reports it. Rows that were already in 193 are
     * cancelled and reported again. Both callers run this while holding the taskManager monitor. A
     * null array does nothing, and a failed UPDATE leaves updated false, so nothing is cancelled.
     */
    public final void pauseDownloads(int[] idsToPause) {
        Log.i("DownloadService", "action pause");
        if (idsToPause == null) {
            return;
        }
        boolean updated = false;
        synchronized (dbHelper) {
            try {
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                StringBuilder sb = new StringBuilder();
                sb.append("UPDATE ");
                sb.append("downloads");
                sb.append(" SET ");
                sb.append("status");
                sb.append("=");
                sb.append(193);
                sb.append(", ");
                sb.append("lastmod");
                sb.append("=");
                sb.append(System.currentTimeMillis());
                sb.append(" WHERE (");
                sb.append(dbHelper.buildIdClause(idsToPause));
                sb.append(") AND ");
                sb.append("status");
                sb.append(" <> ");
                sb.append(200);
                sb.append("; ");
                String query = sb.toString();
                db.execSQL(query);
                updated = true;
            } catch (Exception e) {
                Log.e("DownloadDBHelper", "pause download error", e);
            }
        }

        if (updated) {
            DownloadQuery query = new DownloadQuery();
            query.ids = idsToPause;
            List<DownloadBean> beans = dbHelper.queryDownloads(query, false);
            for (DownloadBean bean : beans) {
                try {
                    if (bean.status == 193) {
                        taskManager.cancelDownload(bean);
                        listenerProxy.onDownloadStatusChanged(bean);
                    } else {
                        StringBuilder log = new StringBuilder();
                        log.append("not paused, id=");
                        log.append(bean.taskId);
                        log.append(", status=");
                        log.append(bean.status);
                        log.append(", url=");
                        log.append(bean.url);
                        String message = log.toString();
                        Log.i("DownloadService", message);
                    }
                } catch (RemoteException e) {
                    Log.e("DownloadService", "pause download error", e);
                }
            }
        }
    }

    /**
     * Handles each id on its own; an id with no matching row is skipped. The bean's marked flag is
     * set before it is reported, so the listener can tell a removal from an ordinary status
     * change.
     */
    public final void deleteDownloads(int[] downloadIds) {
        Log.i("DownloadService", "action delete");
        if (downloadIds == null) {
            return;
        }
        for (int downloadId : downloadIds) {
            DownloadQuery query = new DownloadQuery();
            query.ids = new int[]{downloadId};
            List<DownloadBean> filtered = dbHelper.queryDownloads(query, true);
            if (filtered.size() > 0) {
                DownloadBean bean = filtered.get(0);
                // Notifications are removed only for rows in status 193, 400 or 200; the row is
                // marked deleted, not removed, and the task is cancelled and its files deleted
                // after that.
                if (bean.status == 193 ||
                        bean.status == 400 ||
                        bean.status == 200) {
                    notifier.notificationManager.cancel(bean.taskId);
                }
                dbHelper.markDeleted(new int[]{downloadId});
                bean.marked = true;
                try {
                    taskManager.cancelDownload(bean);
                    deleteDownloadFiles(bean);
                    listenerProxy.onDownloadStatusChanged(bean);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Keeps at most 1000 rows in status 200. The rows are read oldest lastmod first and the first
     * (count − 1000) are marked deleted, so 1003 such rows lose their three oldest, and 1000 or
     * fewer are left as they are.
     */
    private void trimDatabase() {
        synchronized (dbHelper) {
            try {
                Log.i("DownloadDBHelper", "trim database");
                SQLiteDatabase db = dbHelper.getReadableDatabase();
                String query = "SELECT * FROM downloads WHERE status=200 ORDER BY lastmod asc";
                android.database.Cursor cursor = db.rawQuery(query, null);
                if (cursor == null) {
                    Log.e("DownloadDBHelper", "null cursor in trimdatabase");
                }
                if (cursor.moveToFirst()) {
                    int rowCount = cursor.getCount();
                    int rowsToDelete = rowCount - 1000;
                    if (rowsToDelete > 0) {
                        int columnIndex = cursor.getColumnIndex("_id");
                        do {
                            int idToDelete = cursor.getInt(columnIndex);
                            dbHelper.markDeleted(new int[]{idToDelete});
                            rowsToDelete--;
                        } while (rowsToDelete > 0 && cursor.moveToNext());
                    }
                }
                cursor.close();
            } catch (Exception e) {
                Log.e("DownloadDBHelper", "trim database error", e);
            }
        }
    }

    /**
     * Each time the update thread starts, every row in status 196 goes back to 191, so rows held
     * for the screen are queued again without waiting for screenOn.
     */
    private void updateDB() {
        synchronized (dbHelper) {
            try {
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                String sql = "UPDATE downloads SET status=191 WHERE status = 196";
                db.execSQL(sql);
            } catch (Exception e) {
                Log.e("DownloadDBHelper", "restart download error", e);
            }
        }
    }

    // Returns false once no download task is left and the update thread should exit.
    private boolean updateTasks() {
        synchronized (DownloadService.class) {

            // The flag is worked out again on every pass and stays true only while some row in 195
            // or 196 is still held.
            networkWaiting = false;
            // check task which is network or screen waiting
            DownloadQuery query = new DownloadQuery();
            query.statuses = new int[]{195, 196};
            query.orderColumn = "lastmod";
            query.sortOrder = 1;
            List<DownloadBean> stopList = dbHelper.queryDownloads(query, false);
            for (DownloadBean bean : stopList) {
                if (bean.status == 195) {
                    // A row in status 195 moves back to 191 when Wi-Fi is connected, or when its
                    // connectionType is 1 and any network is available; otherwise it stays in 195.
                    if (!DownloadHelpers.isWifiConnected() && (bean.connectionType != 1
                            || !DownloadHelpers.isNetworkAvailable())) {
                        networkWaiting = true;
                        Log.i("DownloadService", "waiting network error task, id=" + bean.taskId);
                        continue;
                    }
                    dbHelper.updateStatus(new int[]{bean.taskId}, 191);
                    Log.i("DownloadService", "network avaiable pending download task, id=" + bean.taskId);
                } else if (bean.status == 196) {
                    // A row in 196 is released only while screenOn is true; otherwise it keeps the
                    // service alive through networkWaiting.
                    if (screenOn) {
                        dbHelper.updateStatus(new int[]{bean.taskId}, 191);
                        Log.i("DownloadService", "screen on pending download task, id=" + bean.taskId);
                    } else {
                        networkWaiting = true;
                        Log.i("DownloadService", "waiting screen on, id=" + bean.taskId);
                    }
                }
            }
            DownloadQuery threadQuery = new DownloadQuery();
            // Status 190, 192 and 194 together make up the active set that is counted against
            // maxDownloads.
            threadQuery.statuses = new int[]{190, 192, 194};
            threadQuery.orderColumn = "lastmod";
            threadQuery.sortOrder = 1;
            List<DownloadBean> beans = dbHelper.queryDownloads(threadQuery, false);

            // more than max threads ?
            int count = beans.size();
            // With rows ordered by lastmod in sortOrder 1, the last entries are dropped first,
            // so with maxDownloads 3 and five active rows the final two are cancelled and put back
            // to 191.
            while (count > DownloadManager.getInstance().config.maxDownloads) {
                DownloadBean bean = beans.get(count - 1);
                taskManager.cancelDownload(bean);
                dbHelper.updateStatus(new int[]{bean.taskId}, 191);
                beans.remove(bean);
                try {
                    Log.i("DownloadService", "force to make download waiting, id=" + bean.taskId
                            + ", status=" + bean.status);
                    bean.status = 191;
                    listenerProxy.onDownloadStatusChanged(bean);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                // count is refreshed from the list after each removal so the loop ends as soon as
                // the list holds maxDownloads rows.
                count = beans.size();
            }

            // insufficient threads ?
            if (beans.size() < DownloadManager.getInstance().config.maxDownloads) {
                DownloadQuery idleQuery = new DownloadQuery();
                idleQuery.statuses = new int[]{191};
                idleQuery.orderColumn = "lastmod";
                idleQuery.sortOrder = 1;
                List<DownloadBean> idleBeans = dbHelper.queryDownloads(idleQuery, false);

                // open new threads
                int needCount = DownloadManager.getInstance().config.maxDownloads - beans.size();
                while (needCount > 0 && idleBeans.size() != 0) {
                    DownloadBean bean = idleBeans.get(0);
                    bean.status = 190;
                    beans.add(bean);
                    dbHelper.updateStatus(new int[]{bean.taskId}, 190);
                    idleBeans.remove(0);
                    --needCount;
                    try {
                        Log.i("DownloadService", "idle task exist, pending download, id=" + bean.taskId);
                        listenerProxy.onDownloadStatusChanged(bean);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }

            // The loop exits only when no row is active and none could be started; rows still held
            // in 195 or 196 do not keep it running, but a later broadcast or ensureServiceRunning
            // restarts it.
            if (beans.size() == 0) {
                Log.i("DownloadService", "no download task existed, exit thread");
                updateThreadRunning = false;
                return false;
            }
            // Each pass hands every active row, including rows started in earlier passes, to
            // taskManager.startDownload, and does so only while a listener is registered.
            if (listener != null) {
                Iterator<DownloadBean> iterator = beans.iterator();

                while (iterator.hasNext()) {
                    DownloadBean bean = iterator.next();
                    taskManager.startDownload(bean);
                }
            }
            return true;
        }
    }

    /**
     * The one remote listener; it stays null until registerListener sets it, and while it is null
     * the action methods queue their work.
     */
    public DownloadListener listener = null;
    /**
     * Wraps each listener callback with a null check and RemoteException logging, so the action
     * methods can report whether or not a listener is registered. Status and progress changes also
     * update the notifier, and asBinder returns null because the wrapper is only called within
     * this process.
     */
    public DownloadListener listenerProxy = new DownloadListener() {
        @Override
        public void onDownloadNetworkConfirm(final DownloadBean bean, DownloadConfirmResult result) {
            if (listener != null) {
                Log.i("DownloadService", "listener onDownloadNetworkConfirm, id="
                        + bean.taskId);
                try {
                    listener.onDownloadNetworkConfirm(bean, result);
                } catch (RemoteException e) {
                    Log.e("DownloadService", "onDownloadNetworkConfirm error", e);
                }
            } else {
                Log.e("DownloadService", "listener onDownloadNetworkConfirm, download " +
                        "listener is null");
            }
        }

        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public void onDownloadAddConfirm(DownloadRequest request, DownloadAddConfirmResult result) {
            if (listener != null) {
                Log.i("DownloadService", "listener onDownloadConfirm, request=" + request
                        .url);
                try {
                    listener.onDownloadAddConfirm(request, result);
                } catch (RemoteException e) {
                    Log.e("DownloadService", "onDownloadAddConfirm error", e);
                }
            } else {
                Log.e("DownloadService", "listener onDownloadConfirm, download listener " +
                        "is null");
            }
        }

        @Override
        public void onDownloadAdded(long uid, int id) {
            if (listener != null) {
                Log.i("DownloadService", "olistener nDownloadAdded, uid=" + uid + ", id=" + id);
                try {
                    listener.onDownloadAdded(uid, id);
                } catch (RemoteException e) {
                    Log.e("DownloadService", "onDownloadAdded error", e);
                }
            } else {
                Log.e("DownloadService", "listener onDownloadAdded, download listener is " +
                        "null");
            }
        }

        // The notification is updated first, even without a listener; a bean reported in status
        // 193, 200, 400, 195 or 196 also has its task cancelled, so reporting one of these
        // statuses stops the work.
        @Override
        public void onDownloadStatusChanged(DownloadBean bean) {
            notifier.updateNotification(bean);
            int status = bean.status;
            if (status == 193 ||
                    status == 200 ||
                    status == 400 ||
                    status == 195 ||
                    status == 196) {
                taskManager.cancelDownload(bean);
                Log.i("DownloadService", "cancel download thread, id=" + bean.taskId);
            }
            if (listener != null) {
                Log.i("DownloadService", "listener onDownloadStatusChanged, id=" + bean
                        .taskId + ",status=" + bean.status);
                try {
                    listener.onDownloadStatusChanged(bean);
                } catch (RemoteException e) {
                    Log.e("DownloadService", "onDownloadAddConfirm error", e);
                }
            } else {
                Log.e("DownloadService", "listener onDownloadStatusChanged, download " +
                        "listener is null");
            }
        }

        @Override
        public void onDownloadListLoaded(DownloadQuery query, List<DownloadBean> beans) {
            if (listener != null) {
                Log.i("DownloadService", "listener onDownloadListLoaded");
                try {
                    listener.onDownloadListLoaded(query, beans);
                } catch (RemoteException e) {
                    Log.e("DownloadService", "onDownloadListLoaded error", e);
                }
            } else {
                Log.e("DownloadService", "listener onDownloadListLoaded, download listener" +
                        " is null");
            }
        }

        // The listener is read once into a local variable, so a reassignment between the null
        // check and the call cannot cause a null call.
        @Override
        public void onDownloadProgressChanged(final DownloadBean bean) {
            DownloadManager.getInstance().updateSpeed(bean);
            notifier.updateNotification(bean);
            try {
                DownloadListener currentListener = listener;
                if (currentListener != null) {
                    currentListener.onDownloadProgressChanged(bean);
                }
            } catch (RemoteException e) {
                Log.e("DownloadService", "onDownloadProgressChanged error", e);
            }
        }

        @Override
        public void unbind() {
            if (listener != null) {
                Log.i("DownloadService", "listener unbind");
                try {
                    listener.unbind();
                } catch (RemoteException e) {
                    Log.e("DownloadService", "unbind error", e);
                }
            } else {
                Log.e("DownloadService", "listener unbind, download listener is null");
            }
        }
    };


    /**
     * Each binder method goes to the same action method as the matching Intent action in
     * onStartCommand; only rename and listener registration have their own code here.
     */
    public final DownloadHandler.Stub binder = new DownloadHandler.Stub() {
        @Override
        public void query(DownloadQuery query) {
            queryDownloads(query);
        }
        @Override
        public void renameTask(final int id, final String title, final boolean modifyUri) {
            Log.i("DownloadService", "action rename");
            if (TextUtils.isEmpty(title) || id == 0) {
                return;
            }

            DownloadQuery query = new DownloadQuery();
            query.ids = new int[]{id};
            List<DownloadBean> list = dbHelper.queryDownloads(query, true);
            if (list.size() > 0) {
                final DownloadBean downloadBean = list.get(0);
                String uri = downloadBean.localUri;
                if (modifyUri) {
                    if (!isPlainFileName(title)) {
                        Log.i("DownloadService", "rename failed, invalid file name");
                        return;
                    }
                    int start = uri.lastIndexOf("/") + 1;
                    int end = uri.length();
                    String orig_name = uri.substring(start, end);
                    // only the last segment, the old name, is replaced
                    uri = uri.substring(0, end - orig_name.length()) + title;
                }
                boolean is_modified = false;
                synchronized (dbHelper) {
                    try {
                        SQLiteDatabase db = dbHelper.getWritableDatabase();
                        StringBuilder sql = new StringBuilder();
                        sql.append("UPDATE ");
                        sql.append("downloads");
                        sql.append(" SET ");
                        sql.append("title");
                        sql.append("=?");
                        sql.append(", ");
                        sql.append("local_uri");
                        sql.append("=? ");
                        sql.append(" WHERE ");
                        sql.append("_id");
                        sql.append("=");
                        sql.append(id);
                        sql.append("; ");
                        // The id is an int placed straight into the SQL, while the title and the
                        // new URI are bound as arguments.
                        db.execSQL(sql.toString(), new Object[]{title, uri});
                        is_modified = true;
                    } catch (Exception e) {
                        Log.e("DownloadDBHelper", "delete download error", e);
                    }
                }
                if(is_modified) {
                    downloadBean.fileName = title;
                }

              }
            }
        @Override
        public void restartTasks(int[] downloadIds) {
            restartDownloads(downloadIds);
        }
        @Override
        public void pauseTasks(int[] taskIds) {
            // the engine's lock: no slice reports its end over the paused row before its threads
            // are cancelled
            synchronized (taskManager) {
                pauseDownloads(taskIds);
            }
        }
        @Override
        public void deleteTasks(int[] taskIds) {
            deleteDownloads(taskIds);
        }

        // The config object is replaced as a whole, and later reads such as maxDownloads in
        // updateTasks see the new one.
        @Override
        public void setConfig(final DownloadConfig config) {
            DownloadManager.getInstance().config = config;
            Log.i("DownloadService", "update config");
        }
        @Override
        public void addDownload(final DownloadRequest request) {
            DownloadService.this.addDownload(request);
        }
        // The listener is set first, so each replayed call below finds it and runs instead of
        // queueing again. The queues are then drained in a fixed order: adds, resumes, restarts
        // and queries, with each queued id replayed on its own.
        @Override
        public void registerListener(final DownloadListener listener) {
            Log.i("DownloadService", "addGlobalDownloadListener");
            DownloadService.this.listener = listener;
            if (pendingRequests.size() > 0) {
                for (DownloadRequest request: pendingRequests) {
                    addDownload(request);
                }
                pendingRequests.clear();
            }
            if (pendingResumeIds.size() > 0) {
                for (int id: pendingResumeIds) {
                    resumeDownloads(new int[]{id});
                }
                pendingResumeIds.clear();
            }
            if (pendingRestartIds.size() > 0) {
                for (int id: pendingRestartIds) {
                    restartDownloads(new int[]{id});
                }
                pendingRestartIds.clear();
            }
            if (pendingQueries.size() > 0) {
                for (DownloadQuery query: pendingQueries) {
                    queryDownloads(query);
                }
                pendingQueries.clear();
            }
        }

        @Override
        public void resumeTasks(final int[] downloadIds) {
            resumeDownloads(downloadIds);
        }
    };

    /**
     * Rejects names that contain '/', either as given or after URI decoding, and names that are
     * "." or "..", either way. For example, "a%2Fb" decodes to "a/b" and "%2E%2E" decodes to "..",
     * so both are refused.
     */
    private static boolean isPlainFileName(String name) {
        String decoded = Uri.decode(name);
        return name.indexOf('/') < 0 && decoded.indexOf('/') < 0
                && !".".equals(name) && !"..".equals(name)
                && !".".equals(decoded) && !"..".equals(decoded);
    }

    /**
     * Binding also runs onStartCommand with the bind Intent, so a config or action in its extras
     * is handled and the update loop is started before the binder is returned.
     */
    @Override
    public IBinder onBind(Intent intent) {
        Log.i("DownloadService", "onBind");
        onStartCommand(intent, 0, 0);
        return binder;
    }

    /**
     * Wakes every 6 seconds and counts consecutive checks with neither updateThreadRunning nor
     * networkWaiting set. Any busy check resets the count. The check that finds the count at 50
     * unbinds the listener, waits one second and stops the service, which is after 50 idle sleeps,
     * about 300 seconds. If that step throws, the loop goes on counting.
     */
    public class HolderThread extends Thread {
        public HolderThread() {
            setName("DownloadService_HolderThread");
        }
        @Override
        public void run() {
            // Priority 10 is the value of Process.THREAD_PRIORITY_BACKGROUND; the other two
            // threads use it too.
            android.os.Process.setThreadPriority(10);
            int count = 0;
            while (true) {
                Log.i("DownloadService", "holder ticks =" + count);

                if (updateThreadRunning == false && networkWaiting == false) {
                    if (count >= 50) {
                        Log.i("DownloadService", "no downloads, unbind self");
                        try {
                            listenerProxy.unbind();
                            Thread.sleep(1000);
                            stopSelf();
                            break;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    count++;
                } else {
                    count = 0;
                }
                try {
                    Thread.sleep(6000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Finds the type of a request whose URL gives no known type, then sends the request back to
     * addDownload. The class-level lock lets only one such lookup run at a time.
     */
    public class MimeTypeThread extends Thread {
        public final DownloadRequest request;
        public MimeTypeThread(DownloadRequest request) {
            this.request = request;
            setName("DownloadService_MimeTypeThread");
        }

        @Override
        public void run() {
            String mimeType = "";
            String disposition = null;
            HttpURLConnection urlConnection = null;
            String headerType = null;
            android.os.Process.setThreadPriority(10);
            synchronized (MimeTypeThread.class) {
                String type;
                // For a data URL the type is the text between the first ':' and the first ';', or
                // the first ',' when there is no ';'; without either the type is unknown.
                if (request.url.startsWith("data")) {
                    type = request.url;
                    int start = type.indexOf(":") + 1;
                    int end = type.indexOf(";");
                    if (end < 0) {
                        end = type.indexOf(",");
                    }
                    type = end < start ? null : type.substring(start, end);
                    if (type == null) {
                        Log.i("DownloadService", "unknown data type");
                        return;
                    }
                    type = type.trim();
                } else {
                    // Makes a request with 5-second connect and read timeouts, the request's
                    // cookie and the helper's user agent. Only a 200 response supplies the
                    // headers: "video/mp4; charset=x" is cut to "video/mp4", and
                    // Content-Disposition is kept to guess the file name. On any failure the type
                    // stays null.
                    try {
                        URL u = new URL(this.request.url);
                        urlConnection = (HttpURLConnection) u.openConnection();
                        urlConnection.setConnectTimeout(5000);
                        urlConnection.setReadTimeout(5000);
                        if (!TextUtils.isEmpty(this.request.cookie)) {
                            urlConnection.addRequestProperty("Cookie", this.request.cookie);
                        }
                        String userAgent = DownloadHelpers.getUserAgent();
                        urlConnection.setRequestProperty("User-Agent", userAgent);
                        urlConnection.connect();
                        int responseCode = urlConnection.getResponseCode();
                        if (responseCode == HttpURLConnection.HTTP_OK) {
                            String contentType = urlConnection.getHeaderField("Content-Type");
                            if (contentType != null) {
                                int semicolon = contentType.indexOf(';');
                                if (semicolon != -1) {
                                    contentType = contentType.substring(0, semicolon);
                                }
                            }
                            headerType = contentType;
                            disposition = urlConnection.getHeaderField("Content-Disposition");
                        }
                    } catch (Exception e) {
                        Log.e("DownloadService", "add request error", e);
                    } catch (Throwable th) {
                        if (urlConnection != null) {
                            urlConnection.disconnect();
                        }
                        throw th;
                    }
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                    type = headerType;
                }
                // The generic types are swapped for the type found from the URL, as addDownload
                // does for requests that already carry a type.
                if ("text/plain".equalsIgnoreCase(type) ||
                        "application/octet-stream".equalsIgnoreCase(type) ||
                        "application/x-download".equalsIgnoreCase(type)) {
                    type = DownloadHelpers.getMimeType(this.request.url);
                }

                // The destination is always replaced here, even if the request already had one,
                // using the name guessed from the URL, the disposition and the type.
                this.request.destination = DownloadHelpers.getAvailableFilePath(DownloadHelpers.guessFileName(this.request.url, disposition, type));
                mimeType = type;
                // When the type is still unknown, or the server gave none, the extension of the
                // chosen destination decides it.
                if (TextUtils.isEmpty(mimeType) || "application/unknown".equals(mimeType)) {
                    mimeType = DownloadHelpers.getMimeType(this.request.destination);
                }
                this.request.mimeType = mimeType;
                // The request goes back into addDownload with the type and destination found here;
                // a non-empty type takes the branch that starts no further thread.
                addDownload(this.request);
            }
        }
    }

    /**
     * Runs one scheduling session: one-time tidying of the table, then updateTasks passes one
     * after another until a pass reports that nothing is active.
     */
    public class UpdateThread extends Thread {

        public UpdateThread() {
            setName("DownloadService_UpdateThread");
        }

        @Override
        public void run() {
            android.os.Process.setThreadPriority(10);
            // The three maintenance steps run once per thread start, before the first pass, so
            // rows freed by updateDB are counted by that pass.
            dbHelper.clearDeleted();
            trimDatabase();
            updateDB();
            while (true) {
                // Passes follow each other with no pause; the thread ends only when updateTasks
                // returns false, having already cleared updateThreadRunning under the class lock.
                if (!updateTasks()) {
                    return;
                }
            }

        }
    }
}
