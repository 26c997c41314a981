package welderex.hub

internal class PassportApi {
    companion object {
        /**
         * Default lazy is synchronized; the block runs once, on first access.
         */
        val lazyValue = lazy { "B" }
    }
}
