/*
 * A plain in-memory holder with no persistence annotations, where most fields have a getter and
 * setter pair. webUrl has only a setter, and fbVideoWebUrl is a public field with no accessors.
 */
package com.video.downloader.bean;

/**
 * A video found on a page: its url, file name, type, size and the page it was found on.
 */
public class DownloadVideoItem {

    private String url;
    private String imageUrl;
    /**
     * Stays 0 until setLength is called.
     */
    private long length;
    private String type;
    private String disposition;
    private String fileName;
    private String quality;
    private String webUrl;
    /**
     * Seconds.
     */
    private long duration;

    /**
     * Public and without accessors, unlike the other fields. It is separate from webUrl, and
     * setWebUrl does not touch it.
     */
    public String fbVideoWebUrl;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public long getLength() {
        return length;
    }

    public void setLength(long length) {
        this.length = length;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDisposition() {
        return disposition;
    }

    public void setDisposition(String disposition) {
        this.disposition = disposition;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getQuality() {
        return quality;
    }

    public void setQuality(String quality) {
        this.quality = quality;
    }

    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }

    public long getDuration() {
        return duration;
    }

    /**
     * Expects whole seconds, for example 90 for a video of a minute and a half.
     */
    public void setDuration(long duration) {
        this.duration = duration;
    }
}
