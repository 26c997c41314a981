/*
 * Checks the app's SQLite storage under Robolectric through the same helpers the app uses. Startup
 * must leave the listed tables, plus a 16-character value under "10001" that reads the same twice.
 * Key-value entries under one key stay apart by their numeric type, and cached resource bytes are
 * kept only below a size. A login session is saved, recovered, ended and replaced by a new login,
 * and per-user durations go out with their sync version and come back only at a newer one.
 */
package welderex.hub

import com.welderex.account.repo.network.pojo.AccountLoginBean
import com.welderex.framework.api.WelderexAppAccountApi
import com.welderex.framework.api.WelderexAppEnvApi
import com.welderex.framework.repo.db.pojo.AppAccountInfo
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppDatabaseTest {

    /**
     * Lists every table name in sqlite_master of the database DatabaseHelper gives for false; the
     * type filter leaves out indexes, views and triggers, and use closes the cursor even if
     * reading fails.
     */
    private fun tables(): List<String> {
        val names = mutableListOf<String>()
        DatabaseHelper.getDatabase(false)!!
            .rawQuery("select name from sqlite_master where type='table'", null).use {
                while (it.moveToNext()) names.add(it.getString(0))
            }
        return names
    }

    @Test
    fun startCreatesTheAppTablesWithAKeptToken() {
        val names = tables()
        listOf(
            DatabaseSchema.userTableName, DatabaseSchema.orderTableName, DatabaseSchema.adTableName,
            DbTables.KV_TABLE_NAME, DbTables.RESOURCE_TABLE_NAME
        ).forEach { assertTrue(names.toString(), it in names) }
        // The second read must give the same 16 characters, so the value is made once and then
        // kept rather than made again on each read.
        val token = KeyValueStore.getStringOrEmpty("10001")
        assertEquals(16, token.length)
        assertEquals(token, KeyValueStore.getStringOrEmpty("10001"))
    }

    @Test
    fun keyValuesAreKeptPerTypeAndDeleted() {
        DbPreference.put(1, "k", 42)
        DbPreference.putAll(2, mapOf("k" to "b"))
        assertEquals(42, DbPreference.create(1, "k", 0))
        assertEquals("b", DbPreference.create(2, "k", ""))
        // Deleting "k" for type 1 must leave the type 2 entry, so a later read of type 1 falls
        // back to the default 7 while type 2 still gives "b".
        KvStore.delete("k", 1)
        assertEquals(7, DbPreference.create(1, "k", 7))
        assertEquals("b", KvStore.getValue("k", 2))
    }

    @Test
    fun resourcesAreStoredUnlessTooLarge() {
        AppResourceCache.saveBytes("ui", "a.png", byteArrayOf(1, 2, 3), null)
        assertArrayEquals(byteArrayOf(1, 2, 3), AppResourceCache.getBytes2("ui", "a.png"))
        // 1024 * 1024 + 1 is 1,048,577 bytes, one past 1 MiB; this entry is expected not to be
        // stored, while the 3-byte one was.
        AppResourceCache.saveBytes("ui", "big", ByteArray(1024 * 1024 + 1), null)
        assertNull(AppResourceCache.getBytes2("ui", "big"))
    }

    @Test
    fun sessionIsSavedRestoredAndEnded() {
        // Another test may have logged in: start with no session.
        AppResourceManager.instance.setAppAccountInfo(null)
        // With the account info, this table's rows and the saved credentials all cleared, nothing
        // is left to recover a session from, so the uid reads "0".
        DatabaseHelper.getDatabase(true)!!.execSQL("delete from table_framework_user_0000")
        AccountManager.saveEncryptedCredentials(null, null)
        assertEquals("0", WelderexAppAccountApi.currentLoginUserUid)
        assertFalse(AccountManager.isLoggedIn())

        val account = AppAccountInfo()
        account.uid = "u42"
        account.auth = "token"
        account.mobile = "13812345678"
        WelderexAppAccountApi.saveUserInfo(account)
        assertEquals("u42", WelderexAppAccountApi.currentLoginUserUid)
        assertTrue(AccountManager.isLoggedIn())
        assertEquals("13812345678", AccountStore.findAccountByUid("u42")!!.mobile)

        // Restored from the encrypted backup when the stored session was lost.
        AppResourceManager.instance.setAppAccountInfo(null)
        // This time the credentials saved by saveUserInfo stay in place, so the uid and auth come
        // back from them.
        DatabaseHelper.getDatabase(true)!!.execSQL("delete from table_framework_user_0000")
        assertEquals("u42", WelderexAppAccountApi.currentLoginUserUid)
        assertEquals("token", AccountManager.auth)

        AccountManager.logout()
        assertFalse(AccountManager.isLoggedIn())
        assertEquals("u42", AccountStore.findLatestAccount()!!.uid)
    }

    @Test
    fun aLoginEndsThePreviousSessionAndSavesTheNewOne() {
        val old = AppAccountInfo()
        old.uid = "old"
        old.auth = "t-old"
        WelderexAppAccountApi.saveUserInfo(old)

        val bean = AccountLoginBean()
        bean.user = AccountLoginBean.User().apply { uid = "new"; auth = "t-new"; refresh = 3600 }
        // The phone number becomes the username, "pw" sets haspwd to "1", and the session saved
        // for "old" just before must end with its auth set to "-1".
        LoginSession.saveLoginAccount(bean, 2, "13812345678", null, "pw", null)

        assertEquals("new", WelderexAppAccountApi.currentLoginUserUid)
        assertEquals("-1", AccountStore.findAccountByUid("old")!!.auth)
        val saved = AccountStore.findAccountByUid("new")!!
        assertEquals("13812345678", saved.username)
        assertEquals("1", saved.haspwd)
        val refreshAt = FrameworkPrefDelegate.getPreferences().getLong("0015", 0)
        // refresh counts seconds here: 3600 becomes 3,600,000 ms past the server time, and the
        // long under "0015" may miss that by under 5,000 ms because the time is read after the
        // save.
        assertTrue(Math.abs(refreshAt - (WelderexAppEnvApi.servertime + 3_600_000)) < 5_000)
    }

    @Test
    fun aUsersDurationsAreSentWithTheirVersionAndMergedFromTheServer() {
        val uid = WelderexAppAccountApi.getCurrentLoginUserUid()
        PageDurationDb.recordDuration(uid, 1, 125_000)
        SyncVersionStore.saveVersion(uid, "durations", "3")
        val sent = AccountDataStore.readUserData("durations")
        val day = WelderexAppEnvApi.zeroTime / 1000
        // zeroTime divided by 1000 forms the "<day>_1" key; the recorded 125,000 must show as 125
        // before the "|", and "_ver" must end with the saved version 3.
        assertTrue(sent.getString("${day}_1").startsWith("125|"))
        assertTrue(sent.getString("_ver").endsWith("|3"))

        // At version 2 the server object is older than the stored 3 and is not taken; at version 4
        // it is, raising the stored version to "4" and leaving one key in what is read next.
        AccountDataStore.writeUserData(org.json.JSONObject().put("_ver", "9|2").put("${day}_1", "7|1"), "durations")
        assertEquals("3", AccountDataStore.readUserValue("durations"))
        AccountDataStore.writeUserData(org.json.JSONObject().put("_ver", "9|4").put("${day}_1", "7|1"), "durations")
        assertEquals("4", AccountDataStore.readUserValue("durations"))
        assertEquals(0, AccountDataStore.readUserData("durations").length() - 1)
    }
}
