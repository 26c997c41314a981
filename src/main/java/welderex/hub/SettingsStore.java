package welderex.hub;

import com.welderex.framework.api.WelderexAppEnvApi;

/**
 * The app's settings.
 */
public final class SettingsStore {

    private static final SettingsStore INSTANCE = new SettingsStore();

    private SettingsStore() {
    }

    public static SettingsStore getInstance() {
        return INSTANCE;
    }

    /** Seconds that the server's clock is ahead of this device's. */
    public long getTimeOffset() {
        return (WelderexAppEnvApi.Companion.getServertime() - System.currentTimeMillis()) / 1000L;
    }
}
