package welderex.hub;

import com.welderex.framework.api.WelderexAppAccountApi;
import com.welderex.framework.api.WelderexAppEnvApi;

/**
 * The running app's own values for the database key's parts (keys A to D), used where the key
 * store has none.
 */
public class AppConfig {

    /**
     * Holds no state: each getter reads the current values, so the keys change as the user or
     * version does.
     */
    private static final AppConfig INSTANCE = new AppConfig();

    public static AppConfig get() {
        return INSTANCE;
    }

    public String getDefaultAppId() {
        return String.valueOf(WelderexAppEnvApi.Companion.getAtypeId());
    }

    public String getDefaultUid() {
        // Follows the logged-in user, so key B differs by account.
        return WelderexAppAccountApi.Companion.getCurrentLoginUserUid();
    }

    public String getDefaultVersion() {
        return WelderexAppEnvApi.Companion.getVersion();
    }

    public String getDefaultDeviceId() {
        return DeviceIdentity.Companion.getDeviceSn2();
    }

    public String getKeyA() {
        return getDefaultAppId();
    }

    public String getKeyB() {
        return getDefaultUid();
    }

    public String getKeyC() {
        return getDefaultVersion();
    }

    public String getKeyD() {
        return getDefaultDeviceId();
    }
}
