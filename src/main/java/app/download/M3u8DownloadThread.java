/*
 * Downloads an HLS playlist as one file by fetching its media segments one after another and
 * appending each at the task's current file position. run handles one segment per loop pass.
 * restoreProgress builds or reloads the flat URL list in urls and the resume point (sliceIndex,
 * sliceOffset), then openSliceConnection requests the segment from sliceOffset on and
 * checkResponse checks the reply. openOutputFile then seeks to task.sliceInfo.position, and
 * downloadStream copies the bytes while saving progress into task. Failures in these steps go
 * through handleError, which always throws a coded DownloadException, and run's catch maps that
 * code to a task status and then retries, continues or returns.
 */
package app.download;

import android.os.Message;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import app.ui.AppUtils;
import app.ui.LogUtils;

import com.mobile.downloader.DownloadManager;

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
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * m3u8 下载线程
 */
public class M3u8DownloadThread extends BaseDownloadThread {
    /**
     * Opened anew on every pass of run by openOutputFile and closed in run's finally, so it stays
     * open only while one segment is copied.
     */
    public RandomAccessFile outFile;
    /**
     * Counts redirects over the whole run and is never reset; run gives up with status 400 once it
     * reaches 10.
     */
    public int redirectCount = 0;
    /**
     * Counts failed attempts in a row: downloadStream resets it to 0 after each successful read
     * and run raises it for each timeout retry. handleError treats a SocketException as retryable
     * only while it is below 5.
     */
    public int retryCount = 0;
    /**
     * Index into urls of the segment being fetched; it reaches urls.size() only after the last
     * segment's stream ends, which run treats as completion.
     */
    public int sliceIndex = 0;
    /**
     * Bytes of the current segment already written; openSliceConnection sends it as the Range
     * start, and checkResponse resets it when the server ignores the range.
     */
    public long sliceOffset = 0L;
    /**
     * Flat list of media segment URLs, rebuilt by restoreProgress on every pass.
     */
    public List<String> urls = new ArrayList<>();
    /**
     * Time of the last progress message, used to throttle progress messages to one per 1500 ms.
     */
    public long deliveryTime = System.currentTimeMillis();

    public M3u8DownloadThread(DownloadTask task, DownloadContext callback) {
        super(task, callback);
    }

    /**
     * Opens a connection for fetching playlist text, with the same timeouts and headers as segment
     * requests but no Range. Any failure returns null; the resulting NullPointerException is
     * caught in parsePlaylist, so that nested playlist adds no URLs.
     */
    public final HttpURLConnection openConnection(String url) {
        HttpURLConnection connection = null;

        // URLConnection
        try {
            URL uri = new URL(url);
            connection = (HttpURLConnection) uri.openConnection();
            // timeout
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            // is https
            if ("https".equals(uri.getProtocol())) {
                HttpsURLConnection httpsConnection = (HttpsURLConnection) connection;
                // The verifier only delegates to the platform default, so host names are checked
                // the same way as without it.
                httpsConnection.setHostnameVerifier(new HostnameVerifier() {
                    @Override
                    public boolean verify(String hostname, SSLSession session) {
                        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
                    }
                });
            }
            // set http header
            connection.setInstanceFollowRedirects(false);
            connection.setRequestProperty("User-Agent", DownloadHelpers.getUserAgent());
            if (!TextUtils.isEmpty(task.referer)) {
                connection.setRequestProperty("Referer", task.referer);
            }
            if (!TextUtils.isEmpty(task.cookie)) {
                connection.addRequestProperty("Cookie", task.cookie);
            }
        } catch (Exception e) {
            connection = null;
        }
        return connection;
    }

