package welderex.hub;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * One of the app's databases, opened through DatabaseTool on first use and again whenever the
 * handle is closed.
 */
final class AppDbHandle {
    private final String dbName;
    private SQLiteDatabase database = null;

    AppDbHandle(String dbName) {
        this.dbName = dbName;
    }

    synchronized void close() {
        try {
            if (database != null) {
                database.close();
            }
        } catch (Exception e) {
            Logger.logError(dbName, e);
        }
        // Cleared even when close throws, so the next get opens a fresh database instead of the
        // failed one.
        database = null;
    }

    synchronized SQLiteDatabase get() {
        // A handle closed elsewhere is reopened as well, not only a null one.
        if (database == null || !database.isOpen()) {
            database = DatabaseTool.openDatabaseInternal(dbName);
        }
        return database;
    }
}
