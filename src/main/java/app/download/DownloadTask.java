/*
 * Carries the state of one slice of a download for DownloadThread. The constructor copies the
 * bean's request and progress fields and derives the local file. The thread then changes status,
 * position, url, cookie and etag on this object as it works.
 */
package app.download;

import android.net.Uri;

import com.mobile.downloader.DownloadBean;
import com.mobile.downloader.DownloadManager;

import java.io.File;

import app.ui.LogUtils;

/**
 * Per-slice download state. Several fields are filled from DownloadBean fields with different
 * names, for example networkType from connectionType and checksum from m3u8Status, so the two
 * classes must be kept in step.
 */
public class DownloadTask {
    public final int taskId;
    public final String referer;
    public final int networkType;
    public DownloadSlice sliceInfo;
    public int status;
    public boolean resumable;
    public File file;
    public String m3u8Progress;
    public String m3u8Urls;
    public int errorCode;
    public String etag;

    public String url;
    public String cookie;

    /**
     * Sets the slice position to the given absolute byte count, not an increment. The thread
     * passes the current position plus the bytes just read.
     */
    public void updateProgress(long givenLen) {
        LogUtils.logDebug("currentBytes=" + givenLen);
        this.sliceInfo.position = givenLen;

    }

    public DownloadTask(DownloadBean bean, DownloadSlice sliceInfo) {
        this.sliceInfo = sliceInfo;
        this.taskId = bean.taskId;
        this.url = bean.url;
        Uri fileUri = Uri.parse(bean.localUri);
        String suffix = "";
        // Example: a path ending movie.mp4, with slice index 2 and a known length, gives
        // movie.mp4.2. A negative index or an unknown length writes straight to movie.mp4.
        if (sliceInfo.index >= 0 && sliceInfo.totalLength > 0) {
            suffix = "." + Integer.toString(sliceInfo.index);
        }
        // A file URI keeps its absolute path. Any other scheme has its path resolved under the
        // configured download directory.
        if ("file".equals(fileUri.getScheme())) {
            this.file = new File(fileUri.getPath() + suffix);
        } else {
            this.file = new File(DownloadManager.getInstance().config.downloadDir, fileUri.getPath() + suffix);
        }
        this.networkType = bean.connectionType;
        this.etag = bean.etag;
        this.referer = bean.referer;
        this.status = bean.status;
        this.errorCode = bean.errorCode;
        this.cookie = bean.cookie;
        this.resumable = bean.resumable;
        this.m3u8Urls = bean.m3u8Info;
        this.m3u8Progress = bean.m3u8Status;
    }


}
