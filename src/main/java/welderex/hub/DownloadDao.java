/*
 * Keeps download bookkeeping in the SQLCipher database file "download.ddb": one package_info row
 * per package, with its download_info_slice and server_info rows. Rows are tied together by
 * package name plus package type, not by a foreign key. Every method shares one lazily opened
 * static connection and does its work inside a synchronized block on DB_LOCK. Call createTables
 * first, because the other methods assume the three tables exist. Reads map columns by position,
 * so the column order in the create statements must match the getter indexes. Failures are logged
 * and turned into false, null, 0 or an empty list instead of being thrown.
 */
package welderex.hub;

import android.content.ContentValues;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

/*
 *   内置下载相关的数据库操作
 */
public class DownloadDao {

	/*
	 *  日志标签
	 */
	public static final String TAG = "DaoDownLoad";
	
	/*
	 *  锁
	 */
	public static final String DB_LOCK = "download_db_lock";
	
	/*
	 *   下载数据库
	 */
	private static SQLiteDatabase database;
	
	/*
	 *   打开数据库，未打开时重新打开
	 */
	public static SQLiteDatabase openDatabase(){
		// Opens the file on first use, and again after closeDatabase cleared the field or after
		// the connection was closed elsewhere. An open connection is reused as is.
		if(database == null || (database != null && !database.isOpen())){
			database = DatabaseTool.openDatabaseInternal("download.ddb");
		}
		
		// This may be null if DatabaseTool.openDatabaseInternal fails, so every caller either
		// checks for null or relies on its catch block.
		return database;
	}
	
	
	/*
	 *   关闭数据库
	 */
	public static void  closeDatabase(){
		// Holds the same lock as the data methods, so the connection cannot be closed while a
		// query or transaction is using it.
		synchronized(DB_LOCK){
			try{
				if(database != null){
					database.close();
				}
			}catch(Exception e){
				Logger.log(TAG, e);
			}
			// Cleared even when close threw, so the next openDatabase call always builds a fresh
			// connection instead of reusing a broken one.
			database = null;
		}
	}
	
	
	/*
	 *  创建表
	 */
	public static void createTables(){
		synchronized(DB_LOCK){
			SQLiteDatabase db = openDatabase();
			if(db != null){
				try{
					// All three tables are created in one transaction, so a failure partway leaves
					// none of the new tables committed.
					db.beginTransaction();
					
					// 创建 
					DatabaseTool.createTableIfMissing(db, "download_info_slice", 
						"create table download_info_slice(slice_id integer PRIMARY KEY AUTOINCREMENT," +
						"slice_package TEXT," + "slice_name TEXT," + "slice_crc TEXT," +
						"slice_md5 TEXT," + "slice_size TEXT,"	+ "slice_complete_size TEXT,"	+
						"slice_ppos TEXT,"	+
						"slice_pos TEXT,"	+
						"slice_stat TEXT," + "package_type TEXT," + "resv1  TEXT,"
						+ "resv2  TEXT," + "resv3  TEXT)");
					
					// 创建  
					DatabaseTool.createTableIfMissing(db, "server_info", "create table server_info(server_id " +
						"integer PRIMARY KEY AUTOINCREMENT," + "server_pack TEXT,"  +
						" server_url TEXT," + "package_type TEXT," 
						+ "resv1  TEXT," + "resv2  TEXT," + "resv3  TEXT)");
					
					// 创建 
					DatabaseTool.createTableIfMissing(db, "package_info", 
							"create table package_info(package_id integer PRIMARY KEY AUTOINCREMENT," +
							"package_name TEXT," + "download_type integer," + "package_extension TEXT," +
							"package_size TEXT," + "temppath TEXT," + "durl TEXT," 
							+ "dsd_url TEXT," + "package_md5 TEXT," + "package_crc TEXT"
							+ "," + "package_type TEXT," + "resv1  TEXT," + "resv2  TEXT," + "resv3  TEXT)");
					
					
					// 设置事务处理成功，不设置会自动回滚不提交。
					db.setTransactionSuccessful();
					}catch(Exception e){
						Logger.log(TAG, e);
					}finally{
					// Runs on both success and failure. If setTransactionSuccessful was not
					// reached, ending the transaction rolls back any table made in this call.
					DatabaseTool.endTransactionSafely(db);
				}
			}
		}
	}
	
	
	/**
	 * Empties all three tables in one transaction but keeps their definitions. Returns true only
	 * when the transaction was marked successful, and false when the database could not be opened
	 * or a delete failed.
	 */
	public static boolean clearAll(){
		synchronized(DB_LOCK){
			SQLiteDatabase db = openDatabase();
			if(db != null){
				try{
					db.beginTransaction();
				
					db.execSQL("delete from package_info", new Object[0]);
					
					db.execSQL("delete from download_info_slice", new Object[0]);
					
					db.execSQL("delete from server_info", new Object[0]);
					
					db.setTransactionSuccessful();
				}catch(Exception e){
					Logger.log(TAG, e);
					// The finally block still runs after this return and ends the transaction
					// without the success mark, so a partial clear is rolled back.
					return false;
				}
				finally{
					DatabaseTool.endTransactionSafely(db);
				}
				
				return true;
			}
			
			return false;
		}
	}
	

