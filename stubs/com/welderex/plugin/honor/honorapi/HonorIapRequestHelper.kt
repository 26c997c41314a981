/*
 * Stand-in for the maker's Honor IAP plugin (not in this code): there is no Honor store, so the
 * subscription page does not open.
 */
package com.welderex.plugin.honor.honorapi

import android.app.Activity

object HonorIapRequestHelper {
    fun showSubscription(activity: Activity?, productId: String) {
    }
}
