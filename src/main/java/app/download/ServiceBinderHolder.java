package app.download;

import com.mobile.downloader.DownloadConfirmResult;

/**
 * Holds a confirm-result service with a confirmed flag that starts false; nothing here sets it.
 */
public class ServiceBinderHolder {
    public boolean confirmed = false;
    public DownloadConfirmResult service;

    public ServiceBinderHolder(DownloadConfirmResult service) {
        this.service = service;
    }
}
