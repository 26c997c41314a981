package welderex.hub;
import cn.telleto.android.digitize.memo.CategoryFilter;
import cn.telleto.android.digitize.memo.MemoCategory;
import cn.telleto.android.digitize.memo.MemoItem;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * Static helpers over the encrypted study database. Every method takes the interned "scbdb_lock"
 * string as its monitor, so all of them in this class run one at a time. Failures are logged and
 * turned into a false, zero or default return rather than thrown.
 */
public class MemoDao {

    private static final String SEPARATOR = "&&&&&&";

    private static String LOG_TAG = "DaoMemo";

    /**
     * Counts the distinct days recorded in plan_review_progress for one auth. An empty or null
     * auth is queried as "0", and the result is 0 when there are no rows or the query fails.
     */
    public static int countDistinctDays(String studyAuth) {
        if (StringUtil.isEmpty(studyAuth)) {
            studyAuth = "0";
        }
        int count = 0;
        String sql = "SELECT COUNT(DISTINCT day) FROM plan_review_progress where auth = ?";

        Cursor cursor = null;
        SQLiteDatabase db = null;
        String params[] = {
                studyAuth
        };

        synchronized ("scbdb_lock") {
            try {

                db = getDatabase();
                cursor = db.rawQuery(sql, params);
                if (DatabaseTool.hasRows(cursor)) {
                    cursor.moveToFirst();
                    count = cursor.getInt(0);
                }
            } catch (Exception e) {
                Logger.error(LOG_TAG, e);
            } finally {
                DatabaseTool.closeCursor(cursor);
            }
        }
        return count;
    }

    /**
     * Moves items into a category table and takes them out of a filter table, all in one
     * transaction, so a failure on any item rolls back every item. Returns false without touching
     * the database when any argument is null or the list is empty.
     */
    public static boolean applyItemsToFilter(List<MemoItem> items, CategoryFilter filter,
                                             MemoCategory category) {
        if (items == null || items.size() == 0 || filter == null || category == null) {
            return false;
        }
        boolean flag = false;
        String truncateSQL = "update " + category.getTableName() + " SET time=?,stat=? where uwid=?;";

        String updateCategroySQL = "update categoery set count=? where auth=? and categoryId=?";

        String insertSQL = "INSERT INTO " + category.getTableName() + "(uwid,time,stat,crt_time) VALUES(?,?,?,?);";

        String deleteFilterSQL = "delete from " + filter.getTableName() + " where uwid=?;";
        String truncateFilterSQL = "UPDATE " + filter.getTableName() + " SET time=?,stat=? where uwid=?;";
        String sql_count = "select count from categoery where auth=? and categoryId=?";

        Cursor cursor = null;
        SQLiteDatabase db = null;

        synchronized ("scbdb_lock") {

            try {
                db = getDatabase();
                db.beginTransaction();

                for (int i = 0; i < items.size(); i++) {
                    MemoItem e = items.get(i);

                    // Closes the cursor left over from the previous iteration before it is reused.
                    DatabaseTool.closeCursor(cursor);
                    cursor = db.rawQuery("select * from " + category.getTableName()
                                    + " where uwid = ?",
                            new String[]{e.getWid()});
                    if (DatabaseTool.hasRows(cursor)) {
                        //如果数据已经存在，更新统计表的count
                        cursor.moveToFirst();
                        // Column 2 is read as the row's stat. Only a row marked 2 is revived to
                        // stat 0, and only then is the category count raised; a live existing row
                        // leaves the count unchanged.
                        if (cursor.getInt(2) == 2) {
                            db.execSQL(truncateSQL, new Object[]{StringUtil.getServerTime(), 0, e.getWid()});
                            DatabaseTool.closeCursor(cursor);
                            cursor = db.rawQuery("select count from categoery where auth=? and categoryId=?",
                                    new String[]{category.getAuth(), category.getCategoryID() + ""});
                            if (DatabaseTool.hasRows(cursor)) {
                                cursor.moveToFirst();
                                int t = cursor.getInt(0);
                                // This is a read then write inside the transaction, so the count
                                // goes up by exactly one per revived or inserted item, for example
                                // 7 becomes 8.
                                t = t + 1;
                                db.execSQL(updateCategroySQL, new Object[]{t, category.getAuth(), category.getCategoryID()});
                            }

                        }
                    } else {
                        //如果数据不存在，更新统计表的count
                        DatabaseTool.closeCursor(cursor);
                        // New rows start with stat 1, and crt_time is filled from the same
                        // server-time source as time.
                        Object args[] = new Object[]{
                                e.getWid(),
                                StringUtil.getServerTime(),
                                1,
                                StringUtil.getServerTime()
                        };
                        db.execSQL(insertSQL, args);

                        cursor = db.rawQuery("select count from categoery where auth=? and categoryId=?",
                                new String[]{category.getAuth(), category.getCategoryID() + ""});
                        if (DatabaseTool.hasRows(cursor)) {
                            cursor.moveToFirst();
                            int t = cursor.getInt(0);
                            t = t + 1;
                            db.execSQL(updateCategroySQL, new Object[]{t, category.getAuth(), category.getCategoryID()});
                        }

                    }

                    DatabaseTool.closeCursor(cursor);
                    // A filter row with stat 1 is deleted outright. Any other row is kept and
                    // marked stat 2 with a fresh time, so a later pass can still see it.
                    if (e.getStat() == 1) {
                        Object args[] =
                                new Object[]{
                                        e.getWid()
                                };
                        db.execSQL(deleteFilterSQL, args);
                    } else {
                        Object args[] =
                                new Object[]{
                                        StringUtil.getServerTime(),
                                        2,
                                        e.getWid()
                                };
                        db.execSQL(truncateFilterSQL, args);
                    }
                    cursor = db.rawQuery(sql_count,
                            new String[]{filter.getAuth(), filter.getCateId() + ""});
                    if (DatabaseTool.hasRows(cursor)) {
                        cursor.moveToFirst();
                        int t = cursor.getInt(0);
                        // The filter count is clamped at zero. A count of 0 stays 0, while 5
                        // becomes 4.
                        if (t > 0) {
                            t = t - 1;
                        }
                        db.execSQL(updateCategroySQL, new Object[]{t, filter.getAuth(), filter.getCateId()});
                        cursor.close();
                    }

                }
                // This is reached only when every item succeeded. Any exception skips it, and
                // endTransactionIfActive then rolls the whole batch back.
                db.setTransactionSuccessful();
                flag = true;

            } catch (Exception e) {
                Logger.error(LOG_TAG, e);
            } finally {
                DatabaseTool.closeCursor(cursor);
                endTransactionIfActive();
            }
        }
        return flag;
    }

