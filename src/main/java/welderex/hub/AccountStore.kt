/*
 * Reads and writes rows of table_framework_user_0000 through DatabaseHelper, mapping each row to
 * or from AppAccountInfo, all as companion functions with no instance state. Each reader runs one
 * parameterized raw query, hands the cursor to WelderexAppDBApi.safeQuery, reads only the first
 * row, and on an exception logs it under tag and falls back to a fixed default. The auth value
 * "-1" splits the rows: findLatestAccount looks only at rows with it, while findFirstAuth,
 * findFirstUid and loadAnyAccount look only at rows without it. saveAccount is the one writer
 * here.
 */
package welderex.hub

import com.welderex.framework.api.WelderexAppDBApi
import com.welderex.framework.repo.db.pojo.AppAccountInfo
import com.welderex.log.api.WelderexLogApi

/** Hub’s account “Table” — pure data source (SQL only), no observers/callbacks. */
class AccountStore {

    companion object {
        /**
         * Log tag computed on first use as the simple class name, "AccountStore", and shared by
         * every catch block below.
         */
        private val tag: Lazy<String> = lazy { AccountStore::class.java.simpleName }

        /** 取任意一个 auth!=-1 的账户的 auth；出错（含无记录）返回 "-1" */
        fun findFirstAuth(): String {
            // Starts at "-1" and is replaced only inside the lambda; the query has no ORDER BY, so
            // with several matching rows SQLite decides which row comes first.
            var auth = "-1"
            try {
                val cursor = DatabaseHelper.getDatabase(false)?.rawQuery(
                    "select auth from table_framework_user_0000 where auth!=?", arrayOf("-1"))
                // The result of moveToFirst is not checked, so with no matching row getString(0)
                // throws rather than returning a value.
                WelderexAppDBApi.safeQuery(cursor) { c ->
                    c.moveToFirst()
                    auth = c.getString(0)
                }
            } catch (e: Exception) {
                WelderexLogApi.exception(tag.value, e)
                auth = "-1"
            }
            return auth
        }

        /** 取任意一个 auth!=-1 的账户的 uid；出错（含无记录）返回 "0" */
        fun findFirstUid(): String {
            // Same flow as findFirstAuth, reading column 0 as uid, with "0" as the fallback in
            // both the initial value and the catch.
            var uid = "0"
            try {
                val cursor = DatabaseHelper.getDatabase(false)?.rawQuery(
                    "select uid from table_framework_user_0000 where auth!=?", arrayOf("-1"))
                WelderexAppDBApi.safeQuery(cursor) { c ->
                    c.moveToFirst()
                    uid = c.getString(0)
                }
            } catch (e: Exception) {
                WelderexLogApi.exception(tag.value, e)
                uid = "0"
            }
            return uid
        }

        /** 取 auth=-1 的账户中最近登录的一个；出错（含无记录）返回 null */
        fun findLatestAccount(): AppAccountInfo? {
            // Delegated lazily, so the object is built on first access: inside the lambda when a
            // row is read, otherwise at the return below, which then yields a blank AppAccountInfo
            // rather than null.
            val ai: AppAccountInfo by lazy { AppAccountInfo() }
            try {
                // Only rows whose auth is "-1", newest loginTime first, so the first row is the
                // most recently logged-in one.
                val cursor = DatabaseHelper.getDatabase(false)?.rawQuery(
                    "select * from table_framework_user_0000 where auth=? order by loginTime desc",
                    arrayOf("-1"))
                WelderexAppDBApi.safeQuery(cursor) { c ->
                    c.moveToFirst()
                    // getColumnIndex gives -1 for a column the table lacks, and reading index -1
                    // throws, so every column named here must exist in the table.
                    ai.uid = c.getString(c.getColumnIndex("uid"))
                    ai.openid = c.getString(c.getColumnIndex("openid"))
                    ai.username = c.getString(c.getColumnIndex("username"))
                    ai.password = c.getString(c.getColumnIndex("password"))
                    ai.nickname = c.getString(c.getColumnIndex("nickname"))
                    ai.name = c.getString(c.getColumnIndex("name"))
                    ai.accountType = c.getInt(c.getColumnIndex("accountType"))
                    ai.auth = c.getString(c.getColumnIndex("auth"))
                    ai.mobile = c.getString(c.getColumnIndex("mobile"))
                    ai.email = c.getString(c.getColumnIndex("email"))
                    ai.mobile_binding = c.getString(c.getColumnIndex("mobile_binding"))
                    ai.type = c.getInt(c.getColumnIndex("type"))
                    // loginTime is read as a number and kept as its decimal text, for example 1234
                    // becomes "1234".
                    ai.loginTime = "" + c.getLong(c.getColumnIndex("loginTime"))
                    ai.iconUrl = c.getString(c.getColumnIndex("iconUrl"))
                    ai.thirdpart = c.getString(c.getColumnIndex("thirdpart"))
                    ai.haspwd = c.getString(c.getColumnIndex("haspwd"))
                    ai.birth = c.getString(c.getColumnIndex("birth"))
                    ai.grade = c.getString(c.getColumnIndex("grade"))
                    ai.province = c.getString(c.getColumnIndex("province"))
                    ai.city = c.getString(c.getColumnIndex("city"))
                    ai.district = c.getString(c.getColumnIndex("district"))
                    ai.school = c.getString(c.getColumnIndex("school"))
                    ai.education = c.getString(c.getColumnIndex("education"))
                    ai.gender = c.getString(c.getColumnIndex("gender"))
                }
                return ai
            } catch (e: Exception) {
                WelderexLogApi.exception(tag.value, e)
                // Any exception from the query or the mapping drops the partly filled object and
                // returns null.
                return null
            }
        }

        /**
         * 任意取一个 auth!=-1 的账户；都没有返回 uid=0/auth=-1 的空账户。
         */
        fun loadAnyAccount(): AppAccountInfo {
            // Defaults are set before the query so the caller always gets a non-null object: uid
            // "0" and auth "-1" when no row is read.
            val ai = AppAccountInfo()
            ai.uid = "0"
            ai.auth = "-1"
            try {
                val cursor = DatabaseHelper.getDatabase(false)?.rawQuery(
                    "select * from table_framework_user_0000 where auth!=?", arrayOf("-1"))
                // Fields are assigned one by one, so an exception partway leaves the earlier
                // fields from the row and the later ones at their defaults, and that object is
                // still returned.
                WelderexAppDBApi.safeQuery(cursor) { c ->
                    c.moveToFirst()
                    ai.uid = c.getString(c.getColumnIndex("uid"))
                    ai.openid = c.getString(c.getColumnIndex("openid"))
                    ai.username = c.getString(c.getColumnIndex("username"))
                    ai.password = c.getString(c.getColumnIndex("password"))
                    ai.nickname = c.getString(c.getColumnIndex("nickname"))
                    ai.name = c.getString(c.getColumnIndex("name"))
                    ai.accountType = c.getInt(c.getColumnIndex("accountType"))
                    ai.auth = c.getString(c.getColumnIndex("auth"))
                    ai.mobile = c.getString(c.getColumnIndex("mobile"))
                    ai.email = c.getString(c.getColumnIndex("email"))
                    ai.mobile_binding = c.getString(c.getColumnIndex("mobile_binding"))
                    ai.type = c.getInt(c.getColumnIndex("type"))
                    ai.loginTime = "" + c.getLong(c.getColumnIndex("loginTime"))
                    ai.iconUrl = c.getString(c.getColumnIndex("iconUrl"))
                    ai.thirdpart = c.getString(c.getColumnIndex("thirdpart"))
                    ai.haspwd = c.getString(c.getColumnIndex("haspwd"))
                    ai.birth = c.getString(c.getColumnIndex("birth"))
                    ai.grade = c.getString(c.getColumnIndex("grade"))
                    ai.province = c.getString(c.getColumnIndex("province"))
                    ai.city = c.getString(c.getColumnIndex("city"))
                    ai.district = c.getString(c.getColumnIndex("district"))
                    ai.school = c.getString(c.getColumnIndex("school"))
                    ai.education = c.getString(c.getColumnIndex("education"))
                    ai.gender = c.getString(c.getColumnIndex("gender"))
                }
            } catch (e: Exception) {
                WelderexLogApi.exception(tag.value, e)
            }
            return ai
        }

        /** 按 uid 精确查账户；出错（含无记录）返回 null */
        fun findAccountByUid(uid: String): AppAccountInfo? {
            val ai: AppAccountInfo by lazy { AppAccountInfo() }
            try {
                // uid is bound as a query argument, not spliced into the SQL; if several rows
                // share the uid, the first row the cursor yields is used.
                val cursor = DatabaseHelper.getDatabase(false)?.rawQuery(
                    "select * from table_framework_user_0000 where uid=?", arrayOf(uid))
                WelderexAppDBApi.safeQuery(cursor) { c ->
                    c.moveToFirst()
                    ai.uid = c.getString(c.getColumnIndex("uid"))
                    ai.openid = c.getString(c.getColumnIndex("openid"))
                    ai.username = c.getString(c.getColumnIndex("username"))
                    ai.password = c.getString(c.getColumnIndex("password"))
                    ai.nickname = c.getString(c.getColumnIndex("nickname"))
                    ai.name = c.getString(c.getColumnIndex("name"))
                    ai.accountType = c.getInt(c.getColumnIndex("accountType"))
                    ai.auth = c.getString(c.getColumnIndex("auth"))
                    ai.mobile = c.getString(c.getColumnIndex("mobile"))
                    ai.email = c.getString(c.getColumnIndex("email"))
                    ai.mobile_binding = c.getString(c.getColumnIndex("mobile_binding"))
                    ai.type = c.getInt(c.getColumnIndex("type"))
                    ai.loginTime = "" + c.getLong(c.getColumnIndex("loginTime"))
                    ai.iconUrl = c.getString(c.getColumnIndex("iconUrl"))
                    ai.thirdpart = c.getString(c.getColumnIndex("thirdpart"))
                    ai.haspwd = c.getString(c.getColumnIndex("haspwd"))
                    ai.birth = c.getString(c.getColumnIndex("birth"))
                    ai.grade = c.getString(c.getColumnIndex("grade"))
                    ai.province = c.getString(c.getColumnIndex("province"))
                    ai.city = c.getString(c.getColumnIndex("city"))
                    ai.district = c.getString(c.getColumnIndex("district"))
                    ai.school = c.getString(c.getColumnIndex("school"))
                    ai.education = c.getString(c.getColumnIndex("education"))
                    ai.gender = c.getString(c.getColumnIndex("gender"))
                }
                return ai
            } catch (e: Exception) {
                WelderexLogApi.exception(tag.value, e)
                return null
            }
        }

        /**
         * UPSERT 一个账户。
         */
        @Synchronized
        fun saveAccount(ai: AppAccountInfo?) {
            // A null account returns at once with nothing logged. @Synchronized locks the
            // companion object, so concurrent saves run one at a time; the read functions take no
            // such lock.
            if (ai == null) return
            try {
                // replace into is SQLite's REPLACE: a row clashing on a unique key is deleted and
                // the new row inserted, so no column of the old row survives. The 24 values must
                // line up with the column list position by position; here gender comes before
                // birth, unlike the order used when reading.
                DatabaseHelper.getDatabase(true)?.execSQL(
                    "replace into table_framework_user_0000(uid,openid,username,password,nickname,name,accountType,auth," +
                    "mobile,email,mobile_binding,type,loginTime,iconUrl,thirdpart,haspwd,gender,birth,grade,province,city,district,school,education)" +
                    " values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);",
                    arrayOf(ai.uid, ai.openid, ai.username, ai.password, ai.nickname, ai.name, ai.accountType, ai.auth,
                        ai.mobile, ai.email, ai.mobile_binding, ai.type, ai.loginTime, ai.iconUrl,
                        ai.thirdpart, ai.haspwd, ai.gender, ai.birth, ai.grade, ai.province, ai.city, ai.district, ai.school, ai.education))
            } catch (e: Exception) {
                // Write failures are logged and swallowed; the caller gets no return value or
                // exception to tell it the save failed.
                WelderexLogApi.exception(tag.value, e)
            }
        }
    }
}