	/*
	 *   更新一条数据
	 */
	public static boolean updateSlice(String cackageSliceName , String cackageName , int sliceType , ContentValues contentValues) {
		// Rejects a null or empty package name, slice name or values, and a negative type, before
		// taking the lock.
		if(StringUtil.isEmpty(cackageName)){
			return false;
		}
		if(StringUtil.isEmpty(cackageSliceName)){
			return false;
		}
		if(sliceType < 0){
			return false;
		}
		
		if(contentValues == null){
			return false;
		}
		
		synchronized(DB_LOCK){
			SQLiteDatabase database = openDatabase();
			if(database != null){
				try{
					// Every row matching package, type and slice name is updated, so duplicate
					// slice names are all changed together. The updated row count is ignored, so
					// true is returned even when nothing matched.
					database.update("download_info_slice", contentValues, "slice_package = ? and package_type = ? and slice_name = ?", new String[] {cackageName ,String.valueOf(sliceType) ,cackageSliceName});
					return true;
				}catch(Exception e){
					Logger.log(TAG, e);
					return false;
				}
			}
			else {
				return false;
			}
		}
	}
	

	
	/*
	 *   查询
	 */
	public static DownloadSlice querySlice(int sliceId) {
		// A negative id is refused at once. AUTOINCREMENT keys start at 1, so no stored slice has
		// one.
		if( sliceId < 0){
			return null;
		}
		
		synchronized (DB_LOCK) {
			Cursor c = null;
			try {
				SQLiteDatabase database = openDatabase();
				c = database.rawQuery("select * from download_info_slice where slice_id = ?",
						new String[] { String.valueOf(sliceId) });

				if (!DatabaseTool.hasRows(c)) {
					return null;
				}

				c.moveToFirst();

				DownloadSlice bean = new DownloadSlice();
				// Indexes follow the create statement: 0 slice_id, 1 slice_package, through 9
				// slice_stat and 10 package_type. The resv columns at 11 to 13 are never read.
				bean.id = c.getInt(0);
				bean.packageName = c.getString(1);
				bean.name = c.getString(2);
				bean.crc = c.getString(3);
				bean.md5 = c.getString(4);
				// slice_size and the other numeric slice fields are declared TEXT. They are read
				// back through getLong, which relies on SQLite converting the stored value to a
				// number.
				bean.size = c.getLong(5);
				bean.completeSize = c.getLong(6);
				bean.ppos = c.getLong(7);
				bean.pos = c.getLong(8);
				bean.state = c.getInt(9);
				bean.packageType = c.getInt(10);
				// A row that fails DownloadSlice.isValid is reported to the caller the same way as
				// a missing row: null.
				if (!bean.isValid()) {
					bean = null;
				}

				return bean;
			} catch (Exception e) {
				Logger.log(TAG, e);
				return null;
			} finally {
				DatabaseTool.closeCursor(c);
			}
		}
	}
	
	
	/*
	 *   查询
	 */
	public static List<DownloadSlice> querySlices(String cackageName , int cackageType , int state) {
		// Returns null for bad input or a database error, and an empty list when nothing matches,
		// so callers can tell the two cases apart.
		if(StringUtil.isEmpty(cackageName)){
			return null;
		}
		if(cackageType < 0){
			return null;
		}
		
		synchronized (DB_LOCK) {
			Cursor c = null;
			try {
				SQLiteDatabase database = openDatabase();
				// The state value is not range-checked. Any int is compared, as text, against
				// slice_stat.
				c = database.rawQuery("select * from download_info_slice where slice_package = ? and package_type = ? and slice_stat = ?", new String[] { cackageName , String.valueOf(cackageType) , String.valueOf(state)});				

				List<DownloadSlice> list = new ArrayList<DownloadSlice>();
				if (!DatabaseTool.hasRows(c)) {
					return list;
				}

				c.moveToFirst();
				
				// Walks every matching row once. The cursor is closed in the finally block
				// whichever return is taken.
				for (; !c.isAfterLast(); c.moveToNext()) {
					DownloadSlice bean = new DownloadSlice();
					bean.id = c.getInt(0);
					bean.packageName = c.getString(1);
					bean.name = c.getString(2);
					bean.crc = c.getString(3);
					bean.md5 = c.getString(4);
					bean.size = c.getLong(5);
					bean.completeSize = c.getLong(6);
					bean.ppos = c.getLong(7);
					bean.pos = c.getLong(8);
					bean.state = c.getInt(9);
					bean.packageType = c.getInt(10);
					
					// Invalid rows are skipped silently, so the list can be shorter than the
					// number of matching rows.
					if (!bean.isValid()) {
						continue;
					}

					list.add(bean);
				}

				return list;
			} catch (Exception e) {
				Logger.log(TAG, e);
				return null;
			} finally {
				DatabaseTool.closeCursor(c);
			}
		}
	}
	
