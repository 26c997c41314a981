/*
 * Opens the app's SQLCipher-encrypted SQLite databases and sets up their tables, with small
 * helpers for cursors, transactions and schema checks. A database is opened by name through
 * openDatabase, which resolves the file path and hands it to the synchronized openByKeyState. If
 * DbPathUtil reports the path as encrypted, openOrRecreate derives the key from the values saved
 * in DbKeyStore. Otherwise createDatabase fills any missing values from AppConfig defaults, opens
 * the file and saves those values so later opens derive the same key. openEncrypted runs a
 * SQLCipher hook that may migrate the file format once per path, tracked in SettingsStore.
 * createAllTables separately walks each DAO's database and creates any tables it lacks.
 */
package welderex.hub;

import android.database.Cursor;

import cn.telleto.android.digitize.app.DigitizeApplication;

import com.welderex.framework.api.WelderexAppDBApi;
import com.welderex.log.api.WelderexLogApi;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteDatabaseHook;

/**
 * Every member is static and the only field is the log tag, so all persistent state (key inputs,
 * migration flags) lives in DbKeyStore and SettingsStore rather than here.
 */
public class DatabaseTool {

	public static String logTag = "DataBaseTool";

	static{
		try{
			// SQLCipher's native libraries must be loaded before any database is opened. This
			// static block runs on the first use of the class, so every open method below is
			// guaranteed to run after it. Failures are logged locally and to the remote log and
			// are not rethrown, so later opens then fail on their own.
			SQLiteDatabase.loadLibs(DigitizeApplication.getAppContext());
		}catch(Exception ex){
			Logger.e(logTag, ex);
			String errorMessage = ex.getMessage();
			WelderexLogApi.INSTANCE.nLog(errorMessage);
		}catch(Error ex){
			Logger.logError(logTag, ex);
			String errorMessage = DbPathUtil.getLogPrefix(1) + " ";
			errorMessage += ex.getMessage();
			WelderexLogApi.INSTANCE.nLog(errorMessage);
		}
	}

	/**
	 * Looks up sqlite_master for a row of type 'table' with the bound name and returns true only
	 * when at least one row comes back. A null database or a failing query gives false; the cursor
	 * is closed in every case. The comparison uses '=', so "Word" does not match a table created
	 * as "word".
	 */
	public static boolean tableExists(SQLiteDatabase database, String tableName){
		if(database == null)
			return false;
		Cursor cs = null;
		boolean ret = false;
		try {
			String sql = "type='table' AND name=?";
			cs = database.query("sqlite_master", new String[] { "name" }, sql,
					new String[] { tableName }, null, null, null);
			if (cs != null && cs.getCount() > 0) {
				Logger.d(logTag, "表" + tableName + "已存在");
				ret = true;
			} else {
				Logger.d(logTag, "表" + tableName + "不存在");
				ret = false;
			}
		} catch (Exception e) {
			Logger.e(logTag, e);
		} finally {
			if (cs != null) {
				cs.close();
			}
		}
		return ret;
	}

	public static boolean isDatabaseValid(SQLiteDatabase db, String dbName) {
		return true;
	}

	/**
	 * A null cursor counts as having no rows.
	 */
	public static boolean hasRows(net.sqlcipher.Cursor c) {
		return c != null && c.getCount() > 0;
	}

	/**
	 * Closes the database held by each of these eight holders in a fixed order; each holder's own
	 * close method decides what happens if it has nothing open.
	 */
	public static void resetAll() {
		WordDb.closeDatabase();
		UserDb.close();
		MemoDao.closeDatabase();
		DownloadDao.closeDatabase();
		LessonDao.closeDatabase();
		StudyDb.close();
		CityDao.close();
		QuestionDb.close();
	}

	/**
	 * Null-tolerant, and any exception from close is logged rather than thrown. The migration hook
	 * below relies on this in its finally block.
	 */
	public static void closeCursor(net.sqlcipher.Cursor c) {
		if(c == null)
			return;

		try {
			c.close();
		}catch(Exception e){
			Logger.e(logTag, e);
		}
	}
	
	/**
	 * An open transaction is ended before close. If it was not marked successful, ending it rolls
	 * back its pending work rather than leaving the close to fail or hang.
	 */
	public static void closeDatabase(SQLiteDatabase db) {
		if(db == null)
			return;

		try {
			if(db.inTransaction()) {
				db.endTransaction();
			}
			db.close();
		}catch(Exception e){
			Logger.e(logTag, e);
		}
		
	}

