package welderex.hub

import android.content.Context
import com.welderex.framework.api.WelderexAppUiApi
import com.welderex.framework.base.AppBaseApplication
import com.welderex.framework.repo.config.AppNativeApi
import com.welderex.log.api.WelderexLogApi
import org.sqlite.database.sqlite.SQLiteDatabase
import org.sqlite.database.sqlite.SQLiteOpenHelper

class WelderexDbHelper(context: Context, name: String, version: Int) :
  SQLiteOpenHelper(
    context, name, null, version,
    { dbObj -> onCorruption(dbObj) }
  ) {
  private var db: SQLiteDatabase? = null
  // TAG is declared above init so its lazy delegate already exists when init's catch block reads
  // it. If it were moved below init, that read would fail.
  private val TAG: String by lazy(DbTagProvider)
  init {
    // Load the native sqlite library that matches the stored db key type.
    try {
      // Preference 0030 defaults to 0. That value falls to the else branch and loads haidiidb.
      val existedDbKeyType by FrameworkPrefDelegate("0030", 0)
      when (existedDbKeyType) {
        // Types 1, 2, 3 and 5 load dictcndb. Type 4 and every other value load haidiidb.
        1, 2, 3 -> {
          System.loadLibrary("dictcndb")
          WelderexLogApi.nLog("[db][loadLibrary][dictcndb]")
        }
        4 -> {
          System.loadLibrary("haidiidb")
          WelderexLogApi.nLog("[db][loadLibrary][haidiidb=dictsqlite]")
        }
        5 -> {
          System.loadLibrary("dictcndb")
          WelderexLogApi.nLog("[db][loadLibrary][dictcndb]")
        }
        else -> {
          System.loadLibrary("haidiidb")
          WelderexLogApi.nLog("[db][loadLibrary][haidiidb]")
        }
      }
    } catch (e: Exception) {
      // A load failure is only logged, and construction still completes.
      WelderexLogApi.exception(TAG, e)
    }
  }

  override fun onConfigure(db: SQLiteDatabase?) {
    WelderexLogApi.nLog("[db][onConfigure][path=" + db?.getPath() + "]")
    try {
      // This reads a different preference, 00301, whose default of -1 selects the keyed branch.
      val dbKeyType by FrameworkPrefDelegate("00301", -1)
      if (1 == dbKeyType) {
        // No mask key is applied in this case.
        WelderexAppUiApi.showToast("Attention No Mask Key!!!")
        WelderexLogApi.nLog("[SQLITE][NO][MASK][KEY]")
      } else {
        // Use the stored token, creating and storing one on first use.
        val token = KeyValueStore.getStringOrEmpty("10001")
        // An empty stored token triggers KeyProvider. If that returns null, an empty string is
        // stored, so the next open asks KeyProvider again.
        var realToken = if (token.isEmpty()) {
          val tmpToken = KeyProvider.getKey(
            AppBaseApplication.instance()
          ) ?: ""
          KeyValueStore.putString("10001", tmpToken)
          tmpToken
        } else {
          token
        }
        if (db != null) {
          realToken = WelderexLogApi.encrypt(AppNativeApi.d(), realToken)
          val sql = "PRAGMA key = '" + realToken + "'"
          db.execSQL(sql)
        }
        WelderexLogApi.nLog("[SQLITE][STATIC][TOKEN]")
      }
    } catch (e: Exception) {
      WelderexLogApi.exception(TAG, e)
      // The exception is rethrown so opening fails instead of continuing without a key.
      throw e
    }
  }

  override fun onCreate(db: SQLiteDatabase?) {
    WelderexLogApi.nLog("[db][onCreate][path=" + db?.getPath() + "]")
    AppBaseApplication.instance().onDbCreate(db)
  }

  override fun onOpen(db: SQLiteDatabase?) {
    WelderexLogApi.nLog("[db][onOpen][path=" + db?.getPath() + "]")
    // Kept so close() can log the path.
    this.db = db
    AppBaseApplication.instance().onDbOpen(db)
  }

  override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
    WelderexLogApi.nLog("[db][onUpgrade][path=" + db?.getPath() + "][oldVersion=" + oldVersion + " newVersion=" + newVersion + "]")
    AppBaseApplication.instance().onDbUpgrade(db, oldVersion, newVersion)
  }

  override fun close() {
    WelderexLogApi.nLog("[db][close][path=" + db?.getPath() + "]")
    // DO NOT close db here.
  }

  override fun onBeforeDelete(db: SQLiteDatabase?) {
    WelderexLogApi.nLog("[db][onBeforeDelete][path=" + db?.getPath() + "]")
  }

  override fun onDowngrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
    WelderexLogApi.nLog("[db][onDowngrade][path=" + db?.getPath() + "][oldVersion=" + oldVersion + " newVersion=" + newVersion + "]")
  }

  companion object {
    private fun onCorruption(dbObj: SQLiteDatabase) {
      WelderexLogApi.eLog("[db][onCorruption][path=" + dbObj.getPath() + "]")
      // Unlike FrameworkAusDbHelper, nothing is closed or deleted here. Handling is left to the
      // application object.
      AppBaseApplication.instance().onCorruption(dbObj)
    }
  }
}
