/*
 * Static helpers for the app's file storage. They build directory paths under external storage,
 * internal storage, or app-specific files and cache directories, and copy, delete and rename
 * files. They also copy a private file into the shared Downloads collection, convert files to and
 * from Base64, and read sizes, free space and APK icons. Most path getters call ensureDirectory
 * before returning, so the directory exists if creation succeeded. Many methods catch exceptions
 * and report failure only by returning null or false.
 */
package com.video.downloader.utils;

import all.video.downloader.video.saver.R;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.RequiresApi;

import app.download.DownloadHelpers;

import com.mobile.downloader.DownloadBean;
import com.video.downloader.AppApplication;
import com.video.downloader.utils.file.FileComparator;
import com.video.downloader.widget.XToast;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.ui.LogUtils;

import core.AppContextHolder;

public class FileUtil {
    /**
     * Size unit codes numbered 1 to 4, from bytes up to gigabytes.
     */
    public final static int SIZETYPE_B = 1;
    public final static int SIZETYPE_KB = 2;
    public final static int SIZETYPE_MB = 3;
    public final static int SIZETYPE_GB = 4;

    /**
     * Returns base/name after making sure that directory exists, or null when the base path is
     * null or both creation attempts fail.
     */
    public static String getOrCreateSubPath(String path, String name) {
        if (path == null) {
            return null;
        }
        String fullPath = path + File.separator + name;
        // The second call retries creation once if the first attempt fails.
        if (ensureDirectory(fullPath) || ensureDirectory(fullPath)) {
            return fullPath;
        }
        return null;
    }

    /**
     * Synchronized on the class, so concurrent creations are serialized. exists() is also true
     * when a plain file occupies the path, so that case returns true as well.
     */
    public static synchronized boolean ensureDirectory(String directory) {
        File dir = new File(directory);
        return dir.exists() || dir.mkdirs();
    }

    /**
     * Copies the bytes through a 1 KB buffer and overwrites any existing target. Errors are only
     * printed, so the caller cannot tell whether the copy succeeded.
     */
    public static void copy(File oldPath, File newPath) {
        FileInputStream input = null;
        FileOutputStream output = null;
        try {
            input = new FileInputStream(oldPath);
            output = new FileOutputStream(newPath);
            byte[] buff = new byte[1024];
            int len;
            while((len = input.read(buff)) > 0) {
                output.write(buff, 0, len);
            }
        } catch(Exception e){
            e.printStackTrace();
        } finally {
            try {
                if(input != null) {
                    input.close();
                }
                if(output != null) {
                    output.close();
                }
            }catch(IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 复制文件.
     *
     * @return true if copy success
     */
    public static boolean copyDirectory(String oldPath, String newPath) {
        // Files go straight into newPath. Subfolders are recursed into with the same newPath, so
        // their files also land flat in newPath. A missing or unlistable source returns false, and
        // an empty one returns true.
        File dir=new File(oldPath);
        if(!dir.exists())
            return false;
        File[] files = dir.listFiles();
        if(files == null)
            return false;
        boolean success = true;
        if(files.length == 0)
            return success;

        // From here, success reflects only the most recent entry, and the loop stops at the first
        // failure.
        success = false;
        for(File file : files){
            if(file.isFile()) {
                String path = file.getAbsolutePath();
                if(new File(path).exists()) {
                	// fileName keeps its leading separator, so a source ".../a.mp4" with newPath
                	// "/x" gives "/x/a.mp4".
                	String fileName = path.substring(path.lastIndexOf(File.separator));
                	String to = newPath + fileName;
                    // Copying a file onto itself counts as a failure.
                    if(!to.equals(path)){
                        File target=new File(to);
                        // 同名文件已存在时不覆盖
                        if(!target.exists() || !target.isFile()){
                            // The target folder is created only when a file actually needs
                            // copying.
                            new File(newPath).mkdirs();
                            try {
                                FileInputStream in=new FileInputStream(path);
                                FileOutputStream out=new FileOutputStream(target);
                                byte[] buffer=new byte[1024];
                                int count;
                                while((count=in.read(buffer)) != -1){
                                    out.write(buffer, 0, count);
                                }
                                in.close();
                                out.close();
                                success = true;
                            } catch(IOException e) {
                                success = false;
                            }
                        } else {
                            success = false;
                        }
                    } else {
                        success = false;
                    }
                } else {
                    success = false;
                }
            }
            else if(file.isDirectory()){//如果是子文件夹
                // A failure inside a subfolder replaces success and stops the outer loop as well.
                success = copyDirectory(file.getAbsolutePath(), newPath);
            }
            if(!success) {
                break;
            }
        }
        return success;
    }

    /*
     * 复制私有目录文件到公共目录.
     */
    @RequiresApi(api = Build.VERSION_CODES.Q)
    public static void copyPrivateToDownload(Context context, String privateFilePath, String displayName, DownloadBean item) {

        // Inserts a new Downloads entry under a fixed subfolder of Downloads, using the given
        // display name and the item's MIME type. The private file is then streamed into it through
        // a 4 KB buffer.
        ContentValues values = new ContentValues();
        values.put(MediaStore.Downloads.DISPLAY_NAME, displayName);
        values.put(MediaStore.Downloads.MIME_TYPE, item.mimeType);
        values.put(MediaStore.Downloads.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + File.separator + "HotVideoDownloader");
        OutputStream outputStream = null;
        FileInputStream inputStream = null;
        try {
            ContentResolver resolver = context.getContentResolver();
            Uri uri = resolver.insert(MediaStore.Downloads.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), values);
            inputStream = new FileInputStream(new File(privateFilePath));
            outputStream = null;
            // If the insert returns null, no stream is opened and nothing is written.
            if (uri != null) {
                outputStream = resolver.openOutputStream(uri);
            }
            if (outputStream != null) {
                byte[] buffer = new byte[4 * 1024];
                int readCount;
                while ((readCount = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, readCount);
                }
                LogUtils.logVerbose("copy file success.");
            }
        } catch (Exception exception) {
        }finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
            }
        }
    }