	/**
	 * Ending a transaction commits it only if setTransactionSuccessful was called on it; otherwise
	 * its work is rolled back. Null databases and exceptions are absorbed.
	 */
	public static void endTransactionSafely(SQLiteDatabase database){
		if(database == null)
			return;
		try {
			if(database.inTransaction()) {
				database.endTransaction();
			}
		}catch(Exception e){
			Logger.e(logTag, e);
		}
	}

	/**
	 * Builds the key for a new or unencrypted file. Each of the four key inputs comes from
	 * DbKeyStore and falls back to an AppConfig default when absent. Returns null if the key
	 * cannot be derived or the open fails.
	 */
	private static SQLiteDatabase createDatabase(String dbName, String dbPath){
		final AppConfig cfg = AppConfig.get();
		final DbKeyStore keyStore = DbKeyStore.getInstance();
		String my_project_id = keyStore.getAppId();
		if (my_project_id == null) {
			my_project_id = cfg.getDefaultAppId();
		}
		String user_id = keyStore.getUid();
		if (user_id == null) {
			user_id = cfg.getDefaultUid();
		}

		String appversion = keyStore.getVersion();
		if (appversion == null) {
			appversion = cfg.getDefaultVersion();
		}

        String deviceID = keyStore.getDeviceId();
        if (deviceID == null) {
            // Only the default device id is passed through MD5; a stored device id is used exactly
            // as saved.
            deviceID = JsonCheck.toMd5(cfg.getDefaultDeviceId());
        }

            String dbSalt = "DB_KEY_SALT_PLACEHOLDER";
			// The key depends on all five inputs, so changing any saved value in DbKeyStore makes
			// this file unreadable by openOrRecreate later.
			String dbEncryptKey = WelderexAppDBApi.Companion.generateDbKey(deviceID, my_project_id, user_id, appversion, dbSalt);
		SQLiteDatabase ddb = null;
		if(dbEncryptKey != null) {
			try {
				// fresh=true makes the hook mark this path as already migrated, so a file made
				// here never runs cipher_migrate.
				ddb = openEncrypted(dbPath, dbEncryptKey, true);
				if (ddb != null) {
					// Defaults are saved only after a successful open and only where the store was
					// empty. openOrRecreate reads the store with no fallbacks, so this is what
					// lets it rebuild the same key. For example, with an app id saved but no uid,
					// the default uid is used here and then stored.
					if (keyStore.getAppId() == null) {
						keyStore.setAppId(my_project_id);
					}
					if (keyStore.getUid() == null) {
						keyStore.setUid(user_id);
					}
					if (keyStore.getVersion() == null) {
						keyStore.setVersion(appversion);
					}
					if (keyStore.getDeviceId() == null) {
						keyStore.setDeviceId(deviceID);
					}
				}
			}catch(Exception e){
				Logger.e(logTag, e);
				String errorMessage = "create db excep ";
				errorMessage += e.getMessage();
				WelderexLogApi.INSTANCE.nLog(errorMessage);
			}catch(Error e){
				Logger.logError(logTag, e);
				String errorMessage = "create db error ";
				errorMessage += e.getMessage();
				WelderexLogApi.INSTANCE.nLog(errorMessage);
			}
		}
		return ddb;
	}

	/**
	 * Returns true both when the table was created and when it already existed. It returns false
	 * for a null database, an empty name or SQL, or a failing statement. The existence check uses
	 * tableName, so it must match the name inside sql.
	 */
	public static boolean createTableIfMissing(SQLiteDatabase db, String tableName, String sql){
        if(db == null)
            return  false;
		try {
			if (StringUtil.isEmpty(tableName) || StringUtil.isEmpty(sql))
				return false;

				if (!tableExists(db, tableName)) {
					db.execSQL(sql);
				}
		}catch(Exception e){
			Logger.e(logTag, e);
            return false;
		}

        return true;
	}

