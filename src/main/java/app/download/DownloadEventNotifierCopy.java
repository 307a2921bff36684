package app.download;

import android.os.RemoteException;

import com.mobile.downloader.DownloadManager;

/**
 * Does the same as DownloadEventNotifier: sends the config to the service only while it is bound.
 */
public class DownloadEventNotifierCopy implements Runnable {

    public final DownloadManager downloader;

    public DownloadEventNotifierCopy(final DownloadManager manager) {
        this.downloader = manager;
    }

    @Override
    public void run() {
        final DownloadManager manager = downloader;
        if (manager.service == null) {
            return;
        }
        try {
            manager.service.setConfig(manager.config);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
