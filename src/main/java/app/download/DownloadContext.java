package app.download;

/**
 * What a download thread reports to: the DownloadThreadManager that started it. The threads cast
 * it back to DownloadThreadManager for its work handler and isScreenOn.
 */
public interface DownloadContext {
}
