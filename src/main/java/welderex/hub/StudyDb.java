package welderex.hub;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * The shared connection to study.db, the study database, opened through DatabaseTool.
 */
public class StudyDb {
    /**
     * A single handle shared by every caller; close() closes it for all of them.
     */
    private static final AppDbHandle HANDLE = new AppDbHandle("study.db");

    public static void close() {
        HANDLE.close();
    }

    public static SQLiteDatabase getDatabase() {
        return HANDLE.get();
    }
}
