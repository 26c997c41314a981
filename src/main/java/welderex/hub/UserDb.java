package welderex.hub;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * The shared connection to user.db, the user database (accounts, certificates, orders, network mappings, messages), opened through DatabaseTool.
 */
public class UserDb {
    private static SQLiteDatabase database = null;

    public static synchronized void close() {
        try {
            if (database != null) {
                database.close();
            }
        } catch (Exception e) {
            Logger.logError("UserDb", e);
        }
        database = null;
    }

    /** Reopens lazily whenever the handle is null or closed. */
    public static synchronized SQLiteDatabase getDatabase() {
        if (database == null || !database.isOpen()) {
            database = DatabaseTool.openDatabaseInternal("user.db");
        }
        return database;
    }
}
