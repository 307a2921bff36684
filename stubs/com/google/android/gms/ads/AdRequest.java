package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' AdRequest: the request handed to a load (no targeting is set by
 * the app).
 */
public class AdRequest {

    AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
