package presets;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The sites the home page's speed dial starts with, title to address, in the order shown.
 */
public class ShortcutPresets {

    /**
     * LinkedHashMap keeps insertion order, which is the order shown; addresses carry no scheme.
     */
    public static final Map<String, String> presets = new LinkedHashMap<>();

    static {
        presets.put("Google", "www.google.com");
        presets.put("YouTube", "m.youtube.com");
        presets.put("Facebook", "m.facebook.com");
        presets.put("Instagram", "www.instagram.com");
        presets.put("Wikipedia", "www.wikipedia.org");
    }
}
