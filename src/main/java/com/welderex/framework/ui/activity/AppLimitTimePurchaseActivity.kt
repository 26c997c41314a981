package com.welderex.framework.ui.activity

import android.content.Intent
import android.os.Bundle
import com.welderex.framework.base.AppDispatcherActivity

/**
 * A limited-time offer: opens the purchase page for the offer's grant (app_extra_grant), with the
 * offer's notice id, and closes.
 */
class AppLimitTimePurchaseActivity : AppDispatcherActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setPackage keeps the implicit action inside this app, so no other app can answer it.
        startActivity(Intent("action.dict.purchase").setPackage(packageName)
            .putExtra("extra_key_grant", intent.getStringExtra("app_extra_grant"))
            .putExtra("extra_page_parent", "活动")
            .putExtra("extra_notice_id", intent.getStringExtra("app_extra_promotion_notice_id")))
        // This screen only relays, so finishing at once means back from the purchase page skips
        // it.
        finish()
    }
}
