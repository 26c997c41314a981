package welderex.hub;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * The shared connection to study.db, the study database, opened through DatabaseTool.
 */
public class StudyDb {
    private static SQLiteDatabase database = null;

    public static synchronized void close() {
        try {
            if (database != null) {
                database.close();
            }
        } catch (Exception e) {
            Logger.logError("StudyDb", e);
        }
        database = null;
    }

    /** Reopens lazily whenever the handle is null or closed. */
    public static synchronized SQLiteDatabase getDatabase() {
        if (database == null || !database.isOpen()) {
            database = DatabaseTool.openDatabaseInternal("study.db");
        }
        return database;
    }
}
