package welderex.hub

/**
 * The payment flow's texts.
 */
object PayResources {
    object Strings {
        /**
         * This is a resource id, not the text; it is resolved with getString.
         */
        val orderRequestError: Int = R.string.pay_order_request_error
    }
}
