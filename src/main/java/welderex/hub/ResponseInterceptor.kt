/*
 * Defines a hook that takes a route and a response and returns a follow-up request, or null. It
 * offers two shared instances: NO_OP never answers, and DEFAULT delegates to OkHttp's
 * JavaNetAuthenticator.
 */
package welderex.hub

import okhttp3.Request
import okhttp3.Response
import okhttp3.Route
import okhttp3.internal.authenticator.JavaNetAuthenticator
import java.io.IOException

interface ResponseInterceptor {

    companion object {

        @JvmField
        val NO_OP: ResponseInterceptor = NullInterceptor()

        @JvmField
        val DEFAULT: ResponseInterceptor = DefaultResponseInterceptor()

        private class NullInterceptor : ResponseInterceptor {
            override fun intercept(route: Route?, response: Response): Request? {
                return null
            }
        }

        /**
         * DEFAULT answers with the credentials of java.net.Authenticator, through OkHttp's JavaNetAuthenticator.
         */
        private class DefaultResponseInterceptor : ResponseInterceptor {
            private val authenticator = JavaNetAuthenticator()
            override fun intercept(route: Route?, response: Response): Request? = authenticator.authenticate(route, response)
        }

    }

    /**
     * A null result means no follow-up request is made. This method may throw IOException.
     */
    @Throws(IOException::class)
    fun intercept(route: Route?, response: Response): Request?

}
