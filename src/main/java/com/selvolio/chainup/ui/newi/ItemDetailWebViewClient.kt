/*
 * Passes the load outcome of ItemDetailActivity's WebView back to that activity. Its isError flag
 * keeps a page that failed from later being handled as loaded.
 */
package com.selvolio.chainup.ui.newi

import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

/** Hides ItemDetailActivity's loading bar when the page has loaded, or tells of a failed load. */
class ItemDetailWebViewClient(val activity: ItemDetailActivity) : WebViewClient() {

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        if (!activity.isError) activity.runOnUiThread(ItemDetailPageFinishedRunnable(this))
    }

    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
        super.onReceivedError(view, request, error)
        // A null request counts as the main frame. Failures of sub-resources, such as images,
        // leave isError unset.
        if (request?.isForMainFrame != false) {
            activity.isError = true
            activity.runOnUiThread(ItemDetailReceivedErrorRunnable(this))
        }
    }
}
