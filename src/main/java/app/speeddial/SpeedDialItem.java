package app.speeddial;

/**
 * One section of the home page's speed dial: "1" the shortcuts, "2" an ad.
 */
public class SpeedDialItem {

    public static final String TYPE_SHORTCUTS = "1";
    public static final String TYPE_AD = "2";

    /**
     * Compared with TYPE_SHORTCUTS or TYPE_AD; other values have no meaning here.
     */
    public String dialType;

    public SpeedDialItem(String dialType) {
        this.dialType = dialType;
    }
}
