package cn.telleto.android.digitize.dictionary;

import cn.telleto.android.digitize.inside.InsideData;
import cn.telleto.android.digitize.memo.MemoItem;

import welderex.hub.InsideDataParser;

/**
 * A dictionary word: its id (uwid), headword and built-in entry as JSON text.
 */
public class BaseWord {
    protected String uwid;
    protected String key;
    protected String insideJsonData;

    public String getUwid() {
        return uwid;
    }

    public String getKey() {
        return key;
    }

    public String getInsideJsonData() {
        return insideJsonData;
    }

    /** The built-in dictionary entry that the word holds; null when it holds none. */
    public InsideData getInsideData() {
        // Parses on every call; a caller that needs the entry more than once should keep the
        // result.
        return InsideDataParser.parseInsideData(insideJsonData);
    }

    /** The word as a wordbook entry: its uwid, headword and entry. */
    public MemoItem convertToMemoItem() {
        MemoItem item = new MemoItem();
        item.setWid(uwid);
        item.setKey(key);
        // The entry JSON becomes the item's data, so MemoItem.getInsideData reads the same entry.
        item.setData(insideJsonData);
        return item;
    }
}
