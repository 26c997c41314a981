package welderex.hub;

/**
 * The state of the app's local data (the dictionaries and sound packages): whether it is open.
 */
public class LocalDataManager {

    private static final LocalDataManager INSTANCE = new LocalDataManager();

    /**
     * Volatile, so a change made on one thread is seen by reads on any other.
     */
    private volatile boolean opened;

    public static LocalDataManager getInstance() {
        return INSTANCE;
    }

    public void setOpened(boolean opened) {
        this.opened = opened;
    }
}
