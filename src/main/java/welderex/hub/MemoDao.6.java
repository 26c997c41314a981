package welderex.hub;

import cn.telleto.android.digitize.dictionary.HistoryItem;
import cn.telleto.android.digitize.inside.InsideData;
import cn.telleto.android.digitize.memo.CategoryFilter;
import cn.telleto.android.digitize.memo.MemoCategory;
import cn.telleto.android.digitize.memo.MemoItem;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * Every public method synchronizes on this interned string constant, so all database access in the
 * class is serialized on one monitor. Any other code that locks the same literal shares that
 * monitor.
 */
public class MemoDao {
    public static final String LOCK_NAME = "scbdb_lock";
    private static final String SEPARATOR = "&&&&&&";
    private static String LOG_TAG = "DaoMemo";

    public static boolean saveFamiliar(String auth, String uwid, int level) {
        if (AppUtils.isEmpty(auth)) {
            return false;
        }
        if (AppUtils.isEmpty(uwid)) {
            return false;
        }
        // Familiarity levels run from 1 to 5. Level 1 is the lowest level and is treated as "no
        // record" below.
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
                if (CursorUtils.hasRows(cursor)) {
                    cursor.moveToFirst();
                    stat = cursor.getString(0);
                    // A row whose stat is "1" keeps that stat on update and is deleted outright
                    // when dropped back to level 1. Any other stat is rewritten to 2 and the row
                    // is kept, even at level 1.
                    if ("1".equals(stat)) {
                        if (level == 1) {
                            db.execSQL(
                                    "delete from familiar where uwid=? and auth=?;",
                                    new Object[] { uwid, auth });
                        } else {
                            db.execSQL(
                                    "UPDATE familiar SET time=?,level=? where uwid=? and auth=?;",
                                    new Object[] { AppUtils.getServerTime(),
                                            level, uwid, auth });
                        }
                    } else {
                        db.execSQL(
                                "UPDATE familiar SET time=?,level=?,stat=? where uwid=? and auth=?;",
                                new Object[] { AppUtils.getServerTime(), level,
                                        2, uwid, auth });
                    }
                    return true;
                }
                CursorUtils.closeCursor(cursor);
                // With no existing row, level 1 stores nothing and still reports success.
                if (level == 1) {
                    return true;
                }
                // The new num is one past the current table-wide maximum. For example, if max(num)
                // is 41, the inserted row gets 42. The read-then-insert pair relies on the lock
                // above to keep num values distinct.
                s = "select max(num) from familiar";
                cursor = db.rawQuery(s, null);
                if (CursorUtils.hasRows(cursor)) {
                    cursor.moveToNext();
                    lastNum = cursor.getInt(0);
                }

                lastNum++;

                db.execSQL(
                        "INSERT INTO familiar(num,auth,uwid,time,level,stat) VALUES(?,?,?,?,?,?);",
                        new Object[] { lastNum, auth, uwid,
                                AppUtils.getServerTime(), level, 1 });
                return true;
            } catch (Exception ex) {
                ErrorLog.log(LOG_TAG, ex);
            } finally {
                CursorUtils.closeCursor(cursor);
            }
        }
        return false;
    }

    public static CategoryFilter getCategoryFilter(int type, String auth,
            int categoeryId) {
        if (AppUtils.isEmpty(auth)) {
            return null;
        }
        CategoryFilter cg = null;
        synchronized (LOCK_NAME) {
            Cursor cursor = null;
            try {
                SQLiteDatabase db = getDatabase();
                String s = null;
                String[] paras = null;

                // Only type 1 is scoped to an account and category. Other types match on type
                // alone and take the first row found, whatever its auth. The returned filter still
                // carries the auth and categoeryId passed in.
                if (type == 1) {
                    s = "select * from category_filter_new where type=? and auth=? and categoryId=?";
                    paras = new String[] { String.valueOf(type), auth,
                            String.valueOf(categoeryId) };
                } else {
                    s = "select * from category_filter_new where type=?";
                    paras = new String[] { String.valueOf(type) };
                }
                cursor = db.rawQuery(s, paras);
                if (CursorUtils.hasRows(cursor)) {
                    cursor.moveToFirst();

                    cg = new CategoryFilter();

                    cg.setAuth(auth);
                    cg.setCateId(categoeryId);
                    cg.setType(type);
                    cg.setIndex(cursor.getInt(4));
                    cg.setSortBy(cursor.getInt(2));
                    // A stored value of 0 in column 3 means descending. Columns 2, 3 and 4 are
                    // read by position, so they follow the table's column order.
                    cg.setDesc(cursor.getInt(3) == 0);
                    // The mark fields start equal to the loaded sort settings, so they reflect
                    // what is stored.
                    cg.setMarkSortBy(cg.getSortBy());
                    cg.setMarkDesc(cg.isDesc());
                }

            } catch (Exception ex) {
                ErrorLog.log(LOG_TAG, ex);
            } finally {
                CursorUtils.closeCursor(cursor);
            }
        }
        return cg;
    }

    /**
     * This method takes no lock itself, so callers must already hold LOCK_NAME. It does not open a
     * transaction.
     */
    private static void updateFamiliarLevel(SQLiteDatabase db, String auth,
            String uwId, int level, long addTime, boolean forgot) {
        Cursor cursor = null;
        String s = "select level, stat from familiar where auth=? and uwid=?;";
        cursor = db.rawQuery(s, new String[] { auth, uwId });
        if (CursorUtils.hasRows(cursor)) {
            cursor.moveToFirst();
            int originLevel = cursor.getInt(0);
            String stat = cursor.getString(1);
            // An existing row changes only when the incoming level is 1 and the stored level is
            // below 5. When forgot is true, the stored level goes up by one; for example, 3
            // becomes 4, capped by the check at 5. When forgot is false, only the time is
            // refreshed.
            if (originLevel < 5 && level == 1) {
                if (forgot) {
                    originLevel++;
                }
                if ("1".equals(stat)) {
                    db.execSQL(
                            "UPDATE familiar SET time=?,level=? where uwid=? and auth=?;",
                            new Object[] { AppUtils.getServerTime(),
                                    originLevel, uwId, auth });
                } else {
                    db.execSQL(
                            "UPDATE familiar SET time=?,level=?,stat=? where uwid=? and auth=?;",
                            new Object[] { AppUtils.getServerTime(),
                                    originLevel, "2", uwId, auth });
                }

            }
        } else {
            CursorUtils.closeCursor(cursor);
            s = "select max(num) from familiar";
            cursor = db.rawQuery(s, null);
            int lastNum = 0;
            if (CursorUtils.hasRows(cursor)) {
                cursor.moveToNext();
                lastNum = cursor.getInt(0);
            }

            CursorUtils.closeCursor(cursor);
            // A new row starts at level 2 when the incoming level is 1, otherwise at level 1. It
            // is stamped with addTime rather than the server time, and with stat "2".
            int familiarLevel = level == 1 ? 2 : 1;
            db.execSQL(
                    "INSERT INTO familiar(num,auth,uwid,time,level,stat) VALUES(?,?,?,?,?,?);",
                    new Object[] { lastNum + 1, auth, uwId, addTime,
                            familiarLevel, "2" });
        }
        CursorUtils.closeCursor(cursor);
    }

    public static String getSyncVersion(String auth) {
        if (AppUtils.isEmpty(auth)) {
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
                ErrorLog.log(LOG_TAG, ex);
            } finally {
                CursorUtils.closeCursor(cursor);
            }
            // An empty or absent version is reported as "0". This matches the value returned for
            // an empty auth, so callers always get a non-empty string.
            if (AppUtils.isEmpty(version)) {
                return "0";
            }
            return version;
        }
    }

    public static boolean syncFamiliar(String auth) {
        if (AppUtils.isEmpty(auth)) {
            return false;
        }
        Cursor cursor = null;
        Cursor cursor2 = null;
        synchronized (LOCK_NAME) {
            try {
                boolean success = false;
                SQLiteDatabase db = getDatabase();
                // Rows stored under auth "0" are merged into the given account.
                String sql = "select num,uwid,level from familiar where auth=?";
                cursor = db.rawQuery(sql, new String[] { "0" });
                if (CursorUtils.hasRows(cursor)) {
                    // The transaction is opened only when there are rows to merge. With none, the
                    // method returns false even though nothing failed.
                    db.beginTransaction();
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        int flag = cursor.getInt(0);
                        String uwId = cursor.getString(1);
                        int myLevel = cursor.getInt(2);

                        sql = "select num,level,stat from familiar where auth=? and uwid=?";
                        cursor2 = db.rawQuery(sql, new String[] { auth, uwId });
                        // If the account already has the same uwid, its level is overwritten with
                        // the auth "0" row's level and the auth "0" row is deleted. Otherwise the
                        // auth "0" row is re-owned by changing its auth in place.
                        if (CursorUtils.hasRows(cursor2)) {
                            cursor2.moveToFirst();
                            int myFlag = cursor2.getInt(0);
                            int level = cursor2.getInt(1);
                            int stat = cursor2.getInt(2);

                            if (myLevel != level) {
                                // A stat of 1 is preserved. Any other stat becomes 2.
                                stat = (stat == 1) ? 1 : 2;
                                db.execSQL(
                                        "update familiar set level=?,stat=?,time=? where num=?",
                                        new Object[] { myLevel, stat,
                                                AppUtils.getServerTime(),
                                                myFlag });
                            }
                            db.execSQL("delete from familiar where num=?",
                                    new Object[] { flag });
                        } else {
                            db.execSQL(
                                    "update familiar set auth=? where num=?",
                                    new Object[] { auth, flag });
                        }
                        CursorUtils.closeCursor(cursor2);
                        cursor.moveToNext();
                    }
                    success = true;
                    // Reached only after every row is processed. An exception before this point
                    // leaves the transaction unmarked, so the finally block ends it without
                    // marking it successful.
                    db.setTransactionSuccessful();
                }
                return success;
            } catch (Exception ex) {
                ErrorLog.log(LOG_TAG, ex);
            } finally {
                CursorUtils.closeCursor(cursor);
                CursorUtils.closeCursor(cursor2);
                endTransactionIfActive();
            }
            return false;
        }
    }

    public static MemoCategory getMemoCategory(String auth, String categoryID) {
        if (AppUtils.isEmpty(auth)) {
            return null;
        }
        if (AppUtils.isEmpty(categoryID)) {
            return null;
        }
        Cursor cursor = null;
        MemoCategory cat=null;
        synchronized (LOCK_NAME) {
            try {
                SQLiteDatabase db = getDatabase();
                // Categories with stat 3 are excluded. Columns 0 to 9 are read by position, so
                // they must match the categoery table's column order.
                String s = "select * from categoery where auth=? and categoryId=? and stat !=?";
                cursor = db.rawQuery(
                        s,
                        new String[] { auth, categoryID, "3" });
                if (CursorUtils.hasRows(cursor)) {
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
                ErrorLog.log(LOG_TAG, ex);
            } finally {
                CursorUtils.closeCursor(cursor);
            }
            return cat;
        }
    }

    public static boolean updateCategoryAddCount(int num, int count) {
        // num must be a positive row id. A count of 0 is allowed.
        if (num <= 0 || count < 0) {
            return false;
        }
        synchronized (LOCK_NAME) {
            try {
                SQLiteDatabase db = getDatabase();
                db.execSQL("UPDATE categoery SET addCount=? where num=?;",
                        new Object[] { count, num });
            } catch (Exception ex) {
                ErrorLog.log(LOG_TAG, ex);
                return false;
            }
            return true;
        }
    }

    public static List<HistoryItem> getHistoryItems() {
        List<HistoryItem> items = new ArrayList<HistoryItem>();
        List<String> uwids = null;

        Cursor cursor = null;
        Cursor cursor2 = null;
        synchronized (LOCK_NAME) {
            try {
                SQLiteDatabase db = getDatabase();

                // Only history rows with status "0" are used, newest first. The output keeps this
                // order.
                String sql = "select uwid from history where status=? order by addtime DESC";
                cursor = db.rawQuery(sql, new String[] { "0" });
                if (CursorUtils.hasRows(cursor)) {
                    uwids =  new ArrayList<String>();

                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        uwids.add(cursor.getString(0));
                        cursor.moveToNext();
                    }
                }
                CursorUtils.closeCursor(cursor);
                // If there are no matching history rows, the empty list is returned rather than
                // null.
                if (AppUtils.isEmptyList(uwids)) {
                    return items;
                }

                HistoryItem item = null;
                InsideData info = null;
                for (String uwid : uwids) {
                    if (AppUtils.isEmpty(uwid)) {
                        continue;
                    }

                    sql = "select uwid,key,data from memo_detail where uwid = ?";
                    cursor2 = db.rawQuery(sql, new String[] { uwid });
                    // One uwid can match several memo_detail rows, and each one becomes its own
                    // item. If the data cannot be parsed, the item keeps only its uwid and key.
                    if (CursorUtils.hasRows(cursor2)) {
                        cursor2.moveToFirst();
                        while (!cursor2.isAfterLast()) {
                            item = new HistoryItem();

                            item.setUwid(cursor2.getString(0));
                            item.setKey(cursor2.getString(1));
                            info = InsideDataParser.parse(cursor2.getString(2));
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
                    CursorUtils.closeCursor(cursor2);
                }

            } catch (Exception ex) {
                ErrorLog.log(LOG_TAG, ex);
            } finally {
                CursorUtils.closeCursor(cursor);
                CursorUtils.closeCursor(cursor2);
            }
        }
        return items;
    }

    public static boolean updateCategory(int num, int stat, String categroy) {
        if (num <= 0) {
            return false;
        }
        if (AppUtils.isEmpty(categroy)) {
            return false;
        }
        synchronized (LOCK_NAME) {
            try {
                SQLiteDatabase db = getDatabase();
                // The time is refreshed with the server time on every rename or status change.
                db.execSQL("UPDATE categoery SET name=?,stat=?,time=? where num=?;",
                        new Object[] { categroy, stat, AppUtils.getServerTime(), num });
            } catch (Exception ex) {
                ErrorLog.log(LOG_TAG, ex);
                return false;
            }
            return true;
        }
    }

    /**
     * Sort types: 1 sorts by add time, 2 by wid, 3 by familiarity, 4 at random. Other values leave
     * both keys unset.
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
        }

        @Override
        public int compare(MemoItem o1, MemoItem o2) {
            String str1 = null;
            String str2 = null;

            switch (sortType) {
            case -1:
                break;
            case 1:
                // Numbers are compared as text, not by value. For example, "10" sorts before "9",
                // and 3 against 12 gives "3" > "12".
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
                // random order: pick the key or the wid, and flip the direction at random
                randomBit = random.nextInt(1000) % 2;
                if (randomBit == 0) {
                    str1 = o1.getKey();
                    str2 = o2.getKey();
                } else if (randomBit == 1) {
                    str1 = o1.getWid();
                    str2 = o2.getWid();
                }
                randomBit = random.nextInt(1000) % 2;
                if (randomBit == 0) {
                    // This flips the descending field itself, not a local copy. The change carries
                    // into later comparisons and into any later use of this comparator.
                    descending = !descending;
                }
                break;
            default:
                break;
            }
            // The result is normalized to -1, 0 or 1, with the sign reversed when descending.
            // Equal keys give 0 in either direction, ignoring case.
            int result = str1.compareToIgnoreCase(str2);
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
}
