package welderex.hub;

import cn.telleto.android.digitize.memo.MemoItem;

import java.util.Comparator;

/**
 * Orders wordbook words by level; a word without a level counts as level 0.
 */
public class MemoLevelComparator implements Comparator<MemoItem> {
    private final boolean desc;

    public MemoLevelComparator(boolean desc) {
        this.desc = desc;
    }

    @Override
    public int compare(MemoItem o1, MemoItem o2) {
        // Integer.compare cannot overflow the way a subtraction could. With desc, a missing level
        // (0) sorts after higher levels.
        int result = Integer.compare(level(o1), level(o2));
        return desc ? -result : result;
    }

    private static int level(MemoItem item) {
        return item.getLevel() == null ? 0 : item.getLevel();
    }
}