	/**
	 * Picks the schema by database file name and creates any missing tables. An unknown name, or
	 * history.db, still opens and commits an empty transaction. Since createTableIfMissing
	 * swallows its own exceptions, one failed CREATE does not stop the rest.
	 */
	private static void createTables(String dbName, SQLiteDatabase writableDatabase){
		if(writableDatabase == null)
			return;

		// Groups all CREATE statements so they commit together at the end of the method.
		writableDatabase.beginTransaction();
		if (dbName.equals("dictionary.db")) {
			String sql = "CREATE TABLE word(uwid TEXT PRIMARY KEY,key TEXT,data TEXT,gzip INT(1),dataver TEXT,cachetime TEXT,resv1 TEXT,resv2 TEXT)";
			createTableIfMissing(writableDatabase, "word", sql);
		}else if (dbName.equals("scb.db")) {
			String sql = "CREATE TABLE category_filter_new(auth TEXT,categoryId INT(10),sort INT(1),desc INT(1),selectIndex INT(6),type INT(1));";
			createTableIfMissing(writableDatabase, "category_filter_new", sql);

			sql = "CREATE TABLE syncTime(auth TEXT PRIMARY key,time TEXT,version VARCHAR(10));";
			createTableIfMissing(writableDatabase, "syncTime", sql);

			sql = "CREATE TABLE categoery(num INT(7) PRIMARY KEY,categoryId INT(10),name TEXT,auth TEXT,version VARCHAR(10),time VARCHAR(10),count INT(6),addCount INT(6),stat INT(1),tableName VARCHAR(10));";
			createTableIfMissing(writableDatabase, "categoery", sql);

			sql = "CREATE TABLE memo_detail(uwid VARCHAR(32) PRIMARY KEY,key TEXT COLLATE NOCASE,data TEXT,type TEXT,comment1 TEXT,comment2 TEXT,comment3 TEXT,comment4 TEXT);";
			createTableIfMissing(writableDatabase, "memo_detail", sql);

			sql = "CREATE TABLE familiar(num INT(7) PRIMARY KEY,auth TEXT,uwid VARCHAR(32),time VARCHAR(10),level INT(1),stat INT(1));";
			createTableIfMissing(writableDatabase, "familiar", sql);

			sql = "CREATE TABLE history(uwid TEXT primary key,word TEXT COLLATE NOCASE,status INT(1),addtime INT(8));";
			createTableIfMissing(writableDatabase, "history", sql);



		}else if (dbName.equals("user.db")) {
			String sql = "create table user_info(_id integer PRIMARY KEY AUTOINCREMENT,user_name text,auth text,login_time text,uid text,openid text,login_type text,password text,authority text,isbuy text,bindphone text);";
			createTableIfMissing(writableDatabase, "user_info", sql);

			sql = "create table user_cert_info(uid integer PRIMARY KEY,cert text,cert_time long);";
			createTableIfMissing(writableDatabase, "user_cert_info", sql);

			sql = "create table order_info(orderid text,ordertype text);";
			createTableIfMissing(writableDatabase, "order_info", sql);

			sql = "CREATE TABLE network_mapping(net_work_id TEXT PRIMARY KEY,data TEXT,time TEXT,resv1 \tTEXT,resv2 \tTEX,resv3 \tTEX)";
			createTableIfMissing(writableDatabase, "network_mapping", sql);

			sql = "CREATE TABLE network_domain(net_work_id TEXT,domain_name TEXT,domain_ip TEXT,resv1 \tTEXT,resv2 \tTEX,resv3 \tTEX)";
			createTableIfMissing(writableDatabase, "network_domain", sql);

			sql = "CREATE TABLE user_message(message_id integer PRIMARY KEY AUTOINCREMENT,message_time TEXT,message_type TEXT,message_content TEXT,message_flag TEXT,resv1  TEXT,resv2  TEXT,resv3  TEXT)";
			createTableIfMissing(writableDatabase, "user_message", sql);

		}else if (dbName.equals("download.ddb")) {
			String sql = "create table package_info(package_id integer PRIMARY KEY AUTOINCREMENT,package_name TEXT,download_type integer,package_extension TEXT,package_size TEXT,temppath TEXT,durl TEXT,dsd_url TEXT,package_md5 TEXT,package_crc TEXT,package_type TEXT,resv1  TEXT,resv2  TEXT,resv3  TEXT)";
			createTableIfMissing(writableDatabase, "package_info", sql);

			sql = "create table server_info(server_id integer PRIMARY KEY AUTOINCREMENT,server_pack TEXT, server_url TEXT,package_type TEXT,resv1  TEXT,resv2  TEXT,resv3  TEXT)";
			createTableIfMissing(writableDatabase, "server_info", sql);

			sql = "create table download_info_slice(slice_id integer PRIMARY KEY AUTOINCREMENT,slice_package TEXT,slice_name TEXT,slice_crc TEXT,slice_md5 TEXT,slice_size TEXT,slice_complete_size TEXT,slice_ppos TEXT,slice_pos TEXT,slice_stat TEXT,package_type TEXT,resv1  TEXT,resv2  TEXT,resv3  TEXT)";
			createTableIfMissing(writableDatabase, "download_info_slice", sql);

		}else if (dbName.equals("statistics.db")) {
			String sql = "CREATE TABLE statistics(id TEXT,time TEXT,resv1 TEXT,resv2 TEXT);";
			createTableIfMissing(writableDatabase, "statistics", sql);

			sql = "CREATE TABLE sdk_request_log(sdk_request_id integer PRIMARY KEY AUTOINCREMENT,sdk_request_type TEXT,sdk_request_user TEXT,sdk_request_data TEXT,resv1 TEXT,resv2 TEXT,resv3 TEXT);";
			createTableIfMissing(writableDatabase, "sdk_request_log", sql);

		}else if (dbName.equals("history.db")) {
			// no tables are created for history.db
		}else if (dbName.equals("lesson.db")) {
			String sql = "create table lesson(auth TEXT,lesson_key TEXT,has_done TEXT,update_time TEXT,resv1 TEXT,resv2 TEXT,resv3 TEXT,resv4 TEXT,resv5 TEXT,PRIMARY KEY (lesson_key, auth));";
			createTableIfMissing(writableDatabase, "lesson", sql);

			sql = "create table lesson_word(auth TEXT,lesson_key TEXT,uwid TEXT,count TEXT,has_done TEXT,update_time TEXT,resv1 TEXT,resv2 TEXT,resv3 TEXT,resv4 TEXT,resv5 TEXT,PRIMARY KEY (auth,lesson_key,uwid));";
			createTableIfMissing(writableDatabase, "lesson_word", sql);

			sql = "create table lesson_download(auth TEXT,lesson_key TEXT,has_download TEXT,resv1 TEXT,resv2 TEXT,resv3 TEXT,resv4 TEXT,resv5 TEXT,PRIMARY KEY (lesson_key, auth));";
			createTableIfMissing(writableDatabase, "lesson_download", sql);
			
			sql = "create table lesson_progress(auth TEXT,lesson_key TEXT,progress_index TEXT,progress_count TEXT,resv1 TEXT,resv2 TEXT,resv3 TEXT,resv4 TEXT,resv5 TEXT,PRIMARY KEY (lesson_key, auth));";
			createTableIfMissing(writableDatabase, "lesson_progress", sql);

			sql = "create table play_sound_list(date TEXT,uwid TEXT,count integer,resv1 TEXT,resv2 TEXT ,PRIMARY KEY (date, uwid));";
			createTableIfMissing(writableDatabase, "play_sound_list", sql);
		}else if (dbName.equals("study.db")) {
			String sql = "create table study(auth TEXT,study_id TEXT,uwid TEXT,update_time TEXT,resv1 TEXT,resv2 TEXT,resv3 TEXT,resv4 TEXT,resv5 TEXT,PRIMARY KEY (study_id, uwid, auth));";
			createTableIfMissing(writableDatabase, "study", sql);

			sql = "create table study_web(auth TEXT,key TEXT,value TEXT);";
			createTableIfMissing(writableDatabase, "study_web", sql);
		}else if (dbName.equals("cityid.db")) {
			String sql = "create table user_cityid(ip TEXT PRIMARY KEY ,cityid TEXT,countryid TEXT);";
			createTableIfMissing(writableDatabase, "user_cityid", sql);
		}else if (dbName.equals("question.db")) {
			String sql = "create table question_web(auth TEXT,root_id TEXT,id TEXT,parent_id TEXT,uwid TEXT,update_time TEXT,answer TEXT,useranswer TEXT,status TEXT,papername TEXT,ktindex TEXT,resv1 TEXT,resv2 TEXT,resv3 TEXT,PRIMARY KEY (root_id, uwid, auth));";
			createTableIfMissing(writableDatabase, "question_web", sql);

			sql = "create table question_progress(auth TEXT,uwid TEXT,key TEXT,value TEXT);";
			createTableIfMissing(writableDatabase, "question_progress", sql);
		}
		// Marking the transaction successful before ending it makes endTransaction commit instead
		// of rolling back.
		writableDatabase.setTransactionSuccessful();
		writableDatabase.endTransaction();
	}

