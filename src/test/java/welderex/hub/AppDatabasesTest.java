/*
 * Checks the app's SQLCipher databases under Robolectric. Startup must have made each DAO's tables
 * and stored a device id and version in DbKeyStore. A transaction closed without success must keep
 * nothing, and a cached word must be stored unreadable yet read back whole. A file that is not a
 * database must be made anew on open.
 */
package welderex.hub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.telleto.android.digitize.app.DigitizeApplication;
import cn.telleto.android.digitize.dictionary.Word;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import net.sqlcipher.database.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppDatabasesTest {

    @Test
    public void startCreatesTheAppDatabasesAndStoresTheirKey() {
        assertTrue(DatabaseTool.tableExists(MemoDao.getDatabase(), "memo_detail"));
        assertTrue(DatabaseTool.tableExists(MemoDao.getDatabase(), "plan_review_progress"));
        assertTrue(DatabaseTool.tableExists(WordDb.getDatabase(), "word"));
        assertTrue(DatabaseTool.tableExists(LessonDao.getDatabase(), "lesson_word"));
        // DownloadDao hands its database out through openDatabase, the others through getDatabase.
        assertTrue(DatabaseTool.tableExists(DownloadDao.openDatabase(), "download_info_slice"));
        assertTrue(DatabaseTool.tableExists(CityDao.getDatabase(), "user_cityid"));
        assertTrue(DatabaseTool.tableExists(QuestionDb.getDatabase(), "question_web"));
        assertNotNull(DbKeyStore.getInstance().getDeviceId());
        assertNotNull(DbKeyStore.getInstance().getVersion());
    }

    @Test
    public void aTransactionEndedWithoutSuccessLeavesNothing() {
        SQLiteDatabase db = CityDao.getDatabase();
        db.beginTransaction();
        db.execSQL("insert into user_cityid(ip,cityid,countryid) values(?,?,?)", new Object[]{"10.0.0.1", "1", "86"});
        // No setTransactionSuccessful call comes before the end, so the insert is rolled back and
        // the ip stays unknown, giving an empty string.
        DatabaseTool.endTransactionSafely(db);
        assertEquals("", CityDao.getCityByIp("10.0.0.1"));
        assertTrue(CityDao.saveCity("10.0.0.1", "1", "86"));
        assertTrue(CityDao.saveCity("10.0.0.1", "2", "86"));
        // Two saves for the same ip both succeed and the later one wins, read back as cityid and
        // countryid joined by "-": "2-86".
        assertEquals("2-86", CityDao.getCityByIp("10.0.0.1"));
    }

    @Test
    public void aCachedWordIsStoredEncryptedAndReadBack() {
        Word word = new Word();
        word.setUwid("w1");
        word.setKey("apple");
        word.setWordData("{\"def\":\"a fruit\"}");
        word.setDataVer("3");
        assertTrue(WordDb.saveWord(word));
        android.database.Cursor c = WordDb.getDatabase().rawQuery("select data from word where uwid=?", new String[]{"w1"});
        c.moveToFirst();
        // The raw blob is read around WordDb and must not hold the plain text "fruit".
        assertFalse(new String(c.getBlob(0)).contains("fruit"));
        c.close();
        // findWord looks up by key, not by uwid, and gives null for a key never saved.
        Word found = WordDb.findWord("apple");
        assertEquals("3", found.getDataVer());
        assertEquals("{\"def\":\"a fruit\"}", new String(found.getData()));
        assertNull(WordDb.findWord("pear"));
    }

    @Test
    public void anUnreadableDatabaseFileIsMadeAnew() throws IOException {
        File file = DigitizeApplication.getAppContext().getDatabasePath("history.db");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("this is not a database, only some text of mine".getBytes());
        }
        // The file written above exists but is not SQLite; the open must still give a database
        // that can take a new table.
        SQLiteDatabase db = DatabaseTool.openDatabase("history.db");
        assertNotNull(db);
        db.execSQL("create table t(a)");
        assertTrue(DatabaseTool.tableExists(db, "t"));
        db.close();
    }
}
