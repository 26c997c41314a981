package welderex.hub;

import android.content.Context;
import android.content.SharedPreferences;

import cn.telleto.android.digitize.app.DigitizeApplication;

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
        // Milliseconds are divided by 1000, truncating toward zero; for example, 2,500 ms ahead
        // gives 2 and 2,500 ms behind gives -2.
        return (WelderexAppEnvApi.Companion.getServertime() - System.currentTimeMillis()) / 1000L;
    }

    /** Whether the database file at this path was migrated to the current cipher format. */
    public boolean isMigrated(String path, boolean defaultValue) {
        // The key holds the full path, so the same file at another path reads as not migrated.
        return prefs().getBoolean("migrated_" + path, defaultValue);
    }

    public void setMigrated(String path, boolean migrated) {
        // apply() writes in the background; later reads in this process see the value at once.
        prefs().edit().putBoolean("migrated_" + path, migrated).apply();
    }

    /**
     * The wordbook category that the review progress is kept under (the review plan's is 1000),
     * as the server last moved it.
     */
    public String getReviewProgressCategoryId() {
        // setUpgradedCategory writes this same key; the value is "1001" until one is stored.
        return prefs().getString("review_progress_category_id", "1001");
    }

    public void setUpgradedCategory(String categoryId) {
        prefs().edit().putString("review_progress_category_id", categoryId).apply();
    }

    /** The id of the last wordbook sync that was committed. */
    public int getNextId() {
        // Reads the key that setSyncId writes; the value is 0 before any sync is stored.
        return prefs().getInt("sync_id", 0);
    }

    public void setSyncId(int syncId) {
        prefs().edit().putInt("sync_id", syncId).apply();
    }

    /** The id for the next category that a sync moves aside; these count down from -1. */
    public int nextCategoryId() {
        // Reading does not advance the counter; the caller must store the next value through
        // setCategoryCounter, or the same id comes back.
        return prefs().getInt("category_counter", -1);
    }

    public void setCategoryCounter(int counter) {
        prefs().edit().putInt("category_counter", counter).apply();
    }

    /** The wordbook category the user has selected; -999999 when none is. */
    public int getCategoryId() {
        return prefs().getInt("category_id", -999999);
    }

    public void setCategoryId(int categoryId) {
        prefs().edit().putInt("category_id", categoryId).apply();
    }

    /** The message that asks the user to follow the app on WeChat, as the server gave it; null for the app's own. */
    public String getFollowWeixinMessage() {
        return prefs().getString("follow_weixin_message", null);
    }

    private SharedPreferences prefs() {
        // Fetched on every call; Android keeps one SharedPreferences instance per name.
        return DigitizeApplication.getAppContext().getSharedPreferences("settings_store", Context.MODE_PRIVATE);
    }
}
