/*
 * Stores and queries a user's word lists, review progress, familiarity levels, lookup history and
 * list sort settings in a SQLCipher database, through static methods that share one lazily opened
 * connection. Each list is a categoery row whose tableName names its own word table of uwid, time,
 * stat and crt_time, while memo_detail holds each word's key and data once for all lists. Word
 * stat 2 and list stat 3 act as removal marks that most listings skip, and stat-1 rows are deleted
 * outright instead of being marked. Multi-step writes begin a transaction on the shared connection
 * and end it through endTransactionIfActive, under a lock on the string "scbdb_lock". Data kept
 * under the guest owner "0" is moved to an account by migrateAuth and syncFamiliar.
 */
package welderex.hub;

import cn.telleto.android.digitize.dictionary.BaseWord;
import cn.telleto.android.digitize.dictionary.HistoryItem;
import cn.telleto.android.digitize.dictionary.LocalDictSearch;
import cn.telleto.android.digitize.inside.InsideData;
import cn.telleto.android.digitize.memo.CategoryFilter;
import cn.telleto.android.digitize.memo.Familiar;
import cn.telleto.android.digitize.memo.MemoCategory;
import cn.telleto.android.digitize.memo.MemoItem;
import cn.telleto.android.digitize.plan.PlanReviewWord;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.function.Function;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class MemoDao {
    private static String LOG_TAG = "DaoMemo";

    /**
     * Joins a word's key and data into one map value in queryMemoItems, which splits on it again;
     * it holds no regex special characters, so String.split matches it literally, but a key or
     * data containing this text would split into extra parts.
     */
    private static final String SEPARATOR = "&&&&&&";
    /**
     * Methods here lock on this constant or on the literal "scbdb_lock"; Java interns equal string
     * constants, so both forms name the same monitor and serialize every locked block against the
     * others.
     */
    public static final String LOCK_NAME = "scbdb_lock";

    /**
     * The one shared connection, opened by getDatabase and cleared by closeDatabase;
     * endTransactionIfActive reads this field directly, so transactions must be begun on the
     * object getDatabase returned.
     */
    private static SQLiteDatabase database;

    /**
     * Returns the time column of the account's syncTime row, or null for an empty account, no row
     * or a failed query; when several rows match, only the first is read.
     */
    public static String getSyncTime(String account) {
        if (StringUtil.isEmpty(account)) {
            return null;
        }
        synchronized (LOCK_NAME) {
            String time = null;
            Cursor cursor = null;
            try {
                cursor = getDatabase().rawQuery("select time from syncTime where auth = ?",
                        new String[] { account });
                // getCount() is checked before moveToFirst so an account with no row returns null
                // instead of reading from an empty cursor.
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
     * Moves data owned by the guest owner "0" into the given account inside one transaction:
     * user-named lists first, then lists with ids from 1000 to 3000000. Returns false for an empty
     * auth or when either merge fails; setTransactionSuccessful is then never reached, so the
     * finally block rolls back all of it, including a first merge that had already succeeded.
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
                // The || short-circuits, so a failed mergeOtherCategories skips
                // mergeDefaultCategories; the return still passes through finally, which ends the
                // transaction unmarked and therefore rolls it back.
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
                endTransactionIfActive();
            }
            return true;
        }
    }

    /**
     * Collects memo_detail rows whose key or data is empty, as MemoItems that carry only the wid,
     * so a caller can refill their content; returns null, not an empty list, when nothing matches
     * or the query fails.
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
                    // index points at column 1 (key); column 2 is data and column 0 the uwid,
                    // matching the select order uwid,key,data.
                    int index = 1;
                    while (!cursor.isAfterLast()) {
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
     * Merges the guest's user-named lists into the account. A guest list whose name matches an
     * account list has its words copied into the account list's table, after which the guest row
     * is deleted and its table dropped; a guest list with no match is simply handed to the
     * account. Runs inside the caller's transaction and returns false on any exception so
     * migrateAuth can roll back.
     */
    private static boolean mergeOtherCategories(SQLiteDatabase db,
            String auth) {
        Cursor cursor = null;
        Cursor cursor2 = null;
        Cursor cursor3 = null;
        try {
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
            // Each guest list is handled fully, words, counts and cleanup, before the cursor moves
            // to the next one.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                num = cursor.getInt(0);
                name = cursor.getString(1);
                tableName = cursor.getString(2);
                binCount = cursor.getInt(3);
                // The account list is matched by exact name among ids above 3000000 or below 1000;
                // if several match, only the first row is used.
                cursor2 = db.rawQuery(
                        "select num,tableName,stat,addCount from categoery where auth=? and name=? and (categoryId>? or categoryId<?)",
                        new String[] { auth, name, "3000000", "1000" });
                if (DatabaseTool.hasRows(cursor2)) {
                    cursor2.moveToFirst();
                    snum = cursor2.getInt(0);
                    stableName = cursor2.getString(1);
                    stat = cursor2.getInt(2);
                    count = cursor2.getInt(3);
                    // addCount totals are summed: an account list at addCount 5 merged with a
                    // guest list at 3 ends at 8.
                    count += binCount;
                    // stat 3 marks a deleted list; receiving guest words revives it as stat 2 with
                    // a fresh server time, while a live account list only gets the new addCount.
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
                    // The lookup cursor is closed before cursor2 is reused to walk the guest
                    // table.
                    DatabaseTool.closeCursor(cursor2);
                    // select * on a word table yields uwid, time, stat and crt_time as columns 0
                    // to 3, the order created by saveCategory and initPlanReview; the reads below
                    // depend on that order.
                    cursor2 = db.rawQuery("select * from " + tableName, null);
                    if (DatabaseTool.hasRows(cursor2)) {
                        cursor2.moveToFirst();
                        while (!cursor2.isAfterLast()) {
                            wid = cursor2.getString(0);
                            wtime = cursor2.getLong(1);
                            ctime = cursor2.getLong(3);
                            stat = cursor2.getInt(2);
                            // Looks the same uwid up in the account's table; cursor3 is closed
                            // after each word so at most one such cursor is open at a time.
                            cursor3 = db.rawQuery(
                                    "select stat from " + stableName
                                            + " where uwid=?",
                                    new String[] { wid });
                            if (DatabaseTool.hasRows(cursor3)) {
                                cursor3.moveToFirst();
                                count = cursor3.getInt(0);
                                // An account copy marked removed (stat 2) comes back as 0 and any
                                // other account stat is kept, while time and crt_time always take
                                // the guest's values; count is reused here as a scratch variable
                                // for that stat.
                                if (count == 2)
                                    count = 0;
                                db.execSQL("update " + stableName
                                        + " set time=?,crt_time=?,stat=? where uwid=?",
                                        new Object[] { wtime, ctime, count,
                                                wid });
                            } else {
                                // A word only the guest had is inserted with the guest's own stat
                                // and times.
                                db.execSQL("insert into " + stableName
                                        + "(uwid,time,stat,crt_time) VALUES(?,?,?,?);",
                                        new Object[] { wid, wtime, stat, ctime });
                            }
                            DatabaseTool.closeCursor(cursor3);
                            cursor2.moveToNext();
                        }
                    }
                    // The guest row and its table are removed only after every word was copied; a
                    // failure before this point leaves both for the rollback.
                    db.execSQL("delete from categoery where num=?",
                            new Object[] { num });
                    db.execSQL("drop table " + tableName + ";");
                    DatabaseTool.closeCursor(cursor2);
                    // count is recomputed from the merged table rather than added up, so a word
                    // both lists held is counted once; removed words (stat 2) are left out of the
                    // total.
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
                    // No account list has this name, so the guest row, and with it its table, is
                    // reassigned to the account unchanged.
                    db.execSQL("update categoery set auth=? where num=?",
                            new Object[] { auth, num });
                }
                // Closing here covers both branches, since cursor2 is reopened once per guest
                // list.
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
     * Maps each uwid in familiar for the owner (empty auth read as "0") to its level, skipping
     * rows with a null uwid; a duplicate uwid keeps the level of the row read last. Returns null,
     * not an empty map, when there are no rows or the query fails.
     */
    public static Map<String, Integer> getFamiliarLevels(String auth) {
        if (StringUtil.isEmpty(auth)) {
            auth = "0";
        }
        synchronized (LOCK_NAME) {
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
     * Merges guest lists whose categoryId lies from 1000 to 3000000 into the account's list with
     * the same categoryId. Id 1000 gets a full word merge in the same way mergeOtherCategories
     * does; any other id only revives a deleted account copy and deletes the guest row, or
     * reassigns the guest row if the account has none. Runs inside migrateAuth's transaction and
     * returns false on any exception.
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
                // categoryId is read as text, so only the exact text "1000" takes the word-merge
                // branch; that list is matched on the account side by categoryId, not by name.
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
                        // Same sum as in the other merge: account addCount 5 plus guest addCount 3
                        // gives 8.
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
                        // Walks the guest's list-1000 table; columns 0 to 3 are uwid, time, stat
                        // and crt_time.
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
                                    // An account word marked removed (stat 2) comes back as 0 and
                                    // other stats stay, while the times come from the guest row.
                                    int dbStat = cursor3.getInt(0);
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
                        // The guest table is dropped inside the transaction, so a later failure in
                        // the migration brings it back on rollback.
                        db.execSQL("drop table " + tableName + ";");
                        DatabaseTool.closeCursor(cursor2);
                        // Recounts the account list's non-removed words from its table, so a word
                        // held by both sides counts once.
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
                        // The account has no list 1000, so the guest's list and its table become
                        // the account's.
                        db.execSQL("update categoery set auth=? where num=?",
                                new Object[] { auth, num });
                    }
                } else {
                    // For ids other than 1000 no words are copied and the guest table is not
                    // dropped; only the category rows are reconciled, with the account's stat read
                    // into count.
                    cursor2 = db.rawQuery(
                            "select num,stat from categoery where auth=? and categoryId = ?",
                            new String[] { auth, categoryId });
                    if (DatabaseTool.hasRows(cursor2)) {
                        cursor2.moveToFirst();
                        snum = cursor2.getInt(0);
                        count = cursor2.getInt(1);
                        // A deleted account copy (stat 3) is revived as stat 2 with a fresh time;
                        // in this branch the guest row is deleted afterwards either way.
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
                    // Runs once for each guest list in this branch, on the same db object, so its
                    // writes fall inside the migrate transaction; with several such lists it runs
                    // several times.
                    DaoMemo.migratePlanReviewProgress(db, auth);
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
     * Lists the words of the owner's list 1000 that is not deleted (stat != 3), skipping words
     * marked removed (stat 2); each MemoItem carries only its wid. Empty auth reads as "0"; the
     * result is an empty list, never null, when the list is missing or a query fails.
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
                // Only the first matching list row is used if the owner has more than one.
                cursor = db.rawQuery(
                        "select tableName from categoery where categoryId=? and auth=? and stat!=?",
                        new String[] { "1000", auth, "3" });
                String tableName = null;
                if (DatabaseTool.hasRows(cursor)) {
                    cursor.moveToFirst();
                    tableName = cursor.getString(0);
                }
                DatabaseTool.closeCursor(cursor);
                if (tableName == null)
                    return memos;
                // The table name comes from the categoery row and is concatenated into the SQL,
                // since table names cannot be bound as arguments.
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


    /**
     * 添加新的单词关联子分类.
     */
    public static boolean saveCategory(MemoCategory category){
        // Adds a list or revives an old one: if the owner has a deleted (stat 3) list with this
        // name, that list's stat becomes 0 and nothing is inserted; otherwise a categoery row is
        // inserted and a new word table is created under category.getTableName(). Both steps share
        // one transaction, so a failed CREATE TABLE also undoes the insert. Returns false for a
        // null category, an empty name or a failure.
        if(category == null){
            return  false;
        }
        if(StringUtil.isEmpty(category.getCategoryName())){
            return false;
        }
        Cursor  cursor =  null ;
        synchronized (LOCK_NAME) {
            boolean  hasErro =  false;
            try{
                SQLiteDatabase  db =  getDatabase();
                db.beginTransaction();

                cursor  =  db.rawQuery("select * from categoery where auth=? " +
                        "and name = ? and stat =?", new String[]{category.getAuth(), category.getCategoryName(), "3" });
                if (DatabaseTool.hasRows(cursor)) {
                    //设置状态为有效
                    cursor.moveToFirst();
                    // Column 1 of categoery is categoryId (num, categoryId, name, auth, version,
                    // time, count, addCount, stat, tableName), so the revive update is keyed by
                    // the found list's id and owner.
                    int id = cursor.getInt(1);
                    db.execSQL("update categoery set stat=? where auth=? and categoryId=?", new Object[]{0, category.getAuth(), id});
                } else {

                    DatabaseTool.closeCursor(cursor);
                    //获取num的最大值
                    cursor = db.rawQuery("select max(num) from categoery", null);
                    // num becomes one above the current maximum across all owners, e.g. a maximum
                    // of 41 gives 42.
                    int num = 0;
                    if (cursor != null && cursor.getCount() > 0) {
                        cursor.moveToNext();
                        num = cursor.getInt(0);
                    }
                    num++;
                    // 插入分类记录并创建对应的单词表
                    db.execSQL("INSERT INTO categoery(num,categoryId,name,auth,version,time,count,addCount,stat,tableName)"
                                    + " VALUES(?,?,?,?,?,?,?,?,?,?);",
                            new Object[]{num, category.getCategoryID(), category.getCategoryName(), category.getAuth(), category.getVersion(),  category.getTime(),
                                    category.getWordCount(), category.getAddCount(), category.getStat(), category.getTableName()});

                    // uwid is the primary key, so inserting a uwid already in the table throws;
                    // the add methods below look for an existing row before inserting.
                    db.execSQL("CREATE TABLE "+ category.getTableName() +
                            "(uwid VARCHAR(32) PRIMARY KEY,time VARCHAR(10),stat INT(1),crt_time VARCHAR(10));");

                }
                //标记事务成功
                db.setTransactionSuccessful();
            }catch (Exception e) {
                hasErro =  true;
                Logger.error(LOG_TAG,e);
            }finally {
                DatabaseTool.closeCursor(cursor);
                endTransactionIfActive();
            }
            // hasErro is set only in the catch, so a successful revive and a successful insert
            // both return true.
            return  !hasErro;
        }
    }

    /**
     * True when the owner has a user-named list (categoryId above 3000000 or below 0) with exactly
     * this name that is not deleted; an empty auth or name, no match or a failed query give false.
     */
    public static boolean hasCategory(String auth, String name){
        if(StringUtil.isEmpty(auth)){
            return  false;
        }
        if(StringUtil.isEmpty(name)){
            return  false;
        }
        Cursor  cursor =  null ;
        synchronized (LOCK_NAME)  {
            try {
                SQLiteDatabase db = getDatabase();
                cursor = db.rawQuery("select * from categoery where auth=? and name = ? and " +
                        "stat !=? and (categoryId > ? or categoryId < ?)", new String[]{auth, name, "3", "" + 3000000, "" + 0});
                if (DatabaseTool.hasRows(cursor)) {
                    return  true;
                }
            } catch (Exception e) {
                Logger.error(LOG_TAG, e);
            } finally {
                DatabaseTool.closeCursor(cursor);
            }
            return false;
        }
    }

    /**
     * 添加单词表中的单词项.
     */
    public static boolean addMemoItem(MemoItem item, String tableName){
        // Adds a word to a list table and its content to memo_detail in one transaction. A word
        // present but marked removed (stat 2) is restored to stat 0; otherwise a row is inserted
        // with the item's own stat and times, and memo_detail is filled only when it has no row
        // for the wid. Both paths then raise the list's addCount and count by one, found by the
        // item's auth and categoryID.
        if(StringUtil.isEmpty(tableName)){
            return false;
        }
        if(item == null){
            return false;
        }
        if(StringUtil.isEmpty(item.getWid())){
            return false;
        }
        Cursor  cursor =  null;
        synchronized (LOCK_NAME){
            try{
                SQLiteDatabase  database =  getDatabase();
                database.beginTransaction();

                //检查相同单词的记录，如果不存在才会添加
                cursor  =  database.rawQuery("select * from "+ tableName +" where uwid = ? and stat = ?", new String[] {item.getWid(), "2"});
                // Only a removed row matches here; a word already present with another stat goes
                // to the insert below, where the uwid primary key makes the insert throw and the
                // call return false with everything rolled back.
                if(DatabaseTool.hasRows(cursor)){
                    // 只要更新相应的状态，对应的单词内容会存储在memo_detail中
                    database.execSQL("update "+ tableName +" set stat=? where uwid = ?", new Object[]{"0", item.getWid()});

                }else{

                    // The first cursor is closed before cursor is reused for the memo_detail
                    // lookup.
                    DatabaseTool.closeCursor(cursor);
                    // time 字段写入更新时间
                    database.execSQL("INSERT INTO " + tableName + "(uwid,time,stat,crt_time) VALUES(?,?,?,?);",
                            new Object[]{item.getWid(), item.getUpdateTime(), item.getStat(), item.getAddTime()});
                    // 存储单词内容
                    cursor = database.rawQuery("select * from memo_detail where uwid = ?", new String[]{item.getWid()});
                    // memo_detail is keyed by uwid alone, so content stored earlier by another
                    // list or by addHistory is kept as it is.
                    if(!DatabaseTool.hasRows(cursor)){
                        database.execSQL("INSERT INTO memo_detail(uwid,key,data) VALUES(?,?,?);",
                                new Object[]{item.getWid(), item.getKey(), item.getData()});
                    }
                    DatabaseTool.closeCursor(cursor);
                }
                DatabaseTool.closeCursor(cursor);
                // 更新单词分类表的添加单词数量
                cursor = database.rawQuery("select addCount,count from categoery where auth=? and categoryId=?",new String[]{item.getAuth(),item.getCategoryID() + ""});
                // Example: a list at addCount 10 and count 7 ends at 11 and 8 after this call; no
                // matching list row leaves the counts untouched.
                if(DatabaseTool.hasRows(cursor)){
                    cursor.moveToFirst();
                    int  addCount = cursor.getInt(0);
                    addCount++;
                    int  count  = cursor.getInt(1);
                    count++;
                    // 同时记录单词的总数量
                    database.execSQL("update categoery set addCount=?,count=? where auth=? and categoryId=?", new Object[]{addCount, count, item.getAuth(), item.getCategoryID()});
                }
                database.setTransactionSuccessful();
            }catch (Exception e){
                Logger.error(LOG_TAG, e);
                return false;
            }finally {
                DatabaseTool.closeCursor(cursor);
                endTransactionIfActive();
            }
        }
        return true;
    }

    /**
     * Records a lookup in history and keeps the word's content in memo_detail, in one transaction.
     * An existing history row for the wid gets a new addtime and status "0", which moves it to the
     * top of getHistoryItems; otherwise a new row is inserted. A null item throws inside the try
     * and returns false.
     */
    public static boolean addHistory(MemoItem item){
        synchronized (LOCK_NAME){
            Cursor  cursor = null;
            try{
                SQLiteDatabase  database =  getDatabase();
                database.beginTransaction();

                cursor  =  database.rawQuery("select * from history where uwid=?",  new String[]{item.getWid()});
                // A null cursor skips the history write but still lets the memo_detail step run.
                if(cursor != null){
                    if(cursor.getCount() >0){
                        database.execSQL("UPDATE history SET addtime=?,status=? WHERE uwid=?;", new Object[]{System.currentTimeMillis(),"0",item.getWid()});
                    }else{
                        database.execSQL("INSERT INTO history(word,uwid,status,addtime) VALUES(?,?,?,?)", new Object[]{item.getKey(),item.getWid(),"0",System.currentTimeMillis()});
                    }
                }
                // 存储单词内容
                DatabaseTool.closeCursor(cursor);
                // Content is stored only when memo_detail has no row for the wid yet, so older
                // content for the same word is not replaced.
                cursor = database.rawQuery("select * from memo_detail where uwid = ?", new String[]{item.getWid()});
                if(!DatabaseTool.hasRows(cursor)){
                    database.execSQL("INSERT INTO memo_detail(uwid,key,data) VALUES(?,?,?);",
                            new Object[]{item.getWid(), item.getKey(), item.getData()});
                }
                DatabaseTool.closeCursor(cursor);

                database.setTransactionSuccessful();
            }catch(Exception e){
                Logger.error(LOG_TAG, e);
                return false;
            }finally{
                DatabaseTool.closeCursor(cursor);
                endTransactionIfActive();
            }
            return true;
        }
    }

    /**
     * Adds a word, given as its uwid, to a list table and counts it against the owner's list 1000.
     * A present word marked removed (stat 2) is restored to 0 with a fresh time and the counts
     * stay; a present word with another stat is left alone; a new word is inserted with stat 1 and
     * raises list 1000's addCount and count by one. Only a null auth becomes "0"; an empty one is
     * used as given.
     */
    public  static  boolean addWordRecord(String  word,String  table,String  auth){
        if(table == null || table.length() == 0){
            return  false;
        }
        if(StringUtil.isEmpty(word)){
            return  false;
        }
        Cursor cursor  =  null ;
        if(auth == null ){
            auth =  "0";
        }
        synchronized (LOCK_NAME)  {
            try {
                SQLiteDatabase database = getDatabase();
                database.beginTransaction();
                cursor = database.rawQuery("select * from "+ table+" where uwid = ?", new String[]{word});
                if(DatabaseTool.hasRows(cursor)){
                    // 存在时,对删除的单词优化
                    // 获取现有的单词状态
                    cursor.moveToFirst();
                    // Column 2 of a word table is stat; reading it as text lets the check compare
                    // with "2".
                    String stat = cursor.getString(2);
                    if("2".equals(stat)){
                        database.execSQL("update " + table + " set stat=?, time =? where uwid = ?", new Object[]{"0",  StringUtil.getServerTime(), word});
                        // 更新单词表记录,只有在删除后添加的情况下才会添加
                    }

                }else {
                    DatabaseTool.closeCursor(cursor);
                    // time 字段写入当前时间
                    database.execSQL("INSERT INTO " + table + "(uwid,time,stat,crt_time) VALUES(?,?,?,?);",
                            new Object[]{word, StringUtil.getServerTime(), 1, StringUtil.getServerTime()});
                    // Counts are raised on list 1000 of the owner whatever table was passed in.
                    cursor = database.rawQuery("select addCount,count from categoery where auth=? and categoryId=?",new String[]{auth,"1000"});
                    if(DatabaseTool.hasRows(cursor)){
                        cursor.moveToFirst();
                        int  addCount = cursor.getInt(0);
                        addCount++;
                        int  count  = cursor.getInt(1);
                        count++;
                        database.execSQL("update categoery set addCount=?,count=? where auth=? and categoryId=?", new Object[]{addCount, count, auth, "1000"});
                    }

                }
                DatabaseTool.closeCursor(cursor);
                database.setTransactionSuccessful();
            } catch (Exception e) {
                Logger.error(LOG_TAG, e);
                return false;
            } finally {
                DatabaseTool.closeCursor(cursor);
                endTransactionIfActive();
            }
            return true;
        }
    }

    /**
     * Looks the uwid up in the local dictionary and records it through addHistory; an unknown uwid
     * returns false without touching the database. The dictionary lookup runs before any lock;
     * addHistory takes the lock itself.
     */
    public static boolean addHistoryByUwid(String  uwid){
        BaseWord  word  =  LocalDictSearch.getInstance().searchByUwid(uwid);
        if(word != null){
            return  addHistory(word.convertToMemoItem());
        }
        return  false;
    }

    /**
     * Batch form of addWordRecord: every word goes through one transaction, so one failure undoes
     * the whole batch and returns false. The list-1000 counts are read again after each insert, so
     * three new words raise addCount and count by three, while restored or already present words
     * leave them unchanged.
     */
    public static  boolean addWordRecords(List<MemoItem>  words,String table,String auth){
        if(table == null || table.length() == 0){
            return  false;
        }
        if(StringUtil.isEmptyList(words)){
            return  false;
        }
        if(auth == null ){
            auth =  "0";
        }
        Cursor  cursor  = null;
        synchronized (LOCK_NAME)  {
            try {
                SQLiteDatabase database = getDatabase();
                database.beginTransaction();

                for (MemoItem memoItem : words) {
                    // One lookup per word, closed at the end of each pass so only one cursor stays
                    // open across the loop.
                    cursor = database.rawQuery("select * from " + table + " where uwid = ?", new String[]{memoItem.getWid()});
                    if (DatabaseTool.hasRows(cursor)) {
                        // 存在时,对删除的单词优化
                        // 获取现有的单词状态
                        cursor.moveToFirst();
                        String stat = cursor.getString(2);
                        if ("2".equals(stat)) {
                            database.execSQL("update " + table + " set stat=?, time =? where uwid = ?", new Object[]{"0",  StringUtil.getServerTime(), memoItem.getWid()});
                        }

                    } else {
                        DatabaseTool.closeCursor(cursor);
                        // time 字段写入当前时间
                        database.execSQL("INSERT INTO " + table + "(uwid,time,stat,crt_time) VALUES(?,?,?,?);",
                                new Object[]{memoItem.getWid(), StringUtil.getServerTime(), 1, StringUtil.getServerTime()});
                        cursor = database.rawQuery("select addCount,count from categoery where auth=? and categoryId=?", new String[]{auth, "1000"});
                        if (DatabaseTool.hasRows(cursor)) {
                            cursor.moveToFirst();
                            int addCount = cursor.getInt(0);
                            addCount++;
                            int count = cursor.getInt(1);
                            count++;
                            database.execSQL("update categoery set addCount=?,count=? where auth=? and categoryId=?", new Object[]{addCount, count, auth, "1000"});
                        }
                    }
                    DatabaseTool.closeCursor(cursor);
                }
                database.setTransactionSuccessful();
            } catch (Exception e) {
                Logger.error(LOG_TAG, e);
                return false;
            } finally {
                DatabaseTool.closeCursor(cursor);
                endTransactionIfActive();
            }
            return true;
        }
    }


    /**
     * 清除所有历史记录
     */
    public static boolean clearHistory(){
        // Deletes all history rows in a single statement, without a transaction; memo_detail
        // content is left in place.
        synchronized (LOCK_NAME){
            try{
                SQLiteDatabase  db =  getDatabase();
                db.execSQL("delete from history");
                return  true;
            }catch (Exception e){
                Logger.error(LOG_TAG, e);
                return  false;
            }
        }
    }


    /**
     * Returns the uwids in the owner's review progress whose familiar level equals filterFamiliar,
     * with one familiar query per uwid. A word with no familiar row counts as level 1, so
     * filterFamiliar 1 also returns words never rated. The result is an empty list, never null;
     * after a failure it holds whatever matched before it.
     */
    public static List<String> getWordsByLevel(String auth, int filterFamiliar){

                List<String> res  =  new ArrayList<>();
                if(StringUtil.isEmpty(auth)){
                    auth  = "0";
                }
                if(StringUtil.isEmpty(auth)){
                    auth   = "0";

                }

                Cursor  cursor =  null ;
                Cursor cursor1 =  null;
                synchronized (LOCK_NAME)  {
                    try {
                        SQLiteDatabase database = getDatabase();
                        cursor1 = database.rawQuery("SELECT DISTINCT uwid FROM plan_review_progress where auth = ?;", new String[]{auth});
                        if (DatabaseTool.hasRows(cursor1)) {
                            cursor1.moveToFirst();
                            while(!cursor1.isAfterLast()){
                                String  uwid = cursor1.getString(0);
                                cursor  = database.rawQuery("SELECT level FROM familiar where uwid = ? and auth=?;", new String[]{uwid, auth});
                                // Default for a word without a familiar row, the same level-1
                                // default used by countFamiliarAtLevel and queryMemoItems.
                                int  level  =  1;
                                if(DatabaseTool.hasRows(cursor)) {
                                    cursor.moveToFirst();
                                    level = cursor.getInt(0);
                                }
                                if(filterFamiliar ==  level){
                                    res.add(uwid);
                                }
                                DatabaseTool.closeCursor(cursor);

                               cursor1.moveToNext();
                            }
                        }
                        DatabaseTool.closeCursor(cursor1);
                    } catch (Exception e) {
                        Logger.error(LOG_TAG, e);
                    } finally {
                        DatabaseTool.closeCursor(cursor);
                        DatabaseTool.closeCursor(cursor1);
                    }
                    return res;
                }
    }

    /**
     * Closes the shared connection under the lock and clears the field, so the next getDatabase
     * call opens a fresh one; with nothing open it only clears the field.
     */
    public  static void closeDatabase(){
        synchronized (LOCK_NAME) {
            if(database != null){
                database.close();
            }
           database =  null;
        }
    }

    /**
     * Turns the uwids returned by DaoMemo.uwidListOfNeededToReviewInPlanByTime into PlanReviewWord
     * objects, dropping any uwid the local dictionary cannot find. Returns null when that call
     * returns null; the uwid list is cleared after use. No lock is taken here.
     */
    public static List<PlanReviewWord>  getPlanReviewWords(String auth, long endTime){
        List<String>  uwids =  DaoMemo.uwidListOfNeededToReviewInPlanByTime(auth, endTime);
        List<PlanReviewWord>  words =  null;
        if(uwids != null){
            words =  new ArrayList<>();
            for (String uwid : uwids) {
                BaseWord  baseWord =  LocalDictSearch.getInstance().searchByUwid(uwid);
                if(baseWord != null) {
                    words.add(new PlanReviewWord(uwid));
                }
            }
            uwids.clear();

        }
        return  words;
    }

    /**
     * Makes sure the owner has the two lists review needs, in one transaction: list 1000, which
     * gets its own word table, and a progress list whose id comes from
     * SettingsStore.getReviewProgressCategoryId and which points at plan_review_progress. A
     * missing list is created with stat 1; a deleted one (stat 3) is revived as stat 0. Empty auth
     * does nothing; a failure is logged and rolled back.
     */
    public  static  void  initPlanReview(String  auth){
        if(StringUtil.isEmpty(auth)){
            return;
        }
        synchronized (LOCK_NAME) {
            Cursor  cursor =  null;
            try {
                SQLiteDatabase  db  =  getDatabase();
                db.beginTransaction();
                //生词复习的分类的ID
                String  id =  "1000";
                cursor  = db.rawQuery("select num,stat,tableName from categoery where auth=? and categoryId=?", new String[]{auth, id});
                if (DatabaseTool.hasRows(cursor)) {
                    //检查状态
                    cursor.moveToFirst();
                    // Only a deleted list is touched; a list that already exists in any other
                    // state is left as it is.
                    if ("3".equals(cursor.getString(1))) {
                        int num  =  cursor.getInt(0);
                        // Reviving list 1000 also restores every word in its table that was marked
                        // removed (stat 2), reading the table name from the still-open cursor.
                        db.execSQL("update categoery set stat=? where num=?", new Object[]{0, num});
                        //恢复单词本中 stat 为 2 的单词
                        db.execSQL("update "+ cursor.getString(2)  +" set stat=? where stat=?", new Object[]{"0","2"});
                    }

                } else {
                    DatabaseTool.closeCursor(cursor);
                    //获取num的最大值
                    cursor = db.rawQuery("select max(num) from categoery",null);
                    // num is one above the current maximum over all owners, e.g. 41 gives 42.
                    int  num =  0;
                    if(DatabaseTool.hasRows(cursor)){
                        cursor.moveToNext();
                        num =  cursor.getInt(0);
                    }

                    num++;
                    DatabaseTool.closeCursor(cursor);
                    // The table name is "scb" followed by the current millisecond count, so calls
                    // at different milliseconds get different names.
                    String tableName = "scb" + System.currentTimeMillis();
                    db.execSQL("INSERT INTO categoery(num,categoryId,name,auth,version,time,count,addCount,stat,tableName)"
                                    + " VALUES(?,?,?,?,?,?,?,?,?,?);",
                            new Object[]{num, id,"生词复习计划", auth, "0",   StringUtil.getServerTime(),0,0,1, tableName});

                    db.execSQL("CREATE TABLE "+ tableName +
                            "(uwid VARCHAR(32) PRIMARY KEY,time VARCHAR(10),stat INT(1),crt_time VARCHAR(10));");

                }

                //然后检查复习进度表，需要创建一个独立的分类
                DatabaseTool.closeCursor(cursor);
                // The progress list is looked up by a configured id rather than a fixed one.
                String  id2 =  SettingsStore.getInstance().getReviewProgressCategoryId();
                cursor  = db.rawQuery("select num,stat from categoery where auth=? and categoryId=?", new String[]{auth, id2});
                if (DatabaseTool.hasRows(cursor)) {
                    //检查状态
                    cursor.moveToFirst();
                    if ("3".equals(cursor.getString(1))) {
                        int num  =  cursor.getInt(0);
                        db.execSQL("update categoery set stat=? where num=?", new Object[]{0, num});
                    }

                } else {
                    DatabaseTool.closeCursor(cursor);
                    //获取num的最大值
                    cursor = db.rawQuery("select max(num) from categoery",null);
                    int  num =  0;
                    if(DatabaseTool.hasRows(cursor)){
                        cursor.moveToNext();
                        num =  cursor.getInt(0);
                    }

                    num++;
                    DatabaseTool.closeCursor(cursor);
                    // No table is created for this list: plan_review_progress is one table shared
                    // by owners, and the queries in this class filter it by auth.
                    String  tableName =  "plan_review_progress";
                    db.execSQL("INSERT INTO categoery(num,categoryId,name,auth,version,time,count,addCount,stat,tableName)"
                                    + " VALUES(?,?,?,?,?,?,?,?,?,?);",
                            new Object[]{num, id2,"生词复习进度",auth, "0",   StringUtil.getServerTime(),0,0,1, tableName});
                }
                DatabaseTool.closeCursor(cursor);
                db.setTransactionSuccessful();
            } catch (Exception e) {
                Logger.error(LOG_TAG, e);
            }finally {
                DatabaseTool.closeCursor(cursor);
                endTransactionIfActive();
            }
        }


    }





    /**
     * True only when the table has a row for the word that is not marked removed (stat 2); empty
     * arguments, a null cursor, no row or a failed query give false.
     */
    public static  boolean  isWordInTable(String  tableName,String  word){
        if(StringUtil.isEmpty(tableName)){
            return  false;
        }
        if(StringUtil.isEmpty(word)){
            return  false;
        }
        Cursor  cursor =  null ;
        synchronized (LOCK_NAME)  {
            try {
                SQLiteDatabase db = getDatabase();
                cursor = db.rawQuery("select * from " + tableName + " where " +
                        "uwid = ? and stat != ?", new String[]{word, "2"});
                if (cursor == null) {
                    return false;
                }
                if (cursor.getCount() <= 0) {
                    return false;
                }
            } catch (Exception e) {
                Logger.error(LOG_TAG, e);
                return false;
            } finally {
                DatabaseTool.closeCursor(cursor);
            }
            return true;
        }
    }



    /**
     * Counts the distinct day values in the owner's review progress, that is, how many days have
     * at least one progress row; empty auth reads as "0" and a failed query gives 0.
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
     * Moves words from a filter list into a category list in one transaction. Each word is added
     * to the category table, restored from stat 2 or inserted with stat 1, raising the category's
     * count by one, while a word already active there is left uncounted. It is then taken out of
     * the filter table, deleted when the item's stat is 1 or else marked 2, and the filter's count
     * drops by one, not below 0. Returns false for null or empty input or a failure, with nothing
     * kept.
     */
    public static boolean applyItemsToFilter(List<MemoItem> items, CategoryFilter filter,
                                             MemoCategory category) {
        if (items == null || items.size() == 0 || filter == null || category == null) {
            return false;
        }
        boolean flag = false;
        // Updates one word's time and stat in the category table; used to bring a removed word
        // back to stat 0.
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

                    // Closing at the top of each pass covers a cursor the previous pass left open,
                    // such as a count cursor with no rows.
                    DatabaseTool.closeCursor(cursor);
                    cursor = db.rawQuery("select * from " + category.getTableName()
                                    + " where uwid = ?",
                            new String[]{e.getWid()});
                    if (DatabaseTool.hasRows(cursor)) {
                        //如果数据已经存在，更新统计表的count
                        cursor.moveToFirst();
                        // Column 2 is stat; only a removed word (stat 2) is restored and counted
                        // again, so an active word is not counted twice.
                        if (cursor.getInt(2) == 2) {
                            db.execSQL(truncateSQL, new Object[]{StringUtil.getServerTime(), 0, e.getWid()});
                            DatabaseTool.closeCursor(cursor);
                            cursor = db.rawQuery("select count from categoery where auth=? and categoryId=?",
                                    new String[]{category.getAuth(), category.getCategoryID() + ""});
                            if (DatabaseTool.hasRows(cursor)) {
                                cursor.moveToFirst();
                                int t = cursor.getInt(0);
                                t = t + 1;
                                db.execSQL(updateCategroySQL, new Object[]{t, category.getAuth(), category.getCategoryID()});
                            }

                        }
                    } else {
                        //如果数据不存在，更新统计表的count
                        DatabaseTool.closeCursor(cursor);
                        // A word new to the category is inserted with stat 1 and the current
                        // server time as both time and crt_time.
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
                    // The item's own stat decides, not the stored filter row: stat 1 deletes the
                    // row outright, anything else keeps it marked removed with a fresh time.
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
                    // The filter's count row is found through the filter's own auth and cateId,
                    // which may differ from the category's.
                    cursor = db.rawQuery(sql_count,
                            new String[]{filter.getAuth(), filter.getCateId() + ""});
                    if (DatabaseTool.hasRows(cursor)) {
                        cursor.moveToFirst();
                        int t = cursor.getInt(0);
                        // Floored at zero: a filter count of 0 is written back as 0, while 4
                        // becomes 3.
                        if (t > 0) {
                            t = t - 1;
                        }
                        db.execSQL(updateCategroySQL, new Object[]{t, filter.getAuth(), filter.getCateId()});
                        cursor.close();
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
     * Empties a list table in one transaction: rows with stat 1 are deleted and rows with stat 0
     * are marked 2 with a fresh time, while rows already at 2 stay. Returns false for an empty
     * table name or auth, or when a statement fails.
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
     * Counts the owner's review-progress words by familiar level into five slots, slot i holding
     * level i + 1, e.g. a word at level 4 adds one to slot 3. A word with no familiar row counts
     * in slot 0, as level 1. A level outside 1 to 5 indexes outside the list; that exception is
     * caught and the counts made so far are returned.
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
                        int level = 0;
                        if (DatabaseTool.hasRows(cursor)) {
                            cursor.moveToFirst();
                            level = (cursor.getInt(0) - 1);
                        }
                        // Adds one to the slot for this word's level; the five zeros added above
                        // make every slot present before counting starts.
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
     * Deletes saved sort settings keyed the way saveCategoryFilter stores them: a type-1 filter by
     * type, auth and categoryId, any other type by type alone. Returns false for null or a failed
     * delete.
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
     * Same five-slot count as countFamiliarLevels, restricted to progress rows on the day
     * DayUtil.toDay derives from time.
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
     * Deletes the history rows of one uwid; an empty uwid counts as success with nothing done, and
     * a failed delete returns false.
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
     * Returns one count per day, oldest first: for each day, the distinct words of the owner with
     * a status-1 progress row. day_num only sets the list's initial capacity; the loop fixes the
     * number of days at five. A failure stops the loop, and the days already counted are returned.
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
                    // i runs from -4 to 0, so for a time on day D the entries are the counts for
                    // D-4, D-3, D-2, D-1 and D.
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
     * Deletes lists in one transaction. A list with stat 1 loses its row and its table; any other
     * list is marked stat 3 with a fresh time, and its words are cleared the way clearAndMarkTable
     * does: stat 1 deleted, other non-removed words marked 2. Returns false for null or empty
     * input or a failure.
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
                // The selected list id is read once; when a list being deleted is the selected
                // one, the selection becomes -999999, a change made outside the database that a
                // later rollback does not undo.
                int cateid = SettingsStore.getInstance().getCategoryId();
                for (int i = 0; i < list.size(); i++) {
                    MemoCategory e = list.get(i);
                    if (e.getCategoryID() == cateid) {
                        SettingsStore.getInstance().setCategoryId(-999999);
                    }
                    if (e.getStat() == 1) {
                        Object args[] =
                                new Object[]{
                                        e.getNum()
                                };
                        db.execSQL(sqlAdd, args);
                        db.execSQL(dropTable + e.getTableName() + ";");
                    } else {
                        Object args[] =
                                new Object[]{
                                        StringUtil.getServerTime(),
                                        "3",
                                        e.getNum()
                                };
                        db.execSQL(updateCateSql, args);
                        // Only words not yet marked removed are visited, so words already at stat
                        // 2 keep their old time.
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
     * Counts the non-removed words in the owner's live list 1000 whose familiar level equals
     * level, in a single LEFT JOIN query. For level 1 a word with no familiar row for this owner
     * also counts, the same default used by getWordsByLevel. Returns 0 when the list is missing or
     * a query fails.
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
                    // The owner is bound inside the ON clause, not WHERE, so a word without a
                    // familiar row for this owner still joins with a NULL level instead of
                    // dropping out; level itself is concatenated as an int.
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
     * Removes one word from a list in one transaction: a stored stat of 1 deletes the row, any
     * other stat marks it 2 with a fresh time. When the word was present, the list's count and
     * addCount, found by the item's auth and categoryID, each drop by one but not below 0. A word
     * not in the table changes nothing and still returns true.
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

                        // Both counters are floored at zero, e.g. count 0 and addCount 3 become 0
                        // and 2.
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


	/**
	 * Counts the owner's review-progress words at the given familiar level, one familiar query per
	 * word, with a missing familiar row counted as level 1. A failure returns 0 rather than a
	 * partial count.
	 */
	@Deprecated
	public static int countFamiliarAtLevel(String auth, int level) {
		if (StringUtil.isEmpty(auth))
			auth = "0";
		int count = 0;
		synchronized ("scbdb_lock") {
			Cursor countCursor = null;
			Cursor levelCursor = null;
			try {
				SQLiteDatabase db = getDatabase();
				levelCursor = db
						.rawQuery(
								"SELECT DISTINCT uwid FROM plan_review_progress where auth = ?;",
								new String[] { auth });
				if (DatabaseTool.hasRows(levelCursor)) {
					levelCursor.moveToFirst();
					while (!levelCursor.isAfterLast()) {

						countCursor = db
								.rawQuery(
										"SELECT level FROM familiar where uwid = ? and auth=?;",
										new String[] {
												levelCursor.getString(0), auth });

						int timelevel = 1;

						if (DatabaseTool.hasRows(countCursor)) {
							countCursor.moveToFirst();
							timelevel = countCursor.getInt(0);
						}

						if (level == timelevel) {
							count++;// 默认会有这么多
						}
						DatabaseTool.closeCursor(countCursor);

						levelCursor.moveToNext();
					}
				}
				DatabaseTool.closeCursor(levelCursor);
			} catch (Exception e) {
				// a failed query yields no partial count
				count = 0;
				Logger.logError(LOG_TAG, e);
			} finally {
				DatabaseTool.closeCursor(countCursor);
				DatabaseTool.closeCursor(levelCursor);
			}
		}

		return count;
	}

	/**
	 * 删除多个数据对象
	 * 
	 * @param data
	 *            要删除的数据对象
	 * @param table
	 *            数据表
	 * @return 操作结果
	 */
	public static boolean removeMemoItems(List<MemoItem> data, String table) {
		// Removes several words from one table in a transaction, each by the item's own stat (1
		// deletes, anything else marks stat 2), and lowers the count of each item's own list by
		// one, not below 0. Counts drop even for a word that was not in the table, as no row
		// lookup precedes the write. Any failure rolls back everything and returns false.
		if (data == null || data.size() == 0)
			return false;
		if (table == null || table.length() == 0)
			return false;

		synchronized ("scbdb_lock") {
			Cursor c = null;
			try {
				SQLiteDatabase db = getDatabase();
				db.beginTransaction();
				for (int i = 0; i < data.size(); i++) {
					MemoItem d = data.get(i);
					if (d.getStat() == 1) {
						db.execSQL("delete from " + table + " where uwid=?;",
								new Object[] { d.getWid() });
					} else {
						db.execSQL("UPDATE " + table
								+ " SET time=?,stat=? where uwid=?;",
								new Object[] { StringUtil.getServerTime(), "2",
										d.getWid() });
					}
					// The count is read again for every item, so two items of the same list at
					// count 5 leave it at 3.
					c = db.rawQuery(
							"select count from categoery where auth=? and categoryId=?",
							new String[] { d.getAuth(), d.getCategoryID() + "" });

					if (DatabaseTool.hasRows(c)) {
						c.moveToFirst();
						int counts = c.getInt(0);

						if (counts > 0)
							counts--;

						db.execSQL(
								"update categoery set count=? where auth=? and categoryId=?",
								new Object[] { counts, d.getAuth(),
										d.getCategoryID() });
					}
					DatabaseTool.closeCursor(c);
				}
				db.setTransactionSuccessful();
			} catch (Exception e) {
				Logger.logError(LOG_TAG, e);
				return false;
			} finally {
				DatabaseTool.closeCursor(c);
				endTransactionIfActive();
			}
		}
		return true;
	}

	/**
	 * Day-limited form of countFamiliarAtLevel: only progress rows on DayUtil.toDay(time) are
	 * counted. Unlike countFamiliarAtLevel, a failure here returns the count made so far.
	 */
	@Deprecated
	public static int countFamiliarAtLevelByTime(String auth, int level,
			long time) {
		if (StringUtil.isEmpty(auth))
			auth = "0";

		int day = DayUtil.toDay(time);

		Logger.logDebug(LOG_TAG, "numberOfFamiliarInProgressByTime:day = " + day);
		int count = 0;
		synchronized ("scbdb_lock") {
			Cursor countCursor = null;
			Cursor levelCursor = null;
			try {
				SQLiteDatabase db = getDatabase();
				levelCursor = db
						.rawQuery(
								"SELECT DISTINCT uwid FROM plan_review_progress where auth = ? and day =?;",
								new String[] { auth, String.valueOf(day) });
				if (DatabaseTool.hasRows(levelCursor)) {
					levelCursor.moveToFirst();
					while (!levelCursor.isAfterLast()) {

						countCursor = db
								.rawQuery(
										"SELECT level FROM familiar where uwid = ? and auth =?;",
										new String[] {
												levelCursor.getString(0), auth });

						int timelevel = 1;
						if (DatabaseTool.hasRows(countCursor)) {
							countCursor.moveToFirst();
							timelevel = countCursor.getInt(0);
						}
						if (level == timelevel) {
							count++;// 默认会有这么多
						}
						DatabaseTool.closeCursor(countCursor);
						levelCursor.moveToNext();
					}
				}
				DatabaseTool.closeCursor(levelCursor);
			} catch (Exception e) {
				Logger.logError(LOG_TAG, e);
			} finally {
				DatabaseTool.closeCursor(countCursor);
				DatabaseTool.closeCursor(levelCursor);
			}
		}
		return count;
	}

	/**
	 * Removes one word from a table, but only if it is present and not already removed; the stored
	 * stat decides, 1 deleting the row and anything else marking it 2. On removal the count of the
	 * owner's list 1000 drops by one, not below 0, whatever table was given. Returns true also
	 * when the word was absent, and false for empty arguments or a failure.
	 */
	public static boolean removeItem(String wid, String table_name, String auth) {
		if (StringUtil.isEmpty(wid)) {
			return false;
		}
		if (StringUtil.isEmpty(table_name)) {
			return false;
		}
		if (StringUtil.isEmpty(auth)) {
			return false;
		}
		synchronized ("scbdb_lock") {

			Cursor c = null;
			try {
				SQLiteDatabase db = getDatabase();

				db.beginTransaction();

				c = db.rawQuery("select * from " + table_name
						+ " where uwid = ? and stat != ?", new String[] { wid,
						"2" });

				if (DatabaseTool.hasRows(c)) {
					c.moveToFirst();

					// Column 2 of a word table is stat, read as text for the comparison with "1".
					String stat = c.getString(2);

					if ("1".equals(stat)) {
						db.execSQL("delete from " + table_name + " where uwid=?;",
								new Object[] { wid });
					} else {
						db.execSQL("UPDATE " + table_name
								+ " SET time=?,stat=? where uwid=?;", new Object[] {
								StringUtil.getServerTime(), "2", wid });
					}

					DatabaseTool.closeCursor(c);

					c = db.rawQuery(
							"select count from categoery where auth=? and categoryId=?",
							new String[] { auth, "1000" });

					if (DatabaseTool.hasRows(c)) {
						c.moveToFirst();
						int counts = c.getInt(0);

						if (counts > 0)
							counts--;

						db.execSQL(
								"update categoery set count=? where auth=? and categoryId=?",
								new Object[] { counts, auth, "1000" });
					}

					DatabaseTool.closeCursor(c);
				}

				db.setTransactionSuccessful();
			} catch (Exception e) {
				Logger.logError(LOG_TAG, e);
				return false;
			} finally {
				DatabaseTool.closeCursor(c);
				endTransactionIfActive();
			}
		}
		return true;
	}
	
	/**
	 * Distinct words of the owner with a status-1 progress row on the day of time; the one-day
	 * form of the counts in countKnownByDays.
	 */
	public static int countKnownInProgressByTime(String auth, long time) {
		if (StringUtil.isEmpty(auth))
			auth = "0";

		int day = DayUtil.toDay(time);

		Logger.logDebug(LOG_TAG, "numberOfHasKnownInProgressByTime:day = " + day);

		int count = 0;
		synchronized ("scbdb_lock") {
			Cursor cursor = null;
			try {
				cursor = getDatabase()
						.rawQuery(
								"SELECT COUNT(DISTINCT uwid) FROM plan_review_progress where auth = ? and day = ? and status = ?",
								new String[] { auth, String.valueOf(day),
										String.valueOf(1) });
				if (DatabaseTool.hasRows(cursor)) {
					cursor.moveToFirst();
					count = cursor.getInt(0);
				}
			} catch (Exception e) {
				Logger.logError(LOG_TAG, e);
			} finally {
				DatabaseTool.closeCursor(cursor);
			}
		}
		return count;
	}

	/**
	 * Batch form of removeItem in one transaction: each present, non-removed word is deleted or
	 * marked 2 by its stored stat, and each one lowers list 1000's count by one, not below 0.
	 * Absent or already removed words leave the count alone. Any failure rolls back the batch and
	 * returns false.
	 */
	public static boolean removeItems(List<MemoItem> data, String table_name, String auth) {
		if (StringUtil.isEmptyList(data)) {
			return false;
		}
		if (StringUtil.isEmpty(table_name)) {
			return false;
		}
		if (StringUtil.isEmpty(auth)) {
			return false;
		}
		synchronized ("scbdb_lock") {

			Cursor c = null;
			try {
				SQLiteDatabase db = getDatabase();

				db.beginTransaction();
				for (MemoItem memo : data) {
					String wid = memo.getWid();
					c = db.rawQuery("select * from " + table_name
							+ " where uwid = ? and stat != ?", new String[] { wid,
							"2" });

					if (DatabaseTool.hasRows(c)) {
						c.moveToFirst();

						String stat = c.getString(2);

						if ("1".equals(stat)) {
							db.execSQL("delete from " + table_name + " where uwid=?;",
									new Object[] { wid });
						} else {
							db.execSQL("UPDATE " + table_name
									+ " SET time=?,stat=? where uwid=?;", new Object[] {
									StringUtil.getServerTime(), "2", wid });
						}

						DatabaseTool.closeCursor(c);

						c = db.rawQuery(
								"select count from categoery where auth=? and categoryId=?",
								new String[] { auth, "1000" });

						if (DatabaseTool.hasRows(c)) {
							c.moveToFirst();
							int counts = c.getInt(0);

							if (counts > 0)
								counts--;

							db.execSQL(
									"update categoery set count=? where auth=? and categoryId=?",
									new Object[] { counts, auth, "1000" });
						}
					}
					DatabaseTool.closeCursor(c);
				}

				db.setTransactionSuccessful();
			} catch (Exception e) {
				Logger.logError(LOG_TAG, e);
				return false;
			} finally {
				DatabaseTool.closeCursor(c);
				endTransactionIfActive();
			}
		}
		return true;
	}

	/**
	 * Distinct words with any progress row for the owner on the day of time, whatever their
	 * status; countKnownInProgressByTime counts the status-1 part of these.
	 */
	public static int countReviewedInProgressByTime(String auth, long time) {
		if (StringUtil.isEmpty(auth))
			auth = "0";

		int day = DayUtil.toDay(time);

		Logger.logDebug(LOG_TAG, "numberOfHasReviewedInProgressByTime:day = " + day);

		int count = 0;
		synchronized ("scbdb_lock") {
			Cursor cursor = null;
			try {
				cursor = getDatabase()
						.rawQuery(
								"SELECT COUNT(DISTINCT uwid) FROM plan_review_progress where auth = ? and day = ?",
								new String[] { auth, String.valueOf(day) });
				if (DatabaseTool.hasRows(cursor)) {
					cursor.moveToFirst();
					count = cursor.getInt(0);
				}
			} catch (Exception e) {
				Logger.logError(LOG_TAG, e);
			} finally {
				DatabaseTool.closeCursor(cursor);
			}
		}
		return count;
	}

	/**
	 * Called from finally blocks after beginTransaction; ends the open transaction on the shared
	 * connection, which commits only if setTransactionSuccessful ran first, so an early return or
	 * an exception rolls it back.
	 */
	private static void endTransactionIfActive() {
		if (database != null && database.inTransaction())
			database.endTransaction();
	}

	/**
	 * Number of uwids that DaoMemo.uwidListOfNeededToReviewInPlanByTime returns for wordSet and
	 * time, or 0 when it returns null; the list is cleared after counting, and no lock is taken
	 * here.
	 */
	public static int countProgressWordsByTime(String wordSet, long time) {
		int count = 0;
		List<String> wids = DaoMemo.uwidListOfNeededToReviewInPlanByTime(wordSet, time);
		if (wids != null) {
			count = wids.size();
			wids.clear();
		}
		return count;
	}

	/**
	 * Reads the owner's familiar rows as Familiar objects; includeAll false leaves out rows with
	 * stat 0. Returns null for an empty auth, no rows or a failure.
	 */
	public static List<Familiar> getFamiliars(String auth, boolean includeAll) {
		if (StringUtil.isEmpty(auth)) {
			return null;
		}
		List<Familiar> retList = null;
		synchronized ("scbdb_lock") {
			Cursor c = null;
			try {
				SQLiteDatabase db = getDatabase();
				if (includeAll) {
					c = db.rawQuery("select * from familiar where auth = ?",
							new String[] { auth });
				} else {
					c = db.rawQuery("select * from familiar where auth = ? and stat != ?",
							new String[] { auth, "0" });
				}
				if (DatabaseTool.hasRows(c)) {
					c.moveToFirst();
					while (!c.isAfterLast()) {
						Familiar familiar = new Familiar();
						// Columns are read by position as num, auth, uwid, time, level, stat, the
						// order the familiar inserts in this class write.
						familiar.setNum(c.getInt(0));
						familiar.setAuth(c.getString(1));
						familiar.setUwid(c.getString(2));
						familiar.setTime(c.getLong(3));
						familiar.setLevel(c.getInt(4));
						familiar.setStat(c.getInt(5));

						if (retList == null)
							retList = new ArrayList<Familiar>();

						retList.add(familiar);
						c.moveToNext();
					}
				}
			} catch (Exception e) {
				Logger.logError(LOG_TAG, e);
			} finally {
				DatabaseTool.closeCursor(c);
			}
			return retList;
		}
	}

	/**
	 * Counts the words not marked removed in the owner's live (stat != 3) list 1000; 0 when there
	 * is no such list or a query fails.
	 */
	public static int countPendingItems(String auth) {
		if (StringUtil.isEmpty(auth))
			auth = "0";

		int count = 0;
		synchronized ("scbdb_lock") {
			Cursor table_cursor = null;
			Cursor c = null;
			String table_name = null;
			try {
				SQLiteDatabase db = getDatabase();
				table_cursor = db
						.rawQuery(
								"select tableName from categoery where categoryId=? and auth=? and stat!=?",
								new String[] { "1000", auth, "3" });
				if (DatabaseTool.hasRows(table_cursor)) {
					table_cursor.moveToFirst();
					table_name = table_cursor.getString(0);
				}

				DatabaseTool.closeCursor(table_cursor);

				if (table_name != null) {
					c = db.rawQuery("select count(*) from " + table_name
							+ " where stat != ?", new String[] { "2" });
					if (DatabaseTool.hasRows(c)) {
						c.moveToFirst();
						count = c.getInt(0);
					}

					DatabaseTool.closeCursor(c);
				}
			} catch (Exception e) {
				Logger.logError(LOG_TAG, e);
			} finally {
				DatabaseTool.closeCursor(table_cursor);
				DatabaseTool.closeCursor(c);
			}

		}
		return count;
	}

	/**
	 * Lists the owner's categoery rows, highest categoryId first. By the queries, stat true keeps
	 * deleted lists (stat 3) and false drops them, while removeDeleted true keeps every categoryId
	 * and false keeps only ids above 3000000 or below 0. Returns null for an empty auth, no rows
	 * or a failure.
	 */
	public static List<MemoCategory> getCategories(String auth, boolean stat,
			boolean removeDeleted) {
		if (StringUtil.isEmpty(auth)) {
			return null;
		}
		List<MemoCategory> retList = null;
		synchronized ("scbdb_lock") {
			Cursor c = null;
			try {
				SQLiteDatabase db = getDatabase();
				if (stat) {
					if (removeDeleted) {
						c = db.rawQuery(
								"select * from categoery where auth=? order by categoryId desc",
								new String[] { auth });
					} else {
						c = db.rawQuery(
								"select * from categoery where auth=? and (categoryId>? or categoryId<?) order by categoryId desc",
								new String[] { auth, "3000000", "0" });
					}
				} else {
					if (removeDeleted) {
						c = db.rawQuery(
								"select * from categoery where auth=? and stat!=? order by categoryId desc",
								new String[] { auth, "3" });
					} else {
						c = db.rawQuery(
								"select * from categoery where auth=? and stat!=? and (categoryId>? or categoryId<?) order by categoryId desc",
								new String[] { auth, "3", "3000000", "0" });
					}
				}
				if (DatabaseTool.hasRows(c)) {
					c.moveToFirst();
					while (!c.isAfterLast()) {
						MemoCategory e = new MemoCategory();
						// Columns by position: num, categoryId, name, auth, version, time, count,
						// addCount, stat, tableName; count becomes the word count.
						e.setNum(c.getInt(0));
						e.setCategoryID(c.getInt(1));
						e.setCategoryName(c.getString(2));
						e.setAuth(c.getString(3));
						e.setVersion(c.getString(4));
						e.setTime(c.getLong(5));
						e.setWordCount(c.getInt(6));
						e.setAddCount(c.getInt(7));
						e.setStat(c.getInt(8));
						e.setTableName(c.getString(9));

						if (retList == null)
							retList = new ArrayList<MemoCategory>();

						retList.add(e);
						c.moveToNext();
					}
				}
			} catch (Exception e) {
				Logger.logError(LOG_TAG, e);
			} finally {
				DatabaseTool.closeCursor(c);
			}
			return retList;
		}
	}

	/**
	 * Number of distinct words with at least one progress row for the owner, on any day; empty
	 * auth reads as "0" and a failure gives 0.
	 */
	public static int countInProgressItems(String auth) {
		if (StringUtil.isEmpty(auth)) {
			auth = "0";
		}
		int count = 0;
		synchronized ("scbdb_lock") {
			Cursor c = null;
			try {
				SQLiteDatabase db = getDatabase();
				c = db.rawQuery(
						"SELECT COUNT(DISTINCT uwid) FROM plan_review_progress WHERE auth = ?;",
						new String[] { auth });
				if (DatabaseTool.hasRows(c)) {
					c.moveToFirst();
					count = c.getInt(0);
				}
				DatabaseTool.closeCursor(c);
			} catch (Exception e) {
				Logger.logError(LOG_TAG, e);
			} finally {
				DatabaseTool.closeCursor(c);
			}
		}
		return count;
	}




    /**
     * Builds the display list of one table's non-removed words for the owner: table rows, familiar
     * levels and memo_detail content are loaded into maps keyed by uwid, joined in memory, sorted
     * with MemoItemComparator and, when isGrouping, put under header items by the sortBy rule.
     * Words without a memo_detail row are left out. Returns null for empty arguments, an empty
     * result, an unknown sortBy with grouping, or any failure.
     */
    public static List<MemoItem> queryMemoItems(String tableName, String auth, int type, int sortBy, boolean isDesc, boolean isGrouping) {
        List<MemoItem> wordList=null;
        if (tableName == null || tableName.length() == 0 || auth == null || auth.length() == 0) {
            return wordList;
        }
        SQLiteDatabase db = null;
        Cursor cursor=null;
        synchronized (LOCK_NAME){
            try {
                db = getDatabase();
                StringBuffer whereSql= new StringBuffer();
                // uwid -> "time-stat-crt_time"
                HashMap<String,String> memoMap=new HashMap<>();
                // uwid to familiar level for the words of this table only.
                HashMap<String,Integer> familiarMap=new HashMap<>();
                // uwid -> key + SEPARATOR + data
                HashMap<String,String> detailMap=new HashMap<>();
                // Removed words (stat 2) never enter memoMap, so they cannot reach the result.
                cursor = db.rawQuery("select uwid,time,stat,crt_time from " + tableName + " where stat!=?", new String[]{"2"});
                if (DatabaseTool.hasRows(cursor)) {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        String uwid=cursor.getString(0);
                        // Each uwid is quoted into an IN list as 'a' ,'b' ,; the trailing comma is
                        // cut below, leaving 'a' ,'b' . The values are pasted into the SQL text,
                        // not bound as arguments.
                        whereSql.append("'");
                        whereSql.append(uwid);
                        whereSql.append("' ,");
                        memoMap.put(uwid,cursor.getString(1)+"-"+cursor.getString(2)+"-"+cursor.getString(3));
                        cursor.moveToNext();
                    }
                    if (whereSql.length()>0) {
                        whereSql =whereSql.deleteCharAt(whereSql.length()-1);
                    }
                }
                DatabaseTool.closeCursor(cursor);
                // With no words found both lookups are skipped and the maps stay empty.
                if (whereSql.length()>0) {
                    cursor=db.rawQuery("select uwid,level from familiar where auth=? and uwid in("+whereSql.toString()+");",new String[]{auth});
                    if (DatabaseTool.hasRows(cursor)) {
                        cursor.moveToFirst();
                        while (!cursor.isAfterLast()) {
                            familiarMap.put(cursor.getString(0),cursor.getInt(1));
                            cursor.moveToNext();
                        }
                    }
                    DatabaseTool.closeCursor(cursor);
                    cursor=db.rawQuery("select uwid,key,data from memo_detail where uwid in("+whereSql.toString()+");",null);
                    if (DatabaseTool.hasRows(cursor)) {
                        cursor.moveToFirst();
                        while (!cursor.isAfterLast()) {
                            String uwid=cursor.getString(0);
                            String key=cursor.getString(1);
                            String data=cursor.getString(2);
                            // Blank key or data becomes a single space so that key + SEPARATOR +
                            // data always splits into two parts; String.split drops trailing empty
                            // strings, so an empty data would leave no second element. The space
                            // also triggers the dictionary fallback below.
                            if (key == null || key.length() == 0) {
                                key=" ";
                            }
                            if (data == null || data.length() == 0) {
                                data=" ";
                            }
                            if (key.length()>0) {
                                detailMap.put(uwid,key+SEPARATOR+data);
                            }
                            cursor.moveToNext();
                        }
                    }
                }
                DatabaseTool.closeCursor(cursor);
                // The keys are copied to an array and walked in HashMap order; the sort below sets
                // the final order.
                Object[] midArr = memoMap.keySet().toArray();
                for (Object mid:midArr) {
                    String wid=(String)mid;
                    // Splits back into time, stat and crt_time: "1600-0-1500" gives 1600, 0 and
                    // 1500.
                    String[] info=memoMap.get(wid).split("-");
                    long time1 =Long.parseLong(info[0]);
                    int stat =Integer.parseInt(info[1]);
                    long time2=Long.parseLong(info[2]);
                    // No familiar row means level 1.
                    int familiar=familiarMap.get(wid)==null?1:familiarMap.get(wid);
                    String key1="";
                    String data1="";
                    String detailData=detailMap.get(wid);
                    if (detailData==null) {
                        continue;
                    }
                    String[] detailInfo=detailData.split(SEPARATOR);
                    key1=detailInfo[0];
                    data1=detailInfo[1];
                    // blank key or data: fall back to the local dictionary
                    if (" ".equals(data1)||" ".equals(key1)) {
                        // Content from the local dictionary replaces a blank key or data; a word
                        // the dictionary does not know keeps the single-space placeholders.
                        BaseWord bw= LocalDictSearch.getInstance().searchByUwid(wid);
                        if (bw!=null) {
                            key1=bw.getKey();
                            data1=bw.getInsideJsonData();
                        }
                    }
                    // A word whose key is still empty or null after the fallback is left out.
                    if (key1 != null && key1.length() > 0) {
                        MemoItem md=new MemoItem();
                        md.setWid(wid);
                        md.setKey(key1);
                        md.setData(data1);
                        md.setUpdateTime(time1);
                        md.setAddTime(time2);
                        md.setStat(stat);
                        md.setFamiliar(familiar);
                        md.setAuth(auth);
                        // type is stored as each item's categoryID; it is not read from the table.
                        md.setCategoryID(type);
                        if (wordList==null) {
                            wordList=new ArrayList<>();
                        }

                        wordList.add(md);
                    }
                }
                if (wordList!=null) {
                    // Sorting first lets the grouping helpers keep the comparator's order inside
                    // each group.
                    Collections.sort(wordList,new MemoItemComparator(sortBy,isDesc));
                }
                if (wordList!=null&&isGrouping) {
                    // sortBy 1 groups by add date, 2 by first character, 3 by familiar level, 4
                    // (random) is sorted but not grouped; any other value discards the list and
                    // returns null.
                    switch (sortBy){
                        case 1:
                            wordList=groupByAddTime(wordList);
                            break;
                        case 2:
                            // sortAndGroup re-sorts with a collator when
                            // DecimalFormats.isEnabled() is true, or else when
                            // StringUtil.isGbkText holds for the first word's key; otherwise
                            // MemoListHelper.groupByInitialLetter groups the list. The first key
                            // alone decides for the whole list.
                            if (DecimalFormats.isEnabled()) {
                                wordList=sortAndGroup(wordList,isDesc);
                            } else {
                                if(StringUtil.isGbkText(wordList.get(0).getKey())){
                                    wordList=sortAndGroup(wordList,isDesc);
                                }else{
                                    wordList=MemoListHelper.groupByInitialLetter(wordList);
                                }
                            }
                            break;
                        case 3:
                            wordList=groupByFamiliar(wordList);
                            break;
                        case 4:
                            break;
                        default:
                            wordList=null;
                            break;
                    }
                }
            } catch (Exception e) {
                Logger.log(LOG_TAG,e);
                wordList=null;
            }finally {
                DatabaseTool.closeCursor(cursor);
            }
        }
        return wordList;
    }

    /**
     * Records today's review of one word in plan_review_progress and adjusts its familiar level,
     * today being DayUtil.toDay of the server time. The first review of a day inserts a row with
     * status 1 when stat is 1 or 2 otherwise, then calls updateFamiliarLevel with forgot true. A
     * later review that day changes only a row still at status 2, setting status 3 when stat is 1.
     * Returns false only when an exception occurs.
     */
    public static boolean reviewWordWithTime(String auth,String uwid,int stat) {
        Cursor cursor=null;
        if (uwid == null || uwid.length() == 0) {
            return false;
        }
        boolean result=true;
        if (auth == null || auth.length() == 0) {
            auth="0";
        }
        long timeLong=StringUtil.getServerTime();
        int timeInt= DayUtil.toDay(timeLong);
        SQLiteDatabase db=null;
        Logger.info(LOG_TAG,"reviewWordWithTime:day = "+timeInt);
        synchronized (LOCK_NAME){
            try {
                db = getDatabase();
                cursor=db.rawQuery("select status from plan_review_progress where auth=? and uwid=? and day=?;",new String[]{auth,uwid,String.valueOf(timeInt)});
                if (DatabaseTool.hasRows(cursor)) {
                    cursor.moveToFirst();
                    // Example: a first review with stat 0 writes status 2, a second with stat 1
                    // turns it into 3, and a third finds 3 and changes nothing.
                    boolean isUpdateFamiliar=("2".equals(cursor.getString(0))?true:false);
                    if (isUpdateFamiliar) {
                        String status="2";
                        if (stat==1) {
                            status="3";
                            // forgot is false here, so updateFamiliarLevel refreshes the familiar
                            // row but does not raise its level.
                            updateFamiliarLevel(db, auth, uwid,stat,timeLong,false);
                        }
                        // Runs for stat 1 and for any other stat alike, so a repeated non-1 review
                        // only refreshes update_time and clears is_sync.
                        db.execSQL("UPDATE plan_review_progress SET update_time=?,is_sync=?,status=? where uwid=? and auth=? and day=?;",new Object[]{timeLong,"0",status,uwid,auth,timeInt});
                    }
                } else {
                    DatabaseTool.closeCursor(cursor);
                    String  status="2";
                    if (stat==1) {
                        status="1";
                    }
                    db.execSQL("INSERT INTO plan_review_progress(auth,uwid,day,status,is_sync,update_time) VALUES(?,?,?,?,?,?);",new Object[]{auth,uwid,timeInt,status,"0",timeLong});
                    // With forgot true, an existing familiar row below level 5 rises by one when
                    // stat is 1, e.g. 2 becomes 3; a word with no familiar row is inserted at
                    // level 2 for stat 1 and level 1 otherwise.
                    updateFamiliarLevel(db, auth, uwid,stat,timeLong,true);
                }
            } catch (Exception e) {
                Logger.log(LOG_TAG,e);
                result=false;
            }finally {
                DatabaseTool.closeCursor(cursor);
            }
            return result;
        }
    }

    /**
     * Returns every row of a table, removed ones included, as MemoItems with wid, update time and
     * stat; crt_time is not read. null for an empty name, no rows or a failure.
     */
    public static List<MemoItem> getItemsByTable(String tableName) {
        List<MemoItem> result=null;
        if (StringUtil.isEmpty(tableName)) {
            return null;
        }
        SQLiteDatabase db = null;
        Cursor cursor=null;
        synchronized (LOCK_NAME){
            try {
                db = getDatabase();
                cursor=db.rawQuery("select * from "+tableName, null);
                if (DatabaseTool.hasRows(cursor)) {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        MemoItem memoItem=new MemoItem();
                        memoItem.setWid(cursor.getString(0));
                        memoItem.setUpdateTime(cursor.getLong(1));
                        memoItem.setStat(cursor.getInt(2));
                        if (result==null) {
                            result=new ArrayList<>();
                        }
                        result.add(memoItem);
                        cursor.moveToNext();
                    }
                }
            } catch (Exception e) {
                Logger.log(LOG_TAG,e);
                result=null;
            }finally {
                DatabaseTool.closeCursor(cursor);
            }
        }
        return result;
    }

    /**
     * Same shape as getItemsByTable but leaves out rows with stat 0, so only words at stat 1 or 2
     * come back.
     */
    public static List<MemoItem> getActiveItems(String tableName) {
        List<MemoItem> result=null;
        if (StringUtil.isEmpty(tableName)) {
            return null;
        }
        SQLiteDatabase db = null;
        Cursor cursor=null;
        try {
            db = getDatabase();
            cursor=db.rawQuery("select * from "+tableName+" where stat !=?", new String[]{"0"});
            if (DatabaseTool.hasRows(cursor)) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    MemoItem memoItem=new MemoItem();
                    memoItem.setWid(cursor.getString(0));
                    memoItem.setUpdateTime(cursor.getLong(1));
                    memoItem.setStat(cursor.getInt(2));
                    if (result==null) {
                        result=new ArrayList<>();
                    }
                    result.add(memoItem);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            Logger.log(LOG_TAG,e);
            result=null;
        }finally {
            DatabaseTool.closeCursor(cursor);
        }
        return result;
    }

    // open database

    public static SQLiteDatabase getDatabase(){
        // Opens "scb.db" through DatabaseTool.openDatabaseInternal on first use or after the
        // connection was closed, and otherwise returns the same connection. It takes no lock
        // itself; the locked methods here call it inside their synchronized blocks.
        if (database==null||!database.isOpen()) {
            database= DatabaseTool.openDatabaseInternal("scb.db");
        }
        return database;
    }

    /**
     * Upserts the sort settings of a list view in category_filter_new. Type-1 rows are keyed by
     * type, auth and categoryId; any other type keeps one row keyed by type alone, stored with
     * empty auth and categoryId. desc is stored inverted: isDesc true writes 0 and false writes 1,
     * which getCategoryFilter reads back as desc == 0. Returns false for null or a failure.
     */
    public static boolean saveCategoryFilter(CategoryFilter memoFilter){
        boolean result=true;
        if (memoFilter==null) {
            return false;
        }
        SQLiteDatabase db = null;
        Cursor cursor=null;
        synchronized (LOCK_NAME){
            try {
                db = getDatabase();
                if (memoFilter.getType()==1) {
                    cursor=db.rawQuery("select * from category_filter_new where type=? and auth=? and categoryId=?", new String[]{String.valueOf(memoFilter.getType()), String.valueOf(memoFilter.getAuth()),String.valueOf(memoFilter.getCateId())});
                    if (DatabaseTool.hasRows(cursor)) {
                        db.execSQL("update category_filter_new set sort=?,desc=?,selectIndex=? where type=? and auth=? and categoryId=?", new Object[]{memoFilter.getSortBy(),(memoFilter.isDesc()?0:1), memoFilter.getIndex(), memoFilter.getType(),memoFilter.getAuth(),memoFilter.getCateId()});
                    } else {
                        db.execSQL("insert into category_filter_new(auth,categoryId,sort,desc,selectIndex,type) VALUES(?,?,?,?,?,?);",new Object[] {memoFilter.getAuth(),memoFilter.getCateId(),memoFilter.getSortBy(),(memoFilter.isDesc()?0:1),memoFilter.getIndex(), memoFilter.getType()});
                    }
                } else {
                    cursor=db.rawQuery("select * from category_filter_new where type=?",new String[] {String.valueOf(memoFilter.getType())});
                    if (DatabaseTool.hasRows(cursor)) {
                        db.execSQL("update category_filter_new set sort=?,desc=?,selectIndex=? where type=?",new Object[] {memoFilter.getSortBy(),(memoFilter.isDesc()?0:1), memoFilter.getIndex(), memoFilter.getType()});
                    } else {
                        // New non-type-1 rows get empty auth and categoryId, since the lookups for
                        // those types use type alone.
                        db.execSQL("insert into category_filter_new(auth,categoryId,sort,desc,selectIndex,type) VALUES(?,?,?,?,?,?);",new Object[] {"","",memoFilter.getSortBy(),(memoFilter.isDesc()?0:1),memoFilter.getIndex(), memoFilter.getType()});
                    }
                }
            } catch (Exception e) {
                Logger.log(LOG_TAG,e);
                result=false;
            } finally {
                DatabaseTool.closeCursor(cursor);
            }
        }
        return result;
    }

    /**
     * Lists the guest owner's ("0") user-named lists, ids above 3000000 or below 0, deleted ones
     * included, highest id first; null when none are found or on failure.
     */
    public static List<MemoCategory> getCategories() {
        List<MemoCategory> result = null;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        synchronized (LOCK_NAME) {
            try {
                db = getDatabase();
                cursor = db.rawQuery("select * from categoery where auth=? and (categoryId>? or categoryId<?) order by categoryId desc", new String[] {"0","3000000","0"});
                if (DatabaseTool.hasRows(cursor)) {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        MemoCategory item = new MemoCategory();
                        item.setNum(cursor.getInt(0));
                        item.setCategoryID(cursor.getInt(1));
                        item.setCategoryName(cursor.getString(2));
                        item.setAuth(cursor.getString(3));
                        item.setVersion(cursor.getString(4));
                        item.setTime(cursor.getLong(5));
                        item.setWordCount(cursor.getInt(6));
                        item.setAddCount(cursor.getInt(7));
                        item.setStat(cursor.getInt(8));
                        item.setTableName(cursor.getString(9));
                        if (result == null) {
                            result = new ArrayList<>();
                        }
                        result.add(item);
                        cursor.moveToNext();
                    }
                }
            } catch (Exception e) {
                Logger.log(LOG_TAG, e);
                result = null;
            } finally {
                DatabaseTool.closeCursor(cursor);
            }
        }
        return result;
    }

    /**
     * Sets a word's familiar level, 1 to 5, for an owner, outside any transaction. An existing row
     * with stat 1 is deleted when the level returns to 1 and otherwise updated; a row with any
     * other stat is updated and set to stat 2. With no row, level 1 writes nothing, as a missing
     * row already reads as level 1 in this class; a higher level inserts a row with stat 1.
     * Returns false for bad arguments or a failure.
     */
    public static boolean saveFamiliar(String auth, String uwid, int level) {
        if (StringUtil.isEmpty(auth)) {
            return false;
        }
        if (StringUtil.isEmpty(uwid)) {
            return false;
        }
        if (level < 1 || level > 5) {
            return false;
        }
        synchronized (LOCK_NAME) {
            Cursor cursor = null;
            try {

                SQLiteDatabase db = getDatabase();

                int lastNum = 0;
                String stat = null;
                String s = "select stat,level from familiar where auth=? and uwid = ?";
                cursor = db.rawQuery(s, new String[] {
                        auth, uwid
                });
                if (DatabaseTool.hasRows(cursor)) {
                    cursor.moveToFirst();
                    stat = cursor.getString(0);
                    if ("1".equals(stat)) {
                        if (level == 1) {
                            db.execSQL(
                                    "delete from familiar where uwid=? and auth=?;",
                                    new Object[] { uwid, auth });
                        } else {
                            db.execSQL(
                                    "UPDATE familiar SET time=?,level=? where uwid=? and auth=?;",
                                    new Object[] { StringUtil.getServerTime(),
                                            level, uwid, auth });
                        }
                    } else {
                        db.execSQL(
                                "UPDATE familiar SET time=?,level=?,stat=? where uwid=? and auth=?;",
                                new Object[] { StringUtil.getServerTime(), level,
                                        2, uwid, auth });
                    }
                    // Returning from the try still closes the cursor in finally.
                    return true;
                }
                DatabaseTool.closeCursor(cursor);
                if (level == 1) {
                    return true;
                }
                s = "select max(num) from familiar";
                cursor = db.rawQuery(s, null);
                if (DatabaseTool.hasRows(cursor)) {
                    cursor.moveToNext();
                    lastNum = cursor.getInt(0);
                }

                // The new num is one above the table-wide maximum, e.g. 12 gives 13.
                lastNum++;

                db.execSQL(
                        "INSERT INTO familiar(num,auth,uwid,time,level,stat) VALUES(?,?,?,?,?,?);",
                        new Object[] { lastNum, auth, uwid,
                                StringUtil.getServerTime(), level, 1 });
                return true;
            } catch (Exception ex) {
                Logger.log(LOG_TAG, ex);
            } finally {
                DatabaseTool.closeCursor(cursor);
            }
        }
        return false;
    }

    /**
     * Reads saved sort settings keyed the same way saveCategoryFilter writes them, using only the
     * first matching row. auth, categoryId and type on the result come from the arguments, not the
     * row, and the mark fields start equal to the loaded sort and direction. null for an empty
     * auth, no row or a failure.
     */
    public static CategoryFilter getCategoryFilter(int type, String auth,
            int categoeryId) {
        if (StringUtil.isEmpty(auth)) {
            return null;
        }
        CategoryFilter cg = null;
        synchronized (LOCK_NAME) {
            Cursor cursor = null;
            try {
                SQLiteDatabase db = getDatabase();
                String s = null;
                String[] paras = null;

                if (type == 1) {
                    s = "select * from category_filter_new where type=? and auth=? and categoryId=?";
                    paras = new String[] { String.valueOf(type), auth,
                            String.valueOf(categoeryId) };
                } else {
                    s = "select * from category_filter_new where type=?";
                    paras = new String[] { String.valueOf(type) };
                }
                cursor = db.rawQuery(s, paras);
                if (DatabaseTool.hasRows(cursor)) {
                    cursor.moveToFirst();

                    cg = new CategoryFilter();

                    cg.setAuth(auth);
                    cg.setCateId(categoeryId);
                    cg.setType(type);
                    // Columns by position: 2 sort, 3 desc with 0 meaning descending, 4
                    // selectIndex.
                    cg.setIndex(cursor.getInt(4));
                    cg.setSortBy(cursor.getInt(2));
                    cg.setDesc(cursor.getInt(3) == 0);
                    cg.setMarkSortBy(cg.getSortBy());
                    cg.setMarkDesc(cg.isDesc());
                }

            } catch (Exception ex) {
                Logger.log(LOG_TAG, ex);
            } finally {
                DatabaseTool.closeCursor(cursor);
            }
        }
        return cg;
    }

    /**
     * Adjusts familiar for one word inside the caller's lock; level here is the review's stat. An
     * existing row changes only when its level is below 5 and stat is 1: the level rises by one if
     * forgot is true, the time is refreshed, and stat becomes 2 unless it was 1. A missing row is
     * inserted with stat 2, time addTime and level 2 for stat 1 or level 1 otherwise.
     */
    private static void updateFamiliarLevel(SQLiteDatabase db, String auth,
            String uwId, int level, long addTime, boolean forgot) {
        Cursor cursor = null;
        String s = "select level, stat from familiar where auth=? and uwid=?;";
        cursor = db.rawQuery(s, new String[] { auth, uwId });
        if (DatabaseTool.hasRows(cursor)) {
            cursor.moveToFirst();
            int originLevel = cursor.getInt(0);
            String stat = cursor.getString(1);
            if (originLevel < 5 && level == 1) {
                if (forgot) {
                    originLevel++;
                }
                if ("1".equals(stat)) {
                    db.execSQL(
                            "UPDATE familiar SET time=?,level=? where uwid=? and auth=?;",
                            new Object[] { StringUtil.getServerTime(),
                                    originLevel, uwId, auth });
                } else {
                    db.execSQL(
                            "UPDATE familiar SET time=?,level=?,stat=? where uwid=? and auth=?;",
                            new Object[] { StringUtil.getServerTime(),
                                    originLevel, "2", uwId, auth });
                }

            }
        } else {
            DatabaseTool.closeCursor(cursor);
            s = "select max(num) from familiar";
            cursor = db.rawQuery(s, null);
            int lastNum = 0;
            if (DatabaseTool.hasRows(cursor)) {
                cursor.moveToNext();
                lastNum = cursor.getInt(0);
            }

            DatabaseTool.closeCursor(cursor);
            // Example: a first review with stat 1 stores level 2, any other stat stores level 1.
            int familiarLevel = level == 1 ? 2 : 1;
            db.execSQL(
                    "INSERT INTO familiar(num,auth,uwid,time,level,stat) VALUES(?,?,?,?,?,?);",
                    new Object[] { lastNum + 1, auth, uwId, addTime,
                            familiarLevel, "2" });
        }
        DatabaseTool.closeCursor(cursor);
    }

    /**
     * Returns the account's syncTime version, or "0" when the account is empty, no row exists, the
     * stored value is empty or the query fails.
     */
    public static String getSyncVersion(String auth) {
        if (StringUtil.isEmpty(auth)) {
            return "0";
        }
        String version = null;
        Cursor cursor = null;
        synchronized (LOCK_NAME) {
            try {
                String sql = "select version from syncTime where auth = ?";
                cursor = getDatabase().rawQuery(sql, new String[] { auth });
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    version = cursor.getString(0);
                }
            } catch (Exception ex) {
                Logger.log(LOG_TAG, ex);
            } finally {
                DatabaseTool.closeCursor(cursor);
            }
            if (StringUtil.isEmpty(version)) {
                return "0";
            }
            return version;
        }
    }

    /**
     * Merges the guest's ("0") familiar rows into the account in one transaction. For a word the
     * account already has, the guest level wins when the two differ and the account row keeps stat
     * 1 or becomes 2; the guest row is then deleted. A word only the guest has is reassigned to
     * the account. Returns true only after a finished merge; false when the guest has no rows,
     * auth is empty, or a step fails.
     */
    public static boolean syncFamiliar(String auth) {
        if (StringUtil.isEmpty(auth)) {
            return false;
        }
        Cursor cursor = null;
        Cursor cursor2 = null;
        synchronized (LOCK_NAME) {
            try {
                boolean success = false;
                SQLiteDatabase db = getDatabase();
                String sql = "select num,uwid,level from familiar where auth=?";
                // The guest owner "0" is bound here; the transaction begins only when there is
                // something to merge.
                cursor = db.rawQuery(sql, new String[] { "0" });
                if (DatabaseTool.hasRows(cursor)) {
                    db.beginTransaction();
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        int flag = cursor.getInt(0);
                        String uwId = cursor.getString(1);
                        int myLevel = cursor.getInt(2);

                        sql = "select num,level,stat from familiar where auth=? and uwid=?";
                        cursor2 = db.rawQuery(sql, new String[] { auth, uwId });
                        if (DatabaseTool.hasRows(cursor2)) {
                            cursor2.moveToFirst();
                            int myFlag = cursor2.getInt(0);
                            int level = cursor2.getInt(1);
                            int stat = cursor2.getInt(2);

                            // Equal levels leave the account row untouched; either way the guest
                            // row is deleted next.
                            if (myLevel != level) {
                                stat = (stat == 1) ? 1 : 2;
                                db.execSQL(
                                        "update familiar set level=?,stat=?,time=? where num=?",
                                        new Object[] { myLevel, stat,
                                                StringUtil.getServerTime(),
                                                myFlag });
                            }
                            db.execSQL("delete from familiar where num=?",
                                    new Object[] { flag });
                        } else {
                            db.execSQL(
                                    "update familiar set auth=? where num=?",
                                    new Object[] { auth, flag });
                        }
                        DatabaseTool.closeCursor(cursor2);
                        cursor.moveToNext();
                    }
                    success = true;
                    db.setTransactionSuccessful();
                }
                return success;
            } catch (Exception ex) {
                Logger.log(LOG_TAG, ex);
            } finally {
                DatabaseTool.closeCursor(cursor);
                DatabaseTool.closeCursor(cursor2);
                endTransactionIfActive();
            }
            return false;
        }
    }

    /**
     * Finds the owner's non-deleted list with this categoryId, given as text and bound as a query
     * argument; the first match wins. null for empty arguments, no match or a failure.
     */
    public static MemoCategory getMemoCategory(String auth, String categoryID) {
        if (StringUtil.isEmpty(auth)) {
            return null;
        }
        if (StringUtil.isEmpty(categoryID)) {
            return null;
        }
        Cursor cursor = null;
        MemoCategory cat=null;
        synchronized (LOCK_NAME) {
            try {
                SQLiteDatabase db = getDatabase();
                String s = "select * from categoery where auth=? and categoryId=? and stat !=?";
                cursor = db.rawQuery(
                        s,
                        new String[] { auth, categoryID, "3" });
                if (DatabaseTool.hasRows(cursor)) {
                    cursor.moveToFirst();

                    cat = new MemoCategory();
                    cat.setNum(cursor.getInt(0));
                    cat.setCategoryID(cursor.getInt(1));
                    cat.setCategoryName(cursor.getString(2));

                    cat.setAuth(cursor.getString(3));
                    cat.setVersion(cursor.getString(4));
                    cat.setTime(cursor.getLong(5));
                    cat.setWordCount(cursor.getInt(6));
                    cat.setAddCount(cursor.getInt(7));
                    cat.setStat(cursor.getInt(8));
                    cat.setTableName(cursor.getString(9));

                }
            } catch (Exception ex) {
                Logger.log(LOG_TAG, ex);
            } finally {
                DatabaseTool.closeCursor(cursor);
            }
            return cat;
        }
    }

    /**
     * Sets addCount of the list with this num; num must be positive and count non-negative,
     * otherwise false without touching the database.
     */
    public static boolean updateCategoryAddCount(int num, int count) {
        if (num <= 0 || count < 0) {
            return false;
        }
        synchronized (LOCK_NAME) {
            try {
                SQLiteDatabase db = getDatabase();
                db.execSQL("UPDATE categoery SET addCount=? where num=?;",
                        new Object[] { count, num });
            } catch (Exception ex) {
                Logger.log(LOG_TAG, ex);
                return false;
            }
            return true;
        }
    }

    /**
     * Builds the history list: uwids with status 0, newest first, then each one's memo_detail
     * content parsed by InsideDataParser into word, definition and symbol. A uwid with no
     * memo_detail row is left out, and unparsable data still yields an item with uwid and key.
     * Returns an empty list, never null; after a failure the items built so far are kept.
     */
    public static List<HistoryItem> getHistoryItems() {
        List<HistoryItem> items = new ArrayList<HistoryItem>();
        List<String> uwids = null;

        Cursor cursor = null;
        Cursor cursor2 = null;
        synchronized (LOCK_NAME) {
            try {
                SQLiteDatabase db = getDatabase();

                String sql = "select uwid from history where status=? order by addtime DESC";
                cursor = db.rawQuery(sql, new String[] { "0" });
                if (DatabaseTool.hasRows(cursor)) {
                    uwids =  new ArrayList<String>();

                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        uwids.add(cursor.getString(0));
                        cursor.moveToNext();
                    }
                }
                DatabaseTool.closeCursor(cursor);
                // An empty history returns here; finally still runs and closes the cursors.
                if (StringUtil.isEmptyList(uwids)) {
                    return items;
                }

                HistoryItem item = null;
                InsideData info = null;
                for (String uwid : uwids) {
                    if (StringUtil.isEmpty(uwid)) {
                        continue;
                    }

                    sql = "select uwid,key,data from memo_detail where uwid = ?";
                    cursor2 = db.rawQuery(sql, new String[] { uwid });
                    if (DatabaseTool.hasRows(cursor2)) {
                        cursor2.moveToFirst();
                        while (!cursor2.isAfterLast()) {
                            item = new HistoryItem();

                            item.setUwid(cursor2.getString(0));
                            item.setKey(cursor2.getString(1));
                            info = InsideDataParser.parseInsideData(cursor2.getString(2));
                            if (info != null) {
                                item.setWord(info.getWord());
                                item.setDefine(info.getDef());
                                item.setSymbol(info.getSymbol());
                            }
                            item.setFirst(false);
                            items.add(item);
                            cursor2.moveToNext();
                        }
                    }
                    DatabaseTool.closeCursor(cursor2);
                }

            } catch (Exception ex) {
                Logger.log(LOG_TAG, ex);
            } finally {
                DatabaseTool.closeCursor(cursor);
                DatabaseTool.closeCursor(cursor2);
            }
        }
        return items;
    }

    /**
     * Renames a list and sets its stat and time by num; num must be positive and the name
     * non-empty.
     */
    public static boolean updateCategory(int num, int stat, String categroy) {
        if (num <= 0) {
            return false;
        }
        if (StringUtil.isEmpty(categroy)) {
            return false;
        }
        synchronized (LOCK_NAME) {
            try {
                SQLiteDatabase db = getDatabase();
                db.execSQL("UPDATE categoery SET name=?,stat=?,time=? where num=?;",
                        new Object[] { categroy, stat, StringUtil.getServerTime(), num });
            } catch (Exception ex) {
                Logger.log(LOG_TAG, ex);
                return false;
            }
            return true;
        }
    }

    /**
     * Orders MemoItems for queryMemoItems by a text form of one field, ignoring case: 1 add time,
     * 2 wid, 3 familiar level, 4 key or wid picked at random. Other sortType values compare every
     * pair as equal, so a stable sort such as Collections.sort keeps the input order. Numbers
     * compare as text, so an add time of 9 sorts after 10.
     */
    public static class MemoItemComparator implements Comparator<MemoItem> {
        public Random random = null;
        public int randomBit = 0;
        public int sortType;
        public boolean descending;

        public MemoItemComparator(int sortType, boolean descending) {
            this.sortType = sortType;
            this.descending = descending;
            random = new Random();
            if (sortType == 4) {
                // random order: pick the key or the wid, and flip the direction at random, once
                // for this comparator so every comparison uses the same ordering
                randomBit = random.nextInt(1000) % 2;
                // Each choice depends on whether nextInt(1000) is even, so each is a half chance;
                // they are drawn only for sortType 4.
                if (random.nextInt(1000) % 2 == 0) {
                    this.descending = !this.descending;
                }
            }
        }

        @Override
        public int compare(MemoItem o1, MemoItem o2) {
            String str1 = null;
            String str2 = null;

            switch (sortType) {
            case -1:
                break;
            case 1:
                str1 = o1.getAddTime() + "";
                str2 = o2.getAddTime() + "";
                break;
            case 2:
                str1 = o1.wid;
                str2 = o2.wid;
                break;
            case 3:
                str1 = o1.getFamiliar() + "";
                str2 = o2.getFamiliar() + "";
                break;
            case 4:
                // random order: the key or the wid and the direction were picked in the constructor
                if (randomBit == 0) {
                    str1 = o1.getKey();
                    str2 = o2.getKey();
                } else if (randomBit == 1) {
                    str1 = o1.getWid();
                    str2 = o2.getWid();
                }
                break;
            default:
                break;
            }
            // Missing fields compare as the empty string, so they come first ascending and last
            // descending.
            str1 = str1 == null ? "" : str1;
            str2 = str2 == null ? "" : str2;
            int result = str1.compareToIgnoreCase(str2);
            // The result is reduced to -1, 0 or 1, with the sign flipped when descending.
            if (descending) {
                if (result > 0) {
                    result = -1;
                } else if (result < 0) {
                    result = 1;
                }
            } else if (result > 0) {
                result = 1;
            } else if (result < 0) {
                result = -1;
            }
            return result;
        }

    }

    /** Groups words added on the same day under a header with the date and count. */
    private static List<MemoItem> groupByAddTime(List<MemoItem> items) {
        // addTime is multiplied by 1000 before formatting, so it is taken as seconds; items whose
        // times format to the same text share one header.
        return groupUnderHeaders(items, item -> DateUtils.DateHelper.formatDate(item.getAddTime() * 1000L, null));
    }

    private static List<MemoItem> groupByFamiliar(List<MemoItem> items) {
        // Labels each item by its familiar level as text, e.g. "3"; with the list already sorted
        // by level, each header shows a level and how many words have it.
        return groupUnderHeaders(items, item -> String.valueOf(item.getFamiliar()));
    }

    /** Sorts Chinese keys in the order of their pinyin, then groups them by first character. */
    private static List<MemoItem> sortAndGroup(List<MemoItem> items, boolean isDesc) {
        // The collator comes from Locale.CHINA; a null key compares as the text "null" through
        // String.valueOf, and an empty key gets the empty label.
        final Collator collator = Collator.getInstance(Locale.CHINA);
        Comparator<MemoItem> byKey = (o1, o2) -> collator.compare(String.valueOf(o1.getKey()), String.valueOf(o2.getKey()));
        // reversed() turns the collator order into descending for isDesc, replacing the order
        // MemoItemComparator set earlier.
        Collections.sort(items, isDesc ? byKey.reversed() : byKey);
        // The label is the key's first char, e.g. key "abc" gets label "a".
        return groupUnderHeaders(items, item -> StringUtil.isEmpty(item.getKey()) ? "" : item.getKey().substring(0, 1));
    }

    /**
     * Puts a header before each run of words with the same label, in the order the labels first
     * appear, with the label and the number of words under it.
     */
    private static List<MemoItem> groupUnderHeaders(List<MemoItem> items, Function<MemoItem, String> label) {
        // LinkedHashMap keeps labels in first-appearance order and gathers every item with a label
        // into one group even when they were not adjacent: labels A, B, A give header A(2) over
        // the first and third items, then header B(1).
        Map<String, List<MemoItem>> groups = new LinkedHashMap<>();
        for (MemoItem item : items) {
            String key = label.apply(item);
            List<MemoItem> group = groups.get(key);
            if (group == null) {
                group = new ArrayList<>();
                groups.put(key, group);
            }
            group.add(item);
        }
        List<MemoItem> grouped = new ArrayList<>();
        for (Map.Entry<String, List<MemoItem>> entry : groups.entrySet()) {
            // Header items carry only the header flag and text such as "a(3)"; every header is
            // followed by its items.
            MemoItem header = new MemoItem();
            header.setHeader(true);
            header.setHeadContent(entry.getKey() + "(" + entry.getValue().size() + ")");
            grouped.add(header);
            grouped.addAll(entry.getValue());
        }
        return grouped;
    }
}
