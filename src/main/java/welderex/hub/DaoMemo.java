/*
 * Reads and writes the word-notebook database: plan review progress, the plan's word table,
 * notebook categories, search history and the last sync time. The categoery table maps category
 * ids to per-category table names, so many methods query it first and then query the tables it
 * names. Except for migratePlanReviewProgress, which uses the database it is given, the database
 * methods get it from MemoDao.getDatabase() and hold the monitor of the literal "scbdb_lock". Java
 * interns string literals, so all those blocks share one lock. Errors are logged and become false,
 * null, empty or zero results, and an empty auth often falls back to "0", the not-logged-in owner.
 */
package welderex.hub;

import android.text.TextUtils;
import cn.telleto.android.digitize.inside.InsidePronounce;
import cn.telleto.android.digitize.memo.MemoCategory;
import cn.telleto.android.digitize.memo.MemoItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * 处理生词本与计划db操作
 */
public class DaoMemo {

	// //////////////
	// constants //
	// //////////////

	private static String tag = "DaoMemo";
	private static final String SEPARATOR = "&&&&&&";

	/**
	 * 将未登录(auth为"0")的计划复习进度合并到指定auth下
	 */
	public static boolean migratePlanReviewProgress(SQLiteDatabase db,
			String auth) {
		// With an empty auth there is no owner to merge into, so nothing is queried.
		if (StringUtil.isEmpty(auth)) {
			return false;
		}
		Cursor cursor = null;
		Cursor cursor1 = null;
		try {
			// Only rows owned by "0" are walked; each one's (uwid, day) key is then looked up
			// under the target auth.
			cursor = db.rawQuery("select uwid, day, update_time from plan_review_progress"
					+ " where auth=?", new String[] { "0" });
			if (DatabaseTool.hasRows(cursor)) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					String uwid = cursor.getString(0);
					String day = cursor.getString(1);
					long updateTime = cursor.getLong(2);

					// cursor1 is reopened for every row and closed at the end of each pass; the
					// finally block closes it again if an exception cuts a pass short.
					cursor1 = db.rawQuery(
							"select update_time from plan_review_progress"
									+ " where auth=? and uwid=? and day=?",
							new String[] { auth, uwid, day });
					if (DatabaseTool.hasRows(cursor1)) {
						cursor1.moveToFirst();
						long updatetime1 = cursor1.getLong(0);
						// The newer update_time wins. Example: guest row 200 against auth row 150
						// deletes the auth row and relabels the guest row; on a tie (200 against
						// 200) the guest row is deleted. The delete runs before the relabel so two
						// rows never share the same (auth, uwid, day).
						if (updateTime > updatetime1) {
							db.execSQL("delete from plan_review_progress"
									+ " where auth=? and uwid=? and day=?",
									new String[] { auth, uwid, day });
							db.execSQL("update plan_review_progress"
									+ " set auth=? where auth=? and uwid=? and day=?",
									new Object[] { auth, "0", uwid, day });
						} else {
							db.execSQL("delete from plan_review_progress"
									+ " where auth=? and uwid=? and day=?",
									new String[] { "0", uwid, day });
						}

					} else {
						// The auth has no row for this key, so the guest row is relabelled
						// directly.
						db.execSQL("update plan_review_progress"
								+ " set auth=? where auth=? and uwid=? and day=?",
								new Object[] { auth, "0", uwid, day });
					}
					DatabaseTool.closeCursor(cursor1);
					cursor.moveToNext();
				}
				// The moves are part of the caller's transaction, which marks it successful.
			} else {
				// False here means only that no "0" rows existed, so callers cannot tell it apart
				// from an error.
				return false;
			}
		} catch (Exception e) {
			Logger.error(tag, e);
			return false;
		} finally {
			DatabaseTool.closeCursor(cursor);
			DatabaseTool.closeCursor(cursor1);
		}
		return true;
	}
	
	/**
	 * 载入我的计划所有memoItem
	 * 
	 * @param auth token
	 * @return Map<String,MemoItem>
	 */
	public static Map<String, MemoItem> loadMemoItems(String auth) {
		// An empty auth reads the guest's plan under "0".
		if (StringUtil.isEmpty(auth)) {
			auth = "0";
		}
		Map<String, MemoItem> map = new HashMap<String, MemoItem>();
		synchronized ("scbdb_lock") {
			Cursor c = null;
			Cursor c1 = null;
			try {
				SQLiteDatabase db = MemoDao.getDatabase();
				// Finds the table of category 1000, the same table the review query below uses as
				// the plan table; categories with stat 3 are ignored.
				c = db.rawQuery("select tableName from categoery"
								+ " where categoryId=? and auth=? and stat!=?",
						new String[] { "1000", auth, "3" });
				String str = null;
				if (DatabaseTool.hasRows(c)) {
					c.moveToFirst();
					str = c.getString(0);
				}
				DatabaseTool.closeCursor(c);
				// With no plan category the result is an empty map, not null.
				if (str == null) {
					return map;
				}
				// Columns are read by position (0 wid, 1 update time, 2 add stat, 3 add time), so
				// the table's column order matters. Rows with stat 2 are skipped, and a repeated
				// wid keeps its last row.
				c1 = db.rawQuery("select * from " + str + " where stat != ?",
						new String[] { "2" });
				if (DatabaseTool.hasRows(c1)) {
					c1.moveToFirst();
					while (!c1.isAfterLast()) {
						MemoItem memo = new MemoItem();
						memo.setWid(c1.getString(0));
						memo.setUpdateTime(c1.getLong(1));
						memo.setStat(c1.getInt(2));
						memo.setAddTime(c1.getLong(3));
						map.put(c1.getString(0), memo);
						c1.moveToNext();
					}
				}
			} catch (Exception e) {
				// On error the map holds whatever rows were read before the failure.
				Logger.error(tag, e);
			} finally {
				DatabaseTool.closeCursor(c);
				DatabaseTool.closeCursor(c1);
			}
		}
		return map;
	}
	
	// //////////////// 同步功能

	/**
	 * 保存最新同步时间
	 * 
	 * @param auth
	 *            登录token
	 * @return boolean
	 */
	public static boolean saveSyncTime(String auth) {
		synchronized ("scbdb_lock") {
			Cursor c = null;
			try {
				SQLiteDatabase db = MemoDao.getDatabase();
				c = db.rawQuery("select * from syncTime where auth=?",
						new String[] { auth });
				// Upsert keyed by auth: an existing row only gets a new time, and its version is
				// left alone.
				if (DatabaseTool.hasRows(c)) {
					db.execSQL(
							"update syncTime set time=? where auth = ? ",
							new Object[] { SyncDataParser.currentTimestamp(), auth });
				} else {
					// A first sync row starts at version 0.
					db.execSQL("insert into syncTime"
							+ "(auth,time,version) values(?,?,?);",
							new Object[] { auth, SyncDataParser.currentTimestamp(), 0 });
				}
			} catch (Exception e) {
				Logger.error(tag, e);
				return false;
			} finally {
				DatabaseTool.closeCursor(c);
			}
		}
		return true;
	}

	/**
	 * 获取单词wid集合
	 */
	private static Set<String> collectUwidsFromTables(String auth, String whereClause) {
		// Builds the union of uwids across every category table that the given where clause
		// selects.
		final Set<String> set = new HashSet<String>();
		synchronized ("scbdb_lock") {
			Cursor cur = null;
			try {
				List<String> tableNameList = new ArrayList<String>();
				SQLiteDatabase db = MemoDao.getDatabase();
				// The argument count must match the clause from getAllUwids: an empty auth binds
				// three values (above 3000000, below 0, auth "0"); otherwise a fourth value
				// excludes stat 3.
				if (StringUtil.isEmpty(auth)) {
					cur = db.rawQuery("select tableName from categoery" + whereClause,
							new String[] { "3000000", "0", "0" });
				} else {
					cur = db.rawQuery("select tableName from categoery" + whereClause,
							new String[] { "3000000", "0", auth, "3" });
				}
				if (DatabaseTool.hasRows(cur)) {
					cur.moveToFirst();
					while (!cur.isAfterLast()) {
						tableNameList.add(cur.getString(0));
						cur.moveToNext();
					}
				}
				DatabaseTool.closeCursor(cur);
				for (int i = 0; i < tableNameList.size(); i++) {
					String tableName = tableNameList.get(i);
					// Null table names are skipped rather than queried.
					if (tableName != null) {
						cur = db.rawQuery(
								"select uwid from " + tableName + " where stat != ?",
								new String[] { "2" });
						if (DatabaseTool.hasRows(cur)) {
							cur.moveToFirst();
							while (!cur.isAfterLast()) {
								// The set removes duplicates when a word sits in several
								// categories.
								set.add(cur.getString(0));
								cur.moveToNext();
							}

						}
						DatabaseTool.closeCursor(cur);
					}
				}
			} catch (Exception e) {
				// On error a partial set is returned.
				Logger.error(tag, e);
			} finally {
				DatabaseTool.closeCursor(cur);
			}
		}
		return set;
	}

	/**
	 * 获取计划中在指定时间需要复习的单词uwid列表
	 */
	public static List<String> uwidListOfNeededToReviewInPlanByTime(String auth, long time) {
		if (StringUtil.isEmpty(auth)) {
			auth = "0";
		}
		// Converts the timestamp to the day number stored in plan_review_progress.day.
		int day = DayUtil.toDay(time);
		Logger.debug(tag, "uwidListOfNeededToReviewInPlanByTime:day = " + day);
		List<String> list = null;
		synchronized ("scbdb_lock") {
			Cursor cursor = null;
			try {
				SQLiteDatabase db = MemoDao.getDatabase();
				// Without a plan category the method returns null.
				cursor = db.rawQuery("select tableName from categoery"
								+ " where categoryId=? and auth=? and stat!=?",
						new String[] { "1000", auth, "3" });
				if (DatabaseTool.hasRows(cursor)) {
					cursor.moveToFirst();
					String planTable = cursor.getString(0);
					DatabaseTool.closeCursor(cursor);
					// Words whose progress today has status 1 or 3 are left out of the result.
					cursor = db.rawQuery(
							"SELECT DISTINCT uwid FROM plan_review_progress where auth = ? and day=? and (status = ? or status = ?)",
							new String[] { auth, String.valueOf(day), "1", "3" });
					// 当天进度状态为1或3的词，结果中排除
					Set<String> excludedSet = null;
					if (DatabaseTool.hasRows(cursor)) {
						excludedSet = new HashSet<String>();
						cursor.moveToFirst();
						while (!cursor.isAfterLast()) {
							excludedSet.add(cursor.getString(0));
							cursor.moveToNext();
						}
					}
					DatabaseTool.closeCursor(cursor);
					// 计划表中按熟悉度级别与间隔天数筛选需要复习的词
					cursor = db.rawQuery(("SELECT plan_table.uwid FROM plan_table LEFT JOIN familiar_table ON familiar_table.auth = ?"
							+ " AND plan_table.uwid = familiar_table.uwid WHERE (((familiar_table.level is NULL) OR (familiar_table.level = 1) OR  (("
							+ time
							+ "/ 86400 - familiar_table.time/ 86400) >= familiar_table.level) AND familiar_table.level != 5 ) AND plan_table.stat!=2)")
							.replaceAll("plan_table", planTable).replaceAll("familiar_table", "familiar"),
							new String[] { auth });
					if (cursor != null) {
						List<String> uwidList = new ArrayList<String>();
						cursor.moveToFirst();
						while (!cursor.isAfterLast()) {
							String uwid = cursor.getString(0);
							// excludedSet stays null when nothing was excluded today.
							if (excludedSet == null || !excludedSet.contains(uwid)) {
								uwidList.add(uwid);
							}
							cursor.moveToNext();
						}
						list = uwidList;
					}
				}
			} catch (Exception e) {
				Logger.error(tag, e);
			} finally {
				DatabaseTool.closeCursor(cursor);
			}
		}
		// Null when there is no plan category or an error occurs; otherwise a list that may be
		// empty.
		return list;
	}
	
	/**
	 * 
	 * 获取所有生词的uwid
	 * 
	 * @param auth
	 */
	public static Set<String> getAllUwids(String auth) {
		StringBuilder where = new StringBuilder();
		where.append(" where (categoryId>? or categoryId<?) and auth=?");
		// The stat filter is added only with an auth, so the number of placeholders matches the
		// arguments collectUwidsFromTables binds.
		if (StringUtil.isEmpty(auth)) {
			where.append(" order by categoryId desc");
		} else {
			where.append(" and stat!=? order by categoryId desc");
		}
		return collectUwidsFromTables(auth, where.toString());
	}

	/**
	 * 获取包含该词的生词本分类（分类ID与名称）
	 */
	public static HashMap<Integer, String> getCategoryNameMap(String uwid, String auth) {
		// Stays null when no category holds the word or no categories exist.
		HashMap<Integer, String> map = null;
		synchronized ("scbdb_lock") {
			Cursor cursor = null, cur = null;
			try {
				SQLiteDatabase db = MemoDao.getDatabase();
				// Unlike other methods, an empty auth is bound as given, with no fallback to "0".
				cursor = db.rawQuery(
						"select * from categoery"
								+ " where auth=? and stat!=?"
								+ " and (categoryId > ? or categoryId < ?) order by categoryId desc",
						new String[] { auth, "3", "3000000",
								"0" });
				List<MemoCategory> categoryList = null;
				if (cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					while (!cursor.isAfterLast()) {
						MemoCategory category = new MemoCategory();
						// Category columns are read by position 0 to 9, so this depends on
						// categoery's column order.
						category.setNum(cursor.getInt(0));
						category.setCategoryID(cursor.getInt(1));
						category.setCategoryName(cursor.getString(2));
						category.setAuth(cursor.getString(3));
						category.setVersion(cursor.getString(4));
						category.setTime(cursor.getLong(5));
						category.setWordCount(cursor.getInt(6));
						category.setAddCount(cursor.getInt(7));
						category.setStat(cursor.getInt(8));
						category.setTableName(cursor.getString(9));
						if (categoryList == null) {
							categoryList = new ArrayList<MemoCategory>();
						}
						categoryList.add(category);
						cursor.moveToNext();
					}
				}
				DatabaseTool.closeCursor(cursor);
				if (categoryList != null && categoryList.size() > 0) {
					HashMap<Integer, String> categoryMap = null;
					for (int i = 0; i < categoryList.size(); i++) {
						MemoCategory category = categoryList.get(i);
						// Each category's table is checked for the word with stat other than 2; a
						// hit adds its id and name to the map.
						cur = db.rawQuery(
								"select * from " + category.getTableName()
										+ " where uwid = ? and stat != ?",
								new String[] { uwid, "2" });
						if (cur != null && cur.getCount() > 0) {
							if (categoryMap == null) {
								categoryMap = new HashMap<Integer, String>();
							}
							categoryMap.put(category.getCategoryID(),
									category.getCategoryName());
						}
						DatabaseTool.closeCursor(cur);
					}
					map = categoryMap;
				}
			} catch (Exception e) {
				Logger.error(tag, e);
			} finally {
				DatabaseTool.closeCursor(cursor);
				DatabaseTool.closeCursor(cur);
			}
		}
		return map;
	}

	/**
	 * 获取生词收藏总数
	 */
	public static int getTotalAddCount(String auth) {
		// An empty auth gives 0 here, unlike loadMemoItems, which falls back to "0".
		if (StringUtil.isEmpty(auth)) {
			return 0;
		}
		Cursor cursor = null;
		int totalAddCount = 0;
		synchronized ("scbdb_lock") {
			try {
				SQLiteDatabase db = MemoDao.getDatabase();
				cursor = db.rawQuery("select sum(addCount) from categoery"
						+ " where auth=? and stat!=?"
						+ " and (categoryId>? or categoryId<?)", new String[] {
						auth, "3", "3000000", "0" });
				if (DatabaseTool.hasRows(cursor)) {
					cursor.moveToFirst();
					totalAddCount = cursor.getInt(0);
				}
			} catch (Exception e) {
				Logger.error(tag, e);
			} finally {
				DatabaseTool.closeCursor(cursor);
			}
		}
		// Any negative sum is clamped to 0.
		return totalAddCount >= 0 ? totalAddCount : 0;
	}

	/**
	 * 检查历史搜索记录中是否有此词
	 * 
	 * @param word
	 */
	public static boolean hasHistoryWord(String word) {
		if (StringUtil.isEmpty(word)) {
			return false;
		}
		Cursor cursor = null;
		synchronized ("scbdb_lock") {
			try {
				SQLiteDatabase db = MemoDao.getDatabase();
				cursor = db.rawQuery("select * from history where word=?",
						new String[] { word });
				// Only existence matters; the row contents are not read.
				if (DatabaseTool.hasRows(cursor)) {
					return true;
				} else {
					return false;
				}
			} catch (Exception e) {
				Logger.error(tag, e);
				return false;
			} finally {
				DatabaseTool.closeCursor(cursor);
			}
		}
	}

	/**
	 * 获取历史搜索记录uwid集合
	 */
	public static Set<String> getHistoryUwids() {
		Set<String> set = null;
		Cursor cursor = null;
		synchronized ("scbdb_lock") {
			try {
				SQLiteDatabase db = MemoDao.getDatabase();
				cursor = db.rawQuery("select uwid from history", new String[] {});
				// A non-null cursor with no rows gives an empty set; the set is null only if no
				// cursor came back or the query threw.
				if (cursor != null) {
					set = new HashSet<String>();
					cursor.moveToFirst();
					while (!cursor.isAfterLast()) {
						set.add(cursor.getString(0));
						cursor.moveToNext();
					}
				}
			} catch (Exception e) {
				Logger.error(tag, e);
			} finally {
				DatabaseTool.closeCursor(cursor);
			}
		}
		return set;
	}

	/**
	 * Reports whether any history row has this uwid; the ordering does not change the answer.
	 */
	public static boolean hasHistoryUwid(String uwid) {
		if (StringUtil.isEmpty(uwid)) {
			return false;
		}
		Cursor cursor = null;
		synchronized ("scbdb_lock") {
			try {
				SQLiteDatabase db = MemoDao.getDatabase();
				cursor = db.rawQuery("select uwid from history"
						+ " where uwid=? order by addtime DESC", new String[] { uwid });
				if (DatabaseTool.hasRows(cursor)) {
					return true;
				} else {
					return false;
				}
			} catch (Exception e) {
				Logger.error(tag, e);
				return false;
			} finally {
				DatabaseTool.closeCursor(cursor);
			}
		}
	}

	/**
	 * 获得首字母以供“单词列表排序”时使用
	 * 
	 * @param list
	 */
	public static String getInitialLetter(List<MemoItem> list, int positon) {
		// Any failure, such as a bad position, an empty pronounce list, a null value or an empty
		// symbol and aw, is caught and yields null.
		try {
			MemoItem item = list.get(positon);
			InsidePronounce pronounce = (InsidePronounce) item.getInsideData().getPronounceList().get(0);
			String str1 = pronounce.getSymbol();
			if (TextUtils.isEmpty(str1)) {
				str1 = pronounce.getAw();
			}
			// Takes the first character upper-cased, so a symbol of "apple" gives "A".
			return str1.substring(0, 1).toUpperCase();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 判断数据库（此处为memo库）已经存在词UWID
	 * 
	 * @param uwid
	 */
	public static boolean containsUwid(String uwid, String token) {
		// Rebuilds the full uwid set from every category table on each call.
		Set<String> set = getAllUwids(token);
		if (set != null) {
			return set.contains(uwid);
		}
		return false;
	}


	/**
	 * 从历史搜索记录中加载所有memo数据
	 */
	public static List<MemoItem> getHistoryMemoItems() {
		List<MemoItem> list = null;
		Cursor cursor = null;
		synchronized ("scbdb_lock") {
			try {
				SQLiteDatabase db = MemoDao.getDatabase();
				// Only memo_detail rows whose uwid is in history are loaded; a uwid with several
				// detail rows gives several items.
				cursor = db.rawQuery(
						"select uwid,key,data from memo_detail"
								+ " as detail where detail.uwid in (select uwid from "
								+ "history)", new String[] {});
				if (DatabaseTool.hasRows(cursor)) {
					list = new ArrayList<MemoItem>();
					cursor.moveToFirst();
					while (!cursor.isAfterLast()) {
						MemoItem item = new MemoItem();
						item.setWid(cursor.getString(0));
						item.setKey(cursor.getString(1));
						item.setData(cursor.getString(2));
						list.add(item);
						cursor.moveToNext();
					}
				}
			} catch (Exception e) {
				Logger.error(tag, e);
			} finally {
				DatabaseTool.closeCursor(cursor);
			}
		}
		// Null when history matches no detail rows or the query fails.
		return list;
	}

}