	/**
	 * Runs the per-DAO table setup in this fixed order. Each step fetches its database from the
	 * owning class and is skipped when that database is null; createTables is not used on this
	 * path.
	 */
	public static void createAllTables(){
		createWordTable();
		createCategoryTables();
		createUserTables();
		createDownloadTables();
		createStatisticsTables();
		createLessonTables();
		createStudyTables();
		createCityIdTable();
		createQuestionTables();
	}

	/**
	 * Also returns true when the table did not exist. The name is concatenated into the DROP
	 * statement because identifiers cannot be bound as parameters.
	 */
	public static boolean dropTable(SQLiteDatabase db, String tableName){
		try {
			if (db == null || StringUtil.isEmpty(tableName))
				return false;

			if (tableExists(db, tableName))  {
				db.execSQL("drop table " + tableName);
				Logger.d(logTag, "表"+ tableName + "删除成功");
			}
		}catch(Exception e){
			Logger.e(logTag, e);
			return false;
		}

		return true;
	}
	
	/**
	 * Wraps openDatabaseInternal so callers get null instead of an exception on any failure.
	 */
	public static SQLiteDatabase openDatabase(String dbName){
		SQLiteDatabase db = null;
		try {
			db = openDatabaseInternal(dbName);
		}catch(Exception e){
			Logger.e(logTag, e);
		}
		return db;
	}

