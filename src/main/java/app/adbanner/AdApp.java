/*
 * Serializable record of one promoted app: its title, description text, icon file names and the
 * package that a click opens in the store.
 */
package app.adbanner;

import java.io.Serializable;

public class AdApp implements Serializable {
    public String title;
    public String dec;
    public String icon;
    public String icon64;
    public String packageName;

    public AdApp() {
    }

    /**
     * icon64 stays null with this constructor.
     */
    public AdApp(String title, String dec, String icon, String packageName) {
        this.title = title;
        this.dec = dec;
        this.icon = icon;
        this.packageName = packageName;
    }
}
