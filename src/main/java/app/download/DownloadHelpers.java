/*
 * Static helpers around download tasks. They probe a remote file's size, pick a filename and a
 * free path in the configured download directory, map names to MIME types from an asset table, and
 * format sizes. They also test the active network against the allowMobile setting and open
 * finished downloads in a matching player or viewer. Many read the DownloadManager singleton's
 * config and its static appContext, so the manager must be set up before they are called. The MIME
 * table is loaded once into a static map and reused, and openDownloadedFile builds on
 * createOpenFileIntent.
 */
package app.download;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.webkit.URLUtil;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import app.ui.LogUtils;
import media.MediaActions;

import com.mobile.downloader.DownloadBean;
import com.mobile.downloader.DownloadManager;
import com.mobile.downloader.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;

public class DownloadHelpers {

    /**
     * Suffix-to-MIME table filled lazily by getMimeType; null until the first successful load, and
     * set back to null when loading fails so the next call tries again.
     */
    public static Map<String, String> mimeTypeMap;

    /**
     * Matches the extended filename*=charset'lang'value form; group 1 is the charset and group 2
     * the still-encoded value, with optional double quotes around the whole value.
     */
    public static final Pattern encodedFilenamePattern = Pattern.compile("attachment;\\s*filename\\*\\s*=\\s*\"*([^\"]*)'\\S*'([^\"]*)\"*");

    /**
     * Matches the plain filename= form; group 1 runs up to the next double quote or newline.
     */
    public static final Pattern filenamePattern = Pattern.compile("attachment;\\s*filename\\s*=\\s*\"*([^\"\\n]*)\"*");

    /**
     * Returns the Content-Length of a 200 response, or 0 when that header is missing or empty. It
     * returns -1 for an empty URL, any other response code, or any exception, including a
     * non-numeric length.
     */
    public static long getRemoteFileSize(String url) {
        if (TextUtils.isEmpty(url)) {
            return -1;
        }
        HttpURLConnection conn = null;
        try {
            //打开连接
            URL url1 = new URL(url);
            conn = (HttpURLConnection) url1.openConnection();
            if ("https".equals(url1.getProtocol())) {
                HttpsURLConnection con = (HttpsURLConnection) conn;
                // https connections get the platform default verifier and socket factory before
                // connecting.
                useDefaultTrust(con);
            }
            conn.setConnectTimeout(10000);
            conn.setRequestMethod("HEAD");
            // The later call replaces HEAD, so the request is sent as GET.
            conn.setRequestMethod("GET");
            conn.setDoInput(false);
            //连接服务器
            conn.connect();
            //判断请求是否成功
            if (conn.getResponseCode() == 200) {
                //计算出文件大小
                final String size = conn.getHeaderField("Content-Length");
                conn.getHeaderField("Content-Type");
                conn.getHeaderField("Content-Disposition");
                long fileSize = 0;
                if (!TextUtils.isEmpty(size)) {
                    fileSize = Long.parseLong(size);
                }
                return fileSize;
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                // Runs on every path, whether the size is returned or the method falls through to
                // -1.
                conn.disconnect();
            }
        }
        return -1;
    }

    /**
     * Returns an absolute path in the download directory whose file does not exist yet, by putting
     * a counter before the last dot. With a.mp4 and a(1).mp4 present, a.mp4 becomes a(2).mp4, and
     * x.tar.gz becomes x.tar(1).gz. Empty or dotless names come back unchanged rather than as a
     * path, and null means the directory could not be created.
     */
    public static String getAvailableFilePath(String filename) {
        String extension;
        String baseName;
        if (TextUtils.isEmpty(filename)) {
            return filename;
        }
        int dot = filename.lastIndexOf(".");
        if (dot < 0) {
            return filename;
        }
        baseName = filename.substring(0, dot);
        extension = filename.substring(dot);
        int index = 0;
        File file = new File(DownloadManager.getInstance().config.downloadDir);
        if (!file.isDirectory() && !file.mkdirs()) {
            return null;
        }
        file = new File(file, filename);
        // Rename the file if it already exists
        while (file.exists()) {
            // The name is rebuilt from the original base each round, so counters go (1), (2), (3)
            // instead of stacking.
            index++;
            filename = baseName + "(" + index + ")" + extension;
            file = new File(file.getParentFile(), filename);
        }
        return file.getAbsolutePath();
    }

