/*
 * Stand-in for the app's lesson tool, which reads the lessons from the downloaded lesson
 * packages: neither those packages nor their format can be had here, so every lesson has no words
 * and no child lessons.
 */
package cn.telleto.android.digitize.lesson;

public class LessonTool {

    public static int getLessonWordCountByLessonKey(String lessonKey) {
        return 0;
    }

    public static int getChildLessonCount(String lessonKey) {
        return 0;
    }
}
