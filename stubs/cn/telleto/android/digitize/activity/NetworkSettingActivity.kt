/*
 * Stand-in for the app's network settings screen, which is not in this code: an empty screen that
 * the no-network dialog opens.
 */
package cn.telleto.android.digitize.activity

import com.welderex.framework.base.AppBaseActivity

class NetworkSettingActivity : AppBaseActivity()
