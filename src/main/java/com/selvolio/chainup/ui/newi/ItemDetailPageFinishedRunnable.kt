/*
 * A Runnable that hides the detail page's loading progress bar in the web client's activity when
 * it runs.
 */
package com.selvolio.chainup.ui.newi

import android.widget.ProgressBar

import com.selvolio.chainup.R

class ItemDetailPageFinishedRunnable(private val webClient : ItemDetailWebViewClient) : Runnable {

    override fun run() {
        webClient.activity.findViewById<ProgressBar>(R.id.activity_new_video_loading_image).visibility = ProgressBar.GONE
    }


}
