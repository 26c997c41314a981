package com.welderex.framework.api

import welderex.hub.LexiconDict

/**
 * The app's lexicons: the dictionaries that the app's screens read their resources from. Each
 * is set when its dictionary is opened, and null until then.
 */
class WelderexAppLexiconApi {
    companion object {
        /** The lexicon that holds the app's Lua scripts. */
        var luaLexicon: LexiconDict? = null
    }
}
