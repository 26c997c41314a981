/*
 * Checks the framework tables in the database DatabaseHelper opens, and the stores of
 * LabelCache.Database. Labels are saved with a number, kept encrypted and handed to an upload
 * callback in batches. The callback's return says whether a batch may be deleted. Values are kept
 * apart by domain.
 */
package welderex.hub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FrameworkDatabaseTest {

    /**
     * Lists every table name from sqlite_master; try-with-resources closes the cursor.
     */
    private static List<String> tables(SQLiteDatabase db) {
        List<String> names = new ArrayList<>();
        try (Cursor c = db.rawQuery("select name from sqlite_master where type='table'", null)) {
            while (c.moveToNext()) {
                names.add(c.getString(0));
            }
        }
        return names;
    }

    @Test
    public void startCreatesTheFrameworkTables() {
        List<String> names = tables(DatabaseHelper.INSTANCE.openDatabase(false));
        assertTrue(names.toString(), names.contains("table_framework_aus_0000"));
        assertTrue(names.toString(), names.contains("table_framework_aus_0001"));
    }

    @Test
    public void labelsAreStoredEncryptedAndUploadedOnce() {
        LabelCache.Database.insertLabels(new String[]{"open|page", "buy"}, 42L);
        try (Cursor c = DatabaseHelper.INSTANCE.openDatabase(false)
                .rawQuery("select label from table_framework_aus_0000", null)) {
            assertEquals(2, c.getCount());
            c.moveToFirst();
            // The stored text must differ from "openpage", the label as it is later uploaded.
            assertNotEquals("openpage", c.getString(0));
        }
        List<JSONArray> sent = new ArrayList<>();
        // Returning false keeps the rows, so the next upload sends them again; returning true
        // deletes them, so a third upload has nothing to send and the callback is not called.
        LabelCache.Database.uploadLabels(10, labels -> {
            sent.add(labels);
            return false;
        });
        // The "|" in "open|page" is dropped, and each label is sent after its number and a "|".
        assertEquals("[\"42|openpage\",\"42|buy\"]", sent.get(0).toString());
        LabelCache.Database.uploadLabels(10, labels -> {
            sent.add(labels);
            return true;
        });
        LabelCache.Database.uploadLabels(10, labels -> {
            sent.add(labels);
            return true;
        });
        assertEquals(2, sent.size());

        // An upload past its limit deletes only the rows it sent, not the rest of their batch.
        LabelCache.Database.insertLabels(new String[]{"a", "b"}, 43L);
        // A limit of 1 sends only "43|a"; "43|b" from the same insert stays for the next upload.
        LabelCache.Database.uploadLabels(1, labels -> true);
        LabelCache.Database.uploadLabels(10, labels -> {
            sent.add(labels);
            return true;
        });
        assertEquals("[\"43|b\"]", sent.get(2).toString());
    }

    @Test
    public void valuesAreKeptPerDomain() {
        LabelCache.Database.putValue("k", "v1", "a");
        LabelCache.Database.putValue("k", "v2", "b");
        // A put for a key and domain already held replaces its value, while domain b keeps its
        // own.
        LabelCache.Database.putValue("k", "v3", "a");
        assertEquals("v3", LabelCache.Database.getValue("k", "a"));
        assertEquals("v2", LabelCache.Database.getValue("k", "b"));
        LabelCache.Database.deleteValue("k", "a");
        assertNull(LabelCache.Database.getValue("k", "a"));
    }
}
