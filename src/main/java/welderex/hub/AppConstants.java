package welderex.hub;

/**
 * The app's feature switches.
 */
public final class AppConstants {

    /** Whether databases written by an older cipher version are migrated when opened. */
    private static final boolean CIPHER_MIGRATE_ENABLED = true;

    /** Whether the dictionary's pronunciations come as an array of symbols, not a map of pinyins. */
    public static boolean pollingEnabled = true;

    private AppConstants() {
    }

    public static boolean isEnabled() {
        return CIPHER_MIGRATE_ENABLED;
    }
}
