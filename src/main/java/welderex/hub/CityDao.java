/*
 * Stores and reads a city id and country id per IP address in table user_cityid of the SQLCipher
 * database "cityid.db". The connection lives in a static field that getDatabase opens lazily and
 * reopens once it is closed. saveCity and close synchronize on LOCK, while getCityByIp reads
 * without it. Failures are logged and turned into an empty string or false rather than thrown.
 */
package welderex.hub;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class CityDao
{
	public final static String TAG					= "DaoCity";
	/**
	 * A string literal is interned, so any code synchronizing on "city_lock" shares this monitor.
	 */
	public final static String LOCK 					= "city_lock";
	private static SQLiteDatabase		database	=  null;
	private static String dbName						=  null;
	private static boolean dbReady					=  false;

	public static void close()
	{
        synchronized(LOCK)
        {
            try
            {
                if (database != null)
                    database.close();
            }
            catch (Exception e)
            {
                Logger.logError(TAG, e);
            }

            database = null;
        }
	}

	/**
	 * Returns "cityid-countryid" from the first matching row, e.g. "101-86", or "" when no row
	 * matches or the query fails.
	 */
	public static String getCityByIp(String ip)
	{
		String ret = "";
        Cursor cursor = null;
        try
        {
            SQLiteDatabase database = getDatabase();
            cursor = database.rawQuery("select * from user_cityid where ip = ?", new String[]{ip});
            if (cursor != null && cursor.getCount() > 0)
            {
                cursor.moveToFirst();
                String cityid = cursor.getString(cursor.getColumnIndex("cityid"));
                String countryid = cursor.getString(cursor.getColumnIndex("countryid"));
				ret = new StringBuffer().append(cityid).append("-").append(countryid).toString();
            }
        }
        catch(Exception e)
        {
            Logger.logError(TAG, e);
        }
        finally
        {
            DatabaseTool.closeCursor(cursor);
        }

		return ret;
	}

    /**
     * Not synchronized itself; a null or closed connection triggers a new open.
     */
    public static SQLiteDatabase getDatabase()
    {
        if(database == null || database.isOpen() == false)
        {
            database = DatabaseTool.openDatabaseInternal("cityid.db");
        }

        return database;
    }

	/**
	 * Updates the row if one exists for the IP and inserts one otherwise, all under LOCK, so
	 * concurrent saves run one at a time. Returns false when no database is available or any step
	 * throws.
	 */
	public static boolean saveCity(String ip, String cityid, String countryid)
	{
        boolean ret = true;
        synchronized(LOCK) {
            Cursor cursor = null;
            try
            {
                SQLiteDatabase database = getDatabase();
                if (database != null)
                {
                    cursor = database.rawQuery("select * from user_cityid  where ip = ?", new String[]{ip});
                    if (DatabaseTool.hasRows(cursor))
                    {
                        database.execSQL("update user_cityid set cityid = ?, countryid = ? where ip = ?", new Object[]{cityid, countryid, ip});
                    }
                    else
                    {
                        database.execSQL("insert into user_cityid(ip,cityid , countryid ) values(?,?,?)", new Object[]{ip, cityid, countryid});
                    }
                }
                else
                    ret = false;
            }
            catch (Exception e)
            {
                Logger.logError(TAG, e);
                ret = false;
            }
            finally
            {
                DatabaseTool.closeCursor(cursor);
            }
        }

        return ret;
	}
}
