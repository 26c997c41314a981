/*
 * Reads and writes dictionary entries in the word table of an SQLCipher database through one
 * static connection, which getDatabase opens lazily and reopens once closed. Lookups decrypt the
 * data blob with the row's uwid, decode it as UTF-8 and wrap it in a Word, marked overdue when its
 * cachetime is older than five days. saveWord encrypts and inserts or updates by uwid, and the
 * refresh methods only bump cachetime. Every method except clearWords and getDatabase does its
 * database work under the interned "dict_lock" string. Exceptions are logged, after which lookups
 * yield null and the boolean methods false.
 */
package welderex.hub;

import android.annotation.SuppressLint;

import cn.telleto.android.digitize.dictionary.BaseWord;
import cn.telleto.android.digitize.dictionary.LocalDictSearch;
import cn.telleto.android.digitize.dictionary.Word;

import com.welderex.framework.api.WelderexAppDBApi;

import java.io.UnsupportedEncodingException;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class WordDb {

    public static final String TAG = "DaoDict";
    /**
     * Shared by every method; closeDatabase resets it to null and getDatabase replaces it when
     * null or closed.
     */
    private static SQLiteDatabase database = null;
    /**
     * Same text as the literal the methods lock on. String literals are interned, so both name one
     * monitor.
     */
    public static final String LOCK = "dict_lock";

    /**
     * static synchronized locks the WordDb class, not the dict_lock monitor the other methods
     * hold.
     */
    public static synchronized void clearWords() {
        Logger.debug(TAG, "clear()");
        try {
            SQLiteDatabase db = getDatabase();
            // Deletes every row of word; exceptions are only logged.
            db.execSQL("delete from word;");
        } catch (Exception e) {
            Logger.error(TAG, e);
        }

    }

    public static void closeDatabase() {
        synchronized("dict_lock") {
            try {
                if (database != null) {
                    database.close();
                }
            } catch (Exception e) {
                Logger.error("DaoDict", e);
            }

            // Cleared even when close threw, so the next getDatabase opens a new connection.
            database = null;
        }
    }

    @SuppressLint({"Range"})
    public static Word findWord(String word) {
        if (StringUtil.isEmpty(word)) {
            return null;
        } else {
            synchronized("dict_lock") {
                Cursor cursor = null;
                Word _word = null;
                try {
                    SQLiteDatabase database = getDatabase();
                    // If the local dictionary search maps the text to a uwid, the row is looked up
                    // by uwid; otherwise it is looked up by the key column.
                    BaseWord baseWord = LocalDictSearch.getInstance().searchByKey(word);
                    String sql = "select uwid,data,gzip,cachetime,dataver,resv1 from word where key = ?";
                    if (baseWord != null && !StringUtil.isEmpty(baseWord.getUwid())) {
                        sql = "select uwid,data,gzip,cachetime,dataver,resv1 from word where uwid = ?";
                        cursor = database.rawQuery(sql, new String[]{baseWord.getUwid()});
                    } else {
                        cursor = database.rawQuery(sql, new String[]{word});
                    }

                    if (cursor == null || cursor.getCount() <= 0) {
                        // Returning inside try still runs the finally block, so the cursor is
                        // closed.
                        return null;
                    }

                    cursor.moveToFirst();
                    String uwid = cursor.getString(cursor.getColumnIndex("uwid"));
                    byte[] deData = cursor.getBlob(cursor.getColumnIndex("data"));
                    // Decrypted unconditionally here, unlike findWordByUwid, which checks resv1
                    // first.
                    deData = WelderexAppDBApi.Companion.decryptWordData(deData, uwid);
                    if (deData == null || deData.length <= 0) {
                        return null;
                    }

                    String data;
                    try {
                        data = new String(deData, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        // Falls back to the platform charset only if UTF-8 is reported
                        // unsupported.
                        data = new String(deData);
                    }

                    if (StringUtil.isEmpty(data)) {
                        return null;
                    }

                    String dataVer = cursor.getString(cursor.getColumnIndex("dataver"));
                    _word = new Word();
                    _word.setUwid(uwid);
                    _word.setWordData(data);
                    _word.setDataVer(dataVer);
                    // cachetime is in milliseconds, so a row cached at time T becomes overdue once
                    // the clock passes T + 432000000.
                    if (cursor.getLong(cursor.getColumnIndex("cachetime")) + 432000000L < System.currentTimeMillis()) {
                        _word.setCacheDataOverdue(true);
                    }
                } catch (Exception e) {
                    // An exception thrown before the Word is created leaves the result null.
                    Logger.error("DaoDict", e);
                } finally {
                    DatabaseTool.closeCursor(cursor);
                }

                return _word;
            }
        }
    }

    @SuppressLint({"Range"})
    public static Word findWordByUwid(String uwid) {
        if (StringUtil.isEmpty(uwid)) {
            return null;
        } else {
            synchronized("dict_lock") {
                Cursor cursor = null;
                Word _word = null;

                try {
                    SQLiteDatabase database = getDatabase();
                    String sql = "select uwid,data,gzip,cachetime,dataver,resv1 from word where uwid = ?";
                    cursor = database.rawQuery(sql, new String[]{uwid});
                    if (cursor != null && cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        byte[] enData = cursor.getBlob(cursor.getColumnIndex("data"));
                        byte[] deData = enData;
                        int isEncrypt = cursor.getInt(cursor.getColumnIndex("resv1"));
                        // resv1 equal to 1 marks an encrypted blob; other values are used as
                        // stored.
                        if (1 == isEncrypt) {
                            deData = WelderexAppDBApi.Companion.decryptWordData(enData, uwid);
                        }

                        if (deData == null || deData.length <= 0) {
                            return null;
                        }

                        String data;
                        try {
                            data = new String(deData, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            data = new String(deData);
                        }

                        if (StringUtil.isEmpty(data)) {
                            return null;
                        }

                        String dataVer = cursor.getString(cursor.getColumnIndex("dataver"));
                        _word = new Word();
                        _word.setWordData(data);
                        _word.setDataVer(dataVer);
                        if (cursor.getLong(cursor.getColumnIndex("cachetime")) + 432000000L < System.currentTimeMillis()) {
                            _word.setCacheDataOverdue(true);
                        }
                    }
                } catch (Exception e) {
                    Logger.error("DaoDict", e);
                } finally {
                    DatabaseTool.closeCursor(cursor);
                }

                return _word;
            }
        }
    }

    /**
     * Not synchronized itself; its callers in this class call it while holding a lock.
     */
    public static SQLiteDatabase getDatabase() {
        if (database == null || !database.isOpen()) {
            database = DatabaseTool.openDatabase("dictionary.db");
        }

        return database;
    }

    /**
     * Needs non-empty uwid and key before any database work; dataVer is written as given.
     */
    public static boolean saveWord(Word word) {
        String uwid = word.getUwid();
        if (StringUtil.isEmpty(uwid)) {
            return false;
        } else {
            String key = word.getKey();
            if (StringUtil.isEmpty(key)) {
                return false;
            } else {
                String dataVer = word.getDataVer();
                synchronized("dict_lock") {
                    Cursor cursor = null;

                    try {
                        SQLiteDatabase database = getDatabase();
                        byte[] gzData = word.getData();
                        gzData = WelderexAppDBApi.Companion.encryptWordData(gzData, word.getUwid());
                        // A null or empty encrypted payload writes nothing, yet the method still
                        // returns true.
                        if (gzData != null && gzData.length != 0) {
                            // Checking for an existing uwid and then updating or inserting all
                            // happen under dict_lock, so other dict_lock holders cannot interleave
                            // between the two.
                            cursor = database.rawQuery("select * from word where uwid=?", new String[]{uwid});
                            if (cursor != null && cursor.getCount() > 0) {
                                // gzip and resv1 are set to 1, and findWordByUwid reads resv1 = 1
                                // as the encrypted flag. The update leaves the key column
                                // unchanged.
                                database.execSQL("update word set data=?,dataver=?,gzip=?,cachetime=?,resv1=? where uwid=?;", new Object[]{gzData, dataVer, 1, System.currentTimeMillis(), 1, uwid});
                            } else {
                                database.execSQL("insert into word(uwid,key,data,gzip,dataver,cachetime,resv1) VALUES(?,?,?,?,?,?,?);", new Object[]{uwid, key, gzData, 1, dataVer, System.currentTimeMillis(), 1});
                            }
                        }
                    } catch (Exception e) {
                        Logger.error("DaoDict", e);
                        return false;
                    } finally {
                        DatabaseTool.closeCursor(cursor);
                    }

                    return true;
                }
            }
        }
    }

    public static boolean refreshCacheTimeByKey(String key) {
        if (StringUtil.isEmpty(key)) {
            return false;
        } else {
            synchronized("dict_lock") {
                try {
                    SQLiteDatabase database = getDatabase();
                    // execSQL does not report affected rows, so a key with no matching row still
                    // returns true.
                    database.execSQL("update word set cachetime=? where key=?;", new Object[]{System.currentTimeMillis(), key});
                } catch (Exception e) {
                    Logger.error("DaoDict", e);
                    return false;
                }

                return true;
            }
        }
    }

    public static boolean refreshCacheTimeByUwid(String uwid) {
        if (StringUtil.isEmpty(uwid)) {
            return false;
        } else {
            synchronized("dict_lock") {
                try {
                    SQLiteDatabase database = getDatabase();
                    // Same as the key variant but matched on uwid.
                    database.execSQL("update word set cachetime=? where uwid=?;", new Object[]{System.currentTimeMillis(), uwid});
                } catch (Exception e) {
                    Logger.error("DaoDict", e);
                    return false;
                }

                return true;
            }
        }
    }
}
