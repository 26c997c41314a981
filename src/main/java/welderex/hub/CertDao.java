/*
 * Stores and looks up login certificates in the user_cert_info table of an encrypted user.db,
 * through one shared static database handle. getDatabase opens or reopens the handle when needed.
 * findByUid, save, close and deleteAll synchronize on the class while using it. save stamps each
 * certificate with the current time, and findByUid compares that stamp with the clock to flag
 * certificates older than fifteen days.
 */
package welderex.hub;

import com.welderex.framework.api.WelderexAppAccountApi;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class CertDao {

    private static String TAG = "DaoCert";

    /**
     * Shared by every method here; close sets it to null so the next getDatabase call opens it
     * again.
     */
    private static SQLiteDatabase database;

    public static SQLiteDatabase getDatabase() {
        // Reopens the handle when it was never opened, when close nulled it, or when it was closed
        // elsewhere.
        if (database == null || !database.isOpen()) {
            database = DatabaseTool.openDatabaseInternal("user.db");
        }

        return database;
    }

    public synchronized static CertInfo findByUid(String uid) {
        Cursor c = null;
        CertInfo result = null;
        try {
            String sql = "select * from user_cert_info where uid=?";

            c = getDatabase().rawQuery(sql, new String[]{
                    uid
            });

            // Only the first matching row is read, so for a uid with several rows one of them is
            // returned.
            if (DatabaseTool.hasRows(c)) {
                c.moveToFirst();
                CertInfo certInfo = new CertInfo();

                certInfo.uid = c.getString(c.getColumnIndex("uid"));
                certInfo.cert = c.getString(c.getColumnIndex("cert"));
                certInfo.certTime = c.getLong(c.getColumnIndex("cert_time"));
                // A certificate older than 15 days counts as expired.
                certInfo.expired = System.currentTimeMillis() - certInfo.certTime > 1000L * 60 * 60 * 24 * 15;

                result = certInfo;
            }
        } catch (Exception e) {
            // Any failure is logged and leaves result null, so callers cannot tell an error from a
            // missing row.
            Logger.error(TAG, e);
        } finally {
            DatabaseTool.closeCursor(c);
        }

        return result;
    }

    public synchronized static void save(String cert) {
        SQLiteDatabase db = getDatabase();
        try {
            // cert_time is set to now, so a re-saved certificate starts its fifteen-day window
            // again in findByUid.
            String sql = "replace into user_cert_info(uid,cert,cert_time) VALUES(?,?,?);";
            db.execSQL(sql, new Object[]{
                    WelderexAppAccountApi.Companion.getCurrentLoginUserUid(),
                    cert,
                    System.currentTimeMillis()
            });
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }


    public synchronized static void close() {
        try {
            if (database != null) {
                database.close();
            }
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
        // Runs even when close throws, so a failed close still forces a fresh open later.
        database = null;
    }


    public synchronized static void deleteAll() {
        try {
            SQLiteDatabase db = getDatabase();
            db.execSQL("delete from user_cert_info;");
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

}