	public static SQLiteDatabase openDatabaseInternal (final String dbName) {
		SQLiteDatabase db = null;
		try {
			// Maps the logical name to a file path; a null or empty path means there is no
			// database to open.
			final String dbPath = DbPathUtil.getDbName(dbName);
			if (StringUtil.isEmpty(dbPath))
				return null;

			db = openByKeyState(dbName, dbPath);
		}catch(Exception ex){
			Logger.e(logTag, ex);
		}

		return db;
	}

	/**
	 * Uses CityDao's database and leaves it open.
	 */
	private static void createCityIdTable(){
		SQLiteDatabase db = CityDao.getDatabase();
		if(db != null){
			String sql = "create table user_cityid(ip TEXT PRIMARY KEY ,cityid TEXT,countryid TEXT);";
			createTableIfMissing(db, "user_cityid", sql);
		}
	}

	/**
	 * Unlike the other helpers, this one closes the database it got from WordDb once the table
	 * check is done.
	 */
	private static void createWordTable(){
		SQLiteDatabase db = WordDb.getDatabase();
		if(db != null){
			String sql = "CREATE TABLE word(uwid TEXT PRIMARY KEY,key TEXT,data TEXT,gzip INT(1),dataver TEXT,cachetime TEXT,resv1 TEXT,resv2 TEXT)";
			createTableIfMissing(db, "word", sql);
			db.close();
		}
	}
	
	/**
	 * Fetches through DownloadDao.openDatabase rather than getDatabase, and groups the three
	 * creates in one transaction that is committed at the end.
	 */
	private static void createDownloadTables(){
		SQLiteDatabase db = DownloadDao.openDatabase();
		if(db != null){
			db.beginTransaction();
			String sql = "create table package_info(package_id integer PRIMARY KEY AUTOINCREMENT,package_name TEXT,download_type integer,package_extension TEXT,package_size TEXT,temppath TEXT,durl TEXT,dsd_url TEXT,package_md5 TEXT,package_crc TEXT,package_type TEXT,resv1  TEXT,resv2  TEXT,resv3  TEXT)";
			createTableIfMissing(db, "package_info", sql);
			
			sql = "create table server_info(server_id integer PRIMARY KEY AUTOINCREMENT,server_pack TEXT, server_url TEXT,package_type TEXT,resv1  TEXT,resv2  TEXT,resv3  TEXT)";
			createTableIfMissing(db, "server_info", sql);
			
			sql = "create table download_info_slice(slice_id integer PRIMARY KEY AUTOINCREMENT,slice_package TEXT,slice_name TEXT,slice_crc TEXT,slice_md5 TEXT,slice_size TEXT,slice_complete_size TEXT,slice_ppos TEXT,slice_pos TEXT,slice_stat TEXT,package_type TEXT,resv1  TEXT,resv2  TEXT,resv3  TEXT)";
			createTableIfMissing(db, "download_info_slice", sql);
			db.setTransactionSuccessful();
			db.endTransaction();
		}
	}
	
