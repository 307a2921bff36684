/*
 * Makes sure a local rule list exists and parses it into parsedRules off the main thread.
 * requestAdConfig uses the stored file when it exists and is larger than 1000 bytes. Otherwise it
 * downloads the list into that same file through HttpClient and loads it once the client reports
 * an existing path. loadAdBlockRules skips its work while parsedRules already holds rules, so
 * repeated calls do not reparse. The background parse assigns parsedRules only when the file could
 * be opened.
 */
package app.adblock;

import android.text.TextUtils;

import app.async.TaskExecutor;

import com.video.downloader.analyze.AnalyticsUtil;
import com.video.downloader.utils.FileUtil;

import app.http.HttpClient;
import app.http.Request;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import app.ui.LogUtils;

public class AdBlockListManager {

    public interface LoadCallback{
        void onLoaded();
    }

    public static AdBlockListManager INSTANCE;

    /**
     * Null until the first background parse finishes; loadAdBlockRules checks it to decide whether
     * to parse.
     */
    public ArrayList<List<String[]>> parsedRules;

    public EasyListParser parser = new EasyListParser();

    /**
     * Lazily creates the shared instance, locking on the class only while INSTANCE is still null.
     */
    public static AdBlockListManager getInstance(){
        if (INSTANCE == null) {
            synchronized (AdBlockListManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new AdBlockListManager();
                }
            }
        }
        return INSTANCE;
    }

    public void loadAdBlockRules() {
        // A size of zero counts the same as no result, so an empty parse leads to another parse on
        // the next call.
        if (this.parsedRules == null || parsedRules.size() <= 0) {
            TaskExecutor.getInstance().submit(new TaskExecutor.TaskCallback() {
                @Override
                public Object doInBackground(){
                    EasyListParser listParser = new EasyListParser();
                    long startTime = System.currentTimeMillis();
                    FileInputStream is = null;
                    // Same path that requestAdConfig checks and downloads to.
                    File localFile = new File(FileUtil.getAdBlockPath("easylist.txt"));
                    try {
                        is = new FileInputStream(localFile);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // If the file could not be opened, the trace is printed and the task ends with
                    // parsedRules left as it was.
                    if (null != is) {
                        AdBlockListManager.this.parsedRules = listParser.parse(is);
                        LogUtils.logDebug("parse easylist use time===" + (System.currentTimeMillis() - startTime));
                    }
                    return null;
                }

                @Override
                public void onPostExecute(Object result){
                }
            });
        }
    }

    public void requestAdConfig(final LoadCallback callback) {
        String localPath = FileUtil.getAdBlockPath("easylist.txt");
        File localFile = new File(localPath);

        // A file of 1000 bytes or less is treated as absent and is downloaded again.
        if (localFile.exists() && localFile.length() > 1000) {
            loadAdBlockRules();
            if (callback != null) {
                callback.onLoaded();
            }
        } else {
            HttpClient client = HttpClient.getInstance();
            Request.Callback requestCallback = new Request.Callback() {
                @Override
                public void onResult(boolean isSuccess, String path) {
                    try {
                        // Success is judged by whether the reported path names an existing file;
                        // isSuccess is not consulted.
                        if (!TextUtils.isEmpty(path) && new File(path).exists()) {
                            loadAdBlockRules();
                            // The callback fires right after parsing is submitted, here and in
                            // the local-file branch, so the rules may not be loaded yet when it
                            // runs.
                            if (callback != null) {
                                callback.onLoaded();
                            }
                            LogUtils.logDebug("easylist.txt load success.");
                            AnalyticsUtil.logEvent("ad_block_load", "ad_block_load", "ad_block_load_success");
                        } else {
                            LogUtils.logDebug("easylist.txt load error.");
                            // On this branch the callback is not called, so the caller gets no
                            // signal that the download failed.
                            AnalyticsUtil.logEvent("ad_block_load", "ad_block_load", "ad_block_load_error");
                        }
                    } catch (Exception e) {
                        // Exceptions from loading, the callback or the analytics call are printed
                        // and go no further.
                        e.printStackTrace();
                    }
                }
            };
            Request request = new Request();
            request.url = "https://easylist.to/easylist/easylist.txt";
            request.headers = null;
            request.callback = requestCallback;
            request.tag = null;
            request.logging = false;
            request.body = null;
            // The download is written to localFile, the path loadAdBlockRules opens, so a finished
            // download is what gets parsed.
            request.file = localFile;
            client.execute(request);
        }
    }

}
