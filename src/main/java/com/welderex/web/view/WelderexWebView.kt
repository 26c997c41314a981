package com.welderex.web.view

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView
import org.json.JSONObject

/**
 * The framework's WebView: it calls the page's JavaScript functions by name.
 */
class WelderexWebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : WebView(context, attrs) {

    /**
     * The JSON goes in as an object literal, so {"a":1} runs f({"a":1}).
     */
    fun callJsMethod(method: String, json: JSONObject) = callJsMethod(method, json.toString())

    /** [args] is written into the call as it is: a JSON text or a quoted string. */
    fun callJsMethod(method: String, args: String) = evaluateJavascript("javascript:$method($args);", null)

    /**
     * Runs f() with no arguments; the page's result is dropped.
     */
    fun callJsMethod(method: String) = callJsMethod(method, "")

    /** Stops the page and frees the view; it can't be used after. */
    fun release() {
        stopLoading()
        removeAllViews()
        destroy()
    }
}
