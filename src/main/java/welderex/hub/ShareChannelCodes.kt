/*
 * Holds the string constants used to build event codes: channel suffixes, event-code prefixes, and
 * name templates with one %s slot. Only mapShareChannel combines them here, by joining PREFIX_407
 * with a channel suffix. Some prefixes end with an underscore and others do not. Any text appended
 * to a prefix is joined exactly as written, with no separator added.
 */
package welderex.hub

class ShareChannelCodes {

    companion object {
        // 分享渠道后缀
        const val CHANNEL_WCF = "wcf"
        /**
         * mapShareChannel appends each of these five suffixes directly to PREFIX_407, and each
         * suffix matches exactly one input name.
         */
        const val CHANNEL_FC = "fc"
        const val CHANNEL_SINAW = "sinaw"
        const val CHANNEL_QQF = "qqf"
        const val CHANNEL_QQZ = "qqz"

        // 事件码前缀
        const val PREFIX_00 = "app_00"
        const val PREFIX_02 = "app_02_"
        const val PREFIX_03 = "app_03_"
        const val PREFIX_04 = "app_04_"
        const val PREFIX_06 = "app_06"
        const val PREFIX_05 = "app_05_"
        const val PREFIX_010 = "app_010_"
        const val PREFIX_011 = "app_011_"
        const val PREFIX_012 = "app_012"
        const val PREFIX_013 = "app_013"
        const val PREFIX_014 = "app_014_"
        const val PREFIX_015 = "app_015"
        const val PREFIX_212 = "app_212_"
        const val PREFIX_10 = "app_10_"
        const val PREFIX_11 = "app_11_"
        const val PREFIX_12 = "app_12_"
        const val PREFIX_20 = "app_20_"
        const val PREFIX_21 = "app_21_"
        const val PREFIX_22 = "app_22_"
        const val PREFIX_23 = "app_23_"
        const val PREFIX_24 = "app_24_"
        const val PREFIX_25 = "app_25_"
        const val PREFIX_26 = "app_26_"
        const val PREFIX_27 = "app_27_"
        const val PREFIX_28 = "app_28_"
        const val PREFIX_29 = "app_29_"
        const val PREFIX_210 = "app_210_"
        const val PREFIX_30 = "app_30_"
        const val PREFIX_31 = "app_31_"
        const val PREFIX_60 = "app_60_"
        const val PREFIX_61 = "app_61_"

        const val PREFIX_43 = "app_43"
        const val PREFIX_44 = "app_44"
        const val PREFIX_46 = "app_46"
        const val PREFIX_45 = "app_45"
        const val PREFIX_62 = "app_62"
        const val PREFIX_50 = "app_50_"
        const val PREFIX_51 = "app_51"
        const val PREFIX_52 = "app_52"
        const val PREFIX_407 = "app_407_"       // 分享
        const val PREFIX_33 = "app_33_"
        const val PREFIX_34 = "app_34_"
        const val PREFIX_40 = "app_40_"
        const val PREFIX_41 = "app_41_"
        const val PREFIX_411 = "app_411"

        const val PREFIX_32 = "app_32_"
        const val PREFIX_408 = "app_408"
        const val PREFIX_409 = "app_409"
        const val PREFIX_410 = "app_410"

        const val PREFIX_412 = "app_412"
        const val PREFIX_413 = "app_413_"

        // 事件名格式
        const val EVENT_FORMAT_13_1 = "app_13_%s_曝光"
        const val EVENT_FORMAT_13_2 = "app_13_%s_关闭"
        const val EVENT_FORMAT_13_3 = "app_13_%s_使用"
        const val EVENT_FORMAT_13_4 = "app_13_%s_评论"
        const val EVENT_FORMAT_13_5 = "app_13_%s_分享"

        /**
         * Matches the exact, case-sensitive channel name and appends its suffix to PREFIX_407, so
         * "qq_zone" gives "app_407_qqz". Any other name, including one that differs only in case,
         * gives an empty string rather than null, so an unmatched name shows up through isEmpty.
         */
        fun mapShareChannel(shareChannel: String): String {
            return when (shareChannel) {
                "wechat_friends" -> "${PREFIX_407}$CHANNEL_WCF"
                "wechat_moments" -> "${PREFIX_407}$CHANNEL_FC"
                "sina_weibo" -> "${PREFIX_407}$CHANNEL_SINAW"
                "qq" -> "${PREFIX_407}$CHANNEL_QQF"
                "qq_zone" -> "${PREFIX_407}$CHANNEL_QQZ"
                else -> ""
            }
        }
    }
}
