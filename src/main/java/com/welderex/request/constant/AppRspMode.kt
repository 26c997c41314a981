package com.welderex.request.constant

/**
 * How the AI server is asked to answer: streamed as it goes.
 */
enum class AppRspMode(val value: String) {
    RESPONSE_MODE_STREAMING("streaming"),
}
