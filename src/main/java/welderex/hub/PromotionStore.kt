/*
 * Exposes promotion records through static calls, each passing one key or record to
 * OperationAdDao. A null or empty key, or a null input, returns a neutral value (0, null, false or
 * nothing) without a DAO call.
 */
package welderex.hub

import com.welderex.framework.repo.db.pojo.AppPromotionInfo

/**
 * Wrapper over OperationAdDao that stops null or empty app keys before they reach the DAO.
 */
class PromotionStore {

    companion object {

        /**
         * Returns the show count rather than a separate rank, e.g. getRank("") gives 0.
         */
        fun getRank(app : String?):Int {
            if(app.isNullOrEmpty()) {
                return 0
            }
            return OperationAdDao.getShowCount(app)
        }

        /**
         * Returns the click count for the nid.
         */
        fun getCount(app : String?) : Int {
            if(app.isNullOrEmpty()) {
                return 0
            }
            return OperationAdDao.getClickCount(app)
        }

        fun getPromotion(app : String?) : AppPromotionInfo? {
            if(app.isNullOrEmpty()) {
                return null
            }
            return OperationAdDao.getByNid(app)
        }

        fun remove(app : String?) {
            if(app.isNullOrEmpty()) {
                return
            }
            OperationAdDao.deleteByNid(app)
        }

        /**
         * Stores no new record; it only adds one to the click count.
         */
        fun save(app : String?) {
            if(app.isNullOrEmpty()) {
                return
            }
            OperationAdDao.increaseClickCount(app)
        }

        fun contains(app : String?) : Boolean {
            if(app.isNullOrEmpty()) {
                return false
            }
            return OperationAdDao.getByNid(app) != null
        }

        fun hasPromotions() : Boolean {
            // A null list and an empty one both give false.
            return !OperationAdDao.getAll().isNullOrEmpty()
        }

        fun getAllPromotions() : MutableList<AppPromotionInfo>? {
            // Returns a new mutable list, or null when the DAO returns null.
            return OperationAdDao.getAll()?.toMutableList()
        }

        fun add(promotion : AppPromotionInfo?) : Boolean {
            if(promotion == null) {
                return false
            }
            return OperationAdDao.save(promotion)
        }

        /**
         * A non-null empty list is still passed to replaceAll, and its result is returned.
         */
        fun addAll(promotions : MutableList<AppPromotionInfo>?) : Boolean {
            if(promotions == null) {
                return false
            }
            return OperationAdDao.replaceAll(promotions)
        }

        /** Counts one more showing of the promotion [app] (its nid) and stamps the time. */
        fun recordPopup(app : String?) {
            if(app.isNullOrEmpty()) {
                return
            }
            OperationAdDao.increaseShowCount(app)
        }

    }

}
