/*
 * Wraps a remote confirm service for one pending download. startDownload confirms a request, and
 * cancel withdraws it unless a start was already tried.
 */
package app.download;

import android.os.RemoteException;

import com.mobile.downloader.DownloadAddConfirmResult;
import com.mobile.downloader.DownloadRequest;

public class RemoteDownloadCaller {
    public DownloadAddConfirmResult service;
    public boolean started = false;

    public RemoteDownloadCaller(DownloadAddConfirmResult confirm) {
        service = confirm;
    }

    public void cancel() {
        // Once startDownload has set started, this does nothing.
        if(started) return;
        try {
            if(service != null) {
                service.cancel();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public int startDownload(DownloadRequest request) {
        try {
            if(service != null) {
                // Set before the remote call, so even a call that throws RemoteException blocks a
                // later cancel.
                started = true;
                return service.confirm(request);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        // 1 is returned when there is no service or the remote call fails.
        return 1;
    }
}