    /**
     * Free bytes in the download directory, keeping 4 blocks in reserve: 1000 available blocks of
     * 4096 bytes give 996 × 4096 = 4,079,616. Any exception, such as a missing directory, yields
     * 0.
     */
    public static long getAvailableStorage() {
        try {
            DownloadManager downloadManager = DownloadManager.getInstance();
            StatFs stat = new StatFs(downloadManager.config.downloadDir);
            long blockSize = stat.getBlockSize();
            long availableBlocks = stat.getAvailableBlocks() - 4;
            return availableBlocks * blockSize;
        } catch (Exception e) {
        }
        return 0;
    }

    /**
     * Divides by the largest binary unit the size reaches. If the value would then show four
     * digits, it steps up one more unit, except from TB. Examples: 1,000,000 B is 976.6KB,
     * 1,048,000 B is 1023.4 KB and so prints as 1.0MB, and 1000 B prints as 1.0KB. One decimal,
     * with the default locale's separator.
     */
    public static String formatFileSize(long size) {
        String[] units = new String[]{"TB", "GB", "MB", "KB", "B"};
        double result = size;
        int i = 0;
        if (result >= 1099511627776D) {
            i = 0;
            result /= 1099511627776D;
        } else if (result >= 1073741824) {
            i = 1;
            result /= 1073741824;
        } else if (result >= 1048576) {
            i = 2;
            result /= 1048576;
        } else if (result >= 1024) {
            i = 3;
            result /= 1024;
        } else {
            i = 4;
        }
        //如果超过了 4 位
        if (i > 0 && result >= 1000) {
            i--;
            result /= 1024;
        }
        return String.format(Locale.getDefault(), "%.1f", result) + units[i];
    }

    /**
     * Inserts "release; model Build/id" into a fixed browser-style template, for example "13; M
     * Build/X". An empty release string becomes "1.0", and the build id part is left out when
     * empty.
     */
    public static String getUserAgent() {
        Locale.getDefault();
        StringBuffer buffer = new StringBuffer();
        String version = Build.VERSION.RELEASE;
        if (version.length() > 0) {
            buffer.append(version);
        } else {
            buffer.append("1.0");
        }
        buffer.append("; ");
        // The model is appended only on release builds (codename REL); otherwise the text stays
        // "version; " before the build id.
        if ("REL".equals(Build.VERSION.CODENAME)) {
            final String model = Build.MODEL;
            if (model.length() > 0) {
                buffer.append(model);
            }
        }
        final String id = Build.ID;
        if (id.length() > 0) {
            buffer.append(" Build/");
            buffer.append(id);
        }
        return String.format("Mozilla/5.0 (Linux; Android %s;) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/55.0.2883.91 Mobile Safari/537.36", buffer.toString());
    }

    /**
     * Uses localUri as the file URI and mimeType as the MIME type. Returns null when the file
     * cannot be read or is missing, and in the missing case also deletes the task.
     */
    public static Intent createOpenFileIntent(Context context, DownloadBean downloadInfo) throws URISyntaxException {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // localUri must be an absolute file: URI for new File(URI); a malformed one reaches the
        // caller as URISyntaxException.
        File f = new File(new URI(downloadInfo.localUri));
        String type = downloadInfo.mimeType;
        // The short APK type is widened to the standard package-archive type before it is set on
        // the intent.
        if ("application/vnd.android".equals(type)) {
            type = "application/vnd.android.package-archive";
        }
        Uri path;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            path = FileProvider.getUriForFile(context, context.getPackageName(), f);
        } else {
            path = Uri.fromFile(f);
        }
        if (TextUtils.isEmpty(downloadInfo.localUri) || !f.exists()) {
            DownloadManager.getInstance().delete(downloadInfo.taskId);
            Log.e("DownloadHelpers", "file not found");
            return null;
        }
        //判断文件是否可读
        ContentResolver cr = context.getContentResolver();
        boolean canRead;
        try {
            // A file: URI counts as readable when the file exists, and a content: URI when it
            // opens for reading; any other scheme is treated as unreadable.
            if ("file".equals(path.getScheme())) {
                File file = new File(path.getPath());
                canRead = file.exists();
            } else if ("content".equals(path.getScheme())) {
                // Only checks that opening succeeds; the returned descriptor is closed again.
                cr.openFileDescriptor(path, "r").close();
                canRead = true;
            } else {
                canRead = false;
            }
        } catch (IOException e) {
            canRead = false;
        }
        if (!canRead) {
            Log.e("DownloadHelpers", "file cannot be readed");
            return null;
        }

