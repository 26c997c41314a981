/*
 * Keeps per-user lesson state in the SQLiteDatabase opened as lesson.db: downloads, reading
 * progress, per-word hearing counts, finished lessons and daily sound-play counts. Table access
 * happens while holding the LOCK_KEY monitor, through the shared connection from getDatabase,
 * which opens it lazily and reopens it after closeDatabase. An empty auth is stored as "0", and
 * migrateAuth later hands those rows to a real user. recordWordLearned writes the lesson_word and
 * lesson rows that getDoneWordIds and getDoneLessonKeys read. The fill methods walk a nested
 * lesson JSON tree and stamp has_done flags and counts from those reads.
 */
package welderex.hub;

import cn.telleto.android.digitize.dictionary.LocalDictSearch;
import cn.telleto.android.digitize.lesson.LessonTool;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONObject;

public class LessonDao {
  /**
   * Public, so other classes can synchronize on the same String object and order their use of the
   * connection with this class's. A string literal is interned, so any code locking on an equal
   * literal shares this monitor.
   */
  public static final String LOCK_KEY = "lessondb_lock";

  /**
   * Single connection shared by all methods. It is null until getDatabase first runs, and null
   * again after closeDatabase.
   */
  private static SQLiteDatabase database;
  private static String TAG = "DaoLesson";

  /**
   * Holding the lock means no query in this class is mid-flight when the connection closes.
   * Nulling the field makes the next getDatabase open a fresh handle.
   */
  public static void closeDatabase() {
    synchronized (LOCK_KEY) {
      if (database != null) {
        database.close();
      }
      database = null;
    }
  }

  private static void endTransactionIfNeeded() {
    if (database != null && database.inTransaction()) {
      database.endTransaction();
    }
  }

  /**
   * Adds one entry per play_sound_list row for the date, mapping uwid to count, into the caller's
   * object and returns that same object. A later row with the same uwid overwrites an earlier one.
   * Errors are swallowed without logging, and entries already added are kept.
   */
  public static JSONObject loadPlaySoundCounts(String date, JSONObject ids) {
    synchronized (LOCK_KEY) {
      Cursor cursor = null;
      try {
        cursor = getDatabase().rawQuery("select uwid , count from play_sound_list where date = ?;", new String[]{date});
        if (DatabaseTool.hasRows(cursor)) {
          cursor.moveToFirst();
          while (!cursor.isAfterLast()) {
            ids.put(cursor.getString(0), cursor.getInt(1));
            cursor.moveToNext();
          }
        }
      } catch (Exception exception) {
      } finally {
        DatabaseTool.closeCursor(cursor);
      }
    }
    return ids;
  }

  /**
   * Returns 0 both when no lesson_progress row exists and when the query fails. Once
   * updateProgress has run for the key, the stored index is at least 1.
   */
  public static int getProgressIndex(String auth, String lessonKey) {
    if (StringUtil.isEmpty(auth)) {
      auth = "0";
    }

    int progressIndex = 0;
    Cursor cursor = null;
    synchronized (LOCK_KEY) {
      try {
        cursor = getDatabase().rawQuery("select progress_index from lesson_progress where lesson_key=? and auth=?", new String[]{lessonKey, auth});
        if (DatabaseTool.hasRows(cursor)) {
          cursor.moveToFirst();
          progressIndex = cursor.getInt(0);
        }
      } catch (Exception e) {
        Logger.error(TAG, e);
      } finally {
        DatabaseTool.closeCursor(cursor);
      }
    }
    return progressIndex;
  }

  /**
   * The query matches only lesson_key and has_download "1", so a download recorded under any auth
   * counts here.
   */
  public static boolean hasDownloaded(String auth, String lessonKey) {
    StringUtil.isEmpty(auth);

    boolean hasDownloaded = false;
    Cursor cursor = null;
    synchronized (LOCK_KEY) {
      try {
        cursor = getDatabase().rawQuery("select lesson_key from lesson_download where lesson_key=? and has_download=?", new String[]{lessonKey, "1"});
        hasDownloaded = DatabaseTool.hasRows(cursor);
      } catch (Exception e) {
        Logger.error(TAG, e);
      } finally {
        DatabaseTool.closeCursor(cursor);
      }
    }
    return hasDownloaded;
  }

