package hit;

/**
 * What the last touch in a web core hit: a WebView.HitTestResult type and its extra (the link or
 * image url).
 */
public class HitResult {

    public int type;
    public String extra;

    /**
     * type is compared with WebView.HitTestResult constants.
     */
    public HitResult(int type, String extra) {
        this.type = type;
        this.extra = extra;
    }
}