    /**
     * 解密Base64文件并存储成文件
     * @param data Base编码后的文件内容
     * @param filePath 文件存储的路径，包括文件名
     */
    public static void decoderBase64File(String data, String filePath) throws Exception{
        // Base64.decode throws IllegalArgumentException on malformed input. The target file is
        // created or truncated before the decoded bytes are written.
        byte[] bt = Base64.decode(data, Base64.DEFAULT);
        FileOutputStream out = new FileOutputStream(filePath);
        out.write(bt);
        out.close();
    }

    /**
     * A path that isn't a directory, including a missing one, returns true; a directory that
     * can't be listed returns false. Children are deleted depth-first. After the first failed
     * child the loop stops, the final delete fails on the non-empty folder, and false is returned.
     */
    public static boolean deleteDirectory(String path) {
        boolean flag = true;
        File dir = new File(path);
        if (!dir.isDirectory()) {
            return true;
        }
        File[] files = dir.listFiles();
        if (files == null) {
            return false;
        }
        for (File file : files) {
            if (file.isFile()) {
                flag = file.delete();
            } else if (file.isDirectory()) {
                flag = deleteDirectory(file.getAbsolutePath());
            }
            if (!flag) {
                break;
            }
        }
        // The folder is deleted last because File.delete only removes empty directories.
        return dir.delete();

    }

    /**
     * Only regular files are removed. A directory or a missing path is ignored, and the delete
     * result is discarded.
     */
    public static void deleteFile(String path) {
        File file = new File(path);
        if (file.isFile()) {
            file.delete();
        }
    }

