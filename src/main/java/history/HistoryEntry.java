package history;

/**
 * One entry of a web core's history: its url and title, whether it lies within the core's own
 * back-forward list, and whether it was just added.
 */
public class HistoryEntry {

    public Object url;
    public Object title;
    public boolean inWebView;
    public boolean isNew;

    /**
     * url and title are taken as given; nothing here checks or converts them.
     */
    public HistoryEntry(Object url, Object title, boolean inWebView, boolean isNew) {
        this.url = url;
        this.title = title;
        this.inWebView = inWebView;
        this.isNew = isNew;
    }
}
