package app.download;

/**
 * The service that hosts the download engine (com.mobile.downloader.DownloadService). The engine
 * casts it back to DownloadService for its database helper, listener and screen state.
 */
public interface DownloadServiceBase {
}