  /**
   * True only when a lesson row for this user and key has has_done "1"; false on error.
   */
  public static boolean isLessonDone(String auth, String lessonKey) {
    if (StringUtil.isEmpty(auth)) {
      auth = "0";
    }

    boolean learned = false;
    Cursor cursor = null;
    synchronized (LOCK_KEY) {
      try {
        cursor = getDatabase().rawQuery("select lesson_key from lesson where auth=? and lesson_key=? and has_done=?", new String[]{auth, lessonKey, "1"});
        learned = DatabaseTool.hasRows(cursor);
      } catch (Exception e) {
        Logger.error(TAG, e);
      } finally {
        DatabaseTool.closeCursor(cursor);
      }
    }
    return learned;
  }

  /**
   * Returns null rather than an empty set when the user has no finished lessons or the query
   * fails. fillSubLessons checks for that null.
   */
  public static Set<String> getDoneLessonKeys(String auth) {
    if (StringUtil.isEmpty(auth)) {
      auth = "0";
    }

    Set<String> ids = null;
    Cursor cursor = null;
    synchronized (LOCK_KEY) {
      try {
        cursor = getDatabase().rawQuery("select lesson_key from lesson where auth=? and has_done=?", new String[]{auth, "1"});
        if (DatabaseTool.hasRows(cursor)) {
          ids = new HashSet<>();
          cursor.moveToFirst();
          while (!cursor.isAfterLast()) {
            String id = cursor.getString(0);
            ids.add(id);
            cursor.moveToNext();
          }
        }
      } catch (Exception e) {
        Logger.error(TAG, e);
      } finally {
        DatabaseTool.closeCursor(cursor);
      }
    }
    return ids;
  }

  /**
   * Uses the connection passed in and takes no lock, so the caller must already hold LOCK_KEY.
   * Returns null when nothing matches.
   */
  private static List<String> getLessonKeysByPrefix(SQLiteDatabase database, String auth, String prefix) {
    // LIKE with prefix plus "%" returns every key starting with those characters, including keys
    // that merely share leading characters, so the loop below narrows the result.
    Cursor cursor = database.rawQuery("select lesson_key from lesson where auth=? and lesson_key LIKE ?;", new String[]{auth, prefix + "%"});
    List<String> ids = null;
    if (DatabaseTool.hasRows(cursor)) {
      ids = new ArrayList<>();
      cursor.moveToFirst();
      while (!cursor.isAfterLast()) {
        String id = cursor.getString(0);
        ids.add(id);
        cursor.moveToNext();
      }
    }
    DatabaseTool.closeCursor(cursor);
    List<String> realIds = null;
    if (!StringUtil.isEmptyList(ids)) {
      realIds = new ArrayList<>();
      // keep only the keys that really belong under the prefix key
      for (String id : ids) {
        if (LessonKeyUtils.isChildKey(prefix, id)) {
          realIds.add(id);
        }
      }
    }
    return realIds;
  }

  /**
   * A word counts as learned here once heard at least once (count above 0), even while its
   * has_done is still "0". Returns null when there are no such words.
   */
  public static List<String> getLearnedWordIds(String auth, String lessonKey) {
    if (StringUtil.isEmpty(auth)) {
      auth = "0";
    }

    ArrayList<String> learnedWordIds = null;
    Cursor cursor = null;
    synchronized (LOCK_KEY) {
      try {
        cursor = getDatabase().rawQuery("select uwid from lesson_word where auth=? and lesson_key = ? and count>?", new String[]{auth, lessonKey, "0"});
        if (DatabaseTool.hasRows(cursor)) {
          learnedWordIds = new ArrayList<>();
          cursor.moveToFirst();
          while (!cursor.isAfterLast()) {
            String wordId = cursor.getString(0);
            learnedWordIds.add(wordId);
            cursor.moveToNext();
          }
        }
      } catch (Exception e) {
        Logger.error(TAG, e);
      } finally {
        DatabaseTool.closeCursor(cursor);
      }
    }
    return learnedWordIds;
  }

