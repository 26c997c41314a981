package welderex.hub;

import cn.telleto.android.digitize.dictionary.BaseWord;
import cn.telleto.android.digitize.dictionary.LocalDictSearch;
import cn.telleto.android.digitize.memo.MemoCategory;
import cn.telleto.android.digitize.memo.MemoItem;
import cn.telleto.android.digitize.plan.PlanReviewWord;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * Data access for the encrypted memo database. Every public method that touches the database holds
 * the monitor of LOCK_NAME, so calls from different threads run one at a time against the single
 * shared connection.
 */
public class MemoDao {


    /**
     * Used as the monitor object for every database operation in this class; code elsewhere that
     * locks on the same value is serialized with these methods.
     */
    public static final  String LOCK_NAME =  "scbdb_lock";
    private  static String LOG_TAG = "DaoMemo";
    /**
     * 添加新的单词关联子分类.
     */
    public static boolean saveCategory(MemoCategory category){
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

                // Stat "3" marks a category that was removed. A removed category with the same
                // owner and name is revived instead of inserting a second row, and its word table
                // is kept as it was.
                cursor  =  db.rawQuery("select * from categoery where auth=? " +
                        "and name = ? and stat =?", new String[]{category.getAuth(), category.getCategoryName(), "3" });
                if (DatabaseTool.hasRows(cursor)) {
                    //设置状态为有效
                    cursor.moveToFirst();
                    // Reads the second column of "select *", so this depends on the column order
                    // of categoery; adding or reordering columns changes which value is used as
                    // the id.
                    int id = cursor.getInt(1);
                    db.execSQL("update categoery set stat=? where auth=? and categoryId=?", new Object[]{0, category.getAuth(), id});
                } else {

                    DatabaseTool.closeCursor(cursor);
                    //获取num的最大值
                    cursor = db.rawQuery("select max(num) from categoery", null);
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

                    // The table name is joined straight into the SQL and cannot be bound as a
                    // parameter, so it must already be a valid identifier. The CREATE runs inside
                    // the transaction, so a failure here also rolls back the category row inserted
                    // above.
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
            // Returns false only when an exception was caught. Returning from inside the
            // synchronized block releases the lock after the finally block has ended the
            // transaction.
            return  !hasErro;
        }
    }

