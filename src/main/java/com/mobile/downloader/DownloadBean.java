package com.mobile.downloader;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable snapshot of one download's state.
 */
public class DownloadBean implements Parcelable {
    public int taskId;
    public String title;
    public String description;
    public String mediaType;
    public int percent;
    public String fileName;
    public String fileUrl;
    public int status;
    public long totalBytes;
    public long downloadedBytes;
    public long lastModified;
    public String cookie;
    public String filePath;
    public String userAgent;
    public boolean wifiOnly;
    public String reserved1;
    public String reserved2;
    public String reserved3;
    public String reserved4;
    public boolean paused;
    public long rowId = 0;
    public String extra;
    public int flags;
    public boolean notified;
    public int network;

    public DownloadBean() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeToParcel and the Parcel constructor must keep the exact same field order and types;
        // any mismatch shifts every later field.
        dest.writeLong(rowId);
        dest.writeInt(taskId);
        dest.writeString(fileName);
        dest.writeString(filePath);
        dest.writeString(fileUrl);
        dest.writeLong(totalBytes);
        dest.writeLong(downloadedBytes);
        dest.writeLong(lastModified);
        dest.writeInt(percent);
        // Booleans travel as ints 1/0 and are read back with > 0.
        dest.writeInt(paused ? 1 : 0);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeInt(status);
        dest.writeInt(notified ? 1 : 0);
        dest.writeString(mediaType);
        dest.writeInt(network);
        // this.flags is the bean's field, not the parcel flags parameter that shadows it.
        dest.writeInt(this.flags);
        dest.writeString(cookie);
        dest.writeString(userAgent);
        dest.writeInt(wifiOnly ? 1 : 0);
        dest.writeString(extra);
    }

    public static final Parcelable.Creator<DownloadBean> CREATOR = new Creator() {
        public DownloadBean createFromParcel(Parcel source) {
            return new DownloadBean(source);
        }

        public DownloadBean[] newArray(int size) {
            return new DownloadBean[size];
        }
    };

    /**
     * Reads fields in the same order writeToParcel writes them. The reserved fields are never
     * parcelled and come back null.
     */
    public DownloadBean(Parcel src) {
        rowId = src.readLong();
        taskId = src.readInt();
        fileName = src.readString();
        filePath = src.readString();
        fileUrl = src.readString();
        totalBytes = src.readLong();
        downloadedBytes = src.readLong();
        lastModified = src.readLong();
        percent = src.readInt();
        paused = src.readInt() > 0;
        title = src.readString();
        description = src.readString();
        status = src.readInt();
        notified = src.readInt() > 0;
        mediaType = src.readString();
        network = src.readInt();
        flags = src.readInt();
        cookie = src.readString();
        userAgent = src.readString();
        wifiOnly = src.readInt() > 0;
        extra = src.readString();
    }
}
