package welderex.hub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.telleto.android.digitize.memo.MemoCategory;
import cn.telleto.android.digitize.memo.MemoItem;

import android.view.View;
import android.widget.TextView;

import com.welderex.framework.api.WelderexAppAccountApi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WordbookTest {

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
        for (MemoItem item : new MemoItem[]{word("w2", "avocado"), word("w1", "apple"), word("w3", "banana")}) {
            assertTrue(MemoDao.addMemoItem(item, "scb_fruit"));
        }

        List<MemoItem> listed = MemoDao.queryMemoItems("scb_fruit", "u1", 7, 2, false, true);

        List<String> keys = new ArrayList<>();
        for (MemoItem item : listed) {
            keys.add(item.isHeader() ? "#" : item.getKey());
        }
        assertEquals("[#, apple, avocado, #, banana]", keys.toString());
        assertEquals(3, MemoDao.getMemoCategory("u1", "7").getWordCount());
    }

    @Test
    public void aStudyListShowsEachPartWithTheWordsLearned() {
        String uid = WelderexAppAccountApi.Companion.getCurrentLoginUserUid();
        StudyList part = WordParser.parse("{\"id\":\"3_1\",\"word\":\"Unit 1\",\"number\":4}");
        LessonDao.recordWordLearned(uid, "3_1", "w1");
        LessonDao.recordWordLearned(uid, "3_1", "w2");
        StudyList list = new StudyList();
        list.setChildren((List) Collections.singletonList(part));

        StudyListAdapter adapter = new StudyListAdapter(list);
        View row = adapter.getView(0, null, null);

        assertEquals(1, adapter.getCount());
        assertEquals("Unit 1", ((TextView) row.findViewById(R.id.studyNameTextView)).getText().toString());
        assertEquals(2, part.getDoneCount());
    }
}
