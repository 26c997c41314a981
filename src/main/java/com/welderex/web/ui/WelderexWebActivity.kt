package com.welderex.web.ui

import android.content.Context
import android.os.Bundle
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import com.welderex.framework.api.WelderexAppAccountApi
import com.welderex.framework.base.AppBaseActivity
import com.welderex.framework.base.AppDispatcherActivity
import com.welderex.web.view.WelderexWebView
import welderex.hub.JsBridge
import welderex.hub.WebJsInterface

/**
 * The framework's web page screen (action `action.dict.web`): shows the page `extra_show_url`
 * under the title `extra_show_title` in a [WelderexWebView], whose script calls the app through
 * the page's bridge, the JavaScript interface `welderex`. With `extra_need_intercept`, the page's
 * requests to the app's virtual origin are answered by the bridge: server requests (".php")
 * through the app's servers, for the page's notice `extra_web_nid`, other files from the app.
 */
class WelderexWebActivity : AppBaseActivity() {

    private lateinit var bridge: JsBridge

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = intent.getStringExtra("extra_show_title")
        val url = intent.getStringExtra("extra_show_url")
        // hostPage doesn't load the page, so the client below is in place before the first
        // request.
        bridge = hostPage(this, this, url)
        // Set by hostPage just above, so never null here.
        val webView = bridge.webView!!
        if (intent.getBooleanExtra("extra_need_intercept", false)) {
            // Without the extra, requests to the virtual origin go out like any other.
            webView.webViewClient = AppOriginClient(bridge, intent.getStringExtra("extra_web_nid"))
        }
        setContentView(webView)
        // Loaded last, once the client is set, so no early request escapes interception.
        url?.let { webView.loadUrl(it) }
    }

    /** A login that the page asked for is answered when the user comes back logged in. */
    override fun onResume() {
        super.onResume()
        // Checks the login state itself, so a login finished on any screen counts.
        if (WelderexAppAccountApi.isLogin()) bridge.flushPendingLogin()
    }

    override fun onDestroy() {
        bridge.releaseWebView()
        super.onDestroy()
    }

    companion object {
        /**
         * The page host: a [WelderexWebView] in [context] for the page [url], not loaded yet, whose
         * script calls the app through the returned bridge (its `webView`) over [activity].
         */
        fun hostPage(context: Context, activity: AppDispatcherActivity?, url: String?): JsBridge {
            val webView = WelderexWebView(context)
            // The page reaches welderex only through script.
            webView.settings.javaScriptEnabled = true
            val bridge = JsBridge(activity)
            bridge.webView = webView
            bridge.setCurrentUrl(url)
            // The page can call only the bridge's methods marked @JavascriptInterface (API 17 and
            // up).
            webView.addJavascriptInterface(bridge, "welderex")
            return bridge
        }
    }

    /** Answers the page's requests to the app's virtual origin; others load as usual. */
    private class AppOriginClient(private val bridge: JsBridge, private val nid: String?) : WebViewClient() {
        // WebView calls this through shouldInterceptRequest(WebView, WebResourceRequest).
        @Deprecated("WebView's form for API 11-20")
        override fun shouldInterceptRequest(view: WebView, url: String): WebResourceResponse? {
            // Null hands every other URL back to WebView to load itself.
            if (!url.startsWith(WebJsInterface.LOCAL_ORIGIN)) return null
            // ".php" anywhere counts, query included: "…/page.html?f=a.php" goes to the servers
            // too.
            val data = if (url.contains(".php")) bridge.interceptRequest(url, nid) else bridge.handlerAppWebRequest(bridge.getCurrentUrl(), url)
            return WebResourceResponse(bridge.getMimeType(url), "UTF-8", data)
        }
    }
}
