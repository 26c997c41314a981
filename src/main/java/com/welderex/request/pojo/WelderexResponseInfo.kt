package com.welderex.request.pojo

/**
 * A response's content type and body.
 */
class WelderexResponseInfo(val contentType: String, val data: ByteArray?)
