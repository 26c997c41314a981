/*
 * Groups common 3xx, 4xx and 5xx HTTP status codes as constants in a named companion object, so
 * callers write HttpStatusCodes.STATUS_NOT_FOUND.
 */
package welderex.hub

@Deprecated("This class has bug not fix!")
class HttpStatusCodes {
    companion object StatusCodesCompanion {
        /**
         * Being const val, each code is inlined where it is used and can appear in when branches
         * and annotations.
         */
        const val STATUS_MULTIPLE_CHOICES = 300
        const val STATUS_MOVED_PERMANENTLY = 301
        const val STATUS_FOUND = 302
        const val STATUS_SEE_OTHER = 303
        const val STATUS_BAD_REQUEST = 400
        const val STATUS_UNAUTHORIZED = 401
        const val STATUS_PAYMENT_REQUIRED = 402
        const val STATUS_FORBIDDEN = 403
        const val STATUS_NOT_FOUND = 404
        const val STATUS_INTERNAL_SERVER_ERROR = 500
        const val STATUS_NOT_IMPLEMENTED = 501
        const val STATUS_BAD_GATEWAY = 502
        const val STATUS_SERVICE_UNAVAILABLE = 503
        const val STATUS_GATEWAY_TIMEOUT = 504
        const val STATUS_HTTP_VERSION_NOT_SUPPORTED = 505
        const val STATUS_VARIANT_ALSO_NEGOTIATES = 506
        /**
         * lazy computes the simple class name on first read and caches it for later calls.
         */
        private val logTag = lazy {
            HttpStatusCodes::class.java.simpleName
        }

        private fun getTag(): String {
            return logTag.value
        }

        fun traceCall(className:String,methodName:String,vararg args:Any){
        }
    }
}