    /**
     * Within one transaction, this first deletes rows with stat 1 and then marks the remaining
     * stat-0 rows as stat 2. The order matters: if it ran the other way round, the delete would
     * still only match stat 1, but the rows just marked 2 would not be affected by it anyway. A
     * null or empty table name or auth returns false. The auth is checked but is not used in the
     * SQL.
     */
    public static boolean clearAndMarkTable(String tablename, String auth) {
        boolean success = false;
        if (StringUtil.isEmpty(tablename)) {
            return success;
        }
        if (StringUtil.isEmpty(auth)) {
            return success;
        }
        String updateSql = "UPDATE " + tablename + " SET time=?,stat=? where stat = ?";
        String deleteSql = "delete from " + tablename + " where stat = ?";
        Cursor cursor = null;
        SQLiteDatabase db = null;
        synchronized ("scbdb_lock") {
            try {
                db = getDatabase();
                db.beginTransaction();
                db.execSQL(deleteSql, new Object[]{"1"});
                db.execSQL(updateSql, new Object[]{StringUtil.getServerTime(), "2", "0"});
                db.setTransactionSuccessful();
                success = true;
            } catch (Exception e) {
                Logger.error(LOG_TAG, e);
            } finally {
                DatabaseTool.closeCursor(cursor);
                endTransactionIfActive();
            }
        }
        return success;
    }

    /**
     * Returns five counters, one per familiar level from 1 to 5 (list index = level - 1), counted
     * over the distinct uwids in progress for this auth.
     */
    public static List<Integer> countFamiliarLevels(String studyAuth) {
        List<Integer> list = new ArrayList<Integer>(5);

        list.add(0);
        list.add(0);
        list.add(0);
        list.add(0);
        list.add(0);
        if (StringUtil.isEmpty(studyAuth)) {
            studyAuth = "0";
        }


        Cursor cursor = null;
        Cursor progressCursor = null;
        SQLiteDatabase db = null;
        String sql = "SELECT DISTINCT uwid FROM plan_review_progress where auth = ?;";
        String params[] = {
                studyAuth
        };
        synchronized ("scbdb_lock") {
            try {

                db = getDatabase();
                progressCursor = db.rawQuery(sql, params);

                if (DatabaseTool.hasRows(progressCursor)) {
                    progressCursor.moveToFirst();
                    while (!progressCursor.isAfterLast()) {
                        sql = "SELECT level FROM familiar where uwid = ? and auth =?;";
                        cursor = db.rawQuery(sql, new String[]{
                                progressCursor.getString(0),
                                studyAuth
                        });
                        // When a uwid has no familiar row, the level defaults to index 0, so it is
                        // counted as level 1. A stored level outside 1 to 5 makes the set call
                        // throw; the exception is logged and the partial counts are returned.
                        int level = 0;
                        if (DatabaseTool.hasRows(cursor)) {
                            cursor.moveToFirst();
                            level = (cursor.getInt(0) - 1);
                        }
                        list.set(level, (list.get(level) + 1));
                        DatabaseTool.closeCursor(cursor);
                        progressCursor.moveToNext();
                    }
                }
                // The progress cursor is closed here and again in the finally block, which
                // suggests the close helper can be called on an already closed cursor.
                DatabaseTool.closeCursor(progressCursor);

            } catch (Exception e) {
                Logger.error(LOG_TAG, e);
            } finally {
                DatabaseTool.closeCursor(cursor);
                DatabaseTool.closeCursor(progressCursor);
            }
        }
        return list;
    }

