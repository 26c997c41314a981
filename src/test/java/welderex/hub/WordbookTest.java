/*
 * Robolectric tests that drive the word book end to end through the app's own calls: categories
 * and words through MemoDao, offline dictionary files through OfflineDictImporter and
 * LocalDictSearch, server sync answers through SyncDataParser, the quick search screen, lesson
 * progress through LessonDao, and the study list adapter. Each test first builds its input with
 * the helpers below: memo items from word, dictionary files from importWord and lesson files from
 * downloadLesson. It then checks only what the public calls return or show.
 */
package welderex.hub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.telleto.android.digitize.activity.QuickSearchActivity;
import cn.telleto.android.digitize.app.DigitizeApplication;
import cn.telleto.android.digitize.hdlg_ryhbsn1_12200.R;
import cn.telleto.android.digitize.dictionary.LocalDictSearch;
import cn.telleto.android.digitize.memo.MemoCategory;
import cn.telleto.android.digitize.memo.MemoItem;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.welderex.framework.api.WelderexAppAccountApi;
import com.welderex.framework.api.WelderexAppDBApi;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WordbookTest {

    /**
     * Every item is owned by "u1" in category 7, with empty JSON data and the same add and update
     * time, so the tests vary only the wid and the key.
     */
    private static MemoItem word(String wid, String key) {
        MemoItem item = new MemoItem();
        item.setWid(wid);
        item.setKey(key);
        item.setData("{}");
        item.setAuth("u1");
        item.setCategoryID(7);
        item.setAddTime(1700000000L);
        item.setUpdateTime(1700000000L);
        return item;
    }

    @Test
    public void wordsAddedToACategoryAreListedUnderTheirInitials() {
        MemoCategory category = new MemoCategory();
        category.setCategoryID(7);
        category.setCategoryName("fruit");
        category.setAuth("u1");
        category.setTableName("scb_fruit");
        assertTrue(MemoDao.saveCategory(category));
        // Avocado is added before apple, so the listed order shows the list is sorted by key, not
        // by insertion.
        for (MemoItem item : new MemoItem[]{word("w2", "avocado"), word("w1", "apple"), word("w3", "banana")}) {
            assertTrue(MemoDao.addMemoItem(item, "scb_fruit"));
        }

        // With the last argument true the list carries header rows. The sync test makes the same
        // call with false and gets only words.
        List<MemoItem> listed = MemoDao.queryMemoItems("scb_fruit", "u1", 7, 2, false, true);

        List<String> keys = new ArrayList<>();
        for (MemoItem item : listed) {
            keys.add(item.isHeader() ? "#" : item.getKey());
        }
        // Header rows are printed as "#": one opens the "a" group (apple, avocado) and one opens
        // the "b" group (banana).
        assertEquals("[#, apple, avocado, #, banana]", keys.toString());
        // The category counts its three words and not the two header rows.
        assertEquals(3, MemoDao.getMemoCategory("u1", "7").getWordCount());
    }

    /**
     * The history test expects this exact text back as the item's data, so the entry is stored
     * unchanged.
     */
    private static final String APPLE = "{\"uwid\":\"1001\",\"key\":\"apple\",\"def\":\"a fruit\"}";

    /** Imports an offline dictionary (the format OfflineDictImporter reads) holding one word with its entry. */
    private static void importWord(String uwid, String key, String entry) throws Exception {
        importWord(uwid, key, entry, 1);
    }

    /**
     * The record holds a 2-byte key length, a 3-byte entry length, the 4-byte uwid, a 4-byte 1,
     * the key, the passed entry and a "DICT" trailer. The 13 fixed bytes are 2+1+2+4+4, so for
     * "apple" and an entry of N bytes the buffer is 13+5+N+4.
     */
    private static void importWord(String uwid, String key, String entry, int seed) throws Exception {
        OfflineDictImporter importer = new OfflineDictImporter();
        byte[] word = key.getBytes(StandardCharsets.UTF_8);
        byte[] explan = WelderexAppDBApi.Companion.encryptWordData(entry.getBytes(StandardCharsets.UTF_8), uwid);
        ByteBuffer record = ByteBuffer.allocate(13 + word.length + explan.length + 4);
        // The entry length goes out as its high byte followed by its low 16 bits, so it must fit
        // in 24 bits.
        record.putShort((short) word.length).put((byte) (explan.length >> 16)).putShort((short) explan.length)
                .putInt(Integer.parseInt(uwid)).putInt(1).put(word).put(explan).put("DICT".getBytes(StandardCharsets.UTF_8));
        // The whole record is XORed, from offset 0, with the key that generateKey derives from the
        // seed. The head stores that seed in the clear so the key can be derived again.
        byte[] body = importer.xorWithKey(record.array(), importer.generateKey(seed), 0);
        byte[] head = new byte[17];
        ByteBuffer.wrap(head).putInt(5, seed); // the key's seed
        for (int i = 0; i < body.length; i++) {
            // Body byte i lands in lane i % 8, so byte 10 is folded into head[11].
            head[9 + i % 8] ^= body[i]; // the check bytes, which the body's bytes cancel lane by lane
        }
        // Each call writes the same cache file, so a second import in one test overwrites the
        // first file.
        File file = new File(DigitizeApplication.getAppContext().getCacheDir(), "words.dict");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(head);
            out.write(body);
        }
        assertEquals(1, importer.importFile(file.getPath()));
    }

    /**
     * The JSON goes to the path DbPathUtil.buildFilePath gives for the lesson key, where LessonDao
     * reads it as a downloaded lesson.
     */
    private static void downloadLesson(String lessonKey, String json) throws Exception {
        try (FileOutputStream out = new FileOutputStream(DbPathUtil.buildFilePath(lessonKey, "", false))) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
    }

    @Test
    public void aSyncAnswerWithoutDeletedAtKeepsTheImportedWordsItNames() throws Exception {
        importWord("1001", "apple", APPLE);
        MemoCategory category = new MemoCategory();
        category.setCategoryID(3000001);
        category.setCategoryName("fruit");
        category.setAuth("u1");
        category.setTableName("scb_fruit");
        assertTrue(MemoDao.saveCategory(category));

        // The answer names words 1001 and 1002 under category 3000001 with version 5, and no entry
        // carries deleted_at.
        assertTrue(new SyncDataParser().parseSyncData("u1", "{\"scb\":{\"status\":\"OK\",\"result\":{\"3000001\":"
                + "{\"ver\":\"5\",\"1001\":\"1700000000|0\",\"1002\":\"1700000000|0\"}}},"
                + "\"memo\":{\"status\":\"OK\",\"result\":{\"ver\":\"2\"}}}"));

        assertEquals("5", MemoDao.getMemoCategory("u1", "3000001").getVersion());
        List<MemoItem> listed = MemoDao.queryMemoItems("scb_fruit", "u1", 3000001, 2, false, false);
        // Only 1001 has an imported dictionary entry, so 1002 is not listed.
        assertEquals(1, listed.size());
        assertEquals("apple", listed.get(0).getKey());
    }

    @Test
    public void anImportedWordIsFoundByTheOfflineSearch() throws Exception {
        importWord("1001", "apple", APPLE);

        assertEquals("1001", LocalDictSearch.getInstance().searchByKey("apple").getUwid());
        // A seed whose first byte is 0x80 or more, as about half of the files have.
        importWord("1003", "pear", "{\"uwid\":\"1003\",\"key\":\"pear\"}", 0x80000001);
        assertEquals("1003", LocalDictSearch.getInstance().searchByKey("pear").getUwid());
        // Apple was imported before pear and is still found, so a second import adds words rather
        // than replacing them. A history entry is only made for a uwid the dictionary holds.
        assertTrue(MemoDao.addHistoryByUwid("1001"));
        assertFalse(MemoDao.addHistoryByUwid("1002"));
        List<MemoItem> history = MemoListHelper.loadAllMemoItems();
        assertEquals(1, history.size());
        assertEquals(APPLE, history.get(0).getData());
    }

    @Test
    public void theQuickSearchShowsAnImportedWordsEntryAndReportsOneThatIsNotThere() throws Exception {
        importWord("1001", "apple", APPLE);
        QuickSearchActivity screen = Robolectric.buildActivity(QuickSearchActivity.class).setup().get();
        EditText field = screen.findViewById(R.id.quick_search_input);
        TextView result = screen.findViewById(R.id.quick_search_result);

        // Searching with an empty field leaves the result blank.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("", result.getText().toString());
        field.setText("apple");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The result shows the key, a newline and the entry's "def" text.
        assertEquals("apple\na fruit", result.getText().toString());
        field.setText("pear");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("\"pear\" is not in the offline dictionary", result.getText().toString());
    }

    @Test
    public void aLessonIsDoneWhenAllItsWordsAreAndItsParentWhenAllItsLessonsAre() throws Exception {
        String uid = WelderexAppAccountApi.Companion.getCurrentLoginUserUid();
        downloadLesson("3", "{\"lessons\":[{\"lesson_key\":\"3_1\"}]}");
        downloadLesson("3_1", "{\"lesson\":{\"lesson_key\":\"3_1\",\"words\":[{\"uwid\":\"w1\"},{\"uwid\":\"w2\"},{\"uwid\":\"w3\"}]}}");

        LessonDao.recordWordLearned(uid, "3_1", "w1");
        // One of the three words is not enough.
        assertFalse(LessonDao.isLessonDone(uid, "3_1"));
        LessonDao.recordWordLearned(uid, "3_1", "w2");
        LessonDao.recordWordLearned(uid, "3_1", "w3");
        assertTrue(LessonDao.isLessonDone(uid, "3_1"));
        // Lesson "3" is done because its only lesson, 3_1, is done.
        assertTrue(LessonDao.isLessonDone(uid, "3"));
    }

    @Test
    public void aParsedStudyListShowsEachPartWithTheWordsLearned() {
        String uid = WelderexAppAccountApi.Companion.getCurrentLoginUserUid();
        // The parent's child 3_1 becomes the list's single row, titled by its "word" text.
        StudyList list = WordParser.parse("{\"id\":\"3\",\"word\":\"Book 3\",\"child\":[{\"id\":\"3_1\",\"word\":\"Unit 1\",\"number\":4}]}");
        LessonDao.recordWordLearned(uid, "3_1", "w1");
        LessonDao.recordWordLearned(uid, "3_1", "w2");

        StudyListAdapter adapter = new StudyListAdapter(list);
        View row = adapter.getView(0, null, null);

        assertEquals(1, adapter.getCount());
        assertEquals("Unit 1", ((TextView) row.findViewById(R.id.studyNameTextView)).getText().toString());
        // The done count comes from the two words recorded for 3_1.
        assertEquals(2, adapter.getItem(0).getDoneCount());
    }

    @Test
    public void wordsReviewedSignedOutMoveToTheAccount() {
        // Uid "0" stands for the signed-out user.
        MemoDao.initPlanReview("0");
        assertTrue(MemoDao.reviewWordWithTime("0", "1001", 1));

        assertTrue(MemoDao.migrateAuth("u5"));

        // After migration the review day belongs to "u5" and none is left under "0".
        assertEquals(1, MemoDao.countDistinctDays("u5"));
        assertEquals(0, MemoDao.countDistinctDays("0"));
    }
}