  /**
   * Uses the same count filter as getLearnedWordIds, but across every lesson under the prefix.
   * LIKE only pre-selects rows, and isChildKey on the second column decides which words are kept.
   * An empty list comes back when rows match LIKE but none pass isChildKey; null comes back when
   * nothing matches LIKE.
   */
  public static List<String> getLearnedWordIdsByPrefix(String auth, String prefix) {
    if (StringUtil.isEmpty(auth)) {
      auth = "0";
    }

    List<String> learnedWordIds = null;
    Cursor cursor = null;
    synchronized (LOCK_KEY) {
      try {
        cursor = getDatabase().rawQuery("select uwid, lesson_key from lesson_word where auth=? and lesson_key like ? and count>?", new String[]{auth, prefix + "%", "0"});
        if (DatabaseTool.hasRows(cursor)) {
          learnedWordIds = new ArrayList<>();
          cursor.moveToFirst();
          while (!cursor.isAfterLast()) {
            String wordId = cursor.getString(0);
            if (LessonKeyUtils.isChildKey(prefix, cursor.getString(1))) {
              learnedWordIds.add(wordId);
            }
            cursor.moveToNext();
          }
        }
      } catch (Exception e) {
        Logger.error(TAG, e);
      } finally {
        DatabaseTool.closeCursor(cursor);
      }
    }
    return learnedWordIds;
  }

  /**
   * Not synchronized itself; the methods in this class call it while holding LOCK_KEY. It also
   * reopens the connection when the handle was closed elsewhere.
   */
  public static SQLiteDatabase getDatabase() {
    if (database == null || !database.isOpen()) {
      database = DatabaseTool.openDatabaseInternal("lesson.db");
    }
    return database;
  }

  /**
   * Removes the word's rows for every date, not only one day.
   */
  public static void deletePlaySound(String uwid) {
    synchronized (LOCK_KEY) {
      try {
        getDatabase().execSQL("delete from play_sound_list where uwid = ? ", new String[]{uwid});
      } catch (Exception e) {
        Logger.error(TAG, e);
      } finally {
        DatabaseTool.closeCursor(null);
      }
    }
  }

  /**
   * Counts the lesson rows under the parent key that pass isChildKey, or returns 0 when there are
   * none. This class only writes lesson rows with has_done "1", so the count works as the number
   * of finished child lessons.
   */
  private static int countDoneWords(SQLiteDatabase database, String auth, String lessonKey) {
    int count = 0;
    List<String> uwids = getLessonKeysByPrefix(database, auth, lessonKey);
    if (!StringUtil.isEmptyList(uwids)) {
      count = uwids.size();
    }
    return count;
  }

  /**
   * Returns false only when an exception is caught. Either branch leaves a row with has_download
   * "1".
   */
  public static boolean markDownloaded(String auth, String lessonKey) {
    if (StringUtil.isEmpty(auth)) {
      auth = "0";
    }
    boolean success = true;
    Cursor cursor = null;
    synchronized (LOCK_KEY) {
      try {
        SQLiteDatabase db = getDatabase();
        cursor = db.rawQuery("select lesson_key from lesson_download where auth=? and lesson_key=? and has_download=?", new String[]{auth, lessonKey, "1"});
        if (!DatabaseTool.hasRows(cursor)) {
          db.execSQL("insert into lesson_download(auth,lesson_key,has_download) values(?,?,?);", new Object[]{auth, lessonKey, "1"});
        } else {
          db.execSQL("update lesson_download set has_download=? where auth=? and lesson_key=?;", new Object[]{"1", auth, lessonKey});
        }
        DatabaseTool.closeCursor(cursor);
      } catch (Exception e) {
        Logger.error(TAG, e);
        success = false;
      } finally {
        DatabaseTool.closeCursor(cursor);
      }
    }
    return success;
  }

