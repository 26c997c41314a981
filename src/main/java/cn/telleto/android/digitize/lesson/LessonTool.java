package cn.telleto.android.digitize.lesson;

import org.json.JSONArray;
import org.json.JSONObject;

import welderex.hub.DbPathUtil;
import welderex.hub.JsonUtils;

/**
 * Reads a lesson from its downloaded data: the package named by the lesson's key in the downloads
 * folder, JSON as LessonDao.fillLessonsProgress reads it, with the lesson's words under
 * "lesson"."words" and its sub-lessons under "lessons". A lesson with no data has none of either.
 */
public class LessonTool {

    /**
     * Each call reads and parses the lesson's file again.
     */
    public static int getLessonWordCountByLessonKey(String lessonKey) {
        return count(JsonUtils.getJsonArray(JsonUtils.getJsonObject(readLesson(lessonKey), "lesson"), "words"));
    }

    public static int getChildLessonCount(String lessonKey) {
        return count(JsonUtils.getJsonArray(readLesson(lessonKey), "lessons"));
    }

    private static JSONObject readLesson(String lessonKey) {
        return JsonUtils.parseObject(DbPathUtil.readFile(DbPathUtil.buildFilePath(lessonKey, "", false)));
    }

    private static int count(JSONArray array) {
        // A null array counts as 0, so a missing key gives 0, not an error.
        return array == null ? 0 : array.length();
    }
}
