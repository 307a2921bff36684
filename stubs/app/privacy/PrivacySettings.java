package app.privacy;

/**
 * Stand-in for the Vungle SDK's privacy settings (VunglePrivacySettings, renamed in this
 * repository): keeps the GDPR consent and the version of the consent message for the process.
 */
public class PrivacySettings {
    private static volatile boolean gdprConsent;
    private static volatile String gdprMessageVersion;

    public static void setGDPRStatus(boolean optIn, String consentMessageVersion) {
        gdprConsent = optIn;
        gdprMessageVersion = consentMessageVersion;
    }
}
