package app.bookmark.parser;

/**
 * Plain holder of a file's name, url, MIME type, path and referer.
 */
public class BookmarkFileInfo {
    public String mimeType;
    public String name;
    public String path;
    public String referer;
    public String url;


    public BookmarkFileInfo(String name, String url, String mimeType, String path, String referer) {
        this.name = name;
        this.url = url;
        this.mimeType = mimeType;
        this.path = path;
        this.referer = referer;
    }
}
