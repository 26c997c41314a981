/*
 * Stand-in for the app's quick-search screen, which is not in this code: an empty screen that the
 * quick-search notification opens.
 */
package cn.telleto.android.digitize.activity

import com.welderex.framework.base.AppBaseActivity

class QuickSearchActivity : AppBaseActivity()
