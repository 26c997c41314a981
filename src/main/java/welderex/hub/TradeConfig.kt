package welderex.hub

/**
 * The purchase configuration (trade.json): the offer's texts and prices, its banners, the pay
 * types it is sold through and the free activation.
 */
class TradeConfig {
    /**
     * Every field stays null when trade.json leaves it out. Only needLogin has a default, false.
     */
    var title: String? = null
    var softPrice: String? = null
    var chnPrice: String? = null
    var price: String? = null
    var sm: String? = null
    var chnPriceSm: String? = null
    var valid: String? = null
    var validStr: String? = null
    var needLogin: Boolean = false
    /**
     * A list that is absent is null, not empty, so callers must check for null.
     */
    var banners: List<String>? = null
    var ctypes: List<String>? = null
    var priceNotes: List<PriceNote>? = null
    var freeActivateChn: String? = null
    var freeActivateDes: String? = null
    var freeActivateType: String? = null
    var freeActivateUrl: String? = null
    var payTypes: List<PayType>? = null
}

/** A line of the price notes. */
class PriceNote {
    var txt: String? = null
    var price: String? = null
    var note: String? = null
}

/** A pay type offered: its channel (ctype) and its name. */
class PayType {
    var ctype: String? = null
    var paytype: String? = null
}