        intent.setDataAndType(path, type);
        // NEW_TASK lets a non-Activity context start it, and the grant flags give the receiving
        // app access to the content URI.
        intent.setFlags((Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
        return intent;
    }

    /**
     * Maps the path's suffix to a MIME type using the tab-separated "type" asset, e.g. a line
     * ".mp4\tvideo/mp4". Returns "application/unknown" on load failure or no match.
     */
    public static String getMimeType(String url) {
        if (mimeTypeMap == null) {
            try {
                //从assect 拿到content_types
                DownloadManager.getInstance();
                InputStream is = DownloadManager.appContext.getAssets().open("type");
                InputStreamReader in = new InputStreamReader(is);
                BufferedReader br = new BufferedReader(in);
                String line = null;
                mimeTypeMap = new HashMap<>();
                while ((line = br.readLine()) != null) {
                    String[] mimes = line.split("\t");
                    // Lines with fewer than two tab-separated fields are skipped, and a repeated
                    // key keeps the last value read.
                    if (mimes != null && mimes.length >= 2) {
                        mimeTypeMap.put(mimes[0], mimes[1]);
                    }
                }
                br.close();
            } catch (Exception e) {
                Log.e("DownloadHelpers", "get mime type from url error", e);
                mimeTypeMap = null;
                return "application/unknown";
            }
        }

        String path = url;
        try {
            if (url.contains("://")) {
                URL urlObject = new URL(url);
                path = urlObject.getPath().toLowerCase();
            } else {
                path = url.toLowerCase();
            }
        } catch (Exception e) {
            path = url;
        }
        // The first suffix hit wins, and HashMap order is unspecified. When two keys both match,
        // such as .gz and .tar.gz, either one may be returned.
        for (String key : mimeTypeMap.keySet()) {
            if (path.endsWith(key)) {
                return mimeTypeMap.get(key);
            }
        }
        return "application/unknown";
    }


    /**
     * Resolves a name in stages. A Content-Disposition filename is returned as given. Otherwise
     * URLUtil's guess is corrected for image and video types, reduced to letters, digits and dots,
     * and an m3u8 ending is swapped for mp4.
     */
    public static String guessFileName(String url, String contentDisposition, String mimeType) {
        String filename = null;
        if (!TextUtils.isEmpty(contentDisposition)) {
            if (contentDisposition != null) {
                try {
                    // The whole header is URL-decoded first, so the filename* value gets decoded
                    // twice; a malformed escape ends in the catch below.
                    contentDisposition = URLDecoder.decode(contentDisposition);
                    Matcher m = encodedFilenamePattern.matcher(contentDisposition);
                    if (m.find()) {
                        String charset = m.group(1);
                        String encodedFilename = m.group(2);
                        // Example: filename*=UTF-8''clip.mp4 yields charset UTF-8 and value
                        // clip.mp4, which is then decoded with that charset.
                        filename = URLDecoder.decode(encodedFilename, charset);
                    } else {
                        m = filenamePattern.matcher(contentDisposition);
                        if (m.find()) {
                            filename = m.group(1);
                        }
                    }
                } catch (Exception e) {
                    // Decoding errors, such as an unknown charset, are logged as an event carrying
                    // the URL, and resolution falls through to URLUtil.
                    ads.AdConfig.logEvent("temp_function_error", new ErrorUrlParams(url));
                    filename = null;
                }
            }
            // A header-derived name skips all later cleanup, including the character stripping.
            if (!TextUtils.isEmpty(filename)) {
                LogUtils.logDebugFormat("download url=%s,guessFileName=%s", url, filename);
                return filename;
            }
        }
        // The first guess ignores the MIME type; a .bin result is retried with it so URLUtil can
        // supply a matching extension.
        filename = URLUtil.guessFileName(url, contentDisposition, null);

        if (filename != null && filename.endsWith(".bin")) {
            filename = URLUtil.guessFileName(url, contentDisposition, mimeType);
            // For an encoded-word name: the 10-character prefix is dropped, along with the two
            // characters before the last dot, which are taken as the closing ?=. For
            // "=?UTF-8?B?XXXX?=.bin", last is 14 and substring(10, 14) is "XXXX". That text is
            // Base64-decoded with the platform charset and returned without further cleanup.
            if (filename.startsWith("=?UTF-8?B?")) {
                try {
                    int last = filename.lastIndexOf('.') - 2;
                    if (last > 10) {
                        filename = filename.substring(10, last);
                        byte[] bytedata = Base64.decode(filename, Base64.DEFAULT);
                        return new String(bytedata);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            try {
                URL urlObject = new URL(url);
                String host = urlObject.getHost();
                // Names guessed for this host are returned before the type corrections and
                // character stripping below.
                if ("mail.google.com".equals(host)) {
                    return filename;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Only the text before the first dot is kept: "photo.jpeg.tmp" with image/jpeg becomes
        // "photo.jpeg". JPEG is tested before PNG and JPG, and a name already ending in the type
        // is left alone.
        if (mimeType != null && mimeType.contains("image/")) {
            String[] filenames = filename.split("[.]");
            String fileN = filename.toUpperCase();
            if (fileN.contains("JPEG") && !fileN.endsWith("JPEG")) {
                if (filenames.length > 0) {
                    filename = filenames[0] + ".jpeg";
                }
            } else if (fileN.contains("PNG") && !fileN.endsWith("PNG")) {
                if (filenames.length > 0) {
                    filename = filenames[0] + ".png";
                }
            } else if (fileN.contains("JPG") && !fileN.endsWith("JPG")) {
                if (filenames.length > 0) {
                    filename = filenames[0] + ".jpg";
                }
            }
        }
        // Example: "clip.php" with video/mp4 becomes "clip.mp4", while a name already ending in
        // mp4 is kept.
        if (mimeType != null && mimeType.contains("video/")) {
            String[] filenames = filename.split("[.]");

            if (mimeType.contains("mp4") && !filename.endsWith("mp4")) {
                if (filenames.length > 0) {
                    filename = filenames[0] + ".mp4";
                }
            }
        }
        // Removes spaces, brackets, dashes and non-ASCII letters: "my file(1).mp4" becomes
        // "myfile1.mp4". A name then starting with a dot, such as ".mp4", becomes
        // "downloadfile.mp4".
        String withoutSpecialName = filename.replaceAll("([^a-zA-Z0-9.]+)", "");
        if (withoutSpecialName.startsWith(".")) {
            withoutSpecialName = "downloadfile" + withoutSpecialName;
        }
        // Playlist names get an mp4 extension instead: "list.m3u8" becomes "list.mp4".
        if (withoutSpecialName.endsWith("m3u8")) {
            int lastIndexOfFileName = withoutSpecialName.lastIndexOf(".");
            String prefixName = withoutSpecialName.substring(0, lastIndexOfFileName);
            withoutSpecialName = prefixName + ".mp4";
        }
        return withoutSpecialName;
    }

    /**
     * Names the file after the MD5 of the URL's platform-charset bytes, written as 32 lowercase
     * hex digits, and keeps only the extension of URLUtil's guess. A guess of movie.mp4 gives
     * <hash>.mp4; a .bin guess, no dot or a trailing dot gives <hash>.bin.
     */
    public static String createHashedFileName(String url, String contentDisposition, String mimeType) {
        String filename = URLUtil.guessFileName(url, contentDisposition, mimeType);
        String mdName = "";
        try {
            MessageDigest md = MessageDigest.getInstance("md5");
            byte[] bytes = md.digest(url.getBytes());
            StringBuilder builder = new StringBuilder();
            for (byte b : bytes) {
                int no = b & 0xff;
                // Pads values below 0x10 so every byte gives two digits, for example 0x0a becomes
                // "0a".
                if (no < 0x10 && no >= 0) {
                    builder.append("0" + Integer.toHexString(no));
                } else {
                    builder.append(Integer.toHexString(no));
                }
            }
            mdName = builder.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        if (filename != null && filename.endsWith(".bin")) {
            filename = mdName + ".bin";
        } else {
            int dot = filename.lastIndexOf('.');
            String extent = ".bin";
            if (dot > -1 && dot < filename.length() - 1) {
                extent = filename.substring(dot);
            }
            filename = mdName + extent;
        }
        return filename;
    }

    public static boolean isM3u8Url(String url) {
        try {
            URL urlObject = new URL(url);
            String path = urlObject.getPath();
            boolean result = path.endsWith("m3u8");
            LogUtils.logDebug("url is m3u8");
            return result;
        } catch (Exception e) {
            LogUtils.logError(e);
        }
        return false;
    }

    /**
     * True only for a usable non-Wi-Fi network. With allowMobile off, isNetworkAvailable accepts
     * only Wi-Fi, so this method then returns false.
     */
    public static boolean isMobileNetworkAvailable() {
        if (!DownloadHelpers.isNetworkAvailable()) {
            return false;
        }
        return !DownloadHelpers.isWifiConnected();
    }

    public static boolean isNetworkAvailable() {
        DownloadManager.getInstance();
        ConnectivityManager connectivityManager = (ConnectivityManager) DownloadManager.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null result means no active network, which counts as unavailable.
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // Without allowMobile (Wi-Fi only), any non-Wi-Fi network counts as unavailable.
        return activeNetworkInfo != null && activeNetworkInfo.isAvailable() && (!DownloadManager.getInstance().config.allowMobile ? activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI : true);
    }

    public static boolean isWifiConnected() {
        DownloadManager.getInstance();
        ConnectivityManager connectivityManager = (ConnectivityManager) DownloadManager.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isAvailable() && (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI);
    }

    /**
     * Dispatches on the MIME type in a fixed order: audio, then video, then image, then
     * text/plain, and otherwise the generic view intent. It returns false for the image and text
     * branches and when the video probe cannot be set up. An unreadable file or a missing handler
     * shows a toast and returns true.
     */
    public static boolean openDownloadedFile(Context context, DownloadBean info) {
        try {
            File f = new File(new URI(info.localUri));
            // Built first for every type, so a missing or unreadable file stops all branches,
            // including audio and video.
            Intent intent = DownloadHelpers.createOpenFileIntent(context, info);
            if (intent == null) {
                throw new IllegalArgumentException("load download file error");
            }

            String type = info.mimeType;
            if ("application/vnd.android".equals(type)) {
                type = "application/vnd.android.package-archive";
            }
            // Audio goes to the in-app player as a one-item playlist of the local URI, starting at
            // index 0.
            if (type != null && type.contains("audio/")) {
                ArrayList<String> list = new ArrayList<>();
                list.add(info.localUri);
                Intent audioIntent = new Intent(MediaActions.audioPlayerAction);
                audioIntent.putExtra("index", 0);
                audioIntent.putExtra("array", list);
                audioIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(audioIntent);
                return true;
            }
            if (type != null && type.contains("video/")) {
                try {
                    Uri path;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        path = FileProvider.getUriForFile(context, context.getPackageName(), f);
                    } else {
                        path = Uri.fromFile(f);
                    }
                    // The file is prepared asynchronously as a probe. On success the in-app video
                    // player opens with the file name, URI and current orientation; on error the
                    // generic view intent is started instead. The method returns true as soon as
                    // preparation begins, before either outcome.
                    MediaPlayer player = new MediaPlayer();
                    player.setDataSource(context, path);
                    final Uri videoUri = path;
                    player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            try {
                                Intent intent = new Intent(MediaActions.videoPlayerAction);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.putExtra("videoTitle", f.getName());
                                intent.putExtra("videoUrl", videoUri.toString());
                                intent.putExtra("fromOrientation", context.getResources().getConfiguration().orientation);
                                context.startActivity(intent);
                                mp.release();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                        @Override
                        public boolean onError(MediaPlayer mp, int what, int extra) {
                            try {
                                context.startActivity(intent);
                                mp.release();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return false;
                        }
                    });
                    player.prepareAsync();
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
                return true;
            }
            // Matches "image" anywhere in the type and passes the bean itself as a one-element
            // parcelable list; NEW_TASK is added only for non-Activity contexts.
            if (type!=null && type.contains("image")){
                ArrayList<DownloadBean> array = new ArrayList<>();
                array.add(info);
                // start image viewer activity
                Intent intent1 = new Intent(MediaActions.imageViewerAction);
                intent1.putParcelableArrayListExtra("info", array);
                if (!(context instanceof Activity)) {
                    intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent1);
                return false;
            }
            if (type != null && type.contains("text/plain")){
                //文件可以通过该浏览器进行查看
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                String sourceId = context.getPackageName();
                // Pins the view intent to a named activity in this package; if that class is
                // absent, startActivity throws and the toast branch runs.
                intent.setClassName(sourceId, "com.video.downloader.activities.MainActivity");
                context.startActivity(intent);
                return false;
            }
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, context.getString(R.string.download_no_application_title), Toast.LENGTH_SHORT).show();
            return true;
        }
        return true;
    }

    /**
     * Resets the connection to the platform's default host name verifier and socket factory.
     */
    public static void useDefaultTrust(final HttpsURLConnection conn) {
        // Keep the platform's host name and certificate checks
        conn.setHostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());
        conn.setSSLSocketFactory(HttpsURLConnection.getDefaultSSLSocketFactory());
    }

    /**
     * Only the seven listed codes have text; any other code, such as 404, gives an empty string.
     */
    public static String getStatusText(int status) {
        switch (status) {
            case 200:
                return "Status Success";
            case 400:
                return "Status Failed";
            case 190:
                return "Status Pending";
            case 192:
                return "Status Running";
            case 194:
                return "Status waiting for retry";
            case 191:
                return "Status waiting for queue";
            case 193:
                return "Status Paused";
        }
        return "";
    }
}
