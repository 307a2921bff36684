/*
 * Describes one download to start: source URL, target path, headers and options, parcelled across
 * components, with equals and hashCode tied to the creation time. The URL constructor stamps
 * createdAt and takes a snapshot of the WebView cookie for that URL; the Parcel constructor
 * restores both values as written.
 */
package com.mobile.downloader;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.webkit.CookieManager;

import app.download.DownloadCallbackStub;

/**
 * Parcelable download request. Identity rests on the creation timestamp and the URL.
 */
public class DownloadRequest implements Parcelable {
    public String url;
    public String filePath;
    public String contentDisposition;
    public String mimeType;
    public long createdAt;
    public String referer;
    public String cookie;
    public String destination;
    /**
     * Not written to the parcel, so a request rebuilt from a parcel has a null listener.
     */
    public DownloadCallbackStub listener;
    public boolean wifiOnly;
    // display name (the title column); destination is the target path
    public String fileName;
    // replace an earlier download of the same destination instead of refusing the add
    public boolean overwrite;

    public DownloadRequest(String url) {
        this.url = url;
        this.createdAt = System.currentTimeMillis();
        // Cookies are read once here from the shared CookieManager; later cookie changes do not
        // reach this request.
        this.cookie = CookieManager.getInstance().getCookie(url);
    }

    @Override
    public boolean equals(Object object) {
        // Two requests are equal when their createdAt milliseconds and their URLs match.
        return object instanceof DownloadRequest
                && createdAt == ((DownloadRequest) object).createdAt
                && TextUtils.equals(url, ((DownloadRequest) object).url);
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit timestamp into 32 bits by XORing its halves, which agrees with equals
        // because equal requests share createdAt. The URL is left out, so requests made in the
        // same millisecond share a hash.
        return (int) (createdAt ^ (createdAt >>> 32));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the Parcel constructor; createdAt survives the trip, so a
        // rebuilt request still equals its original.
        dest.writeString(url);
        dest.writeString(filePath);
        dest.writeString(mimeType);
        dest.writeString(referer);
        dest.writeString(contentDisposition);
        dest.writeLong(createdAt);
        dest.writeString(destination);
        dest.writeInt(wifiOnly ? 1 : 0);
        dest.writeString(cookie);
        dest.writeString(fileName);
        dest.writeInt(overwrite ? 1 : 0);
    }

    public static final Parcelable.Creator<DownloadRequest> CREATOR = new Creator() {
        public DownloadRequest createFromParcel(Parcel source) {
            return new DownloadRequest(source);
        }

        public DownloadRequest[] newArray(int size) {
            return new DownloadRequest[size];
        }
    };

    public DownloadRequest(Parcel src) {
        url = src.readString();
        filePath = src.readString();
        mimeType = src.readString();
        referer = src.readString();
        contentDisposition = src.readString();
        createdAt = src.readLong();
        destination = src.readString();
        wifiOnly = src.readInt() > 0;
        cookie = src.readString();
        fileName = src.readString();
        overwrite = src.readInt() > 0;
    }
}
