package com.welderex.framework.repo.operation.widget

import android.app.Dialog
import android.os.Bundle
import android.webkit.WebView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import welderex.hub.PromotionStore

/**
 * A promotion's web page in a dialog: the page at a URL, or the page that the promotion [nid]
 * names ("url" among its data). Each showing gets a new dialog; [closeable] lets the user close it.
 */
class AppPromotionPageDialog : DialogFragment() {
    /**
     * These are plain fields, not arguments, so a dialog that the system recreates starts with
     * both null.
     */
    private var nid: String? = null
    private var url: String? = null

    fun setPageUrl(url: String?, closeable: Boolean) = setPageData(null, url, closeable)

    fun setPageData(nid: String?, url: String?, closeable: Boolean) {
        this.nid = nid
        this.url = url
        // With false, neither back nor a tap outside closes the dialog.
        isCancelable = closeable
    }

    /** The page shown: the URL given, else the promotion's. */
    fun pageUrl(): String? = url ?: PromotionStore.getPromotion(nid)?.dataFlatMap()?.get("url")

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val webView = WebView(requireContext())
        // With no URL found, the web view stays empty.
        pageUrl()?.let { webView.loadUrl(it) }
        return AlertDialog.Builder(requireContext()).setView(webView).create()
    }

    companion object {
        fun getInstance(): AppPromotionPageDialog = AppPromotionPageDialog()
    }
}
