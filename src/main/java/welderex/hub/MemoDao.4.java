package welderex.hub;

import cn.telleto.android.digitize.memo.Familiar;
import cn.telleto.android.digitize.memo.MemoCategory;
import cn.telleto.android.digitize.memo.MemoItem;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class MemoDao {
	private static final String SEPARATOR = "&&&&&&";
	private static SQLiteDatabase database;

	private static String LOG_TAG = "DaoMemo";

	@Deprecated
	public static int countFamiliarAtLevel(String auth, int level) {
		// An empty auth is counted under "0" rather than rejected.
		if (StringUtil.isEmpty(auth))
			auth = "0";
		int count = 0;
		// Locking on a string literal works across methods because Java interns literals, so every
		// block synchronized on "scbdb_lock" shares one monitor, including any other code that
		// uses the same literal.
		synchronized ("scbdb_lock") {
			Cursor countCursor = null;
			Cursor levelCursor = null;
			try {
				SQLiteDatabase db = getDatabase();
				levelCursor = db
						.rawQuery(
								"SELECT DISTINCT uwid FROM plan_review_progress where auth = ?;",
								new String[] { auth });
				if (DatabaseTool.hasRows(levelCursor)) {
					levelCursor.moveToFirst();
					while (!levelCursor.isAfterLast()) {

						countCursor = db
								.rawQuery(
										"SELECT level FROM familiar where uwid = ? and auth=?;",
										new String[] {
												levelCursor.getString(0), auth });

						// A word with no familiar row is treated as level 1, so with level = 1,
						// every such uwid adds to the count.
						int timelevel = 1;

						if (DatabaseTool.hasRows(countCursor)) {
							countCursor.moveToFirst();
							timelevel = countCursor.getInt(0);
						}

						if (level == timelevel) {
							count++;// 默认会有这么多
						}
						DatabaseTool.closeCursor(countCursor);

						levelCursor.moveToNext();
					}
				}
				DatabaseTool.closeCursor(levelCursor);
			} catch (Exception e) {
				// a failed query yields no partial count
				count = 0;
				ErrorLog.logError(LOG_TAG, e);
			} finally {
				DatabaseTool.closeCursor(countCursor);
				DatabaseTool.closeCursor(levelCursor);
			}
		}

		return count;
	}

	/**
	 * 删除多个数据对象
	 * 
	 * @param data
	 *            要删除的数据对象
	 * @param table
	 *            数据表
	 * @return 操作结果
	 */
	public static boolean removeMemoItems(List<MemoItem> data, String table) {
		if (data == null || data.size() == 0)
			return false;
		if (table == null || table.length() == 0)
			return false;

		synchronized ("scbdb_lock") {
			Cursor c = null;
			try {
				SQLiteDatabase db = getDatabase();
				db.beginTransaction();
				for (int i = 0; i < data.size(); i++) {
					MemoItem d = data.get(i);
					// A stat of 1 means the row is removed outright. Any other row is kept but
					// marked stat 2 with the server time, and the reads in this class skip stat 2
					// rows.
					if (d.getStat() == 1) {
						db.execSQL("delete from " + table + " where uwid=?;",
								new Object[] { d.getWid() });
					} else {
						db.execSQL("UPDATE " + table
								+ " SET time=?,stat=? where uwid=?;",
								new Object[] { StringUtil.getServerTime(), "2",
										d.getWid() });
					}
					c = db.rawQuery(
							"select count from categoery where auth=? and categoryId=?",
							new String[] { d.getAuth(), d.getCategoryID() + "" });

					if (DatabaseTool.hasRows(c)) {
						c.moveToFirst();
						int counts = c.getInt(0);

						// The category count is floored at zero. A count of 0 stays 0 instead of
						// becoming -1.
						if (counts > 0)
							counts--;

						db.execSQL(
								"update categoery set count=? where auth=? and categoryId=?",
								new Object[] { counts, d.getAuth(),
										d.getCategoryID() });
					}
					DatabaseTool.closeCursor(c);
				}
				// If this line is not reached, endTransactionIfActive ends the transaction without
				// marking it successful, and SQLite rolls back every delete and update in the
				// batch.
				db.setTransactionSuccessful();
			} catch (Exception e) {
				ErrorLog.logError(LOG_TAG, e);
				// The finally block still runs after this return, so the cursor is closed and the
				// transaction is ended first.
				return false;
			} finally {
				DatabaseTool.closeCursor(c);
				endTransactionIfActive();
			}
		}
		return true;
	}

	@Deprecated
	public static int countFamiliarAtLevelByTime(String auth, int level,
			long time) {
		if (StringUtil.isEmpty(auth))
			auth = "0";

		int day = DayUtil.toDay(time);

		ErrorLog.logDebug(LOG_TAG, "numberOfFamiliarInProgressByTime:day = " + day);
		int count = 0;
		synchronized ("scbdb_lock") {
			Cursor countCursor = null;
			Cursor levelCursor = null;
			try {
				SQLiteDatabase db = getDatabase();
				levelCursor = db
						.rawQuery(
								"SELECT DISTINCT uwid FROM plan_review_progress where auth = ? and day =?;",
								new String[] { auth, String.valueOf(day) });
				if (DatabaseTool.hasRows(levelCursor)) {
					levelCursor.moveToFirst();
					while (!levelCursor.isAfterLast()) {

						countCursor = db
								.rawQuery(
										"SELECT level FROM familiar where uwid = ? and auth =?;",
										new String[] {
												levelCursor.getString(0), auth });

						int timelevel = 1;
						if (DatabaseTool.hasRows(countCursor)) {
							countCursor.moveToFirst();
							timelevel = countCursor.getInt(0);
						}
						if (level == timelevel) {
							count++;// 默认会有这么多
						}
						DatabaseTool.closeCursor(countCursor);
						levelCursor.moveToNext();
					}
				}
				DatabaseTool.closeCursor(levelCursor);
			} catch (Exception e) {
				ErrorLog.logError(LOG_TAG, e);
			} finally {
				DatabaseTool.closeCursor(countCursor);
				DatabaseTool.closeCursor(levelCursor);
			}
		}
		return count;
	}

	/**
	 * Removes one uwid from table_name and decrements the count of category 1000 for auth. Returns
	 * true even when no live row matched; in that case nothing changes.
	 */
	public static boolean removeItem(String wid, String table_name, String auth) {
		if (StringUtil.isEmpty(wid)) {
			return false;
		}
		if (StringUtil.isEmpty(table_name)) {
			return false;
		}
		if (StringUtil.isEmpty(auth)) {
			return false;
		}
		synchronized ("scbdb_lock") {

			Cursor c = null;
			try {
				SQLiteDatabase db = getDatabase();

				db.beginTransaction();

				// Rows already at stat 2 are excluded, so repeating a removal does not decrement
				// the category count again.
				c = db.rawQuery("select * from " + table_name
						+ " where uwid = ? and stat != ?", new String[] { wid,
						"2" });

				if (DatabaseTool.hasRows(c)) {
					c.moveToFirst();

					// Column index 2 is taken as the stat column, which ties this method to the
					// table's column order.
					String stat = c.getString(2);

					if ("1".equals(stat)) {
						db.execSQL("delete from " + table_name + " where uwid=?;",
								new Object[] { wid });
					} else {
						db.execSQL("UPDATE " + table_name
								+ " SET time=?,stat=? where uwid=?;", new Object[] {
								StringUtil.getServerTime(), "2", wid });
					}

					DatabaseTool.closeCursor(c);

					c = db.rawQuery(
							"select count from categoery where auth=? and categoryId=?",
							new String[] { auth, "1000" });

					if (DatabaseTool.hasRows(c)) {
						c.moveToFirst();
						int counts = c.getInt(0);

						if (counts > 0)
							counts--;

						db.execSQL(
								"update categoery set count=? where auth=? and categoryId=?",
								new Object[] { counts, auth, "1000" });
					}

					DatabaseTool.closeCursor(c);
				}

				db.setTransactionSuccessful();
			} catch (Exception e) {
				ErrorLog.logError(LOG_TAG, e);
				return false;
			} finally {
				DatabaseTool.closeCursor(c);
				endTransactionIfActive();
			}
		}
		return true;
	}
	
	/**
	 * Counts distinct uwids for auth on the day of time whose status is 1.
	 */
	public static int countKnownInProgressByTime(String auth, long time) {
		if (StringUtil.isEmpty(auth))
			auth = "0";

		int day = DayUtil.toDay(time);

		ErrorLog.logDebug(LOG_TAG, "numberOfHasKnownInProgressByTime:day = " + day);

		int count = 0;
		synchronized ("scbdb_lock") {
			Cursor cursor = null;
			try {
				cursor = getDatabase()
						.rawQuery(
								"SELECT COUNT(DISTINCT uwid) FROM plan_review_progress where auth = ? and day = ? and status = ?",
								new String[] { auth, String.valueOf(day),
										String.valueOf(1) });
				if (DatabaseTool.hasRows(cursor)) {
					cursor.moveToFirst();
					count = cursor.getInt(0);
				}
			} catch (Exception e) {
				ErrorLog.logError(LOG_TAG, e);
			} finally {
				DatabaseTool.closeCursor(cursor);
			}
		}
		return count;
	}

	/**
	 * Batch form of removeItem under one transaction. Items with no live row are skipped, and
	 * every removed item decrements category 1000 by one.
	 */
	public static boolean removeItems(List<MemoItem> data, String table_name, String auth) {
		if (StringUtil.isEmptyList(data)) {
			return false;
		}
		if (StringUtil.isEmpty(table_name)) {
			return false;
		}
		if (StringUtil.isEmpty(auth)) {
			return false;
		}
		synchronized ("scbdb_lock") {

			Cursor c = null;
			try {
				SQLiteDatabase db = getDatabase();

				db.beginTransaction();
				// A failure on any item rolls back the whole list and returns false.
				for (MemoItem memo : data) {
					String wid = memo.getWid();
					c = db.rawQuery("select * from " + table_name
							+ " where uwid = ? and stat != ?", new String[] { wid,
							"2" });

					if (DatabaseTool.hasRows(c)) {
						c.moveToFirst();

						String stat = c.getString(2);

						if ("1".equals(stat)) {
							db.execSQL("delete from " + table_name + " where uwid=?;",
									new Object[] { wid });
						} else {
							db.execSQL("UPDATE " + table_name
									+ " SET time=?,stat=? where uwid=?;", new Object[] {
									StringUtil.getServerTime(), "2", wid });
						}

						DatabaseTool.closeCursor(c);

						c = db.rawQuery(
								"select count from categoery where auth=? and categoryId=?",
								new String[] { auth, "1000" });

						if (DatabaseTool.hasRows(c)) {
							c.moveToFirst();
							int counts = c.getInt(0);

							if (counts > 0)
								counts--;

							db.execSQL(
									"update categoery set count=? where auth=? and categoryId=?",
									new Object[] { counts, auth, "1000" });
						}
					}
					DatabaseTool.closeCursor(c);
				}

				db.setTransactionSuccessful();
			} catch (Exception e) {
				ErrorLog.logError(LOG_TAG, e);
				return false;
			} finally {
				DatabaseTool.closeCursor(c);
				endTransactionIfActive();
			}
		}
		return true;
	}

	public static int countReviewedInProgressByTime(String auth, long time) {
		if (StringUtil.isEmpty(auth))
			auth = "0";

		int day = DayUtil.toDay(time);

		ErrorLog.logDebug(LOG_TAG, "numberOfHasReviewedInProgressByTime:day = " + day);

		int count = 0;
		synchronized ("scbdb_lock") {
			Cursor cursor = null;
			try {
				cursor = getDatabase()
						.rawQuery(
								"SELECT COUNT(DISTINCT uwid) FROM plan_review_progress where auth = ? and day = ?",
								new String[] { auth, String.valueOf(day) });
				if (DatabaseTool.hasRows(cursor)) {
					cursor.moveToFirst();
					count = cursor.getInt(0);
				}
			} catch (Exception e) {
				ErrorLog.logError(LOG_TAG, e);
			} finally {
				DatabaseTool.closeCursor(cursor);
			}
		}
		return count;
	}

	/**
	 * Uses the static database field, so it only affects the transaction that getDatabase began on
	 * that instance.
	 */
	private static void endTransactionIfActive() {
		if (database != null && database.inTransaction())
			database.endTransaction();
	}

	/**
	 * Counts the uwids to review for wordSet at time. The list is cleared once its size has been
	 * read.
	 */
	public static int countProgressWordsByTime(String wordSet, long time) {
		int count = 0;
		List<String> wids = getUwidsToReviewByTime(wordSet, time);
		if (wids != null) {
			count = wids.size();
			wids.clear();
		}
		return count;
	}

	/**
	 * Returns null, not an empty list, when auth is empty or no rows match. With includeAll false,
	 * rows with stat 0 are left out.
	 */
	public static List<Familiar> getFamiliars(String auth, boolean includeAll) {
		if (StringUtil.isEmpty(auth)) {
			return null;
		}
		List<Familiar> retList = null;
		synchronized ("scbdb_lock") {
			Cursor c = null;
			try {
				SQLiteDatabase db = getDatabase();
				if (includeAll) {
					c = db.rawQuery("select * from familiar where auth = ?",
							new String[] { auth });
				} else {
					c = db.rawQuery("select * from familiar where auth = ? and stat != ?",
							new String[] { auth, "0" });
				}
				if (DatabaseTool.hasRows(c)) {
					c.moveToFirst();
					while (!c.isAfterLast()) {
						Familiar familiar = new Familiar();
						// The setters follow the table's column positions 0 to 5.
						familiar.setNum(c.getInt(0));
						familiar.setAuth(c.getString(1));
						familiar.setUwid(c.getString(2));
						familiar.setTime(c.getLong(3));
						familiar.setLevel(c.getInt(4));
						familiar.setStat(c.getInt(5));

						if (retList == null)
							retList = new ArrayList<Familiar>();

						retList.add(familiar);
						c.moveToNext();
					}
				}
			} catch (Exception e) {
				ErrorLog.logError(LOG_TAG, e);
			} finally {
				DatabaseTool.closeCursor(c);
			}
			return retList;
		}
	}

	/**
	 * Counts live rows in the table named by the first category-1000 row for auth that is not at
	 * stat 3. The row query itself has no auth filter. Returns 0 when no such category exists.
	 */
	public static int countPendingItems(String auth) {
		if (StringUtil.isEmpty(auth))
			auth = "0";

		int count = 0;
		synchronized ("scbdb_lock") {
			Cursor table_cursor = null;
			Cursor c = null;
			String table_name = null;
			try {
				SQLiteDatabase db = getDatabase();
				table_cursor = db
						.rawQuery(
								"select tableName from categoery where categoryId=? and auth=? and stat!=?",
								new String[] { "1000", auth, "3" });
				if (DatabaseTool.hasRows(table_cursor)) {
					table_cursor.moveToFirst();
					table_name = table_cursor.getString(0);
				}

				DatabaseTool.closeCursor(table_cursor);

				if (table_name != null) {
					// The table name comes from the database and is concatenated into the SQL,
					// because a table name cannot be bound as a parameter.
					c = db.rawQuery("select count(*) from " + table_name
							+ " where stat != ?", new String[] { "2" });
					if (DatabaseTool.hasRows(c)) {
						c.moveToFirst();
						count = c.getInt(0);
					}

					DatabaseTool.closeCursor(c);
				}
			} catch (Exception e) {
				ErrorLog.logError(LOG_TAG, e);
			} finally {
				DatabaseTool.closeCursor(table_cursor);
				DatabaseTool.closeCursor(c);
			}

		}
		return count;
	}

	/**
	 * With stat true, stat 3 categories are included. With removeDeleted false, only categoryId
	 * above 3000000 or below 0 is kept, so category 1000 would be excluded. Results are ordered by
	 * categoryId descending, and null is returned when nothing matches.
	 */
	public static List<MemoCategory> getCategories(String auth, boolean stat,
			boolean removeDeleted) {
		if (StringUtil.isEmpty(auth)) {
			return null;
		}
		List<MemoCategory> retList = null;
		synchronized ("scbdb_lock") {
			Cursor c = null;
			try {
				SQLiteDatabase db = getDatabase();
				if (stat) {
					if (removeDeleted) {
						c = db.rawQuery(
								"select * from categoery where auth=? order by categoryId desc",
								new String[] { auth });
					} else {
						c = db.rawQuery(
								"select * from categoery where auth=? and (categoryId>? or categoryId<?) order by categoryId desc",
								new String[] { auth, "3000000", "0" });
					}
				} else {
					if (removeDeleted) {
						c = db.rawQuery(
								"select * from categoery where auth=? and stat!=? order by categoryId desc",
								new String[] { auth, "3" });
					} else {
						c = db.rawQuery(
								"select * from categoery where auth=? and stat!=? and (categoryId>? or categoryId<?) order by categoryId desc",
								new String[] { auth, "3", "3000000", "0" });
					}
				}
				if (DatabaseTool.hasRows(c)) {
					c.moveToFirst();
					while (!c.isAfterLast()) {
						MemoCategory e = new MemoCategory();
						e.setNum(c.getInt(0));
						e.setCategoryID(c.getInt(1));
						e.setCategoryName(c.getString(2));
						e.setAuth(c.getString(3));
						e.setVersion(c.getString(4));
						e.setTime(c.getLong(5));
						e.setWordCount(c.getInt(6));
						e.setAddCount(c.getInt(7));
						e.setStat(c.getInt(8));
						e.setTableName(c.getString(9));

						if (retList == null)
							retList = new ArrayList<MemoCategory>();

						retList.add(e);
						c.moveToNext();
					}
				}
			} catch (Exception e) {
				ErrorLog.logError(LOG_TAG, e);
			} finally {
				DatabaseTool.closeCursor(c);
			}
			return retList;
		}
	}

	/**
	 * Counts distinct uwids in progress for auth over all days, with empty auth read as "0".
	 */
	public static int countInProgressItems(String auth) {
		if (StringUtil.isEmpty(auth)) {
			auth = "0";
		}
		int count = 0;
		synchronized ("scbdb_lock") {
			Cursor c = null;
			try {
				SQLiteDatabase db = getDatabase();
				c = db.rawQuery(
						"SELECT COUNT(DISTINCT uwid) FROM plan_review_progress WHERE auth = ?;",
						new String[] { auth });
				if (DatabaseTool.hasRows(c)) {
					c.moveToFirst();
					count = c.getInt(0);
				}
				DatabaseTool.closeCursor(c);
			} catch (Exception e) {
				ErrorLog.logError(LOG_TAG, e);
			} finally {
				DatabaseTool.closeCursor(c);
			}
		}
		return count;
	}

}
