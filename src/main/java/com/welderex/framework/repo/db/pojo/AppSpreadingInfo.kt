package com.welderex.framework.repo.db.pojo

/**
 * A recommended app from the pay server's notice list: how to get it ([spread_type] 1 silent
 * download, 2 download, 3 app store, 4 tips page) and its download's progress on screen.
 */
class AppSpreadingInfo {
    var pkgname: String? = null
    var title: String? = null
    var spread_type: Int = 0
    var apk_durl: String? = null
    var tips_url: String? = null
    var markets: Map<String, String>? = null

    /**
     * Transient: not in the JSON, so it starts at 0 on every parse.
     */
    @Transient var downloadProgress: Int = 0
}