	/**
	 * The five lesson tables are created without a surrounding transaction, so each CREATE commits
	 * on its own.
	 */
	private static void createLessonTables(){
		SQLiteDatabase db = LessonDao.getDatabase();
		if(db != null){
			String sql = "create table lesson(auth TEXT,lesson_key TEXT,has_done TEXT,update_time TEXT,resv1 TEXT,resv2 TEXT,resv3 TEXT,resv4 TEXT,resv5 TEXT,PRIMARY KEY (lesson_key, auth));";
			createTableIfMissing(db, "lesson", sql);

			sql = "create table lesson_word(auth TEXT,lesson_key TEXT,uwid TEXT,count TEXT,has_done TEXT,update_time TEXT,resv1 TEXT,resv2 TEXT,resv3 TEXT,resv4 TEXT,resv5 TEXT,PRIMARY KEY (auth,lesson_key,uwid));";
			createTableIfMissing(db, "lesson_word", sql);

			sql = "create table lesson_download(auth TEXT,lesson_key TEXT,has_download TEXT,resv1 TEXT,resv2 TEXT,resv3 TEXT,resv4 TEXT,resv5 TEXT,PRIMARY KEY (lesson_key, auth));";
			createTableIfMissing(db, "lesson_download", sql);
			
			sql = "create table lesson_progress(auth TEXT,lesson_key TEXT,progress_index TEXT,progress_count TEXT,resv1 TEXT,resv2 TEXT,resv3 TEXT,resv4 TEXT,resv5 TEXT,PRIMARY KEY (lesson_key, auth));";
			createTableIfMissing(db, "lesson_progress", sql);

			sql = "create table play_sound_list(date TEXT,uwid TEXT,count integer,resv1 TEXT,resv2 TEXT ,PRIMARY KEY (date, uwid));";
			createTableIfMissing(db, "play_sound_list", sql);
		}
	}

	private static void createQuestionTables(){
		SQLiteDatabase db = QuestionDb.getDatabase();
		if(db != null){
			String sql = "create table question_web(auth TEXT,root_id TEXT,id TEXT,parent_id TEXT,uwid TEXT,update_time TEXT,answer TEXT,useranswer TEXT,status TEXT,papername TEXT,ktindex TEXT,resv1 TEXT,resv2 TEXT,resv3 TEXT,PRIMARY KEY (root_id, uwid, auth));";
			createTableIfMissing(db, "question_web", sql);

			sql = "create table question_progress(auth TEXT,uwid TEXT,key TEXT,value TEXT);";
			createTableIfMissing(db, "question_progress", sql);
		}
	}
	
	/**
	 * Seven tables are created in one transaction and committed together after the last CREATE.
	 */
	private static void createCategoryTables(){
		SQLiteDatabase db = MemoDao.getDatabase();
		if(db != null){
			db.beginTransaction();
			String sql = "CREATE TABLE category_filter_new(auth TEXT,categoryId INT(10),sort INT(1),desc INT(1),selectIndex INT(6),type INT(1));";
			createTableIfMissing(db, "category_filter_new", sql);

			sql = "CREATE TABLE syncTime(auth TEXT PRIMARY key,time TEXT,version VARCHAR(10));";
			createTableIfMissing(db, "syncTime", sql);

			sql = "CREATE TABLE categoery(num INT(7) PRIMARY KEY,categoryId INT(10),name TEXT,auth TEXT,version VARCHAR(10),time VARCHAR(10),count INT(6),addCount INT(6),stat INT(1),tableName VARCHAR(10));";
			createTableIfMissing(db, "categoery", sql);

			sql = "CREATE TABLE memo_detail(uwid VARCHAR(32) PRIMARY KEY,key TEXT COLLATE NOCASE,data TEXT,type TEXT,comment1 TEXT,comment2 TEXT,comment3 TEXT,comment4 TEXT);";
			createTableIfMissing(db, "memo_detail", sql);

			sql = "CREATE TABLE familiar(num INT(7) PRIMARY KEY,auth TEXT,uwid VARCHAR(32),time VARCHAR(10),level INT(1),stat INT(1));";
			createTableIfMissing(db, "familiar", sql);

			//计划复习进度表
			sql = "CREATE TABLE plan_review_progress(auth TEXT NOT NULL,uwid VARCHAR(32) NOT NULL,day VARCHAR(10) NOT NULL,status INT(3),is_sync INT(1),update_time VARCHAR(10),PRIMARY KEY (auth,uwid,day));";
			createTableIfMissing(db, "plan_review_progress", sql);

			//历史表
			sql = "CREATE TABLE history(uwid TEXT primary key,word TEXT COLLATE NOCASE,status INT(1),addtime INT(8));";
			createTableIfMissing(db, "history", sql);
			
			db.setTransactionSuccessful();
			db.endTransaction();
		}
	}
	
