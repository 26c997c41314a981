package welderex.hub;
import cn.telleto.android.digitize.memo.MemoItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class MemoDao {
    private static String LOG_TAG = "DaoMemo";

    private static final String SEPARATOR = "&&&&&&";
    public static final String LOCK_NAME = "scbdb_lock";

    private static SQLiteDatabase database;

    public static String getSyncTime(String account) {
        if (StringUtil.isEmpty(account)) {
            // A blank account cannot own a sync row, so it returns null without touching the
            // database.
            return null;
        }
        // Every access in this class locks on the shared LOCK_NAME string constant, so reads and
        // the migration never interleave on the same connection.
        synchronized (LOCK_NAME) {
            String time = null;
            Cursor cursor = null;
            try {
                // Only the first matching row is read; if several rows share an account, which one
                // wins depends on the query's row order.
                cursor = getDatabase().rawQuery("select time from syncTime where auth = ?",
                        new String[] { account });
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    time = cursor.getString(0);
                }
            } catch (Exception e) {
                Logger.error(LOG_TAG, e);
            } finally {
                DatabaseTool.closeCursor(cursor);
            }
            return time;
        }
    }

    /**
     * Moves the rows owned by auth "0" into the account given, merging custom categories first and
     * then the default ones, all in one transaction. Returns false on a blank account or on any
     * failure, in which case nothing is committed.
     */
    public static boolean migrateAuth(String auth) {
        if (StringUtil.isEmpty(auth)) {
            return false;
        }
        synchronized (LOCK_NAME) {
            Cursor cursor = null;
            Cursor cursor2 = null;
            Cursor cursor3 = null;
            try {
                SQLiteDatabase db = getDatabase();
                db.beginTransaction();
                // A false result leaves the transaction unmarked, so endTransactionIfActive in the
                // finally block rolls back every change either merge made.
                if (!mergeOtherCategories(db, auth) || !mergeDefaultCategories(db, auth)) {
                    return false;
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                Logger.error(LOG_TAG, e);
                return false;
            } finally {
                DatabaseTool.closeCursor(cursor);
                DatabaseTool.closeCursor(cursor2);
                DatabaseTool.closeCursor(cursor3);
                // Runs on every exit path, including the early return, so the transaction is
                // always closed while the lock is still held.
                endTransactionIfActive();
            }
            return true;
        }
    }

    /**
     * Returns null rather than an empty list when every row has both key and data, or when the
     * query fails.
     */
    public static List<MemoItem> getIncompleteMemos() {
        synchronized (LOCK_NAME) {
            List<MemoItem> memos = null;
            Cursor cursor = null;
            try {
                cursor = getDatabase().rawQuery("select uwid,key,data from memo_detail",
                        null);
                String data = null;
                if (DatabaseTool.hasRows(cursor)) {
                    cursor.moveToFirst();
                    int index = 1;
                    while (!cursor.isAfterLast()) {
                        // Columns are read relative to index: index is uwid's column plus one, so
                        // key is column 1, data column 2 and uwid column 0.
                        String key = cursor.getString(index);
                        data = cursor.getString(index + 1);
                        if (StringUtil.isEmpty(key) || StringUtil.isEmpty(data)) {
                            MemoItem memo = new MemoItem();
                            memo.setWid(cursor.getString(index - 1));
                            if (memos == null) {
                                memos = new ArrayList<MemoItem>();
                            }
                            memos.add(memo);
                        }
                        cursor.moveToNext();
                    }
                }
            } catch (Exception e) {
                Logger.error(LOG_TAG, e);
            } finally {
                DatabaseTool.closeCursor(cursor);
            }
            return memos;
        }
    }

    /**
     * Merges auth "0" categories whose categoryId lies outside 0..3000000 into the account. A
     * same-named category of the account absorbs the words and add count and the source table is
     * dropped; otherwise the row is simply handed over to the account.
     */
    private static boolean mergeOtherCategories(SQLiteDatabase db,
            String auth) {
        Cursor cursor = null;
        Cursor cursor2 = null;
        Cursor cursor3 = null;
        try {
            // The bound values mean auth='0' and categoryId > 3000000 or < 0.
            cursor = db.rawQuery(
                    "select num,name,tableName,addCount from categoery where auth=? and (categoryId>? or categoryId<?)",
                    new String[] { "0", "3000000", "0" });
            if (!DatabaseTool.hasRows(cursor)) {
                return true;
            }
            int num;
            String tableName;
            String name;
            String wid;
            int binCount;
            int count;
            long wtime;
            long ctime;
            int stat;
            String stableName;
            int snum;
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                num = cursor.getInt(0);
                name = cursor.getString(1);
                tableName = cursor.getString(2);
                binCount = cursor.getInt(3);
                cursor2 = db.rawQuery(
                        "select num,tableName,stat,addCount from categoery where auth=? and name=? and (categoryId>? or categoryId<?)",
                        new String[] { auth, name, "3000000", "1000" });
                if (DatabaseTool.hasRows(cursor2)) {
                    cursor2.moveToFirst();
                    snum = cursor2.getInt(0);
                    stableName = cursor2.getString(1);
                    stat = cursor2.getInt(2);
                    count = cursor2.getInt(3);
                    // Add counts are summed. For example, 5 on the account side plus 3 from auth
                    // "0" gives 8.
                    count += binCount;
                    // A target in stat 3 is set back to stat 2 with a fresh server time when words
                    // are merged into it.
                    if (stat == 3) {
                        db.execSQL(
                                "update categoery set stat=?,time=?,addCount=? where num=?",
                                new Object[] { 2,
                                        StringUtil.getServerTime(), count,
                                        snum });
                    } else {
                        db.execSQL(
                                "update categoery set addCount=? where num=?",
                                new Object[] { count, snum });
                    }
                    DatabaseTool.closeCursor(cursor2);
                    // Rows of the word table are read by position: 0 uwid, 1 time, 2 stat, 3
                    // crt_time. This relies on the table's column order.
                    cursor2 = db.rawQuery("select * from " + tableName, null);
                    if (DatabaseTool.hasRows(cursor2)) {
                        cursor2.moveToFirst();
                        while (!cursor2.isAfterLast()) {
                            wid = cursor2.getString(0);
                            wtime = cursor2.getLong(1);
                            ctime = cursor2.getLong(3);
                            stat = cursor2.getInt(2);
                            cursor3 = db.rawQuery(
                                    "select stat from " + stableName
                                            + " where uwid=?",
                                    new String[] { wid });
                            if (DatabaseTool.hasRows(cursor3)) {
                                cursor3.moveToFirst();
                                count = cursor3.getInt(0);
                                // When a word already exists in the target, the target's stat is
                                // kept, except that 2 becomes 0. The source row's times overwrite
                                // the target's.
                                if (count == 2)
                                    count = 0;
                                db.execSQL("update " + stableName
                                        + " set time=?,crt_time=?,stat=? where uwid=?",
                                        new Object[] { wtime, ctime, count,
                                                wid });
                            } else {
                                db.execSQL("insert into " + stableName
                                        + "(uwid,time,stat,crt_time) VALUES(?,?,?,?);",
                                        new Object[] { wid, wtime, stat, ctime });
                            }
                            DatabaseTool.closeCursor(cursor3);
                            cursor2.moveToNext();
                        }
                    }
                    // The source category row and its table are removed only after every word has
                    // been copied.
                    db.execSQL("delete from categoery where num=?",
                            new Object[] { num });
                    // Table names come from stored rows and are concatenated into the SQL, not
                    // bound.
                    db.execSQL("drop table " + tableName + ";");
                    DatabaseTool.closeCursor(cursor2);
                    // The stored count is recomputed from the merged table as the number of words
                    // whose stat is not 2.
                    cursor2 = db.rawQuery("select count(uwid) from " + stableName
                            + " where stat !=?", new String[] { "2" });
                    if (DatabaseTool.hasRows(cursor2)) {
                        cursor2.moveToFirst();
                        count = cursor2.getInt(0);
                        if (count >= 0) {
                            db.execSQL("update categoery set count=? where num=?",
                                    new Object[] { count, snum });
                        }
                    }
                } else {
                    // No same-named category exists, so ownership is moved by rewriting auth; the
                    // table stays as it is.
                    db.execSQL("update categoery set auth=? where num=?",
                            new Object[] { auth, num });
                }
                DatabaseTool.closeCursor(cursor2);
                cursor.moveToNext();
            }
        } catch (Exception e) {
            Logger.error(LOG_TAG, e);
            return false;
        } finally {
            DatabaseTool.closeCursor(cursor);
            DatabaseTool.closeCursor(cursor2);
            DatabaseTool.closeCursor(cursor3);
        }
        return true;
    }

    public static Map<String, Integer> getFamiliarLevels(String auth) {
        if (StringUtil.isEmpty(auth)) {
            // A blank account falls back to the auth "0" rows.
            auth = "0";
        }
        synchronized (LOCK_NAME) {
            // Returns null, not an empty map, when there are no rows or the query fails. Rows with
            // a null uwid are skipped.
            Map<String, Integer> levels = null;
            Cursor cursor = null;
            try {
                cursor = getDatabase()
                        .rawQuery("select uwid,level from familiar where auth=?;",
                                new String[] { auth });
                if (DatabaseTool.hasRows(cursor)) {
                    levels = new HashMap<String, Integer>();
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        String uwid = cursor.getString(0);
                        if (uwid != null) {
                            int level = cursor.getInt(1);
                            levels.put(uwid, level);
                        }
                        cursor.moveToNext();
                    }
                }
            } catch (Exception e) {
                Logger.error(LOG_TAG, e);
            } finally {
                DatabaseTool.closeCursor(cursor);
            }
            return levels;
        }
    }

    /**
     * Handles auth "0" categories with categoryId in 1000..3000000. Only id 1000 has its words
     * merged into the account's category of the same id. For other ids the account's row wins and
     * the auth "0" row is deleted, or the row is reassigned when the account has none.
     */
    private static boolean mergeDefaultCategories(SQLiteDatabase db, String auth) {
        Cursor cursor = null;
        Cursor cursor2 = null;
        Cursor cursor3 = null;
        try {
            cursor = db.rawQuery(
                    "select num,name,tableName,addCount,categoryId from categoery where auth=? and (categoryId <=? and categoryId >= ?)",
                    new String[] { "0", "3000000", "1000" });
            if (!DatabaseTool.hasRows(cursor)) {
                return true;
            }
            int num;
            String tableName;
            int binCount;
            String categoryId;
            int snum;
            String stableName;
            int stat;
            int count;
            long wtime;
            long ctime;
            int rstat;
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                num = cursor.getInt(0);
                tableName = cursor.getString(2);
                binCount = cursor.getInt(3);
                categoryId = cursor.getString(4);
                // categoryId is compared as text, so a stored value must read exactly "1000".
                if ("1000".equals(categoryId)) {
                    cursor2 = db.rawQuery(
                            "select num,tableName,stat,addCount,categoryId from categoery where auth=? and categoryId = ?",
                            new String[] { auth, categoryId });
                    if (DatabaseTool.hasRows(cursor2)) {
                        cursor2.moveToFirst();
                        snum = cursor2.getInt(0);
                        stableName = cursor2.getString(1);
                        stat = cursor2.getInt(2);
                        count = cursor2.getInt(3);
                        count += binCount;
                        if (stat == 3) {
                            db.execSQL(
                                    "update categoery set stat=?,time=?,addCount=? where num=?",
                                    new Object[] { 2,
                                            StringUtil.getServerTime(),
                                            count, snum });
                        } else {
                            db.execSQL(
                                    "update categoery set addCount=? where num=?",
                                    new Object[] { count, snum });
                        }
                        DatabaseTool.closeCursor(cursor2);
                        cursor2 = db.rawQuery("select * from " + tableName, null);
                        if (DatabaseTool.hasRows(cursor2)) {
                            cursor2.moveToFirst();
                            while (!cursor2.isAfterLast()) {
                                String wid = cursor2.getString(0);
                                wtime = cursor2.getLong(1);
                                ctime = cursor2.getLong(3);
                                rstat = cursor2.getInt(2);
                                cursor3 = db.rawQuery(
                                        "select stat from " + stableName
                                                + " where uwid=?",
                                        new String[] { wid });
                                if (DatabaseTool.hasRows(cursor3)) {
                                    cursor3.moveToFirst();
                                    int dbStat = cursor3.getInt(0);
                                    // Same rule as the custom merge: the target keeps its stat,
                                    // except that 2 becomes 0.
                                    if (dbStat == 2)
                                        dbStat = 0;
                                    db.execSQL("update " + stableName
                                            + " set time=?,crt_time=?,stat=? where uwid=?",
                                            new Object[] { wtime, ctime, dbStat,
                                                    wid });
                                } else {
                                    db.execSQL("insert into " + stableName
                                            + "(uwid,time,stat,crt_time) VALUES(?,?,?,?);",
                                            new Object[] { wid, wtime, rstat,
                                                    ctime });
                                }
                                DatabaseTool.closeCursor(cursor3);
                                cursor2.moveToNext();
                            }
                        }
                        db.execSQL("delete from categoery where num=?",
                                new Object[] { num });
                        db.execSQL("drop table " + tableName + ";");
                        DatabaseTool.closeCursor(cursor2);
                        cursor2 = db.rawQuery("select count(uwid) from "
                                + stableName + " where stat !=?",
                                new String[] { "2" });
                        if (DatabaseTool.hasRows(cursor2)) {
                            cursor2.moveToFirst();
                            count = cursor2.getInt(0);
                            if (count >= 0) {
                                db.execSQL(
                                        "update categoery set count=? where num=?",
                                        new Object[] { count, snum });
                            }
                        }
                    } else {
                        db.execSQL("update categoery set auth=? where num=?",
                                new Object[] { auth, num });
                    }
                } else {
                    cursor2 = db.rawQuery(
                            "select num,stat from categoery where auth=? and categoryId = ?",
                            new String[] { auth, categoryId });
                    if (DatabaseTool.hasRows(cursor2)) {
                        cursor2.moveToFirst();
                        snum = cursor2.getInt(0);
                        // count holds the stat column here, not a count.
                        count = cursor2.getInt(1);
                        // Deleting the auth "0" duplicate revives an account row in stat 3 by
                        // setting it to stat 2 with a new time.
                        if (count == 3) {
                            db.execSQL(
                                    "update categoery set stat=?,time=? where num=?",
                                    new Object[] { 2,
                                            StringUtil.getServerTime(), snum });
                        }
                        DatabaseTool.closeCursor(cursor2);
                        db.execSQL("delete from categoery where num=?",
                                new Object[] { num });
                    } else {
                        db.execSQL("update categoery set auth=? where num=?",
                                new Object[] { auth, num });
                    }
                    // Called once for each non-1000 default category, so it may run several times
                    // in one migration.
                    migratePlanReviewProgress(db, auth);
                }
                DatabaseTool.closeCursor(cursor2);
                cursor.moveToNext();
            }
        } catch (Exception e) {
            Logger.error(LOG_TAG, e);
            return false;
        } finally {
            DatabaseTool.closeCursor(cursor);
            DatabaseTool.closeCursor(cursor2);
            DatabaseTool.closeCursor(cursor3);
        }
        return true;
    }

    /**
     * Never returns null. The result is empty for a missing or stat-3 category 1000, for a table
     * with no live words, or on error. Items carry only the word id.
     */
    public static List<MemoItem> getDefaultCategoryMemos(String auth) {
        List<MemoItem> memos = new ArrayList<MemoItem>();
        if (StringUtil.isEmpty(auth)) {
            auth = "0";
        }
        synchronized (LOCK_NAME) {
            Cursor cursor = null;
            Cursor cursor2 = null;
            try {
                SQLiteDatabase db = getDatabase();
                cursor = db.rawQuery(
                        "select tableName from categoery where categoryId=? and auth=? and stat!=?",
                        new String[] { "1000", auth, "3" });
                String tableName = null;
                if (DatabaseTool.hasRows(cursor)) {
                    cursor.moveToFirst();
                    tableName = cursor.getString(0);
                }
                DatabaseTool.closeCursor(cursor);
                // The return happens inside try, so the finally block still closes both cursors.
                if (tableName == null)
                    return memos;
                // Words in stat 2 are left out; column 0 is taken as uwid.
                cursor2 = db.rawQuery("select * from " + tableName
                        + " where stat != ?", new String[] { "2" });
                String uwid;
                if (DatabaseTool.hasRows(cursor2)) {
                    cursor2.moveToFirst();
                    while (!cursor2.isAfterLast()) {
                        MemoItem item = new MemoItem();
                        uwid = cursor2.getString(0);
                        item.setWid(uwid);
                        memos.add(item);
                        cursor2.moveToNext();
                    }
                }
            } catch (Exception e) {
                Logger.error(LOG_TAG, e);
            } finally {
                DatabaseTool.closeCursor(cursor);
                DatabaseTool.closeCursor(cursor2);
            }
            return memos;
        }
    }
}