  /**
   * Bumps the word's hearing count. Once all of a lesson's words are done, it marks the lesson
   * done and then its parents. No transaction is opened, so writes made before an exception stay
   * in the database.
   */
  public static void recordWordLearned(String auth, String lessonKey, String uwid) {
    if (StringUtil.isEmpty(auth)) {
      auth = "0";
    }

    Cursor cursor = null;
    synchronized (LOCK_KEY) {
      try {
        SQLiteDatabase database = getDatabase();
        cursor = database.rawQuery("select * from lesson_word where auth=? and lesson_key=? and uwid=?", new String[]{auth, lessonKey, uwid});
        if (DatabaseTool.hasRows(cursor)) {
          cursor.moveToFirst();
          // Example: getLessonLearnCount returns 3 and the stored count is 2. The count becomes 3
          // and has_done is written "1". A stored count of 1 becomes 2, and has_done stays "0".
          int count = cursor.getInt(cursor.getColumnIndex("count"));
          count += 1;
          database.execSQL("update lesson_word set has_done=?, count=? where auth=? and lesson_key=? and uwid=?", new Object[]{count >= LocalDictSearch.getInstance().getLessonLearnCount(uwid) ? "1" : "0", count, auth, lessonKey, uwid});
        } else {
          // A first hearing stores count 1, so has_done starts at "1" only when the required count
          // is 1 or less.
          String hasMem = "0";
          int count = 1;
          if (count >= LocalDictSearch.getInstance().getLessonLearnCount(uwid)) {
            hasMem = "1";
          }
          database.execSQL("insert into lesson_word(auth,lesson_key,uwid,count,has_done) values(?,?,?,?,?);", new Object[]{auth, lessonKey, uwid, 1, hasMem});
        }
        DatabaseTool.closeCursor(cursor);

        // The total comes from lesson content and the done number from the table. For example, 10
        // words with 10 done rows reaches the threshold, while 9 does not.
        int total = LessonTool.getLessonWordCountByLessonKey(lessonKey);
        cursor = database.rawQuery("select count(*) from lesson_word where auth=? and lesson_key=? and has_done=?", new String[]{auth, lessonKey, "1"});
        int done = 0;
        if (DatabaseTool.hasRows(cursor)) {
          cursor.moveToFirst();
          done = cursor.getInt(0);
        }
        DatabaseTool.closeCursor(cursor);
        if (done >= total) {
          // An existing lesson row is left as it is; only a missing row is inserted.
          cursor = database.rawQuery("select * from lesson where auth=? and lesson_key=?", new String[]{auth, lessonKey});
          if (!DatabaseTool.hasRows(cursor)) {
            database.execSQL("insert into lesson(auth,lesson_key,has_done) values(?,?,?);", new Object[]{auth, lessonKey, "1"});
          }
          DatabaseTool.closeCursor(cursor);

          // walk up the parent lessons and mark each one done while all its children are done
          List<String> parentKeys = LessonKeyUtils.getParentKeys(lessonKey);
          for (String parentKey : parentKeys) {
            int childDone = countDoneWords(database, auth, parentKey);
            int childCount = LessonKeyUtils.getChildLessonCount(parentKey);
            // Stops the walk at the first parent whose done children don't exactly match its child
            // count, or where either number is 0, so higher ancestors are not checked. For
            // example, 3 children with 2 done rows breaks here.
            if (childDone == 0 || childCount == 0 || childCount != childDone) break;

            cursor = database.rawQuery("select * from lesson where auth=? and lesson_key=?", new String[]{auth, parentKey});
            if (!DatabaseTool.hasRows(cursor)) {
              database.execSQL("insert into lesson(auth,lesson_key,has_done) values(?,?,?);", new Object[]{auth, parentKey, "1"});
            } else {
              database.execSQL("update lesson set has_done=? where auth=? and lesson_key=?;", new Object[]{"1", auth, parentKey});
            }
            DatabaseTool.closeCursor(cursor);
          }
        }
      } catch (Exception e) {
        Logger.error(TAG, e);
      } finally {
        DatabaseTool.closeCursor(cursor);
      }
    }
  }