	/**
	 * Creates the statistics and SDK request log tables on StatisticsDb's database without a
	 * transaction.
	 */
	private static void createStatisticsTables(){
		SQLiteDatabase db = StatisticsDb.getDatabase();
		if(db != null){
			String sql = "CREATE TABLE statistics(id TEXT,time TEXT,resv1 TEXT,resv2 TEXT);";
			createTableIfMissing(db, "statistics", sql);

			sql = "CREATE TABLE sdk_request_log(sdk_request_id integer PRIMARY KEY AUTOINCREMENT,sdk_request_type TEXT,sdk_request_user TEXT,sdk_request_data TEXT,resv1 TEXT,resv2 TEXT,resv3 TEXT);";
			createTableIfMissing(db, "sdk_request_log", sql);

		}
	}
	
	private static void createStudyTables(){
		SQLiteDatabase db = StudyDb.getDatabase();
		if(db != null){
			String sql = "create table study(auth TEXT,study_id TEXT,uwid TEXT,update_time TEXT,resv1 TEXT,resv2 TEXT,resv3 TEXT,resv4 TEXT,resv5 TEXT,PRIMARY KEY (study_id, uwid, auth));";
			createTableIfMissing(db, "study", sql);

			sql = "create table study_web(auth TEXT,key TEXT,value TEXT);";
			createTableIfMissing(db, "study_web", sql);
		}
	}
	
	/**
	 * Six user-side tables are created in one transaction, committed together.
	 */
	private static void createUserTables(){
		SQLiteDatabase db = UserDb.getDatabase();
		if(db != null){
			db.beginTransaction();
			String sql = "create table user_info(_id integer PRIMARY KEY AUTOINCREMENT,user_name text,auth text,login_time text,uid text,openid text,login_type text,password text,authority text,isbuy text,bindphone text);";
			createTableIfMissing(db, "user_info", sql);
			
			sql = "create table user_cert_info(uid integer PRIMARY KEY,cert text,cert_time long);";
			createTableIfMissing(db, "user_cert_info", sql);

			sql = "create table order_info(orderid text,ordertype text);";
			createTableIfMissing(db, "order_info", sql);

			sql = "CREATE TABLE network_mapping(net_work_id TEXT PRIMARY KEY,data TEXT,time TEXT,resv1 \tTEXT,resv2 \tTEX,resv3 \tTEX)";
			createTableIfMissing(db, "network_mapping", sql);
			
			sql = "CREATE TABLE network_domain(net_work_id TEXT,domain_name TEXT,domain_ip TEXT,resv1 \tTEXT,resv2 \tTEX,resv3 \tTEX)";
			createTableIfMissing(db, "network_domain", sql);

			sql = "CREATE TABLE user_message(message_id integer PRIMARY KEY AUTOINCREMENT,message_time TEXT,message_type TEXT,message_content TEXT,message_flag TEXT,resv1  TEXT,resv2  TEXT,resv3  TEXT)";
			createTableIfMissing(db, "user_message", sql);
			db.setTransactionSuccessful();
			db.endTransaction();
		}
	}

