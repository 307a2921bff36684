/*
 * A parcelable record of one download task, carrying its identity, file location, byte counts,
 * status and request headers between components, such as the download_item extra that
 * DownloadReceiver reads. writeToParcel and the Parcel constructor form one contract: each field
 * is written and read at the same position, so both must change together.
 */
package com.mobile.downloader;

import android.os.Parcel;
import android.os.Parcelable;

public class DownloadBean implements Parcelable {
    public int taskId;
    public String etag;
    public String url;
    public String localUri;
    public int numFailed;
    public String fileName;
    public String mimeType;
    public int status;
    public long totalBytes;
    public long downloadedBytes;
    public long lastModified;
    public String referer;
    public String filePath;
    public String cookie;
    public boolean resumable;
    public String m3u8Info;
    public String m3u8Status;
    public String reserved3;
    public String reserved4;
    public boolean completionNotified;
    /**
     * Zero until a caller sets it; it is the first value in the parcel layout.
     */
    public long createdAt = 0;
    public String sliceStatus;
    public int connectionType;
    public boolean marked;
    public int errorCode;

    public DownloadBean() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * A parcel holds no field names, only the sequence of values, so reordering a write here
     * without the matching read shifts every later field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(createdAt);
        dest.writeInt(taskId);
        dest.writeString(fileName);
        dest.writeString(filePath);
        dest.writeString(mimeType);
        dest.writeLong(totalBytes);
        dest.writeLong(downloadedBytes);
        dest.writeLong(lastModified);
        dest.writeInt(numFailed);
        // Booleans travel as 1 or 0 ints and are read back with > 0, so any positive value
        // restores true.
        dest.writeInt(completionNotified ? 1 : 0);
        dest.writeString(etag);
        dest.writeString(url);
        dest.writeInt(status);
        dest.writeInt(marked ? 1 : 0);
        dest.writeString(localUri);
        dest.writeInt(errorCode);
        dest.writeInt(connectionType);
        dest.writeString(referer);
        dest.writeString(cookie);
        dest.writeInt(resumable ? 1 : 0);
        dest.writeString(sliceStatus);
    }

    /**
     * Android looks up this static CREATOR to rebuild beans from a parcel, as getParcelable on an
     * intent extra does; newArray serves typed array unparcelling.
     */
    public static final Parcelable.Creator<DownloadBean> CREATOR = new Creator() {
        public DownloadBean createFromParcel(Parcel source) {
            return new DownloadBean(source);
        }

        public DownloadBean[] newArray(int size) {
            return new DownloadBean[size];
        }
    };

    /**
     * Reads fields in the same order writeToParcel writes them. The m3u8 and reserved fields are
     * never parcelled and come back null.
     */
    public DownloadBean(Parcel src) {
        createdAt = src.readLong();
        taskId = src.readInt();
        fileName = src.readString();
        filePath = src.readString();
        mimeType = src.readString();
        totalBytes = src.readLong();
        downloadedBytes = src.readLong();
        lastModified = src.readLong();
        numFailed = src.readInt();
        completionNotified = src.readInt() > 0;
        etag = src.readString();
        url = src.readString();
        status = src.readInt();
        marked = src.readInt() > 0;
        localUri = src.readString();
        errorCode = src.readInt();
        connectionType = src.readInt();
        referer = src.readString();
        cookie = src.readString();
        resumable = src.readInt() > 0;
        sliceStatus = src.readString();
    }
}
