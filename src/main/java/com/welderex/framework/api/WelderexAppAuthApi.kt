package com.welderex.framework.api

import com.welderex.framework.repo.db.pojo.AppOrderInfo
import welderex.hub.OrderInfoDao

/**
 * The framework's purchase checks: a grant is authorized when the current user holds an order
 * for it that the order store counts as valid (see [OrderInfoDao.queryByUid]).
 */
class WelderexAppAuthApi {
    companion object {
        /** The current user's latest order for [grant]. */
        fun getOrderInfo(grant: String?): AppOrderInfo? =
            grant?.let { OrderInfoDao.findByGrant(it, WelderexAppAccountApi.currentLoginUserUid) }

        fun isAuthorize(grant: String, strict: Boolean): Boolean =
            grant in OrderInfoDao.queryByUid(WelderexAppAccountApi.currentLoginUserUid, strict)

        /** False for no order. */
        fun isAuthorize(order: AppOrderInfo?, strict: Boolean = false): Boolean =
            order?.grant?.let { isAuthorize(it, strict) } ?: false
    }
}
