package browser;

/**
 * The arguments of a loadDataWithBaseURL call kept until the web core is ready: base url, data,
 * MIME type, encoding and history url.
 */
public class PendingLoadData {
    public String mimeType;
    public String baseUrl;
    public String encoding;
    public String historyUrl;
    public String data;


    /**
     * The parameter order follows loadDataWithBaseURL, not the field order above. Swapping two
     * String arguments still compiles.
     */
    public PendingLoadData(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        this.baseUrl = baseUrl;
        this.data = data;
        this.mimeType = mimeType;
        this.encoding = encoding;
        this.historyUrl = historyUrl;
    }
}
