/*
 * Stand-in for the framework's hdb dictionary reader (a native library that can't be had here).
 * It holds no entries: loading succeeds when the hdb file is installed in the app's data folder.
 */
package com.welderex.framework.repo.lexicon.dao

import com.welderex.framework.api.WelderexAppFileApi
import java.io.File

class DaoAppLocalHdb(private val id: Int, private val hdbFileName: String, private val assetsDir: String?) {

    /** Loads the hdb file; true when it is there. */
    fun h(): Boolean = File(WelderexAppFileApi.getFileStoragePath("data/"), hdbFileName).isFile

    fun release() {
    }
}
