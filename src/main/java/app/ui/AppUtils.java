package app.ui;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.video.downloader.widget.XToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Locale;

import core.AppContextHolder;

/**
 * The app context's resources, assets, files and streams.
 */
public class AppUtils {

    /**
     * Every helper goes through the app context held by AppContextHolder, so none takes a context
     * argument.
     */
    private static Context context() {
        return AppContextHolder.getInstance().context;
    }

    public static Resources getResources() {
        return context().getResources();
    }

    public static String getString2(int resId) {
        return context().getString(resId);
    }

    public static int getColor(int resId) {
        return ContextCompat.getColor(context(), resId);
    }

    public static Drawable getDrawable(int resId) {
        return ContextCompat.getDrawable(context(), resId);
    }

    public static float getDimension2(int resId) {
        return getResources().getDimension(resId);
    }

    public static int getDimensionPixelOffset2(int resId) {
        return getResources().getDimensionPixelOffset(resId);
    }

    public static View inflateView(int layoutId) {
        // Without a parent, the root's layout_ attributes from the xml are dropped, and the
        // parent's defaults apply when the view is added.
        return LayoutInflater.from(context()).inflate(layoutId, null);
    }

    public static boolean isRtlLanguage() {
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }

    /**
     * On Android 11 and later, packages not declared as visible in the manifest read as not
     * installed.
     */
    public static boolean isPackageInstalled(String packageName) {
        try {
            context().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void showToast(String text) {
        XToast.showToast(text);
    }

    public static boolean isListEmpty(List<?> list) {
        // Null and empty count the same.
        return list == null || list.isEmpty();
    }

    public static boolean isArrayEmpty(byte[] array) {
        return array == null || array.length == 0;
    }

    public static File getFilesDir() {
        return context().getFilesDir();
    }

    public static File joinPath(File dir, String name) {
        return new File(dir, name);
    }

    /**
     * Deletes a file, or a folder with everything in it.
     */
    public static void deleteFile(File file) {
        // A null or missing file is a no-op.
        if (file == null || !file.exists()) {
            return;
        }
        // listFiles is null for a plain file, so one path handles files and folders. Children go
        // first because a folder must be empty to be deleted.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        // The result is ignored; a file that cannot be removed is left in place.
        file.delete();
    }

    public static boolean copyFile(File from, File to) {
        // Both streams close on return or error. A failed copy may leave a partial target file.
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            LogUtils.logError(e);
            return false;
        }
    }

    /**
     * Reads the stream to its end and closes it.
     */
    public static byte[] readStreamBytes(InputStream in) throws IOException {
        // The stream is closed even when reading fails, so the caller must not reuse it.
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    /**
     * The file's bytes, or null when it cannot be read.
     */
    public static byte[] readFileBytes(File file) {
        try {
            // A file that cannot be opened and a read error both give null.
            return readStreamBytes(new FileInputStream(file));
        } catch (IOException e) {
            LogUtils.logError(e);
            return null;
        }
    }

    public static byte[] readAssetBytes(String path) throws IOException {
        return readStreamBytes(context().getAssets().open(path));
    }

    public static String readAssetText(String path) throws IOException {
        // Decoded as UTF-8 whatever the asset's own encoding.
        return new String(readAssetBytes(path), StandardCharsets.UTF_8);
    }

    public static String md5(String text) {
        return md5(text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Lower-case hex MD5 of the bytes.
     */
    public static String md5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                // b & 0xff turns the signed byte into 0 to 255, and %02x pads to two digits: byte
                // -1 becomes "ff" and 10 becomes "0a". The result is always 32 characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this is not expected to happen.
            throw new IllegalStateException(e);
        }
    }
}
