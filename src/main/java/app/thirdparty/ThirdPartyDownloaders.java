package app.thirdparty;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Download managers of other makers that a download can be handed to, package to the activity
 * that takes a url, in the order they are tried.
 */
public class ThirdPartyDownloaders {

    /**
     * LinkedHashMap keeps insertion order, which is the order the apps are tried.
     */
    public static final Map<String, String> apps = new LinkedHashMap<>();

    static {
        apps.put("com.dv.adm", "com.dv.adm.AEditor");
        apps.put("com.dv.adm.pay", "com.dv.adm.pay.AEditor");
    }
}
