/*
 * Names for server endpoints and action values kept as compile-time constants. The entries ending
 * in "?" are page paths ready to have query parameters appended. The entries without "?" are plain
 * action values.
 */
package welderex.hub

class PassportConstants {
    companion object {
        const val REG_PATH = "reg.php?"
        const val LOGIN_PATH = "login.php?"
        const val RESET_PWD_PATH = "resetpwd.php?"
        const val UPDATE_PWD_PATH = "updatepwd.php?"
        const val UPDATE_PATH = "update.php?"
        const val OCCUPIED_PATH = "occupied.php?"
        const val AUTO_BIND_PATH = "autobind.php?"
        /**
         * This entry has no ".php?" suffix. It is a plain value like the action names below, not a
         * path that takes parameters.
         */
        const val FORCE_BIND = "forcebind"
        const val UNBIND_PATH = "unbind.php?"
        const val SET_PWD_PATH = "setpwd.php?"
        const val THIRD_PART_BIND_PATH = "thirdpart_bind.php?"
        const val UI_PATH = "ui.php?"

        /**
         * These values are bare words with no path or separator, so callers must place them into a
         * query themselves.
         */
        const val GET_VCODE = "getvcode"
        const val EMAIL_VERIFY = "emailverify"
        const val VOICE_VERIFY = "voiceverify"
        const val VERIFY_CODE = "verifycode"
        const val RESET_PWD = "resetpwd"
        const val REG = "reg"

        /**
         * Each of these values is lower case with no separators. Callers compare or send them
         * exactly as written.
         */
        const val BIND = "bind"
        const val FLASH_BIND = "flashbind"
        const val ALI_FLASH_BIND = "aliflashbind"
        const val UP_EMAIL = "upemail"
        const val UPDATE = "update"
        const val GET = "get"
        const val UNBIND_MOB = "unbindmob"
         const val VOICE_UNBIND_MOB="voicevunbindmob"
        const val VERIFY_UNBIND_MOB = "verifyunbindmob"
    }
}