    /**
     * When the type is 1, only that auth and category's filter row is deleted. For any other type,
     * every row of that type is removed regardless of auth. No transaction is used here.
     */
    public static boolean deleteFilter(CategoryFilter filter) {
        if (filter == null) {
            return false;
        }
        boolean flag = false;
        String sql = null;
        SQLiteDatabase db = null;
        synchronized ("scbdb_lock") {
            try {
                db = getDatabase();
                if (filter.getType() == 1) {
                    sql = "delete from category_filter_new where type=? and auth=? and categoryId=?";
                    db.execSQL(sql, new Object[]{filter.getType(),
                            filter.getAuth(), filter.getCateId()});
                } else {
                    sql = "delete from category_filter_new where type=?";
                    db.execSQL(sql, new Object[]{filter.getType()});
                }

                flag = true;
            } catch (Exception e) {
                Logger.error(LOG_TAG, e);
            }
        }
        return flag;
    }

    /**
     * Works like countFamiliarLevels, but only counts uwids recorded on the single day derived
     * from time.
     */
    public static List<Integer> countFamiliarLevelsByTime(String studyAuth, long time) {
        List<Integer> list = new ArrayList<Integer>(5);

        list.add(0);
        list.add(0);
        list.add(0);
        list.add(0);
        list.add(0);
        if (StringUtil.isEmpty(studyAuth)) {
            studyAuth = "0";
        }

        SQLiteDatabase db = null;
        Cursor cursor = null;
        Cursor progressCursor = null;
        int day = DayUtil.toDay(time);
        Logger.debug(LOG_TAG, "numberListOfFamiliarInProgressByTime:day = " + day);
        String sql = "SELECT DISTINCT uwid FROM plan_review_progress where auth = ? and day =?;";
        synchronized ("scbdb_lock") {
            try {

                db = getDatabase();
                progressCursor = db.rawQuery(sql, new String[]{studyAuth, String.valueOf(day)});

                if (DatabaseTool.hasRows(progressCursor)) {
                    progressCursor.moveToFirst();
                    while (!progressCursor.isAfterLast()) {
                        sql = "SELECT level FROM familiar where uwid = ? and auth=?;";
                        cursor = db.rawQuery(sql, new String[]{
                                progressCursor.getString(0),
                                studyAuth
                        });
                        int level = 0;
                        if (DatabaseTool.hasRows(cursor)) {
                            cursor.moveToFirst();
                            level = (cursor.getInt(0) - 1);
                        }
                        list.set(level, (list.get(level) + 1));
                        DatabaseTool.closeCursor(cursor);
                        progressCursor.moveToNext();
                    }
                }
                DatabaseTool.closeCursor(progressCursor);

            } catch (Exception e) {
                Logger.error(LOG_TAG, e);
            } finally {
                DatabaseTool.closeCursor(cursor);
                DatabaseTool.closeCursor(progressCursor);
            }
        }
        return list;
    }

    /**
     * An empty or null uwid counts as success, because there is nothing to delete.
     */
    public static boolean deleteHistory(String uwid) {
        if (uwid == null || uwid.length() == 0) {
            return true;
        }
        SQLiteDatabase db = null;
        synchronized ("scbdb_lock") {
            try {
                db = getDatabase();
                String sql = "delete from history where uwid=?";
                db.execSQL(sql, new Object[]{uwid});
                return true;
            } catch (Exception e) {
                Logger.error(LOG_TAG, e);
            }
        }
        return false;
    }

