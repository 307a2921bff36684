/*
 * Transfers one slice of a download on a background thread, writing into the slice's file at its
 * saved position. run repeats attempts: it decodes a data URL in memory or opens an HTTP
 * connection, and checkResponse then follows redirects, rejects error codes and learns the length.
 * prepareFile and transferData then write the bytes. Each failure arrives as a DownloadException
 * whose code run maps to a task status, and only redirects and retries loop again. Status changes
 * go to the DownloadThreadManager's workHandler as message 1 and progress reports as message 2.
 * The base class's cancelled flag stops both once it is set.
 */
package app.download;

import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.mobile.downloader.DownloadManager;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.HashMap;

import ads.AdConfig;

/**
 * Downloads one slice, retrying or waiting based on the DownloadException code. Codes: 1 network,
 * 3 file, 4 redirect, 5 retryable, 6 http, 7 space, 8 screen off.
 */
public class DownloadThread extends BaseDownloadThread {

    /**
     * Counts redirects over the thread's whole life, since run never resets it. checkResponse
     * increments it, and run fails the task once it reaches 10.
     */
    public int redirectCount = 0;
    /**
     * Reset at the start of run and after every successful read in transferData. So the limit of 5
     * in run and in handleException counts failures in a row, not in total.
     */
    public int retryCount = 0;
    /**
     * Opened by prepareFile for each attempt and closed in run's finally block.
     */
    public RandomAccessFile outputFile;

    public DownloadThread(DownloadTask task, DownloadContext callback) {
        super(task, callback);
    }

