package com.welderex.framework.base

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import cn.telleto.android.digitize.hdlg_ryhbsn1_12200.R
import com.welderex.framework.api.WelderexAppEnvApi
import com.welderex.framework.api.WelderexAppThreadApi
import com.welderex.policy.api.WelderexUserPolicyApi
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import welderex.hub.HubInitAction

/**
 * The framework's activity and the app's launcher: a coroutine scope that lives as long as the
 * activity.
 */
open class AppDispatcherActivity : FragmentActivity(), CoroutineScope by MainScope() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only the dispatcher itself, not a subclass, sets this layout and starts the hub;
        // subclasses get just the base onCreate.
        if (javaClass == AppDispatcherActivity::class.java) {
            setContentView(R.layout.activity_dispatcher)
            // The hub's start: the app data sync of a user who is logged in, once the terms are agreed.
            if (WelderexAppEnvApi.isAgreeWelderexProtocol()) WelderexAppThreadApi.executeTask(HubInitAction)
            else WelderexUserPolicyApi.showAgreementDialog(this) { WelderexAppThreadApi.executeTask(HubInitAction) }
        }
    }

    override fun onDestroy() {
        // Each activity has its own MainScope; cancelling it here stops the coroutines it launched
        // along with the screen.
        cancel()
        super.onDestroy()
    }

    /** The request code whose answer the permission callbacks wait for. */
    var lastPermissionRequest: Int = -1

    private val permissionCallbacks = PermissionCallbacks()

    fun setPermissionGrantedCallBack(callBack: () -> Unit) {
        permissionCallbacks.granted = callBack
    }

    fun setPermissionDeniedCallBack(callBack: (() -> Unit)?) {
        permissionCallbacks.denied = callBack
    }

    /** The answer to the last request: granted when every permission was granted, else denied. */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Answers to other request codes are dropped; until lastPermissionRequest is set, only a
        // code of -1 would match.
        if (requestCode != lastPermissionRequest) return
        permissionCallbacks.deliver(grantResults)
    }
}
