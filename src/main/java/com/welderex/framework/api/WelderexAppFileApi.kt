package com.welderex.framework.api

import welderex.hub.NetworkUtils

/**
 * The framework's file facade: hands on to the hub's file helpers.
 */
class WelderexAppFileApi {
    companion object {
        fun isFileExist(path: String?): Boolean = NetworkUtils.fileExists(path)

        fun deleteFileOrDir(path: String?): Boolean = NetworkUtils.deleteFileOrDir(path)
    }
}
