/*
 * Holds the device's shared public Downloads directory, looked up once when the class loads.
 */
package app.download;

import android.os.Environment;

import java.io.File;

public class DownloadStorage
{
    public static final File downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
}