    /**
     * Turns playlist text into media URLs, using baseUrl to resolve relative entries; a null
     * playlist gives an empty list.
     */
    public final List<String> parsePlaylist(String playlist, String baseUrl) {
        ArrayList<String> urls = new ArrayList<>();
        if (playlist != null) {
            LogUtils.logDebug(playlist);
            // Drops every line that starts with '#' together with its newline, leaving only the
            // URI lines; a tag on the last line with no trailing newline, and blank lines, are
            // skipped below.
            String s = playlist.replaceAll("#.*\n", "");
            String[] urlCache = s.split("\n");
            try {
                for (String u : urlCache) {
                    if (u.trim().isEmpty() || u.startsWith("#")) {
                        continue;
                    }
                    if (!u.startsWith("http")) {
                        u = new URL(new URL(baseUrl), u).toString();
                    }
                    URL url = new URL(u);
                    // A nested playlist is fetched and expanded recursively, so the result is a
                    // flat list of media URLs; if the fetch fails, the null text adds nothing. Of
                    // a master playlist's variant streams only the first is taken.
                    if (url.getPath().endsWith("m3u8")) {
                        String l;
                        try {
                            l = new String(AppUtils.readStreamBytes(openConnection(u).getInputStream()));
                        } catch (Exception e) {
                            l = null;
                        }
                        urls.addAll(parsePlaylist(l, u));
                        break;
                    } else {
                        urls.add(u);
                    }
                }
            } catch (Exception e) {
                // A malformed entry ends the loop, but the URLs gathered before it are still
                // returned.
                LogUtils.logError(e);
            }
        }
        return urls;
    }

    /**
     * Opens the request for urls.get(sliceIndex), starting at sliceOffset. handleError always
     * throws, so this method either returns a configured connection or throws a DownloadException.
     */
    public final HttpURLConnection openSliceConnection() throws DownloadException {
        HttpURLConnection connection;

        // URLConnection
        try {
            URL uri = new URL(urls.get(sliceIndex));
            connection = (HttpURLConnection) uri.openConnection();
            // timeout
            // 连接超时
            connection.setConnectTimeout(30000);
            // 响应超时
            connection.setReadTimeout(30000);
            // is https
            if ("https".equals(uri.getProtocol())) {
                HttpsURLConnection httpsConnection = (HttpsURLConnection) connection;
                httpsConnection.setHostnameVerifier(new HostnameVerifier() {
                    @Override
                    public boolean verify(String hostname, SSLSession session) {
                        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
                    }
                });
            }
            // set http header
            connection.setInstanceFollowRedirects(false);
            connection.setRequestProperty("User-Agent", DownloadHelpers.getUserAgent());
            if (!TextUtils.isEmpty(task.referer)) {
                connection.setRequestProperty("Referer", task.referer);
            }
            // offset inside the current slice
            connection.setRequestProperty("Range", "bytes=" + sliceOffset + "-");
            String cookie = task.cookie;
            if (cookie != null && !cookie.isEmpty()) {
                connection.addRequestProperty("Cookie", cookie);
            }
        } catch (Exception e) {
            connection = null;
            handleError(e);
        }
        return connection;
    }

    /**
     * Sets urls, sliceIndex and sliceOffset from the task, building the list on first use; parse
     * failures also go through handleError.
     */
    public final void restoreProgress() throws DownloadException {
        try {
            // load download slice status
            if (TextUtils.isEmpty(task.m3u8Urls)) {
                // The playlist is parsed once and the slice list is cached in task.m3u8Urls as
                // URLs joined by "|", so a resumed task reads the list back in the else branch
                // instead of fetching it again.
                urls = parsePlaylist(task.url, task.url);
                if (AppUtils.isListEmpty(urls)) {
                    throw new DownloadException(6, "get m3u8 list failed");
                }
                StringBuilder builder = new StringBuilder();
                for (ListIterator<String> it = urls.listIterator(); it.hasNext(); ) {
                    String u = it.next().toString();
                    builder.append(u);
                    if (it.hasNext()) builder.append("|");
                }
                task.m3u8Urls = builder.toString();
                sliceIndex = 0;
                sliceOffset = 0;
                // Progress is kept in task.m3u8Progress as "sliceIndex|sliceOffset", for example
                // "3|8192" means slice 3 has 8192 bytes written; a fresh list starts at "0|0".
                task.m3u8Progress = "0|0";
            } else {
                urls = new ArrayList<>();
                // Splitting on "|" reverses the join above, and it also reads back URLs that
                // checkResponse stored after a redirect.
                String pieces[] = task.m3u8Urls.split("\\|");
                Collections.addAll(urls, pieces);

                if (!TextUtils.isEmpty(task.m3u8Progress)) {
                    pieces = task.m3u8Progress.split("\\|");
                    // Any progress that does not split into exactly two parts is rejected, and
                    // handleError turns that into a DownloadException.
                    if (pieces != null && pieces.length == 2) {
                        sliceIndex = Integer.parseInt(pieces[0]);
                        sliceOffset = Long.parseLong(pieces[1]);
                    } else {
                        throw new IllegalArgumentException("wrong m3u8 status format");
                    }
                } else {
                    sliceIndex = 0;
                    sliceOffset = 0;
                    task.m3u8Progress = "0|0";
                }
            }
        } catch (Exception e) {
            handleError(e);
        }
    }

