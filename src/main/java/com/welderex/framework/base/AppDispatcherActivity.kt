package com.welderex.framework.base

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import cn.telleto.android.digitize.hdlg_ryhbsn1_12200.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel

/**
 * The framework's activity and the app's launcher: a coroutine scope that lives as long as the
 * activity.
 */
open class AppDispatcherActivity : FragmentActivity(), CoroutineScope by MainScope() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (javaClass == AppDispatcherActivity::class.java) {
            setContentView(R.layout.activity_dispatcher)
        }
    }

    override fun onDestroy() {
        cancel()
        super.onDestroy()
    }
}
