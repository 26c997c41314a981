package com.welderex.framework.api

import welderex.hub.AppResourceManager

/**
 * The framework's resource facade: ids of the app's resources by name.
 */
class WelderexAppResApi {
    companion object {
        fun getDrawableIdByName(name: String): Int = AppResourceManager.instance.getDrawableResourceId(name)

        fun getMipmapIdByName(name: String): Int = AppResourceManager.instance.getResourceId(name)
    }
}
