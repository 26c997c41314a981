package welderex.hub;

import cn.telleto.android.digitize.dictionary.BaseWord;
import cn.telleto.android.digitize.dictionary.LocalDictSearch;
import cn.telleto.android.digitize.memo.CategoryFilter;
import cn.telleto.android.digitize.memo.MemoCategory;
import cn.telleto.android.digitize.memo.MemoItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class MemoDao {
    private static String LOG_TAG="DaoMemo";

    private static final String SEPARATOR = "&&&&&&";

    public static final String LOCK_NAME="scbdb_lock";

    /**
     * Returns null for an empty tableName or auth, when nothing qualifies, or on error. Otherwise
     * the list is sorted by sortBy and isDesc, and grouped when asked. tableName is placed
     * directly into the SQL text, so callers must pass a real table name. Rows with stat 2 are
     * excluded.
     */
    public static List<MemoItem> queryMemoItems(String tableName, String auth, int type, int sortBy, boolean isDesc, boolean isGrouping) {
        List<MemoItem> wordList=null;
        if (tableName == null || tableName.length() == 0 || auth == null || auth.length() == 0) {
            return wordList;
        }
        SQLiteDatabase db = null;
        Cursor cursor=null;
        // Synchronizes on the interned string literal, so any code anywhere that locks the same
        // literal shares this monitor.
        synchronized (LOCK_NAME){
            try {
                db = getDatabase();
                StringBuffer whereSql= new StringBuffer();
                // uwid -> "time-stat-crt_time"
                HashMap<String,String> memoMap=new HashMap<>();
                HashMap<String,Integer> familiarMap=new HashMap<>();
                // uwid -> key + SEPARATOR + data
                HashMap<String,String> detailMap=new HashMap<>();
                // uwids are collected into a quoted IN list, for example 'a' ,'b' ,. The trailing
                // comma is removed below. Quotes are not escaped, so uwids must not contain a
                // single quote.
                cursor = db.rawQuery("select uwid,time,stat,crt_time from " + tableName + " where stat!=?", new String[]{"2"});
                if (DatabaseTool.hasRows(cursor)) {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        String uwid=cursor.getString(0);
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
                if (whereSql.length()>0) {
                    // Familiarity is looked up per auth, while memo_detail below is shared across
                    // auths.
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
                            if (key == null || key.length() == 0) {
                                key=" ";
                            }
                            if (data == null || data.length() == 0) {
                                data=" ";
                            }
                            // Always true after the substitution above, so every detail row is
                            // stored. When a uwid has several detail rows, the last one read wins.
                            if (key.length()>0) {
                                detailMap.put(uwid,key+SEPARATOR+data);
                            }
                            cursor.moveToNext();
                        }
                    }
                }
                DatabaseTool.closeCursor(cursor);
                Object[] midArr = memoMap.keySet().toArray();
                for (Object mid:midArr) {
                    String wid=(String)mid;
                    // Relies on the packed "time-stat-crt_time" format: a value containing "-"
                    // (such as a negative number) would shift the fields and make the parse throw,
                    // and that exception drops the whole result to null.
                    String[] info=memoMap.get(wid).split("-");
                    long time1 =Long.parseLong(info[0]);
                    int stat =Integer.parseInt(info[1]);
                    long time2=Long.parseLong(info[2]);
                    // Familiarity defaults to 1 when the familiar table has no row for this uwid
                    // and auth.
                    int familiar=familiarMap.get(wid)==null?1:familiarMap.get(wid);
                    String key1="";
                    String data1="";
                    String detailData=detailMap.get(wid);
                    // Items with no memo_detail row are left out entirely, even though they are
                    // active in the memo table.
                    if (detailData==null) {
                        continue;
                    }
                    // Both parts are forced to at least one space when stored, so the split always
                    // yields two elements. A key or data that itself contains the separator would
                    // split into extra pieces, and only the first two are kept.
                    String[] detailInfo=detailData.split(SEPARATOR);
                    key1=detailInfo[0];
                    data1=detailInfo[1];
                    // blank key or data: fall back to the local dictionary
                    if (" ".equals(data1)||" ".equals(key1)) {
                        BaseWord bw= LocalDictSearch.getInstance().searchByUwid(wid);
                        if (bw!=null) {
                            key1=bw.getKey();
                            data1=bw.getInsideJsonData();
                        }
                    }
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
                        md.setCategoryID(type);
                        if (wordList==null) {
                            wordList=new ArrayList<>();
                        }

                        wordList.add(md);
                    }
                }
                if (wordList!=null) {
                    Collections.sort(wordList,new MemoItemComparator(sortBy,isDesc));
                }
                if (wordList!=null&&isGrouping) {
                    switch (sortBy){
                        case 1:
                            wordList=groupByAddTime(wordList);
                            break;
                        case 2:
                            if (FeedbackFacade.isEnabled()) {
                                wordList=sortAndGroup(wordList,isDesc);
                            } else {
                                // Only the first item's key, after sorting, decides which grouping
                                // applies to the whole list.
                                if(StringUtil.isGbkText(wordList.get(0).getKey())){
                                    wordList=sortAndGroup(wordList,isDesc);
                                }else{
                                    wordList=groupByKeyInitial(wordList);
                                }
                            }
                            break;
                        case 3:
                            wordList=groupByFamiliar(wordList);
                            break;
                        case 4:
                            break;
                        default:
                            // An unknown sortBy with grouping requested returns null instead of
                            // the sorted list.
                            wordList=null;
                            break;
                    }
                }
            } catch (Exception e) {
                ErrorLog.log(LOG_TAG,e);
                wordList=null;
            }finally {
                DatabaseTool.closeCursor(cursor);
            }
        }
        return wordList;
    }

    /**
     * Records one review per auth, uwid and day. Returns false only for an empty uwid or on a
     * database error. An empty auth is stored as "0".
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
        long timeLong=DateUtils.currentTime();
        int timeInt= DayUtil.dayOf(timeLong);
        SQLiteDatabase db=null;
        ErrorLog.info(LOG_TAG,"reviewWordWithTime:day = "+timeInt);
        synchronized (LOCK_NAME){
            try {
                db = getDatabase();
                // One row per day. The status cycle as written: the first review of the day
                // inserts status 1 if stat is 1, else status 2. Later reviews touch the row only
                // while its status is 2, and a stat of 1 then moves it to 3.
                cursor=db.rawQuery("select status from plan_review_progress where auth=? and uwid=? and day=?;",new String[]{auth,uwid,String.valueOf(timeInt)});
                if (DatabaseTool.hasRows(cursor)) {
                    cursor.moveToFirst();
                    boolean isUpdateFamiliar=("2".equals(cursor.getString(0))?true:false);
                    // Rows with status 1 or 3 are left as they are, so repeat reviews on the same
                    // day do not raise familiarity again.
                    if (isUpdateFamiliar) {
                        String status="2";
                        if (stat==1) {
                            status="3";
                            updateFamiliarLevel(db, auth, uwid,stat,timeLong,false);
                        }
                        // is_sync is reset to "0" so the changed row counts as unsynced again.
                        db.execSQL("UPDATE plan_review_progress SET update_time=?,is_sync=?,status=? where uwid=? and auth=? and day=?;",new Object[]{timeLong,"0",status,uwid,auth,timeInt});
                    }
                } else {
                    DatabaseTool.closeCursor(cursor);
                    String  status="2";
                    if (stat==1) {
                        status="1";
                    }
                    db.execSQL("INSERT INTO plan_review_progress(auth,uwid,day,status,is_sync,update_time) VALUES(?,?,?,?,?,?);",new Object[]{auth,uwid,timeInt,status,"0",timeLong});
                    // The familiarity level is updated on every first review of the day, whatever
                    // stat is. On later reviews it is updated only when stat is 1.
                    updateFamiliarLevel(db, auth, uwid,stat,timeLong,true);
                }
            } catch (Exception e) {
                ErrorLog.log(LOG_TAG,e);
                result=false;
            }finally {
                DatabaseTool.closeCursor(cursor);
            }
            return result;
        }
    }

    /**
     * Reads wid, update time and stat from the first three columns, so the table's column order
     * must be uid, time, stat. Returns null when the table is empty or on error.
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
                ErrorLog.log(LOG_TAG,e);
                result=null;
            }finally {
                DatabaseTool.closeCursor(cursor);
            }
        }
        return result;
    }

    /**
     * Unlike the other methods, this does not take LOCK_NAME, so it can run at the same time as
     * the writers. Rows with stat 0 are excluded.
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
            ErrorLog.log(LOG_TAG,e);
            result=null;
        }finally {
            DatabaseTool.closeCursor(cursor);
        }
        return result;
    }

    // open database
    private static SQLiteDatabase database;

    /**
     * Lazily opens scb.db and reopens it if it was closed. This is unsynchronized, so callers
     * outside LOCK_NAME can race on the first open.
     */
    public static SQLiteDatabase getDatabase(){
        if (database==null||!database.isOpen()) {
            database= DatabaseTool.openDatabaseInternal("scb.db");
        }
        return database;
    }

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
                // Type 1 filters are kept per auth and category. Any other type has one row per
                // type, with empty auth and categoryId.
                if (memoFilter.getType()==1) {
                    cursor=db.rawQuery("select * from category_filter_new where type=? and auth=? and categoryId=?", new String[]{String.valueOf(memoFilter.getType()), String.valueOf(memoFilter.getAuth()),String.valueOf(memoFilter.getCateId())});
                    if (DatabaseTool.hasRows(cursor)) {
                        // desc is stored inverted: 0 when isDesc is true, 1 when it is false.
                        db.execSQL("update category_filter_new set sort=?,desc=?,selectIndex=? where type=? and auth=? and categoryId=?", new Object[]{memoFilter.getSortBy(),(memoFilter.isDesc()?0:1), memoFilter.getIndex(), memoFilter.getType(),memoFilter.getAuth(),memoFilter.getCateId()});
                    } else {
                        db.execSQL("insert into category_filter_new(auth,categoryId,sort,desc,selectIndex,type) VALUES(?,?,?,?,?,?);",new Object[] {memoFilter.getAuth(),memoFilter.getCateId(),memoFilter.getSortBy(),(memoFilter.isDesc()?0:1),memoFilter.getIndex(), memoFilter.getType()});
                    }
                } else {
                    cursor=db.rawQuery("select * from category_filter_new where type=?",new String[] {String.valueOf(memoFilter.getType())});
                    if (DatabaseTool.hasRows(cursor)) {
                        db.execSQL("update category_filter_new set sort=?,desc=?,selectIndex=? where type=?",new Object[] {memoFilter.getSortBy(),(memoFilter.isDesc()?0:1), memoFilter.getIndex(), memoFilter.getType()});
                    } else {
                        db.execSQL("insert into category_filter_new(auth,categoryId,sort,desc,selectIndex,type) VALUES(?,?,?,?,?,?);",new Object[] {"","",memoFilter.getSortBy(),(memoFilter.isDesc()?0:1),memoFilter.getIndex(), memoFilter.getType()});
                    }
                }
            } catch (Exception e) {
                ErrorLog.log(LOG_TAG,e);
                result=false;
            } finally {
                DatabaseTool.closeCursor(cursor);
            }
        }
        return result;
    }

    public static List<MemoCategory> getCategories() {
        List<MemoCategory> result = null;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        synchronized (LOCK_NAME) {
            try {
                db = getDatabase();
                // Only auth "0" categories whose ids are above 3000000 or negative are read.
                // Fields are read by column position, so the table's column order must match the
                // indexes 0 to 9.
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
                ErrorLog.log(LOG_TAG, e);
                result = null;
            } finally {
                DatabaseTool.closeCursor(cursor);
            }
        }
        return result;
    }
}
