/*
 * Applies a server sync response, parsed as JSON, to the local SQLCipher database: category rows
 * in the categoery table, one word table per category, review-plan progress, familiarity levels
 * and word detail text. parseSyncData is the main entry; it runs syncScbEntries on the "scb"
 * section and, only if that succeeds, syncFamiliar on the "memo" section, then records the sync
 * time. syncScbEntries sends each category id in 1..2999999 other than 1000 to syncReviewProgress
 * and every other id to syncCategory, which creates, updates or drops a category and its table and
 * then merges words through syncTableEntries. syncCategories and updateMemoDetails are separate
 * static entry points for a "scb" payload and a word-detail payload. syncScbEntries, syncFamiliar,
 * syncCategories and updateMemoDetails each lock the "scbdb_lock" literal and make their writes in
 * one transaction per call. The instance field syncId carries an id from SettingsStore through the
 * scb pass and back.
 */
package welderex.hub;

import cn.telleto.android.digitize.dictionary.BaseWord;
import cn.telleto.android.digitize.dictionary.LocalDictSearch;
import cn.telleto.android.digitize.dictionary.Word;

import java.text.SimpleDateFormat;
import java.util.Date;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SyncDataParser {
    /**
     * Tag given to Logger.log whenever one of the sync methods catches an exception and returns
     * false.
     */
    public static final String TAG = "SyncDataParser";

    /**
     * Loaded from SettingsStore.getNextId() at the start of syncScbEntries, replaced in
     * syncCategory when it equals a negative category id being remapped to its scb_id, and written
     * back with setSyncId once the scb transaction is marked successful.
     */
    public int syncId;

    /**
     * Set to true when the "scb" object has a "verify" key, even if its status later fails the
     * check; the shown code never sets it back to false.
     */
    public boolean verified = false;

    /**
     * Formats the current moment in the default time zone as year-month-day hour:minute:second on
     * a 24-hour clock; a new formatter is built on each call, so no instance is shared between
     * callers.
     */
    public static String currentTimestamp() {
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(date);
    }

    /**
     * Syncs a review-plan category: it may delete the category row, rename its id, insert a new
     * row pointing at the shared plan_review_progress table, and then upserts one progress row per
     * (auth, uwid, day) from the word entries; it returns without writing when the object is null,
     * has no keys, or the trimmed id is not an integer.
     */
    private static void syncReviewProgress(String auth, JSONObject dictItem,
                                           SQLiteDatabase db, String categoryId, Cursor cursor) throws Exception {
        if (null == dictItem || !StringUtil.isInteger(categoryId.trim())) {
            return;
        }
        JSONArray jsonArray = dictItem.names();
        if (null == jsonArray || 0 == jsonArray.length()) {
            return;
        }
        // Stays -1 when no categoery row matches this id and auth; the later delete and update
        // statements use whatever value this holds.
        int json_num = -1;
        cursor = db.rawQuery("select num from categoery where categoryId = ? and auth =?",
                new String[]{categoryId.trim(), auth});
        if (DatabaseTool.hasRows(cursor)) {
            cursor.moveToFirst();
            json_num = cursor.getInt(0);
        }
        DatabaseTool.closeCursor(cursor);
        String deleted_at = JsonUtils.getString(dictItem, "deleted_at");
        // A non-empty deleted_at removes this category's row and every row of
        // plan_review_progress, for all auth values, and the method does not return here, so the
        // upgraded_to, created_at and word entries in the same object are still applied
        // afterwards.
        if (!StringUtil.isEmpty(deleted_at)) {
            db.execSQL("delete from categoery where num = ?", new Object[]{json_num});
            db.execSQL("delete from  plan_review_progress");
        }

        // 更新categoryId
        String upgraded_to = JsonUtils.getString(dictItem, "upgraded_to");
        // The row found above gets the new id, and SettingsStore is told which category it became.
        if (StringUtil.isInteger(upgraded_to)) {
            db.execSQL("update categoery set categoryId = ? where num=?",
                    new Object[]{upgraded_to, json_num});
            SettingsStore.getInstance().setUpgradedCategory(upgraded_to);
        }

        // Whenever created_at is non-empty a new row is inserted, whether or not a row for this id
        // was found above; with a current max(num) of 7 the new row gets num 8, counts and stat of
        // 0, and tableName plan_review_progress.
        if (!StringUtil.isEmpty(JsonUtils.getString(dictItem, "created_at"))) {
            String json_version = JsonUtils.getString(dictItem, "ver");
            String json_name = JsonUtils.getString(dictItem, "name");
            String json_time = JsonUtils.getString(dictItem,
                    "nupdated_at");
            cursor = db.rawQuery("select max(num) from categoery", null);
            if (DatabaseTool.hasRows(cursor)) {
                cursor.moveToNext();
                json_num = cursor.getInt(0);
            }
            DatabaseTool.closeCursor(cursor);

            db.execSQL(
                    "insert into categoery(num,categoryId,name,auth,version,time,count,addCount,stat,tableName) VALUES(?,?,?,?,?,?,?,?,?,?);",
                    new Object[]{json_num + 1, categoryId, json_name, auth,
                            json_version, json_time, 0, 0,
                            0, "plan_review_progress"});
        }
        DatabaseTool.closeCursor(cursor);

        // Keys that are not integers, such as "ver", "name" or "deleted_at", fail the isInteger
        // check, so the same object can carry category fields and word entries keyed by uwid side
        // by side.
        int length = jsonArray.length();
        for (int i = 0; i < length; i++) {
            String uwid = jsonArray.getString(i);
            if (StringUtil.isInteger(uwid)) {
                String rev_item = JsonUtils.getString(dictItem, uwid);
                // An entry value reads as "time|n1,n2,...": the text before the first '|' becomes
                // update_time for every number in the list, and values without '|' are skipped.
                if (!StringUtil.isEmpty(rev_item) && rev_item.contains("|")) {
                    String rev_time = rev_item.substring(0, rev_item.indexOf("|"));
                    String[] rev_set = rev_item.substring(rev_item.indexOf("|") + 1).split(",");
                    if (null == rev_set || rev_set.length <= 0) {
                        continue;
                    }
                    for (String rev_num : rev_set) {
                        if (StringUtil.isInteger(rev_num)) {
                            int num_x = Integer.parseInt(rev_num);
                            // Each number packs a status in its low three bits and a day in the
                            // rest; for 43 (binary 101011) the status is "3" (43 & 7) and the day
                            // is 5 (43 >> 3).
                            String status = String.valueOf(num_x & 7);
                            int day = num_x >> 3;

                            cursor = db.rawQuery("select * from plan_review_progress where auth=? and uwid = ? and day = ?", new String[]{auth, uwid, String.valueOf(day)});
                            // The local dictionary lookup decides the outcome below: uwids it
                            // cannot find are removed or never added.
                            Word word = LocalDictSearch.getInstance().searchByUwid(uwid);
                            if (DatabaseTool.hasRows(cursor)) {
                                if (word == null) {
                                    // This delete matches on uwid only, so it removes the word's
                                    // progress rows for every auth and every day, not just the one
                                    // queried.
                                    db.execSQL("delete from plan_review_progress where uwid=?", new Object[]{uwid});
                                } else {
                                    db.execSQL("update plan_review_progress set status=?,is_sync=?,update_time=? where auth=? and uwid = ? and day = ?",
                                            new Object[]{status, "1", rev_time, auth, uwid, day});
                                }
                            } else {
                                if (word != null) {
                                    // A missing row is inserted only when the dictionary knows the
                                    // word; is_sync is stored as "1" both here and in the update
                                    // above.
                                    db.execSQL("insert into plan_review_progress(auth,uwid,day,status,is_sync,update_time) VALUES(?,?,?,?,?,?)",
                                            new Object[]{auth, uwid, day, status, "1", rev_time});
                                }
                            }
                            // The cursor is reassigned for every number in the list, so it is
                            // closed at the end of each pass.
                            DatabaseTool.closeCursor(cursor);
                        }
                    }
                }
            }
        }
    }

    /**
     * Syncs one non-review category using the three states of deleted_at: "0" keeps and refreshes
     * the existing row, another non-empty value deletes the row and drops its table, and an empty
     * value updates or creates the row and its word table; word entries are then merged by
     * syncTableEntries.
     */
    private void syncCategory(String auth, JSONObject dictItem,
                              SQLiteDatabase db, String categoryId,
                              Cursor cursor) throws Exception {
        if (null == dictItem || !StringUtil.isInteger(categoryId.trim())) {
            return;
        }
        // json_num stays -1 and json_table null when this id has no row for this auth.
        int json_num = -1;
        String json_table = null;
        cursor = db.rawQuery(
                "select num,tableName from categoery where categoryId = ? and auth =?",
                new String[]{categoryId.trim(), auth});
        if (DatabaseTool.hasRows(cursor)) {
            cursor.moveToFirst();
            json_num = cursor.getInt(0);
            json_table = cursor.getString(1);
        }
        DatabaseTool.closeCursor(cursor);
        String json_deleted_at = JsonUtils.getString(dictItem, "deleted_at");
        if (json_deleted_at.length() > 0) {
            if ("0".equals(json_deleted_at)) {
                // 正常的，让分类处于已同步的状态
                String json_version = JsonUtils.getString(dictItem, "ver");
                String json_name = JsonUtils.getString(dictItem, "name");
                // Fields are written only for a row that exists and only when the server sent a
                // non-empty value; stat is set to 0 in either case.
                if (json_num > 0) {
                    if (json_version.length() > 0) {
                        db.execSQL("update categoery set version=? where num=?",
                                new Object[]{json_version, json_num});
                    }
                    if (json_name.length() > 0) {
                        db.execSQL("update categoery set name=? where num=?",
                                new Object[]{json_name, json_num});
                    }
                    db.execSQL("update categoery set stat=? where num=?",
                            new Object[]{0, json_num});
                }
                // When no local row was found json_table is null and syncTableEntries returns at
                // once, so nothing is created for an unknown id in this branch.
                syncTableEntries(json_table, dictItem, db, json_num, cursor);
            } else {
                db.execSQL("delete from categoery where num = ?",
                        new Object[]{json_num});
                // The stored table name is concatenated straight into the DROP statement.
                if (json_table != null && json_table.length() > 0) {
                    db.execSQL("drop table " + json_table + ";");
                }
            }
        } else { // 分类未被删除
            String json_version = JsonUtils.getString(dictItem, "ver");
            String json_time = JsonUtils.getString(dictItem, "nupdated_at");
            String json_name = JsonUtils.getString(dictItem, "name");
            // Integer.parseInt here cannot fail on the integer check made at the top, but it runs
            // only in this branch.
            int json_categoryId = Integer.parseInt(categoryId.trim());
            if (json_table != null && json_table.trim().length() > 0
                    && json_num > 0) {
                // A negative local id is replaced by the server's scb_id: with a row holding -5
                // and scb_id "42", the update below stores 42, and if syncId was -5 it also
                // becomes 42; a scb_id that is not an integer throws and rolls back the whole scb
                // pass.
                if (json_categoryId < 0) {
                    if (syncId == json_categoryId) {
                        syncId = Integer.parseInt(JsonUtils.getString(dictItem,
                                "scb_id"));
                    }
                    json_categoryId = Integer.parseInt(JsonUtils.getString(
                            dictItem, "scb_id"));

                }
                // With nupdated_at present both name and version must be non-empty; without it
                // only version is needed; when neither condition holds the row, including its
                // categoryId, is left unchanged.
                if (json_time.length() > 0) {
                    if (json_name.trim().length() > 0 && json_version.length() > 0) {
                        db.execSQL(
                                "update categoery set categoryId=?,name=?,version=?,time=?,stat=? where num=?",
                                new Object[]{json_categoryId, json_name,
                                        json_version, json_time, 0, json_num});
                    }
                } else {
                    if (json_version.length() > 0) {
                        db.execSQL(
                                "update categoery set categoryId=?,version=?,stat=? where num=?",
                                new Object[]{json_categoryId, json_version, 0,
                                        json_num});
                    }
                }
            } else {
                // A new category is created only when the server sent a non-blank name; with a
                // max(num) of 7 it gets num 8 and a table named "scb" plus the current
                // milliseconds plus "_8".
                if (json_name.trim().length() > 0) {
                    cursor = db.rawQuery("select max(num) from categoery", null);
                    if (null != cursor && cursor.getCount() > 0) {
                        cursor.moveToNext();
                        json_num = cursor.getInt(0);
                    }
                    if (null != cursor) {
                        cursor.close();
                        cursor = null;
                    }
                    json_num++;
                    json_table = "scb" + System.currentTimeMillis() + "_" + json_num;

                    db.execSQL(
                            "insert into categoery(num,categoryId,name,auth,version,time,count,addCount,stat,tableName) VALUES(?,?,?,?,?,?,?,?,?,?);",
                            new Object[]{json_num, json_categoryId, json_name,
                                    auth, json_version, json_time, 0, 0, 0,
                                    json_table});
                    // The column order uwid, time, stat, crt_time is relied on by
                    // syncTableEntries, which reads column 0 as uwid and column 2 as stat.
                    db.execSQL("CREATE TABLE IF NOT EXISTS "
                            + json_table
                            + "(uwid VARCHAR(32) PRIMARY KEY,time VARCHAR(10),stat INT(1),crt_time VARCHAR(10));");
                }
            }
            // Runs for both existing and newly created tables; it returns immediately when
            // json_table is still null or empty.
            syncTableEntries(json_table, dictItem, db, json_num, cursor);
        }
    }

    /**
     * Applies the "memo" section: optionally stores its version in syncTime, then upserts one
     * familiar row per uwid with a time and level, and finally resets stat to 0 on every familiar
     * row of this auth.
     */
    private static boolean syncFamiliar(String auth, JSONObject root) {
        // String literals are interned in Java, so this block and the other three that lock
        // "scbdb_lock" all share one monitor and never run at the same time.
        synchronized ("scbdb_lock") {
            Cursor cursor = null;
            SQLiteDatabase db = null;
            try {
                if (!root.has("memo")) {
                    return false;
                }
                JSONObject dictData = root.getJSONObject("memo");
                if (null == dictData) {
                    return false;
                }
                if (!dictData.has("status")) {
                    return false;
                }
                String status = JsonUtils.getString(dictData, "status");
                if (!"OK".equals(status)) {
                    return false;
                }
                // A missing result counts as success with nothing to apply, while a result with no
                // keys or no database falls through to the final return false.
                if (!dictData.has("result")) {
                    return true;
                }
                JSONObject dictItem = dictData.getJSONObject("result");
                if (null != dictItem) {
                    JSONArray jsonArray = dictItem.names();
                    if (JsonUtils.hasItems(jsonArray)) {
                        db = MemoDao.getDatabase();
                        if (null != db) {
                            // From here on, an exception returns false without
                            // setTransactionSuccessful, so endTransaction in finally rolls back
                            // every write of this call.
                            db.beginTransaction();
                            String json_version = JsonUtils
                                    .getString(dictItem, "ver");
                            // The version is stored only when it parses as an integer; a new
                            // syncTime row also gets the current timestamp, while an existing one
                            // keeps its time.
                            if (json_version.length() > 0) {
                                if (StringUtil.isInteger(json_version)) {
                                    cursor = db.rawQuery("select * from syncTime where auth=?",
                                            new String[]{auth});
                                    if (null != cursor && cursor.getCount() > 0) {
                                        db.execSQL(
                                                "update syncTime set version=? where auth = ? ",
                                                new Object[]{json_version,
                                                        auth});
                                    } else {
                                        db.execSQL(
                                                "insert into syncTime(auth,time,version) values(?,?,?);",
                                                new Object[]{auth,
                                                        currentTimestamp(),
                                                        json_version});
                                    }
                                    if (cursor != null) {
                                        cursor.close();
                                        cursor = null;
                                    }
                                }
                            }

                            cursor = db.rawQuery("select max(num) from familiar", null);
                            // The default of 1 applies only when the query yields no row at all;
                            // otherwise numbering continues from the table's current maximum.
                            int json_num = 1;
                            if (DatabaseTool.hasRows(cursor)) {
                                cursor.moveToNext();
                                json_num = cursor.getInt(0);
                            }
                            DatabaseTool.closeCursor(cursor);

                            int length = jsonArray.length();
                            // New rows take numbers above that maximum: with a max of 10 and two
                            // unseen uwids they get 11 and 12, while updates to existing rows use
                            // no number.
                            int for_num = json_num;
                            for (int i = 0; i < length; i++) {
                                String uwid = jsonArray.getString(i);
                                if (StringUtil.isInteger(uwid)) {
                                    String familiar_item = JsonUtils.getString(dictItem, uwid);
                                    int pos = familiar_item.indexOf('|');
                                    // The value reads as "time|level"; a '|' at index 0 is
                                    // rejected, so the time part is never empty, and the level is
                                    // everything after the first '|'.
                                    if (familiar_item.length() > 0 && pos > 0) {
                                        cursor = db.rawQuery("select auth from familiar where auth = ? and uwid =?",
                                                new String[]{auth, uwid});
                                        if (DatabaseTool.hasRows(cursor)) {
                                            db.execSQL(
                                                    "update familiar set time=?,stat=?,level=? where auth = ? and uwid =?",
                                                    new Object[]{familiar_item.substring(0, pos), 0,
                                                            familiar_item.substring(pos + 1), auth, uwid});

                                        } else {
                                            for_num++;
                                            db.execSQL(
                                                    "insert into familiar(num,auth,uwid,time,level,stat) values(?,?,?,?,?,?);",
                                                    new Object[]{for_num, auth,
                                                            uwid, familiar_item.substring(0, pos),
                                                            familiar_item.substring(pos + 1), 0});
                                        }
                                        DatabaseTool.closeCursor(cursor);
                                    }
                                }
                            }

                            // After the merge any row of this auth whose stat is not 0 is set back
                            // to 0, including rows this payload did not mention.
                            cursor = db.rawQuery("select num from familiar where auth=? and stat != ?", new String[]{auth, "0"});
                            if (DatabaseTool.hasRows(cursor)) {
                                cursor.moveToFirst();
                                while (!cursor.isAfterLast()) {
                                    int num = cursor.getInt(0);
                                    db.execSQL(
                                            "update familiar set stat=? where num = ?",
                                            new Object[]{0, num});
                                    cursor.moveToNext();
                                }
                            }
                            DatabaseTool.closeCursor(cursor);
                            // Marks the transaction for commit; the actual commit happens in
                            // endTransaction in the finally block after the return value is fixed.
                            db.setTransactionSuccessful();
                            return true;
                        }
                    }
                }
            } catch (Exception ex) {
                Logger.log(TAG, ex);
                return false;
            } finally {
                DatabaseTool.closeCursor(cursor);
                if (db != null && db.inTransaction()) {
                    db.endTransaction();
                }
            }
            return false;
        }
    }

    /**
     * Applies the "scb" section, routing each category id to the review-plan or regular category
     * sync inside one transaction, and stores syncId only when every category succeeds.
     */
    private boolean syncScbEntries(String auth, JSONObject root) {
        // Ids strictly between 0 and plan, except reservedId, are review-plan categories; 1000,
        // 3000000, 0 and any negative id go to syncCategory.
        int plan = Integer.parseInt("3000000");

        int reservedId = Integer.parseInt("1000");
        // syncId is read before taking the lock, so syncCategory can compare it with negative ids
        // during this pass.
        syncId = SettingsStore.getInstance().getNextId();
        synchronized ("scbdb_lock") {
            SQLiteDatabase db = null;
            try {
                if (!root.has("scb")) {
                    return false;
                }
                JSONObject dictData = root.getJSONObject("scb");
                if (null == dictData) {
                    return false;
                }
                if (dictData.has("verify")) {
                    verified = true;
                }
                if (!dictData.has("status")) {
                    return false;
                }
                String status = JsonUtils.getString(dictData, "status");
                if (!"OK".equals(status)) {
                    return false;
                }
                if (!dictData.has("result")) {
                    return true;
                }
                JSONObject dictItem = dictData.getJSONObject("result");
                if (null != dictItem) {
                    JSONArray jsonArray = dictItem.names();
                    if (JsonUtils.hasItems(jsonArray)) {
                        db = MemoDao.getDatabase();
                        if (null != db) {
                            db.beginTransaction();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                String categoryId = jsonArray.getString(i);
                                JSONObject subdata = dictItem
                                        .getJSONObject(categoryId);
                                // Integer.parseInt throws on a key that is not an integer, which
                                // ends this call with false and rolls back every category already
                                // applied in it.
                                int category = Integer.parseInt(categoryId);
                                // 0 到 3000000 之间且不是 1000 的分类按复习计划同步
                                if (category < plan && category > 0
                                        && category != reservedId) {
                                    syncReviewProgress(auth, subdata, db, categoryId,
                                            null);
                                } else {
                                    syncCategory(auth, subdata, db, categoryId,
                                            null);
                                }
                            }
                            db.setTransactionSuccessful();
                            // The stored id is written after the transaction is marked successful
                            // but before endTransaction runs in finally.
                            SettingsStore.getInstance().setSyncId(syncId);
                            return true;
                        }
                    }
                }
            } catch (Exception ex) {
                Logger.log(TAG, ex);
                return false;
            } finally {
                DatabaseTool.closeCursor(null);
                if (db != null && db.inTransaction()) {
                    db.endTransaction();
                }
            }
            return false;
        }
    }

    /**
     * Parses a raw "scb" payload and, per category, syncs review-plan progress, marks a deleted
     * category and its words with stat 1, or marks the listed words and refreshes the word count;
     * returns true only when the transaction is marked successful.
     */
    public static boolean syncCategories(String auth, String dictStr) {
        if (null == dictStr || 0 == dictStr.length()) {
            return false;
        }
        synchronized ("scbdb_lock") {
            Cursor cursor = null;
            SQLiteDatabase db = null;
            try {
                JSONTokener jsonTokener = new JSONTokener(dictStr);
                // A top-level value that is not a JSON object makes this cast throw, which is
                // logged and returns false.
                JSONObject root = (JSONObject) jsonTokener.nextValue();
                if (!root.has("scb")) {
                    return false;
                }
                JSONObject dictData = root.getJSONObject("scb");
                if (null == dictData) {
                    return false;
                }
                if (!dictData.has("status")) {
                    return false;
                }
                String status = JsonUtils.getString(dictData, "status");
                if (!"OK".equals(status)) {
                    return false;
                }
                if (!dictData.has("result")) {
                    return true;
                }
                JSONObject dictItem = dictData.getJSONObject("result");
                if (null != dictItem) {
                    JSONArray jsonArray = dictItem.names();
                    if (JsonUtils.hasItems(jsonArray)) {
                        db = MemoDao.getDatabase();
                        if (null != db) {
                            db.beginTransaction();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                String categoryId = jsonArray.getString(i);
                                JSONObject subdata = dictItem
                                        .getJSONObject(categoryId);
                                if (null != subdata) {
                                    // Unlike syncScbEntries, a non-integer key is skipped here
                                    // instead of aborting the whole call.
                                    if (!StringUtil.isInteger(categoryId.trim())) {
                                        continue;
                                    }

                                    int json_num = -1;
                                    String tableName = null;
                                    cursor = db.rawQuery(
                                            "select num,tableName,time from categoery where categoryId = ? and auth =?",
                                            new String[]{categoryId.trim(),
                                                    auth});
                                    if (DatabaseTool.hasRows(cursor)) {
                                        cursor.moveToFirst();
                                        json_num = cursor.getInt(0);
                                        tableName = cursor.getString(1);
                                    }
                                    DatabaseTool.closeCursor(cursor);
                                    int category = Integer.valueOf(categoryId.trim());
                                    int plan = Integer.parseInt("3000000");

                                    int reservedId = Integer.parseInt("1000");
                                    // 0 到 3000000 之间且不是 1000 的分类按复习计划同步
                                    if (category < plan && category > 0 && category != reservedId) {
                                        syncReviewProgress(auth, subdata, db, categoryId, cursor);
                                    } else {
                                        String deletedAt = JsonUtils.getString(subdata, "deleted_at").trim();
                                        // Here a deleted category is kept but moved to a fresh id
                                        // from nextCategoryId, with stat 1, server time and
                                        // version 0, the counter is set to that id minus one, and
                                        // every word in its table gets stat 1 and the server time.
                                        if (deletedAt.length() > 0 && !"0".equals(deletedAt)) {  // 删除数据
                                            int last_categoryId = SettingsStore.getInstance().nextCategoryId();
                                            db.execSQL("update categoery set categoryId=?,stat=?,time=?,version=? where num=?",
                                                    new Object[]{last_categoryId, 1, StringUtil.getServerTime(), 0, json_num});
                                            SettingsStore.getInstance().setCategoryCounter(last_categoryId - 1);
                                            if (tableName != null && tableName.length() > 0) {
                                                db.execSQL("update " + tableName + " set time=?,stat=?;", new Object[]{StringUtil.getServerTime(), 1});
                                            }
                                        } else {
                                            // Any other deleted_at, including empty and "0", marks
                                            // the listed words and recounts the table.
                                            updateCategoryCount(tableName, subdata,
                                                    db, json_num, cursor);
                                        }
                                    }
                                }
                            }
                            db.setTransactionSuccessful();
                            return true;
                        }
                    }
                }
            } catch (Exception ex) {
                Logger.log(TAG, ex);
                return false;
            } finally {
                DatabaseTool.closeCursor(cursor);
                if (db != null && db.inTransaction()) {
                    db.endTransaction();
                }
            }
            return false;
        }
    }

    /**
     * 更新这个分类下面的单词状态和单词数
     */
    private static void updateCategoryCount(String tableName,
                                            JSONObject json, SQLiteDatabase db, int categoryNum, Cursor cursor)
            throws Exception {
        // Marks each listed word in the category's table with stat 1 and the server time, then
        // writes the table's row count into categoery.count; returns without writing when the
        // table name is null or empty or the object has no keys.
        if (tableName == null || tableName.length() <= 0) {
            return;
        }
        JSONArray jsonArray = json.names();
        if (null == jsonArray || 0 == jsonArray.length()) {
            return;
        }
        int json_categoryCount;
        String uwid;
        int load_pos;
        int length = jsonArray.length();
        for (int i = 0; i < length; i++) {
            uwid = jsonArray.getString(i);
            if (!StringUtil.isInteger(uwid)) {
                continue;
            }
            String entryStr = JsonUtils.getString(json, uwid);
            load_pos = entryStr.indexOf('|');
            // Only values with a '|' after at least one character mark a row; a uwid absent from
            // the table matches nothing, since nothing is inserted here.
            if (load_pos > 0) {
                db.execSQL("update " + tableName
                        + " set time=?,stat=? where uwid = ?;", new Object[]{
                        StringUtil.getServerTime(), 1, uwid});
            }
        }
        cursor = db.rawQuery("select count(uwid) from " + tableName, null);
        if (DatabaseTool.hasRows(cursor)) {
            cursor.moveToFirst();
            json_categoryCount = cursor.getInt(0);
            // count(uwid) is never negative, so the count is written whenever the query returns a
            // row.
            if (json_categoryCount >= 0) {
                db.execSQL("update categoery set count=? where num=?",
                        new Object[]{json_categoryCount, categoryNum});
            }
        }
        DatabaseTool.closeCursor(cursor);
    }

    /**
     * 从JSON对象中读取单词
     */
    private static void syncTableEntries(String tableName,
                                         JSONObject json, SQLiteDatabase db, int categoryNum, Cursor cursor)
            throws Exception {
        // Merges word entries into a category's word table, fills or clears memo_detail for new
        // words, settles pending stat values, then writes the row count and zeroes addCount;
        // returns without writing when the table name is null or empty or the object has no keys.
        if (tableName == null || tableName.length() <= 0) {
            return;
        }
        int json_categoryCount;
        JSONArray jsonArray = json.names();
        if (null == jsonArray || 0 >= jsonArray.length()) {
            return;
        }
        int length = jsonArray.length();
        for (int i = 0; i < length; i++) {
            String uwid = jsonArray.getString(i);
            if (!StringUtil.isInteger(uwid)) {
                continue;
            }
            String json_uwidStr = JsonUtils.getString(json, uwid);
            // Every "|0" is removed to get the stored time, so "12345|0" becomes "12345" and a
            // bare "12345" stays as it is.
            String uwidStr = json_uwidStr.replace("|0", "");
            // A value ending in "|1" deletes the word; values ending in any other suffix, such as
            // "|2", match neither branch and are ignored.
            if (json_uwidStr.endsWith("|1")) {
                db.execSQL("delete from " + tableName + " where uwid = ?",
                        new Object[]{uwid});
            } else if (json_uwidStr.endsWith("|0") || !(json_uwidStr.contains("|"))) {
                cursor = db.rawQuery("select uwid from " + tableName
                        + " where uwid=?", new String[]{uwid});
                // An existing row gets both time and crt_time overwritten and stat reset to 0.
                if (DatabaseTool.hasRows(cursor)) {
                    db.execSQL(
                            "update " + tableName
                                    + " set time=?,crt_time=?,stat=? where uwid=?",
                            new Object[]{uwidStr, uwidStr, 0, uwid});
                } else {
                    // The cursor is closed before being reassigned to the memo_detail query.
                    DatabaseTool.closeCursor(cursor);
                    db.execSQL("insert into " + tableName
                            + "(uwid,time,stat,crt_time) VALUES(?,?,?,?);",
                            new Object[]{uwid, uwidStr, 0, uwidStr});
                    cursor = db.rawQuery(
                            "select * from memo_detail where uwid = ?",
                            new String[]{uwid});
                    BaseWord word = LocalDictSearch.getInstance().searchByUwid(uwid);
                    // For a newly inserted word: no detail row and a dictionary hit inserts its
                    // key and data, no detail row and no hit removes the row just inserted, and an
                    // existing detail row with no hit removes both the detail and the word row.
                    if (!DatabaseTool.hasRows(cursor)) {
                        if (word != null) {
                            String key = word.getKey();
                            String data = word.getInsideJsonData();
                            db.execSQL(
                                    "insert into memo_detail(uwid,key,data) VALUES(?,?,?);",
                                    new Object[]{uwid, key, data});
                        } else {
                            db.execSQL("delete from " + tableName
                                    + " where uwid = ?", new Object[]{uwid});
                        }
                    } else if (word == null) {
                        db.execSQL("delete from memo_detail where uwid = ?",
                                new String[]{uwid});
                        db.execSQL("delete from " + tableName
                                + " where uwid = ?", new Object[]{uwid});
                    }
                    DatabaseTool.closeCursor(cursor);
                }
                DatabaseTool.closeCursor(cursor);
            }
        }
        DatabaseTool.closeCursor(cursor);
        // Settles leftover states: stat 1 is reset to 0, stat 2 deletes the word, and any other
        // non-zero stat is left as is.
        cursor = db.rawQuery("select * from " + tableName + " where stat != ?",
                new String[]{"0"});
        if (DatabaseTool.hasRows(cursor)) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                // Columns are read by index, relying on the uwid, time, stat, crt_time layout
                // created in syncCategory.
                String uwid = cursor.getString(0);
                int stat = cursor.getInt(2);
                if (stat == 1) {
                    db.execSQL("update " + tableName
                            + " set stat=? where uwid = ?", new Object[]{0,
                            uwid});
                } else if (stat == 2) {
                    db.execSQL("delete from " + tableName
                            + " where uwid = ?", new Object[]{uwid});
                }
                cursor.moveToNext();
            }
        }
        DatabaseTool.closeCursor(cursor);
        // The count is taken after the deletions above, so it reflects the table as it stands
        // after the merge.
        cursor = db.rawQuery("select count(uwid) from " + tableName, null);
        if (DatabaseTool.hasRows(cursor)) {
            cursor.moveToFirst();
            json_categoryCount = cursor.getInt(0);
            if (json_categoryCount >= 0) {
                db.execSQL("update categoery set count=? where num=?",
                        new Object[]{json_categoryCount, categoryNum});
            }
        }
        DatabaseTool.closeCursor(cursor);
        // addCount is reset to 0 after every merge, whatever the payload held.
        db.execSQL("update categoery set addCount=? where num=?", new Object[]{0, categoryNum});
    }

    /**
     * Updates key, pronunciation, sound and explanation of existing memo_detail rows from
     * tab-separated word records, reading status and result from the top-level object rather than
     * from a nested section.
     */
    public static boolean updateMemoDetails(String dictStr) {
        if (StringUtil.isEmpty(dictStr)) {
            return false;
        }
        synchronized ("scbdb_lock") {
            SQLiteDatabase db = null;
            try {
                JSONObject root = (JSONObject) new JSONTokener(dictStr).nextValue();
                if (!root.has("status")) {
                    return false;
                }
                String status = JsonUtils.getString(root, "status");
                if (!"OK".equals(status)) {
                    return false;
                }
                if (!root.has("result")) {
                    return true;
                }
                JSONObject dictItem = root.getJSONObject("result");
                if (null != dictItem) {
                    JSONArray jsonArray = dictItem.names();
                    if (JsonUtils.hasItems(jsonArray)) {
                        db = MemoDao.getDatabase();
                        if (null != db) {
                            db.beginTransaction();
                            String key = "";
                            String sound = "";
                            String pron = "";
                            String explain = "";
                            // Unlike the other loops, keys here are not checked for being
                            // integers; each key is used as the uwid as it stands.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                String uwid = jsonArray.getString(i);
                                String item = JsonUtils.getString(dictItem, uwid);
                                if (item.length() > 0) {
                                    int pos = item.indexOf('\t');
                                    if (pos != -1) {
                                        // 字段以制表符分隔：第0列单词，第3列音标，第4列发音，第7列起为释义
                                        int pronStart = item.indexOf('\t', item.indexOf('\t', pos + 1) + 1);
                                        int pronEnd = item.indexOf('\t', pronStart + 1);
                                        int soundEnd = item.indexOf('\t', pronEnd + 1);
                                        int explainStart = item.indexOf('\t', item.indexOf('\t', soundEnd + 1) + 1);
                                        key = item.substring(0, pos);
                                        // A field is taken only when at least one character lies
                                        // between its two tabs; otherwise it stays empty.
                                        pron = pronEnd - pronStart > 1
                                                ? item.substring(pronStart + 1, pronEnd) : "";
                                        if (soundEnd - pronEnd > 1) {
                                            sound = item.substring(pronEnd + 1, soundEnd);
                                        }
                                        if (explainStart > 0) {
                                            explain = item.substring(explainStart + 1);
                                        }
                                        // This is an update, so a uwid with no memo_detail row is
                                        // not added.
                                        if (null != key && key.length() > 0) {
                                            db.execSQL(
                                                    "update memo_detail set key=?,pron=?,sound=?,explain=? where uwid=?",
                                                    new Object[]{key, pron, sound,
                                                            explain, uwid});
                                        }
                                        // The four values live outside the loop, so they are
                                        // cleared here to keep sound and explain of one record
                                        // from carrying into the next when its branches are
                                        // skipped.
                                        key = "";
                                        pron = "";
                                        sound = "";
                                        explain = "";
                                    }
                                }
                            }
                            db.setTransactionSuccessful();
                            return true;
                        }
                    }
                }
            } catch (Exception ex) {
                Logger.log(TAG, ex);
                return false;
            } finally {
                DatabaseTool.closeCursor(null);
                if (db != null && db.inTransaction()) {
                    db.endTransaction();
                }
            }
            return false;
        }
    }

    /**
     * Rejects empty data or auth, applies the scb section and then the memo section, and saves the
     * sync time for auth only when both report success; any parse failure is logged and returns
     * false.
     */
    public boolean parseSyncData(String auth, String data) {
        if (null == data || 0 == data.length()) {
            return false;
        }
        if (null == auth || 0 == auth.length()) {
            return false;
        }
        try {
            JSONTokener jsonTokener = new JSONTokener(data);
            JSONObject root = (JSONObject) jsonTokener.nextValue();
            boolean success = false;
            // syncFamiliar runs only if syncScbEntries returned true; each has its own
            // transaction, so committed scb changes stay in place when the memo section then
            // fails.
            if (syncScbEntries(auth, root) && syncFamiliar(auth, root)) {
                success = true;
            }
            if (success) {
                DaoMemo.saveSyncTime(auth);
            }
            return success;
        } catch (Exception ex) {
            Logger.log(TAG, ex);
            return false;
        }
    }

}