	/*
	 *   查询已完成分片的总大小
	 */
	public static long sumSliceSize(String cackageName , int cackageType) {
		// Returns 0 for an empty name. Unlike the other queries, a negative type is not rejected
		// here; it simply matches no rows.
		if(StringUtil.isEmpty(cackageName)){
			return 0;
		}

		synchronized (DB_LOCK) {
			Cursor c = null;
			try {
				SQLiteDatabase database = openDatabase();
				// slice_stat = 1 selects the slices that the method's own comment calls completed.
				// The sum covers only the given package and type.
				c = database.rawQuery("select sum(slice_size) from download_info_slice where slice_package = ? and slice_stat = ? and package_type = ?", new String[] { cackageName , String.valueOf(1), String.valueOf(cackageType)});				
				// An aggregate without GROUP BY always yields exactly one row, so this check
				// passes even when no slice matches.
				if (!DatabaseTool.hasRows(c)) {
					return 0;
				}

				c.moveToFirst(); 

				long size = c.getLong(0);				
				// Clamps a negative total to 0, so callers only ever see a non-negative size.
				if(size < 0){
					size = 0;
				}
				
				return size;
			} catch (Exception e) {
				Logger.log(TAG, e);
				return 0;
			} finally {
				DatabaseTool.closeCursor(c);
			}
		}
	}
	
	/*
	 *   查询
	 */
	public static List<ServerInfo> queryServerInfos(String cackageName , int cackageType) {
		// Same null-versus-empty-list contract as querySlices: null for bad input or an error, an
		// empty list when there are no rows.
		if(StringUtil.isEmpty(cackageName)){
			return null;
		}
		if(cackageType < 0){
			return null;
		}
		
		synchronized (DB_LOCK) {
			Cursor c = null;
			try {
				SQLiteDatabase database = openDatabase();
				c = database.rawQuery("select * from server_info where server_pack = ? and package_type = ?", new String[] { cackageName , String.valueOf(cackageType)});				

				List<ServerInfo> servers = new ArrayList<ServerInfo>();
				if (!DatabaseTool.hasRows(c)) {
					return servers;
				}

				c.moveToFirst(); 
				
				for (; !c.isAfterLast(); c.moveToNext()) {
					ServerInfo bean = new ServerInfo();
					// server_info columns by position: 0 server_id, 1 server_pack, 2 server_url, 3
					// package_type.
					bean.id = c.getInt(0);
					bean.packageName = c.getString(1);
					bean.url = c.getString(2);	
					bean.packageType = c.getInt(3);
					
					if (!bean.isValid()) {
						continue;
					}

					servers.add(bean);
				}

				return servers;
			} catch (Exception e) {
				Logger.log(TAG, e);
				return null;
			} finally {
				DatabaseTool.closeCursor(c);
			}
		}
	}
	
