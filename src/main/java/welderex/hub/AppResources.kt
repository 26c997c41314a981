package welderex.hub

/**
 * The app's messages, by the names that its code shows them under.
 */
object AppResources {
    object Messages {
        val wifiUnavailableTip: Int
            get() = R.string.wifi_unavailable_tip

        val ai_request_failed: Int
            get() = R.string.ai_request_failed

        val requestFailed: Int
            get() = R.string.request_failed

        val loginFailed: Int
            get() = R.string.login_failed

        val notificationOptionDialogTitle: Int
            get() = R.string.notification_option_dialog_title

        val notificationOptionDialogMessage: Int
            get() = R.string.notification_option_dialog_message

        val notificationOptionDialogPositiveText: Int
            get() = R.string.notification_option_dialog_positive
    }
}
