/*
 * Probes a download's source before the transfer to learn its total size, whether it can resume,
 * and its ETag, then saves these through the service's database helper. run either decodes an
 * inline data URL or opens a connection that asks for the first 20 bytes and hands it to
 * handleResponse. handleResponse follows redirects by rewriting bean.url and calling run again.
 * Failures are reported as DownloadException codes: 1 no usable network, 4 too many redirects, 5
 * retryable network error, 6 data or HTTP error, 7 too little storage, 8 screen off on Wi-Fi, 999
 * missing local path.
 */
package app.download;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.mobile.downloader.DownloadBean;
import com.mobile.downloader.DownloadService;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;

public class DownloadConnectionTask {
    public DownloadBean bean;
    /**
     * Counts the redirects followed by this object. It is never reset here, so the recursive runs
     * share one limit.
     */
    public int redirectCount;
    public DownloadServiceBase service;

    public DownloadConnectionTask(DownloadBean bean, DownloadServiceBase callback) {
        redirectCount = 0;
        this.bean = bean;
        service = callback;
    }

    /**
     * Builds the request but does not connect it. Any setup failure goes to handleException, which
     * throws on every path, so the null return is never reached.
     */
    public final HttpURLConnection openConnection() throws DownloadException {
        try {
            URL url = new URL(bean.url);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // A SocketTimeoutException from these 30-second limits becomes a retryable code 5 in
            // handleException.
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            // Redirects are followed by hand in handleResponse, so each hop is counted and the
            // cookie can be dropped when the host changes.
            conn.setInstanceFollowRedirects(false);
            conn.setRequestProperty("User-Agent", DownloadHelpers.getUserAgent());
            if (!TextUtils.isEmpty(bean.referer)) {
                // The Referer header is taken from bean.referer and the Cookie header from
                // bean.cookie, matching how queryDownloads fills these fields.
                conn.setRequestProperty("Referer", bean.referer);
            }
            if (bean.etag != null) {
                // With If-Match set, a server whose copy no longer matches the stored ETag answers
                // 412, which handleResponse turns into code 6.
                conn.setRequestProperty("If-Match", bean.etag);
            }

            // Asks for only the first 20 bytes. handleResponse treats a reply of exactly 20 bytes
            // as proof that the server supports ranges.
            conn.setRequestProperty("Range", "bytes=" + "0-19");
            if(!TextUtils.isEmpty(bean.cookie)){
                conn.addRequestProperty("Cookie", bean.cookie);
            }
            return conn;
        } catch (Exception e) {
            handleException(e);
        }
        return null;
    }

