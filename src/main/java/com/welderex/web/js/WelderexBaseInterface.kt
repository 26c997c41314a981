package com.welderex.web.js

/**
 * The base of the objects that the app's web pages call through a WebView's JavaScript interface.
 */
open class WelderexBaseInterface
