package welderex.hub;

import java.util.ArrayList;
import java.util.List;

import cn.telleto.android.digitize.lesson.LessonTool;

/**
 * Lesson keys are paths of ids joined by "_": "3_2" is the second lesson of lesson 3.
 */
public final class LessonKeyUtils {

    private LessonKeyUtils() {
    }

    /** Whether the key lies under the parent key, not only starts with the same characters. */
    public static boolean isChildKey(String parentKey, String key) {
        // Example: "3_2" and "3_2_1" lie under "3", but "32" does not.
        return key != null && parentKey != null && key.startsWith(parentKey + "_");
    }

    /** The keys above this one, nearest first. */
    public static List<String> getParentKeys(String key) {
        List<String> keys = new ArrayList<>();
        // Example: "3_2_1" gives ["3_2", "3"], and a key without "_" gives an empty list. A "_" at
        // index 0 is never a split point.
        for (int i = key.lastIndexOf('_'); i > 0; i = key.lastIndexOf('_', i - 1)) {
            keys.add(key.substring(0, i));
        }
        return keys;
    }

    public static int getChildLessonCount(String parentKey) {
        return LessonTool.getChildLessonCount(parentKey);
    }
}
