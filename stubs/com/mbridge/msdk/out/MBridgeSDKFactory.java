package com.mbridge.msdk.out;

import android.content.Context;

/**
 * Stand-in for the Mintegral SDK's MBridgeSDKFactory and its SDK object: keeps the user's consent
 * status (1 = consent given) for the process.
 */
public class MBridgeSDKFactory {
    private static final MBridgeSDK SDK = new MBridgeSDK();

    public static MBridgeSDK getMBridgeSDK() {
        return SDK;
    }

    public static class MBridgeSDK {
        private volatile int consentStatus;

        public void setConsentStatus(Context context, int status) {
            consentStatus = status;
        }
    }
}