    @Override
    public void run() {

        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        InputStream in = null;
        retryCount = 0;
        // Each pass is one attempt. Only redirects (code 4) and retries (code 5) reach the end of
        // the loop and start another pass.
        while (true) {
            int errorCode;
            try {
                try {
                    // A data URL is decoded in memory; everything after the first comma is treated
                    // as base64, and the slice length becomes the decoded size. A payload that is
                    // not base64 fails the task.
                    if (task.url.startsWith("data")) {
                        // With no comma, indexOf gives -1, and the whole URL is passed to the
                        // decoder.
                        String base64Str = task.url.substring(task.url.indexOf(",") + 1);
                        byte[] decode;
                        try {
                            decode = Base64.decode(base64Str.getBytes(), Base64.DEFAULT);
                        } catch (IllegalArgumentException e) {
                            throw new DownloadException(6, "data url is not base64");
                        }
                        in = new ByteArrayInputStream(decode);
                        // The decoded size becomes the slice length, so transferData checks the
                        // bytes written against it at end of stream.
                        task.sliceInfo.totalLength = decode.length;
                    } else {
                        //检测是否可以开始下载
                        if (!DownloadHelpers.isNetworkAvailable()) {
                            throw new DownloadException(1, "unavailable network, wifi only=" + !DownloadManager.getInstance().config.allowMobile);
                        }

                        // A task whose networkType is 2 waits (code 1) while a mobile network is
                        // available, which ends the thread with status 195.
                        if (task.networkType == 2 && DownloadHelpers.isMobileNetworkAvailable()) {
                            throw new DownloadException(1, "only data available, waiting for wifi");
                        }

                        // slice already fully downloaded
                        if (task.sliceInfo.totalLength > 0 && task.sliceInfo.position == task.sliceInfo.totalLength) {
                            task.status = 200;
                            Log.i("DownloadThread", "Download Success");
                            notifyStatus();
                            return;
                        }

                        //检测是否有可用的判断url状态
                        HttpURLConnection conn = openConnection();
                        checkResponse(conn);
                        try {
                            in = conn.getInputStream();
                        } catch (Exception e) {
                            // handleException always throws, so a failure here ends the attempt as
                            // a DownloadException.
                            handleException(e);
                        }
                    }

                    // The file is opened only after the response is accepted, so a redirect or an
                    // HTTP error leaves it untouched.
                    prepareFile();
                    transferData(in);
                    // A cancelled transfer returns without posting a status.
                    if (cancelled) {
                        return;
                    }
                    task.status = 200;
                    Log.i("DownloadThread", "Download Success");
                    notifyStatus();
                    return;
                } catch (DownloadException e) {
                    if (cancelled) {
                        return;
                    }
                    Log.e("DownloadThread", e.getMessage());
                    errorCode = e.code;
                }
            } finally {
                // Runs after every attempt, including successful returns, so the file and stream
                // are closed before a retry reopens them. Close errors are only printed.
                try {
                    if (outputFile != null) {
                        outputFile.close();
                    }
                    if (in != null) {
                        in.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // The code is stored on the task before any status is posted, so it is already set
            // when the message is sent.
            task.errorCode = errorCode;
            Log.i("DownloadThread", "Download failed, errorCode=" + errorCode);
            switch (errorCode) {
                //network error
                case 1:
                    // Network problems end the thread with status 195 instead of retrying here.
                    task.status = 195;
                    notifyStatus();
                    return;

                // retry
                case 5:
                    // Only resumable tasks retry, at most 5 times in a row. The wait grows
                    // linearly: retry 1 sleeps 5 s, retry 3 sleeps 15 s and retry 5 sleeps 25 s.
                    // The next failure after that sets 400.
                    if (task.resumable && retryCount < 5) {
                        retryCount++;
                        task.status = 194;
                    } else {
                        task.status = 400;
                    }
                    Log.i("DownloadThread", "retry count=" + retryCount);
                    notifyStatus();
                    // Status 194 is posted before the sleep, so the notifier shows the downloading
                    // text during the wait.
                    if (task.status == 400) {
                        return;
                    }
                    try {
                        Thread.sleep(retryCount * 5000);
                    } catch (InterruptedException ex) {
                        // An interrupt cuts the wait short, and the retry starts at once.
                        ex.printStackTrace();
                    }
                    continue;
                // redirect
                case 4:
                    // checkResponse has already counted this redirect. So the tenth redirect
                    // response fails the task, and at most nine redirects are followed.
                    if (redirectCount >= 10) {
                        task.status = 400;
                        notifyStatus();
                        return;
                    }
                    // task.url already holds the new location, so the next pass requests it.
                    continue;

                case 8:
                    // Code 8 (screen off while on Wi-Fi) ends the thread with status 196.
                    task.status = 196;
                    notifyStatus();
                    return;
                default:
                    // Codes 3, 6, 7 and any other code end in status 400, and a download_error
                    // event carrying the URL is logged.
                    task.status = 400;
                    notifyStatus();
                    final String downloadUrl = task.url;
                    AdConfig.logEvent("download_error", new HashMap<String, String>(){{
                        put("download_error_url", downloadUrl);
                    }});
                    return;
            }
        }
    }

    /**
     * Builds the request without connecting. Redirects are turned off so checkResponse can count
     * them and drop the cookie on a host change. A stored ETag is sent as If-Match, so a changed
     * resource gets a 412 answer, which checkResponse turns into code 6.
     */
    public final HttpURLConnection openConnection() throws DownloadException {
        try {
            URL url = new URL(task.url);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            conn.setInstanceFollowRedirects(false);
            conn.setRequestProperty("User-Agent", DownloadHelpers.getUserAgent());
            if (!TextUtils.isEmpty(task.referer)) {
                conn.setRequestProperty("Referer", task.referer);
            }
            if (task.etag != null) {
                conn.setRequestProperty("If-Match", task.etag);
            }
            DownloadSlice slice = task.sliceInfo;
            // A range is requested only when the slice length is known. Example: start 1000,
            // position 200 and length 500 give bytes=1200-1499, where the end byte is inclusive.
            // With a length of 0 or -1, the whole resource is requested.
            if (slice.totalLength > 0) {
                long startPos = slice.start + slice.position;
                long endPos = slice.start + slice.totalLength - 1;
                String sliceRange = "bytes=" + startPos + "-" + endPos;
                conn.setRequestProperty("Range", sliceRange);
                Log.d("DownloadThread", "slice " + task.sliceInfo.index + " request range " + sliceRange);
            }

            if (task.cookie != null && !task.cookie.isEmpty()) {
                conn.addRequestProperty("Cookie", task.cookie);
            }
            return conn;
        } catch (Exception e) {
            // handleException always throws, so the null return below is not reached.
            handleException(e);
        }
        return null;
    }

    /**
     * Status changes are posted to the manager's work handler as message 1. Nothing is posted after
     * cancellation.
     */
    public final void notifyStatus() {
        if (cancelled) {
            return;
        }
        Handler handler = ((DownloadThreadManager) callback).workHandler;
        handler.sendMessage(handler.obtainMessage(1, task));
    }

    /**
     * Connects and classifies the response. DownloadExceptions thrown here pass through unchanged,
     * while any other exception goes through handleException.
     */
    public final void checkResponse(HttpURLConnection conn) throws DownloadException {
        try {
            conn.connect();
            if (conn.getResponseCode() == 301 || conn.getResponseCode() == 302 || conn.getResponseCode() == 303
                    || conn.getResponseCode() == 307 || conn.getResponseCode() == 308) {
                // A relative Location header is resolved against the URL just requested.
                task.url = new URL(conn.getURL(), conn.getHeaderField("Location")).toString();
                // the page's cookie goes to its own host only
                if (!conn.getURL().getHost().equalsIgnoreCase(new URL(task.url).getHost())) {
                    task.cookie = null;
                }
                redirectCount++;
                throw new DownloadException(4,
                        "redirect count=" + redirectCount + ", max=10");
            }
            // Codes from 400 up are errors; their body is not downloaded.
            if (conn.getResponseCode() >= 400) {
                throw new DownloadException(6,
                        "http data error, response code=" + conn.getResponseCode());
            }
            // Only the first ETag seen is kept, so later requests keep matching the original
            // version.
            String etag = conn.getHeaderField("ETag");
            String contentLength = conn.getHeaderField("Content-Length");
            if (etag != null && task.etag == null) {
                task.etag = etag;
            }
            if (contentLength != null) {
                // Content-Length is used only while the length is still 0. A slice with a set
                // length keeps it, and a value that does not parse becomes -1.
                if (task.sliceInfo.totalLength == 0) {
                    try {
                        task.sliceInfo.totalLength = Long.parseLong(contentLength);
                    } catch (NumberFormatException e) {
                        task.sliceInfo.totalLength = -1;
                    }
                    long availableStorage = DownloadHelpers.getAvailableStorage();
                    // Example: a 2 GB body with 1.5 GB free fails with code 7 before any byte is
                    // written. A length of -1 always passes this check.
                    if (task.sliceInfo.totalLength >= availableStorage) {
                        throw new DownloadException(7, "no enough space");
                    }
                }

            } else if (task.sliceInfo.totalLength <= 0) {
                // without Content-Length a known slice length stays, so a retry asks for its range
                task.sliceInfo.totalLength = -1;
            }
            // Status 192 is posted only when the status actually changes to it, not on every
            // accepted response.
            if (task.status != 192) {
                task.status = 192;
                notifyStatus();
            }
        } catch (DownloadException e) {
            throw e;
        } catch (Exception e) {
            handleException(e);
        }
    }

    /**
     * Creates the file if it is missing and seeks to the saved position, so a resumed attempt
     * writes after the bytes already on disk. Any failure, including the one thrown inside,
     * becomes code 3 with a generic message.
     */
    public final void prepareFile() throws DownloadException {
        try {
            File file = task.file;
            if (!file.exists()) {
                if (!file.createNewFile()) {
                    throw new DownloadException(3,
                            "cant create download file");
                }
            }
            Log.d("DownloadThread", "slice " + task.sliceInfo.index + " download to " + file.getPath());
            outputFile = new RandomAccessFile(file, "rw");
            outputFile.seek(task.sliceInfo.position);
        } catch (Exception e) {
            throw new DownloadException(3, "get download file error");
        }
    }

    /**
     * Turns a low-level exception into a DownloadException, and every path throws. It sleeps one
     * second before checking the network.
     */
    public final void handleException(Exception e) throws DownloadException {
        try {
            Thread.sleep(1000);
        } catch (InterruptedException ex) {
        }
        Log.i("DownloadThread", "throw Download Exception is " + e.getClass().getName() + ", " +
                "Network is " + DownloadHelpers.isNetworkAvailable() + ", " +
                "Screen is " + ((DownloadThreadManager) callback).isScreenOn() + ", ID=" + task.taskId);
        if (!DownloadHelpers.isNetworkAvailable()) {
            throw new DownloadException(1, "no available network");
        }
        // While a mobile network is available, any task whose networkType is not 1 is held back as
        // a network error.
        if (DownloadHelpers.isMobileNetworkAvailable() && task.networkType != 1) {
            throw new DownloadException(1, "no available network");
        }
        // Timeouts, unknown hosts and protocol errors are always retryable. Other SocketExceptions
        // are retryable only while fewer than 5 retries have been used.
        if (e instanceof SocketTimeoutException || e instanceof UnknownHostException || e instanceof ProtocolException || (e instanceof SocketException && retryCount < 5)) {
            //normal exception , need to retry
            throw new DownloadException(5, "time out or unexpected socket error, need to start retry");
        }
        // Anything else becomes code 8 when the screen is off on Wi-Fi. Otherwise it becomes code
        // 6, which fails the task.
        if (!((DownloadThreadManager) callback).isScreenOn() && DownloadHelpers.isWifiConnected()) {
            throw new DownloadException(8, "unexpected socket exception");
        } else {
            throw new DownloadException(6, "http data error");
        }
    }

    /**
     * Copies the stream into outputFile in reads of up to 4 KB until end of stream or
     * cancellation, advancing the slice position after each read.
     */
    public final void transferData(InputStream in) throws DownloadException {
        final byte[] buffer = new byte[4096];
        int bytesWritten;
        long downloadSize = 0;
        long lastUpdateTime = System.currentTimeMillis();
        long lastUpdateBytes = 0;
        while (true) {
            try {
                bytesWritten = in.read(buffer);
                if (cancelled) {
                    return;
                }
                if (bytesWritten < 0) {
                    DownloadSlice slice = task.sliceInfo;
                    // An unknown length is taken from the bytes received. Example: a 1000-byte
                    // slice that ends at position 800 is short. A resumable task then retries from
                    // 800, asking for the range from start+800.
                    if (slice.totalLength <= 0) {
                        slice.totalLength = slice.position;
                    }
                    if (slice.totalLength > 0 && slice.totalLength != slice.position) {
                        // A resumable task retries a short body with code 5 and asks for the rest
                        // from its current position, while a non-resumable one fails with code 6.
                        if (!task.resumable) {
                            throw new DownloadException(6, "mismatched content length");
                        } else {
                            throw new DownloadException(5, "mismatched content length");
                        }
                    }
                    return;
                }
                if (bytesWritten > 0) {
                    try {
                        outputFile.write(buffer, 0, bytesWritten);
                    } catch (Exception e) {
                        long space = DownloadHelpers.getAvailableStorage();
                        // A failed write is blamed on space only when free space is below the
                        // chunk size, which is at most 4096 bytes.
                        if (bytesWritten > space) {
                            throw new DownloadException(7, "no enough space");
                        } else {
                            throw new DownloadException(3, "write file error");
                        }
                    }
                }
                task.updateProgress(task.sliceInfo.position + bytesWritten);

                retryCount = 0;
                downloadSize = task.sliceInfo.position;

                // report progress at most every 1.5 s
                if (downloadSize - lastUpdateBytes > 4096 && System.currentTimeMillis() - lastUpdateTime > 1500) {
                    if (!cancelled) {
                        Handler handler = ((DownloadThreadManager) callback).workHandler;
                        handler.sendMessage(handler.obtainMessage(2, task));
                    }
                    lastUpdateTime = System.currentTimeMillis();
                    lastUpdateBytes = task.sliceInfo.position;
                }
            } catch (DownloadException e) {
                throw e;
            } catch (Exception e) {
                // handleException always throws, so a read error ends the loop.
                handleException(e);
            }
        }

    }
}