    /**
     * Returns exactly five counts, oldest first, of the distinct uwids with status 1 on each of
     * the four days before the day of time and on that day itself. day_num only sizes the list and
     * does not change the window. If a query fails partway through, the list holds only the days
     * already read.
     */
    public static List<Integer> countKnownByDays(String studyAuth, long time, int day_num) {
        List<Integer> list = new ArrayList<Integer>(day_num);
        if (StringUtil.isEmpty(studyAuth)) {
            studyAuth = "0";
        }
        SQLiteDatabase db = null;
        Cursor cursor = null;

        synchronized ("scbdb_lock") {
            try {
                db = getDatabase();
                String sql = "";
                // the last five days, ending with the day of the given time
                for (int i = -4; i < 1; i++) {
                    long toDay = DayUtil.addDays(time, i);
                    int day = DayUtil.toDay(toDay);
                    Logger.debug(LOG_TAG, "numberListOfHasKnownInProgressByTime:day = " + day);
                    sql = "SELECT COUNT(DISTINCT uwid) FROM plan_review_progress where " +
                            "auth = ? and day = ? and status = ?";
                    String params[] = {
                            studyAuth,
                            String.valueOf(day),
                            "1"
                    };
                    cursor = db.rawQuery(sql, params);
                    int count = 0;
                    if (DatabaseTool.hasRows(cursor)) {
                        cursor.moveToFirst();
                        count = cursor.getInt(0);
                    }
                    list.add(count);
                    DatabaseTool.closeCursor(cursor);
                }

            } catch (Exception e) {
                Logger.error(LOG_TAG, e);
            } finally {
                DatabaseTool.closeCursor(cursor);
            }
        }
        return list;
    }

    /**
     * Categories with stat 1 are removed completely, meaning both the row and the table are
     * dropped. Any other category is soft-deleted to stat 3, and its word rows go through the same
     * rule: a stat-1 row is deleted and anything else is marked 2. Everything happens in one
     * transaction.
     */
    public static boolean deleteCategories(List<MemoCategory> list) {
        if (list == null || list.size() == 0) {
            return false;
        }
        boolean flag = false;
        String sqlAdd = "delete from categoery where num=?;";
        String dropTable = "drop table ";
        String updateCateSql = "UPDATE categoery SET time=?,stat=? where num=?;";

        Cursor cursor = null;
        SQLiteDatabase db = null;
        synchronized ("scbdb_lock") {
            try {
                db = getDatabase();
                db.beginTransaction();
                int cateid = SettingsStore.getInstance().getCategoryId();
                for (int i = 0; i < list.size(); i++) {
                    MemoCategory e = list.get(i);
                    // If the category being deleted is the currently selected one, the stored
                    // selection is replaced with -999999. This settings change happens outside the
                    // transaction, so it is not undone if the transaction rolls back.
                    if (e.getCategoryID() == cateid) {
                        SettingsStore.getInstance().setCategoryId(-999999);
                    }
                    if (e.getStat() == 1) {
                        Object args[] =
                                new Object[]{
                                        e.getNum()
                                };
                        db.execSQL(sqlAdd, args);
                        // In SQLite, a DROP TABLE inside the transaction is rolled back too if a
                        // later category fails.
                        db.execSQL(dropTable + e.getTableName() + ";");
                    } else {
                        Object args[] =
                                new Object[]{
                                        StringUtil.getServerTime(),
                                        "3",
                                        e.getNum()
                                };
                        db.execSQL(updateCateSql, args);
                        // Rows already at stat 2 are skipped, since they are already marked
                        // deleted.
                        cursor = db.rawQuery("select uwid,stat from " + e.getTableName() + " where stat !=?",
                                new String[]{
                                        "2"
                                });
                        if (DatabaseTool.hasRows(cursor)) {
                            cursor.moveToFirst();
                            while (!cursor.isAfterLast()) {
                                String uwid = cursor.getString(0);
                                if (cursor.getInt(1) == 1) {
                                    String deleteSql = "delete from " + e.getTableName() + " where uwid=?;";
                                    db.execSQL(deleteSql, new Object[]{
                                            uwid});
                                } else {
                                    String updateSql = "UPDATE " + e.getTableName() + " SET time=?,stat=? where uwid=?;";
                                    db.execSQL(updateSql, new Object[]{StringUtil.getServerTime(),
                                            "2", uwid});
                                }
                                cursor.moveToNext();
                            }
                        }
                        DatabaseTool.closeCursor(cursor);
                    }

                }
                db.setTransactionSuccessful();
                flag = true;

            } catch (Exception e) {
                Logger.error(LOG_TAG, e);
            } finally {
                DatabaseTool.closeCursor(cursor);
                endTransactionIfActive();
            }
        }
        return flag;
    }