  /**
   * Changes the lesson in place and returns the same object. done_count is the number of done
   * words stored for the lesson key and is not checked against the words array. has_done is "1"
   * when that number equals the array length: 4 words with 4 done ids give "1", and 4 words with 3
   * give "0". Each word then gets its own flag from the same set.
   */
  private static JSONObject fillLessonProgress(String auth, JSONObject lesson) {
    if (lesson != null) {
      try {
        String lessonKey = JsonUtils.getString(lesson, "lesson_key");
        JSONArray wordsJson = JsonUtils.getJsonArray(lesson, "words");
        if (wordsJson != null) {
          Set<String> wordIds = getDoneWordIds(auth, lessonKey);
          int doneW = wordIds == null ? 0 : wordIds.size();
          int doneCount = doneW;
          lesson.put("total", wordsJson.length());
          lesson.put("done_count", doneCount);
          lesson.put("has_done", wordsJson.length() == doneCount ? "1" : "0");
          for (int i = 0; i < wordsJson.length(); i++) {
            JSONObject word = wordsJson.getJSONObject(i);
            String uwid = JsonUtils.getString(word, "uwid");
            if (wordIds != null && wordIds.contains(uwid)) {
              word.put("has_done", "1");
            } else {
              word.put("has_done", "0");
            }
          }
        }
      } catch (Exception e) {
        Logger.error(TAG, e);
      }
    }
    return lesson;
  }

  /**
   * Handles a node holding a "lessons" array, a single "lesson" object, or both, and writes the
   * filled values back under the same keys. Together with fillSubLessons it recurses into every
   * sub_lesson, so a tree of any depth is filled. Errors are logged, and the partly filled object
   * is returned.
   */
  public static JSONObject fillLessonsProgress(String auth, JSONObject lesson3) {
    try {
      JSONArray subLessons = JsonUtils.getJsonArray(lesson3, "lessons");
      if (subLessons != null) {
        subLessons = fillSubLessons(auth, subLessons);
        if (subLessons != null) {
          lesson3.put("lessons", subLessons);
        }
      }
      JSONObject lesson2 = JsonUtils.getJsonObject(lesson3, "lesson");
      if (lesson2 != null) {
        lesson2 = fillLessonProgress(auth, lesson2);
        if (lesson2 != null) {
          lesson3.put("lesson", lesson2);
        }
      }
    } catch (Exception e) {
      Logger.error(TAG, e);
    }
    return lesson3;
  }

  /**
   * Hands rows stored under the anonymous auth "0" to the given user in three per-user tables.
   * Each update has its own try, so a failure in one table doesn't stop the others. An empty auth
   * maps to "0", and then the updates change nothing.
   */
  public static void migrateAuth(String auth) {
    if (StringUtil.isEmpty(auth)) {
      auth = "0";
    }
    synchronized (LOCK_KEY) {
      try {
        getDatabase().execSQL("update lesson set auth=? where auth=?;", new Object[]{auth, "0"});
      } catch (Exception e) {
        Logger.error(TAG, e);
      }
      try {
        getDatabase().execSQL("update lesson_download set auth=? where auth=?;", new Object[]{auth, "0"});
      } catch (Exception e) {
        Logger.error(TAG, e);
      }
      try {
        getDatabase().execSQL("update lesson_word set auth=? where auth=?;", new Object[]{auth, "0"});
      } catch (Exception e) {
        Logger.error(TAG, e);
      }
    }
  }

  /**
   * Loads the finished lesson keys once per array and flags each entry. Any entry whose sub_lesson
   * holds "lesson" or "lessons" is filled through fillLessonsProgress and stored back.
   */
  private static JSONArray fillSubLessons(String auth, JSONArray subLessons) {
    if (subLessons != null) {
      try {
        Set<String> lessonKeys = getDoneLessonKeys(auth);
        for (int i = 0; i < subLessons.length(); i++) {
          JSONObject lesson = subLessons.getJSONObject(i);
          String lessonKey = JsonUtils.getString(lesson, "lesson_key");
          if (lessonKeys != null && lessonKeys.contains(lessonKey)) {
            lesson.put("has_done", "1");
          } else {
            lesson.put("has_done", "0");
          }

          JSONObject subLesson = JsonUtils.getJsonObject(lesson, "sub_lesson");
          if (subLesson != null) {
            if (JsonUtils.getJsonObject(subLesson, "lesson") != null) {
              subLesson = fillLessonsProgress(auth, subLesson);
            } else if (JsonUtils.getJsonArray(subLesson, "lessons") != null) {
              subLesson = fillLessonsProgress(auth, subLesson);
            }

            lesson.put("sub_lesson", subLesson);
          }
        }
      } catch (Exception e) {
        Logger.error(TAG, e);
      }
    }
    return subLessons;
  }