    /**
     * 将一个文件编码成Base64文本
     * @param path 文件绝对路径，包括文件名
     * @return Base64文本，失败时返回null
     */
    public static String encodeBase64File(String path) {
        try {
            File file = new File(path);
            FileInputStream in = new FileInputStream(file);
            // The whole file is held in one array sized from its length, so its size must fit in
            // an int.
            byte[] data = new byte[(int) file.length()];
            in.read(data);
            in.close();
            return Base64.encodeToString(data, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static Uri file2Uri(final String filePath) {
        File file = new File(filePath);
        // Returns null when the file does not exist, so callers must check for null.
        return file.exists() ? Uri.fromFile(file) : null;
    }

    public static String getAdBlockPath(String fileName) {
        // Lives in the app-specific files area from getDiskFileDir, which is created here before
        // the file path is built.
        String dir = FileUtil.getDiskFileDir(AppApplication.getAppContext(), "adblock").getAbsolutePath();
        FileUtil.ensureDirectory(dir);
        return dir + File.separator + fileName;
    }

    /**
     * Free bytes on the data partition are available blocks times block size. For example, 1000
     * blocks of 4096 bytes give 4,096,000.
     */
    public static long getAvailableInternalMemorySize(Context activity) {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSizeLong();
        long availableBlocks= stat.getAvailableBlocksLong();
        return availableBlocks * blockSize;
    }

    /**
     * 获取可写的基本路径，不可写时返回null
     */
    public static synchronized String getBasePath() {
        File baseDir;
        // Uses the external storage root when there is one and the internal files directory
        // otherwise. Either way, the result is null if canWrite() is false.
        if(Environment.getExternalStorageDirectory() == null) {
            baseDir = AppApplication.getAppContext().getFilesDir();
        } else {
            baseDir = Environment.getExternalStorageDirectory();
        }
        if(baseDir.canWrite()) {
            return baseDir.getAbsolutePath();
        }
        return null;
    }

    public static String getBookmarkPath() {
        // Like the other getters built on getDirBasePath, this appends a fixed subfolder and
        // creates it before returning.
        String path = getDirBasePath() + File.separator + "bookmark";
        ensureDirectory(path);
        return path;
    }

    public static String getCachePath() {
        String path = getDirBasePath() + File.separator + "cache";
        ensureDirectory(path);
        return path;
    }

    public static String getCapturePath() {
        // This is the shared public Downloads directory, not an app-specific one.
        String dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
        FileUtil.ensureDirectory(dir);
        return dir;
    }

    public static String getDirBasePath() {
        // Prefers a fixed subfolder of the writable base path. It falls back to the same subfolder
        // under the internal files directory when the base is unwritable or the folder cannot be
        // created.
        String basePath = getOrCreateSubPath(getBasePath(), "HotBrowser");
        if(basePath!=null) {
            return basePath;
        }
        return getOrCreateSubPath(AppApplication.getAppContext().getFilesDir().getAbsolutePath(), "HotBrowser");
    }

    public static File getDiskCacheDir(Context context, String uniqueName) {
        String cachePath;
        // External app cache is used when storage is mounted or not removable and that directory
        // is available. Otherwise the internal cache is used. The returned File is not created
        // here.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                || !Environment.isExternalStorageRemovable()) {
            if (context.getExternalCacheDir() != null) {
                cachePath = context.getExternalCacheDir().getPath();
            } else {
                cachePath = context.getCacheDir().getPath();
            }
        } else {
            cachePath = context.getCacheDir().getPath();
        }
        return new File(cachePath + File.separator + uniqueName);
    }

    public static File getDiskFileDir(Context context, String uniqueName) {
        String cachePath;

        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                || !Environment.isExternalStorageRemovable()) {
            // getExternalFilesDir("") is the app's external files root. It is null when that
            // storage is unavailable, which leads to the internal files directory.
            if (context.getExternalFilesDir("") != null) {
                cachePath = context.getExternalFilesDir("").getPath();
            } else {
                cachePath = context.getFilesDir().getPath();
            }
        } else {
            cachePath = context.getFilesDir().getPath();
        }
        return new File(cachePath + File.separator + uniqueName);
    }

    @Deprecated
    public static String getDownloadPath() {
        // Kept for older callers. New code should use the other path getters.
        String path = getDirBasePath() + File.separator + "download";
        ensureDirectory(path);
        return path;
    }

    public static List<File> getFileListByDirPath(String path, FileFilter filter) {
        // A null path or an unlistable directory gives a new empty list.
        if(path == null) {
            return new ArrayList<File>();
        }
        File directory = new File(path);
        File[] files = directory.listFiles(filter);

        if(files == null) {
            return new ArrayList<File>();
        }
        // Arrays.asList returns a fixed-size list backed by the array, so callers can sort it but
        // cannot add or remove entries.
        List<File> fileList = Arrays.asList(files);
        Collections.sort(fileList, new FileComparator());
        return fileList;
    }

    public static String getFileSize(File file) {
        // The byte length is turned into readable text by DownloadHelpers.formatFileSize.
        return DownloadHelpers.formatFileSize(file.length());
    }

    public static File getFileUploadPath() {
        // This is the camera-upload directory used by createCameraIntent. It is not created here.
        return FileUtil.getDiskFileDir(AppContextHolder.getInstance().context, "browser-photos");
    }

    /**
     * 获取离线页文件名
     */
    public static String getOfflinePageFileName(String name) {
        // Counts .mht files named exactly name or containing name with parentheses. With
        // "page.mht" and "page(1).mht" present, "page" becomes "page(2)"; a number already taken
        // (after an earlier copy was deleted) is stepped past. A null name gives "".
        if (name == null) {
            return "";
        }

        // If the offline directory is missing or unlistable, files is null and the name is
        // returned unchanged.
        List<File> files = getSuffixFile(FileUtil.getOfflinePath(), ".mht");
        int count = 0;
        if (files != null && files.size() > 0) {
            for (File file : files) {
                String fileName = file.getName().replace(".mht", "");
                // Matching is loose. Any name containing name with "(" and ending in ")", such as
                // "mypage(3)" for "page", is also counted.
                if ((fileName.endsWith(")") && fileName.contains(name) && fileName.contains("(")) || fileName.equals(name)) {
                    count++;
                }
            }
        }
        while (count != 0 && new File(FileUtil.getOfflinePath(), name + "(" + count + ").mht").exists()) {
            count++;
        }
        String finalName = name;
        if (count != 0) {
            finalName = name + "(" + count + ")";
        }
        return finalName;
    }

    public static String getOfflinePath() {
        String path = getDirBasePath() + File.separator + "offline";
        ensureDirectory(path);
        return path;
    }

    /**
     * Lists only direct regular files whose names end with suffix, compared case-sensitively, with
     * no recursion. Returns null for a missing or unlistable directory or on an exception, and an
     * empty list when nothing matches.
     */
    public static List<File> getSuffixFile(String filePath, String suffix) {
        try {
            File dir = new File(filePath);
            if (!dir.exists()) {
                return null;
            }
            ArrayList<File> fileList = new ArrayList<File>();
            File[] entries = dir.listFiles();
            if (entries == null) {
                return null;
            }
            for (File file : entries) {
                if (file.isFile()) {
                    if (file.getName().endsWith(suffix)) {
                        fileList.add(file);
                    }
                }
            }
            return fileList;
        } catch (Exception e) {

        }

        return null;
    }

    public static String getVideoPath(String fileName) {
        // Returns a file path inside the app-specific "video" folder, creating the folder first.
        String dir = FileUtil.getDiskFileDir(AppApplication.getAppContext(), "video").getAbsolutePath();
        FileUtil.ensureDirectory(dir);
        return dir + File.separator + fileName;
    }

    public static String getVideoThumbnailPath(String fileName) {
        // Always returns null, whatever fileName is given.
        return null;
    }

    public static String getVideoThumbnailPath() {
        // Returns the thumbnail folder inside the app-specific files area, creating it first.
        String dir = FileUtil.getDiskFileDir(AppApplication.getAppContext(), "videothumb").getAbsolutePath();
        FileUtil.ensureDirectory(dir);
        return dir;
    }

    public static String getWebpagePath() {
        // Returns the saved-web-page folder inside the app-specific files area, creating it first.
        String dir = FileUtil.getDiskFileDir(AppApplication.getAppContext(), "Webpage").getAbsolutePath();
        FileUtil.ensureDirectory(dir);
        return dir;
    }

    public static Drawable parseApkIcon(Context context, String filePath) {
        Drawable icon = null;
        try {
            PackageManager pm = context.getPackageManager();
            // Returns null when the archive cannot be parsed as an APK.
            PackageInfo info = pm.getPackageArchiveInfo(filePath, 0);
            if (info == null) {
                return null;
            }
            ApplicationInfo appInfo = info.applicationInfo;
            // Pointing both source paths at the archive lets loadIcon read the icon from a package
            // that is not installed.
            appInfo.sourceDir = filePath;
            appInfo.publicSourceDir = filePath;
            icon = appInfo.loadIcon(pm);
        } catch (Exception e) {
            e.printStackTrace();
            icon = null;
        }
        return icon;
    }

    /**
     * Renames within the same parent folder. Empty arguments or any exception give false.
     */
    public static boolean renameFileName(String path, String newName) {
        boolean rename = false;
        try {
            Context mContext = AppContextHolder.getInstance().context;
            if (!TextUtils.isEmpty(path) && !TextUtils.isEmpty(newName)) {
                File file = new File(path);
                File newFile = new File(file.getParent(), newName);
                if (newFile.exists()) {
                    // An existing target with the new name shows a toast and returns false without
                    // renaming.
                    XToast.showToast(R.string.shortcut_has_existed);
                } else {
                    rename = file.renameTo(newFile);
                    if (rename) {
                        // After a successful rename, the new file is broadcast for media scanning
                        // so media indexes pick it up.
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        intent.setData(Uri.fromFile(newFile));
                        mContext.sendBroadcast(intent);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return rename;
    }

    /**
     * 将Uri转换为File路径
     */
    public static File uri2File(Activity context, Uri uri) {
        // Reads the DATA column through an activity-managed cursor, and falls back to the uri's
        // own path when no cursor or no row is returned. A null path gives null.
        String path;
        // managedQuery ties the cursor to the activity's lifecycle, which is why it is not closed
        // here.
        @SuppressWarnings("deprecation")
        Cursor cursor = context.managedQuery(uri, new String[] {MediaStore.Images.Media.DATA }, null, null, null);
        if (cursor == null || !cursor.moveToFirst()) {
            path = uri.getPath();
        } else {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            path = cursor.getString(column_index);
        }

        return path == null ? null : new File(path);
    }

}
