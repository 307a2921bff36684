/*
 * Serializable holder for a promoted app's details, adding a rating score and an integer type.
 */
package app.adbanner;

import java.io.Serializable;

public class AdAppDetail implements Serializable {
        public String title;
        public String icon;
        public String dec;
        public String packageName;
        public float score;
        public int type;
}
