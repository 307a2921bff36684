package com.mobile.downloader;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable download settings. The fields are written and read in a fixed order.
 */
public class DownloadConfig  implements Parcelable {
    // the download folder
    public String downloadDir;
    public boolean allowMobile;
    public boolean autoRetry;
    /**
     * Defaults to 3 only when built with the no-arg constructor; the parcel constructor overwrites
     * it with the stored value.
     */
    public int maxDownloads = 3;
    public int timeoutMs;
    // slices one file is split into
    public int threadCount;
    public boolean notificationEnabled = true;

    public DownloadConfig() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(downloadDir);
        dest.writeInt(allowMobile ? 1 : 0);
        dest.writeInt(autoRetry ? 1 : 0);
        dest.writeInt(maxDownloads);
        dest.writeInt(timeoutMs);
        dest.writeInt(threadCount);
        dest.writeInt(notificationEnabled ? 1 : 0);
    }

    public static final Parcelable.Creator<DownloadConfig> CREATOR = new Creator() {
        public DownloadConfig createFromParcel(Parcel source) {
            return new DownloadConfig(source);
        }

        public DownloadConfig[] newArray(int size) {
            return new DownloadConfig[size];
        }
    };

    /**
     * Must mirror the write order in writeToParcel: downloadDir, allowMobile, autoRetry,
     * maxDownloads, timeoutMs, threadCount, notificationEnabled.
     */
    public DownloadConfig(Parcel src) {
        downloadDir = src.readString();
        allowMobile = src.readInt() > 0;
        autoRetry = src.readInt() > 0;
        maxDownloads = src.readInt();
        timeoutMs = src.readInt();
        threadCount = src.readInt();
        notificationEnabled = src.readInt() > 0;
    }
}
