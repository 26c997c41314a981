package com.welderex.framework.api

import welderex.hub.AppResourceManager
import welderex.hub.LexiconDict
import welderex.hub.LexiconRepo
import welderex.hub.LocalADict

/**
 * The app's lexicons: the dictionaries that the app's screens read their resources from.
 */
class WelderexAppLexiconApi {
    companion object {
        /** The lexicon that holds the app's Lua scripts. */
        val luaLexicon: LexiconDict?
            get() = LexiconRepo.getLuaDict()

        /** The named lexicon, opened once and kept. */
        fun getADict(name: String): LocalADict? = AppResourceManager.instance.loadLexicon(name)

        /** Installs the named lexicon from the assets when needed, and opens it. */
        fun loadLexiconForAdgz(cikuName: String, assetsDir: String): LocalADict? =
            LexiconRepo.loadLexiconAutoDecompressForAdgz2(cikuName, assetsDir)
    
        /** Closes the named lexicon, so that a new copy can be installed. */
        fun releaseADict(cikuName: String) = AppResourceManager.instance.releaseADict(cikuName)

        /** Installs the named lexicon from its downloaded (or, [fromAssets], bundled) package. */
        fun decompressLexicon(fromAssets: Boolean, assetsDir: String?, cikuName: String, adgz: Boolean, force: Boolean): Boolean =
            LexiconRepo.decompressLexicon2(fromAssets, assetsDir, cikuName, adgz, force)
    

        /** Downloads the lexicon at [url] and installs it. */
        fun downloadAndInstallCiku(url: String) = welderex.hub.LexiconRepo.downloadAndInstallCiku2(url)

        /** The lexicon of the app's web pages' resources (ui_resources). */
        fun getBaseUiResLexicon(): LexiconDict? = LexiconRepo.getUiResourcesDict()
    }
}
