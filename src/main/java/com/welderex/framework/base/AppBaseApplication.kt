package com.welderex.framework.base

import android.app.Application
import android.content.Context
import androidx.work.Configuration
import welderex.hub.DatabaseHelper

/**
 * The framework's application: it keeps the running instance and hands it out in every form
 * that the framework's and the app's code reach it by. WorkManager, which runs the framework's
 * background tasks, takes its configuration from it.
 */
open class AppBaseApplication : Application(), Configuration.Provider {

    override fun getWorkManagerConfiguration(): Configuration = Configuration.Builder().build()

    override fun onCreate() {
        super.onCreate()
        F = this
        sInstance = this
        // Opens the framework's databases, creating their tables on the first start.
        DatabaseHelper.openDatabase(true)
    }

    /** The obfuscated accessor that part of the code calls: `AppBaseApplication.D.a()`. */
    object D {
        fun a(): Context = sInstance
    }

    companion object {
        /** The application context as a Java static field. */
        lateinit var F: Context

        private lateinit var sInstance: AppBaseApplication

        fun getInstance(): AppBaseApplication = sInstance

        fun instance(): AppBaseApplication = sInstance

        @get:JvmName("instanceContext")
        val instance: AppBaseApplication
            get() = sInstance

        fun getApplication(): Application = sInstance

        @get:JvmName("applicationContext")
        val application: Application
            get() = sInstance

        fun getApp(): Context = sInstance

        fun getContext(): Context = sInstance

        fun onFirstActivityCreated(): Context = sInstance
    }
}
