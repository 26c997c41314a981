package com.welderex.request.listener

/**
 * Told how much of a request's body has gone by.
 */
interface WelderexRequestProgressListener {
    fun onRequestProgress(current: Long, total: Long, callbackOnce: Boolean)
}