    /**
     * Reports whether a category with this owner and name exists and has not been removed (stat
     * 3). Ids from 0 through 3000000 are left out of the match.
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
                if(DatabaseTool.hasRows(cursor)){
                    // 只要更新相应的状态，对应的单词内容会存储在memo_detail中
                    database.execSQL("update "+ tableName +" set stat=? where uwid = ?", new Object[]{"0", item.getWid()});

                }else{

                    DatabaseTool.closeCursor(cursor);
                    // time 字段写入更新时间
                    database.execSQL("INSERT INTO " + tableName + "(uwid,time,stat,crt_time) VALUES(?,?,?,?);",
                            new Object[]{item.getWid(), item.getUpdateTime(), item.getStat(), item.getAddTime()});
                    // 存储单词内容
                    cursor = database.rawQuery("select * from memo_detail where uwid = ?", new String[]{item.getWid()});
                    // memo_detail is shared by every word table and by history, so the word
                    // content is stored once per uwid and an existing entry is never overwritten.
                    if(!DatabaseTool.hasRows(cursor)){
                        database.execSQL("INSERT INTO memo_detail(uwid,key,data) VALUES(?,?,?);",
                                new Object[]{item.getWid(), item.getKey(), item.getData()});
                    }
                    DatabaseTool.closeCursor(cursor);
                }
                // Runs after either branch; it closes the cursor from the first branch. Closing an
                // already closed cursor again is expected to be harmless here.
                DatabaseTool.closeCursor(cursor);
                // 更新单词分类表的添加单词数量
                cursor = database.rawQuery("select addCount,count from categoery where auth=? and categoryId=?",new String[]{item.getAuth(),item.getCategoryID() + ""});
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
     * Adds a word to history or refreshes it. There is no null check, so a null item throws
     * outside the try block, before any transaction starts. An existing entry gets a new addtime
     * and status "0" instead of a second row.
     */
    public static boolean addHistory(MemoItem item){
        synchronized (LOCK_NAME){
            Cursor  cursor = null;
            try{
                SQLiteDatabase  database =  getDatabase();
                database.beginTransaction();

                cursor  =  database.rawQuery("select * from history where uwid=?",  new String[]{item.getWid()});
                // A null cursor skips both the update and the insert, but the memo_detail step
                // below still runs.
                if(cursor != null){
                    if(cursor.getCount() >0){
                        database.execSQL("UPDATE history SET addtime=?,status=? WHERE uwid=?;", new Object[]{System.currentTimeMillis(),"0",item.getWid()});
                    }else{
                        database.execSQL("INSERT INTO history(word,uwid,status,addtime) VALUES(?,?,?,?)", new Object[]{item.getKey(),item.getWid(),"0",System.currentTimeMillis()});
                    }
                }
                // 存储单词内容
                DatabaseTool.closeCursor(cursor);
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
     * Adds a single uwid to the given word table and counts it under category 1000, the category
     * that initPlanReview creates for the review plan. A null auth falls back to "0".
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
                    // Column 2 is stat, following the column order from the CREATE TABLE
                    // statements above (uwid, time, stat, crt_time).
                    String stat = cursor.getString(2);
                    // Only a row in the deleted state "2" is revived, and only its time is
                    // refreshed. A word that is already present is left alone, and the counters
                    // are not changed.
                    if("2".equals(stat)){
                        database.execSQL("update " + table + " set stat=?, time =? where uwid = ?", new Object[]{"0",  StringUtil.getServerTime(), word});
                        // 更新单词表记录,只有在删除后添加的情况下才会添加
                    }

                }else {
                    DatabaseTool.closeCursor(cursor);
                    // time 字段写入当前时间
                    database.execSQL("INSERT INTO " + table + "(uwid,time,stat,crt_time) VALUES(?,?,?,?);",
                            new Object[]{word, StringUtil.getServerTime(), 1, StringUtil.getServerTime()});
                    // The counters are raised only when a new row is inserted; reviving a word or
                    // finding one already present leaves them unchanged.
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

    public static boolean addHistoryByUwid(String  uwid){
        BaseWord  word  =  LocalDictSearch.getInstance().searchByUwid(uwid);
        if(word != null){
            return  addHistory(word.convertToMemoItem());
        }
        return  false;
    }

    /**
     * Batch form of addWordRecord, run as one transaction: a failure on any item rolls back every
     * item in the list and returns false.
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
                    // The cursor is opened fresh for each item and closed at the end of the loop
                    // body, so no more than one query cursor stays open across iterations.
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
     * Returns the distinct uwids from plan_review_progress for this owner whose familiar level
     * equals filterFamiliar. A word with no familiar row counts as level 1. An empty auth is
     * treated as "0".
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
                                // Runs one query per uwid, so the cost grows with the number of
                                // words in the review progress table.
                                cursor  = database.rawQuery("SELECT level FROM familiar where uwid = ? and auth=?;", new String[]{uwid, auth});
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
                    // On an error the list holds the matches collected before the failure, not an
                    // empty list.
                    return res;
                }
    }

    /**
     * Closes the shared connection under the same lock. Setting the field to null lets the next
     * getDatabase call open it again.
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
     * Returns null when getUwidsToReviewByTime returns null; otherwise a list that may be empty.
     * Uwids that the local dictionary cannot resolve are dropped.
     */
    public static List<PlanReviewWord>  getPlanReviewWords(String auth, long endTime){
        List<String>  uwids =  MemoDao.getUwidsToReviewByTime(auth, endTime);
        List<PlanReviewWord>  words =  null;
        if(uwids != null){
            words =  new ArrayList<>();
            for (String uwid : uwids) {
                BaseWord  baseWord =  LocalDictSearch.getInstance().searchByUwid(uwid);
                if(baseWord != null) {
                    words.add(new PlanReviewWord(uwid));
                }
            }
            // Clears the list that getUwidsToReviewByTime returned, so callers must not reuse that
            // list afterwards.
            uwids.clear();

        }
        return  words;
    }

    /**
     * Makes sure this owner has the two plan categories: 1000 with its own word table, and the
     * review progress category backed by the fixed table plan_review_progress. A removed category
     * (stat 3) is revived instead of duplicated. All of this runs in one transaction, and errors
     * are only logged.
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
                    if ("3".equals(cursor.getString(1))) {
                        int num  =  cursor.getInt(0);
                        // Matches on num instead of owner and categoryId; this relies on num being
                        // unique, which the max(num)+1 rule above gives for rows created through
                        // this class.
                        db.execSQL("update categoery set stat=? where num=?", new Object[]{0, num});
                        //恢复单词本中 stat 为 2 的单词
                        db.execSQL("update "+ cursor.getString(2)  +" set stat=? where stat=?", new Object[]{"0","2"});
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
                    // The table name comes from the current time in milliseconds, so two creations
                    // in the same millisecond would end in a CREATE TABLE failure and a rollback.
                    String tableName = "scb" + System.currentTimeMillis();
                    db.execSQL("INSERT INTO categoery(num,categoryId,name,auth,version,time,count,addCount,stat,tableName)"
                                    + " VALUES(?,?,?,?,?,?,?,?,?,?);",
                            new Object[]{num, id,"生词复习计划", auth, "0",   DateUtils.now(),0,0,1, tableName});

                    db.execSQL("CREATE TABLE "+ tableName +
                            "(uwid VARCHAR(32) PRIMARY KEY,time VARCHAR(10),stat INT(1),crt_time VARCHAR(10));");

                }

                //然后检查复习进度表，需要创建一个独立的分类
                DatabaseTool.closeCursor(cursor);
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
                    // No table is created for this category, so plan_review_progress has to exist
                    // already; getWordsByLevel reads from it.
                    String  tableName =  "plan_review_progress";
                    db.execSQL("INSERT INTO categoery(num,categoryId,name,auth,version,time,count,addCount,stat,tableName)"
                                    + " VALUES(?,?,?,?,?,?,?,?,?,?);",
                            new Object[]{num, id2,"生词复习进度",auth, "0",   DateUtils.now(),0,0,1, tableName});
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


    private static SQLiteDatabase  database;

    private static final String SEPARATOR = "&&&&&&";


    /**
     * True only when the uwid is in the table and not in the deleted state "2". Any error is
     * reported as false.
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
}