    /**
     * Counts the words in the live plan table for category 1000 (stat != 3) that are at a given
     * familiar level, excluding rows with stat 2. Returns 0 if no such plan table exists.
     */
    @Deprecated
    public static int countPlanWordsByLevel(String studyAuth, int level) {
        if (StringUtil.isEmpty(studyAuth)) {
            studyAuth = "0";
        }
        int count = 0;
        Cursor cursor = null;
        synchronized ("scbdb_lock") {
            try {
                SQLiteDatabase db = getDatabase();
                String planTableName = null;
                cursor = db.rawQuery("SELECT tableName FROM categoery WHERE categoryId=? and auth=? and stat!=?",
                        new String[]{"1000", studyAuth, "3"});
                if (DatabaseTool.hasRows(cursor)) {
                    cursor.moveToFirst();
                    planTableName = cursor.getString(0);
                }
                DatabaseTool.closeCursor(cursor);
                if (planTableName != null) {
                    // plan_table and familiar_table are placeholders for the real table names
                    String sql = (level == 1
                            ? "SELECT COUNT(plan_table.uwid) FROM plan_table LEFT JOIN familiar_table ON plan_table.uwid=familiar_table.uwid AND familiar_table.auth = ? WHERE plan_table.stat != ? AND (familiar_table.level is NULL OR (familiar_table.level = 1));"
                            : "SELECT COUNT(plan_table.uwid) FROM plan_table LEFT JOIN familiar_table ON plan_table.uwid=familiar_table.uwid AND familiar_table.auth = ? WHERE plan_table.stat != ? AND familiar_table.level="
                            + level).replace("plan_table", planTableName)
                            .replace("familiar_table", "familiar");
                    cursor = db.rawQuery(sql, new String[]{studyAuth, "2"});
                    if (DatabaseTool.hasRows(cursor)) {
                        cursor.moveToFirst();
                        count = cursor.getInt(0);
                    }
                    DatabaseTool.closeCursor(cursor);
                }
            } catch (Exception e) {
                Logger.error(LOG_TAG, e);
            } finally {
                DatabaseTool.closeCursor(cursor);
            }
        }
        return count;
    }

    /**
     * This follows the same stat rule as the other deletes: a stat-1 row is deleted, and otherwise
     * the row is marked 2. Only when the row exists are the category's count and addCount each
     * lowered by one, never going below zero. An item whose uwid is not in the table changes
     * nothing but still returns true.
     */
    public static boolean deleteItem(MemoItem item, String tableName) {
        if (item == null) return false;
        if (tableName == null || tableName.length() == 0) {
            return false;
        }
        boolean falg = false;
        String sqlAdd = "delete from " + tableName + " where uwid=?;";
        String sqlModify = "UPDATE " + tableName + " SET time=?,stat=? where uwid=?;";
        Cursor cursor = null;
        SQLiteDatabase db = null;

        synchronized ("scbdb_lock") {
            try {
                db = getDatabase();
                db.beginTransaction();
                cursor = db.rawQuery("select stat from " + tableName + " where uwid = ?;",
                        new String[]{item.getWid()});
                if (DatabaseTool.hasRows(cursor)) {
                    cursor.moveToFirst();
                    if (cursor.getInt(0) == 1) {
                        Object args[] =
                                new Object[]{
                                        item.getWid()
                                };
                        db.execSQL(sqlAdd, args);
                    } else {
                        Object args[] =
                                new Object[]{
                                        StringUtil.getServerTime(),
                                        "2",
                                        item.getWid()
                                };
                        db.execSQL(sqlModify, args);
                    }
                    DatabaseTool.closeCursor(cursor);
                    cursor = db.rawQuery("select count, addCount from categoery where auth=? and categoryId=?",
                            new String[]{item.getAuth(), item.getCategoryID() + ""});
                    if (DatabaseTool.hasRows(cursor)) {
                        cursor.moveToFirst();
                        int count = cursor.getInt(0);
                        int addCount = cursor.getInt(1);

                        if (addCount > 0) {
                            addCount = addCount - 1;
                        }
                        if (count > 0) {
                            count = count - 1;
                        }
                        db.execSQL("update categoery set count=?,addCount=? where auth=? and categoryId=?", new Object[]{
                                count, addCount, item.getAuth(), item.getCategoryID()});
                        DatabaseTool.closeCursor(cursor);
                    }

                }
                DatabaseTool.closeCursor(cursor);

                db.setTransactionSuccessful();
                falg = true;
            } catch (Exception e) {
                Logger.error(LOG_TAG, e);
            } finally {
                DatabaseTool.closeCursor(cursor);
                endTransactionIfActive();
            }
        }
        return falg;
    }
}
