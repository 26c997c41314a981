package com.welderex.framework.api

import com.welderex.framework.repo.db.pojo.AppOrderInfo
import welderex.hub.FrameworkPrefDelegate
import welderex.hub.OrderInfoDao

/**
 * The framework's purchase checks: a grant is authorized when the current user holds an order
 * for it that the order store counts as valid (see [OrderInfoDao.queryByUid]) and that has not
 * expired: permanent (ettl 0), or its expire (server time, in seconds) still ahead.
 */
class WelderexAppAuthApi {
    companion object {
        /** The current user's latest order for [grant]. */
        fun getOrderInfo(grant: String?): AppOrderInfo? =
            grant?.let { OrderInfoDao.findByGrant(it, WelderexAppAccountApi.currentLoginUserUid) }

        /**
         * strict is passed through to the order store's query and nothing else.
         */
        fun isAuthorize(grant: String, strict: Boolean): Boolean = grant in getUserOrderGrants(strict)

        /** False for no order. */
        fun isAuthorize(order: AppOrderInfo?, strict: Boolean = false): Boolean =
            order?.grant?.let { isAuthorize(it, strict) } ?: false

        // The user's payment and entitlement state, as the last login's verify gave it; lists are
        // kept as JSON text.
        fun setUserPaymentSignStatus(status: Int) = FrameworkPrefDelegate.putValue("payment_sign_status", status)

        fun setUserPaymentSignType(type: Int) = FrameworkPrefDelegate.putValue("payment_sign_type", type)

        fun setUserPaymentUpcouponCert(cert: String) = FrameworkPrefDelegate.putValue("payment_upcoupon_cert", cert)

        fun setUserPaymentUnlimitedCert(cert: String) = FrameworkPrefDelegate.putValue("payment_unlimited_cert", cert)

        fun setUserUnlimitedCertLastTs(ts: String) = FrameworkPrefDelegate.putValue("unlimited_cert_last_ts", ts)

        fun setUserLegacyDictionaryAuth(certs: List<Any>?) =
            FrameworkPrefDelegate.putValue("legacy_dictionary_auth", WelderexAppJsonApi.toJsonString(certs) ?: "")

        fun setOneYearMembershipFromBookScan(granted: Boolean) = FrameworkPrefDelegate.putValue("one_year_membership", granted)

        fun setLimitedPurchaseQuantityList(quantities: List<Any>?) =
            FrameworkPrefDelegate.putValue("limited_purchase_quantities", WelderexAppJsonApi.toJsonString(quantities) ?: "")

        /** The user's unlimited-payment certificate, as the last verify answer set it; "" when none. */
        fun getUserPaymentUnlimitedCert(): String = FrameworkPrefDelegate.getPreferences().getString("payment_unlimited_cert", null) ?: ""

        /** The grants that the current user holds valid, unexpired orders for. */
        fun getUserOrderGrants(strict: Boolean): List<String?> =
            OrderInfoDao.queryByUid(WelderexAppAccountApi.currentLoginUserUid, strict).filter { grant ->
                getOrderInfo(grant)?.let { it.ettl == 0L || it.expire > WelderexAppEnvApi.servertime / 1000 } == true
            }
    }
}
