/*
 * A do-nothing base for the downloader's listener callbacks, meant for subclasses to override only
 * the events they need. The two final confirm callbacks wrap their raw result objects in
 * ServiceBinderHolder and RemoteDownloadCaller. They then forward to overloads that subclasses can
 * override, whose defaults approve network use and start every requested download. Each instance
 * also carries a free-form tag with a chainable setter. asBinder returns null.
 */
package app.download;

import android.os.IBinder;
import android.os.RemoteException;

import com.mobile.downloader.DownloadBean;
import com.mobile.downloader.DownloadQuery;
import com.mobile.downloader.DownloadRequest;

import java.util.List;

public class DownloadCallbackStub implements com.mobile.downloader.DownloadListener {

    /**
     * Optional label for this listener, readable through getTag and settable through setTag.
     */
    public String tag = null;

    public DownloadCallbackStub() {
    }

    @Override
    public final IBinder asBinder() {
        return null;
    }

    @Override
    public void onDownloadListLoaded(DownloadQuery query, List<DownloadBean> items) {

    }


    @Override
    public final void unbind() {
    }

    /**
     * Final and empty, so subclasses cannot react to the task id or error code of an added
     * download.
     */
    @Override
    public final void onDownloadAdded(long taskId, int errorCode) {
        // do nothing
    }

    @Override
    public void onDownloadStatusChanged(DownloadBean downloadBean) {

    }

    @Override
    public void onDownloadProgressChanged(DownloadBean downloadBean) {

    }

    public String getTag() {
        return tag;
    }

    /**
     * Returns this so creation and tagging can be chained in one expression.
     */
    public DownloadCallbackStub setTag(String tag) {
        this.tag = tag;
        return this;
    }

    /**
     * Confirms automatically when a service is present, marking the holder confirmed before calling
     * confirm.
     */
    public void onDownloadNetworkConfirm(DownloadBean downloadInfo, ServiceBinderHolder downloadConfirmer) {
        com.mobile.downloader.DownloadConfirmResult downloadConfirmResult = downloadConfirmer.service;
        if (downloadConfirmResult != null) {
            try {
                // If confirm throws, the flag stays true.
                downloadConfirmer.confirmed = true;
                downloadConfirmResult.confirm();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The default approves every add request by handing it straight back to the caller; override
     * to ask the user first.
     */
    public void onDownloadAddConfirm(DownloadRequest request, RemoteDownloadCaller caller) {
        caller.startDownload(request);
    }

    /**
     * Final so that subclasses override the ServiceBinderHolder overload instead, which receives
     * the wrapped result.
     */
    @Override
    public final void onDownloadNetworkConfirm(DownloadBean downloadInfo, com.mobile.downloader.DownloadConfirmResult downloadConfirmer) {
        onDownloadNetworkConfirm(downloadInfo, new ServiceBinderHolder(downloadConfirmer));
    }

    /**
     * Final for the same reason: subclasses override the RemoteDownloadCaller overload, which gets
     * the wrapped result.
     */
    @Override
    public final void onDownloadAddConfirm(DownloadRequest request, com.mobile.downloader.DownloadAddConfirmResult caller) {
        onDownloadAddConfirm(request, new RemoteDownloadCaller(caller));
    }
}
