/*
 * Keeps the four key parts as strings in a private preferences file named db_key_store, fetched
 * from the application context on each call. Setters write with apply(), so later getters see the
 * new value at once while the disk write happens in the background. getKeyA to getKeyD only map
 * the letters to the named parts.
 */
package welderex.hub;

import android.content.Context;
import android.content.SharedPreferences;

import cn.telleto.android.digitize.app.DigitizeApplication;

/**
 * The stored parts of the app databases' key (keys A to D: app id, uid, version, device id). A
 * part that was never stored reads as null.
 */
public class DbKeyStore {

    private static final DbKeyStore INSTANCE = new DbKeyStore();

    public static DbKeyStore getInstance() {
        return INSTANCE;
    }

    /**
     * Looked up on every access, not cached; the platform returns one shared instance per file
     * name, so an edit made through any call is seen by all later reads.
     */
    private SharedPreferences prefs() {
        return DigitizeApplication.getAppContext().getSharedPreferences("db_key_store", Context.MODE_PRIVATE);
    }

    public String getAppId() {
        return prefs().getString("app_id", null);
    }

    public void setAppId(String value) {
        prefs().edit().putString("app_id", value).apply();
    }

    public String getUid() {
        return prefs().getString("uid", null);
    }

    public void setUid(String value) {
        prefs().edit().putString("uid", value).apply();
    }

    public String getVersion() {
        return prefs().getString("version", null);
    }

    public void setVersion(String value) {
        prefs().edit().putString("version", value).apply();
    }

    public String getDeviceId() {
        return prefs().getString("device_id", null);
    }

    public void setDeviceId(String value) {
        prefs().edit().putString("device_id", value).apply();
    }

    public String getKeyA() {
        return getAppId();
    }

    public String getKeyB() {
        return getUid();
    }

    public String getKeyC() {
        return getVersion();
    }

    public String getKeyD() {
        return getDeviceId();
    }
}
