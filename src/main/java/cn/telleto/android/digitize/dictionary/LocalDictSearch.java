/*
 * Stand-in for the app's offline dictionary search, which reads the dictionary through the
 * framework's native dictionary engine (see com.welderex.ciku.BaseDaoLocalDict): neither the
 * engine nor its dictionary data can be had here. The dictionary holds no words, so every search
 * finds nothing, and a word asks to be learned once.
 */
package cn.telleto.android.digitize.dictionary;

import cn.telleto.android.digitize.memo.MemoItem;

public class LocalDictSearch {

    private static final LocalDictSearch INSTANCE = new LocalDictSearch();

    public static LocalDictSearch getInstance() {
        return INSTANCE;
    }

    public Word searchByUwid(String uwid) {
        return null;
    }

    public MemoItem searchByUwidForMemo(String uwid) {
        return null;
    }

    public BaseWord searchByKey(String key) {
        return null;
    }

    public void closeLocalDict() {
    }

    public int getLessonLearnCount(String uwid) {
        return 1;
    }
}
