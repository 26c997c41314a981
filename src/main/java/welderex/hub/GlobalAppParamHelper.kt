package welderex.hub

/** Names of the app's parameters that requests carry. */
object GlobalAppParamHelper {
    /** The key under which a verify request names the mobile of a real-name-verified user. */
    const val APP_PARAM_KEY_MOBILE_NAME = "mobile_name"
}
