/*
 * Runs each download as several worker threads, one per byte slice, and merges the slices once
 * they all finish. startDownload reads the stored row and, for a new download, probes the size or
 * marks an m3u8 stream as unknown-size. It then splits the length into slices, starts a thread per
 * unfinished slice, and registers the bean, slices and threads under the task id. The threads post
 * messages to a single background handler. That handler combines their statuses, saves progress to
 * the database, notifies the remote listener and drops the task from the three maps once it stops
 * running. Every change to those maps is made while holding the lock on the static instance.
 */
package app.download;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.mobile.downloader.DownloadBean;
import com.mobile.downloader.DownloadManager;
import com.mobile.downloader.DownloadQuery;
import com.mobile.downloader.DownloadService;

import app.ui.AppUtils;
import app.ui.LogUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DownloadThreadManager implements DownloadContext {
    private static final String TAG = "DownloadThreadManager";

    /**
     * Serves as the shared lock for every map update, so it must be assigned before startDownload,
     * cancelDownload or any handler message runs; a null value makes the synchronized blocks throw
     * NullPointerException.
     */
    public static DownloadThreadManager instance;
    public final DownloadServiceBase service;
    /**
     * The three maps are keyed by taskId and kept in step. startDownload fills all three together
     * and removeDownload clears all three, so a task is either wholly registered or absent.
     */
    public Map<Integer, List<BaseDownloadThread>> threadsByDownloadId = new HashMap<Integer, List<BaseDownloadThread>>();
    public Map<Integer, DownloadBean> beansById = new HashMap<Integer, DownloadBean>();
    public Map<Integer, List<DownloadSlice>> slicesByDownloadId = new HashMap<Integer, List<DownloadSlice>>();
    public HandlerThread workThread;
    public Handler workHandler;
    /**
     * Time in milliseconds of the last low-storage toast, used to show that toast at most once
     * every ten seconds.
     */
    public long lastSpaceWarningTime;

    // 1: status changed, 2: progress changed, 3: cancel download
    public Handler.Callback messageCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Messages arrive on the single "work" looper thread, so they are handled one at a
            // time in posting order; startDownload may still run on other threads, which is why
            // each case takes the instance lock.
            switch (msg.what) {
                case 1:
                    updateTaskStatus((DownloadTask) msg.obj);
                    break;
                case 2: {
                    DownloadTask task = (DownloadTask) msg.obj;
                    Log.d(TAG, "thread " + task.sliceInfo.index + " notify progress change");
                    synchronized (instance) {
                        updateProgress(task);
                    }
                    break;
                }
                case 3:
                    cancelDownload((DownloadBean) msg.obj);
                    break;
            }
            // Returning false lets the Handler's own handleMessage run as well; the handler built
            // in the constructor has no override, so that call does nothing.
            return false;
        }
    };

    /**
     * The work thread is started before its looper is read, because getLooper waits for a started
     * thread to prepare one.
     */
    public DownloadThreadManager(DownloadServiceBase service) {
        this.service = service;
        workThread = new HandlerThread("work");
        workThread.start();
        workHandler = new Handler(workThread.getLooper(), messageCallback);
    }

    /**
     * Not locked itself; each caller here already holds the instance lock. After this a later
     * startDownload for the same id is no longer rejected as a duplicate.
     */
    public final void removeDownload(int taskId) {
        if (beansById.containsKey(taskId)) {
            beansById.remove(taskId);
        }

        if (slicesByDownloadId.containsKey(taskId)) {
            slicesByDownloadId.remove(taskId);
        }

        if (threadsByDownloadId.containsKey(taskId)) {
            threadsByDownloadId.remove(taskId);
        }
    }

    /**
     * Runs on the work thread for message 3. It only raises each thread's cancelled flag and
     * unregisters the task, and does not wait for the threads to stop.
     */
    public void cancelDownload(DownloadBean bean) {
        synchronized (instance) {
            Log.d(TAG, "cancel download id " + bean.taskId + " slice status " + bean.sliceStatus);
            if (!threadsByDownloadId.containsKey(bean.taskId)) {
                return;
            }

            List<BaseDownloadThread> threadList = threadsByDownloadId.get(bean.taskId);
            if (threadList == null) {
                return;
            }

            for (BaseDownloadThread thread : threadList) {
                thread.cancelled = true;
            }

            // Status 400 with errorCode 7 is the insufficient-space failure; the toast below is
            // limited by lastSpaceWarningTime.
            removeDownload(bean.taskId);
            // failed because of insufficient space
            if (bean.status == 400
                    && bean.errorCode == 7) {
                try {
                    // For example, a toast at time 0 suppresses warnings at 5000 ms, and the next
                    // one can show at 10000 ms or later.
                    if (System.currentTimeMillis() - lastSpaceWarningTime >= 10000) {
                        Resources resources = AppUtils.getResources();
                        AppUtils.showToast(AppUtils.getString2(resources.getIdentifier("msg_no_enough_space", "string", DownloadManager.appContext.getPackageName())));
                        lastSpaceWarningTime = System.currentTimeMillis();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Handles message 1. It folds every thread's status into the bean, writes the result to the
     * database and merges the slice files on success. It notifies the listener, and unregisters
     * the task unless it is still running or retrying.
     */
    private void updateTaskStatus(final DownloadTask task) {
        Log.d(TAG, "thread " + task.sliceInfo.index + " notify status change "
                + statusName(task.status));
        synchronized (instance) {
            final DownloadBean bean = findBean(task.taskId);
            if (bean == null) {
                Log.d(TAG, "bean does not exist already finished?");
                return;
            }

            int status = task.status;
            // A task that was already cancelled or finished is no longer registered, so late
            // messages from its threads are ignored.
            if (!threadsByDownloadId.containsKey(bean.taskId)) {
                return;
            }

            // Compares the reporting thread's status with the combined status saved so far; no
            // change means nothing to store or report.
            if (bean.status == status) {
                return;
            }

            List<BaseDownloadThread> threadList = this.threadsByDownloadId.get(bean.taskId);
            this.updateFinalStatus(bean, threadList);
            // Running (192) and retrying (194) are in-progress states. Only the other, final
            // states update lastModified and remove the task at the end.
            boolean information = bean.status == 192 || bean.status == 194;
            if (!information) {
                bean.lastModified = System.currentTimeMillis();
            }

            // A failure goes through markFailed so that the error code chosen in updateFinalStatus
            // is stored with it.
            boolean failed = bean.status == 400;
            if (!failed) {
                ((DownloadService) this.service).dbHelper.updateStatus(new int[]{bean.taskId},
                        bean.status);
            } else {
                ((DownloadService) this.service).dbHelper.markFailed(new int[]{bean.taskId},
                        bean.errorCode);
            }

            boolean successful = bean.status == 200;
            if (successful) {
                final List<DownloadSlice> slices = this.slicesByDownloadId.get(bean.taskId);
                // A single slice of a download whose size was unknown at start was written as the
                // target file itself (the thread fills in its length later), so nothing is merged.
                if (slices.size() == 1 && slices.get(0) != null
                        && bean.totalBytes <= 0) {
                    Log.d(TAG, "only have one slice, do not need to merge");
                    // totalBytes of -1 (or 0 after a failed probe) marks an unknown size. For an
                    // m3u8 download it becomes the bytes actually received; otherwise the slice
                    // length is used.
                    if (bean.totalBytes <= 0) {
                        if (DownloadHelpers.isM3u8Url(bean.url)) {
                            bean.totalBytes = this.sumSliceBytes(slices);
                        } else {
                            bean.totalBytes = slices.get(0).totalLength;
                        }
                        ((DownloadService) this.service).dbHelper.updateHeaders(bean);
                    }
                } else {
                    // Slice files share the target path with a ".index" suffix. Each slice is
                    // copied into the target at its own start offset, and the loop stops at the
                    // first slice that fails to merge.
                    File targetFile = this.getDownloadFile(bean.localUri, -1);
                    boolean mergeSuccess = true;
                    List<File> files = new ArrayList(slices.size());

                    for (DownloadSlice slice : slices) {
                        File f = this.getDownloadFile(bean.localUri, slice.index);
                        files.add(f);
                        mergeSuccess = this.mergeSlice(targetFile, f, slice);
                        if (!mergeSuccess) {
                            break;
                        }
                    }

                    // Slice files are deleted only when every merge succeeded. After a failure
                    // they stay on disk and the bean is marked 400 without a new error code.
                    if (mergeSuccess) {
                        Log.d(TAG, "all the files are merged");

                        for (File f: files) {
                            f.delete();
                        }
                    } else {
                        bean.status = 400;
                    }

                    ((DownloadService) this.service).dbHelper.updateStatus(new int[]{bean.taskId},
                            bean.status);
                }

                // Progress is recomputed from slice positions after the merge, so the stored value
                // matches the slices saved in sliceStatus.
                bean.downloadedBytes = this.sumSliceBytes(slices);
                bean.sliceStatus = DownloadSlice.joinSlices(slices);
                bean.m3u8Status = task.m3u8Progress;
                bean.m3u8Info = task.m3u8Urls;
                ((DownloadService) this.service).dbHelper.updateProgress(bean);
            }

            LogUtils.logDebug("manager currentBytes=" + bean.downloadedBytes + ", total=" + bean.totalBytes);
            // Listener calls cross a process boundary, so a RemoteException is logged and the
            // status update still completes.
            if (((DownloadService) this.service).listenerProxy != null) {
                try {
                    ((DownloadService) this.service).listenerProxy.onDownloadStatusChanged(bean);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            // Only in-progress states keep the task registered; any other outcome frees the maps
            // so that a later startDownload can register the task again.
            if (!information) {
                this.removeDownload(bean.taskId);
            }
        }
    }

    /**
     * Chooses the bean's status by priority across all threads. For example, with threads
     * reporting 200, 400 and 192, RUNNING (192) has priority 4 and wins. Two threads both at 200
     * give SUCCESSFUL, which happens only when no thread reports a higher-priority status.
     */
    public final void updateFinalStatus(DownloadBean bean, List<BaseDownloadThread> threadList) {
        // Starting at -1, whose priority is -1, lets any known status replace it. An unrecognised
        // status also has priority -1, so it never wins.
        int finalStatus = -1;
        String originalEtag = bean.etag;
        String originalUrl = bean.url;
        Iterator iterator = threadList.iterator();

        while(iterator.hasNext()) {
            BaseDownloadThread thread = (BaseDownloadThread)iterator.next();
            DownloadTask task = thread.task;
            // Every thread's etag and url overwrite the bean's etag and url, so after the
            // loop they hold the values of the last thread.
            if (originalEtag == null || !originalEtag.equals(task.etag)) {
                bean.etag = task.etag;
            }

            if (originalUrl == null || !originalUrl.equals(task.url)) {
                bean.url = task.url;
            }

            int status = task.status;
            Log.d("DownloadThreadManager", "thread " + task.sliceInfo.index + " status " + this.statusName(status));
            // Only waiting-for-network, waiting-for-screen and failed carry an error code; the
            // last such thread in the list decides bean.errorCode.
            if (status == 195 || status == 196 || status == 400) {
                bean.errorCode = thread.task.errorCode;
            }

            // The highest-priority status so far wins. With no threads, bean.status is left
            // unchanged.
            if (this.statusPriority(status) > this.statusPriority(finalStatus)) {
                bean.status = status;
                finalStatus = status;
            }
        }

        Log.d("DownloadThreadManager", "final status " + this.statusName(bean.status));
    }

    // higher value wins when the slice statuses are combined
    public final int statusPriority(int status) {
        switch(status) {
            case 200:
                return 0;
            case 190:
            case 191:
            case 193:
                return 1;
            case 195:
            case 196:
                return 2;
            case 400:
                return 3;
            case 192:
            case 194:
                return 4;
            default:
                return -1;
        }
    }

    public final String statusName(int status) {
        switch(status) {
            case 190:
                return "PENDING";
            case 191:
                return "WAITING_FOR_QUEUE";
            case 192:
                return "RUNNING";
            case 193:
                return "PAUSED";
            case 194:
                return "WAITING_FOR_RETRY";
            case 195:
                return "WAITING_FOR_NETWORK";
            case 196:
                return "WAITING_FOR_SCREEN_ON";
            case 200:
                return "SUCCESSFUL";
            case 400:
                return "FAILED";
        }

        return "UNKNOWN";
    }

    /**
     * Called under the instance lock from message 2. It sums the slice positions and saves and
     * reports progress only when that sum exceeds the stored downloadedBytes, so the stored
     * progress never goes down.
     */
    public void updateProgress(DownloadTask task) {
        DownloadBean bean = findBean(task.taskId);
        if (bean == null) {
            return;
        }

        List<DownloadSlice> slices = slicesByDownloadId.get(task.taskId);

        long currentBytes = bean.downloadedBytes;
        long totalBytes = sumSliceBytes(slices);

        // For example, stored 500 with slice positions 300 and 250 gives 550, which is saved; a
        // sum of 480 is ignored.
        if (currentBytes < totalBytes) {
            bean.downloadedBytes = totalBytes;

            // an m3u8 thread changes its position and progress together
            synchronized (task) {
                bean.sliceStatus = DownloadSlice.joinSlices(slices);
                bean.m3u8Info = task.m3u8Urls;
                bean.m3u8Status = task.m3u8Progress;
            }

            Log.i(TAG, "currentBytes, status=" + bean.m3u8Status);

            ((DownloadService) service).dbHelper.updateProgress(bean);
            Log.d(TAG, "update progress " + bean.sliceStatus);

            if (((DownloadService) service).listenerProxy != null) {
                try {
                    ((DownloadService) service).listenerProxy.onDownloadProgressChanged(bean);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Each slice's position counts the bytes done within that slice, so the sum is the download's
     * progress. For example, positions 100, 200 and 0 give 300.
     */
    public final long sumSliceBytes(List<DownloadSlice> slices) {
        long totalCount = 0;
        for (DownloadSlice s : slices) {
            totalCount += s.position;
        }
        return totalCount;
    }

    public final DownloadBean findBean(int id) {
        if (beansById.containsKey(id)) {
            return beansById.get(id);
        }

        return null;
    }

    /**
     * Index -1 names the merged target and any other index names a slice file. For example, a path
     * of /x/a.bin with index 2 gives /x/a.bin.2. A "file" URI is used as an absolute path; any
     * other URI's path is taken relative to the configured download directory.
     */
    public final File getDownloadFile(String localUri, int index) {
        try {
            String indexSuffix = index < 0 ? "" : "." + Integer.toString(index);

            Uri uri = Uri.parse(localUri);
            File file;
            if ("file".equals(uri.getScheme())) {
                file = new File(uri.getPath() + indexSuffix);
            } else {
                file = new File(DownloadManager.getInstance().config.downloadDir, uri.getPath() + indexSuffix);
            }

            // The file is created empty if it is missing. A null return makes mergeSlice skip the
            // copy and report failure.
            if (!file.exists() && !file.createNewFile()) {
                Log.e(TAG, "cant create download file");
                return null;
            }

            return file;
        } catch (IOException e) {
            Log.e(TAG, "get download file error", e);
            return null;
        }
    }

    public boolean isScreenOn() {
        return ((DownloadService) service).screenOn;
    }

    /**
     * Registers and starts one download. A task already in beansById is skipped, and the stored
     * row, not the passed bean, decides what happens, since the caller's copy may be stale.
     */
    public void startDownload(DownloadBean bean) {
        synchronized (instance) {
            if (beansById.containsKey(bean.taskId)) {
                return;
            }

            DownloadDatabaseHelper dbHelper = ((DownloadService) service).dbHelper;
            DownloadQuery query = new DownloadQuery();
            query.ids = new int[]{bean.taskId};
            ArrayList<DownloadBean> beans = (ArrayList<DownloadBean>) dbHelper.queryDownloads(query, false);
            if(beans.size() == 0 ){
                Log.i(TAG, "id="+bean.taskId+", deleted");
                return;
            }
            DownloadBean originalBean = beans.get(0);
            // paused or failed since the caller read it (the update loop reads the table before it
            // starts); only the user's restart runs a failed row again
            if (originalBean.status == 193 || originalBean.status == 400) {
                return;
            }

            // Waiting for network or screen, or already successful, starts nothing. The one-second
            // sleep happens while holding the instance lock, so other callers and handler messages
            // wait that long.
            if (originalBean.status == 195 || originalBean.status == 196 ||
                    originalBean.status == 200) {
                try {
                    Thread.sleep(1000);
                    Log.i(TAG, "too fast, sleep " + 1000 + " seconds");
                } catch (InterruptedException ignored) {
                }
                return;
            }

            List<DownloadSlice> slices = DownloadSlice.parseSlices(originalBean.sliceStatus);
            Log.d(TAG, "start download id "
                    + originalBean.taskId + " slice status " + originalBean.sliceStatus);
            // No stored slices means a fresh download. A plain URL is probed first to fill in size
            // and headers. For m3u8 the size is set unknown (-1) and resumable is forced.
            if (slices == null || slices.isEmpty()) {
                if (!DownloadHelpers.isM3u8Url(originalBean.url)) {
                    DownloadConnectionTask connectionTask = new DownloadConnectionTask(originalBean, service);
                    try {
                        connectionTask.run();
                    } catch (DownloadException e) {
                        // The slices ask the server again and meet its other errors themselves; a
                        // size past the free storage (7) or no local file (999) ends the download.
                        if (e.code == 7 || e.code == 999) {
                            originalBean.status = 400;
                            originalBean.errorCode = e.code;
                            originalBean.lastModified = System.currentTimeMillis();
                            dbHelper.markFailed(new int[]{originalBean.taskId}, e.code);
                            try {
                                ((DownloadService) service).listenerProxy.onDownloadStatusChanged(originalBean);
                            } catch (RemoteException re) {
                                re.printStackTrace();
                            }
                            return;
                        }
                    }
                } else {
                    originalBean.resumable = true;
                    originalBean.totalBytes = -1;
                    ((DownloadService) service).dbHelper.updateHeaders(originalBean);
                }

                Log.d(TAG, "slice is empty, a new download");
                if (slices == null) {
                    slices = new ArrayList<>();
                }

                // For m3u8 this is -1, and it can be 0 after a failed probe; both fall through to
                // the single-slice branch.
                long totalBytes = originalBean.totalBytes;
                // Only files over 1 MiB on API 23+ are split, and only when the device isn't
                // low-RAM and resumable is set; every other case uses one slice covering the whole
                // length.
                if (totalBytes > 1024 * 1024 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // treated as a low-RAM device if the check fails
                    boolean isLowRam = true;
                    try {
                        ActivityManager am = (ActivityManager) DownloadManager.appContext.getSystemService(Context.ACTIVITY_SERVICE);
                        isLowRam = am.isLowRamDevice();
                    } catch (Exception e) {
                        LogUtils.logError(e);
                    }

                    if (!isLowRam && originalBean.resumable) {
                        int splitCount = DownloadManager.getInstance().config.threadCount;
                        // Slice sizes are rounded down to a multiple of 4 and the last slice takes
                        // the remainder. With 10,000,003 bytes and a threadCount of 3, sliceSize
                        // is 3,333,332 and the slices get 3,333,332, 3,333,332 and 3,333,339
                        // bytes.
                        long sliceSize = (totalBytes / splitCount) / 4 * 4;
                        long available = totalBytes;
                        Log.d(TAG, "split into " + splitCount + " pieces");
                        for (int i = 0; i < splitCount; i++) {
                            long partialSize;
                            if (i == splitCount - 1) {
                                partialSize = available;
                            } else {
                                partialSize = sliceSize;
                            }
                            // The second argument is the number of bytes already handed to earlier
                            // slices. In the example above that gives 0, 3,333,332 and 6,666,664.
                            DownloadSlice slice = new DownloadSlice(i, totalBytes - available, 0, partialSize);
                            available -= partialSize;
                            slices.add(slice);
                            Log.d(TAG, "slice " + i + " " + slice);
                        }
                    } else {
                        DownloadSlice slice = new DownloadSlice(0, 0, 0, totalBytes);
                        slices.add(slice);
                        Log.d(TAG, "only one slice " + slice);
                    }
                } else {
                    DownloadSlice slice = new DownloadSlice(0, 0, 0, totalBytes);
                    slices.add(slice);
                    Log.d(TAG, "only one slice " + slice);
                }
            }

            // The freshly built slice layout is saved only for a new download, so that a restart
            // parses the same slices back from sliceStatus.
            if (TextUtils.isEmpty(originalBean.sliceStatus)) {
                originalBean.sliceStatus = DownloadSlice.joinSlices(slices);
                ((DownloadService) service).dbHelper.updateProgress(originalBean);
            }

            List<BaseDownloadThread> threadList = new ArrayList<>();
            for (DownloadSlice slice: slices) {
                // Do not download success slice; a length of 0 or -1 is not known yet
                if (slice.totalLength <= 0 || slice.position != slice.totalLength) {
                    DownloadTask task = new DownloadTask(originalBean, slice);
                    BaseDownloadThread thread;
                    if (DownloadHelpers.isM3u8Url(originalBean.url)) {
                        thread = new M3u8DownloadThread(task, this);
                    } else {
                        thread = new DownloadThread(task, this);
                    }
                    threadList.add(thread);
                    thread.start();
                }
            }

            // The maps are filled after the threads start, but the handler takes the same lock
            // before reading them, so thread messages wait until the task is registered.
            beansById.put(originalBean.taskId, originalBean);
            slicesByDownloadId.put(originalBean.taskId, slices);
            threadsByDownloadId.put(originalBean.taskId, threadList);
        }
    }

    /**
     * Copies one slice file into the target file at the slice's start offset. It returns false if
     * either file is null or any I/O fails, and both files are closed in every case.
     */
    public final boolean mergeSlice(File targetFile, File sliceFile, DownloadSlice slice) {
        boolean success = false;
        if (targetFile != null && sliceFile != null) {
            RandomAccessFile accessFile = null;
            RandomAccessFile sliceAccessFile = null;

            boolean result;
            try {
                Log.d(TAG, "merge file " + sliceFile.getPath());
                Log.d(TAG, "available count " + sliceFile.length() + " slice total count " + slice.totalLength);

                sliceAccessFile = new RandomAccessFile(sliceFile, "r");
                accessFile = new RandomAccessFile(targetFile, "rw");

                FileChannel fileChannel = sliceAccessFile.getChannel();
                FileChannel outChannel = accessFile.getChannel();
                // The channel shares the RandomAccessFile's file pointer, so this seek makes the
                // channel writes below begin at slice.start.
                accessFile.seek(slice.start);
                ByteBuffer buffer = ByteBuffer.allocate(1024);

                int bytesRead = 0;
                while (true) {
                    ((Buffer) buffer).clear();
                    // Reads up to 1024 bytes at a time until end of file; the next two lines set
                    // the limit and reset the position, as flip would, so that write sends exactly
                    // the bytes just read.
                    int readLength = fileChannel.read(buffer);
                    if (readLength == -1) {
                        Log.d(TAG, "read count " + bytesRead);
                        break;
                    }
                    bytesRead += readLength;
                    ((Buffer) buffer).limit(buffer.position());
                    ((Buffer) buffer).position(0);
                    outChannel.write(buffer);
                }

                // The finally block still closes both files after this return.
                success = true;
                return success;
            } catch (IOException e) {
                Log.e(TAG, "write slice " + slice.index + " error", e);
                success = false;
                result = success;
            } finally {
                if (sliceAccessFile != null) {
                    try {
                        sliceAccessFile.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                if (accessFile != null) {
                    try {
                        accessFile.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            }

            return result;
        } else {
            return success;
        }
    }
}
