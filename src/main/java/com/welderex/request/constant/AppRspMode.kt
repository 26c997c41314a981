package com.welderex.request.constant

/**
 * How the AI server answers: as one block, or streamed as it goes.
 */
enum class AppRspMode(val value: String) {
    RESPONSE_MODE_BLOCKING("blocking"),
    RESPONSE_MODE_STREAMING("streaming"),
}
