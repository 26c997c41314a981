/*
 * Stand-in for the Weibo SDK (not served by any registry here): the app's registration data.
 */
package com.sina.weibo.sdk.auth

import android.content.Context

class AuthInfo(val context: Context, val appKey: String, val redirectUrl: String, val scope: String)
