package welderex.hub;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * The shared connection to user.db, the user database (accounts, certificates, orders, network
 * mappings, messages), opened through DatabaseTool.
 */
public class UserDb {
    /**
     * One static handle for the process. Every caller shares the same user.db connection, so
     * close() ends it for all of them.
     */
    private static final AppDbHandle HANDLE = new AppDbHandle("user.db");

    public static void close() {
        HANDLE.close();
    }

    public static SQLiteDatabase getDatabase() {
        return HANDLE.get();
    }
}
