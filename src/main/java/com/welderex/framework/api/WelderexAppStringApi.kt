package com.welderex.framework.api

import welderex.hub.StringUtils

/**
 * The framework's string facade: hands on to the hub's string helpers.
 */
class WelderexAppStringApi {
    companion object {
        fun trimHtmlTag(text: String?): String? = StringUtils.stripHtmlTags(text)

        fun getMD5String(text: String?): String? = StringUtils.md5(text)
    }
}
