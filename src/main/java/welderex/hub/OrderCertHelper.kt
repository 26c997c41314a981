/*
 * Static helpers around OrderInfoDao for order records tied to a user id. Cert lookup, saving and
 * clearing use the currently logged-in uid from WelderexAppAccountApi. findOrderInfo and
 * listOrderIdsForUid take the uid from the caller instead.
 */
package welderex.hub

import com.welderex.framework.api.WelderexAppAccountApi
import com.welderex.framework.repo.db.pojo.AppOrderInfo

typealias OrderId = String

class OrderCertHelper {
    companion object {
        /*获取订单凭证*/
        fun findCert(orderId: OrderId?): String? {
            // A null or empty id returns null without querying the DAO.
            if (orderId.isNullOrEmpty()) return null
            val findOrderInfo =
                OrderInfoDao
                    .findByGrant(orderId, WelderexAppAccountApi.currentLoginUserUid)
            return findOrderInfo?.cert
        }

        fun saveOrderInfos(lists: List<AppOrderInfo>?) {
            // A null or empty list skips the save. Otherwise a new mutable copy of the list is
            // passed on.
            if (lists.isNullOrEmpty()) return
            OrderInfoDao.saveAll(lists.toMutableList(), WelderexAppAccountApi.currentLoginUserUid)
        }

        /*清除当前Uid下的订单Uid数据信息*/
        fun clearOrderInfos() {
            OrderInfoDao.deleteByUid(WelderexAppAccountApi.currentLoginUserUid)
        }

        fun listOrderIds(deduplicate: Boolean): List<OrderId> {
            return OrderInfoDao.queryAll(deduplicate)
        }

        fun findOrderInfo(tid: String?, uid: String?): AppOrderInfo? {
            // Only a null tid is rejected here. An empty tid and a null uid are still passed to
            // the query.
            tid ?: return null
            return OrderInfoDao.findByGrant(tid, uid)
        }

        /*根据uid获取订单ID*/
        fun listOrderIdsForUid(uid: String, deduplicate: Boolean): List<OrderId> {
            return OrderInfoDao.queryByUid(uid, deduplicate)
        }
    }
}
