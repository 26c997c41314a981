package welderex.hub

import java.io.IOException

interface ResponseInterceptor {

    companion object {

        @JvmField
        val NO_OP: ResponseInterceptor = NullInterceptor()

        @JvmField
        val DEFAULT: ResponseInterceptor = DefaultResponseInterceptor()

        /**
         * NO_OP always returns null and never throws.
         */
        private class NullInterceptor : ResponseInterceptor {
            override fun intercept(route: ConnectionRoute?, response: HttpResponse): InterceptedResponse? {
                return null
            }
        }

    }

    /**
     * Java callers must handle IOException from any implementation.
     */
    @Throws(IOException::class)
    fun intercept(route: ConnectionRoute?, response: HttpResponse): InterceptedResponse?

}
