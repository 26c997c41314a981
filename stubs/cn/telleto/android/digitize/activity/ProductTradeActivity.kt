/*
 * Stand-in for the app's purchase screen, which is not in this code: an empty screen that the
 * follow-on-WeChat dialog closes.
 */
package cn.telleto.android.digitize.activity

import com.welderex.framework.base.AppBaseActivity

class ProductTradeActivity : AppBaseActivity()