    /**
     * Reports a task status change as message 1 on the manager's workHandler; nothing is posted
     * once the download is cancelled.
     */
    public final void sendStatus() {
        if (!cancelled) {
            // message 1: status changed
            Message msg = ((DownloadThreadManager) callback).workHandler.obtainMessage(1, task);
            ((DownloadThreadManager) callback).workHandler.sendMessage(msg);
        }
    }

    /**
     * Connects and sorts the response into a redirect, an error code of 400 or above, or success;
     * exceptions here are passed to handleError.
     */
    public final void checkResponse(HttpURLConnection connection) throws DownloadException {
        try {
            connection.connect();
            if (connection.getResponseCode() == HttpURLConnection.HTTP_MOVED_PERM
                    || connection.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP
                    || connection.getResponseCode() == HttpURLConnection.HTTP_SEE_OTHER
                    || connection.getResponseCode() == 307 || connection.getResponseCode() == 308) {
                // save the redirection of this segment in the stored list and retry
                urls.set(sliceIndex, new URL(connection.getURL(), connection.getHeaderField("Location")).toString());
                // Storing the list back into task.m3u8Urls lets a later restoreProgress, which
                // rebuilds urls from it, use the redirected URL.
                task.m3u8Urls = TextUtils.join("|", urls);
                redirectCount++;
                throw new DownloadException(4, "redirect count=" + redirectCount + ", max=" + 10);
            } else if (connection.getResponseCode() >= 400) {
                throw new DownloadException(6, "http data error, response code=" + connection.getResponseCode());
            } else {
                // The size check at the top of run needs a positive totalLength, so from here on
                // completion is decided by sliceIndex.
                task.sliceInfo.totalLength = -1;
                // a server that ignores the Range sends the whole segment: it is written again
                // from the segment's start
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK && sliceOffset > 0) {
                    // Rewinds the file position to the segment's start: with position 50000 and
                    // sliceOffset 8192, the whole segment is written again from 41808.
                    // openOutputFile runs after this and seeks to the new position.
                    task.sliceInfo.position -= sliceOffset;
                    sliceOffset = 0;
                }
                // 192: started
                if (task.status != 192) {
                    // Status 192 is sent only when it changes, not once per segment.
                    task.status = 192;
                    sendStatus();
                }
            }
        } catch (Exception e) {
            handleError(e);
        }
    }

    /**
     * Creates the target file if needed and opens it at task.sliceInfo.position, where the next
     * byte of the combined output belongs; every segment goes into this one file.
     */
    public final void openOutputFile() throws DownloadException {
        try {
            File dest = task.file;
            if (!dest.exists() && !dest.createNewFile()) {
                throw new DownloadException(3, "cant create download file");
            } else {
                Log.d("M3u8DownloadThread", "slice " + task.sliceInfo.index + " download to " + dest.getPath());
            }
            outFile = new RandomAccessFile(dest, "rw");
            //seek file position
            outFile.seek(task.sliceInfo.position);
        } catch (Exception e) {
            // Any failure here, including the create failure above, ends as code 3.
            throw new DownloadException(3, "get download file error");
        }
    }

    /**
     * Classifies a failure after a one-second pause and always throws. Network checks come before
     * the exception type, so losing the network wins. In run, code 1 stops with status 195, 5
     * retries, and 8 and 6 end with statuses 196 and 400.
     */
    public final void handleError(Exception e) throws DownloadException {
        try {
            Thread.sleep(1 * 1000);
        } catch (InterruptedException exp) {
        }

        Log.i("M3u8DownloadThread", "throw Download Exception is " + e.getClass().getName() + ", Network is " + DownloadHelpers.isNetworkAvailable() + ", Screen is " + ((DownloadThreadManager) callback).isScreenOn() + ", ID=" + task.taskId);
        if (!DownloadHelpers.isNetworkAvailable()) {
            // no available network
            throw new DownloadException(1, "no available network");
        } else if (DownloadHelpers.isMobileNetworkAvailable() && task.networkType != 1) {
            // only mobile data available, but the task does not allow it
            throw new DownloadException(1, "no available network");
        } else if (e instanceof SocketTimeoutException
                || e instanceof UnknownHostException
                || e instanceof ProtocolException
                || (e instanceof SocketException && retryCount < 5)) {
            // request timeout
            throw new DownloadException(5, "time out or unexpected socket error, need to start retry");
        } else if (!((DownloadThreadManager) callback).isScreenOn() && DownloadHelpers.isWifiConnected()) {
            // Reached for a failure that is not retryable while the screen is off and wifi is
            // connected.
            throw new DownloadException(8, "unexpected socket exception");
        } else {
            throw new DownloadException(6, "http data error");
        }
    }

    /**
     * Copies one segment's stream to outFile in 4096-byte reads until the stream ends or the
     * download is cancelled, keeping task progress in step with each write.
     */
    public final void downloadStream(InputStream inStream) throws DownloadException {
        try {
            byte[] buffer = new byte[4096];
            while (true) {
                int offset = inStream.read(buffer);
                // The cancel check follows the read, so the bytes from that read are not written.
                if (cancelled)//cancel pause
                    break;

                // End of stream moves to the next slice; once the last slice is finished, the
                // progress is left at the last written offset, and run() detects completion from
                // sliceIndex.
                if (offset < 0) {//over
                    sliceIndex++;
                    if (sliceIndex < urls.size()) {
                        // The next segment starts at offset 0. sliceOffset itself is reset on the
                        // next pass, when restoreProgress reads this value back.
                        task.m3u8Progress = sliceIndex + "|" + 0;//next url
                    }
                    break;
                }

                if (offset > 0) {
                    try {
                        outFile.write(buffer, 0, offset);//write file
                    } catch (Exception e) {
                        // A failed write counts as a lack of space only when the chunk is larger
                        // than the free storage.
                        if (offset > DownloadHelpers.getAvailableStorage()) {
                            throw new DownloadException(7, "no enough space");
                        } else {
                            throw new DownloadException(3, "write file error");
                        }
                    }
                }
                sliceOffset += offset;

                // notify slice download progress changed; the manager reads the file position and
                // the progress as one pair
                synchronized (task) {
                    // updateProgress gets the new file position, so position grows by each written
                    // chunk and always points where the next write, or a resumed seek, goes.
                    task.updateProgress(task.sliceInfo.position + offset);
                    task.m3u8Progress = sliceIndex + "|" + sliceOffset;//update task progress
                }
                // Each successful read clears the retry budget, so the budget limits only failures
                // in a row.
                retryCount = 0;

                // send progress 1500ms
                if (System.currentTimeMillis() - deliveryTime > 1500) {
                    // Progress message 2 is skipped once cancelled, but the timer below still
                    // restarts.
                    if (!cancelled) {
                        // message 2: progress changed
                        Message msg = ((DownloadThreadManager) callback).workHandler.obtainMessage(2, task);
                        ((DownloadThreadManager) callback).workHandler.sendMessage(msg);
                    }
                    deliveryTime = System.currentTimeMillis();
                }
            }
        } catch (Exception e) {
            handleError(e);
        }
    }

    /**
     * Loops one segment per pass until completion, cancel or a fatal error; each pass reopens the
     * connection and the file from the saved progress.
     */
    @Override
    public void run() {
        HttpURLConnection connection;
        InputStream inStream = null;

        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        // The retry budget starts fresh each time the thread runs.
        retryCount = 0;

        while (true) {
            try {
                // check network
                if (!DownloadHelpers.isNetworkAvailable()) {
                    // With no network, code 1 ends the run with status 195.
                    throw new DownloadException(1, "unavailable network, wifi only=" + !DownloadManager.getInstance().config.allowMobile);
                } else if (task.networkType == 2 && DownloadHelpers.isMobileNetworkAvailable()) {
                    // restricted to wifi download only
                    throw new DownloadException(1, "only data available, waiting for wifi");
                }

                // has it downloaded?
                if (task.sliceInfo.totalLength > 0 && task.sliceInfo.position == task.sliceInfo.totalLength) {
                    // 200: completed
                    task.status = 200;
                    Log.i("M3u8DownloadThread", "Download Success");
                    sendStatus();
                    break;
                }

                // Reloaded on every pass, so after a retry or a slice switch the connection uses
                // the progress saved by downloadStream.
                restoreProgress();

                // A cancel noticed here stops before any request is made.
                if (cancelled) {
                    break;
                }

                // download
                connection = openSliceConnection();
                checkResponse(connection);
                try {
                    // If getInputStream fails, handleError throws, so downloadStream never
                    // receives a null stream.
                    inStream = connection.getInputStream();
                } catch (Exception e) {
                    handleError(e);
                }
                openOutputFile();
                downloadStream(inStream);

                if (cancelled) {
                    break;
                }

                // All segments are done once downloadStream has moved sliceIndex past the end of
                // the list.
                if (sliceIndex >= urls.size()) {
                    // mark download completed
                    task.status = 200;
                    Log.i("M3u8DownloadThread", "Download Success");
                    sendStatus();
                    break;
                }

                // The loop continues, and the next pass's restoreProgress reads the progress that
                // points at the new segment.
                Log.i("M3u8DownloadThread", "Download next url, index=" + sliceIndex);

            } catch (DownloadException e) {
                // cancelled already
                if (cancelled) {
                    // A cancel overrides any error, so no failure status is sent.
                    break;
                }

                // parse exception
                Log.e("M3u8DownloadThread", e.getMessage());
                int errorCode = e.code;

                if (outFile != null) {
                    try {
                        outFile.close();
                    } catch (IOException exp) {
                    }
                }
                if (inStream != null) {
                    try {
                        inStream.close();
                    } catch (IOException exp) {
                    }
                }

                // update download status
                task.errorCode = errorCode;

                Log.i("M3u8DownloadThread", "Download failed, errorCode=" + errorCode);

                // Maps the code to a task status. A break continues the loop for another attempt,
                // and a return ends the thread.
                switch (errorCode) {
                    case 5:
                        // timeout: retry, resumable download
                        // 重试线程次数 5
                        if (task.resumable && retryCount < 5) {
                            retryCount++;
                            task.status = 194;
                        } else {
                            task.status = 400;
                        }

                        Log.i("M3u8DownloadThread", "retry count=" + retryCount);
                        sendStatus();
                        // error status, do not retry
                        if (task.status == 400) {
                            return;
                        }
                        // wait for retry
                        try {
                            // The wait grows linearly: the first retry waits 5 s and the third
                            // waits 15 s.
                            Thread.sleep(retryCount * 5 * 1000);
                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                        }
                        // Leaves the switch, not the loop, so the next pass resumes from the saved
                        // progress.
                        break;
                    case 1:
                        // network error
                        task.status = 195;
                        sendStatus();
                        // Status 195 ends this thread, and the progress saved in the task stays
                        // for a later run.
                        return;
                    case 8:
                        // interrupted
                        task.status = 196;
                        sendStatus();
                        return;
                    // Below 10 redirects the loop tries again, and the next pass reloads urls from
                    // task.m3u8Urls.
                    case 4:
                        // 301, 302, 303 重定向, 最多10次
                        if (redirectCount >= 10) {
                            task.status = 400;
                            sendStatus();
                            return;
                        }
                        break;
                    // Any other code, such as 3 from openOutputFile or 6, ends the task with
                    // status 400.
                    default:
                        task.status = 400;
                        sendStatus();
                        return;
                }

            } finally {
                // The finally also runs on break and after each normal pass, so every pass closes
                // its file and stream before the next one reopens them.
                if (outFile != null) {
                    try {
                        outFile.close();
                    } catch (IOException e) {
                    }
                }
                if (inStream != null) {
                    try {
                        inStream.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
    }
}
