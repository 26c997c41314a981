package cn.telleto.android.digitize.dictionary;

import cn.telleto.android.digitize.memo.MemoItem;

import com.welderex.framework.api.WelderexAppDBApi;

import java.nio.charset.StandardCharsets;

import net.sqlcipher.Cursor;

import welderex.hub.DatabaseTool;
import welderex.hub.Logger;
import welderex.hub.StringUtil;
import welderex.hub.WordDb;

/**
 * The offline dictionary search: the words that the offline dictionary's import put in WordDb's
 * word table, each with its headword and its entry (decrypted as WordDb reads it when resv1 is 1).
 */
public class LocalDictSearch {

    private static final String TAG = "LocalDictSearch";
    /**
     * Holds no state of its own; the database handle lives in WordDb.
     */
    private static final LocalDictSearch INSTANCE = new LocalDictSearch();

    public static LocalDictSearch getInstance() {
        return INSTANCE;
    }

    /** The word with this id; null when the dictionary has none. */
    public Word searchByUwid(String uwid) {
        // Both queries select the same four columns in the order find reads them: uwid, key, data,
        // resv1.
        return find("select uwid,key,data,resv1 from word where uwid = ?", uwid);
    }

    public MemoItem searchByUwidForMemo(String uwid) {
        Word word = searchByUwid(uwid);
        return word == null ? null : word.convertToMemoItem();
    }

    /** The word with this headword; null when the dictionary has none. */
    public BaseWord searchByKey(String key) {
        // Exact headword match; when several rows share it, the first the cursor returns is used.
        return find("select uwid,key,data,resv1 from word where key = ?", key);
    }

    /** Closes the word table's handle; the next search opens it again. */
    public void closeLocalDict() {
        WordDb.closeDatabase();
    }

    /** A word is learned once in a lesson: the dictionary's entries hold no other count. */
    public int getLessonLearnCount(String uwid) {
        return 1;
    }

    private Word find(String sql, String value) {
        // A null or empty value returns null without touching the database.
        if (StringUtil.isEmpty(value)) {
            return null;
        }
        // The query and every cursor read happen under WordDb.LOCK, shared with other code that
        // takes it.
        synchronized (WordDb.LOCK) {
            Cursor cursor = null;
            try {
                cursor = WordDb.getDatabase().rawQuery(sql, new String[]{value});
                if (!DatabaseTool.hasRows(cursor)) {
                    return null;
                }
                cursor.moveToFirst();
                Word word = new Word();
                word.setUwid(cursor.getString(0));
                word.setKey(cursor.getString(1));
                byte[] data = cursor.getBlob(2);
                // resv1 of 1 marks encrypted data; any other value is read as plain UTF-8.
                if (cursor.getInt(3) == 1) {
                    // Keyed by the uwid read from column 0, so setUwid must come first.
                    data = WelderexAppDBApi.Companion.decryptWordData(data, word.getUwid());
                }
                word.setInsideJsonData(data == null ? null : new String(data, StandardCharsets.UTF_8));
                return word;
            } catch (Exception e) {
                // Any failure is logged and returned as null, the same as no match.
                Logger.error(TAG, e);
                return null;
            } finally {
                DatabaseTool.closeCursor(cursor);
            }
        }
    }
}
