package com.welderex.framework.base

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import androidx.work.Configuration
import com.welderex.framework.api.WelderexAppEnvApi
import com.welderex.request.api.WelderexRequestDns
import org.sqlite.database.sqlite.SQLiteDatabase
import welderex.hub.AccountManager
import welderex.hub.DatabaseHelper
import welderex.hub.DatabaseTool
import welderex.hub.DatabaseSchema
import welderex.hub.DbTables
import welderex.hub.EventReporter
import welderex.hub.FrameworkPrefDelegate
import welderex.hub.LogDbManager
import java.io.File
import java.lang.ref.WeakReference

/**
 * The framework's application: it keeps the running instance and hands it out in every form
 * that the framework's and the app's code reach it by. WorkManager, which runs the framework's
 * background tasks, takes its configuration from it.
 */
open class AppBaseApplication : Application(), Configuration.Provider {

    override fun getWorkManagerConfiguration(): Configuration = Configuration.Builder().build()

    override fun onCreate() {
        super.onCreate()
        // Set first: the companion's getters read the lateinit sInstance and throw until it is
        // set.
        appContext = this
        sInstance = this
        // Opens the framework's and the app's databases, creating their tables on the first start.
        DatabaseHelper.openDatabase(true)
        DatabaseHelper.getDatabase(true)
        LogDbManager.getDatabase(true)
        // The servers' addresses, from the manifest until a server's answer replaces them.
        WelderexRequestDns.instance.initLocalDnsData()
        DatabaseTool.createAllTables()
        // Restores the last login session (or its encrypted backup) for the whole app.
        AccountManager.getUserInfo()
        // Registered in onCreate, before any activity of the process is created, so the first
        // screen's resume is seen.
        registerActivityLifecycleCallbacks(TopActivityTracker)
        // This start's time and the count of starts, which the promotions' conditions read.
        FrameworkPrefDelegate.putValue(FrameworkPrefDelegate.code0011, WelderexAppEnvApi.servertime)
        // The stored count goes up by one per process start, e.g. 4 becomes 5.
        FrameworkPrefDelegate.putValue(WelderexAppEnvApi.APP_LAUNCH_COUNT_KEY, WelderexAppEnvApi.appLaunchCount + 1)
        // The usage labels' thread, which keeps and uploads them.
        EventReporter.instance.recordAppUsage()
    }

    /** An emulated process ends (as a test host's does): the app's databases close, so that its next start opens its own. */
    override fun onTerminate() {
        DatabaseTool.resetAll()
        super.onTerminate()
    }

    /** The activity the user sees now; null when none is started. */
    fun topActivity(): Activity? = TopActivityTracker.top?.get()

    /** The activity the user sees now, as [topActivity]. */
    fun currentActivity(): Activity? = topActivity()

    /**
     * Keeps [action] to run when [activity] is resumed next (as it is when a payment page that it
     * opened closes); `null, null` drops it.
     */
    fun setPendingAction(activity: FragmentActivity?, action: (() -> Unit)?) {
        // Held weakly, so the kept screen can still be collected; if it is, its action never runs.
        TopActivityTracker.pendingActivity = activity?.let { WeakReference(it) }
        TopActivityTracker.pendingAction = action
    }

    /**
     * Weak references only, so a closed screen is not kept alive by the tracker.
     */
    private object TopActivityTracker : ActivityLifecycleCallbacks {
        var top: WeakReference<Activity>? = null
        var pendingActivity: WeakReference<FragmentActivity>? = null
        var pendingAction: (() -> Unit)? = null

        override fun onActivityResumed(activity: Activity) {
            top = WeakReference(activity)
            // Matched by identity: only the very screen that was kept runs the action.
            if (pendingActivity?.get() === activity) {
                val action = pendingAction
                // Both are cleared before the action runs, so it runs once even if it sets a new
                // pending action or resumes a screen itself.
                pendingActivity = null
                pendingAction = null
                action?.invoke()
            }
        }

        override fun onActivityDestroyed(activity: Activity) {
            // Another screen's end leaves top as it is; only the top screen's end clears it.
            if (top?.get() === activity) top = null
        }

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
        override fun onActivityStarted(activity: Activity) {}
        override fun onActivityPaused(activity: Activity) {}
        override fun onActivityStopped(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    }

    /** The app database is new: its tables are made from the schemas. */
    open fun onDbCreate(db: SQLiteDatabase?) {
        createTables(db)
    }

    open fun onDbOpen(db: SQLiteDatabase?) {
    }

    /** Every schema is "if not exists", so an upgrade adds the tables that a newer app has. */
    open fun onDbUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
        createTables(db)
    }

    /** A corrupt database is closed and deleted; the next open makes it anew. */
    open fun onCorruption(db: SQLiteDatabase) {
        db.close()
        File(db.path).delete()
    }

    private fun createTables(db: SQLiteDatabase?) {
        // Without a database, no table is made.
        db ?: return
        // Each index follows its table here, since an index cannot be made before its table.
        listOf(
            DatabaseSchema.userTableSql, DatabaseSchema.orderTableSql, DatabaseSchema.orderIndexSql,
            DatabaseSchema.syncVersionTableSql, DatabaseSchema.feedbackTableSql,
            DatabaseSchema.feedbackIndexSql, DatabaseSchema.pageDuringTableSql,
            DatabaseSchema.pageDuringIndexSql, DatabaseSchema.adTableSql,
            DatabaseSchema.learningRecordTableSql, DatabaseSchema.homeModuleTableSql,
            DbTables.CREATE_KV_TABLE_SQL, DbTables.CREATE_RESOURCE_TABLE_SQL
        ).forEach { db.execSQL(it) }
    }

    /** The activity the user sees now, when it is still alive; null otherwise. */
    fun getTopActivityConditional(): Activity? = topActivity()?.takeUnless { it.isFinishing || it.isDestroyed }

    /** Opens the purchase page of the home module [dtype], for the grant that sells it. */
    fun openDtypePage(activity: Activity, dtype: String?) {
        // A null dtype or one with no grant opens nothing.
        val grant = dtype?.let { WelderexAppEnvApi.getGrantByDtype(it) } ?: return
        // setPackage keeps the intent inside this app.
        activity.startActivity(Intent("action.dict.purchase").setPackage(packageName).putExtra("extra_key_grant", grant))
    }

    /** Opens the login, over [activity] or else the screen the user sees. */
    fun startLogin(activity: Activity?) {
        (activity ?: topActivity())?.let { welderex.hub.LoginHub.LoginFlow.loginByCodeFlow(it, null, null, null) }
    }

    /** Closes the app's screens and ends its process. */
    fun exitApplication() {
        // With no screen in front, the process is just ended.
        topActivity()?.finishAffinity()
        android.os.Process.killProcess(android.os.Process.myPid())
    }

    companion object {
        /** The application context as a Java static field. */
        lateinit var appContext: Context

        private lateinit var sInstance: AppBaseApplication

        /**
         * Every getter below returns the same instance and throws before onCreate has run.
         */
        fun getInstance(): AppBaseApplication = sInstance

        fun instance(): AppBaseApplication = sInstance

        /**
         * Named apart: as getInstance() this getter would clash with the function above on the
         * JVM.
         */
        @get:JvmName("instanceContext")
        val instance: AppBaseApplication
            get() = sInstance

        fun getApplication(): Application = sInstance

        /**
         * Named apart: as getApplication() this getter would clash with the function above on the
         * JVM.
         */
        @get:JvmName("applicationContext")
        val application: Application
            get() = sInstance

        fun getApp(): Context = sInstance

        fun getContext(): Context = sInstance
    }
}
