package welderex.hub;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * The shared connection to question.db, the question database, opened through DatabaseTool.
 */
public class QuestionDb {
    /**
     * A single handle, created with the class, backs both close() and getDatabase().
     */
    private static final AppDbHandle HANDLE = new AppDbHandle("question.db");

    public static void close() {
        HANDLE.close();
    }

    public static SQLiteDatabase getDatabase() {
        return HANDLE.get();
    }
}
