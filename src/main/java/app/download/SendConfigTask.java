/*
 * Runnable that sends the manager's current config to its remote service, skipping when no service
 * is bound and only printing a RemoteException.
 */
package app.download;

import android.os.RemoteException;

import com.mobile.downloader.DownloadManager;

public class SendConfigTask implements Runnable {

    public final DownloadManager downloader;

    public SendConfigTask(final DownloadManager manager) {
        this.downloader = manager;
    }

    @Override
    public void run() {
        final DownloadManager manager = downloader;
        // Service and config are read when the task runs, not when it is built, so the latest
        // config is sent.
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
