package app.remoteconfig;

/**
 * Stand-in for Firebase Remote Config's settings (FirebaseRemoteConfigSettings, renamed in this
 * repository). The app sets none of them, so the stand-in carries none.
 */
public class ConfigSettings {

    /**
     * @param unused the renamed build's extra constructor argument; callers pass null
     */
    public ConfigSettings(Builder builder, Object unused) {
    }

    public static class Builder {
    }
}