	/**
	 * Returns true when the stored CREATE statement for the table matches LIKE '%contains%'. The
	 * match ignores ASCII case, and '%' or '_' inside contains act as wildcards. For example,
	 * table "lesson" with "has_done" builds "%has_done%", where '_' matches any single character.
	 * Null database or a query error gives false.
	 */
	public static boolean tableSqlContains(SQLiteDatabase db, String table, String contains) {
        if(db == null)
            return  false;
		Cursor cursor = null;
		try {
			String sql = "select * from sqlite_master where name=? and sql like ?";
			cursor = db.rawQuery(sql, new String[] { table, "%" + contains + "%" });
			return (cursor != null && cursor.moveToFirst());
		} catch (Exception ex) {
			Logger.e(logTag, ex);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return false;
	}

	/**
	 * Opens or creates the encrypted file at dbPath with the given key. The fresh flag tells the
	 * hook whether this file was just made with the current format.
	 */
	private static SQLiteDatabase openEncrypted(String dbPath, String dbEncryptKey, final boolean fresh) {
		if(StringUtil.isEmpty(dbPath))
			return null;

		final String path = dbPath;
		SQLiteDatabaseHook hook = new SQLiteDatabaseHook() {
			@Override
			public void preKey(SQLiteDatabase sqLiteDatabase) {
				// preKey runs before the key is applied; it sets SQLCipher's default
				// key-derivation iteration count for this connection.
				sqLiteDatabase.execSQL("PRAGMA cipher_default_kdf_iter=4000;");
			}

			@Override
			public void postKey(SQLiteDatabase sqLiteDatabase) {
				long t1 = System.currentTimeMillis();
				if(fresh) {
					// A fresh file is recorded as migrated so later opens skip cipher_migrate.
					SettingsStore.getInstance().setMigrated(path, true);
				}

				// Migration runs once per path: only on a non-fresh open, only while the path is
				// not yet flagged in SettingsStore, and only when AppConstants enables it.
				if(!fresh && (!SettingsStore.getInstance().isMigrated(path, false)) && AppConstants.isEnabled() ) {
					net.sqlcipher.Cursor c = null;
					try {
						// cipher_migrate upgrades a file written in an older SQLCipher format to
						// the current one. An exception here passes out of the hook and into
						// openOrCreateDatabase's caller, and the flag below is then not set, so
						// the migration is retried on the next open.
						c = sqLiteDatabase.rawQuery("PRAGMA cipher_migrate;", new String[]{});
						c.moveToFirst();
					} finally {
						DatabaseTool.closeCursor(c);
					}
					Logger.i(logTag, "数据迁移成功" + path);
					SettingsStore.getInstance().setMigrated(path, true);
				}
				long t2 = System.currentTimeMillis();
				Logger.i(logTag, "dbPath = "+ path);
				Logger.i(logTag, "database.hook time:"+(t2-t1));
			}
		};

		long ot1 = System.currentTimeMillis();
		// Creates the file if absent; there is no cursor factory, and the hook runs during this
		// call.
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(path, dbEncryptKey, null, hook);
		long ot2 = System.currentTimeMillis();
		Logger.i(logTag, "openOrCreateDatabase():"+(ot2-ot1));
		return db;
	}

	/**
	 * Opens an existing encrypted file using only the values saved in DbKeyStore, with no
	 * defaults. A null key returns null without touching the file.
	 */
	private static SQLiteDatabase openOrRecreate(String dbName, String dbPath) {
		final DbKeyStore keyStore = DbKeyStore.getInstance();
        String deviceID = keyStore.getDeviceId();
        String my_project_id = keyStore.getAppId();
        String user_id = keyStore.getUid();
        String appversion = keyStore.getVersion();
        String dbSalt = "DB_KEY_SALT_PLACEHOLDER";
		String dbEncryptKey = WelderexAppDBApi.Companion.generateDbKey(deviceID, my_project_id, user_id, appversion, dbSalt);
        SQLiteDatabase ddb = null;

		if(dbEncryptKey != null) {
			try {
				ddb = openEncrypted(dbPath, dbEncryptKey, false);
			 } catch (Exception e) {
                Logger.e(logTag, e);
                String errorMessage = "open db error excep ";
                errorMessage += e.getMessage();
                WelderexLogApi.INSTANCE.nLog(errorMessage);
                //当出现这个异常时，尝试新建一个数据库
                if(errorMessage != null && errorMessage.contains("file is encrypted or is not a database")){
                	errorMessage = "creating new db";
                	// Recovery goes through createDatabase, which opens with fresh=true and may
                	// save new key inputs, and then creates the tables expected for dbName. The
                	// outcome is appended to the remote log line.
                	if(DbPathUtil.canCreate(dbPath)) {
                		ddb = createDatabase(dbName, dbPath);
                		if(ddb != null){
                			errorMessage += " success";
							createTables(dbName, ddb);
                		}else{
                			errorMessage += " failed";
                		}
                	}
                    WelderexLogApi.INSTANCE.nLog(errorMessage);
                }
             }catch(Error e){
				Logger.e(logTag, e);
				String errorMessage = "open db error ";
				errorMessage += e.getMessage();
				WelderexLogApi.INSTANCE.nLog(errorMessage);
			}
		}
		return ddb;
	}

	/**
	 * Synchronized on the class so concurrent opens cannot interleave key-store writes or
	 * migration flags. An unencrypted path goes to createDatabase, which does not create tables;
	 * table setup there comes from createAllTables.
	 */
	private synchronized static SQLiteDatabase openByKeyState(String dbName, String dbPath) {
		SQLiteDatabase ddb;
		if(DbPathUtil.isEncryptedDb(dbPath)){
			ddb = openOrRecreate(dbName, dbPath);
		}else{
			ddb = createDatabase(dbName, dbPath);
		}
		return ddb;
	}
}
