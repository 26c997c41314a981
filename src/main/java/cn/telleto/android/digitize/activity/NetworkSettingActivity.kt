package cn.telleto.android.digitize.activity

import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import com.welderex.framework.base.AppBaseActivity

/** The no-network dialog's settings screen: hands the user on to the system's network settings and closes. */
class NetworkSettingActivity : AppBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        startActivity(Intent(Settings.ACTION_WIRELESS_SETTINGS))
        // Finishing at once keeps this screen off the back stack, so back from settings skips it.
        finish()
    }
}
