/*
 * Base for worker threads that each handle one slice of a download task, named after its task id
 * and slice index; volatile makes a cancel set from another thread visible.
 */
package app.download;

public abstract class BaseDownloadThread extends Thread {
    public volatile boolean cancelled = false;
    public DownloadTask task;
    public DownloadContext callback;

    public BaseDownloadThread(DownloadTask downloadTask, DownloadContext context) {
        task = downloadTask;
        callback = context;
        setName("BaseThread-"+task.taskId+"-"+task.sliceInfo.index);
    }
}
