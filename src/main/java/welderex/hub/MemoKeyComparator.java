package welderex.hub;

import cn.telleto.android.digitize.memo.MemoItem;

import java.util.Comparator;

/**
 * Orders wordbook words by key, ignoring case; a word without a key comes first.
 */
public class MemoKeyComparator implements Comparator<MemoItem> {
    private final boolean desc;

    public MemoKeyComparator(boolean desc) {
        this.desc = desc;
    }

    @Override
    public int compare(MemoItem o1, MemoItem o2) {
        String k1 = o1.getKey() == null ? "" : o1.getKey();
        String k2 = o2.getKey() == null ? "" : o2.getKey();
        // Null keys read as "", which sorts before any other key; desc reverses this too and puts
        // them last.
        int result = k1.compareToIgnoreCase(k2);
        return desc ? -result : result;
    }
}