	/*
	 *   查询
	 */
	public static ServerInfo queryServerInfo(int serverId) {
		// Looks up a single server row by its AUTOINCREMENT key. A missing row, an invalid row or
		// an error all return null.
		if( serverId < 0){
			return null;
		}
		
		synchronized (DB_LOCK) {
			Cursor c = null;
			try {
				SQLiteDatabase database = openDatabase();
				c = database.rawQuery("select * from server_info where server_id = ?",
						new String[] { String.valueOf(serverId) });

				if (!DatabaseTool.hasRows(c)) {
					return null;
				}

				c.moveToFirst();

				ServerInfo bean = new ServerInfo();
				bean.id = c.getInt(0);
				bean.packageName = c.getString(1);
				bean.url = c.getString(2);
				bean.packageType = c.getInt(3);
				if (!bean.isValid()) {
					bean = null;
				}

				return bean;
			} catch (Exception e) {
				Logger.log(TAG, e);
				return null;
			} finally {
				DatabaseTool.closeCursor(c);
			}
		}
	}
	
	/**
	 * Stores a package with all its slices and servers in one transaction, so either every row is
	 * written or none is. Both lists must be non-empty, otherwise nothing is written and false is
	 * returned.
	 */
	public static boolean saveAll(DownloadPackageInfo packageInfo , List<DownloadSlice> slices , List<ServerInfo> servers) {
		if(packageInfo == null){
			return false;
		}
		if(StringUtil.isEmptyList(slices)){
			return false;
		}
		if(StringUtil.isEmptyList(servers)){
			return false;
		}
	
		synchronized(DB_LOCK){
			SQLiteDatabase db = null;
			try{
				
				Object[] obt = null;
				
				StringBuffer packInsert = new StringBuffer();
				db = openDatabase();
				
				
				// 开启事务
				db.beginTransaction();
				
				// 动态插入指定字段值
				packInsert.append("insert into ");
				packInsert.append("package_info");
				packInsert.append("(");
				packInsert.append("package_name");
				packInsert.append(",");
				packInsert.append("download_type");
				packInsert.append(",");
				packInsert.append("package_extension");
				packInsert.append(",");
				packInsert.append("package_size");
				packInsert.append(",");
				packInsert.append("temppath");
				packInsert.append(",");
				packInsert.append("durl");
				packInsert.append(",");
				packInsert.append("dsd_url");
				packInsert.append(",");
				packInsert.append("package_md5");
				packInsert.append(",");
				packInsert.append("package_crc");
				packInsert.append(",");
				packInsert.append("package_type");
				packInsert.append(")" + " values (?, ?, ?, ?, ?, ?, ?, ?, ?, ? )");
				
				// Element order must follow the column list built just above. For example, obt[3]
				// binds package_size, the fourth column.
				obt = new Object[10];
				obt[0] = packageInfo.packageName;
				obt[1] = packageInfo.downloadType;
				obt[2] = packageInfo.extension;
				obt[3] = packageInfo.size;
				obt[4] = packageInfo.tempPath;
				obt[5] = packageInfo.downloadUrl;
				obt[6] = packageInfo.dsdUrl;
				obt[7] = packageInfo.md5;
				obt[8] = packageInfo.crc;
				obt[9] = packageInfo.packageType;
				
				
				db.execSQL(packInsert.toString(), obt);
				
				
				
				// insert slices
				
				StringBuffer sliceInsert = packInsert.delete(0, packInsert.length());
				// Reuses the same buffer after clearing it, so packInsert holds the slice
				// statement from here on.
				sliceInsert.append("insert into ");
				sliceInsert.append("download_info_slice");
				sliceInsert.append("(");
				sliceInsert.append("slice_package");
				sliceInsert.append(",");
				sliceInsert.append("slice_name");
				sliceInsert.append(",");
				sliceInsert.append("slice_crc");
				sliceInsert.append(",");
				sliceInsert.append("slice_md5");
				sliceInsert.append(",");
				sliceInsert.append("slice_size");
				sliceInsert.append(",");

				sliceInsert.append("slice_complete_size");
				sliceInsert.append(",");
				
				sliceInsert.append("slice_ppos");
				sliceInsert.append(",");
				
				sliceInsert.append("slice_pos");
				sliceInsert.append(",");
				
				sliceInsert.append("slice_stat");
				sliceInsert.append(",");
				
				sliceInsert.append("package_type");
				sliceInsert.append(")" + " values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
				
				
				// One array is refilled for each slice. execSQL binds the values when it is
				// called, so overwriting them on the next iteration does not change rows already
				// inserted.
				obt = new Object[10];
				int size = slices.size();
				for(int i=0; i<size; i++){
					DownloadSlice bean = slices.get(i);
					
					obt[0] = bean.packageName;
					obt[1] = bean.name;
					obt[2] = bean.crc;
					obt[3] = bean.md5;
					obt[4] = bean.size;
					obt[5] = bean.completeSize;
					obt[6] = bean.ppos;
					obt[7] = bean.pos;
					obt[8] = bean.state;
					// Every slice row takes the package's type, not the type stored on the slice
					// itself. This keeps slices findable by the package's name-plus-type pair.
					obt[9] = packageInfo.packageType;
					
					db.execSQL(sliceInsert.toString(), obt);
				}
				
				
				// insert servers
				
				StringBuffer serverInsert = sliceInsert.delete(0, sliceInsert.length());
				serverInsert.append("insert into ");
				serverInsert.append("server_info");
				serverInsert.append("(");
				serverInsert.append("server_pack");
				serverInsert.append(",");
				serverInsert.append("server_url");
				serverInsert.append(",");
				serverInsert.append("package_type");
				serverInsert.append(")" + " values (?, ?, ?)");
				
				obt = new Object[3];
				size = servers.size();
				for(int i=0; i<size; i++){
					ServerInfo bean = servers.get(i);
					
					obt[0] = bean.packageName;
					obt[1] = bean.url;
					// Server rows, unlike slice rows, keep each ServerInfo's own packageType.
					obt[2] = bean.packageType;
					
					db.execSQL(serverInsert.toString(), obt);
				}
				
				
				// 设置事务处理成功，不设置会自动回滚不提交。
				db.setTransactionSuccessful();
			}catch(Exception e) {
				Logger.log(TAG, e);
				// The finally block ends the transaction without the success mark, which rolls
				// back the package row and any slices or servers already inserted.
				return false;
			}finally{
				DatabaseTool.endTransactionSafely(db);
			}
			
			return true;
		}
	}
	
	

	/**
	 *   删除
	 */
	public static boolean deleteSlice(int sliceId) {
		// Returns true whenever the statement ran, even if no slice had that id.
		if( sliceId < 0){
			return false;
		}
		
		synchronized(DB_LOCK){
			try{
				SQLiteDatabase database = openDatabase();
				database.execSQL("delete from download_info_slice where slice_id = ?", new String[] { String.valueOf(sliceId) });
			}catch(Exception e){
				Logger.log(TAG, e);
				return false;
			}
			
			return true;
		}
	}

	
	/**
	 *   删除
	 */
	public static boolean deleteServerInfo(int cackageId) {
		// Despite the parameter name, the value is matched against server_id. True is returned
		// even when no row was deleted.
		if( cackageId < 0){
			return false;
		}
		synchronized (DB_LOCK) {
			try {
				SQLiteDatabase database = openDatabase();
				database.execSQL("delete from server_info where server_id = ?",
						new String[] { String.valueOf(cackageId) });
			} catch (Exception e) {
				Logger.log(TAG, e);
				return false;
			}

			return true;
		}
	}
	

	
	/*
	 *   查询
	 */
	public static DownloadPackageInfo queryPackage(String packageName, int packageType) {
		// Returns the first matching package row. Nothing here prevents duplicates for the same
		// name and type, and later matches are ignored.
		if (StringUtil.isEmpty(packageName)) {
			return null;
		}

		if (packageType < 0) {
			return null;
		}

		synchronized (DB_LOCK) {
			Cursor c = null;
			try {
				SQLiteDatabase database = openDatabase();
				c = database.rawQuery("select * from package_info where package_name = ? and package_type = ?", 
						new String[] { packageName, String.valueOf(packageType) });

				if (!DatabaseTool.hasRows(c)) {
					return null;
				}

				c.moveToFirst();

				DownloadPackageInfo bean = new DownloadPackageInfo();
				
				// Indexes follow the package_info create statement: 0 package_id, 1 package_name,
				// through 9 package_crc and 10 package_type.
				bean.id = c.getInt(0);
				bean.packageName = c.getString(1);
				bean.downloadType = c.getInt(2);
				bean.extension = c.getString(3);
				bean.size = c.getLong(4);
				bean.tempPath = c.getString(5);
				bean.downloadUrl = c.getString(6);
				bean.dsdUrl = c.getString(7);
				bean.md5 = c.getString(8);
				bean.crc = c.getString(9);
				bean.packageType = c.getInt(10);
				
				if (!bean.isValid()) {
					bean = null;
				}

				return bean;
			} catch (Exception e) {
				Logger.log(TAG, e);
				return null;
			} finally {
				DatabaseTool.closeCursor(c);
			}
		}
	}

	
	
	/**
	 *   删除包及其分片和服务器信息
	 */
	public static boolean deletePackage(String packageName, int packageType) {
		// Removes the package together with its slices and servers in one transaction, matching on
		// the same name and type in every table.
		if (StringUtil.isEmpty(packageName)) {
			return false;
		}

		if (packageType < 0) {
			return false;
		}

		// Declared outside the try block so the finally block can pass the same connection to
		// endTransactionSafely.
		SQLiteDatabase database = null;
		
		
		synchronized(DB_LOCK){
			try{
				database = openDatabase();
				
				
				database.beginTransaction();
				
				
				// delete package
				database.execSQL("delete from package_info where package_name = ? and package_type = ?",
						new String[] { packageName, String.valueOf(packageType) });
				
				// delete slices
				database.execSQL("delete from download_info_slice where slice_package = ? and package_type = ?",
						new String[] { packageName, String.valueOf(packageType) });
				
				// delete servers
				database.execSQL("delete from server_info where server_pack = ? and package_type = ?",
						new String[] { packageName, String.valueOf(packageType) });

				// Marks the transaction successful only after all three deletes ran. Any failure
				// before this point rolls all of them back.
				database.setTransactionSuccessful();
				
			}catch(Exception e) {
				Logger.log(TAG, e);
				return false;
			}finally{
				DatabaseTool.endTransactionSafely(database);
			}
			
			return true;
		}
	}
	
	
	/*
	 *  插入一条数据
	 */
	public static boolean insertSlice(DownloadSlice slice) {
		// Inserts a single slice with no duplicate check and no transaction. Unlike saveAll, it
		// uses the slice's own packageType.
		if (slice == null) {
			return false;
		}

		synchronized (DB_LOCK) {
			SQLiteDatabase database = openDatabase();
			if (database != null) {
				try {
					Object[] obt = null;
					StringBuffer sb = new StringBuffer();

					sb.append("insert into ");
					sb.append("download_info_slice");
					sb.append("(");

					sb.append("slice_package");
					sb.append(",");

					sb.append("slice_name");
					sb.append(",");

					sb.append("slice_crc");
					sb.append(",");

					sb.append("slice_md5");
					sb.append(",");

					sb.append("slice_size");
					sb.append(",");

					sb.append("slice_complete_size");
					sb.append(",");

					sb.append("slice_ppos");
					sb.append(",");

					sb.append("slice_pos");
					sb.append(",");

					sb.append("slice_stat");
					sb.append(",");

					sb.append("package_type");

					sb.append(")" + " values (?, ?, ?, ?, ?, ?, ?, ?, ?, ? )");

					// Element positions must match the ten columns listed in the statement above,
					// from slice_package through package_type.
					obt = new Object[10];
					obt[0] = slice.packageName;
					obt[1] = slice.name;
					obt[2] = slice.crc;
					obt[3] = slice.md5;
					obt[4] = slice.size;
					obt[5] = slice.completeSize;
					obt[6] = slice.ppos;
					obt[7] = slice.pos;
					obt[8] = slice.state;
					obt[9] = slice.packageType;

					database.execSQL(sb.toString(), obt);
				} catch (Exception e) {
					Logger.log(TAG, e);
					return false;
				}

				return true;
			}

			return false;
		}
	}
	
	
	
	
	
	/*
	 *   插入一条数据
	 */
	public static boolean insertPackage(DownloadPackageInfo pack) {
		// Adds a package row without checking for an existing name and type. A repeated call
		// creates a second row, and queryPackage then returns only the first.
		if (pack == null) {
			return false;
		}

		synchronized (DB_LOCK) {
			SQLiteDatabase database = openDatabase();
			if (database != null) {
				try {
					Object[] obt = null;
					StringBuffer sb = new StringBuffer();

					sb.append("insert into ");
					sb.append("package_info");
					sb.append("(");
					sb.append("package_name");
					sb.append(",");
					sb.append("download_type");
					sb.append(",");
					sb.append("package_extension");
					sb.append(",");
					sb.append("package_size");
					sb.append(",");
					sb.append("temppath");
					sb.append(",");
					sb.append("durl");
					sb.append(",");
					sb.append("dsd_url");
					sb.append(",");
					sb.append("package_md5");
					sb.append(",");
					sb.append("package_crc");
					sb.append(",");
					sb.append("package_type");
					sb.append(")" + " values (?, ?, ?, ?, ?, ?, ?, ?, ? ,?)");

					obt = new Object[10];

					obt[0] = pack.packageName;
					obt[1] = pack.downloadType;
					obt[2] = pack.extension;
					obt[3] = pack.size;
					obt[4] = pack.tempPath;
					obt[5] = pack.downloadUrl;
					obt[6] = pack.dsdUrl;
					obt[7] = pack.md5;
					obt[8] = pack.crc;
					obt[9] = pack.packageType;

					database.execSQL(sb.toString(), obt);
				} catch (Exception e) {
					Logger.log(TAG, e);
					return false;
				}
				return true;
			} else {
				return false;
			}
		}
	}
	
	
	
	
	
	
	
	
	/*
	 *   插入一条数据
	 */
	public static boolean insertServerInfo(ServerInfo pack) {
		// Adds one server row. No check is made that a matching package row exists.
		if (pack == null) {
			return false;
		}

		synchronized (DB_LOCK) {
			SQLiteDatabase database = openDatabase();
			if (database != null) {
				try {
					Object[] obt = null;
					StringBuffer sb = new StringBuffer();

					sb.append("insert into ");
					sb.append("server_info");
					sb.append("(");				
					sb.append("server_pack");
					sb.append(",");
					sb.append("server_url");
					sb.append(",");
					sb.append("package_type");
					sb.append(")" + " values (?, ?, ?)");
					obt = new Object[3];

					obt[0] = pack.packageName;
					obt[1] = pack.url;
					obt[2] = pack.packageType;
					
					database.execSQL(sb.toString(), obt);
				} catch (Exception e) {
					Logger.log(TAG, e);
					return false;
				}
				return true;
			} else {
				return false;
			}
		}
	}
	
	
	
	
	
	
	
	/**
	 *   删除
	 */
	public static boolean deletePackageInfo(String packageName, int packageType) {
		// Deletes only the package_info row and leaves its slices and servers in place, unlike
		// deletePackage, which removes all three.
		if (StringUtil.isEmpty(packageName)) {
			return false;
		}

		if (packageType < 0) {
			return false;
		}
		
		synchronized(DB_LOCK){
			try{
				SQLiteDatabase database = openDatabase();
				database.execSQL("delete from package_info where package_name = ? and package_type = ?",
						new String[] { packageName, String.valueOf(packageType) });
				
			}catch(Exception e){
				Logger.log(TAG, e);
				return false;
			}
			
			return true;
		}
	}

	
	/**
	 *   更新
	 */
	public static boolean updatePackage(String packageName, int packageType,
			ContentValues contentValues) {
		// Rejects an empty name, a negative type or null values before any database access.
		if (StringUtil.isEmpty(packageName)) {
			return false;
		}

		if (packageType < 0) {
			return false;
		}

		if (contentValues == null) {
			return false;
		}

		synchronized (DB_LOCK) {
			SQLiteDatabase database = openDatabase();
			if (database != null) {
				try {
					// The keys in contentValues must be package_info column names. Every row with
					// this name and type is updated, and the row count is ignored.
					database.update("package_info", contentValues,
							"package_name = ? and package_type = ?",
							new String[] { packageName, String.valueOf(packageType) });
					return true;
				} catch (Exception e) {
					Logger.log(TAG, e);
					return false;
				}
			} else {
				return false;
			}
		}
	}
	

	
	/*
	 *   更新一条数据
	 */
	
	public static boolean updateServerInfo(int cackageId ,ContentValues contentValues) {
		
		// Updates the server row with this server_id. True means the statement ran without error,
		// not that a row was found.
		if(cackageId < 0){
			return false;
		}
		
		if(contentValues == null){
			return false;
		}
		
		synchronized(DB_LOCK){
			SQLiteDatabase database = openDatabase();
			if(database != null){
				try{
					database.update("server_info", contentValues, "server_id = ?", new String[] {String.valueOf(cackageId)});
					return true;
				}catch(Exception e){
					Logger.log(TAG, e);
					return false;
				}
			}
			else {
				return false;
			}
		}
	}
	
	
	
	
	
	
	
}
