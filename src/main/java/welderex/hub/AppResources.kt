/*
 * Exposes string resource ids as read-only properties that return an R.string id on each access.
 * Callers resolve the text themselves. Several properties are aliases for the same string.
 */
package welderex.hub

/**
 * The app's messages, by the names that its code shows them under.
 */
object AppResources {
    /**
     * Snake_case and camelCase properties that map to one R.string entry return the same id, so
     * changing the entry changes both.
     */
    object Messages {
        val wifiUnavailableTip: Int
            get() = R.string.wifi_unavailable_tip

        val ai_request_failed: Int
            get() = R.string.ai_request_failed

        val requestFailed: Int
            get() = R.string.request_failed

        val loginFailed: Int
            get() = R.string.login_failed

        val mobileName: Int
            get() = R.string.mobile_name

        val wechat_not_installed: Int
            get() = R.string.wechat_not_installed

        /**
         * Same id as wechat_not_installed.
         */
        val wechatNotInstalled: Int
            get() = R.string.wechat_not_installed

        val wechat_api_unavailable: Int
            get() = R.string.wechat_api_unavailable

        /**
         * Same id as wechat_api_unavailable.
         */
        val apiNotReady: Int
            get() = R.string.wechat_api_unavailable

        val share_content_empty: Int
            get() = R.string.share_content_empty

        /**
         * Same id as share_content_empty.
         */
        val contentEmpty: Int
            get() = R.string.share_content_empty

        val share_image_not_found: Int
            get() = R.string.share_image_not_found

        /**
         * Same id as share_image_not_found, as is shareImageFailed.
         */
        val imageUnavailable: Int
            get() = R.string.share_image_not_found

        val customer_service_unavailable: Int
            get() = R.string.customer_service_unavailable

        val wechat_version_unsupported: Int
            get() = R.string.wechat_version_unsupported

        /**
         * Unlike the other share messages, this one has its own entry, share_unavailable_tip.
         */
        val unavailableTip: Int
            get() = R.string.share_unavailable_tip

        val shareChannelUnsupported: Int
            get() = R.string.share_channel_unsupported

        val notificationOptionDialogTitle: Int
            get() = R.string.notification_option_dialog_title

        val notificationOptionDialogMessage: Int
            get() = R.string.notification_option_dialog_message

        val notificationOptionDialogPositiveText: Int
            get() = R.string.notification_option_dialog_positive

        val promptLoading: Int
            get() = R.string.prompt_loading

        val saveImageFailed: Int
            get() = R.string.save_image_failed

        val saveImageSucceeded: Int
            get() = R.string.save_image_succeeded

        /**
         * A failed image share shows the not-found text, the same id as share_image_not_found.
         */
        val shareImageFailed: Int
            get() = R.string.share_image_not_found
    }
}
