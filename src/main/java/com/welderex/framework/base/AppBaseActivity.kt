package com.welderex.framework.base

/**
 * The base of the app's screens.
 */
open class AppBaseActivity : AppDispatcherActivity() {

    /** How a screen draws the system bars. */
    enum class ThemeStyle { STYLE_COMPOSE, STYLE_LIGHT_THEME }
}