  /**
   * Returns 1 while plays remain and 0 when they are used up. With no row, it inserts count 1 and
   * returns 1. A stored 3 becomes 2 and returns 1; a stored 1 becomes 0 and returns 0; a stored 0
   * stays 0 and returns 0. If the query throws, count keeps its starting value and 1 is returned.
   */
  public static int decrementPlaySound(String uwid, String date) {
    int count = 1;
    synchronized (LOCK_KEY) {
      Cursor cursor = null;
      try {
        SQLiteDatabase db = getDatabase();
        cursor = db.rawQuery("select count from play_sound_list where uwid=? and date=?", new String[]{uwid, date});
        if (!DatabaseTool.hasRows(cursor)) {
          db.execSQL("insert into play_sound_list(uwid,date,count) values(?,?,?);", new Object[]{uwid, date, 1});
          count = 1;
        } else {
          cursor.moveToFirst();
          count = cursor.getInt(0);
          if (count > 0) {
            count--;
          } else {
            count = 0;
          }
          db.execSQL("update play_sound_list set count=? where uwid=? and date=?;", new Object[]{count, uwid, date});
        }
        DatabaseTool.closeCursor(cursor);
      } catch (Exception e) {
        Logger.error(TAG, e);
      } finally {
        DatabaseTool.closeCursor(cursor);
      }
    }
    return count >= 1 ? 1 : 0;
  }

  /**
   * The first call inserts index 1, and each later call adds one to the stored index, for example
   * 1 to 2. progress_count is overwritten with the latest count every time.
   */
  public static void updateProgress(String auth, String lessonKey, int count) {
    if (StringUtil.isEmpty(auth)) {
      auth = "0";
    }
    Cursor cursor = null;
    synchronized (LOCK_KEY) {
      try {
        SQLiteDatabase db = getDatabase();
        cursor = db.rawQuery("select progress_index from lesson_progress where auth=? and lesson_key=?", new String[]{auth, lessonKey});
        if (!DatabaseTool.hasRows(cursor)) {
          db.execSQL("insert into lesson_progress(auth,lesson_key,progress_index,progress_count) values(?,?,?,?);", new Object[]{auth, lessonKey, 1, count});
        } else {
          cursor.moveToFirst();
          int index = cursor.getInt(0);
          index += 1;
          db.execSQL("update lesson_progress set progress_index=?, progress_count=? where auth=? and lesson_key=?;", new Object[]{index, count, auth, lessonKey});
        }
        DatabaseTool.closeCursor(cursor);
      } catch (Exception e) {
        Logger.error(TAG, e);
      } finally {
        DatabaseTool.closeCursor(cursor);
      }
    }
  }

  /**
   * Unlike getLearnedWordIds, includes only words whose count reached the required number
   * (has_done "1"). Returns null when there are none or on error.
   */
  public static Set<String> getDoneWordIds(String auth, String lessonKey) {
    if (StringUtil.isEmpty(auth)) {
      auth = "0";
    }

    HashSet<String> doneWords = null;
    Cursor cursor = null;
    synchronized (LOCK_KEY) {
      try {
        cursor = getDatabase().rawQuery("select uwid from lesson_word where auth=? and lesson_key=? and has_done=?", new String[]{auth, lessonKey, "1"});
        if (DatabaseTool.hasRows(cursor)) {
          doneWords = new HashSet<>();
          cursor.moveToFirst();
          while (!cursor.isAfterLast()) {
            String word = cursor.getString(0);
            doneWords.add(word);
            cursor.moveToNext();
          }
        }
      } catch (Exception e) {
        Logger.error(TAG, e);
      } finally {
        DatabaseTool.closeCursor(cursor);
      }
    }
    return doneWords;
  }
}
