package welderex.hub

import com.welderex.framework.repo.db.pojo.AppPromotionInfo

/**
 * Wrapper over PromotionDao that stops null or empty app keys before they reach the DAO.
 */
class PromotionStore {

    companion object {

        /**
         * A null or empty app gives 0 instead of a DAO lookup.
         */
        fun getRank(app : String?):Int {
            if(app.isNullOrEmpty()) {
                return 0
            }
            return PromotionDao.getRank(app)
        }

        fun getCount(app : String?) : Int {
            if(app.isNullOrEmpty()) {
                return 0
            }
            return PromotionDao.getCount(app)
        }

        /**
         * Returns null for a null or empty app, so a caller cannot tell a bad key from a missing
         * promotion.
         */
        fun getPromotion(app : String?) : AppPromotionInfo? {
            if(app.isNullOrEmpty()) {
                return null
            }
            return PromotionDao.getPromotion(app)
        }

        fun remove(app : String?) {
            if(app.isNullOrEmpty()) {
                return
            }
            PromotionDao.remove(app)
        }

        /**
         * A null or empty app does nothing, and the caller is not told.
         */
        fun save(app : String?) {
            if(app.isNullOrEmpty()) {
                return
            }
            PromotionDao.save(app)
        }

        fun contains(app : String?) : Boolean {
            if(app.isNullOrEmpty()) {
                return false
            }
            return PromotionDao.contains(app)
        }

        fun hasPromotions() : Boolean {
            return PromotionDao.hasPromotions()
        }

        fun getAllPromotions() : MutableList<AppPromotionInfo>? {
            return PromotionDao.getAllPromotions()
        }

        /**
         * A null argument gives false; otherwise the DAO result is returned unchanged.
         */
        fun add(promotion : AppPromotionInfo?) : Boolean {
            if(promotion == null) {
                return false
            }
            return PromotionDao.add(promotion)
        }

        fun addAll(promotions : MutableList<AppPromotionInfo>?) : Boolean {
            if(promotions == null) {
                return false
            }
            return PromotionDao.addAll(promotions)
        }

    }

}