    /**
     * Two paths: inline data URIs are decoded locally for their size, everything else is probed
     * over HTTP. DownloadException is logged here and passed on to the caller.
     */
    public void run() throws DownloadException {
        InputStream reader = null;
        HttpURLConnection conn = null;
        try {
            if (bean.url.startsWith("data")) {
                //data:[<MIME-type>][;charset=<encoding>][;base64],<data>
                int start = bean.url.indexOf(",");
                // Everything after the first comma is decoded. With no comma, indexOf gives -1 and
                // the whole string goes to the decoder.
                String base64 = bean.url.substring(start + 1);
                byte[] data;
                try {
                    data = Base64.decode(base64.getBytes(), Base64.DEFAULT);
                } catch (IllegalArgumentException e) {
                    throw new DownloadException(6, "data url is not base64");
                }

                reader = new ByteArrayInputStream(data);
                // The total is the decoded byte count, not the length of the Base64 text.
                bean.totalBytes = data.length;
                ((DownloadService)service).dbHelper.updateHeaders(bean);
            } else {
                conn = this.openConnection();

                // Checked after the connection object exists but before any request is sent,
                // because openConnection does not connect; finally still disconnects it.
                if (bean.localUri == null) {
                    throw new DownloadException(999, "local uri is null");
                }

                this.handleResponse(conn);
            }
        } catch (DownloadException e) {
            Log.e("DownloadConnectionThread", e.getMessage());
            // Rethrown after logging so the caller still receives the code.
            throw e;
        } finally {
            // On a redirect this disconnects the earlier hop only after the recursive run has
            // finished with the next one.
            if (conn != null) {
                conn.disconnect();
            }
            if (reader != null) {
                try {
                    reader.close();
                    reader = null;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 301/302/303/307/308 replace bean.url with Location and re-run the probe recursively;
     * the 10th redirect throws code 4.
     */
    public final void handleResponse(HttpURLConnection connection) throws DownloadException {
        // DownloadException extends Throwable, so what is thrown in this try (codes 4, 6, 7 and
        // anything from the recursive run) passes the catch (Exception) unchanged. Only other
        // failures go to handleException.
        try {
            connection.connect();
            if (connection.getResponseCode() == 301 || connection.getResponseCode() == 302 || connection.getResponseCode() == 303
                    || connection.getResponseCode() == 307 || connection.getResponseCode() == 308) {
                // A relative Location is resolved against the current URL. For example, /b keeps
                // the current scheme and host.
                bean.url = new URL(connection.getURL(), connection.getHeaderField("Location")).toString();
                // the page's cookie goes to its own host only
                if (!connection.getURL().getHost().equalsIgnoreCase(new URL(bean.url).getHost())) {
                    bean.cookie = null;
                }

                redirectCount++;
                if (redirectCount >= 10) {
                    String message = "redirect count=" + redirectCount + ", max=" + 10;
                    DownloadException newError = new DownloadException(4, message);
                    throw newError;
                } else {
                    // run opens a connection to the new bean.url and probes it again. Its result,
                    // either saved headers or an exception, becomes this call's result.
                    this.run();
                    return;
                }
            }

            // Codes from 400 up are errors here.
            if (connection.getResponseCode() >= 400) {
                String message = "http data error, response code=" + connection.getResponseCode();
                DownloadException newError = new DownloadException(6, message);
                throw newError;
            } else {
                boolean noSpace = false;
                String etag = connection.getHeaderField("ETag");
                String contentLength = connection.getHeaderField("Content-Length");
                // An ETag already stored is kept, so If-Match keeps pointing at the first version
                // seen.
                if ((etag != null) && (bean.etag == null)) {
                    bean.etag = etag;
                }

                if (contentLength != null) {
                    // Exactly 20 bytes means the Range was honoured: "bytes 0-19/5000" splits to a
                    // total of 5000, and resumable (stored as can_resume) is set true.
                    if (Long.parseLong(contentLength) == 20) {
                        // A missing Content-Range makes split throw NullPointerException, and the
                        // catch below hands it to handleException.
                        String contentRange = connection.getHeaderField("Content-Range");
                        String[] counters = contentRange.split("/");
                        if (counters != null && counters.length == 2) {
                            bean.totalBytes = Long.parseLong(counters[1]);
                            bean.resumable = true;
                        }
                    }

                    // Runs only while no size is known. A non-zero totalBytes, whether from the
                    // range branch or an earlier probe, skips the storage check. Example:
                    // Content-Length 1048576 gives totalBytes 1048576, and code 7 follows if free
                    // storage is not larger.
                    if (bean.totalBytes == 0) {
                        try {
                            bean.totalBytes = Long.parseLong(contentLength);
                        } catch (NumberFormatException e) {
                            bean.totalBytes = -1;
                        }

                        if (bean.totalBytes >= DownloadHelpers.getAvailableStorage()) {
                            noSpace = true;
                        }
                    }
                } else {
                    // Without Content-Length the size is recorded as -1 (unknown) and no storage
                    // check runs.
                    bean.totalBytes = -1;
                }

                // Thrown before the database write, so a download that does not fit leaves the
                // stored headers unchanged.
                if (noSpace) {
                    String message = "no enough space";
                    DownloadException newError = new DownloadException(7, message);
                    throw newError;
                }

                ((DownloadService)service).dbHelper.updateHeaders(bean);
                return;
            }
        } catch (Exception e) {
            this.handleException(e);
        }
    }

    /**
     * Ends by throwing on every path. The checks run in order (network, exception type, screen
     * state), so a lost network gives code 1 whatever the exception was.
     */
    public final void handleException(Exception e) throws DownloadException {
        try {
            // The one-second pause delays every failure report, including those from
            // openConnection. An interrupt cuts it short and is discarded.
            Thread.sleep(1000L);
        } catch (InterruptedException ie) {
        }

        Log.i("DownloadConnectionThread", "throw Download Exception is " + e.getClass().getName() + ", Network is " + DownloadHelpers.isNetworkAvailable() + ", Screen is " + ((DownloadService)service).screenOn + ", ID=" + bean.taskId);

        // Network counts as usable when it is up and either not mobile or the task's connectionType equals
        // 1.
        if (DownloadHelpers.isNetworkAvailable() && (!DownloadHelpers.isMobileNetworkAvailable() || bean.connectionType == 1)) {
        } else {
            throw new DownloadException(1, "no available network");
        }

        // The numFailed < 5 condition binds only to SocketException; the other three exception types
        // always give code 5.
        if (e instanceof SocketTimeoutException
            || e instanceof UnknownHostException || e instanceof ProtocolException
            || e instanceof SocketException && bean.numFailed < 5) {
            // Example: a SocketException with numFailed 5 skips this branch and ends as code 8 or
            // 6.
            throw new DownloadException(5, "time out or unexpected socket error, need to start retry");
        }

        // Code 8 is thrown only when the screen is off and Wi-Fi is connected; every other
        // remaining case gives code 6.
        if (!((DownloadService)service).screenOn) {
            if (DownloadHelpers.isWifiConnected()) {
                throw new DownloadException(8, "unexpected socket exception");
            }
        }

        throw new DownloadException(6, "http data error");
    }
}
