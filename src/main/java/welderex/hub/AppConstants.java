package welderex.hub;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's feature switches and the values it keeps while it runs.
 */
public final class AppConstants {

    /** Whether databases written by an older cipher version are migrated when opened. */
    private static final boolean CIPHER_MIGRATE_ENABLED = true;

    /** Whether the dictionary's pronunciations come as an array of symbols, not a map of pinyins. */
    public static boolean pollingEnabled = true;

    /** Values kept for the life of the process, by name. */
    public static final Map<String, Object> cache = new HashMap<>();

    private AppConstants() {
    }

    /**
     * Always true, since the flag is a final constant.
     */
    public static boolean isEnabled() {
        return CIPHER_MIGRATE_ENABLED;
    }
}
