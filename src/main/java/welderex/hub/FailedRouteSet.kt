/*
 * Tracks okhttp3 routes marked as failed; every method synchronizes on this instance, so threads
 * may share one set.
 */
package welderex.hub

import okhttp3.Route

class FailedRouteSet {
    private val failedRoutes = mutableSetOf<Route>()

    @Synchronized
    fun removeFailedRoute(route: Route) {
        failedRoutes.remove(route)
    }

    @Synchronized
    fun addFailedRoute(failedRoute: Route) {
        failedRoutes.add(failedRoute)
    }

    @Synchronized
    fun containsFailedRoute(route: Route) = failedRoutes.contains(route)

}
