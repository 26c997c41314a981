package welderex.hub;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * The shared connection to statistics.db, the statistics database, opened through DatabaseTool.
 */
public class StatisticsDb {
    private static SQLiteDatabase database = null;

    public static synchronized void close() {
        try {
            if (database != null) {
                database.close();
            }
        } catch (Exception e) {
            Logger.logError("StatisticsDb", e);
        }
        database = null;
    }

    /** Reopens lazily whenever the handle is null or closed. */
    public static synchronized SQLiteDatabase getDatabase() {
        if (database == null || !database.isOpen()) {
            database = DatabaseTool.openDatabaseInternal("statistics.db");
        }
        return database;
    }
}
