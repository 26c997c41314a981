package welderex.hub;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * The shared connection to statistics.db, the statistics database, opened through DatabaseTool.
 */
public class StatisticsDb {
    /**
     * A single handle for the process; this class offers no close().
     */
    private static final AppDbHandle HANDLE = new AppDbHandle("statistics.db");

    public static SQLiteDatabase getDatabase() {
        return HANDLE.get();
    }
}
