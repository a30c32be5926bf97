/*
 * A Runnable that hides the detail page's loading progress bar in the web client's activity when
 * it runs.
 */
package com.selvolio.chainup.ui.newi

import android.widget.ProgressBar

import com.selvolio.chainup.R

class ItemDetailPageFinishedRunnable(webClient : ItemDetailWebViewClient) : Runnable {


    private var webClient : ItemDetailWebViewClient


    init {
        this.webClient = webClient
    }

    override fun run() {
        webClient.activity.findViewById<ProgressBar>(R.id.activity_new_video_loading_image).visibility = ProgressBar.GONE
    }


}
